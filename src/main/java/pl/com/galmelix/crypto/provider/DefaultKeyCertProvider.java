/*
 * Gathers key sources and sorts their keys for signing or encryption. loadKeys must run first: it
 * makes locked slots from the PKCS#12 files in Settings and from each PKCS#11 library in
 * ProviderSettings. The get methods then split the slots by key usage, cache both arrays until the
 * next loadKeys, and filter them by certificate type.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.ProviderException;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.dialogs.KeyCertProvider;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlException;

/**
 * Klucze programu: pliki PKCS#12 z ustawień i tokeny bibliotek PKCS#11 z listy dostawców.
 */
public class DefaultKeyCertProvider implements KeyCertProvider {

	private List<KeyCertInfo> slots = null;
	/**
	 * loadKeys sets this to null so that the next get call splits again; split refills both
	 * arrays.
	 */
	private KeyCertInfo[] signingKeys = null;
	private KeyCertInfo[] encryptionKeys = null;

	public DefaultKeyCertProvider() {
	}

	/** Czyta źródła kluczy na nowo (albo, gdy reload jest false, tylko za pierwszym razem); false, gdy nie ma żadnego. */
	public synchronized boolean loadKeys(boolean reload) throws IOException {
		// Without reload, the cached slots are reused and only whether any exist is reported.
		if (slots != null && !reload) {
			return !slots.isEmpty();
		}
		List<KeyCertInfo> found = new ArrayList<KeyCertInfo>();
		for (File file : Settings.getInstance().getKeyStoreFiles()) {
			if (!file.isFile()) {
				// One missing keystore file ends the load before slots changes, so the earlier
				// slots stay in place.
				throw new FileNotFoundException(file.getPath());
			}
			found.add(new KeyCertInfo(file.getName(), "PKCS12", null, file));
		}
		try {
			for (ProviderInfo info : ProviderSettings.loadProviders()) {
				// The URL becomes a URI so that ProviderManager returns the provider already made
				// for that library; getProvider configures the library now, but the slot stays
				// locked.
				found.add(new KeyCertInfo(info.getName(), "PKCS11", ProviderManager.getProvider(info.getLibrary().toURI()).getProvider(), null));
			}
		} catch (TransportException e) {
			throw new IOException(e.getMessage(), e);
		} catch (XmlException e) {
			throw new IOException(e.getMessage(), e);
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage(), e);
		} catch (ProviderException e) {
			throw new IOException(e.getMessage(), e);
		}
		slots = found;
		signingKeys = null;
		return !found.isEmpty();
	}

	public KeyCertInfo[] getSigningKeys(boolean reload, SupportedCertificateType filter) {
		if (reload || signingKeys == null) {
			split();
		}
		return filter(signingKeys, filter);
	}

	public KeyCertInfo[] getEncryptionKeys(boolean reload, SupportedCertificateType filter) {
		// Tests signingKeys, not encryptionKeys; split fills both arrays together.
		if (reload || signingKeys == null) {
			split();
		}
		return filter(encryptionKeys, filter);
	}

	/** Zamknięte gniazda idą na obie listy, klucze otwartych według użycia klucza. */
	private synchronized void split() {
		List<KeyCertInfo> signing = new ArrayList<KeyCertInfo>();
		List<KeyCertInfo> encryption = new ArrayList<KeyCertInfo>();
		for (KeyCertInfo slot : slots == null ? new ArrayList<KeyCertInfo>() : slots) {
			// A locked slot goes onto both lists in place of its unknown keys; an unlocked slot
			// contributes its key entries instead.
			List<KeyCertInfo> keys = slot.isLocked() ? Arrays.asList(slot) : slot.getKeys();
			for (KeyCertInfo key : keys) {
				// keyUsage bits 0 and 1 are digitalSignature and nonRepudiation. Bits 2 to 4 below
				// are keyEncipherment, dataEncipherment and keyAgreement, so one key can be on
				// both lists.
				if (key.isLocked() || allows(key, 0, 1)) {
					signing.add(key);
				}
				if (key.isLocked() || allows(key, 2, 3, 4)) {
					encryption.add(key);
				}
			}
		}
		signingKeys = signing.toArray(new KeyCertInfo[0]);
		encryptionKeys = encryption.toArray(new KeyCertInfo[0]);
	}

	private static KeyCertInfo[] filter(KeyCertInfo[] keys, SupportedCertificateType type) {
		List<KeyCertInfo> result = new ArrayList<KeyCertInfo>();
		for (KeyCertInfo key : keys) {
			// A null type keeps all keys; locked slots report LOCKED, so any other type drops
			// them.
			if (type == null || key.getCertificateType() == type) {
				result.add(key);
			}
		}
		return result.toArray(new KeyCertInfo[0]);
	}

	/** Użycie klucza (bity keyUsage) pozwala na jeden z podanych bitów; brak rozszerzenia pozwala na wszystko. */
	private static boolean allows(KeyCertInfo key, int... bits) {
		// No certificate, or no keyUsage extension, allows every use.
		boolean[] usage = key.getCert() == null ? null : key.getCert().getKeyUsage();
		if (usage == null) {
			return true;
		}
		for (int bit : bits) {
			// Bits past the end of the array count as unset: usage [true, false] allows bit 0 or 1
			// but none of bits 2 to 4.
			if (bit < usage.length && usage[bit]) {
				return true;
			}
		}
		return false;
	}

	public boolean canSign(KeyCertInfo key) {
		// Unlike the lists, this needs a certificate and a private key entry, so locked slots
		// never pass.
		return key != null && key.getCert() != null && key.hasPrivateKey() && allows(key, 0, 1);
	}

	public boolean canEncrypt(KeyCertInfo key) {
		return key != null && key.getCert() != null && key.hasPrivateKey() && allows(key, 2, 3, 4);
	}

	/** Łańcuch certyfikatu prowadzi do jednego z certyfikatów zaufanych z ustawień. */
	public boolean isTrusted(KeyCertInfo key) {
		if (key == null || key.getCert() == null) {
			return false;
		}
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
			List<Certificate> anchorCerts = new ArrayList<Certificate>();
			// Anchors are read on every call; an unreadable file, or one that is not a
			// certificate, makes the result false.
			for (File file : Settings.getInstance().getTrustAnchors()) {
				InputStream in = new FileInputStream(file);
				try {
					X509Certificate anchor = (X509Certificate) factory.generateCertificate(in);
					anchors.add(new TrustAnchor(anchor, null));
					anchorCerts.add(anchor);
				} finally {
					in.close();
				}
			}
			if (anchors.isEmpty()) {
				return false;
			}
			List<Certificate> path = new ArrayList<Certificate>(Arrays.asList(key.getChain()));
			// Anchor certificates are removed from the chain, since PKIX takes anchors from the
			// parameters. A chain made only of anchors, such as a self-signed anchor, is trusted
			// at once.
			path.removeAll(anchorCerts);
			if (path.isEmpty()) {
				return true;
			}
			PKIXParameters parameters = new PKIXParameters(anchors);
			parameters.setRevocationEnabled(false);
			// Revocation checking is off. A chain that does not lead to an anchor throws
			// CertPathValidatorException, which gives false.
			CertPathValidator.getInstance("PKIX").validate(factory.generateCertPath(path), parameters);
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
}
