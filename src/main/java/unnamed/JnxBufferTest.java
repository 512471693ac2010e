/*
 * Fetches a description column and the column ending .11 over SNMP and reports each row's .11
 * value as one measure, named by its description. The two tables are joined on the inherited lhs
 * keys. Every description row goes to addNewMeasure with no threshold, so a reading of 0 is
 * reported.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JnxBufferTest extends EgSnmpGenericTest {

    public JnxBufferTest(String args[]) {
        super(args);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        setMeasureCount(1);
        this.isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable baseLine) {
        Hashtable slotDesr = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.5");
        Hashtable slotAvg = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.11");
        String key = "";
        String info = "";
        String slotAvgS = "";
        Enumeration keyList = slotDesr.keys();
        while (keyList.hasMoreElements()) {
            key = (String) keyList.nextElement();
            info = (String) slotDesr.get(key);
            slotAvgS = (String) slotAvg.get(key);
            ArrayList measureList = new ArrayList();
            // new Double(String) parses the text, so "37" becomes 37.0.
            measureList.add(new Double(slotAvgS));
            System.out.println("[JnxBufferTest]" + "====" + "info:" + info + "\tMeasure:" + measureList);
            addNewMeasure(info, measureList);
        }
    }


    public Hashtable getMeasure(String oid) {
        boolean runStatus = runSnmpCmdForOid(oid);
        Hashtable descr = new Hashtable();

        String operValue = "";
        String content = "";
        // Keys come from lhs and values from rhs at the same index. A duplicate lhs entry keeps
        // the last value.
        if (runStatus) {
            for (int i = 0; i < lhs.length; i++)
                descr.put(lhs[i], rhs[i]);
        }
        return descr;
    }
}
