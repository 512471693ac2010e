package com.vmware.vim25;

/**
 * vSphere managed object reference (stand-in): the object's type and its server-side key.
 */
public class ManagedObjectReference
{
	protected String type;
	protected String value;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String toString()
	{
		return type + ":" + value;
	}

	public boolean equals(Object other)
	{
		return other instanceof ManagedObjectReference && toString().equals(other.toString());
	}

	public int hashCode()
	{
		return toString().hashCode();
	}
}
