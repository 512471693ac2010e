package com.vmware.vim25;

/**
 * vSphere data object PhysicalNic (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class PhysicalNic
{
	protected String key;
	protected String device;
	protected String pci;
	protected String driver;
	protected PhysicalNicLinkInfo linkSpeed;
	protected String mac;

	public String getKey()
	{
		return key;
	}

	public String getDevice()
	{
		return device;
	}

	public String getPci()
	{
		return pci;
	}

	public String getDriver()
	{
		return driver;
	}

	public PhysicalNicLinkInfo getLinkSpeed()
	{
		return linkSpeed;
	}

	public String getMac()
	{
		return mac;
	}
}
