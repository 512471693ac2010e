package unnamed;

import java.util.Hashtable;

/**
 * What the Citrix XenApp tests share about the users of each monitored host (by reporting
 * name): their SAM account names by UPN and back, and when the sessions were last read.
 */
public class CtxXcXAGeoTestBase
{
	/**
	 * These maps are static and shared by every test in the JVM. Each is keyed by reporting name,
	 * so each monitored host has its own entry.
	 */
	public static Hashtable samUpnHash = new Hashtable();
	public static Hashtable upnSamHash = new Hashtable();
	public static Hashtable lastSessionUpdatedTime = new Hashtable();
}
