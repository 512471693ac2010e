package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere data object ObjectContent (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class ObjectContent
{
	protected ManagedObjectReference obj;
	protected List<DynamicProperty> propSet = new ArrayList<DynamicProperty>();

	public ManagedObjectReference getObj()
	{
		return obj;
	}

	public List<DynamicProperty> getPropSet()
	{
		return propSet;
	}
}
