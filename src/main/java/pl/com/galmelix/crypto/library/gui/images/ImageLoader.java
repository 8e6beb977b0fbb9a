/*
 * Loads an image from the classpath, resolving the path as Class.getResource does. A missing
 * resource, a read error or an unreadable format all give a blank 16 by 16 ARGB image, so callers
 * never receive null.
 */
package pl.com.galmelix.crypto.library.gui.images;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Wczytuje obrazki z zasobów programu.
 */
public class ImageLoader {

	private ImageLoader() {
	}

	/**
	 * Obrazek spod ścieżki; pusty obrazek zastępczy, gdy zasobu nie ma.
	 */
	public static Image getImage(String path) {
		try {
			URL url = ImageLoader.class.getResource(path);
			Image image = url == null ? null : ImageIO.read(url);
			if (image != null) {
				return image;
			}
		} catch (Exception e) {
		}
		return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
	}
}
