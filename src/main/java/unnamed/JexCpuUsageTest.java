/*
 * Fetches a description column and a value column over SNMP and reports one measure per row whose
 * value parses to a number above zero, named by that row's description. getMeasure turns each walk
 * into a Hashtable keyed by the inherited lhs entries, and computeMeasures joins the two tables on
 * those keys.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JexCpuUsageTest extends EgSnmpGenericTest{

    public JexCpuUsageTest(String args[]){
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
        Hashtable value = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.8");

        String key = "";
        String cpuName = "";
        String valueS = "";
        double cpuValue = -5;
        Enumeration keyList = descr.keys();
        while(keyList.hasMoreElements()){
            key = (String) keyList.nextElement();
            valueS = (String)value.get(key);
            try{
                // -5 marks a missing or unparsable value. The check below needs a value above 0,
                // so those rows add no measure, and neither do rows reading exactly 0.
                if(valueS!=null)
                    cpuValue = Double.parseDouble(valueS);
                else {
                    cpuValue = -5;
                    logToErrorFile("Exception","JexCpuUsageTest Exception occured while double conversion for targetHost:",targetHost);
                }

            }catch(Exception e){
                cpuValue = -5;
            }

            if(cpuValue > 0){
                cpuName = (String) descr.get(key);
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(cpuValue));
                System.out.println("[JnxCpuUsageTest]"+"===="+"cpuName:"+cpuName+"\tMeasure:"+measureList);
                addNewMeasure(cpuName, measureList);
            }
        }
    }


    public Hashtable getMeasure(String oid){
        boolean runStatus = runSnmpCmdForOid(oid);
        Hashtable descr = new Hashtable();

        String operValue = "";
        String content = "";
        if(runStatus){
            // lhs and rhs are read as parallel arrays, so rhs must hold at least as many entries
            // as lhs. A duplicate lhs entry keeps the last rhs value, and a failed run returns an
            // empty table.
            for(int i=0;i<lhs.length;i++)
                descr.put(lhs[i],rhs[i]);
        }
        return descr;
    }
}
