/*
 * Fetches NAT rule names and two hit-count columns, ending .2 and .4, over SNMP. Two measures are
 * reported per rule, named by its rule name. The three tables are joined on the inherited lhs
 * keys, and the rule-name table decides which rows are visited. The counts are parsed as they are,
 * with no scaling or threshold.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JnxNATRuleTest extends EgSnmpGenericTest {

    public JnxNATRuleTest(String args[]) {
        super(args);
        // Two matches the two hit counts added per rule.
        setMeasureCount(2);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        this.isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable baseLine) {
        Hashtable ruleNameTable = getMeasure(".1.3.6.1.4.1.2636.3.39.1.7.1.1.5.1.1");
        Hashtable rsTranslationHits = getMeasure(".1.3.6.1.4.1.2636.3.39.1.7.1.1.5.1.2");
        Hashtable ssTranslationHits = getMeasure(".1.3.6.1.4.1.2636.3.39.1.7.1.1.5.1.4");


        String ruleName = "";
        String rsTHits = "";
        String ssTHits = "";
        String key = "";
        Enumeration keyList = ruleNameTable.keys();
        while (keyList.hasMoreElements()) {
            key = (String) keyList.nextElement();
            ruleName = (String) ruleNameTable.get(key);
            rsTHits = (String) rsTranslationHits.get(key);
            ssTHits = (String) ssTranslationHits.get(key);

            ArrayList measureList = new ArrayList();
            // The .2 count goes first and the .4 count second, and this order fixes which measure
            // each lands in. For example, "10" and "3" become [10.0, 3.0].
            measureList.add(new Double(rsTHits));
            measureList.add(new Double(ssTHits));
            System.out.println("[JnxNATRuleTest]" + "====" + "InfoName==>" + ruleName + "\tmeasureList===>" + measureList);
            addNewMeasure(ruleName, measureList);
        }
    }

    public Hashtable getMeasure(String oid) {
        boolean runStatus = runSnmpCmdForOid(oid);
        Hashtable descr = new Hashtable();
        String operValue = "";
        String content = "";

        // A failed run returns an empty table. An empty rule-name table means no rules are
        // reported.
        if (runStatus) {
            for (int i = 0; i < lhs.length; i++)
                descr.put(lhs[i], rhs[i]);
        }
        return descr;
    }
}
