package com.vmware.vim25;

/**
 * vSphere data object HostMountInfo (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostMountInfo
{
	protected String path;
	protected String accessMode;
	protected Boolean accessible;

	public String getPath()
	{
		return path;
	}

	public String getAccessMode()
	{
		return accessMode;
	}

	public Boolean isAccessible()
	{
		return accessible;
	}
}
