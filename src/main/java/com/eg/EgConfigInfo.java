package com.eg;

/**
 * The agent's fixed settings: time units, result states, and the error log of the agent whose
 * configuration is loaded.
 */
public class EgConfigInfo
{
	/**
	 * msecPerDay works out to 86,400,000.
	 */
	public static final long msecPerMin = 60 * 1000L;
	public static final long msecPerHour = 60 * msecPerMin;
	public static final long msecPerDay = 24 * msecPerHour;

	public static final String AG_GOOD_STATE = "good";
	public static final String AG_UNKNOWN_STATE = "unknown";

	/**
	 * Static: holds the path set by the most recent EgConfigInfo, and null until one is built.
	 */
	public static String egAgentErrorFile = null;

	/**
	 * Loads the configuration of the named component ("agent"): its error log is
	 * agent/logs/error_log under the install folder.
	 */
	public EgConfigInfo(String component)
	{
		// The logs folder is created first, so the first write to error_log does not fail on a
		// missing folder.
		new java.io.File(EgInstallInfo.getInstallDir() + "/" + component + "/logs").mkdirs();
		egAgentErrorFile = EgInstallInfo.getInstallDir() + "/" + component + "/logs/error_log";
	}
}
