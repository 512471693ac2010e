package com.vmware.vim25;

/**
 * vSphere data object HostCpuPackage (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostCpuPackage
{
	protected short index;
	protected String vendor;
	protected long hz;
	protected long busHz;
	protected String description;

	public short getIndex()
	{
		return index;
	}

	public String getVendor()
	{
		return vendor;
	}

	public long getHz()
	{
		return hz;
	}

	public long getBusHz()
	{
		return busHz;
	}

	public String getDescription()
	{
		return description;
	}
}
