package com.vmware.vim25;

/**
 * vSphere data object HostPortGroupSpec (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostPortGroupSpec
{
	protected String name;
	protected int vlanId;
	protected String vswitchName;

	public String getName()
	{
		return name;
	}

	public int getVlanId()
	{
		return vlanId;
	}

	public String getVswitchName()
	{
		return vswitchName;
	}
}
