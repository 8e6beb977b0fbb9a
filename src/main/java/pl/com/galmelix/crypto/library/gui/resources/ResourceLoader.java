/*
 * Both methods only call ImageLoader.getImage, so they follow the same path rules and get the same
 * blank 16 by 16 fallback.
 */
package pl.com.galmelix.crypto.library.gui.resources;

import java.awt.Image;

import pl.com.galmelix.crypto.library.gui.images.ImageLoader;

/**
 * Zasoby graficzne okna podpisu.
 */
public class ResourceLoader {

	private ResourceLoader() {
	}

	public static Image getResource(String path) {
		return ImageLoader.getImage(path);
	}

	public static Image loadImage(String path) {
		return ImageLoader.getImage(path);
	}
}
