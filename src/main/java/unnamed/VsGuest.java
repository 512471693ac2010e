package unnamed;

/**
 * A guest of a virtual server host, for the requests of VmRequestThread; it is described as a
 * VmGuest is (reportingName, name, addresses, isRC).
 */
public class VsGuest extends VmGuest
{
	public VsGuest(String reportingName)
	{
		super(reportingName);
	}
}
