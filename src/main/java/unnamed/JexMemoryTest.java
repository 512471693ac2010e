/*
 * Fetches a description column and three numeric columns over SNMP. For each row it reports three
 * values, from the columns ending .15, .11 and .12 in that order, named by the row's description.
 * Rows are joined across the four tables on the inherited lhs keys. A row is reported only when
 * its .15 value parses to a number above zero. The other two values fall back to -5 when they are
 * missing or cannot be parsed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JexMemoryTest extends EgSnmpGenericTest {

    public JexMemoryTest(String[] args) {
        super(args);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        // Three matches the three values added per row in computeMeasures.
        setMeasureCount(3);
        this.isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable hashtable) {
        Hashtable memDesc = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.5");
        Hashtable memTotal = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.15");
        Hashtable memFree = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.11");
        Hashtable memUsed = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.12");


        String key = "";
        String memTotalS = "";
        String memUsedS = "";
        String memFreeS = "";
        String memDesS = "";
        double memUsedValue = -5;
        double memFreeValue = -5;
        double memTotalValue = -5;

        Enumeration keyList = memDesc.keys();
        while (keyList.hasMoreElements()) {
            key = (String) keyList.nextElement();
            memTotalS = (String) memTotal.get(key);
            if (memTotalS != null) {
                memTotalValue = getDoubleValue(memTotalS);
                // Only this value decides whether the row is reported. A row whose .11 or .12
                // entry is absent is still reported, with -5 in that position.
                if (memTotalValue > 0) {
                    memDesS = (String) memDesc.get(key);
                    memFreeS = (String) memFree.get(key);
                    memUsedS = (String) memUsed.get(key);
                    memFreeValue = getDoubleValue(memFreeS);
                    memUsedValue = getDoubleValue(memUsedS);

                    // Order fixes which measure each value lands in. For example, readings of
                    // 2048, 512 and 1536 become [2048.0, 512.0, 1536.0].
                    ArrayList measureList = new ArrayList();
                    measureList.add(new Double(memTotalValue));
                    measureList.add(new Double(memFreeValue));
                    measureList.add(new Double(memUsedValue));
                    System.out.println("[JexMemoryTest_ex]" + "====" + "cpuName:" + memDesS + "\tMeasure:" + measureList);
                    addNewMeasure(memDesS, measureList);
                }
            }
        }
    }

    public Hashtable getMeasure(String oid) {
        boolean runStatus = runSnmpCmdForOid(oid);
        Hashtable descr = new Hashtable();

        String operValue = "";
        String content = "";
        if (runStatus) {
            for (int i = 0; i < lhs.length; i++)
                descr.put(lhs[i], rhs[i]);
        }
        return descr;
    }

    /**
     * Returns -5 for null without logging, and -5 with an error-log entry for text that is not a
     * number. A string such as "42" returns 42.0.
     */
    private double getDoubleValue(String strVal) {
        double val = -5;
        try {
            if (strVal != null)
                val = Double.parseDouble(strVal);
            else
                val = -5;
        } catch (Exception e) {
            logToErrorFile("Exception", "JexMemoryTest Exception occured while double conversion for targetHost:", targetHost);
            val = -5;
        }

        return val;
    }

    /**
     * Runs one collection pass against a fixed target with an empty baseline and prints each
     * reported row.
     */
    public static void main(String[] args) {
        String[] cmdArgs = new String[]{"-host", "192.168.8.57", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public"};
        JexMemoryTest jexMemoryTest = new JexMemoryTest(cmdArgs);
        jexMemoryTest.computeMeasures(new Hashtable());
    }

}
