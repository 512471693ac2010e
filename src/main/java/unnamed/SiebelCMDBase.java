package unnamed;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
 * The base of the tests that ask a Siebel server through its srvrmgr command. Parameters:
 * siebelpath (the Siebel server folder, holding bin/srvrmgr), gateway, enterprise, servername,
 * user and password (encrypted) for srvrmgr's -g, -e, -s, -u and -p, and timeout (seconds).
 */
public class SiebelCMDBase extends GenericTest
{
	/**
	 * Shared by all instances and empty until a subclass loads it.
	 */
	public static String fieldSep = "";
	protected static final Object sync0 = new Object();

	protected String path;
	protected String host;
	protected String entSvr;
	protected String serverName;
	protected String user;
	protected String pwd;
	protected String info = "";
	protected String logMessage = "";
	protected long tmp_timeout = 60;
	protected boolean isWin = EgUtilities.getOSName().toLowerCase().startsWith("windows");
	protected boolean fixedTestPeriod = false;

	private ArrayList listTasksData = null;
	private ArrayList listCompsData = null;

	public SiebelCMDBase(String[] args)
	{
		super(args);
		path = getValueForParam("siebelpath");
		// Ensures a trailing separator so "bin/srvrmgr" can be appended directly.
		if (path != null && !path.endsWith("/") && !path.endsWith("\\"))
			path = path + "/";
		host = getValueForParam("gateway");
		entSvr = getValueForParam("enterprise");
		serverName = getValueForParam("servername");
		user = getValueForParam("user");
		pwd = EgCrypt.decrypt(getValueForParam("password"));
		// The timeout defaults to 60 seconds. A non-numeric value makes the constructor throw.
		if (getValueForParam("timeout") != null)
			tmp_timeout = Long.parseLong(getValueForParam("timeout").trim());
	}

	private ArrayList srvrmgr(String command)
	{
		String cmd = "\"" + path + "bin/srvrmgr\" -g " + host + " -e " + entSvr + " -s " + serverName + " -u " + user
				+ " -p " + pwd + " -l ENU -K \"*#\" -c \"" + command + "\"";
		// Only standard output, element 0, is returned. The "*#" passed with -K is the text that
		// the parsers split rows on.
		return (ArrayList) EgUtilities.createInstance().getExecOutputLines(cmd, tmp_timeout, "srvrmgr", debug).get(0);
	}

	/**
	 * Runs srvrmgr's "list tasks" and "list comps" for the server, for the getters below.
	 */
	protected void setData()
	{
		// Both lists are replaced on every call. SiebelTasksTest calls this from computeMeasures
		// and from maxTaskList, so on Windows each cycle runs both commands twice.
		listTasksData = srvrmgr("list tasks for server " + serverName
				+ " show CC_ALIAS,TK_DISP_RUNSTATE,CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_TASKID");
		listCompsData = srvrmgr("list comps for server " + serverName + " SHOW CC_ALIAS,CP_MAX_TASKS,CP_NUM_RUN_TASKS");
	}

	protected ArrayList getListTasksData()
	{
		return listTasksData;
	}

	protected ArrayList getListCompsServer1Data()
	{
		return listCompsData;
	}
}
