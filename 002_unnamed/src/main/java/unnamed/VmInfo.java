package unnamed;

import java.util.Hashtable;

/**
 * What the virtualization tests share: whether the agents inside guests expect their requests
 * encrypted (oldencrypt), and by reporting name whether the host's cached VM list is to be read
 * again.
 */
public class VmInfo
{
	public static boolean isToEncryptVmAgentData = false;
	public static Hashtable isToRefreshEsxCache = new Hashtable();
}
