package com.vmware.vim25;

/**
 * vSphere data object HostIpConfigIpV6Address (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostIpConfigIpV6Address
{
	protected String ipAddress;
	protected int prefixLength;
	protected String origin;
	protected String dadState;

	public String getIpAddress()
	{
		return ipAddress;
	}

	public int getPrefixLength()
	{
		return prefixLength;
	}

	public String getOrigin()
	{
		return origin;
	}

	public String getDadState()
	{
		return dadState;
	}
}
