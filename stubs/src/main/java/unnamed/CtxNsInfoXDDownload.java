package unnamed;

/**
 * Stand-in for the download of the NetScaler's ICA session table for VDI hosts into
 * agent/config/eg_netscaler_vdi.ini, which needs a NetScaler appliance: it downloads nothing,
 * and the run provides that file. lastDownloadTime is when it was last downloaded: never (0).
 */
public class CtxNsInfoXDDownload
{
	public static long lastDownloadTime = 0;
}
