package com.vmware.vim25;

/**
 * vSphere data object UserSession (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class UserSession
{
	protected String key;
	protected String userName;

	public String getKey()
	{
		return key;
	}

	public String getUserName()
	{
		return userName;
	}
}
