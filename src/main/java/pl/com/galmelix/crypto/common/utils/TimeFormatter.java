/*
 * Formats a Date as local time for display, creating a new SimpleDateFormat on each call so no
 * formatter instance is shared between threads.
 */
package pl.com.galmelix.crypto.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Czas do pokazania użytkownikowi.
 */
public final class TimeFormatter
{
	private TimeFormatter()
	{
	}

	/** @return czas lokalny w postaci yyyy-MM-dd HH:mm:ss */
	public static String format(Date time)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
	}
}
