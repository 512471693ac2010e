package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere data object HostPortGroupPort (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostPortGroupPort
{
	protected String key;
	protected List<String> mac = new ArrayList<String>();
	protected String type;

	public String getKey()
	{
		return key;
	}

	public List<String> getMac()
	{
		return mac;
	}

	public String getType()
	{
		return type;
	}
}
