package com.vmware.vim25;

/**
 * vSphere data object HostVirtualNicSpec (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostVirtualNicSpec
{
	protected HostIpConfig ip;
	protected String mac;
	protected Integer mtu;
	protected String portgroup;

	public HostIpConfig getIp()
	{
		return ip;
	}

	public String getMac()
	{
		return mac;
	}

	public Integer getMtu()
	{
		return mtu;
	}

	public String getPortgroup()
	{
		return portgroup;
	}
}
