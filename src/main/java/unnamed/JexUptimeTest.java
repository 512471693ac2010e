/*
 * Fetches a description column and a counter column over SNMP. Each row's counter is converted to
 * minutes and reported as one measure, named by its description. The two tables are joined on the
 * inherited lhs keys, and getValue turns missing or unparsable text into -5 so the positive-value
 * check can drop it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JexUptimeTest extends EgSnmpGenericTest{


    public JexUptimeTest(String args[]){
        super(args);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        setMeasureCount(1);
        this.isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable baseLine){
        Hashtable descr = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.5");
        Hashtable value = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.13");
        String key = "";
        String info = "";
        String valueS = "";
        double cpuValue = 0;
        String cpuValueS = "";
        Enumeration keyList = descr.keys();
        while(keyList.hasMoreElements()){
            key = (String) keyList.nextElement();
            valueS = (String)value.get(key);
            // Rows reading -5 are dropped by the check below, and so are rows reading 0.
            cpuValue = getValue(valueS);
            if(cpuValue > 0){
                info = (String) descr.get(key);
                // Divides by 1000 and then by 60, so 90000 becomes 1.5. round returns a String,
                // which new Double parses back into a number.
                cpuValueS = round(cpuValue/1000/60,4);
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(cpuValueS));
                System.out.println("[JnxUptimeTest]"+"===="+"info:"+info+"\tMeasure:"+measureList);
                addNewMeasure(info, measureList);
            }
        }
    }


    public Hashtable getMeasure(String oid){
        boolean runStatus = runSnmpCmdForOid(oid);
        Hashtable descr = new Hashtable();

        String operValue = "";
        String content = "";
        if(runStatus){
            for(int i=0;i<lhs.length;i++)
                descr.put(lhs[i],rhs[i]);
        }
        return descr;
    }


    /**
     * Returns the parsed number, or -5 for a null argument or text that does not parse. Nothing is
     * logged.
     */
    private double getValue(String strVal){
        if(strVal == null){
            return -5;
        }

        double val = -5;
        try{
            val = Double.parseDouble(strVal);
        }catch (Exception e) {
            val = -5;
        }
        return val;

    }
}
