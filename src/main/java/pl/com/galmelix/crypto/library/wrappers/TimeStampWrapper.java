/*
 * Holds the time read from a signature's time stamp; the Date is stored as passed, not copied.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;

/**
 * Znacznik czasu (RFC 3161) podpisu.
 */
public class TimeStampWrapper
{
	private final Date time;

	public TimeStampWrapper(Date time)
	{
		this.time = time;
	}

	/** @return czas ze znacznika (genTime) */
	public Date getTimeStampTime()
	{
		return time;
	}
}
