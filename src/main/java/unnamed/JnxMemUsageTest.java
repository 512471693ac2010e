/*
 * Fetches a description column and the column ending .15 over SNMP and reports each row's .15
 * value as one measure, named by its description. The two tables are joined on the inherited lhs
 * keys. The value is parsed but not scaled or filtered, so 0 is reported.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JnxMemUsageTest extends EgSnmpGenericTest {
    public JnxMemUsageTest(String args[]) {
        super(args);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        setMeasureCount(1);
        this.isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable baseLine) {
        Hashtable memDesr = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.5");     //jnxOperatingDescr
        // Read from the same column that JexMemoryTest places first in its list.
        Hashtable memUsePer = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.15");
        String key = "";
        String memName = "";
        String memUseS = "";
        Enumeration keyList = memDesr.keys();
        while (keyList.hasMoreElements()) {
            key = (String) keyList.nextElement();
            memName = (String) memDesr.get(key);
            memUseS = (String) memUsePer.get(key);
            ArrayList measureList = new ArrayList();
            // new Double parses the text, so "64" becomes 64.0.
            measureList.add(new Double(memUseS));
            System.out.println("[JnxMemUsageTest]" + "====" + "info:" + memName + "\tMeasure:" + measureList);
            addNewMeasure(memName, measureList);
        }
    }


    public Hashtable getMeasure(String oid) {
        boolean runStatus = runSnmpCmdForOid(oid);
        Hashtable descr = new Hashtable();

        String operValue = "";
        String content = "";
        // lhs and rhs are paired by index, and a duplicate lhs entry keeps the last value.
        if (runStatus) {
            for (int i = 0; i < lhs.length; i++)
                descr.put(lhs[i], rhs[i]);
        }
        return descr;
    }
}
