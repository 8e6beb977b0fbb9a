/*
 * Holds an alignment value fixed at construction.
 */
package pl.com.galmelix.util.html;

/**
 * Atrybut wyrównania.
 */
public class HTMLAlignAttributes {

	private final String align;

	public HTMLAlignAttributes(String align) {
		this.align = align;
	}

}
