package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfManagedObjectReference (stand-in).
 */
public class ArrayOfManagedObjectReference
{
	protected List<ManagedObjectReference> managedObjectReference = new ArrayList<ManagedObjectReference>();

	public List<ManagedObjectReference> getManagedObjectReference()
	{
		return managedObjectReference;
	}
}
