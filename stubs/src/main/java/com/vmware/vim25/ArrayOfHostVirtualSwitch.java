package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostVirtualSwitch (stand-in).
 */
public class ArrayOfHostVirtualSwitch
{
	protected List<HostVirtualSwitch> hostVirtualSwitch = new ArrayList<HostVirtualSwitch>();

	public List<HostVirtualSwitch> getHostVirtualSwitch()
	{
		return hostVirtualSwitch;
	}
}
