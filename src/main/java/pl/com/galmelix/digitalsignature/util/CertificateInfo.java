/*
 * An immutable holder of certificate fields for display. The constructor fills it once, and
 * getters read it.
 */
package pl.com.galmelix.digitalsignature.util;

import java.security.cert.X509Certificate;
import java.util.Date;

import pl.com.galmelix.crypto.library.SupportedCertificateType;

/**
 * Dane certyfikatu do wyświetlenia.
 */
public class CertificateInfo {

	private final String extendedSubject;
	private final String extendedIssuer;
	private final String serial;
	private final SupportedCertificateType certificateType;
	/**
	 * The Date objects are stored as given and returned as is, so this object shares them with the
	 * caller, and changing one changes what is displayed.
	 */
	private final Date validityNotBefore;
	private final Date validityNotAfter;
	private final String certOrigin;

	public CertificateInfo(String basicSubject, String extendedSubject, String basicIssuer, String extendedIssuer,
			String serial, SupportedCertificateType certificateType, X509Certificate cert, Date validityNotBefore,
			Date validityNotAfter, String certOrigin) {
		this.extendedSubject = extendedSubject;
		this.extendedIssuer = extendedIssuer;
		this.serial = serial;
		this.certificateType = certificateType;
		this.validityNotBefore = validityNotBefore;
		this.validityNotAfter = validityNotAfter;
		this.certOrigin = certOrigin;
	}

	/**
	 * Certyfikat zablokowanego slotu: tylko jego rodzaj.
	 */
	public static CertificateInfo createLocked() {
		// For a locked slot, the type is LOCKED and every other getter returns null. Display code
		// must check the type before it uses the text or the dates.
		return new CertificateInfo(null, null, null, null, null, SupportedCertificateType.LOCKED, null, null, null, null);
	}

	public String getExtendedSubject() {
		return extendedSubject;
	}

	public String getExtendedIssuer() {
		return extendedIssuer;
	}

	public String getSerial() {
		return serial;
	}

	public SupportedCertificateType getCertificateType() {
		return certificateType;
	}

	public Date getValidityNotBefore() {
		return validityNotBefore;
	}

	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	public String getCertOrigin() {
		return certOrigin;
	}
}
