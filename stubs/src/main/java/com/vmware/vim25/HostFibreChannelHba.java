package com.vmware.vim25;

/**
 * vSphere data object HostFibreChannelHba (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostFibreChannelHba extends HostHostBusAdapter
{
	protected long portWorldWideName;
	protected long nodeWorldWideName;
	protected String portType;
	protected long speed;

	public long getPortWorldWideName()
	{
		return portWorldWideName;
	}

	public long getNodeWorldWideName()
	{
		return nodeWorldWideName;
	}

	public String getPortType()
	{
		return portType;
	}

	public long getSpeed()
	{
		return speed;
	}
}
