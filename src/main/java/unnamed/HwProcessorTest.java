/*
 * Polls four SNMP columns describing processors, joins them by row index and reports one
 * three-value measure per row: status, state and speed. computeMeasures picks a vendor routine
 * from three flags and runs all three when none is set, though only the Dell routine does any
 * work. runDellProcessorTest loads each column through getMeasure into a Hashtable keyed by row
 * index. It walks the description column's keys, normalises missing values with checkNull, remaps
 * the state code with getState and hands each list to addNewMeasure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class HwProcessorTest extends EgSnmpGenericTest
{
	private String key = "";
	private String StatusVal = "";
	private String StateVal = "";
	private String SpeedVal = "";
	private String info = "";
	private int Len = 0;
	private String chasisIndex = "";
	private String deviceIndex = "";
	private boolean isDell=false;
	private boolean isCpq=false;
	private boolean isIbm=false;
	public HwProcessorTest(String args[])
    {
		super(args);
		isDynamicInfoTest = true;
		snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		setMeasureCount(3);
    }

	public void computeMeasures(Hashtable customAttributes)
	{
		//Checks if particular hardware is present in target machine.
		boolean exists=false;
		// When no flag is set, exists stays false and every routine below runs.
		if(isDell || isCpq || isIbm)
			exists =  true;

		//Runs test if Dell hardware is present.
		if(isDell || !exists)
			runDellProcessorTest();

		//Runs test if Compaq hardware is present.
		if((!isDell && isCpq && !isIbm) || !exists)
			runCpqProcessorTest();

		//Runs test if Ibm hardware is present.
		if((!isDell && !isCpq && isIbm) || !exists)
			runIbmProcessorTest();
	}

	public void runDellProcessorTest()
	{
		Hashtable OidVarBinds = getMeasure(".1.3.6.1.4.1.674.10892.1.1100.30.1.8");
		Hashtable statusVarbinds = getMeasure(".1.3.6.1.4.1.674.10892.1.1100.30.1.5");
		Hashtable StateVarbinds = getMeasure(".1.3.6.1.4.1.674.10892.1.1100.30.1.9");
		Hashtable SpeedVarbinds = getMeasure(".1.3.6.1.4.1.674.10892.1.1100.30.1.12");
		// Only rows present in the description column are reported; missing status, state or speed
		// values fall back to -5.
		Enumeration enumrate = OidVarBinds.keys();
        while (enumrate.hasMoreElements())
        {
        	ArrayList MeasureList = new ArrayList();
			key = (String)enumrate.nextElement();
			// Key "1.3" gives chassis "1" and device "3"; without a dot, indexOf returns -1 and
			// substring throws.
			Len = key.indexOf(".");
			chasisIndex = key.substring(0,Len);
			deviceIndex = key.substring(Len + 1);

			info = (String)OidVarBinds.get(key);
			// Key "1.3" produces "chasis1_Processor3_" plus the description text.
			info = "chasis" + chasisIndex + "_Processor" + deviceIndex + "_" + info;

			StatusVal = (String)statusVarbinds.get(key);
			StatusVal = checkNull(StatusVal);
			double StatusValue = Double.parseDouble(StatusVal);
			// Status 3 maps to 0; other codes, including the -5 fallback, pass through.
			if(StatusValue == 3)
				StatusValue = 0;

			StateVal = (String)StateVarbinds.get(key);
			StateVal = checkNull(StateVal);
			double StateValue = getState(StateVal);

			SpeedVal = (String)SpeedVarbinds.get(key);
			SpeedVal = checkNull(SpeedVal);

			MeasureList.add(new Double(StatusValue));
			MeasureList.add(new Double(StateValue));
			// Speed is parsed here, so a non-numeric value throws NumberFormatException.
			MeasureList.add(new Double(SpeedVal));
			System.out.println("[HwProcessorTest]info========>"+info+"Measure=======>"+MeasureList);
			addNewMeasure(info,MeasureList);
        }
	}

	public Hashtable getMeasure(String oid)
    {
		// A failed command yields an empty table, never null.
		boolean result = runSnmpCmdForOid(oid);
		Hashtable OidVarBinds = new Hashtable();
		String value="";
		String key="";
		if(result)
		{
			for(int i=0; i < lhs.length; i++)
			{
			    OidVarBinds.put(lhs[i] , rhs[i] );
			}
		}
		return OidVarBinds;
    }

	public String checkNull(String value)
	{
    	// Null or empty input becomes "-5" so that the parse steps always receive a number.
    	if (value == null || value.length() == 0)
   	 		value = "-5" ;
    	return value;
	}

	// Swaps state codes 4 and 6
	public double getState(String StateVal)
	{
		// For example, 6 becomes 4, 4 becomes 6 and 5 stays 5; a non-numeric string throws
		// NumberFormatException.
		double Val = Double.parseDouble(StateVal);
		if (Val == 6)
		   Val = 4;
		else if (Val == 4)
		   Val = 6;
		return Val;
	}
	public void runCpqProcessorTest()
	{
	}
	public void runIbmProcessorTest()
	{
	}
	public static void main(String args[])
    {
		// Runs a single poll with fixed arguments and an empty attribute table.
		String args1[] = { "-host", "192.168.8.50", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public"};
		HwProcessorTest sw  = new HwProcessorTest(args1);
		Hashtable h = new Hashtable();
		sw.computeMeasures(h);
    }
}
