/*
 * Looks up texts in the messages bundle of this class's package for the default locale. A missing
 * bundle or a missing key returns the key itself, so a missing text shows up as its key.
 */
package pl.com.galmelix.crypto.library.gui.texts;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Teksty komunikatów programu.
 */
public class MessageManager {

	private static final String BUNDLE = MessageManager.class.getPackage().getName() + ".messages";

	private MessageManager() {
	}

	/**
	 * Tekst dla klucza; sam klucz, gdy tekstu nie ma.
	 */
	public static String getMessage(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
