/*
 * Polls two SNMP table columns and reports one status value per row, named by the first column's
 * entry at the same row index. getMeasure builds each index-keyed table from the command result.
 * computeMeasures sets a missing status to -5 and maps status text to a number before parsing it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class IBMIMMHardDiskTest extends EgSnmpGenericTest
{
	/**
	 * Cleared on the first empty poll, so the missing-data error is logged once per instance.
	 */
	boolean isFirst=true;
	public IBMIMMHardDiskTest(String [] args)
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
			Hashtable temp = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.12.2.1.2");
			Hashtable temp_1 = getMeasure(".1.3.6.1.4.1.2.3.51.3.1.12.2.1.3");

			// Only the name column decides this; an empty status column still yields a -5 measure
			// for every row.
			if( (temp == null) || (temp.size() == 0) )
			{
				if(isFirst)
				{
					logToErrorFile("Error :","IBMIMMHardDiskTest error occured in getMeasure for targetHost:",targetHost);
					isFirst=false;
				}
				return;
			}
			String key = "";
			String val = "";

			Enumeration keys = temp.keys();
			while( keys.hasMoreElements() ){
				key = (String) keys.nextElement();
				val = (String) temp.get(key);
				String status = (String)temp_1.get(key);
				
				if ((status == null) || (status.trim().length() == 0)){
					status = "-5";
				}
				// Normal maps to 100, Abnormal or Critical to 0, Unknown to 1; unmapped text is
				// logged and only that row is skipped.
				if(status.trim().equalsIgnoreCase("Normal")){
					status = "100";
				}else if (status.trim().equalsIgnoreCase("Abnormal") ||status.trim().equalsIgnoreCase("Critical")){
					status = "0";
				}else if (status.trim().equalsIgnoreCase("Unknown")){
					status = "1";
				}
				ArrayList arrList = new ArrayList();
				try{
					arrList.add(new Double(status));
				}catch(NumberFormatException nfe){
					logToErrorFile("Error :","IBMIMMHardDiskTest unmapped disk status for targetHost:",targetHost+" status:"+status);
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
	 * Returns an empty, non-null table when the command fails, so lookups in computeMeasures give
	 * null instead of throwing. Result pairs whose left side starts with a dot are left out.
	 */
	public Hashtable getMeasure(String oidval)
	{
		boolean runStatus= runSnmpCmdForOid(oidval);
		Hashtable temp= new Hashtable();
		String key="";
		String value="";
		
		try{
			if (runStatus)
			{
				for (int i=0; i<lhs.length; i++){
					if(!lhs[i].startsWith(".")) temp.put(lhs[i],rhs[i]);	
				}
			}
		} catch (Exception ex) 
		{
			logToErrorFile("Error :","IBMIMMHardDiskTest error occured in getMeasure",ex.toString());
			ex.printStackTrace();
		}

	    return temp;
	}
}
