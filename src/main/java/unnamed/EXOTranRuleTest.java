/*
 * Collects Exchange Online transport-rule measures by running a PowerShell script and parsing its
 * marker-tagged output. The constructor reads the top-N and tenant parameters once. Each
 * computeMeasures call clears the three tables through freetest, resolves the tenant's initial
 * domain when none is cached yet, and launches the script. getModifiedList joins physical output
 * lines into logical records that end at "<!>". The main loop then sorts each record into
 * per-descriptor measures, inbound or outbound rule lists, or the summary, and reports descriptor
 * rows before a "Summary" row.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class EXOTranRuleTest extends EXOBaseTest
{
    /**
     * Maps a descriptor name to its five Double values from "#Measure" records; rebuilt empty at
     * the start of every run.
     */
    Hashtable measure_ht = new Hashtable();
    /**
     * Maps a key to every value seen for it in "DDIndound#~#" records; a repeated key appends to
     * its existing list instead of replacing it.
     */
    Hashtable ddInRule_ht = new Hashtable();
    /**
     * Same as the inbound table, but filled from "DDOutbound#~#" records.
     */
    Hashtable ddOutRule_ht = new Hashtable();
    EgUtilities egUtil = EgUtilities.createInstance();
	O365Util util = O365Util.getInstance();
	/**
	 * Stays empty until a lookup succeeds; computeMeasures queries it only while it is empty, so
	 * later runs reuse the first result.
	 */
	String O365_domain = "";
	String tenantName = "none";
	/**
	 * Sent to the script as its first argument; a missing or blank parameter becomes "10".
	 */
	String rptTopNDD="";
    public EXOTranRuleTest(String args[])
    {
        super(args);
        setMeasureCount(measureCount);
        isDynamicInfoTest = true;
        needAgentlessDD = true;
		O365_domain = "";
		
		rptTopNDD = getValueForParam("Report_Top_N_DD");
        if(rptTopNDD==null || rptTopNDD.trim().isEmpty())
            rptTopNDD = "10";
		
        tenantName = getValueForParam("Tenant_Name");
        // Null, blank or "none" in any case all normalise to "none"; any other value is trimmed,
        // e.g. " t1 " becomes "t1".
        if(tenantName!=null && tenantName.trim().length()>0 && !tenantName.trim().equalsIgnoreCase("none"))
            tenantName = tenantName.trim();
        else
            tenantName = "none";
    }

    public void computeMeasures(Hashtable remoteHost_ht)
    {
		// Fresh tables keep values from the previous run from being reported again.
		freetest();
        try
        {
			if(O365_domain == null || O365_domain.equals(""))
			{
				O365_domain = util.getInitialDomain(xchngUserName, xchngPwd, domainUser, domainPwd, domainName, proxyUsr, proxyPass, proxyHst, proxyPrt, tenantName);
				// An empty result stops the run before the script starts, and leaves O365_domain
				// empty so the next run tries the lookup again.
				if(O365_domain.length()==0)
				{
					logToErrorFile("ERROR", entity, "EXOTranRuleTest - Please check the o365 credentials");
					return;
				}
			}
			
			getMailProtBasedCSV();
			// The script's arguments are positional: top-N, reporting name, user-activity flag,
			// user name. Signed-script mode changes only the script path.
			String psCmd="powershell.exe " + "\"" + EgInstallInfo.getInstallDir()+"\\lib\\EXORuleDetails.ps1\" " + rptTopNDD + " " + reportingName + " " + showusrAct + " " + xchngUserName;
			
			if(EgMainAgent.isPSSignedScriptEnabled==true) {			
				psCmd = "powershell.exe " + "\"" + EgInstallInfo.getInstallDir() +"/bin/PSSignedScripts/lib/EXORuleDetails.ps1\" " + rptTopNDD + " " + reportingName + " " + showusrAct + " " + xchngUserName;
			} 
			
            // Only the first element of the returned list is used; it holds the output lines.
            ArrayList output = (ArrayList) egUtil.getSyncExecOutputLinesForPSCommand(psCmd).get(0);
			
            if(output== null || output.size()==0)
            {
                System.err.println("[EXOTranRuleTest]: No Transport rule information found");
                return;
            }
			
			ArrayList list = getModifiedList(output);
			
            String summaryString = "";
			
			for(int i=0; i<list.size(); i++)
			{
				String temp_str = (String) list.get(i);
				if(temp_str.startsWith("#Measure"))
				{
					ArrayList result_list = new ArrayList();
					// A record "#Measure~disk~1~2~3~4~5" gives key "disk" and five Doubles; a
					// non-numeric field throws and ends the whole run in the catch below.
					String temp[] = temp_str.split("~");
					result_list.add(Double.valueOf(temp[2]));
					result_list.add(Double.valueOf(temp[3]));
					result_list.add(Double.valueOf(temp[4]));
					result_list.add(Double.valueOf(temp[5]));
					result_list.add(Double.valueOf(temp[6]));
					measure_ht.put(temp[1], result_list);
				}
				if(temp_str.startsWith("DDIndound#~#"))
				{
					// Splitting on "#~#" leaves the key at index 1 and the value at index 2; any
					// further fields are ignored.
					String temp[] = temp_str.split("#~#");
					String a = temp[1].trim();
					String b = temp[2].trim();
					
					if(ddInRule_ht.containsKey(a))
					{
						ArrayList temp2 = (ArrayList) ddInRule_ht.get(a);
						temp2.add(b);
					}
					else
					{
						ArrayList temp2 = new ArrayList();
						temp2.add(b);
						ddInRule_ht.put(a, temp2);
					}
				}
				if(temp_str.startsWith("DDOutbound#~#"))
				{
					String temp[] = temp_str.split("#~#");
					String a = temp[1].trim();
					String b = temp[2].trim();
					
					if(ddOutRule_ht.containsKey(a))
					{
						ArrayList temp2 = (ArrayList) ddOutRule_ht.get(a);
						temp2.add(b);
					}
					else
					{
						ArrayList temp2 = new ArrayList();
						temp2.add(b);
						ddOutRule_ht.put(a, temp2);
					}
				}
				// When several summary records arrive, the last one wins.
				if(temp_str.startsWith("#Summary~"))
					summaryString = temp_str;
			}
			
			Iterator temp1 = measure_ht.keySet().iterator();
			while(temp1.hasNext())
			{
				String xx = (String) temp1.next();
				ArrayList temp2 = (ArrayList) measure_ht.get(xx);
				addNewMeasure(xx, temp2);
			}
			
			// Summary values start at index 1 because this record has no name field. With no
			// summary record, splitting "" gives one element, so indexing throws into the catch
			// after the descriptor rows were already added.
			String temp5[] = summaryString.split("~");
			ArrayList summary_result = new ArrayList();
			summary_result.add(Double.valueOf(temp5[1]));
			summary_result.add(Double.valueOf(temp5[2]));
			summary_result.add(Double.valueOf(temp5[3]));
			summary_result.add(Double.valueOf(temp5[4]));
			summary_result.add(Double.valueOf(temp5[5]));
			addNewMeasure("Summary", summary_result);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logToErrorFile("ERROR", entity, "Error Occured in EXOTranRuleTest "+e);
        }
    }
	
	/**
	 * Rebuilds logical records from wrapped lines. Text builds up in modf_str until a line
	 * containing "<!>" appears, and then the text before the marker is emitted. For example,
	 * "#Summary~1~2" followed by "~3~4~5<!>" yields "#Summary~1~2~3~4~5".
	 */
	private ArrayList getModifiedList(ArrayList in_list)
	{
		ArrayList out_list = new ArrayList();
		String temp_str = "";
		String modf_str = "";
		for(int i=0; i<in_list.size(); i++)
		{
			temp_str = (String) in_list.get(i);
			
			if(temp_str.indexOf("#Measure~")>=0 || temp_str.indexOf("DDIndound~")>=0 || temp_str.indexOf("DDOutbound~")>=0 || temp_str.indexOf("#Summary~")>=0)
			{
				// A tagged line that already holds "<!>" is emitted on its own, and text still
				// pending from earlier lines is dropped instead of being prefixed.
				if(temp_str.indexOf("<!>")>=0)
				{
					out_list.add(temp_str.substring(0, temp_str.indexOf("<!>")).toString());
					modf_str = "";
				}
				else
				{
					modf_str += temp_str;
				}
			}
			else
            {
                // An untagged line is a continuation, so it closes the pending record when it
                // holds the marker.
                if(temp_str.indexOf("<!>")>=0)
				{
                    out_list.add((modf_str+temp_str.substring(0, temp_str.indexOf("<!>"))).toString());
					modf_str = "";
				}
                else
                {
                    modf_str += temp_str;
                }
            }
		}
		// Text after the last "<!>" is never emitted.
		return out_list;
	}
	
	 void freetest()
	{
		measure_ht = new Hashtable();
		ddInRule_ht = new Hashtable();
		ddOutRule_ht = new Hashtable();
	}
}
