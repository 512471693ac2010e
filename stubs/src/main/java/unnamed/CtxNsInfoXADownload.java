package unnamed;

/**
 * Stand-in for the download of the NetScaler's ICA session table into agent/config/eg_netscaler.ini
 * (and the local geo file), which needs a NetScaler appliance: it downloads nothing, and the run
 * provides those files. Each call is counted in calls.
 */
public class CtxNsInfoXADownload
{
	public static int calls = 0;

	public void getNetScalerInfo()
	{
		calls++;
		System.out.println("[CtxNsInfoXADownload] NetScaler information requested");
	}
}
