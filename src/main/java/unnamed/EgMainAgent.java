package unnamed;

import com.eg.IniFile;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The agent's start and its settings. "EgMainAgent &lt;Test&gt; -name value ... [-- &lt;Test&gt;
 * -name value ...] [-polls N]" builds each test from its parameters and polls them N times
 * (default 1), a measure period apart; its settings are read from eg_tests.ini at start. Each
 * poll prints its result rows, "RESULT", test, reporting name, port, info, time and the values,
 * tab separated, and then the rows of the test's detailed diagnosis (the class
 * &lt;Test&gt;_DD, where there is one). The manager the agent reports to is not part of this
 * build: standard output stands in for it.
 */
public class EgMainAgent
{
	/**
	 * Every public static field of this class is a setting. readSettings sets it from the
	 * eg_tests.ini key of the same name, so renaming a field also renames its key.
	 */
	public static boolean isPSSignedScriptEnabled = false;
	/** milliseconds */
	public static int TIME_OUT_JavaSsh = 60000;
	/** milliseconds a request to the agent inside a guest (VmRequestThread) may take */
	public static int vmAgentRequestTimeout = 30000;
	/** whether a user logged on to a server guest without the Desktop Experience is left out (HvGuestStatusTest) */
	public static boolean isReportVmWithoutUserName = false;
	/** vSphere connections (Vm25ConnectionPool): most at once per server (0: no limit), whether freed ones are kept for reuse, how long a free one is kept and a used one may be held (ms), and how long to wait for one (ms) */
	public static int maxVmConns = 10;
	public static boolean vmConnPoolUseUsedPool = true;
	/**
	 * 30 * 60000L = 1,800,000 ms, which is 30 minutes. The L keeps the product in long.
	 */
	public static long TIME_OUT_VmConnPool = 30 * 60000L;
	public static long timeoutforVMusedpool = 30 * 60000L;
	public static long VmConnPoolWaitTime = 60000L;
	/** whether the VMware tests read vSphere in a JVM of their own (agentless, internal agent), and that JVM's heap */
	public static boolean isVmwareExecForAgentless = false;
	public static boolean isVmwareExecForInternalAgent = false;
	public static String Xmx_Value = "256M";
	/** options put before each script run with cscript.exe */
	public static String strCScriptOptionalParamters = "";
	/** whether the Citrix tests locate their users (GeoNetScalerInfo, GeoLocalXmlFile) */
	public static boolean isCitrixGeoEnabled = false;
	/** tests whose rows are reported without threshold states */
	public static ArrayList noThresholdTests = new ArrayList();

	/** for testers: cycles to run, whether this agent monitors other hosts, threads a tester may use (for local and remote tests), timeouts of a test (ms) and failures a remote host may have */
	public int polls = 1;
	public boolean isExternalAgent = false;
	public int maxTestThreads = 5;
	public int maxRemoteTestThreads = 5;
	public long activityTimeout = 300000;
	public long remoteTimeout = 300000;
	public int maxDiscCount = 3;

	/**
	 * A number from 0 (included) to 1 (excluded).
	 */
	public static double getRandom()
	{
		return Math.random();
	}

	public static void main(String[] args) throws Exception
	{
		readSettings();
		// A class name without a dot is taken from this package, so "Foo" becomes "unnamed.Foo".
		String className = args[0].indexOf('.') < 0 ? "unnamed." + args[0] : args[0];
		// A tester runs on its own thread and is joined. Any other class is polled on this thread
		// and stopped afterwards.
		if (EgTester.class.isAssignableFrom(Class.forName(className)))
			runTester(args).join();
		else
		{
			ArrayList tests = runTests(args);
			for (int i = 0; i < tests.size(); i++)
				((EgTest) tests.get(i)).stopTest();
		}
		// System.exit ends the JVM even while threads started by tests or testers are still
		// running.
		System.exit(0);
	}

	/**
	 * Sets each public static setting of this class from the key of the same name in the
	 * AGENT_SETTINGS section of the install folder's agent/config/eg_tests.ini, where one is set
	 * (a list as comma-separated names).
	 */
	static void readSettings() throws Exception
	{
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		java.lang.reflect.Field[] fields = EgMainAgent.class.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			String value = ini.getValue("AGENT_SETTINGS", fields[i].getName());
			// A null value means the key is absent. Instance fields such as polls are never set
			// from the file, even when a key of their name exists.
			if (value == null || !java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()))
				continue;
			// Only boolean, int, long and String are parsed. Any other field type is set to an
			// ArrayList of names: an empty value gives an empty list, and "a , b" gives [a, b]. A
			// value that fails to parse throws, and start-up stops.
			Class type = fields[i].getType();
			if (type == boolean.class)
				fields[i].setBoolean(null, Boolean.parseBoolean(value));
			else if (type == int.class)
				fields[i].setInt(null, Integer.parseInt(value));
			else if (type == long.class)
				fields[i].setLong(null, Long.parseLong(value));
			else if (type == String.class)
				fields[i].set(null, value);
			else
				fields[i].set(null, new ArrayList(java.util.Arrays.asList(value.length() == 0 ? new String[0] : value.split("\\s*,\\s*"))));
		}
	}

	/**
	 * "EgMainAgent &lt;Tester&gt; -name value ... [-polls N] [-egMeasPeriod seconds]" starts the
	 * tester (its constructor takes a thread group, its name, the agent, the manager's address
	 * and port, and its period) on one test of its kind built from the parameters (which hold
	 * no spaces), for N cycles; the tester is handed back running.
	 */
	public static EgTester runTester(String[] args) throws Exception
	{
		String className = args[0].indexOf('.') < 0 ? "unnamed." + args[0] : args[0];
		EgMainAgent agent = new EgMainAgent();
		// The period is in seconds, 300 by default. -egMeasPeriod also stays among the test's
		// parameters.
		long period = 300;
		StringBuilder test = new StringBuilder();
		// Arguments are read as name/value pairs, and a trailing name with no value is dropped.
		for (int i = 1; i + 1 < args.length; i += 2)
		{
			if (args[i].equalsIgnoreCase("-polls"))
				agent.polls = Integer.parseInt(args[i + 1]);
			else
			{
				if (args[i].equalsIgnoreCase("-egMeasPeriod"))
					period = Long.parseLong(args[i + 1]);
				// The pairs are joined with single spaces into one string, so a value that holds a
				// space would become extra tokens.
				test.append(test.length() > 0 ? " " : "").append(args[i]).append(' ').append(args[i + 1]);
			}
		}
		// Seconds become milliseconds, e.g. 300 → 300000. The int cast holds only for periods up
		// to 2,147,483 seconds.
		Integer interval = Integer.valueOf((int) (period * 1000));
		EgTester tester = (EgTester) Class.forName(className).getConstructor(ThreadGroup.class, String.class, EgMainAgent.class, String.class, String.class, Long.class)
				.newInstance(new ThreadGroup(args[0]), args[0], agent, "none", "none", Long.valueOf(interval.longValue()));
		// startTester receives a one-element array that holds the whole parameter string, and the
		// interval in milliseconds.
		tester.getClass().getMethod("startTester", String[].class, Integer.class).invoke(tester, new String[] { test.toString() }, interval);
		return tester;
	}

	/**
	 * Builds the test and polls it; the test is handed back with the results of its last poll.
	 */
	public static EgTest runTest(String[] args) throws Exception
	{
		// Every test of a "--" list is built and polled, but only the first is returned.
		return (EgTest) runTests(args).get(0);
	}

	/**
	 * Builds each test ("&lt;Test&gt; -name value ...", "--" between two tests) and, each cycle,
	 * polls them in the order given, a measure period of the first test apart; the tests are
	 * handed back with the results of their last poll.
	 */
	public static ArrayList runTests(String[] args) throws Exception
	{
		int polls = 1;
		ArrayList tests = new ArrayList();
		ArrayList dds = new ArrayList();
		int start = 0;
		// end runs one past the last argument, so the final test, which has no "--" after it, is
		// built too.
		for (int end = 0; end <= args.length; end++)
		{
			if (end < args.length && !args[end].equals("--"))
				continue;
			String className = args[start].indexOf('.') < 0 ? "unnamed." + args[start] : args[start];
			ArrayList testArgs = new ArrayList();
			// i + 1 < end drops a name that has no value.
			for (int i = start + 1; i + 1 < end; i += 2)
			{
				// -polls may appear among any test's arguments, and the last one read applies to
				// all tests.
				if (args[i].equalsIgnoreCase("-polls"))
					polls = Integer.parseInt(args[i + 1]);
				else
				{
					testArgs.add(args[i]);
					testArgs.add(args[i + 1]);
				}
			}
			start = end + 1;
			// The declared constructor is made accessible, so a test's (String[]) constructor need
			// not be public.
			java.lang.reflect.Constructor ctor = Class.forName(className).getDeclaredConstructor(String[].class);
			ctor.setAccessible(true);
			EgTest test = (EgTest) ctor.newInstance(new Object[] { testArgs.toArray(new String[0]) });
			Object dd = null;
			try
			{
				// Only ClassNotFoundException is caught. A _DD class without a (String)
				// constructor makes runTests throw.
				java.lang.reflect.Constructor ddCtor = Class.forName(className + "_DD").getDeclaredConstructor(String.class);
				ddCtor.setAccessible(true);
				dd = ddCtor.newInstance(test.entity);
			}
			catch (ClassNotFoundException e)
			{
				// the test has no detailed diagnosis
			}
			tests.add(test);
			// dds stays index-aligned with tests, with null where a test has no diagnosis.
			dds.add(dd);
		}
		for (int poll = 1; poll <= polls; poll++)
		{
			// There is no sleep before the first poll or after the last one. Every test is paced
			// by the first test's measurePeriod, taken as milliseconds.
			if (poll > 1)
				Thread.sleep(((EgTest) tests.get(0)).measurePeriod);
			for (int t = 0; t < tests.size(); t++)
			{
				EgTest test = (EgTest) tests.get(t);
				test.executeTest();
				printResults(test);
				if (dds.get(t) != null)
					runDiagnosis(dds.get(t), test);
			}
		}
		return tests;
	}

	static void printResults(EgTest test)
	{
		if (test.errorMsg != null)
			System.out.println("ERROR\t" + test.entity + "\t" + test.reportingName + "\t" + test.errorMsg);
		for (int i = 0; i < test.infos.size(); i++)
		{
			String info = (String) test.infos.get(i);
			// Every info listed in infos must have a row in results.
			EgResultSet row = (EgResultSet) test.results.get(info);
			StringBuilder line = new StringBuilder("RESULT\t" + test.entity + "\t" + test.reportingName + "\t" + test.portNo + "\t" + info + "\t" + test.testDateAndTime);
			for (int v = 0; v < row.values.length; v++)
				line.append('\t').append(row.values[v]);
			System.out.println(line);
		}
	}

	/**
	 * Calls each public "&lt;Measure&gt;_dd" method of the diagnosis for each row of the poll.
	 */
	static void runDiagnosis(Object dd, EgTest test)
	{
		Method[] methods = dd.getClass().getMethods();
		for (int m = 0; m < methods.length; m++)
		{
			String name = methods[m].getName();
			// Only methods with exactly 11 parameters match the call below.
			if (!name.endsWith("_dd") || methods[m].getParameterCount() != 11)
				continue;
			for (int i = 0; i < test.infos.size(); i++)
			{
				try
				{
					// The measure name is the method name without "_dd", so "Cpu_dd" gives "Cpu".
					// The eighth argument is always an empty string.
					methods[m].invoke(dd, test.entity, name.substring(0, name.length() - 3), test.targetHost, test.reportingName,
							test.portNo, test.measurementHost, test.infos.get(i), "", test.testDateAndTime, test.errorMsg, test);
				}
				catch (Exception e)
				{
					// A failing row is printed and the loop goes on. getCause gives what the
					// method threw, because invoke wraps it in InvocationTargetException.
					System.out.println("ERROR\t" + test.entity + "\t" + name + "\t" + e.getCause());
				}
			}
		}
	}
}
