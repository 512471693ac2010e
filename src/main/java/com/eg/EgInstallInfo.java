package com.eg;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Where the agent is installed, and small file helpers around it. The install folder is read
 * from the system property eg.install.dir (default: the working folder).
 */
public class EgInstallInfo
{
	public static String getInstallDir()
	{
		// Read on every call, so a change to the property applies at once. BTMConstants, though,
		// fixes its path when it loads.
		return System.getProperty("eg.install.dir", System.getProperty("user.dir"));
	}

	/**
	 * The folder that holds the helper programs a test copies to, and runs on, the host it
	 * monitors; it ends with a separator.
	 */
	public static String getXCmdRemoteDirectory()
	{
		return getInstallDir() + "/lib/";
	}

	public static String getStackTraceAsString(Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Renames from to to, replacing a file already there.
	 */
	public static boolean fileRename(File from, File to)
	{
		// The target is deleted first because renameTo can fail on an existing target on some
		// platforms. If the rename then fails, the old target is already gone and false is
		// returned.
		if (to.exists())
			to.delete();
		return from.renameTo(to);
	}

	public static boolean fileRename(String from, String to)
	{
		return fileRename(new File(from), new File(to));
	}
}
