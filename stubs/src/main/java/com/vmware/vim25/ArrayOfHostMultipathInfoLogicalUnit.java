package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostMultipathInfoLogicalUnit (stand-in).
 */
public class ArrayOfHostMultipathInfoLogicalUnit
{
	protected List<HostMultipathInfoLogicalUnit> hostMultipathInfoLogicalUnit = new ArrayList<HostMultipathInfoLogicalUnit>();

	public List<HostMultipathInfoLogicalUnit> getHostMultipathInfoLogicalUnit()
	{
		return hostMultipathInfoLogicalUnit;
	}
}
