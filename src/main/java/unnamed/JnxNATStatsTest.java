/*
 * Fetches address identifiers and three count columns, ending .4, .5 and .6, from the same SNMP
 * table. Each row is reported as three measures, named by its address identifier. The .5 and .6
 * columns are the same ones JnxNATSourceTest reads. The four tables are joined on the inherited
 * lhs keys, and the identifier table decides which rows are visited.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JnxNATStatsTest extends EgSnmpGenericTest {

    public JnxNATStatsTest(String args[]) {
        super(args);
        // Three matches the three counts added per address.
        setMeasureCount(3);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        this.isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable baseLine) {
        Hashtable addressIdentifierTable = getMeasure(".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.1");
        Hashtable sessionHitsTable = getMeasure(".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.4");
        Hashtable inSessionHitsTable = getMeasure(".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.5");
        Hashtable outSessionHitsTable = getMeasure(".1.3.6.1.4.1.2636.3.39.1.7.1.1.4.1.6");


        String addressIdentifier = "";
        String sessionHits = "";
        String inSessionHits = "";
        String outSessionHits = "";

        String key = "";
        Enumeration keyList = addressIdentifierTable.keys();
        while (keyList.hasMoreElements()) {
            key = (String) keyList.nextElement();
            addressIdentifier = (String) addressIdentifierTable.get(key);
            sessionHits = (String) sessionHitsTable.get(key);
            inSessionHits = (String) inSessionHitsTable.get(key);
            outSessionHits = (String) outSessionHitsTable.get(key);

            ArrayList measureList = new ArrayList();
            // The order .4, .5, .6 fixes which measure each count lands in. For example, "7", "5"
            // and "2" become [7.0, 5.0, 2.0].
            measureList.add(new Double(sessionHits));
            measureList.add(new Double(inSessionHits));
            measureList.add(new Double(outSessionHits));
            System.out.println("[JnxNATStatsTest]" + "====" + "InfoName==>" + addressIdentifier + "\tmeasureList===>" + measureList);
            addNewMeasure(addressIdentifier, measureList);
        }
    }

    public Hashtable getMeasure(String oid) {
        boolean runStatus = runSnmpCmdForOid(oid);
        Hashtable descr = new Hashtable();
        String operValue = "";
        String content = "";

        // lhs and rhs are paired by index. A failed run leaves the table empty, so that column
        // finds nothing when computeMeasures joins on it.
        if (runStatus) {
            for (int i = 0; i < lhs.length; i++)
                descr.put(lhs[i], rhs[i]);
        }
        return descr;
    }
}
