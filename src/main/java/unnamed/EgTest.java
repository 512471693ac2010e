package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One test as the agent runs it: who it monitors, and the rows of its last poll. The rows are
 * kept in results under their info, "+" and the descriptor, or "++" for a test without
 * descriptors; each holds the measure values of that row.
 */
public abstract class EgTest
{
	public String entity = null;
	public String targetHost = null;
	public String portNo = null;
	public String reportingName = null;
	public String measurementHost = null;
	public String testDateAndTime = null;
	public String errorMsg = null;
	public int measureCount = 0;
	/** milliseconds between two polls */
	public long measurePeriod = 300000;
	/** seconds since the last poll; -1 before the second one */
	public long timeSinceLastTest = -1;
	/** milliseconds a poll may take */
	public long timeout = 0;
	public boolean isValid = true;
	public boolean isConfigTest = false;
	public boolean meAgentless = false;
	/** for a tester (EgTester): whether the test runs in this cycle, at a fixed period, ... */
	public boolean executeNow = true;
	public boolean fixedTestPeriod = false;
	/** ... its own timeout (ms; 0: the agent's), how many threads it may use, how often a remote host may fail to answer, and when it runs next (-1: each cycle) */
	public long defaultTimeout = 0;
	public int maxThreads = 1;
	public int maxDiscCount = 0;
	public long nextExecutionTime = -1;
	/** the test's parameters, by name without the leading "-" */
	public Hashtable params = new Hashtable();
	public Hashtable results = new Hashtable();
	/** the infos of the rows, in the order they were added */
	public ArrayList infos = new ArrayList();
	/** the agent's table of [site (target host), info] pairs of all rows; EgResultSet.index points here */
	static ArrayList siteAndInfos = new ArrayList();

	private long lastTestTime = -1;
	// an error the test set while it was built, which each poll reports
	private String buildError = null;

	public abstract void computeMeasures(Hashtable params);

	public void freeTest()
	{
	}

	public void stopTest()
	{
	}

	/**
	 * One poll: the test frees what its last poll kept, then computes its measures. True when the
	 * poll ended without an error message; an error set while the test was built is each poll's.
	 */
	public boolean executeTest()
	{
		long now = System.currentTimeMillis();
		if (lastTestTime < 0)
			buildError = errorMsg;
		// Whole seconds: a last poll at 1,000,000 ms and now at 1,300,500 ms give 300.
		timeSinceLastTest = lastTestTime < 0 ? -1 : (now - lastTestTime) / 1000;
		lastTestTime = now;
		testDateAndTime = new com.eg.EgDateInfo().egetDate(now);
		errorMsg = null;
		// Fresh tables each poll, so no row of the last poll is carried over.
		results = new Hashtable();
		infos = new ArrayList();
		freeTest();
		try
		{
			computeMeasures(params);
		}
		catch (Exception e)
		{
			errorMsg = e.toString();
			e.printStackTrace();
		}
		// A build error replaces any error from computeMeasures, so such a test never returns
		// true.
		if (buildError != null)
			errorMsg = buildError;
		return errorMsg == null;
	}

	/**
	 * A value as the manager stores it: without the diagnosis field separator, at most max
	 * characters.
	 */
	public static String getValidValue(String value, int max)
	{
		if (value == null)
			return null;
		value = value.replace(new EgTesterInfo("agent").getDDSeparator1(), " ");
		// Length is counted after the separator is replaced. max must not be negative, or
		// substring throws.
		return value.length() > max ? value.substring(0, max) : value;
	}

	/**
	 * A descriptor as the first field of a diagnosis row.
	 */
	public static String getValidIndex(String descriptor)
	{
		return getValidValue(descriptor, 128);
	}

	protected void addResult(String descriptor, String[] values)
	{
		String info = descriptor == null ? "++" : "+" + descriptor;
		if (!infos.contains(info))
			infos.add(info);
		// Joined with a tab, which getSiteAndInfo splits at.
		String key = targetHost + "\t" + info;
		// siteAndInfos is static and filled by tests on other threads. The check and the add must
		// be one step, or a key could be added twice. Entries are never removed, so an index stays
		// valid.
		synchronized (siteAndInfos)
		{
			if (!siteAndInfos.contains(key))
				siteAndInfos.add(key);
			// The same descriptor added twice in one poll keeps only the last values, and its info
			// is listed once.
			results.put(info, new EgResultSet(siteAndInfos.indexOf(key), values));
		}
	}
}
