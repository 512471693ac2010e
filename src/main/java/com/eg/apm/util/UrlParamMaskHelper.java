package com.eg.apm.util;

import java.util.List;

/**
 * Hides the values of URL parameters, cookies and request headers in what the agent reports:
 * each value becomes MASK.
 */
public class UrlParamMaskHelper
{
	public static final String MASK = "****";

	private static String maskPairs(String text, String separator)
	{
		StringBuilder masked = new StringBuilder();
		// split takes a regex; "&" and ";" are literal there. Limit -1 keeps empty trailing parts,
		// so "a=1&" gives "a=****&".
		String[] pairs = text.split(separator, -1);
		for (int i = 0; i < pairs.length; i++)
		{
			if (i > 0)
				masked.append(separator);
			int eq = pairs[i].indexOf('=');
			// A part without '=' is kept as it is, so a bare "debug" flag stays visible. The key
			// keeps its original spacing.
			masked.append(eq < 0 ? pairs[i] : pairs[i].substring(0, eq + 1) + MASK);
		}
		return masked.toString();
	}

	/**
	 * "path?a=1&amp;b=2" gives "path?a=****&amp;b=****"; text without '?' is kept.
	 */
	public static String maskURLParams(String url)
	{
		int query = url.indexOf('?');
		return query < 0 ? url : url.substring(0, query + 1) + maskPairs(url.substring(query + 1), "&");
	}

	/**
	 * "a=1; b=2" gives "a=****; b=****".
	 */
	public static String maskCookiesValues(String cookie)
	{
		return maskPairs(cookie, ";");
	}

	/**
	 * The header's value, masked unless the header is one of those left unmasked (names matched
	 * without regard to case).
	 */
	public static String maskHeaderValues(String name, String value, List unmaskedHeaders)
	{
		if (unmaskedHeaders != null)
			for (int i = 0; i < unmaskedHeaders.size(); i++)
				if (name.equalsIgnoreCase(String.valueOf(unmaskedHeaders.get(i)).trim()))
					return value;
		// With a null or empty list, every header value is masked.
		return MASK;
	}
}
