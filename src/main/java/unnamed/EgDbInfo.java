package unnamed;

import java.math.BigDecimal;

/**
 * How the agent's values are written for the manager's database.
 */
public class EgDbInfo
{
	/**
	 * owner: who reads the names ("agent").
	 */
	public EgDbInfo(String owner)
	{
	}

	/**
	 * The manager's table for a test's rows: the test's name in lower case.
	 */
	public String getTableForTest(String test)
	{
		// Lower case in the JVM's default locale; e.g. "CpuTest" gives "cputest".
		return test.toLowerCase();
	}

	/**
	 * A number in plain decimal notation without trailing zeros ("1.50" gives "1.5"); text that
	 * is not a number gives null.
	 */
	public static String formatValue(String value)
	{
		try
		{
			// Scientific notation is expanded too: "1.2E3" gives "1200". Null input also gives
			// null, through the catch.
			return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
