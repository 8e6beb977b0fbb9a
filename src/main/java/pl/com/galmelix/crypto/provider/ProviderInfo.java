/*
 * Pairs a display name with a PKCS#11 library URL from the settings; toString shows the URL path,
 * as in "Token (/usr/lib/libtoken.so)".
 */
package pl.com.galmelix.crypto.provider;

import java.net.URL;

/**
 * Dostawca PKCS#11 z listy w ustawieniach: nazwa i biblioteka.
 */
public class ProviderInfo {

	private final String name;
	private final URL library;

	public ProviderInfo(String name, URL library) {
		this.name = name;
		this.library = library;
	}

	public String getName() {
		return name;
	}

	public URL getLibrary() {
		return library;
	}

	@Override
	public String toString() {
		return name + " (" + library.getPath() + ")";
	}
}
