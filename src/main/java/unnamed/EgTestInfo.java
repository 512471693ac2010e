package unnamed;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Helpers the tests share for reading command output.
 */
public class EgTestInfo
{
	public EgTestInfo(String component)
	{
	}

	/**
	 * The fields of a line split at each occurrence of a separator of one or more characters;
	 * empty fields are kept, so the fields keep their positions.
	 */
	public ArrayList egTokenizer(String line, String separator)
	{
		ArrayList fields = new ArrayList();
		// Limit -1 keeps trailing empty fields, and quote makes "|" or "." literal. For example,
		// "a||b|" split at "|" gives a, "", b, "".
		String[] parts = line.split(Pattern.quote(separator), -1);
		for (int i = 0; i < parts.length; i++)
			fields.add(parts[i]);
		return fields;
	}
}
