package com.vmware.vim25;

/**
 * vSphere data object HostFileSystemMountInfo (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostFileSystemMountInfo
{
	protected HostMountInfo mountInfo;
	protected HostFileSystemVolume volume;

	public HostMountInfo getMountInfo()
	{
		return mountInfo;
	}

	public HostFileSystemVolume getVolume()
	{
		return volume;
	}
}
