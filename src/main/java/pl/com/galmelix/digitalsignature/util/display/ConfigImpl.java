/*
 * Shows raw bytes in a read-only table with two columns, no header and no grid, one row per block
 * of ROW_LENGTH bytes. Both columns hold the same byte array, and ByteCellRenderer draws every
 * cell. Text and files are first turned into bytes and then go through loadSignature.
 */
package pl.com.galmelix.digitalsignature.util.display;

import java.awt.GridLayout;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import pl.com.galmelix.util.ByteArrayUtil;

/**
 * The default viewer: the bytes of a document as rows of text and hex.
 */
public class ConfigImpl extends BaseSignaturePanel {

	private static final long serialVersionUID = 1L;

	/** Bytes shown in one row. */
	static final int ROW_LENGTH = 32;

	private DefaultTableModel model = new DefaultTableModel(0, 2) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			// No cell can be edited, so the byte arrays in the model are never replaced by typed
			// text.
			return false;
		}
	};

	private JTable table = new JTable(model);

	public ConfigImpl(boolean fitToWindow) {
		super(fitToWindow);
		setLayout(new GridLayout(1, 1));
		table.setTableHeader(null);
		table.setShowGrid(false);
		table.setDefaultRenderer(Object.class, new ByteCellRenderer(this));
		// the hex of a row is three times as long as its text
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(1).setPreferredWidth(300);
		add(new JScrollPane(table));
	}

	@Override
	public void loadText(String signedText) throws Exception {
		// String.getBytes encodes the text with the platform default charset, and the name passed
		// on is null.
		loadSignature(signedText.getBytes(), null);
	}

	@Override
	public void loadSignature(byte[] textes, String name) throws Exception {
		// Old rows are removed first, so a new document replaces the previous one.
		model.setRowCount(0);
		for (int i = 0; i < textes.length; i += ROW_LENGTH) {
			// The last row may be short. For example, 70 bytes give rows of 32, 32 and 6 bytes,
			// and an empty array gives no rows.
			byte[] row = ByteArrayUtil.getArray(textes, i, Math.min(ROW_LENGTH, textes.length - i));
			model.addRow(new Object[] {row, row});
		}
	}

	@Override
	public void loadFile(File file) throws Exception {
		loadSignature(Files.readAllBytes(file.toPath()), file.getName());
	}

	@Override
	public void clear() {
		model.setRowCount(0);
	}

	@Override
	public void save() {
		// Here save only repaints the table.
		table.repaint();
	}
}
