/*
 * Reads the trust-check and single-key switches from Settings.getInstance() on every call; nothing
 * is cached here, and the class is not instantiable.
 */
package pl.com.galmelix.runtime.options;

import pl.com.galmelix.crypto.settings.Settings;

/**
 * Opcje z ustawień: sprawdzanie zaufania certyfikatów i tryb jednego klucza.
 */
public class PlatformCheck {

	private PlatformCheck() {
	}

	public static boolean isTrustCheckEnabled() {
		return Settings.getInstance().isTrustCheck();
	}

	public static boolean isSingleKeyMode() {
		return Settings.getInstance().isSingleKey();
	}
}
