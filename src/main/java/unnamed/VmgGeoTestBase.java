/*
 * Builds, for each reportingName, a picture of where logged-in sessions come from, grouped by
 * country, region and city, with each session's performance measures attached. collectMetrics
 * limits how often that work runs, using a lock and a last-run time that every instance with the
 * same reportingName shares. setMetrics reads public static input tables keyed by reportingName
 * and ignores any whose update stamp is older than dataCachePeriod. It resolves locations through
 * setGeoDetails and setHrznGeoDetails, builds a 46-item entry per session, and publishes the
 * grouped tables. Entries in other test classes' geoInfoHash tables, keyed
 * "reportingName:sessionKey", are read once and then removed. Every early exit calls clearMetrics,
 * which leaves empty output tables.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Every static table is shared by all instances in the process and keyed by reportingName.
 * Instances that report under the same name therefore share one lock, one last-run time and one
 * set of output tables.
 */
public class VmgGeoTestBase extends GenericTest
{

    /**
     * Guards only the check-and-create step in the constructor, so two instances starting together
     * cannot create different lock objects for the same reportingName.
     */
    private static String globalSync = new String("Citrix_VDI");
    /**
     * Replaced in the constructor by the lock object shared for this reportingName; collectMetrics
     * synchronizes on it.
     */
    private String sync = new String("Ctx_VDI");

    /**
     * Local copy of the shared last-measure time, in milliseconds. It is reloaded from
     * lastTimeHash at the start of every collectMetrics call.
     */
    private long lastTime = 0;
    /**
     * Maximum age of input data in milliseconds: 1800000 ms is 30 minutes.
     */
    private static long dataCachePeriod = 1800000;

    /**
     * syncStringHash maps reportingName to its lock String; lastTimeHash maps reportingName to a
     * Long holding the last measure time.
     */
    private static Hashtable syncStringHash = new Hashtable();
    private static Hashtable lastTimeHash = new Hashtable();

    /**
     * Input tables, which this class only reads. Each maps reportingName to an inner Hashtable.
     * The matching ...LastUpdateTime tables map reportingName to a Long millisecond stamp that
     * isValidData checks.
     */
    public static Hashtable loggedInUsersHash = new Hashtable();
    public static Hashtable loggedInUsersLastUpdateTimeHash = new Hashtable();

    /**
     * samAcUpnHash and upnSamAcHash are used only to remap user names when either is non-empty.
     * upnInfoHash is passed on to VDIGeoUsersInfo.
     */
    public static Hashtable samAcUpnHash = new Hashtable();
    public static Hashtable upnSamAcHash = new Hashtable();
    public static Hashtable upnInfoHash = new Hashtable();

    /**
     * Each inner table maps a session key, the same key used by the geo rows, to an ArrayList of
     * Double. setMetrics reads one value for CPU, one for memory and two for disk.
     */
    public static Hashtable cpuMeasuresHash = new Hashtable();
    public static Hashtable cpuMeasuresLastUpdateTimeHash = new Hashtable();
    public static Hashtable memMeasuresHash = new Hashtable();
    public static Hashtable memMeasuresLastUpdateTimeHash = new Hashtable();
    public static Hashtable diskMeasuresHash = new Hashtable();
    public static Hashtable diskMeasuresLastUpdateTimeHash = new Hashtable();

    /**
     * Inner lists must hold at least 16 Doubles, or the HDX branch of setMetrics is skipped.
     */
    public static Hashtable hdxMeasuresHash = new Hashtable();
    public static Hashtable hdxMeasuresLastUpdateTimeHash = new Hashtable();

    /**
     * Measure lists need at least 12 Doubles. BlastClientHash inner values are strings joined by
     * "~!~" with at least 15 fields, and field 3 holds the client IP address.
     */
    public static Hashtable BlastMeasuresHash = new Hashtable();
    public static Hashtable BlastMeasuresLastUpdateTimeHash = new Hashtable();
    public static Hashtable BlastClientHash = new Hashtable();

    /**
     * The PCoIP tables have the same layout as the Blast tables above and are read the same way.
     */
    public static Hashtable pcoipMeasuresHash = new Hashtable();
    public static Hashtable pcoipMeasuresLastUpdateTimeHash = new Hashtable();
    public static Hashtable pcoipClientHash = new Hashtable();

    // Per reportingName: grouped entries for the GEO pages by country, region and city.
    public static Hashtable countryDetailsHash = new Hashtable();
    public static Hashtable countryDetailsDDHash = new Hashtable();

    /**
     * Keys take the form "region(country)", so regions with the same name in different countries
     * stay apart.
     */
    public static Hashtable regionDetailsHash = new Hashtable();
    public static Hashtable regionDetailsDDHash = new Hashtable();

    /**
     * Keys take the form "city(region - country)".
     */
    public static Hashtable cityDetailsHash = new Hashtable();
    public static Hashtable cityDetailsDDHash = new Hashtable();

    public VmgGeoTestBase(String[] artg)
    {
        // reportingName is read right after super returns, so the superclass constructor must
        // already have set it.
        super(artg);

        synchronized (globalSync)
        {
            // On the first instance for a name, a new String object is created so that the lock is
            // a distinct object. The time is seeded with 0, so the first run measures at once.
            if ((String) syncStringHash.get(reportingName) == null)
            {
                String str = new String(reportingName);
                syncStringHash.put(reportingName, str);
                lastTimeHash.put(reportingName, new Long(0));
            }
            sync = (String) syncStringHash.get(reportingName);
        }
        // Writes this instance's lastTime, which is still 0, into the shared table. The next
        // collectMetrics for this reportingName therefore measures immediately.
        setLastExecutionTime();
    }


    /**
     * Several instances can share one reportingName, so both the time check and the work happen
     * under the shared lock.
     */
    protected void collectMetrics()
    {
    	synchronized (sync){ 
    		// Pulls in the time another instance may have stored, so this instance does not
    		// measure again within the same period.
    		getLastExectionTime();
			boolean measure = false;
			
			// The 0.9 factor lets a run count as due slightly early. For example, with
			// measurePeriod at 60000 ms, a run is due after 54000 ms.
			if (System.currentTimeMillis() - lastTime >= 0.9*measurePeriod){ 
				measure = true; 
				// The time is stored before setMetrics runs, so an instance waiting on the lock
				// will see the new time and skip this cycle.
				lastTime = System.currentTimeMillis();
				setLastExecutionTime();
			}
			
			if (measure){
				setMetrics();
				// The time is stamped again after setMetrics, so the next period is counted from
				// the end of this (possibly slow) run.
				lastTime = System.currentTimeMillis();
				setLastExecutionTime();
			}
		}
    }


    /**
     * Every path that finds nothing to show calls clearMetrics and returns. An exception is logged
     * and leaves the previous output tables in place. Only a full run replaces the six output
     * tables at the end.
     */
    private void setMetrics()
    {
        try
        {
        	
        	// When the agent-wide flag is off, the output is emptied rather than left as it was,
        	// so pages do not keep showing old data.
        	if (!EgMainAgent.isCitrixGeoEnabled){ 
        		
        		clearMetrics();
        		return;
        	}
        	
        	
            // Measure tables start empty, so a source with stale data simply gives no match and
            // its fields keep their defaults.
            Hashtable CPUUtilHash = new Hashtable();
            Hashtable MEMUtilHash = new Hashtable();
            Hashtable DiskPerfHash = new Hashtable();
            Hashtable HdxUtilHash = new Hashtable();

            boolean DUactive = false;

            // These locals hide the static fields of the same names. That is why the static tables
            // are reached below through the class name.
            Hashtable BlastClientHash = new Hashtable();
            Hashtable BlastUtilHash = new Hashtable();

            Hashtable pcoipClientHash = new Hashtable();
            Hashtable pcoipUtilHash = new Hashtable();

            //get current lastupdtiem and check what data is available now.      

            // If the logged-in user data is older than the cache period (e.g. machine suspended or agent stopped),
            // we clear the data and return.

            if (!isValidData(loggedInUsersLastUpdateTimeHash))
            {
                clearMetrics();
                return;
            }

            Hashtable loggedInUserDetTemp = (Hashtable) loggedInUsersHash.get(reportingName);
            if (loggedInUserDetTemp == null) loggedInUserDetTemp = new Hashtable();
            Hashtable samAcUpnMapTemp = (Hashtable) samAcUpnHash.get(reportingName);
            if (samAcUpnMapTemp == null) samAcUpnMapTemp = new Hashtable();
            // A non-empty table in either direction turns on user-name remapping for every entry.
            if (samAcUpnMapTemp.size() > 0) DUactive = true;

            Hashtable upnSamAcMapTemp = (Hashtable) upnSamAcHash.get(reportingName);
            if (upnSamAcMapTemp == null) upnSamAcMapTemp = new Hashtable();
            if (upnSamAcMapTemp.size() > 0) DUactive = true;

            Hashtable upnInfoTemp = (Hashtable) upnInfoHash.get(reportingName);
            if (upnInfoTemp == null) upnInfoTemp = new Hashtable();
            
            // Blast and PCoIP client tables are read only when fresh. Otherwise they stay empty
            // and setHrznGeoDetails is not called.
            if (isValidData(BlastMeasuresLastUpdateTimeHash))
            {
                BlastClientHash = (Hashtable) VmgGeoTestBase.BlastClientHash.get(reportingName);
                if (BlastClientHash == null) BlastClientHash = new Hashtable();
                BlastUtilHash = (Hashtable) VmgGeoTestBase.BlastMeasuresHash.get(reportingName);
                if (BlastUtilHash == null) BlastUtilHash = new Hashtable();
            }
            
            if (isValidData(pcoipMeasuresLastUpdateTimeHash))
            {
                pcoipClientHash = (Hashtable) VmgGeoTestBase.pcoipClientHash.get(reportingName);
                if (pcoipClientHash == null) pcoipClientHash = new Hashtable();
                pcoipUtilHash = (Hashtable) VmgGeoTestBase.pcoipMeasuresHash.get(reportingName);
                if (pcoipUtilHash == null) pcoipUtilHash = new Hashtable();
            }            
            

            Hashtable xmppGeoInfoHash= new Hashtable();

            // Rows are keyed by session key. Each row needs at least 11 items, and items 4 to 10
            // are read below.
            xmppGeoInfoHash= setGeoDetails(loggedInUserDetTemp,upnInfoTemp);
            
            if ((BlastClientHash != null && BlastClientHash.size() > 0) ||  (pcoipClientHash != null && pcoipClientHash.size() > 0) )
            {
                // setHrznGeoDetails adds rows to the same table it is given. A row with a key
                // already present from setGeoDetails is replaced.
                xmppGeoInfoHash = setHrznGeoDetails(BlastClientHash,pcoipClientHash,xmppGeoInfoHash);
            }

            
            
            // No located sessions means there is nothing to group. The per-session measures below
            // are not even read.
            if (xmppGeoInfoHash == null || xmppGeoInfoHash.size() == 0)
            {
                clearMetrics();
                return;
            }

            // This means that GEO data is available so we can process the other hashtable
            if (isValidData(cpuMeasuresLastUpdateTimeHash))
            {
                CPUUtilHash = (Hashtable) VmgGeoTestBase.cpuMeasuresHash.get(reportingName);
                if (CPUUtilHash == null) CPUUtilHash = new Hashtable();
            }

            if (isValidData(memMeasuresLastUpdateTimeHash))
            {
                MEMUtilHash = (Hashtable) VmgGeoTestBase.memMeasuresHash.get(reportingName);
                if (MEMUtilHash == null) MEMUtilHash = new Hashtable();
            }

            if (isValidData(diskMeasuresLastUpdateTimeHash))
            {
                DiskPerfHash = (Hashtable) VmgGeoTestBase.diskMeasuresHash.get(reportingName);
                if (DiskPerfHash == null) DiskPerfHash = new Hashtable();
            }

            if (isValidData(hdxMeasuresLastUpdateTimeHash))
            {
                HdxUtilHash = (Hashtable) VmgGeoTestBase.hdxMeasuresHash.get(reportingName);
                if (HdxUtilHash == null) HdxUtilHash = new Hashtable();
            }

			// For each key in xmppGeoInfoHash we build one entry:
			// 1. Map the user name through the UPN tables if they are populated.
			// 2. Get the CPU, memory and disk utilization.
			// 3. Get the Blast or PCoIP measures if present, otherwise the HDX measures.
			// 4. Get the app launch measures.



            ArrayList fullEntriesList = new ArrayList();

            // One output entry is built per session key. The same key is used to look up the CPU,
            // memory, disk and protocol tables.
            Enumeration xmppGeoKeysEnum = xmppGeoInfoHash.keys();

            while (xmppGeoKeysEnum.hasMoreElements())
            {
                String geoInfoKey = (String) xmppGeoKeysEnum.nextElement();
                if (geoInfoKey == null || geoInfoKey.trim().length() == 0) continue;

                ArrayList geoList = (ArrayList) xmppGeoInfoHash.get(geoInfoKey);
                // A row shorter than 11 items would throw on the reads below, so it is skipped.
                if (geoList == null || geoList.size() < 11) continue;

                String UserName = (String) geoList.get(4);
                String CountryName = (String) geoList.get(5);
                String CountryCode = (String) geoList.get(6);
                String RegionName = (String) geoList.get(7);
                String CityName = (String) geoList.get(8);
                String GeoName = (String) geoList.get(9);
                String GeoDetail = (String) geoList.get(10);

                if (DUactive) // UPN tables are populated, map the user name through them.
                {
                    // A name found with a non-blank value in samAcUpnMapTemp keeps its current
                    // form. Otherwise a non-blank match in upnSamAcMapTemp replaces UserName. A
                    // name found in neither table is left as it is.
                    String upnName = (String) samAcUpnMapTemp.get(UserName);
                    if (upnName == null || upnName.trim().length() == 0)
                    {
                        String samName = (String) upnSamAcMapTemp.get(UserName);
                        if (samName != null && samName.trim().length() > 0) UserName = samName;
                    }
                }


                // Entries reaching here always report status 1.
                double status = 1;

                // Initialize all these fields to -5 so that we can know if these fields are NULL.
                double CpuUtil = -5;
                // A session missing from a table, or from a stale table that was left empty, keeps
                // the -5 default.
                ArrayList cpuInfo = (ArrayList) CPUUtilHash.get(geoInfoKey);
                if (cpuInfo != null && cpuInfo.size() >= 1)
                    CpuUtil = ((Double) cpuInfo.get(0)).doubleValue();

                double MemUtil = -5;
                ArrayList memInfo = (ArrayList) MEMUtilHash.get(geoInfoKey);
                if (memInfo != null && memInfo.size() >= 1)
                    MemUtil = ((Double) memInfo.get(0)).doubleValue();

                // This is size =2
                double hardDiskRead = -5;
                double hardDiskWrite = -5;
                ArrayList DiskPerfInfo = (ArrayList) DiskPerfHash.get(geoInfoKey);
                // Both values are read only when the list holds at least two, so read and write
                // are always set together or both left at -5.
                if (DiskPerfInfo != null && DiskPerfInfo.size() >= 2)
                {
                    hardDiskRead = ((Double) DiskPerfInfo.get(0)).doubleValue();
                    hardDiskWrite = ((Double) DiskPerfInfo.get(1)).doubleValue();
                }

                double KBpsRecvd = -5;
                double KBpsRecvd1 = -5;
                double KBpsSent = -5;
                double KBpsSent1 = -5;
                double networkDelay = -5;
                double HopCount = -5;
                double KBpsRecvdii0 = -5;
                double KBpsRecvd1ii0 = -5;
                double KBpsSentii0 = -5;
                double KBpsSent1ii0 = -5;
                double networkDelayii0 = -5;
                double HopCountii0 = -5;
                double CtxDcaProtocol = -5;
                double TransportDriverError = -5;
                double TransportDriverErrorPct = -5;
                double TransportDriverLatency = -5;
                // hdxTotal, EuemMeasure, NetworkLatency and the app launch values default to 0,
                // not -5, so an absent value reads as zero.
                double hdxTotal = 0;
				
                double CtxCpuUtil = -5;
                double CtxMemoryUsage = -5;
                double CtxNetworkDelay = -5;
                double CtxICALatencyMin = -5;
                double CtxICALatencyMax = -5;
                double CtxICALatencyAvg = -5;
                double CtxRoundTripMin = -5;
                double CtxRoundTripMax = -5;
                double CtxRoundTripAverage = -5;
                double CtxClientDisk = -5;
                double CtxMeasure10 = -5;
                double CtxMeasure11 = -5;
                boolean hrznSession = false;
                double EuemMeasure = 0;
                double NetworkLatency = 0;

                // For example, reportingName "vm1" and session key "k7" give "vm1:k7", the key
                // used in the other test classes' geoInfoHash tables.
                String srcKey = reportingName + ":" + geoInfoKey;

                ArrayList BlastInfoList = (ArrayList) BlastUtilHash.get(geoInfoKey);
                ArrayList pcoipInfoList = (ArrayList) pcoipUtilHash.get(geoInfoKey);
                ArrayList hdxInfo = (ArrayList) HdxUtilHash.get(geoInfoKey);

                // Blast is tried first, then PCoIP, then HDX. Only one branch fills a session, so
                // a session with both Blast and HDX data reports Blast values and hrznSession is
                // true.
                if (BlastInfoList != null && BlastInfoList.size() >= 12)
                {
                    hrznSession = true;
                    CtxCpuUtil = ((Double) BlastInfoList.get(0)).doubleValue();
                    CtxMemoryUsage = ((Double) BlastInfoList.get(1)).doubleValue();
                    CtxNetworkDelay = ((Double) BlastInfoList.get(2)).doubleValue();
                    CtxICALatencyMin = ((Double) BlastInfoList.get(3)).doubleValue();
                    CtxICALatencyMax = ((Double) BlastInfoList.get(4)).doubleValue();
                    CtxICALatencyAvg = ((Double) BlastInfoList.get(5)).doubleValue();
                    CtxRoundTripMin = ((Double) BlastInfoList.get(6)).doubleValue();
                    CtxRoundTripMax = ((Double) BlastInfoList.get(7)).doubleValue();
                    CtxRoundTripAverage = ((Double) BlastInfoList.get(8)).doubleValue();
                    CtxClientDisk = ((Double) BlastInfoList.get(9)).doubleValue();
                    CtxMeasure10 = ((Double) BlastInfoList.get(10)).doubleValue();
                    CtxMeasure11 = ((Double) BlastInfoList.get(11)).doubleValue();

                    // Item 0 of the logon-detail list becomes NetworkLatency. The entry is removed
                    // after reading, so the same value is not reported again next cycle.
                    ArrayList geoDetails = (ArrayList) VmgLogOnDetTest.geoInfoHash.get(srcKey);
                    if (geoDetails != null && geoDetails.size() >= 1)
                        NetworkLatency = ((Double) geoDetails.get(0)).doubleValue();
                    // The entry is removed even when it was absent or too short, so nothing left
                    // under this key carries over.
                    VmgLogOnDetTest.geoInfoHash.remove(srcKey);
                    VmgLogOnDetTest.geoInfoHashLastUpdateTime.remove(srcKey);
                }
                else if (pcoipInfoList != null && pcoipInfoList.size() >= 12)
                {
                    hrznSession = true;
                    CtxCpuUtil = ((Double) pcoipInfoList.get(0)).doubleValue();
                    CtxMemoryUsage = ((Double) pcoipInfoList.get(1)).doubleValue();
                    CtxNetworkDelay = ((Double) pcoipInfoList.get(2)).doubleValue();
                    CtxICALatencyMin = ((Double) pcoipInfoList.get(3)).doubleValue();
                    CtxICALatencyMax = ((Double) pcoipInfoList.get(4)).doubleValue();
                    CtxICALatencyAvg = ((Double) pcoipInfoList.get(5)).doubleValue();
                    CtxRoundTripMin = ((Double) pcoipInfoList.get(6)).doubleValue();
                    CtxRoundTripMax = ((Double) pcoipInfoList.get(7)).doubleValue();
                    CtxRoundTripAverage = ((Double) pcoipInfoList.get(8)).doubleValue();
                    CtxClientDisk = ((Double) pcoipInfoList.get(9)).doubleValue();
                    CtxMeasure10 = ((Double) pcoipInfoList.get(10)).doubleValue();
                    CtxMeasure11 = ((Double) pcoipInfoList.get(11)).doubleValue();

                    ArrayList geoListpc = (ArrayList) VmgLogOnDetTest.geoInfoHash.get(srcKey);
                    if (geoListpc != null && geoListpc.size() >= 1)
                        NetworkLatency = ((Double) geoListpc.get(0)).doubleValue();
                    VmgLogOnDetTest.geoInfoHash.remove(srcKey);
                    VmgLogOnDetTest.geoInfoHashLastUpdateTime.remove(srcKey);
                }
                else if (hdxInfo != null && hdxInfo.size() >= 16)
                {
                    KBpsRecvd = ((Double) hdxInfo.get(0)).doubleValue();
                    KBpsRecvd1 = ((Double) hdxInfo.get(1)).doubleValue();

                    KBpsSent = ((Double) hdxInfo.get(2)).doubleValue();
                    KBpsSent1 = ((Double) hdxInfo.get(3)).doubleValue();

                    networkDelay = ((Double) hdxInfo.get(4)).doubleValue();
                    HopCount = ((Double) hdxInfo.get(5)).doubleValue();

                    KBpsRecvdii0 = ((Double) hdxInfo.get(6)).doubleValue();
                    KBpsRecvd1ii0 = ((Double) hdxInfo.get(7)).doubleValue();

                    KBpsSentii0 = ((Double) hdxInfo.get(8)).doubleValue();
                    KBpsSent1ii0 = ((Double) hdxInfo.get(9)).doubleValue();

                    networkDelayii0 = ((Double) hdxInfo.get(10)).doubleValue();
                    HopCountii0 = ((Double) hdxInfo.get(11)).doubleValue();

                    CtxDcaProtocol = ((Double) hdxInfo.get(12)).doubleValue();

                    TransportDriverError = ((Double) hdxInfo.get(13)).doubleValue();
                    TransportDriverErrorPct = ((Double) hdxInfo.get(14)).doubleValue();
                    TransportDriverLatency = ((Double) hdxInfo.get(15)).doubleValue();

                    // Sum of the positive values at positions 1 and 2.
                    if (KBpsRecvd1 > 0) hdxTotal += KBpsRecvd1;
                    if (KBpsSent > 0) hdxTotal += KBpsSent;

                    // EUEM values apply only to HDX sessions. In the Blast and PCoIP branches the
                    // matching entry is neither read nor removed.
                    ArrayList euemDetails = (ArrayList) VmgCtxXcXAEuemTest.geoInfoHash.get(srcKey);
                    if (euemDetails != null && euemDetails.size() >= 2)
                    {
                        EuemMeasure = ((Double) euemDetails.get(0)).doubleValue();
                        NetworkLatency = ((Double) euemDetails.get(1)).doubleValue();
                    }
                    VmgCtxXcXAEuemTest.geoInfoHash.remove(srcKey);
                    VmgCtxXcXAEuemTest.geoInfoHashLastUpdateTime.remove(srcKey);
                }

                double AppLaunchMeasure1 = 0;
                double AppLaunchMeasure2 = 0;
                // App launch data is read and removed for every session, whichever protocol branch
                // ran.
                ArrayList appLaunchDetails = (ArrayList) VmgApplaunchTest.geoInfoHash.get(srcKey);
                if (appLaunchDetails != null && appLaunchDetails.size() >= 2)
                {
                    AppLaunchMeasure1 = ((Double) appLaunchDetails.get(0)).doubleValue();
                    AppLaunchMeasure2 = ((Double) appLaunchDetails.get(1)).doubleValue();
                }
                VmgApplaunchTest.geoInfoHash.remove(srcKey);
                VmgApplaunchTest.geoInfoHashLastUpdateTime.remove(srcKey);
				

                // Entry layout: 0 user, 1 country, 2 country code, 3 region, 4 city, 5 GeoName, 6
                // GeoDetail, 7 status, 8 to 11 CPU, memory, disk read and write, 12 to 27 HDX
                // values, 28 hdxTotal, 29 and 30 app launch, 31 EUEM, 32 NetworkLatency, 33 to 44
                // the Blast or PCoIP values, 45 hrznSession. Readers depend on these positions, so
                // add fields only at the end.
                ArrayList xmppGeoData = new ArrayList();

                xmppGeoData.add(UserName);
                xmppGeoData.add(CountryName);
                xmppGeoData.add(CountryCode);
                xmppGeoData.add(RegionName);
                xmppGeoData.add(CityName);

                xmppGeoData.add(GeoName);
                xmppGeoData.add(GeoDetail);

                xmppGeoData.add(new Double(status));

                xmppGeoData.add(new Double(CpuUtil));
                xmppGeoData.add(new Double(MemUtil));
                xmppGeoData.add(new Double(hardDiskRead));
                xmppGeoData.add(new Double(hardDiskWrite));

                xmppGeoData.add(new Double(KBpsRecvd));
                xmppGeoData.add(new Double(KBpsRecvd1));
                xmppGeoData.add(new Double(KBpsSent));

                xmppGeoData.add(new Double(KBpsSent1));
                xmppGeoData.add(new Double(networkDelay));
                xmppGeoData.add(new Double(HopCount));
                xmppGeoData.add(new Double(KBpsRecvdii0));
                xmppGeoData.add(new Double(KBpsRecvd1ii0));
                xmppGeoData.add(new Double(KBpsSentii0));
                xmppGeoData.add(new Double(KBpsSent1ii0));

                xmppGeoData.add(new Double(networkDelayii0));
                xmppGeoData.add(new Double(HopCountii0));
                xmppGeoData.add(new Double(CtxDcaProtocol));
                xmppGeoData.add(new Double(TransportDriverError));
                xmppGeoData.add(new Double( TransportDriverErrorPct));
                xmppGeoData.add(new Double(TransportDriverLatency));
                xmppGeoData.add(new Double(hdxTotal));

                xmppGeoData.add(new Double(AppLaunchMeasure1));
                xmppGeoData.add(new Double(AppLaunchMeasure2));
                xmppGeoData.add(new Double(EuemMeasure));
                xmppGeoData.add(new Double(NetworkLatency));

				xmppGeoData.add(new Double(CtxCpuUtil));
				xmppGeoData.add(new Double(CtxMemoryUsage));
				xmppGeoData.add(new Double(CtxNetworkDelay));
				xmppGeoData.add(new Double(CtxICALatencyMin));
				xmppGeoData.add(new Double(CtxICALatencyMax));
				xmppGeoData.add(new Double(CtxICALatencyAvg));
				xmppGeoData.add(new Double(CtxRoundTripMin));
				xmppGeoData.add(new Double(CtxRoundTripMax));
				xmppGeoData.add(new Double(CtxRoundTripAverage));
				xmppGeoData.add(new Double(CtxClientDisk));
				xmppGeoData.add(new Double(CtxMeasure10));
				xmppGeoData.add(new Double(CtxMeasure11));
				xmppGeoData.add(new Boolean(hrznSession));

                fullEntriesList.add(xmppGeoData);
            }

            // Every session key may be dropped by the checks above, which leaves no entries even
            // though location rows existed.
            if (fullEntriesList == null || fullEntriesList.size() == 0)
            {
                clearMetrics();
                return;
            }

            // Group the entries by country, region and city for the display pages.

            Hashtable countryDetails = new Hashtable();
            Hashtable countryDetailsDD = new Hashtable();

            Hashtable regionDetails = new Hashtable();
            Hashtable regionDetailsDD = new Hashtable();

            Hashtable cityDetails = new Hashtable();
            Hashtable cityDetailsDD = new Hashtable();

            int size = fullEntriesList.size();

            // Each entry is added, as the same object, to exactly one country list, one region
            // list and one city list.
            for (int i = 0; i < size; i++)
            {
                ArrayList cdata = (ArrayList) fullEntriesList.get(i);
                String countryName = (String) cdata.get(1); //  country name
                String regionName = (String) cdata.get(3); //  region name
                String cityName = (String) cdata.get(4); //  city name

                ArrayList countryEntries = (ArrayList) countryDetails.get(countryName);
                if (countryEntries == null) countryEntries = new ArrayList();
                countryEntries.add(cdata);
                countryDetails.put(countryName, countryEntries);

                // For example, region "Ontario" in country "Canada" gives the key
                // "Ontario(Canada)". The city "Toronto" there gives "Toronto(Ontario - Canada)".
                String regionCountryName = regionName + "(" + countryName + ")";

                ArrayList regionEntries = (ArrayList) regionDetails.get(regionCountryName);
                if (regionEntries == null) regionEntries = new ArrayList();
                regionEntries.add(cdata);
                regionDetails.put(regionCountryName, regionEntries);

                String cityCountryName = cityName + "(" + regionName + " - " + countryName + ")";
                ArrayList cityEntries = (ArrayList) cityDetails.get(cityCountryName);
                if (cityEntries == null) cityEntries = new ArrayList();
                cityEntries.add(cdata);
                cityDetails.put(cityCountryName, cityEntries);

                ArrayList emptyDim = new ArrayList();

                ArrayList allDataDD1 = (ArrayList) countryDetailsDD.get(countryName);
                if (allDataDD1 == null) allDataDD1 = new ArrayList();
                allDataDD1.addAll(emptyDim);
                countryDetailsDD.put(countryName, allDataDD1);

                ArrayList allDataDD2 = (ArrayList) regionDetailsDD.get(regionCountryName);
                if (allDataDD2 == null) allDataDD2 = new ArrayList();
                allDataDD2.addAll(emptyDim);
                regionDetailsDD.put(regionCountryName, allDataDD2);

                ArrayList allDataDD3 = (ArrayList) cityDetailsDD.get(cityCountryName);
                if (allDataDD3 == null) allDataDD3 = new ArrayList();
                allDataDD3.addAll(emptyDim);
                cityDetailsDD.put(cityCountryName, allDataDD3);

            }


            // New tables are built locally and swapped in only here, so readers never see a
            // half-filled grouping for this reportingName.
            countryDetailsHash.put(reportingName, countryDetails);
            countryDetailsDDHash.put(reportingName, countryDetailsDD);

            regionDetailsHash.put(reportingName, regionDetails);
            regionDetailsDDHash.put(reportingName, regionDetailsDD);

            cityDetailsHash.put(reportingName, cityDetails);
            cityDetailsDDHash.put(reportingName, cityDetailsDD);
        }

        catch (Exception e)
        {
            // Exceptions are only logged. The output tables keep whatever a previous run stored.
            logToErrorFile("ERROR", "VmgGeoTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

	
	/**
	 * Joins Blast and PCoIP client strings into one table of session key to raw string, keeping
	 * only strings with at least 15 "~!~" fields and a non-blank IP in field 3. For each session
	 * it then resolves that IP to a location and adds an 11-item row to geoInfoHash under the same
	 * key. The table passed in is returned, with any rows added before an exception.
	 */
	private Hashtable setHrznGeoDetails(Hashtable blastClientHashtemp, Hashtable pcoipClientHashtemp, Hashtable geoInfoHash)
	{
	  // cacheValues is a per-call cache from IP address to location, so sessions sharing an IP are
	  // looked up only once.
	  Hashtable cacheValues = new Hashtable();
	  Hashtable idVal = new Hashtable();
	  
	  try
	  {
	
		   ArrayList ipAddresses = new ArrayList();
	   
		   String IpAddress = null;
	   
		   String uniqueKey = null;
	   
		   String pass = null;
		   
		   	   
		   if (blastClientHashtemp != null && blastClientHashtemp.size() > 0)
		   {
		   	
			   Enumeration rowXx = blastClientHashtemp.keys();
		          
			   while (rowXx.hasMoreElements())
			   {	  	
				   uniqueKey = (String) rowXx.nextElement();
				   if (uniqueKey == null || uniqueKey.trim().length() == 0) continue;
		        
				   pass =  (String) blastClientHashtemp.get(uniqueKey);
				   if (pass == null || pass.trim().length() == 0) continue;
		        
				   pass = pass.trim();
		   	
				   ArrayList tempList = myTokenizer( pass, "~!~"); 
				   if (tempList == null || tempList.size() < 15) continue;		   
		        
				   IpAddress = (String) tempList.get(3);
				   if (IpAddress == null || IpAddress.trim().length() == 0) continue;
		            
				   IpAddress = IpAddress.trim();           
				   ipAddresses.add(IpAddress);                                   
		            
				   idVal.put(uniqueKey, pass);
		      }
		  }
		
		  if (pcoipClientHashtemp != null && pcoipClientHashtemp.size() > 0)
		  {
		   	
			   Enumeration rowXx = pcoipClientHashtemp.keys();
		          
			   while (rowXx.hasMoreElements())
			   {	  	
			       uniqueKey = (String) rowXx.nextElement();
			       if (uniqueKey == null || uniqueKey.trim().length() == 0) continue;
		        
		           pass = (String) pcoipClientHashtemp.get(uniqueKey);
		           if (pass == null || pass.trim().length() == 0) continue;
		        
		           pass = pass.trim();
		   	
		           ArrayList tempList = myTokenizer(pass, "~!~");
		           if (tempList == null || tempList.size() < 15) continue;
		        
		           IpAddress = (String) tempList.get(3);
		           if (IpAddress == null || IpAddress.trim().length() == 0) continue;
		            
		           IpAddress = IpAddress.trim(); 
		            
		           ipAddresses.add(IpAddress);                                  
		            
				   // A key present in both client tables keeps the PCoIP string, because it is
				   // stored second and overwrites the Blast one.
				   idVal.put(uniqueKey, pass);
			 }
		
		   }
		
		   GeoLocationInfo geoLocInfo = GeoLocationInfo.getInstance();
	     
		   // The whole IP list is handed to the lookup object before any single lookup is made.
		   if (ipAddresses != null && ipAddresses.size() > 0) geoLocInfo.setIPAddresses(ipAddresses);
	   
		   GeoLocalXmlFile gf = new GeoLocalXmlFile(reportingName);
	   
		   Enumeration rowXx = idVal.keys();
	       
		   while (rowXx.hasMoreElements())
		   {
		       uniqueKey = (String) rowXx.nextElement();
		       if (uniqueKey == null || uniqueKey.trim().length() == 0) continue;
		        
		       pass = (String) idVal.get(uniqueKey);
		       if (pass == null || pass.trim().length() == 0) continue;
		        
		       pass = pass.trim();
					   	
		       ArrayList tempList = myTokenizer(pass, "~!~");
		       if (tempList == null || tempList.size() < 15) continue;
		        
		       IpAddress = (String) tempList.get(3);
		       if (IpAddress == null || IpAddress.trim().length() == 0) continue;
		            
		       IpAddress = IpAddress.trim(); 
		       
		       
		       ArrayList geo_info = (ArrayList) cacheValues.get(IpAddress);
				   if (geo_info == null || geo_info.size() == 0)
				   {
					// The shared lookup is tried first, then the local file. Exceptions from the
					// file lookup are ignored, and a result with fewer than six items is not
					// cached.
					geo_info = geoLocInfo.getGeoLocationDetails(IpAddress);
					if (geo_info != null && geo_info.size() >= 6) 
					{
						cacheValues.put(IpAddress, geo_info);	
					}
					else
					{
						try
						{
							geo_info = gf.getLocation(IpAddress);
						}
						catch(Exception e){}
	             
						if (geo_info != null && geo_info.size() >= 6) cacheValues.put(IpAddress, geo_info);	             
					}
				}
				
				String cnty = "Unknown";
				String cntyCode = "Unknown";
				String region = "Unknown";
				String regionCode = "Unknown";
				String city = "-";
				String zip = "-";
				
				// With no usable location, the row still gets added, carrying "Unknown" for
				// country and region and "-" for the rest.
				if (geo_info != null && geo_info.size() >= 6)
				{
					cnty = (String) geo_info.get(0);
					cntyCode = (String) geo_info.get(1);
					region = (String) geo_info.get(2);
					regionCode = (String) geo_info.get(3);
					city = (String) geo_info.get(4);
					zip = (String) geo_info.get(5);
				}
				
				ArrayList viewDataRow = new ArrayList();                        
				String Dash="-";
        
				// The first five items are dashes, so item 4, read by setMetrics as the user name,
				// is "-". Items 5 to 10 carry the six lookup values in order.
				viewDataRow.add(Dash);
				viewDataRow.add(Dash);
				viewDataRow.add(Dash);
				viewDataRow.add(Dash);
				viewDataRow.add(Dash);
				viewDataRow.add(cnty);
				viewDataRow.add(cntyCode);
				viewDataRow.add(region);
				viewDataRow.add(regionCode);
				viewDataRow.add(city);
				viewDataRow.add(zip);
	            
				geoInfoHash.put(uniqueKey, viewDataRow);
		    }
	
	  }
	  catch (Exception e)
	  {
	   e.printStackTrace();
	  } 

	 return geoInfoHash;
   }
	
	//---------------------------------------------------------------------------------------
	
	public static ArrayList myTokenizer(String text,String seperator)
	{
		// Splits on the literal separator, because indexOf is used rather than a regular
		// expression. Each piece is trimmed and empty pieces are kept. For example, "a ~!~
		// b~!~~!~c" gives a, b, an empty string and c; text with no separator gives one item; null
		// or empty text gives an empty list.
		if (text == null || text.length() == 0) return new ArrayList();

		ArrayList v = new ArrayList();

		int startindex;
		int nextindex;
		int fextindex;
		String portion;

		try
		{
			startindex = 0;            // inclusive
			fextindex = text.indexOf(seperator);   // inclusive

			while (fextindex >= 0)

			{
				portion = text.substring (startindex, fextindex).trim();
				v.add (portion);
				// Moves past the whole separator, so a three-character separator such as "~!~" is
				// skipped as one unit.
				nextindex = fextindex + seperator.length();
				startindex=nextindex;
				fextindex = text.indexOf(seperator, startindex);
			}
			// The text after the last separator, or all of it when there is none, is always added.
			// A trailing separator therefore adds an empty item.
			portion = text.substring (startindex).trim();
			v.add (portion);
		}

		catch (Exception e)
		{
			String message = EgInstallInfo.getStackTraceAsString(e);
			System.err.println (message);
		}
		return v;
	}                   

  
//----------------------------------------------------------------------------------------

    private Hashtable setGeoDetails(Hashtable loggedInUserDetailsTemp, Hashtable upnInfoTemp)
    {

        // Returns an empty table, never null, when no users are logged in, when the lookup is null
        // or finds nothing, or when an exception occurs. Otherwise it returns the rows built by
        // VDIGeoLocationInfo from VDIGeoUsersInfo's result.
        Hashtable xmppGeoInfoHash = new Hashtable();

        try
        {
            if (loggedInUserDetailsTemp == null || loggedInUserDetailsTemp.size() == 0) return xmppGeoInfoHash;

            Hashtable usersGeoInfo = new VDIGeoUsersInfo().getGeoInfo(loggedInUserDetailsTemp, upnInfoTemp,reportingName);
            if (usersGeoInfo != null && usersGeoInfo.size() > 0)
            {
                VDIGeoLocationInfo gli = new VDIGeoLocationInfo(reportingName);  
                xmppGeoInfoHash = gli.getGeoDetails(usersGeoInfo);
                if (xmppGeoInfoHash == null) xmppGeoInfoHash = new Hashtable();
            }

        }
        catch (Exception e)
        {
            logToErrorFile("ERROR", "VmgGeoTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
        return xmppGeoInfoHash;
    }

    /**
     * Stores empty tables rather than removing keys, so readers that look up reportingName get an
     * empty table and not null.
     */
    private void clearMetrics()
    {
        countryDetailsHash.put(reportingName, new Hashtable());
        countryDetailsDDHash.put(reportingName, new Hashtable());

        regionDetailsHash.put(reportingName, new Hashtable());
        regionDetailsDDHash.put(reportingName, new Hashtable());

        cityDetailsHash.put(reportingName, new Hashtable());
        cityDetailsDDHash.put(reportingName, new Hashtable());

    }

    /**
     * Valid only when a stamp exists for reportingName and is at most dataCachePeriod old. For
     * example, a stamp 600000 ms old passes and one 1900000 ms old fails. A stamp in the future
     * gives a negative difference, so it also passes.
     */
    private boolean isValidData(Hashtable lastupdtimehash)
    {
        boolean valid = false;
        if (lastupdtimehash == null) return valid;

        Long lastUpdTime = (Long) lastupdtimehash.get(reportingName);
        if (lastUpdTime == null) return valid;
        long timeDiff = lastUpdTime.longValue();

        long currentTime = System.currentTimeMillis();

        if (currentTime - timeDiff <= dataCachePeriod) valid = true;

        return valid;
    }


    private void setLastExecutionTime()
    {
        // Publishes this instance's lastTime so that other instances with the same reportingName
        // see it.
        lastTimeHash.put(reportingName, new Long(lastTime));
    }

    private void getLastExectionTime()
    {
        Long temp = (Long) lastTimeHash.get(reportingName);
        // With no stored value, the local lastTime is left as it was.
        if (temp != null) lastTime = ((Long) temp).longValue();
    }

}
