package unnamed;

import java.util.ArrayList;

/**
 * A virtual machine as the virtualization tests see it: its name, addresses (comma separated),
 * power state, operating system, the users logged on to it (lines "user;domain;upn"), and how
 * the agent looks inside it (insideView: "tcp" through the agent running in the guest, "wmi",
 * or "none"). reportingName is the host the guest is reported under; isRC marks guests whose
 * agent answers in the RC form.
 */
public class VmGuest
{
	public String reportingName;
	public boolean isRC = false;
	private String vmName = "";
	private String ipAddresses = "";
	/**
	 * A new guest counts as powered on and reached through tcp until these are set otherwise.
	 */
	private String state = "poweredOn";
	private String os = "";
	private String insideView = "tcp";
	private VmGuestOsInfo osInfo = null;
	private ArrayList userInformations = new ArrayList();

	public VmGuest(String reportingName)
	{
		this.reportingName = reportingName;
	}

	public String getVmName()
	{
		return vmName;
	}

	public void setVmName(String vmName)
	{
		this.vmName = vmName;
	}

	public String getIpAddresses()
	{
		return ipAddresses;
	}

	public void setIpAddresses(String ipAddresses)
	{
		this.ipAddresses = ipAddresses;
	}

	/**
	 * The first of the guest's addresses.
	 */
	public String getIpAddress()
	{
		int comma = ipAddresses.indexOf(',');
		return (comma < 0 ? ipAddresses : ipAddresses.substring(0, comma)).trim();
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getOs()
	{
		return os;
	}

	public void setOs(String os)
	{
		this.os = os;
	}

	public String getInsideView()
	{
		return insideView;
	}

	public void setInsideView(String insideView)
	{
		this.insideView = insideView;
	}

	public VmGuestOsInfo getOsInfo()
	{
		return osInfo;
	}

	public void setOsInfo(VmGuestOsInfo osInfo)
	{
		this.osInfo = osInfo;
	}

	/**
	 * Whether the guest runs the kind of operating system: 0 Windows, 1 any other.
	 */
	public boolean isOperatingSystem(int kind)
	{
		// The name from osInfo wins over os when both exist. Any kind other than 0 means not
		// Windows.
		String name = osInfo != null && osInfo.getOsName() != null ? osInfo.getOsName() : os;
		boolean windows = name.toLowerCase().indexOf("windows") >= 0;
		return kind == 0 ? windows : !windows;
	}

	public ArrayList getUserInformations()
	{
		// The list itself is returned, so changes made by the caller show in the guest.
		return userInformations;
	}

	public void setUserInformations(ArrayList userInformations)
	{
		this.userInformations = userInformations;
	}
}
