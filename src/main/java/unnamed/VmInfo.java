package unnamed;

import java.util.Hashtable;

/**
 * What the virtualization tests share: whether the agents inside guests expect their requests
 * encrypted (oldencrypt), by reporting name whether the host's cached VM list is to be read
 * again, and the VM details they publish for the manager (by table, key to value).
 */
public class VmInfo
{
	public static boolean isToEncryptVmAgentData = false;
	/**
	 * Static and shared by all tests; each Hashtable locks only single calls.
	 */
	public static Hashtable isToRefreshEsxCache = new Hashtable();
	public static Hashtable vmInfo = new Hashtable();
}
