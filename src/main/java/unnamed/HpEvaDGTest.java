/*
 * Runs the evaperf "pdg" command for the configured arrays and records, for each disk group, a row
 * of eight measures keyed by the group's name. The constructor normalizes the configuration and
 * reads the OS name. It then writes a script in the install lib folder, named after the reporting
 * name and ending in DG.sh or DG.bat. computeMeasures runs that script, skips output up to the
 * dashed separator, and maps each later row's columns into a fixed measure order. Script creation
 * in the constructor must come before computeMeasures, which relies on the sys_OS, tmpCmd and
 * script path it leaves behind.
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

/* This class is used to get the Disk Group Information For
 * HP Enterprise Virtual Array
 *
 */ 
public class HpEvaDGTest extends GenericTest {
	/**
	 * Utility instance used both for chmod and for running the generated script.
	 */
	EgUtilities egu;
	/**
	 * evaperf folder; its backslashes are doubled in the constructor and collapsed again when the
	 * Unix script is written.
	 */
	String evaPerfPath = "";
	String debugFlag = "";
	String arrayName = "";
	String rptName = "";
	String procName = "";
	String tmpCmd = "";
	boolean debug = false;
	/**
	 * Upper-cased os.name, matched by substring to choose between the .sh and .bat paths.
	 */
	String sys_OS = null;
	/**
	 * Timeout passed to the batch execution on non-Unix hosts; it defaults to 15.
	 */
	long timeout = 15;
	public HpEvaDGTest(String[] configInfo){	
		super(configInfo);
		// Eight values per disk group; the order in which computeMeasures adds them must match
		// this count.
		setMeasureCount(8);
		evaPerfPath = getValueForParam("EvaPerfLocation");
		String tmptimeout=getValueForParam("timeout");
		debugFlag = getValueForParam("debug");
		arrayName = getValueForParam("ArrayName");
		rptName = this.reportingName;
		egu = EgUtilities.createInstance();

		// Debug is enabled only by "true" or "yes", ignoring case.
		if(debugFlag == null){
			debug = false;
		}
		if(debugFlag != null){
			if(debugFlag.equalsIgnoreCase("true")){
				debug = true;
			}
			if(debugFlag.equalsIgnoreCase("yes")){
				debug = true;
			}	
		}
		if(evaPerfPath == null){
			evaPerfPath = "";
		}else{
			evaPerfPath = replace(evaPerfPath,"\\","\\\\");		
		}
		if(arrayName == null){
			arrayName ="";
		}
		// Commas become spaces so names can be split on whitespace, e.g. "a1,a2" gives "a1 a2".
		if(arrayName.indexOf(",") > 0){
			arrayName = replace(arrayName, ",", " ");
		}
		// A missing, blank or non-numeric timeout falls back to 15.
		if(tmptimeout != null && tmptimeout.trim().length() != 0){
			try{
				timeout= Long.parseLong(tmptimeout);	
			}catch (Exception ex){
				timeout = 15;
			}
		}else{
			timeout = 15;
		}
		//Get the OS Name
		sys_OS = System.getProperty("os.name");
		// With no OS name, no script is written and the constructor returns early.
		if(sys_OS == null){
			logToErrorFile( "Error","HpEvaDGTest.constructor", "Operating System Name not Found");
			return;
		}
		sys_OS = sys_OS.toUpperCase();
		//Create Batch File/Shell Script
		boolean bSuccess = createBatchFile();
		if (bSuccess == false){
			logToErrorFile( "Error","HpEvaDGTest", "Batch File not created");
			return;
		}else{
			if(debug)System.out.println("[HpEvaDGTest] Batch File created successfully");
		}
	}
	@Override
	public void computeMeasures(Hashtable oids) {
		ArrayList outputLines = null;
		ArrayList errorLines = null;
		String output = "";
		boolean flag = false;
		String dgname = "";
		String dgraidtype="";
		double tmpDGTI = -5;
		double tmpDGTM = -5;
		double tmpDGFPTitems = -5;
		double tmpDGMPTitems = -5;	
		double tmpDGFPTMb = -5;
		double tmpDGCKBytes = -5;
		double tmpDGMPTMB = -5;
		double tmpDGCapacity =-5;
		//Run the Batch File/Shell Script
		if(debug){
			System.out.println("[HpEvaDGTest] Configured Array Name ==> "+this.arrayName);
			System.out.println("[HpEvaDGTest] Executing Batch File");
		}
		// procName takes the unquoted pdg command left in tmpCmd by createBatchFile.
		this.procName = tmpCmd;
		String batpath = "";	
		ArrayList temp;
		if(debug)System.out.println("[HpEvaDGTest]==> Going to invoke getExecuteOutputLines() " + new Date());
		batpath =  EgInstallInfo.getInstallDir() + "/lib/"+rptName+"DG.bat";
		// Unix-like hosts run DG.sh; all other hosts run DG.bat with the timeout and procName.
		if(sys_OS.indexOf("UNIX") >=0 || sys_OS.indexOf("LINUX") >=0 || sys_OS.indexOf("SOLARIS") >=0 || sys_OS.indexOf("SUNOS") >=0){
			String shellPath ="";
			shellPath =  EgInstallInfo.getInstallDir() + "/lib/"+rptName+"DG.sh";
			temp = egu.getCommandOutputLines(shellPath,true,true);
		}else{
			if(debug)
				temp = egu.getExecOutputLines(batpath,timeout, procName,debug);
			else
				temp = egu.getExecOutputLines(batpath,timeout, procName);
		}

		if(debug)System.out.println("[HpEvaDGTest]==> Executed getExecuteOutputLines() successfully" + new Date());
		if(temp == null)
		{
			logToErrorFile( "Error","HpEvaDGTest.execCommand", "Command Output is NULL");				
			return;
		}
		// Element 0 holds the output lines and element 1 the error lines; any error line stops the
		// run before parsing.
		outputLines = (ArrayList)temp.get(0);
		errorLines = (ArrayList)temp.get(1);
		if(errorLines != null && errorLines.size() > 0){
			System.out.println("[HpEvaDGTest] Command Execution Failed "+errorLines);
			logToErrorFile( "Error","HpEvaDGTest.execCommand", "Command execution error "+errorLines);				
			return;
		}
		//Process Outputs
		try{
			if(debug)System.out.println("HpEvaDGTest=================COMMAND OUTPUT=====================");
			if(debug){
				for (int i=0;i<outputLines.size();i++){
					output=(String)outputLines.get(i);			
					System.out.println(output);
				}
				System.out.println("HpEvaDGTest==================OUTPUT END=======================");
				System.out.println();
			}
			// Blank lines are skipped, and nothing before the first line starting with "--" is
			// parsed.
			for (int i=0;i<outputLines.size();i++){
				output=(String)outputLines.get(i);
				if (output.trim().length() == 0){
					continue;
				}
				// data rows follow the dashed separator line
				if(output.startsWith("--")){
					flag = true;
					continue;
				}
				// Each row is split on spaces and read by position: name, tmpDGFPTitems, RAID
				// type, tmpDGTI, tmpDGTM, tmpDGFPTMb, capacity, tmpDGCKBytes, tmpDGMPTitems,
				// tmpDGMPTMB, then one more token that is read and dropped. A row with fewer than
				// eleven tokens throws, and the outer catch ends parsing.
				if(flag){
					ArrayList measures = new ArrayList();
					StringTokenizer st = new StringTokenizer(output," ");
					dgname= st.nextToken().trim();
					tmpDGFPTitems= getValue(st.nextToken().trim());
					// The third column goes into dgraidtype rather than into the measure list.
					dgraidtype=st.nextToken();
					tmpDGTI = getValue(st.nextToken().trim());
					tmpDGTM = getValue(st.nextToken().trim());
					tmpDGFPTMb= getValue(st.nextToken().trim());	
					tmpDGCapacity = getValue(st.nextToken().trim());	
					tmpDGCKBytes = getValue(st.nextToken().trim());
					tmpDGMPTitems = getValue(st.nextToken().trim());
					tmpDGMPTMB= getValue(st.nextToken().trim());
					st.nextToken();
					
					// Values are stored in a different order than they are read: TI, capacity, TM,
					// CK bytes, FPT MB, MPT items, FPT items, MPT MB. For example, tmpDGFPTitems,
					// read second, lands at index 6.
					measures.add(new Double(tmpDGTI));
					measures.add(new Double(tmpDGCapacity));
					measures.add(new Double(tmpDGTM));
					measures.add(new Double(tmpDGCKBytes));	
					measures.add(new Double(tmpDGFPTMb));
					measures.add(new Double(tmpDGMPTitems));						
					measures.add(new Double(tmpDGFPTitems));
					measures.add(new Double(tmpDGMPTMB));
					
					if (debug)
					{
						System.out.println("[HpEvaDGTest] ==>"+dgname+" ==> "+measures);
					}
					
					// The row is recorded under the disk-group name, so each group in the output
					// gets its own entry.
					this.addNewMeasure(dgname,measures); /*adds the consolidated DG info to the Measure List*/	
					
				} 
			}
		}catch(Exception e){
			logToErrorFile("Error","[HpEvaDGTest].computeMeasures",e.toString());
		}
	}
	/**
	 * Returns the parsed double, or -5 when the token is not a number.
	 */
	public double getValue(String in){
		double out = -5;
		
		try{
			out=Double.parseDouble(in);
		}catch(Exception e){
			out = -5;
		}
		return out;
	}
	/**
	 * createBatchFile()
	 * Creates the Batch File/Shell Script with commands to execute
	 * @return boolean
	 */
	private boolean createBatchFile(){
		// tmpCmd holds the raw name list; the script line below uses the quoted names.
		tmpCmd = "evaperf pdg -sz "+arrayName+" -nots";
		boolean unix = sys_OS.indexOf("UNIX") >=0 || sys_OS.indexOf("LINUX") >=0 || sys_OS.indexOf("SOLARIS") >=0 || sys_OS.indexOf("SUNOS") >=0;
		String scriptCmd = "evaperf pdg -sz "+quoteArrayNames(unix)+" -nots";
		boolean flag = false;
		PrintWriter ps = null;
		ArrayList temp = null;
		String chmodCmd ="";
		try{
			if(sys_OS.indexOf("UNIX") >=0 || sys_OS.indexOf("LINUX") >=0 || sys_OS.indexOf("SOLARIS") >=0 || sys_OS.indexOf("SUNOS") >=0){
				ps = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"DG.sh"));
				ps.println("\n#!/bin/sh");
				// Backslash doubling is undone, and the folder is single-quoted for the shell's
				// cd.
				ps.println("cd "+shellQuote(replace(evaPerfPath,"\\\\","\\")));
				ps.println(scriptCmd);
				temp = null;
				// Mode 700 is set while the writer is still open; error lines from chmod make
				// creation fail.
				chmodCmd = "chmod 700 " +EgInstallInfo.getInstallDir() + "/lib/"+rptName+"DG.sh";
				temp = egu.getExecOutputLines(chmodCmd);
				if(temp != null){
					ArrayList errLines = (ArrayList)temp.get(1);
					if (errLines != null && errLines.size() > 0){
						logToErrorFile( "Error","HpEvaDGTest.execCommand", "Shell Script File permission error "+errLines);
						temp = null;
						errLines = null;
						return false;
					}
				}
				File tmp = new File(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"DG.sh");
				// The file exists as soon as FileWriter opens it, so this succeeds before the
				// content is flushed.
				if(tmp.exists()){
					flag = true;
				}
			}else{
				ps = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"DG.bat"));
				// cd /D changes drive and folder together; cmd special characters in the path are
				// escaped.
				ps.println("cd /D "+batchEscape(evaPerfPath));
				ps.println(scriptCmd);
				File tmp = new File(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"DG.bat");
				if(tmp.exists()){
					flag = true;
				}
			}
			ps.close();
		}catch (Exception e){
			logToErrorFile( "Error","HpEvaDGTest.getMeasures", "Batch file creation problem "+e.toString());
			return false;
		}finally{
			try{
				if(ps != null){
					ps.close();
				}		
			}catch (Exception e){
				return false;
			}
		}
		return flag;   	 
	}
	/**
	 * Splits arrayName on spaces and tabs, escapes each name for the target shell, and joins them
	 * with single spaces.
	 */
	private String quoteArrayNames(boolean unix){
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(arrayName, " \t");
		while(st.hasMoreTokens()){
			if(sb.length() > 0){
				sb.append(' ');
			}
			String name = st.nextToken();
			sb.append(unix ? shellQuote(name) : batchEscape(name));
		}
		return sb.toString();
	}
	/**
	 * Single-quotes the string, rewriting each inner ' as '\'' so the shell keeps it literal.
	 */
	private static String shellQuote(String s){
		return "'" + replace(s, "'", "'\\''") + "'";
	}
	/**
	 * Turns each % into %% and puts ^ before ^ & | < > ( ) and ", e.g. x(1) becomes x^(1^).
	 */
	private static String batchEscape(String s){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if(c == '%'){
				sb.append("%%");
			}else{
				if("^&|<>()\"".indexOf(c) >= 0){
					sb.append('^');
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Replaces from the last match backward using indexes in the untouched original, so earlier
	 * indexes stay valid. Example: "a\b" with "\" to "\\" gives "a\\b".
	 */
	public static final String replace(String original, String pattern, String replace) { 
		final int len = pattern.length(); 
		final StringBuffer result = new StringBuffer( original ); 
		int found = original.length(); 
		while( (found = original.lastIndexOf( pattern, found-1 )) > -1 ) { 
			result.replace(found, found + len, replace ); 
		} 
		return result.toString(); 
	}

	/**
	 * Constructs the test from command-line arguments and runs one pass with an empty OID table.
	 */
	public static void main(String[] args) {
		HpEvaDGTest htest = new HpEvaDGTest(args);
		htest.computeMeasures(new Hashtable());
	}   
}
