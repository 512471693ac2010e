package unnamed;

import com.eg.IPV6Helper;
import com.eg.IniFile;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

//---------------------------------------------------------------------------------------------
//File:  ConnectionManager.java
//---------------------------------------------------------------------------------------------

public class ConnectionManager {
    private static Hashtable lastTimeHash = new Hashtable();
    private static String orcldgsync = new String("orcldgsync");
    private static Hashtable dataGuardHash = new Hashtable();
    /**
     * This is five minutes in milliseconds: 5 × 60 × 1000 = 300,000.
     */
    private static long measureCalcPeriod = 5 * 60 * 1000;
    private static Hashtable dgVersionHash = new Hashtable();
    private static Hashtable dgAvailHash = new Hashtable();
    private static String orcldgavail = new String("orcldgavail");
    private static String orclvers = new String("orclvers");
    private static Hashtable sqlVersionHash = new Hashtable();
    private static String syncFlag = new String("syncFlag");
    private static Hashtable sapHanaDetHash = new Hashtable();
    private static HashMap syncHash = new HashMap();
    private static HashMap sqlSyncHash = new HashMap();

    String logMessage = "";
    String strLogSizeLimitInMB = null;
    private static final String TEST_NAME="ConnectionManager";
    private static final String LOG_FILE_NAME=TEST_NAME + "_OracleDBLog";
    private static final String INI_ENTRY_FOR_LOG_FILE_SIZE = "ConnectionManagerLogSizeLimitInMB";
    private static String DEBUG_LOG_LOCATION = EgInstallInfo.getInstallDir() + "/agent/logs/" + LOG_FILE_NAME;
    private static final String DEBUG = "DEBUG    ";
    private static final String ERROR = "ERROR    ";
    private static final String INFO = "INFO     ";
    private static final String CRITICAL = "CRITICAL ";
    private static final String WARNING = "WARNING  ";
    private static final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    private static final double MB_TO_BYTES = 1024 * 1024; // 1 MB = 1024 * 1024
    private static final double MB_TO_TB = 1024 * 1024; // 1 MB = 1024 * 1024 Bytes
    private static final double BYTES_TO_GB = 1024 * 1024 * 1024; // 1GB = 1024*MB
    private static final double DEBUG_LOG_FILE_SIZE_IN_MB = 5;
    /**
     * Despite the name, this value is in bytes: 5 × 1,048,576 = 5,242,880.
     */
    private static double debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
    private static String testIniFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
    private static String testINISection = "AGENT_SETTINGS";
    private static Hashtable racDataGuardHash = new Hashtable();
    /**
     * Returns the raw IsDBThreadKillNeeded value from the AGENT_SETTINGS section of eg_tests.ini.
     * The result may be null when the entry is absent.
     */
    public static String getDBConnectionAsThread(){
        IniFile testIni = new IniFile(testIniFile);
        String isDBThreadKillNeeded = testIni.getValue(testINISection, "IsDBThreadKillNeeded");
        return isDBThreadKillNeeded;
    }
    /**
     * Opens a jTDS connection with auto-commit off and READ UNCOMMITTED isolation. The caller owns
     * it and must close it. Any failure logs the error, closes the partly opened connection and
     * returns null.
     */
    public static Connection getConnection(String testName, String targetHost, String url, Properties prop, boolean debug) {
	String newURL = "";
	Connection localConn = null;
        try {
		if (newURL == null) {
                        return null;
                } else {
                        newURL = url;
                }
                        if (debug) {
                                System.out.println("URL is   " + newURL);
            }
	    localConn = (Connection)newConnection(testName, "net.sourceforge.jtds.jdbc.Driver", newURL, prop, debug);
	    if(localConn==null){
	       logToErrorFile("ERROR", testName, "MSSQL connection "+" is null for host "+targetHost+ " Connection URL:"+newURL);
	       return null;
	    }
	    // Auto-commit is switched off before the isolation level is set, and callers rely on both
	    // settings being in place.
	    localConn.setAutoCommit(false);
	    localConn.setTransactionIsolation(localConn.TRANSACTION_READ_UNCOMMITTED);
	    return localConn;
        } catch (Exception e) {
	       System.err.println("Failed to establish a MsSql db connection with " + targetHost);
	       logToErrorFile("ERROR", testName , "Failed to Establish MsSql database connection. Host IP Address is  " + targetHost + " URL is :" + newURL );
	       e.printStackTrace();
	       closeConn(localConn);
        }
        return null;
    }


    /**
     * This is the same as above, but extraUrlOptions are passed to the connection.
     */
    public static Connection getConnection(String testName, String targetHost, String url, Properties prop, boolean debug,Hashtable extraUrlOptions) {
	String newURL = "";
	Connection localConn = null;
        try {
	    if (newURL == null) {
	    	return null;
	    }else {
	            newURL = url;
		}
                if (debug) {
			System.out.println("URL is   " + newURL);
		}
            localConn = (Connection)newConnection(testName, "net.sourceforge.jtds.jdbc.Driver", newURL, prop, debug,extraUrlOptions);
	    if(localConn==null){
	    	logToErrorFile("ERROR", testName, "MSSQL connection "+" is null for host "+targetHost+ " Connection URL:"+newURL);
		return null;
	    }
			
            localConn.setAutoCommit(false);
            localConn.setTransactionIsolation(localConn.TRANSACTION_READ_UNCOMMITTED);
	
	    return localConn;
        } catch (Exception e) {
            System.err.println("Failed to establish a MsSql db connection with " + targetHost);
	    logToErrorFile("ERROR", testName, "Failed to Establish MsSql database connection. Host IP Address is  " + targetHost + " URL is :" + newURL);
            e.printStackTrace();
	    closeConn(localConn);
     	}
     return null;
    }
    /**
     * Builds and returns a jTDS URL string and does not return a connection. When a named instance
     * and a port are both given, the instance URL is tried first with a real connection. If that
     * fails, the host:port URL is used instead. The result is null when there is no usable
     * instance and no port.
     */
    public static String establishConnection(String testName, String targetHost,String username, String password, String instance, String dbName, String port, String ssl_enable_flag, boolean useNTLMv2, String domainName, boolean debug){
        String urlPrefix="jdbc:jtds:sqlserver://";
        String tempInstance = null;
        String tempUrl = null;
        Object obj = null;
        Connection con = null;
        String url = null;
        String useOptions = "";
        String targetHost_temp = IPV6Helper.getValidIPAddress(targetHost);

        // The values "default", "none" and "NULL", in any letter case, and the empty string are
        // all treated as no named instance.
        if ((instance != null) && (instance.length() != 0) && !instance.equalsIgnoreCase("default") && !instance.equalsIgnoreCase("none") && !instance.equalsIgnoreCase("NULL")){
            if ((port != null) && !port.equalsIgnoreCase("NULL")){
                tempInstance = instance;
                obj = null;
                tempUrl = urlPrefix + targetHost_temp + "/" + dbName + ";INSTANCE=" + tempInstance + ";charset=utf8";
                Properties prop = getProperties(username, password, domainName, useNTLMv2);
                Object obj1 = "";
                if ("true".equalsIgnoreCase(ssl_enable_flag)) {
                    useOptions = tempUrl + ";ssl=request";
                }else {
                    useOptions = tempUrl;
                }
                // This probe connection exists only to test whether the instance URL is reachable.
                con = (Connection) newConnection(testName, "net.sourceforge.jtds.jdbc.Driver", useOptions, prop, debug);
                if (con == null) {
                    // If the instance-name connection failed, the URL falls back to the explicit
                    // port.
                    tempUrl = urlPrefix + targetHost_temp + ":" + port + "/" + dbName + ";charset=utf8";
                }
                if (con != null) {
                    try {
                        // A successful probe connection is closed straight away, and only its URL
                        // is kept. A close failure is ignored.
                        con.close();
                        obj = null;
                    } catch (Exception exception) {}
                }
            }else {
                // With no port available, the instance URL is used without probing it.
                tempInstance = instance;
                tempUrl = urlPrefix + targetHost_temp + "/" + dbName + ";INSTANCE=" + tempInstance + ";charset=utf8";
            }
        }else if((port != null) && !port.equalsIgnoreCase("NULL")){
            tempUrl = url = urlPrefix + targetHost_temp + ":" + port + "/" + dbName + ";charset=utf8";
        }else{
            return null;
        }
        // The final URL is rebuilt from tempUrl, so ssl=request follows whichever of the instance
        // or port form was chosen. Example: host:1433/db;charset=utf8;ssl=request.
        if ("true".equalsIgnoreCase(ssl_enable_flag)) {
            useOptions = tempUrl + ";ssl=request";
        }
        else {
            useOptions = tempUrl;
        }
        if (debug) {
            System.out.println("Useoption String   is " + useOptions);
        }
        return useOptions;
    } //returns URL string

    public static String establishConnection(String testName, String targetHost,String username, String password, String instance, String dbName, String port, String ssl_enable_flag, boolean useNTLMv2, String domainName, boolean debug,Hashtable extraUrlOptions) {
        String urlPrefix="jdbc:jtds:sqlserver://";
        String tempInstance = null;
        String tempUrl = null;
        Object obj = null;
        Connection con = null;
        String url = null;
        String useOptions = "";
        String targetHost_temp = IPV6Helper.getValidIPAddress(targetHost);
 
        if ((instance != null) && (instance.length() != 0) && !instance.equalsIgnoreCase("default") && !instance.equalsIgnoreCase("none") && !instance.equalsIgnoreCase("NULL")){
            if ((port != null) && !port.equalsIgnoreCase("NULL")){
                tempInstance = instance;
                obj = null;
		tempUrl = urlPrefix + targetHost_temp + "/" + dbName + ";INSTANCE=" + tempInstance + ";charset=utf8";
                Properties prop = getProperties(username, password, domainName, useNTLMv2);
                Object obj1 = "";
                if ("true".equalsIgnoreCase(ssl_enable_flag)){
                    useOptions = tempUrl + ";ssl=request";
                } else {
                    useOptions = tempUrl;
                }
                con = (Connection) newConnection(testName, "net.sourceforge.jtds.jdbc.Driver", useOptions, prop, debug,extraUrlOptions);
                if (con == null){
                    tempUrl = urlPrefix + targetHost_temp + ":" + port + "/" + dbName + ";charset=utf8";
                }
                if (con != null){
                    try {
                        con.close();
                        obj = null;
                    } catch (Exception exception) {}
                }
            }else {
                tempInstance = instance;
                tempUrl = urlPrefix + targetHost_temp + "/" + dbName + ";INSTANCE=" + tempInstance + ";charset=utf8";
            }
        }else if((port != null) && !port.equalsIgnoreCase("NULL")){
            tempUrl = url = urlPrefix + targetHost_temp + ":" + port + "/" + dbName + ";charset=utf8";

        }else{
            return null;
        }
        if ("true".equalsIgnoreCase(ssl_enable_flag)) {
            useOptions = tempUrl + ";ssl=request";
        } else {
            useOptions = tempUrl;
        }
        if (debug) {
            System.out.println("Useoption String   is " + useOptions);
        }
	return useOptions;
    } //returns URL string

    /**
     * This is the same as above, but selectConUsage is passed to the connection.
     */
    public static Connection getConnection(String testName, String targetHost, String url, Properties prop, boolean debug, int selectConUsage) {
	String newURL = "";
	Connection localConn = null;
        try {
            if (newURL == null) {
                return null;
            }
            else {
                newURL = url;
            }
            if (debug) {
                System.out.println("URL is   " + newURL);
            }
            localConn = (Connection)newConnection(testName, "net.sourceforge.jtds.jdbc.Driver", newURL, prop, debug,selectConUsage);
            if(localConn==null){
                logToErrorFile("ERROR", testName, "MSSQL connection "+" is null for host "+targetHost+ " Connection URL:"+newURL);
                return null;
	    }
	    localConn.setAutoCommit(false);
            localConn.setTransactionIsolation(localConn.TRANSACTION_READ_UNCOMMITTED);
            return localConn;
        } catch (Exception e) {
            System.err.println("Failed to establish a MsSql db connection with " + targetHost);
	    logToErrorFile("ERROR", testName, "Failed to Establish MsSql database connection. Host IP Address is  " + targetHost + " URL is :" + newURL);
            e.printStackTrace();
            closeConn(localConn);
        }
        return null;
    }
    /**
     * This is the same as above, but both selectConUsage and extraUrlOptions are passed to the
     * connection.
     */
    public static Connection getConnection(String testName, String targetHost, String url, Properties prop, boolean debug,int selectConUsage,Hashtable extraUrlOptions) {
	String newURL = "";
	Connection localConn = null;
        try {
            if (newURL == null) {
                return null;
            }
            else {
                newURL = url;
            }
            if (debug) {
                System.out.println("URL is   " + newURL);
            }
            localConn = (Connection)newConnection(testName, "net.sourceforge.jtds.jdbc.Driver", newURL, prop, debug,selectConUsage,extraUrlOptions);
            if(localConn==null){
                logToErrorFile("ERROR", testName, "MSSQL connection "+" is null for host "+targetHost+ " Connection URL:"+newURL);
                return null;
	    }
	    localConn.setAutoCommit(false);
            localConn.setTransactionIsolation(localConn.TRANSACTION_READ_UNCOMMITTED);
            return localConn;
        } catch (Exception e) {
            System.err.println("Failed to establish a MsSql db connection with " + targetHost);
	    logToErrorFile("ERROR", testName, "Failed to Establish MsSql database connection. Host IP Address is  " + targetHost + " URL is :" + newURL);
            e.printStackTrace();
	    closeConn(localConn);
        }
        return null;
    }

    /**
     * This is the same as the URL builder above, except that the probe goes through
     * checkConnection with selectConUsage.
     */
    public static String establishConnection(String testName, String targetHost,String username, String password, String instance, String dbName, String port, String ssl_enable_flag, boolean useNTLMv2, String domainName, boolean debug, int selectConUsage){
        String urlPrefix="jdbc:jtds:sqlserver://";
        String tempInstance = null;
        String tempUrl = null;
        Object obj = null;
        Connection con = null;
        String url = null;
        String useOptions = "";
	String targetHost_temp = IPV6Helper.getValidIPAddress(targetHost);
 
        if ((instance != null) && (instance.length() != 0) && !instance.equalsIgnoreCase("default") && !instance.equalsIgnoreCase("none") && !instance.equalsIgnoreCase("NULL")){
            if ((port != null) && !port.equalsIgnoreCase("NULL")){
                tempInstance = instance;
                obj = null;
                tempUrl = urlPrefix + targetHost_temp + "/" + dbName + ";INSTANCE=" + tempInstance + ";charset=utf8";
              
                Properties prop = getProperties(username, password, domainName, useNTLMv2);
                Object obj1 = "";
                if ("true".equalsIgnoreCase(ssl_enable_flag)){
                    useOptions = tempUrl + ";ssl=request";
                }else {
                    useOptions = tempUrl;
                }
                con = (Connection) checkConnection(testName, "net.sourceforge.jtds.jdbc.Driver", useOptions, prop, debug, selectConUsage);
                if (con == null){
                    tempUrl = urlPrefix + targetHost_temp + ":" + port + "/" + dbName + ";charset=utf8";
                }
                if (con != null){
                    try {
                        con.close();
                        obj = null;
                    } catch (Exception exception) {}
                }
            }else {
                tempInstance = instance;
                tempUrl = urlPrefix + targetHost_temp + "/" + dbName + ";INSTANCE=" + tempInstance + ";charset=utf8";
            }
        }else if((port != null) && !port.equalsIgnoreCase("NULL")){
            tempUrl = url = urlPrefix + targetHost_temp + ":" + port + "/" + dbName + ";charset=utf8";
        }else{
            return null;
        }
        if ("true".equalsIgnoreCase(ssl_enable_flag)) {
            useOptions = tempUrl + ";ssl=request";
        }
        else {
            useOptions = tempUrl;
        }
        if (debug) {
            System.out.println("Useoption String   is " + useOptions);
        }
        return useOptions;
    } //returns URL string

    /**
     * This is the same as the URL builder above, except that the probe goes through
     * checkConnection with selectConUsage and extraUrlOptions.
     */
    public static String establishConnection(String testName, String targetHost,String username, String password, String instance, String dbName, String port, String ssl_enable_flag, boolean useNTLMv2, String domainName, boolean debug, int selectConUsage, Hashtable extraUrlOptions) {
		    String urlPrefix="jdbc:jtds:sqlserver://";
		    String tempInstance = null;
		    String tempUrl = null;
		    Object obj = null;
		    Connection con = null;
		    String url = null;
		    String useOptions = "";
			String targetHost_temp = IPV6Helper.getValidIPAddress(targetHost);
	 
		    if ((instance != null) && (instance.length() != 0) && !instance.equalsIgnoreCase("default") && !instance.equalsIgnoreCase("none") && !instance.equalsIgnoreCase("NULL")){
		      if ((port != null) && !port.equalsIgnoreCase("NULL")){
		        tempInstance = instance;
		        obj = null;
		        tempUrl = urlPrefix + targetHost_temp + "/" + dbName + ";INSTANCE=" + tempInstance + ";charset=utf8";
		        Properties prop = getProperties(username, password, domainName, useNTLMv2);
		        Object obj1 = "";
		        if ("true".equalsIgnoreCase(ssl_enable_flag)){
		          useOptions = tempUrl + ";ssl=request";
		        }else {
		          useOptions = tempUrl;
		        }
		        con = (Connection) checkConnection(testName, "net.sourceforge.jtds.jdbc.Driver", useOptions, prop, debug, selectConUsage, extraUrlOptions);
		        if (con == null){
		          tempUrl = urlPrefix + targetHost_temp + ":" + port + "/" + dbName + ";charset=utf8";
		        }
		        if (con != null){
		          try {
		            con.close();
		            obj = null;
		          } catch (Exception exception) {}
		        }
		      }else {
		        tempInstance = instance;
		        tempUrl = urlPrefix + targetHost_temp + "/" + dbName + ";INSTANCE=" + tempInstance + ";charset=utf8";
		      }
		    }else if((port != null) && !port.equalsIgnoreCase("NULL")){
		      tempUrl = url = urlPrefix + targetHost_temp + ":" + port + "/" + dbName + ";charset=utf8";
		    }else{
		      return null;
		    }
		    if ("true".equalsIgnoreCase(ssl_enable_flag)) {
		      useOptions = tempUrl + ";ssl=request";
		    }
		    else {
		      useOptions = tempUrl;
		    }
		    if (debug) {
		      System.out.println("Useoption String   is " + useOptions);
		    }
		    return useOptions;
		  } //returns URL string
    
 /**
  * domainName must not be null. The value "none", in any letter case, sends only user and
  * password. Any other value also sends domain and useNTLMv2 as the string "true" or "false".
  */
 public static Properties getProperties(String username,String password,String domainName,boolean useNTLMv2){
    	Properties prop = new Properties();
        
	if(!domainName.equalsIgnoreCase("none")){
		prop.put("user",username);
		prop.put("password",password);
    		prop.put("domain",domainName);
    		prop.put("useNTLMv2",useNTLMv2+"");
    	}else{
		prop.put("user",username);
		prop.put("password",password);
    	}
    	return prop;
    }

    /**
     * Close errors are printed and not rethrown, so cleanup never masks the original outcome.
     * Setting the parameter to null affects only this local copy.
     */
    private static void closeStmt(Statement stmt){
        if (stmt != null){
            try {
                stmt.close();
                stmt = null;
            } catch (Exception e) {
		e.printStackTrace();
            } catch (Throwable t) {
		t.printStackTrace();
            }
        }
    }

    /**
     * Close errors are swallowed silently.
     */
    private static void closeRs(ResultSet rs){
        if (rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (Exception localException) {}
        }
    }

    /**
     * Close errors are printed and not rethrown. It is safe to call with null.
     */
    private static void closeConn(Connection conn){
        if (conn != null){
            try {
                conn.close();
                conn = null;
            } catch (Exception e) {
		e.printStackTrace();
            } catch (Throwable t) {
		t.printStackTrace();
            }
        }
    }

    /**
     * Returns the cached server details for the key agent:instance:dbname, querying the server
     * only on the first successful call for that key. A null connection returns null and caches
     * nothing, so the next call tries again.
     */
    public static HashMap getVersion(String testName, String targetHost1,String url, Properties prop, boolean debug,  String agent , String instance, String dbname,int selectConUsage) {
        // Each key gets one lock object. It is created at most once, under syncFlag, so that
        // different databases can be probed in parallel while concurrent callers for the same
        // database wait for each other.
        String lockid = agent+":"+instance+":"+dbname;
        String dbVersion = "";
        String lock = (String)sqlSyncHash.get(lockid);
        if(lock==null){
             synchronized(syncFlag){
                       // This is re-read inside syncFlag because another thread may have created
                       // the lock between the unsynchronized read and entering this block.
                       lock = (String)sqlSyncHash.get(lockid);
                       if(lock==null){
                                lock = new String(lockid);
                                sqlSyncHash.put(lockid,lock);
                        }
              }
        }
       // This is the fast path: a cached map is returned without taking the per-key lock.
       HashMap tempMap = (HashMap)sqlVersionHash.get(agent+":"+instance+":"+dbname);
       System.out.println("tempMap :"+tempMap);
       if(tempMap!=null) return tempMap;
       synchronized(lock){
       		// This is checked again under the lock because a thread that waited here may find the
       		// map already filled by the thread that held the lock.
       		tempMap = (HashMap)sqlVersionHash.get(agent+":"+instance+":"+dbname);
       		System.out.println("tempMap :"+tempMap);
       		if(tempMap!=null) return tempMap;
        	Connection conn = null;

        	Statement stmt = null;
        	ResultSet rs = null;
        	String sql = "SELECT SERVERPROPERTY('productversion'),SERVERPROPERTY('productlevel')";
        	String sql2 = "";
	        String dbSql = "select @@version";
        	String sp = "sp1";
        	// The default "7." is used when the first query returns no row. It then selects the
        	// legacy sysdatabases query below.
        	String sql_version = "7.";
        	double compatibilityLevel = 80.0;
        	String versionString = "";
        	HashMap returnMap = new HashMap();
    		try {
			// The connection arrives with auto-commit off and READ UNCOMMITTED isolation, and this
			// method closes it on every path.
			conn = (Connection)getConnection(testName, targetHost1,url, prop, debug,selectConUsage);
			if(conn==null){
				logToErrorFile("ConnectionManager:getVersion()", "Connection is null"," for targetHost"+targetHost1);
				return null;
			}
			stmt = conn.createStatement();
		        if (stmt != null) {
		        	// The 20 second timeout is set once on the statement. It therefore applies to
		        	// all three queries, which reuse this statement.
		        	stmt.setQueryTimeout(20);
		        	rs = stmt.executeQuery(sql);
		      	}
		       
		        while (rs.next()) {
		      		sql_version = rs.getString(1);
				System.out.println("productSeries :"+ sql_version);
				sp = rs.getString(2); 
				returnMap.put("productSeries",sql_version);
				returnMap.put("servicePack",sp); 
			}
		        	
			closeRs(rs);

			// Versions starting with 7. or 8. are read from sysdatabases.cmptlevel, and all later
			// versions from sys.databases.compatibility_level.
			if ((sql_version.trim().startsWith("8.")) || (sql_version.trim().startsWith("7.")))
			{
				sql2 = "select cmptlevel from sysdatabases where name='master'";
			}else {
				sql2 = "select compatibility_level from sys.databases where name='master'";
			}
	 		if (stmt != null)
			{
				rs = stmt.executeQuery(sql2);
			}

			// If several rows come back, the last row's value is kept.
			while (rs.next())
			{
				double version1 = rs.getDouble(1) ;
				returnMap.put("compatibilityLevel",new Double(version1));
			}
			closeRs(rs);

			if (stmt != null)
			{
				rs = stmt.executeQuery(dbSql);
			}
			while (rs.next())
			{
				versionString = rs.getString(1) ;
				if((versionString!=null)&&(versionString.length()>0)){
						returnMap.put("versionString",versionString);
				}
			}
			closeRs(rs);
	
			closeStmt(stmt);
			closeConn(conn);
			
			//cache the version details for this key
			sqlVersionHash.put(agent+":"+instance+":"+dbname, returnMap);
			System.out.println("key :"+agent+":"+instance+":"+dbname);
		}catch(Exception exp){
            		// Partial results are returned here, so callers must allow any of
            		// productSeries, servicePack, compatibilityLevel or versionString to be
            		// absent.
            		exp.printStackTrace();
	    		closeRs(rs);
	
	    		closeStmt(stmt);
	    		closeConn(conn);
	   		return  returnMap;
		}
		finally{
	    		// This runs after the explicit closes above, so every close helper must tolerate
	    		// being called twice on the same object.
	    		closeRs(rs);
	
	    		closeStmt(stmt);
	    		closeConn(conn);
		}
        return returnMap;
       }
   }

    /**
     * This behaves the same as the overload above, but extraUrlOptions are passed to the
     * connection. There is no unsynchronized cache read here, so every call takes the per-key
     * lock.
     */
    public static HashMap getVersion(String testName, String targetHost1,String url, Properties prop, boolean debug,  String agent , String instance, String dbname, int selectConUsage, Hashtable extraUrlOptions) {
        String lockid = agent+":"+instance+":"+dbname;
        String dbVersion = "";
        String lock = (String)sqlSyncHash.get(lockid);
        if(lock==null){
             synchronized(syncFlag){
                       lock = (String)sqlSyncHash.get(lockid);
                       if(lock==null){
                                lock = new String(lockid);
                                sqlSyncHash.put(lockid,lock);
                        }
              }
       }
       // Both the cache lookup and the query run under the per-key lock, so at most one query per
       // key is in flight.
       synchronized(lock){
	       	HashMap tempMap = (HashMap)sqlVersionHash.get(agent+":"+instance+":"+dbname);
	       System.out.println("tempMap :"+tempMap);
	       if(tempMap!=null) return tempMap;
	        Connection conn = null;
	        Statement stmt = null;
	        ResultSet rs = null;
	        String sql = "SELECT SERVERPROPERTY('productversion'),SERVERPROPERTY('productlevel')";
	        String sql2 = "";
		String dbSql = "select @@version";
	        String sp = "sp1";
	        String sql_version = "7.";
	        double compatibilityLevel = 80.0;
	        String versionString = "";
	        HashMap returnMap = new HashMap();
			try {
				conn = (Connection)getConnection(testName, targetHost1,url, prop, debug,selectConUsage,extraUrlOptions);
				if(conn==null){
					logToErrorFile("ConnectionManager:getVersion()", "Connection is null"," for targetHost"+targetHost1);
					return null;
				}
				stmt = conn.createStatement();
			        if (stmt != null) {
			        	stmt.setQueryTimeout(20);
			        	rs = stmt.executeQuery(sql);
			      	}
			       
			        while (rs.next()) {
			      		sql_version = rs.getString(1);
					System.out.println("productSeries :"+ sql_version);
					sp = rs.getString(2); 
					returnMap.put("productSeries",sql_version);
					returnMap.put("servicePack",sp); 
				}
			        	
				closeRs(rs);

				if ((sql_version.trim().startsWith("8.")) || (sql_version.trim().startsWith("7.")))
				{
					sql2 = "select cmptlevel from sysdatabases where name='master'";
				}else {
					sql2 = "select compatibility_level from sys.databases where name='master'";
				}
		 		if (stmt != null)
				{
					rs = stmt.executeQuery(sql2);
				}

				while (rs.next())
				{
					double version1 = rs.getDouble(1) ;
					returnMap.put("compatibilityLevel",new Double(version1));
				}
				closeRs(rs);

				if (stmt != null)
				{
					rs = stmt.executeQuery(dbSql);
				}
				while (rs.next())
				{
					versionString = rs.getString(1) ;
					if((versionString!=null)&&(versionString.length()>0)){
							returnMap.put("versionString",versionString);
					}
				}
				closeRs(rs);
		
				closeStmt(stmt);
				closeConn(conn);
				//cache the version details for this key
				sqlVersionHash.put(agent+":"+instance+":"+dbname, returnMap);
				System.out.println("key :"+agent+":"+instance+":"+dbname);
			}catch(Exception exp){
	            	exp.printStackTrace();
		    		closeRs(rs);
		
		    		closeStmt(stmt);
		    		closeConn(conn);
		   		return  returnMap;
			}
    			finally{
		    		closeRs(rs);
		    		closeStmt(stmt);
		    		closeConn(conn);
			}
        		return returnMap;
       }
   }
    
}
