/*
 * Configures a PKCS#11 library as a SunPKCS11 provider on first use, registers it with Security,
 * and returns the same instance on later calls.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URI;
import java.security.Provider;
import java.security.Security;

/**
 * Dostawca PKCS#11: SunPKCS11 skonfigurowany ścieżką biblioteki, nazwany typem i nazwą pliku.
 * Biblioteka jest ładowana przy pierwszym getProvider(); błąd ładowania to ProviderException
 * (albo UnsatisfiedLinkError).
 */
public class HardwareProvider {

	private final String type;
	private final URI library;
	private Provider provider = null;

	public HardwareProvider(String type, URI library) {
		this.type = type;
		this.library = library;
	}

	public URI getLibrary() {
		return library;
	}

	public synchronized Provider getProvider() {
		if (provider == null) {
			String path = new File(library).getPath();
			// The name is the type plus the library file name with non-alphanumerics dropped, so
			// PKCS11 and libtoken.so give PKCS11libtokenso.
			String name = (type + new File(path).getName()).replaceAll("[^A-Za-z0-9]", "");
			// The leading "--" makes configure read the text as inline configuration rather than
			// as a file name.
			Provider configured = Security.getProvider("SunPKCS11").configure("--name=" + name + "\nlibrary=" + path + "\n");
			Security.addProvider(configured);
			provider = configured;
		}
		return provider;
	}
}
