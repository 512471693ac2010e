/*
 * Polls four SNMP columns describing power supplies, joins them by row index and reports one
 * three-value measure per row. computeMeasures chooses which vendor routine to run from three
 * flags; when none is set, all three run, but only the Dell routine has a body. runDellSupplyTest
 * fetches each column through getMeasure into a Hashtable keyed by row index. It then walks the
 * keys of the description column and passes a descriptor plus status, sensor and output values to
 * addNewMeasure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class HwPowerSupplyTest extends EgSnmpGenericTest
{
	private String key = "";
	private String StVal ="";
	private String SupplyVal="";
	private String SensorVal ="";
	private String OutputVal="" ;
	private String info = "";
	private int Len = 0;
	private String chasisIndex = "";
	private String deviceIndex = "";
	/**
	 * The vendor flags read by computeMeasures; the Compaq and IBM routines run only when their
	 * own flag alone is set or no flag is set.
	 */
	private  boolean isDell=false;
	private  boolean isCpq=false;
	private  boolean isIbm=false;

	public HwPowerSupplyTest(String args[])
	{
		super(args);
		isDynamicInfoTest = true;
		snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		// Three values per row, matching the three entries runDellSupplyTest adds to each
		// MeasureList.
		setMeasureCount(3);
	}

	public void computeMeasures(Hashtable customAttributes)
	{
		//Checks if particular hardware is present in target machine.
		boolean exists=false;
		if(isDell || isCpq || isIbm)
			exists =  true;
		
		//Runs test if Dell hardware is present.
		if(isDell || !exists)
			runDellSupplyTest();

		//Runs test if Compaq hardware is present.
		if((!isDell && isCpq && !isIbm) || !exists)
			runCpqSupplyTest();

		//Runs test if Ibm hardware is present.
		if((!isDell && !isCpq && isIbm) || !exists)
			runIbmSupplyTest();

	}

	public void runDellSupplyTest()
	{
	    Hashtable OidVarBinds = getMeasure(".1.3.6.1.4.1.674.10892.1.600.12.1.8");
		Hashtable statusVarbinds = getMeasure(".1.3.6.1.4.1.674.10892.1.600.12.1.5");
		Hashtable SenseVarbinds = getMeasure(".1.3.6.1.4.1.674.10892.1.600.12.1.11");
		Hashtable outVarbinds = getMeasure(".1.3.6.1.4.1.674.10892.1.600.12.1.6");
		// Rows are driven by the description column alone, so a row absent there is never
		// reported, while gaps in the other columns become -5 through checkNull.
		Enumeration enumrate = OidVarBinds.keys();
		while (enumrate.hasMoreElements())
		{
		   ArrayList MeasureList = new ArrayList();
		   key = (String)enumrate.nextElement();
		   // A key such as "1.2" splits at its first dot into chassis "1" and device "2"; a key
		   // with no dot makes substring throw.
		   Len = key.indexOf(".");
		   chasisIndex = key.substring(0,Len);
		   deviceIndex = key.substring(Len + 1);

		   info = (String)OidVarBinds.get(key);
		   // For key "1.2" this yields "chasis1_PS2_" followed by the description text.
		   info = "chasis" + chasisIndex + "_PS" + deviceIndex + "_" + info;

		   StVal = (String)statusVarbinds.get(key);
		   StVal = checkNull(StVal);
		   double StValue = Double.parseDouble(StVal);
		   // A status code of 3 is reported as 0; every other code passes through unchanged.
		   if (StValue == 3)
			StValue = 0;

		   SensorVal = (String)SenseVarbinds.get(key);
		   SensorVal = checkNull(SensorVal);

		   OutputVal = (String)outVarbinds.get(key);
		   OutputVal = checkNull(OutputVal);

		   MeasureList.add(new Double(StValue));
		   // The sensor and output strings are parsed here, so a non-numeric value throws
		   // NumberFormatException and ends the loop.
		   MeasureList.add(new Double(SensorVal));
		   MeasureList.add(new Double(OutputVal));
		   System.out.println("[HwPowerSupplyTest]info========>"+info+"Measure=======>"+MeasureList);
		   addNewMeasure(info,MeasureList);
		}
	}

	public Hashtable getMeasure(String oid)
    {
		// A failed command leaves the table empty rather than null, so the caller's loop simply
		// finds no rows.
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
    	// Missing or empty values become "-5", which later parses as -5.0.
    	if (value == null || value.length() == 0)
   	 		value = "-5" ;
    	return value;
	}

	public void runCpqSupplyTest()
	{

	}
	public void runIbmSupplyTest()
	{

	}

	public static void main(String args[])
    {
		// Runs one poll with a fixed argument set and an empty attribute table.
		String args1[] = { "-host", "192.168.8.50", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public"};
		HwPowerSupplyTest sw  = new HwPowerSupplyTest(args1);
		Hashtable h = new Hashtable();
		sw.computeMeasures(h);
    }

}
