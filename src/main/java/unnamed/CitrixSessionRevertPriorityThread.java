/*
 * Runs as a background thread that, every 30 seconds until the static
 * `CtxXcXASessionTest.stopRvrtPriorityThread` flag is set, tries to revert users recorded in the
 * shared static `CtxXcXASessionTest.priorityChangedUsers` map. Each pass reads session lines from
 * `EgCtxUsers` and parses each user's session ID, state and idle time. For users in the map whose
 * session is active or disconnected and idle for less than the owning test's timeouts, it runs
 * `reducePriority.ps1` with `SessionState Active` and idle time 0. A user leaves the map only when
 * the script returns exactly two output lines, so failed attempts are retried on the next pass.
 */
package unnamed;

import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

class CitrixSessionRevertPriorityThread extends Thread{
	private static final String className = "CitrixSessionRevertPriorityThread";
	private boolean isDebug = false;
	private boolean isDebug_methodEntryExit = false;
	private CtxXcXASessionTest ctxXcXASessionTest = null;
	/**
	 * Header and state words looked up through `EgLangInfo` for the `query user` command; every
	 * comparison also accepts the English literal, so both forms match.
	 */
	private String searchUsername = null;
	private String searchSessionname = null;
	private String searchActive = null;
	private String searchDisc = null;
	private String cmd = "query user";
	/**
	 * Captures the thread's name at construction time; it is used only to tag log lines.
	 */
	private String threadName = getName();
	
	/**
	 * Debug output here reads the parameters, not the fields, because the fields are assigned only
	 * after the logging.
	 */
	public CitrixSessionRevertPriorityThread(CtxXcXASessionTest ctxXcXASessionTest, boolean isDebug_methodEntryExit, boolean isDebug) {
		final String methodName = "CitrixSessionRevertPriorityThread";
		if(isDebug_methodEntryExit){
			logForDebug("DEBUG", className, methodName, "Entered", null);
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Entered", null);
		}
		if(isDebug){
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "ctxXcXASessionTest: "+ctxXcXASessionTest+" ,isDebug: "+isDebug+" ,isDebug_methodEntryExit: "+isDebug_methodEntryExit, null);
		}
		this.ctxXcXASessionTest = ctxXcXASessionTest;
		this.isDebug = isDebug;
		this.isDebug_methodEntryExit = isDebug_methodEntryExit;
		if(isDebug_methodEntryExit) {
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Exited", null);
			logForDebug("DEBUG", className, methodName, "Exited", null);
		}
	}

	public void run() {
		final String methodName = "run";
		if(isDebug_methodEntryExit) {
			logForDebug("DEBUG", className, methodName, "Entered", null);
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Entered", null);
		}
		if(isDebug){
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "CtxXcXASessionTest.priorityChangedUsers: "+CtxXcXASessionTest.priorityChangedUsers, null);
		}
		// The stop flag is checked only between passes, so stopping can take up to one sleep
		// interval plus one pass.
		while(!CtxXcXASessionTest.stopRvrtPriorityThread){
			revertPriority();
			try{
				// An interrupt is printed and ignored, so the loop keeps running until the flag is
				// set.
				Thread.sleep(30000L);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		if(isDebug_methodEntryExit){
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Exited", null);
			logForDebug("DEBUG", className, methodName, "Exited", null);
		}
	}

	/**
	 * Does nothing when the map is empty; otherwise it re-reads the search terms on every pass
	 * before parsing the session list.
	 */
	private void revertPriority(){
		final String methodName = "resetPriority";
		if(isDebug_methodEntryExit) {
			logForDebug("DEBUG", className, methodName, "Entered", null);
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Entered", null);
		}
		try{
			if(isDebug){
				logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "CtxXcXASessionTest.priorityChangedUsers: "+CtxXcXASessionTest.priorityChangedUsers, null);
			}
			if(CtxXcXASessionTest.priorityChangedUsers.size() > 0){
				this.searchUsername = EgLangInfo.getAgentCommandSearch(cmd, "USERNAME");
				this.searchSessionname = EgLangInfo.getAgentCommandSearch(cmd, "SESSIONNAME");
				this.searchActive = EgLangInfo.getAgentCommandSearch(cmd, "Active");
				this.searchDisc = EgLangInfo.getAgentCommandSearch(cmd, "Disc");
				EgUtilities egu = EgUtilities.createInstance();
				EgCtxUsers egCtxUsers = new EgCtxUsers();
				egCtxUsers.execute();
				ArrayList userList = egCtxUsers.getLines();
				if(isDebug){
					logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "userList: "+userList, null);
				}
				if(userList != null && userList.size() > 0){
					int userListSize = userList.size();
					String line = null;
					String username = null;
					String sessionid = null;
					String state = null;
					String idleTimeVal = "0";
					// set once a header line with a session name column has been seen
					boolean check_session = false;
					StringTokenizer st;
					String commandToExecute = null;
					int idleTimeInMinutes = 0;
					String command = null;
					ArrayList pssOutput = null;
					for(int l = 0; l < userListSize; l++){
						line = ((String) userList.get(l)).trim();
						// Header lines are skipped, but seeing a session-name column sets
						// `check_session` so that later lines are parsed with that column present.
						if(line.startsWith(searchUsername) || line.startsWith("USERNAME")){
							if (line.indexOf(searchSessionname) >= 0 || line.indexOf("SESSIONNAME") >= 0) {
								check_session = true;
							}
							continue;
						}
						else if(line.toLowerCase().indexOf("rdp-tcp#") > 0){		
							continue;
						}
						st = new StringTokenizer(line);
						int tokens = st.countTokens();
						username = st.nextToken();
						// Consumes the session-name token only when the line has enough columns.
						// For example, `user2 3 Disc 1+02:05 <date> <time> AM` has 7 tokens, which
						// is not more than 7, so nothing is consumed and the remaining tokens
						// start at the ID.
						if(check_session || line.indexOf("#") != -1){
							if (line.toLowerCase().endsWith("am") || line.toLowerCase().endsWith("pm")) {
								if (tokens > 7) {
									sessionid = st.nextToken();
								} else {
									sessionid = "NONE";
								}
							} else if (tokens > 6) {
								sessionid = st.nextToken();
							} else {
								sessionid = "NONE";
							}
						} else {
							sessionid = "NONE";
						}
						if(username.startsWith(">")){
							username = username.substring(1).trim();
						}
						// With at least 5 tokens left, the next three are taken as ID, state and
						// idle time. In the example above these are 3, Disc and 1+02:05.
						if(st.countTokens() >= 5){
							sessionid = st.nextToken();
							state = st.nextToken();
							idleTimeVal = st.nextToken();	
							if(isDebug){
								logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "username: "+username+" , sessionId: "+sessionid+" , state: "+state+" , idleTimeVal: "+idleTimeVal, null);
							}
							// Only users already present in the shared map are considered; every
							// other session is left alone.
							if(CtxXcXASessionTest.priorityChangedUsers.get(username) != null){
								idleTimeInMinutes = 0;
								idleTimeInMinutes = getIdleTime(idleTimeVal);
								// Active sessions are compared with `idleSsnTimeoutInMin` and
								// disconnected ones with `discSessionTimeoutInMin`. The localized
								// disconnected word is matched case-sensitively, while the English
								// words are matched ignoring case.
								if(((state.trim().equalsIgnoreCase(searchActive) || state.trim().equalsIgnoreCase("active")) && idleTimeInMinutes < ctxXcXASessionTest.idleSsnTimeoutInMin)
										|| (idleTimeInMinutes < ctxXcXASessionTest.discSessionTimeoutInMin && (state.equals(searchDisc) || state.equalsIgnoreCase("disc")))){
									command =  EgInstallInfo.getInstallDir() + "/lib/" + "reducePriority.ps1";
									commandToExecute = command + " -SessionID "+quotePSArgument(sessionid)+" -UserName "+quotePSArgument(username)+" -SessionState Active -idleTimeInMinutes 0";
									// When signed scripts are enabled, the script path switches to
									// the `PSSignedScripts` copy and the same arguments are used.
									if(EgMainAgent.isPSSignedScriptEnabled)
									{
										command =  EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/" + "reducePriority.ps1";
										commandToExecute = command + " -SessionID "+quotePSArgument(sessionid)+" -UserName "+quotePSArgument(username)+" -SessionState Active -idleTimeInMinutes 0";
									}
									pssOutput = egu.getExecOutputLinesForPSCommand(commandToExecute);
									if(isDebug){
										logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "commandToExecute: "+commandToExecute, null);
										logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "pssOutput: "+pssOutput, null);
									}
									// Only a two-line result counts as success; any other output
									// keeps the user in the map for the next pass.
									if(pssOutput != null && pssOutput.size() == 2){
										CtxXcXASessionTest.priorityChangedUsers.remove(username);
										if(isDebug){
											logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Priority reverted for the user: "+username, null);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch(Exception e) {
			// Any parsing or execution failure ends this pass silently unless debug is on; the
			// next pass starts over.
			if(isDebug){
				logForDebug("EXCEPTION", className, methodName + " , Thread Name : " + threadName, e.getMessage(), e);
			}
		}
		if(isDebug){
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "CtxXcXASessionTest.priorityChangedUsers: "+CtxXcXASessionTest.priorityChangedUsers, null);
		}
		if(isDebug_methodEntryExit) {
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Exited", null);
			logForDebug("DEBUG", className, methodName, "Exited", null);
		}
	}

	/**
	 * Wraps the value in single quotes, doubling the ASCII apostrophe and the four curly variants,
	 * which PowerShell also treats as single quotes. For example, `a'b` becomes `'a''b'` and null
	 * becomes `''`.
	 */
	private static String quotePSArgument(String value){
		if(value == null){
			return "''";
		}
		StringBuilder sb = new StringBuilder("'");
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if(c == '\'' || c == '\u2018' || c == '\u2019' || c == '\u201A' || c == '\u201B'){
				sb.append(c);
			}
			sb.append(c);
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * Converts `query user` idle text to minutes: `d+h:m` gives d*1440+h*60+m, `h:m` gives h*60+m,
	 * and a bare number is used as is. For example, `1+02:05` gives 1440+120+5 = 1565.
	 */
	private int getIdleTime(String idleTimeVal){
		final String methodName = "getIdleTimeInMins";
		if(isDebug_methodEntryExit) {
			logForDebug("DEBUG", className, methodName, "Entered", null);
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Entered", null);
		}
		if(isDebug){
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "idleTimeVal: "+idleTimeVal, null);
		}
		int idleTimeInMins = 0;
		try{
			int plusIndex = -1;
			int colonIndex = -1;
			String strDays = null;
			String strHours = null;
			String strMins = null;
			int iMins = 0;
			// A value containing a dot, or `none`, counts as 0 idle minutes.
			if(idleTimeVal.indexOf(".") <= -1 && !idleTimeVal.equalsIgnoreCase("none")){
				if(idleTimeVal.indexOf("+") > -1){
					plusIndex = idleTimeVal.indexOf("+");
					colonIndex = idleTimeVal.indexOf(":");
					if(plusIndex > -1 && colonIndex > -1){
						strDays = idleTimeVal.substring(0, plusIndex);
						strHours = idleTimeVal.substring(plusIndex+1, colonIndex);
						strMins = idleTimeVal.substring(colonIndex+1);
						iMins = 0;
						iMins += Integer.parseInt(strDays) * 24 * 60;
						iMins += Integer.parseInt(strHours) * 60;
						iMins += Integer.parseInt(strMins);
						idleTimeInMins = iMins;
					}
				}else if(idleTimeVal.indexOf(":") > -1){
					colonIndex = idleTimeVal.indexOf(":");
					if(colonIndex > -1){
						strHours = idleTimeVal.substring(0, colonIndex);
						strMins = idleTimeVal.substring(colonIndex+1);
						iMins = 0;
						iMins += Integer.parseInt(strHours) * 60;
						iMins += Integer.parseInt(strMins);
						idleTimeInMins = iMins;
					}
				}else{
					idleTimeInMins = Integer.parseInt(idleTimeVal);
				}
			}else{
				idleTimeInMins = 0;
			}
		}catch(Exception e){
			// The result is assigned only after every part parses, so malformed text such as
			// `x:05` yields 0.
			if(isDebug){
				logForDebug("EXCEPTION", className, methodName + " , Thread Name : " + threadName, e.getMessage(), e);
			}
		}
		if(isDebug){
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "idleTimeInMins: "+idleTimeInMins, null);
		}
		if(isDebug_methodEntryExit) {
			logForDebug("DEBUG", className, methodName + " , Thread Name : " + threadName, "Exited", null);
			logForDebug("DEBUG", className, methodName, "Exited", null);
		}
		return idleTimeInMins;
	}

	/**
	 * Writes timestamped lines to standard output. When a cause is given, `msgType` and `message`
	 * are replaced by `EXCEPTION` and the cause's message, and the stack trace goes to standard
	 * error.
	 */
	private static void logForDebug(String msgType, String className, String methodName, String message, Throwable cause) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss.SSS");
			String timestamp = sdf.format(new Date());
			if(cause == null)
				System.out.println(timestamp + " : " + msgType + " : " + className + ": " + methodName + " : " + message);
			else{
				System.out.println(timestamp + " : " + "EXCEPTION" + " : " + className + ": " + methodName + " : " + cause.getMessage());
				cause.printStackTrace(System.err);
			}
		}catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
