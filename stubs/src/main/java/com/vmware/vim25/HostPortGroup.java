package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere data object HostPortGroup (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostPortGroup
{
	protected String key;
	protected List<HostPortGroupPort> port = new ArrayList<HostPortGroupPort>();
	protected String vswitch;
	protected HostPortGroupSpec spec;

	public String getKey()
	{
		return key;
	}

	public List<HostPortGroupPort> getPort()
	{
		return port;
	}

	public String getVswitch()
	{
		return vswitch;
	}

	public HostPortGroupSpec getSpec()
	{
		return spec;
	}
}
