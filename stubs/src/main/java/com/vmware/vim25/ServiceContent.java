package com.vmware.vim25;

/**
 * vSphere data object ServiceContent (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class ServiceContent
{
	protected ManagedObjectReference rootFolder;
	protected ManagedObjectReference propertyCollector;
	protected ManagedObjectReference viewManager;
	protected AboutInfo about;
	protected ManagedObjectReference sessionManager;
	protected ManagedObjectReference searchIndex;
	protected ManagedObjectReference dvSwitchManager;

	/**
	 * Unlike the SDK's generated class, this one has no setters; VimPortType.read sets the fields
	 * by reflection.
	 */
	public ManagedObjectReference getRootFolder()
	{
		return rootFolder;
	}

	public ManagedObjectReference getPropertyCollector()
	{
		return propertyCollector;
	}

	public ManagedObjectReference getViewManager()
	{
		return viewManager;
	}

	public AboutInfo getAbout()
	{
		return about;
	}

	public ManagedObjectReference getSessionManager()
	{
		return sessionManager;
	}

	public ManagedObjectReference getSearchIndex()
	{
		return searchIndex;
	}

	public ManagedObjectReference getDvSwitchManager()
	{
		return dvSwitchManager;
	}
}
