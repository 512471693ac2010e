package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfScsiLun (stand-in).
 */
public class ArrayOfScsiLun
{
	protected List<ScsiLun> scsiLun = new ArrayList<ScsiLun>();

	public List<ScsiLun> getScsiLun()
	{
		return scsiLun;
	}
}
