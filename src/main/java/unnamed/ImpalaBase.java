package unnamed;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * The base of the tests that read an Impala daemon's web pages: the daemon's web address is the
 * target host and port (https when the parameter ssl is true; without a port when none is
 * given).
 */
public class ImpalaBase extends GenericTest
{
	protected ArrayList impdURLs = new ArrayList();

	public ImpalaBase(String[] args)
	{
		super(args);
		String scheme = "true".equalsIgnoreCase(getValueForParam("ssl")) ? "https://" : "http://";
		// A port of null, "NULL" or "none", in any case, leaves the address without a port, so the
		// scheme's default port is used.
		boolean noPort = portNo == null || portNo.equalsIgnoreCase("NULL") || portNo.equalsIgnoreCase("none");
		impdURLs.add(scheme + targetHost + (noPort ? "" : ":" + portNo));
	}

	/**
	 * The body of a GET of the url, or "" when it fails.
	 */
	public String getConnection(String url)
	{
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Waits at most 10 seconds to connect and 30 seconds between reads; a timeout ends in
			// the catch and gives "".
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			try (InputStream in = con.getInputStream())
			{
				return new String(in.readAllBytes(), "UTF-8");
			}
		}
		catch (Exception e)
		{
			printOut("GET " + url + " failed: " + e);
			return "";
		}
	}

	/**
	 * The text of each of the keys that the JSON object holds.
	 */
	public Hashtable getJSONString(String json, ArrayList keys)
	{
		Hashtable values = new Hashtable();
		// Text that is not a JSON object, such as the "" of a failed GET, throws JSONException to
		// the caller.
		JSONObject obj = new JSONObject(json);
		for (int i = 0; i < keys.size(); i++)
		{
			String key = (String) keys.get(i);
			// Only keys the object holds get an entry, so a missing key is absent rather than
			// mapped to empty text.
			if (obj.has(key))
				values.put(key, obj.get(key).toString());
		}
		return values;
	}
}
