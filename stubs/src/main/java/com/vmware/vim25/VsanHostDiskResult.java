package com.vmware.vim25;

/**
 * vSphere data object VsanHostDiskResult (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class VsanHostDiskResult
{
	protected HostScsiDisk disk;
	protected String state;
	protected String vsanUuid;

	public HostScsiDisk getDisk()
	{
		return disk;
	}

	public String getState()
	{
		return state;
	}

	public String getVsanUuid()
	{
		return vsanUuid;
	}
}
