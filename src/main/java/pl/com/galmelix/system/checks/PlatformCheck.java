/*
 * Reports support only when AWT is not running headless, that is, when a display can be used.
 */
package pl.com.galmelix.system.checks;

import java.awt.GraphicsEnvironment;

/**
 * Tells whether the platform can show documents in the embedded web browser.
 */
public class PlatformCheck {

	private PlatformCheck() {
	}

	public static boolean isSupported() {
		return !GraphicsEnvironment.isHeadless();
	}
}
