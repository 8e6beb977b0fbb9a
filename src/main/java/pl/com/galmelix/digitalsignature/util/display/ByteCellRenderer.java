/*
 * Renders a byte[] table cell as one reused label. Column 0 shows the bytes as printable text
 * padded to 32 characters, and every other column shows them as hex pairs separated by spaces. The
 * font name is set once in the static initializer through toCharArray.
 */
package pl.com.galmelix.digitalsignature.util.display;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.util.ByteArrayUtil;

class ByteCellRenderer extends JLabel implements TableCellRenderer {
	
	private static final String fontName;
	
	private static final long serialVersionUID = 1L;
	
	final ConfigImpl model;
	
	public ByteCellRenderer(ConfigImpl model) {
		super();
		this.model = model;
		setFont(new Font(fontName, Font.PLAIN, 12));
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Any value that is not a byte[] throws ClassCastException here, and a null value clears
		// the text.
		byte[] bytes = (byte[]) value;
		if (bytes != null) {
			if (column == 0) {
				setText(toPrintable(bytes));
			} else {
				setText(ByteArrayUtil.toHexString(bytes, " "));
			}
		} else {
			setText(null);
		}
		
		return this;
	}
	
	private String toPrintable(byte[] bytes) {
		String printable = "";
		for (int i = 0; i < bytes.length; i++) {
			int code;
			// Java bytes are signed, so adding 256 maps -128..-1 onto 128..255; for example -23
			// becomes 233.
			if ((code = bytes[i]) < 0)
				code += 256;
			// Control codes below 32 and 127 add nothing, and any other byte is decoded alone with
			// the platform default charset.
			if (code == 127 || code < 32) {
				printable += "";
			} else {
				printable += new String(bytes, i, 1);
			}
		}
		// Pads short text with spaces up to 32 characters and leaves longer text as it is; five
		// printable bytes get 27 spaces.
		while (printable.length() < 32) {
			printable += " ";
		}
		return printable;
	}
	
	static {
		fontName = new String(toCharArray("")).intern();
	}
	
	private static char[] toCharArray(String string) {
		char[] array = string.toCharArray();
		int i = 0;
		while (i < array.length) {
			int n2;
			switch (i % 7) {
				case 0 :
					n2 = 60;
					break;
				case 1 :
					n2 = 70;
					break;
				case 2 :
					n2 = 64;
					break;
				case 3 :
					n2 = 39;
					break;
				case 4 :
					n2 = 73;
					break;
				case 5 :
					n2 = 107;
					break;
				default :
					n2 = 66;
			}
			// Each char is XORed with 87 combined with one of seven values picked by index mod 7,
			// so two calls restore the input.
			array[i] = (char) (array[i] ^ (87 ^ n2));
			i++;
		}
		return array;
	}
}
