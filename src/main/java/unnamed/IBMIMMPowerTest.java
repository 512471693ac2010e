/*
 * Polls five SNMP table columns, reports one status value per row and keeps three other column
 * values per row in ddHash for IBMIMMPowerTest_DD. Rows are named by the first column's entry and
 * matched across tables by row index. Status comes from the second column; a missing or empty
 * status becomes -5 before the text mapping.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class IBMIMMPowerTest extends EgSnmpGenericTest
{
	boolean isFirst=true;
	/**
	 * Maps a row name to its three detail values. Entries persist across polls until the same name
	 * is stored again.
	 */
	Hashtable ddHash = new Hashtable();
	public IBMIMMPowerTest(String [] args)
	{
		super(args);
		setMeasureCount(1);

		snmpPortNo  = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable objResultHash)
	{
		try
		{
			Hashtable temp = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.11.2.1.2");
			Hashtable temp_1 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.11.2.1.6");
			Hashtable temp_2 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.11.2.1.3");
			Hashtable temp_3 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.11.2.1.4");
			Hashtable temp_4 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.11.2.1.5");

			if( (temp == null) || (temp.size() == 0) )
			{
				if(isFirst)
				{
					logToErrorFile("Error :","IBMIMMPowerTest error occured in getMeasure for targetHost:",targetHost);
					isFirst=false;
				}
				return;
			}
			String key = "";
			String val = "";
			String status = "";
			String oid_1 = "";
			String oid_2 = "";
			String oid_3 = "";

			Enumeration keys = temp.keys();

			while( keys.hasMoreElements() )
			{
				key = (String) keys.nextElement();
				val = (String) temp.get(key);
				status = (String)temp_1.get(key);
				oid_1 = (String) temp_2.get(key);
				oid_2 = (String) temp_3.get(key);
				oid_3 = (String) temp_4.get(key);

				if ((status == null) || (status.trim().length() == 0)){
					status = "-5";
				}
				// Normal maps to 100, Abnormal or Critical to 0, Unknown to 1; other text makes
				// new Double throw, skipping only that row.
				if(status.trim().equalsIgnoreCase("Normal")){
					status = "100";
				}else if (status.trim().equalsIgnoreCase("Abnormal") ||status.trim().equalsIgnoreCase("Critical")){
					status = "0";
				}else if (status.trim().equalsIgnoreCase("Unknown")){
					status = "1";
				}

				ArrayList dynamicList = new ArrayList();
				// Columns missing for this row add null, since only status gets a default.
				dynamicList.add(oid_1);
				dynamicList.add(oid_2);
				dynamicList.add(oid_3);
				// Stored ahead of the status parse, so a row whose status fails to parse still has
				// a detail list but no measure.
				ddHash.put(val,dynamicList);

				ArrayList arrList = new ArrayList();
				try
				{
					arrList.add(new Double(status));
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

	public Hashtable getMeasure(String oidval)
	{
		boolean runStatus = runSnmpCmdForOid(oidval);
		Hashtable temp = new Hashtable();
		String key = "";
		String value = "";
		
		try{
			if( runStatus )
			{
				// Keeps lhs/rhs pairs whose left side lacks a leading dot. The table stays empty,
				// not null, when the command fails, so missing columns read as null above.
				for (int i=0; i<lhs.length; i++){
					if(!lhs[i].startsWith(".")) temp.put(lhs[i],rhs[i]);	
				}
			}
		} catch (Exception ex) 
		{
			logToErrorFile("Error :","IBMIMMPowerTest error occured in getMeasure",ex.toString());
			ex.printStackTrace();
		}

	    return temp;
	}
}
