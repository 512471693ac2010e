package com.vmware.vim25;

/**
 * vSphere data object AboutInfo (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class AboutInfo
{
	protected String name;
	protected String fullName;
	protected String vendor;
	protected String version;
	protected String build;
	protected String apiType;
	protected String apiVersion;

	public String getName()
	{
		return name;
	}

	public String getFullName()
	{
		return fullName;
	}

	public String getVendor()
	{
		return vendor;
	}

	public String getVersion()
	{
		return version;
	}

	public String getBuild()
	{
		return build;
	}

	public String getApiType()
	{
		return apiType;
	}

	public String getApiVersion()
	{
		return apiVersion;
	}
}
