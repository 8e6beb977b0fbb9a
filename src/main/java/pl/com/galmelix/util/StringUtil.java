/*
 * Null-tolerant helpers for strings.
 */
package pl.com.galmelix.util;

/**
 * Operacje na tekstach.
 */
public class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String str) {
		// Only null or zero length counts as empty; a single space does not.
		return str == null || str.length() == 0;
	}

	public static String replace(String text, String what, String with) {
		if (isEmpty(text) || isEmpty(what)) {
			// A null or empty text or search string returns text unchanged, so replacing "" never
			// inserts anything between characters.
			return text;
		}
		return text.replace(what, with);
	}

	public static String toString(byte[] bytes) {
		return bytes == null ? null : new String(bytes);
	}
}
