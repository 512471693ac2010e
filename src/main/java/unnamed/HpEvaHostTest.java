/*
 * Collects read and write block measures per host connection for the configured storage arrays.
 * The constructor writes a batch or shell script around the evaperf hc command, and every
 * computeMeasures call runs it. Output rows after the dashed separator become two-value measure
 * lists keyed by host name and WWN, with the WWN and description kept in ddHost. When any
 * discovery credential is set, the key is replaced by a name looked up in controller data that
 * EgHpEvaSanHelper returns into mapList.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaHostTest extends GenericTest {

	private EgHpEvaSanHelper sanhelper = null;
	/**
	 * Filled by getter; ctlrNameMapping walks it in steps of three, so its layout matters.
	 */
	private ArrayList mapList = new ArrayList();
	private boolean isDiscover = false;
	EgUtilities egu;
	String evaPerfPath = "";
	String debugFlag = "";
	String rptName = "";
	String procName = "";
	String tmpCmd = "";
	String arrayName = "";
	String sys_OS = null;
	boolean debug = false;
	long timeout = 15; //Default timeout
	/**
	 * Maps each key to a two-element list holding the WWN and the description; rebuilt on every
	 * call.
	 */
	public Hashtable ddHost = null;
	
	String sssulocation ="";
	String username= "";
	String password= "";
	
	public HpEvaHostTest(String[] inputArray) {	
		super(inputArray);
		setMeasureCount(2); //# of Measures to be reported
		evaPerfPath = getValueForParam("EvaPerfLocation");
		String timeoutStr = getValueForParam("timeout");
		debugFlag = getValueForParam("debug");
		arrayName = getValueForParam("ArrayName");
		sssulocation = getValueForParam("SSSULocation");
		username = getValueForParam("username");
		password = getValueForParam("password");
		rptName = reportingName;
		egu = EgUtilities.createInstance();
		
		//Start the configuration checkings
		if(debugFlag == null )
			debug = false;
		// Debug output turns on only for "true" or "yes" in any letter case.
		if(debugFlag!= null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
			debug = true;
		if(evaPerfPath == null )
			evaPerfPath = "";
		else
			evaPerfPath = replace(evaPerfPath,"\\","\\\\");
		if(arrayName == null)
			arrayName = ""; 
		// Commas become spaces, e.g. "A1,A2" gives "A1 A2", unless the first comma is at position
		// 0.
		if(arrayName.indexOf(",")>0)
			arrayName = replace(arrayName,",", " ");
		//Timeout Checkings
		if(timeoutStr == null || timeoutStr.trim().length() == 0)
				timeout = 15;
		else {
			try {
				// A non-numeric timeout falls back to the default of 15.
				timeout = Long.parseLong(timeoutStr);
			} catch(Exception ex) {
				timeout = 15;
			}
		}
		
		//Creating Batch File
		sys_OS = System.getProperty("os.name");
		if(sys_OS == null) {
            logToErrorFile("Error","HpEvaHostTest.constructor","Operating System Name not Found");
            return;
        }
        sys_OS = sys_OS.toUpperCase();
		// computeMeasures only runs this script, so it has to be written here first.
		if(!createBatchFile()) {
			logToErrorFile("Error","HpEvaHostTest","Batch File not created");
			return;
		} else if(debug)
			System.out.println("[HpEvaHostTest] Batch File created successfully");
		sanhelper = new EgHpEvaSanHelper(inputArray);
		
	}//end Constructor
	
	
	@Override
	public void computeMeasures(Hashtable ip) 
	{
		ArrayList cmdOutputLines = null;
		ddHost = new Hashtable();
		String hostName = "";
		String wwpWN ="";
		int dataStartFlag = 0;
        String readRatio = ""; // Read ratio is not used
		double readblocks = -5.0;
		double writeblocks = -5.0;
		
        if(debug) {
            System.out.println("[HpEvaHostTest] Configured Array Name ==> "+arrayName);
            System.out.println("[HpEvaHostTest] Command Executing " );
        }
		String command = tmpCmd;
		if(debug)
			System.out.println("[HpEvaHostTest]==> Going to invoke getExecuteOutputLines() "+(new java.util.Date()));
		String mappingPageCmd = "";
		// The OS is treated as Windows unless its upper-cased name contains UNIX, LINUX, SOLARIS
		// or SUNOS.
		if(sys_OS.indexOf("UNIX")<0 && sys_OS.indexOf("LINUX")<0 && sys_OS.indexOf("SOLARIS")<0 && sys_OS.indexOf("SUNOS")<0) {
			String execCmd = EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HC.bat";
			if(debug)
				cmdOutputLines = egu.getExecOutputLines(execCmd,timeout,command,debug);
			else
				cmdOutputLines = egu.getExecOutputLines(execCmd,timeout,command);
		} else {
			command = EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HC.sh";
			cmdOutputLines = egu.getCommandOutputLines(command,true,true);
		}
		if(debug)
			System.out.println("[HpEvaHostTest]==> Executed getExecuteOutputLines() successfully"+(new java.util.Date()));
		if ((null == cmdOutputLines)) {
			logToErrorFile("Error","HpEvaHostTest.execCommand","Command Output is NULL");
			return; 
		} 
		ArrayList vect = (ArrayList)cmdOutputLines.get(0); // Data
		ArrayList errorList = (ArrayList)cmdOutputLines.get(1); // Error
		// Any error line abandons the whole collection with no measures added.
		if( errorList != null && errorList.size() > 0 )  
		{
			System.out.println("[HpEvaHostTest] Command Execution Failed "+ errorList);
			logToErrorFile("Error","HpEvaHostTest.execCommand","Command execution error "+errorList);
			return;
		}
		
		// Discovery is on if any of SSSULocation, username or password is non-empty; setData is
		// called before getter below.
		if((sssulocation!=null && sssulocation.length() > 0) || (username!=null && username.length() > 0) || (password!=null && password.length() > 0)){
			isDiscover = true;
			sanhelper.setData();
		}else {
			isDiscover = false;
		}
		if(debug)
			System.out.println("[HpEvaHostTest]-isDiscover : "+isDiscover);
		try {
			if(debug)
			{
                System.out.println("HpEvaHostTest=================COMMAND OUTPUT=====================");
				for(int i=0; i<vect.size(); i++ ) {
					command = (String)vect.get(i);
                    System.out.println(command);
				}
                System.out.println("HpEvaHostTest==================OUTPUT END=======================");
				System.out.println();
			}
			if(isDiscover) {
		 		// This test requests the CONTROLLER category, whereas the port test requests PORT.
		 		mapList = EgHpEvaSanHelper.getter(arrayName,"CONTROLLER","");
			}
			//Data Processing
			String input = "";
			for(int i=0; i<vect.size(); i++ ) {
				input = (String)vect.get(i);
				String delim = " ";
				if(input.trim().length() == 0)
					continue;
				// Only non-blank lines after the first line starting with "--" are treated as
				// data.
				if(input.startsWith("--")) {
					dataStartFlag = 1;
					continue;
				}
				if(dataStartFlag == 0) continue;
				// Each row needs six space-separated tokens: host name, read ratio, read blocks,
				// write blocks, WWN and description. The description therefore keeps only its
				// first word, and a shorter row throws, ending the loop through the outer catch.
				ArrayList keyData  = new ArrayList();
				//entire input is string tokenized into its respective values
				StringTokenizer st = new StringTokenizer(input,delim);
				//Read Operations
				hostName = st.nextToken().trim();
				readRatio = st.nextToken().trim();
				readblocks = getValue(st.nextToken().trim());
				writeblocks = getValue(st.nextToken().trim());
				wwpWN = st.nextToken().trim();
                String description = st.nextToken().trim();
				ArrayList ddValues  = new ArrayList();
				ddValues.add(wwpWN);
				ddValues.add(description);
				//Fill the Measures
				keyData.add(new Double(readblocks));
				keyData.add(new Double(writeblocks));
				// Without discovery the key is e.g. H1_<WWN>; with discovery it is whatever
				// ctlrNameMapping returns, which is the bare WWN with no host prefix when nothing
				// matches.
				String hostNameStr=hostName+"_"+wwpWN;
				if(!isDiscover) {
					hostNameStr = hostName+"_"+wwpWN;
				} else {
					hostNameStr = ctlrNameMapping(wwpWN);
				}
				if(debug){
					System.out.println("[HpEvaHostTest] ==>" + hostNameStr +" ==> "+keyData);
					System.out.println("[HpEvaHostTest] DD Measure ==>" + hostNameStr +" ==> "+ddValues);					
				}
				addNewMeasure(hostNameStr,keyData);
				// A repeated key overwrites the earlier ddHost entry.
				ddHost.put(hostNameStr,ddValues);
			}
		} catch(Exception ex) {
			logToErrorFile("Error","[HpEvaHostTest].computeMeasures",ex.toString());
		}
	}
	

	/**
	 * Checks mapList entries 1, 4, 7 and so on; when one ends with the WWN, the trimmed entry just
	 * before it becomes the key. Returns the WWN unchanged if the list is empty or nothing
	 * matches, and "" on an exception.
	 */
	private String ctlrNameMapping(final String tmpName)
   	{
   		try{
   			String temp = "";
   			String mapName = tmpName;
   			int size = 0;	
				if(mapList == null || mapList.size() ==0) 
		   			return mapName;
		   		size = mapList.size();
   			for(int i=1 ;i< size; i=i+3) 
   			{
       	   		temp = (String) mapList.get(i); 
           	 	int lengthtmp = temp.length();
				int lengthPort = tmpName.length();
				// An entry shorter than the WWN cannot match and is skipped.
				if(lengthPort <= lengthtmp)
	  			{
	  				temp = temp.substring(lengthtmp-lengthPort);
	  				if(tmpName.trim().equals(temp)) 
	  				{
		 				mapName = (String)mapList.get(i-1);
		 				mapName=mapName.trim();
		 				break;
	  				}
	  			}
   			}	
   			
   			return mapName;
   		}catch(Exception ex){
   		
   			ex.printStackTrace();
   			return "";
   		}
   		
   	}
	//Convert numbers to double values, -5.0 if not a number
	public double getValue(String dblStr)
	{
		// A null argument also lands in the catch and yields -5.0.
		try{
			return Double.parseDouble(dblStr);
		}catch(Exception ex) {
			return -5.0;
		}
	}
	
	
	//Creating Batch File
	private boolean createBatchFile()
	{
		// Writes a cd into the evaperf location plus the hc command over the quoted array names.
		// It succeeds only if the file exists, and on Unix only if chmod printed no errors.
		boolean windows = sys_OS.indexOf("UNIX")<0 && sys_OS.indexOf("LINUX")<0 && sys_OS.indexOf("SOLARIS")<0 && sys_OS.indexOf("SUNOS")<0;
		tmpCmd = "evaperf hc -sz "+quoteArrayNames(windows)+" -nots";
		boolean result = false;
		File tmpFile = null;
		PrintWriter pw = null;
        String execCmd = "";
        try {
	        if(sys_OS.indexOf("UNIX")<0 && sys_OS.indexOf("LINUX")<0 && sys_OS.indexOf("SOLARIS")<0 && sys_OS.indexOf("SUNOS")<0) {
	        	pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HC.bat"));
	            pw.println("cd /D "+quotePath(true));
	            pw.println(tmpCmd);
	            tmpFile = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HC.bat");
	            if(tmpFile.exists()) result = true;
	        } else {
	            pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HC.sh"));
	            pw.println("\n#!/bin/sh");
	            pw.println("cd "+quotePath(false));
	            pw.println(tmpCmd);
				ArrayList oList = null;
	            execCmd = "chmod 755 "+EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HC.sh";
				// The .sh file needs execute permission because its path is run directly as the
				// command.
				oList = egu.getExecOutputLines(execCmd);
				if(oList != null) {
					ArrayList errList = (ArrayList)oList.get(1);
					if(errList != null && errList.size() > 0) {
						logToErrorFile("Error","HpEvaHostTest.execCommand","Shell Script File permission error "+errList);
						return false;
					}
				}
	            tmpFile = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HC.sh");
	            if(tmpFile.exists()) result = true;
		   	}
			pw.close();
        } catch (Exception ex) {
			logToErrorFile("Error","HpEvaHostTest.getMeasures","Batch file creation problem "+ ex.toString());
			return false;
		} finally {
			try { if (pw != null)pw.close();
			} catch (Exception e) {return false;}
		} 
        return result;
    }//end createBatchFile

	/**
	 * Windows form drops double quotes, doubles % and wraps in double quotes; the Unix form wraps
	 * in single quotes with each ' written as '\''.
	 */
	private String quoteArg(String arg, boolean windows) {
		if (windows)
			return "\"" + replace(replace(arg, "\"", ""), "%", "%%") + "\"";
		return "'" + replace(arg, "'", "'\\''") + "'";
	}

	/**
	 * Each whitespace-separated array name is quoted on its own and joined with single spaces.
	 */
	private String quoteArrayNames(boolean windows) {
		StringBuffer names = new StringBuffer();
		StringTokenizer st = new StringTokenizer(arrayName);
		while (st.hasMoreTokens()) {
			if (names.length() > 0)
				names.append(" ");
			names.append(quoteArg(st.nextToken(), windows));
		}
		return names.toString();
	}

	/**
	 * On Unix, ", $ and ` are escaped inside double quotes; an empty location is returned
	 * unchanged.
	 */
	private String quotePath(boolean windows) {
		if (evaPerfPath.length() == 0)
			return evaPerfPath;
		if (windows)
			return quoteArg(evaPerfPath, true);
		return "\"" + replace(replace(replace(evaPerfPath, "\"", "\\\""), "$", "\\$"), "`", "\\`") + "\"";
	}

	/**
	 * Scans source from the end with lastIndexOf, so indices stay valid in result while
	 * replacements change its length; "a,b" with "," to " " gives "a b".
	 */
	public final static String replace(String source, String pattern, String replace){
    	StringBuffer result = new StringBuffer(source);
    	int patLength = pattern.length();
    	int srcLength = source.length();
    while ((srcLength=source.lastIndexOf(pattern,srcLength-1))>-1) {
    	result.replace(srcLength,srcLength+patLength,replace);
    }
    	return result.toString();
    }//end replace

	/**
	 * Runs one collection with an empty table, which computeMeasures does not read.
	 */
	public static void main(String[] args){
		HpEvaHostTest test = new HpEvaHostTest(args);
		Hashtable result_record = new Hashtable();
		test.computeMeasures(result_record);
	}
}
