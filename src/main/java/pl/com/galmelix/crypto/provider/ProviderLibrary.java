/*
 * Name and URL of one user-added PKCS#11 library; both are set once and then only read.
 */
package pl.com.galmelix.crypto.provider;

import java.net.URL;

/**
 * Biblioteka PKCS#11 dodawana przez użytkownika.
 */
public class ProviderLibrary {

	private final String name;
	private final URL url;

	public ProviderLibrary(String name, URL url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public URL getUrl() {
		return url;
	}
}
