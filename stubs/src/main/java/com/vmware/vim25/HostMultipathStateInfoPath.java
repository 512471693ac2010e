package com.vmware.vim25;

/**
 * vSphere data object HostMultipathStateInfoPath (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostMultipathStateInfoPath
{
	protected String name;
	protected String pathState;

	public String getName()
	{
		return name;
	}

	public String getPathState()
	{
		return pathState;
	}
}
