package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostHostBusAdapter (stand-in).
 */
public class ArrayOfHostHostBusAdapter
{
	protected List<HostHostBusAdapter> hostHostBusAdapter = new ArrayList<HostHostBusAdapter>();

	public List<HostHostBusAdapter> getHostHostBusAdapter()
	{
		return hostHostBusAdapter;
	}
}
