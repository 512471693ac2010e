/*
 * Runs the SMcli tool through a generated script to save one 60 second performance sample of a
 * storage subsystem to a text file, then parses that file and reports six measures for each row
 * that names a logical device. The constructor builds the command line from the target host, the
 * alternate controllers and the subsystem name, and writes it into a .bat or .sh script once.
 * computeMeasures runs that script and parses its output file on every call. The first measure is
 * a difference between this call's counter and the previous call's, so the two hashtables carry
 * state between calls and the first call reports -5.0 for it.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * 
 * Collects the performance data per LDEV (Logical Device) of an IBM storage subsystem.
 * 
 * An SMcli command saves the storage subsystem performance statistics of one 60 second interval to a file,
 * which is then parsed and reported per logical device.
 * 
 * Parameters used:
 * debug setting (true or yes to enable) (optional)
 * SMCliLocation - path of the SMcli commands (optional)
 * Storage_Subsystem - storage subsystem name (optional)
 * AlternateControllerIP - alternate controller ip's, comma separated (optional)
 * timeout - command timeout (optional, default 15)
 * 
 */
public class IbmDsLdevPerfTest extends GenericTest {
	EgUtilities egu;
	String smCLILoc						=	"";
	String debugFlag					=	"";
	String subSystemIP					=	"";
	String storageName					=	"";
	String rptName						=	"";
	String procName						=	"";
	String tmpCmd						=	"";
	String sys_OS						=	null;
	boolean	debug						=	false;
	/**
	 * Counter per logical device from the previous fully parsed run, keyed by the device label; it
	 * is the baseline for the first measure.
	 */
	private Hashtable prevIOHsh			=	new Hashtable();
	/**
	 * Counters gathered while the current file is parsed; they become prevIOHsh at the end of a
	 * run that parses the whole file.
	 */
	private Hashtable currIOHsh			=	new Hashtable();
	/**
	 * Timeout handed to the Windows execution path; it is 15 when the parameter is empty or not a
	 * number.
	 */
	long timeout						=	15;

	public IbmDsLdevPerfTest(String [] argv){
		super(argv);
		isNewDynamicInfoTest=true;
		setMeasureCount(6);
		try{
			smCLILoc		= getValueForParam("SMCliLocation");
			debugFlag		= getValueForParam("debug");
			storageName		= getValueForParam("Storage_Subsystem");
			subSystemIP		= getValueForParam("AlternateControllerIP");
			// The alternate list is used only when present and not "none". Entries equal to the
			// target host are dropped so the primary is not passed twice; e.g. target hostA with
			// "hostA,hostB" and subsystem DS1 gives "hostA hostB -n DS1".
			if ((subSystemIP != null) && !(subSystemIP.trim().equalsIgnoreCase("none")) && (subSystemIP.length() != 0)){
				StringTokenizer tmpSt	=	new StringTokenizer(subSystemIP,",");
				String temp				=	"";
				String subStr			=	"";
				while (tmpSt.hasMoreTokens()) {
					subStr				=	tmpSt.nextToken();
					if ((subStr != null)&& !subStr.trim().equalsIgnoreCase(targetHost))
						temp			=	temp+subStr+" ";
				}
				temp					=	temp.trim();
				if ((storageName != null)&& !(storageName.trim().equalsIgnoreCase("none")) && (storageName.length() != 0))
					subSystemIP			=	targetHost+" "+temp+" -n "+storageName;
				else
					subSystemIP			=	targetHost+" "+temp;				
			} else {
				subSystemIP				=	targetHost;
			}
			String tmpTim				=	getValueForParam("timeout");
			if ((tmpTim == null) || (tmpTim.trim().length() == 0)){
				timeout					=	15;
			} else {
				try {
					timeout				=	Long.parseLong(tmpTim);
				} catch (Exception ae){
					timeout				=	15;
				}
			}
			egu							=	EgUtilities.createInstance();
			rptName						=	reportingName;
			if (debugFlag == null){
				debug					=	false;
			}
			// Debug output is on only for "true" or "yes", in any case; any other value leaves it
			// false.
			if ((debugFlag != null) && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))){
				debug				=	true;
			}
			// Backslashes in the SMcli path are doubled, e.g. C:\SM becomes C:\\SM, before the
			// path goes into the script.
			if (smCLILoc == null)	{ smCLILoc		=	""; } else { smCLILoc = replace(smCLILoc,"\\","\\\\");}
			if (subSystemIP == null)	subSystemIP		=	"";
			// Commas left in the host string are turned into spaces so the controllers end up as
			// space separated arguments.
			if (subSystemIP.indexOf(",") > 0)	subSystemIP = replace(subSystemIP,",", " ");

			// The upper-cased OS name later chooses between the .bat and .sh script; without it no
			// script is written.
			sys_OS					=	System.getProperty("os.name"); 
			if (sys_OS == null){
				logToErrorFile("Error","IbmDsLdevPerfTest.constructor", "Operating System Name not Found");
				return;
			} else {
				sys_OS				=	sys_OS.toUpperCase();
				StringBuffer tmpBf	=	new StringBuffer();
				tmpBf.append("SMcli ");
				tmpBf.append(subSystemIP + " -c ");
				// One iteration of a 60 second interval makes each run save a single sample. The
				// escaped quotes keep the output path quoted inside the -c argument, and
				// computeMeasures reads this same <reportingName>_LdevPerf.txt file.
				tmpBf.append("\"set session performanceMonitorInterval=60 performanceMonitorIterations=1;");
				tmpBf.append("save storageSubsystem performanceStats ");
				tmpBf.append("file=\\\""+ EgInstallInfo.getInstallDir() + "/lib/"+rptName+"_LdevPerf.txt\\\";\"");
				tmpCmd				=	tmpBf.toString();
				if (! createBatchFile(tmpCmd)){
					logToErrorFile("Error","IbmDsLdevPerfTest.execCommand", "Batch File not created");
					return;
				} else {
					if (debug) System.out.println("[IbmDsLdevPerfTest] Batch File created successfully");
				}
			}
		}catch (Exception e){
			logToErrorFile("Exception in the IbmDsLdevPerfTest class constructor for target ", rptName, " Exception: " + e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * Runs the generated script, then reads the saved statistics file and adds one six value
	 * measure list per logical device row, using -5.0 wherever a value cannot be derived.
	 */
	@Override
	public void computeMeasures(Hashtable cacheTbl){
		ArrayList	cmd				=	null;
		ArrayList	errList			=	null;
		ArrayList	suList			=	null;
		String exeFil				=	"";
		String exePth				=	"";
		procName					=	tmpCmd;
		exeFil						=	EgInstallInfo.getInstallDir() + "/lib/"+rptName+"LdevPerf.bat";
		// Any OS name not containing UNIX, LINUX, SOLARIS or SUNOS is treated as Windows and runs
		// the .bat with the timeout; the others run the .sh script.
		if (sys_OS.indexOf("UNIX") < 0 && sys_OS.indexOf("LINUX") < 0 && sys_OS.indexOf("SOLARIS") < 0 && sys_OS.indexOf("SUNOS") < 0){
			if (debug){
				cmd		= egu.getExecOutputLines(exeFil,timeout,procName,debug);
			} else {
				cmd		= egu.getExecOutputLines(exeFil,timeout,procName);
			}
		} else {
			exePth				= EgInstallInfo.getInstallDir() + "/lib/"+rptName+"LdevPerf.sh";
			exeFil				= exePth;
			cmd				= egu.getCommandOutputLines(exeFil,true,true);				
		}
		if(debug) System.out.println("[IbmDsLdevPerfTest]==> Executed getExecuteOutputLines() successfully"+new Date());
		if (cmd == null){
			logToErrorFile("Error","IbmDsLdevPerfTest.execCommand", "Command Output is NULL");
			return;
		}
		// The execution helpers return a two element list, standard output lines first and error
		// lines second; any error line ends the run before parsing.
		suList				=	(ArrayList)cmd.get(0);
		errList				=	(ArrayList)cmd.get(1);
		if (errList				!= null && errList.size() > 0){
			System.out.println("[IbmDsLdevPerfTest] Command Execution Failed "+ errList);
			logToErrorFile("Error","IbmDsLdevPerfTest.execCommand", "Command execution error "+ errList);
			return;
		}
		BufferedReader reader							= 	null;
		try {
			String tmpRec									=	"";
			String tmpSl									=	null;
			double tmpUtil									=	-5.0;
			double tmpCheck									=	-5.0;
			File tmpfil										=	new File(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"_LdevPerf.txt");
			if (! tmpfil.exists()){
				logToErrorFile("Error", "IbmDsLdevPerfTest.computeMeasures", "Measures file not available");
				return;
			} else {
				reader							=	new BufferedReader(new FileReader(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"_LdevPerf.txt"));
				while ((tmpRec						=	reader.readLine()) !=  null){
					tmpRec							=	tmpRec.toUpperCase().trim();
					// Lines are upper-cased first, so only rows containing LOGICAL in any case are
					// parsed; header and other rows are skipped.
					if ((tmpRec.length() == 0)	|| (tmpRec.indexOf("LOGICAL") < 0))	continue;
					if (tmpRec.indexOf("\"") > -1){
						tmpRec						=	replace(tmpRec,"\"", " ");
					}			
					ArrayList await					=	new ArrayList();
					StringTokenizer st				=	new StringTokenizer(tmpRec,",");
					// The first field is the device label, used as the key for both hashtables and
					// for addNewMeasure.
					tmpSl							=	st.nextToken().trim();
					try {
						// The second field is a running counter, and the first measure is its
						// growth since the previous run: e.g. 1000 before and 1250 now gives 250.
						// It is -5.0 when there is no previous value or the field is not numeric.
						double tmpVal				=	Double.parseDouble(st.nextToken().trim());
						currIOHsh.put(tmpSl, new Double(tmpVal));
						Double tmp					=	(Double)prevIOHsh.get(tmpSl);
						if (tmp == null){
							await.add(new Double(-5.0));
						} else {
							tmpCheck				=	tmpVal - tmp.doubleValue();
							await.add(new Double(tmpCheck));
						}
					} catch (Exception ay){
						await.add(new Double(-5.0));
					}
					try {
						tmpUtil						=	Double.parseDouble(st.nextToken().trim());
						await.add(new Double(tmpUtil));
					} catch (Exception ar){
						await.add(new Double(-5.0));
					}
					try {
						// The third measure is 100 minus the utilization only when the counter
						// grew, e.g. utilization 30 with a delta of 250 gives 70; otherwise it is
						// 0.
						if (tmpCheck > 0.0){
							await.add(new Double(100.0-tmpUtil));
						} else {
							await.add(new Double(0.0));
						}
					} catch (Exception ar){
						await.add(new Double(-5.0));
					}
					try {
						double tmpCr				=	Double.parseDouble(st.nextToken().trim());
						await.add(new Double(tmpCr));
					} catch (Exception az){
						await.add(new Double(-5.0));
					}
					try {
						double tmpHr				=	Double.parseDouble(st.nextToken().trim());
						await.add(new Double(tmpHr));
					} catch (Exception ax){
						await.add(new Double(-5.0));
					}
					// The sixth field is skipped. A row with fewer than six fields throws here,
					// which ends the whole parse in the outer catch and leaves prevIOHsh
					// unchanged.
					st.nextToken();
					try {
						double tmpDr				=	Double.parseDouble(st.nextToken().trim());
						await.add(new Double(tmpDr));
					} catch (Exception ax){
						await.add(new Double(-5.0));
					}
					if (debug) System.out.println("[IbmDsLdevPerfTest].computeMeasures "+tmpSl+" ==> "+await);
					addNewMeasure(tmpSl, await);
				}
			}
		} catch (Exception ex){
			ex.printStackTrace();
			logToErrorFile("Error","[IbmDsLdevPerfTest].computeMeasures", ex.toString());
			return;
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException io){
				io.printStackTrace();
			}
		}
		// Swapping only after a complete parse makes the next call compute deltas against this
		// run; devices absent from this file drop out of the baseline.
		prevIOHsh				=	currIOHsh;
		// keep the previous snapshot separate from the next collection
		currIOHsh				=	new Hashtable();
	}
	/**
	 * Writes the command into a .bat after a drive-changing cd, or into a .sh made executable with
	 * chmod 755, both under the install lib folder. It returns true only when the script exists
	 * afterwards and, on Unix-like systems, chmod reported no errors.
	 */
	private boolean createBatchFile(String data){
		if (data == null) return false;
		boolean stat			=	false;
		PrintWriter out			=	null;
		String tmpPth			=	"";
		try {
			if (sys_OS.indexOf("UNIX") < 0 && sys_OS.indexOf("LINUX") < 0 && sys_OS.indexOf("SOLARIS") < 0 && sys_OS.indexOf("SUNOS") < 0){
				out				=	new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"LdevPerf.bat"));
				out.println("cd /D "+smCLILoc);
				out.println(data);
				File tmp		=	new File(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"LdevPerf.bat");
				if (tmp.exists()) stat=	true;
			} else {
				out				=	new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"LdevPerf.sh"));
				out.println("\n#!/bin/sh");
				out.println("cd "+smCLILoc);
				out.println(data);
				File tmp			=	null;
				// chmod gives execute rights so the script can run later.
				tmpPth			=	"chmod 755 " + EgInstallInfo.getInstallDir() + "/lib/"+rptName+"LdevPerf.sh";
				ArrayList final_out	=	egu.getExecOutputLines(tmpPth);
				ArrayList errList	=	null;
				if (final_out		!= null){
					errList			=	(ArrayList)final_out.get(1);
					if (errList		!= null && errList.size() > 0){
						logToErrorFile("Error","IbmDsLdevPerfTest.execCommand", "Shell Script File permission error "+ errList);
						return stat;
					}
				}
				tmp				=	new File(EgInstallInfo.getInstallDir() + "/lib/"+rptName+"LdevPerf.sh");
				if (tmp.exists())	stat=	true;
			}
			out.close();
			return stat;
		} catch (Exception ez){
			logToErrorFile("Error","IbmDsLdevPerfTest.getMeasures", "Batch file creation problem "+ ez.toString());
			return stat;
		} finally {
			try {
				if (out != null) out.close();
			}catch (Exception wq){
				return false;
			}
		}
	}
	/**
	 * Replaces every occurrence of subj, walking backwards with lastIndexOf so positions still to
	 * be replaced are not shifted by replacements of a different length; e.g. replace("x.y.z",
	 * ".", "--") gives "x--y--z".
	 */
	public static final String replace(String source, String subj, String object){
		StringBuffer rsljtBuff	=	new StringBuffer(source);
		int subjLen				=	subj.length();
		int curIndex			=	source.length();
		while((curIndex			=	source.lastIndexOf(subj,curIndex-1))>-1)
			rsljtBuff.replace(curIndex, curIndex+subjLen, object);
		return rsljtBuff.toString();
	}
	/**
	 * Two runs twenty seconds apart, so the second run has a previous snapshot and reports real
	 * counter differences.
	 */
	public static void main(String [] args) {
		IbmDsLdevPerfTest rev		=	new IbmDsLdevPerfTest(args);
		rev.computeMeasures(new Hashtable());
		try {
			Thread.sleep(20000);
			rev.computeMeasures(new Hashtable());
		} catch (Exception dd){
			dd.printStackTrace();
		}
	}
}
