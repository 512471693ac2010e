package unnamed;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Discovers the names an HP EVA array gives its controllers and host ports, through the array's
 * sssu command line, for the EVA tests that report under those names. The test's parameters
 * name the sssu folder (SSSULocation), its username and password, the arrays (ArrayName) and the
 * manager that sssu logs in to (host).
 */
public class EgHpEvaSanHelper
{
	// the lines sssu listed, by array name and "CONTROLLER" or "PORT"
	private static Hashtable lists = new Hashtable();
	/**
	 * Per instance, while the listed lines are static and shared by every instance and getter().
	 */
	private Hashtable params = new Hashtable();

	public EgHpEvaSanHelper(String[] args)
	{
		// Arguments come as "-name value" pairs, keyed without the dash and in lower case; a last
		// name with no value is ignored.
		for (int i = 0; args != null && i + 1 < args.length; i += 2)
			params.put(args[i].replaceFirst("^-", "").toLowerCase(), args[i + 1]);
	}

	private String param(String name)
	{
		String value = (String) params.get(name.toLowerCase());
		return value == null ? "" : value;
	}

	/**
	 * Lists the controllers and host ports of each array with sssu.
	 */
	public void setData()
	{
		String folder = param("SSSULocation").replace('\\', '/');
		// Ends the folder with "/"; an empty folder leaves sssu to be found on the path.
		if (folder.length() > 0 && !folder.endsWith("/"))
			folder = folder + "/";
		// The password is decrypted and sent in the sssu login string.
		String login = "\"select manager " + param("host") + " username=" + param("username") + " password="
				+ EgCrypt.decrypt(param("password")) + "\"";
		// Array names may be separated by commas or spaces.
		StringTokenizer arrays = new StringTokenizer(param("ArrayName").replace(',', ' '));
		while (arrays.hasMoreTokens())
		{
			String array = arrays.nextToken();
			// Each sssu call logs in to the manager and selects the array before it runs its
			// listing.
			String command = "\"" + folder + "sssu\" " + login + " \"select system " + array + "\" ";
			// Keyed as e.g. "EVA1#CONTROLLER"; a later setData for the same array replaces its
			// lines.
			lists.put(array + "#CONTROLLER", lines(command + "\"ls controller full\""));
			lists.put(array + "#PORT", lines(command + "\"ls host full\""));
		}
	}

	private static ArrayList lines(String command)
	{
		ArrayList lines = new ArrayList();
		// sssu gets 60 seconds; element 0 holds the lines it printed, which are kept trimmed, with
		// the blank ones dropped.
		ArrayList out = (ArrayList) EgUtilities.createInstance().getExecOutputLines(command, 60, "sssu").get(0);
		for (int i = 0; i < out.size(); i++)
			if (((String) out.get(i)).trim().length() > 0)
				lines.add(((String) out.get(i)).trim());
		return lines;
	}

	/**
	 * The lines sssu listed of the arrays' controllers or host ports ("CONTROLLER" or "PORT"),
	 * those that contain filter.
	 */
	public static ArrayList getter(String arrayNames, String type, String filter)
	{
		ArrayList result = new ArrayList();
		StringTokenizer arrays = new StringTokenizer(arrayNames.replace(',', ' '));
		while (arrays.hasMoreTokens())
		{
			// Arrays never listed add nothing, and an empty filter matches every line.
			ArrayList lines = (ArrayList) lists.get(arrays.nextToken() + "#" + type);
			for (int i = 0; lines != null && i < lines.size(); i++)
				if (((String) lines.get(i)).indexOf(filter) >= 0)
					result.add(lines.get(i));
		}
		return result;
	}
}
