package com.vmware.vim25;

/**
 * vSphere data object HostPlugStoreTopologyPath (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostPlugStoreTopologyPath
{
	protected String key;
	protected String name;
	protected Integer channelNumber;
	protected Integer targetNumber;
	protected Integer lunNumber;
	protected String adapter;
	protected String target;
	protected String device;

	public String getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}

	public Integer getChannelNumber()
	{
		return channelNumber;
	}

	public Integer getTargetNumber()
	{
		return targetNumber;
	}

	public Integer getLunNumber()
	{
		return lunNumber;
	}

	public String getAdapter()
	{
		return adapter;
	}

	public String getTarget()
	{
		return target;
	}

	public String getDevice()
	{
		return device;
	}
}
