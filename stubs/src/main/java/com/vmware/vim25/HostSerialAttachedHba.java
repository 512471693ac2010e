package com.vmware.vim25;

/**
 * vSphere data object HostSerialAttachedHba (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostSerialAttachedHba extends HostHostBusAdapter
{
	protected String nodeWorldWideName;

	public String getNodeWorldWideName()
	{
		return nodeWorldWideName;
	}
}
