package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostPlugStoreTopologyPath (stand-in).
 */
public class ArrayOfHostPlugStoreTopologyPath
{
	protected List<HostPlugStoreTopologyPath> hostPlugStoreTopologyPath = new ArrayList<HostPlugStoreTopologyPath>();

	public List<HostPlugStoreTopologyPath> getHostPlugStoreTopologyPath()
	{
		return hostPlugStoreTopologyPath;
	}
}
