package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere data object HostActiveDirectoryInfo (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostActiveDirectoryInfo extends HostDirectoryStoreInfo
{
	protected String joinedDomain;
	protected List<String> trustedDomain = new ArrayList<String>();
	protected String domainMembershipStatus;

	public String getJoinedDomain()
	{
		return joinedDomain;
	}

	public List<String> getTrustedDomain()
	{
		return trustedDomain;
	}

	public String getDomainMembershipStatus()
	{
		return domainMembershipStatus;
	}
}
