/*
 * Fetches a slot description column and a slot action column over SNMP and reports each slot's
 * action value as one measure, named by its description. Both tables are keyed by the inherited
 * lhs entries and joined on those keys. No threshold filters the value, so zero and negative
 * readings are reported as they are.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JexRedundentTest extends EgSnmpGenericTest {

    public JexRedundentTest(String[] args) {
        super(args);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        // One measure per slot, matching the single Double added in computeMeasures.
        setMeasureCount(1);
        this.isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable hashtable) {
        Hashtable slotDescr = getMeasure(".1.3.6.1.4.1.2636.3.1.14.1.5");
        Hashtable slotAction = getMeasure(".1.3.6.1.4.1.2636.3.1.14.1.7");


        String slotKey = "";
        String redundentSlot = "";
        String slotDescrS = "";

        // A slot missing from the action table, or holding non-numeric text, is skipped
        // so the remaining slots are still reported.
        Enumeration slotKeyList = slotDescr.keys();
        while (slotKeyList.hasMoreElements()) {
            slotKey = (String) slotKeyList.nextElement();
            slotDescrS = (String) slotDescr.get(slotKey);
            redundentSlot = (String) slotAction.get(slotKey);
            if (redundentSlot == null) {
                continue;
            }
            ArrayList measureList = new ArrayList();
            try {
                // Parsing happens while the list is filled, so a failed conversion leaves this
                // list unused and addNewMeasure is never called for the slot. For example, "2"
                // becomes 2.0.
                measureList.add(new Double(redundentSlot));
            } catch (NumberFormatException e) {
                continue;
            }
            System.out.println("[JexRedundentTest_ex]" + "====" + "cpuName:" + slotDescrS + "\tMeasure:" + measureList);
            addNewMeasure(slotDescrS, measureList);
        }
    }

    public Hashtable getMeasure(String oid) {
        boolean runStatus = runSnmpCmdForOid(oid);
        Hashtable descr = new Hashtable();

        String operValue = "";
        String content = "";
        // A failed run yields an empty table, so computeMeasures then finds no keys and reports
        // nothing.
        if (runStatus) {
            for (int i = 0; i < lhs.length; i++)
                descr.put(lhs[i], rhs[i]);
        }
        return descr;
    }

    /**
     * Runs one collection pass against a fixed target with an empty baseline and prints each
     * reported slot.
     */
    public static void main(String[] args) {
        String[] cmdArgs = new String[]{"-host", "192.168.8.57", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public"};
        JexRedundentTest jexRedundentTest = new JexRedundentTest(cmdArgs);
        jexRedundentTest.computeMeasures(new Hashtable());
    }
}
