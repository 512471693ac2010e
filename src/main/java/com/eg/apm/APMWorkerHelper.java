package com.eg.apm;

import java.util.Hashtable;

/**
 * The application and tier names of the monitored nodes, as the transaction flow test last
 * read them.
 */
public class APMWorkerHelper
{
	private static final APMWorkerHelper instance = new APMWorkerHelper();
	private Hashtable appTierNames = new Hashtable();

	public static APMWorkerHelper getInstance()
	{
		return instance;
	}

	public void setAppTierNames(String nodeId, String applicationName, String tierName)
	{
		// A missing application or tier name is stored as "-". A later call for the same node
		// replaces both names.
		appTierNames.put(nodeId, new String[] { applicationName == null ? "-" : applicationName, tierName == null ? "-" : tierName });
	}
}
