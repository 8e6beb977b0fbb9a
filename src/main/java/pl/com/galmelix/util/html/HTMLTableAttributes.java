/*
 * Renders width and border attributes, each with a leading space and left out when null: ("100%",
 * null) gives  width="100%", and two nulls give "".
 */
package pl.com.galmelix.util.html;

/**
 * Atrybuty tabeli: szerokość i obramowanie.
 */
public class HTMLTableAttributes {

	private final String width;
	private final String border;

	public HTMLTableAttributes(String width, String border) {
		this.width = width;
		this.border = border;
	}

	@Override
	public String toString() {
		return (width == null ? "" : " width=\"" + width + "\"") + (border == null ? "" : " border=\"" + border + "\"");
	}
}
