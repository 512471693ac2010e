/*
 * Polls seven SNMP OIDs that differ only in their last component and whose results share the same
 * keys, then turns them into six measures per key on each run. The first OID's values name each
 * row, and the other six supply numbers, each cut to the text after its last space and then
 * parsed. Each run stores the raw numbers in curhash and subtracts the lists kept in prevhash from
 * the previous run. It reports one six-value list per key through addNewMeasure and then copies
 * curhash into prevhash. Runs must therefore follow one another on the same instance, and the
 * first run reports only -5 markers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class IbDNSZoneTest extends EgSnmpGenericTest {
    /**
     * Raw values of the current run: maps each row name to six Doubles, in the order the second to
     * seventh OIDs are read, and is rebuilt on every computeMeasures call.
     */
    public java.util.Hashtable curhash = new java.util.Hashtable();
    /**
     * Copy of curhash from the last run that read at least one row. While it is empty, every row
     * is reported with -5 in all six measures.
     */
    public java.util.Hashtable prevhash = new java.util.Hashtable();
    double byteToMb=1048576;
    
    /**
     * Declares six measures, matching the six-value lists computeMeasures reports, and copies the
     * SNMP port, version and community parameters into inherited fields.
     */
    public IbDNSZoneTest(String[] args)     {
        super(args);
        setMeasureCount(6);
        snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
    }
    
    /**
     * The ht argument is not read; all input comes from the seven getMeasure calls. A value that
     * is still non-numeric after trimming throws NumberFormatException in the first loop, which
     * the final catch absorbs, so nothing is reported that run and prevhash is left unchanged.
     */
    public void computeMeasures(Hashtable ht)     {
        try {
            // Each call is a separate SNMP request. A request with no data yields an empty table,
            // and an empty first table means there are no rows and nothing is reported.
            Hashtable queriesHsh=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.1");
            Hashtable netUpdateHsh=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.2");
            Hashtable dnsQryHsh=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.3");
            Hashtable dnsUpdateHsh=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.4");
            Hashtable utilizaHsh=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.5");
            Hashtable refreshesHsh=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.6");
            Hashtable failureHsh=getMeasure(".1.3.6.1.4.1.7779.3.1.1.3.1.1.1.7");
            // A new table each run, so rows that no longer appear are not carried over, while
            // prevhash keeps its lists.
            curhash = new Hashtable();
            
            String info=null,temp=null;
            // Rows come only from the first OID's keys. A key present only in another table is
            // ignored, and a value missing from another table becomes -5 below.
            Enumeration enume=queriesHsh.keys();
            
            while(enume.hasMoreElements()){
                info=(String) enume.nextElement();
                // The first OID's value, not its key, becomes the name this row is stored and
                // reported under, so two rows with the same value overwrite each other in curhash.
                temp=(String)queriesHsh.get(info);
                
                String netUpdate=(String)netUpdateHsh.get(info);
                String dnsQry=(String)dnsQryHsh.get(info);
                String dnsUpdate=(String)dnsUpdateHsh.get(info);
                String utilize=(String)utilizaHsh.get(info);
                String refreshes=(String)refreshesHsh.get(info);
                String failure=(String)failureHsh.get(info);
                
                
                
                int lastIndx=0;
                //missing or empty values are replaced by -5 to mark bad data
                if((netUpdate==null)||(netUpdate.trim().length()==0))
                    netUpdate="-5";
                else if(netUpdate.lastIndexOf(" ") >= 0){
                    lastIndx=netUpdate.lastIndexOf(" ");
                    netUpdate=netUpdate.substring(lastIndx+1);
                }
                
                if((dnsQry==null)||(dnsQry.trim().length()==0))
                    dnsQry="-5";
                else if(dnsQry.lastIndexOf(" ") >= 0){
                    lastIndx=dnsQry.lastIndexOf(" ");
                    dnsQry=dnsQry.substring(lastIndx+1);
                }
                
                if((dnsUpdate==null)||(dnsUpdate.trim().length()==0))
                    dnsUpdate="-5";
                else if(dnsUpdate.lastIndexOf(" ") >= 0){
                    lastIndx=dnsUpdate.lastIndexOf(" ");
                    dnsUpdate=dnsUpdate.substring(lastIndx+1);
                }
                
                if((utilize==null)||(utilize.trim().length()==0))
                    utilize="-5";
                else if(utilize.lastIndexOf(" ") >= 0){
                    lastIndx=utilize.lastIndexOf(" ");
                    utilize=utilize.substring(lastIndx+1);
                }
                
                if((refreshes==null)||(refreshes.trim().length()==0))
                    refreshes="-5";
                else if(refreshes.lastIndexOf(" ") >= 0){
                    lastIndx=refreshes.lastIndexOf(" ");
                    refreshes=refreshes.substring(lastIndx+1);
                }
                
                if((failure==null)||(failure.trim().length()==0))
                    failure="-5";
                else if(failure.lastIndexOf(" ") >= 0){
                    lastIndx=failure.lastIndexOf(" ");
                    failure=failure.substring(lastIndx+1);
                }
                
                // Positions 0 to 5 hold the second to seventh OIDs' values. The rate loop reads
                // them back purely by position, so this order fixes the order of the reported
                // measures.
                ArrayList al = new ArrayList();
                al.add(new Double(netUpdate));
                al.add(new Double(dnsQry));
                al.add(new Double(dnsUpdate));
                al.add(new Double(utilize));
                al.add(new Double(refreshes));
                al.add(new Double(failure));
                
                curhash.put(temp, al);
                
            }
            
            //computation of per-second rates against the previous run
            if ((curhash!= null && curhash.size() > 0)) {
                // curhash is never null here, so the guard only skips the loop when no rows were
                // read. That also keeps prevhash from being replaced by an empty table.
                Enumeration enume1=curhash.keys();
                while(enume1.hasMoreElements()){
                    info = (String) enume1.nextElement();
                    // With no previous data at all, every row gets six -5 values in the else
                    // branch. With previous data, a row absent from prevhash is skipped and
                    // reports nothing until the next run.
                    if (prevhash != null && prevhash.size() > 0) {
                        ArrayList previousList = (ArrayList) prevhash.get(info);
                        ArrayList currentList = (ArrayList) curhash.get(info);
                        
                        if (previousList == null)   continue;
                        double queries      = ((Double) currentList.get(0)).doubleValue();
                        double netUpdate    = ((Double) currentList.get(1)).doubleValue();
                        double dnsQry       = ((Double) currentList.get(2)).doubleValue();
                        double dnsUpdate    = ((Double) currentList.get(3)).doubleValue();
                        double utilize      = ((Double) currentList.get(4)).doubleValue();
                        double refreshes    = ((Double) currentList.get(5)).doubleValue();
                        
                        double pqueries     = ((Double) previousList.get(0)).doubleValue();
                        double pnetUpdate   = ((Double) previousList.get(1)).doubleValue();
                        double pdnsQry      = ((Double) previousList.get(2)).doubleValue();
                        double pdnsUpdate   = ((Double) previousList.get(3)).doubleValue();
                        double putilize     = ((Double) previousList.get(4)).doubleValue();
                        double prefreshes   = ((Double) previousList.get(5)).doubleValue();
                        
                        // computation of deltas
                        double queriesdelta     =-5;
                        // Each difference stays -5 when either the current or the previous value
                        // is negative, which includes the -5 markers.
                        double netUpdatedelta   =-5;
                        double dnsQrydelta      =-5;
                        double dnsUpdatedelta   =-5;
                        double utilizedelta     =-5;
                        double refreshesdelta   =-5;
                        
                        // E.g. a current value of 1300 and a previous value of 1000 give a delta
                        // of 300.
                        if(queries>=0&&pqueries>=0)
                            queriesdelta =queries - pqueries;
                        if(netUpdate>=0&&pnetUpdate>=0)
                            netUpdatedelta =netUpdate - pnetUpdate;
                        if(dnsQry>=0&&pdnsQry>=0)
                            dnsQrydelta =dnsQry - pdnsQry;
                        if(dnsUpdate>=0&&pdnsUpdate>=0)
                            dnsUpdatedelta =dnsUpdate - pdnsUpdate;
                        if(utilize>=0&&putilize>=0)
                            utilizedelta =utilize - putilize;
                        if(refreshes>=0&&prefreshes>=0)
                            refreshesdelta =refreshes - prefreshes;
                        
                        // Divides by the inherited timeSinceLastTest, e.g. 300 over 60 gives 5. A
                        // -5 marker becomes a small negative number here, which the clamp below
                        // turns back into -5. When timeSinceLastTest is zero or negative, the raw
                        // difference is kept.
                        if(timeSinceLastTest>0) {
                            queriesdelta    /=timeSinceLastTest;
                            netUpdatedelta  /=timeSinceLastTest;
                            dnsQrydelta     /=timeSinceLastTest;
                            dnsUpdatedelta  /=timeSinceLastTest;
                            utilizedelta    /=timeSinceLastTest;
                            refreshesdelta  /=timeSinceLastTest;
                        }
                        
                        // Any negative result, such as a value that dropped from 1000 to 200
                        // (giving -800), is reported as -5.
                        queriesdelta    =queriesdelta<0?-5:queriesdelta;
                        netUpdatedelta  =netUpdatedelta<0?-5:netUpdatedelta;
                        dnsQrydelta     =dnsQrydelta<0?-5:dnsQrydelta;
                        dnsUpdatedelta  =dnsUpdatedelta<0?-5:dnsUpdatedelta;
                        utilizedelta    =utilizedelta<0?-5:utilizedelta;
                        refreshesdelta  =refreshesdelta<0?-5:refreshesdelta;
                        
                        //list of measures reported for this zone
                        ArrayList measureList=new ArrayList();
                        measureList.add(new Double(queriesdelta));
                        measureList.add(new Double(netUpdatedelta));
                        measureList.add(new Double(dnsQrydelta));
                        measureList.add(new Double(dnsUpdatedelta));
                        measureList.add(new Double(utilizedelta));
                        measureList.add(new Double(refreshesdelta));
                        
                        System.out.println("[IbDNSZoneTest]info====>"+info+"  MeasureList===>"+measureList);
                        

                        addNewMeasure(info, measureList);
                        
                    } else {
                        ArrayList valueList=new ArrayList();
                        valueList.add(new Double(-5));
                        valueList.add(new Double(-5));
                        valueList.add(new Double(-5));
                        valueList.add(new Double(-5));
                        valueList.add(new Double(-5));
                        valueList.add(new Double(-5));
                        
                        System.out.println("[IbDNSZoneTest] info==>"+info+" valueList====>"+valueList);
                        
                        // The row is reported with six -5 values so it still appears, and the loop
                        // moves on to the next row.
                        addNewMeasure(info, valueList);
                    }
                }
                
                // The clone shares its lists with curhash. The next run builds a new curhash and
                // new lists rather than changing these, so prevhash keeps this run's values.
                prevhash = (java.util.Hashtable)curhash.clone();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    
    /**
     * Pairs each entry of the inherited lhs array with the rhs entry at the same index once
     * runSnmpCmdForOid returns true, leaving out entries whose lhs starts with a dot. No data
     * gives an empty table, and a repeated lhs keeps its last rhs.
     */
    public Hashtable getMeasure(String oid)
    {
        boolean got_data = runSnmpCmdForOid(oid);
        Hashtable retHsh = new Hashtable();
        String val = "";
        String nam = "";
        if(got_data){
            for (int kh=0; kh<lhs.length; kh++) {
                if (! lhs[kh].startsWith(".")) retHsh.put(lhs[kh], rhs[kh]);
            }
        }
        return retHsh;
    }
}
