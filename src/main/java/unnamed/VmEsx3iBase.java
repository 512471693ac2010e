package unnamed;

import com.eg.IPV6Helper;

import java.net.URL;

/**
 * The base of the VMware tests: the ESX host (the target), reached directly or through its
 * vCenter (-vc, none for direct), as -Esx_user with -Esx_password (encrypted), over HTTPS unless
 * -ssl false, on -webPort (default: the scheme's); connect gives a pooled session's helper.
 */
public class VmEsx3iBase extends GenericTest
{
	public ESX3iInfo esx;
	public boolean isConnectedThroughVC = false;
	public VCHelper vcHelper = null;
	private Vm25Connection connection = null;
	private URL url = null;

	public VmEsx3iBase(String[] args)
	{
		super(args);
		esx = new ESX3iInfo(reportingName);
		esx.setEsxHostIp(targetHost);
		String vc = getValueForParam("vc");
		// A blank vc or the word none, in any case, leaves the host reached directly; any other
		// value is trimmed and used as the vCenter.
		if (vc != null && vc.trim().length() > 0 && !vc.equalsIgnoreCase("none"))
		{
			esx.setVirtualCenterHostIp(vc.trim());
			isConnectedThroughVC = true;
		}
		if (getValueForParam("Esx_user") != null)
			esx.setRootUser(getValueForParam("Esx_user"));
		if (getValueForParam("Esx_password") != null)
			esx.setRootPassword(getValueForParam("Esx_password"));
		if (getValueForParam("ssl") != null)
			esx.setSsl(getValueForParam("ssl"));
		// An absent webPort is stored as the text default rather than left unset.
		esx.setWebPort(getValueForParam("webPort") == null ? "default" : getValueForParam("webPort"));
	}

	public boolean isIpAddress(String host)
	{
		return IPV6Helper.validateIPV4(host);
	}

	/**
	 * A pooled session with the server, as vcHelper; false when none can be had.
	 */
	public boolean connect()
	{
		try
		{
			// The URL is kept in the field because disconnect must hand the connection back to the
			// pool under the same URL.
			url = esx.getSdkUrl();
			connection = Vm25ConnectionPool.getConnection(url, esx.getRootUser(), esx.getRootPassword());
		}
		catch (Exception e)
		{
			// Any failure, in the URL or in the pool, ends with no session, and the exception is
			// not reported any further.
			connection = null;
		}
		vcHelper = connection == null ? null : new VCHelper(connection);
		return vcHelper != null;
	}

	public void disconnect()
	{
		// After the first call connection is null, so calling disconnect again frees nothing.
		if (connection != null)
			Vm25ConnectionPool.freeConnection(url, connection);
		connection = null;
		vcHelper = null;
	}
}
