package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere data object HostIpConfigIpV6AddressConfiguration (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostIpConfigIpV6AddressConfiguration
{
	protected List<HostIpConfigIpV6Address> ipV6Address = new ArrayList<HostIpConfigIpV6Address>();
	protected Boolean autoConfigurationEnabled;
	protected Boolean dhcpV6Enabled;

	public List<HostIpConfigIpV6Address> getIpV6Address()
	{
		return ipV6Address;
	}

	public Boolean isAutoConfigurationEnabled()
	{
		return autoConfigurationEnabled;
	}

	public Boolean isDhcpV6Enabled()
	{
		return dhcpV6Enabled;
	}
}
