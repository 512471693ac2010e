package com.vmware.vim25;

/**
 * vSphere data object HostMultipathInfoPath (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostMultipathInfoPath
{
	protected String key;
	protected String name;
	protected String pathState;
	protected String state;
	protected Boolean isWorkingPath;
	protected String adapter;
	protected String lun;

	public String getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}

	public String getPathState()
	{
		return pathState;
	}

	public String getState()
	{
		return state;
	}

	public Boolean isWorkingPath()
	{
		return isWorkingPath;
	}

	public String getAdapter()
	{
		return adapter;
	}

	public String getLun()
	{
		return lun;
	}
}
