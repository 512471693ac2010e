/*
 * Collects task measures per component by running the srvrmgr command line tool, and attaches to
 * each running task the SQL text that a database session recently ran for it. computeMeasures
 * drives each pass. maxTaskList reads each component's maximum and current task counts, then the
 * task listing is fetched, through helper calls on Windows and through a generated shell script
 * elsewhere, and its rows are grouped by component alias. collectOracleServerData maps database
 * process strings to SQL text, and each running task is linked to that map through the pid:tid
 * pair read from the first line of its log file under log_directory. Each component gets five
 * values, and its detail rows go into three public tables.
 */
package unnamed;

import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SiebelTasksTest extends SiebelCMDBase {
	/**
	 * Per component alias, the detail rows of the last pass: running, completed and
	 * completed-with-error tasks. They are rebuilt only after the task listing has been fetched,
	 * so the Windows early return in computeMeasures leaves the previous pass's contents in place.
	 */
	public Hashtable ht_RunningTasks, ht_CompletedTasks, ht_CompletedErrorTasks;

	/**
	 * Set from the debug parameter when it is "true" or "yes" in any case; it only adds console
	 * output.
	 */
	boolean debug = false;

	private EgTestInfo testInfo = new EgTestInfo("agent");
	/**
	 * The four language entries are looked up again on every computeMeasures pass, not in the
	 * constructor. The run-state checks compare against them and also against the fixed English
	 * words.
	 */
	private String langEntry_completed = "";
	private String langEntry_completederror = "";
	private String langEntry_isrunning = "";
	private String langEntry_running = "";
	EgUtilities egutil = EgUtilities.createInstance();
	/**
	 * Connection settings for the database queried by collectOracleServerData, read once in the
	 * constructor.
	 */
	private String oracleIpAddr = "";
	private String oracleUserName = "";
	private String oraclePassword = "";
	private String oraSid = "";
	private String oraclePortNo = "";
	/**
	 * Directory scanned for per-task log files. When it is empty, running tasks get no query text
	 * and are left out of ht_RunningTasks.
	 */
	private String logDir = "";
	/**
	 * The five-value measure list of each component from the current pass. computeMeasures
	 * replaces it at the start of every call.
	 */
	Hashtable mesHT = new Hashtable();

	/**
	 * Decides which clock sets the SQL look-back window. On the first pass measurePeriod is used;
	 * on every later pass timeSinceLastTest is used.
	 */
	boolean isFirstTime = true;
	
	/**
	 * Reads the parameters, normalises the optional ones, and makes sure the shared field
	 * separator used in every detail row is set.
	 */
	public SiebelTasksTest(String args[]) {
		super(args);
		// Five values are added per component in computeMeasures: running, completed and error
		// counts, maximum tasks, and usage percentage.
		setMeasureCount(5);
		this.isNewDynamicInfoTest = true;
		this.fixedTestPeriod = true;
		
		String strdbg = getValueForParam("debug");

		// Any other value, including a missing parameter, leaves debug off.
		if (strdbg != null && (strdbg.equalsIgnoreCase("true") || strdbg.equalsIgnoreCase("yes"))) {
			debug = true;
		}
		
		// for oracle server
		
		oracleIpAddr = getValueForParam("Oracle_server_ip");

		oracleUserName = getValueForParam("Oracle_username");

		oraclePassword = getValueForParam("Oracle_password");

		oraclePortNo = getValueForParam("Oracle_PortNo");

		oraSid = getValueForParam("Oracle_sid");

		// "NULL" and "none", in any case, are treated like a missing value. Only the user name,
		// password, SID and log directory are normalised; the address and port are kept as given.
		if (oracleUserName == null || oracleUserName.equalsIgnoreCase("NULL")
				|| oracleUserName.equalsIgnoreCase("none")) {
			oracleUserName = "";

		}

		if (oraclePassword == null || oraclePassword.equalsIgnoreCase("NULL")
				|| oraclePassword.equalsIgnoreCase("none")) {
			oraclePassword = "";

		}

		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none")) {
			oraSid = "";

		}

		logDir = getValueForParam("log_directory");

		if (logDir == null || logDir.equalsIgnoreCase("NULL")
				|| logDir.equalsIgnoreCase("none")) {
			logDir = "";

		}

		// Double-checked under sync0, so that only the first caller to take the lock while
		// fieldSep is still empty fetches the separator. Later instances see it already filled and
		// skip the lock.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo tstInfo = new EgTesterInfo("agent");
					fieldSep = tstInfo.getDDSeparator1();
				}
			}
		}
	}

	/**
	 * Runs one full collection pass. It fetches max-task data and the task listing, groups rows by
	 * component, counts tasks by run state within a time window, links running tasks to SQL text,
	 * and reports the results. Any exception after the warnings is caught at the end, so
	 * components already processed keep their measures and the rest of that pass is skipped.
	 */
	public void computeMeasures(Hashtable arg_oldMeasures) {
		
		String loggerNameTag = "[debugComputeMeasures] :";
		long  beginTime = System.currentTimeMillis();
		// Reset here so mesHT only ever holds components seen in this pass.
		mesHT = new Hashtable();

		// These four checks only warn. The pass continues, and the database lookup or log-file
		// scan later yields nothing.
		if (logDir.trim().length() == 0) {
			String errMsg = " log directory is null or none ,so, could not provide the oracle query informaiton   ";
			System.out.println(entity + ":" + reportingName + ":" + errMsg);

			logToErrorFile("WARNING ", entity + ":" + reportingName, errMsg);
		}

		if (oracleUserName.trim().length() == 0) {
			String errMsg = " oracleUserName is null or none ,so, could not provide the oracle query informaiton   ";
			System.out.println(entity + ":" + reportingName + ":" + errMsg);

			logToErrorFile("WARNING ", entity + ":" + reportingName, errMsg);

		}

		if (oraclePassword.trim().length() == 0) {
			String errMsg = " oraclePassword is null or none ,so, could not provide the oracle query informaiton   ";
			System.out.println(entity + ":" + reportingName + ":" + errMsg);

			logToErrorFile("WARNING ", entity + ":" + reportingName, errMsg);
		}

		if (oraSid.trim().length() == 0) {
			String errMsg = " oraSid is null or none ,so, could not provide the oracle query informaiton   ";
			System.out.println(entity + ":" + reportingName + ":" + errMsg);

			logToErrorFile("WARNING ", entity + ":" + reportingName, errMsg);
		}
		System.out.println(entity + ":"+reportingName+": timeSinceLastTest : "+timeSinceLastTest);
		System.out.println(entity + ":"+reportingName+": measurePeriod : "+measurePeriod);
		
		try {

			// Fetched first so each component's maximum and running counts are ready when its
			// usage percentage is computed. On Windows this can be null, which is checked before
			// use.
			Hashtable maxTaskList_ht = maxTaskList();
															
			langEntry_completed = EgLangInfo
					.getAgentCommandSearch("SiebelTasks", "Completed");
			langEntry_completederror = EgLangInfo.getAgentCommandSearch(
					"SiebelTasks", "CompletedWithError");
			langEntry_isrunning = EgLangInfo.getAgentCommandSearch(
					"SiebelTasks", "IsRunning");
			langEntry_running = EgLangInfo.getAgentCommandSearch("SiebelTasks",
					"Running");

			ArrayList parsedData = null;
			ArrayList dataList = null;
			String stValue = "";
			String command1 = "";

			ArrayList output = new ArrayList();
			// Windows gets the listing through setData and getListTasksData. Other systems run
			// srvrmgr, through the generated script when it can be written and otherwise through a
			// direct command line.
			if (isWin) {
				try {
					setData();
				} catch (Exception e1) {
					e1.printStackTrace();
					printOutStackTrace(loggerNameTag
														+ " Exception occured in setData()",e1);
				}
				try {
					output = getListTasksData();
					printOut(loggerNameTag + "Data for list task : "
							+ output);
					
					// An empty Windows listing ends the pass before the public tables are reset,
					// so they keep the values from the previous pass.
					if (output == null || output.isEmpty()
							|| output.size() == 0) {
						logMessage = loggerNameTag + "command output null or size is zero or empty for "
								+ targetHost + ",So returning";
						putWarningMessageToLogfile(logMessage);
						logMessage = "";
						return;
					} else {
						printOut(loggerNameTag + "Measure for list taks size : " + output.size());
						
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					printOutStackTrace(loggerNameTag
							+ " Exception occured in collect data()",e1);
				}
			} else {
				if (createStatsScript()) {
					command1 = "/opt/egurkha/tmp/" + reportingName + "_"
							+ portNo + "_tasks.sh";
				} else {
					command1 = path + "bin/srvrmgr -g " + host + " -e "
							+ entSvr + " -s " + serverName + " -u " + user
							+ " -p " + pwd
							+ " -l ENU -K \"*#\" -c \"list tasks for server "
							+ serverName
							+ " show CC_ALIAS,TK_DISP_RUNSTATE,CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_TASKID \"";
					// stValue repeats command1 with the password masked; it is used only for debug
					// printing.
					stValue = path + "bin/srvrmgr -g " + host + " -e " + entSvr
							+ " -s " + serverName + " -u " + user + " -p ***"
							+ " -l ENU -K \"*#\" -c \"list tasks for server "
							+ serverName
							+ " show CC_ALIAS,TK_DISP_RUNSTATE,CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_TASKID \"";
				}
				output = getExecCmd(command1);
			}

			Hashtable map_tmp = new Hashtable();

			ht_RunningTasks = new Hashtable();
			ht_CompletedTasks = new Hashtable();
			ht_CompletedErrorTasks = new Hashtable();

			// The script is deleted after every run, so createStatsScript writes it again on the
			// next pass.
			if (!isWin) {
				deleteScript();
			}
			if (debug)
				System.out.println(entity + ":" + reportingName
						+ ":  cmd1 is  " + stValue + " output is " + output);

			// A listing shorter than 31 lines is only logged. Parsing still goes ahead with
			// whatever lines came back.
			if (output.size() < 31) {
				
				logToErrorFile("SiebelTasksTest","ERROR","Unable to get Details "+ output);
			}
			
			for (int j = 0; j < output.size(); j++) {
				String mstring = (String) output.get(j);

				// Only data lines carry the "*#" separator. The header line is dropped because it
				// contains the CC_ALIAS column name.
				if (mstring != null && mstring.indexOf("*#") >= 0
						&& mstring.indexOf("CC_ALIAS") == -1) {
					mstring = mstring.trim();

					if (debug)
						System.out.println(entity + ":" + reportingName
								+ ": line number  " + j + " is " + mstring);

					// Tokens follow the order of the show clause: alias, run state, run mode,
					// start time, end time, task id. Lines with fewer than six tokens are skipped
					// because indexes 0 to 5 are read later.
					parsedData = testInfo.egTokenizer(mstring, "*#");

					int dataSize = parsedData.size();

					if (dataSize < 6) {
						System.out
								.println(entity + ":" + reportingName
										+ ": Number of tokens less than 6.. actual tokens "
										+ dataSize);
						continue;
					}

					info = (String) parsedData.get(0);

					if (info != null && info.trim().length() != 0) {
						info = info.trim();
						if (debug)
							System.out.println(entity + ":" + reportingName
									+ ": Info is " + info);

						// Groups the token lists by trimmed alias, so each component's tasks are
						// handled together. Lines with a blank alias are dropped.
						if (map_tmp.containsKey(info)) {
							dataList = (ArrayList) map_tmp.get(info);
							dataList.add(parsedData);
							map_tmp.put(info, dataList);
						} else {
							dataList = new ArrayList();
							dataList.add(parsedData);
							map_tmp.put(info, dataList);
						}
					} else
						continue;

				} else if (mstring != null)
					System.out.println(entity + ":" + reportingName
							+ ": string :" + mstring);
			}

			Enumeration iterator;

			if (map_tmp == null || map_tmp.size() == 0) {
				System.out.println(entity + ":" + reportingName
						+ ": compsMap is null ");

				return;
			} else {
				System.out.println(entity + ":" + reportingName
						+ ": compsMap : " + map_tmp);
				iterator = map_tmp.keys();
			}

			HashSet completedRowSet;
			HashSet errorRowSet;
			String compName, runState, runMode, stm, etm, pid;
			String fname;
			// reset to the placeholder for each task, so a task without a resolved pid reports "-"
			String queryStr = "";
			Hashtable tempHt = new Hashtable();
			Hashtable processMap,runningTasks ;
			int runTaskCount,completedTaskCount, errorTaskCount;
			double maxTask,runningTasksCount,usagePercentage;
			long periodInMinutes = 0;
			ArrayList data2 = null;
			// Example: a measurePeriod of 300000 ms gives 5 minutes on the first pass, and a
			// timeSinceLastTest of 300 gives 5 minutes later. This shows measurePeriod is treated
			// as milliseconds and timeSinceLastTest as seconds.
			if(isFirstTime){
				periodInMinutes = (int)measurePeriod/60000;
				isFirstTime = false;
			}else {
				periodInMinutes = (int)timeSinceLastTest/60;
			}
			// Queried once per pass, before the loop, and shared by all components. It can be null
			// when no connection or statement could be made; that case is checked at each lookup.
			Hashtable htOracleData = collectOracleServerData(periodInMinutes);
			
			System.out.println(entity+":"+reportingName+": htOracleData is  "+htOracleData);
			// processMap and runningTasks are rebuilt for each component. tempHt and the three
			// public tables collect results across all components.
			while (iterator.hasMoreElements()) {
				processMap = new Hashtable();
				runningTasks = new Hashtable();
				
				info = (String) iterator.nextElement();

				dataList = (ArrayList) map_tmp.get(info);

				if (dataList == null || dataList.size() == 0) {
					System.out.println(entity + ":" + reportingName
							+ ": arr_tmp is empty or null for info :" + info);
					continue;
				}

				System.out.println(entity + ":" + reportingName + ": info :"
						+ info + ",Data arrayList :" + dataList);

				completedRowSet = new HashSet();
				errorRowSet = new HashSet();
				runTaskCount = 0;
				completedTaskCount = 0;
				errorTaskCount = 0;
				// -5 is the value reported for maximum tasks and usage when maxTaskList has no
				// entry for this alias or its maximum is not positive.
				maxTask = -5;
				runningTasksCount = -5;
				usagePercentage = -5;

				int size = dataList.size();
				
				if (debug)
					System.out.println(entity + ":" + reportingName
							+ ": Size of the measures for info " + info
							+ " is  " + size);

				for (int j = 0; j < size; j++) {
					parsedData = (ArrayList) dataList.get(j);

					if (parsedData == null || parsedData.size() == 0) {
						System.out.println(entity + ":" + reportingName
								+ ": mstring is empty");
						continue;
					}

					compName = (String) parsedData.get(0);
					if (compName != null && compName.trim().length() != 0) {
						compName = compName.trim();
					} else {
						compName = "-";
					}
					runState = (String) parsedData.get(1);
					if (runState != null && runState.trim().length() != 0) {
						runState = runState.trim();
					} else {
						// A row with a blank run state cannot be classified, so it is skipped
						// entirely.
						continue;
					}

					runMode = (String) parsedData.get(2);
					if (runMode == null || runMode.trim().length() == 0) {
						runMode = "-";

					}

					stm = (String) parsedData.get(3);
					if (stm == null || stm.trim().length() == 0) {
						stm = "-";
					}

					etm = (String) parsedData.get(4);
					if (etm == null || etm.trim().length() == 0) {
						etm = "-";
					}

					pid = (String) parsedData.get(5);
					if (pid != null && pid.trim().length() != 0) {
						pid = pid.trim();
					} else {
						pid = "-";
					}

					// A completed task counts only if its end time parses and lies inside a window
					// reaching back 1.5 test intervals from now. End times of "none" or "null" are
					// excluded first.
					if ((runState.equalsIgnoreCase(langEntry_completed) || runState
							.equalsIgnoreCase("Completed"))
							&& etm != null && etm.trim().length() > 0
							&& !(etm.equalsIgnoreCase("none")) && !(etm.equalsIgnoreCase("null"))) {
						// An unparseable end time returns 0. That falls outside the window, so
						// such a task is never counted.
						long timeinmillis = timeStampToMillsecond(etm);
						long twoMntsInmillSeconds = 0;
						// Example: a timeSinceLastTest of 300 seconds gives 300 * 1000 * 1.5 =
						// 450000 ms, a 7.5-minute window. If neither interval is positive the
						// window is 0, and no end time can be both before now and after now, so
						// nothing is counted.
						if (timeSinceLastTest > 0) {
							twoMntsInmillSeconds = (long) ((long) (timeSinceLastTest * 1000) * 1.5);
						} else if (measurePeriod > 0) {
							twoMntsInmillSeconds = (long) ((measurePeriod) * 1.5);
						}
						long curTm = System.currentTimeMillis();
						if (timeinmillis < curTm
								&& timeinmillis > (curTm - twoMntsInmillSeconds)) {
							++completedTaskCount;

							String value = pid + fieldSep + compName
									+ fieldSep + runState + fieldSep + runMode
									+ fieldSep + stm + fieldSep + etm
									+ fieldSep;

							// A set, so identical rows collapse into one. The count above is still
							// incremented for each row.
							completedRowSet.add(value);
							if (debug)
								System.out.println(entity + ":" + reportingName
										+ ": info " + info
										+ " is langEntry_completed  "
										+ langEntry_completed + " DD line :"
										+ value);
						}
					}
					// Error rows use the same 1.5-interval window as completed rows. Three
					// run-state spellings are accepted: the localized entry, "CompletedWithError"
					// and "Exited with error".
					if ((runState.equalsIgnoreCase(langEntry_completederror)
							|| runState.equalsIgnoreCase("CompletedWithError")
							|| runState.equalsIgnoreCase("Exited with error"))
							&& etm != null && etm.trim().length() > 0
							&& !(etm.equalsIgnoreCase("none")) && !(etm.equalsIgnoreCase("null"))) {
						System.out.println(entity + ":" + reportingName + ": "
								+ runState + " : endtime : " + etm
								+ ", current date :" + new Date());

						long timeinmillis = timeStampToMillsecond(etm);
						long twoMntsInmillSeconds = 0;
						if (timeSinceLastTest > 0) {
							twoMntsInmillSeconds = (long) ((long) (timeSinceLastTest * 1000) * 1.5);
						} else if (measurePeriod > 0) {
							twoMntsInmillSeconds = (long) ((measurePeriod) * 1.5);
						}
						long curTm = System.currentTimeMillis();
						if (timeinmillis < curTm
								&& timeinmillis > (curTm - twoMntsInmillSeconds)) {
							++errorTaskCount;

							String value = pid + fieldSep + compName
									+ fieldSep + runState + fieldSep + runMode
									+ fieldSep + stm + fieldSep + etm;

							errorRowSet.add(value);

							if (debug)
								System.out.println(entity + ":" + reportingName
										+ ":  info " + info
										+ " is langEntry_completederror  "
										+ langEntry_completederror
										+ " DD line :" + value);
						}
					}
					// Running tasks are counted without any time window. Every running row in the
					// current listing adds to runTaskCount.
					if (runState.equalsIgnoreCase("Running")
							|| runState.equalsIgnoreCase(langEntry_running)) {
						++runTaskCount;

						String ddValue = pid + fieldSep + compName + fieldSep
								+ runState + fieldSep + runMode + fieldSep
								+ stm;
						// Both maps are keyed by task id. Rows whose id was blank all share the
						// key "-", so only the last of them is kept for log-file matching.
						runningTasks.put(pid, compName);
						processMap.put(pid, ddValue);

						if (debug)
							System.out.println(entity + ":" + reportingName
									+ ": info " + info
									+ " is langEntry_isrunning  "
									+ langEntry_isrunning + " DD value :"
									+ ddValue);

					}
				}
				
				// Only components with running tasks go through the log-file scan and the SQL
				// lookup.
				if(runningTasks != null && !runningTasks.isEmpty() && runningTasks.size() > 0){
					Hashtable taskIDFileNameHT = new Hashtable();
					ArrayList fileNamesList = new ArrayList();
					
					if(logDir.trim().length() > 0){
						File folder = new File(logDir); // location of the log files should be store
						// listFiles returns null when logDir is not a readable directory, which is
						// the else branch below.
						File[] listOfFiles = folder.listFiles(); 

					    if (listOfFiles != null) {
					    	String fName = null ;
					    	
					    	 for (int i = 0; i < listOfFiles.length; i++) 
					    	 {
					    		 
					    		  // Subdirectories are skipped, so only file names directly inside
					    		  // logDir are candidates.
					    		  if (listOfFiles[i].isFile()) 
						          {
						        	fName = listOfFiles[i].getName();
						        	fileNamesList.add(fName);
						          
						          }

					    	 } 
					    	 System.out.println(entity+":"+reportingName+": List of files from  "+logDir+" "+fileNamesList);
					    	 
					    }
					    else
					    {
					       System.out.println(entity+":"+reportingName+":log dir "+logDir+" is not a valid directory");
					       
					    }
				
					}
					
					if(fileNamesList != null && !fileNamesList.isEmpty() && fileNamesList.size() > 0){
						Enumeration keys = runningTasks.keys();
						if(keys != null && keys.hasMoreElements()){
							while (keys != null && keys.hasMoreElements())
							{
								 String keyTaskID = (String) keys.nextElement();
								 String valueCompName = (String) runningTasks.get(keyTaskID);
								 System.out.println(entity+":"+reportingName+": keyTaskID :"+keyTaskID+" valueCompName :"+valueCompName);
								 
								 
								 for(int i=0;i<fileNamesList.size();i++){
									 fname = (String) fileNamesList.get(i);
									 
									 // A file matches when its name contains both the alias and
									 // the task id as substrings. If several files match one task,
									 // the last matching file in listing order wins. Example: task
									 // id "12" also matches a name that contains "123".
									 if(fname.indexOf(valueCompName) >= 0 &&  fname.indexOf(keyTaskID) >= 0 ){
										 String absolutePath = (logDir+"/"+fname);
										 
										 
										 // checkFileAccess returns true when the file cannot be
										 // opened or read. Such files are logged and not used.
										 boolean isFileNotAccesible = checkFileAccess(absolutePath);
										 
										 if(isFileNotAccesible ){
											 
											 System.out.println(entity+":"+reportingName+": File "+absolutePath+" is not accessible");
											 
										 }else {
											 taskIDFileNameHT.put(keyTaskID, absolutePath);
										 }
										 
									 }
									 
								 }
								 
							}
						}
					
						System.out.println(entity+":"+reportingName+": taskIDFileNameHT   :"+taskIDFileNameHT);
					}else {
						System.out.println(entity+":"+reportingName+": there is no files found for query processing ");
					}
					
					
					// Only tasks with an accessible log file reach this loop. Running tasks
					// without one are counted but get no detail row.
					if(taskIDFileNameHT != null && !taskIDFileNameHT.isEmpty() && taskIDFileNameHT.size() > 0){
						Enumeration keys = taskIDFileNameHT.keys();
						if(keys != null && keys.hasMoreElements()){
							while (keys != null && keys.hasMoreElements())
							{
								 String keyTaskID = (String) keys.nextElement();
								 String valueFilename  = (String) taskIDFileNameHT.get(keyTaskID);
								 
								 // Reset for each task, so a task whose pid:tid cannot be read, or
								 // is missing from htOracleData, reports "-" and not the previous
								 // task's query.
								 queryStr = "-";
								 // The alias and task id are passed to check the first log line.
								 // An IOException here is not caught locally and ends the whole
								 // pass through the outer catch.
								 String processID_ThreadID_str = readLineToGetProcessIDAndThreadID(valueFilename, info,keyTaskID);
									
								if(processID_ThreadID_str != null && processID_ThreadID_str.trim().length() > 0){
									if (htOracleData != null && htOracleData.size() > 0) {
										// The key must equal the database process string exactly,
										// in the "pid:tid" form built by
										// readLineToGetProcessIDAndThreadID.
										if (htOracleData
												.containsKey(processID_ThreadID_str)) {

											queryStr = (String) htOracleData
													.get(processID_ThreadID_str);

										} else {
											queryStr = "-";
										}
									} else {
										queryStr = "-";
									}
									System.out.println(entity+":"+reportingName+": Task pid :"+processID_ThreadID_str+", Query info :"+queryStr);
								}
								if(processMap.containsKey(keyTaskID)){
									String ddValue = (String) processMap.get(keyTaskID);
									// Each running detail row has the task id, alias, run state,
									// run mode, start time and the query text, joined by fieldSep.
									if(tempHt.containsKey(info)){
										
										data2 = (ArrayList) tempHt.get(info);
										
										data2.add(ddValue+fieldSep+queryStr);
										
										tempHt.put(info,data2);
										
									}else {
										
										data2 = new ArrayList();
										
										data2.add(ddValue+fieldSep+queryStr);
										
										tempHt.put(info,data2);
									}
								}
								
							}
						}
						
					}else {
						System.out.println(entity+":"+reportingName+": Could not get the file name list for the corresponding taskID ");
					}
					
					
				}else {
					System.out.println(entity+":"+reportingName+": There is no running tasks for the last measure period "); 
				}
				

				// Looks up by the same trimmed alias used for grouping here. A component missing
				// from the comps listing keeps the -5 values.
				if (maxTaskList_ht != null && !maxTaskList_ht.isEmpty() && maxTaskList_ht.size() > 0) {
					
					ArrayList tmpList = (ArrayList) maxTaskList_ht.get(info);
					
					if(tmpList != null && !tmpList.isEmpty() && tmpList.size() > 0){
						
						// Index 0 holds CP_MAX_TASKS and index 1 holds CP_NUM_RUN_TASKS, both as
						// Double from maxTaskList.
						maxTask = (Double) tmpList.get(0);
						
						runningTasksCount = (Double) tmpList.get(1);
						
					}
					
				}

				// Example: a maximum of 20 and 5 running gives 5 / 20 * 100 = 25.0. The running
				// figure comes from the comps listing, not from runTaskCount. A maximum of 0 or
				// below leaves usage at -5.
				if(maxTask > 0){
					usagePercentage = ((runningTasksCount / maxTask)*100);
				}
				
				// Components with running tasks but no matched log file get an empty list, so
				// every component still has an entry in ht_RunningTasks.
				ArrayList tmpRunningList = (ArrayList) tempHt.get(info);

				
				if(tmpRunningList == null  || tmpRunningList.isEmpty() || tmpRunningList.size() == 0){
					
					tmpRunningList = new ArrayList();
				}
				// Copying from the sets gives no defined row order.
				ArrayList completedArrList = new ArrayList(completedRowSet);
				ArrayList completedErrorArrList = new ArrayList(errorRowSet);
				
				ht_RunningTasks.put(info, tmpRunningList);

				ht_CompletedTasks.put(info, completedArrList);

				ht_CompletedErrorTasks.put(info, completedErrorArrList);
				
				

				System.out.println(entity + ":" + reportingName
						+ ": ht_RunningTasks : " + ht_RunningTasks);

				System.out.println(entity + ":" + reportingName
						+ ": ht_CompletedTasks : " + ht_CompletedTasks);

				System.out.println(entity + ":" + reportingName
						+ ": ht_CompletedErrorTasks : "
						+ ht_CompletedErrorTasks);

				// The order must stay running, completed, error, maximum tasks, usage, matching
				// setMeasureCount(5).
				ArrayList completedTasksList = new ArrayList();
				completedTasksList.add(new Double(runTaskCount));
				completedTasksList.add(new Double(completedTaskCount));
				completedTasksList.add(new Double(errorTaskCount));
				completedTasksList.add(new Double(maxTask));
				completedTasksList.add(new Double(usagePercentage));


				
				if (debug) {
					System.out.println(entity + ":" + reportingName + ": Info: "
							+ info + " MeasureList: " + completedTasksList);
					System.out.println(entity + ":" + reportingName + ": Info: "
							+ info + " Compelted : " + completedTaskCount);
					System.out.println(entity + ":" + reportingName + ": Info: "
							+ info + " Compelted with error: " + errorTaskCount);
				}

				// The same list object is passed to addNewMeasure and stored in mesHT under the
				// alias.
				addNewMeasure(info, completedTasksList);
				mesHT.put(info, completedTasksList);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.out.println(entity + ":" + reportingName + ": mesHT : " + mesHT);
		System.out.println(entity + ":" + reportingName + ": ht_RunningTasks : " + ht_RunningTasks);
		System.out.println(entity + ":" + reportingName + ": ht_CompletedTasks : " + ht_CompletedTasks);
		System.out.println(entity + ":" + reportingName + ": ht_CompletedErrorTasks : " + ht_CompletedErrorTasks);

		long currentTime = System.currentTimeMillis();
		System.out.println(entity + ":" + reportingName
				+ ":computeMeasure():Total time taken to collect the data  :"
				+ (currentTime - beginTime));
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the JVM's default time zone and returns epoch milliseconds.
	 * Any parse failure returns 0, which the time-window checks then reject.
	 */
	protected long timeStampToMillsecond(String timeStamp)
	{
		long mills = 0;
		// Created on every call, so concurrent callers never share a SimpleDateFormat instance.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			Date date = formatter.parse(timeStamp);
			mills = date.getTime();
			System.out.println(entity+":"+reportingName+": Times in millis :"+mills);
		} catch (Exception e) {
			System.out.println(entity+" "+reportingName+"    Error  in timeStampToMillsecond()  :"+e.getMessage().toString());
		}
		return mills;
	}

	/**
	 * Builds a map from component alias to [maximum tasks, running tasks] as Doubles, using the
	 * comps listing. On Windows it returns null when the listing is empty. Any exception, such as
	 * a non-numeric count, stops parsing and returns the rows collected so far.
	 */
	private Hashtable maxTaskList() {
		String mName = methodNameTemplate("maxTaskList");
		Hashtable tasksMap = new Hashtable();

		try {

			ArrayList parsedData = null;
			String command = "";
			String stValue = "";

			int dataSize = 0;

			ArrayList output = new ArrayList();
			// Uses the same Windows and script paths as the task listing, but with its own script
			// file name so the two scripts do not clash.
			if (isWin) {
				try {
					setData();
				} catch (Exception e1) {
					e1.printStackTrace();
					printOutStackTrace(mName
														+ " Exception occured in setData()",e1);
				}
				try {
					output = getListCompsServer1Data();
					printOut(mName + "Data for list comps : "
							+ output);
					
					if (output == null || output.isEmpty()
							|| output.size() == 0) {
						logMessage = mName + "command output null or size is zero or empty for "
								+ targetHost + "," +"So returning";
						putWarningMessageToLogfile(logMessage);
						logMessage = "";
						return null;
					} else {
						printOut(mName + "Measure for list taks size : " + output.size());
						
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					printOutStackTrace(mName
							+ " Exception occured in collect data()",e1);
				}
			} else {
				if (createobjmgrStatsScript()) {
					command = "/opt/egurkha/tmp/" + reportingName + "_"
							+ portNo + "_tasks_objmgr.sh";
				} else {
					command = path + "bin/srvrmgr -g " + host + " -e "
							+ entSvr + " -s " + serverName + " -u " + user
							+ " -p " + pwd
							+ " -l ENU -k \"*#\" -c \"list comps for server "
							+ serverName
							+ " SHOW CC_ALIAS,CP_MAX_TASKS,CP_NUM_RUN_TASKS"
							+ "\"";

					stValue = path + "bin/srvrmgr -g " + host + " -e " + entSvr
							+ " -s " + serverName + " -u " + user + " -p ***"
							+ " -l ENU -k \"*#\" -c \"list comps for server "
							+ serverName
							+ " SHOW CC_ALIAS,CP_MAX_TASKS,CP_NUM_RUN_TASKS"
							+ "\"";
				}
				output = getExecCmd(command);
			}
			if (debug)
				System.out.println(entity + ":" + reportingName
						+ ": command is " + stValue);
			
			// The comps script is removed after each run and recreated next time by
			// createobjmgrStatsScript.
			if (!isWin) {
				deleteobjmgrScript();	
			}
			

			if (debug)
				System.out.println(entity + " : " + reportingName + ": output is :"
						+ output);

			String info = null;
			for (int j = 0; j < output.size(); j++) {
				String mstring = (String) output.get(j);

				// Same filtering as the task listing: keep separator-bearing data lines and drop
				// the CC_ALIAS header.
				if (mstring != null && mstring.indexOf("*#") >= 0
						&& mstring.indexOf("CC_ALIAS") == -1) {
					mstring = mstring.trim();

					parsedData = testInfo.egTokenizer(mstring, "*#");

					if (debug)
						System.out.println(entity + " : " + reportingName
								+ ": output line is :" + mstring);
					
					dataSize = parsedData.size();
					System.out.println(entity + " : " + reportingName + ":TokenSize  :" + dataSize);
					// Three tokens are read below (index 0 to 2).
					if (dataSize < 3) {
						
						System.out
								.println(entity + " : " + reportingName+": Insufficient number of tokens in the line :"
										+ dataSize);
						System.out
						.println(entity + " : " + reportingName+":line is :"
								+ mstring);
						continue;
					}
					info = (String) parsedData.get(0);

					if (info != null) {
						info = info.trim();
					}

					if (debug)
						System.out.println(entity + " : " + reportingName + ": info is :"
								+ info);
					
					String numMaxTaskStrToken = (String) parsedData.get(1);
					
					// A blank count becomes "-5.0", so it parses to the same -5 used elsewhere for
					// unavailable values.
					if (numMaxTaskStrToken == null || numMaxTaskStrToken.trim().length() == 0) {
						numMaxTaskStrToken = "-5.0";
					}
					if (debug)
						System.out.println(entity + " : " + reportingName + ": strToken for num_Max_task is :"
								+ numMaxTaskStrToken);
					double numMaxTasks = Double.parseDouble(numMaxTaskStrToken.trim());
					
					
					String numRunningTaskStrToken = (String) parsedData.get(2);
					if (numRunningTaskStrToken == null || numRunningTaskStrToken.trim().length() == 0) {
						numRunningTaskStrToken = "-5.0";
					}
					if (debug)
						System.out.println(entity + " : " + reportingName + ": strToken for num_Running_task is :"
								+ numRunningTaskStrToken);
					double numRunningTasks = Double.parseDouble(numRunningTaskStrToken.trim());
					
					ArrayList numTasksList = new ArrayList();
					numTasksList.add(new Double(numMaxTasks));
					numTasksList.add(new Double(numRunningTasks));
					
					if (debug)
						System.out.println(entity + " : " + reportingName + ": Siebel component info:"+info+" Values :"
								+ numTasksList);

					// A repeated alias overwrites the earlier entry, so the last line for that
					// component wins.
					tasksMap.put(info, numTasksList);

							

				} else if(mstring != null){
					System.out.println(entity+":"+reportingName+": string for collecting object manager :"+mstring);
					
				}
				
			}

			
			
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		System.out.println(entity + ":" + reportingName + ":  MAX TASK LIST HASHTABLE :"+ tasksMap);
		return tasksMap;
	}
	
	/**
	 * Runs the command with tmp_timeout and returns only the first element of the result, the
	 * standard output lines. It returns null when the result is null, has fewer than two elements,
	 * or its first element is null.
	 */
	private ArrayList getExecCmd(String cmd) {

		ArrayList lisOutput = new ArrayList();
		lisOutput = egutil.getExecOutputLines(cmd, tmp_timeout, cmd, false);
		System.out.println(entity + ":" + reportingName
				+ ":  Commnad output :" + lisOutput);
		if (lisOutput != null && lisOutput.size() >= 2) {
			ArrayList lisStdOut = (ArrayList) lisOutput.get(0);
			if (lisStdOut != null) {
				return lisStdOut;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Removes the task-listing script written by createStatsScript. Failures are only printed.
	 */
	private void deleteScript() {

		File f_out = null;
		try {
			f_out = new File("/opt/egurkha/tmp/" + reportingName + "_" + portNo
					+ "_tasks.sh");

			if (f_out.exists())
				f_out.delete();
			f_out = null;
		} catch (Exception ef) {
			ef.printStackTrace();
			f_out = null;
		}
	}

	/**
	 * Writes an executable shell script that sets the library path, sources siebenv.sh and runs
	 * the task listing. It returns false only when writing the file fails. An existing script is
	 * reused as is, and chmod errors are logged but still return true.
	 */
	private boolean createStatsScript() {
		try {
			File f_out = new File("/opt/egurkha/tmp/" + reportingName + "_"
					+ portNo + "_tasks.sh");
			PrintWriter outFile = null;
			if (f_out.exists()) {
				return true;
			}
			try {
				f_out.createNewFile();
				outFile = new PrintWriter(new FileWriter("/opt/egurkha/tmp/"
						+ reportingName + "_" + portNo + "_tasks.sh"));
				outFile.println("#!/bin/sh");
				// AIX uses LIBPATH for the shared-library search path; other systems use
				// LD_LIBRARY_PATH.
				if (EgUtilities.getOSName().equalsIgnoreCase("AIX")) {
					outFile.println("LIBPATH=.:" + path
							+ "lib:/opt/egurkha/lib:$LIBPATH");
					outFile.println("export LIBPATH");
					outFile.println(path + "siebenv.sh");
				} else {
					outFile.println("LD_LIBRARY_PATH=.:" + path
							+ "lib:/opt/egurkha/lib:$LD_LIBRARY_PATH");
					outFile.println("export LD_LIBRARY_PATH");

					outFile.println(path + "siebenv.sh");
				}
				outFile
						.println(path
								+ "bin/srvrmgr -g "
								+ host
								+ " -e "
								+ entSvr
								+ " -s "
								+ serverName
								+ " -u "
								+ user
								+ " -p "
								+ pwd
								+ " -l ENU -K \"*#\" -c \"list tasks for server "
								+ serverName
								+ " show CC_ALIAS,TK_DISP_RUNSTATE,CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_TASKID \"");
				outFile.println("");
				outFile.close();

				String cmd = "chmod 700 /opt/egurkha/tmp/" + reportingName
						+ "_" + portNo + "_tasks.sh";

				// Index 1 of the result is read as the error output. Any line there is logged as a
				// permission problem.
				ArrayList lisOP = egutil.getExecOutputLines(cmd);
				if (lisOP != null) {
					ArrayList lisStd = (ArrayList) lisOP.get(1);
					if (lisStd != null && lisStd.size() > 0) {
						logToErrorFile("Error",
								"Siebel _tasks .temp File permission ",
								"Temp script File permission error " + lisStd);
					}
				}
				return true;
			} catch (Exception ex2) {
				logToErrorFile("Error",
						"Siebel  _tasks.temp File permission ",
						"Temp script File permission error " + ex2.toString());
				ex2.printStackTrace();
				return false;
			} finally {
				try {
					if (outFile != null) {
						outFile.close();
					}
				} catch (Exception ex1) {
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Removes the comps script written by createobjmgrStatsScript. Failures are only printed.
	 */
	private void deleteobjmgrScript() {

		File f_out = null;
		try {
			f_out = new File("/opt/egurkha/tmp/" + reportingName + "_" + portNo
					+ "_tasks_objmgr.sh");

			if (f_out.exists())
				f_out.delete();
			f_out = null;
		} catch (Exception ef) {
			ef.printStackTrace();
			f_out = null;
		}
	}

	/**
	 * Same steps as createStatsScript, but the script runs the comps listing that reports each
	 * component's maximum and running task counts.
	 */
	private boolean createobjmgrStatsScript() {
		try {
			File f_out = new File("/opt/egurkha/tmp/" + reportingName + "_"
					+ portNo + "_tasks_objmgr.sh");
			PrintWriter outFile = null;
			if (f_out.exists()) {
				return true;
			}
			try {
				f_out.createNewFile();
				outFile = new PrintWriter(new FileWriter("/opt/egurkha/tmp/"
						+ reportingName + "_" + portNo + "_tasks_objmgr.sh"));
				outFile.println("#!/bin/sh");
				if (EgUtilities.getOSName().equalsIgnoreCase("AIX")) {
					outFile.println("LIBPATH=.:" + path
							+ "lib:/opt/egurkha/lib:$LIBPATH");
					outFile.println("export LIBPATH");
					outFile.println(path + "siebenv.sh");
				} else {
					outFile.println("LD_LIBRARY_PATH=.:" + path
							+ "lib:/opt/egurkha/lib:$LD_LIBRARY_PATH");
					outFile.println("export LD_LIBRARY_PATH");

					outFile.println(path + "siebenv.sh");
				}
				
				outFile
				.println(path
						+ "bin/srvrmgr -g "
						+ host
						+ " -e "
						+ entSvr
						+ " -s "
						+ serverName
						+ " -u "
						+ user
						+ " -p "
						+ pwd
						+ " -l ENU -k \"*#\" -c \"list comps for server "
						+ serverName
						+ " SHOW CC_ALIAS,CP_MAX_TASKS,CP_NUM_RUN_TASKS"						
						+ "\"");
				outFile.println("");
				outFile.close();

				String cmd = "chmod 700 /opt/egurkha/tmp/" + reportingName
						+ "_" + portNo + "_tasks_objmgr.sh";

				ArrayList lisOP = egutil.getExecOutputLines(cmd);
				if (lisOP != null) {
					ArrayList lisStd = (ArrayList) lisOP.get(1);
					if (lisStd != null && lisStd.size() > 0) {
						logToErrorFile("Error",
								"Siebel _objmgr .temp File permission ",
								"Temp script File permission error " + lisStd);
					}
				}
				return true;
			} catch (Exception ex2) {
				logToErrorFile("Error",
						"Siebel  _tasks_objmgr.temp File permission ",
						"Temp script File permission error " + ex2.toString());
				ex2.printStackTrace();
				return false;
			} finally {
				try {
					if (outFile != null) {
						outFile.close();
					}
				} catch (Exception ex1) {
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
	
	
	/**
	 * Returns a map from the session process string to the SQL text that was active in the last
	 * mintInterval minutes. It returns null when no connection or statement can be made, and a
	 * partly filled map if reading fails midway. Result set, statement and connection are closed
	 * in finally in every case.
	 */
	private Hashtable collectOracleServerData(long mintInterval) {
		
		String nameTag = "[collectOracleServerData ] : ";
		Hashtable oracleServerRecordHash = new Hashtable();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		long beginTime = System.currentTimeMillis();
		long stepBeginTime;
		long endTime;
		long totalTime;
		
		
		System.out.println(entity+":"+reportingName+":"+nameTag+" Oracle server IP "+oracleIpAddr+" Oracle Port :"+oraclePortNo+" ,Oracle SID :"+oraSid+",Oracle user name :"+oracleUserName);
		
		try {

			String queryText = "";
			
			// sysdate minus n/1440 days is n minutes ago, since a day has 1440 minutes. Example: 5
			// selects statements active within the last 5 minutes.
			String sql = "select a.process, b.sql_text, b.last_active_time from v$session a, v$sql b where a.sql_id = b.sql_id and b.last_active_time > sysdate - ("+mintInterval+"/1440)";
			
			System.out.println(entity+":"+reportingName+":"+nameTag +": Oracle server IP "+oracleIpAddr+" Oracle Port :"+oraclePortNo+" ,Oracle SID :"+oraSid+",Oracle user name :"+oracleUserName+" ,Query :"+sql);
			
			stepBeginTime = System.currentTimeMillis();

			conn = ConnectionManager.getConnection(entity, oracleIpAddr,
					oraclePortNo, oraSid, oracleUserName, oraclePassword, true);
			
			endTime = System.currentTimeMillis();
			totalTime = endTime-stepBeginTime;
			System.out.println(entity+":"+reportingName+":"+nameTag +":Total time taken to get connection :"+totalTime);

			if (conn == null) {
				System.out.println(entity + ":" + reportingName + ":" + nameTag
						+ ": Oracle server IP " + oracleIpAddr
						+ " Oracle Port :" + oraclePortNo + " ,Oracle SID :"
						+ oraSid + ",Oracle user name :" + oracleUserName
						+ " Connection is null ");

				logToErrorFile("Error", reportingName + ":" + entity + ":"
						+ nameTag, " Oracle server IP " + oracleIpAddr
						+ " Oracle Port :" + oraclePortNo + " ,Oracle SID :"
						+ oraSid + ",Oracle user name :" + oracleUserName
						+ " Connection is null ");
				

				return null;
			}

			try {
				stmt = conn.createStatement();
			} catch (Exception ex) {
				System.out.println(entity + ":" + reportingName + ":" + nameTag
						+ ": Oracle server IP " + oracleIpAddr
						+ " Oracle Port :" + oraclePortNo + " ,Oracle SID :"
						+ oraSid + ",Oracle user name :" + oracleUserName
						+ " Failed to Create Statement " + ex);
				logToErrorFile("Error", reportingName + ":" + entity + ":"
						+ nameTag, ": Oracle server IP " + oracleIpAddr
						+ " Oracle Port :" + oraclePortNo + " ,Oracle SID :"
						+ oraSid + ",Oracle user name :" + oracleUserName
						+ " Failed to Create Statement " + ex);
				
				ex.printStackTrace();

				closeConn(conn);

				return null;
			}
			stepBeginTime = System.currentTimeMillis();
			rs = stmt.executeQuery(sql);
			endTime = System.currentTimeMillis();
			totalTime = endTime-stepBeginTime;
			System.out.println(entity+":"+reportingName+":"+nameTag +":Total time taken to execute the query  :"+totalTime);
			
			
			// Rows with a blank process are skipped. When several rows share a process, the later
			// row's text replaces the earlier one.
			while (rs.next()) {
				String val_2 = rs.getString(1);
				queryText = rs.getString(2);
				String  sTextQuery = "";
				if (val_2 != null && val_2.trim().length() != 0) {
					System.out.println(entity+":"+reportingName+":"+nameTag +": Oracle server IP "+oracleIpAddr+" Oracle Port :"+oraclePortNo+" ,Oracle SID :"+oraSid+",Oracle user name :"+oracleUserName+" ,Process:"+val_2+" query for this process :"+queryText);
					
					
					StringBuffer queryLine = new StringBuffer();
					// Each line of the SQL text is trimmed and joined with nothing between lines.
					// Example: "select *\n  from t" becomes "select *from t".
					StringTokenizer st = new StringTokenizer(queryText,"\n");
					while(st.hasMoreTokens()){
					
						queryLine.append(st.nextToken().trim());
					}
					
					// Blank text becomes "-", the same placeholder used for tasks without a query.
					sTextQuery = getValue(queryLine.toString());
					System.out.println(entity+":"+reportingName+":"+nameTag +": Oracle server IP "+oracleIpAddr+" Oracle Port :"+oraclePortNo+" ,Oracle SID :"+oraSid+",Oracle user name :"+oracleUserName+" ,SqlQryText:"+sTextQuery);
					
					oracleServerRecordHash.put(val_2, sTextQuery);
				}
				
				
				
			}


		} catch (Exception ex) {
			System.out.println(entity + ":" + reportingName + ":" + nameTag
					+ ": Oracle server IP " + oracleIpAddr + " Oracle Port :"
					+ oraclePortNo + " ,Oracle SID :" + oraSid
					+ ",Oracle user name :" + oracleUserName
					+ " Failed while iterate the data " + ex);
			logToErrorFile("Error", reportingName + ":" + entity + ":"
					+ nameTag, ": Oracle server IP " + oracleIpAddr
					+ " Oracle Port :" + oraclePortNo + " ,Oracle SID :"
					+ oraSid + ",Oracle user name :" + oracleUserName
					+ " Failed while iterate the data " + ex);
			ex.printStackTrace();
		} finally {

			try {
				closeRs(rs);
				closeStmt(stmt);
				closeConn(conn);

			} catch (Exception ee) {

				ee.printStackTrace();
			}
		}

		System.out
				.println(entity + ":" + reportingName + ":" + nameTag + ": Oracle server IP "
						+ oracleIpAddr + " Oracle Port :" + oraclePortNo
						+ " ,Oracle SID :" + oraSid + ",Oracle user name :"
						+ oracleUserName + " ,OracleDataHash:"
						+ oracleServerRecordHash);
		
		endTime = System.currentTimeMillis();
		totalTime = endTime-beginTime;
		System.out.println(entity+":"+reportingName+":"+nameTag +":Total time taken to collect the data  :"+totalTime);

		return oracleServerRecordHash;

	}
	
	/**
	 * Returns the trimmed value, or "-" when it is null or blank.
	 */
	private String getValue(String val) {
	
		if(val != null  && val.trim().length() != 0) {
			return val.trim();
			
		}else {
			return "-";
		}
	}
	/**
	 * The three close helpers ignore null and print close failures, so cleanup in finally can run
	 * all three in turn.
	 */
	private void closeRs(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void closeStmt(Statement st) {
		if (st != null) {
			try {
				st.close();
				st = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void closeConn(Connection con) {
		if (con != null) {
			try {
				con.close();
				con = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * The result means "not accessible": true when the file cannot be opened or its first line
	 * cannot be read, false otherwise. Only one line is read, as a readability probe.
	 */
	private boolean checkFileAccess(String fileName){
	
		boolean isFileNotAccess = false;
		BufferedReader reader = null;
		 String strLine = "";
		try {
			reader = new BufferedReader((new FileReader(fileName)));
			if ((strLine = reader.readLine()) != null) {
			}
			reader.close();
			reader = null;
		} catch (IOException iox) {
			logToErrorFile("Error : ", entity+":"+reportingName," exception occured while reading a file:"+iox.toString());
			iox.printStackTrace();
			isFileNotAccess = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			isFileNotAccess = true;
		} finally {
			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			} catch (IOException ex1) {
				ex1.printStackTrace();
			}
		}
		
		return isFileNotAccess;
	}
	/**
	 * Reads only the first line of the task's log file. It takes the text from the first
	 * occurrence of the component name and splits it on spaces. The third and fourth tokens become
	 * "processID:threadID". Example: "... CompA 77 4100 12 ..." gives "4100:12". It returns null
	 * when the name is missing or fewer than four tokens follow. A mismatched name or task id is
	 * only logged, and the pair is still returned.
	 */
	public String readLineToGetProcessIDAndThreadID(String logFileName,String componentName,String taskID) throws IOException {
		
		String nameTag = "[readLineToGetProcessIDAndThreadID] :";
		String processID_ThreadID_str = null;
		String processID ="",threadID="";
		File file = new File(logFileName);
		BufferedReader reader = null;
		// Opened before the try, so a missing file throws without reaching finally. Once it is
		// open, finally always closes it.
		reader = new BufferedReader(new FileReader(file));
		try {
		String strLine = "";
		if ((strLine = reader.readLine()) != null) {

			System.out
					.println(entity + ":" + reportingName + ":" + nameTag + "Log file first line =====> " + strLine);
			
			if(strLine.indexOf(componentName) > -1){
				String valStr = strLine.substring(strLine.indexOf(componentName));
			 
				System.out.println(entity + ":" + reportingName + ":" + nameTag
						+ "Log file first line after substring =====> "
						+ valStr);
				StringTokenizer st = new StringTokenizer(valStr, " ");

				if (st.countTokens() >= 4) {
					
					String componetName = st.nextToken();
					
					String taskIDToken = st.nextToken();
					
					processID = st.nextToken();
					threadID = st.nextToken();
					
					if(!componetName.equalsIgnoreCase(componentName)){
						System.out.println(entity + ":" + reportingName + ":" + nameTag
								+ "compName not matched to tokenize    =====> "
								+ componetName);
					}
					if(!taskIDToken.equalsIgnoreCase(taskID)){
						System.out.println(entity + ":" + reportingName + ":" + nameTag
								+ "taskID not matched to tokenize    =====> "
								+ taskIDToken);
					}
					
					processID_ThreadID_str = processID+":"+threadID;
					System.out.println(entity + ":" + reportingName + ":" + nameTag
							+ "Finally collect  [ProcessID:ThreadID]   =====> "
							+ processID_ThreadID_str);
				}else {
					System.out.println(entity + ":" + reportingName + ":" + nameTag
							+ "Log file not contains the required information to tokenize    =====> "
							+ strLine);
				}
			
			}else {
				 System.out.println(entity+":"+reportingName+":"+nameTag +"Log file first line not contains the required information   =====> "+strLine);
			}
		}
		} finally {
			reader.close();
		}
		
		return processID_ThreadID_str;

	}
	/**
	 * Runs a single collection pass with command-line parameters and an empty previous-measures
	 * table.
	 */
	public static void main(String args[]) {
		SiebelTasksTest st = new SiebelTasksTest(args);

		Hashtable s = new Hashtable();
		st.computeMeasures(s);

	}
}
