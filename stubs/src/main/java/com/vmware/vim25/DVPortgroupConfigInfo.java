package com.vmware.vim25;

/**
 * vSphere data object DVPortgroupConfigInfo (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class DVPortgroupConfigInfo
{
	protected String key;
	protected String name;
	protected int numPorts;
	protected ManagedObjectReference distributedVirtualSwitch;

	public String getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}

	public int getNumPorts()
	{
		return numPorts;
	}

	public ManagedObjectReference getDistributedVirtualSwitch()
	{
		return distributedVirtualSwitch;
	}
}
