package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostCpuPackage (stand-in).
 */
public class ArrayOfHostCpuPackage
{
	protected List<HostCpuPackage> hostCpuPackage = new ArrayList<HostCpuPackage>();

	public List<HostCpuPackage> getHostCpuPackage()
	{
		return hostCpuPackage;
	}
}
