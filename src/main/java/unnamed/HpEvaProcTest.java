/*
 * Runs a command-line performance tool for the configured arrays and turns each parsed output row
 * into a measure with two values. The constructor normalises the parameters and then calls
 * createBatchFile, which stores the command in tmpCmd and writes an OS-specific script.
 * computeMeasures runs that script, gives up on any error output, and parses only the rows that
 * follow the first line starting with "--". When SSSU settings are present, rows are named by
 * ctlrNameMapping from the controller list held in mapList; otherwise they are named by id and LU.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaProcTest extends GenericTest {
	
	EgUtilities egu;
	
	String evaPerfPath = "";
	String debugFlag = "";
	String arrayName = "";
	String rptName = "";
	String procName = "";
	/**
	 * Command line written into the script by createBatchFile; on non-Unix systems computeMeasures
	 * also passes it to getExecOutputLines.
	 */
	String tmpCmd = "";
	/**
	 * Upper-cased os.name; every OS branch looks for UNIX, LINUX, SOLARIS or SUNOS in it, so it
	 * must be set before createBatchFile or quoteArg run.
	 */
	String sys_OS = null;
	boolean debug = false;
	/**
	 * Timeout for the non-Unix run; it stays 15 when the parameter is missing, blank or not a
	 * whole number.
	 */
	long timeout = 15;
	
	String sssulocation = "";
	String username = "";
	String password = "";
	
	private boolean isDiscover = false;
	private EgHpEvaSanHelper sanhelper = null;
	/**
	 * Read in triples by ctlrNameMapping: index i-1 holds the returned name and index i the
	 * identifier whose tail is matched.
	 */
	private ArrayList mapList = new ArrayList();

	public HpEvaProcTest(String[] args) {
		super(args);
		// Two values per row, in the order computeMeasures adds them.
		setMeasureCount(2);

		evaPerfPath = getValueForParam("EvaPerfLocation");
		String timeoutStr = getValueForParam("timeout");
		debugFlag = getValueForParam("debug");
		arrayName = getValueForParam("ArrayName");
		
		sssulocation = getValueForParam("SSSULocation");
		username = getValueForParam("username");
		password = getValueForParam("password");
		
		rptName = reportingName;
		egu = EgUtilities.createInstance();
		
		if (debugFlag == null)
			debug = false;
		
		// Only "true" or "yes", in any case, turns debug output on.
		if (debugFlag != null && (debugFlag.equalsIgnoreCase("true") || 
					debugFlag.equalsIgnoreCase("yes"))) {
			debug = true;
		}
		
		if (evaPerfPath == null)
			evaPerfPath = "";
		else {
			// Doubles every backslash, so a\b becomes a\\b; the Unix branch of createBatchFile
			// halves them again.
			evaPerfPath = replace(evaPerfPath, "\\", "\\\\");
		}
		
		if (arrayName == null)
			arrayName = "";
		// Turns commas into spaces, so "A1,A2" becomes "A1 A2" for the space tokenizer in
		// createBatchFile; the test passes only when the first comma is after index 0.
		if (arrayName.indexOf(",") > 0)
			arrayName = replace(arrayName, ",", " ");
		
		if (timeoutStr == null || timeoutStr.trim().length() == 0) {
			timeout = 15;
		}
		else {
			try {
				timeout = Long.parseLong(timeoutStr);
			} catch (Exception e) {
				timeout = 15;
			}
		}
		
		sys_OS = System.getProperty("os.name");
		if (sys_OS == null) {
			logToErrorFile("Error","HpEvaProcTest.constructor",
					"Operating System Name not Found");
			// Returning here leaves sanhelper null and writes no script.
			return;
		}
		sys_OS = sys_OS.toUpperCase();
		
		// sanhelper is built only after the script exists; on failure it stays null.
		if (!createBatchFile()) {
			logToErrorFile("Error","HpEvaProcTest",
					 "Batch File not created");
			return;
		}
		if(debug)
			System.out.println("[HpEvaProcTest] Batch File created successfully");
		
		sanhelper = new EgHpEvaSanHelper(args);
	}
	
	/**
	 * Blank lines are skipped. Each data row needs at least five space-separated tokens: two
	 * numbers, an id, a controller id and an LU. A shorter row throws, the catch logs it, and the
	 * rows after it are not parsed; measures already added are kept.
	 */
	public void computeMeasures(Hashtable h) {
		ArrayList out = null;
		boolean headerFlag = false;
		String htmlString = "";
		String line = "";
		
		String myInvSym = "-5.0";
		String evaCntrlrName = "-5.0";
		String diskId = "-5.0";
		double noOfIOs = -5.0;
		double kbytes = -5.0;
		if (debug) {
			System.out.println("[HpEvaProcTest] Configured Array Name ==> "+arrayName);
			System.out.println("[HpEvaProcTest] Command Executing ");
		}
		String command = tmpCmd;
		String envp = null;
		if (debug)
			System.out.println("[HpEvaProcTest]==> Going to invoke getExecuteOutputLines() "+
				new Date());
		
		ArrayList cmdOutput = null;
		String bat_file = EgInstallInfo.getInstallDir() + 
							"/lib/" + rptName + "CS.bat";
		String sh_file = "";
		// Unix-like systems run the .sh file; any other OS runs the .bat file with timeout and
		// tmpCmd.
		if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || 
			sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0 ) {
			sh_file = EgInstallInfo.getInstallDir() +
						"/lib/" + rptName + "CS.sh";
			cmdOutput = egu.getCommandOutputLines(sh_file, true, true);
		}
		else {
			if (debug)
				cmdOutput = egu.getExecOutputLines(bat_file, timeout, command, debug);
			else
				cmdOutput = egu.getExecOutputLines(bat_file, timeout, command);
		}
		if (debug)
			System.out.println("[HpEvaProcTest]==> Executed getExecuteOutputLines() successfully"+
				new Date());
				
		if (cmdOutput == null) {
			logToErrorFile("Error","HpEvaProcTest.execCommand",
					"Command Output is NULL");
			return;
		}
		
		// Element 0 carries the output lines parsed below, element 1 the error lines; any error
		// line ends the run with no measures.
		ArrayList error_out = (ArrayList) cmdOutput.get(0);
		ArrayList error_msg = (ArrayList) cmdOutput.get(1);
		
		if(error_msg != null && error_msg.size() > 0) {
			System.out.println("[HpEvaProcTest] Command Execution Failed "+error_msg);
			logToErrorFile("Error","HpEvaProcTest.execCommand",
					"Command execution error "+error_msg);
			return;
		}
		/*****Controller alias names are looked up through SSSU when an 
		 * SSSU location or credentials are configured*****/

		if((sssulocation != null && sssulocation.length() > 0) || (username != null && username.length() > 0) || (password != null && password.length() > 0))
		{
			// Any non-empty SSSULocation, username or password enables naming by controller;
			// setData runs before the getter call below fills mapList.
			isDiscover = true;
			sanhelper.setData();
		}
		else
		{
			isDiscover = false;
		}
		if(debug)
			System.out.println("[HpEvaProcTest]-isDiscover : "+isDiscover);		
		try {
				if (debug) {
					System.out.println("HpEvaProcTest=================COMMAND OUTPUT=====================");
					for (int j = 0; j < error_out.size(); j++) {
						line = (String) error_out.get(j);
						System.out.println(line);
					}
					System.out.println("HpEvaProcTest==================OUTPUT END=======================");
					System.out.println();
				}
				if(debug)
					System.out.println("[HpEvaProcTest]-isDiscover : "+isDiscover);		
				if(isDiscover)
				{
					// Assigns a fresh list on each run, so lookups use only this run's controller
					// data.
					mapList = EgHpEvaSanHelper.getter(arrayName,"CONTROLLER","");
				}
				StringTokenizer st = null;
				for (int k = 0; k < error_out.size(); k++) {
					line = (String) error_out.get(k);
					if (line.trim().length() == 0)
						continue;
						
					// headerFlag never resets, so every later non-blank line not starting with
					// "--" is parsed as a data row.
					if (line.startsWith("--"))
						headerFlag = true;
					else if (headerFlag) {
						ArrayList lv = new ArrayList();
						st = new StringTokenizer(line," ");
						// getValue returns -5.0 for non-numeric text instead of throwing, so the
						// row still yields a measure.
						double seqkbytes = getValue(st.nextToken().trim());
						double waitTime = getValue(st.nextToken().trim());
						String myInvSID = st.nextToken().trim();
						String cntrlId = st.nextToken();
						String LU = st.nextToken().trim();
						// Example: id 12 and LU 7 give the name 12_7 when discovery is off; with
						// discovery on, the name comes from the controller id alone.
						String srvceType = myInvSID + "_" + LU;
						lv.add(new Double(seqkbytes));
						lv.add(new Double(waitTime));
						String measName = "";
						if(!isDiscover)
							measName = srvceType;
						else
							measName = ctlrNameMapping(cntrlId);

						if (debug)
							System.out.println("[HpEvaProcTest] ==>"+
								measName+" ==> "+lv);
						addNewMeasure(measName, lv);
					}
					
				}
				
			}
			catch (Exception e) {
				logToErrorFile("Error","[HpEvaProcTest].computeMeasures",
						e.toString());
			}
	}
	
	/*****Maps a controller id to its configured controller name*****/
	private String ctlrNameMapping(String ctlrNameValue)
	{
		// Returns the entry before the first identifier whose trailing characters equal
		// ctlrNameValue. With an empty list or no match, the input comes back as is; any exception
		// gives "". Example: entries "CtrlA" and "50001234" with input "1234": the lengths are 8
		// and 4, substring(4) is "1234", so the result is "CtrlA".
		try
		{
			String displayName = ctlrNameValue;
			int b=0;
			if(mapList == null || mapList.size() == 0)
			{
				return displayName;
			}
			int len = mapList.size();
			String ctrlr = "";
			for(int i=1;i<len;i+=3)
			{
					String nap = (String) mapList.get(i);
					int mlen = nap.length();
					// An identifier shorter than the input can never match, so it is skipped.
					int slen = ctlrNameValue.length();
					if(slen <= mlen)
					{
						ctrlr = nap.substring(mlen-slen);
						if(ctlrNameValue.trim().equals(ctrlr))
						{
							ctlrNameValue = (String)  mapList.get(i-1);
							b=1;
							break;
						}
						ctrlr = "";
					}
			}
			if(b == 0)
				return displayName;
			else
				return ctlrNameValue.trim();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Any parse failure, including null input, yields -5.0.
	 */
	public double getValue(String s) {
		double dval = -5.0;
		try {
			dval = Double.parseDouble(s);
		}
		catch(Exception nfe) {
		}
		
		return dval;
	}
	
	
	/**
	 * Builds tmpCmd from the quoted array names, writes a cd line and the command into
	 * lib/<rptName>CS.sh or .bat under the install directory, and returns true only if that file
	 * exists afterwards. Example: "A1 A2" on Linux gives evaperf cs  -sz 'A1' 'A2' -nots.
	 */
	private boolean createBatchFile () {
		StringTokenizer at = new StringTokenizer(arrayName, " ");
		String names = "";
		while (at.hasMoreTokens())
			names += " " + quoteArg(at.nextToken(), sys_OS);
		tmpCmd = "evaperf cs  -sz"+names+" -nots";
		boolean status = false;
		String line = null;
		PrintWriter pw = null;
		String system_cmd = "";
		try {
			if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || 
			   sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0) {
				
				pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + 
												"/lib/" + rptName + "CS.sh"));
				pw.println("\n#!/bin/sh");
				pw.println("cd "+quoteArg(replace(evaPerfPath, "\\\\", "\\"), sys_OS));
				pw.println(tmpCmd);
				ArrayList out_msg = null;
				system_cmd = "chmod 755 "+EgInstallInfo.getInstallDir() + 
												"/lib/" + rptName + "CS.sh";
				// Makes the script executable; any error line from chmod returns false before the
				// existence check.
				out_msg = egu.getExecOutputLines(system_cmd);
				if (out_msg != null) {
					ArrayList err_msg = (ArrayList) out_msg.get(1);
					if (err_msg != null && err_msg.size() > 0) {
						logToErrorFile("Error","HpEvaProcTest.execCommand",
							"Shell Script File permission error "+err_msg);
						return status;
					}
				}
				File fl = new File(EgInstallInfo.getInstallDir() + 
								"/lib/" + rptName + "CS.sh");
				if (fl.exists())
					status = true;
			}//if UNIX
			else {
				
				pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + 
										"/lib/" + rptName + "CS.bat"));
				// The /D switch changes the drive as well as the directory.
				pw.println("cd /D "+quoteArg(evaPerfPath, sys_OS));
				pw.println(tmpCmd);
				
				File f = new File(EgInstallInfo.getInstallDir() + 
									"/lib/" + rptName + "CS.bat");
				if (f.exists())
					status = true;
			}
			pw.close();
		}
		catch (Exception e) {
			logToErrorFile("Error","HpEvaProcTest.getMeasures",
								"Batch file creation problem "+e.toString());
		}
		finally {
			// Closes the writer even when an exception skipped the close in the try block.
			try {
				if (pw != null)
					pw.close();
			} catch (Exception ce) {}
		}
		return status;
	}
	
	/**
	 * On Unix-like systems, wraps the value in single quotes and turns each ' into '\'', so it's
	 * becomes 'it'\''s'. Otherwise it removes double quotes, doubles % so the batch file does not
	 * expand it, and wraps the value in double quotes: 50%x becomes "50%%x".
	 */
	static String quoteArg(String s, String sys_OS) {
		if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || 
		   sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0)
			return "'" + replace(s, "'", "'\\''") + "'";
		return "\"" + replace(replace(s, "\"", ""), "%", "%%") + "\"";
	}

	/**
	 * Replaces matches from the last one backward, so edits to sb never shift positions still to
	 * be found in org. Example: "a,b,c" with "," finds index 3, then 1, and gives "a b c". When
	 * start reaches 0, lastIndexOf(name, -1) returns -1 and the loop ends.
	 */
	public static final String replace (String org, String name, String by) {

		StringBuffer sb = new StringBuffer(org);
		int nameLen = name.length();
		int orgLen = org.length();

		int start = orgLen;
		while ((start = org.lastIndexOf(name, start - 1)) > -1)
			sb.replace(start, start + nameLen, by);

		return sb.toString();

	}

	/**
	 * Builds the test from the command-line arguments and runs one collection; computeMeasures
	 * never reads the Hashtable.
	 */
	public static void main(String args[]) {
		HpEvaProcTest HpEvaProcTest = new HpEvaProcTest(args);
		HpEvaProcTest.computeMeasures(new Hashtable());
		
	}
}
