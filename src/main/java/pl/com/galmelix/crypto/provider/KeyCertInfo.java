/*
 * Represents either a slot (alias null) that must be unlocked or a key entry inside an open
 * KeyStore. DefaultKeyCertProvider creates the slots; unLock loads the store with the password and
 * creates one key entry per key alias, all sharing that store. The certificate methods read the
 * entry's X.509 certificate and return null when there is none, and getCertificateType classifies
 * it for the provider's filters.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

import pl.com.galmelix.crypto.library.SupportedCertificateType;

/**
 * Klucz z certyfikatem X.509 w magazynie kluczy albo, zanim poda się hasło, zamknięte gniazdo
 * (plik PKCS#12 lub token PKCS#11), które po unLock daje swoje klucze.
 */
public class KeyCertInfo {

	private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

	private final X509Certificate cert;
	/**
	 * Null for a slot until unLock succeeds; key entries share their slot's store.
	 */
	private KeyStore store;
	private final String alias;
	private final String origin;
	private final String slotName;
	private final Provider provider;
	private final File file;
	/**
	 * Empty until unLock fills it, and never null.
	 */
	private List<KeyCertInfo> keys = Collections.emptyList();

	/** Odblokowany klucz: wpis alias magazynu store. */
	public KeyCertInfo(X509Certificate cert, KeyStore store, String alias, String origin) {
		this.cert = cert;
		this.store = store;
		this.alias = alias;
		this.origin = origin;
		this.slotName = alias;
		this.provider = null;
		this.file = null;
	}

	/** Zamknięte gniazdo: magazyn typu origin (PKCS12 z pliku file albo PKCS11 dostawcy provider). */
	KeyCertInfo(String slotName, String origin, Provider provider, File file) {
		this.cert = null;
		this.alias = null;
		this.origin = origin;
		this.slotName = slotName;
		this.provider = provider;
		this.file = file;
	}

	private boolean isSlot() {
		return alias == null;
	}

	public boolean isLocked() {
		// Only slots can be locked; key entries never are, and an opened slot still reports LOCKED
		// from getCertificateType.
		return isSlot() && store == null;
	}

	/** Otwiera magazyn gniazda; true, gdy hasło pasuje. */
	public boolean unLock(char[] password) {
		try {
			// With a provider, the store comes from that PKCS#11 provider; otherwise from the
			// default provider for origin, here PKCS12.
			KeyStore ks = provider == null ? KeyStore.getInstance(origin) : KeyStore.getInstance(origin, provider);
			// PKCS#11 stores load from no stream, so file is null for them.
			InputStream in = file == null ? null : new FileInputStream(file);
			try {
				load(ks, in, password);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			List<KeyCertInfo> found = new ArrayList<KeyCertInfo>();
			for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
				String name = aliases.nextElement();
				// Only key entries are kept; trusted-certificate entries are skipped. A
				// certificate that is not X.509 gives a key with a null cert, typed
				// NON_DETERMINED.
				if (ks.isKeyEntry(name)) {
					Certificate c = ks.getCertificate(name);
					found.add(new KeyCertInfo(c instanceof X509Certificate ? (X509Certificate) c : null, ks, name, origin));
				}
			}
			// store and keys change only after every step has succeeded, so a wrong password
			// leaves the slot as it was and unLock can be tried again.
			store = ks;
			keys = found;
			return true;
		} catch (IOException e) {
			return false;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	/** Klucze odblokowanego gniazda. */
	List<KeyCertInfo> getKeys() {
		return keys;
	}

	boolean hasPrivateKey() {
		try {
			// Slots answer false without touching store, which may still be null.
			return !isSlot() && store.isKeyEntry(alias);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	/** Łańcuch certyfikatów klucza (sam certyfikat, gdy magazyn nie ma łańcucha). */
	Certificate[] getChain() throws GeneralSecurityException {
		Certificate[] chain = store.getCertificateChain(alias);
		// When there is no stored chain, a one-element array holding the entry's certificate is
		// used, and isTrusted validates that.
		return chain != null ? chain : new Certificate[] { cert };
	}

	/** Klucz prywatny; klucz tokenu PKCS#11 sprawdza przy tym PIN na nowo. */
	public PrivateKey getPrivateKey(char[] password) throws GeneralSecurityException, IOException {
		// For a token the store is reloaded with this password first, so a wrong PIN fails here
		// even if the token was opened earlier.
		if (store.getProvider() instanceof AuthProvider) {
			load(store, null, password);
		}
		// The same password unlocks the key; a PKCS#12 entry with a different key password gives
		// UnrecoverableKeyException.
		return (PrivateKey) store.getKey(alias, password);
	}

	/** Otwiera magazyn; token PKCS#11 najpierw się wylogowuje, tak że każde otwarcie sprawdza podany PIN. */
	private static void load(KeyStore ks, InputStream in, char[] password) throws IOException, GeneralSecurityException {
		if (ks.getProvider() instanceof AuthProvider) {
			((AuthProvider) ks.getProvider()).logout();
		}
		ks.load(in, password);
	}

	public String getSlotName() {
		return slotName;
	}

	public String getCertOrigin() {
		return origin;
	}

	public SupportedCertificateType getCertificateType() {
		if (isSlot()) {
			// Checked first, so a slot is LOCKED whether or not unLock has run.
			return SupportedCertificateType.LOCKED;
		}
		if (cert == null) {
			return SupportedCertificateType.NON_DETERMINED;
		}
		return isQualified() ? SupportedCertificateType.QUALIFIED : SupportedCertificateType.NONQUALIFIED;
	}

	/** null, gdy rodzaju nie da się ustalić. */
	public Boolean getQualified() {
		SupportedCertificateType type = getCertificateType();
		if (type == SupportedCertificateType.QUALIFIED || type == SupportedCertificateType.NONQUALIFIED) {
			return Boolean.valueOf(type == SupportedCertificateType.QUALIFIED);
		}
		return null;
	}

	/** Certyfikat kwalifikowany: deklaracja QcCompliance w rozszerzeniu qcStatements. */
	private boolean isQualified() {
		// Returns the DER octet string that wraps the extension; parseExtensionValue removes that
		// wrapper before the statements are read.
		byte[] value = cert.getExtensionValue(QC_STATEMENTS);
		if (value == null) {
			return false;
		}
		try {
			ASN1Sequence statements = ASN1Sequence.getInstance(JcaX509ExtensionUtils.parseExtensionValue(value));
			for (int i = 0; i < statements.size(); i++) {
				// One statement with the compliance identifier makes the certificate qualified;
				// other statements are ignored.
				if (ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance.equals(QCStatement.getInstance(statements.getObjectAt(i)).getStatementId())) {
					return true;
				}
			}
		} catch (IOException e) {
			// Only IOException from parsing counts as non-qualified; other parse errors from
			// getInstance reach the caller.
			return false;
		}
		return false;
	}

	public String getBasicSubject() {
		// A basic name is the CN of the RFC 2253 DN; a DN without a CN is returned whole.
		return cert == null ? null : commonName(getExtendedSubject());
	}

	public String getExtendedSubject() {
		return cert == null ? null : cert.getSubjectX500Principal().getName();
	}

	public String getBasicIssuer() {
		return cert == null ? null : commonName(getExtendedIssuer());
	}

	public String getExtendedIssuer() {
		return cert == null ? null : cert.getIssuerX500Principal().getName();
	}

	/** Numer seryjny, dziesiętnie. */
	public String getSerial() {
		// Uses BigInteger.toString, so serial 255 reads "255", not "ff".
		return cert == null ? null : cert.getSerialNumber().toString();
	}

	public X509Certificate getCert() {
		return cert;
	}

	public Date getValidityNotBefore() {
		return cert == null ? null : cert.getNotBefore();
	}

	public Date getValidityNotAfter() {
		return cert == null ? null : cert.getNotAfter();
	}

	private static String commonName(String dn) {
		try {
			// LdapName orders RDNs from the right, so the last CN in the string is returned:
			// "CN=A,OU=X,CN=B" gives "B".
			for (Rdn rdn : new LdapName(dn).getRdns()) {
				if (rdn.getType().equalsIgnoreCase("CN")) {
					return rdn.getValue().toString();
				}
			}
		} catch (InvalidNameException e) {
			// A DN that cannot be parsed is returned unchanged.
			return dn;
		}
		return dn;
	}
}
