package pl.com.galmelix.digitalsignature.util.display;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;

class HtmlListCellRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;
	
	final ListStyles styles;
	
	private HTMLBuilder htmlBuilder = new HTMLBuilder();
	
	private static final String[] STRINGS;
	
	// Decodes the string table: two packed sources, each split into length-prefixed chunks
	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		int key = 3;
		boolean secondPart = false;
		while (packedLength > 0) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			decoded[count++] = decode(chunk, key);
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0006';
			pos = -1;
			key = 24;
			secondPart = true;
		}
		java.util.Arrays.fill(decoded, count, decoded.length, "");
		STRINGS = decoded;
	}
	
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 3;
					break;
				case 1:
					mask = 24;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 44;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 47;
					break;
				default:
					mask = 60;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	public HtmlListCellRenderer(ListStyles styles) {
		this.styles = styles;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		
		String text = new String((byte[])value);
		
		this.setFont(this.styles.getFont());
		try {
			this.setText(toHtml(text));
		} catch(Exception e) {
			this.setText(text);
		}
		
		return this;
	}
	
	private String toHtml(String text) {
		this.htmlBuilder = new HTMLBuilder();
		while(text.length() > 0) {
			int entryStart = text.indexOf("");
			int entryEnd = text.indexOf("");
			if(entryStart >= 0 && entryEnd > entryStart) {
				if (entryStart > 0) {
					String beforeText = text.substring(0, entryStart);
					appendText(beforeText, this.htmlBuilder);
				}
				String entry = text.substring(entryStart, entryEnd + 1);
				appendEntry(entry, this.htmlBuilder);
				text = text.substring(entryEnd + 1);
			}
			else {
				appendText(text, this.htmlBuilder);
				break;
			}
		}
		return this.htmlBuilder.toHTMLString();
	}
	
	private void appendEntry(String entry, HTMLBuilder html) {
		if (entry.startsWith(STRINGS[6])) {
			html.addText(entry, ListStyles.textStyle());
		} else {
			String label;
			String prefix;
			if (entry.startsWith(STRINGS[8])) {
				prefix = STRINGS[2];
				label = entry.substring(2);
			} else {
				prefix = "";
				label = entry.substring(1);
			}
			
			String appendix;
			if (label.endsWith(STRINGS[0])) {
				appendix = STRINGS[4];
				label = label.substring(0, label.length() - 2);
			} else {
				appendix = "";
				label = label.substring(0, label.length() - 1);
			}
			
			html.addText(prefix, ListStyles.textStyle());
			
			int paramsPos = label.indexOf(" ");
			if(paramsPos > 0) {
				String title = label.substring(0, paramsPos);
				label = label.substring(paramsPos + 1);
				
				html.addText(title, ListStyles.boldStyle());
				
				while(label != null && label.length() > 0) {
					paramsPos = label.indexOf(STRINGS[1]);
					int eqPos = paramsPos;
					paramsPos = label.indexOf("", eqPos + 2);
					String paramName = label.substring(0, eqPos);
					String paramValue = label.substring(eqPos + 2, paramsPos);
					html.addText(" ");
					html.addText(paramName, ListStyles.boldStyle());
					html.addText(STRINGS[5], ListStyles.textStyle());
					html.addText(paramValue, ListStyles.valueStyle());
					html.addText("", ListStyles.textStyle());
					label = label.substring(paramsPos + 1);
				}
				
				html.addText(appendix, ListStyles.textStyle());
			} else {
				html.addText(label, ListStyles.boldStyle());
				html.addText(appendix, ListStyles.textStyle());
			}
		}
	}
	
	private void appendText(String text, HTMLBuilder html) {
		if (text.trim().length() == 0) {
			text = StringUtil.replace(text, " ", STRINGS[7]);
			html.addHTMLText(text);
			return;
		}
		text = StringUtil.replace(text, " ", STRINGS[3]);
		html.addHTMLText(text, ListStyles.valueStyle());
	}
}
