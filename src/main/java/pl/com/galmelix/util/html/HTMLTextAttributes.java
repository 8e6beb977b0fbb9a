/*
 * Text styling turned into tags that HTMLBuilder wraps around a run of text; open emits nobr, font
 * and b, and close emits them in reverse so that they nest.
 */
package pl.com.galmelix.util.html;

/**
 * Atrybuty tekstu: kolor, pogrubienie, brak zawijania.
 */
public class HTMLTextAttributes {

	private final String color;
	private final boolean bold;
	private final boolean nowrap;

	public HTMLTextAttributes(boolean bold) {
		this(null, bold, false);
	}

	public HTMLTextAttributes(boolean bold, boolean nowrap) {
		this(null, bold, nowrap);
	}

	public HTMLTextAttributes(String color) {
		this(color, false, false);
	}

	public HTMLTextAttributes(String color, boolean bold, boolean nowrap) {
		this.color = color;
		this.bold = bold;
		this.nowrap = nowrap;
	}

	/**
	 * For ("#000080", false, true) this gives <nobr><font color="#000080">, and close gives
	 * </font></nobr>.
	 */
	String open() {
		StringBuilder sb = new StringBuilder();
		if (nowrap) {
			sb.append("<nobr>");
		}
		// A null or empty colour adds no font tag; open and close test it the same way, so the
		// tags stay paired.
		if (color != null && color.length() > 0) {
			sb.append("<font color=\"").append(color).append("\">");
		}
		if (bold) {
			sb.append("<b>");
		}
		return sb.toString();
	}

	String close() {
		StringBuilder sb = new StringBuilder();
		if (bold) {
			sb.append("</b>");
		}
		if (color != null && color.length() > 0) {
			sb.append("</font>");
		}
		if (nowrap) {
			sb.append("</nobr>");
		}
		return sb.toString();
	}
}
