/*
 * Gathers host inventory for one ESX host, or for every host under a VC, and caches it in static
 * tables keyed by an index: the ESX host address when set, otherwise the VC address. updateEsxMap
 * throttles and claims each index, then either hands the run to a background runner or runs a
 * worker thread inline and waits on it with checkForTimeout. toMonitorVmPerformance reads
 * HostSystem properties through the VCHelper opened by getEsxConnection and fills per-run instance
 * tables. Those tables replace the static entries for the index only when the worker finishes in
 * time and reports success. The getters read the static tables back.
 */
package unnamed;

import com.eg.IPV6Helper;
import com.vmware.vim25.ArrayOfHostAuthenticationStoreInfo;
import com.vmware.vim25.ArrayOfHostCpuPackage;
import com.vmware.vim25.ArrayOfHostFileSystemMountInfo;
import com.vmware.vim25.ArrayOfHostGraphicsInfo;
import com.vmware.vim25.ArrayOfHostHostBusAdapter;
import com.vmware.vim25.ArrayOfHostMultipathInfoLogicalUnit;
import com.vmware.vim25.ArrayOfHostMultipathStateInfoPath;
import com.vmware.vim25.ArrayOfHostPlugStoreTopologyPath;
import com.vmware.vim25.ArrayOfHostPortGroup;
import com.vmware.vim25.ArrayOfHostProxySwitch;
import com.vmware.vim25.ArrayOfHostVirtualNic;
import com.vmware.vim25.ArrayOfHostVirtualSwitch;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.ArrayOfPhysicalNic;
import com.vmware.vim25.ArrayOfScsiLun;
import com.vmware.vim25.ArrayOfString;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.HostActiveDirectoryInfo;
import com.vmware.vim25.HostCpuPackage;
import com.vmware.vim25.HostDirectoryStoreInfo;
import com.vmware.vim25.HostFibreChannelHba;
import com.vmware.vim25.HostFileSystemMountInfo;
import com.vmware.vim25.HostFileSystemVolume;
import com.vmware.vim25.HostGraphicsInfo;
import com.vmware.vim25.HostHostBusAdapter;
import com.vmware.vim25.HostIpConfig;
import com.vmware.vim25.HostIpConfigIpV6Address;
import com.vmware.vim25.HostIpConfigIpV6AddressConfiguration;
import com.vmware.vim25.HostMountInfo;
import com.vmware.vim25.HostMultipathInfoLogicalUnit;
import com.vmware.vim25.HostMultipathInfoPath;
import com.vmware.vim25.HostMultipathStateInfoPath;
import com.vmware.vim25.HostPlugStoreTopologyPath;
import com.vmware.vim25.HostPortGroup;
import com.vmware.vim25.HostPortGroupPort;
import com.vmware.vim25.HostPortGroupSpec;
import com.vmware.vim25.HostProxySwitch;
import com.vmware.vim25.HostSerialAttachedHba;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostVirtualNic;
import com.vmware.vim25.HostVirtualNicSpec;
import com.vmware.vim25.HostVirtualSwitch;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.PhysicalNic;
import com.vmware.vim25.PhysicalNicLinkInfo;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.VsanHostClusterStatus;
import com.vmware.vim25.VsanHostConfigInfo;
import com.vmware.vim25.VsanHostDiskResult;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Collects host, network, storage and hardware details of ESX hosts (directly or through a VC)
 * and caches them in static tables keyed by the ESX host or VC address.
 */
class  EsxHostMap{
   /**
    * Index to (host name to hosDetailsList), a list holding cpuMhz, memorySize, numCpuCores and an
    * admin-state label, filled only for connected hosts. In the publish steps of updateEsxMap and
    * doTheWork, this table and the ones below are replaced whole per index with the run's table;
    * nothing is merged with the previous run.
    */
   public static Hashtable nameHostMap=new Hashtable();
   /**
    * Index to (host name to candidate address list). updateEsxMap treats an entry here as proof
    * that a first collection for the index succeeded, and only then sends later runs to the
    * background runner.
    */
   public static Hashtable nameIpMap=new Hashtable();
   /**
    * Index to (host name to hwList): cpuMhz, core count, service console reservation, thread count
    * and CPU package count, with -5 where the property was not returned.
    */
   public static Hashtable nameHwMap=new Hashtable();
   /**
    * Index to host name to (physical NIC device to link speed in Mb as a Double, or -5 when
    * unknown).
    */
   public static Hashtable nameNetworkMap=new Hashtable();
   /**
    * Index to host name to (vswitch name to [portgroups, pnics, portgroup keys]); vswitches
    * without portgroup keys are not listed.
    */
   public static Hashtable nameSwitchMap=new Hashtable();

   //distributed switches
   public static Hashtable nameDistributedSwitchMap=new Hashtable();
   /**
    * Index to (distributed switch name to its UUID), one flat table for all hosts of a run rather
    * than one per host.
    */
   public static Hashtable nameDvsPortMap=new Hashtable();
   /**
    * Index to host name to (volume name to the last segment of its mount path).
    */
   public static Hashtable nameStorageMap=new Hashtable();
   /**
    * Index to host name to host ManagedObjectReference, connected hosts only; nameHostAllRefs
    * holds every host that reported a connection state.
    */
   public static Hashtable nameHostRefs=new Hashtable();
   public static Hashtable nameHostAllRefs=new Hashtable();

   /**
    * Index to host name to (network reference value to network name).
    */
   public static Hashtable hostNetworkRefs=new Hashtable();
   /**
    * Index to (host reference object to its deduplicated datastore references); keyed by the
    * reference itself, unlike the name-keyed tables.
    */
   public static Hashtable hostDSRefs = new Hashtable();

   /**
    * Index to host name to adapter table: device name to a status code, plus device name with
    * NodeWWN or PortWWN appended to colon-separated hex WWNs.
    */
   public static Hashtable hostHbas=new Hashtable();
   /**
    * Index to host name to (path display name to a path info table with runtime name, state code,
    * LUN, target and WWNs).
    */
   public static Hashtable hostMultiPathInfo=new Hashtable();
   /**
    * Index to host name to DNS description lines such as "hostName :esx1" and "searchDomain :-".
    */
   public static Hashtable vcHostDnsConfigInfoHash=new Hashtable();
   /**
    * Index to (host reference value, not host name, to canonical LUN name to LUN details).
    */
   public static Hashtable ht_EsxLunDetailsHash=new Hashtable();

   /**
    * Index to host name to the host's current time as returned by queryDateTime;
    * vcAndHostCurrentTimeHash holds [Duration, sign label] per host.
    */
   public static Hashtable hostCurrentTimeHash=new Hashtable();
   public static Hashtable vcAndHostCurrentTimeHash=new Hashtable();

   /**
    * Index to host name to vSAN health and node state; only hosts with at least one of them have
    * an entry.
    */
   public static Hashtable VCvSanHostStatusHash=new Hashtable();
   /**
    * Index to host name to the joined Active Directory domain, "" when none was found.
    */
   public static Hashtable hostActiveDirectory=new Hashtable();

   /**
    * Index to host name to (GPU key to type and VM list); only hosts with at least one matching
    * device have an entry.
    */
   public static Hashtable hostGPUDetailsHash=new Hashtable();

   /**
    * Cache for getvSphereHostMoRef, keyed "esxHostIp:index": the resolved reference here, the time
    * it was found in ht_HostMOBUpdatedTime.
    */
   public static Hashtable ht_HostMOBReference=new Hashtable();
   public static Hashtable ht_HostMOBUpdatedTime=new Hashtable();

   /**
    * Index to host name to connection state string, kept for every named host, connected or not.
    */
   public static Hashtable ht_EsxHostConnectionStatus = new Hashtable();
   /**
    * Index to (LUN name to the list of per-path records from every host of the run), giving a
    * LUN-centred view across hosts.
    */
   public static  Hashtable ht_VCLunsData=new Hashtable();
   /**
    * VC address to (vSAN disk UUID to capacity and owner data); written directly during
    * collection, not in the publish step.
    */
   public static  Hashtable ht_PhysicalDisk=new Hashtable();
   /**
    * A forced run (isBruteNeed) may start once this much time has passed since the index's last
    * attempt.
    */
   public static long miniTimeOut=EgConfigInfo.msecPerMin *2;  //2 mins minimum timeout for updating esxServers
   /**
    * Worker deadline used by checkForTimeout, counted from lastRunTime at the moment the wait
    * starts.
    */
   public static long maxTimeOut =EgConfigInfo.msecPerMin *30;  //30 mins maximum timeout for updating esxServers
   /**
    * Indexes whose collection has been claimed and not yet released. Only contains, add and remove
    * are synchronized here; updateEsxMap also does its check-and-add under the per-index lock, so
    * two calls for one index cannot both pass.
    */
   public static ArrayList processingRPs = new ArrayList() {
      public synchronized boolean contains(Object o) { return super.contains(o); }
      public synchronized boolean add(Object o) { return super.add(o); }
      public synchronized boolean remove(Object o) { return super.remove(o); }
   };
   /**
    * Lock guarding creation of the per-index lock Vectors in syncVecs, and the table swap in
    * doTheWork.
    */
   public static Vector syncFlag2=new Vector();
   /**
    * Index to a Vector used only as that index's lock object; created once per index and never
    * removed.
    */
   private static Hashtable syncVecs = new Hashtable();
   /**
    * Index to the millis of the latest attempt. It is written when a run is claimed and again when
    * an inline run ends, so the throttle counts from the end of the last attempt, successful or
    * not.
    */
   public static Hashtable ht_lastUpdateHash = new Hashtable();

   /**
    * Set by updateEsxMap and read by doTheWork and toMonitorVmPerformance, so updateEsxMap must be
    * called on an instance before either of them.
    */
   private ESX3iInfo esx;
   /**
    * When true, refreshes of an already populated index go to EsxHostMapRunner instead of running
    * inline.
    */
   public static boolean useRunner = true;

   //per-run working tables, published to the static tables once a run completes
   public Hashtable thisVcHostInfo =new Hashtable();
   public Hashtable thisVcInfo =new Hashtable();
   public Hashtable thisVcHwInfo= new Hashtable();
   public Hashtable thisVcNetworkInfo= new Hashtable();
   public Hashtable thisVcHostDSRefs = new Hashtable();
   public Hashtable thisVcSwitchInfo=new Hashtable();
   public Hashtable thisVcDistributedSwitchInfo=new Hashtable();
   public Hashtable thisVcStorageInfo=new Hashtable();
   public Hashtable thisVcHostRefs=new Hashtable();
   public Hashtable thisVcAllHostRefs=new Hashtable();

   public Hashtable thisVchostNetworkRefs=new Hashtable();
   public Hashtable thisVcHostDnsConfigInfo=new Hashtable();

   /**
    * Keyed by host reference value; holds canonical LUN name to state, queue depth, display name,
    * LUN type, acceleration support and any vSAN disk data.
    */
   public Hashtable thisVCEsxLunDetails=new Hashtable();
   public Hashtable thisVcHostHbas=new Hashtable();
   public Hashtable thisVcHostMultiPathInfo=new Hashtable();
   public Hashtable thisVChostCurrentTimeHash=new Hashtable();
   public Hashtable thisVCAndHostTimeHash=new Hashtable();
   /**
    * vSAN status, Active Directory domain, GPU details and connection state per host name for this
    * run.
    */
   public Hashtable thisVCvSanHostStatus = new Hashtable();
   public Hashtable thisVCHostActiveDirectory = new Hashtable();
   public Hashtable thisVCHostGPUDetails = new Hashtable();
   public Hashtable thisEsxHostConnectionStatus = new Hashtable();

   /**
    * Distributed switch name to UUID, shared by all hosts of this run, so one switch seen from
    * many hosts yields a single entry.
    */
   public Hashtable hostDvsPortInfo =new Hashtable();
   /**
    * LUN name to list of per-path records; these lists grow across hosts during one run.
    */
   public Hashtable hostVCLunsDetails=new Hashtable();

   /**
    * Refreshed at many steps of a run; checkForTimeout takes its value on entry as the base of the
    * deadline.
    */
   public long lastRunTime = System.currentTimeMillis();
   private boolean isDebugEnabled = false;
   /**
    * Used as the label for every vcHelper.lock and unlock call made here.
    */
   public String reportingName = "";

   /**
    * Connection URL and credentials saved by getEsxConnection; disconnectEsx uses the URL to hand
    * the connection back to the pool.
    */
   URL up;
   String username;
   String password;
   boolean isSslDone=false;
   /**
    * API version parsed from the first three characters of vcHelper.getVersion; selects the
    * property list and gates the 4.0, 5.5 and 6.0 features.
    */
   private float vcVersion = 0.0f;

   /**
    * Pooled connection; checkForTimeout sets its isAnyTimeout flag and updateEsxMap reads that
    * flag to mark a failed run.
    */
   Vm25Connection vc ;
   /**
    * Created by getEsxConnection and cleared by finish and disconnectEsx; toMonitorVmPerformance
    * needs it set to query anything.
    */
   VCHelper vcHelper =null;
   /**
    * Set true by updateEsxMap when an inline run timed out on a populated index or the worker
    * reported failure.
    */
   public boolean configError=false;

   /**
    * Only the helper reference is dropped; the connection in vc stays as it is until disconnectEsx
    * passes it to Vm25ConnectionPool.freeConnection.
    */
   private void finish(){
	   //note: ...need to call finish whenever returning here...
	   vcHelper = null;
   }

   /**
    * toMonitorVmPerformance stores vSAN disk tables under the VC address, so the argument must be
    * that address to find anything.
    */
   public HashMap getVsanPhysicalDisk(String esxIpAddress){
       return (HashMap)(ht_PhysicalDisk.get(esxIpAddress));
   }
   /**
    * Like the other single-argument getters, returns the published table itself, not a copy, or
    * null when nothing has been published for the index; a later publish stores a new table rather
    * than changing this one.
    */
   public Hashtable getNameIpMap(String esxIpAddress){
       return (Hashtable)(nameIpMap.get(esxIpAddress));
   }
   public Hashtable getNameHostMap(String esxIpAddress){
       return (Hashtable)(nameHostMap.get(esxIpAddress));
   }
   public Hashtable getNameHwMap(String esxIpAddress){
       return (Hashtable)(nameHwMap.get(esxIpAddress));
   }
   public Hashtable getNameNetworkMap(String esxIpAddress){
       return (Hashtable)(nameNetworkMap.get(esxIpAddress));
   }
   public Hashtable getSwitchInfo(String esxIpAddress){
       return (Hashtable)(nameSwitchMap.get(esxIpAddress));
   }
   public  Hashtable getDistributedSwitchInfo(String esxIpAddress){
       return (Hashtable)(nameDistributedSwitchMap.get(esxIpAddress));
   }
   public Hashtable getDVSPortInfo(String esxIpAddress){
       return (Hashtable)(nameDvsPortMap.get(esxIpAddress));
   }
   public Hashtable getStorageInfo(String esxIpAddress){
       return (Hashtable)(nameStorageMap.get(esxIpAddress));
   }
   /**
    * Flattens the per-host volume tables of an index into one volume-to-mount-segment table: host
    * A {ds1:a1} and host B {ds2:b2} give {ds1:a1, ds2:b2}. When two hosts list the same volume
    * name, the one enumerated later wins. Returns an empty table, not null, when nothing is
    * cached.
    */
   public Hashtable getStorageInfo(String esxIpAddress,boolean isNew){
           Hashtable sHash = (Hashtable)(nameStorageMap.get(esxIpAddress));
           Hashtable ret= new Hashtable();

           if(sHash != null && sHash.size() > 0) {
                   Enumeration sHashsKeys=sHash.keys();
                   while(sHashsKeys.hasMoreElements()) {
                       String drive =   (String)sHashsKeys.nextElement();

                       if(drive == null) {
                   			continue;
                   		}
                       Hashtable	iHash = (Hashtable)(sHash.get(drive));

                       if(iHash != null ) {
                   			ret.putAll(iHash);
                   		}
                   }//while

           }//if

           sHash=null;
           return ret;
   }



   public Hashtable getvSanHostStatusDetails(String esxIp){
       return (Hashtable) (VCvSanHostStatusHash.get(esxIp));
   }
   public Hashtable getHostGpuDetails(String esxIp){
       return (Hashtable) (hostGPUDetailsHash.get(esxIp));
   }
   public Hashtable getHostRefs(String esxHostIP){
       return (Hashtable) (nameHostRefs.get(esxHostIP));
   }
   public Hashtable getNetworkRefs(String esxHostIP){
       return (Hashtable) (hostNetworkRefs.get(esxHostIP));
   }
   public  Hashtable getDataStoreRefs(String esxHostIP){
       return (Hashtable) hostDSRefs.get(esxHostIP);
   }

   /**
    * Returns host name to reference value string instead of reference objects: a host whose
    * reference has value "host-12" maps to "host-12". When the index has no entry the result is
    * null, unlike getStorageInfo(String, boolean), which returns an empty table.
    */
   public Hashtable getHostRefs(String esxHostIP, boolean isNewVersion){
      Hashtable hostRefs =(Hashtable) (nameHostRefs.get(esxHostIP));
      Hashtable ret =  new Hashtable();

      if(hostRefs != null ) {
	   	Enumeration e = hostRefs.keys();
		while(e.hasMoreElements()) {
			String hostName = (String)e.nextElement();

			if(hostName == null) {
				continue;
			}

			ManagedObjectReference mor = (ManagedObjectReference)(hostRefs.get(hostName));

			if(mor == null) {
				continue;
			}
			ret.put(hostName,mor.getValue());
		}
		return ret;
      }else{
   		return hostRefs;
   	}
   }
   public Hashtable getHostAllRefs(String esxHostIP){
       return (Hashtable) (nameHostAllRefs.get(esxHostIP));
   }

   /**
    * Same conversion as getHostRefs(String, boolean), but over every host that reported a
    * connection state, connected or not.
    */
   public  Hashtable getHostAllRefs(String esxHostIP,boolean isNew){
	   Hashtable hostAllRefs = (Hashtable) (nameHostAllRefs.get(esxHostIP));
	   Hashtable ret = new Hashtable();
	   if(hostAllRefs != null) {
		   Enumeration e = hostAllRefs .keys();
		   while(e.hasMoreElements()) {
			   String hostName = (String)e.nextElement();

			   if(hostName == null) {
				   continue;
			   }

			   ManagedObjectReference mor = (ManagedObjectReference)(hostAllRefs.get(hostName));

			   if(mor == null) {
				   continue;
			   }
			   ret.put(hostName,mor.getValue());
		   }
		   return ret;

	  }else{
		  return hostAllRefs;
	  }
   }
   /**
    * Used so DNS description lines show "-" rather than "null" for missing values.
    */
   private String checkVal(String val){
     if(val == null ){
        return "-";
     }else{
           return val;
     }
   }
   public Hashtable getHostDnsConfigInfo(String esxIp){
      return (Hashtable) (vcHostDnsConfigInfoHash.get(esxIp));
   }
   /**
    * The returned table is keyed by host reference value strings, not host names.
    */
   public Hashtable getHostLunDetails(String esxIp){
       return (Hashtable)ht_EsxLunDetailsHash.get(esxIp);
   }
   public Hashtable getHostCurrentTime(String esxIp){
       return (Hashtable)hostCurrentTimeHash.get(esxIp);
   }
   /**
    * Each value is [Duration of VC time minus host time, "positive" or "negative"].
    */
   public Hashtable getVCAndHostTimeDiff(String esxIpAddress){
       return (Hashtable)vcAndHostCurrentTimeHash.get(esxIpAddress);
   }
   public  Hashtable getHostActiveDirectoryDetails(String esxIp){
   	return (Hashtable)hostActiveDirectory.get(esxIp);
   }
   public Hashtable getHostHbas(String esxHostIP){
       return (Hashtable) hostHbas.get(esxHostIP);
   }
   public  Hashtable getHostMultiPaths(String esxHostIP){
       return (Hashtable) hostMultiPathInfo.get(esxHostIP);
   }
   public Hashtable getEsxConnectionStatus(String esxIp){
	   return (Hashtable)ht_EsxHostConnectionStatus.get(esxIp);
   }
   /**
    * LUN name to the list of per-path records gathered from all hosts of the index.
    */
   public Hashtable getVCLunsData(String esxIp){
	   return(Hashtable)ht_VCLunsData.get(esxIp);
   }

   /**
    * Resets every per-run table and lastRunTime just as the declarations do, so a new instance
    * starts empty, with its timeout base at construction time.
    */
   public EsxHostMap() {
      thisVcHostInfo =new Hashtable();
      thisVcInfo =new Hashtable();
      thisVcHwInfo= new Hashtable();
      thisVcNetworkInfo= new Hashtable();
      thisVcSwitchInfo=new Hashtable();
      thisVcDistributedSwitchInfo=new Hashtable();
      thisVcStorageInfo=new Hashtable();
      thisVcHostRefs=new Hashtable();
      this.thisVcAllHostRefs = new Hashtable();
      thisVcHostDnsConfigInfo= new Hashtable();
      thisVchostNetworkRefs=new Hashtable();
      thisVcHostDSRefs = new Hashtable();
      thisVCEsxLunDetails=new Hashtable();
      thisVChostCurrentTimeHash=new Hashtable();
      thisVCAndHostTimeHash=new Hashtable();
      thisVCvSanHostStatus= new Hashtable();
      thisVCHostActiveDirectory = new Hashtable();
      thisVcHostMultiPathInfo=new Hashtable();
      thisVcHostHbas=new Hashtable();
      thisVCHostGPUDetails=new Hashtable();
      lastRunTime = System.currentTimeMillis();
      thisEsxHostConnectionStatus = new Hashtable();
      this.hostDvsPortInfo=new Hashtable();
      hostVCLunsDetails=new Hashtable();

   }

   /**
    * Returns false only when an inline run times out or fails. True covers a skipped run, a run
    * already in progress, a run handed to the background runner, and an inline success. A run
    * starts when more than msecPerHour has passed since the index's last recorded attempt, or when
    * isBruteNeed is set and more than miniTimeOut has passed.
    */
   public boolean updateEsxMap(ESX3iInfo esx,boolean isBruteNeed) {
      this.esx = esx;
      this.reportingName = this.esx.reportingName;
      // checkForTimeout bases its deadline on lastRunTime, so it is set before anything else; a
      // value left from an earlier run would shorten the wait.
      lastRunTime = System.currentTimeMillis(); //must be here to start initial value

      String strVirtualCenterHostIp=esx.getVirtualCenterHostIp();
      String esxHostIp=esx.getEsxHostIp();
      String index="";
      // The index is the ESX address unless it is null, empty or "none", in which case the VC
      // address is used; doTheWork and main apply the same rule.
      if(esxHostIp == null || esxHostIp.length() ==0 || esxHostIp.equalsIgnoreCase("none")) {
              index=strVirtualCenterHostIp;
      }else{
         index=esxHostIp;
      }
      if(isDebugEnabled){
       System.out.println(" EsxHostMap updateEsxMap esxHost ="+esxHostIp+"\tstrVirtualCenterIp ="+strVirtualCenterHostIp+"\tindex ="+index);
      }

      // don't run this more than once per hour unless it is the first pass
      Vector mVec=(Vector)syncVecs.get(index);
		// Double-checked creation: the unlocked get is the fast path, and the second get under
		// syncFlag2 makes two threads racing on a new index share one lock Vector instead of each
		// storing their own.
		if(mVec==null){
			synchronized(syncFlag2){
				mVec=(Vector)syncVecs.get(index);
				if(mVec==null) {
					mVec=new Vector();
					syncVecs.put(index,mVec);
				}
			}
		}
      boolean doTheWork = false;
      // The throttle check, the in-progress check and the claim all run under the per-index lock,
      // so of two callers for the same index only one can add it to processingRPs.
      synchronized(mVec) {
      Long temp = (Long)(ht_lastUpdateHash.get(index));
      long lastTime = 0;
      if(temp != null) {
      		lastTime = temp.longValue();
      }
      // Worked example, taking msecPerMin and msecPerHour as a minute and an hour in milliseconds:
      // with the last attempt 10 minutes ago, a normal call is skipped, while an isBruteNeed call
      // runs because 10 minutes exceeds the 2-minute miniTimeOut. An index never seen has lastTime
      // 0, so diff is the full current time and the run starts.
      long diff = System.currentTimeMillis() - lastTime;
      if (diff > EgConfigInfo.msecPerHour || (isBruteNeed && diff > miniTimeOut)){
		// Still in processingRPs means an earlier claim for this index has not been released;
		// returning true avoids a second concurrent collection.
		if(processingRPs.contains(index)){
			System.out.println("EsxHostMap "+index+" is already in processing so return at "+new Date());
			return true;
		}
		if(!processingRPs.contains(index))
			processingRPs.add(index);
                doTheWork = true;
                // Stamping the time at claim, before any work, makes other callers inside the
                // throttle window skip while this run is still going; an inline run stamps it
                // again when it ends.
                ht_lastUpdateHash.put(index,new Long(System.currentTimeMillis()));
		}else{
			return true;
		}
	
		}
	   	if (doTheWork) {
                 configError = false;
                 // The background runner is used only after nameIpMap holds an entry for the
                 // index. The first collection therefore runs inline and its caller waits for real
                 // data, while later refreshes pass the index and its lock to EsxHostMapRunner and
                 // return true without waiting.
                 boolean isExternal = useRunner;
                 if(isExternal && !nameIpMap.containsKey(index)) isExternal = false;
                 if(isExternal){
                      //run in external thread...
                      new EsxHostMapRunner(esx,this,false,index,mVec);
                      
                      return true;
                 }else{
                     //first iteration runs inline
                     
                     EsxMapConnThread egThread = new EsxMapConnThread(esx,this,false);
	   		// The worker is built with its flag false here and true in doTheWork. checkForTimeout
	   		// blocks until the worker reports done, or returns false once lastRunTime plus
	   		// maxTimeOut has passed.
	   		boolean success = checkForTimeout(egThread);
	   		long currentTime2= System.currentTimeMillis();
                	// Recording the end time makes the throttle window count from when this
                	// attempt finished, whatever its outcome.
                	ht_lastUpdateHash.put(index,new Long(currentTime2));
                	
                	boolean isFailed = false;
                	// A run counts as failed when the index already has published addresses and
                	// the connection was flagged by a timeout. A worker that reported a false
                	// status only sets configError here; the status check below then sends it to
                	// the failure branch.
                	Hashtable ipMap = (Hashtable)(nameIpMap.get(index)) ;
                	if( (ipMap != null && ipMap.size()> 0) && vc != null && vc.isAnyTimeout) {
                		isFailed = true;
                		configError = true;
					}else if(!egThread.status){
                                            configError = true;
                        }
                	 

                	// Publishing needs three things: checkForTimeout returned before the deadline,
                	// no timeout was flagged on an already populated index, and the worker ended
                	// with done and status both true.
                	if (success && !isFailed) {
                		if(egThread.done && egThread.status == true){
                			 if(mVec != null){
                				 synchronized(mVec){
                					 // The claim is released inside the same lock that guards the
                					 // claim check, so a new run for this index cannot start until
                					 // every table below has been stored.
                					 processingRPs.remove(index);
                					 if(this.thisVcHostInfo != null ){
                						 // Each put replaces the whole table for the index with
                						 // this run's table, so hosts no longer returned by the VC
                						 // drop out of the cache.
                						 nameHostMap.put(index,thisVcHostInfo);
                					 }
                					 if(this.thisVcInfo != null ) {
                						 nameIpMap.put(index,thisVcInfo);
                					 }
                					 if(this.thisVcHwInfo != null ) {
                						 nameHwMap.put(index,thisVcHwInfo);
                					 }
                					 if(this.thisVcNetworkInfo != null ) {
                						 nameNetworkMap.put(index,thisVcNetworkInfo);
                					 }
                					 if(this.thisVcSwitchInfo != null ) {
                						 nameSwitchMap.put(index,thisVcSwitchInfo);
                					 }
                					 if(this.thisVcDistributedSwitchInfo != null ) {
                						 nameDistributedSwitchMap.put(index,thisVcDistributedSwitchInfo);
                					 }
                					 if(this.hostDvsPortInfo != null){
                						 nameDvsPortMap.put(index,hostDvsPortInfo);
                					 }

                					 if(this.thisVcStorageInfo != null ) {
                						 nameStorageMap.put(index,thisVcStorageInfo);
                					 }
                					 if(this.thisVcHostRefs != null ) {
                						 nameHostRefs.put(index,thisVcHostRefs);
                					 }
                					 if(this.thisVcAllHostRefs != null ) {
                						 nameHostAllRefs.put(index,thisVcAllHostRefs);
                					 }
                					 if(this.thisVchostNetworkRefs != null ) {
                						 hostNetworkRefs.put(index,thisVchostNetworkRefs);
                					 }
                					 if(this.thisVcHostDnsConfigInfo != null) {
                						 vcHostDnsConfigInfoHash.put(index,thisVcHostDnsConfigInfo);
                					 }
                					 if(this.thisVCEsxLunDetails != null ) {
                						 ht_EsxLunDetailsHash.put(index,thisVCEsxLunDetails);
                					 }

                					 if(this.thisVcHostDSRefs != null ) {
                						 hostDSRefs.put(index,thisVcHostDSRefs);
                					 }
                					 if(this.thisVChostCurrentTimeHash != null) {
                						 hostCurrentTimeHash.put(index,thisVChostCurrentTimeHash);
                					 }
                					 if(this.thisVCAndHostTimeHash!= null) {
                						 vcAndHostCurrentTimeHash.put(index,thisVCAndHostTimeHash);
                					 }
                					 if(this.thisVCvSanHostStatus!= null) {
                						 VCvSanHostStatusHash.put(index,thisVCvSanHostStatus);
                					 }
                					 if(this.thisVCHostActiveDirectory!= null) {
                						 hostActiveDirectory.put(index,thisVCHostActiveDirectory);
                					 }
                					 if(this.thisVcHostMultiPathInfo!= null) {
                						 hostMultiPathInfo.put(index,thisVcHostMultiPathInfo);
                					 }
                					 if(this.thisVcHostHbas!= null) {
                						 hostHbas.put(index,thisVcHostHbas);
                					 }

                					 if(this.thisVCHostGPUDetails!= null) {
                						 hostGPUDetailsHash.put(index,thisVCHostGPUDetails);
                					 }
                					 if(this.thisEsxHostConnectionStatus!= null){
                						 ht_EsxHostConnectionStatus.put(index,thisEsxHostConnectionStatus);
                					 }
                					 if(this.hostVCLunsDetails!= null){
                						 ht_VCLunsData.put(index,hostVCLunsDetails);
                					 }

                					 // After publishing, lastRunTime moves to now; with the claim
                					 // released, the next call is governed only by
                					 // ht_lastUpdateHash.
                					 lastRunTime =System.currentTimeMillis();
                				 }
                			 }else{
									processingRPs.remove(index);
									if(this.thisVcHostInfo != null ){
										nameHostMap.put(index,thisVcHostInfo);
									}
									if(this.thisVcInfo != null ) {
										nameIpMap.put(index,thisVcInfo);
									}
									if(this.thisVcHwInfo != null ) {
										nameHwMap.put(index,thisVcHwInfo);
									}
									if(this.thisVcNetworkInfo != null ) {
										nameNetworkMap.put(index,thisVcNetworkInfo);
									}
									if(this.thisVcSwitchInfo != null ) {
										nameSwitchMap.put(index,thisVcSwitchInfo);
									}
									if(this.thisVcDistributedSwitchInfo != null ) {
										nameDistributedSwitchMap.put(index,thisVcDistributedSwitchInfo);
									}

									if(this.hostDvsPortInfo != null){
										nameDvsPortMap.put(index,hostDvsPortInfo);
									}

									if(this.thisVcStorageInfo != null ) {
										nameStorageMap.put(index,thisVcStorageInfo);
									}
									if(this.thisVcHostRefs != null ) {
										nameHostRefs.put(index,thisVcHostRefs);
									}
									if(this.thisVcAllHostRefs != null ) {
										nameHostAllRefs.put(index,thisVcAllHostRefs);
									}
									if(this.thisVchostNetworkRefs != null ) {
										hostNetworkRefs.put(index,thisVchostNetworkRefs);
									}
									if(this.thisVcHostDnsConfigInfo != null) {
										vcHostDnsConfigInfoHash.put(index,thisVcHostDnsConfigInfo);
									}
									if(this.thisVCEsxLunDetails != null ) {
										ht_EsxLunDetailsHash.put(index,thisVCEsxLunDetails);
									}

									if(this.thisVcHostDSRefs != null ) {
										hostDSRefs.put(index,thisVcHostDSRefs);
									}
									if(this.thisVChostCurrentTimeHash != null) {
										hostCurrentTimeHash.put(index,thisVChostCurrentTimeHash);
									}
									if(this.thisVCAndHostTimeHash!= null) {
										vcAndHostCurrentTimeHash.put(index,thisVCAndHostTimeHash);
									}
									if(this.thisVCvSanHostStatus!= null) {
										VCvSanHostStatusHash.put(index,thisVCvSanHostStatus);
									}
									if(this.thisVCHostActiveDirectory!= null) {
										hostActiveDirectory.put(index,thisVCHostActiveDirectory);
									}
									if(this.thisVcHostMultiPathInfo!= null) {
										hostMultiPathInfo.put(index,thisVcHostMultiPathInfo);
									}
									if(this.thisVcHostHbas!= null) {
										hostHbas.put(index,thisVcHostHbas);
									}

									if(this.thisVCHostGPUDetails!= null) {
										hostGPUDetailsHash.put(index,thisVCHostGPUDetails);
									}
									if(this.thisEsxHostConnectionStatus!= null){
										ht_EsxHostConnectionStatus.put(index,thisEsxHostConnectionStatus);
									}
									if(this.hostVCLunsDetails!= null){
										ht_VCLunsData.put(index,hostVCLunsDetails);
									}

									lastRunTime =System.currentTimeMillis();
							}//mVec==null
                			 // finish clears vcHelper, so the next collection needs
                			 // getEsxConnection to set it again before toMonitorVmPerformance can
                			 // query anything.
                			 finish();
                			 return true;
                		}
                		else {
		                         // The worker finished in time but reported failure: only the
		                         // claim is released, the static tables keep the previous run's
		                         // data, and false tells the caller this refresh failed.
		                         if(mVec != null){
		                        	 synchronized(mVec){
	                        		 processingRPs.remove(index);

		                        	 }
		                         }else{
		                        	 processingRPs.remove(index);
									 lastRunTime =System.currentTimeMillis();
		                         }
		                         finish();
		                         return false;
                		}
                	}else{
                		// Timeout, or a flagged timeout on a populated index: the claim is
                		// released so a call after the throttle window can retry, the cached
                		// tables stay as they were, and false is returned.
                		System.out.println("[" + getClass().getName() + "]" + " Connection timedout with the Esxserver [" + index + "] ");
		                         if(mVec != null){
		                        	 synchronized(mVec){
	                        		 processingRPs.remove(index);
		                        	 lastRunTime =System.currentTimeMillis();
		                        	 }
		                         }else{
		                        	 processingRPs.remove(index);
									 lastRunTime =System.currentTimeMillis();
		                         }

		                         finish();
		                         return false;
                		}
                }//generic EsxHostMapRunner
            }else {
            	thisVcHostInfo =new Hashtable();
                thisVcInfo =new Hashtable();
                thisVcHwInfo= new Hashtable();
                thisVcNetworkInfo= new Hashtable();
                thisVcHostRefs=new Hashtable();
                thisVcAllHostRefs=new Hashtable();
                thisVcHostDnsConfigInfo= new Hashtable();
                thisVchostNetworkRefs=new Hashtable();
                thisVcHostDSRefs = new Hashtable();
                thisVCEsxLunDetails=new Hashtable();
                thisVChostCurrentTimeHash=new Hashtable();
                thisVCAndHostTimeHash=new Hashtable();
                thisVCvSanHostStatus= new Hashtable();
                thisVCHostActiveDirectory = new Hashtable();
                thisVcHostMultiPathInfo=new Hashtable();
                thisVcHostHbas=new Hashtable();
                thisVcStorageInfo = new Hashtable();
                thisVCHostGPUDetails=new Hashtable();
                thisEsxHostConnectionStatus = new Hashtable();
                this.hostDvsPortInfo=new Hashtable();
                this.hostVCLunsDetails=new Hashtable();
    		return true;
    	}
      }


   /**
    * This is the entry point used by the background runner. It collects with the worker flag set,
    * then publishes under syncFlag2 when the worker finished in time and reported success.
    */
   public void doTheWork() {
      // These aliases refer to the static tables themselves, so every put below writes the shared
      // caches directly.
      Hashtable hostMap=this.nameHostMap;
      Hashtable ipMap=this.nameIpMap;
      Hashtable hwMap=this.nameHwMap;
      Hashtable networkMap=this.nameNetworkMap;
      Hashtable switchMap=(Hashtable)this.nameSwitchMap;
      Hashtable vcDistributedSwitchMap =(Hashtable)(this.nameDistributedSwitchMap);
      Hashtable vcDvsPortMap =(Hashtable)(this.nameDvsPortMap);

      Hashtable storageMap=this.nameStorageMap;
      Hashtable hostRefs=this.nameHostRefs;
      Hashtable hostAllRefs=this.nameHostAllRefs;

      Hashtable hostHbas=this.hostHbas;
      Hashtable multiPathInfo=this.hostMultiPathInfo;
      
      Hashtable dnsConfigInfoHash=this.vcHostDnsConfigInfoHash;
      Hashtable ht_EsxLunDetails=this.ht_EsxLunDetailsHash;
	  Hashtable ht_currentTimeHash = this.hostCurrentTimeHash;
	  Hashtable vcAndHostHash = this.vcAndHostCurrentTimeHash;

      Hashtable vCvsanHostStatus=(Hashtable) VCvSanHostStatusHash;
      Hashtable vcHostActiveDirectory = this.hostActiveDirectory;
      Hashtable vcHostGPUDetails= (Hashtable)hostGPUDetailsHash;
      Hashtable esxHostConnectionStatus = this.ht_EsxHostConnectionStatus;
      Hashtable hostLunsDetails=this.ht_VCLunsData;

      // The index follows the same rule as in updateEsxMap, so this run publishes under the same
      // key.
      String strVirtualCenterHostIp=esx.getVirtualCenterHostIp();
      String esxHostIp=esx.getEsxHostIp();
      String index="";
      if(esxHostIp == null || esxHostIp.length() ==0 || esxHostIp.equalsIgnoreCase("none")) {
              index=strVirtualCenterHostIp;
      }else{
              index=esxHostIp;
      }

      // Passing true marks this as the runner-side collection; the inline path in updateEsxMap
      // passes false. The instance must already hold the esx set by updateEsxMap.
      EsxMapConnThread egThread = new EsxMapConnThread(esx,this,true);
      boolean success = checkForTimeout(egThread);
      long currentTime = System.currentTimeMillis(); //set value for future ...
      // The time is stored whatever the outcome, so a timed-out or failed runner attempt still
      // waits out the throttle window before the next one.
      ht_lastUpdateHash.put(index,new Long(currentTime));
      if ( (success)  ) {
        if(egThread.done && egThread.status){
          // Like the inline path, this publishes only when the worker finished and reported
          // success. All tables for the key are swapped in one synchronized block.
          synchronized (this.syncFlag2) {
             // Hashtable rejects null values, so each per-run field must hold a table when this
             // block runs; toMonitorVmPerformance and the constructor both set all of them.
             // Holding syncFlag2 keeps this swap from interleaving with another doTheWork swap.
             hostMap.put(index,thisVcHostInfo);
             ipMap.put(index,thisVcInfo);
             hwMap.put(index, thisVcHwInfo);
             networkMap.put(index, thisVcNetworkInfo);
             switchMap.put(index,thisVcSwitchInfo);

             vcDistributedSwitchMap.put(index, this.thisVcDistributedSwitchInfo);
             vcDvsPortMap.put(index, this.hostDvsPortInfo);

             storageMap.put(index, thisVcStorageInfo);
             hostRefs.put(index,thisVcHostRefs);
             hostAllRefs.put(index, this.thisVcAllHostRefs);

             dnsConfigInfoHash.put(index, thisVcHostDnsConfigInfo);
             hostNetworkRefs.put(index, thisVchostNetworkRefs);
             hostDSRefs.put(index, thisVcHostDSRefs);

             ht_EsxLunDetails.put(index, thisVCEsxLunDetails);
             multiPathInfo.put(index, thisVcHostMultiPathInfo);
             hostHbas.put(index, thisVcHostHbas);
             ht_currentTimeHash.put(index, this.thisVChostCurrentTimeHash);
             vcAndHostHash.put(index, this.thisVCAndHostTimeHash);
             vCvsanHostStatus.put(index,this.thisVCvSanHostStatus);
             vcHostActiveDirectory.put(index, this.thisVCHostActiveDirectory);

             vcHostGPUDetails.put(index, this.thisVCHostGPUDetails);
             esxHostConnectionStatus.put(index,this.thisEsxHostConnectionStatus);
             hostLunsDetails.put(index, this.hostVCLunsDetails);
             }
          }
          else {
             synchronized (this.syncFlag2) {}
          }
       }
       else {
          synchronized (this.syncFlag2) {}
       }
      // The helper is cleared whether or not anything was published.
      finish();

   }

   // Collects the host details from the VC or ESX server into the per-run tables
   public void toMonitorVmPerformance(boolean isBruteNeed){
    // An exception not caught by a per-step handler, including a missing vcHelper at the version
    // call, ends the whole collection in the outer catch. Entries already stored for hosts handled
    // before the failure stay in the per-run fields.
    try{ 
         String strVirtualCenterHostIp=esx.getVirtualCenterHostIp();
         String esxHostIp=esx.getEsxHostIp();
         System.out.println(new Date()+" [EsxHostMap] starts  for esxhost ="+esxHostIp+"\tvc="+strVirtualCenterHostIp);
         boolean isDirectEsxTranslation=false; // request coming from DIRECT Esx or through Vc
         // isDirectEsxTranslation: no VC address, so the connection goes straight to an ESX host.
         // isItVCComp: no ESX address, so every host the VC knows is wanted. When neither is set,
         // one ESX host is reached through a VC and resolved to a single reference below.
         if(strVirtualCenterHostIp == null || strVirtualCenterHostIp.length() == 0 || strVirtualCenterHostIp.equalsIgnoreCase("none") ) {
           isDirectEsxTranslation = true; // request coming from DIRECT ESX
         }
         boolean isItVCComp=false;
         if(esxHostIp == null || esxHostIp.length() ==0 || esxHostIp.equalsIgnoreCase("none")) {
             isItVCComp=true;
         }

         if(isDebugEnabled){
		System.out.println(new Date()+" [EsxHostMap] starts  for esxhost ="+esxHostIp+"\tvc="+strVirtualCenterHostIp+"\tisItVCComp ="+isItVCComp);
         }

         // All per-run tables are replaced with new ones, so tables published by an earlier run on
         // this instance are left untouched.
         thisVcInfo =new Hashtable();
         thisVcHostInfo =new Hashtable();
         thisVcHwInfo= new Hashtable();
         thisVcNetworkInfo= new Hashtable();
         thisVcHostRefs=new Hashtable();
         this.thisVcAllHostRefs = new Hashtable();
         thisVcHostDnsConfigInfo= new Hashtable();
         thisVcSwitchInfo=new Hashtable();
         thisVcDistributedSwitchInfo=new Hashtable();
         thisVcStorageInfo=new Hashtable();
         thisVchostNetworkRefs=new Hashtable(); 
         thisVcHostDSRefs = new Hashtable();
         thisVCEsxLunDetails=new Hashtable(); 
         thisVChostCurrentTimeHash=new Hashtable(); 
         thisVCAndHostTimeHash=new Hashtable(); 
         thisVCvSanHostStatus=new Hashtable(); 
         thisVCHostActiveDirectory = new Hashtable();
         thisVcHostMultiPathInfo=new Hashtable(); 
         thisVcHostHbas=new Hashtable(); 
         thisVCHostGPUDetails=new Hashtable(); 
         thisEsxHostConnectionStatus = new Hashtable();
         this.hostDvsPortInfo=new Hashtable();
         this.hostVCLunsDetails = new Hashtable();

         lastRunTime=System.currentTimeMillis();
         // When the version string is null or empty, the default field list below is used as is,
         // and vcVersion keeps its previous value, which is zero on a new instance.
         String version=  vcHelper.getVersion();
         String serviceType= "HostSystem";
         // Each property path requested here becomes a key in the per-host property table below,
         // and a handler runs only for the names that came back.
         String[]  fields= new String[]{"network","name","runtime.connectionState","config.consoleReservation.serviceConsoleReserved","config.network.dnsConfig.domainName","config.network.dnsConfig.address", "config.fileSystemVolume.mountInfo", "config.network.dnsConfig.searchDomain",
				  "config.network.dnsConfig.virtualNicDevice","config.network.consoleVnic","config.network.vnic","config.network.pnic","config.network.portgroup","config.network.vswitch","config.network.dnsConfig.hostName","config.storageDevice.multipathInfo.lun","config.multipathState.path", "config.storageDevice.plugStoreTopology.path","config.storageDevice.hostBusAdapter","config.adminDisabled", "hardware.memorySize", "summary.hardware.cpuMhz", "summary.hardware.numCpuThreads", "summary.hardware.numCpuCores", "config.storageDevice.scsiLun" ,"datastore", "configManager.dateTimeSystem","hardware.cpuPkg" };

            if (version != null && version.length() > 0) {
              // Only the first three characters are parsed, so "6.7.0" gives 6.7 and "5.5" gives
              // 5.5. A parse failure is logged and leaves vcVersion at its old value, which then
              // chooses the field list.
              version = version.substring(0,3);
              try{
                vcVersion = Float.parseFloat(version);
              }catch(Exception e) {
                System.out.println("EsxHostMap - Exception in parsing the version");
                e.printStackTrace();
              }
              // For a whole-VC view, the list drops service console reservation, virtual NIC
              // device, portgroups, vswitches and thread count, and adds proxy switches. From 4.0
              // it adds SCSI LUNs, and from 5.5 the vSAN objects. Later version tests overwrite
              // earlier ones, so the highest matching list wins.
              if(isItVCComp) {
                  fields= new String[]{"name","network","runtime.connectionState","config.network.dnsConfig.domainName","config.network.dnsConfig.address", "config.fileSystemVolume.mountInfo",  "config.multipathState.path", "config.storageDevice.plugStoreTopology.path","config.storageDevice.hostBusAdapter","config.storageDevice.multipathInfo.lun",
					"config.network.dnsConfig.searchDomain","config.network.proxySwitch","config.network.consoleVnic","config.network.vnic","config.network.pnic","config.network.dnsConfig.hostName","config.adminDisabled", "hardware.memorySize", "summary.hardware.cpuMhz", "summary.hardware.numCpuCores" , "datastore","configManager.dateTimeSystem","hardware.cpuPkg" };
                  if (vcVersion >= 4.0) {
                    fields= new String[]{"name","network","runtime.connectionState","config.network.dnsConfig.domainName","config.network.dnsConfig.address", "config.fileSystemVolume.mountInfo", "config.multipathState.path", "config.storageDevice.plugStoreTopology.path","config.storageDevice.hostBusAdapter","config.storageDevice.multipathInfo.lun",
					"config.network.dnsConfig.searchDomain","config.network.proxySwitch","config.network.consoleVnic","config.network.vnic","config.network.pnic","config.network.dnsConfig.hostName","config.adminDisabled","hardware.memorySize", "summary.hardware.cpuMhz", "summary.hardware.numCpuCores" , "datastore","config.storageDevice.scsiLun", "configManager.dateTimeSystem","hardware.cpuPkg" };                     
                  }
                  if (vcVersion >= 5.5) {                    
                      fields= new String[]{"name","network","runtime.connectionState","config.network.dnsConfig.domainName","config.network.dnsConfig.address", "config.fileSystemVolume.mountInfo", "config.multipathState.path", "config.storageDevice.plugStoreTopology.path","config.storageDevice.hostBusAdapter","config.storageDevice.multipathInfo.lun",
					"config.network.dnsConfig.searchDomain","config.network.proxySwitch","config.network.consoleVnic","config.network.vnic","config.network.pnic","config.network.dnsConfig.hostName","config.adminDisabled", "hardware.memorySize", "summary.hardware.cpuMhz", "summary.hardware.numCpuCores" , "datastore","config.storageDevice.scsiLun" ,"configManager.vsanSystem","config.vsanHostConfig","configManager.vsanInternalSystem","configManager.dateTimeSystem","hardware.cpuPkg" };                       
                  }
              }else{ 
                  // For a single-host view, 4.0 adds proxy switches, 4.1 adds the authentication
                  // store read for the Active Directory domain, and 5.5 adds vSAN and graphics
                  // information.
                  if (vcVersion >= 4.0){
                    fields= new String[]{"network","name","runtime.connectionState","config.consoleReservation.serviceConsoleReserved","config.network.dnsConfig.domainName","config.network.dnsConfig.address", "config.fileSystemVolume.mountInfo", "config.network.dnsConfig.searchDomain",
						"config.network.dnsConfig.virtualNicDevice","config.network.consoleVnic","config.network.vnic","config.network.pnic","config.network.portgroup","config.network.vswitch","config.network.proxySwitch","config.network.dnsConfig.hostName","config.storageDevice.multipathInfo.lun","config.adminDisabled", "hardware.memorySize", "summary.hardware.cpuMhz", "summary.hardware.numCpuThreads", "summary.hardware.numCpuCores" , "config.storageDevice.scsiLun" , "config.multipathState.path", "config.storageDevice.hostBusAdapter","config.storageDevice.plugStoreTopology.path","datastore","configManager.dateTimeSystem", "hardware.cpuPkg"};
                  }
                  if (vcVersion >= 4.1){
                    fields= new String[]{"network","name","runtime.connectionState","config.consoleReservation.serviceConsoleReserved","config.network.dnsConfig.domainName","config.network.dnsConfig.address", "config.fileSystemVolume.mountInfo", "config.network.dnsConfig.searchDomain",
						"config.network.dnsConfig.virtualNicDevice","config.network.consoleVnic","config.network.vnic","config.network.pnic","config.network.portgroup","config.network.vswitch","config.network.proxySwitch","config.network.dnsConfig.hostName","config.storageDevice.multipathInfo.lun","config.adminDisabled", "hardware.memorySize", "summary.hardware.cpuMhz", "summary.hardware.numCpuThreads", "summary.hardware.numCpuCores" , "config.storageDevice.scsiLun" , "config.multipathState.path", "config.storageDevice.hostBusAdapter","config.storageDevice.plugStoreTopology.path","datastore","configManager.dateTimeSystem","config.authenticationManagerInfo.authConfig","hardware.cpuPkg"};
                  }
                  if (vcVersion >= 5.5){
                    fields= new String[]{"network","name","runtime.connectionState","config.consoleReservation.serviceConsoleReserved","config.network.dnsConfig.domainName","config.network.dnsConfig.address", "config.fileSystemVolume.mountInfo", "config.network.dnsConfig.searchDomain",
						"config.network.dnsConfig.virtualNicDevice","config.network.consoleVnic","config.network.vnic","config.network.pnic","config.network.portgroup","config.network.vswitch","config.network.proxySwitch","config.network.dnsConfig.hostName","config.storageDevice.multipathInfo.lun","config.adminDisabled", "hardware.memorySize", "summary.hardware.cpuMhz", 					
						"summary.hardware.numCpuThreads", "summary.hardware.numCpuCores" ,"config.storageDevice.scsiLun" , "config.multipathState.path", "config.storageDevice.hostBusAdapter","config.storageDevice.plugStoreTopology.path","datastore","configManager.dateTimeSystem","config.authenticationManagerInfo.authConfig","config.vsanHostConfig","configManager.vsanInternalSystem" ,"configManager.vsanSystem","config.graphicsInfo","hardware.cpuPkg"};
                  }
              }
         } 
         if(isDebugEnabled){
               System.out.println(" [EsxHostMap] esxhost ="+esxHostIp+"\tvc="+strVirtualCenterHostIp+"\tisItVCComp ="+isItVCComp+"\tversion ="+version);
         }
         ObjectContent[] ocary= null;

        // Whole-VC and direct-ESX runs fetch every HostSystem the connection can see. For one host
        // through a VC, the host is resolved to its reference first and only that object is
        // fetched. A null ocary, from a missing helper or an unresolved host, leads to the log
        // line at the end and leaves every per-run table empty.
        if(isItVCComp||isDirectEsxTranslation) {
            if(vcHelper != null) {                
                ocary = vcHelper.getObjectContent(serviceType, fields);
            }
        }else{
            if(isDebugEnabled){
                System.out.println(" [EsxHostMap] calling getvSphereHostMoRef for "+esxHostIp+"  at"+new Date());
            }
            // The VC address is the cache scope for the reference lookup, so the same ESX address
            // seen through two VCs is cached twice.
            String esxIndex=esx.getVirtualCenterHostIp();
            if(isDebugEnabled){
                System.out.println("[EsxHostMap] EsxHostIndex is "+esxIndex);
            }
            ManagedObjectReference	mor=	this.getvSphereHostMoRef(esxHostIp,esxIndex);
            if(isDebugEnabled){
                System.out.println(" [EsxHostMap] hostRef ="+mor);
            }
            if(mor!= null) {
                     ManagedObjectReference[] mrfs= new ManagedObjectReference[1];
					 mrfs[0]=mor;
                     if(vcHelper != null){
                         ocary = vcHelper.getObjectContentForSpecifiedMorefs(serviceType, mrfs, fields);
                     }
            }
        }
        if(isDebugEnabled){
               System.out.println(" [EsxHostMap] esxhost ="+esxHostIp+"\tvc="+strVirtualCenterHostIp+"\tocary ="+ocary+"\tat "+new Date());
        }

         lastRunTime=System.currentTimeMillis();
         // network names by reference value, shared across all hosts of this run
         Hashtable configInfoHash = new Hashtable();
		 
         if(ocary != null && ocary.length > 0){
            System.out.println(new Date()+" [EsxHostMap] esxhost ="+esxHostIp+"\tvc="+strVirtualCenterHostIp+" total hosts ="+ocary.length);
                // Each ObjectContent is one host. Its working tables are created inside the loop
                // and at the end stored into the per-run tables under the host's name.
                for(int j = 0; j <  ocary.length; j++) {
		             lastRunTime=System.currentTimeMillis();
        	         List props = ocary[j].getPropSet();
		             ManagedObjectReference  mor = ocary[j].getObj();
                     lastRunTime=System.currentTimeMillis();
                	 String esxHostName=null;					
					 String esxStatus=null;
                     String hostIp="";
                     String hostName="";
                     String myIp="";

                     // Per-host results: network reference value to name, DNS description lines,
                     // canonical LUN name to details, and datastore references. The time, vSAN and
                     // graphics values stay null unless their properties came back and, where
                     // required, the host is connected.
                     Hashtable networkMapHash=new Hashtable();
                     ArrayList dnsInfoList=new ArrayList();
                     Hashtable esxLunDetails=new Hashtable();
                     ArrayList hostDSRefs = new ArrayList();
                     XMLGregorianCalendar currentEsxHostTime = null;
                     XMLGregorianCalendar currentVcTime = null;
                     Hashtable vSanHostStatus = null;
                     boolean isvSanEnabled = false;
                     Hashtable graphicsInfoMap = null;

 	                 if(props!=null)
                     {
                         int numElements = props.size();
                         ArrayList addrList=new ArrayList();

                         // hardware info...
                         ArrayList hwList=new ArrayList(3);
                         // The -5 placeholders mark values not returned. Slot 0 starts as a Long
                         // but is replaced by the Integer read from summary.hardware.cpuMhz, so
                         // readers should not assume one boxed type for it.
                         ArrayList hosDetailsList =new ArrayList(4);
                         hosDetailsList.add(new Long(-5L)); // cpuMhz
                         hosDetailsList.add(new Long(-5L)); // memorySize
                         hosDetailsList.add(new Integer(-5)); // numCpuCores
                         hosDetailsList.add(new String("-5")); // admin state

                         hwList.add( new Integer(-5)); // cpuMhz
                         hwList.add( new Integer(-5)); // numCpuCores
                         hwList.add( new Long(-5L)); // service console reservation
                         hwList.add( new Integer(-5)); // numCpuThreads
                         hwList.add( new Integer(-5)); // cpu packages

		           		 String virtualNicDeviceInfo= "-";
		           		 Hashtable pnicInfo = new Hashtable();
			             Hashtable vswInfoHash = new Hashtable();
		                 Hashtable dvsInfoHash = new Hashtable();
			             // vswitch <-> portgroups
			             Hashtable switchInfoHash = new Hashtable();
			             Hashtable allSwitchData = new Hashtable();
				         Hashtable esxVolMountInfo=new Hashtable();
				         Hashtable esxHosthbas =new Hashtable();
                         // multiPathStateInfo maps a path name to its state string;
                         // esxHostmultipaths maps a path display name to its info table.
                         Hashtable<String,String> multiPathStateInfo = new Hashtable<String,String>();
                         Hashtable esxHostmultipaths=new Hashtable();
                         // property name <-> collected values
                         Hashtable iSCSiLuns=new Hashtable();
                         Hashtable<String,String> vsanSCSIDisk = new Hashtable<String,String>();
                         String joinedDomain = "";
                         // multipath name <-> lun key
                         Hashtable pathToLunKey = new Hashtable();
                         // lunKeyToName maps the SCSI disk key suffix to the LUN's canonical name;
                         // together with pathToLunKey it links a multipath path to the canonical
                         // name of its LUN.
                         Hashtable lunKeyToName = new Hashtable();

	                     // Values are grouped by property name in arrival order, with null values
	                     // skipped, and each handler below reads the first value of its list.
	                     // lastRunTime is refreshed here and in many later steps, but
	                     // checkForTimeout fixes its deadline on entry, so these refreshes do not
	                     // extend a wait already running.
	                     for (int i=0 ; i < numElements ; i++){
    	                    lastRunTime=System.currentTimeMillis();
         			        String pName = ((DynamicProperty) props.get(i)).getName();
            		        if(pName != null ) {
                               ArrayList alApl = (ArrayList)iSCSiLuns.get(pName);
				               if(alApl == null)
                    	          alApl = new ArrayList();

          				       Object pVal = ((DynamicProperty) props.get(i)).getVal();
                       	       if(pVal != null) alApl.add(pVal);
		         			   iSCSiLuns.put(pName,alApl);
        			        }
			             }	

	                if(iSCSiLuns != null && iSCSiLuns.size() > 0) {

                        // The connection state enum is kept as its string form. Several later
                        // steps run only when it equals "connected", ignoring case, and the full
                        // per-host tables are stored only then.
                        if(iSCSiLuns.containsKey("runtime.connectionState")){
                            HostSystemConnectionState conState=(HostSystemConnectionState)((ArrayList)iSCSiLuns.get("runtime.connectionState")).get(0);
				            if(conState != null) { 
                                esxStatus=conState+"";
                            }
          	            }
	                    // The name falls back to a direct property read when the bulk result held
	                    // null; a host still without a name contributes nothing to the per-run
	                    // tables.
	                    if(iSCSiLuns.containsKey("name")){
                            ArrayList temlistArray=(ArrayList)iSCSiLuns.get("name");
                            if( temlistArray != null) {
                                esxHostName= (String)temlistArray.get(0);
                            }
                            try{
                                if(esxHostName == null && vcHelper != null) {
                                    esxHostName = (String)vcHelper.getDynamicProperty(mor,"name");
                                }
                            }catch(Exception e) {
				            }
                        }
                        //network
                	    if(iSCSiLuns.containsKey("network")){
            			    // Each network reference's name is read at most once per run:
            			    // configInfoHash caches names by reference value across hosts, so a
            			    // network shared by many hosts costs one remote call. A failed lookup
            			    // is swallowed and that network is left out.
            			    ArrayOfManagedObjectReference aomr = (ArrayOfManagedObjectReference)((ArrayList)iSCSiLuns.get("network")).get(0);
				            if(aomr != null) {
                                List nilist = aomr.getManagedObjectReference();
                                if(nilist != null) {
                                    int nilstSize = nilist.size();
                                	for(int k =0; k < nilstSize; k++) {
                                   		ManagedObjectReference netMor = (ManagedObjectReference)nilist.get(k);
                                        if(netMor != null) {
                                            try{
     						                    String network = null;
     							      		    if(configInfoHash.containsKey(netMor.getValue()) ) {
                                                    network = (String)configInfoHash.get(netMor.getValue());
                                                }else{
     							      		        if(vcHelper != null ){
         									            network=(String)vcHelper.getDynamicProperty(netMor,"name");
									                }
     							      			    if(network != null ) {
                                                        configInfoHash.put(netMor.getValue(),network);
								      			    }
     	                                        }
     							      		    if(network != null) 
                                                    networkMapHash.put(netMor.getValue(),network);
                                            }catch(Exception e) {
				                            }
                                        }//If
       	                            }//for nilist
                                }//if nilist !=null
                            }//if aomr != null
     					}
                        // Datastore references are collected as objects and deduplicated before
                        // being stored under the host reference.
                        if(iSCSiLuns.containsKey("datastore")){
            				ArrayOfManagedObjectReference aomrN = (ArrayOfManagedObjectReference)((ArrayList)iSCSiLuns.get("datastore")).get(0);
						    if(aomrN != null) {
                                List nilistN = aomrN.getManagedObjectReference();
                                if(nilistN != null) {
                                    int nilstSizeN = nilistN.size();
                                	for(int k =0; k < nilstSizeN; k++) {
                                   		ManagedObjectReference netMor = (ManagedObjectReference)nilistN.get(k);
                                        if(netMor != null) {
                                            hostDSRefs.add(netMor);
                                        }
                                    }//for
				                }//if
				            }//if aomrN!= null
					    }//if datastores
                        // for HostName
                        if(iSCSiLuns.containsKey("config.network.dnsConfig.hostName")){
                            // The DNS host name, or its direct-read fallback, becomes a candidate
                            // address, and its DNS line shows "-" when it is still null.
                            hostName= (String)((ArrayList)iSCSiLuns.get("config.network.dnsConfig.hostName")).get(0);
                            try{
                                if(hostName == null && vcHelper != null) {
                                    hostName = (String)vcHelper.getDynamicProperty(mor,"config.network.dnsConfig.hostName");
                                }
                            }catch(Exception e) {	}
           				    if(hostName != null ) {
                                addrList.add(hostName);
       	                    }
                            dnsInfoList.add("hostName :"+checkVal(hostName) );
                        }
                        if(isDebugEnabled){
           				    System.out.println(" [EsxHostMap] esxHostName ="+hostName);
                        }
                        // for Address
                        if(iSCSiLuns.containsKey("config.network.dnsConfig.address")){
     					    ArrayOfString addS = (ArrayOfString)((ArrayList)iSCSiLuns.get("config.network.dnsConfig.address")).get(0);
     					    List address = null;
     					    if(addS != null) {
     	                        address = addS.getString();
     					    }
     					    if(address != null) {
     						    int	addsSize=address.size();
     						    String addStr= "";
     						    for(int k = 0; k <	addsSize; k++) {
                                    lastRunTime=System.currentTimeMillis();
     							    if(addStr.length() == 0 ) {
     								    addStr = (String)address.get(k);
     							    }else{
     								    addStr += ","+(String)address.get(k);
     							    }
     						    }//For
                                dnsInfoList.add("address :"+checkVal(addStr) );
						    }//address !=	null	
  					    }//if 

					    // for volumeInfo
					    if(iSCSiLuns.containsKey("config.fileSystemVolume.mountInfo")){
						    // Maps each volume name to the last segment of its mount path, so
						    // "/vmfs/volumes/abc" gives "abc". A path whose only slash is at the
						    // start, or one ending in a slash, leaves the segment empty, and the
						    // volume is stored with "".
						    ArrayList temlistArraya=(ArrayList)iSCSiLuns.get("config.fileSystemVolume.mountInfo");
						    if(temlistArraya != null && temlistArraya.size() > 0) {
       						    ArrayOfHostFileSystemMountInfo aohfsmis = (ArrayOfHostFileSystemMountInfo )temlistArraya.get(0);
							    if (aohfsmis != null)  {
								    List hfsmis=aohfsmis.getHostFileSystemMountInfo();
								    if(hfsmis != null) {
									    int hfSize=hfsmis.size();
									    for(int k = 0; k < hfSize; k++) {
    						 			    String strMountPoint="";
    									    String cName="";
    									    HostMountInfo mountInfo = ((HostFileSystemMountInfo)hfsmis.get(k)).getMountInfo();
    									    if(mountInfo != null) {
    										    String mPath =	mountInfo.getPath();
    										    if(mPath != null )	{
    											    int index1 = mPath.lastIndexOf("/");
    											    if ( index1 > 0 && mPath.length() > 0 && (index1+1) < mPath.length() ) {
    								         		    strMountPoint = mPath.substring(index1+1,mPath.length());
    											    }
    										    }
    					 				    }
    									    HostFileSystemVolume volumeInfo= (((HostFileSystemMountInfo)hfsmis.get(k)).getVolume());
    									    if(volumeInfo != null ) {
                                                cName = volumeInfo.getName();
    									    }
                                            if(cName != null && strMountPoint != null) {
                                                esxVolMountInfo.put(cName,strMountPoint);
                                            }
    								    }
    				                }   
    					        }
    					    }//if 
    			        }
					    // for domainName
					    if(iSCSiLuns.containsKey("config.network.dnsConfig.domainName")){
     					    // When both are non-empty, host name and domain join into a fully
     					    // qualified candidate, so "esx1" and "lab.local" give
     					    // "esx1.lab.local". This relies on hostName being read earlier, which
     					    // the order of these handlers ensures.
     					    String domainName = (String)((ArrayList)iSCSiLuns.get("config.network.dnsConfig.domainName")).get(0);
     					    dnsInfoList.add("domainName :"+checkVal(domainName));
						    if(hostName != null && hostName.length() > 0 && domainName != null && domainName.length() > 0 ) {
     						    addrList.add(hostName+"."+domainName );
     					    }
    			        }//if
                 							
					    // for searchDomain
			            if(iSCSiLuns.containsKey("config.network.dnsConfig.searchDomain")){
			        	    // Search domains are joined with a comma after each one, so
			        	    // ["a.local","b.local"] gives "a.local,b.local,"; an absent or empty
			        	    // list gives "-".
			        	    ArrayOfString sAs = (ArrayOfString)((ArrayList)iSCSiLuns.get("config.network.dnsConfig.searchDomain")).get(0);
						    List searchArray = null;
						    if(sAs != null) {
							    searchArray	= sAs.getString(); 
						    }
						    String	searchDomainStr;
						    if( searchArray == null || searchArray.size() ==	0) {
							    searchDomainStr= "-";
						    }else{
							    searchDomainStr= "";
							    for(int	k=0;k<searchArray.size();k++)	{
								    searchDomainStr += (String)searchArray.get(k)+",";
							    }
						    }
						    dnsInfoList.add("searchDomain :"+searchDomainStr );
			            }//if	
			            // for virtualNicDevice
             		    if(iSCSiLuns.containsKey("config.network.dnsConfig.virtualNicDevice")){
             		        // Only the first value is kept; if the property is absent, the "-"
             		        // default is what the final DNS line shows.
             		        ArrayList vnicDevice = (ArrayList)iSCSiLuns.get("config.network.dnsConfig.virtualNicDevice");
						    if(vnicDevice != null && vnicDevice.size() >= 1) {
							    virtualNicDeviceInfo= (String)vnicDevice.get(0);
						    }
             		    }
								
					    // for consoleVnic
					    if(iSCSiLuns.containsKey("config.network.consoleVnic")){
              	            // Service console NIC addresses: link-local 169.254 addresses are
              	            // skipped, the address on vmk0 is held in myIp to be placed first
              	            // later, and the rest become candidate addresses.
              	            ArrayOfHostVirtualNic aovn = (ArrayOfHostVirtualNic)((ArrayList)iSCSiLuns.get("config.network.consoleVnic")).get(0);
				            List cVnicDevice = null;
                            if(aovn != null) {
                                cVnicDevice =  aovn.getHostVirtualNic();
                            }
				            if(cVnicDevice != null ) {
							    for(int x =0; x<cVnicDevice.size();x++ ) {
						  		    String dName= ((HostVirtualNic)cVnicDevice.get(x)).getDevice();
						  		    HostVirtualNicSpec nicSpec=((HostVirtualNic)cVnicDevice.get(x)).getSpec();
								    if(nicSpec != null) {
									    HostIpConfig 	ipConfig=nicSpec.getIp();
									    if(ipConfig != null) {
										    hostIp=ipConfig.getIpAddress();
                                            if(hostIp != null && !hostIp.startsWith("169.254")) {
											    if(dName.equalsIgnoreCase("vmk0")) {
												    myIp=hostIp.trim();
											    }else{
												    addrList.add(hostIp.trim());
											    }
        								    }
                                        }
                                    }//If netSpec
                      		    }//for	
				            }
                        }
								
                        if(isDebugEnabled){
			                System.out.println(" [EsxHostMap] esxHostIp 1 ="+hostIp);
                        }						  
  			            // for vswitch(multiple objects)
  			            if(iSCSiLuns.containsKey("config.network.vswitch")){
       					    // Each vswitch name maps to [portgroups, pnics] from the switch
       					    // itself, with an empty list standing in for a missing or empty one.
       					    // Later code relies on exactly two entries being there before it
       					    // appends the portgroup keys.
       					    ArrayOfHostVirtualSwitch aov = (ArrayOfHostVirtualSwitch)((ArrayList)iSCSiLuns.get("config.network.vswitch")).get(0);
  						    List hVswitch = null;
						    if(aov != null) {
							    hVswitch = aov.getHostVirtualSwitch();
						    }
						    if(hVswitch != null ) {  
						        for(int i =0; i < hVswitch.size();i++ ){
								    if(hVswitch.get(i) != null ) {
                                        String vsNmae = ((HostVirtualSwitch)hVswitch.get(i)).getName();
                                        List vsportGroup=  ((HostVirtualSwitch)hVswitch.get(i)).getPortgroup();
                                        List vsPnic=  ((HostVirtualSwitch)hVswitch.get(i)).getPnic();
				      		            ArrayList hVswitchArray = new ArrayList();
								        if( (vsportGroup != null) && (vsportGroup.size() > 0) ) {
            							    hVswitchArray.add(vsportGroup);
									    }else{
								            hVswitchArray.add(new ArrayList() );
							 		    }
									    if( (vsPnic !=  null) && (vsPnic.size() > 0)) {
										    hVswitchArray.add(vsPnic);
								        }else{
								            hVswitchArray.add(new ArrayList());
							 	        } 
									    if((vsNmae != null) && (hVswitchArray != null)) {
                                            vswInfoHash.put(vsNmae,hVswitchArray);
									    }
                                    }//if array !=null
							    }//for
						    }
    				    }
				        // distributed switches
                        if(iSCSiLuns.containsKey("config.network.proxySwitch")){
         				    // Distributed switches are resolved by UUID through the
         				    // DvSwitchManager. Each remote call is made under the helper lock in
         				    // its own try, so the lock is released even when the call throws. If
         				    // the switch or its portgroups cannot be read, the switch is still
         				    // recorded with an empty portgroup list.
         				    ArrayOfHostProxySwitch aov = (ArrayOfHostProxySwitch)((ArrayList)iSCSiLuns.get("config.network.proxySwitch")).get(0);
						    List hVswitch = null;
						    if(aov != null) {
							    hVswitch =  aov.getHostProxySwitch();
              			    }
						    if(hVswitch != null) {
						     for(int i =0; i < hVswitch.size();i++ ){
                                if(hVswitch.get(i) != null ) {
								    String vsNmae = ((HostProxySwitch)hVswitch.get(i)).getDvsName();
								    List vspnic = ((HostProxySwitch)hVswitch.get(i)).getPnic();
								    String dvsUUID = ((HostProxySwitch)hVswitch.get(i)).getDvsUuid();
							
								    ManagedObjectReference managedPortGrpMor = null;
								    if(vcHelper != null && vcHelper.getServiceContent() != null){
                        			    vcHelper.lock(reportingName+" : EsxHostMap ");
                        			    try{
                        				    managedPortGrpMor =vcHelper.getServiceContent().getDvSwitchManager();
                        			    }catch(Exception e){
                        			    }
                        			    vcHelper.unlock(reportingName+" : EsxHostMap ");
                        		    }
                        		    ManagedObjectReference requestCallEsxHostMor =null;
								    if(managedPortGrpMor != null && dvsUUID != null && vcHelper != null && vcHelper.getService() !=null ) {
        							    vcHelper.lock(reportingName+" : EsxHostMap ");
    								    try{
    									    requestCallEsxHostMor = vcHelper.getService().queryDvsByUuid(managedPortGrpMor,dvsUUID);
								        }catch(Exception e){
									    }
								        vcHelper.unlock(reportingName+" : EsxHostMap ");
                                    }
                                    ArrayList dvsGroupPortNames=new ArrayList();
								    if(requestCallEsxHostMor != null){
                                        List dvsGrpPg =null;   
						    		    if(vcHelper != null ){
										    dvsGrpPg = (List)vcHelper.getDynamicProperty(requestCallEsxHostMor,"portgroup");
                                        }
									    if(dvsGrpPg != null  ) {
										    for(int k=0; k < dvsGrpPg.size();k++) {
											    ManagedObjectReference portGrpRef = (ManagedObjectReference)dvsGrpPg.get(k);
											    if(portGrpRef == null ) {
												    System.out.println(" EsxHostMap managed port grp null so continue..");
												    continue;
											    }
											    DVPortgroupConfigInfo configInfo = null ;
                                                if(vcHelper != null){
    											    configInfo = (DVPortgroupConfigInfo)vcHelper.getDynamicProperty(portGrpRef, "config");
                                                }
											    if(null != configInfo) {
											        String grpName = configInfo.getName();
				 							        if(grpName != null ) {
                                    				    dvsGroupPortNames.add(grpName);
    							 				    }
                                                }		    
										    }	
    						 		    }//if_dvsGrpPg
								    }
								    ArrayList hDvsSwitchArray = new ArrayList();
								    if(dvsGroupPortNames != null ) {
									    // Portgroup names are deduplicated through a HashSet,
									    // which also loses their original order.
									    HashSet hs = new HashSet(dvsGroupPortNames);
									    hDvsSwitchArray.add(new ArrayList(hs));
								    }else{
									    hDvsSwitchArray.add(new ArrayList());
								    }

								    if( (vspnic !=  null) && (vspnic.size() >  0)) {
									    hDvsSwitchArray.add(vspnic);
								    }else{
									    hDvsSwitchArray.add(new ArrayList());
							 	    } 
                                    if( (vsNmae != null) && (hDvsSwitchArray != null)) {
                                        dvsInfoHash.put(vsNmae,hDvsSwitchArray);
								    }
								    if( (vsNmae != null) && (dvsUUID != null) ) {
								        // hostDvsPortInfo is an instance table shared by every
								        // host in this run, so the same switch seen from several
								        // hosts leaves one name-to-UUID entry.
								        hostDvsPortInfo.put(vsNmae,dvsUUID);
								    }	
                                }//if hVswitch
                             }//for
                            }
                        }
                        // for portgroup(ArrayOfHostPortGroup)
                        if(iSCSiLuns.containsKey("config.network.portgroup")){
						    ArrayOfHostPortGroup hpg = (ArrayOfHostPortGroup)((ArrayList)iSCSiLuns.get("config.network.portgroup")).get(0);
						    List hPgList = null;
                            String hpgSwitchName ="";
                            if(hpg != null) {
							    hPgList = hpg.getHostPortGroup();
						    }
                            if(hPgList != null ) {
							    for(int k=0; k < hPgList.size(); k++) {
								    lastRunTime=System.currentTimeMillis();
                                    String pgKey= ((HostPortGroup)hPgList.get(k)).getKey();
                                    ArrayList pgKeys =new ArrayList();
                                    HostPortGroupSpec hpgs=((HostPortGroup)hPgList.get(k)).getSpec();
								    if(hpgs != null ) {
									    hpgSwitchName= hpgs.getVswitchName();
								    }	
								    // A portgroup's key counts only when at least one of its ports
								    // has type virtualMachine. A portgroup with no ports counts
								    // anyway, and one whose ports are all of other types is left
								    // out.
								    List pgPortsList=((HostPortGroup)hPgList.get(k)).getPort();
                                    // for pgkeys in which ports type is equal to virtualMachine
								    if((pgPortsList != null) && (pgPortsList.size() >0)) {
									    for(int pgIndex =0;pgIndex < pgPortsList.size(); pgIndex++) {
										    String portType= ((HostPortGroupPort)pgPortsList.get(pgIndex)).getType();
										    if(pgKey != null && portType.equalsIgnoreCase("virtualMachine") ) {
											    pgKeys.add(pgKey);	
										    }
							   		    }//for pgPorts
						  		    }else if(pgKey != null ){
									    pgKeys.add(pgKey);
							        }
								    if(pgKeys != null ) { 
									    HashSet hVs = new HashSet(pgKeys);
									    pgKeys= new ArrayList(hVs);
								    }
								    // Keys for the same vswitch name accumulate across portgroups
								    // and are deduplicated, so portgroups "pg-a" and "pg-b" on
								    // vSwitch0 end in one list holding both keys.
								    if(switchInfoHash != null && hpgSwitchName != null && switchInfoHash.containsKey(hpgSwitchName)) {
               						    ArrayList list= (ArrayList)switchInfoHash.get(hpgSwitchName);
								        if(list == null )  {
										    list = new ArrayList();
    							   	    }   
								        if(pgKeys != null ){
								  	        list.addAll(pgKeys);
								        }	
								 	    HashSet hs = new HashSet(list);
               						    switchInfoHash.put(hpgSwitchName,new ArrayList(hs));
								    }else if(pgKeys != null && hpgSwitchName != null) {
                                        switchInfoHash.put(hpgSwitchName,pgKeys);
								    }
					            }//for length
                            }//hPghost != null  
				        }

                        // for vnic(ArrayOfHostVirtualNic)
                        if(iSCSiLuns.containsKey("config.network.vnic")){
						    ArrayOfHostVirtualNic vNic = (ArrayOfHostVirtualNic)((ArrayList)iSCSiLuns.get("config.network.vnic")).get(0);
						    List vnicArray=null;
						    if(vNic  != null) {
							    vnicArray= vNic.getHostVirtualNic();
						    }
						    if(vnicArray != null) {
                                for(int k=0;k < vnicArray.size(); k++ ) {
								    String dName= ((HostVirtualNic)vnicArray.get(k)).getDevice();
           						    HostVirtualNicSpec hSpec=((HostVirtualNic)vnicArray.get(k)).getSpec();
								    String hportGroup=((HostVirtualNic)vnicArray.get(k)).getPortgroup();
            							 
								    // VMkernel NICs on portgroups whose names contain vmotion or
								    // vsan, in any case, are ignored, so their addresses do not
								    // become candidate host addresses. The rest follow the same
								    // vmk0 and link-local rules as the console NICs.
								    if((hportGroup != null) && (hportGroup.length() > 0 )
									    && (hportGroup == null || (hportGroup.toLowerCase().indexOf("vmotion") < 0) && (hportGroup.toLowerCase().indexOf("vsan") < 0))
									    && hSpec != null ) {
									    HostIpConfig  hip= hSpec.getIp();
									    if(hip != null ) {
										    hostIp= hip.getIpAddress();
                                            if(hostIp  != null && !hostIp.startsWith("169.254")) { 
									            if(dName.equalsIgnoreCase("vmk0")) {
										            myIp = hostIp.trim();
									            }else{
										            addrList.add(hostIp.trim());
									            }
                                            }
                                            // From 4.0, IPv6 addresses are added only when their
                                            // duplicate-address-detection state is "preferred".
                                            if(this.vcVersion >= 4.0f){
                                                HostIpConfigIpV6AddressConfiguration ipv6Config = hip.getIpV6Config();
                                                if(ipv6Config != null ) {
                                                    List ipv6ADD = ipv6Config.getIpV6Address();
                                                    if(ipv6ADD != null) {
                                                        for(int y = 0; y < ipv6ADD.size(); y++) {
                                                            String ipAdd = ((HostIpConfigIpV6Address)ipv6ADD.get(y)).getIpAddress();
                                                            String ipstatus = ((HostIpConfigIpV6Address)ipv6ADD.get(y)).getDadState();
                                                            if(ipAdd != null && ipstatus  != null && ipstatus.equalsIgnoreCase("preferred")) {
                                                                addrList.add(ipAdd.trim());
                                                            }
                                                        }//for
                                                    }//ipv6ADD 
                                                }//ipv6Config
                                            }//if
                                        }//If net00
                                    }//if hportgroup
                                }//For
						    }//If vnic
                        }
					    if(isDebugEnabled){
						    System.out.println(" [EsxHostMap] esxHostIp 2 ="+hostIp);
         			    }
					    // for Pnics
                        if(iSCSiLuns.containsKey("config.network.pnic")){
						    ArrayOfPhysicalNic pNic = (ArrayOfPhysicalNic)((ArrayList)iSCSiLuns.get("config.network.pnic")).get(0);
						    List pnicArray=null;
						    if(pNic  != null) {
							    pnicArray= pNic.getPhysicalNic();
						    }
						    if(pnicArray != null) {
							    for(int k=0;k < pnicArray.size(); k++ ) {
                                    lastRunTime=System.currentTimeMillis();
        		                    String dName= ((PhysicalNic)pnicArray.get(k)).getDevice();
        		                    PhysicalNicLinkInfo lInfo = ((PhysicalNic)pnicArray.get(k)).getLinkSpeed();
                                    // Link speed is -5 when the NIC has no link info or reports a
                                    // negative speed; otherwise it is the reported value in Mb.
                                    double linkSpeed = -5;
                                    if(lInfo == null ) {
                                        linkSpeed = -5;
                                    }else if(lInfo.getSpeedMb() >= 0 ) {
                                        linkSpeed = lInfo.getSpeedMb();
                                    }
                                    if(dName != null) {
                                        pnicInfo.put(dName,new Double(linkSpeed));
                                    }
        	                    }//for
                            }//If pnicArray !=null
                        }

			            // MultiPath_state..
                        if(iSCSiLuns.containsKey("config.multipathState.path")){
		                    // Records each path's state by path name. The plug store topology step
		                    // reads this table and records only paths found in it.
		                    ArrayOfHostMultipathStateInfoPath hmi = (ArrayOfHostMultipathStateInfoPath)((ArrayList)iSCSiLuns.get("config.multipathState.path")).get(0);
				            if(hmi != null ) {
				                List lunMultiPaths =  hmi.getHostMultipathStateInfoPath();
				                if( lunMultiPaths != null) {
					                int lSize = lunMultiPaths.size(); 
					                for(int k=0; k < lSize; k++) {
						                if(lunMultiPaths.get(k) != null ) {
							                String mLunName  =  ((HostMultipathStateInfoPath)lunMultiPaths.get(k)).getName();// vmhba2:C0:T0:L*
							                String mLunpathState = ((HostMultipathStateInfoPath)lunMultiPaths.get(k)).getPathState();
							                if((mLunName != null) && (mLunpathState != null) ) {
								                multiPathStateInfo.put(mLunName,mLunpathState);
							                }
   						                } //if
  						            }//for
					            }//if !=null
				            }
                        }
				
				        // for multipathInfo_LUN
                        if(iSCSiLuns.containsKey("config.storageDevice.multipathInfo.lun")){
						    ArrayOfHostMultipathInfoLogicalUnit hmi = (ArrayOfHostMultipathInfoLogicalUnit)((ArrayList)iSCSiLuns.get("config.storageDevice.multipathInfo.lun")).get(0);
						    if(hmi != null ) {
						        List lunMultiPaths =  hmi.getHostMultipathInfoLogicalUnit();
						        if(lunMultiPaths != null ) { 
								    for(int k=0; k < lunMultiPaths.size(); k++) {
									    if(lunMultiPaths.get(k) != null  ) {
 									        List list = ((HostMultipathInfoLogicalUnit)lunMultiPaths.get(k)).getPath();// vmhba2:C0:T0:L*
										    if( list != null ) {
								     		    for (int y=0; y < list.size();y++){
												    String mName=((HostMultipathInfoPath)list.get(y)).getName();
								    			    String dLun =	((HostMultipathInfoPath)list.get(y)).getLun();
								    			    // The logical unit key prefix is cut off to leave
								    			    // the suffix shared with the SCSI disk key, so
								    			    // "key-vim.host.MultipathInfo.LogicalUnit-X" becomes
								    			    // "X".
								    			    int lIndex = "key-vim.host.MultipathInfo.LogicalUnit-".length();
								    			    if(dLun != null && dLun.length() > 0 && lIndex < dLun.length()) {
								    				    String strLunNo = dLun.substring(lIndex,dLun.length());
								    				    if(strLunNo != null && strLunNo.length() > 0) {
								    					    pathToLunKey.put(mName,strLunNo);
								    				    }
								    			    }
								    		    }//For list.size()
								    	    }//If list tst
  						                } //if
  						            }//for
							    }//if !=null
						    }
                        }  

                        // for scsi luns
                        if(iSCSiLuns.containsKey("config.storageDevice.scsiLun")){
               			    // Builds canonical name to state, queue depth (-5 when absent),
               			    // display name, LUN type and hardware acceleration support. Only the
               			    // first operational state is used, and a LUN with no state is not
               			    // recorded. The key suffix after the SCSI disk prefix is also mapped
               			    // to the canonical name for the path join.
               			    ArrayOfScsiLun ht = (ArrayOfScsiLun)((ArrayList)iSCSiLuns.get("config.storageDevice.scsiLun")).get(0);
               			    List hStorageSystem = null;
               			    if( ht != null ) {
               				    hStorageSystem = ht.getScsiLun();
               			    }
               			    if(hStorageSystem != null) {
               				    int storageS = hStorageSystem.size();
               				    for(int z=0; z < storageS; z++) {
               					    if(hStorageSystem.get(z) != null ) {
                                        lastRunTime=System.currentTimeMillis();
	       							    String canonName= ((ScsiLun)hStorageSystem.get(z)).getCanonicalName();
                                        List ardList3 =  ((ScsiLun)hStorageSystem.get(z)).getOperationalState();
                                        Integer queueDepth = ((ScsiLun)hStorageSystem.get(z)).getQueueDepth();
									    String diskName= ((ScsiLun)hStorageSystem.get(z)).getDisplayName();
                                        String lunType = ((ScsiLun)hStorageSystem.get(z)).getLunType();
                                        String vStorageSupport= ((ScsiLun)hStorageSystem.get(z)).getVStorageSupport();
                                        String manPath = ((ScsiLun)hStorageSystem.get(z)).getKey();
                                        int queueDepthValue = -5;
                                        if(queueDepth != null) {
                                            queueDepthValue = queueDepth;
                                        }
                                        int keyPrefix = "key-vim.host.ScsiDisk-".length();
                                        if(manPath != null && manPath.length() > 0 && keyPrefix < manPath.length()) {
                                            lunKeyToName.put(manPath.substring(keyPrefix,manPath.length()),canonName);
                                        }
                                        if(ardList3 != null && ardList3.size() > 0) {
                                            String lunState = (String)ardList3.get(0);
                                            if(lunState != null) {
                                                // When a canonical name repeats, its existing inner
                                                // table is updated in place, so keys already there,
                                                // such as vSAN data, are kept.
                                                if(canonName != null && esxLunDetails.containsKey(canonName)) {
                                                    Hashtable okHash = (Hashtable)esxLunDetails.get(canonName);
                                                    if(okHash == null) {
                                                        okHash = new Hashtable();
                                                    }
                                                    okHash.put("state",lunState);
                                                    okHash.put("queueDepth",new Integer(queueDepthValue));
                                                    okHash.put("displayName",diskName);
                                                    okHash.put("LunType",lunType);
                                                    okHash.put("HwrAcceleration",vStorageSupport);
                                                    esxLunDetails.put(canonName,okHash);
                                                }else if(canonName != null) {
                                                    Hashtable okHash = new Hashtable();
                                                    okHash.put("state",lunState);
                                                    okHash.put("queueDepth",new Integer(queueDepthValue));
                                                    okHash.put("displayName",diskName);
                                                    okHash.put("LunType",lunType);
                                                    okHash.put("HwrAcceleration",vStorageSupport);
                                                    esxLunDetails.put(canonName,okHash);
                                                }
                                            }
                                        }
               					    }
               				    }
               			    }
                        }

                        //for blockHbas...
                        if(iSCSiLuns.containsKey("config.storageDevice.hostBusAdapter")){
			                // For each adapter, the device name maps to a status code: online 0,
			                // offline 1, fault 2, unknown 3, unbound 4. Fibre channel adapters
			                // also get node and port WWNs as colon-separated hex under the device
			                // name plus NodeWWN and PortWWN, which the topology step reads.
			                ArrayOfHostHostBusAdapter hba = (ArrayOfHostHostBusAdapter)((ArrayList)iSCSiLuns.get("config.storageDevice.hostBusAdapter")).get(0);
					        if(hba != null ) {
							    List blkHbas =	hba.getHostHostBusAdapter();
						        if(blkHbas != null ) {
					                double mPathState= -5;
						  	        int hbaSize= blkHbas.size();
					                for(int k=0; k < hbaSize;k++) {
							            if(blkHbas.get(k) != null ) { 
						  	                String hbaName=  ((HostHostBusAdapter)blkHbas.get(k)).getDevice();
                                            if(blkHbas.get(k) instanceof HostFibreChannelHba){
                                                HostFibreChannelHba h2 = ((HostFibreChannelHba)blkHbas.get(k));
                                                // Long.toHexString treats the value as unsigned and
                                                // drops leading zeros, so toHexaColon pairs the
                                                // digits from the left of whatever length results.
                                                long nwwn = h2.getNodeWorldWideName();
                                                long pwwn = h2.getPortWorldWideName();
                                                String swwn = Long.toHexString(nwwn);
                                                String spwwn = Long.toHexString(pwwn);
                                                swwn = this.toHexaColon(swwn);
                                                spwwn = this.toHexaColon(spwwn);
                                                esxHosthbas.put((hbaName+"NodeWWN"),swwn);
                                                esxHosthbas.put((hbaName+"PortWWN"),spwwn);
                                            }

                                            try {  
                                                // Serial-attached adapters get only a node WWN, from
                                                // 6.0 on; any failure here is ignored so the status
                                                // below is still recorded.
                                                if(this.vcVersion >= 6.0 && blkHbas.get(k) instanceof HostSerialAttachedHba){
                                                    String swwn = this.toHexaColon(((HostSerialAttachedHba)blkHbas.get(k)).getNodeWorldWideName());                                         
                                                    esxHosthbas.put((hbaName+"NodeWWN"),swwn);
                                                }
                                            } catch(Exception e){
                                            }
      				                        String mhbaStatus= ((HostHostBusAdapter)blkHbas.get(k)).getStatus();
							                if(mhbaStatus != null ) {
							  	                if(mhbaStatus.equalsIgnoreCase("online") ) {
								  		            mPathState = 0;
                                                }else if(mhbaStatus.equalsIgnoreCase("offline")) {
								  		            mPathState = 1;
								                }else if(mhbaStatus.equalsIgnoreCase("fault")) {
								  		            mPathState = 2;
								                }else if(mhbaStatus.equalsIgnoreCase("unknown")) {
								  		            mPathState = 3;
								                }else if(mhbaStatus.equalsIgnoreCase("unbound")) {
								  		            mPathState = 4;
								                }
								            }
						                    if(hbaName!= null ) {
							                    esxHosthbas.put(hbaName,new Double(mPathState));
						                    }
					                    }//if blkHbas.get(k)!= null 
				 	                }//for blkhbas.size
				                }//blkHbas != null
					        }
          		        }

                        // plug store topology paths
                        if(iSCSiLuns.containsKey("config.storageDevice.plugStoreTopology.path")){
                            // Builds one info table per path whose state is known: runtime name,
                            // state code, LUN name, target, LUN number and WWNs, stored under the
                            // path name or, from 6.0, under a display name. The same facts go into
                            // hostVCLunsDetails, grouped by LUN name across all hosts.
                            ArrayOfHostPlugStoreTopologyPath topo = (ArrayOfHostPlugStoreTopologyPath)((ArrayList)iSCSiLuns.get("config.storageDevice.plugStoreTopology.path")).get(0);
                            if(topo != null) {
                                List topoPaths = topo.getHostPlugStoreTopologyPath();
                                if(topoPaths != null) {
                                    double pathState = -5;
                                    int topoSize = topoPaths.size();
                                    for(int k=0; k < topoSize; k++) {
                                        if(topoPaths.get(k) != null) {
                                            String runtimeName = "";
                                            String lunName = "";
                                            String targetName = "";
                                            Hashtable pathInfo = new Hashtable();
                                            Hashtable lunInfo = new Hashtable();
                                            String pathName = ((HostPlugStoreTopologyPath)topoPaths.get(k)).getName();
                                            if(pathName != null && pathName.length() > 0) {
                                                // Worked example: path name "a-b-c" gives lunName
                                                // "c" and targetName "b". With a single hyphen the
                                                // target stays empty, and with no hyphen the whole
                                                // name becomes lunName.
                                                int lastIndex = pathName.lastIndexOf("-");
                                                int firstIndex = pathName.indexOf("-");
                                                int len = pathName.length();
                                                if(lastIndex+1 < len) {
                                                    lunName = pathName.substring(lastIndex+1,len);
                                                    if(firstIndex+1 < lastIndex) {
                                                        targetName = pathName.substring(firstIndex+1,lastIndex);
                                                    }
                                                }
                                            }
                                            String adapter = ((HostPlugStoreTopologyPath)topoPaths.get(k)).getAdapter();
                                            Integer channelNumber = ((HostPlugStoreTopologyPath)topoPaths.get(k)).getChannelNumber();
                                            Integer targetNumber = ((HostPlugStoreTopologyPath)topoPaths.get(k)).getTargetNumber();
                                            Integer lunNumber = ((HostPlugStoreTopologyPath)topoPaths.get(k)).getLunNumber();
                                            String target = ((HostPlugStoreTopologyPath)topoPaths.get(k)).getTarget();
                                            int adapterPrefix = "key-vim.host.PlugStoreTopology.Adapter".length();
                                            String nodeWwn = "";
                                            String portWwn = "";
                                            // The adapter key loses its prefix plus one separator
                                            // character, so
                                            // "key-vim.host.PlugStoreTopology.Adapter-vmhba2"
                                            // becomes "vmhba2", matching the HBA device names used
                                            // for the WWN lookup. The runtime name is then
                                            // "vmhba2:C0:T1:L3" for channel 0, target 1, LUN 3.
                                            if(adapter != null && adapter.length() > 0 && adapterPrefix+1 < adapter.length()) {
                                                adapter = adapter.substring(adapterPrefix+1,adapter.length());
                                                if(esxHosthbas != null && esxHosthbas.size() > 0) {
                                                    if(esxHosthbas.containsKey(adapter+"NodeWWN")) {
                                                        nodeWwn = findAndReplaceInfoString((String)esxHosthbas.get(adapter+"NodeWWN"),":","");
                                                        pathInfo.put("NodeWWN",esxHosthbas.get(adapter+"NodeWWN"));
                                                        lunInfo.put("NodeWWN",esxHosthbas.get(adapter+"NodeWWN"));
                                                    }
                                                    if(esxHosthbas.containsKey(adapter+"PortWWN")) {
                                                        portWwn = findAndReplaceInfoString((String)esxHosthbas.get(adapter+"PortWWN"),":","");
                                                        pathInfo.put("PortWWN",esxHosthbas.get(adapter+"PortWWN"));
                                                        lunInfo.put("PortWWN",esxHosthbas.get(adapter+"PortWWN"));
                                                    }
                                                }
                                                runtimeName = adapter+":C"+channelNumber+":T"+targetNumber+":L"+lunNumber;
                                            }
                                            String displayPathName = "";
                                            // From 6.0, a path named by its runtime name gets a
                                            // readable name: the canonical LUN name comes through
                                            // pathToLunKey and then lunKeyToName, and the target
                                            // loses its key prefix.
                                            if(vcVersion >= 6.0 && pathName.equalsIgnoreCase(runtimeName)) {
                                                String canonicalName = "";
                                                if(pathToLunKey != null && pathToLunKey.containsKey(runtimeName)) {
                                                    String lunKey = (String)pathToLunKey.get(runtimeName);
                                                    if(lunKey != null && lunKeyToName != null && lunKeyToName.containsKey(lunKey)) {
                                                        canonicalName = (String)lunKeyToName.get(lunKey);
                                                    }
                                                }
                                                int targetPrefix = "key-vim.host.PlugStoreTopology.Target-".length();
                                                if(target != null && target.length() > 0 && targetPrefix < target.length()) {
                                                    target = target.substring(targetPrefix,target.length());
                                                }
                                                String adapterId = "";
                                                // Worked example: target "fc.T" with node WWN
                                                // "20:00:00:1b" and port WWN "21:00:00:1b" gives
                                                // adapterId "fc.2000001b:2100001b", after
                                                // findAndReplaceInfoString has removed the colons.
                                                // With only a node WWN it is "fc.2000001b", and with
                                                // neither it stays empty.
                                                if(target != null && target.indexOf(".") > 0) {
                                                    String targetType = target.substring(0,target.indexOf("."));
                                                    if(nodeWwn != null && nodeWwn.length() > 0 && portWwn != null && portWwn.length() > 0) {
                                                        adapterId = targetType+"."+nodeWwn+":"+portWwn;
                                                    }else if(nodeWwn != null && nodeWwn.length() > 0) {
                                                        adapterId = targetType+"."+nodeWwn;
                                                    }
                                                }
                                                targetName = target;
                                                // The display name joins adapterId, target and
                                                // canonical name with hyphens, and lunName becomes
                                                // the canonical name, so hostVCLunsDetails groups
                                                // these paths by the LUN's canonical name.
                                                displayPathName = adapterId+"-"+target+"-"+canonicalName;
                                                lunName = canonicalName;
                                            }
                                            pathInfo.put("LunNumber",lunNumber);
                                            // Paths absent from the state table are left out of
                                            // both result tables. State codes: active 0, dead 1,
                                            // disabled 2, standby 3, unknown 4.
                                            if(multiPathStateInfo != null && multiPathStateInfo.containsKey(pathName)) {
                                                String state = (String)multiPathStateInfo.get(pathName);
                                                if(state != null) {
                                                    if(state.equalsIgnoreCase("active")) {
                                                        pathState = 0;
                                                    }else if(state.equalsIgnoreCase("dead")) {
                                                        pathState = 1;
                                                    }else if(state.equalsIgnoreCase("disabled")) {
                                                        pathState = 2;
                                                    }else if(state.equalsIgnoreCase("standby")) {
                                                        pathState = 3;
                                                    }else if(state.equalsIgnoreCase("unknown")) {
                                                        pathState = 4;
                                                    }
                                                }
                                                if(runtimeName != null) {
                                                    pathInfo.put("RuntimeName",runtimeName);
                                                }
                                                pathInfo.put("State",new Double(pathState));
                                                if(lunName != null) {
                                                    pathInfo.put("LunName",lunName);
                                                }
                                                if(targetName != null) {
                                                    pathInfo.put("Target",targetName);
                                                }
                                                // The path name is replaced by displayPathName only
                                                // when it equals the runtime name; displayPathName
                                                // is empty unless the 6.0 branch above ran.
                                                if(pathName.equalsIgnoreCase(runtimeName)) {
                                                    pathName = displayPathName;
                                                }
                                                if(pathName != null && pathInfo != null) {
                                                    esxHostmultipaths.put(pathName,pathInfo);
                                                }
                                                // The LUN record names the host by its DNS host
                                                // name, then by its inventory name, and otherwise
                                                // "-".
                                                String lunHostName = "-";
                                                if(hostName != null && hostName.length() > 0 && !hostName.equalsIgnoreCase("-")) {
                                                    lunHostName = hostName;
                                                }else if(esxHostName != null && esxHostName.length() > 0) {
                                                    lunHostName = esxHostName;
                                                }
                                                lunInfo.put("RuntimeName",runtimeName);
                                                lunInfo.put("Target",targetName);
                                                lunInfo.put("HostName",lunHostName);
                                                lunInfo.put("Adapter",adapter);
                                                // hostVCLunsDetails lives on the instance, so these
                                                // lists gather paths from every host in the run; a
                                                // LUN reached from two hosts ends with at least two
                                                // entries.
                                                if(hostVCLunsDetails != null && hostVCLunsDetails.containsKey(lunName)) {
                                                    ArrayList lunList = (ArrayList)hostVCLunsDetails.get(lunName);
                                                    lunList.add(lunInfo);
                                                    hostVCLunsDetails.put(lunName,lunList);
                                                }else{
                                                    ArrayList lunList = new ArrayList();
                                                    lunList.add(lunInfo);
                                                    hostVCLunsDetails.put(lunName,lunList);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

	       			    // The service console reservation fills hwList slot 2; it is requested
	       			    // only in the single-host field lists.
	       			    if(iSCSiLuns.containsKey("config.consoleReservation.serviceConsoleReserved")){
	       				    ArrayList temlistArraya=(ArrayList)iSCSiLuns.get("config.consoleReservation.serviceConsoleReserved");
                            if(temlistArraya != null) {
	       					    Long cInfo= (Long)temlistArraya.get(0);
							    if(cInfo != null ) {
	       							hwList.set(2, cInfo );
	       					    }
	       	   		        }
	       			    } 
	       			    // cpuMhz goes into slot 0 of both lists.
	       			    if(iSCSiLuns.containsKey("summary.hardware.cpuMhz")){
	       				    ArrayList temlistArraya=(ArrayList)iSCSiLuns.get("summary.hardware.cpuMhz");
						    if(temlistArraya != null) {
	       					    Integer cpuMhz = (Integer)temlistArraya.get(0);
	       					    if(cpuMhz != null ) {
								    hwList.set(0, cpuMhz );
								    hosDetailsList.set(0, cpuMhz );
							    }
    	       			    }
       	       		    }  
	       			    // Thread and core counts arrive as Short and are widened to Integer:
	       			    // threads go to hwList slot 3, cores to hwList slot 1 and hosDetailsList
	       			    // slot 2.
	       			    if(iSCSiLuns.containsKey("summary.hardware.numCpuThreads")){
       	       			    ArrayList temlistArraya=(ArrayList)iSCSiLuns.get("summary.hardware.numCpuThreads");
						    if(temlistArraya != null) {
							    Short numCpuThread = (Short)temlistArraya.get(0);
							    if(numCpuThread  != null ) {
								    short numCpuThreadValue=numCpuThread;
								    hwList.set(3, new Integer(numCpuThreadValue));
       						    }
    	       			    }
	       			    } 
                        // The number of entries in hardware.cpuPkg goes into hwList slot 4.
                        if(iSCSiLuns.containsKey("hardware.cpuPkg")){
 						    ArrayList temlistArraya=(ArrayList)iSCSiLuns.get("hardware.cpuPkg");
                            if(temlistArraya != null) {
                                ArrayOfHostCpuPackage cPkg = (ArrayOfHostCpuPackage)temlistArraya.get(0);
                                HostCpuPackage[] theCpuPkg = null;
                                List singePkg = null;
                                if(cPkg != null ) {
                                    singePkg = cPkg.getHostCpuPackage();
                                }
                                if( singePkg != null ) theCpuPkg = (HostCpuPackage[]) singePkg.toArray(new HostCpuPackage[singePkg.size()]);
                                if( theCpuPkg != null ) hwList.set(4, theCpuPkg.length);
                            }
                	    } 
		    	  	    if(iSCSiLuns.containsKey("hardware.memorySize")){
	       				    ArrayList temlistArraya=(ArrayList)iSCSiLuns.get("hardware.memorySize");
						    if(temlistArraya != null) {
       						    Long memorySize = (Long)temlistArraya.get(0);
							    if(memorySize != null ) {
								    hosDetailsList.set(1, memorySize);
							    }
						    }	
					    } 
                        // The boolean is turned into one of two labels stored in hosDetailsList
                        // slot 3; the "-5" string stays there when the property is absent.
                        if(iSCSiLuns.containsKey("config.adminDisabled")){
                            ArrayList temlistArraya=(ArrayList)iSCSiLuns.get("config.adminDisabled");
                            if(temlistArraya != null) {
                                String adminState;
                                if((Boolean)temlistArraya.get(0)) {
                                    adminState = "Enabled";
                                }else{
                                    adminState = "Disabled";
                                }
                                hosDetailsList.set(3, adminState);
                            }
                        }
                        if(iSCSiLuns.containsKey("summary.hardware.numCpuCores")){
                            ArrayList temlistArraya=(ArrayList)iSCSiLuns.get("summary.hardware.numCpuCores");
                            if(temlistArraya != null) {
                                Short numCpuCores = (Short)temlistArraya.get(0);
                                if(numCpuCores != null) {
                                    short numCpuCoresValue = numCpuCores;
                                    hwList.set(1, new Integer(numCpuCoresValue));
                                    hosDetailsList.set(2, new Integer(numCpuCoresValue));
                                }
                            }
                        }

	       			    // Clock reads happen only for connected hosts: the VC's current time
	       			    // first, then the host's time through its date-time system under the
	       			    // helper lock. A failing host query leaves currentEsxHostTime null, and no
	       			    // time entry is stored for the host.
	       			    if(iSCSiLuns.containsKey("configManager.dateTimeSystem") && esxStatus!= null && esxStatus.equalsIgnoreCase("connected") ) {
                            ArrayList tempList = (ArrayList)iSCSiLuns.get("configManager.dateTimeSystem");
	       	   			    try{
	       	   			        if(tempList != null ){
	       	   				        ManagedObjectReference mor2 =(ManagedObjectReference)tempList.get(0);
								    if(mor2 != null && vcHelper != null  && vcHelper.getService() !=null ){
	       	   					        lastRunTime=System.currentTimeMillis();
	       		   		   		        currentVcTime= vcHelper.getCurrentVCTime(true);
	       						        vcHelper.lock(reportingName+" : EsxHostMap ");
	       		   		   		        try{
	       							        currentEsxHostTime = vcHelper.getService().queryDateTime(mor2);
		   		   			            }catch(Exception e){
								        }
	       						        vcHelper.unlock(reportingName+" : EsxHostMap ");
	       						        lastRunTime=System.currentTimeMillis();
                                    }
	       	   	      	 	    }
	       	   			    }catch(Exception e){
	       	   				    System.out.println("EsxHostMap exception in calling queryDateTime method.... ");
	       	   			    } 
	       			    }

					    //for vsanStatus
					    if(vcVersion >= 5.5f && iSCSiLuns.containsKey("config.vsanHostConfig") && esxStatus!= null && esxStatus.equalsIgnoreCase("connected")){
       					    VsanHostConfigInfo aomrN = (VsanHostConfigInfo)((ArrayList)iSCSiLuns.get("config.vsanHostConfig")).get(0);
       					    if(aomrN != null){
       					   	    Boolean enableStatus = aomrN.isEnabled();
       					   	    if(enableStatus != null){
       					   		    isvSanEnabled = enableStatus.booleanValue();
       					   	    }
       					    }
       				    }

                        // Health and node state come from queryHostStatus. queryDisksForVsan then
                        // maps each vSAN disk UUID to its canonical name, which is used below to
                        // attach vSAN disk data to the LUN details. Each remote call has its own
                        // try, so the helper lock is released even on failure.
                        if(isvSanEnabled && vcVersion >= 5.5f && iSCSiLuns.containsKey("configManager.vsanSystem") && esxStatus!= null && esxStatus.equalsIgnoreCase("connected") ) {
	       				    ArrayList vsanObject= (ArrayList)iSCSiLuns.get("configManager.vsanSystem");
	       				    if(vsanObject != null)
	       				    {
	       					    vSanHostStatus = new Hashtable();
	       					    ManagedObjectReference vSanNodeMor=(ManagedObjectReference)vsanObject.get(0);
	       					    VsanHostClusterStatus hostCSStatus =  null;
	       				        try{
	                                if(vcHelper != null && vcHelper.getService() != null ) {
	        						    vcHelper.lock(reportingName+" : EsxHostMap ");
        							    try{
	       					       		    hostCSStatus = vcHelper.getService().queryHostStatus(vSanNodeMor);
           							    } catch(Exception e) {
	       					       	    }
	        						    vcHelper.unlock(reportingName+" : EsxHostMap ");
	       						    }
           				        }catch(Exception e) {
	       						    System.out.println("EsxHostMap exception in calling queryHostStatus method.... ");
	       					    }
	       					    if(hostCSStatus != null )
	       					    {
	       						    String vsanHealth= hostCSStatus.getHealth();
	       						    String vsanStateRole = hostCSStatus.getNodeState().getState();
	       						    if(vsanHealth != null) {
	       							    vSanHostStatus.put("vSanHealth", vsanHealth);
	       						    }
	       						    if(vsanStateRole != null) {
	       							    vSanHostStatus.put("vSanNodeState", vsanStateRole);
	       						    }
               				    }
	       					    List vClusterVsanList =null;
	       					    try{
	       						    if(vcHelper != null && vcHelper.getService() != null) {
	        						    vcHelper.lock(reportingName+" : EsxHostMap ");
	      							    try{
        						     	    vClusterVsanList = vcHelper.getService().queryDisksForVsan(vSanNodeMor,null);
	       							    }catch(Exception e){
	      							    }
	        						    vcHelper.unlock(reportingName+" : EsxHostMap ");
	       						    }
	       					    }catch(Exception e) {
	       						    System.out.println("EsxHostMap exception in calling queryDisksForVsan method.... ");
	       					    }
	       					    if(vClusterVsanList != null && vClusterVsanList.size() > 0) {
	       						    int vsanSize = vClusterVsanList.size();
	       						    for(int m =0; m < vsanSize;m++) {
	       							    VsanHostDiskResult vhdr =(VsanHostDiskResult)vClusterVsanList.get(m);
	       							    if(vhdr != null) {
	       								    String vSanUUID =vhdr.getVsanUuid();
	       								    String cLUName  = vhdr.getDisk().getCanonicalName();
	       								    if(vSanUUID != null && cLUName != null ) {
	       									    vsanSCSIDisk.put(vSanUUID, cLUName);
	       								    }
	       							    }
	       						    }//m
	       					    }
	       				    }
	       			    }
                        if(isDebugEnabled){
                            System.out.println(" [EsxHostMap]  ht_vSanHostScsiDiskName  = "+vsanSCSIDisk);
                        }
	       			    // Runs for any connected host on 5.5 or later, even without vSAN enabled.
	       			    // queryPhysicalVsanDisks returns a JSON string whose entries are objects
	       			    // carrying the requested fields for one disk each.
	       			    if(vcVersion >= 5.5f && iSCSiLuns.containsKey("configManager.vsanInternalSystem") && esxStatus!= null && esxStatus.equalsIgnoreCase("connected") ) {
	       				    ArrayList vClusterVsanList1 = (ArrayList)iSCSiLuns.get("configManager.vsanInternalSystem");
	       				    try{
	       				        if(vClusterVsanList1 != null ) {
	       				  		    List props11 = new ArrayList();
	       				  		    props11.add("owner");
	       				  		    props11.add("uuid");
	       				  		    props11.add("isSsd");
	       				  		    props11.add("capacity");
	       				  		    props11.add("capacityUsed");
	       				  		    props11.add("capacityReserved");
	       				  		    props11.add("disk_health");
	       				  		    ManagedObjectReference qMor =(ManagedObjectReference)vClusterVsanList1.get(0);
	       				  		    String phyInfo=null;
	       				  		    try{
	       				  			    if(vcHelper != null && vcHelper.getService() != null && qMor != null) {
	       								    vcHelper.lock(reportingName+" : EsxHostMap ");
	       								    try{
	       									    phyInfo = vcHelper.getService().queryPhysicalVsanDisks(qMor, props11) ;
	       								    }catch(Exception e){
	       								    }
	      								    vcHelper.unlock(reportingName+" : EsxHostMap ");
	       							    }
	       				  		    }catch(Exception e){
	       				  		    }
		                            if(isDebugEnabled){
	       				 	            System.out.println(esx.getEsxHostIp()+" [EsxHostMap] queryPhysicalVsanDisks  output ="+phyInfo);	
						            }
		                            if(phyInfo != null ) {
	       				                JSONParser parser=new JSONParser();
	       				                JSONObject json=null;
	       				                try {
	       				                    json =  (JSONObject)parser.parse(phyInfo);
	       				                }catch(Exception e) {
	       				                }
	       				                // Each disk's capacity fields are stored by UUID in
	       				                // hmDiskopt. When the UUID maps to a canonical name
	       				                // through vsanSCSIDisk, the same fields plus healthFlags
	       				                // from disk_health are merged into that LUN's details,
	       				                // which are created if the LUN was not listed. json-simple
	       				                // parses JSON integers as Long, hence the Long casts.
	       				                if(json != null ) {
	       					                HashMap hmDiskopt = new HashMap();
	       					                Iterator iterator =	json.entrySet().iterator();
	       					                while(iterator.hasNext()) {
	       						                HashMap hmDiskInfo = new HashMap();
				 				                Map.Entry	entry = (Map.Entry) iterator.next();
				 				                JSONObject vSanInfo = (JSONObject) entry.getValue();
	       						                if(vSanInfo == null ) continue;
				 					
	       						                String owner = (String)vSanInfo.get("owner");
	       						                String uuid =  (String)vSanInfo.get("uuid");
	       						                String diskName = null;
	       						                if(uuid != null ) {
	       							                diskName = (String)vsanSCSIDisk.get(uuid);
	       						                }
	       						                Long isSsd = (Long)vSanInfo.get("isSsd");
	       						                Long capacity = (Long)vSanInfo.get("capacity");
	       						                Long capacityUsed = (Long)vSanInfo.get("capacityUsed");
	       						                Long capacityReserved = (Long)vSanInfo.get("capacityReserved");
	       						                hmDiskInfo.put("isSsd", isSsd);
	       						                hmDiskInfo.put("capacity", capacity);
	       						                hmDiskInfo.put("capacityUsed", capacityUsed);
	       						                hmDiskInfo.put("capacityReserved", capacityReserved);
	       						                hmDiskInfo.put("owner", owner);
	       						                hmDiskopt.put(uuid, hmDiskInfo);
	       						                JSONObject vSanSMART = (JSONObject) vSanInfo.get("disk_health");
	       						                Long healthFlags = null;
	       						                if(vSanSMART != null) {
	       							                healthFlags = (Long) vSanSMART.get("healthFlags");
	       						                }
	       						                if(diskName != null ){
                		                            if(esxLunDetails != null && esxLunDetails.containsKey(diskName)) {
                		                                Hashtable esxHostLunInfo = (Hashtable)esxLunDetails.get(diskName);
                		                                if( esxHostLunInfo == null ){
                		                                    esxHostLunInfo = new Hashtable();
                		                                }
                		                                if(healthFlags != null){
                		                                    esxHostLunInfo.put("health",healthFlags);
                		                                }
                		                                if(isSsd != null){
                		    	                            esxHostLunInfo.put("isSsd",isSsd);
                		                                }
                		    	                        if(capacity != null)
                		    		 	                    esxHostLunInfo.put("capacity",capacity);
                		    	                        if(capacityUsed != null)
                		        		                    esxHostLunInfo.put("capacityUsed",capacityUsed);
                		    	                        if(capacityReserved != null)
                		        		                    esxHostLunInfo.put("capacityReserved",capacityReserved);
                		                                esxLunDetails.put(diskName,esxHostLunInfo);
                		                                continue;
                		                            }else {
                		                                Hashtable esxHostLunInfo = new Hashtable();
                		                                if(healthFlags != null){
                		                                    esxHostLunInfo.put("health",healthFlags);
                		                                }
                		                                if(isSsd != null){
                		      	                            esxHostLunInfo.put("isSsd",isSsd);
                		                                }
                		                                if(capacity != null)
                		      		 	                    esxHostLunInfo.put("capacity",capacity);
                		                                if(capacityUsed != null)
                		          		                    esxHostLunInfo.put("capacityUsed",capacityUsed);
                		                                if(capacityReserved != null)
                		                                    esxHostLunInfo.put("capacityReserved",capacityReserved);
                		                                esxLunDetails.put(diskName,esxHostLunInfo);
                		                            }
	       					                    }
             	                            }//json iterator
                                            // hmDiskopt goes straight into the static table under
                                            // the VC address, outside the publish step. Each host
                                            // processed replaces the entry stored by the previous
                                            // host, and nothing is stored when the VC address is
                                            // null.
                                            if(strVirtualCenterHostIp  != null)
                                                ht_PhysicalDisk.put(strVirtualCenterHostIp,hmDiskopt);
                                        }
                                    }
                                }
                            }catch(Exception e)
		                    {
			                    System.out.println("EsxHostMap exception in calling queryPhysicalVsanDisks method.... ");
			                    e.printStackTrace();
					        }
	       			    }

	       		        // Active Directory 
	       		        if(iSCSiLuns.containsKey("config.authenticationManagerInfo.authConfig")) {
	       				    // The joined domain comes from an enabled directory entry; when there
	       				    // are several, the last enabled one wins. "" is stored when none is
	       				    // found or the property was not requested.
	       				    ArrayOfHostAuthenticationStoreInfo aomrN = (ArrayOfHostAuthenticationStoreInfo)((ArrayList)iSCSiLuns.get("config.authenticationManagerInfo.authConfig")).get(0);
	       				    List lhAuthStore = null;
	       				    if(aomrN != null)
	       				    {
	       					    lhAuthStore = aomrN.getHostAuthenticationStoreInfo();
	       				    }
	       				    if(lhAuthStore != null ) {
	       					    int arraySize = lhAuthStore.size();
	       					    for(int x =0 ; x < arraySize; x++) {
	       						    if(lhAuthStore.get(x) instanceof HostDirectoryStoreInfo) {
	       							    HostActiveDirectoryInfo hAdostInfo = (HostActiveDirectoryInfo) lhAuthStore.get(x);
	       							    if(hAdostInfo != null && hAdostInfo.isEnabled()) {
	       								    joinedDomain = hAdostInfo.getJoinedDomain();
	       							    }
	       						    }
	       					    }
	       				    }
	       			    }
	       			
	       			    // GPU entries are kept only for devices whose vendor name contains the
	       			    // checked vendor word. The key is the device name minus its first six
	       			    // characters (the vendor word) in brackets, then a colon and the PCI id. A
	       			    // device name not starting with the vendor word leaves only the PCI id.
	       			    // The value holds the graphics type and the VMs using the device, when
	       			    // present.
	       			    if(vcVersion >= 5.5f && iSCSiLuns.containsKey("config.graphicsInfo")) {
	       				    ArrayList temlistArrayA=(ArrayList)iSCSiLuns.get("config.graphicsInfo");
	       				    graphicsInfoMap = new Hashtable();
	       				    ArrayOfHostGraphicsInfo hostGraphicsObject = (ArrayOfHostGraphicsInfo)temlistArrayA.get(0);
	       				    List hostGraphics = null;
	       				    if(hostGraphicsObject != null)
	       				    {
	       					    hostGraphics = hostGraphicsObject.getHostGraphicsInfo();
	       				    }
	       				    if(hostGraphics != null ){
	       					    int hostGraphicsSize = hostGraphics.size();
	       		                for(int x =0; x < hostGraphicsSize; x++) {
	       			                HostGraphicsInfo hostGraphicsInfoObject = (HostGraphicsInfo)hostGraphics.get(x);
	       			                if(hostGraphicsInfoObject != null) {
	       				                String hostGraphicsDeviceName = hostGraphicsInfoObject.getDeviceName();
	       				                String hostGraphicsGrapicsType = hostGraphicsInfoObject.getGraphicsType();
	       				                String hostGraphicsPciId = hostGraphicsInfoObject.getPciId();
	       				                String hostGraphicsVendorName = hostGraphicsInfoObject.getVendorName();
	       				                List hostGraphicsVms = hostGraphicsInfoObject.getVm();
	       						
	       				                if(hostGraphicsVendorName != null && hostGraphicsVendorName.toUpperCase().indexOf("NVIDIA") >= 0 ) {
	       					                String hostGpu = "";
	       					                if(hostGraphicsDeviceName != null && hostGraphicsDeviceName.toUpperCase().startsWith("NVIDIA")){
	       						                String graphicsCard = hostGraphicsDeviceName.substring(6);
	       						                hostGpu = "["+graphicsCard+"]:";
	       					                }
	       					                if(hostGraphicsPciId != null){
	       						                hostGpu += hostGraphicsPciId;
	       					                }
	       					                Hashtable gpuDetails = new Hashtable();
	       					                if(hostGraphicsGrapicsType != null) {
	       						                gpuDetails.put("Type", hostGraphicsGrapicsType);
	       					                }
	       					                if(hostGraphicsVms != null){
	       						                gpuDetails.put("Vms", hostGraphicsVms);
	       					                }
	       					                graphicsInfoMap.put(hostGpu, gpuDetails);
	       				                }
	       			                }
	       		                }
	       				    }
	       			    }
			        }
			        // The virtual NIC device line is added after all property handlers, so it
			        // appears even when no DNS properties came back.
			        dnsInfoList.add("virtualNicDevice :"+checkVal(virtualNicDeviceInfo));

                    if(esxHostName != null && esxHostName.length() !=0 ) {
				        addrList.add(esxHostName);

						if(isDebugEnabled){
							System.out.println(" [EsxHostMap] myName = "+esxHostName+"\tEsxLunsDt= "+esxLunDetails);
      				    }

                        // attach the portgroups of each vswitch
                        if(vswInfoHash != null && switchInfoHash != null) {
                            Enumeration vswKeys = vswInfoHash.keys();
                            while(vswKeys.hasMoreElements()) {
                                String vswName = (String)vswKeys.nextElement();
                                if(vswName == null) continue;
                                ArrayList vswData = (ArrayList)vswInfoHash.get(vswName);
                                if(vswData != null && switchInfoHash.containsKey(vswName)) {
                                    ArrayList pgData = (ArrayList)switchInfoHash.get(vswName);
                                    if(pgData != null) {
                                        if(vswData.size() >= 2) {
                                            vswData.add(2, pgData);
                                        }
                                        if(allSwitchData != null && !allSwitchData.containsKey(vswName)) {
                                            allSwitchData.put(vswName, vswData);
                                        }
                                    }
                                }
                            }
                        }

                        // The HashSet removes duplicate addresses and also their order; only the
                        // vmk0 address and, below, the configured ESX address are placed at fixed
                        // positions at the front.
                        HashSet s= new HashSet(addrList);
                        ArrayList uniqueAddrlist = new ArrayList(s);

					    if(myIp != null && myIp.length() > 0 )  {
							if( uniqueAddrlist.contains(myIp) ){
								uniqueAddrlist.remove(myIp);
							}
							uniqueAddrlist.add(0,myIp);
					    }

					    if(isDebugEnabled){
					       System.out.println(reportingName+" [EsxHostMap] host=>"+esxHostIp+" myName ="+esxHostName+"\tvmk0EsxHostIp = "+myIp+"\tal="+uniqueAddrlist+" isItVCComp=>"+isItVCComp+" isDirectEsxConnection=>"+isDirectEsxTranslation);
					    }

					    if((isDirectEsxTranslation || (!isItVCComp))&& (!uniqueAddrlist.contains(esxHostIp))) {
						    uniqueAddrlist.add(0,esxHostIp);
                        }
					
					    System.out.println(" [EsxHostMap] myName ="+esxHostName+"\thost = "+esxHostIp+"\tal="+uniqueAddrlist);
					
					    // Datastore references are deduplicated through a HashSet before being
					    // stored.
					    ArrayList dsArray = new ArrayList(new HashSet(hostDSRefs));

					    if(isDebugEnabled){
						    System.out.println(" [EsxHostMap] myName ="+esxHostName+"\tallSwitchData="+allSwitchData);
                        }
                        // The address list and connection state are stored for any named host. The
                        // detail tables below are stored only for connected hosts, so a
                        // disconnected host is still listed with its name and state.
                        if(esxHostName != null && esxHostName.length() > 0) {
                            thisVcInfo.put(esxHostName,uniqueAddrlist);
                            thisEsxHostConnectionStatus.put(esxHostName,esxStatus);
                        }
                        if(esxStatus != null && esxStatus.equalsIgnoreCase("connected")) {
                            thisVcHostInfo.put(esxHostName,hosDetailsList);
                            thisVcHwInfo.put(esxHostName,hwList);
                            thisVcNetworkInfo.put(esxHostName,pnicInfo);
                            thisVcSwitchInfo.put(esxHostName,allSwitchData);
                            thisVcDistributedSwitchInfo.put(esxHostName,dvsInfoHash);
                            thisVcStorageInfo.put(esxHostName,esxVolMountInfo);
                            thisVchostNetworkRefs.put(esxHostName,networkMapHash);
                            // Datastore references are keyed by the host reference object and LUN
                            // details by its value string, unlike the other tables, which use the
                            // host name.
                            thisVcHostDSRefs.put(mor,dsArray);
                            thisVCEsxLunDetails.put(mor.getValue(),esxLunDetails);
                            thisVcHostMultiPathInfo.put(esxHostName,esxHostmultipaths);
                            thisVcHostHbas.put(esxHostName,esxHosthbas);
                            thisVcHostRefs.put(esxHostName,mor);
                        }
                        if(esxStatus != null) {
                            // Any host that reported a connection state, connected or not, goes
                            // into the all-references table.
                            thisVcAllHostRefs.put(esxHostName,mor);
                        }
                        // DNS lines, the Active Directory entry and the time entries are stored
                        // whatever the connection state, as long as the host has a name.
                        thisVcHostDnsConfigInfo.put(esxHostName,dnsInfoList);
                        if(currentEsxHostTime != null) {
                            thisVChostCurrentTimeHash.put(esxHostName,currentEsxHostTime);
                            if(currentVcTime != null) {
                                try{
                                    // Worked example: VC at 12:00:01.000 and host at 12:00:00.000
                                    // give a Duration of 1,000 ms labelled "negative"; a host
                                    // ahead of the VC gives a negative Duration labelled
                                    // "positive".
                                    long vcTimeMillis = currentVcTime.toGregorianCalendar().getTimeInMillis();
                                    long hostTimeMillis = currentEsxHostTime.toGregorianCalendar().getTimeInMillis();
                                    String sign = "positive";
                                    if(vcTimeMillis > hostTimeMillis) {
                                        sign = "negative";
                                    }
                                    ArrayList timeDiff = new ArrayList();
                                    timeDiff.add(DatatypeFactory.newInstance().newDuration(vcTimeMillis - hostTimeMillis));
                                    timeDiff.add(sign);
                                    thisVCAndHostTimeHash.put(esxHostName,timeDiff);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        // vSAN status and GPU details are stored only when they hold at least one
                        // entry, so hosts without them have no key in those tables.
                        if(vSanHostStatus != null && vSanHostStatus.size() > 0) {
                            thisVCvSanHostStatus.put(esxHostName,vSanHostStatus);
                        }
                        if(graphicsInfoMap != null && graphicsInfoMap.size() > 0) {
                            thisVCHostGPUDetails.put(esxHostName,graphicsInfoMap);
                        }
                        if(joinedDomain == null) {
                            joinedDomain = "";
                        }
                        thisVCHostActiveDirectory.put(esxHostName,joinedDomain);
                        lastRunTime=System.currentTimeMillis();
            		}//name != null
                   }//props != null
                }//for hosts
         }else{
            System.out.println(new Date()+" [EsxHostMap] ObjectContent is "+ocary+" for  esxhost ="+esxHostIp+"\tvc="+strVirtualCenterHostIp);
         }
         System.out.println(new Date()+" [EsxHostMap] ends  for esxhost ="+esxHostIp+"\tvc="+strVirtualCenterHostIp);
    }catch(Exception e) {
        System.out.println("Exception in EsxHostMap");
	    e.printStackTrace();
    }
   }

	/**
	 * Inserts a colon after every second character except at the end, so "2000001b" becomes
	 * "20:00:00:1b" and an odd-length "abc" becomes "ab:c". A null argument is caught and logged,
	 * and "" is returned.
	 */
	public String toHexaColon(String nodir){
	int cont=0;
	StringBuilder oneN = new StringBuilder();
	try{
		String[] arr = nodir.split("");
		for(int i=0;i<arr.length;i++){
			cont++;
			oneN.append(arr[i]);
			if(cont%2==0 && i!=arr.length-1)oneN.append(":");
		}//end of for
	}catch(Exception e){
		System.out.println("Exception in toHexaColon conversion method in ESXHostMap");
		e.printStackTrace();
	}
	return oneN.toString();
 }//end of toHex...    

  		/**
  		 * Saves the URL and credentials, then takes a connection from Vm25ConnectionPool. It
  		 * returns false with vcHelper unchanged when the pool gives null; otherwise it wraps the
  		 * connection in a new VCHelper. This must succeed before toMonitorVmPerformance can query
  		 * anything.
  		 */
  		public boolean getEsxConnection(URL up,String login_name,String passwd){
			this.up = up;
		   this.username=login_name ;
		   this.password=passwd;
		  vc = Vm25ConnectionPool.getConnection(up,login_name,passwd);
		  if(vc == null ) return false;
		  vcHelper = new VCHelper(vc);
		   lastRunTime=System.currentTimeMillis();
		  return true;
       }//ESXServer

        /**
         * Both references are cleared after the connection is handed back, so a later collection
         * on this instance needs getEsxConnection again.
         */
        public void disconnectEsx(){
		 Vm25ConnectionPool.freeConnection(up,vc);
        	  vc=null;
			  vcHelper = null;
      }

  	//check for ipaddress
	public boolean isIpAddress(String ip) {
  	 StringTokenizer st = new StringTokenizer(ip,".");
   	if(st.countTokens() != 4 ) {
            return false;
   	}
    int totalTokens =	st.countTokens();
      for(int j =0; j < totalTokens; j++) {
            String aAddress =st.nextToken();
              try{
                 int bAddress =	Integer.parseInt(aAddress);
              	   if(bAddress > 255 || bAddress < 0) return false;
                }catch(Exception e) { return false;  }
             }
          return true;
      }//isIpaddress


	  // Time out mechanism
	  public boolean checkForTimeout(EsxMapConnThread egThread)
	  {
		// Polls the worker's done flag in steps of about 50 ms and returns true as soon as it is
		// set. The deadline is fixed on entry as lastRunTime plus maxTimeOut, or 15 times
		// msecPerMin when that is not positive. Once the deadline passes, the worker is
		// interrupted, vc.isAnyTimeout is set for updateEsxMap to read, and false is returned.
		long	sleepTime	= 50l;
		long	currentTime	= 0l;
		long l_timeout = maxTimeOut;
		if ( l_timeout <= 0 ) l_timeout = EgConfigInfo.msecPerMin * 15l; // 15 min default timeout
		long	checkTime=lastRunTime+l_timeout;
		for (;;) {
			if ( sleepTime > 0 )
			{
				suspendForPeriod(sleepTime);
			}
			if ( egThread.done ) {
				break;
			} else if ( lastRunTime < 0) {
				sleepTime=50l;
			} else {
				currentTime	= System.currentTimeMillis();
				long difference	= checkTime-currentTime;
				if( (currentTime >= checkTime) ){
					EgDateInfo did = new	EgDateInfo();
		  			String sDate = did.egetDate();
					System.err.println(sDate+" EsxHostMap - VmEsxConnectionThread timeout happeneded ... "+sleepTime+" diff = "+difference + " timeout = "+l_timeout);
					// After the interrupt, the thread yields and sleeps briefly before flagging
					// the connection and returning.
					egThread.interrupt();
					  Thread.currentThread();
					 	Thread.yield();
						try{
						Thread.currentThread();
						  	Thread.sleep(50l);
						  		}catch(Exception	e ) {}
					if(vc != null ) {
						vc.isAnyTimeout = true;
					}
					return false;
				}
				// The next sleep is the time left, clamped to 50 ms, so the deadline is noticed
				// within about one step; a negative remainder also falls back to 50 ms.
				sleepTime=difference;
		                if ( sleepTime > 50l || sleepTime < 0 ) sleepTime = 50l;
			}
		}	// for ;;
		return true;
	  } //checkForTimeOut


	
 
  	/**
  	 * Sleeps until sleepTime has passed from the call, in steps of at least
  	 * EgAgentCommon.minimumSleep. The remaining time is recomputed after each sleep, so an early
  	 * wake-up sleeps again, and a minimum step longer than the remainder can run past the target.
  	 */
  	private void suspendForPeriod(long sleepTime)
  	{
    		long	checkTime=System.currentTimeMillis()+sleepTime;

    		while(sleepTime > 0){
      				if(sleepTime	< EgAgentCommon.minimumSleep ) {
	       			 	sleepTime	= EgAgentCommon.minimumSleep; // minimum sleeping period
       		 		}
       	  					try{
       				  Thread.sleep(sleepTime);
       						}catch(Exception e){
			 		  System.out.println(e);
       						}
	  						sleepTime          = checkTime -	System.currentTimeMillis();
      		}
   }//suspend....


  /**
   * Resolves an ESX address to its HostSystem reference through the search index of the connected
   * service, and caches a hit for 3 times msecPerHour under "esxHostIp:index". Returns null for a
   * null or empty address, for an IPv6 address with no host name, or when no search finds the
   * host.
   */
  public ManagedObjectReference getvSphereHostMoRef(String esxHostIp,String index ){
	   if((esxHostIp == null) || (esxHostIp.length() == 0) ) {
		   System.out.println(" EsxHostMap esxHostIp is "+esxHostIp+"\tnull/empty getvSphereHostMoRef returns  null");
		   return null;
	   }

		String origEsxHostIp=esxHostIp;
		Long ll = (Long)ht_HostMOBUpdatedTime.get(esxHostIp+":"+index);
		long chckTime = 0;
		if( ll != null ) chckTime = ((Long)(ll)).longValue();
          long currentTime = System.currentTimeMillis();
          long diffTime = currentTime - chckTime;
          if(diffTime < (EgConfigInfo.msecPerHour * 3) ) {
               return (ManagedObjectReference) (ht_HostMOBReference.get(esxHostIp+":"+index));
         }

		// A dotted IPv4 address is searched by IP. An IPv6 address is first turned into a host
		// name by IPV6Helper, and null is returned when none is found. Anything else is treated as
		// a DNS name.
		boolean perIp = isIpAddress(esxHostIp);
		boolean perIpv6 = false;
		String host = null;
		boolean perName = false;
		if(!perIp){
			 perIpv6 = IPV6Helper.validateIPV6(esxHostIp);
			 if(!perIpv6) {
				try{
					perName = true;
				}catch(Exception e) {
					System.out.println(" EsxHostMap exception in getvSphereHostMoRef ");
					e.printStackTrace();
				}
			 }
		}
		 
		 //ipv6 support
		 if(perIpv6){
			 host = IPV6Helper.getHostnameForIPV6(esxHostIp);
			 if(host == null ) {
				 System.out.println(" EsxHostMap cant able to find Hostname for "+esxHostIp+"\tso getvSphereHostMoRef method returns  null");
				 return null;
			 }
		 }else if(perName ) {
			 	perIp=isIpAddress(esxHostIp);
				if(!perIp) {
		     		host = esxHostIp ;	
				}
		 }
		  // The search index reference is read under the helper lock; without it no search is
		  // attempted and the result is null.
		  ManagedObjectReference searchIndex= null;
		  vcHelper.lock(reportingName+" : EsxHostMap ");
		  try{
			  if(vcHelper != null && vcHelper.getServiceContent() != null ){
                  searchIndex = (ManagedObjectReference)vcHelper.getServiceContent().getSearchIndex();
			  }
          }catch(Exception	e){
          }
		  vcHelper.unlock(reportingName+" : EsxHostMap ");
	  
          ManagedObjectReference vm =null;
		  if(searchIndex != null ){
		   	 try{
					if(perIp) {
					if(vcHelper != null && vcHelper.getService() !=null ){
					   vcHelper.lock(reportingName+" : EsxHostMap ");
						try{
							  vm = (ManagedObjectReference)vcHelper.getService().findByIp(searchIndex,null,(String)(esxHostIp),false);
						}catch(Exception e) {}
					vcHelper.unlock(reportingName+" : EsxHostMap ");
             		}
				}else
				  if(host != null ) {
					// A trailing dot is dropped and the name lowercased before the DNS search. If
					// that finds nothing, IPV6Helper resolves the name to an address, which is
					// then searched by IP.
					if(host.endsWith(".")) {
						host = host.substring(0,host.length() -1 );
					}
					if(vcHelper != null && vcHelper.getService() !=null ){
				  	vcHelper.lock(reportingName+" : EsxHostMap ");
				  	try{
							vm = (ManagedObjectReference)vcHelper.getService().findByDnsName(searchIndex,null,host.toLowerCase(),false);
            		 	}catch(Exception e) {}
					 	vcHelper.unlock(reportingName+" : EsxHostMap ");
					 }
					 if(vm == null ) {
						 host = IPV6Helper.getValidIPForHostName(host);
						 if(host != null &&  host.length() > 0  ){
							 if(vcHelper != null && vcHelper.getService() !=null ){
							 	vcHelper.lock(reportingName+" : EsxHostMap ");
						 		try{
									vm = (ManagedObjectReference)vcHelper.getService().findByIp(searchIndex,null,host,false);
					 			}catch(Exception e) {}
								vcHelper.unlock(reportingName+" : EsxHostMap ");
							 }
						}
					}
			 }
			}catch(Exception e) {
				e.printStackTrace();
			}
		 }
			 // Only a found reference is cached, so a failed lookup is retried on the next call
			 // instead of being remembered for the window.
			 if(vm != null ) {
				ht_HostMOBUpdatedTime.put(origEsxHostIp+":"+index,new Long(currentTime) );
				ht_HostMOBReference.put(origEsxHostIp+":"+index,vm);
			}
			System.out.println("EsxHostMap esxHostIp ="+origEsxHostIp+"\thostRef ="+vm);
			return vm;
	  }//getOFvSphereHost
	

	  
	   
     //parsing
     public String findAndReplaceInfoString(String	replacePart,String	pattern,String	replaceWith)
	 {
		// Replaces each occurrence of pattern with replaceWith, scanning left to right without
		// rescanning replaced text; here it is used with ":" and "" to turn "20:00:00:1b" into
		// "2000001b". Text with no match comes back unchanged.
		StringBuffer	outInfo	= new StringBuffer();

		int patIndex=0;
		 patIndex	= replacePart.indexOf(pattern);
		 while( patIndex	> -1 )	{
		 	outInfo.append(replacePart.substring(0,replacePart.indexOf(pattern))+replaceWith);
		   	replacePart = replacePart.substring(replacePart.indexOf(pattern)+pattern.length(),replacePart.length() );
		 	patIndex	= replacePart.indexOf(pattern);
		}

		if(replacePart.length()	> 0 )	{
		   	outInfo.append(replacePart);
		}
		return outInfo.toString();
   }//findAndReplace


   /**
    * Command-line harness: parses -user, -pass, -ssl, -vc, -webPort and -EsxIp, each taking the
    * next argument, with "none" meaning unset for the VC and ESX addresses; the -pass value goes
    * through EgCrypt.decrypt. It then runs updateEsxMap once with debug output on, prints the
    * published tables for the index, and exits with status 1.
    */
   public static void main(String[] args)
   {
    ESX3iInfo esx =new ESX3iInfo("HostMap");
    String			    esxHost			    = "";
    String				username			= "";
    String				password			= "";
    String				ssl				    ="";
    String				virtualHost			= "";
    String				webPort				= "";
    try{	
      	if((args != null ) && (args.length > 0 ) )	{
	   		for(int	s =0; s	< args.length; s++)	{
		 	// Each flag consumes the following argument; a flag given last with no value leaves
		 	// its variable at "".
		 	if( args[s].trim().equals("-user") )	{
						s++;
					if(s	< args.length  )	{
			      		username = args[s];
					}
		    }else if( args[s].trim().equals("-pass") )	{
						s++;
					if(s	< args.length  )	{
						   password	= EgCrypt.decrypt(args[s]);
					}
		 	}else if(	args[s].trim().equals("-ssl")	)	{
						s++;
					if(s	< args.length  )	{
						   ssl	= args[s];
					}
		  	}else if(	args[s].trim().equals("-vc") )	{
						s++;
					if( s < args.length  )	{
						if(args[s] != null && !args[s].equalsIgnoreCase("none") ) {
	       		   			virtualHost	= args[s];
		    			}else{
				   			virtualHost	= "";
						}
			 		}
	   	  	}else if(	args[s].trim().equals("-webPort")	)	{
                  		s++;
					if(s < args.length  ) {
					webPort	= args[s];
					}
		  	}else if( args[s].trim().equals("-EsxIp")	)	{
						s++;
					if( s <	args.length  ){
			 	 		if(args[s] != null && !args[s].equalsIgnoreCase("none") ) {
	           				esxHost	= args[s];
					 	}else{
	           				esxHost	= "";
			 		 	}
					}
                     }
       	 	}
		}else{
      		System.out.println("Format should be : java EsxHostMap -EsxIp <Esx server ip> -user <rootUser> -pass <rootPass> -ssl <SSl> -vc <Virtual center Ip>");
	  		return;
      	}
      	// Only non-empty values other than "none" are copied into esx; unset options are left as
      	// the new ESX3iInfo holds them.
      	if(esxHost	!= null	&& esxHost.length()	> 0 && ! esxHost.equalsIgnoreCase("none")   ) esx.setEsxHostIp(esxHost);

      	esx.setEsx3i(true);
      	if((username !=	null)	&&(username.length() > 0 ) && (!username.equalsIgnoreCase("none")) ) esx.setRootUser(username);
      	if((password !=	null)	&&(password.length() > 0 ) && (!password.equalsIgnoreCase("none")) )	esx.setRootPassword(password);
      	if((ssl	!=	null)	&&(ssl.length() > 0 ) && (!	ssl.equalsIgnoreCase("none")) )	esx.setSsl(ssl);
      	if((virtualHost	!= null)	&&!virtualHost.equalsIgnoreCase("none")	&& virtualHost.length() > 0 ) {
	   		esx.setVirtualCenterHostIp(virtualHost);
      	}
      	if((webPort	!= null)	&&!webPort.equalsIgnoreCase("none")	&& webPort.length() > 0 )	esx.setWebPort(webPort);
	  	String index = "";		
	  	// The index follows the same rule as updateEsxMap, so the getters below read the entry
	  	// that call published.
	  	if((esxHost	== null) || (esxHost.length() == 0 ) ||	(esxHost.equalsIgnoreCase("none")) )	{
		 	index  =  virtualHost;
		  }else{
		  	index  =  esxHost;
		  }
	      
		 EsxHostMap estProperties = new EsxHostMap();
		 estProperties.isDebugEnabled = true;
		   boolean	flag=true;
		   for(int s = 0; s < 1; s++) {
      		// Removing the VC key's throttle timestamp lets a VC-only run start immediately
      		// instead of being skipped by the hourly check.
      		ht_lastUpdateHash.remove(virtualHost);
            flag=estProperties.updateEsxMap(esx,false);
			System.out.println("EsxHostMap4 flag ="+flag);
			
            if( flag ){
				  System.out.println("EsxHostMap final  o/p: for EsxHostNames :"+ estProperties.getNameIpMap(index));
        		      System.out.println("EsxHostMap final  o/p: for EsxHostNames :"+ estProperties.getNameHostMap(index));
        		      System.out.println("EsxHostMap final  o/p: for Esx Hardware dt :"+estProperties.getNameHwMap(index));
        		      System.out.println("EsxHostMap final  o/p for Host network dt :"+estProperties.getNameNetworkMap(index));
        		      System.out.println("EsxHostMap final  o/p: for host refs :"+estProperties.getHostRefs(index));
        		      System.out.println("EsxHostMap final  o/p: for host refs2 :"+estProperties.getHostRefs(index,true));
					  System.out.println("EsxHostMap final  o/p: for host dns details :"+estProperties.getHostDnsConfigInfo(index));
					  System.out.println("EsxHostMap final  o/p: for N/W refs  : "+estProperties.getNetworkRefs(index));
  					  System.out.println("======================================================================================");
		  			try	{
		     				Thread.sleep(5000);
		  			}catch(Exception	e)	{
		      			e.printStackTrace();
		  			}
            	}
		  	}
    	System.exit(1);
      }catch(Exception	e) {
    	e.printStackTrace();
    	System.out.println("Format should be : java EsxHostMap -user <rootUser> -pass <rootPass> -ssl <SSl> -vc <Virtual center Ip> -webPort <portNo>");
      }
   }//main

}
