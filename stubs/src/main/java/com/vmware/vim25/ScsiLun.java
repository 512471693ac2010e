package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere data object ScsiLun (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class ScsiLun
{
	protected String key;
	protected String uuid;
	protected String deviceName;
	protected String deviceType;
	protected String lunType;
	protected String vendor;
	protected String model;
	protected String revision;
	protected String canonicalName;
	protected String displayName;
	protected List<String> operationalState = new ArrayList<String>();
	protected Integer queueDepth;
	protected String vStorageSupport;

	public String getKey()
	{
		return key;
	}

	public String getUuid()
	{
		return uuid;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	public String getLunType()
	{
		return lunType;
	}

	public String getVendor()
	{
		return vendor;
	}

	public String getModel()
	{
		return model;
	}

	public String getRevision()
	{
		return revision;
	}

	public String getCanonicalName()
	{
		return canonicalName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public List<String> getOperationalState()
	{
		return operationalState;
	}

	public Integer getQueueDepth()
	{
		return queueDepth;
	}

	public String getVStorageSupport()
	{
		return vStorageSupport;
	}
}
