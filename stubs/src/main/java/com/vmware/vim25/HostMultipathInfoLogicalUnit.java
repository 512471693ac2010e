package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere data object HostMultipathInfoLogicalUnit (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostMultipathInfoLogicalUnit
{
	protected String key;
	protected String id;
	protected String lun;
	protected List<HostMultipathInfoPath> path = new ArrayList<HostMultipathInfoPath>();

	public String getKey()
	{
		return key;
	}

	public String getId()
	{
		return id;
	}

	public String getLun()
	{
		return lun;
	}

	public List<HostMultipathInfoPath> getPath()
	{
		return path;
	}
}
