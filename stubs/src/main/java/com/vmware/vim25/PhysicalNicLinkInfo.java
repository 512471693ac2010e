package com.vmware.vim25;

/**
 * vSphere data object PhysicalNicLinkInfo (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class PhysicalNicLinkInfo
{
	protected int speedMb;
	protected boolean duplex;

	public int getSpeedMb()
	{
		return speedMb;
	}

	public boolean isDuplex()
	{
		return duplex;
	}
}
