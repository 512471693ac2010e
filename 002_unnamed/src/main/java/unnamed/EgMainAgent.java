package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The agent's start and its settings. "EgMainAgent &lt;Test&gt; -name value ... [-polls N]"
 * builds the test from its parameters and polls it N times (default 1), a measure period
 * apart. Each poll prints its result rows, "RESULT", test, reporting name, port, info, time and
 * the values, tab separated, and then the rows of the test's detailed diagnosis (the class
 * &lt;Test&gt;_DD, where there is one). The manager the agent reports to is not part of this
 * build: standard output stands in for it.
 */
public class EgMainAgent
{
	public static boolean isPSSignedScriptEnabled = false;
	/** milliseconds */
	public static int TIME_OUT_JavaSsh = 60000;

	public static void main(String[] args) throws Exception
	{
		runTest(args).stopTest();
		System.exit(0);
	}

	/**
	 * Builds the test and polls it; the test is handed back with the results of its last poll.
	 */
	public static EgTest runTest(String[] args) throws Exception
	{
		String className = args[0].indexOf('.') < 0 ? "unnamed." + args[0] : args[0];
		int polls = 1;
		ArrayList testArgs = new ArrayList();
		for (int i = 1; i + 1 < args.length; i += 2)
		{
			if (args[i].equalsIgnoreCase("-polls"))
				polls = Integer.parseInt(args[i + 1]);
			else
			{
				testArgs.add(args[i]);
				testArgs.add(args[i + 1]);
			}
		}
		java.lang.reflect.Constructor ctor = Class.forName(className).getDeclaredConstructor(String[].class);
		ctor.setAccessible(true);
		EgTest test = (EgTest) ctor.newInstance(new Object[] { testArgs.toArray(new String[0]) });
		Object dd = null;
		try
		{
			java.lang.reflect.Constructor ddCtor = Class.forName(className + "_DD").getDeclaredConstructor(String.class);
			ddCtor.setAccessible(true);
			dd = ddCtor.newInstance(test.entity);
		}
		catch (ClassNotFoundException e)
		{
			// the test has no detailed diagnosis
		}
		for (int poll = 1; poll <= polls; poll++)
		{
			if (poll > 1)
				Thread.sleep(test.measurePeriod);
			test.executeTest();
			printResults(test);
			if (dd != null)
				runDiagnosis(dd, test);
		}
		return test;
	}

	static void printResults(EgTest test)
	{
		if (test.errorMsg != null)
			System.out.println("ERROR\t" + test.entity + "\t" + test.reportingName + "\t" + test.errorMsg);
		for (int i = 0; i < test.infos.size(); i++)
		{
			String info = (String) test.infos.get(i);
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
			if (!name.endsWith("_dd") || methods[m].getParameterCount() != 11)
				continue;
			for (int i = 0; i < test.infos.size(); i++)
			{
				try
				{
					methods[m].invoke(dd, test.entity, name.substring(0, name.length() - 3), test.targetHost, test.reportingName,
							test.portNo, test.measurementHost, test.infos.get(i), "", test.testDateAndTime, test.errorMsg, test);
				}
				catch (Exception e)
				{
					System.out.println("ERROR\t" + test.entity + "\t" + name + "\t" + e.getCause());
				}
			}
		}
	}
}
