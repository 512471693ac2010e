package com.egurkha.util;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.Pdh;
import com.sun.jna.platform.win32.PdhUtil;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;

/**
 * Windows performance counters, read through the PDH library: the counters of one object,
 * locally or on a host. Off Windows there are no counters: each read answers null and each
 * discovery no instances.
 */
public class EgJNIUtil
{
	private WinNT.HANDLE query = null;

	/**
	 * The counters' raw values (-1 for one the object lacks) on this machine; null when none
	 * can be read.
	 */
	public double[] getCounterValue(String object, String[] counters)
	{
		return getCounterValue(object, counters, null, "perfmon");
	}

	/**
	 * The same, on the named host.
	 */
	public double[] getCounterValue(String object, String[] counters, String host, String protocol)
	{
		if (!Platform.isWindows())
			return null;
		// Each read closes the previous query first, so one instance holds at most one open PDH
		// query at a time.
		stop();
		WinNT.HANDLEByReference opened = new WinNT.HANDLEByReference();
		if (Pdh.INSTANCE.PdhOpenQuery(null, new BaseTSD.DWORD_PTR(0), opened) != 0)
			return null;
		query = opened.getValue();
		// For example, host "srv", object "Processor" and counter "% Processor Time" give
		// \\srv\Processor\% Processor Time. With a null host the path starts at the object.
		String prefix = (host == null ? "" : "\\\\" + host) + "\\" + object + "\\";
		WinNT.HANDLE[] handles = new WinNT.HANDLE[counters.length];
		boolean any = false;
		for (int i = 0; i < counters.length; i++)
		{
			WinNT.HANDLEByReference counter = new WinNT.HANDLEByReference();
			// English counter names make the path independent of the system's display language. A
			// counter that cannot be added keeps a null handle and reads as -1.
			if (Pdh.INSTANCE.PdhAddEnglishCounter(query, prefix + counters[i].trim(), new BaseTSD.DWORD_PTR(0), counter) == 0)
			{
				handles[i] = counter.getValue();
				any = true;
			}
		}
		// Null when not one counter could be added, or when collecting the sample fails.
		if (!any || Pdh.INSTANCE.PdhCollectQueryData(query) != 0)
			return null;
		double[] values = new double[counters.length];
		for (int i = 0; i < counters.length; i++)
		{
			values[i] = -1;
			Pdh.PDH_RAW_COUNTER raw = new Pdh.PDH_RAW_COUNTER();
			// A CStatus of 0 marks the raw value as valid. FirstValue is the raw count, not a
			// formatted rate.
			if (handles[i] != null && Pdh.INSTANCE.PdhGetRawCounterValue(handles[i], new WinDef.DWORDByReference(), raw) == 0 && raw.CStatus == 0)
				values[i] = raw.FirstValue;
		}
		return values;
	}

	public void stop()
	{
		if (query != null)
			Pdh.INSTANCE.PdhCloseQuery(query);
		query = null;
	}

	/**
	 * The instances of a counter object on this machine; none when it does not exist here.
	 */
	public static String[] discoverInstances(String object)
	{
		return discoverPdhInstancesWithTotal(object, null);
	}

	/**
	 * The instances of a counter object on a host (null: this machine), "_Total" included.
	 */
	public static String[] discoverPdhInstancesWithTotal(String object, String host)
	{
		if (!Platform.isWindows())
			return new String[0];
		try
		{
			// Any PDH failure, such as an unknown object or an unreachable host, gives no
			// instances rather than an exception.
			return PdhUtil.PdhEnumObjectItems(null, host, object, 100).getInstances().toArray(new String[0]);
		}
		catch (Exception e)
		{
			return new String[0];
		}
	}

	/**
	 * Connects PDH to a host's counters, so that later reads find it.
	 */
	public static void isHostAvailable(String host)
	{
		if (Platform.isWindows())
			Pdh.INSTANCE.PdhConnectMachine(host);
	}
}
