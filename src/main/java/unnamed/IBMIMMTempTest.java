/*
 * Polls three SNMP table columns and reports a two-value measure per row, named by the first
 * column's entry. The reading from the second column goes first in the measure and the mapped
 * status from the third column goes second. Both default to -5 when missing, and status text is
 * mapped to a number before parsing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class IBMIMMTempTest extends EgSnmpGenericTest
{
	boolean isFirst=true;
	public IBMIMMTempTest(String [] args)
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
			Hashtable temp = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.1.2.1.2");
			Hashtable temp_1 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.1.2.1.3");
			Hashtable temp_2 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.1.2.1.11");

			// Checks only the name column; empty reading or status columns still give -5 values
			// for every row.
			if( (temp == null) || (temp.size() == 0) )
			{
				if(isFirst)
				{
					logToErrorFile("Error :","IBMIMMTempTest error occured in getMeasure for targetHost:",targetHost);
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

				// A missing reading becomes -5. A reading with units attached still makes new
				// Double throw, skipping only that row.
				if ((val1 == null) || (val1.trim().length() == 0)){
					val1 = "-5";
				}
				if ((status == null) || (status.trim().length() == 0)){
					status = "-5";
				}
				if(status.trim().equalsIgnoreCase("Normal")){
					status = "100";
				}else if (status.trim().equalsIgnoreCase("Abnormal") ||status.trim().equalsIgnoreCase("Critical")){
					status = "0";
				}else if (status.trim().equalsIgnoreCase("Unknown")){
					status = "1";
				}

				ArrayList arrList = new ArrayList();
				try
				{
					// If either parse fails, both values for the row are dropped, because continue
					// discards the partly filled list.
					arrList.add(new Double(val1));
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

	/**
	 * Returns a non-null table that keys each right-hand value by its lhs entry at the same index,
	 * skipping entries that start with a dot. The table is empty when runSnmpCmdForOid returns
	 * false.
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
			logToErrorFile("Error :","IBMIMMTempTest error occured in getMeasure",ex.toString());
			ex.printStackTrace();
		}

	    return temp;
	}	
}
