/*
 * Checks whether a key's certificate is within its validity period at the current time.
 */
package pl.com.galmelix.validation;

import java.security.cert.CertificateException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Sprawdza, czy certyfikat klucza jest teraz w okresie ważności.
 */
public class CertificateValidator {

	private CertificateValidator() {
	}

	public static boolean isValid(KeyCertInfo key) {
		if (key == null || key.getCert() == null) {
			return false;
		}
		try {
			key.getCert().checkValidity();
			return true;
		} catch (CertificateException e) {
			return false;
		}
	}
}
