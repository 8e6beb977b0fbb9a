/*
 * JUnit tests for the HTML and summary text that CertificateDisplay builds from a key's
 * certificate. KeyFixture issues a certificate for a subject under a CA and packs it into a PKCS12
 * file. The first test loads that file through KeyStore. The second points the settings at the
 * file and loads it through DefaultKeyCertProvider, so the key comes back locked.
 */
package pl.com.galmelix.digitalsignature.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.Test;

import pl.com.galmelix.crypto.provider.DefaultKeyCertProvider;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyFixture;
import pl.com.galmelix.util.ByteArrayUtil;

public class CertificateDisplayTest {

	@Test
	public void certificateHtmlHoldsSubjectIssuerAndSerial() throws Exception {
		KeyFixture fixture = new KeyFixture();
		KeyStore store = KeyStore.getInstance("PKCS12");
		// The PKCS12 file from the fixture is opened with the fixture's password, and the entry is
		// read under the alias k0.
		try (InputStream in = new FileInputStream(fixture.p12("keys.p12", fixture.issued("Jan Kowalski", KeyUsage.digitalSignature, true, 0)))) {
			store.load(in, KeyFixture.PASSWORD);
		}
		X509Certificate cert = (X509Certificate) store.getCertificate("k0");
		KeyCertInfo key = new KeyCertInfo(cert, store, "k0", "PKCS12");
		String serial = cert.getSerialNumber().toString();
		// toByteArray is two's complement, so a serial with its top bit set gains a leading zero
		// byte; for example, 128 gives the bytes 00 80.
		String hex = ByteArrayUtil.toHexString(cert.getSerialNumber().toByteArray());
		// Each of the three HTML forms must hold the subject, the issuer, and the serial in
		// decimal followed directly by its hex bytes.
		for (String html : new String[] { CertificateDisplay.getCertificateHtml(key, 500), CertificateDisplay.getDetailsHtml(key),
				CertificateDisplay.getInfoHtml(CertificateDisplay.toCertificateInfo(key)) }) {
			assertTrue(html, html.contains("CN=Jan Kowalski") && html.contains("CN=CA") && html.contains(serial + hex));
		}
		// Turning on the last flag must add content to the HTML.
		assertTrue(CertificateDisplay.getCertificateHtml(key, 500, true, true, true).length()
				> CertificateDisplay.getCertificateHtml(key, 500, true, true, false).length());
		String summary = CertificateDisplay.getSubjectSummary(key);
		assertTrue(summary, summary.contains("Jan Kowalski"));
	}

	@Test
	public void lockedKeyGivesLockedForm() throws Exception {
		KeyFixture fixture = new KeyFixture();
		fixture.settings("keystore.files=" + fixture.p12("keys.p12", fixture.issued("Jan Kowalski", KeyUsage.digitalSignature, false, 0)));
		DefaultKeyCertProvider provider = new DefaultKeyCertProvider();
		// loadKeys reads the key files named in the settings, and the first signing key is the
		// fixture's.
		assertTrue(provider.loadKeys(false));
		KeyCertInfo slot = provider.getSigningKeys(false, null)[0];
		assertTrue(slot.isLocked());
		// A locked key is described by its slot name, and its HTML leaves out the subject.
		assertTrue(CertificateDisplay.getSubjectSummary(slot).contains(slot.getSlotName()));
		assertFalse(CertificateDisplay.getCertificateHtml(slot, 500).contains("Jan Kowalski"));
	}
}
