package unnamed;

/**
 * Runs a set of tests of one kind on a thread of its own, each cycle a measure period apart, and
 * sends their rows to the manager (whose stand-in is standard output: a line "RESULT", the
 * test, and the row). The agent (parent) sets how many cycles it runs (its polls).
 */
public abstract class EgTester extends Thread
{
	public EgTest[] tests;
	/** milliseconds between cycles */
	public long measurePeriod;
	public String mgrIp;
	public String mgrPortNo;
	public EgMainAgent parent;
	/** the tests' name, and their table at the manager */
	public String entity;
	public String dbTableName;
	public EgDateInfo dateInfo = new EgDateInfo();
	private int cycles = 0;

	public EgTester(ThreadGroup group, String name, String testName, EgMainAgent parent)
	{
		super(group, name);
		entity = testName;
		this.parent = parent;
	}

	public void initializeEgTester()
	{
		// Needs entity, which the constructor sets.
		dbTableName = new EgDbInfo("agent").getTableForTest(entity);
	}

	/**
	 * The tests for the next cycle; null once the agent's cycles are done.
	 */
	public EgTest[] updateTester(EgTest[] tests)
	{
		// Counted before the test: with polls 3, calls one to three return the tests and the
		// fourth returns null; with polls 0, the first call returns null.
		return ++cycles > parent.polls ? null : tests;
	}

	public void suspendTesterForPeriod(long period)
	{
		try
		{
			// An interrupt only ends the sleep early, and the cycle goes on.
			Thread.sleep(period);
		}
		catch (InterruptedException e)
		{
		}
	}

	public long getNextPeriod(long period)
	{
		return period;
	}

	/**
	 * The site (target host) and info of a result row, by its EgResultSet index.
	 */
	public String[] getSiteAndInfo(int index)
	{
		synchronized (EgTest.siteAndInfos)
		{
			// Split limit 2: only the first tab separates site from info. An index out of range
			// gives null.
			return index < 0 || index >= EgTest.siteAndInfos.size() ? null : ((String) EgTest.siteAndInfos.get(index)).split("\t", 2);
		}
	}

	public void outputResults(String[] rows, String mgrIp, String mgrPortNo)
	{
		outputResults(rows, mgrIp, mgrPortNo, true);
	}

	/**
	 * Sends rows of the test entity to the manager; ownTest is false for rows this tester sends
	 * for another test.
	 */
	public void outputResults(String[] rows, String mgrIp, String mgrPortNo, boolean ownTest)
	{
		for (int i = 0; i < rows.length; i++)
			System.out.println("RESULT\t" + entity + "\t" + rows[i]);
	}

	public void logToErrorFile(String type, String where, String message)
	{
		ConnectionManager.logToErrorFile(type, where, message);
	}
}
