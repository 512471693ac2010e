package unnamed;

import java.util.ArrayList;

/**
 * The detailed diagnosis of a test, in the class named after it with "_DD". After a poll the
 * agent calls each public "&lt;Measure&gt;_dd" method of it for each row, with ten strings:
 * the test's name, the measure's name, target host, reporting name, port, measurement host,
 * the row's info ("+" and the descriptor), the measure's value, the poll's time and its error
 * message; and the test itself. The method adds the diagnosis rows with addLine (fields joined
 * with fieldSep) and sends them with uploadResults, which leaves out the target host.
 */
public class EgTest_DD
{
	/**
	 * This is the separator getValidValue removes, so a value passed through it cannot split a
	 * row.
	 */
	public String fieldSep = new EgTesterInfo("agent").getDDSeparator1();
	protected String ddName;
	private ArrayList lines = new ArrayList();

	public EgTest_DD(String name)
	{
		ddName = name;
	}

	public void addLine(String line)
	{
		lines.add(line);
	}

	public void clear()
	{
		lines.clear();
	}

	/**
	 * Sends the rows added since the last upload to the manager (whose stand-in is standard
	 * output: a line "DD", test, reporting name, port, info and measure, then one line per row).
	 */
	public boolean uploadResults(String test, String measure, String reportingName, String port, String measurementHost,
			String info, String value, String time, String error)
	{
		System.out.println("DD\t" + test + "\t" + reportingName + "\t" + port + "\t" + info + "\t" + measure);
		for (int i = 0; i < lines.size(); i++)
			System.out.println("DD\t\t" + lines.get(i));
		// Only rows added after this upload go with the next one.
		lines.clear();
		return true;
	}

	/**
	 * The host name in a DNS name (the part before its first dot; an address stays whole), or
	 * null when there is none ("N/A" or blank).
	 */
	public String getDNSHostName(String dnsName)
	{
		// The name is trimmed before the check, so " n/a " also gives null.
		if (dnsName == null || dnsName.trim().length() == 0 || dnsName.trim().equalsIgnoreCase("N/A"))
			return null;
		dnsName = dnsName.trim();
		return dnsName.matches("[0-9.]+") || dnsName.indexOf('.') < 0 ? dnsName : dnsName.substring(0, dnsName.indexOf('.'));
	}

	public void logToErrorFile(String type, String where, String message)
	{
		ConnectionManager.logToErrorFile(type, where, message);
	}

	public void logToErrorFile(String type, String message)
	{
		// The diagnosis's name is used as the place of the error.
		logToErrorFile(type, ddName, message);
	}
}
