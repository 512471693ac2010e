package com.vmware.vim25;

/**
 * vSphere data object HostIpConfig (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostIpConfig
{
	protected boolean dhcp;
	protected String ipAddress;
	protected String subnetMask;
	protected HostIpConfigIpV6AddressConfiguration ipV6Config;

	public boolean isDhcp()
	{
		return dhcp;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public String getSubnetMask()
	{
		return subnetMask;
	}

	public HostIpConfigIpV6AddressConfiguration getIpV6Config()
	{
		return ipV6Config;
	}
}
