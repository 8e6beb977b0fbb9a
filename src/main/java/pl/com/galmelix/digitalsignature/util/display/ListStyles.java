/*
 * A Swing panel that shows a document as a scrolling list of lines, each held as bytes and drawn
 * by HtmlListCellRenderer. Every load method funnels into loadData. It first tries XmlParser and,
 * when that throws IllegalArgumentException, falls back to splitting the text on line breaks.
 * clear empties the list.
 */
package pl.com.galmelix.digitalsignature.util.display;

import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * Shows a document as a list of lines: the markup lines of an XML document, or the lines of any other text.
 */
public class ListStyles extends BaseSignaturePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Static styles, one instance each, shared by every panel; the plain and bold styles both keep
	 * a line from wrapping.
	 */
	private static final HTMLTextAttributes TEXT_STYLE = new HTMLTextAttributes(false, true);

	private static final HTMLTextAttributes BOLD_STYLE = new HTMLTextAttributes(true, true);

	private static final HTMLTextAttributes VALUE_STYLE = new HTMLTextAttributes("#000080", false, true);

	private JList list = new JList();

	public ListStyles(boolean fitToWindow) {
		super(fitToWindow);
		setLayout(new GridLayout(1, 1));
		setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		list.setCellRenderer(new HtmlListCellRenderer(this));
		add(new JScrollPane(list));
	}

	public static HTMLTextAttributes textStyle() {
		return TEXT_STYLE;
	}

	public static HTMLTextAttributes boldStyle() {
		return BOLD_STYLE;
	}

	public static HTMLTextAttributes valueStyle() {
		return VALUE_STYLE;
	}

	/**
	 * Shows the data: as XML markup lines where the parser reads it, otherwise as the lines of the text.
	 */
	public void loadData(byte[] data) {
		List lines;
		try {
			lines = new XmlParser().parse(data);
		} catch (IllegalArgumentException e) {
			lines = new ArrayList();
			// Bytes decode with the platform charset: a\r\nb\nc gives three lines, split drops
			// trailing empty lines, and empty data gives one empty line.
			for (String line : new String(data).split("\r?\n")) {
				lines.add(line.getBytes());
			}
		}
		list.setListData(lines.toArray());
	}

	@Override
	public void loadText(String signedText) throws Exception {
		loadData(signedText.getBytes());
	}

	@Override
	public void loadSignature(byte[] textes, String name) throws Exception {
		loadData(textes);
	}

	@Override
	public void loadFile(File file) throws Exception {
		loadData(Files.readAllBytes(file.toPath()));
	}

	@Override
	public void clear() {
		list.setListData(new Object[0]);
	}

	@Override
	public void save() {
		// Saving only repaints the list, and nothing is written.
		list.repaint();
	}
}
