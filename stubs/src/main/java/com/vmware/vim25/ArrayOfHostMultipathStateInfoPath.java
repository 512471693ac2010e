package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostMultipathStateInfoPath (stand-in).
 */
public class ArrayOfHostMultipathStateInfoPath
{
	protected List<HostMultipathStateInfoPath> hostMultipathStateInfoPath = new ArrayList<HostMultipathStateInfoPath>();

	public List<HostMultipathStateInfoPath> getHostMultipathStateInfoPath()
	{
		return hostMultipathStateInfoPath;
	}
}
