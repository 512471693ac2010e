/*
 * On Solaris targets monitored agentlessly over SSH or rexec, runs "dladm show-aggr" through
 * EgJavaSSH and reports one state value per aggregated port. Each port is keyed by its aggregation
 * key and device name. Port details are kept in ddlink, which freeTest replaces.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EthernetAggrTest extends GenericTest{

	public Hashtable ddlink = new Hashtable();
	String command = null;
	
	public String prefix = "sudo";

	public EthernetAggrTest(String [] args){
		super( args );
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		
	    String connect_using = getValueForParam("connect_using");
	    // A non-empty connect_using parameter replaces "sudo" as the command prefix.
	    if ( connect_using != null && connect_using.length() > 0 )
	        prefix = connect_using;
        command = prefix + " dladm show-aggr";
	}


	public void computeMeasures(Hashtable htCmdInfo){
		double ISUP = -5;
		ArrayList oneResult = null;
		String line = "";
		String key = "";
		try{
		if (!meAgentless)
			return;

	        if (isSSH || isRexec) {
	           if (!alos.equalsIgnoreCase("SOLARIS"))
	           return;
        } else
           return;

            // A user of "NONE" or a password of "none" (ignoring case) logs an error and skips the
            // run.
            if (aluser.equalsIgnoreCase("NONE") ||
                alpassword.equalsIgnoreCase("none")) {

                errorMsg = "EthernetAggrTest is configured in Agentless and os/aluser can't  be NONE for " + reportingName;
                logToErrorFile("ERROR", entity, errorMsg);
                return;
            }

           try{
				EgJavaSSH sshExecuter = new EgJavaSSH(targetHost, sshPort, aluser, alpassword, EgMainAgent.TIME_OUT_JavaSsh);
				oneResult = sshExecuter.executeCommand(command);
			}catch(Exception e){
              System.out.println("Error in executing the command for solaris in [EthernetAggrTest]");
			}
			// A two-element result carries the output lines at index 0.
			if (oneResult != null && oneResult.size() == 2) {
				 oneResult = (ArrayList)oneResult.get(0);
            }
			if (oneResult == null || oneResult.size() == 0)
			return;

			for (int i=0; i < oneResult.size(); i++) {
				line = (String)oneResult.get(i);
				if (line == null || line.trim().length() == 0 || line.startsWith("device") )
					continue;
				line = line.trim();
				// A line such as "key: 1 (0x0001) ..." gives key "key: 1 " and aggrKey "key 1 ",
				// so a port e1000g0 is keyed "key 1 :e1000g0".
				if (line.startsWith("key:")) {
					key = line.substring(0, line.indexOf("("));
					continue;
				}
				// the aggregation key without its colon
				int index = key.indexOf(":");
				String aggrKey =key.substring(0, index)+ key.substring(index+1);
				StringTokenizer st1 = new StringTokenizer(line);
				// A port line needs at least seven fields: device, address, speed, one skipped
				// field, duplex, state and port state.
				if(st1.countTokens() < 7)
				    continue;

				String veth =st1.nextToken();
				String vmacaddr =st1.nextToken();
				String vspeed =st1.nextToken();
				st1.nextToken();
				String vduplex =st1.nextToken();
				String vstate =st1.nextToken();
				String vportstate =st1.nextToken();
				// The state maps to a number: up gives 0, down gives 1, and anything else gives 2.
				if(vstate != null){
					if (vstate.equalsIgnoreCase("up"))
						ISUP = 0;
					else if (vstate.equalsIgnoreCase("down"))
						ISUP = 1;
					else
						ISUP = 2;
				}
				ArrayList linkinf = new ArrayList();
				linkinf.add(veth);
				linkinf.add(vmacaddr);
				linkinf.add(vspeed);
				linkinf.add(vduplex);
				linkinf.add(vportstate);
				String linkkey = aggrKey+":"+veth;
				// A repeated key replaces the earlier port details.
				ddlink.put(linkkey, linkinf);

				ArrayList values = new ArrayList();
				values.add(new Double(ISUP));
			 	addNewMeasure(linkkey, values);
			}
		}
		catch(Exception exe){
			logToErrorFile("ERROR", entity, "Solaris Ethernet Aggregation Test command not found");

		}

	}


	public void freeTest(){
		ddlink = new Hashtable();
	}

}
