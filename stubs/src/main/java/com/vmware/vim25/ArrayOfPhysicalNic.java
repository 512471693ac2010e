package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfPhysicalNic (stand-in).
 */
public class ArrayOfPhysicalNic
{
	protected List<PhysicalNic> physicalNic = new ArrayList<PhysicalNic>();

	public List<PhysicalNic> getPhysicalNic()
	{
		return physicalNic;
	}
}
