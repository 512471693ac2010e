package com.vmware.vim25;

/**
 * vSphere data object HostHostBusAdapter (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostHostBusAdapter
{
	protected String key;
	protected String device;
	protected int bus;
	protected String status;
	protected String model;
	protected String driver;
	protected String pci;

	public String getKey()
	{
		return key;
	}

	public String getDevice()
	{
		return device;
	}

	public int getBus()
	{
		return bus;
	}

	public String getStatus()
	{
		return status;
	}

	public String getModel()
	{
		return model;
	}

	public String getDriver()
	{
		return driver;
	}

	public String getPci()
	{
		return pci;
	}
}
