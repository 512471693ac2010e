/*
 * Fetches address identifiers and the columns ending .5 and .6 from the same SNMP table. Each row
 * is reported as two measures, named by its address identifier. Rows are joined on the inherited
 * lhs keys, so a count only pairs with its identifier when both walks return the same lhs string
 * for that row.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JnxNATSourceTest extends EgSnmpGenericTest{

    public JnxNATSourceTest(String args[]){
        super(args);
        // Two matches the two counts added per address.
        setMeasureCount(2);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        this.isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable baseLine){
        Hashtable addressIdentifierTable = getMeasure(".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.1");
        Hashtable sessionCountTable = getMeasure(".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.5");
        Hashtable ipPacketTable = getMeasure(".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.6");

        String addressIdentifier = "";
        String sessionCount = "";
        String ipPacket = "";
        String key = "";

        Enumeration keyList = addressIdentifierTable.keys();
        while(keyList.hasMoreElements()){
            key = (String) keyList.nextElement();
            addressIdentifier = (String)addressIdentifierTable.get(key);
            sessionCount = (String)sessionCountTable.get(key);
            ipPacket = (String)ipPacketTable.get(key);

            ArrayList measureList = new ArrayList();
            // The .5 value goes first and the .6 value second. For example, "4" and "120" become
            // [4.0, 120.0].
            measureList.add(new Double(sessionCount));
            measureList.add(new Double(ipPacket));
            System.out.println("[JnxNATSourceTest]"+"====" + "InfoName==>" + addressIdentifier + "\tmeasureList===>" + measureList);
            addNewMeasure(addressIdentifier, measureList);
        }
    }

    public Hashtable getMeasure(String oid){
        boolean runStatus = runSnmpCmdForOid(oid);
        Hashtable descr = new Hashtable();
        String operValue = "";
        String content = "";

        // A duplicate lhs entry keeps the last rhs value, and a failed run returns an empty table.
        if(runStatus){
            for(int i=0;i<lhs.length;i++)
                descr.put(lhs[i],rhs[i]);
        }
        return descr;
    }
}
