/*
 * Scans SAX processing instructions for the first xml-stylesheet one that mentions href, and keeps
 * the quoted address that follows the equals sign after it.
 */
package pl.com.galmelix.digitalsignature.util.display;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Finds the address of the stylesheet named by the document's <code>xml-stylesheet</code> instruction.
 */
class DocumentHandler extends DefaultHandler {

	final WebDocumentViewer viewer;

	private String systemId = null;

	DocumentHandler(WebDocumentViewer viewer) {
		this.viewer = viewer;
	}

	/** @return the stylesheet's address, or <code>null</code> when the document names none */
	public String getSystemId() {
		return systemId;
	}

	@Override
	public void processingInstruction(String target, String data) {
		int href = data.indexOf("href");
		// Only the first matching instruction counts, because later ones return here once an
		// address is stored.
		if (systemId != null || !target.equals("xml-stylesheet") || href < 0) {
			return;
		}
		int start = data.indexOf('=', href) + 1;
		while (Character.isWhitespace(data.charAt(start))) {
			start++;
		}
		char quote = data.charAt(start);
		// For data type="text/xsl" href="view.xsl", start lands on the opening quote (single or
		// double), and reading up to the same quote gives view.xsl.
		systemId = data.substring(start + 1, data.indexOf(quote, start + 1));
	}
}
