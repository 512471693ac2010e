package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostVirtualNic (stand-in).
 */
public class ArrayOfHostVirtualNic
{
	protected List<HostVirtualNic> hostVirtualNic = new ArrayList<HostVirtualNic>();

	public List<HostVirtualNic> getHostVirtualNic()
	{
		return hostVirtualNic;
	}
}
