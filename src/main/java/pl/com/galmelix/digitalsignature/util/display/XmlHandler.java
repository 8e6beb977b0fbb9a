/*
 * A SAX and lexical handler that rebuilds a document as one line per tag, text run, comment or
 * processing instruction. Each line is indented two spaces per open element and stored as bytes in
 * the platform charset. Text is gathered until the next event, and an element with nothing inside
 * collapses to a self-closing tag. Call setXmlText before parsing so that the declaration comes
 * first, then read getResult.
 */
package pl.com.galmelix.digitalsignature.util.display;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns a parsed XML document into its markup lines, indented by depth.
 */
class XmlHandler extends DefaultHandler implements LexicalHandler {

	private static final String INDENT = "  ";

	final XmlParser parser;

	private List<byte[]> lines = new ArrayList<byte[]>();

	private StringBuilder text = new StringBuilder();

	private int depth = 0;

	/** <code>true</code> while the last line is a start tag with nothing inside it yet. */
	private boolean open = false;

	public XmlHandler(XmlParser parser) {
		this.parser = parser;
	}

	/** Sets the XML declaration, which the parser does not report; it becomes the first line. */
	public void setXmlText(String xmlText) {
		if (xmlText != null) {
			addLine(xmlText);
		}
	}

	public List<byte[]> getResult() {
		return lines;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Text gathered before this tag becomes its own line at the enclosing depth.
		flushText();
		StringBuilder tag = new StringBuilder("<").append(qName);
		for (int i = 0; i < attributes.getLength(); i++) {
			tag.append(' ').append(attributes.getQName(i)).append("=\"").append(attributes.getValue(i)).append('"');
		}
		addLine(tag.append('>').toString());
		depth++;
		// Set after addLine, because addLine clears it.
		open = true;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		flushText();
		depth--;
		if (open) {
			// Take back the start line and rewrite it: at depth 1, "  <b>" loses its two-space
			// indent and its closing '>', and comes back as "  <b/>".
			String start = new String(lines.remove(lines.size() - 1));
			addLine(start.substring(depth * INDENT.length(), start.length() - 1) + "/>");
		} else {
			addLine("</" + qName + ">");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text run over several calls, so the pieces are only gathered here.
		text.append(ch, start, length);
	}

	@Override
	public void processingInstruction(String target, String data) {
		flushText();
		addLine("<?" + target + " " + data + "?>");
	}

	@Override
	public void comment(char[] ch, int start, int length) {
		flushText();
		addLine("<!--" + new String(ch, start, length) + "-->");
	}

	@Override
	public void startCDATA() {
	}

	@Override
	public void endCDATA() {
	}

	@Override
	public void startDTD(String name, String publicId, String systemId) {
	}

	@Override
	public void endDTD() {
	}

	@Override
	public void startEntity(String name) {
	}

	@Override
	public void endEntity(String name) {
	}

	private void flushText() {
		// A run of only whitespace between tags produces no line.
		String value = text.toString().trim();
		text.setLength(0);
		if (value.length() > 0) {
			addLine(value);
		}
	}

	private void addLine(String line) {
		StringBuilder indented = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			indented.append(INDENT);
		}
		lines.add(indented.append(line).toString().getBytes());
		open = false;
	}
}
