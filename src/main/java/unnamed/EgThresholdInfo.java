package unnamed;

import com.eg.IniFile;

/**
 * The thresholds configured for the tests' measures. The "local" ones are kept on this machine
 * in agent/config/eg_thresholds.ini: section the test, key the measure, value its threshold
 * entries separated by '|', each "state;type;bounds" with the bounds separated by ',' ("-" for a
 * bound that is not set).
 */
public class EgThresholdInfo
{
	private IniFile thresholds;

	public EgThresholdInfo(String source)
	{
		// The path is always built from the install directory.
		thresholds = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_thresholds.ini");
	}

	/**
	 * The fields of the measure's threshold entry at index; null when there is none.
	 */
	public String[] getThresholdAttributes(String test, String measure, int index)
	{
		// A missing value gives null, the same as an entry index past the end.
		String value = thresholds.getValue(test, measure);
		if (value == null)
			return null;
		// split takes a regular expression, so the bar is escaped. For example "a;b;c|d;e;f" with
		// index 1 gives ["d", "e", "f"].
		String[] entries = value.split("\\|");
		return index < entries.length ? entries[index].split(";") : null;
	}

	/**
	 * Splits on ',' and trims each value, so " 10 , - " gives ["10", "-"]. split drops trailing
	 * empty values, so "10,," gives ["10"].
	 */
	public static String[] getBounds(String bounds)
	{
		String[] values = bounds.split(",");
		for (int i = 0; i < values.length; i++)
			values[i] = values[i].trim();
		return values;
	}
}
