package com.vmware.vim25;

/**
 * vSphere data object HostVirtualNic (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostVirtualNic
{
	protected String device;
	protected String key;
	protected String portgroup;
	protected HostVirtualNicSpec spec;
	protected String port;

	public String getDevice()
	{
		return device;
	}

	public String getKey()
	{
		return key;
	}

	public String getPortgroup()
	{
		return portgroup;
	}

	public HostVirtualNicSpec getSpec()
	{
		return spec;
	}

	public String getPort()
	{
		return port;
	}
}
