/*
 * Polls seven SNMP table columns and, for each row, reports a two-value measure and keeps four
 * more column values for the detail class. Rows are named by the first column's entry. The same
 * name keys ddHash, which IBMIMMMemoryTest_DD reads, so computeMeasures must run on this instance
 * before that lookup. Status comes from the third column and the second value from the second
 * column.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class IBMIMMMemoryTest extends EgSnmpGenericTest
{
	boolean isFirst=true;
	/**
	 * Maps a row name to its four detail values. It is never cleared, so a name seen in an earlier
	 * poll keeps its last list.
	 */
	Hashtable ddHash = new Hashtable();
	public IBMIMMMemoryTest(String [] args)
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
			Hashtable temp = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.5.21.1.2");
			Hashtable temp_1 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.5.21.1.7");
			Hashtable temp_2 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.5.21.1.8");
			Hashtable temp_3 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.5.21.1.3");
			Hashtable temp_4 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.5.21.1.4");
			Hashtable temp_5 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.5.21.1.5");
			Hashtable temp_6 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.5.21.1.6");

			if( (temp == null) || (temp.size() == 0) )
			{
				if(isFirst)
				{
					logToErrorFile("Error :","IBMIMMMemoryTest error occured in getMeasure for targetHost:",targetHost);
					isFirst=false;
				}
				return;
			}
			String key = "";
			String val = "";
			String val1 = "";
			String status = "";
			String oid_2 = "";
			String oid_3 = "";
			String oid_4 = "";
			String oid_5 = "";

			Enumeration keys = temp.keys();
			while( keys.hasMoreElements() ){
				key = (String) keys.nextElement();
				val = (String) temp.get(key);
				status = (String) temp_2.get(key);
				// val1 gets the same -5 default as status when missing or empty.
				val1 = (String) temp_1.get(key);
				oid_2 = (String) temp_3.get(key);
				oid_3 = (String) temp_4.get(key);
				oid_4 = (String) temp_5.get(key);
				oid_5 = (String) temp_6.get(key);

				if ((status == null) || (status.trim().length() == 0)){
					status = "-5";
				}
				if ((val1 == null) || (val1.trim().length() == 0)){
					val1 = "-5";
				}
				if(status.trim().equalsIgnoreCase("Normal")){
					status = "100";
				}else if (status.trim().equalsIgnoreCase("Abnormal") ||status.trim().equalsIgnoreCase("Critical")){
					status = "0";
				}else if (status.trim().equalsIgnoreCase("Unknown")){
					status = "1";
				}

				ArrayList dynamicList = new ArrayList();
				// A column missing for this row adds null here, unlike status and val1, which get
				// defaults.
				dynamicList.add(oid_2);
				dynamicList.add(oid_3);
				dynamicList.add(oid_4);
				dynamicList.add(oid_5);
				// Stored before parsing, so the detail list exists even if the measure for this
				// row fails.
				ddHash.put(val,dynamicList);

				ArrayList arrList = new ArrayList();
				// There is no per-row catch here: status text outside the mapped set throws into
				// the outer catch and ends the loop. Remaining rows then get neither a measure nor
				// a ddHash entry.
				arrList.add(new Double(status));
				arrList.add(new Double(val1));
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
				for (int i=0; i<lhs.length; i++){
					if(!lhs[i].startsWith(".")) temp.put(lhs[i],rhs[i]);	
				}
			}
		} catch (Exception ex) 
		{
			logToErrorFile("Error :","IBMIMMMemoryTest error occured in getMeasure",ex.toString());
			ex.printStackTrace();
		}

	    return temp;
	}	
}
