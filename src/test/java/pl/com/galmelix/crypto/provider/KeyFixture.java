/*
 * Builds the key material the tests need: RSA key pairs, certificates under one self-signed CA,
 * PKCS#12 files holding them, and a settings.properties file. Each instance makes its own
 * temporary folder, points the settings System property at it and writes ca.crt there. That folder
 * then serves both as the settings home and as the place to find the trust anchor. issued()
 * returns entries in the shape p12() takes, and settings() rewrites the file whenever a test needs
 * new settings.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys, certificates, PKCS#12 files and a settings folder for the tests. */
public class KeyFixture {

	public static final long DAY = 86400000L;
	public static final char[] PASSWORD = "secret".toCharArray();
	/**
	 * Static, so serial numbers keep growing across all fixtures in one run and no two
	 * certificates share one.
	 */
	private static long serial = 1;

	public final File dir;
	public final KeyPair caKeys = keys();
	public final X509Certificate ca;

	/** A fresh settings folder (System property galmelix.settings) with a CA certificate file ca.crt. */
	public KeyFixture() throws Exception {
		dir = Files.createTempDirectory("galmelix").toFile();
		// Each new fixture moves this property to its own folder, replacing whatever an earlier
		// fixture set.
		System.setProperty("galmelix.settings", dir.getPath());
		// -1 means no key-usage extension, and shift 0 makes the certificate valid around now.
		ca = cert("CA", caKeys, null, null, -1, false, 0);
		Files.write(new File(dir, "ca.crt").toPath(), ca.getEncoded());
	}

	public static KeyPair keys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (Exception e) {
			// Failures are rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Issued by issuer (self-signed CA when issuer is null); usage -1 means no key usage extension; valid from now + shift days for a day. */
	public X509Certificate cert(String cn, KeyPair subject, X509Certificate issuer, PrivateKey issuerKey, int usage, boolean qualified, int shift) throws Exception {
		// The certificate is valid for one day centred on now + shift days. With shift 0 it runs
		// from 12 h before now to 12 h after. With shift -2 it ended 1.5 days ago (expired); with
		// shift 2 it starts in 1.5 days (not yet valid).
		long from = System.currentTimeMillis() + shift * DAY - DAY / 2;
		X500Name name = new X500Name("CN=" + cn + ",O=Test");
		// The issuer name is copied from the issuer's encoded subject so it matches that subject
		// exactly. Without an issuer, the one name serves as both issuer and subject.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer == null ? name : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()),
				BigInteger.valueOf(serial++), new Date(from), new Date(from + DAY), name, subject.getPublic());
		if (issuer == null) {
			// Only the self-signed certificate is marked as a CA, through critical basic
			// constraints.
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		}
		if (usage >= 0) {
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
		}
		if (qualified) {
			builder.addExtension(Extension.qCStatements, false, new DERSequence(new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance)));
		}
		// With no issuer key, the certificate is self-signed with the subject's own key.
		PrivateKey signer = issuerKey == null ? subject.getPrivate() : issuerKey;
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}

	/** A key issued by the CA. */
	public Object[] issued(String cn, int usage, boolean qualified, int shift) throws Exception {
		KeyPair pair = keys();
		// Element 0 is the private key; element 1 is the chain, leaf then CA.
		return new Object[] { pair.getPrivate(), new Certificate[] { cert(cn, pair, ca, caKeys.getPrivate(), usage, qualified, shift), ca } };
	}

	/** Writes a PKCS#12 file of entries (private key, chain) under aliases k0, k1, ... */
	public File p12(String fileName, Object[]... entries) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		for (int i = 0; i < entries.length; i++) {
			// The same PASSWORD guards each entry and the whole file, so one password opens
			// everything.
			store.setKeyEntry("k" + i, (PrivateKey) entries[i][0], PASSWORD, (Certificate[]) entries[i][1]);
		}
		File file = new File(dir, fileName);
		try (OutputStream out = new FileOutputStream(file)) {
			store.store(out, PASSWORD);
		}
		return file;
	}

	/** Writes settings.properties with the given lines. */
	public void settings(String... lines) throws Exception {
		// Lines are joined by newlines in ISO-8859-1, the encoding Properties uses for byte
		// streams. Passing no lines writes an empty file.
		Files.write(new File(dir, "settings.properties").toPath(), String.join("\n", lines).getBytes("ISO-8859-1"));
	}
}
