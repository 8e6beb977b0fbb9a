/*
 * Looks up texts in a resource bundle named after a class, and loads icons through ImageLoader.
 */
package pl.com.galmelix.digitalsignature.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.gui.images.ImageLoader;

/**
 * Teksty i ikony okien dialogowych.
 */
public class ResourceManager {

	private ResourceManager() {
	}

	/**
	 * Tekst dla klucza z zasobów klasy; sam klucz, gdy tekstu nie ma.
	 */
	public static String getString(Class<?> cls, String key) {
		try {
			return ResourceBundle.getBundle(cls.getName()).getString(key);
		} catch (MissingResourceException e) {
			// Both a missing bundle and a missing key return the key itself, so a lookup never
			// fails because a text is missing.
			return key;
		}
	}

	public static Icon loadIcon(String path) {
		return new ImageIcon(ImageLoader.getImage(path));
	}
}
