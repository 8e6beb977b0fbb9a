/*
 * Accumulates an HTML body through chained calls, and toHTMLString wraps it in html tags, which
 * Swing text components render as HTML. Text is escaped, markup is appended raw, and callers must
 * pair each open call with its close.
 */
package pl.com.galmelix.util.html;

/**
 * Składa dokument HTML wyświetlany przez komponenty Swing.
 */
public class HTMLBuilder {

	private final StringBuilder body = new StringBuilder();

	public HTMLBuilder addText(String text) {
		return addHTMLText(escape(text));
	}

	public HTMLBuilder addText(String text, HTMLTextAttributes attributes) {
		return addHTMLText(escape(text), attributes);
	}

	public HTMLBuilder addHTMLText(String html) {
		if (html != null) {
			body.append(html);
		}
		return this;
	}

	public HTMLBuilder addHTMLText(String html, HTMLTextAttributes attributes) {
		// The content sits between the attributes' opening tags and their closing tags, which come
		// out in reverse order.
		body.append(attributes.open());
		addHTMLText(html);
		body.append(attributes.close());
		return this;
	}

	public HTMLBuilder addBR() {
		return addBR(1);
	}

	public HTMLBuilder addBR(int count) {
		for (int i = 0; i < count; i++) {
			body.append("<br>");
		}
		return this;
	}

	public HTMLBuilder addNBSP(int count) {
		for (int i = 0; i < count; i++) {
			body.append("&nbsp;");
		}
		return this;
	}

	public HTMLBuilder openTABLE() {
		body.append("<table>");
		return this;
	}

	public HTMLBuilder openTABLE(HTMLTableAttributes attributes) {
		// Attribute strings carry their own leading space, giving for example <table
		// width="100%">.
		body.append("<table").append(attributes).append('>');
		return this;
	}

	public HTMLBuilder closeTABLE() {
		body.append("</table>");
		return this;
	}

	public HTMLBuilder openTR() {
		body.append("<tr>");
		return this;
	}

	public HTMLBuilder closeTR() {
		body.append("</tr>");
		return this;
	}

	public HTMLBuilder openTD() {
		body.append("<td>");
		return this;
	}

	public HTMLBuilder openTD(HTMLSizeAttributes attributes) {
		body.append("<td").append(attributes).append('>');
		return this;
	}

	public HTMLBuilder closeTD() {
		body.append("</td>");
		return this;
	}

	public String toHTMLString() {
		return "<html>" + body + "</html>";
	}

	private static String escape(String text) {
		if (text == null) {
			return null;
		}
		// Ampersands are escaped first so that the entities added for < and > are not escaped
		// again: "a<b&c" becomes "a&lt;b&amp;c". Quotes stay as they are.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
