/*
 * Fetches a description column and a temperature column over SNMP and reports each row's reading
 * as one measure, named by its description. The two tables are joined on the inherited lhs keys.
 * Readings that are missing, unparsable, zero or negative are dropped. Rows are visited in
 * Hashtable key order, which need not match the order of the device's rows.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JexTempTest extends EgSnmpGenericTest {
    public JexTempTest(String[] args) {
        super(args);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        // One measure per row, matching the single Double added below.
        setMeasureCount(1);
        this.isNewDynamicInfoTest = true;

    }

    @Override
    public void computeMeasures(Hashtable hashtable) {
        Hashtable slotDescr = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.5");//jnxOperatingDescr
        Hashtable slotTemp = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.7");//jnxOperatingTemp



        String key = "";
        String cpuName = "";
        String slotTempS = "";
        double slotTempValue = -5;

        Enumeration keyList = slotDescr.keys();

        while (keyList.hasMoreElements()) {
            key = (String) keyList.nextElement();
            slotTempS = (String) slotTemp.get(key);         //jnxOperatingTemp

            // -5 covers both a missing reading and an unparsable one. Only the unparsable case is
            // written to the error log.
            try {
                if (slotTempS != null)
                    slotTempValue = Double.parseDouble(slotTempS);
                else {
                    slotTempValue = -5;
                }

            } catch (Exception e) {
                logToErrorFile("Exception", "JexTempTest Exception occured while double conversion for targetHost:", targetHost);
                slotTempValue = -5;
            }
            // Only readings strictly above 0 are reported, so "0" or "-3" is dropped just like a
            // missing value.
            if (slotTempValue > 0) {
                cpuName = (String) slotDescr.get(key);
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(slotTempValue));
                System.out.println("[JexCpuOperTemp_ex]" + "====" + "cpuName:" + cpuName + "\tMeasure:" + measureList);
                addNewMeasure(cpuName, measureList);
            }
        }
    }

    public Hashtable getMeasure(String oid) {
        boolean runStatus = runSnmpCmdForOid(oid);
        Hashtable descr = new Hashtable();

        String operValue = "";
        String content = "";
        // A duplicate lhs entry keeps the last rhs value, and a failed run leaves the table empty.
        if (runStatus) {
            for (int i = 0; i < lhs.length; i++)
                descr.put(lhs[i], rhs[i]);
        }
        return descr;
    }

    /**
     * Runs one collection pass against a fixed target with an empty baseline.
     */
    public static void main(String[] args) {
        String[] cmdArgs = new String[]{"-host", "192.168.8.57", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public"};
        JexTempTest jexTempTest = new JexTempTest(cmdArgs);
        jexTempTest.computeMeasures(new Hashtable());
    }
}
