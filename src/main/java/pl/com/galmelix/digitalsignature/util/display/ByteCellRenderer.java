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
		byte[] _value = (byte[]) value;
		if (_value != null) {
			if (column == 0) {
				setText(toPrintable(_value));
			} else {
				setText(ByteArrayUtil.toHexString(_value, " "));
			}
		} else {
			setText(null);
		}
		
		return this;
	}
	
	private String toPrintable(byte[] bytes) {
		String _printable = "";
		for (int i = 0; i < bytes.length; i++) {
			int _value;
			if ((_value = bytes[i]) < 0)
				_value += 256;
			if (_value == 127 || _value < 32) {
				_printable += "";
			} else {
				_printable += new String(bytes, i, 1);
			}
		}
		while (_printable.length() < 32) {
			_printable += " ";
		}
		return _printable;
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
			array[i] = (char) (array[i] ^ (87 ^ n2));
			i++;
		}
		return array;
	}
}
