package unnamed;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The base of the agent's tests. A test is built from its parameters, "-name value" pairs:
 * -host (the target), -port, -rptName (the name it reports under, by default the target),
 * -mcount (measures per row), -egMeasHost (the host that measures), -egMeasPeriod (seconds
 * between polls) and -debug, plus any of its own, which it reads with getValueForParam.
 */
public class GenericTest extends EgTest
{
	public boolean isNewDynamicInfoTest = false;
	public boolean isDynamicInfoTest = false;
	public boolean needAgentlessDD = false;
	public boolean debug = false;
	public com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	/** agentless: the test reaches its host remotely (-agentless true), as -aluser over -alprotocol */
	public boolean isSSH = false;
	public boolean isRexec = false;
	public String alos = "none";
	public String aluser = "none";
	public String alpassword = "none";
	public String sshPort = "22";
	/** agentless over Windows performance counters (-alprotocol perfmon); checkNbt finds nbtName, the target's NetBIOS name */
	public boolean isPerfmon = false;
	public String nbtName = null;
	/** the target is a passive node (-isPassive true): what it cannot report is -5, not -1 */
	public boolean isPassive = false;

	public GenericTest(String[] args)
	{
		// Arguments are read in pairs, and one leading dash is stripped from each name. An odd
		// trailing argument is ignored: {"-host","h1","-debug"} gives only host=h1.
		for (int i = 0; args != null && i + 1 < args.length; i += 2)
			params.put(args[i].startsWith("-") ? args[i].substring(1) : args[i], args[i + 1]);
		entity = getClass().getSimpleName();
		targetHost = getValueForParam("host");
		portNo = getValueForParam("port");
		reportingName = getValueForParam("rptName");
		// Without -rptName the test reports under its target host.
		if (reportingName == null)
			reportingName = targetHost;
		measurementHost = getValueForParam("egMeasHost");
		try
		{
			// The local host name is used when -egMeasHost is not given, and "localhost" if even
			// that lookup fails.
			if (measurementHost == null)
				measurementHost = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			measurementHost = "localhost";
		}
		// A non-numeric mcount or egMeasPeriod throws NumberFormatException out of the
		// constructor.
		if (getValueForParam("mcount") != null)
			measureCount = Integer.parseInt(getValueForParam("mcount").trim());
		if (getValueForParam("egMeasPeriod") != null)
			measurePeriod = 1000L * Long.parseLong(getValueForParam("egMeasPeriod").trim());
		// Only "true", in any case, turns debug on; any other value, or none, leaves it off.
		debug = "true".equalsIgnoreCase(getValueForParam("debug"));
		meAgentless = "true".equalsIgnoreCase(getValueForParam("agentless"));
		// All three protocol flags test the same parameter, so at most one of isSSH, isRexec and
		// isPerfmon is true.
		isSSH = "ssh".equalsIgnoreCase(getValueForParam("alprotocol"));
		isRexec = "rexec".equalsIgnoreCase(getValueForParam("alprotocol"));
		// alos, aluser, alpassword and sshPort keep their defaults unless given.
		if (getValueForParam("alos") != null)
			alos = getValueForParam("alos");
		if (getValueForParam("aluser") != null)
			aluser = getValueForParam("aluser");
		if (getValueForParam("alpassword") != null)
			alpassword = getValueForParam("alpassword");
		if (getValueForParam("sshPort") != null)
			sshPort = getValueForParam("sshPort");
		isPerfmon = "perfmon".equalsIgnoreCase(getValueForParam("alprotocol"));
		isPassive = "true".equalsIgnoreCase(getValueForParam("isPassive"));
	}

	/**
	 * Sets nbtName, the target's NetBIOS name: the first label of its host name in capitals, at
	 * most 15 characters; it stays null when the target's address has no name.
	 */
	public void checkNbt()
	{
		// Once a name is found it is kept. While nbtName stays null, every call looks the target
		// up again.
		if (nbtName != null)
			return;
		try
		{
			// Any lookup failure is swallowed and leaves nbtName null.
			InetAddress address = InetAddress.getByName(targetHost);
			String name = address.getCanonicalHostName();
			// getCanonicalHostName returns the bare address text when no name is found, so this
			// equality means the target has no name.
			if (!name.equals(address.getHostAddress()))
			{
				// indexOf > 0 keeps a name that starts with a dot whole. Example:
				// "web01.example.local" gives "web01".
				name = name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name;
				// NetBIOS names hold at most 15 usable characters. "web01" becomes "WEB01".
				nbtName = (name.length() > 15 ? name.substring(0, 15) : name).toUpperCase();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The named parameter, the name matched without regard to case; null when it was not given.
	 */
	public String getValueForParam(String name)
	{
		// Keys are scanned in order, so if two keys differ only in case, the first one enumerated
		// is returned.
		java.util.Enumeration keys = params.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			if (key.equalsIgnoreCase(name))
				return (String) params.get(key);
		}
		return null;
	}

	public void computeMeasures(java.util.Hashtable params)
	{
	}

	public void setMeasureCount(int count)
	{
		measureCount = count;
	}

	public void setConfigInfoTestFlag(boolean isConfig)
	{
		isConfigTest = isConfig;
	}

	/**
	 * value rounded to the given number of decimals, as text.
	 */
	public String round(double value, int decimals)
	{
		// new BigDecimal(double) takes the exact binary value, so round(2.675, 2) gives "2.67",
		// not "2.68". NaN or an infinity throws NumberFormatException.
		return new java.math.BigDecimal(value).setScale(decimals, java.math.BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * The text with each occurrence of pattern replaced.
	 */
	public String findAndReplaceInfoString(String text, String pattern, String replacement)
	{
		// String.replace matches literally, not as a regex. An empty pattern inserts the
		// replacement between every character: "ab" becomes "xaxbx".
		return text == null ? null : text.replace(pattern, replacement);
	}

	public void setErrorMessage(String message)
	{
		errorMsg = message;
	}

	public void addNewMeasure(ArrayList values)
	{
		addNewMeasure(null, values);
	}

	public void addNewMeasure(ArrayList values, boolean isConfig)
	{
		addNewMeasure(null, values, isConfig);
	}

	public void addNewMeasure(String descriptor, ArrayList values)
	{
		addNewMeasure(descriptor, values, false);
	}

	/**
	 * Adds a row of measure values (Doubles, or Strings for a configuration test); -5 stands for
	 * a value that is not available.
	 */
	public void addNewMeasure(String descriptor, ArrayList values, boolean isConfig)
	{
		String[] row = new String[values.size()];
		for (int i = 0; i < row.length; i++)
			row[i] = String.valueOf(values.get(i));
		addResult(descriptor, row);
	}

	/**
	 * The tests' debug log, shared with ConnectionManager.
	 */
	public void printOut(String message)
	{
		ConnectionManager.printOut(message);
	}

	public void printOutStackTrace(String message, Exception e)
	{
		ConnectionManager.printOutStackTrace(message, e);
	}

	public void putWarningMessageToLogfile(String message)
	{
		ConnectionManager.putWarningMessageToLogfile(message);
	}

	public void putErrorMessageToLogfile(String message)
	{
		ConnectionManager.putErrorMessageToLogfile(message);
	}

	protected String methodNameTemplate(String methodName)
	{
		return ConnectionManager.methodNameTemplate(methodName);
	}

	public void logToErrorFile(String type, String where, String message)
	{
		ConnectionManager.logToErrorFile(type, where, message);
	}

	public void logToErrorFile(String type, String message)
	{
		// Logged under entity, the simple name of the concrete test class.
		logToErrorFile(type, entity, message);
	}
}
