package unnamed;

import com.eg.IPV6Helper;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class ConnectionManager
{
	public static boolean checkVersion(String monitortestName,String host, String port, Properties props,boolean isDebug)
	{
		ResultSet rset = null;
		// Returns true for servers newer than 7.x and 8.x (2000) and false for those two versions.
		// It also returns false when no connection can be made or the query throws, so callers
		// cannot tell "old server" from "check failed".
		String querystring="SELECT SERVERPROPERTY('productversion')";
		String str = "Microsoft SQL Server ";
		int strLen=str.length();
		String quertResult = "";
		Connection con = getConnection(monitortestName,host,port,props,isDebug);
		if(con == null){
			return false;
		}
		Statement st = null;
		try 
		{
			st = con.createStatement();
			rset = st.executeQuery(querystring);

			// If several rows come back, only the last one's value is kept. A SQL NULL from
			// getString leaves quertResult null, which the check below handles.
			while (rset != null && rset.next()) 
			{
				quertResult = rset.getString(1);
			}
			// The resources are closed here on success. On the error path the catch block closes
			// them again, so the close helpers must accept resources that are already closed.
			closeRs(rset);
			closeStmt(st);
			closeConn(con);

			if (isDebug)
				System.out.println("[" + monitortestName + "] querystring=====>"
						+ quertResult);
			// A blank or null version is taken to mean a newer server and returns true. This is
			// the opposite of the false returned on connection failure.
			if(quertResult == null || quertResult.trim().length()==0)
			{
				logToErrorFile("ERROR",monitortestName,"Query  SELECT SERVERPROPERTY('productversion') returning" +
						" null. Hence assuming that this mssql server "+host+" is >2000 version ");
				return true;
			}
			else
			{
				quertResult = quertResult.trim();
				// Only the major version prefixes "7." and "8." count as old. Values such as
				// "9.00.1399" or "10.50.x" count as newer.
				if(quertResult.startsWith("7.") || quertResult.startsWith("8."))
					return false;
				else
					return true;
			}
			
		}
		catch (Exception ex) 
		{
			closeRs(rset);closeStmt(st);closeConn(con);
			logToErrorFile("ERROR",monitortestName," execute  version query "+ ex.toString());
			ex.printStackTrace();
		}
		return false;
	}
	public static boolean checkVersion(String monitortestName,String host, String port, Properties props,boolean isDebug,Hashtable pMap)
	{
		ResultSet rset = null;
		String querystring="SELECT SERVERPROPERTY('productversion')";
		String str = "Microsoft SQL Server ";
		int strLen=str.length();
		String quertResult = "";
		Connection con = getConnection(monitortestName,host,port,props,isDebug,pMap);
		if(con == null){
			return false;
		}
		Statement st = null;
		try 
		{
			st = con.createStatement();
			rset = st.executeQuery(querystring);

			while (rset != null && rset.next()) 
			{
				quertResult = rset.getString(1);
			}
			closeRs(rset);
			closeStmt(st);
			closeConn(con);

			if (isDebug)
				System.out.println("[" + monitortestName + "] querystring=====>"
						+ quertResult);
			if(quertResult == null || quertResult.trim().length()==0)
			{
				logToErrorFile("ERROR",monitortestName,"Query  SELECT SERVERPROPERTY('productversion') returning" +
						" null. Hence assuming that this mssql server "+host+" is >2000 version ");
				return true;
			}
			else
			{
				quertResult = quertResult.trim();
				if(quertResult.startsWith("7.") || quertResult.startsWith("8."))
					return false;
				else
					return true;
			}
			
		}
		catch (Exception ex) 
		{
			closeRs(rset);closeStmt(st);closeConn(con);
			logToErrorFile("ERROR",monitortestName," execute  version query "+ ex.toString());
			ex.printStackTrace();
		}
		return false;
	}	
	public static ArrayList checkVersion(String monitortestName,String host, String port, Properties props,boolean isDebug, int connTimeOut)
	{
		ResultSet rset = null;
		String querystring="SELECT SERVERPROPERTY('productversion')";
		String str = "Microsoft SQL Server ";
		int strLen=str.length();
		String quertResult = "";
		// Holds exactly one entry on success, "0" for a 7.x/8.x server or "1" for a newer one. The
		// method returns null when there is no connection, no version or an error.
		ArrayList cacheStatusData = new ArrayList();

		Connection con = getConnection(monitortestName,host,port,props,isDebug,connTimeOut);
		if(con == null){
			return null;
		}
		Statement st = null;
		try 
		{
			st = con.createStatement();
			rset = st.executeQuery(querystring);

			while (rset != null && rset.next()) 
			{
				quertResult = rset.getString(1);
			}
			closeRs(rset);
			closeStmt(st);
			closeConn(con);

			if (isDebug)
				System.out.println("[" + monitortestName + "] querystring=====>"
						+ quertResult);
			// Unlike the boolean overloads, a blank version here returns null rather than treating
			// the server as newer.
			if(quertResult == null || quertResult.trim().length()==0)
			{
				logToErrorFile("ERROR",monitortestName,"Query  SELECT SERVERPROPERTY('productversion') returning" +
						" null. Hence assuming that this mssql server "+host+" is >2000 version ");
				return null;
			}
			else
			{
				quertResult = quertResult.trim();
				if(quertResult.startsWith("7.") || quertResult.startsWith("8."))
					cacheStatusData.add("0");
				else
					cacheStatusData.add("1");
			}
			
		}
		catch (Exception ex) 
		{
			closeRs(rset);closeStmt(st);closeConn(con);
			logToErrorFile("ERROR",monitortestName," execute  version query "+ ex.toString());
			ex.printStackTrace();
			return null;
		}finally{
			// Closes the resources a second time after the explicit closes above. Repeated closes
			// are expected here.
			closeRs(rset);closeStmt(st);closeConn(con);
		}
		return cacheStatusData;
	}	
	
	public static ArrayList checkVersion(String monitortestName,String host, String port, Properties props,boolean isDebug, int connTimeOut,Hashtable pMap)
	{
		ResultSet rset = null;
		String querystring="SELECT SERVERPROPERTY('productversion')";
		String str = "Microsoft SQL Server ";
		int strLen=str.length();
		String quertResult = "";
		ArrayList cacheStatusData = new ArrayList();

		Connection con = getConnection(monitortestName,host,port,props,isDebug,connTimeOut,pMap);
		if(con == null){
			return null;
		}
		Statement st = null;
		try 
		{
			st = con.createStatement();
			rset = st.executeQuery(querystring);

			while (rset != null && rset.next()) 
			{
				quertResult = rset.getString(1);
			}
			closeRs(rset);
			closeStmt(st);
			closeConn(con);

			if (isDebug)
				System.out.println("[" + monitortestName + "] querystring=====>"
						+ quertResult);
			// Blank version gives null, the same as the overload without pMap.
			if(quertResult == null || quertResult.trim().length()==0)
			{
				logToErrorFile("ERROR",monitortestName,"Query  SELECT SERVERPROPERTY('productversion') returning" +
						" null. Hence assuming that this mssql server "+host+" is >2000 version ");
				return null;
			}
			else
			{
				quertResult = quertResult.trim();
				if(quertResult.startsWith("7.") || quertResult.startsWith("8."))
					cacheStatusData.add("0");
				else
					cacheStatusData.add("1");
			}
			
		}
		catch (Exception ex) 
		{
			closeRs(rset);closeStmt(st);closeConn(con);
			logToErrorFile("ERROR",monitortestName," execute  version query "+ ex.toString());
			ex.printStackTrace();
			return null;
		}finally{
			// Double close, as in the overload above, so the close helpers must tolerate it.
			closeRs(rset);closeStmt(st);closeConn(con);
		}
		return cacheStatusData;
	}	
	/**
	 * 
	 * @param monitortestName
	 * @param host
	 * @param port
	 * @param dbname
	 * @param user
	 * @param passwd
	 * @param isDebug
	 * @return
	 */
	public static Connection getConnection(String monitortestName,String host,String port,String dbname, String user, String passwd,boolean isDebug) {
		Connection con = null;
		Properties props = null;

		props = new Properties();

		// Properties extends Hashtable, so put throws a NullPointerException if user or passwd is
		// null.
		props.put("user",user);
		props.put("password",passwd);

		con = getConnection(monitortestName,host,port,dbname,props,isDebug);

		return con;
	}

	/**
	 * 
	 * @param monitortestName
	 * @param host
	 * @param port
	 * @param dbname
	 * @param user
	 * @param passwd
	 * @param isDebug
	 * @param pMap
	 * @return
	 */
	public static Connection getConnection(String monitortestName,String host,String port,String dbname, String user, String passwd,boolean isDebug,Hashtable pMap) {
		Connection con = null;
		Properties props = null;

		props = new Properties();

		props.put("user",user);
		props.put("password",passwd);

		con = getConnection(monitortestName,host,port,dbname,props,isDebug,pMap);

		return con;
	}	
	/**
	 * 
	 * @param monitortestName
	 * @param host
	 * @param port
	 * @param serviceName
	 * @param user
	 * @param passwd
	 * @param isDebug
	 * @return
	 */
	public static Connection getOraServiceConn(String monitortestName,String host,String port,String serviceName, String user, String passwd,boolean isDebug) {
		Connection con = null;
		Properties props = null;

		props = new Properties();

		props.put("user",user);
		props.put("password",passwd);

		con = getOraServiceConn(monitortestName,host,port,serviceName,props,isDebug);

		return con;
	}

	/**
	 * 
	 * @param monitortestName
	 * @param host
	 * @param port
	 * @param serviceName
	 * @param user
	 * @param passwd
	 * @param isDebug
	 * @param pMap
	 * @return
	 */
	public static Connection getOraServiceConn(String monitortestName,String host,String port,String serviceName, String user, String passwd,boolean isDebug,Hashtable pMap) {
		Connection con = null;
		Properties props = null;

		props = new Properties();

		props.put("user",user);
		props.put("password",passwd);

		con = getOraServiceConn(monitortestName,host,port,serviceName,props,isDebug,pMap);

		return con;
	}	
	/**
	 * Get oracle connection
	 * 
	 * @param monitortestName
	 * @param host
	 * @param port
	 * @param dbname
	 * @param props
	 * @param isDebug
	 * @return
	 */
	public static Connection getConnection(String monitortestName,String host,String port,String dbname, Properties props,boolean isDebug) {

		Connection con = null;
		String url=null;

		host=IPV6Helper.getValidIPAddress(host);

		//Connection url format
		//jdbc:oracle:thin:@host:port:sid
		//jdbc:oracle:thin:@host:port/servicename

		//Check connection using : 

		//1. With sid
		con = checkOracleConnection("oracle.jdbc.driver.OracleDriver","jdbc:oracle:thin:@"+host+":"+port+":"+dbname,props,monitortestName);
		if(con != null)
		return con;

		//2. With service name
		con = checkOracleConnection("oracle.jdbc.driver.OracleDriver","jdbc:oracle:thin:@"+host+":"+port+"/"+dbname,props,monitortestName);
		if(con != null)
		return con;

		//Neither check succeeded: connect once more with the sid URL
		url="jdbc:oracle:thin:@"+host+":"+port+":"+dbname;
		con=newConnection(monitortestName,"oracle.jdbc.driver.OracleDriver",url,props,isDebug,60);
		return con;
	}

	/**
	 * Get oracle connection
	 * 
	 * @param monitortestName
	 * @param host
	 * @param port
	 * @param dbname
	 * @param props
	 * @param isDebug
	 * @param pMap
	 * @return
	 */
	public static Connection getConnection(String monitortestName,String host,String port,String dbname, Properties props,boolean isDebug,Hashtable pMap) {

		Connection con = null;
		String url=null;

		host=IPV6Helper.getValidIPAddress(host);

		//Connection url format
		//jdbc:oracle:thin:@host:port:sid
		//jdbc:oracle:thin:@host:port/servicename

		//Check connection using : 

		//1. With sid
		con = checkOracleConnection("oracle.jdbc.driver.OracleDriver","jdbc:oracle:thin:@"+host+":"+port+":"+dbname,props,monitortestName,pMap);
		if(con != null)
		return con;

		//2. With service name
		con = checkOracleConnection("oracle.jdbc.driver.OracleDriver","jdbc:oracle:thin:@"+host+":"+port+"/"+dbname,props,monitortestName,pMap);
		if(con != null)
		return con;

		//Neither check succeeded: connect once more with the sid URL
		url="jdbc:oracle:thin:@"+host+":"+port+":"+dbname;
		con=newConnection(monitortestName,"oracle.jdbc.driver.OracleDriver",url,props,isDebug,60,pMap);
		return con;
	}
	/**
	 * 
	 * @param monitortestName
	 * @param host
	 * @param port
	 * @param serviceName
	 * @param props
	 * @param isDebug
	 * @return
	 */
	public static Connection getOraServiceConn(String monitortestName,String host,String port,String serviceName, Properties props,boolean isDebug) {
		Connection con = null;
		String url=null;
		host=IPV6Helper.getValidIPAddress(host);

		//Connection url format
		//jdbc:oracle:thin:@host:port/servicename

		//1. With service name
			url="jdbc:oracle:thin:@"+host+":"+port+"/"+serviceName;
			con=newConnection(monitortestName,"oracle.jdbc.driver.OracleDriver",url,props,isDebug,60);

		return con;
	}

	/**
	 * 
	 * @param monitortestName
	 * @param host
	 * @param port
	 * @param serviceName
	 * @param props
	 * @param isDebug
	 * @param pMap
	 * @return
	 */
	public static Connection getOraServiceConn(String monitortestName,String host,String port,String serviceName, Properties props,boolean isDebug,Hashtable pMap) {
		Connection con = null;
		String url=null;
		host=IPV6Helper.getValidIPAddress(host);

		//Connection url format
		//jdbc:oracle:thin:@host:port/servicename

		//1. With service name
		url="jdbc:oracle:thin:@"+host+":"+port+"/"+serviceName;
		con=newConnection(monitortestName,"oracle.jdbc.driver.OracleDriver",url,props,isDebug,60,pMap);

		return con;
	}	
	/**
	 * 
	 * @param monitortestName
	 * @param host
	 * @param port
	 * @param instName
	 * @param useService
	 * @param serviceName
	 * @param user
	 * @param passwd
	 * @param isDebug
	 * @return
	 */
	public static Connection getOraClstrConn(String monitortestName,String host,String port,String instName,boolean useService,String serviceName,String user, String passwd,boolean isDebug) {

		Connection con = null;
		Properties props = null; 

		props = new Properties();

		props.put("user",user);
		props.put("password",passwd);

		String url ="";

		host=IPV6Helper.getValidIPAddress(host);

		//Connection url format
		//jdbc:oracle:thin:@host:port:sid
		//jdbc:oracle:thin:@//host:port/servicename

		if (useService)
		{
			url="jdbc:oracle:thin:@//"+host+":"+port+"/"+serviceName;
		}
		else 
		{
			url="jdbc:oracle:thin:@"+host+":"+port+":"+instName;
		}

		con=newConnection(monitortestName,"oracle.jdbc.driver.OracleDriver",url,props,isDebug);

		return con;
	}

	/**
	 * 
	 * @param monitortestName
	 * @param host
	 * @param port
	 * @param instName
	 * @param useService
	 * @param serviceName
	 * @param user
	 * @param passwd
	 * @param isDebug
	 * @param pMap
	 * @return
	 */
	public static Connection getOraClstrConn(String monitortestName,String host,String port,String instName,boolean useService,String serviceName,String user, String passwd,boolean isDebug,Hashtable pMap) {

		Connection con = null;
		Properties props = null; 

		props = new Properties();

		props.put("user",user);
		props.put("password",passwd);

		String url ="";

		host=IPV6Helper.getValidIPAddress(host);

		//Connection url format
		//jdbc:oracle:thin:@host:port:sid
		//jdbc:oracle:thin:@//host:port/servicename

		if (useService)
		{
			url="jdbc:oracle:thin:@//"+host+":"+port+"/"+serviceName;
		}
		else 
		{
			url="jdbc:oracle:thin:@"+host+":"+port+":"+instName;
		}
		con=newConnection(monitortestName,"oracle.jdbc.driver.OracleDriver",url,props,isDebug,pMap);

		return con;
	}	
	/**
	 * MaxDB specific connection.
	 * getConnection() method.
	 * The reconnect flag (false here) is passed in the URL.
	 * @param testname
	 * @param host
	 * @param port
	 * @param userid
	 * @param password
	 * @param isDebug
	 * @return MaxDB Connection.
	 */

	public static Connection getConnection(String testname,String host,String port,String userid,String password,boolean isDebug)  
	{
		Connection con = null;

		// Passed in the URL as "?reconnect=false", so the driver does not reconnect on its own
		// after a dropped connection.
		String reconnect="false";

		Properties dbProperty = new Properties();

		// Properties extends Hashtable, so a null userid or password throws here before any
		// connection attempt.
		dbProperty.put("user", userid);
		dbProperty.put("password", password);

		con = getConnection(testname,host,port,dbProperty,reconnect,isDebug);

		return con;
	}
	/**
	 * MaxDB specific connection.
	 * getConnection() method.
	 * The reconnect flag (false here) is passed in the URL.
	 * @param testname
	 * @param host
	 * @param port
	 * @param userid
	 * @param password
	 * @param isDebug
	 * @param pMap 
	 * @return MaxDB Connection.
	 */

	public static Connection getConnection(String testname,String host,String port,String userid,String password,boolean isDebug,Hashtable pMap)  
	{
		Connection con = null;

		String reconnect="false";

		Properties dbProperty = new Properties();

		dbProperty.put("user", userid);
		dbProperty.put("password", password);

		con = getConnection(testname,host,port,dbProperty,reconnect,isDebug,pMap);

		return con;
	}	
	public static Connection getConnection(String testname,String host,String port,Properties dbProperty,String reconnect,boolean isDebug) 
	{
		Connection con = null;
		host=IPV6Helper.getValidIPAddress(host);

		// The reconnect value is appended to the URL as given, without validation, and credentials
		// are passed only through dbProperty.
		con=newConnection(testname,"com.sap.db.jdbc.Driver","jdbc:sap://"+host+":"+port+"?reconnect="+reconnect,dbProperty,isDebug);

		return con;
	}
	public static Connection getConnection(String testname,String host,String port,Properties dbProperty,String reconnect,boolean isDebug,Hashtable pMap) 
	{
		Connection con = null;
		host=IPV6Helper.getValidIPAddress(host);

		con=newConnection(testname,"com.sap.db.jdbc.Driver","jdbc:sap://"+host+":"+port+"?reconnect="+reconnect,dbProperty,isDebug,pMap);

		return con;
	}	
	/**
	 * Starts the worker thread, waits for it, and throws if it timed out, failed or ended without
	 * a status. The method returns normally only when the worker ends with status 1, or whenever
	 * kill mode is off.
	 */
	static void runThread(DBConnectionThread th,String testname,long connTimeOut) throws Exception {
		long execTime = 0;
		boolean interruptThread = false;
		boolean isThreadKillNeeded = false; 
		long timediffer = 300000;
		String monClassName = "ConnectionManager";

		String threadKillingMethod = getDBConnectionAsThread();
		if (threadKillingMethod != null && threadKillingMethod.trim().length()>0
				&& threadKillingMethod.toLowerCase().equalsIgnoreCase("yes")) {
			isThreadKillNeeded = true;
		}

		th.start();

		long startTime = System.currentTimeMillis();
		//time taken for checking thread start 
		int sleepTime = 0;

		try 
		{
			// A short pause after start so the first isAlive check sees a running worker. execTime
			// is counted from the start call, so this pause is included in the budget.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		execTime = System.currentTimeMillis() - startTime;

		System.out.println(monClassName+" (runThread()) isThreadKillNeeded :"+isThreadKillNeeded);

		String strRunErrMsg = "";

		if (!isThreadKillNeeded){ //Legacy monitor case.
			while(th.isAlive()) //Thread is running.
			{
				try 
				{
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				execTime = System.currentTimeMillis() - startTime;
			}
		}else{
			// The timeout is enforced only when getDBConnectionAsThread returns "yes" (any case).
			// Otherwise the loop above waits as long as the worker runs, and connTimeOut is only
			// printed.
			while(th.isAlive()  && execTime < connTimeOut) //Thread is running and not timed out.
			{
				try 
				{
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				execTime = System.currentTimeMillis() - startTime;
			}
			
			if(th.isAlive())
			{
				System.out.println("Thread " + th.getName() + " and the testName :" +testname+ " is still it is alive." );
				//time out case :
				if(th.status == -1) // Thread got Exception
				{
					interruptThread = true;
					strRunErrMsg = " timed out with exception : "+th.errMsg; 
				}else{
					interruptThread = true;
					strRunErrMsg = " timed out."; 
				}
			}
			else
			{
				System.out.println("Thread " + th.getName() +" Thread " +testname +" completed successfully in "+execTime+" ms.");
				// Status 1 means the worker finished normally. Status -1 or any other value is
				// treated as a failure and leads to the exception below.
				if(th.status == 1) // Thread got done successfully
				{
				}else if(th.status == -1) // Thread got Exception
				{
					interruptThread = true;
					// The worker is known to be dead in this branch, so this condition never holds
					// and strRunErrMsg stays empty for a worker that ended with an exception.
					if(th.isAlive())
						strRunErrMsg = " got done with exception : "+th.errMsg;
				}
				else{
					//aborted execution with no status
					String stmsg = "Thread aborted without exception. "+testname;
					logToErrorFile("ERROR : ", monClassName, stmsg);
					interruptThread = true;
					strRunErrMsg = "aborted without exception"; 
				}
			}
		}
		
		System.out.println(monClassName+" (runThread()) interruptThread :"+interruptThread);		
		System.out.println(monClassName+" Thread : " +th.getName() +" (runThread()) execTime :"+execTime+" (runThread()) conn_timeOut :"+connTimeOut);
		
		
		if (interruptThread)
		{
			// Logs the interruption only when the worker is still alive and over its budget. The
			// interrupt below is sent in every interruptThread case, including a worker that has
			// already finished.
			if(th.isAlive() && (execTime > connTimeOut)) //The thread has just timed out!
			{
				System.out.println("DEBUG : Thread : " + th.getName() + " for "+ testname +" interrupted. Total thread execution time is = "+execTime+" ms");
				String stmsg = " Thread :" + th.getName() + " for "   + testname +" interrupted. Total thread execution time is = " + execTime +" ms";
				logToErrorFile("DEBUG : ", monClassName, stmsg);		
			}
			th.interrupt();
			long interruptTime = System.currentTimeMillis();
			try {
				Thread.yield();	

				// wait time for the interrupted thread to finish, derived from the time already spent (execTime)
				long checkTime = 0;
				long longRunnerTimeout = 0;
				boolean isLongRunnerThreadFound = false;
				long syscfg_threadTimeout = timediffer*1000;

				// The intended wait is 80% of what remains of the budget. timediffer*1000 is
				// 300,000,000 ms, so with an execTime of 120,000 ms this gives (300,000,000 -
				// 120,000) * 0.8 = 239,904,000, which is above maxCap, and checkTime ends up at
				// 86001 ms.
				long dynThreadTimeout = Math.round( (syscfg_threadTimeout - execTime)*0.8 ) ;

				long maxCap = 86001;
				// A positive value below the cap is used as is, a value at or above the cap is
				// clamped to maxCap, and zero or a negative result falls back to a 40 second wait.
				if( dynThreadTimeout<maxCap && dynThreadTimeout>0)
					checkTime = dynThreadTimeout;
				else if( maxCap<=dynThreadTimeout)
					checkTime = maxCap;
				else{
					System.out.println("ERROR : "+monClassName+" Cannot caluclate checkTime. So default to 40 sec wait");
					logToErrorFile("ERROR : ", monClassName, "Cannot caluclate checkTime. So default to 40 sec wait");
					checkTime = 40000;
				}

				startTime = System.currentTimeMillis();
				// Polls the interrupted thread every 3 seconds until it ends or checkTime has
				// passed. A thread still alive after that is only logged, never stopped, so this
				// loop can hold the caller for up to about checkTime plus one sleep.
				while(th.isAlive() && !isLongRunnerThreadFound){
					long currtime = System.currentTimeMillis();
					if( (currtime - startTime)> checkTime ){
						isLongRunnerThreadFound = true; // thread is still alive after the wait time since its interruption
						System.out.println("ERROR : Long running thread found. Thread name and total time ::" + th.getName() + " and " + (currtime - startTime) + " ms check time="+checkTime+" ms");
						String stmg = "Long running thread found. Thread name and total time ::" + th.getName() + " and " + (currtime - startTime) + " ms check time="+checkTime+" ms";
						logToErrorFile("ERROR : ", monClassName, stmg);
						
					}
					if(!isLongRunnerThreadFound){
						Thread.sleep(3000); // Hardcoded 3 sec.
					}
				}
			} catch (InterruptedException e) {
				System.out.println("Error: Thread " + testname + " with status " + strRunErrMsg + " itself got interrupted when joining monitored thread " +
					"and waiting for it to get completed for "+(System.currentTimeMillis()-interruptTime)+ " ms.");
				String stmsg = "Error: Thread "+ testname + " with status "+strRunErrMsg+" itself got interrupted when joining monitored thread " +
					"and waiting for it to get completed for "+(System.currentTimeMillis()-interruptTime)+ " ms.";
				
				logToErrorFile("ERROR", monClassName,stmsg);
				throw new Exception("Thread "+ testname + " "+strRunErrMsg+" and could not terminate after "+(System.currentTimeMillis()-interruptTime)+ " ms.");
			}
			//Exception is thrown anyway.
			System.out.println("Error: Thread "+ testname + " "+strRunErrMsg+" Thread state = " + th.isAlive());
			String stmsg = "Thread "+ testname + strRunErrMsg + " Thread state = " + th.isAlive();
			logToErrorFile("ERROR", monClassName,stmsg);
			if(th.excpn != null){
					//Print stacktrace only if exception avil
					System.out.println("Exception stack trace : " +EgInstallInfo.getStackTraceAsString(th.excpn));
					logToErrorFile("ERROR", monClassName,EgInstallInfo.getStackTraceAsString(th.excpn));
			}				
			// Reached whenever interruptThread is set, so every timeout, failure or missing status
			// ends in an exception to the caller, even when the worker has already finished.
			throw new Exception("Thread "+ testname + " "+strRunErrMsg);
		}
	}

	/**
	 * Opens the connection on a DBConnectionThread, run with a 120 second timeout.
	 * @param testname Test name
	 * @param driverName JDBC driver class name.
	 * @param urlStr DB URL
	 * @param dbProperty DB properties
	 * @param isDebug Enable/Disable Debug
	 * @return the connection, or null on error
	 */
	
	public static Connection newConnection(String testname,String driverName, String urlStr,Properties dbProperty,boolean isDebug)
    {
		Connection con = null;	
		
		long startTime = 0 ;	
		long currentTime=0 ;	
		startTime=System.currentTimeMillis();
		
		
		try 
		{
			DBConnectionThread dbConnObj = new DBConnectionThread(testname,driverName,urlStr,dbProperty,isDebug);
			// Uses a fixed 120,000 ms budget. The timeout argument that callers pass to the
			// overloads with a time limit is not used on this path.
			runThread(dbConnObj,"ConnectionManager",120000);
			con = dbConnObj.connection;
			
			// runThread returns normally only on success, so a worker exception is mostly caught
			// in the catch block below. This branch covers the case where an exception was
			// recorded but runThread did not throw.
			if (dbConnObj.excpn==null)
			{
				return con;
			}
			else
			{
				System.out.println("Error  while getting connection for "+testname+ "Test..." +dbConnObj.excpn.getMessage()+ "   URL  is "+urlStr);
				// Calling getMessage().toString() throws a NullPointerException if the exception
				// has no message. In the catch block below that exception escapes this method.
				logToErrorFile("ERROR",testname,"Error while getting connection  URL is::"+urlStr+ " Exception" + dbConnObj.excpn.getMessage().toString());
			
				currentTime=System.currentTimeMillis();
				
				// Logs a separate "stuck" line when the whole attempt took 60 seconds or more.
				// startTime is local, so resetting it has no effect after this call.
				if((currentTime-startTime)>=60000) 
				{
					System.out.println( testname + "  test got stuck while getting connection...");
					logToErrorFile("ERROR",testname,"got stuck while getting connection...  URL is::"+urlStr+ " Exception" + dbConnObj.excpn.getMessage().toString());
					startTime=currentTime;
				}
				return null;
			}			
		} 
		catch (Exception e) 
		{
			System.out.println("Error  while getting connection for "+testname+ "Test..." + e.getMessage() + "   URL  is "+urlStr);
			logToErrorFile("ERROR",testname,"Error while getting connection  URL is::"+urlStr+ " Exception" + e.getMessage().toString());
			currentTime=System.currentTimeMillis();
			
			if((currentTime-startTime)>=60000) 
			{
				System.out.println( testname + "  test got stuck while getting connection...");
				logToErrorFile("ERROR",testname,"got stuck while getting connection...  URL is::"+urlStr+ " Exception" + e.getMessage().toString());
				startTime=currentTime;
			}
			return null;
			
		}
    }
}
