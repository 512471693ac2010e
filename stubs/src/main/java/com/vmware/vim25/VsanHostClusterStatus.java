package com.vmware.vim25;

/**
 * vSphere data object VsanHostClusterStatus (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class VsanHostClusterStatus
{
	protected String uuid;
	protected String nodeUuid;
	protected String health;
	protected VsanHostClusterStatusState nodeState;

	public String getUuid()
	{
		return uuid;
	}

	public String getNodeUuid()
	{
		return nodeUuid;
	}

	public String getHealth()
	{
		return health;
	}

	public VsanHostClusterStatusState getNodeState()
	{
		return nodeState;
	}
}
