package unnamed;

import java.util.Comparator;

/**
 * Orders strings with their runs of digits compared as numbers: "0.9" before "0.10", "a2"
 * before "a10".
 */
public class AlphanumComparator implements Comparator
{
	private static String chunk(String s, int start)
	{
		int end = start + 1;
		boolean digits = Character.isDigit(s.charAt(start));
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digits)
			end++;
		return s.substring(start, end);
	}

	public int compare(Object o1, Object o2)
	{
		String s1 = o1.toString();
		String s2 = o2.toString();
		int i1 = 0;
		int i2 = 0;
		while (i1 < s1.length() && i2 < s2.length())
		{
			String c1 = chunk(s1, i1);
			String c2 = chunk(s2, i2);
			i1 += c1.length();
			i2 += c2.length();
			int result;
			if (Character.isDigit(c1.charAt(0)) && Character.isDigit(c2.charAt(0)))
			{
				// BigInteger avoids overflow on long digit runs. Equal values put the shorter run
				// first, so "7" precedes "007".
				result = new java.math.BigInteger(c1).compareTo(new java.math.BigInteger(c2));
				if (result == 0)
					result = c1.length() - c2.length();
			}
			else
				result = c1.compareTo(c2);
			if (result != 0)
				return result;
		}
		// If one string runs out, the one with characters left sorts later.
		return (s1.length() - i1) - (s2.length() - i2);
	}
}
