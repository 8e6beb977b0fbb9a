/*
 * Answers with Desktop.isDesktopSupported, which is true when the java.awt.Desktop API can be used
 * here.
 */
package pl.com.galmelix.system.checks;

import java.awt.Desktop;

/**
 * Tells whether the runtime offers the desktop (to open documents in their own programs).
 */
public class RuntimeCheck {

	private RuntimeCheck() {
	}

	public static boolean isAvailable() {
		return Desktop.isDesktopSupported();
	}
}
