package com.vmware.vim25;

/**
 * vSphere data object VsanHostClusterStatusState (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class VsanHostClusterStatusState
{
	protected String state;

	public String getState()
	{
		return state;
	}
}
