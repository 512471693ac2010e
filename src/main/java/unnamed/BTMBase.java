package unnamed;

import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.eg.apm.APMComponentIDRepository;
import com.eg.apm.ContainerUtils;
import com.eg.apm.JavaAPMComponent;

/**
 * The base of the tests of a monitored Java application's business transactions. The
 * application's node is -host and -port; its collector answers pulls on -BTM_Port. Until the
 * component's own GUID is known the test runs under a temporary one, "TEMP_" and the node.
 * Settings from eg_tests.ini: BTM_SETTINGS MaxStalledLimit (ms, 300000 when not set), and
 * BTM_MASK_SETTINGS URLParams, Cookies, Headers, ExceptionParams, PublicIP, PrivateIP (true to
 * mask those values in what is reported) and UnmaskedHeaders (names, comma separated);
 * BTM_APP_TIER_NAMES &lt;node&gt;.AppName and &lt;node&gt;.TierName.
 */
public abstract class BTMBase extends GenericTest
{
	/**
	 * Static, so every test in the JVM reads and writes the same table. The getter hands out the
	 * table itself, not a copy.
	 */
	private static final HashMap causeExceptionTracingTable = new HashMap();

	protected String loggerDispStr = "";
	protected EgTesterInfo testerInfo = new EgTesterInfo("agent");
	protected String NodeID;
	protected String apmComponentGUID = null;
	protected String applicationName = "-";
	protected String tierName = "-";
	/** between a result's site and its info in the agent's table (see EgTest.addResult) */
	protected String siteAndInfoSeparator = "\t";
	protected boolean isContainerHost;
	protected ArrayList propsList = new ArrayList();
	protected String trgtHost;
	protected int BTM_Port;
	protected int socketTimeout = 10000;
	protected Socket cliSock = null;
	protected ObjectOutputStream oos = null;
	protected int numOutputFields;
	/** the collector's time of invocation, "dd/MM/yyyy HH:mm:ss" (utcSDF: and its time zone), and the forms reported */
	protected SimpleDateFormat mySDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
	protected SimpleDateFormat utcSDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z", Locale.ENGLISH);
	protected SimpleDateFormat finalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	protected SimpleDateFormat finalUtcDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	protected boolean urlParamsMaskFlag;
	protected boolean cookiesParamsMaskFlag;
	protected boolean headersParamsMaskFlag;
	protected boolean exceptionParamsMaskFlag;
	protected boolean publicIPMaskFlag;
	protected boolean privateIPMaskFlag;
	protected ArrayList unmaskedHeaderList = new ArrayList();

	public BTMBase(String[] args)
	{
		super(args);
		trgtHost = targetHost;
		String port = getValueForParam("BTM_Port");
		// An absent BTM_Port leaves 0. A value that is not a number throws NumberFormatException
		// out of the constructor.
		BTM_Port = port == null ? 0 : Integer.parseInt(port.trim());
		NodeID = targetHost + ":" + portNo;
		numOutputFields = measureCount;
		// Only this formatter is pinned to UTC; the others keep the JVM's default zone.
		finalUtcDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Checked once per instance, so a container daemon started later is not seen.
		isContainerHost = ContainerUtils.isDockerDaemonRunning() || ContainerUtils.isCrioDaemonRunning() || ContainerUtils.isPodmanDaemonRunning();
		urlParamsMaskFlag = isMaskSet("URLParams");
		cookiesParamsMaskFlag = isMaskSet("Cookies");
		headersParamsMaskFlag = isMaskSet("Headers");
		exceptionParamsMaskFlag = isMaskSet("ExceptionParams");
		publicIPMaskFlag = isMaskSet("PublicIP");
		privateIPMaskFlag = isMaskSet("PrivateIP");
		String unmasked = testerInfo.getValueFor("BTM_MASK_SETTINGS", "UnmaskedHeaders");
		if (unmasked != null && unmasked.trim().length() > 0)
			unmaskedHeaderList.addAll(Arrays.asList(unmasked.split("\\s*,\\s*")));
	}

	private boolean isMaskSet(String name)
	{
		// Only "true", in any case, turns masking on. A missing or other value leaves it off.
		return "true".equalsIgnoreCase(testerInfo.getValueFor("BTM_MASK_SETTINGS", name));
	}

	/**
	 * The GUID the test runs under: a temporary one until the component's own is known.
	 */
	protected void getJvmGuid(boolean useTemporary)
	{
		// A GUID that is already set is kept; the temporary one never replaces it.
		if (apmComponentGUID == null && useTemporary)
			apmComponentGUID = "TEMP_" + NodeID;
	}

	/**
	 * Registers the component of a temporary GUID, in Status.NONE, when it is not registered yet.
	 */
	protected void checkTempComponentID()
	{
		// putIfAbsent keeps a component that is already registered under this GUID.
		if (apmComponentGUID != null && apmComponentGUID.startsWith("TEMP_"))
			APMComponentIDRepository.getRepository().getComponentRepository().putIfAbsent(apmComponentGUID, new JavaAPMComponent(apmComponentGUID));
	}

	/**
	 * Reads the node's application and tier names into applicationName and tierName, and puts
	 * them in the table as AppName and TierName.
	 */
	protected HashMap getAppNameTierNameFromIni(HashMap table)
	{
		String app = testerInfo.getValueFor("BTM_APP_TIER_NAMES", NodeID + ".AppName");
		String tier = testerInfo.getValueFor("BTM_APP_TIER_NAMES", NodeID + ".TierName");
		applicationName = app == null ? "-" : app;
		tierName = tier == null ? "-" : tier;
		table.put("AppName", applicationName);
		table.put("TierName", tierName);
		return table;
	}

	/**
	 * The entries of current that previous lacks or holds with another value.
	 */
	protected HashMap getModifiedProps(HashMap current, HashMap previous)
	{
		HashMap modified = new HashMap();
		for (Iterator entries = current.entrySet().iterator(); entries.hasNext();)
		{
			Map.Entry entry = (Map.Entry) entries.next();
			// Compared as strings, so a missing key and a null value both read as "null". A null
			// previous marks every entry as modified.
			if (previous == null || !String.valueOf(entry.getValue()).equals(String.valueOf(previous.get(entry.getKey()))))
				modified.put(entry.getKey(), entry.getValue());
		}
		return modified;
	}

	/**
	 * The URL patterns whose threshold differs from the previous run's; previous then holds the
	 * recent thresholds.
	 */
	protected Hashtable getModifiedThresholdPatterns(Hashtable recent, Hashtable previous)
	{
		// Only new or changed patterns are returned; a pattern that disappeared is not reported.
		Hashtable modified = new Hashtable(getModifiedProps(new HashMap(recent), new HashMap(previous)));
		// previous is changed in place, so callers holding it see the recent thresholds.
		previous.clear();
		previous.putAll(recent);
		return modified;
	}

	/**
	 * The thresholds by URL pattern, in the form a component takes them.
	 */
	protected HashMap updateThresholds(Hashtable thresholds, String entity)
	{
		return thresholds == null ? null : new HashMap(thresholds);
	}

	/**
	 * Whether the test has a local All_urls_avg_time threshold (see EgThresholdInfo).
	 */
	protected boolean isGlobalThresholdTest(String entity)
	{
		return new EgThresholdInfo("local").getThresholdAttributes(entity, "All_urls_avg_time", 0) != null;
	}

	/**
	 * The stalled limit (ms) used when only one threshold level is set.
	 */
	protected long getMaxStalledLimit4None()
	{
		String limit = testerInfo.getValueFor("BTM_SETTINGS", "MaxStalledLimit");
		// A value that is not a number throws NumberFormatException.
		return limit == null ? 300000L : Long.parseLong(limit.trim());
	}

	/**
	 * By component GUID: true where the root cause exception of a transaction is reported, false
	 * where its bottom one is.
	 */
	protected HashMap getCauseExceptionTracingTable()
	{
		return causeExceptionTracingTable;
	}

	/**
	 * The client's address from a forwarding header: its first entry.
	 */
	protected String getClientIP(String headerValue)
	{
		return headerValue.split(",")[0].trim();
	}

	/**
	 * The address without its port: "10.1.2.3:8080" gives "10.1.2.3", "[::1]:80" gives "::1".
	 */
	protected String getIpOnly(String host)
	{
		if (host.startsWith("[") && host.indexOf(']') > 0)
			return host.substring(1, host.indexOf(']'));
		// Exactly one ':' means host:port. A bare IPv6 address has several and is kept whole.
		if (host.indexOf(':') > 0 && host.indexOf(':') == host.lastIndexOf(':'))
			return host.substring(0, host.indexOf(':'));
		return host;
	}

	protected boolean checkIsIpLocalhost(String ip)
	{
		// Only these literal forms count as local.
		return ip.equals("localhost") || ip.startsWith("127.") || ip.equals("::1") || ip.equals("0:0:0:0:0:0:0:1");
	}

	/**
	 * The address with its last part hidden ("10.1.2.3" gives "10.1.2.x") when addresses of its
	 * kind, private or public, are masked; else the address.
	 */
	protected String getMaskedIP(String ip)
	{
		boolean isPrivate;
		try
		{
			// A name may need a DNS lookup. If it cannot be resolved, the input is returned
			// unmasked.
			InetAddress address = InetAddress.getByName(ip);
			isPrivate = address.isSiteLocalAddress() || address.isLinkLocalAddress() || address.isLoopbackAddress();
		}
		catch (Exception e)
		{
			return ip;
		}
		if (isPrivate ? !privateIPMaskFlag : !publicIPMaskFlag)
			return ip;
		// For IPv6 the cut is at the last ':'. For example, "fe80::1" gives "fe80::x".
		int last = Math.max(ip.lastIndexOf('.'), ip.lastIndexOf(':'));
		return last < 0 ? ip : ip.substring(0, last + 1) + "x";
	}
}
