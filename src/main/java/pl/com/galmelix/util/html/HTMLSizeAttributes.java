/*
 * Renders a width attribute with a leading space: 120 gives  width="120" inside a td tag.
 */
package pl.com.galmelix.util.html;

/**
 * Atrybut szerokości.
 */
public class HTMLSizeAttributes {

	private final int width;

	public HTMLSizeAttributes(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		return " width=\"" + width + "\"";
	}
}
