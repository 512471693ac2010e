/*
 * Collects seven per-port traffic measures for the configured storage arrays. The constructor
 * writes a small batch or shell script that runs the evaperf hps command, and each computeMeasures
 * call runs that script and parses the table it prints. computeMeasures depends on sys_OS, tmpCmd
 * and the script file, all set up by the constructor. Rows after the dashed separator line become
 * measure lists keyed by port, and ddPort records each row's last column. When discovery
 * credentials are configured, keys are rewritten through ctlrNameMapping using name data fetched
 * into mapList.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaHPortTrTest extends GenericTest {

	private EgHpEvaSanHelper sanhelper = null;
	/**
	 * Flat list of discovery strings that ctlrNameMapping reads by position, so the order of its
	 * entries matters.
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
	 * Maps each reported key to the last column of its output row; rebuilt on every
	 * computeMeasures call.
	 */
	public Hashtable ddPort = null;
	
	String sssulocation ="";
	String username= "";
	String password= "";
	
	public HpEvaHPortTrTest(String[] inputArray) {	
		super(inputArray);
		setMeasureCount(7); //# of Measures to be reported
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
		// Debug output turns on only for "true" or "yes" in any letter case; any other value,
		// including null, leaves it off.
		if(debugFlag!= null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
			debug = true;
		if(evaPerfPath == null )
			evaPerfPath = "";
		else
			evaPerfPath = replace(evaPerfPath,"\\","\\\\");
		if(arrayName == null)
			arrayName = ""; 
		// Commas become spaces so quoteArrayNames can split on whitespace, e.g. "A1,A2" gives "A1
		// A2"; a string whose first comma is at position 0 is left unchanged.
		if(arrayName.indexOf(",")>0)
			arrayName = replace(arrayName,",", " ");
		//Timeout Checkings
		if(timeoutStr == null || timeoutStr.trim().length() == 0)
				timeout = 15;
		else {
			// A non-numeric timeout such as "abc" falls back to the default of 15 instead of
			// failing construction.
			try {
				timeout = Long.parseLong(timeoutStr);
			} catch(Exception ex) {
				timeout = 15;
			}
		}
		
		//Creating Batch File
		sys_OS = System.getProperty("os.name");
		// Without an OS name no script is written and the helper is not created.
		if(sys_OS == null) {
            logToErrorFile("Error","HpEvaHPortTrTest.constructor","Operating System Name not Found");
            return;
        }
        sys_OS = sys_OS.toUpperCase();
		// The script is written only here; computeMeasures just runs the existing file.
		if(!createBatchFile()) {
			logToErrorFile("Error","HpEvaHPortTrTest","Batch File not created");
			return;
		} else if(debug)
			System.out.println("[HpEvaHPortTrTest] Batch File created successfully");
		sanhelper = new EgHpEvaSanHelper(inputArray);

	}//end Constructor
	
	
	@Override
	public void computeMeasures(Hashtable ip) 
	{
		ArrayList cmdOutputLines = null;
		// A fresh table on each call, so ports missing from this run's output drop out of ddPort.
		ddPort  = new Hashtable();
		String portName ="";
		String wwpWN ="";
		int dataStartFlag = 0;
        String commandDesc = "";
		// -5.0 is the same placeholder getValue returns for an unparsable value.
		double readblocks = -5.0;
		double writeblocks = -5.0;
		double readcmds = -5.0;
		double writecmds = -5.0;
		double totlasqlength = -5.0;
		double totalcmds = -5.0;
		double reblocks = -5.0;
		
        if(debug) {
            System.out.println("[HpEvaHPortTrTest] Configured Array Name ==> "+arrayName);
            System.out.println("[HpEvaHPortTrTest] Command Executing " );
        }
		String command = tmpCmd;
		if(debug)
			System.out.println("[HpEvaHPortTrTest]==> Going to invoke getExecuteOutputLines() "+(new java.util.Date()));
		// An upper-cased OS name containing none of UNIX, LINUX, SOLARIS or SUNOS is treated as
		// Windows and runs the .bat with the timeout; the others run the .sh script.
		if(sys_OS.indexOf("UNIX")<0 && sys_OS.indexOf("LINUX")<0 && sys_OS.indexOf("SOLARIS")<0 && sys_OS.indexOf("SUNOS")<0) {
			String execCmd = EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS.bat";
			if(debug)
				cmdOutputLines = egu.getExecOutputLines(execCmd,timeout,command,debug);
			else
				cmdOutputLines = egu.getExecOutputLines(execCmd,timeout,command);
		} else {
			command = EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS.sh";
			cmdOutputLines = egu.getCommandOutputLines(command,true,true);
		}
		if(debug)
			System.out.println("[HpEvaHPortTrTest]==> Executed getExecuteOutputLines() successfully"+(new java.util.Date()));
		if ((null == cmdOutputLines)) {
			logToErrorFile("Error","HpEvaHPortTrTest.execCommand","Command Output is NULL");
			return; 
		} 
		ArrayList vect = (ArrayList)cmdOutputLines.get(0); // Data
		ArrayList errorList = (ArrayList)cmdOutputLines.get(1); // Error
		// Any error output at all abandons the collection, even if data lines were also produced,
		// and no measures are added.
		if( errorList != null && errorList.size() > 0 )  
		{
			System.out.println("[HpEvaHPortTrTest] Command Execution Failed "+ errorList);
			logToErrorFile("Error","HpEvaHPortTrTest.execCommand","Command execution error "+errorList);
			return;
		}
		
		// Discovery mode is on when any of SSSULocation, username or password is non-empty;
		// setData is called before getter fetches the port map below.
		if((sssulocation!=null && sssulocation.length() > 0) || (username!=null && username.length() > 0) || (password!=null && password.length() > 0)){
			isDiscover = true;
			sanhelper.setData();
		}else {
			isDiscover = false;
		}
		if(debug)
			System.out.println("[HpEvaHPortTrTest]-isDiscover : "+isDiscover);
		try {
			if(debug)
			{
                System.out.println("HpEvaHPortTrTest=================COMMAND OUTPUT=====================");
				for(int i=0; i<vect.size(); i++ ) {
					command = (String)vect.get(i);
                    System.out.println(command);
				}
                System.out.println("HpEvaHPortTrTest==================OUTPUT END=======================");
				System.out.println();
			}
			if(debug)
				System.out.println("[HpEvaHPortTrTest]-isDiscover : "+isDiscover);
			if(isDiscover) {
		 		// Fetched only after the command output passes the checks, so a failed run leaves
		 		// the previous mapList in place.
		 		mapList = EgHpEvaSanHelper.getter(arrayName,"PORT","");
			}
			//Data Processing
			String input = "";
			String portId="";
			for(int i=0; i<vect.size(); i++ ) {
				input = (String)vect.get(i);
				String delim = " ";
				if(input.trim().length() == 0)
					continue;
				// Rows before the first line starting with "--" are headers; from that line on,
				// every non-blank line is parsed as data.
				if(input.startsWith("--")) {
					dataStartFlag = 1;
					continue;
				}
				if(dataStartFlag == 0) continue;
				ArrayList keyData  = new ArrayList();
				// Each data row must hold at least 11 space-separated tokens: port name, seven
				// numeric columns, WWN, port id and the ddPort value. A shorter row throws
				// NoSuchElementException, and because the try encloses the whole loop, later rows
				// are not processed.
				StringTokenizer st = new StringTokenizer(input,delim);
				//Read Operations
				portName = st.nextToken().trim();
				readblocks = getValue(st.nextToken().trim());
				writeblocks = getValue(st.nextToken().trim());
				readcmds = getValue(st.nextToken().trim());
				writecmds = getValue(st.nextToken().trim());
				reblocks = getValue(st.nextToken().trim());
				totlasqlength = getValue(st.nextToken().trim());
				totalcmds = getValue(st.nextToken().trim());
				wwpWN = st.nextToken();
				portId=st.nextToken().trim();
				String ddName=st.nextToken().trim();
				//Fill the Measures
				keyData.add(new Double(readblocks));
				keyData.add(new Double(writecmds));
				keyData.add(new Double(writeblocks));
				keyData.add(new Double(reblocks));
				keyData.add(new Double(readcmds));
				keyData.add(new Double(totlasqlength));
				keyData.add(new Double(totalcmds));

				String hostNameStr;
				// Without discovery the key is port name and port id joined by an underscore, e.g.
				// FP1 and 2 give FP1_2; with discovery, an empty mapping result falls back to the
				// same form.
				if(!isDiscover) {
					hostNameStr = portName+"_"+portId;
				} else {
					 String alias=ctlrNameMapping(wwpWN,portId);
					if (alias != null && alias.length() > 0)
					 hostNameStr = alias;
					 else
				   hostNameStr=portName+"_"+portId;
															
				}
				
				if(debug){
					System.out.println("[HpEvaHPortTrTest] ==>" + hostNameStr +" ==> "+keyData);
					System.out.println("[HpEvaHPortTrTest] DD Measures ==>" + hostNameStr +" ==> "+ddName);				
				}	
				addNewMeasure(hostNameStr,keyData);
				// A key repeated within one run overwrites the earlier row's ddPort entry.
				ddPort.put(hostNameStr,ddName);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error","[HpEvaHPortTrTest].computeMeasures",ex.toString());
		}
	}
	/**
	 * Builds "<entry before the WWN>_<controller entry>" from mapList. An entry containing
	 * "Controller" is remembered when the entry after it ends with the port id. The entry equal to
	 * the reformatted WWN supplies the name from the entry just before it. The controller entry
	 * must appear earlier in the list than the WWN for ctlrw to be set. Returns the port id alone
	 * when mapList is empty, and "" when nothing matches or an exception occurs.
	 */
	private String ctlrNameMapping(final String tmpName,String port)
   	{
   		try{
   			String mapName = "";
   			String port1=port;
   			int size = 0;	
				if(mapList == null || mapList.size() ==0) 
		   			return port1;
		   		size = mapList.size();
           String ctlrw="";
           String tmpWWPN="";
           String temp = "";
   			for(int i=0 ;i< size; i++) 
   			{
       	   		tmpWWPN = (String) mapList.get(i);
       	   		tmpWWPN = tmpWWPN.trim();
       	   		int pos = tmpWWPN.indexOf("Controller");
       	  		if(pos > -1)
       	  		{
       	  		  temp = (String)mapList.get(i+1);
           	 			int lengthtmp = temp.length();
    						int lengthPort = port1.length();
    						if(lengthPort <= lengthtmp)
    						{
    							// Only the tail is compared, so an entry ending in "01" matches
    							// port id "01" whatever its prefix.
    							temp=temp.substring(lengthtmp-lengthPort);
    							if(port1.trim().equals(temp)) {
           	 					ctlrw = tmpWWPN;
           	 					// continue skips the WWN comparison for a controller entry.
           	 					continue;
    							}
    						}

       	  		}
       	  		// When removeChar cannot reformat the WWN it yields "", which only an entry that
       	  		// trims to empty would equal.
       	  		if(tmpWWPN.equals(removeChar(tmpName))){
       	  			temp = (String)mapList.get(i-1);
       	  			mapName=temp.trim()+"_"+ctlrw;
       	  			break;
       	  		}

   			}	
   		

   			return mapName;
   		}catch(Exception ex){
   			ex.printStackTrace();
   			return "";
   		}
   	}
	
	/**
	 * Reformats a WWN with exactly four dash-separated groups into two space-separated halves,
	 * e.g. "1111-2222-3333-4444" gives "11112222 33334444"; any other group count returns "".
	 */
	private String removeChar(String st){
    	String temp ="";
    	String temp1 = st.trim();
    	StringTokenizer st1 = new StringTokenizer(temp1,"-");
    	if(st1.countTokens()==4) 
    		temp = st1.nextToken()+st1.nextToken()+" "+st1.nextToken()+st1.nextToken();
    	
    	return temp;
    }
	//Convert numbers to double values, -5.0 if not a number
	public double getValue(String dblStr)
	{
		// Catching Exception also covers a null argument, which parseDouble rejects with
		// NullPointerException.
		try{
			return Double.parseDouble(dblStr);
		}catch(Exception ex) {
			return -5.0;
		}
	}
	
	
	//Creating Batch File
	private boolean createBatchFile()
	{
		// The script holds a cd into the configured evaperf location followed by the hps command
		// over the quoted array names. It returns true only if the file exists afterwards, and on
		// Unix only if chmod produced no error output.
		boolean windows = sys_OS.indexOf("UNIX")<0 && sys_OS.indexOf("LINUX")<0 && sys_OS.indexOf("SOLARIS")<0 && sys_OS.indexOf("SUNOS")<0;
		// tmpCmd is kept in a field because computeMeasures also passes it to the Windows
		// execution call.
		tmpCmd = "evaperf hps -sz "+quoteArrayNames(windows)+" -nots";
		boolean result = false;
		File tmpFile = null;
		PrintWriter pw = null;
        String execCmd = "";
        try {
	        if(sys_OS.indexOf("UNIX")<0 && sys_OS.indexOf("LINUX")<0 && sys_OS.indexOf("SOLARIS")<0 && sys_OS.indexOf("SUNOS")<0) {
	        	pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS.bat"));
	            pw.println("cd /D "+quotePath(true));
	            pw.println(tmpCmd);
	            tmpFile = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS.bat");
	            if(tmpFile.exists()) result = true;
	        } else {
	            pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS.sh"));
	            pw.println("\n#!/bin/sh");
	            pw.println("cd "+quotePath(false));
	            pw.println(tmpCmd);
				ArrayList oList = null;
	            // Execute permission is needed because computeMeasures runs the script path itself
	            // as the command.
	            execCmd = "chmod 755 "+EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS.sh";
				oList = egu.getExecOutputLines(execCmd);
				if(oList != null) {
					ArrayList errList = (ArrayList)oList.get(1);
					if( errList != null && errList.size() > 0 ) {	
						logToErrorFile("Error","HpEvaHPortTrTest.execCommand","Shell Script File permission error "+errList);
						return false;
					}
				}
				tmpFile = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS.sh");
				if(tmpFile.exists()) result = true;
		   	}
			pw.close();
        } catch (Exception ex) {
			logToErrorFile("Error","HpEvaHPortTrTest.getMeasures","Batch file creation problem "+ ex.toString());
			return false;
		} finally {
			try { if (pw != null)pw.close();
			} catch (Exception e) {return false;}
		}
        return result;
    }//end createBatchFile

	/**
	 * On Windows this strips double quotes, doubles % so the batch file does not expand variables,
	 * and wraps the result in double quotes. On Unix it wraps in single quotes and turns each '
	 * into '\'', so O'X becomes 'O'\''X'.
	 */
	private String quoteArg(String arg, boolean windows) {
		if (windows)
			return "\"" + replace(replace(arg, "\"", ""), "%", "%%") + "\"";
		return "'" + replace(arg, "'", "'\\''") + "'";
	}

	/**
	 * Splits arrayName on whitespace and quotes each name separately, e.g. "A1 A2" on Unix gives
	 * 'A1' 'A2'; an empty arrayName yields an empty string.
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
	 * An empty location is returned as is. On Unix the path is double-quoted with ", $ and `
	 * escaped, and inside those quotes the backslashes doubled by the constructor collapse back to
	 * single ones.
	 */
	private String quotePath(boolean windows) {
		if (evaPerfPath.length() == 0)
			return evaPerfPath;
		if (windows)
			return quoteArg(evaPerfPath, true);
		return "\"" + replace(replace(replace(evaPerfPath, "\"", "\\\""), "$", "\\$"), "`", "\\`") + "\"";
	}

	/**
	 * Replaces every occurrence, working backwards from the end of source, so each index found in
	 * the unchanged source still points at the same text in result even when the replacement
	 * differs in length. For example, "a\b" with "\" replaced by "\\" finds index 1 and gives
	 * "a\\b".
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
	 * Builds the test from the command-line arguments and runs a single collection;
	 * computeMeasures does not read the table passed to it.
	 */
	public static void main(String[] args){
		HpEvaHPortTrTest test = new HpEvaHPortTrTest(args);
		Hashtable result_record = new Hashtable();
		test.computeMeasures(result_record);
	}
}
