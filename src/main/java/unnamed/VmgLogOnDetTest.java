package unnamed;

import java.util.Hashtable;

/**
 * What the VDI user logon test publishes for VmgGeoTestBase: its values by "reporting name:session key",
 * and when each was put there. The test itself is not part of this build.
 */
public class VmgLogOnDetTest
{
	/**
	 * Static, so one table is shared by every reader in the process.
	 */
	public static Hashtable geoInfoHash = new Hashtable();
	public static Hashtable geoInfoHashLastUpdateTime = new Hashtable();
}
