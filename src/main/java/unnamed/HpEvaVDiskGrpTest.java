/*
 * Runs the vdg form of the performance command for the configured arrays and records nine values
 * for each disk-group row. The constructor normalises the parameters and writes a VDG script
 * through createBatchFile, using HpEvaProcTest.quoteArg for quoting. computeMeasures runs the
 * script, rejects any error output and parses the rows after the first line starting with "--".
 * Each row is named by disk group plus controller and port. When SSSU settings are present, it is
 * named by disk group plus the controller name that ctlrNameMapping finds in mapList.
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

public class HpEvaVDiskGrpTest extends GenericTest {
	/**
	 * Controller list filled by EgHpEvaSanHelper.getter on each run with discovery;
	 * ctlrNameMapping reads it in triples.
	 */
	private ArrayList mapList = new ArrayList();
	private boolean isDiscover = false;
	private EgHpEvaSanHelper sanhelper = null;
	EgUtilities egu;
	
	String evaPerfPath = "";
	String debugFlag = "";
	String arrayName = "";
	String rptName = "";
	String procName = "";
	String tmpCmd = "";
	boolean debug = false;
	String sys_OS = null;
	/**
	 * Timeout used only for the non-Unix run; it stays 15 when the parameter is missing, blank or
	 * not a whole number.
	 */
	long timeout = 15;
	
	String sssulocation = "";
	String username = "";
	String password = "";
	

	public HpEvaVDiskGrpTest(String[] args) {
		super(args);
		// Nine values per row, matching the nine Doubles computeMeasures adds, in that order.
		setMeasureCount(9);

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
		
		// Only "true" or "yes", in any case, enables debug output.
		if (debugFlag != null && (debugFlag.equalsIgnoreCase("true") || 
					debugFlag.equalsIgnoreCase("yes"))) {
			debug = true;
		}
		
		if (evaPerfPath == null)
			evaPerfPath = "";
		else {
			// Doubles each backslash; the Unix script branch halves them back before writing cd.
			evaPerfPath = replace(evaPerfPath, "\\", "\\\\");
		}
		
		if (arrayName == null)
			arrayName = "";
		// "A1,A2" becomes "A1 A2" so createBatchFile can split on spaces; the replacement runs
		// only when the first comma is after index 0.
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
			logToErrorFile("Error","HpEvaVDiskGrpTest.constructor",
					"Operating System Name not Found");
			return;
		}
		sys_OS = sys_OS.toUpperCase();
		// sanhelper is created only after the script exists; any earlier return leaves it null.
		if (!createBatchFile()) {
			logToErrorFile("Error","HpEvaVDiskGrpTest",
					 "Batch File not created");
			return;
		}
		if(debug)
			System.out.println("[HpEvaVDiskGrpTest] Batch File created successfully");

		sanhelper = new EgHpEvaSanHelper(args);
	}
	
	/**
	 * Blank lines are skipped, and headerFlag stays true once a "--" line is seen. Each data row
	 * needs at least fourteen space-separated tokens: disk group, nine numbers, three ignored
	 * columns, controller and port. A shorter row throws, and the rows after it are not parsed.
	 */
	public void computeMeasures(Hashtable h) {
		ArrayList out = null;
		boolean headerFlag = false;
		String htmlString = "";
		String line = "";
		String myInvSym = "-5.0";
		double myHitKbytes = -5.0;
		double myHitIos = -5.0;
		double myHitsPercent = -5.0;
		double myMissKbytes = -5.0;
		double myMissIos = -5.0;
		double myMissPercent = -5.0;
		double myReadKbytes = -5.0;
		double myWriteKbytes = -5.0;
		double myTotalKbytes = -5.0;
		if (debug) {
			System.out.println("[HpEvaVDiskGrpTest] Configured Array Name ==> "+arrayName);
			System.out.println("[HpEvaVDiskGrpTest] Command Executing ");
		}
		String command = tmpCmd;
		String envp = null;
		if (debug)
			System.out.println("[HpEvaVDiskGrpTest]==> Going to invoke getExecuteOutputLines() "+
				new Date());
		
		ArrayList cmdOutput = null;
		String bat_file = EgInstallInfo.getInstallDir() + 
							"/lib/" + rptName + "VDG.bat";
		String sh_file = "";
		// Unix-like systems run the .sh file; any other OS runs the .bat file with timeout and
		// tmpCmd.
		if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || 
			sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0 ) {
			sh_file = EgInstallInfo.getInstallDir() +
						"/lib/" + rptName + "VDG.sh";
			cmdOutput = egu.getCommandOutputLines(sh_file, true, true);
		}
		else {
			if (debug)
				cmdOutput = egu.getExecOutputLines(bat_file, timeout, command , debug );
			else
				cmdOutput = egu.getExecOutputLines(bat_file, timeout, command);
		}
		if (debug)
			System.out.println("[HpEvaVDiskGrpTest]==> Executed getExecuteOutputLines() successfully"+
				new Date());
				
		if (cmdOutput == null) {
			logToErrorFile("Error","HpEvaVDiskGrpTest.execCommand",
					"Command Output is NULL");
			return;
		}
		// Element 0 holds the output lines parsed below and element 1 the error lines; any error
		// line ends the run before parsing.
		ArrayList error_out = (ArrayList) cmdOutput.get(0);
		ArrayList error_msg = (ArrayList) cmdOutput.get(1);

		if(error_msg != null && error_msg.size() > 0) {
			System.out.println("[HpEvaVDiskGrpTest] Command Execution Failed "+error_msg);
			logToErrorFile("Error" , "HpEvaVDiskGrpTest.execCommand",
					"Command execution error "+error_msg);
			return;
		}
		/*****Controller alias names are looked up through SSSU when an 
		 * SSSU location or credentials are configured*****/
		if((sssulocation != null && sssulocation.length() > 0) || (username != null && username.length() > 0) || (password != null && password.length() > 0))
		{
			// Any non-empty SSSULocation, username or password switches on naming by controller;
			// setData precedes the getter call that fills mapList.
			isDiscover = true;
			sanhelper.setData();
		}
		else
		{
			isDiscover = false;
		}
		if(debug)
			System.out.println("[HpEvaVDiskGrpTest]-isDiscover : "+isDiscover);

		try {
				if (debug) {
					System.out.println("HpEvaVDiskGrpTest=================COMMAND OUTPUT=====================");
					for (int j = 0; j < error_out.size(); j++) {
						line = (String) error_out.get(j);
						System.out.println(line);
					}
					System.out.println("HpEvaVDiskGrpTest==================OUTPUT END=======================");
					System.out.println();
				}
				if(isDiscover)
				{
					// Assigns a new list, so only this run's controller data is used for naming.
					mapList = EgHpEvaSanHelper.getter(arrayName,"CONTROLLER","");
				}
				StringTokenizer st = null;
				String diskGrp = "";
				for (int k = 0; k < error_out.size(); k++) {
					line = (String) error_out.get(k);
					if (line.trim().length() == 0)
						continue;
						
					if (line.startsWith("--"))
						headerFlag = true;
					else if (headerFlag) {
						ArrayList lv = new ArrayList();
						st = new StringTokenizer(line," ");
						diskGrp = st.nextToken().trim();
						// Non-numeric columns become -5.0 through getValue rather than throwing.
						myHitKbytes = getValue(st.nextToken().trim());
						myHitIos = getValue(st.nextToken().trim());
						myHitsPercent = getValue(st.nextToken().trim());
						myMissKbytes = getValue(st.nextToken().trim());
						myMissIos = getValue(st.nextToken().trim());
						myMissPercent = getValue(st.nextToken().trim());
						myReadKbytes = getValue(st.nextToken().trim());
						myWriteKbytes = getValue(st.nextToken().trim());
						myTotalKbytes = getValue(st.nextToken().trim());
						lv.add(new Double(myHitKbytes));
						lv.add(new Double(myHitIos));
						lv.add(new Double(myHitsPercent));
						lv.add(new Double(myMissKbytes));
						lv.add(new Double(myMissIos));
						lv.add(new Double(myMissPercent));
						lv.add(new Double(myReadKbytes));
						lv.add(new Double(myWriteKbytes));
						lv.add(new Double(myTotalKbytes));
						// skip the next three columns
						for (int skip = 0; skip < 3; skip++)
							st.nextToken();
						String cntrlr = st.nextToken().trim();
						String port = st.nextToken().trim();
						// Example: disk group DG1, controller C2 and port 3 give DG1_C2_3 without
						// discovery; with discovery the name is DG1 plus the mapped controller
						// name, and the port is not used.
						String pd_cntrlr_port = cntrlr+"_"+port;
						String measName = "";
						if(!isDiscover)
							measName = diskGrp + "_" +  pd_cntrlr_port;
						else
							measName = diskGrp +  "_" + ctlrNameMapping(cntrlr);
						if (debug)
							System.out.println("[HpEvaVDiskGrpTest] ==>"+
								measName+" ==> "+lv);
						addNewMeasure(measName, lv);
					}
					
				}
				
			}
			catch (Exception e) {
				// Parse failures are printed to standard output with a stack trace rather than
				// written through logToErrorFile.
				System.out.println("[HpEvaVDiskGrpTest].computeMeasures : "+e.toString());
				e.printStackTrace();
			}
	}
	/*****Maps a controller id to its configured controller name*****/
	private String ctlrNameMapping(String ctlrNameValue)
	{
		// Walks mapList from index 1 in steps of three. It returns the entry before the first
		// identifier whose last characters equal the input, for example "CtrlB" when "5000AB12" is
		// matched by "AB12". An empty list or no match returns the input unchanged, and any
		// exception returns "".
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
					int slen = ctlrNameValue.length();
					// An identifier shorter than the input cannot match and is passed over.
					if(slen <= mlen)
					{
						ctrlr = nap.substring(mlen-slen);
						if(ctlrNameValue.trim().equals(ctrlr))
						{
							ctlrNameValue = (String) mapList.get(i-1);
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
	 * Returns -5.0 whenever s cannot be parsed, including null.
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
	 * Writes a cd line and tmpCmd into lib/<rptName>VDG.sh or .bat under the install directory and
	 * returns true only if the file then exists. Example: array "A1" on Windows gives evaperf vdg
	 * -sz "A1" -nots.
	 */
	private boolean createBatchFile () {
	StringTokenizer at = new StringTokenizer(arrayName, " ");
	String names = "";
	while (at.hasMoreTokens())
		names += " " + HpEvaProcTest.quoteArg(at.nextToken(), sys_OS);
	tmpCmd = "evaperf vdg  -sz"+names+" -nots";
	boolean status = false;
	String line = null;
	PrintWriter pw = null;
	String system_cmd = "";
	try {
		if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || 
			sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0) {
				
			pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + 
										   "/lib/" + rptName + "VDG.sh"));
			pw.println("\n#!/bin/sh");
			pw.println("cd "+HpEvaProcTest.quoteArg(replace(evaPerfPath, "\\\\", "\\"), sys_OS));
			pw.println(tmpCmd);
			ArrayList out_msg = null;
			system_cmd = "chmod 755 "+EgInstallInfo.getInstallDir() +
											"/lib/" + rptName + "VDG.sh";
			// Makes the script executable; error output from chmod returns false.
			out_msg = egu.getExecOutputLines(system_cmd);
			if (out_msg != null) {
				ArrayList err_msg = (ArrayList) out_msg.get(1);
				if (err_msg != null && err_msg.size() > 0) {
					logToErrorFile("Error","HpEvaVDiskGrpTest.execCommand",
						"Shell Script File permission error "+err_msg);
					return status;
				}
			}
			File fl = new File(EgInstallInfo.getInstallDir() + 
							"/lib/" + rptName + "VDG.sh");
			if (fl.exists())
				status = true;
		}//if UNIX
		else {
			
			pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + 
									"/lib/" + rptName + "VDG.bat"));
			// The /D switch lets cd change drive as well as folder.
			pw.println("cd /D "+HpEvaProcTest.quoteArg(evaPerfPath, sys_OS));
			pw.println(tmpCmd);
			
			File f = new File(EgInstallInfo.getInstallDir() + 
								"/lib/" + rptName + "VDG.bat");
			if (f.exists())
				status = true;
		}
		pw.close();
	}
	catch (Exception e) {
		logToErrorFile("Error","HpEvaVDiskGrpTest.getMeasures",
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
	 * Scans from the end so each replacement leaves earlier match positions valid. Example:
	 * doubling backslashes in a\b finds index 1 once and yields a\\b.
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
	 * Builds the test from the command-line arguments and runs one collection; the Hashtable
	 * passed in is never read.
	 */
	public static void main(String args[]) {
		HpEvaVDiskGrpTest HpEvaVDiskGrpTest = new HpEvaVDiskGrpTest(args);
		HpEvaVDiskGrpTest.computeMeasures(new Hashtable());
		
	}

}
