package com.eg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The agent's date formats: egetDate gives "dd/MM/yyyy HH:mm:ss", egetDateUS "MM/dd/yyyy
 * HH:mm:ss", both in the local time zone.
 */
public class EgDateInfo
{
	public String egetDate()
	{
		return egetDate(new Date());
	}

	public String egetDate(long time)
	{
		return egetDate(new Date(time));
	}

	public String egetDate(Date date)
	{
		// SimpleDateFormat is not thread-safe; building one per call keeps callers from sharing
		// it.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
	}

	public String egetDateUS()
	{
		// Month first; same local time zone as egetDate.
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
	}

	/**
	 * The time now, in milliseconds since 1970 (UTC).
	 */
	public long egetUTCDate()
	{
		return System.currentTimeMillis();
	}

	public TimeZone getRealTimeZone()
	{
		// The JVM's default zone, the one both formats use.
		return TimeZone.getDefault();
	}
}
