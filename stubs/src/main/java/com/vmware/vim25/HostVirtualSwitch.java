package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere data object HostVirtualSwitch (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostVirtualSwitch
{
	protected String name;
	protected String key;
	protected int numPorts;
	protected int numPortsAvailable;
	protected Integer mtu;
	protected List<String> portgroup = new ArrayList<String>();
	protected List<String> pnic = new ArrayList<String>();

	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		return key;
	}

	public int getNumPorts()
	{
		return numPorts;
	}

	public int getNumPortsAvailable()
	{
		return numPortsAvailable;
	}

	public Integer getMtu()
	{
		return mtu;
	}

	public List<String> getPortgroup()
	{
		return portgroup;
	}

	public List<String> getPnic()
	{
		return pnic;
	}
}
