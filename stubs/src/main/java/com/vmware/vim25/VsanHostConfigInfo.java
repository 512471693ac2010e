package com.vmware.vim25;

/**
 * vSphere data object VsanHostConfigInfo (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class VsanHostConfigInfo
{
	protected Boolean enabled;
	protected ManagedObjectReference hostSystem;

	public Boolean isEnabled()
	{
		return enabled;
	}

	public ManagedObjectReference getHostSystem()
	{
		return hostSystem;
	}
}
