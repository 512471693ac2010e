package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere data object HostProxySwitch (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostProxySwitch
{
	protected String dvsUuid;
	protected String dvsName;
	protected String key;
	protected int numPorts;
	protected List<String> pnic = new ArrayList<String>();

	public String getDvsUuid()
	{
		return dvsUuid;
	}

	public String getDvsName()
	{
		return dvsName;
	}

	public String getKey()
	{
		return key;
	}

	public int getNumPorts()
	{
		return numPorts;
	}

	public List<String> getPnic()
	{
		return pnic;
	}
}
