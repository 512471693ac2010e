/*
 * Collects per-volume performance counters from a NetApp storage system through the netapp.manage
 * API, and turns the change between two polls into fourteen rates and latencies per volume.
 * computeMeasures drives each cycle. getVolumeNameList pages through volume-get-iter to list
 * volume names, dropping those that match the exclude_volume patterns. getOutput then requests
 * perf-object-get-instances for those names in batches and stores one counter list per volume in
 * currPerfHT. From the second call on, calcPerfMeas compares each list with the one kept in
 * prevPerfHT and hands the result to addNewMeasure, and currPerfHT then becomes prevPerfHT for the
 * next call.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

/**
 * Stateful between calls: prevPerfHT carries the previous poll's counters, so the same instance
 * must be reused across computeMeasures calls for any measure to be reported.
 */
class NetCluVolPerfTest extends NAUSDCluBase {

    /**
     * Snapshot of currPerfHT from the previous computeMeasures call, keyed the same way. It stays
     * null until the first call completes, and that call only fills it.
     */
    Hashtable prevPerfHT ;
    /**
     * Volume patterns from the exclude_volume parameter, each trimmed. getVolumeNameList tests
     * every volume against them with isMatch.
     */
    ArrayList excludeList = new ArrayList();
    /**
     * Filled by getOutput during one computeMeasures call. Keys are "volume [uuid]"; values are
     * the 29-entry lists built by getPerfList.
     */
    Hashtable currPerfHT = new Hashtable ();
    /**
     * Batch size used twice: as max-records for each volume-get-iter page, and as the number of
     * volume names sent per perf-object-get-instances request.
     */
    private int maxRecords = 10;
    String strNetAppCluLogSizeLimitInMB = null;

    public NetCluVolPerfTest(String args[]) {
        super(args);
        // Must agree with the fourteen entries calcPerfMeas returns for each volume.
        setMeasureCount(14); // 0 - 13

        String strExclude = getValueForParam("exclude_volume");
        String strRecords = getValueForParam("records_per_call");

        excludeList = new ArrayList();
        // A missing parameter or the literal "none" (any case) leaves the list empty, so no volume
        // is excluded.
        if ((strExclude != null) && !strExclude.equalsIgnoreCase("none")) {
            StringTokenizer st = new StringTokenizer(strExclude, ",");
            int noOfToken = st.countTokens();
            int i;
            for( i = 0; i < noOfToken; i++) {
                String obj = (st.nextToken()).trim();
                excludeList.add(obj);
                // Logs the whole list after each token, so the last line printed shows the full
                // set.
                printOut("Arraylist values for [excludeList] :" + excludeList);
            }
        }
        // A non-numeric value falls back to 10. A value of 0 or less is accepted as is: then
        // currentCount never equals maxRecords in computeMeasures, and all volumes go out in one
        // final batch.
        if ((strRecords != null) && !strRecords.equalsIgnoreCase("none")) {
            try {
                maxRecords = Integer.parseInt(strRecords);
                printOut("No of Records  :" + strRecords);
            }
            catch(NumberFormatException nfe) {
                maxRecords = 10; // set default
            }
        }
    } // end constructor

    /**
     * Runs one poll. It lists volumes, fetches their counters in batches into a fresh currPerfHT,
     * and reports measures only for volumes that also appear in prevPerfHT. Every path that
     * returns after connecting closes li first. Each volume's processing is wrapped in its own
     * try, so one bad volume does not stop the others.
     */
    public void computeMeasures(Hashtable convArgsHT) {

        // get start time
        long t1 = System.currentTimeMillis();
        NaServer li = null;

        String mName = methodNameTemplate("computeMeasures");

        // A new table is needed each call: prevPerfHT is a shallow clone of the old one, so
        // reusing it would make both snapshots share entries.
        currPerfHT  = new Hashtable();

        // The order of selectedCounters fixes the list layout that getPerfList builds and
        // calcPerfMeas indexes: counter k sits at position k+1, after the timestamp at position 0.
        try
        {
            // Field list for custom collection
            String[] selectedCounters = {
                "total_ops", // 0 -
                "write_ops", "read_ops", "avg_latency", "read_latency", "write_latency", "read_data",
                "write_data", "cifs_read_ops", "cifs_write_ops", "cifs_other_ops",
                "cifs_read_latency", "cifs_write_latency", "cifs_other_latency",
                "nfs_read_ops", "nfs_write_ops", "nfs_other_ops",
                "nfs_read_latency", "nfs_write_latency", "nfs_other_latency",
                "san_read_ops", "san_write_ops", "san_other_ops",
                "san_read_latency", "san_write_latency", "san_other_latency",
                "other_ops", "other_latency",
            };
            // Connect to filer

            try {
                li = getConnection();
                // A null connection ends the poll before any volume is listed. A connection
                // exception is only logged, and the code goes on with li still null.
                if (li == null) {
                    closeConnection(li);
                    printOut(mName + "Connection is null");
                    return ;
                }
            }
            catch (Exception e) {
                printOutStackTrace(mName + "error occured while connecting",e);
            }

            // getVolumeNameList opens and closes its own connection, independent of li.
            printOut(mName + "Calling getVolumeNameList to get all Volume name Hashtable ");
            // get volume name list
            Hashtable volumeNameHT = getVolumeNameList( );
            printOut(mName + "getVolumeNameList method processed ");

            ArrayList instList = null;
            instList = new ArrayList();


            /* Check the Volumename list is null , it is null , while the test returned before processing(error or zero records)
               It has child elements , it will not be null
             */
            if ((volumeNameHT == null) || (volumeNameHT.isEmpty()) || (volumeNameHT.size() == 0)) {
                printOut(mName + "Volume name Hashtable is null from getVolumeNameList(),so test return  :  ");
                return;
            }
            else {
                // get keys from Hashtable volNameList, and assign it to list instList
                Enumeration eTemp = volumeNameHT.keys();
                // The keys are bare volume names without the vserver prefix. Two volumes with the
                // same name on different vservers therefore collapse into one entry, and only that
                // name is sent as a perf instance.
                String instName = "";
                if (eTemp != null) {
                    while (eTemp.hasMoreElements()) {
                        instName = (String)eTemp.nextElement();
                        instList.add(instName);
                    }

                }
            }


            printOut(mName + "ArrayList instList Values :  " + instList);
            printOut(mName + "instList Size :  " + instList.size());

            // set total count of instances
            int totalIns = instList.size();


            // Can only be reached with at least one volume, since an empty table returned above;
            // this check still covers a table that holds only null keys.
            if (totalIns <= 0) {
                closeConnection(li);
                printOut(mName + "WARNING:  instance List is zero  ");
                return;
            }
            else {
                // For custom Counters
                int currentInstance = 0;
                int currentCount = 0;
                ArrayList instResults = new ArrayList();

                // Send the instances in batches of maxRecords
                for (int count = 0; count < totalIns; count++)
                {
                    // Two counters run here: currentCount restarts at each batch, while
                    // currentInstance counts all volumes. For example, with maxRecords 10 and 23
                    // volumes, batches of 10, 10 and 3 are sent, and the last one is flushed by
                    // currentInstance == totalIns.
                    currentCount++;
                    currentInstance++;
                    instResults.add( (String) instList.get(count));

                    if ((currentCount == maxRecords) || (currentInstance == totalIns)) {
                        getOutput(li, instResults, selectedCounters );
                        // reset values
                        currentCount = 0;
                        instResults = new ArrayList();
                    }
                }


                if (currPerfHT == null) {
                    printOut(mName + "WARNING:  currPerfHT is null ,so test returning   ");
                    closeConnection(li);
                    return ;
                }
                else {

                    // The first successful poll only primes prevPerfHT. Rates need two samples, so
                    // no measure is reported until the next call.
                    if ((prevPerfHT == null)) {
                        printOut(mName + "WARNING: First time or prevPerfHT is null ,so test returning   ");
                        prevPerfHT = (Hashtable) currPerfHT.clone();
                        closeConnection(li);
                        return ;
                    }

                    // Iterates the current volumes only. A volume seen last time but gone now is
                    // silently dropped when prevPerfHT is replaced below.
                    Enumeration e   = currPerfHT.keys();

                    ArrayList currPerfList ;
                    ArrayList prevPerfList ;

                    ArrayList presentList;
                    ArrayList uptimeList;

                    String instName = "";
                    presentList = null;
                    uptimeList = null;
                    currPerfList = null;
                    prevPerfList = null;

                    printOut(mName + " Volume performance measures : ");
                    ArrayList measVector = null;
                    while ( e.hasMoreElements() )
                    {
                        try {

                            instName = (String)e.nextElement();

                            currPerfList = (ArrayList)currPerfHT.get(instName);
                            // Volumes are matched across polls by the full "name [uuid]" key. A
                            // recreated volume with a new uuid counts as new and is skipped once.
                            prevPerfList = (ArrayList)prevPerfHT.get(instName);

                            /* prevPerfList null or  size is zero happen when first time run or volume added later
                             */
                            if ((prevPerfList == null) || (prevPerfList.isEmpty()) || (prevPerfList.size() == 0)) {

                                printOut(mName + "  Volume performance measures for the volume :" + instName + " , prevPerfList null or  size is zero , so continue ");
                                continue;
                            }

                            // calcPerfMeas runs before trimming, so its log lines use the full
                            // name.
                            measVector = calcPerfMeas(instName, currPerfList, prevPerfList );

                            /*
                             reduce instance names longer than 128 characters
                            */
                            String tmpInstName = instName;

                            // Report names are held to about 128 characters. The characters just
                            // before the last ']' are cut, which is usually the tail of the uuid.
                            // For example, a 140-character name gives excess 16, so the 16
                            // characters ending at the final ']' become new_str.
                            int excess = instName.length() - 124;

                            if (instName.length() > 128) {
                                int i_bp = instName.lastIndexOf(']');
                                int i_start = i_bp - excess;

                                // i_start can go negative if the last ']' sits within excess
                                // characters of the start. substring would then throw, and the
                                // catch below logs it and skips the volume.
                                String new_str = instName.substring(i_start, i_bp);
                                instName = findAndReplaceString(instName, new_str, "...");

                                printOut(mName + "volume name trimmed Before :" + tmpInstName + ",After  :" + instName);

                            }
                            printOut(mName + "Info :" + instName + ", MeasureArryaList   :" + measVector);

                            // Only volumes that reach this line get a measure row this poll.
                            addNewMeasure(instName, measVector);
                        }
                        catch (Exception e1) {
                            e1.printStackTrace();

                            printOutStackTrace(mName + "Error happened while iterate the data ",e1);
                        }
                    }

                    /* shallow copy of currPerfHT to prevPerfHT */
                    prevPerfHT = (Hashtable) currPerfHT.clone();

                }
            }

        }
        catch (Exception e) {
            printOutStackTrace(mName + "Error occured ",e);
        }

        //close connection
        closeConnection(li);

        // get end time
        long t2 = System.currentTimeMillis();
        printOut(mName + "Total time tooks to complete the computeMeasure method :" + (t2-t1) + " milliseconds " );

        return;
    }

    /**
     * Sends one perf-object-get-instances request for the "volume" object, naming the given
     * instances and all selectedCounters. It parses the reply's instance-data elements into
     * currPerfHT entries. Any uncaught failure, such as a missing instances or counters element,
     * lands in the outer catch, and the rest of this batch is lost.
     */
    private void getOutput(NaServer li,  ArrayList instList, String[] selectedCounters)
    {
        // Name of this method
        String mName = methodNameTemplate("getOutput");
        Hashtable cntrOutput = new Hashtable();
        ArrayList nameList = new ArrayList();

        try
        {
            int totalIns = instList.size();
            // Copies the batch into an array. Only its size and order matter for the request built
            // below.
            String[] intanceList = new String[totalIns];
            for (int i = 0; i < totalIns; i++) {
                intanceList[i] = (String)instList.get(i);
            }
            printOut(mName + " instance length :"+ intanceList.length + " Instance(s)  :"+ intanceList);
            printOut(mName + " counter length :"+ selectedCounters.length + " counter(s)  :"+ selectedCounters);

            /* Create a xml request for perf-object-get-instances*/
            NaElement inpElem = new NaElement("perf-object-get-instances");
            // The request carries three children in this order: objectname, then the instances
            // list, then the counters list.
            inpElem.addChildElem(new NaElement("objectname", "volume"));

            NaElement iList = new NaElement("instances");
            NaElement cList = new NaElement("counters");
            int iLen = intanceList.length;
            int cLen = selectedCounters.length;
            int i;
            for (i = 0; i < iLen; i++)
                iList.addNewChild("instance",intanceList[i]);


            for (i = 0; i < cLen; i++) {
                cList.addNewChild("counter",selectedCounters[i]);
            }

            //Add both InstanceList, & CounterList to the inputElement
            inpElem.addChildElem(iList);
            inpElem.addChildElem(cList);

            List instances = null , instanceChildren = null;
            NaElement outElem = null;
            String timeStamp = null , instanceName = null , instanceUUID = null;

            printOut(mName + "calling  execONTAPI to collect outElem ");

            // Connect to filer
            outElem = execONTAPI(li, inpElem);

            // A null reply drops this batch only. computeMeasures goes on with the next batch, and
            // those volumes are missing from currPerfHT this poll.
            if (outElem == null) {
                printOut(mName + " after call  execONTAP .. outElem is null");
                return;
            }
            else {

                try {
                    // One timestamp covers the whole reply. getPerfList stores it at position 0 of
                    // every volume's list in this batch, and it becomes the interval divisor in
                    // calcPerfMeas.
                    timeStamp =  outElem.getChildContent("timestamp");
                    printOut(mName + "  TimeStamp  :" + timeStamp);
                }
                catch(Exception ex) {
                    printOutStackTrace(mName + "Exception while calling \"timestamp\" value from outElem.getChildContent",ex);
                }

                /*
                  <output>
                  <instances>
                  <instance-data>
                  <name>home</name>
                  <uuid>e4c7de6b-179b-11e8-8d1d-00a098e0c0a4</uuid>
                  <counters>
                  <counter-data>
                  <name>failed_count</name>
                  <value>0</value>
                  </counter-data>
                  </counters>
                  </instance-data>
                  </instances>
                  <timestamp>1516603170</timestamp>
                  </output>
                */

                try {
                    // If this lookup fails, instances stays null and the iterator call below
                    // throws into the outer catch.
                    instances = outElem.getChildByName("instances").getChildren();
                }
                catch(Exception ex) {
                    printOutStackTrace(mName + "Exception while calling \"instances\" value from outElem.getChildren",ex);
                }

                Iterator iit = instances.iterator();
                String subStrName = null;
                ArrayList perfList = null;
                NaElement instList1 = null,  subChildElem = null;
                while( iit.hasNext())
                {
                    perfList = new ArrayList();
                    // The map can be reused because getPerfList copies the values into a new list
                    // before the next instance clears it.
                    cntrOutput.clear();

                    instList1 = (NaElement) iit.next();
                    instanceName = null;
                    instanceUUID = null;
                    instanceChildren = null;

                    try {
                        instanceName =  instList1.getChildContent("name");
                    }
                    catch(Exception ex) {
                        printOutStackTrace(mName + "Exception while calling \"name\" value from outElem.getChildContent",ex);
                    }

                    try {
                        instanceUUID =  instList1.getChildContent("uuid");
                    }
                    catch(Exception ex) {
                        printOutStackTrace(mName + "Exception while calling \"uuid\" value from outElem.getChildContent",ex);
                    }

                    try {
                        instanceChildren = instList1.getChildByName("counters").getChildren();
                    }
                    catch(Exception ex) {
                        printOutStackTrace(mName + "Exception while calling \"counters\" value from outElem.getChildren",ex);
                    }

                    // The uuid is appended so the key stays unique per volume. If the name or uuid
                    // lookup failed, the literal "null" appears in the key.
                    instanceName = instanceName + " [" + instanceUUID + "]";
                    printOut("Volume name :"+ instanceName);




                    // A failed counters lookup leaves instanceChildren null. This call then throws
                    // and ends the batch through the outer catch.
                    for (Iterator ci = instanceChildren.iterator(); ci.hasNext();)
                    {

                        // get Actual element of choice
                        subChildElem = (NaElement) ci.next();
                        subStrName = null;
                        try {
                            subStrName =   subChildElem.getChildContent("name");
                        }
                        catch(Exception ex) {
                            printOutStackTrace(mName + "Exception while calling \"name\" value from subChildElem.getChildContent",ex);
                        }

                        double subStrValue1 = 0;

                        try {
                            // Counter values are read as long with a default of 0 and widened to
                            // double. A counter without a value element is therefore stored as 0,
                            // not as missing.
                            subStrValue1 =   subChildElem.getChildLongValue("value", 0);
                        }
                        catch(Exception ex) {
                            printOutStackTrace(mName + "Exception while calling \"value\" value from subChildElem.getChildContent",ex);
                        }

                        // cntrOutput is created once per call and is cleared before each instance
                        // of the same batch.
                        cntrOutput.put(subStrName,new Double(subStrValue1)) ;
                    }

                    subStrName = null;

                    perfList = new ArrayList();
                    // subStrName is null here, so getPerfList skips no counter.
                    perfList = getPerfList(cntrOutput, selectedCounters, timeStamp , subStrName);

                    // A later reply with the same key replaces an earlier entry in currPerfHT.
                    currPerfHT.put(instanceName, perfList);
                    subStrName = null;

                }
                printOut(mName + "Hashtable currPerfHT values  :" + currPerfHT);
            }
        }
        catch (Exception e)
        {
            printOutStackTrace(mName + "error occured in getoutput",e);
        }
    } // end of getOutput def


    /**
     * Builds the fixed-layout list that calcPerfMeas indexes: the timestamp at position 0, then
     * one value per selectedCounters entry in array order. Counters absent from cntrMap get NADbl.
     * If excpcntr names a counter, that counter is skipped and every later position shifts down by
     * one.
     */
    private ArrayList getPerfList(
        Hashtable cntrMap, String[] selectedCounters, String timeStamp, String excpcntr)
    {
        String t1 =  null;
        int length = selectedCounters.length;
        String t = "";
        ArrayList retList = new ArrayList();

        // new Double(String) throws on a null or non-numeric timestamp. The exception leaves
        // getPerfList and is caught in getOutput, which ends that batch.
        retList.add(new Double(timeStamp));




        for (int i = 0; i < length; i++) {


            t = selectedCounters[i];
            // The match ignores case, so it treats counter names the same regardless of case.
            if ( ( excpcntr != null ) && (excpcntr.equalsIgnoreCase(t)) )  {
                continue;
            }


            Double inst = (Double)cntrMap.get(t);

            if (inst == null ) {

                // NADbl keeps the slot filled, so later positions do not shift when the reply
                // omits a counter.
                inst = NADbl;
            }
            retList.add(inst);

        }
        return retList;

    }


    /**
     * Turns two samples of one volume into fourteen measures. It reads diffList by getPerfList's
     * layout: 0 is the timestamp, 1 total_ops, 2 write_ops, 3 read_ops, 5 and 6 read and write
     * latency, 7 and 8 read and write data, 9 to 14 CIFS, 15 to 20 NFS, 21 to 26 SAN ops then
     * latencies, 27 other_ops and 28 other_latency. total_ops and avg_latency at 1 and 4 are not
     * used.
     */
    private ArrayList calcPerfMeas( String instName, ArrayList currPerfList, ArrayList prevPerfList ) {

        String mName = methodNameTemplate("calcPerfMeas");

        ArrayList calcMeasList = new ArrayList();


        printOut(mName + "Volume Name :"+ instName+ ", Current perfList  :"+ currPerfList);
        printOut(mName + "Volume Name :"+ instName+ ", Previous perfList  :"+ prevPerfList);

        /*
         Get diff List
         */
        ArrayList diffList = getDiffList(currPerfList, prevPerfList );

        printOut(mName + "Volume Name :"+ instName+ ", Diff List  :"+ diffList);

        Double tempOpsTotal, tempOps, tempOps1;
        Double tempLatencyTotal, tempLatency, tempLatency1;


        // Total ops is rebuilt from write, read and other ops (positions 2, 3 and 27), not taken
        // from total_ops. Total latency likewise sums positions 5, 6 and 28.
        tempOps = (Double)diffList.get(2);
        tempOps1 = (Double)diffList.get(3);
        tempOpsTotal = new Double(tempOps.doubleValue() + tempOps1.doubleValue() + (((Double)diffList.get(27))).doubleValue() );
        tempLatency = (Double)diffList.get(5);
        tempLatency1 = (Double)diffList.get(6);
        tempLatencyTotal = new Double(tempLatency.doubleValue() + tempLatency1.doubleValue() + (((Double)diffList.get(28))).doubleValue()) ;

        // Each per-second rate divides a counter delta by the timestamp delta at position 0. For
        // example, 1200 more read ops over 60 gives a readRate of 20.
        Double readRate = divide(diffList.get(3),  diffList.get(0));
        Double writeRate = divide(diffList.get(2),  diffList.get(0));
        // Latency is the latency delta per op, scaled down by 1000. For example, a read_latency
        // delta of 600000 over 1200 read ops gives 500, then 0.5.
        Double readLatency = divide( divide(diffList.get(5),  diffList.get(3)), new Double(1000)); // Convert nano sec to msec
        Double writeLatency = divide(divide(diffList.get(6),  diffList.get(2)), new Double(1000)); // Convert nano sec to msec
        // Weighted by ops: the summed latency deltas are divided by the summed op deltas, then by
        // 1000.
        Double avgLatency = divide( divide(tempLatencyTotal, tempOpsTotal), new Double(1000)); // Convert nano sec to msec
        Double totalIOPS = divide(tempOpsTotal,  diffList.get(0));

        // 1048576 is 1024 * 1024. For example, 125829120 more bytes read over 60 gives 2097152 per
        // interval unit, then 2.0.
        double divisor = 1048576; // Convert bytes to MBytes (nas a double)

        double readBytes   = divide(diffList.get(7),  diffList.get(0))/ divisor;
        double writeBytes  = divide(diffList.get(8),  diffList.get(0))/ divisor;

        // For cifs
        Double cifs_read_ops  = divide(diffList.get(9),  diffList.get(0));
        Double cifs_write_ops  = divide(diffList.get(10),  diffList.get(0));
        Double cifs_other_ops  = divide(diffList.get(11),  diffList.get(0));
        // Protocol ops per second is the sum of the read, write and other rates, each computed
        // over the same interval.
        Double cifs_ops_sec = new Double( cifs_read_ops.doubleValue()  + cifs_write_ops.doubleValue() + cifs_other_ops.doubleValue());
        double cifs_ops_sum = ((Double)diffList.get(9)).doubleValue()   + ((Double)diffList.get(10)).doubleValue() + ((Double)diffList.get(11)).doubleValue();
        double cifs_lat_sum = ((Double)diffList.get(12)).doubleValue()   + ((Double)diffList.get(13)).doubleValue() + ((Double)diffList.get(14)).doubleValue();
        // Protocol latency sums the three latency deltas and divides by the summed op deltas with
        // a plain division before divide scales by 1000. With zero ops in the interval, that
        // division yields NaN or Infinity rather than going through divide.
        Double cifs_avg_latency  = divide(new Double( cifs_lat_sum / cifs_ops_sum), new Double(1000));


        // For nfs
        Double nfs_read_ops  = divide(diffList.get(15),  diffList.get(0));
        Double nfs_write_ops  = divide(diffList.get(16),  diffList.get(0));
        Double nfs_other_ops  = divide(diffList.get(17),  diffList.get(0));
        Double nfs_ops_sec = new Double( nfs_read_ops.doubleValue()  + nfs_write_ops.doubleValue() + nfs_other_ops.doubleValue());
        double nfs_ops_sum = ((Double)diffList.get(15)).doubleValue()  + ((Double)diffList.get(16)).doubleValue() + ((Double)diffList.get(17)).doubleValue();
        double nfs_lat_sum = ((Double)diffList.get(18)).doubleValue()  + ((Double)diffList.get(19)).doubleValue() + ((Double)diffList.get(20)).doubleValue();
        Double nfs_avg_latency  = divide(new Double( nfs_lat_sum / nfs_ops_sum), new Double(1000));



        // For san

        Double san_read_ops  = divide(diffList.get(21),  diffList.get(0));
        Double san_write_ops  = divide(diffList.get(22),  diffList.get(0));
        Double san_other_ops  = divide(diffList.get(23),  diffList.get(0));
        Double san_ops_sec = new Double( san_read_ops.doubleValue()  + san_write_ops.doubleValue() + san_other_ops.doubleValue());
        double san_ops_sum = ((Double)diffList.get(21)).doubleValue()  + ((Double)diffList.get(22)).doubleValue() + ((Double)diffList.get(23)).doubleValue();
        double san_lat_sum = ((Double)diffList.get(24)).doubleValue()  + ((Double)diffList.get(25)).doubleValue() + ((Double)diffList.get(26)).doubleValue();
        Double san_avg_latency  = divide(new Double( san_lat_sum / san_ops_sum), new Double(1000));


        // The order here fixes measure indexes 0 to 13 for addNewMeasure, and must match
        // setMeasureCount(14) in the constructor.
        calcMeasList.add(totalIOPS); // 0 - total IOPS
        calcMeasList.add(readRate); // 1 - Read Rate
        calcMeasList.add(writeRate); // 2 - Write Rate
        calcMeasList.add(avgLatency); // 3 - Avg Latency
        calcMeasList.add(readLatency); // 4 - Read Latency
        calcMeasList.add(writeLatency); // 5 - Write Latency
        calcMeasList.add(new Double(readBytes)); // 6 - Read MBps
        calcMeasList.add(new Double(writeBytes)); // 7 - Write MBps

        calcMeasList.add(cifs_ops_sec); // 8 - cifs_ops_sec
        calcMeasList.add(cifs_avg_latency); // 9 - cifs avg latency

        calcMeasList.add(nfs_ops_sec); // 10 - nfs_ops_sec
        calcMeasList.add(nfs_avg_latency); // 11 - nfs avg latency

        calcMeasList.add(san_ops_sec); // 12 - san_ops_sec
        calcMeasList.add(san_avg_latency); // 13 - san avg latency

        printOut(mName + "Volume Name :"+ instName+ ", outputList  :"+ calcMeasList);
        return calcMeasList;
    }


    /**
     * Averages up to three protocol latencies, counting a protocol only when its op count is above
     * 0 and its latency is not negative. The Double arguments are unboxed for the comparisons, so
     * a null argument throws.
     */
    private Double getAvgProtocolLatency(Double val1, Double count1, Double val2, Double count2, Double val3, Double count3) {

        /*
         average the latency values of the protocols that have a positive count
         and a non-negative latency
         */

        String mName = methodNameTemplate("getAvgProtocolLatency");

        int cnt = 0;
        double latSum = 0;

        printOut(mName + "getAvgProtLat : op1 ( "+ val1+","+ count1+"), op2 ( "+ val2+","+ count2+"), op3 : ("+ val3+","+ count3+")");
        // For example, (2.0, 5), (4.0, 0) and (6.0, 3) keep only the first and third: cnt is 2 and
        // latSum is 8.0, so the result is 4.0.
        if ((count1 > 0) &&   (val1 >= 0)) {
            cnt++;
            latSum = latSum + val1;
        }
        if ((count2 > 0) &&   (val2 >= 0)) {
            cnt++;
            latSum = latSum + val2;

        }
        if (((count3 > 0) &&   (val3 >= 0))) {
            cnt++;
            latSum = latSum + val3;

        }

        // When no protocol qualifies, NADbl is returned instead of dividing by zero.
        if (cnt == 0) {
            return  NADbl;
        }
        else {
            return new Double(latSum / cnt);
        }

    }

    /**
     * Standalone run. The first computeMeasures call only primes prevPerfHT; the second, about two
     * seconds later, is the one that reports measures.
     */
    public static void main(String[] args) {

        NetCluVolPerfTest nacc = new NetCluVolPerfTest (args);

        // execute computeMeasures method
        nacc.computeMeasures(new Hashtable());

        try {

            // The pause gives the counters time to change, so the second call sees nonzero deltas
            // and a nonzero timestamp difference.
            Thread.sleep(2000);
        } catch(InterruptedException e) {
        }
        nacc.computeMeasures(new Hashtable());
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    protected double NetAppCluLogSizeLimitInMB = 100000000;

    /**
     * Built once at class load from the install directory. debugLogToFile always writes to this
     * path and its ".1" companion.
     */
    protected   static final  String NETAPP_CLUSTER_DEBUG_LOG_LOCATION =   (new StringBuffer()).append(EgInstallInfo.getInstallDir()).append("/agent/logs/NetCluVolPerfTestLog").toString();

    private   static final   String EG_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss";
    /**
     * A single static formatter shared by every printOut call on every instance.
     */
    private   static final   SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    /*
     Synchronized and portable printlog , for this instance
     */
    public   static synchronized void debugLogToFile(String pLog, double debugFileSize) {


        // Rolls the log over when the file has reached debugFileSize bytes (File.length counts
        // bytes), keeping one older copy as ".1". The method is static synchronized, so writers in
        // this JVM never interleave rollover and append.
        try {

            PrintWriter pw = null;
            String fname   =   NETAPP_CLUSTER_DEBUG_LOG_LOCATION;
            File   errorReportF = new File(fname);
            // Rollover happens before the write, so the file can exceed the limit by up to one
            // message.
            if (errorReportF.exists() && (errorReportF.length() >= debugFileSize))
            {
                String newFname = (new StringBuffer()).append(fname).append(".1").toString();
                File file = new File(newFname);
                if (file.exists()) {
                    file.delete();
                }
                // The old ".1" file is deleted first, so at most two generations exist at any
                // time.
                EgInstallInfo.fileRename(fname, newFname);
            }

            try {
                // Opens in append mode. If opening fails, pw is still null, so the method returns
                // without writing anything.
                pw = new PrintWriter(new FileWriter(fname, true));
            }
            catch(Exception pwe) {
                if (pw != null) {
                    pw.close();
                }
                pw = null;
                return;
            }
            pw.println(pLog);
            pw.close();
        }
        catch(Exception e) {

            // Failures are logged by calling this same method with the same size limit.
            debugLogToFile("[debugLogToFile] : Exception is : " + e.toString(), (double)debugFileSize);
        }

    }

    /**
     * Produces the "[name] :" prefix used in every log line of this class, for example
     * "[getOutput] :".
     */
    protected String methodNameTemplate(String methodName) {
        return ((new StringBuffer()).append("[").append(methodName).append("] :").toString());
    }


    /**
     * Every call site in this class uses this overload, so all messages go to standard output.
     */
    public void printOut(String pLog) {
        printOut(pLog, true);
    }

    /**
     * Each line carries the current time in MM/dd/yyyy HH:mm:ss, then reportingName and entity, to
     * tell apart output from several tests in one collector log.
     */
    public void printOut(String pLog, boolean pDebug) {
        if (pDebug) {
            // print in collector logs
            System.out.println ((new StringBuffer().append(" >> [ ")).append(MY_SDF.format(new Date())).append(" ] : [ ").append(reportingName).append(" ] : [ ").append(entity).append(" ] : >> ").append(pLog).toString());
        }
    }

    /**
     * The three put*MessageToLogfile methods differ only in the severity prefix given to
     * logToErrorFile. Each tags the message with "reportingName : entity".
     */
    public void putErrorMessageToLogfile(String pMessage2) {

        logToErrorFile("ERROR :", ((new StringBuffer().append(reportingName).append(" : "))
            .append(entity).toString()), pMessage2);
    }


    public void putInfoMessageToLogfile(String pMessage2) {

        logToErrorFile("INFO :", ((new StringBuffer().append(reportingName).append(" : "))
            .append(entity).toString()), pMessage2);

    }


    public void putWarningMessageToLogfile(String pMessage2) {

        logToErrorFile("WARNING :", ((new StringBuffer().append(reportingName).append(" : "))
            .append(entity).toString()), pMessage2);

    }

    /**
     * Renders the full stack trace into a string and records it as an error. If rendering throws,
     * only ex.toString() is kept. Nothing is printed to standard output here.
     */
    public void printOutStackTrace(String stackTraceFrom, Exception ex) {

        String mName = (new StringBuffer()).append("[StackTrace] :").append(stackTraceFrom).append(" :").toString();
        String exceptToString = null;

        try {

            StringWriter exceptionStringWriter = null;
            PrintWriter exceptionPrintWriter = null;
            exceptionStringWriter = new StringWriter();
            exceptionPrintWriter = new PrintWriter(exceptionStringWriter);
            // Printing into a StringWriter captures the trace as text, including causes, for one
            // error-file entry.
            ex.printStackTrace(exceptionPrintWriter);
            exceptToString = exceptionStringWriter.toString();
            exceptionPrintWriter.close();

        }
        catch(Exception e) {

            exceptToString = ex.toString();
        }


        putErrorMessageToLogfile(mName + exceptToString);
    }

    /**
     * Pages through volume-get-iter, maxRecords volumes per page, passing each reply's next-tag as
     * the tag of the next request. Each volume maps from its bare name to "vserver/volume", or to
     * the bare name when no vserver is given. Names matching excludeList are left out. It returns
     * null when the connection or any page's reply is null, and otherwise the volumes collected so
     * far, even after an exception.
     */
    private Hashtable getVolumeNameList() {

        Hashtable volNameList = new Hashtable();

        // get start time
        long t1 = System.currentTimeMillis();


        // Name for this method
        String mName = methodNameTemplate("getVolumeNameList");

        NaElement connectionEle = null;
        NaElement inpElem = null;

        NaServer li = null;
        NaElement outElem = null;
        NaElement nameToExecute = null;

        try {
            // This method opens and closes its own connection, separate from the one
            // computeMeasures holds.
            li = getConnection();
            if (li == null) {
                closeConnection(li);
                String tmpMsg = mName + "Connection is null ,so test returned ";
                putErrorMessageToLogfile(tmpMsg);
                printOut(tmpMsg);
                inpElem = null;
                return null;
            }
        }
        catch (Exception e) {
            // After a connection exception the loop below still runs, with li possibly null.
            String tmpMsg = mName + " error occured while connecting ";
            putErrorMessageToLogfile(tmpMsg);
            printOut("Error : " + tmpMsg);
            printOutStackTrace(tmpMsg,e);
            inpElem = null;
        }


        try
        {

            inpElem = new NaElement("volume-get-iter");
            int noOfRecords = 0;
            String nextTag = "";

            // nextTag starts as "" so the first request is sent without a tag. The loop goes on
            // while the reply carries next-tag content, or until a page reports no records.
            while ( nextTag != null )
            {

                NaElement inpElem_ql = new NaElement ("volume-get-iter");

                // passing max-records as input
                inpElem_ql.addNewChild("max-records", ( new StringBuffer ().append("").append(maxRecords).toString() )) ;
                // The empty string marks the first page. Every later page sends the tag from the
                // previous reply.
                if (!nextTag.equals("")) // passing next iterator tag to the input
                    inpElem_ql.addNewChild("tag", nextTag);


                // Connect to filer

                outElem = execONTAPI(li, inpElem_ql);
                if (outElem == null) {
                    closeConnection(li);
                    printOut(mName + "DEBUG :  output is null,so test return ");
                    return  null;
                }
                else {

                    // A missing num-records counts as 0 and ends paging, even if a next-tag was
                    // returned.
                    noOfRecords = outElem.getChildIntValue("num-records", 0);
                    nextTag = outElem.getChildContent("next-tag"); // get next iterator tag from output

                    // Paging stops on an empty page. Volumes gathered from earlier pages are still
                    // returned.
                    if (noOfRecords <= 0) {
                        printOut(mName + "DEBUG: noOfRecords is zero and loop break ");
                        break;
                    }
                    else {

                        // A missing attributes-list is logged and the page's volumes are skipped,
                        // but paging continues with the next tag.
                        List recordLevelList = null; try { recordLevelList = (List)outElem.getChildByName("attributes-list").getChildren(); } catch(Exception ex) { printOutStackTrace(mName + "Exception while iterate attributes-list from outElem,", ex); }

                        if ((recordLevelList != null)  && !recordLevelList.isEmpty() && (recordLevelList.size() != 0) ) {

                            NaElement volStateElem = null;

                            String vol_name  = "";
                            String vserverName = "";
                            String trimStr = "";
                            List statusLevelList = null;
                            Iterator iter = recordLevelList.iterator();
                            while( iter.hasNext()) {

                                // Select state portion of the output
                                volStateElem =  (NaElement)iter.next();

                                // Every skip in this loop drops only one volume record.
                                if (volStateElem == null) {
                                    printOut(mName + "WARNING: volStateElem is null  ,so continuing ");
                                    continue;
                                }
                                else {

                                    statusLevelList = null;
                                    // Only volume-id-attributes is read. It must yield the name
                                    // and, optionally, owning-vserver-name.
                                    try {statusLevelList = (List) volStateElem.getChildByName("volume-id-attributes").getChildren(); } catch(Exception ex) { printOutStackTrace(mName + "Exception while iterate volume-id-attributes from volStateElem", ex); }

                                    if ((statusLevelList == null) || statusLevelList.isEmpty() || (statusLevelList.size() == 0) ) {
                                        printOut(mName + "WARNING:  nameList  is null,so continuing ");
                                        continue;
                                    }
                                    else {


                                        NaElement statusLevelEle = null;
                                        String subEleName = "";
                                        vol_name  = "";
                                        vserverName = "";
                                        trimStr = "";

                                        Iterator itr =  statusLevelList.iterator();
                                        while( itr.hasNext()) {

                                            statusLevelEle  = (NaElement)itr.next();
                                            subEleName  = statusLevelEle.getName ();
                                            // The element names match regardless of case. If an
                                            // element repeats, the last value read wins.
                                            if (subEleName.equalsIgnoreCase("owning-vserver-name")) {
                                                vserverName  = statusLevelEle.getContent ();

                                            }
                                            else if  (subEleName.equalsIgnoreCase("name")) {
                                                vol_name = statusLevelEle.getContent ();
                                            }


                                        }

                                        // vol_name is reset to "" for each record, so this catches
                                        // only a name element with null content. A record without
                                        // a name element is kept under the key "".
                                        if (vol_name == null)
                                            continue;

                                        /*
                                         exclude_volume - this parameter will call for excluding the processing of the volume list.
                                         The name matched is vserver/volume, or only the volume name if no vserver is known
                                         */
                                        String vNamevfName  = null;

                                        // A vserver name that is blank after trimming is treated
                                        // as absent, so the pattern test uses the bare volume
                                        // name.
                                        if ( (vserverName != null) && ( (vserverName.trim()).length() > 0) ) {

                                            trimStr = vserverName.trim();
                                            vNamevfName =  (new StringBuffer()).append(trimStr).append("/").append(vol_name).toString();
                                        }
                                        else {
                                            vNamevfName = vol_name;
                                        }



                                        boolean isExist = false;
                                        // Patterns are tried in list order and the first match
                                        // excludes the volume. An empty list excludes nothing.
                                        if (excludeList != null && excludeList.size() > 0)
                                        {
                                            for (int i = 0; i < excludeList.size(); i += 1) {

                                                isExist  = isMatch( vNamevfName, (String) excludeList.get(i));
                                                if (isExist == true)
                                                    break;
                                            }
                                        }
                                        if (isExist == true)
                                            continue;



                                        // A later volume with the same bare name overwrites the
                                        // earlier entry, and its vserver/volume value replaces the
                                        // older one.
                                        volNameList.put(vol_name, vNamevfName);

                                    } // name nameList not null
                                } // if volStateElem not null
                            } // while volume state level
                        }
                        else {
                            printOut(mName + "WARNING:  children List  is null ,so continuing " );
                        }
                    } // end of  else of recordCount # 0

                } // end of outElem not zero
            } // end of while nextTag not zero
        }
        catch(Exception e) {
            putErrorMessageToLogfile(mName + "Error occured"  );
            printOut(mName + "Error : error occured"  );
            printOutStackTrace(mName + "Error : error occured"  ,e);
        }

        // Reached after normal completion or a caught exception, but not on the early returns
        // above.
        closeConnection(li);
        long t2 = System.currentTimeMillis();
        printOut(mName + " volumeNameHT :" + volNameList);
        printOut(mName + "Total time tooks to complete the computeMeasure method :" + (t2-t1) + " milliseconds " );

        // Possibly empty but never null on this path. computeMeasures treats empty and null the
        // same and ends the poll.
        return volNameList;
    }
}
