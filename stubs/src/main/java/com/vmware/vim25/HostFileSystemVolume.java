package com.vmware.vim25;

/**
 * vSphere data object HostFileSystemVolume (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostFileSystemVolume
{
	protected String type;
	protected String name;
	protected long capacity;

	public String getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public long getCapacity()
	{
		return capacity;
	}
}
