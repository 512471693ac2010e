/*
 * Collects SQL Server memory-manager measures for one target on each cycle. It reads them either
 * from Windows performance counters through EgJNIUtil or, when perfmon is turned off or the host
 * is not Windows, from sys.dm_os_performance_counters over JDBC via ConnectionManager. The
 * constructor normalises the test parameters into fields. computeMeasures reads the nine counters,
 * converts the KB ones to MB and hands the row to addNewMeasure. If the server's major version is
 * 11 or higher and memory grants are pending, it then fills ddArrayList with rows from
 * sys.dm_exec_query_memory_grants. Discovery, version and Azure state live in fields across calls,
 * and stopTest resets discovery for the next cycle.
 */
package unnamed;

import com.eg.EgLangInfo;
import com.eg.IPV6Helper;
import com.egurkha.util.EgJNIUtil;
import com.egurkha.util.EgSorter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Each instance tracks one monitored SQL Server instance, and most of its fields carry state from
 * one computeMeasures call into the next, so the outcome of one cycle shapes how the following one
 * reads its data.
 */
public class MsSqlMemoryTest extends GenericTest
{
	/**
	 * Perfmon reader. computeMeasures creates it lazily. It is stopped and set to null whenever a
	 * read fails outright or stopTest runs, so the next call builds a fresh one.
	 */
	EgJNIUtil egPerfUtil = null;

	private static String obj = "SQLServer:Memory Manager";
	/**
	 * Perfmon object that is actually queried. It becomes firstobj + instance name + restobj (each
	 * part passed through EgLangInfo.getPerfmonObject) when an instance other than default/none is
	 * set. It reverts to obj when the named form gives no values before the first successful read.
	 */
	private String realobj = obj;
	private static final String firstobj = "MSSQL$";
	private static final String restobj = ":Memory Manager";

	/**
	 * Nine counter names in the order the measures are reported. Index 0 (Total Server Memory)
	 * drives isTotalServerMemoryDDNeed, and the last entry is the only value not divided by 1024.
	 * Used when sql2005 is false, and also as the list of expected names in the JDBC path.
	 */
	private static final String counters[] =
	{
		"Total Server Memory (KB)", 
		"Target Server Memory (KB)", 
		"SQL Cache Memory (KB)", 
		"Optimizer Memory (KB)", 
		"Maximum Workspace Memory (KB)", 
		"Lock Memory (KB)", 
		"Granted Workspace Memory (KB)", 
		"Connection Memory (KB)",
		"Memory Grants Pending "
	};

	/**
	 * Same names as counters, with the last entry written without the trailing space; chosen
	 * instead of counters when sql2005 is true.
	 */
	private static final String counters1[] =
	{
		"Total Server Memory (KB)", 
		"Target Server Memory (KB)", 
		"SQL Cache Memory (KB)", 
		"Optimizer Memory (KB)", 
		"Maximum Workspace Memory (KB)", 
		"Lock Memory (KB)", 
		"Granted Workspace Memory (KB)", 
		"Connection Memory (KB)",
		"Memory Grants Pending"
	};

	private String user = "";
	private String passwd = "";
	private String instance = "";
	private String domain = "";
	/**
	 * Becomes the string "true" when the ssl parameter is y or yes; any other value is passed on
	 * to ConnectionManager as given.
	 */
	private String ssl = "false";
	public String ddLine="";
	private boolean isFirst = true;
	private boolean isNTLMv2 = false;
	/**
	 * Connection option returned by ConnectionManager.establishConnection on the first
	 * computeMeasures call, then passed back to every later ConnectionManager call.
	 */
	private String useoption = "";
	private Properties infoProperties ;

	/**
	 * Static, so every instance shares one detail-row separator; sync0 is the lock used to fill it
	 * once in the constructor.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	private boolean validCheckDone = false;
	/**
	 * Becomes true when the reported major version is 11 or higher; it gates collection of the
	 * memory-grant detail rows.
	 */
	private boolean isvalidTest = false;
	public ArrayList ddArrayList = new ArrayList();

	/**
	 * Reported for every measure when perfmon returns nothing at all; -1 normally, or -5 for a
	 * passive test.
	 */
	private int defValue = -1;
	/**
	 * Holds the result of discoverSQLServer and selects counters1 over counters.
	 */
	private boolean sql2005 = false;
	// This flag will be used for instance specific test
	private boolean discovered = false;
	/**
	 * Stays "default" unless the instance parameter names another instance.
	 */
	private String instanceName = "default";
	/**
	 * Forces one perfmon discovery after construction or after stopTest, which sets it back to
	 * true.
	 */
	private boolean isFirstTime = true;
	private boolean usePerfmon = true;
	/**
	 * Set when the first element from checkVersion is "1"; without it the JDBC path logs once and
	 * stops.
	 */
	private boolean isvalidTestChecked = false;
	private boolean validCheckedDone = false;
	private boolean isMessageLogged = false;

	// This Flag will be used to capture DD for Azure DB
	private boolean isCloudAzureDbCheck= true;
	/**
	 * Set once the version string contains AZURE; cloudInstanceName is then read from a counters
	 * row and used in the memory query instead of instance.
	 */
	private boolean isCloudAzureDb= false;
	private String cloudInstanceName= "default";

	/**
	 * Seconds passed to every ConnectionManager call; defaults to 120 when the parameter is
	 * missing or not a number.
	 */
	private int timeoutSecs = 120;
	//Used to capture the DD when Total Server Memory (KB) is greater than 0 
	public ArrayList usedMemoryDDList = new ArrayList();
	/**
	 * Perfmon path only: cleared after getVersion first returns a versionString, so the version
	 * lookup stops repeating.
	 */
	private boolean isVersionCheckNeed=true;
	private boolean isTotalServerMemoryDDNeed=false;
	/**
	 * Maximum number of rows kept in each detail list, and the TOP used per database in the
	 * object-memory query.
	 */
	private int ddRowCount=10;

	boolean showErrorMessageFlag=true;
	/**
	 * Throttle state for toPrintErrorInLog. It is shared by every throttled log site in the class,
	 * so all of them together count toward one window.
	 */
	int errorMessageCounter=0;
	boolean logFileMessageFlag=true;

	/**
	 * True only until the first computeMeasures call has set up the connection option and
	 * properties.
	 */
	private boolean isInfoCheck=true;
	//exclude db list param, to exclude some dbs from DD(Cache memory usage by objects).
	private String excludeDb = "";
	//databases excluded from the DD
  private ArrayList excludeDbList = new ArrayList();

	/**
	 * Reads the test parameters once and normalises them into fields. An exception is logged, and
	 * the test keeps the fields set so far, with declared defaults for the rest.
	 */
	public MsSqlMemoryTest(String argsFromMain[]) 
	{
		super(argsFromMain);
		setMeasureCount(measureCount);
		try {
			// The following are from the instance file
			instance = getValueForParam("instance");
			// Checked before the null/none normalisation below, so only a real instance name
			// switches realobj to the named-instance object.
			if (instance != null && !instance.equalsIgnoreCase("default") && !instance.equalsIgnoreCase("none"))
			{
				instanceName = instance;
				realobj = EgLangInfo.getPerfmonObject(firstobj)+instanceName+EgLangInfo.getPerfmonObject(restobj);
			}

			user = getValueForParam("user");
			passwd = getValueForParam("password");
			domain = getValueForParam("domain");
			ssl = getValueForParam("ssl");

			portNo = getValueForParam("port");

			String useperfmon = getValueForParam("usePerfmon");
			excludeDb = getValueForParam("exclude_db");

	
			// "NULL" and "none", in any case, mean "not set" and become empty strings.
			if (user == null || user.equalsIgnoreCase("NULL")||user.equalsIgnoreCase("none")) {
				user = "";
			}
			if (passwd == null || passwd.equalsIgnoreCase("NULL")||passwd.equalsIgnoreCase("none")) {
				passwd = "";
			}
			if (instance == null || instance.equalsIgnoreCase("NULL")||instance.equalsIgnoreCase("none")) {
				instance = "";
			}
			if (domain == null || domain.equalsIgnoreCase("NULL")||domain.equalsIgnoreCase("none")) {
				domain = "";
			}

			// Only an explicit false or no turns perfmon off here; the OS checks further down can
			// still turn it off.
			if (useperfmon != null  && (useperfmon.trim().equalsIgnoreCase("false") || useperfmon.trim().equalsIgnoreCase("no"))) {
				usePerfmon = false;
			}
			String isntlmv2str = getValueForParam("isntlmv2");
			if (isntlmv2str != null )
			{
				// true, yes or y (trimmed, any case) enable NTLMv2; anything else leaves it false.
				if( isntlmv2str.trim().equalsIgnoreCase("true") || isntlmv2str.trim().equalsIgnoreCase("yes") || isntlmv2str.trim().equalsIgnoreCase("y") )
				{
					isNTLMv2 = true;
				}
			}
			else
			{
				isNTLMv2 = false;
		 }

		 if (ssl != null && (ssl.trim().equalsIgnoreCase("y")  || ssl.trim().equalsIgnoreCase("yes") ) )
		 {
			 ssl = "true";
		 }
		 
	   //If no FilterValue taking it as "none"
	   if (excludeDb == null || excludeDb.equalsIgnoreCase("NULL")||excludeDb.equalsIgnoreCase("none")) {
	     excludeDb ="none";
	   }
		 StringTokenizer st = null;
	 	
		 // Splits on "|" when one is present, otherwise on ",". For example, "Sales|HR Db" gives
		 // [Sales, HR Db] and "a, b" gives [a, b] after trimming. These names are later matched
		 // exactly against sys.databases names.
		 if(excludeDb !=null && excludeDb.length() > 0 && !excludeDb.equalsIgnoreCase("none")){
		   //Check "|" is present or not, if present this should be splitter
	    if(excludeDb.indexOf("|") >-1)
     	 st = new StringTokenizer(excludeDb, "|");
	   else
	    st = new StringTokenizer(excludeDb, ",");
	   
	   try{
	    excludeDbList=new ArrayList(); 
	    while (st.countTokens() > 0) {
	     String token = st.nextToken().trim();
	     excludeDbList.add(token);
		    }
  	  }
		  catch(Exception e)
 		  {
    	 logToErrorFile("Error :",entity +"  StringTokenizer ",e.toString());
    	 e.printStackTrace();
    	}
		 }
		 
		 // A missing or non-numeric dd_row_count falls back to 10 rows.
		 String row_val=getValueForParam("dd_row_count");
		 try {
			 ddRowCount=Integer.parseInt(row_val);
		 }
		 catch(Exception e)
		 {
			 ddRowCount=10;
		 }
		 // Double-checked: the outer test skips the lock once any instance has filled the shared
		 // separator, and the inner test stops a second thread from filling it again.
		 if (fieldSep.length() == 0)
		 {
			 synchronized (sync0)
			 {
				 if (fieldSep.length() == 0)
				 {
					 fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				 }
			 }
		 }
		 if (usePerfmon) {
			 // Agentless: the remote OS comes from the alos parameter. Perfmon stays on only for a
			 // value starting with WIN and an aluser other than NONE.
			 if (meAgentless) {
				 String tempalos = getValueForParam("alos");
				 if (tempalos != null) {
					 alos = tempalos.trim().toUpperCase();
				 }
				 System.out.println(entity+" meAgentless:"+meAgentless+"alos::"+ alos);
				 if (alos.equalsIgnoreCase("none")||aluser.equalsIgnoreCase("NONE") || !alos.startsWith("WIN")) {
					 usePerfmon = false;
					 System.out.println(entity+" Manually usePerfmon::" +usePerfmon );
				 }
			 } else {
				 // With an agent, perfmon needs the local JVM's os.name to start with WIN.
				 String temp = System.getProperty("os.name");
				 if (temp != null) {
					 temp = temp.trim().toUpperCase();
				 }
				 System.out.println(entity+" meAgentless:"+meAgentless+"osName::"+temp);
				 if (!temp.startsWith("WIN")) {
					 usePerfmon = false;
					 System.out.println(entity+" Manually usePerfmon::" +usePerfmon );
				 }
			 }
		 }
		 //added for timeout param
		 String timeout = getValueForParam("timeout(seconds)");
		 // A missing, NULL or none timeout becomes 120 seconds, and so does a non-numeric one in
		 // the catch below.
		 if (timeout == null || timeout.equalsIgnoreCase("NULL")||timeout.equalsIgnoreCase("none")) {
			 timeout = "120";
		 }
		 try {
			 timeoutSecs = Integer.parseInt(timeout);
		 } catch (Exception tx) {
			 timeoutSecs = 120;
		 }

		 // targetHost is normalised by IPV6Helper before any connection or perfmon call uses it.
		 targetHost = IPV6Helper.getValidIPAddress(targetHost);
		 if (isPassive) {
			 defValue = -5;
		 }
         needAgentlessDD=true;
		} 
    catch (Exception e) 
    {
	  e.printStackTrace();
	  	logToErrorFile("ERROR:",entity+" exception happened in constructor for targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance,e.toString());
    }

  }

	/**
	 * Runs one collection cycle. It reads the nine memory measures by perfmon or JDBC and reports
	 * them with addNewMeasure. Then, when the version allows and grants are pending, it gathers
	 * memory-grant detail rows into ddArrayList. The early returns in the perfmon-failure and
	 * JDBC-validation paths skip the detail step.
	 */
	@Override
	public void computeMeasures(Hashtable currTestMeasuresTable) 
	{	
		long start_time = System.currentTimeMillis();		
		System.out.println(entity+"computeMeasures start at:"+ start_time);
		
		// The connection option and properties are fetched once here and reused by every later
		// ConnectionManager call in both paths.
		if(isInfoCheck) //first time entering into computeMeasures
		{
		  System.out.println(entity+" (First time check) isInfoCheck::" + isInfoCheck +" for targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
		  isInfoCheck=false;
  	  useoption = ConnectionManager.establishConnection(entity, targetHost, user, passwd, instance, "master", portNo, ssl, isNTLMv2, domain, debug, timeoutSecs);
		  infoProperties=ConnectionManager.getProperties(user, passwd, domain,isNTLMv2);
		}
		
		
		
    Object resultObj = null;
		double values[] = null;
		Connection con = null;
		ResultSet rs = null;
		Statement stmt = null;
		
		String machine_name = "";
		String db_name = "";
		String collection_time = "";
		String total_query_wait_time_ms = "";
		String resource_semaphore_id = "";
		String reportingmgr = "";
		
                
		String dbListSelectQuery = "";
		
		// Stays -5 unless the JDBC path reads Memory Grants Pending; the detail step tests it only
		// in that path.
		double memory_grants_pending = -5;;
		if (usePerfmon) 
		{
			// Discovery runs once after start or stopTest: the remote PDH form with targetHost
			// when isPerfmon is set, otherwise the local form.
			if (isFirstTime) {
				if (isPerfmon) {
					sql2005 = discoverSQLServer(targetHost);	
				} else 	{
					sql2005 = discoverSQLServer();	
				}
				isFirstTime = false;
			}
			// Until a read has succeeded, realobj is rebuilt from instanceName on every cycle,
			// which undoes a fallback to the default object made in an earlier failed cycle.
			if (!discovered) 
			{
				if (!instanceName.equalsIgnoreCase("default") && !instanceName.equalsIgnoreCase("none")) 
				{
					realobj = EgLangInfo.getPerfmonObject(firstobj)+instanceName+EgLangInfo.getPerfmonObject(restobj);
				}
				else
				{ 
					realobj = obj; 
				}
			}
			if (isPerfmon) 
			{
				// Remote reads need the NetBIOS name from checkNbt. Without it, default values are
				// reported, the reader is stopped and the cycle ends.
				checkNbt();
				if (nbtName == null) 
				{
					errorMsg = "MsSqlMemoryTest: Failed to get the NETBios name for  " + targetHost;
					setErrorMessage(errorMsg);	
					ArrayList allMeasures= new ArrayList();
					allMeasures.add(new Double(defValue));
					allMeasures.add(new Double(defValue));
					allMeasures.add(new Double(defValue));
					allMeasures.add(new Double(defValue));
					allMeasures.add(new Double(defValue));
					allMeasures.add(new Double(defValue));
					allMeasures.add(new Double(defValue));
					if(measureCount > 8)
						allMeasures.add(new Double(defValue));
					addNewMeasure(allMeasures);
					if (egPerfUtil != null)
					{
						egPerfUtil.stop();
					}
					egPerfUtil = null;
					return;
				}
				if (egPerfUtil == null) 
				{
					EgJNIUtil.isHostAvailable(nbtName);
					egPerfUtil = new EgJNIUtil();
				}
				if (sql2005) 
				{
					values = egPerfUtil.getCounterValue(realobj, counters1, nbtName, "perfmon");
					// Fallback: a named instance whose object gave nothing, before any success, is
					// retried once with the default object on a fresh reader, and realobj keeps
					// the default object afterwards.
					if (values == null && !discovered) 
					{
						if (!instanceName.equalsIgnoreCase("default") && !instanceName.equalsIgnoreCase("none")) 
						{
							egPerfUtil.stop();
							egPerfUtil = new EgJNIUtil();
							realobj = obj;
							values = egPerfUtil.getCounterValue(realobj, counters1, nbtName, "perfmon");
						}
					}
					// Any non-null read marks discovery as done, so later failures neither fall
					// back nor reset realobj.
					if (values != null) 
					{
						discovered = true;
					}
				} 
				else 
				{
					values = egPerfUtil.getCounterValue(realobj, counters,nbtName, "perfmon");
					if (values == null && !discovered) 
					{
						if (!instanceName.equalsIgnoreCase("default") && !instanceName.equalsIgnoreCase("none")) 
						{
							egPerfUtil.stop();
							egPerfUtil = new EgJNIUtil();
							realobj = obj;
							values = egPerfUtil.getCounterValue(realobj, counters, nbtName, "perfmon");
						}
					}
					if (values != null) 
					{
						discovered = true;
					}
				}
			} 
			else if (!meAgentless) 
			{
				if (egPerfUtil == null) 
				{
					egPerfUtil = new EgJNIUtil();
				}
				if (sql2005) 
				{
					values = egPerfUtil.getCounterValue(realobj, counters1);
					if (values == null && !discovered) 
					{
						if (!instanceName.equalsIgnoreCase("default") && !instanceName.equalsIgnoreCase("none")) 
						{
							egPerfUtil.stop();
							egPerfUtil = new EgJNIUtil();
							realobj = obj;
							values = egPerfUtil.getCounterValue(realobj, counters1);
						}
					}
					if (values != null) 
					{
						discovered = true;
					}
				} 
				else
				{
					values = egPerfUtil.getCounterValue(realobj, counters); 
					if (values == null && !discovered) 
					{
						if (!instanceName.equalsIgnoreCase("default") && !instanceName.equalsIgnoreCase("none")) 
						{
							egPerfUtil.stop();
							egPerfUtil = new EgJNIUtil();
							realobj = obj;
							values = egPerfUtil.getCounterValue(realobj, counters); 
						}
					}
					if (values != null) 
					{
						discovered = true;
					}
				}
			}
			// The whole read failed. Log the full counter list (throttled), report defValue for
			// each of the measureCount measures, and stop the reader so the next cycle starts
			// fresh.
			if (values == null) 
			{
				StringBuffer missingCounter = new StringBuffer();
				ArrayList dataValues = new ArrayList();
				if (sql2005) 
				{
					for (int i = 0; i < counters1.length; i++) 
					{
						String cLine = counters1[i];
						if (missingCounter.length() > 0) {
							missingCounter.append(", " + cLine);
						} else {
							missingCounter.append(cLine);
						}
					}
				} 
				else 
				{
					for (int i = 0; i < counters.length; i++)
					{
						String cLine = counters[i];
						if (missingCounter.length() > 0) {
							missingCounter.append(", "+cLine);
						} else {
							missingCounter.append(cLine);
						}
					}
				}
				String missing_counter_str = missingCounter.toString();
				logFileMessageFlag=toPrintErrorInLog();
				if(logFileMessageFlag){
		       
					logToErrorFile("Info :",entity ,"Missing perfmon object is "+realobj+" and there "
						+"perfmon counters [ " +missing_counter_str+" ] for the targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
				}
         
				for(int i=0;i<measureCount; i++)
					dataValues.add(new Double(defValue));
				addNewMeasure(dataValues);
				if (egPerfUtil != null) {
					egPerfUtil.stop();
				}
				egPerfUtil = null;
        
				return;
			}
			ArrayList actualSet = new ArrayList();
			if (sql2005) 
			{
				StringBuffer missingCounter = new StringBuffer();
				// Counter by counter: a negative value is reported as -5 and named in the missing
				// list, while others are converted and reported in counter order.
				for (int i = 0; i < values.length; i++)
				{
					if (values[i] < 0)
					{
						String cLine = counters1[i];
						if (missingCounter.length() > 0) 
						{
							missingCounter.append(", "+cLine);
						}
						else
						{
							missingCounter.append(cLine);
						}
						actualSet.add(new Double(-5));
					}
					else 
					{
						//Every counter except the last one (Memory Grants Pending) is in KB

						if(i != measureCount-1)
							values[i] = values[i]/1024; // As the units are KB

						//Check whether Total server memory > 0 , if yes collect DD
						if(i == 0 && values[i] > 0 )
						{
							isTotalServerMemoryDDNeed = true;
						}
						// Every index except measureCount-1 was divided by 1024, so KB are
						// reported as MB (2,097,152 KB becomes 2048). Memory Grants Pending, a
						// count, passes through unchanged.
						actualSet.add(new Double(values[i]));
					}
				}
				addNewMeasure(actualSet);
				String message = missingCounter.toString();
				// Partial gaps are logged only through the throttle, and only after the measures
				// have already been reported.
				if (message != null && message.trim().length() > 0) 
				{
					logFileMessageFlag=toPrintErrorInLog();
				if(logFileMessageFlag){
        
					logToErrorFile("Info :",entity ,"Missing perfmon counters [ "+message+" ] for the targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
          
					}
				}
			} 
			else 
			{
				StringBuffer missingCounter = new StringBuffer();
				for (int i = 0; i < values.length; i++) 
				{
                    if (values[i] < 0) 
					{
						String cLine = counters[i];
						if (missingCounter.length() > 0) 
						{
							missingCounter.append(", "+cLine);
						}
						else
						{
							missingCounter.append(cLine);
						}
						actualSet.add(new Double(-5));
					} 
					else 
					{
						// Same conversion rule as the sql2005 branch: the value at index
						// measureCount-1 is left as a count.
						if(i != measureCount-1)
						{
							values[i] = values[i]/1024; // As the units are KB
						}
						//Check whether Total server memory > 0 , if yes collect DD
						if(i == 0 && values[i] > 0 )
						{	
							isTotalServerMemoryDDNeed = true;
						}	
						actualSet.add(new Double(values[i]));
					}
				}

				addNewMeasure(actualSet);
				String message = missingCounter.toString();
				if (message != null && message.trim().length() > 0) 
				{
					logFileMessageFlag=toPrintErrorInLog();
					if(logFileMessageFlag)
					{
						logToErrorFile("Info :",entity ,"Missing perfmon counters [ "+message+" ] for the targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
					}
				}
			}
		} 
		else 
		{
			// JDBC path. ConnectionManager.checkVersion decides validity. An empty result returns
			// without reporting measures, and a first element of "1" marks the server as
			// supported.
			if (!validCheckedDone) 
			{
				ArrayList validCheck = ConnectionManager.checkVersion(entity, targetHost, useoption, infoProperties, debug, timeoutSecs);
				if(validCheck != null && validCheck.size() > 0)
				{
					validCheckDone = true;
					String validtest =(String) validCheck.get(0);
					if(validtest.equalsIgnoreCase("1"))
					{
						isvalidTestChecked = true;
					}
				}
				else
				{
					return;		
				}
			} 
			// Unsupported servers log the notice once, set isNewDynamicInfoTest and report no
			// measures.
			if(!isvalidTestChecked)
			{
				if(!isMessageLogged)
				{
				  isMessageLogged = true;
					logToErrorFile("Info :"," MsSqlMemoryTest support from MsSql server 2005 onwards ",targetHost);
				}
				isNewDynamicInfoTest = true;	
				return;
			}
			
			Statement stmtPipe = null;
			// This connection stays open past the measures for the detail step and is closed by
			// the finally block at the end of the method.
			con = ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties, debug, timeoutSecs);
			if(con == null)
			{
				logToErrorFile("ERROR:",entity ," connection is null for targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
				return;
				}
			try
			{
				stmtPipe = con.createStatement();
				// Statement queries time out after 15 seconds, independently of timeoutSecs.
				stmtPipe.setQueryTimeout(15);
			}
			catch(Exception e)
			{
				logToErrorFile("ERROR:",entity +" Failed to Create Statement targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance,e.toString());
				closeStmt(stmtPipe);
				closeConn(con);
				e.printStackTrace();
				return;
				}
				// Runs until a version string is obtained. A productSeries major of 11 or higher
				// (e.g. "15.0.2000" gives 15) sets isvalidTest; a major that cannot be parsed
				// leaves the fallback 10 and so false.
				if(isCloudAzureDbCheck)
			{
				HashMap metaData = ConnectionManager.getVersion(entity, targetHost, useoption, infoProperties, debug, reportingName, portNo, instance, timeoutSecs);
				if(metaData != null && metaData.size() > 0 && metaData.containsKey("versionString") )
				{
					String major = "";
					String minor = "";
					String productSeries = (String)metaData.get("productSeries");
					if(productSeries != null && productSeries.trim().length() > 0)
					{
						StringTokenizer st = new StringTokenizer(productSeries,".");
					if (st.hasMoreTokens())
						{
						major = st.nextToken();
						minor = st.nextToken();
					} 
					int priVersion = 10;
					try
					{
						priVersion = Integer.parseInt(major);	
					} 
					catch(Exception  es)
					{
						es.printStackTrace();
					}
					//for sql 2012 and cloud server
					if(priVersion >= 11)
					{
						isvalidTest = true;
					}
					else
					{
						isvalidTest = false;
					}
					}				
				String versionString = (String)metaData.get("versionString");
					if(versionString != null && versionString.trim().length() > 0)
					{
						// A version string containing AZURE switches to the cloud query form. The
						// instance name comes from the first column of a counters row through
						// findInstance, which returns an empty string when that value has no "$".
						if(versionString.toUpperCase().indexOf("AZURE") > -1)
						{
							String dbListQuery ="select top 1 * from sys.dm_os_performance_counters";
							try
							{
								ResultSet rs1= stmtPipe.executeQuery(dbListQuery);
								while(rs1.next())
								{
									cloudInstanceName = findInstance(rs1.getString(1));	
								}
								closeRs(rs1);
								
							}
							catch(SQLException sql)
							{
								sql.printStackTrace();
							}
							
							isCloudAzureDb =true;
							}
							// Cleared only when a version string came back, so a failed lookup is
							// retried on the next cycle.
							isCloudAzureDbCheck = false;
					}
				}
			}
			String memoryQuery = "";
			// Both the named-instance and the default object names are listed, so the query
			// matches whichever form the server exposes.
			if(isCloudAzureDb)
			{
				memoryQuery= "select object_name,counter_name,instance_name,cntr_value from sys.dm_os_performance_counters where counter_name in ('Total Server Memory (KB)','Target Server Memory (KB)','SQL Cache Memory (KB)','Optimizer Memory (KB)','Maximum Workspace Memory (KB)','Lock Memory (KB)','Granted Workspace Memory (KB)','Connection Memory (KB)','Memory Grants Pending')and object_name in('MSSQL$"+cloudInstanceName+":Memory Manager','SQLServer:Memory Manager')";
			}
			else
			{
				memoryQuery= "select object_name,counter_name,instance_name,cntr_value from sys.dm_os_performance_counters where counter_name in ('Total Server Memory (KB)','Target Server Memory (KB)','SQL Cache Memory (KB)','Optimizer Memory (KB)','Maximum Workspace Memory (KB)','Lock Memory (KB)','Granted Workspace Memory (KB)','Connection Memory (KB)','Memory Grants Pending')and object_name in('MSSQL$"+instance+":Memory Manager','SQLServer:Memory Manager')";
			}
			ArrayList missingCounters = new ArrayList();
			// Starts with all nine trimmed names and loses each one the query returns; whatever
			// remains is logged as missing.
			for(int i=0; i<counters.length; i++)
				{
				String counterName = counters[i];
				if(counterName != null && counterName.trim().length() > 0)
			  {
			    missingCounters.add(counterName.trim());
				}
			}
			System.out.println(	entity+" counterList :"+missingCounters);
			// -5 marks any counter the query did not return.
			double total_server_memory = -5;
			double target_server_memory = -5;
			double SQL_cache_memory = -5;
			double optimizer_memory = -5;
			double maximum_workspace_memory = -5;
			double lock_memory = -5;
			double granted_workspace_memory = -5;
			double connection_memory = -5;
			try
			{
			ResultSet rsMem = stmtPipe.executeQuery(memoryQuery);
			while(rsMem.next()) 
			{
				// counter_name is trimmed so it can match the trimmed names in missingCounters. KB
				// counters are divided by 1024 to give MB (524288 KB becomes 512), while Memory
				// Grants Pending stays a count.
				String counter1 = rsMem.getString(2).trim();
				if(counter1.equalsIgnoreCase("Total Server Memory (KB)"))
				{
					total_server_memory = rsMem.getDouble(4)/ 1024;
					}
				else if(counter1.equalsIgnoreCase("Target Server Memory (KB)"))
				{
					target_server_memory = rsMem.getDouble(4)/ 1024;
				}
				else if(counter1.equalsIgnoreCase("SQL Cache Memory (KB)"))
				{
					SQL_cache_memory = rsMem.getDouble(4)/ 1024;
				}
				else if(counter1.equalsIgnoreCase("Optimizer Memory (KB)"))
				{
					optimizer_memory = rsMem.getDouble(4)/ 1024;
				}
				else if(counter1.equalsIgnoreCase("Maximum Workspace Memory (KB)"))
				{
					maximum_workspace_memory = rsMem.getDouble(4)/ 1024;
				}
				else if(counter1.equalsIgnoreCase("Lock Memory (KB)"))
				{
					lock_memory = rsMem.getDouble(4)/ 1024;
				}
				else if(counter1.equalsIgnoreCase("Granted Workspace Memory (KB)"))
				{
					granted_workspace_memory = rsMem.getDouble(4)/ 1024;
				}
				else if(counter1.equalsIgnoreCase("Connection Memory (KB)"))
				{
					connection_memory = rsMem.getDouble(4)/ 1024;
				}
				else if(counter1.equalsIgnoreCase("Memory Grants Pending"))
				{
					memory_grants_pending = rsMem.getDouble(4);
				}
				// ArrayList.contains is an exact, case-sensitive match on the trimmed name.
				if(missingCounters != null && missingCounters.contains(counter1))
				{
					missingCounters.remove(counter1);
				}
			}

			System.out.println(" Missing perfmon counters :"+missingCounters);
      if(missingCounters != null && missingCounters.size() > 0)
			{
			// The wording of the missing-counter log depends on whether a default, Azure or named
			// instance is being read.
			if(instance.equalsIgnoreCase("default") || cloudInstanceName.equalsIgnoreCase("default"))
				{
					logFileMessageFlag=toPrintErrorInLog();
					if(logFileMessageFlag)
					{
						logToErrorFile("Info :",entity,"Query :"+memoryQuery+" for targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);        
						logToErrorFile("Info :",entity ,"Missing perfmon counters "+missingCounters+" and there "+ "perfmon object SQLServer:Wait Statistics for targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
					}
				}
				else if(isCloudAzureDb)
					{
						logFileMessageFlag=toPrintErrorInLog();
						if(logFileMessageFlag)
					{
						logToErrorFile("Info :",entity,"Query :"+memoryQuery+" for targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" cloudInstanceName : "+cloudInstanceName);
						logToErrorFile("Info :",entity ,"Missing perfmon counters "+missingCounters+" and there "+"perfmon object 'MSSQL$"+cloudInstanceName + ":Wait Statistics' for targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo);
					}
					}
				else
				{
					logFileMessageFlag=toPrintErrorInLog();

					if(logFileMessageFlag)
						{
						logToErrorFile("Info :",entity,"Query :"+memoryQuery+" for targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
						logToErrorFile("Info :",entity ,"Missing perfmon counters "+missingCounters+" and there "+"perfmon object 'MSSQL$"+instance+ ":Wait Statistics' for targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo);
					}
				}
			}
			
			if(total_server_memory > 0 )
			{
				isTotalServerMemoryDDNeed = true;
			}
			
			// Measures are reported in the same order as counters, matching the perfmon path.
			ArrayList aLst = new ArrayList();
			aLst.add(new Double(total_server_memory));
			aLst.add(new Double(target_server_memory));
			aLst.add(new Double(SQL_cache_memory));
			aLst.add(new Double(optimizer_memory));
			aLst.add(new Double(maximum_workspace_memory));
			aLst.add(new Double(lock_memory));
			aLst.add(new Double(granted_workspace_memory));
			aLst.add(new Double(connection_memory));
			aLst.add(new Double(memory_grants_pending));
			addNewMeasure(aLst);
			// The result set and statement are closed here; con stays open for the detail step.
			closeRs(rsMem);
			closeStmt(stmtPipe);	
		 }
		 catch(Exception re)
		 {
			 logToErrorFile("Error :",entity+" computeMeasures targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance,re.toString());
			 re.printStackTrace();
		 
		 }
    }
		
		
		// Detail step, shared by both paths.
		try 
		{																			
			if (usePerfmon) 
			{
				// The perfmon path has no connection yet, so the version check and the connection
				// are done here. The version check repeats until getVersion returns a
				// versionString.
				if (isVersionCheckNeed)
				{
					HashMap metaData = ConnectionManager.getVersion(entity, targetHost, useoption, infoProperties, debug, reportingName, portNo, instance, timeoutSecs);
					if(metaData !=null && metaData.size() > 0  && metaData.containsKey("versionString") )
					{
						String major = "";
						String minor = "";
						String productSeries = (String)metaData.get("productSeries");
						// When productSeries is empty, isvalidTest keeps its previous value; a
						// major of 11 or higher sets it, e.g. "16.0.1000" gives 16.
						if(productSeries != null && productSeries.trim().length() > 0)
						{
							StringTokenizer st = new StringTokenizer(productSeries,".");
							if (st.hasMoreTokens()) 
							{
								major = st.nextToken();
							}
							int priVersion = 10;
							try
							{
								priVersion = Integer.parseInt(major);	
							} 
							catch(Exception es)
							{
								es.printStackTrace();
							}
							//for sql 2012 and cloud server
							if(priVersion >= 11)
							{
								isvalidTest = true;	
							}
							else
							{
								isvalidTest = false;
							}
						}
						isVersionCheckNeed = false;
					}
				}
          
				con = ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties, debug, timeoutSecs);
				
			}
			
			isTotalServerMemoryDDNeed=false; //Disabled the DD
			if(isTotalServerMemoryDDNeed == true)
			{
				usedMemoryDDList = new ArrayList();
				collectObjectUsedMemoryDetails(con);
			}
        	System.out.println(entity+"::isvalidTest  :" +isvalidTest+" targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
		// Detail rows are gathered only when grants are pending: index 8 of a full nine-value
		// perfmon read, or the JDBC memory_grants_pending value.
		if (isvalidTest == true)
		{
		    boolean flag = false;
		    if (usePerfmon)
			{
				if (values != null)
				{
						if(values.length==9)
					{
						if( values[8] > 0)
						{
									flag = true;	
								}
							}
    			}		
			}
			else
			{
        if( memory_grants_pending > 0)
			  {
			    flag = true;
			  }
			}
			System.out.println(entity+"::memory_grants_pending  :" +memory_grants_pending+" targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
			if(flag)
			{
				// Either path can reach this point without a connection, for example when
				// getConnection returned null in the perfmon path.
				if(con == null)
				{
					logToErrorFile("ERROR:",entity ," connection is null for targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
					return;
				}
				try 
				{					
					stmt = con.createStatement();		
					stmt.setQueryTimeout(15);
				}
				catch(Exception e)
				{
					logToErrorFile("ERROR:",entity +" Failed to Create Statement targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance,e.toString());
					closeStmt(stmt);
					closeConn(con);
										e.printStackTrace();
					return;  
				}

				// Joins each memory grant to its session (the left join keeps grants that have no
				// session row) and to its SQL text. The longest waits come first, so the
				// ddRowCount cap keeps the longest-waiting requests.
				String query = "select  mg.session_id,login_name,program_name,"+
							"host_name,request_id,request_time,grant_time,"+
							"required_memory_kb,used_memory_kb,max_used_memory_kb,"+
							"isnull(wait_order,0) wait_order,"+
							"isnull(wait_time_ms,0) wait_time_ms,"+
							"st.text "+
							"from sys.dm_exec_query_memory_grants mg "+ 
							"left join sys.dm_exec_sessions s "+ 
							"on mg.session_id=s.session_id "+
							"cross apply sys.dm_exec_sql_text(mg.sql_handle) st "+
							"order by wait_time_ms desc" ;								  
							 
				rs = stmt.executeQuery(query);
				System.out.println(entity+"::memoryGrantQuery  :" +query+" targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
				
				ddArrayList = new ArrayList();
				while (rs.next())
				{
					String session_id 			    = rs.getString(1);
					String loginName 			      = rs.getString(2);
					String programName	        = rs.getString(3);
					String hostName				      = rs.getString(4);
					String requestTime 			    = rs.getString(6);
					String grantTime 			      = rs.getString(7);
					String required_memory_kb 	= rs.getString(8);					
					String used_memory_kb   		= rs.getString(9);
					String max_used_memory_kb  = rs.getString(10);				
					String wait_order 		      = rs.getString(11);
					String wait_time_ms 	    = rs.getString(12);							
					String text 				    = getCompleteText(rs.getString(13));
				  
          // Twelve fields joined by fieldSep, followed by three "-" placeholders, giving the
          // fifteen-field width that usedMemoryDDList rows also have. getCompleteText folds the
          // SQL text onto one line.
          ddLine=session_id+fieldSep+
						         loginName+fieldSep+
						         programName+fieldSep+
						         hostName+fieldSep+
						         requestTime+fieldSep+
						         grantTime+fieldSep+
						         required_memory_kb+fieldSep+
						         used_memory_kb+fieldSep+
						         max_used_memory_kb+fieldSep+
						         wait_order+fieldSep+
						         wait_time_ms +fieldSep+text;
					
					ddLine=ddLine+fieldSep+"-"+fieldSep+"-"+fieldSep+"-";
					ddArrayList.add(ddLine);
					// Stops after ddRowCount rows. A count of 0 or less never equals the list
					// size, so in that case every row is kept.
					if(ddArrayList.size()== ddRowCount)
					 break;
				 	 
				}
		
				closeRs(rs);
				closeStmt(stmt);
				closeConn(con);
					 
			 System.out.println(entity+"::ddArrayList  :" +ddArrayList+" targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);				
		}
		  
		}
		else
		{
	    // Version below 11: only the connection is released.
	    closeConn(con);
		}
	}
	catch(Exception e)
	{
		logToErrorFile("Error :",entity+" computeMeasures targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance,e.toString());
		e.printStackTrace();
	}
	finally
	{
		// Closes whatever is still open on every exit from the try block, including the early
		// returns inside it.
		closeRs(rs);
		closeStmt(stmt);
		closeConn(con);
	}
		
	long end_time = System.currentTimeMillis();
	
	System.out.println(entity+"computeMeasures ended at:"+ (end_time - start_time) + "milliseconds");
	}

	//Returns the text between '$' and the next ':', e.g. the instance name in "MSSQL$name:object"
	private String findInstance(String instString){
		// Null or blank input is returned unchanged, and input without a "$" yields an empty
		// string.
		if (instString != null && instString.trim().length() > 0)
			{
			int index = instString.indexOf("$");
			if (index > -1) 
			{
				instString = instString.substring(instString.indexOf("$") + 1,instString.indexOf(":")).trim();
			} 
			else 
			{
				instString = "";
			}
		} 
		return instString;
	}


	@Override
	public void freeTest() 
	{
		// Discards both detail lists so the next cycle starts with empty ones.
		ddArrayList =new ArrayList();
		usedMemoryDDList=new ArrayList();
	}

	@Override
    public void stopTest() 
	{
		// Stops the perfmon reader and sets isFirstTime, so discovery runs again on the next
		// computeMeasures.
		if (egPerfUtil != null) 
		{
			egPerfUtil.stop();
		}
		egPerfUtil = null;
		isFirstTime = true;
	}

	/**
	 * Local discovery: returns true when the Plan Cache object for instanceName has instances.
	 * With none, it returns false if discovery already succeeded. Otherwise a named instance is
	 * retried against the default Plan Cache object, and a default instance returns false.
	 * computeMeasures stores the result in sql2005.
	 */
	private boolean discoverSQLServer() 
	{
		Object SharedobjectHandle = null;
		Object sharedObject = null;
		String reqObj = "";
		if (!instanceName.equalsIgnoreCase("default") && !instanceName.equalsIgnoreCase("none"))
		{
			reqObj = "MSSQL$"+instanceName+":Plan Cache";
		}
		else
		{
			reqObj = "SQLServer:Plan Cache";
		}
		String instances[] = EgJNIUtil.discoverInstances(reqObj);
		if (instances == null || instances.length == 0)
		{
			if (discovered)
			{
				return false;
			}
			else			
			{
				if (!instanceName.equalsIgnoreCase("default") && !instanceName.equalsIgnoreCase("none"))
				{
					instances = EgJNIUtil.discoverInstances("SQLServer:Plan Cache");
					if (instances == null || instances.length == 0) 
					{
						return false;
					} 
					else 
					{
						return true;
					}
				}
				else
				{
					return false;
				}
			}
		}
		return true;
	}

  /*
   * Same as discoverSQLServer(), but discovers the instances
   * through PDH on the given host
   */
	private boolean discoverSQLServer(String queryText)
	{
		Object SharedobjectHandle = null;
		Object sharedObject = null;
		String reqObj = "";
		if (!instanceName.equalsIgnoreCase("default") && !instanceName.equalsIgnoreCase("none"))
		{
			reqObj = "MSSQL$"+instanceName+":Plan Cache";
		}
		else
		{
			reqObj = "SQLServer:Plan Cache";
		}
		// Same decision table as the local form, except that queryText is passed to
		// discoverPdhInstancesWithTotal; computeMeasures passes targetHost.
		String instances[] = EgJNIUtil.discoverPdhInstancesWithTotal(reqObj,queryText);
		if (instances == null || instances.length == 0) 
		{
			if (discovered) {
				return false;
			} else {
				if (!instanceName.equalsIgnoreCase("default") && !instanceName.equalsIgnoreCase("none")) 
				{
					instances = EgJNIUtil.discoverPdhInstancesWithTotal("SQLServer:Plan Cache",queryText);
					if (instances == null || instances.length == 0) {
						return false;
					} else {
						return true;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Closes quietly; any error from close is ignored.
	 */
	private void closeRs(ResultSet rs){
			if(rs != null)
	  {
		  try
			{
				rs.close();
				rs = null;
			} 
			catch(Exception ex)
			{
	     }
		}
	}

	/**
	 * Close errors, including any Throwable, are printed and swallowed so cleanup never throws to
	 * the caller.
	 */
	private void closeStmt(Statement stmt){
		if(stmt != null){
			try {
				stmt.close();
				stmt = null;
	    } catch(Exception e){
			e.printStackTrace();
			} catch (Throwable e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same swallowing rule as closeStmt, applied to the connection.
	 */
	private void closeConn(Connection con){
		if(con != null){
			try {
	     con.close();
	     con = null;
	    } catch(Exception e){
		 e.printStackTrace();
       } catch (Throwable e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins the lines of inString with single spaces after trimming each one. For example, "SELECT
	 * *\n   FROM t" becomes "SELECT * FROM t". Null or empty input gives "-" so the detail field
	 * is never blank.
	 */
	private String getCompleteText(String inString){
		String returnString = "";	
		if (inString != null && inString.length() > 0){
			StringBuffer strBuffer = new StringBuffer();
			StringTokenizer st = new StringTokenizer(inString,"\n");
			while (st.hasMoreTokens()){
			strBuffer.append(st.nextToken().trim());
			if (st.hasMoreTokens()){
			strBuffer.append(" ");
			}
		}
		returnString = strBuffer.toString();
		}else{
		returnString = "-";
		}
		return returnString;
	}

	public static void main(String arg[])
	{
		// Builds the test from the command-line arguments and runs a single collection cycle with
		// an empty output table.
		MsSqlMemoryTest jt = new MsSqlMemoryTest(arg);
		Hashtable outputTable = new Hashtable();
		jt.computeMeasures(outputTable);

	}

	//For maintaining the error log messages
	boolean toPrintErrorInLog() 
	{
		// Returns true on the first call and then on every eleventh call (1, 12, 23, ...). A true
		// result leaves the counter at 1, so the next call turns the flag off. The flag comes back
		// only when the counter passes 10 and is reset.
		int max=10;
		if(showErrorMessageFlag){
			if(errorMessageCounter > max || errorMessageCounter==0){
				showErrorMessageFlag=true;
				errorMessageCounter=0;
			}
			else
			{ 
				showErrorMessageFlag=false;
			}
			errorMessageCounter=errorMessageCounter+1;
		}else{
			if(errorMessageCounter > max || errorMessageCounter==0){
				showErrorMessageFlag=true;
				errorMessageCounter=0;
			}
			errorMessageCounter=errorMessageCounter+1;
		}
		return showErrorMessageFlag;
	}
	
	/**
	 * Builds usedMemoryDDList. For each online user database that is not excluded, it finds the
	 * user tables holding the most buffer-pool pages, then keeps the largest ddRowCount rows
	 * across all databases. It switches the given connection's database with USE, so later
	 * statements on that connection run in the last database visited.
	 */
	private void collectObjectUsedMemoryDetails(Connection con)
	{
		if(con == null)
		{
			logToErrorFile("ERROR:",entity ," collectObjectUsedMemoryDetails() connection is null for targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
			return;
			}
			System.out.println(entity+"::Inside collectObjectUsedMemoryDetails() targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance+"::"+new Date());
			Statement stmtDD= null;
			ResultSet rsDD  = null;
		try{
			// state=0 keeps only online databases. System and report-server databases are excluded
			// by name, and excludeDbList is applied below with an exact, case-sensitive match.
			String dbListQuery ="select name,database_id from sys.databases where name not in ('master','tempdb','model','msdb','ReportServer','ReportServerTempDB','rdsadmin') "
							+" and state=0";
			System.out.println(entity+"::dbListQuery  :" +dbListQuery+" targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
			
			try 
			{					
				// A failed createStatement ends the method without any detail rows.
				stmtDD = con.createStatement();		
			}
			catch(Exception e){
					closeStmt(stmtDD);
					return;
				}
			ArrayList dbList = new ArrayList();
			ArrayList dbIDList = new ArrayList();
			String db_name = "";
			String Id = "";
			rsDD = stmtDD.executeQuery(dbListQuery);
			while (rsDD.next())
	    {
				db_name = rsDD.getString(1);
				Id = rsDD.getString(2);
				if(!excludeDbList.contains(db_name)){
					dbList.add(db_name);
					dbIDList.add(Id);
				}
		  }
			closeRs(rsDD);
			if(dbList != null && dbList.size() > 0)
			{
				ArrayList usedSizeOutList = new ArrayList();
				System.out.println(entity+"::dbIDList  :" +dbIDList+" dbList :"+dbList+" ,targetHost :"+ targetHost + " ,reportingName :" +reportingName +" ,Port :"+portNo +" ,Instance : "+instance);
				String configQry = "select value_in_use from sys.configurations where name='max degree of parallelism'";
				
				String cpuCountQry = "select cpu_count from sys.dm_os_sys_info";
				
				for(int j = 0; j < dbList.size(); j++)
				{
					try
					{
						int configValue =0;
						if(stmtDD != null)
						{
							String dbName = (String)dbList.get(j);
							// The database name is wrapped in double quotes for USE; a database
							// that cannot be selected is skipped.
							String useQry 	= "USE \""+dbName+"\"";
							try
							{
								stmtDD.execute(useQry);
							}
							catch (Exception e) 
							{
								e.printStackTrace();
								continue;
							}	
							System.out.println(entity+"::configQuery  :" +configQry+" dbName :"+dbName+" targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
							// Reads max degree of parallelism from sys.configurations. A value of
							// 0 means no limit is set, so the cpu count becomes the maxdop hint
							// instead, e.g. 8 CPUs give option (maxdop 8).
							rsDD = stmtDD.executeQuery(configQry);
							while(rsDD.next())
							{	
								configValue = rsDD.getInt(1);	
							}
							closeRs(rsDD);
							//no max degree of parallelism configured, use the cpu count
							if(configValue == 0)
							{
								System.out.println(entity+" When configValue is "+ configValue+" ::cpuCountQry  :" +cpuCountQry+" targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
								rsDD = stmtDD.executeQuery(cpuCountQry);
								while(rsDD.next())
								{
									configValue = rsDD.getInt(1);
								}	
								closeRs(rsDD);
							}
							Id = (String)dbIDList.get(j);
							// Buffer descriptors are 8 KB pages, so COUNT(1)/128.0 gives MB (256
							// cached pages give 2.0). Only user tables (type 'U') in this database
							// id are counted, largest first, capped at ddRowCount per database.
							String memoryQuery= "SELECT  top " +ddRowCount+" database_id ," 
										+"ObjName = o.name,"
										+"Size_MB = COUNT(1)/128.0 "
										+"FROM sys.dm_os_buffer_descriptors obd "
										+"INNER JOIN sys.allocation_units au "
										+"ON obd.allocation_unit_id = au.allocation_unit_id "
										+"INNER JOIN sys.partitions p  "
										+"ON au.container_id = p.hobt_id "
										+"INNER JOIN sys.objects o "
										+"ON p.object_id = o.object_id "
										+"WHERE obd.database_id = " +Id+" AND o.type = 'U' "
										+"GROUP BY obd.database_id, o.name "
										+"ORDER BY 3 DESC "
										+" option (maxdop "+configValue+")";
							System.out.println(entity+"::memoryQuery  :" +memoryQuery+" targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
						
							String obj_name = "";
							double size_MB = 0;
							rsDD = stmtDD.executeQuery(memoryQuery);
	            while (rsDD.next())
							{
						  	obj_name = rsDD.getString(2);
								size_MB = rsDD.getDouble(3);
								// Each hit is stored as [database, object, size MB]; rows from all
								// databases are pooled before ranking.
								ArrayList tempList = new ArrayList();
								tempList.add(dbName);
								tempList.add(obj_name);
								tempList.add(new Double(size_MB));
								usedSizeOutList.add(tempList);
							}
					    closeRs(rsDD);
						}//Eof(stmtDD != null)
					} 
					catch (Exception ex) 
					{
						// An error in one database is printed and the loop moves on to the next
						// database.
						ex.printStackTrace();
					}
					finally
					{
						closeRs(rsDD);
					}
				}//EOFor dblist
				closeStmt(stmtDD);
				//sorting the usedSizeOutList on the size column, descending
				System.out.println(entity+"::usedSizeOutList  :" +usedSizeOutList+" targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
			
				if(usedSizeOutList != null && usedSizeOutList.size() > 0)
				{
          // Twelve "-" placeholders fill the grant columns, so these rows have the same
          // fifteen-field width as ddArrayList rows.
          String dataVal = "-"+fieldSep+
                            "-"+fieldSep+
			                      "-"+fieldSep+
			                      "-"+fieldSep+
			                      "-"+fieldSep+
			                      "-"+fieldSep+
			                      "-"+fieldSep+
			                      "-"+fieldSep+
			                      "-"+fieldSep+
                            "-"+fieldSep+
                            "-"+fieldSep+
                            "-";
					EgSorter sort = null;
					ArrayList result = null;
					try
					{
						sort = new EgSorter(usedSizeOutList, 3);
						result = (ArrayList)sort.sort(3,"Double","desc");
						// The loop stops at ddRowCount entries; with ddRowCount 10 and 25 pooled
						// rows, only the first ten of the sorted list become detail rows.
						for(int srt=0; srt < result.size();srt++)
						{
							if(srt == ddRowCount)
							{
								break;
							}
					    String objectName = "";
    					String databaseName = "";
							String size_MB = "";
							ArrayList tempList = (ArrayList)result.get(srt);
							if(tempList != null && tempList.size() > 0)
							{
								databaseName = (String)tempList.get(0);
								objectName = (String)tempList.get(1);
								size_MB = ""+(Double)tempList.get(2);
								String tempDataValue = dataVal+fieldSep+databaseName+fieldSep+objectName+fieldSep+size_MB;
								usedMemoryDDList.add(tempDataValue);
							}
						}
					}
					catch(Exception ex)
					{
						logToErrorFile("Error :",entity+" computeMeasures() exception occured while sorting usedSizeOutList in targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance, ex.toString());
						ex.printStackTrace();
					}	
				}//EOF(usedSizeOutList.size()>0)
				System.out.println(entity+"::usedMemoryDDList  :" +usedMemoryDDList+" targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance);
			}//if(dbList != null && dbList.size() > 0)
		}//Eof(try)
		catch(Exception ce)
		{
			logToErrorFile("Error :",entity+" computeMeasures targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance,ce.toString());
			ce.printStackTrace();
		}
		finally
		{
			closeRs(rsDD);
			closeStmt(stmtDD);
		}
		System.out.println(entity+"::Data collected in collectObjectUsedMemoryDetails() targetHost :"+ targetHost + " reportingName :" +reportingName +" Port :"+portNo +" Instance : "+instance+"::"+new Date());
	}	

}//EOF(class)
