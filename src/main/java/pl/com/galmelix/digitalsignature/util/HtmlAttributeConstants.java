/*
 * Builds shared HTML attribute objects once at class load: the static block unpacks up to three
 * strings from a packed table, and these feed the align, label and title attribute constructors.
 */
package pl.com.galmelix.digitalsignature.util;

import pl.com.galmelix.util.html.HTMLAlignAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class HtmlAttributeConstants {

	public static final HTMLAlignAttributes alignAttributes;
	public static final HTMLTextAttributes textAttributes;
	public static final HTMLTextAttributes unwrappedTextAttributes;
	public static final HTMLTextAttributes labelAttributes;
	public static final HTMLTextAttributes titleAttributes;
	
	/**
	 * Private, so the class is never instantiated from outside; only its static fields are used.
	 */
	private HtmlAttributeConstants() {
	}
	
	static {
		String [] strs = new String[3];
		int index = 0;
		String str0, str =
"";
		char c;
		// The first entry's length is fixed at 4; each later length is read from the character
		// right after the previous entry.
		char c2 = 4;
		int n = str.length();
		int n2 = -1;
		// the packed table holds length-prefixed entries, each xored with 31 and a 7-value key
		while (n > 0) {
			// Step past the length character; for the first entry this moves the cursor from -1 to
			// 0.
			n2++;
			str0 = str.substring(n2, n2 + c2);
			char[] cc = str0.toCharArray();
			{
				int i = 0;
				do {
					c = cc[i];
					switch (i%7) {
					case 0: c ^= 31 ^ 74; break;
					case 1: c ^= 31 ^ 14; break;
					case 2: c ^= 31 ^ 106; break;
					case 3: c ^= 31 ^ 69; break;
					case 4: c ^= 31 ^ 5; break;
					case 5: c ^= 31 ^ 23; break;
					default: c ^= 31 ^ 3; break;
					}
					cc[i] = c;
					i++;
				} while (i < cc.length);
				strs[index++] = new String(cc).intern();
				n2 += c2;
				// Stop once the cursor reaches the table end, so no length is read past it.
				if (n2 >= n) {
					break;
				}
				c2 = str.charAt(n2);
				continue;
			}
		}
		// Unfilled slots get empty strings, so the constructors below never receive null.
		java.util.Arrays.fill(strs, index, strs.length, "");
		alignAttributes = new HTMLAlignAttributes(strs[2]);
		textAttributes = new HTMLTextAttributes(true);
		unwrappedTextAttributes = new HTMLTextAttributes(false, true);
		labelAttributes = new HTMLTextAttributes(strs[1], true, true);
		titleAttributes = new HTMLTextAttributes(strs[0], true, true);
	}

}
