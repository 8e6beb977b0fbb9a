/*
 * Defines what the key and certificate selection dialogs need from a key source: loading keys,
 * listing them for signing or encryption, and testing a key's uses and its trust. Implementations
 * decide how the reload flag and the type filter are honoured.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.io.IOException;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Źródło kluczy dla okien wyboru klucza i certyfikatu.
 */
public interface KeyCertProvider {

	/**
	 * Czyta skonfigurowane źródła kluczy; true, gdy się udało. IOException, gdy źródła nie da się
	 * odczytać; UnsatisfiedLinkError przechodzi dalej, gdy biblioteka się nie ładuje.
	 */
	boolean loadKeys(boolean reload) throws IOException;

	/** Zamknięte gniazda i klucze do podpisu; filter null to wszystkie rodzaje. */
	KeyCertInfo[] getSigningKeys(boolean reload, SupportedCertificateType filter);

	/** Zamknięte gniazda i klucze do szyfrowania; filter null to wszystkie rodzaje. */
	KeyCertInfo[] getEncryptionKeys(boolean reload, SupportedCertificateType filter);

	boolean canSign(KeyCertInfo key);

	boolean canEncrypt(KeyCertInfo key);

	/** Łańcuch certyfikatu prowadzi do zaufanego certyfikatu z ustawień. */
	boolean isTrusted(KeyCertInfo key);
}
