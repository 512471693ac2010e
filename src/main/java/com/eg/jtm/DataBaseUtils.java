package com.eg.jtm;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.eg.apm.APMLanguage;
import com.eg.org.slf4j.Logger;

/**
 * The database server a transaction's JDBC URL points at.
 */
public class DataBaseUtils
{
	private static final Pattern HOST_PORT = Pattern.compile("^jdbc:[^/]*//([^:/;?,]+)(?::([^/;?,]+))?");

	/**
	 * SERVERNAME and PORTNUMBER of the URL ("jdbc:postgresql://db1:5432/x" gives db1 and 5432;
	 * "jdbc:sqlserver://db2:inst1" gives the instance name inst1 as the port; "-" for a port it
	 * does not give); a URL without a "//host" part is kept whole as the server name.
	 */
	public static Hashtable getDBInfo(String url, String user, String database, Logger log, APMLanguage language)
	{
		Hashtable info = new Hashtable();
		Matcher matcher = HOST_PORT.matcher(url);
		// Because of the ^, find matches only at the start of the URL.
		if (matcher.find())
		{
			info.put("SERVERNAME", matcher.group(1));
			info.put("PORTNUMBER", matcher.group(2) == null ? "-" : matcher.group(2));
		}
		else
		{
			info.put("SERVERNAME", url);
			info.put("PORTNUMBER", "-");
		}
		log.debug("Database of {}: {}", url, info);
		return info;
	}
}
