package com.vmware.vim25;

/**
 * vSphere data object HostDirectoryStoreInfo (stand-in: the fields the agent reads, filled from SOAP by VimPortType).
 */
public class HostDirectoryStoreInfo extends HostAuthenticationStoreInfo
{

}
