package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostPortGroup (stand-in).
 */
public class ArrayOfHostPortGroup
{
	protected List<HostPortGroup> hostPortGroup = new ArrayList<HostPortGroup>();

	public List<HostPortGroup> getHostPortGroup()
	{
		return hostPortGroup;
	}
}
