/*
 * Runs one pass of automated session clean-up on a background thread. It reads session rows from
 * EgCtxUsers, parses each into user, session name, id, state and idle time, and then acts on the
 * rows that pass thresholds held by the CtxXcXASessionTest it was given. A disconnected session
 * can be logged off, an idle active session can have its memory trimmed, and either kind can have
 * its process priority lowered. Script output is gathered into four line lists and a status, which
 * run stores in automtnClnupDetails before setting curThreadStatus to COMPLETED. Two static maps
 * on CtxXcXASessionTest, keyed by session id and by user name, keep a session or user from being
 * acted on twice across passes.
 */
package unnamed;

import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

class CitrixSessionAutomationThread extends Thread
{
	/**
	 * Tag passed as the class part of every debug line; it stays fixed whatever the thread is
	 * named.
	 */
	private static final String className = "CitrixSessionAutomationThread";
	/**
	 * Set from the constructor argument; when true, parsed values, commands and script output are
	 * printed.
	 */
	private boolean isDebug = false;
	private boolean isDebug_methodEntryExit = false;
	
	/**
	 * Supplies every flag, action name, timeout, size and ignore list that performAutomation
	 * reads; it is never null-checked, so it must be non-null before start.
	 */
	private CtxXcXASessionTest ctrxSessionTest = null;
	/**
	 * Keyed by "user~sessionname~id" and used only when showMgrTime is set, it holds the first
	 * time this thread object saw each session, and that time replaces the parsed logon value.
	 */
	private Hashtable showMgrTimeHash = new Hashtable();

	private com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	/**
	 * Set to "query user" in the constructor and used only as the lookup key for the localized
	 * header and state words.
	 */
	private String cmd = null;
	/**
	 * The four search fields hold localized header and state words, filled at the start of
	 * performAutomation; each comparison also accepts the English literal.
	 */
	private String searchUsername = null;
	private String searchSessionname = null;
	private String searchActive = null;
	private String searchDisc = null;
	/**
	 * Package-visible status: null before run, RUNNING while performAutomation works, COMPLETED
	 * after it returns.
	 */
	String curThreadStatus = null;
	/**
	 * Empty until run finishes, then replaced by performAutomation's map. That map holds the four
	 * line lists and "automationstatus", or no keys at all if an exception was caught.
	 */
	Map automtnClnupDetails = new HashMap();
	/**
	 * Field initializers run before the constructor body, so this captures the name the thread has
	 * at construction; a later setName does not change the logged name.
	 */
	private String threadName = this.getName();
	
	public CitrixSessionAutomationThread(
			CtxXcXASessionTest ctrxSessionTest, 
			boolean isDebug, 
			boolean isDebug_methodEntryExit) 
	{
		cmd = "query user";
		String methodName = "CitrixSessionAutomationThread";
    	// Inside the constructor the parameters shadow the fields, so these checks read the
    	// arguments even though the fields are only assigned below.
    	if (isDebug_methodEntryExit) 
	    {
    		logForDebug("DEBUG", className, methodName, "Entered", null);
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Entered", null);
	    }
		if (isDebug) 
		{
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, 
					"ctrxSesnTest: " + ctrxSessionTest + 
					" ,isDebug: " + isDebug +
					" ,isDebug_methodEntryExit: " + isDebug_methodEntryExit, null);
		}
		this.ctrxSessionTest = ctrxSessionTest;
        this.isDebug = isDebug;
        this.isDebug_methodEntryExit = isDebug_methodEntryExit;
        
    	if (this.isDebug_methodEntryExit) 
    	{
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Exited", null);
    		logForDebug("DEBUG", className, methodName, "Exited", null);
	    }
	}
	
	public void run() 
	{
		String methodName = "run";
    	if (this.isDebug_methodEntryExit) 
	    {
    		logForDebug("DEBUG", className, methodName, "Entered", null);
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Entered", null);
	    }
		// performAutomation catches Exception itself, so the COMPLETED step below is still reached
		// after a failed pass.
		curThreadStatus = "RUNNING";
		automtnClnupDetails = performAutomation();
		curThreadStatus = "COMPLETED";
		if (this.isDebug) 
		{
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "automtnClnupDetails: " + automtnClnupDetails, null);
		}
    	if (this.isDebug_methodEntryExit) 
    	{
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Exited", null);
    		logForDebug("DEBUG", className, methodName, "Exited", null);
	    }
	}
	
	private HashMap performAutomation() 
	{
		String methodName = "performAutomation";
    	if (this.isDebug_methodEntryExit) 
	    {
    		logForDebug("DEBUG", className, methodName, "Entered", null);
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Entered", null);
	    }
    	
    	// Filled only at the end of the try block, so an exception anywhere inside leaves this map
    	// empty.
    	HashMap cleanedUpDetails = new HashMap();
		try
		{
			// Lines are kept apart by the kind of session acted on (idle or disconnected) and by
			// stream (output or error); the error lists alone decide FAILED.
			ArrayList outStrmOfIdleSsnActns = new ArrayList();
			ArrayList outStrmOfDisconSsnActns = new ArrayList();
			ArrayList errStrmOfIdleSsnActns = new ArrayList();
			ArrayList errStrmOfDisconSsnActns = new ArrayList();
			
			String automationstatus = "";
			
			searchUsername = EgLangInfo.getAgentCommandSearch(cmd, "USERNAME");
			searchSessionname = EgLangInfo.getAgentCommandSearch(cmd, "SESSIONNAME");
			searchActive = EgLangInfo.getAgentCommandSearch(cmd, "Active");
			searchDisc = EgLangInfo.getAgentCommandSearch(cmd, "Disc");
			EgUtilities egUtils = EgUtilities.createInstance();

			// Each element of getLines is cast to String and treated as one text row of the
			// session table.
			EgCtxUsers egCtxUsersObj = new EgCtxUsers();
			egCtxUsersObj.execute();
			ArrayList userList = egCtxUsersObj.getLines();
			
			if (this.isDebug) 
			{
				logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "userList: " + userList, null);
			}
	
			if (userList != null && userList.size() > 0) 
			{
				String username=null, username1=null, sessnId=null, state=null, idleTimeVal=null, logon=null, logon1=null, logon2=null;
				// Becomes true once a header row with a session-name column is seen and stays true
				// for all later rows, so it affects how the rows after the header are split.
				boolean sesnNameFound = false;
				for (int i = 0; i < userList.size(); i++)  
				{
					String curntLine = ((String) userList.get(i)).trim();
					if (this.isDebug) 
					{
						logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "curntLine: " + curntLine, null);
					}
					
					// Header rows, localized or English, only set the flag and are never parsed as
					// sessions.
					if (curntLine.startsWith(searchUsername) || curntLine.startsWith("USERNAME")) 
					{
						if (curntLine.indexOf(searchSessionname) >= 0 || curntLine.indexOf("SESSIONNAME") >= 0)
						{
							sesnNameFound = true;
						}
						continue;
					}

					// Any row whose session name contains rdp-tcp# (found after the user name, so
					// index > 0) is skipped. The sample rows below therefore never reach the
					// tokenizer; only other session names, or rows with none, go on.
					if (curntLine.toLowerCase().indexOf("rdp-tcp#") > 0) 
					{
						continue;
					}
	
					// Tokens are split on whitespace, so a 12-hour logon time gives one token more
					// ("7:56" and "PM") than a 24-hour one.
					StringTokenizer st = new StringTokenizer(curntLine);
					//sampleQueryUserOutput :
					//	USERNAME              SESSIONNAME        ID  STATE   IDLE TIME  LOGON TIME
					//	>administrator         rdp-tcp#0           0  Active          .  10/17/2012 5:44 AM
                                        //        administrator         rdp-tcp#0           0  Active        19+03:56  10/17/2012 5:44 AM
					//	admin                  rdp-tcp#1           1  Disc          1+22:03  1/3/2013  7:56 PM	
					int tokensCount = st.countTokens();
					username = st.nextToken();
					
					//If the user name is long, the line wont have session name, hence adding "NONE" as session name
					if (sesnNameFound == false && curntLine.indexOf("#") == -1) 
					{
						// Without a session-name header and without a '#', the row is taken to
						// have no session-name column.
						username1 = "NONE";
					} 
					else 
					{
						//practical end of session name is 7 tokens :
						int sessionnamenotavailabletokens = 6;
						// A full row with a session name has 7 tokens, or 8 with AM/PM. For
						// example, "user1 ica-cgp#3 2 Active 5 1/3/2013 7:56 PM" has 8 tokens,
						// above the limit of 7, so "ica-cgp#3" becomes the session name. "longname
						// 2 Disc 1+22:03 1/3/2013 7:56 PM" has 7 tokens, not above 7, so the
						// session name is NONE.
						if (curntLine.toLowerCase().endsWith("am") || curntLine.toLowerCase().endsWith("pm")) 
						{
							sessionnamenotavailabletokens = 7;
						}
						if (tokensCount <= sessionnamenotavailabletokens)
						{
							username1 = "NONE";
						}
						else 
						{
							username1 = st.nextToken();
						}
					}
					
					// A leading '>' is stripped from the user name, so the priority map and the
					// script argument get the bare name.
					if(username.startsWith(">")){
					 username=username.substring(1).trim();
					}

					// Rows with fewer than five tokens left (id, state, idle, logon date, logon
					// time) are skipped with no action. In the 8-token example, "2 Active 5
					// 1/3/2013 7:56 PM" leaves six tokens: id 2, state Active, idle 5, and logon2
					// becomes "7:56 PM".
					if(st.countTokens()>=5){
						sessnId = st.nextToken();
						state = st.nextToken();
						idleTimeVal = st.nextToken();
						logon = st.nextToken();
						logon1 = st.nextToken();
						if (st.hasMoreTokens()) 
						{
							logon2 = logon1 + " " + st.nextToken();
						}
	
						// For example "user1~ica-cgp#3~2", so the same user in another session or
						// with another id counts as a different entry.
						String hashkey = username + '~' +username1 + '~' + sessnId;
					if (ctrxSessionTest.showMgrTime) 
						{
							if (!(showMgrTimeHash.containsKey(hashkey))) 
							{
								logon = dateInfo.egetDateUS();
								showMgrTimeHash.put(hashkey, logon);
							} 
							else 
							{
								logon = (String) showMgrTimeHash.get(hashkey);
							}
						}
					if (isDebug) 
					{
						logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "username: " + username
								+ " , sessnId: " + sessnId + " , state: " + state + " , idleTimeVal: " + idleTimeVal + " , logon: " + logon, null);
					}
						
						// The idle time is parsed only when at least one action kind is on; with
						// both off the row is just logged.
						if (ctrxSessionTest.isAutomatedActionOnIdleSessions 
								|| ctrxSessionTest.isAutomatedActionOnDiscSession) 
						{
							int idleTimeInMins = getIdleTimeInMins(idleTimeVal);
							
							//Disconnected session is logged off
							if(ctrxSessionTest.isAutomatedActionOnDiscSession 
									&& ctrxSessionTest.disconnSessionActions.equals("Logoff") 
									&& (state.equalsIgnoreCase(searchDisc) || state.equalsIgnoreCase("disc")) 
									&& idleTimeInMins >= ctrxSessionTest.discSessionTimeoutInMin) 
							{
								// Logoff runs only when disconnected-session action is on, the
								// action equals "Logoff" exactly (case-sensitive), the state is
								// disconnected, and the idle minutes reach
								// discSessionTimeoutInMin. A two-element result is read as output
								// lines, then error lines; any other shape adds nothing.
								String commandToExecute = "logoff.exe /V " + sessnId;
								ArrayList cmdOutput = egUtils.getExecOutputLines(commandToExecute);
								if (this.isDebug) 
								{
									logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "commandToExecute: " + commandToExecute, null);
									logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "cmdOutput: " + cmdOutput, null);
								}
								
						        if(cmdOutput != null && cmdOutput.size() == 2)
				        		{
						        	ArrayList outStrm = (ArrayList)cmdOutput.get(0);
						        	ArrayList errStrm = (ArrayList)cmdOutput.get(1);
						        	if(outStrm != null && outStrm.size() > 0)
						        	{
						        		outStrmOfDisconSsnActns.addAll(outStrm);
						        	}
						        	if(errStrm != null && errStrm.size() > 0)
						        	{
						        		errStrmOfDisconSsnActns.addAll(errStrm);
						        	}
				        		}
							}
							
							/* Reduce memory (Idle) users session systems' memory */
							if(CtxXcXASessionTest.memoryChngdUsrSsns.get(sessnId) == null 
									&& ctrxSessionTest.isAutomatedActionOnIdleSessions
									&& ctrxSessionTest.idleSessionActions.indexOf("Reduce") > -1 
									&& (state.equalsIgnoreCase(searchActive) || state.equalsIgnoreCase("active")) 
									&& idleTimeInMins >= ctrxSessionTest.idleSsnTimeoutInMin)
							{
								// Memory trimming needs a session id not yet in
								// memoryChngdUsrSsns, an idle action containing "Reduce", an
								// Active state, and idle minutes at or above idleSsnTimeoutInMin.
								// The -excludedProcesses argument is added unless
								// processesToIgnore is "none" in any case.
								String memoryCommand = EgInstallInfo.getInstallDir() + "/lib/" + "reduceMemory.ps1" + " -trimToMB " + ctrxSessionTest.maxWorkingSetInMB + " -id " + sessnId;
								if(!"none".equalsIgnoreCase(ctrxSessionTest.processesToIgnore))
								{
									memoryCommand = EgInstallInfo.getInstallDir() + "/lib/" + "reduceMemory.ps1" + " -trimToMB " + ctrxSessionTest.maxWorkingSetInMB + " -id " + sessnId + " -excludedProcesses '" + ctrxSessionTest.processesToIgnore + "'";
								}	
								
								
								String executionPolicy = "ByPass" ;
								if (EgMainAgent.isPSSignedScriptEnabled) {
									executionPolicy = "RemoteSigned" ;
									// With signed scripts on, the command is rebuilt from scratch,
									// so both earlier choices are overwritten by the
									// PSSignedScripts path.
									memoryCommand = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/" + "reduceMemory.ps1" + " -trimToMB " + ctrxSessionTest.maxWorkingSetInMB + " -id " + sessnId ;
									if (!"none".equalsIgnoreCase(ctrxSessionTest.processesToIgnore) ) {
										memoryCommand = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/" + "reduceMemory.ps1" + " -trimToMB " + ctrxSessionTest.maxWorkingSetInMB + " -id " + sessnId + " -excludedProcesses '" + ctrxSessionTest.processesToIgnore + "'";
										}
								}
								
								// The script call is wrapped in double quotes as one -command
								// argument to powershell.exe, started through RunCmdInSession.exe
								// with the session id.
								String commandString = EgInstallInfo.getInstallDir() + "/lib/RunCmdInSession.exe 1 " + sessnId + " powershell.exe -InputFormat none -ExecutionPolicy " + executionPolicy +" -command ";
								String cmdToExecute  = commandString + "\"" + memoryCommand + "\"";
								ArrayList pssOutputRaw =  egUtils.getExecOutputLines(cmdToExecute);
								if(this.isDebug) 
								{
									logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "memoryCommand: " + cmdToExecute, null);
									logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "pssOutput: " + pssOutputRaw, null);
								}
								
								if(pssOutputRaw != null && pssOutputRaw.size() == 2)
				        		{
									// Script lines starting with "failed" or "no process" are
									// moved to the error list here before being sorted into the
									// idle lists.
									ArrayList categorizedOutput = getCtgrzdPssOutpt(pssOutputRaw);
									
									if(categorizedOutput != null && categorizedOutput.size() == 2) 
									{
										ArrayList outStrm = (ArrayList)categorizedOutput.get(0);
										ArrayList errStrm = (ArrayList)categorizedOutput.get(1);
										if(outStrm != null && outStrm.size() > 0)
										{
											outStrmOfIdleSsnActns.addAll(outStrm);
										}
										if(errStrm != null && errStrm.size() > 0)
										{
											errStrmOfIdleSsnActns.addAll(errStrm);
										}
										// The id is recorded whenever a two-list result came back,
										// even if it held error lines, so that session is not
										// trimmed again until the entry is removed below.
										CtxXcXASessionTest.memoryChngdUsrSsns.put(sessnId, sessnId);
									}
				        		}
							}
							
							//if a memory changed session becomes active again, remove its entry from memoryChngdUsrSsns
							if(idleTimeInMins < ctrxSessionTest.idleSsnTimeoutInMin 
									&& (state.equalsIgnoreCase(searchActive) || state.equalsIgnoreCase("active"))
									&& CtxXcXASessionTest.memoryChngdUsrSsns.get(sessnId) != null) 
							{
								// An Active session whose idle time has dropped below the limit
								// loses its mark, so it can be trimmed again the next time it goes
								// idle.
								CtxXcXASessionTest.memoryChngdUsrSsns.remove(sessnId);
							}
							
							/* Change the Priority of Users Idle/Disconnected sessions */
							if (CtxXcXASessionTest.priorityChangedUsers.get(username) == null && (
									//In case of Idle Sessions, it has crossed the time limit and Idle session tracking is enabled
									(ctrxSessionTest.isAutomatedActionOnIdleSessions 
											&& (state.equalsIgnoreCase(searchActive) || state.equalsIgnoreCase("active")) //is Active
											&& ctrxSessionTest.idleSessionActions.indexOf("Change") > -1 //Idle Session track action is "Change Priority"
											&& idleTimeInMins >= ctrxSessionTest.idleSsnTimeoutInMin)	//Idle time crossed the limit
										|| 
									//In case of Disconnected Sessions, Disconnected session tracking is enabled
									(ctrxSessionTest.isAutomatedActionOnDiscSession 
											&& (state.equalsIgnoreCase(searchDisc) || state.equalsIgnoreCase("Disc")) //is Disconnected
											&& ctrxSessionTest.disconnSessionActions.indexOf("Change") > -1 //Disc Session track action is "Change Priority"
											&& idleTimeInMins >= ctrxSessionTest.discSessionTimeoutInMin	//Disc time crossed the limit
										)
									)//if condition ends												
								)
							{
								// Priority change is keyed by user name, not session id, so one
								// change covers all of a user's sessions; this class only adds to
								// that map. The user name goes through quotePSArgument, while
								// processesToIgnore is placed inside single quotes as given.
								String commandToExecute = EgInstallInfo.getInstallDir() + "/lib/" + "reducePriority.ps1" + " -SessionID "+ sessnId + " -UserName " + quotePSArgument(username) + " -SessionState Active -idleTimeInMinutes " + idleTimeInMins + " -PriorityToChange BelowNormal";
								if(!"none".equalsIgnoreCase(ctrxSessionTest.processesToIgnore))
								{
									commandToExecute = EgInstallInfo.getInstallDir() + "/lib/" + "reducePriority.ps1" + " -SessionID "+ sessnId + " -UserName " + quotePSArgument(username) + " -SessionState Active -idleTimeInMinutes " + idleTimeInMins + " -PriorityToChange BelowNormal -ProcessesToIgnore '" + ctrxSessionTest.processesToIgnore + "'";
								}
								if (EgMainAgent.isPSSignedScriptEnabled) {
									commandToExecute = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/" + "reducePriority.ps1" + " -SessionID "+ sessnId + " -UserName " + quotePSArgument(username) + " -SessionState Active -idleTimeInMinutes " + idleTimeInMins + " -PriorityToChange BelowNormal";
									if(!"none".equalsIgnoreCase(ctrxSessionTest.processesToIgnore))
									{
										commandToExecute = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/" + "reducePriority.ps1" + " -SessionID "+ sessnId + " -UserName " + quotePSArgument(username) + " -SessionState Active -idleTimeInMinutes " + idleTimeInMins + " -PriorityToChange BelowNormal -ProcessesToIgnore '" + ctrxSessionTest.processesToIgnore + "'";
									}
								}
								// The signed-script flag only picks the script path here; it is
								// not passed as an execution-policy setting as in the memory
								// command.
								ArrayList pssOutput = egUtils.getExecOutputLinesForPSCommand(commandToExecute);
								if (this.isDebug) 
								{
									logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "commandToExecute: " + commandToExecute, null);
									logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "pssOutput: " + pssOutput, null);
								}
								if(pssOutput != null && pssOutput.size() == 2)
				        		{
						        	ArrayList outStrm = (ArrayList)pssOutput.get(0);
						        	ArrayList errStrm = (ArrayList)pssOutput.get(1);
						        	if(outStrm != null && outStrm.size() > 0)
						        	{
						        		// This test is case-sensitive, unlike the equalsIgnoreCase
						        		// checks above, so only "Disc" exactly or the exact
						        		// localized word sends lines to the disconnected lists;
						        		// all other states go to the idle lists.
						        		if (state.equals(searchDisc) || state.equals("Disc")) 
										{
											outStrmOfDisconSsnActns.addAll(outStrm);
										} 
						        		else 
						        		{
											outStrmOfIdleSsnActns.addAll(outStrm);
										}
						        		
						        	}
						        	if(errStrm != null && errStrm.size() > 0)
						        	{
						        		if (state.equals(searchDisc) || state.equals("Disc")) 
										{
											errStrmOfDisconSsnActns.addAll(errStrm);
										} 
						        		else 
						        		{
											errStrmOfIdleSsnActns.addAll(errStrm);
										}						        		
						        	}
						        	// The user is recorded once a two-list result returns, whether
						        	// or not it held errors.
						        	CtxXcXASessionTest.priorityChangedUsers.put(username, username);
				        		}
							}						
						}
					}	
				} //for ends
			}
	
			// A placeholder goes only into an output list, so every output list in the result has
			// at least one line, and the status below is not changed.
			if (outStrmOfIdleSsnActns.size() == 0 && errStrmOfIdleSsnActns.size() == 0) 
			{
				if (ctrxSessionTest.isAutomatedActionOnIdleSessions) 
				{
					outStrmOfIdleSsnActns.add("No user sessions crossed the configured time limit.");
				}
				else 
				{
					outStrmOfIdleSsnActns.add("Idle session action is not enabled.");
				}
			}

			if (outStrmOfDisconSsnActns.size() == 0 && errStrmOfDisconSsnActns.size() == 0) 
			{
				if (ctrxSessionTest.isAutomatedActionOnDiscSession) 
				{
					outStrmOfDisconSsnActns.add("No user sessions crossed the configured time limit.");
				}
				else 
				{
					outStrmOfDisconSsnActns.add("Disconnected session action is not enabled.");
				}
			}
			
			// Any error line from either action kind makes the whole pass FAILED; output lines
			// never do.
			if (errStrmOfIdleSsnActns.size() > 0 || errStrmOfDisconSsnActns.size() > 0) 
			{
				automationstatus = "FAILED";
			} 
			else 
			{
				automationstatus = "COMPLETED";
			}
			// These five keys are what run stores in automtnClnupDetails.
			cleanedUpDetails.put("outStrmOfIdleSsnActns", outStrmOfIdleSsnActns);
			cleanedUpDetails.put("outStrmOfDisconSsnActns", outStrmOfDisconSsnActns);
			cleanedUpDetails.put("errStrmOfIdleSsnActns", errStrmOfIdleSsnActns);
			cleanedUpDetails.put("errStrmOfDisconSsnActns", errStrmOfDisconSsnActns);
			cleanedUpDetails.put("automationstatus", automationstatus);
		}
		catch (Exception e) 
		{
    		// The exception is printed only in debug mode; otherwise the empty map is returned
    		// with no trace.
    		if (this.isDebug) 
    		{
    			logForDebug("EXCEPTION", className, methodName + " , Thread Name : " + threadName, e.getMessage(), e);
    		}
		}
		
		if (this.isDebug) 
		{
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "CtxXcXASessionTest.priorityChangedUsers: " 
					+ CtxXcXASessionTest.priorityChangedUsers, null);
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "CtxXcXASessionTest.memoryChngdUsrSsns: " 
					+ CtxXcXASessionTest.memoryChngdUsrSsns, null);
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "cleanedUpDetails: " + cleanedUpDetails, null);
		}
    	if (this.isDebug_methodEntryExit) 
    	{
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Exited", null);
    		logForDebug("DEBUG", className, methodName, "Exited", null);
	    }
		return cleanedUpDetails;
	}
	
	/**
	 * Turns a query-user idle column into minutes; any parse failure or null input gives 0, since
	 * the result is assigned only after all parsing succeeds.
	 */
	private int getIdleTimeInMins(String idleTimeVal)
	{
		String methodName = "getIdleTimeInMins";
    	if (this.isDebug_methodEntryExit) 
    	{
    		logForDebug("DEBUG", className, methodName, "Entered", null);
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Entered", null);
    	}
    	if (this.isDebug) 
    	{
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "idleTimeVal: " + idleTimeVal, null);
    	}
    	int idleTimeInMins = 0;
    	try
    	{
    		// A dot anywhere (the "." shown for no idle time) or "none" means 0 minutes.
    		if (idleTimeVal.indexOf(".") > -1 || idleTimeVal.equalsIgnoreCase("none")) 
    		{
    			idleTimeInMins = 0;
    		} 
    		else 
    		{
    			int dayIndex = -1;
    			int hourIndex = -1;
    			if (idleTimeVal.indexOf("+") > -1) 
    			{
    				dayIndex = idleTimeVal.indexOf("+");
    				hourIndex = idleTimeVal.indexOf(":");
    				if (dayIndex > -1 && hourIndex > -1) 
    				{
    					String days = idleTimeVal.substring(0, dayIndex);
    					String hours = idleTimeVal.substring(dayIndex+1,hourIndex);
    					String mins = idleTimeVal.substring(hourIndex+1);
    					int numOfDays = Integer.parseInt(days);
    					int numOfHours = Integer.parseInt(hours);
    					int numOfMins = Integer.parseInt(mins);
    					// "D+H:MM", for example "1+22:03", gives 1*24*60 + 22*60 + 3 = 1440 + 1320
    					// + 3 = 2763. If ':' is absent, the result stays 0.
    					idleTimeInMins = idleTimeInMins+numOfDays*24*60+numOfHours*60+numOfMins;
    				}
    			} 
    			else
    			{
    				// "H:MM", for example "3:15", gives 3*60 + 15 = 195.
    				if (idleTimeVal.indexOf(":") > -1) 
    				{
    					hourIndex = idleTimeVal.indexOf(":");
    					if (hourIndex > -1) 
    					{
    						String hours = idleTimeVal.substring(0, hourIndex);
    						String mins = idleTimeVal.substring(hourIndex+1);
    						int numOfHours = Integer.parseInt(hours);
    						int numOfMins = Integer.parseInt(mins);
    						idleTimeInMins = idleTimeInMins+numOfHours*60+numOfMins;
    					}
    				} 
    				else 
    				{
    					// A plain number is already minutes, for example "45" gives 45; any other
    					// text throws and leaves 0.
    					int numOfMins = Integer.parseInt(idleTimeVal);
    					idleTimeInMins = numOfMins;
    				}
    			}
    		}
    	}
    	catch (Exception e) 
    	{
    		if (this.isDebug) 
    		{
    			logForDebug("EXCEPTION", className, methodName + " , Thread Name : " + threadName, e.getMessage(), e);
    		}
		}
    	if (this.isDebug) 
    	{
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "idleTimeInMins: " + idleTimeInMins, null);
    	}
    	if (this.isDebug_methodEntryExit) 
    	{
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Exited", null);
    		logForDebug("DEBUG", className, methodName, "Exited", null);
	    }
		return idleTimeInMins;
	}
	
	/**
	 * Takes a two-element [output lines, error lines] result and returns [clean output, errors],
	 * or an empty list when the input is null or has another size. The caller's size check then
	 * drops it.
	 */
	private ArrayList getCtgrzdPssOutpt(ArrayList pssOtptRaw)
	{
		String methodName = "getCtgrzdPssOutpt";
    	if (this.isDebug_methodEntryExit) 
    	{
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Entered", null);
    		logForDebug("DEBUG", className, methodName, "Entered", null);
    	}
    	if (this.isDebug) 
    	{
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "pssOtptRaw: " + pssOtptRaw, null);
    	}
    	ArrayList categorizedOutput = new ArrayList();
    	
		try
		{
			if (pssOtptRaw != null && pssOtptRaw.size() == 2)
			{
				ArrayList pssOutput = new ArrayList();
				ArrayList outStrm = (ArrayList)pssOtptRaw.get(0);
				ArrayList errStrm = (ArrayList)pssOtptRaw.get(1);
				// The moved lines are appended to the input's own error list when it has one, so
				// the raw result changes as well.
				if(errStrm == null) 
				{
					errStrm = new ArrayList();
				}
				if(outStrm != null)
				{
					for(int j=0;j<outStrm.size();j++)
					{
						String curLine = (String)outStrm.get(j);
						if(curLine != null && curLine.trim().length() > 0)
						{
							// Blank lines are dropped, and lines starting with "failed" or "no
							// process" (any case) count as errors even though they arrived on the
							// output stream.
							if(curLine.toLowerCase().startsWith("failed") 
									|| curLine.toLowerCase().startsWith("no process"))
							{
								errStrm.add(curLine);
							}
							else
							{
								pssOutput.add(curLine);
							}
						}
					}
				}
				categorizedOutput.add(pssOutput);
				categorizedOutput.add(errStrm);
			}
		}
		catch (Exception e) 
    	{
    		if (this.isDebug) 
    		{
    			logForDebug("EXCEPTION", className, methodName + " , Thread Name : " + threadName, e.getMessage(), e);
    		}
		}

    	if (this.isDebug) 
    	{
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "pssOutput: " + categorizedOutput, null);
    	}
    	if (this.isDebug_methodEntryExit) 
    	{
    		logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Exited", null);
    		logForDebug("DEBUG", className, methodName, "Exited", null);
	    }
		return categorizedOutput;
	}

	
	private static String quotePSArgument(String value)
	{
		// Wraps the value in single quotes and doubles every single-quote character, including the
		// typographic ones, since PowerShell treats those as quote marks too; "$0$0" repeats the
		// matched character. For example, O'Brien becomes 'O''Brien'. A null value throws.
		return "'" + value.replaceAll("['\u2018\u2019\u201A\u201B]", "$0$0") + "'";
	}

	/**
	 * Prints one line to stdout and, for a throwable, the stack trace to stderr; its own failures
	 * are printed and never rethrown.
	 */
	private static void logForDebug(String levelToLog, String className, String methodName, String message, Throwable t)
	{
		try 
		{
			String logStatement = null;
			// A new formatter per call means no SimpleDateFormat instance is shared between
			// threads.
			String dateStr = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss.SSS").format(new Date());
			if (t == null) 
			{
				logStatement = dateStr + " : " + levelToLog + " : " + className + ": " + methodName + " : " + message;
				System.out.println(logStatement);
			} 
			else 
			{
				// When a throwable is given, the level becomes EXCEPTION and the message argument
				// is replaced by the throwable's message.
				logStatement = dateStr + " : " + "EXCEPTION" + " : " + className + ": " + methodName + " : " + t.getMessage();
				System.out.println(logStatement);
				t.printStackTrace(System.err);
			}
		} 
		catch (Exception exp) 
		{
			exp.printStackTrace(System.err);
		}
	}
}
