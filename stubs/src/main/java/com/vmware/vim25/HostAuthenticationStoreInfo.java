package com.vmware.vim25;

/**
 * vSphere data object HostAuthenticationStoreInfo (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostAuthenticationStoreInfo
{
	protected boolean enabled;

	public boolean isEnabled()
	{
		return enabled;
	}
}
