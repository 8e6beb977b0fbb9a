/*
 * Lets the caller read the chosen signing and encryption keys, or find out that the user
 * cancelled.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Wynik wyboru kluczy dla wywołującego: wybrane klucze albo rezygnacja.
 */
public interface KeySelectionListener {

	KeyCertInfo getSigningKey();

	KeyCertInfo getEncryptionKey();

	boolean isCancelled();
}
