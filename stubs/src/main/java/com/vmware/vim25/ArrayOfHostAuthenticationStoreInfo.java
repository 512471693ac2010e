package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * vSphere array type ArrayOfHostAuthenticationStoreInfo (stand-in).
 */
public class ArrayOfHostAuthenticationStoreInfo
{
	protected List<HostAuthenticationStoreInfo> hostAuthenticationStoreInfo = new ArrayList<HostAuthenticationStoreInfo>();

	public List<HostAuthenticationStoreInfo> getHostAuthenticationStoreInfo()
	{
		return hostAuthenticationStoreInfo;
	}
}
