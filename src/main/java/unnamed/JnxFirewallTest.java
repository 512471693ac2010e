/*
 * Fetches filter names, packet counts and byte counts over SNMP, joined on the inherited lhs keys.
 * Two measures are reported per filter, named by its filter name: the packet count as read, and
 * the byte count divided by 1024. Rows are visited in Hashtable key order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JnxFirewallTest extends EgSnmpGenericTest{
    public JnxFirewallTest(String[] args){
        super(args);
        // Two matches the packet and byte values added per row.
        setMeasureCount(2);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        this.isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable baseLine){
        Hashtable fwFilterNameTable = getMeasure(".1.3.6.1.4.1.2636.3.5.1.1.1");
        Hashtable fwCounterPacketsTable = getMeasure(".1.3.6.1.4.1.2636.3.5.1.1.4");
        Hashtable fwCounterBytesTable = getMeasure(".1.3.6.1.4.1.2636.3.5.1.1.5");

        String fwFilterName = "";
        String fwCounterPackets = "";
        double fwCounterBytes  = -5;
        String key = "";
        Enumeration keyList = fwFilterNameTable.keys();
        while(keyList.hasMoreElements()){
            key = (String) keyList.nextElement();
            fwFilterName = (String) fwFilterNameTable.get(key);
            fwCounterPackets = (String) fwCounterPacketsTable.get(key);
            fwCounterBytes = Double.parseDouble((String)fwCounterBytesTable.get(key));
            // Positive byte counts are divided by 1024, so 2048 becomes 2.0. A count of 0 stays 0.
            if (fwCounterBytes > 0)
                fwCounterBytes = fwCounterBytes / 1024 ;	//in Kb

            ArrayList measureList = new ArrayList();
            // Packets come first and the scaled byte count second. This order fixes which measure
            // each value lands in.
            measureList.add(new Double(fwCounterPackets));
            measureList.add(new Double(fwCounterBytes));
            System.out.println("[JnxFirewallTest]"+"====" + "InfoName==>" + fwFilterName + "\tmeasureList==>" + measureList);
            addNewMeasure(fwFilterName, measureList);
        }
    }

    public Hashtable getMeasure(String oid){
        boolean runStatus = runSnmpCmdForOid(oid);
        Hashtable descr = new Hashtable();

        String operValue = "";
        String content = "";

        // A failed run returns an empty table. If the name table is empty, no filters are
        // reported.
        if(runStatus){
            for(int i=0;i<lhs.length;i++)
                descr.put(lhs[i],rhs[i]);
        }
        return descr;
    }
}
