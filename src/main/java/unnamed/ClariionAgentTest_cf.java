/*
 * Runs `naviseccli getagent` against a Clariion array, using the IP, credentials, timeout and CLI
 * path taken from the test's parameters. The constructor reads these parameters and normalises the
 * CLI path's separators for the host OS. `computeMeasures` builds the command, and
 * `executeCommand` runs it on a `HitachiUSPThread` and waits for it to finish. Each `key: value`
 * output line is reduced by `getString` to its value and stored in one of 16 fields; a `CABINET`
 * line adds those 16 values as one measure row.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ClariionAgentTest_cf extends GenericTest{
	EgUtilities egu;
	String sanIP = "";
	String rptName = "";
	String procName = "";
	String tmpCmd = "";
	String sys_OS = null;

	String arrayName = "";
	String userName = "";
	String passWord = "";
	String str_timeout = "";
	String cliPath = "";
	/**
	 * Default command timeout in seconds, used when the `timeout` parameter is empty or not a
	 * number.
	 */
	long tmp_timeout = 300;
	long timeout = 0;

	public ClariionAgentTest_cf(String[] args) {
		super(args);
		setConfigInfoTestFlag(false);
		setMeasureCount(16);
		egu = EgUtilities.createInstance();
		sanIP = getValueForParam("Clariion_IP");  
		userName = getValueForParam("username");  
		passWord=getValueForParam("password");
		str_timeout =getValueForParam("timeout");
		cliPath = getValueForParam("NavisecCLIPath");
		if(str_timeout !=null && str_timeout.trim().length() !=0){
			try{
				tmp_timeout = Long.parseLong(str_timeout);
			}catch(Exception e){
				logToErrorFile("Error","ClariionAgentTest_cf.constructor===>timeout", e.toString());
				tmp_timeout = 300;
			}
		}else{
			tmp_timeout = 300;
		}
		rptName= reportingName;
		if(arrayName == null) arrayName= "";
		if(sanIP == null) sanIP="";
		sys_OS = System.getProperty("os.name");
		// Makes the path end with the platform separator so that `naviseccli` can be appended
		// directly. For example, `C:/Navi` becomes `C:\Navi\` on Windows.
		if(sys_OS !=null){
			sys_OS = sys_OS.trim().toUpperCase();
			if(sys_OS.startsWith("WIN")) {
				cliPath = cliPath.replace('/', '\\');
				if(!cliPath.endsWith("\\")) cliPath += "\\";
			}else{
				cliPath = cliPath.replace('\\', '/');
				if(!cliPath.endsWith("/")) cliPath += "/";
			}
		}else{
			logToErrorFile("Error", "ClariionAgentTest_cf.constructor", "Operating System Name not Found");
			return;
		}
	}

	/**
	 * The 16 values start as `-`, so any field missing from the output is reported as `-`. Values
	 * are not reset after a row is added, so a later block without a field keeps the earlier
	 * block's value.
	 */
	public void computeMeasures(Hashtable mp) {

		ArrayList getagent_results = null;

		String agentrev ="-";
		String name ="-";
		String desc ="-";
		String node ="-";
		String physicalnode ="-";
		String signature ="-";
		String peersignature ="-";
		String revision ="-";
		String scsiid ="-";
		String model ="-";
		String modeltype ="-";
		String promrev ="-";
		String spmemory ="-";
		String serialno ="-";
		String spidentifier ="-";
		String cabinet ="-";

		String tmpStr = ""; 

		long tmp_timeout = this.tmp_timeout;
		// Only the `-t` argument is clamped to 3–600 seconds. The wait timeout below uses the
		// unclamped field, so a configured 1000 gives `-t 600` but a wait of 1010.
		if(tmp_timeout < 3) tmp_timeout = 3;	//users should not enter timeout less than this
		if(tmp_timeout > 600) tmp_timeout = 600; //users should not enter timeout more than this

		String cmdArgs ="-h "+sanIP+" -User "+userName+" -Password "+passWord+" -scope 0 -t "+tmp_timeout+" "+ "getagent";
		String tmpCmd = "\"" + cliPath + "naviseccli\" " + cmdArgs; 
		timeout = this.tmp_timeout + 10;
		getagent_results = executeCommand(tmpCmd, timeout, cmdArgs, debug);
		// Element 0 holds the output lines and element 1 the error lines. A null result or one
		// with fewer than two elements (as from a failed or unfinished run) reaches the final else
		// branch.
		if(getagent_results !=null && getagent_results.size() >= 2){
			ArrayList list = (ArrayList)getagent_results.get(0);
			ArrayList errlist = (ArrayList)getagent_results.get(1);
			if(errlist !=null && errlist.size() > 0){
				logToErrorFile("Error:", "ClariionAgentTest_cf.computeMeasures:", "Command Execution error" + errlist);
				return;
			}

			if(list !=null && list.size() !=0 ){    
			 	for(int x=0; x<list.size(); x++){ 
			 		tmpStr   = (String)list.get(x);  
			 		if(tmpStr !=null && tmpStr.trim().length() == 0) continue;
			 		String procName = tmpStr.toUpperCase().trim();

			 		// The prefixes are tested in this order. `MODEL:` keeps its colon so that
			 		// `MODEL TYPE` lines fall through to their own branch.
			 		if(procName.startsWith("AGENT REV")){
			 			tmpStr = tmpStr.trim();
			 			agentrev =getString(tmpStr,":" );
			 		}else if(procName.startsWith("NAME")){
			 			tmpStr = tmpStr.trim();
			 			name =getString(tmpStr,":" );
			 		}else if(procName.startsWith("DESC")){
			 			tmpStr = tmpStr.trim();
			 			// This check is needed because `getString` on `Desc:` would return `Desc`,
			 			// the only non-empty token; an empty value therefore keeps `-`.
			 			if(tmpStr.substring(tmpStr.indexOf(":") + 1).length() == 0) 
			 				desc = "-";	
			 			else
			 				desc =getString(tmpStr,":" );
			 		}else if(procName.startsWith("NODE")){
			 			tmpStr = tmpStr.trim();
			 			node =getString(tmpStr,":" );
			 		}else if(procName.startsWith("PHYSICAL NODE")){
			 			tmpStr = tmpStr.trim();
			 			physicalnode =getString(tmpStr,":" );
			 		}else if(procName.startsWith("SIGNATURE")){
			 			tmpStr = tmpStr.trim();
			 			signature =getString(tmpStr,":" );
			 		}else if(procName.startsWith("PEER SIGNATURE")){
			 			tmpStr = tmpStr.trim();
			 			peersignature =getString(tmpStr,":" );
			 		}else if(procName.startsWith("REVISION")){
			 			tmpStr = tmpStr.trim();
			 			revision =getString(tmpStr,":" );
			 		}else if(procName.startsWith("SCSI ID")){
			 			tmpStr = tmpStr.trim();
			 			scsiid =getString(tmpStr,":" );
			 		}else if(procName.startsWith("MODEL:")){
			 			tmpStr = tmpStr.trim();
			 			model =getString(tmpStr,":" );
			 		}else if(procName.startsWith("MODEL TYPE")){
			 			tmpStr = tmpStr.trim();
			 			modeltype =getString(tmpStr,":" );
			 		}else if(procName.startsWith("PROM REV")){
			 			tmpStr = tmpStr.trim();
			 			promrev =getString(tmpStr,":" );
			 		}else if(procName.startsWith("SP MEMORY")){
			 			tmpStr = tmpStr.trim();
			 			spmemory =getString(tmpStr,":" );
			 		}else if(procName.startsWith("SERIAL NO")){
			 			tmpStr = tmpStr.trim();
			 			serialno =getString(tmpStr,":" );
			 		}else if(procName.startsWith("SP IDENTIFIER")){
			 			tmpStr = tmpStr.trim();
			 			spidentifier =getString(tmpStr,":" );
			 		}else if(procName.startsWith("CABINET")){
			 			tmpStr = tmpStr.trim();
			 			cabinet =getString(tmpStr,":" );
			 			ArrayList record_list =new ArrayList();

			 			record_list.add(agentrev);
			 			record_list.add(name);
			 			record_list.add(desc);
			 			record_list.add(node);
			 			record_list.add(physicalnode);
			 			record_list.add(signature);
			 			record_list.add(peersignature);
			 			record_list.add(revision);
			 			record_list.add(scsiid);
			 			record_list.add(model);
			 			record_list.add(modeltype);
			 			record_list.add(promrev);
			 			record_list.add(spmemory);
			 			record_list.add(serialno);
			 			record_list.add(spidentifier);
			 			record_list.add(cabinet);

			 			if (debug) {
			 				logToErrorFile("Info:","ClariionAgentTest_cf.computeMeasures==>agentList...", record_list.toString());
			 				System.out.println("[ClariionAgentTest_cf]=FINAL=>........" + record_list);
				  		}
			 			addNewMeasure(record_list);
			 		}
			 	}//for(int x=0; x<list.size(); x++)
		   }else{
			   logToErrorFile("Error:", "ClariionAgentTest_cf.computeMeasures", "Agent measures not available");
			   return;
		   } 
		}else{
			logToErrorFile("Error:","ClariionAgentTest_cf.computeMeasures", "Security measures not available");
			return; 
		} 
	}//end of the Method

	/**
	 * Unix-like hosts use the constructor that also takes the OS name; other hosts choose the
	 * constructor by the debug flag.
	 */
	private ArrayList executeCommand(String tmpCmd, long timeout,String ip,boolean debug){
		HitachiUSPThread hitachiCmd = null;
		try{
			// Any occurrence of a non-empty password is replaced with asterisks before the command
			// is printed.
			if(debug)System.out.println("[ClariionAgentTest_cf].executeCommand() ===> Executable Command===>" +  (passWord == null || passWord.length() == 0 ? tmpCmd : tmpCmd.replace(passWord, "******")));
			if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 ||
					sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0){
				hitachiCmd = new HitachiUSPThread(tmpCmd, timeout,ip,sys_OS,true);
			} else{
				if(debug)
					hitachiCmd = new HitachiUSPThread(tmpCmd, timeout,ip,debug);
				else
					hitachiCmd = new HitachiUSPThread(tmpCmd, timeout,ip);       
			}
			if(debug)System.out.println("[ClariionAgentTest_cf].executeCommand() ===> Going to invoke the Execution Thread "+ new Date());
			// `join` blocks this call until the command thread ends; how long it runs is governed
			// by the timeout passed to `HitachiUSPThread`.
			hitachiCmd.t.start();
			hitachiCmd.t.join();   
		}catch (Exception e){
			logToErrorFile("Error","ClariionAgentTest_cf.executeCommand", e.toString());
			return null;  
		}

		ArrayList output = new ArrayList();
		// If the thread did not report completion, an empty list is returned, which the caller
		// treats as no results.
		if(hitachiCmd.done==false){      
		}else{
			output = hitachiCmd.output;      
		}   
		return output;
	}

	/**
	 * Returns the last token after splitting on any delimiter character, trimmed. For example,
	 * `Revision: 7.33` gives `7.33`, while `Name: A:B` gives only `B`.
	 */
	private String getString(String str, String delim) {
		String secToken = "";
		try {
			for (StringTokenizer st = new StringTokenizer(str, delim); st.hasMoreTokens();) 
				secToken = st.nextToken();
		} catch(Exception e) {
			logToErrorFile("Error:", "ClariionAgentTest_cf.getString", e.toString());
			return null;
		}
		return secToken.trim();
	}

	/**
	 * Runs the test once with the command-line arguments and an empty map.
	 */
	public static void main(String[] argv) {
		Hashtable h = new Hashtable();
		ClariionAgentTest_cf obj = new ClariionAgentTest_cf(argv);
		obj.computeMeasures(h);
	}
}
