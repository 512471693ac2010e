package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere data object HostGraphicsInfo (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostGraphicsInfo
{
	protected String deviceName;
	protected String vendorName;
	protected String pciId;
	protected String graphicsType;
	protected long memorySizeInKB;
	protected List<ManagedObjectReference> vm = new ArrayList<ManagedObjectReference>();

	public String getDeviceName()
	{
		return deviceName;
	}

	public String getVendorName()
	{
		return vendorName;
	}

	public String getPciId()
	{
		return pciId;
	}

	public String getGraphicsType()
	{
		return graphicsType;
	}

	public long getMemorySizeInKB()
	{
		return memorySizeInKB;
	}

	public List<ManagedObjectReference> getVm()
	{
		return vm;
	}
}
