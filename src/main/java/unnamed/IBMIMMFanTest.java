/*
 * Polls three SNMP table columns using the port, version and community from the test parameters,
 * and reports one two-value measure per row. getMeasure turns each column into a table keyed by
 * row index. computeMeasures names each measure by the first column's entry and looks up the same
 * index in the other two tables. It maps the third column's text to a number and cuts the second
 * column's value at its percent sign.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class IBMIMMFanTest extends EgSnmpGenericTest
{
	/**
	 * Cleared after the first empty poll, so that error is logged once per instance rather than
	 * every cycle.
	 */
	boolean isFirst=true;
	public IBMIMMFanTest(String [] args)
	{
		super(args);
		setMeasureCount(2);

		snmpPortNo  = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable objResultHash)
	{
		try
		{
			Hashtable temp = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.3.2.1.2");
			Hashtable temp_1 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.3.2.1.3");
			Hashtable temp_2 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.3.2.1.10");

			if( (temp == null) || (temp.size() == 0) )
			{
				if(isFirst)
				{
					logToErrorFile("Error :","IBMIMMFanTest error occured in getMeasure for targetHost:",targetHost);
					isFirst=false;
				}
				return;
			}

			String key = "";
			String val = "";
			String val1 = "";

			Enumeration keys = temp.keys();

			while( keys.hasMoreElements() )
			{
				key = (String) keys.nextElement();
				val = (String) temp.get(key);
				val1 = (String) temp_1.get(key);
				String status = (String)temp_2.get(key);

				if ((status == null) || (status.trim().length() == 0)){
					status = "-5";
				}
				if ((val1 == null) || (val1.trim().length() == 0)){
					val1 = "-5";
				}

				// Text states map to numbers: Normal 100, Abnormal or Critical 0, Unknown 1; any
				// other text reaches new Double and throws, skipping only that row.
				if(status.trim().equalsIgnoreCase("Normal")){
					status = "100";
				}else if (status.trim().equalsIgnoreCase("Abnormal") ||status.trim().equalsIgnoreCase("Critical")){
					status = "0";
				}else if (status.trim().equalsIgnoreCase("Unknown")){
					status = "1";
				}
				// Drops everything from the first % onward, so "45 %" becomes "45"; a value with
				// no % is parsed unchanged.
				if (val1.indexOf("%") >= 0){
					val1 = val1.substring(0, val1.indexOf("%")).trim();
				}
				ArrayList arrList = new ArrayList();
				try
				{
					// Status goes first and the reading second, giving the two values set by
					// setMeasureCount(2).
					arrList.add(new Double(status));
					arrList.add(new Double(val1));
				}catch(NumberFormatException nfe)
				{
					nfe.printStackTrace();
					continue;
				}

				addNewMeasure(val,arrList);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null: the table stays empty when runSnmpCmdForOid fails, and an exception
	 * keeps only the lhs/rhs pairs stored before it. Pairs whose left side starts with a dot are
	 * dropped.
	 */
	public Hashtable getMeasure(String oidval)
	{
		boolean runStatus = runSnmpCmdForOid(oidval);
		Hashtable temp = new Hashtable();
		String key = "";
		String value = "";
		
		try{
			if( runStatus )
			{
				for (int i=0; i<lhs.length; i++){
					if(!lhs[i].startsWith(".")) temp.put(lhs[i],rhs[i]);	
				}
			}
		} catch (Exception ex) 
		{
			logToErrorFile("Error :","IBMIMMFanTest error occured in getMeasure",ex.toString());
			ex.printStackTrace();
		}

	    return temp;
	}
}
