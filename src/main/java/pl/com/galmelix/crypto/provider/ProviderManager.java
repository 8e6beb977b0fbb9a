/*
 * Keeps one HardwareProvider per library URI for the whole program, so each library is configured
 * as a SunPKCS11 provider at most once.
 */
package pl.com.galmelix.crypto.provider;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Dostawcy PKCS#11 programu, po jednym na bibliotekę.
 */
public class ProviderManager {

	private static final Map<URI, HardwareProvider> providers = new HashMap<URI, HardwareProvider>();

	private ProviderManager() {
	}

	public static synchronized void addExtraProvider(HardwareProvider provider) {
		if (!providers.containsKey(provider.getLibrary())) {
			providers.put(provider.getLibrary(), provider);
		}
	}

	/** Dostawca dla biblioteki: ten już dodany albo nowy. */
	public static synchronized HardwareProvider getProvider(URI library) {
		// A new candidate is built on every call but stored only when the URI is new, and the
		// registered provider is the one returned.
		addExtraProvider(new HardwareProvider("PKCS11", library));
		return providers.get(library);
	}
}
