package com.vmware.vim25;

/**
 * vSphere data object DynamicProperty (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class DynamicProperty
{
	protected String name;
	protected Object val;

	public String getName()
	{
		return name;
	}

	public Object getVal()
	{
		return val;
	}
}
