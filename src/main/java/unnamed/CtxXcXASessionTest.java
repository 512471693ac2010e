/*
 * Counts terminal sessions by state from a session query and reports them as a list of numeric
 * measures each cycle, optionally adding desktop and mobile counts and an automation status flag.
 * The constructor turns configuration parameters into flags and limits. computeMeasures runs the
 * query locally or through a remote command runner and adds each output line to one per-state
 * counter. It can then gather per-session details, user-name maps and the status of a background
 * automation thread before it calls addNewMeasure. Static fields are shared by all instances: the
 * cleanup and priority-revert threads, the maps of users whose priority or memory changed, and a
 * once-per-process flag for the registry revert.
 */
package unnamed;

import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class CtxXcXASessionTest extends GenericTest {

	private static final String	className														= "CtxXcXASessionTest";
	/**
	 * Gates the logForDebug calls that print parameters, intermediate values and caught
	 * exceptions.
	 */
	private boolean				isDebug															= false;

	/**
	 * Gates the "Entered"/"Exited" trace lines that the automation helpers print.
	 */
	private boolean				isDebug_methodEntryExit											= false;

	private static final int	DEFAULT_IDLE_SESSN_TIME_IN_MIN									= 15;

	private static final int	DEFAULT_IDLE_DISCON_SSN_TIME_IN_MIN								= 15;

	private static final int	DEFAULT_MAX_WORKINGSET_IN_MB									= 10;

	static final int			DEFAULT_ATMTN_FREQ_IN_MS										= 30 * 1000;

	static final int			DAY_IN_MINS														= 24 * 60;

	static final String			rdceMmryPssFlName												= "reduceMemory.ps1";

	/**
	 * Script that revertPriorityForUsrsInRegistry runs, from the install lib folder or from the
	 * signed-scripts folder.
	 */
	static final String			rdcePrirtyPssFlName												= "reducePriority.ps1";

	/**
	 * Upper bound in characters for each of the eight segments joined into the automation detail
	 * string; longer segments are cut with substring.
	 */
	static final int			dbCharLength													= 4000;

	/**
	 * Runs on the remote host in agentless perfmon mode, and is the key for the localized state
	 * keywords looked up in computeMeasures.
	 */
	public static String		ctxCmd															= "query session *";
	public boolean				isAutomatedActionEnabled										= false;

	public boolean				isAutomatedActionOnIdleSessions									= false;

	public boolean				isAutomatedActionOnDiscSession									= false;

	public int					idleSsnTimeoutInMin												= DEFAULT_IDLE_SESSN_TIME_IN_MIN;

	public int					discSessionTimeoutInMin											= DEFAULT_IDLE_DISCON_SSN_TIME_IN_MIN;

	public int					maxWorkingSetInMB												= DEFAULT_MAX_WORKINGSET_IN_MB;

	/**
	 * Stays "none" unless automation is enabled and a list is configured; otherwise it holds the
	 * trimmed names joined by "/", e.g. " a, b ,c" becomes "a/b/c".
	 */
	public String				processesToIgnore												= "none";

	public String				idleSessionActions												= "";

	public String				disconnSessionActions											= "";

	/**
	 * Per-state counters; computeMeasures resets every one of them to zero before parsing each
	 * cycle's output.
	 */
	public int					active_Sessions													= 0;

	private int					idle_Sessions													= 0;

	private int					listen_Sessions													= 0;

	private int					connq_Sessions													= 0;

	private int					conn_Sessions													= 0;

	private int					disc_Sessions													= 0;

	private int					shadow_Sessions													= 0;

	private int					down_Sessions													= 0;

	private int					init_Sessions													= 0;

	private int					desktopSessions													= 0;

	private int					mobileSessions													= 0;

	private XCmdGeneric			xcmdG															= null;

	public boolean				showMgrTime														= false;

	public Hashtable			showMgrTimeHash													= new Hashtable();

	public ArrayList			currList														= new ArrayList();

	public ArrayList			prevList														= new ArrayList();

	/**
	 * Maps a lowercased user name to the list of "ica-" session names it owns;
	 * setClientNameWithUserName rebuilds it.
	 */
	public Hashtable			sessionWithUserHash												= new Hashtable();

	/**
	 * Maps each "ica-" session name to its user name; rebuilt together with sessionWithUserHash.
	 */
	public Hashtable			sessionNameHash													= new Hashtable();

	public boolean				isReportByDomainName											= false;

	/**
	 * Counts agentless user-name lookups; the check for the helper exe on the remote host runs
	 * only when this is zero.
	 */
	private int					tsClientCheckCt													= 0;

	private static int			maxTsClientCheckCt												= 12;

	/**
	 * Lowercased query lines of down sessions that did not match an ignored id; freeTest empties
	 * it.
	 */
	public ArrayList			downSessionsDDList												= new ArrayList();

	/**
	 * Raw comma-separated tokens from Ignore_down_session_ids; a down line that contains a token
	 * followed by a space is not counted.
	 */
	private ArrayList			ignoreSessionIDList												= new ArrayList();

	/**
	 * Each entry is a seven-element list: session id, user, protocol, client type, client name,
	 * platform, state.
	 */
	public ArrayList			desktopSessionsList												= new ArrayList();

	public ArrayList			mobileSessionsList												= new ArrayList();

	public boolean				isReportByClientName											= false;

	public boolean				isRendezvousProtocolEnabled										= false;

	/**
	 * Makes the registry lookup and the executable path search in computeMeasures run only on the
	 * first agent-based cycle of this instance.
	 */
	private boolean				isRendezvousProtocolCheck										= false;

	public String				ctxSessionCommandPath											= "ctxsession -v";

	public boolean				isReportByUpnSam												= false;

	/**
	 * Session ids seen by getSessionsInfo in this cycle; setUserInfo compares them with
	 * previousSessionIdList to find sessions it has not looked up.
	 */
	private ArrayList			currentSessionIdList											= new ArrayList();

	private ArrayList			previousSessionIdList											= new ArrayList();

	public Hashtable			samAcUpnHash													= new Hashtable();

	public Hashtable			upnSamAcHash													= new Hashtable();

	/**
	 * Shared by all instances; created by executeAndGetautmtnClnupDtls and set back to null after
	 * its status reaches COMPLETED, so that the next cycle starts a fresh run.
	 */
	private static CitrixSessionAutomationThread	cleanupThread									= null;

	/**
	 * Started at most once per process while it is non-null; stopTest clears it, so a later
	 * computeMeasures starts a new one.
	 */
	private static CitrixSessionRevertPriorityThread revertPriorityThread						= null;

	static Hashtable			priorityChangedUsers											= new Hashtable();

	static Hashtable			memoryChngdUsrSsns												= new Hashtable();

	/**
	 * Set to true by stopTest and to false just before a new revert thread starts.
	 */
	static boolean				stopRvrtPriorityThread											= false;

	/**
	 * Makes sure the registry priority revert in the constructor runs only for the first instance
	 * of the process.
	 */
	private static boolean		isRgstryClrdFirstTime											= false;

	/**
	 * Holds at most one combined detail string per cycle: it is cleared on entry to
	 * executeAndGetautmtnClnupDtls and by freeTest.
	 */
	ArrayList					autoClnDtls_DD													= new ArrayList();

	static final String			CONST_STARTED													= "STARTED";

	static final String			CONST_NOT_ENABLED												= "NOT_ENABLED";

	static final String			CONST_FAILED													= "FAILED";

	static final String			CONST_RUNNING													= "RUNNING";

	static final String			CONST_COMPLETED													= "COMPLETED";

	static final String			CONST_NOT_REQUIRED												= "NOT_REQUIRED";

	static final String			CONST_EXCEPTION													= "EXCEPTION";

	static final String			CONST_DEBUG														= "DEBUG";

	private static final String	CONST_HYPEN														= "-";

	static final String			CONST_NO_USR_CRSD_LMT											= "No user sessions crossed the configured time limit.";

	static final String			CONST_DISC_ACT_NOT_ENABLD										= "Disconnected session action is not enabled.";

	static final String			CONST_IDLE_ACT_NOT_ENABLD										= "Idle session action is not enabled.";

	/**
	 * Turns the automation status string into the numeric twelfth measure; for example COMPLETED
	 * reports 4.0, and NOT_ENABLED (5.0) is the default.
	 */
	private static final Map	automationStsAsFlag												= new HashMap();
	static {
		automationStsAsFlag.put(CONST_NOT_REQUIRED, new Double("1.0"));
		automationStsAsFlag.put(CONST_STARTED, new Double("2.0"));
		automationStsAsFlag.put(CONST_RUNNING, new Double("3.0"));
		automationStsAsFlag.put(CONST_COMPLETED, new Double("4.0"));
		automationStsAsFlag.put(CONST_NOT_ENABLED, new Double("5.0"));
		automationStsAsFlag.put(CONST_FAILED, new Double("6.0"));
	}

	public CtxXcXASessionTest(String[] params) {
		super(params);
		String methodName = "CtxXcXASessionTest";
		if (isDebug) {
			for (int index = 0; index < params.length; index++) {
				logForDebug(CONST_DEBUG, className, methodName, "incr : " + index + " => " + params[index], null);
			}
		}

		setMeasureCount(measureCount);
		// A flag becomes true only for "yes" or "true", trimmed and in any case; any other
		// non-null value sets it false, and a null parameter leaves the field default (false).
		String param_TEMP = getValueForParam("autmtd_actn_enbld_ctxssn");
		if (param_TEMP != null) {
			param_TEMP = param_TEMP.trim();
			if ((param_TEMP.length() > 0) && (param_TEMP.equalsIgnoreCase("yes") || param_TEMP.equalsIgnoreCase("true"))) {
				isAutomatedActionEnabled = true;
			} else {
				isAutomatedActionEnabled = false;
			}
		}

		// The process list and the idle and disconnected action flags are read only when
		// automation as a whole is enabled, so both action flags stay false otherwise.
		if (isAutomatedActionEnabled) {
			param_TEMP = getValueForParam("Processes_To_Ignore");
			if (param_TEMP != null && !("None").equalsIgnoreCase(param_TEMP)) {
				param_TEMP = param_TEMP.trim();
				// Splits on commas and rejoins the trimmed parts with "/"; a lone value such as
				// "x" stays "x".
				String ignoreProcesses[] = param_TEMP.split(",");
				Object ignoreList = null;
				if (ignoreProcesses.length > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < ignoreProcesses.length; i++) {
						sb.append((ignoreProcesses[i]).toString().trim());
						if (i < (ignoreProcesses.length - 1)) {
							sb.append("/");
						}
					}
					processesToIgnore = sb.toString();

				}
			}

			param_TEMP = getValueForParam("Idle_sessions_action_enabled");
			if (param_TEMP != null) {
				param_TEMP = param_TEMP.trim();
				if ((param_TEMP.length() > 0) && (param_TEMP.equalsIgnoreCase("yes") || param_TEMP.equalsIgnoreCase("true"))) {
					isAutomatedActionOnIdleSessions = true;
				} else {
					isAutomatedActionOnIdleSessions = false;
				}
			}

			param_TEMP = getValueForParam("Disconnected_sessions_action_enabled");
			if (param_TEMP != null) {
				param_TEMP = param_TEMP.trim();
				if ((param_TEMP.length() > 0) && (param_TEMP.equalsIgnoreCase("yes") || param_TEMP.equalsIgnoreCase("true"))) {
					isAutomatedActionOnDiscSession = true;
				} else {
					isAutomatedActionOnDiscSession = false;
				}
			}
		}

		if (isAutomatedActionOnIdleSessions) {
			param_TEMP = getValueForParam("Idle_session_time_limit_in_minutes");
			if (param_TEMP != null) {
				param_TEMP = param_TEMP.trim();
				try {
					// A non-numeric value falls back to 15 minutes and writes an error-file entry,
					// so automation still runs with the default.
					idleSsnTimeoutInMin = Integer.parseInt(param_TEMP);
				} catch (Exception e) {
					idleSsnTimeoutInMin = DEFAULT_IDLE_SESSN_TIME_IN_MIN;
					logToErrorFile("ERROR", entity, "[CtxXcXASessionTest] enter a valid number for Session With Idle Time In Minutes. Now automation continues with default value 15 Minutes. ");
				}
			}

			idleSessionActions = getValueForParam("Idle_session_actions");
			if (idleSessionActions != null) {
				idleSessionActions = idleSessionActions.trim();
				// The memory cap is read only when the action text contains "Reduce" with exactly
				// that case; otherwise maxWorkingSetInMB keeps its 10 MB default.
				if (idleSessionActions.indexOf("Reduce") > -1) {
					param_TEMP = getValueForParam("Trim-to_memory_limit_of_the_process_in_MB");
					if (param_TEMP != null) {
						param_TEMP = param_TEMP.trim();
						try {
							maxWorkingSetInMB = Integer.parseInt(param_TEMP);
						} catch (Exception e) {
							maxWorkingSetInMB = DEFAULT_MAX_WORKINGSET_IN_MB;
							logToErrorFile("ERROR", entity, "[CtxXcXASessionTest] enter a valid number for Max Working Set. Now automation continues with 10 MB. ");
						}
					}
				}
			}

		}

		if (isAutomatedActionOnDiscSession) {
			param_TEMP = getValueForParam("Disconnected_session_time_limit_in_minutes");
			if (param_TEMP != null) {
				param_TEMP = param_TEMP.trim();
				try {
					discSessionTimeoutInMin = Integer.parseInt(param_TEMP);
				} catch (Exception e) {
					discSessionTimeoutInMin = DEFAULT_IDLE_DISCON_SSN_TIME_IN_MIN;
					errorMsg = "[CtxXcXASessionTest] enter a valid number. Now automation continues with 15 Minutes. ";
					logToErrorFile("ERROR", entity, errorMsg);
				}
			}

			// Unlike the idle branch, no numeric parameter depends on the chosen disconnected
			// action.
			disconnSessionActions = getValueForParam("Disconnected_session_action");
			if (disconnSessionActions != null) {
				disconnSessionActions = disconnSessionActions.trim();
			}
		}

		param_TEMP = getValueForParam("Report_Using_ManagerTime");

		if (param_TEMP != null) {
			param_TEMP = param_TEMP.trim();
			if ((param_TEMP.length() > 0) && (param_TEMP.equalsIgnoreCase("yes") || param_TEMP.equalsIgnoreCase("true"))) {
				showMgrTime = true;
			} else {
				showMgrTime = false;
			}
		}

		param_TEMP = getValueForParam("Report_by_upn");
		if (param_TEMP != null) {
			param_TEMP = param_TEMP.trim();
			if ((param_TEMP.length() > 0) && (param_TEMP.equalsIgnoreCase("yes") || param_TEMP.equalsIgnoreCase("true"))) {
				isReportByUpnSam = true;
			} else {
				isReportByUpnSam = false;
			}
		}

		param_TEMP = getValueForParam("Report_by_domain_name");

		// This check has no trim and no length test, and a missing parameter turns the flag off.
		if (param_TEMP != null && (param_TEMP.equalsIgnoreCase("yes") || param_TEMP.equalsIgnoreCase("true"))) {
			isReportByDomainName = true;
		} else {
			isReportByDomainName = false;
		}

		param_TEMP = getValueForParam("Report_by_client_name");
		if (param_TEMP != null && (param_TEMP.equalsIgnoreCase("yes") || param_TEMP.equalsIgnoreCase("true"))) {
			isReportByClientName = true;
		} else {
			isReportByClientName = false;
		}

		param_TEMP = getValueForParam("Ignore_down_session_ids");
		// Splitting on commas keeps each token exactly as written, so "3,5" gives ["3","5"];
		// "none" or "null" in any case leaves the list empty.
		if (param_TEMP != null && !param_TEMP.equalsIgnoreCase("none") && !param_TEMP.equalsIgnoreCase("null")) {
			StringTokenizer st = new StringTokenizer(param_TEMP, ",");
			int tokCount = st.countTokens();
			for (int loopIndex = 0; loopIndex < tokCount; loopIndex++) {
				ignoreSessionIDList.add(st.nextToken());
			}
		}

		// Double-checked so that only the first instance reverts the priorities recorded in the
		// registry. It then replaces the shared maps of changed users with empty ones.
		if (!isRgstryClrdFirstTime) {
			synchronized ("isRgstryClrdFirstTime") {
				if (!isRgstryClrdFirstTime) {
					revertPriorityForUsrsInRegistry();
					isRgstryClrdFirstTime = true;
					priorityChangedUsers = new Hashtable();
					memoryChngdUsrSsns = new Hashtable();
				}
			}
		}
	}

	/**
	 * Drops this cycle's collections before the next run. The session-id history, the ignore list
	 * and the user maps are kept.
	 */
	public void freeTest() {
		currList = new ArrayList();
		sessionWithUserHash = new Hashtable();
		sessionNameHash = new Hashtable();
		downSessionsDDList = new ArrayList();
		desktopSessionsList = new ArrayList();
		mobileSessionsList = new ArrayList();
		autoClnDtls_DD.clear();
	}

	/**
	 * Runs one measurement cycle: starts shared threads if needed, resets counters, and gets
	 * session lines from the local session command or the remote runner. It tallies the lines by
	 * state, then appends optional detail and automation values. If no lines are returned, every
	 * measure is reported as -5. If the agentless NetBIOS name or remote command fails, the method
	 * returns without adding any measure.
	 */
	public void computeMeasures(Hashtable results) {

		String methodName = "computeMeasures";
		// Starts the priority-revert thread on the first cycle once automation is enabled; the
		// stop flag is cleared first so that the new thread does not see a stale stop request.
		if (isAutomatedActionEnabled && revertPriorityThread == null) {
			synchronized ("revertPriorityThread") {
				if (revertPriorityThread == null) {
					stopRvrtPriorityThread = false;
					revertPriorityThread = new CitrixSessionRevertPriorityThread(this, isDebug_methodEntryExit, isDebug);
					revertPriorityThread.start();
				}
			}
		}

		if (EgMainAgent.isCitrixGeoEnabled && (!meAgentless)) {
			CtxNsInfoXADownloadThread ctxGeoInfoThread = null;
			// A download thread is constructed only while its static started flag is false;
			// stopTest clears that flag.
			if (!CtxNsInfoXADownloadThread.isThreadStarted) {
				new CtxNsInfoXADownloadThread();
			}
		}

		active_Sessions = 0;
		idle_Sessions = 0;
		listen_Sessions = 0;
		connq_Sessions = 0;
		conn_Sessions = 0;
		disc_Sessions = 0;
		shadow_Sessions = 0;
		down_Sessions = 0;
		init_Sessions = 0;
		desktopSessions = 0;
		mobileSessions = 0;
		currentSessionIdList = new ArrayList();
		ArrayList data = null;
		String autmtnSttus = null;
		// The status flag starts at the NOT_ENABLED value (5.0) and keeps it unless the automation
		// thread returns a status.
		double automationFlagValue = ((Double) automationStsAsFlag.get(CONST_NOT_ENABLED)).doubleValue();
		if (!meAgentless) {
			// code to set IsRenderzvous protocol enabled.

			if (!isRendezvousProtocolCheck) {
				// Sets isRendezvousProtocolEnabled from the registry, and replaces the default
				// command with the located executable path plus " -v".
				setRendezvousProtocol();

				String ctxSessionCommand = getCtxSessionCommand();
				if (ctxSessionCommand != null && ctxSessionCommand.trim().length() > 0) {
					ctxSessionCommandPath = ctxSessionCommand;
				}

				isRendezvousProtocolCheck = true;
			}

			EgCtxSessions egCtx = new EgCtxSessions();
			egCtx.execute();
			data = egCtx.getLines();

		} else if (isPerfmon) {

			// The remote runner needs the host's NetBIOS name; without it the runner is dropped so
			// that it is rebuilt on a later cycle.
			checkNbt();
			if (this.nbtName == null) {
				System.out.println("[CtxXcXASessionTest] Failed to get the NETBios name for  " + targetHost);
				xcmdG = null;
				return;
			}

			if (xcmdG == null) {
				xcmdG = new XCmdGeneric(nbtName);
			}

			ArrayList sshExecOutput = xcmdG.executeRemoteCommand(ctxCmd);

			// The remote result is a list whose first element holds the output lines; fewer than
			// two elements means the run failed and no measure is added.
			if (sshExecOutput == null || sshExecOutput.size() < 2) {
				System.out.println("[CtxXcXASessionTest] Failed to run" + ctxCmd);
				return;
			}
			data = (ArrayList) sshExecOutput.get(0);
		}
		// The session-to-user maps are rebuilt only when reporting by domain name.
		if (isReportByDomainName) {
			setClientNameWithUserName();
		}

		try {
			ArrayList vals = new ArrayList();
			// With no command output, every measure is -5. The count follows measureCount: 9
			// values, 11 when desktop and mobile counts are included, or 12 with the automation flag.
			if (data == null || data.size() == 0) {
				vals.add(new Double(-5));
				vals.add(new Double(-5));
				vals.add(new Double(-5));
				vals.add(new Double(-5));
				vals.add(new Double(-5));
				vals.add(new Double(-5));
				vals.add(new Double(-5));
				vals.add(new Double(-5));
				vals.add(new Double(-5));
				if (measureCount > 9) {
					vals.add(new Double(-5));
					vals.add(new Double(-5));
				}
				if (measureCount > 11) {
					vals.add(new Double(-5));
				}
				addNewMeasure(vals);
				return;
			}
			int dl = data.size();
			// Each keyword is looked up in the agent's language table for the query command; every
			// test below also accepts the English literal, so both localized and English output
			// are counted.
			String SESSIONNAME_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "SESSIONNAME");
			String ACTIVE_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "active").toLowerCase();
			String IDLE_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "idle").toLowerCase();
			String CONN_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "conn").toLowerCase();
			String CONNQ_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "connq").toLowerCase();
			String DISC_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "disc").toLowerCase();
			String LISTEN_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "listen").toLowerCase();
			String CONSOLE_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "console").toLowerCase();
			String SHADOW_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "shadow").toLowerCase();
			String DOWN_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "down").toLowerCase();
			String INIT_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "init").toLowerCase();
			String SERVICES_CONST = EgLangInfo.getAgentCommandSearch(ctxCmd, "services").toLowerCase();
			String cur = null;
			int ignoreSessionTempCount = ignoreSessionIDList.size();
			for (int ii = 0; ii < dl; ii++) {
				cur = ((String) data.get(ii)).trim();

				// A leading ">" marks the session the query ran in; it is stripped so that the
				// header and prefix checks still match.
				if (cur.startsWith(">")) {
					cur = cur.substring(1);
				}
				if (cur.startsWith(SESSIONNAME_CONST) || cur.startsWith("SESSIONNAME")) {
					continue;
				}
				cur = cur.toLowerCase();
				// RDP, console and services rows are not counted in any state.
				if (cur.startsWith("rdp-") || cur.startsWith(CONSOLE_CONST) || cur.startsWith(SERVICES_CONST) || cur.startsWith("console") || cur.startsWith("services")) {
					continue;
				}
				// indexOf > 0 requires the keyword after the first character, so the session name
				// at the start of the line does not match. Order matters: "connq" is tested before
				// "conn" because "conn" is contained in "connq", so "ica-tcp#1 bob 2 connq" counts
				// once as connq.
				if (cur.indexOf(ACTIVE_CONST) > 0 || cur.indexOf("active") > 0) {
					active_Sessions++;
					
				} 
else if (cur.indexOf(IDLE_CONST) > 0 || cur.indexOf("idle") > 0) {
					idle_Sessions++;
				} else if (cur.indexOf(CONNQ_CONST) > 0 || cur.indexOf("connq") > 0) {
					connq_Sessions++;
				} else if (cur.indexOf(CONN_CONST) > 0 || cur.indexOf("conn") > 0) {
					conn_Sessions++;
				} else if (cur.indexOf(DISC_CONST) > 0 || cur.indexOf("disc") > 0) {
					disc_Sessions++;
				} else if (cur.indexOf(LISTEN_CONST) > 0 || cur.indexOf("listen") > 0) {
					listen_Sessions++;
				} else if (cur.indexOf(SHADOW_CONST) > 0 || cur.indexOf("shadow") > 0) {
					shadow_Sessions++;
				} else if (cur.indexOf(DOWN_CONST) > 0 || cur.indexOf("down") > 0) {
					boolean ignoreSessionFlag = false;
					// For example, with ignore id "65537" the line "65537 down" contains "65537 "
					// and is skipped, so it does not enter the down count or downSessionsDDList.
					for (int ignoreSessionTemp = 0; ignoreSessionTemp < ignoreSessionTempCount; ignoreSessionTemp++) {
						String tempIgnoreId = (String) ignoreSessionIDList.get(ignoreSessionTemp);
						if (cur.indexOf(tempIgnoreId + " ") > -1) {
							ignoreSessionFlag = true;
							break;
						}
					}
					if (!ignoreSessionFlag) {
						down_Sessions++;
						downSessionsDDList.add(cur);
					}
				} else if (cur.indexOf(INIT_CONST) > 0 || cur.indexOf("init") > 0) {
					init_Sessions++;
				}
			}
			// The automation thread is polled only for agent-based runs that report the twelfth
			// measure with automation on; otherwise autmtnSttus stays null and the flag keeps 5.0.
			if (!meAgentless && measureCount > 11 && isAutomatedActionEnabled) {
				autmtnSttus = executeAndGetautmtnClnupDtls();
			}
			// These nine values keep a fixed order: active, idle, conn, connq, disc, listen,
			// shadow, down, init.
			vals.add(new Double(active_Sessions));
			vals.add(new Double(idle_Sessions));
			vals.add(new Double(conn_Sessions));
			vals.add(new Double(connq_Sessions));
			vals.add(new Double(disc_Sessions));
			vals.add(new Double(listen_Sessions));
			vals.add(new Double(shadow_Sessions));
			vals.add(new Double(down_Sessions));
			vals.add(new Double(init_Sessions));
			
			if (measureCount > 9) {
				if (active_Sessions > 0) { // if active_Sessions is Zero.. then no need to go with session details cmd
					// Also fills desktopSessionsList, mobileSessionsList and currentSessionIdList,
					// which setUserInfo reads later in this cycle.
					int details[] = getSessionsInfo();

					desktopSessions = details[0];

					mobileSessions = details[1];
				}
				vals.add(new Double(desktopSessions));
				vals.add(new Double(mobileSessions));
			}

			if (measureCount > 11) {

				if (!meAgentless) {
					if (autmtnSttus != null && autmtnSttus.trim().length() > 0) {
						try {
							// Maps the status string to its number, e.g. RUNNING gives 3.0; an
							// empty status keeps the NOT_ENABLED value.
							automationFlagValue = ((Double) automationStsAsFlag.get(autmtnSttus)).doubleValue();
						} catch (NumberFormatException e) {
							if (isDebug) {
								logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
							}
						}
					}
					vals.add(Double.valueOf(automationFlagValue));
				} else {
					// Agentless runs cannot run the automation, so the flag is reported as -5.
					vals.add(new Double(-5));
				}
			}

			if (isDebug) {
				logForDebug(CONST_DEBUG, className, methodName, "measureList: " + vals, null);
			}
			if (isReportByUpnSam) {
				try {
					// Works from currentSessionIdList; when getSessionsInfo did not run (nine
					// measures or no active sessions), the list is empty and the shared SAM/UPN
					// maps are cleared.
					setUserInfo();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			addNewMeasure(vals);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the session-details VBScript through cscript, locally or copied to and run on the
	 * remote host. Each output line is parsed as at least eight semicolon-separated fields, and
	 * each session is filed as desktop or mobile by its platform field. Returns {desktop count,
	 * mobile count}; for example "2;bob;ica;x;pc1;iPhone;n;Active" counts one mobile session.
	 */
	private int[] getSessionsInfo() {
		int detailsArr[] = new int[2];
		int desktopSessions_Temp = 0;

		int mobileSessions_Temp = 0;

		desktopSessionsList = new ArrayList();
		mobileSessionsList = new ArrayList();
		String cmdToExecute = "cscript.exe " + EgInstallInfo.getInstallDir() + "/lib/CtxXcXASessionDetails.vbs";
		ArrayList dataLocal = null;
		if (!meAgentless) {
			CtxXcXASessions local = new CtxXcXASessions(cmdToExecute);
			local.execute();
			dataLocal = local.getLines();
		} else {
			XCmdGeneric xcmdGeneric = new XCmdGeneric(nbtName);
			// The script is copied to the remote host only when it is not already there; true is
			// passed through to the copy call.
			if (!xcmdGeneric.checkForExeOnRemote("CtxXcXASessionDetails.vbs")) {
				xcmdGeneric.copyExeToRemote(EgInstallInfo.getInstallDir() + "/lib/CtxXcXASessionDetails.vbs", true);
			}

			ArrayList sshExecOutput = xcmdGeneric.executeRemoteCommand("cscript.exe " + EgInstallInfo.getXCmdRemoteDirectory() + "CtxXcXASessionDetails.vbs");

			if (sshExecOutput != null && sshExecOutput.size() >= 2) {
				dataLocal = (ArrayList) sshExecOutput.get(0);
			}
		}

		// With no output both counts are zero and both lists stay empty, as they were reset above.
		if (dataLocal == null || dataLocal.size() == 0) {
			detailsArr[0] = desktopSessions_Temp;
			detailsArr[1] = mobileSessions_Temp;
			return detailsArr;
		}
		int dl = dataLocal.size();
		for (int ii = 0; ii < dl; ii++) {
			String cur = (String) dataLocal.get(ii);
			if (cur == null || cur.trim().length() == 0) {
				continue;
			}
			cur = cur.trim();
			StringTokenizer st = new StringTokenizer(cur, ";");
			int tokCount = st.countTokens();
			// Lines with fewer than eight tokens are skipped; tokens after the eighth are ignored.
			if (tokCount < 8) {
				continue;
			}
			String sessionID = st.nextToken();
			sessionID = sessionID.trim().toLowerCase();
			String userName = st.nextToken();
			userName = userName.trim().toLowerCase();
			String protocolType = st.nextToken();
			protocolType = protocolType.trim().toLowerCase();
			String clientType = st.nextToken();
			clientType = clientType.trim().toLowerCase();
			String clientName = st.nextToken();
			clientName = clientName.trim().toLowerCase();

			String platForm = st.nextToken().trim();
			// The seventh field is read only to step past it and is not stored.
			String notSupFieldFrAgentless = st.nextToken().trim();
			String sessionState = st.nextToken().trim().toLowerCase();
			ArrayList tempList = new ArrayList();
			tempList.add(sessionID);
			tempList.add(userName);
			tempList.add(protocolType);
			tempList.add(clientType);
			tempList.add(clientName);
			tempList.add(platForm);
			tempList.add(sessionState);
			// Only these four platform names, in any case, count as mobile; every other platform,
			// including an empty one, counts as desktop.
			if (platForm.equalsIgnoreCase("iPhone") || platForm.equalsIgnoreCase("Android") || platForm.equalsIgnoreCase("Blackberry") || platForm.equalsIgnoreCase("Windows Mobile")) {
				mobileSessionsList.add(tempList);
			} else {
				desktopSessionsList.add(tempList);
			}
			// Recorded for every parsed session, desktop or mobile, so that setUserInfo can look
			// up its user.
			currentSessionIdList.add(sessionID);
		}
		detailsArr[0] = desktopSessionsList.size();
		detailsArr[1] = mobileSessionsList.size();
		return detailsArr;

	}

	private void setClientNameWithUserName() {
		setClientNameWithUserName(false);
	}

	/**
	 * Rebuilds both session/user maps from the user-names helper, run locally (with isDomainName
	 * passed on when true) or on the remote host. Lines are lowercased and read as
	 * "x;session;user"; only sessions that start with "ica-" are kept. For example,
	 * "1;ica-tcp#0;dom\bob" maps ica-tcp#0 to dom\bob and adds ica-tcp#0 to dom\bob's list.
	 */
	public void setClientNameWithUserName(boolean isDomainName) {
		sessionWithUserHash = new Hashtable();
		sessionNameHash = new Hashtable();
		ArrayList lst = new ArrayList();

		if (!meAgentless) {
			String userCommand = EgInstallInfo.getInstallDir() + "/lib/TSClientUserNames.exe localhost";

			EgCtxClient egCtxClient = null;
			if (isDomainName) {
				egCtxClient = new EgCtxClient(userCommand, isDomainName);
			} else {
				egCtxClient = new EgCtxClient(userCommand);
			}

			egCtxClient.execute();
			lst = egCtxClient.getLines();

		} else {

			if (xcmdG == null) {
				xcmdG = new XCmdGeneric(nbtName);
			}

			// Throttles the remote check for the exe: it runs when the counter is zero, and the
			// counter resets once it reaches a bound from getRandom(12), so the check recurs after
			// a varying number of calls.
			if (tsClientCheckCt == 0) {
				if (!xcmdG.checkForExeOnRemote("TSClientUserNames.exe")) {
					xcmdG.copyExeToRemote(EgInstallInfo.getInstallDir() + "/lib/TSClientUserNames.exe", true);
				}
			}
			tsClientCheckCt++;
			if (tsClientCheckCt >= getRandom(maxTsClientCheckCt)) {
				tsClientCheckCt = 0;
			}

			ArrayList sshExecOutput = xcmdG.executeRemoteCommand(EgInstallInfo.getXCmdRemoteDirectory() + "TSClientUserNames.exe localhost");

			// If the remote run fails, the maps stay empty from the reset at the top of this
			// method.
			if (sshExecOutput == null || sshExecOutput.size() < 2) {
				return;
			}

			lst = (ArrayList) sshExecOutput.get(0);
		}

		if (lst == null || lst.size() == 0) {
			return;
		}

		int l = lst.size();
		for (int i = 0; i < l; i++) {
			String curLine = (String) lst.get(i);
			if (curLine == null || curLine.trim().length() == 0) {
				continue;
			}
			curLine = curLine.trim();
			curLine = curLine.toLowerCase();
			StringTokenizer st = new StringTokenizer(curLine, ";");
			// Lines with fewer than three fields are skipped; the first field is discarded unread.
			if (st.countTokens() < 3) {
				continue;
			}

			st.nextToken();
			String sessionID = st.nextToken();
			String userName = st.nextToken();
			if (sessionID.toLowerCase().startsWith("ica-")) {
				if (!sessionID.equals("-") && !userName.equals("-")) {
					sessionNameHash.put(sessionID, userName);
					// A user with several sessions gets all of them in one list, in output order.
					ArrayList listTemp = (ArrayList) sessionWithUserHash.get(userName);
					if (listTemp == null) {
						listTemp = new ArrayList();
					}
					listTemp.add(sessionID);
					sessionWithUserHash.put(userName, listTemp);
				}
			}

		}

	}

	/**
	 * Keeps the SAM-account-to-UPN maps for the current sessions and publishes them, with a
	 * timestamp, into the shared tables keyed by reportingName. Only sessions not seen in the
	 * previous cycle are looked up, except when the previous list is empty and more than one
	 * session exists; then all users are fetched at once.
	 */
	private void setUserInfo() {
		ArrayList lst = new ArrayList();
		String key = "USER_INFO_MAPPINGS";
		String mappingFileName = EgInstallInfo.getInstallDir() + "/agent/config/eg_win_user_mapping.ini";
		IniFile ini = new IniFile(mappingFileName, true);

		// With no current sessions, the history and both maps are cleared, and the empty maps are
		// still published so that readers see a fresh timestamp.
		if (currentSessionIdList == null || currentSessionIdList.size() == 0) {
			previousSessionIdList = new ArrayList();
			samAcUpnHash = new Hashtable();
			upnSamAcHash = new Hashtable();
			CtxXcXAGeoTestBase.samUpnHash.put(reportingName, samAcUpnHash);
			CtxXcXAGeoTestBase.upnSamHash.put(reportingName, upnSamAcHash);
			CtxXcXAGeoTestBase.lastSessionUpdatedTime.put(reportingName, new Long(System.currentTimeMillis()));
			return;
		}

		// An empty history with exactly one current session takes the per-session branch instead
		// of the fetch-all branch.
		if (previousSessionIdList != null && previousSessionIdList.size() == 0 && currentSessionIdList.size() > 1) {
			//get all users
			lst = WinUserDetails.getAllUserDetails();
		} else {
			for (int i = 0; i < currentSessionIdList.size(); i++) {
				String sessionId = (String) currentSessionIdList.get(i);
				if (sessionId == null || sessionId.trim().length() == 0) {
					continue;
				}
				sessionId = sessionId.trim(); // ensure no trailing white spaces
				if (previousSessionIdList.contains(sessionId)) {
					continue;
				} else {
					try {
						// Session ids must parse as integers; a non-numeric id throws, is printed,
						// and that session is skipped.
						ArrayList results = WinUserDetails.getUserDetails(Integer.parseInt(sessionId));
						if (results != null && results.size() != 0) {
							lst.add(results);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} //end of outer else

		//alwyas ensure we point previous session ids to currentsessions id
		previousSessionIdList = (ArrayList) currentSessionIdList.clone();

		// The maps are not cleared here, so entries from earlier cycles stay until a cycle has no
		// sessions.
		if (lst == null || lst.size() == 0) {
			return;
		}
		Vector samAccountNameList = new Vector();
		Vector upnNameList = new Vector();

		int l = lst.size();
		for (int i = 0; i < l; i++) {
			ArrayList temp = (ArrayList) lst.get(i);
			// Each user record needs at least four fields: index 2 is the SAM account and index 3
			// the UPN, both lowercased; "-" in either skips the record.
			if (temp == null || temp.size() < 4) {
				continue;
			}
			String samAccount = ((String) temp.get(2)).trim().toLowerCase();
			String upnVal = ((String) temp.get(3)).trim().toLowerCase();
			if (samAccount.equals("-") || upnVal.equals("-")) {
				continue;
			}
			samAccountNameList.add(samAccount);
			upnNameList.add(upnVal);
			samAcUpnHash.put(samAccount, upnVal);
			upnSamAcHash.put(upnVal, samAccount);
		}

		CtxXcXAGeoTestBase.samUpnHash.put(reportingName, samAcUpnHash);
		CtxXcXAGeoTestBase.upnSamHash.put(reportingName, upnSamAcHash);
		CtxXcXAGeoTestBase.lastSessionUpdatedTime.put(reportingName, new Long(System.currentTimeMillis()));

	}

	/**
	 * Reads the policy registry value with REG QUERY and sets the flag when a line names the value
	 * and contains "0x1". A failed query, empty output or an exception leaves the flag unchanged.
	 */
	private void setRendezvousProtocol() {

		try {
			String commandToExecute = "REG QUERY \"HKLM\\SOFTWARE\\Policies\\Citrix\\ICAPolicies\" /v RendezvousProtocol";
			ArrayList regOutputList = EgUtilities.createInstance().getExecOutputLines(commandToExecute);
			if (regOutputList == null || regOutputList.size() < 2) {
				return;
			}
			// The exec helper returns a list whose first element holds the output lines; fewer
			// than two elements means no usable result.
			ArrayList regOutput = (ArrayList) regOutputList.get(0);
			if (regOutput == null || regOutput.size() == 0) {
				return;
			}

			for (int lineIndex = 0; lineIndex < regOutput.size(); lineIndex++) {
				String currentLine = (String) regOutput.get(lineIndex);
				if (currentLine == null || currentLine.trim().length() == 0) {
					continue;
				}

				currentLine = currentLine.toLowerCase();
				if (currentLine.indexOf("rendezvousprotocol") > -1 && currentLine.indexOf("0x1") > -1) {
					isRendezvousProtocolEnabled = true;
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Searches four install locations in this order: x86 HDX/bin, x86 System32, ProgramFiles
	 * HDX/bin, ProgramFiles System32. It returns the first path found, quoted, with " -v"
	 * appended. If none exists, it prints a message and returns the bare "ctxsession.exe -v", so
	 * the result is never empty.
	 */
	private String getCtxSessionCommand() {

		String ctxSessionCommandPath_Temp = "";
		try {

			// An unset environment variable turns into the text "null" at the start of the path,
			// which then fails its exists check.
			String ctxSessionDir_x86Path = System.getenv("ProgramFiles") + "/Citrix/HDX/bin/CtxSession.exe";
			String ctxSessionx86DirPath = System.getenv("ProgramFiles(x86)") + "/Citrix/HDX/bin/CtxSession.exe";
			String ctxSessionDir_x86PathNew = System.getenv("ProgramFiles") + "/Citrix/System32/ctxsession.exe";
			String ctxSessionx86DirPathNew = System.getenv("ProgramFiles(x86)") + "/Citrix/System32/ctxsession.exe";

			if (new File(ctxSessionx86DirPath).exists()) {
				ctxSessionCommandPath_Temp = ctxSessionx86DirPath;
			} else if (new File(ctxSessionx86DirPathNew).exists()) {
				ctxSessionCommandPath_Temp = ctxSessionx86DirPathNew;
			} else {
				File x86File = new File(ctxSessionDir_x86Path);
				if (x86File.exists()) {
					ctxSessionCommandPath_Temp = ctxSessionDir_x86Path;
				} else if (!x86File.exists()) {
					if (new File(ctxSessionDir_x86PathNew).exists()) {
						ctxSessionCommandPath_Temp = ctxSessionDir_x86PathNew;
					} else {
						System.out.println("[CtxXcXASessionTest] CtxSession.exe is not found in either <Program Files/Program Files (x86)>/Citrix/HDX/bin or <Program Files/Program Files (x86)>/Citrix/System32/ folders!");
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String ctxSessionCommandToExecute = "";

		if (ctxSessionCommandPath_Temp != null && ctxSessionCommandPath_Temp.trim().length() > 0) {
			ctxSessionCommandToExecute = "\"" + ctxSessionCommandPath_Temp + "\"" + " -v";
		} else {
			ctxSessionCommandToExecute = "ctxsession.exe -v";
		}

		return ctxSessionCommandToExecute;

	}

	/**
	 * Spreads maxValue by a random factor r from EgMainAgent: the result is 0.5*max + r*max,
	 * truncated. With max 12 and r = 0.25 this gives 6 + 3 = 9.
	 */
	public long getRandom(int maxValue) {
		double endVal = maxValue * 1.5;
		double startVal = maxValue * 0.5;
		double randomVal = startVal + (EgMainAgent.getRandom() * (endVal - startVal));
		return (long) randomVal;

	}

	/**
	 * Clears the download thread's static state and signals the revert thread to stop. It drops
	 * its reference so that the next computeMeasures starts a fresh one, then reverts registry
	 * priorities and empties the shared changed-user maps.
	 */
	public void stopTest() {
		String methodName = "stopTest";
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);
		}

		CtxNsInfoXADownloadThread.isThreadStarted = false;
		CtxNsInfoXADownloadThread.previousUsersList = new ArrayList();

		try {
			stopRvrtPriorityThread = true;
			revertPriorityThread = null;
			// Any failure while reverting is logged only in debug mode, so stopTest does not
			// throw.
			revertPriorityForUsrsInRegistry();
			priorityChangedUsers = new Hashtable();
			memoryChngdUsrSsns = new Hashtable();
		} catch (Exception e) {
			if (isDebug) {
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
			}
		}

		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		}

	}

	/**
	 * Drives the shared automation thread once per cycle and returns its status string. A run that
	 * completed earlier supplies the last four detail fields before it is dropped; a new thread is
	 * started if none exists; then the method waits up to 65% of the measure period. The eight
	 * "~!~"-separated fields are stored in autoClnDtls_DD.
	 */
	private String executeAndGetautmtnClnupDtls() {
		String methodName = "executeAndGetautmtnClnupDtls";
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);
		}

		autoClnDtls_DD.clear();
		String curThreadStatus_TEMP = null;
		String autmtnSttus = null;
		try {
			HashMap dataMap = null;
			// The details of a run that finished after the previous cycle are kept in dataMap, and
			// the thread is dropped so that a new run starts below.
			if (cleanupThread != null && CONST_COMPLETED.equals(cleanupThread.curThreadStatus)) {
				dataMap = (HashMap) cleanupThread.automtnClnupDetails;
				if (isDebug) {
					logForDebug(CONST_DEBUG, className, methodName, "prvsAutmtinDtls: " + dataMap, null);
				}
				cleanupThread = null;
			}

			if (cleanupThread == null) {

				synchronized ("automationCleanup") {
					if (cleanupThread == null) {
						// STARTED is set before start(), so the status is never null when it is
						// read after the wait.
						cleanupThread = new CitrixSessionAutomationThread(this, isDebug, isDebug_methodEntryExit);
						cleanupThread.curThreadStatus = CONST_STARTED;
						cleanupThread.start();
					}
				}
				waitOrTimeoutForCleanupThread();
			} else {
				waitOrTimeoutForCleanupThread(); //always wait or timeout Automation CLeanup Thread for every cycle
			}

			curThreadStatus_TEMP = null;
			String automationDetails = "";
			// The status is read after the wait, so a run that finished within the wait is
			// reported as COMPLETED in this cycle.
			if (cleanupThread != null && cleanupThread.curThreadStatus != null) {
				curThreadStatus_TEMP = cleanupThread.curThreadStatus;
				autmtnSttus = cleanupThread.curThreadStatus;
			}
			String idleOutputStrmDetails = "-";
			String disconOutputStrmDetails = "-";
			String idleErrorStrmDetails = "-";
			String disconErrorStrmDetails = "-";
			String tmpString = "-";
			if (cleanupThread != null) {

				// Each stream list is joined with "#~#"; a missing list becomes "-".
				if (dataMap != null && dataMap.size() > 0) {
					tmpString = "#~#";
					idleOutputStrmDetails = cnvrtListToStrWithCstmSprtr(((ArrayList) dataMap.get("outStrmOfIdleSsnActns")), tmpString);
					disconOutputStrmDetails = cnvrtListToStrWithCstmSprtr(((ArrayList) dataMap.get("outStrmOfDisconSsnActns")), tmpString);
					idleErrorStrmDetails = cnvrtListToStrWithCstmSprtr(((ArrayList) dataMap.get("errStrmOfIdleSsnActns")), tmpString);
					disconErrorStrmDetails = cnvrtListToStrWithCstmSprtr(((ArrayList) dataMap.get("errStrmOfDisconSsnActns")), tmpString);
				}

				if (CONST_COMPLETED.equalsIgnoreCase(curThreadStatus_TEMP)) {
					HashMap automtnDtls = (HashMap) cleanupThread.automtnClnupDetails;
					if (isDebug) {
						logForDebug(CONST_DEBUG, className, methodName, "automtnDtls: " + automtnDtls, null);
					}
					if (automtnDtls != null && automtnDtls.size() > 0) {

						// The map's own automationstatus replaces the thread status as the return
						// value, and so picks the reported flag value.
						autmtnSttus = (String) automtnDtls.get("automationstatus");

						tmpString = "#~#";

						String temp_idleOutputStrmDetails = cnvrtListToStrWithCstmSprtr(((ArrayList) automtnDtls.get("outStrmOfIdleSsnActns")), tmpString);
						String temp_disconOutputStrmDetails = cnvrtListToStrWithCstmSprtr(((ArrayList) automtnDtls.get("outStrmOfDisconSsnActns")), tmpString);
						String temp_idleErrorStrmDetails = cnvrtListToStrWithCstmSprtr(((ArrayList) automtnDtls.get("errStrmOfIdleSsnActns")), tmpString);
						String temp_disconErrorStrmDetails = cnvrtListToStrWithCstmSprtr(((ArrayList) automtnDtls.get("errStrmOfDisconSsnActns")), tmpString);

						String splitVal = "~!~";

						String temp_idleOutDtlsTrim = temp_idleOutputStrmDetails;
						if (temp_idleOutputStrmDetails.length() > dbCharLength) {
							temp_idleOutDtlsTrim = temp_idleOutputStrmDetails.substring(0, dbCharLength);
						}
						String temp_idleErrDtlsTrim = temp_idleErrorStrmDetails;
						if (temp_idleErrorStrmDetails.length() > dbCharLength) {
							temp_idleErrDtlsTrim = temp_idleErrorStrmDetails.substring(0, dbCharLength);
						}
						String temp_disconOutDtlsTrim = temp_disconOutputStrmDetails;
						if (temp_disconOutputStrmDetails.length() > dbCharLength) {
							temp_disconOutDtlsTrim = temp_disconOutputStrmDetails.substring(0, dbCharLength);
						}
						String temp_disconErrDtlsTrim = temp_disconErrorStrmDetails;
						if (temp_disconErrorStrmDetails.length() > dbCharLength) {
							temp_disconErrDtlsTrim = temp_disconErrorStrmDetails.substring(0, dbCharLength);
						}

						String idleOutDtlsTrim = idleOutputStrmDetails;
						String idleErrDtlsTrim = idleErrorStrmDetails;
						String disconOutDtlsTrim = disconOutputStrmDetails;
						String disconErrDtlsTrim = disconErrorStrmDetails;

						if (idleOutputStrmDetails.length() > dbCharLength) {
							idleOutDtlsTrim = idleOutputStrmDetails.substring(0, dbCharLength);
						}
						if (idleErrorStrmDetails.length() > dbCharLength) {
							idleErrDtlsTrim = idleErrorStrmDetails.substring(0, dbCharLength);
						}

						if (disconOutputStrmDetails.length() > dbCharLength) {
							disconOutDtlsTrim = disconOutputStrmDetails.substring(0, dbCharLength);
						}
						if (disconErrorStrmDetails.length() > dbCharLength) {
							disconErrDtlsTrim = disconErrorStrmDetails.substring(0, dbCharLength);
						}

						// Layout: the current run's idle out, idle err, disconnected out and
						// disconnected err, followed by the same four from the earlier completed
						// run; each part is at most dbCharLength characters.
						automationDetails = temp_idleOutDtlsTrim + splitVal + temp_idleErrDtlsTrim + splitVal + temp_disconOutDtlsTrim + splitVal + temp_disconErrDtlsTrim + splitVal + idleOutDtlsTrim + splitVal + idleErrDtlsTrim + splitVal + disconOutDtlsTrim + splitVal + disconErrDtlsTrim;

					}
				} else if (cleanupThread != null && (CONST_RUNNING.equals(curThreadStatus_TEMP) || CONST_STARTED.equals(curThreadStatus_TEMP))) {
					String splitVal = "~!~";

					String idleOutDtlsTrim = idleOutputStrmDetails;
					String idleErrDtlsTrim = idleErrorStrmDetails;
					String disconOutDtlsTrim = disconOutputStrmDetails;
					String disconErrDtlsTrim = disconErrorStrmDetails;

					if (idleOutputStrmDetails.length() > dbCharLength) {
						idleOutDtlsTrim = idleOutputStrmDetails.substring(0, dbCharLength);
					}
					if (idleErrorStrmDetails.length() > dbCharLength) {
						idleErrDtlsTrim = idleErrorStrmDetails.substring(0, dbCharLength);
					}
					if (disconOutputStrmDetails.length() > dbCharLength) {
						disconOutDtlsTrim = disconOutputStrmDetails.substring(0, dbCharLength);
					}
					if (disconErrorStrmDetails.length() > dbCharLength) {
						disconErrDtlsTrim = disconErrorStrmDetails.substring(0, dbCharLength);
					}

					// A run still in progress has no current output, so the first four fields are
					// "-" and only the earlier run's streams are filled.
					automationDetails = "-" + splitVal + "-" + splitVal + "-" + splitVal + "-" + splitVal + idleOutDtlsTrim + splitVal + idleErrDtlsTrim + splitVal + disconOutDtlsTrim + splitVal + disconErrDtlsTrim;
				} else {
					// Any other status, such as FAILED, reports eight "-" fields.
					automationDetails = "-~!~-~!~-~!~-~!~-~!~-~!~-~!~-";
				}
				// A completed thread is cleared so that the next cycle starts a new run.
				if (CONST_COMPLETED.equalsIgnoreCase(curThreadStatus_TEMP)) {
					cleanupThread = null;
				}
				autoClnDtls_DD.add(automationDetails);
			}
		} catch (Exception e) {
			if (isDebug) {
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
			}
		}
		if (isDebug) {
			logForDebug(CONST_DEBUG, className, methodName, "automationSttus: " + autmtnSttus, null);
			logForDebug(CONST_DEBUG, className, methodName, "autoClnDtls_DD: " + autoClnDtls_DD, null);
		}

		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		}
		return autmtnSttus;
	}

	/**
	 * Waits until the cleanup thread reports COMPLETED or until 65% of measurePeriod has passed on
	 * the millisecond clock. A measurePeriod of 300000 gives a limit of 195000 ms.
	 */
	private void waitOrTimeoutForCleanupThread() {
		String methodName = "waitForCleanupThread";
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);
		}

		long firecycletime = new Date().getTime();
		double presentCycleTime = measurePeriod * 0.65;
		long maxLimitTimeForCleanupThread = (long) presentCycleTime;
		if (isDebug) {
			logForDebug(CONST_DEBUG, className, methodName, "maxLimitTimeForCleanupThread: " + maxLimitTimeForCleanupThread, null);
		}
		long exectime = firecycletime;
		while ((exectime - firecycletime) < maxLimitTimeForCleanupThread) {
			// Sleeps 3 seconds between checks only while the status is RUNNING; with any other
			// status except COMPLETED, the loop just re-reads the clock.
			if (cleanupThread != null && (CONST_RUNNING.equals(cleanupThread.curThreadStatus))) {
				try {

					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (cleanupThread != null && (CONST_COMPLETED.equals(cleanupThread.curThreadStatus))) {
				break;
			}
			exectime = new Date().getTime();
		}

		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		}
	}

	/**
	 * Joins the trimmed string form of each element with splitCharacter: ["a ", " b"] with "#~#"
	 * gives "a#~#b". A null list returns "-" and an empty list returns "". If an element throws
	 * while being converted, the result stays "-".
	 */
	private String cnvrtListToStrWithCstmSprtr(ArrayList filesAndFolders, String splitCharacter) {
		String methodName = "cnvrtListToStrWithCstmSprtr";
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);
		}
		if (isDebug) {
			logForDebug(CONST_DEBUG, className, methodName, "filesAndFolders: " + filesAndFolders, null);
		}
		String cnvrtdListToStrWithSprtr = CONST_HYPEN;
		try {

			if (filesAndFolders != null) {

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < filesAndFolders.size(); i++) {
					sb.append(filesAndFolders.get(i).toString().trim());
					if (i < (filesAndFolders.size() - 1)) {
						sb.append(splitCharacter);
					}
				}
				cnvrtdListToStrWithSprtr = sb.toString();
			}

		} catch (Exception e) {
			if (isDebug) {
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
			}
		}
		if (isDebug) {
			logForDebug(CONST_DEBUG, className, methodName, "cnvrtdListToStrWithSprtr: " + cnvrtdListToStrWithSprtr, null);
		}
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		}
		return cnvrtdListToStrWithSprtr;

	}

	/**
	 * Prints a timestamped line to standard output. When an exception is given, the log type is
	 * replaced by EXCEPTION, the exception message is printed, and the stack trace goes to
	 * standard error.
	 */
	private static void logForDebug(String logType, String className, String methodName, String message, Throwable ex) {
		try {
			DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss.SSS");
			java.util.Date date = new java.util.Date();
			if (ex == null) {
				System.out.println(dateFormat.format(date) + " : " + logType + " : " + className + ": " + methodName + " : " + message);
			} else {
				System.out.println(dateFormat.format(date) + " : " + CONST_EXCEPTION + " : " + className + ": " + methodName + " : " + ex.getMessage());
				ex.printStackTrace(System.err);
			}
		} catch (Exception ex1) {
			ex1.printStackTrace(System.err);
		}
	}

	/**
	 * Runs the priority script with the revert switch set to true through the PowerShell exec
	 * helper; the signed-scripts copy is used when that mode is on. The output is only logged, and
	 * failures are swallowed apart from debug logging.
	 */
	private void revertPriorityForUsrsInRegistry() {
		String methodName = "revertPriorityForUsrsInRegistry";
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);
		}
		try {
			String commandToExecute = EgInstallInfo.getInstallDir() + "/lib/" + rdcePrirtyPssFlName + " -revertPrrtyFrUsrsInRgstry " + true;
			if (EgMainAgent.isPSSignedScriptEnabled) {
				commandToExecute = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/" + rdcePrirtyPssFlName + " -revertPrrtyFrUsrsInRgstry " + true;
			}

			ArrayList pssOutput = EgUtilities.createInstance().getExecOutputLinesForPSCommand(commandToExecute);
			if (isDebug) {
				logForDebug(CONST_DEBUG, className, methodName, "commandToExecute: " + commandToExecute, null);
				logForDebug(CONST_DEBUG, className, methodName, "pssOutput: " + pssOutput, null);
			}

		} catch (Exception e) {
			if (isDebug) {
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
			}

		}
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		}

	}

	/**
	 * Builds the test from command-line parameters and runs one measurement cycle with an empty
	 * results table.
	 */
	public static void main(String arg[]) {
		Hashtable results = new Hashtable();
		new CtxXcXASessionTest(arg).computeMeasures(results);
	}

}
