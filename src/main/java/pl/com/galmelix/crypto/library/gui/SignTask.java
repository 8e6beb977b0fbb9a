/*
 * Builds an HTML summary of the signing certificate and puts it into the dialog's details text:
 * subject in bold, then issuer, serial number and validity period. The certificate comes from the
 * chosen key, or is parsed as X.509 from the file bytes when no key is chosen. It is then checked
 * for validity at the current time. Any CertificateException, from parsing or from that check, is
 * appended in red.
 */
package pl.com.galmelix.crypto.library.gui;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * Sprawdza certyfikat podpisu (okres ważności) i pokazuje go w szczegółach okna: podmiot, wystawca,
 * numer seryjny, okres ważności i błąd sprawdzenia.
 */
class SignTask implements Runnable
{
	private final SignatureDialog dialog;
	private final KeyCertInfo certificate;
	private final byte[] certificateData;

	/**
	 * @param dialog okno
	 * @param certificate wybrany klucz albo null
	 * @param certificateData certyfikat z pliku, gdy nie ma klucza
	 */
	SignTask(SignatureDialog dialog, KeyCertInfo certificate, byte[] certificateData)
	{
		this.dialog = dialog;
		this.certificate = certificate;
		this.certificateData = certificateData;
	}

	@Override
	public void run()
	{
		HTMLBuilder details = new HTMLBuilder();
		try
		{
			// The key takes precedence; certificateData is parsed only when certificate is null,
			// and must then hold a DER or PEM X.509 certificate.
			X509Certificate cert = certificate != null ? certificate.getCert() : (X509Certificate) CertificateFactory
					.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificateData));
			details.addText(cert.getSubjectX500Principal().getName(), new HTMLTextAttributes(true)).addBR();
			details.addText(cert.getIssuerX500Principal().getName()).addBR();
			details.addText(cert.getSerialNumber().toString()).addBR();
			details.addText(TimeFormatter.format(cert.getNotBefore()) + " - " + TimeFormatter.format(cert.getNotAfter())).addBR();
			// Checked after the details are added, so an expired or not-yet-valid certificate
			// still shows its fields, with the red error below them.
			cert.checkValidity();
		}
		catch (CertificateException e)
		{
			details.addText(e.getMessage(), new HTMLTextAttributes("red"));
		}
		// Reached on both success and failure, so the details text is replaced either way.
		dialog.setDetailsText(details.toHTMLString());
	}
}
