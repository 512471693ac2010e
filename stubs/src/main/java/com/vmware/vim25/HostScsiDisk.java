package com.vmware.vim25;

/**
 * vSphere data object HostScsiDisk (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostScsiDisk extends ScsiLun
{
	protected Boolean localDisk;
	protected Boolean ssd;

	public Boolean isLocalDisk()
	{
		return localDisk;
	}

	public Boolean isSsd()
	{
		return ssd;
	}
}
