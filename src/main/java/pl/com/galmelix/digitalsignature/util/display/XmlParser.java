/*
 * Parses an XML byte blob with a SAX handler and returns the handler's result list. The first pass
 * parses the raw bytes. If it throws or yields null, the second pass turns the blob into a String,
 * reads an encoding name from it with extractSection, re-encodes it with that charset or the
 * platform default, and parses again. Both passes give the handler the text cut out by
 * extractXmlText and register it as a parser property named from keys.
 */
package pl.com.galmelix.digitalsignature.util.display;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.SaxFactoryHardener;

class XmlParser {
	
	private static final String[] keys;
	
	public XmlParser() {
	}
	
	public List parse(byte[] blob) {
		String xmlText = extractXmlText(blob);
		List result = null;
		try {
			XmlHandler handler = new XmlHandler(this);
			handler.setXmlText(xmlText);
			SAXParser parser = SaxFactoryHardener.getParserFactory().newSAXParser();
			parser.setProperty(keys[0], handler);
			// Exceptions from this pass are ignored so that the re-encoded second pass still runs.
			parser.parse(new ByteArrayInputStream(blob), handler);
			result = handler.getResult();
		} catch (Exception e) {
		}
		if (result == null) {
			String sigText = StringUtil.toString(blob);
			String encoding = extractSection(sigText);
			
			try {
				XmlHandler handler = new XmlHandler(this);
				handler.setXmlText(xmlText);
				SAXParser parser = SaxFactoryHardener.getParserFactory().newSAXParser();
				parser.setProperty(keys[2], handler);
				if (encoding != null) {
					// An unknown encoding name throws UnsupportedEncodingException, which ends up
					// as the IllegalArgumentException below.
					parser.parse(new ByteArrayInputStream(sigText.getBytes(encoding)), handler);
				} else {
					parser.parse(new ByteArrayInputStream(sigText.getBytes()), handler);
				}
				result = handler.getResult();
			} catch (Exception e) {
				throw new IllegalArgumentException();
			}
		}
		return result;
	}
	
	private String extractXmlText(byte[] blob) {
		try {
			int begin = ByteArrayUtil.search(blob, new byte[] {});
			int end = ByteArrayUtil.search(blob, new byte[] {});
			if (begin >= 0 && end > 0) {
				// Keeps the two bytes that start at end; begin 10 and end 50 copy 42 bytes,
				// indexes 10 through 51.
				byte[] xml = ByteArrayUtil.getArray(blob, begin, (end - begin) + 2);
				return new String(xml);
			} else {
				begin = ByteArrayUtil.search(blob, new byte[] {});
				end = ByteArrayUtil.search(blob, new byte[] {});
				if (begin >= 0 && end > 0) {
					byte[] xml = ByteArrayUtil.getArray(blob, begin, (end - begin) + 3);
					// A single zero byte is put before the copied range before it is decoded with
					// the charset named by keys[1]; begin 4 and end 20 give 19 bytes, 20 after the
					// prefix.
					byte[] padded = ByteArrayUtil.sum(new byte[] {0}, xml);
					return new String(padded, keys[1]);
				}
			}
		} catch (Exception e) {
		}
		// Null when no marker pair is found or any step throws, so the handler then receives null
		// text.
		return null;
	}
	
	private String extractSection(String text) {
		try {
			int indexOfId1 = text.indexOf(keys[3]);
			int indexOfTag1 = text.indexOf("", indexOfId1);
			int indexOfTag2 = text.indexOf("", indexOfTag1 + 2);
			// The result is the text between two markers found after keys[3]. An index that falls
			// out of range makes substring throw, which returns null so the platform default
			// charset is used.
			return text.substring(indexOfTag1 + 1, indexOfTag2);
		} catch (Exception e) {
			return null;
		}
	}
	
	// Unpacks the string table: each entry is prefixed by its length, the second block uses another key
	static {
		String[] array = new String[4];
		int n = 0;
		String se_st = "";
		int length = se_st.length();
		char searchChar = '-';
		int key = 10;
		boolean secondBlock = false;
		int i = -1;
		while (length > 0) {
			i++;
			String substring = se_st.substring(i, i + searchChar);
			array[n++] = new String(toCharArray(substring, key)).intern();
			if ((i += searchChar) < length) {
				searchChar = se_st.charAt(i);
				continue;
			}
			if (secondBlock) {
				break;
			}
			se_st = "";
			length = se_st.length();
			searchChar = '-';
			key = 49;
			secondBlock = true;
			i = -1;
		}
		// Slots the loop did not fill get an empty string, so keys never holds null.
		java.util.Arrays.fill(array, n, array.length, "");
		keys = array;
	}
	
	private static char[] toCharArray(String string, int key) {
		char[] array = string.toCharArray();
		int i = 0;
		do {
			int n2;
			switch (i % 7) {
				case 0 :
					n2 = 59;
					break;
				case 1 :
					n2 = 95;
					break;
				case 2 :
					n2 = 74;
					break;
				case 3 :
					n2 = 22;
					break;
				case 4 :
					n2 = 100;
					break;
				case 5 :
					n2 = 13;
					break;
				default :
					n2 = 9;
			}
			// Same per-position XOR as in the other classes, combined here with the block's key;
			// applying it twice restores the input.
			array[i] = (char) (array[i] ^ (key ^ n2));
			i++;
		} while (i < array.length);
		return array;
	}
	
}
