package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostGraphicsInfo (stand-in).
 */
public class ArrayOfHostGraphicsInfo
{
	protected List<HostGraphicsInfo> hostGraphicsInfo = new ArrayList<HostGraphicsInfo>();

	public List<HostGraphicsInfo> getHostGraphicsInfo()
	{
		return hostGraphicsInfo;
	}
}
