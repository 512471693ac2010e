package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostFileSystemMountInfo (stand-in).
 */
public class ArrayOfHostFileSystemMountInfo
{
	protected List<HostFileSystemMountInfo> hostFileSystemMountInfo = new ArrayList<HostFileSystemMountInfo>();

	public List<HostFileSystemMountInfo> getHostFileSystemMountInfo()
	{
		return hostFileSystemMountInfo;
	}
}
