/*
 * Gives the lower-cased text after a name's last dot, so "A.TAR.GZ" gives "gz"; a null or dotless
 * name gives "".
 */
package pl.com.galmelix.util;

/**
 * Operacje na nazwach plików.
 */
public class FileUtil {

	private FileUtil() {
	}

	public static String getExtension(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
	}
}
