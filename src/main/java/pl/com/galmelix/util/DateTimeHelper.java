/*
 * Formats a date with a SimpleDateFormat pattern built anew on each call; a null date gives "".
 */
package pl.com.galmelix.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatowanie dat.
 */
public class DateTimeHelper {

	private DateTimeHelper() {
	}

	public static String toString(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
