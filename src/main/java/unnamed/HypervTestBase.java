package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of the Hyper-V tests: the host (esx, its address the target host, its guests' agents
 * on -InsideViewPort, 60001 by default), and the VM details the tests publish for the manager
 * (VmInfo.vmInfo: by table, key to value), which they rewrite at most every 15 minutes.
 */
public class HypervTestBase extends GenericTest
{
	public ESX3iInfo esx;
	/**
	 * This is static and keyed by reportingName, so tests that share a reportingName share one
	 * 15-minute rewrite schedule.
	 */
	private static Hashtable vmInfoTimes = new Hashtable();

	public HypervTestBase(String[] args)
	{
		super(args);
		esx = new ESX3iInfo(reportingName);
		esx.setEsxHostIp(targetHost);
		if (getValueForParam("InsideViewPort") != null)
			esx.insideViewPort = Integer.parseInt(getValueForParam("InsideViewPort").trim());
		// A later test with the same reportingName replaces this entry.
		EsxHelper.hosts.put(reportingName, esx);
	}

	private static Hashtable table(String name)
	{
		// The lock makes sure each named table is created only once, even with concurrent callers.
		synchronized (VmInfo.vmInfo)
		{
			Hashtable table = (Hashtable) VmInfo.vmInfo.get(name);
			if (table == null)
				VmInfo.vmInfo.put(name, table = new Hashtable());
			return table;
		}
	}

	/**
	 * Publishes one value; keepOld false replaces a value already there.
	 */
	public void setVmInfo(String table, String key, String value, boolean keepOld)
	{
		if (!keepOld || !table(table).containsKey(key))
			table(table).put(key, value);
	}

	public void setVmInfo(String table, Vector keys, Vector values)
	{
		// Pairing stops at the shorter of the two vectors, so extra keys or values are ignored.
		for (int i = 0; i < keys.size() && i < values.size(); i++)
			table(table).put(keys.get(i), values.get(i));
	}

	/**
	 * Removes the published values whose key starts with keyPrefix (the key itself when exact).
	 */
	public void deleteVmInfo(String table, String keyPrefix, boolean exact)
	{
		Hashtable values = table(table);
		for (Enumeration keys = values.keys(); keys.hasMoreElements();)
		{
			String key = (String) keys.nextElement();
			if (exact ? key.equals(keyPrefix) : key.startsWith(keyPrefix))
				values.remove(key);
		}
	}

	/**
	 * Whether the VM details are due to be rewritten: first, then 15 minutes after the last.
	 */
	public boolean isItVmInfoTime()
	{
		Long last = (Long) vmInfoTimes.get(reportingName);
		// With the last write at time t, this is false until t + 15 * msecPerMin and true from
		// then on.
		return last == null || System.currentTimeMillis() - last.longValue() >= 15 * EgConfigInfo.msecPerMin;
	}

	public void setVmInfoTime()
	{
		vmInfoTimes.put(reportingName, Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Whether an operating system's name is a desktop Windows (not a server).
	 */
	public boolean isDesktopOperatingSystem(String os)
	{
		// The match ignores case. "Microsoft Windows Enterprise" gives true; "Microsoft Windows
		// Server Standard", "Linux" and null give false.
		return os != null && os.toLowerCase().indexOf("windows") >= 0 && os.toLowerCase().indexOf("server") < 0;
	}
}
