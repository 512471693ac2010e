package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostProxySwitch (stand-in).
 */
public class ArrayOfHostProxySwitch
{
	protected List<HostProxySwitch> hostProxySwitch = new ArrayList<HostProxySwitch>();

	public List<HostProxySwitch> getHostProxySwitch()
	{
		return hostProxySwitch;
	}
}
