/*
 * Lists the certificate kinds the library tells apart, including locked and undetermined ones.
 */
package pl.com.galmelix.crypto.library;

/**
 * Rodzaj certyfikatu.
 */
public enum SupportedCertificateType {
	QUALIFIED, NONQUALIFIED, NONQUALIFIED_OSOBISTY, LOCKED, NON_DETERMINED
}
