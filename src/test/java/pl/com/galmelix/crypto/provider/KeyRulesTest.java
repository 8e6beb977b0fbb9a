/*
 * Checks key loading and sorting in DefaultKeyCertProvider against files built by KeyFixture. The
 * settings name one PKCS#12 file and the CA file. After loadKeys, a single locked slot stands on
 * both lists; once the store password unlocks it, the lists hold one entry per key. The tests then
 * check qualified status, the split by key usage, date validity, trust against the anchors and the
 * stored provider list.
 */
package pl.com.galmelix.crypto.provider;

import static org.junit.Assert.*;

import java.io.File;
import java.security.KeyPair;
import java.security.cert.Certificate;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.Before;
import org.junit.Test;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.settings.ProviderConfigStore;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.validation.CertificateValidator;

public class KeyRulesTest {

	private KeyFixture fx;
	private DefaultKeyCertProvider provider;

	@Before
	public void setUp() throws Exception {
		// The fixture is made first, so its settings folder is in place before any provider call.
		fx = new KeyFixture();
		provider = new DefaultKeyCertProvider();
	}

	/** Loads the file as the only key source: one locked slot on both lists, opened by its password only. */
	private KeyCertInfo unlockedSlot(File file) throws Exception {
		fx.settings("keystore.files=" + file.getPath(), "trust.anchors=" + new File(fx.dir, "ca.crt").getPath());
		assertTrue(provider.loadKeys(true));
		KeyCertInfo slot = provider.getSigningKeys(true, null)[0];
		// The locked slot is the very same object on the signing and the encryption list.
		assertSame(slot, provider.getEncryptionKeys(false, null)[0]);
		assertEquals(SupportedCertificateType.LOCKED, slot.getCertificateType());
		assertNull(slot.getQualified());
		// A wrong password is refused and the slot stays locked.
		assertFalse(slot.unLock("wrong".toCharArray()));
		assertTrue(slot.isLocked());
		assertTrue(slot.unLock(KeyFixture.PASSWORD));
		return slot;
	}

	@Test
	public void certificateTypeFollowsQualifiedStatementAndUsageSplitsKeys() throws Exception {
		// Q has nonRepudiation and the qualified statement, E only keyEncipherment, and B no key
		// usage at all. Signing therefore holds Q and B, and encryption holds E and B, with B
		// shared as one object.
		unlockedSlot(fx.p12("a.p12", fx.issued("Q", KeyUsage.nonRepudiation, true, 0),
				fx.issued("E", KeyUsage.keyEncipherment, false, 0), fx.issued("B", -1, false, 0)));
		KeyCertInfo[] signing = provider.getSigningKeys(true, null);
		KeyCertInfo[] encryption = provider.getEncryptionKeys(false, null);
		assertEquals(2, signing.length);
		assertEquals(2, encryption.length);
		KeyCertInfo q = signing[0], e = encryption[0], both = signing[1];
		assertEquals("Q", q.getBasicSubject());
		assertEquals(SupportedCertificateType.QUALIFIED, q.getCertificateType());
		assertEquals(Boolean.TRUE, q.getQualified());
		assertTrue(provider.canSign(q));
		assertFalse(provider.canEncrypt(q));
		assertEquals("E", e.getBasicSubject());
		assertEquals(SupportedCertificateType.NONQUALIFIED, e.getCertificateType());
		assertEquals(Boolean.FALSE, e.getQualified());
		assertTrue(provider.canEncrypt(e));
		assertFalse(provider.canSign(e));
		assertSame(both, encryption[1]);
		// Asking for qualified keys only leaves Q alone.
		assertArrayEquals(new KeyCertInfo[] { q }, provider.getSigningKeys(false, SupportedCertificateType.QUALIFIED));
		// With no key and no certificate, the type cannot be determined and the key cannot sign.
		KeyCertInfo unknown = new KeyCertInfo(null, null, "x", "PKCS12");
		assertEquals(SupportedCertificateType.NON_DETERMINED, unknown.getCertificateType());
		assertNull(unknown.getQualified());
		assertFalse(provider.canSign(unknown));
	}

	@Test
	public void validityWindowAndTrustChain() throws Exception {
		KeyPair self = KeyFixture.keys();
		// File order gives keys[0..3]: Now, Old (shift -2, expired), Later (shift 2, not yet
		// valid), and a self-signed certificate valid now.
		File file = fx.p12("a.p12", fx.issued("Now", -1, false, 0), fx.issued("Old", -1, false, -2), fx.issued("Later", -1, false, 2),
				new Object[] { self.getPrivate(), new Certificate[] { fx.cert("Self", self, null, null, -1, false, 0) } });
		KeyCertInfo slot = unlockedSlot(file);
		KeyCertInfo[] keys = provider.getSigningKeys(true, null);
		assertTrue(CertificateValidator.isValid(keys[0]));
		assertFalse(CertificateValidator.isValid(keys[1]));
		assertFalse(CertificateValidator.isValid(keys[2]));
		// The slot object that stood for the locked file does not count as valid.
		assertFalse(CertificateValidator.isValid(slot));
		assertTrue(provider.isTrusted(keys[0]));
		// Old is issued by the trusted CA but is not trusted while expired.
		assertFalse(provider.isTrusted(keys[1]));
		assertTrue(CertificateValidator.isValid(keys[3]));
		assertFalse(provider.isTrusted(keys[3]));
		// Rewriting the settings without trust.anchors makes even Now untrusted, so trust is
		// judged against the settings at call time.
		fx.settings("keystore.files=" + file.getPath());
		assertFalse(provider.isTrusted(keys[0]));
	}

	@Test
	public void providerListKeptAcrossSettingsAndDuplicateRefused() throws Exception {
		File library = new File(fx.dir, "lib.so");
		// The fresh settings folder starts with no providers.
		assertTrue(ProviderSettings.loadProviders().isEmpty());
		assertTrue(ProviderConfigStore.addLibrary(new ProviderLibrary("hsm", library.toURI().toURL())));
		// A second entry for the same library URL is refused even under another name, and the
		// stored entry keeps the first name.
		assertFalse(ProviderConfigStore.addLibrary(new ProviderLibrary("again", library.toURI().toURL())));
		assertEquals(1, ProviderSettings.loadProviders().size());
		ProviderInfo info = ProviderSettings.loadProviders().get(0);
		assertEquals("hsm", info.getName());
		assertEquals(library.toURI().toURL(), info.getLibrary());
	}
}
