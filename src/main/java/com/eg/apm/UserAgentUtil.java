package com.eg.apm;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device, OS, browser and browser version of a User-Agent header ("-" for what it does not
 * show).
 */
public class UserAgentUtil
{
	/**
	 * The first match wins. "Android" comes before "Linux", which Android agents also name, and
	 * iPhone and iPad come before "Mac OS X", which iOS agents also contain.
	 */
	private static final String[][] OSES = { { "Windows", "Windows" }, { "Android", "Android" }, { "iPhone", "iOS" }, { "iPad", "iOS" },
			{ "Mac OS X", "Mac OS X" }, { "Linux", "Linux" } };
	// the first match wins: Edge and Opera also name Chrome, Chrome also names Safari
	private static final String[][] BROWSERS = { { "Edg/", "Edge" }, { "OPR/", "Opera" }, { "Chrome/", "Chrome" }, { "Firefox/", "Firefox" },
			{ "Version/", "Safari" }, { "MSIE ", "Internet Explorer" } };

	public static Hashtable getUserAgentDetails(String userAgent)
	{
		Hashtable details = new Hashtable();
		// Tablet is checked before Mobile, because iPad agents can also contain "Mobile". A null
		// userAgent throws.
		details.put("DEVICE", userAgent.contains("iPad") || userAgent.contains("Tablet") ? "Tablet" : userAgent.contains("Mobile") || userAgent.contains("iPhone") ? "Mobile" : "Desktop");
		details.put("OS", "-");
		for (int i = 0; i < OSES.length; i++)
			if (userAgent.contains(OSES[i][0]))
			{
				details.put("OS", OSES[i][1]);
				break;
			}
		details.put("BROWSER", "-");
		details.put("Browser_version", "-");
		for (int i = 0; i < BROWSERS.length; i++)
		{
			// The version is the digits and dots right after the token, so "Chrome/120.0.1" gives
			// "120.0.1". A token with no digit after it does not count.
			Matcher version = Pattern.compile(Pattern.quote(BROWSERS[i][0]) + "([0-9][0-9.]*)").matcher(userAgent);
			if (version.find())
			{
				details.put("BROWSER", BROWSERS[i][1]);
				details.put("Browser_version", version.group(1));
				break;
			}
		}
		return details;
	}
}
