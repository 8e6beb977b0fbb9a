/*
 * Static helpers for byte arrays: hex printing, first-match search, slicing and joining.
 */
package pl.com.galmelix.util;

/**
 * Operacje na tablicach bajtów.
 */
public class ByteArrayUtil {

	private ByteArrayUtil() {
	}

	public static String toHexString(byte[] bytes) {
		return toHexString(bytes, "");
	}

	public static String toHexString(byte[] bytes, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			// Masking prints negative bytes unsigned, so {0x0A, -1} with ":" gives "0A:FF".
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	public static int search(byte[] data, byte[] pattern) {
		// Tries each start position from left to right and returns the first match; an empty
		// pattern matches at 0, and a pattern longer than the data gives -1.
		for (int i = 0; i + pattern.length <= data.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	public static byte[] getArray(byte[] src, int from, int length) {
		byte[] result = new byte[length];
		// A range outside src makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(src, from, result, 0, length);
		return result;
	}

	public static byte[] sum(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
