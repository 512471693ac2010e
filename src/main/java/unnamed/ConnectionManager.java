/*
 * Opens JDBC connections for monitoring tests through the jTDS SQL Server, Oracle thin and SAP
 * drivers. Each connect runs on a DBConnectionThread that runThread watches, and a failed connect
 * returns null instead of throwing. On top of that it runs version, home-directory, Data Guard and
 * host-detail queries and keeps the results in static tables keyed by strings such as "name:sid".
 * The Data Guard status readers lock on strings and read version lists that only the
 * checkDataguardAvailability overloads store, so those must run first for a key. Cached status is
 * refreshed once 270,000 ms have passed.
 */
package unnamed;

import com.eg.IPV6Helper;
import com.eg.IniFile;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

//---------------------------------------------------------------------------------------------
//File:  ConnectionManager.java
//---------------------------------------------------------------------------------------------

public class ConnectionManager {
    /**
     * Maps a cache key such as "reportingName:sid" to a Long holding the millisecond time of its
     * last collection. It is written only through setLastExectionTime, which stores 0 when a key
     * is first registered, and read through getLastExectionTime, which unboxes the value and so
     * needs the key to be present.
     */
    private static Hashtable lastTimeHash = new Hashtable();
    /**
     * Lock held by the checkDataguardAvailability overloads while they create a per-key lock
     * string in syncHash or build dgAvailHash. This stops two threads from each creating their own
     * lock object for the same key.
     */
    private static String orcldgsync = new String("orcldgsync");
    /**
     * Single-instance Data Guard cache: a key "name:sid" or "name:serviceName" maps to a
     * four-element list of guard_status, db_unique_name, database_role and open_mode read from
     * v$database. A refresh that cannot connect removes the key's entry.
     */
    private static Hashtable dataGuardHash = new Hashtable();
    /**
     * Refresh period in milliseconds: 5 * 60 * 1000 = 300,000. The Data Guard readers collect
     * again once 0.9 of it, 270,000 ms, has passed since the stored time.
     */
    private static long measureCalcPeriod = 5 * 60 * 1000;
    /**
     * Holds the list from checkOracleVersion per key. Element 0 is the Integer major version, and
     * elements 1 and 2 are "true"/"false" strings. The Data Guard readers cast these positions
     * directly inside their try blocks, so a missing or empty entry ends their collection through
     * the catch.
     */
    private static Hashtable dgVersionHash = new Hashtable();
    /**
     * Caches "yes" or "no" per key, telling whether log_archive_config holds dg_config. Once an
     * entry is set, it is returned on every later call without a new query.
     */
    private static Hashtable dgAvailHash = new Hashtable();
    private static String orcldgavail = new String("orcldgavail");
    private static String orclvers = new String("orclvers");
    /**
     * Holds the HashMap built by getVersion for each "agent:instance:dbname" key. Only a run in
     * which every query succeeded is stored, so a failed lookup is tried again on the next call.
     */
    private static Hashtable sqlVersionHash = new Hashtable();
    /**
     * Lock held by getVersion and collectHanaHostDetails while they create a per-key lock string
     * in sqlSyncHash.
     */
    private static String syncFlag = new String("syncFlag");
    /**
     * For each "reportingName:targetHost:port" key, holds a two-element list: the host name read
     * from M_CONNECTIONS, and a "true"/"false" flag that is "true" when m_databases returned no
     * rows.
     */
    private static Hashtable sapHanaDetHash = new Hashtable();
    /**
     * Per-key lock strings for the Oracle Data Guard methods, keyed like dataGuardHash. Only the
     * checkDataguardAvailability overloads add entries. The status readers synchronize on the
     * value found here, so a missing value makes their synchronized statement throw
     * NullPointerException.
     */
    private static HashMap syncHash = new HashMap();
    /**
     * Per-key lock strings for getVersion ("agent:instance:dbname") and collectHanaHostDetails
     * ("reportingName:targetHost:port"). Both key formats share this one map.
     */
    private static HashMap sqlSyncHash = new HashMap();

    String logMessage = "";
    String strLogSizeLimitInMB = null;
    /**
     * Also the first part of the debug log file name below, so both give
     * "ConnectionManager_OracleDBLog".
     */
    private static final String TEST_NAME="ConnectionManager";
    private static final String LOG_FILE_NAME=TEST_NAME + "_OracleDBLog";
    private static final String INI_ENTRY_FOR_LOG_FILE_SIZE = "ConnectionManagerLogSizeLimitInMB";
    /**
     * Debug log path under the install directory, ending in
     * agent/logs/ConnectionManager_OracleDBLog. debugLogToFile appends to it and rolls it over to
     * the same name with ".1" added.
     */
    private static String DEBUG_LOG_LOCATION = EgInstallInfo.getInstallDir() + "/agent/logs/" + LOG_FILE_NAME;
    /**
     * Level labels, each padded with spaces to nine characters so that the level column has the
     * same width in every log line.
     */
    private static final String DEBUG = "DEBUG    ";
    private static final String ERROR = "ERROR    ";
    private static final String INFO = "INFO     ";
    private static final String CRITICAL = "CRITICAL ";
    private static final String WARNING = "WARNING  ";
    /**
     * Timestamp pattern for log lines: two-digit day and month, four-digit year, then 24-hour time
     * with milliseconds.
     */
    private static final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * 1024 * 1024 = 1,048,576. Multiplying by it turns the megabyte default below into a byte
     * count.
     */
    private static final double MB_TO_BYTES = 1024 * 1024; // 1 MB = 1024 * 1024
    private static final double MB_TO_TB = 1024 * 1024; // 1 MB = 1024 * 1024 Bytes
    /**
     * 1024 * 1024 * 1024 = 1,073,741,824 bytes.
     */
    private static final double BYTES_TO_GB = 1024 * 1024 * 1024; // 1GB = 1024*MB
    private static final double DEBUG_LOG_FILE_SIZE_IN_MB = 5;
    /**
     * 5 * 1,048,576 = 5,242,880. Despite the MB in its name, this value is in bytes and is
     * compared with File.length() in debugLogToFile. A value of 0 or less stops printOut and the
     * put...Message methods from writing the debug file.
     */
    private static double debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
    /**
     * Agent settings file. getDBConnectionAsThread reads it on every call, looking in the section
     * named by testINISection for the IsDBThreadKillNeeded entry.
     */
    private static String testIniFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
    private static String testINISection = "AGENT_SETTINGS";
    /**
     * Multi-instance cache filled from gv$database. Each key maps to a Hashtable from
     * "DB0"+inst_id (for example "DB01") to the same four-element list stored in dataGuardHash.
     */
    private static Hashtable racDataGuardHash = new Hashtable();
    /**
     * Reads IsDBThreadKillNeeded from the AGENT_SETTINGS section of eg_tests.ini on every call;
     * nothing is cached here. It returns the raw value, which may be null. runThread treats only
     * "yes", in any case, as turning on the timed wait and interrupt.
     */
    public static String getDBConnectionAsThread(){
        IniFile testIni = new IniFile(testIniFile);
        String isDBThreadKillNeeded = testIni.getValue(testINISection, "IsDBThreadKillNeeded");
        return isDBThreadKillNeeded;
    }
    /**
     * Opens a jTDS connection for a URL that is already built, for example by establishConnection,
     * through newConnection with a 120,000 ms limit handed to runThread. A connection that opens
     * is set to manual commit and READ_UNCOMMITTED isolation, which allows dirty reads. Any
     * failure is logged to the agent error file and returns null. A returned connection belongs to
     * the caller, who must close it.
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
	    // newConnection returns null instead of throwing when the connection thread fails or
	    // runThread gives up. The null check below turns that into a logged null result.
	    localConn = (Connection)newConnection(testName, "net.sourceforge.jtds.jdbc.Driver", newURL, prop, debug);
	    if(localConn==null){
	       logToErrorFile("ERROR", testName, "MSSQL connection "+" is null for host "+targetHost+ " Connection URL:"+newURL);
	       return null;
	    }
	    // Both settings are applied before return so every caller gets the same transaction
	    // behaviour. If either call throws, the catch below closes the half-configured connection
	    // before returning null.
	    localConn.setAutoCommit(false);
	    localConn.setTransactionIsolation(localConn.TRANSACTION_READ_UNCOMMITTED);
	    return localConn;
        } catch (Exception e) {
	       // The message goes to standard error and the agent error file; the caller sees only the
	       // null return.
	       System.err.println("Failed to establish a MsSql db connection with " + targetHost);
	       logToErrorFile("ERROR", testName , "Failed to Establish MsSql database connection. Host IP Address is  " + targetHost + " URL is :" + newURL );
	       e.printStackTrace();
	       closeConn(localConn);
        }
        return null;
    }


    /**
     * Same as the overload above, except extraUrlOptions goes to the newConnection overload that
     * builds its DBConnectionThread with the SSL flag set. The 120,000 ms limit handed to
     * runThread is unchanged.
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
            // The extra options travel with the connection thread. The URL itself is used exactly
            // as the caller passed it.
            localConn = (Connection)newConnection(testName, "net.sourceforge.jtds.jdbc.Driver", newURL, prop, debug,extraUrlOptions);
	    if(localConn==null){
	    	logToErrorFile("ERROR", testName, "MSSQL connection "+" is null for host "+targetHost+ " Connection URL:"+newURL);
		return null;
	    }
			
            // Applied here rather than by callers, so every jTDS connection from this overload
            // also runs uncommitted reads without auto-commit.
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
     * Returns a jTDS URL string, or null, and keeps no connection open despite its name. An
     * instance other than empty, "default", "none" or "NULL" (any case) selects the named-instance
     * form; a port other than null or "NULL" selects the host:port form. When both are usable, a
     * probe connection is opened with the instance URL and closed at once. If the probe fails, the
     * host:port URL is returned instead.
     */
    public static String establishConnection(String testName, String targetHost,String username, String password, String instance, String dbName, String port, String ssl_enable_flag, boolean useNTLMv2, String domainName, boolean debug){
        String urlPrefix="jdbc:jtds:sqlserver://";
        String tempInstance = null;
        String tempUrl = null;
        Object obj = null;
        Connection con = null;
        String url = null;
        String useOptions = "";
        // The host goes through IPV6Helper.getValidIPAddress before it is placed after "//" in
        // every URL built below.
        String targetHost_temp = IPV6Helper.getValidIPAddress(targetHost);

        if ((instance != null) && (instance.length() != 0) && !instance.equalsIgnoreCase("default") && !instance.equalsIgnoreCase("none") && !instance.equalsIgnoreCase("NULL")){
            if ((port != null) && !port.equalsIgnoreCase("NULL")){
                tempInstance = instance;
                obj = null;
                tempUrl = urlPrefix + targetHost_temp + "/" + dbName + ";INSTANCE=" + tempInstance + ";charset=utf8";
                // Credentials are needed only for the probe. domainName must not be null, because
                // getProperties calls equalsIgnoreCase on it.
                Properties prop = getProperties(username, password, domainName, useNTLMv2);
                Object obj1 = "";
                // The probe uses the same ssl option the final URL will carry, so it tests the
                // form the caller will get.
                if ("true".equalsIgnoreCase(ssl_enable_flag)) {
                    useOptions = tempUrl + ";ssl=request";
                }else {
                    useOptions = tempUrl;
                }
                // The probe goes through newConnection, so this step can hold the caller up to the
                // 120,000 ms limit given to runThread before the fallback is chosen.
                con = (Connection) newConnection(testName, "net.sourceforge.jtds.jdbc.Driver", useOptions, prop, debug);
                if (con == null) {
                    // Fallback: the named instance could not be reached, so the port form replaces
                    // tempUrl. The SSL suffix is added again below from this new value.
                    tempUrl = urlPrefix + targetHost_temp + ":" + port + "/" + dbName + ";charset=utf8";
                }
                // Only the probe's outcome matters, so a connection that opened is closed here and
                // any close error is ignored.
                if (con != null) {
                    try {
                        con.close();
                        obj = null;
                    } catch (Exception exception) {}
                }
            }else {
                // No usable port, so nothing could be fallen back to; the instance URL is returned
                // without a probe.
                tempInstance = instance;
                tempUrl = urlPrefix + targetHost_temp + "/" + dbName + ";INSTANCE=" + tempInstance + ";charset=utf8";
            }
        }else if((port != null) && !port.equalsIgnoreCase("NULL")){
            // Plain host:port form, used when no named instance is given.
            tempUrl = url = urlPrefix + targetHost_temp + ":" + port + "/" + dbName + ";charset=utf8";
        }else{
            // Neither an instance nor a port: the caller gets null and has no URL to connect with.
            return null;
        }
        // Added last so it applies to every branch, and only for the text "true" in any case. For
        // example "...;charset=utf8" becomes "...;charset=utf8;ssl=request".
        if ("true".equalsIgnoreCase(ssl_enable_flag)) {
            useOptions = tempUrl + ";ssl=request";
        }
        else {
            useOptions = tempUrl;
        }
        // Prints the final URL only in debug mode; the URL holds no credentials, which travel in
        // Properties.
        if (debug) {
            System.out.println("Useoption String   is " + useOptions);
        }
        return useOptions;
    } //returns URL string

    /**
     * Same URL rules as the overload above. The probe goes through the newConnection overload that
     * also takes extraUrlOptions and keeps the same 120,000 ms limit.
     */
    public static String establishConnection(String testName, String targetHost,String username, String password, String instance, String dbName, String port, String ssl_enable_flag, boolean useNTLMv2, String domainName, boolean debug,Hashtable extraUrlOptions) {
        String urlPrefix="jdbc:jtds:sqlserver://";
        String tempInstance = null;
        String tempUrl = null;
        Object obj = null;
        Connection con = null;
        String url = null;
        String useOptions = "";
        String targetHost_temp = IPV6Helper.getValidIPAddress(targetHost);
 
        // The instance test is case-insensitive, so "Default", "NONE" and "null" all count as no
        // instance.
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
                // The probe carries the extra options. A null result again switches tempUrl to the
                // host:port form before the SSL suffix is applied.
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
            // Without an instance, no probe is made; the port form is returned as built.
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
     * Variant whose int, selectConUsage, goes to newConnection as a timeout in seconds. runThread
     * receives selectConUsage*1000 ms, so 30 allows the connection thread 30,000 ms when timed
     * termination is on. Session settings and the null-on-failure behaviour match the first
     * overload.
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
            // newConnection(..., int) multiplies the value by 1000 when calling runThread, so
            // selectConUsage is read as seconds here.
            localConn = (Connection)newConnection(testName, "net.sourceforge.jtds.jdbc.Driver", newURL, prop, debug,selectConUsage);
            if(localConn==null){
                logToErrorFile("ERROR", testName, "MSSQL connection "+" is null for host "+targetHost+ " Connection URL:"+newURL);
                return null;
	    }
	    // Same session settings as the other jTDS getters: manual commit and READ_UNCOMMITTED.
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
     * Combines the timeout in seconds from the overload above with the extra URL options handed to
     * the DBConnectionThread.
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
            // The newConnection overload with both a timeout and sslprops; runThread is told the
            // name "ConnectionManager_withSSL", which appears only in its messages.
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
     * Same URL rules as the first establishConnection, but the probe uses checkConnection with
     * selectConUsage as its timeout in seconds. checkConnection returns null without logging when
     * runThread throws, so a timed-out probe shows only through the fallback URL.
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
                // The instance URL is probed first; with the port known, it becomes the fallback.
                tempUrl = urlPrefix + targetHost_temp + "/" + dbName + ";INSTANCE=" + tempInstance + ";charset=utf8";
              
                Properties prop = getProperties(username, password, domainName, useNTLMv2);
                Object obj1 = "";
                if ("true".equalsIgnoreCase(ssl_enable_flag)){
                    useOptions = tempUrl + ";ssl=request";
                }else {
                    useOptions = tempUrl;
                }
                // A probe that times out or fails gives null here, and the URL switches to the
                // port form.
                con = (Connection) checkConnection(testName, "net.sourceforge.jtds.jdbc.Driver", useOptions, prop, debug, selectConUsage);
                if (con == null){
                    tempUrl = urlPrefix + targetHost_temp + ":" + port + "/" + dbName + ";charset=utf8";
                }
                // A probe that opened is closed straight away; this method only needs to know the
                // instance form works.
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
     * As in the overload above, but extraUrlOptions also goes to checkConnection for the probe.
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
		        // Probe with the extra options and the seconds timeout. Its connection, if any, is
		        // closed just below.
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
		      // Port-only form, with no probe, as in the other overloads.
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
  * Builds jTDS login properties. For any domainName other than "none" (any case), it adds the
  * domain and useNTLMv2 entries. For "none", only user and password are set. domainName must not
  * be null because equalsIgnoreCase is called on it, and Properties, being a Hashtable, throws
  * NullPointerException for a null username or password.
  */
 public static Properties getProperties(String username,String password,String domainName,boolean useNTLMv2){
    	Properties prop = new Properties();
        
	if(!domainName.equalsIgnoreCase("none")){
		prop.put("user",username);
		prop.put("password",password);
    		prop.put("domain",domainName);
    		// useNTLMv2+"" turns the boolean into "true" or "false", because Properties values are
    		// read as strings.
    		prop.put("useNTLMv2",useNTLMv2+"");
    	}else{
		prop.put("user",username);
		prop.put("password",password);
    	}
    	return prop;
    }

    /**
     * Null-safe close that prints and swallows any failure, Errors included. Cleanup can therefore
     * call it in both catch and finally blocks without masking the original outcome. JDBC allows
     * close on an already closed Statement, which makes the repeated calls harmless.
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
     * Null-safe close of a ResultSet. Unlike closeStmt, it catches only Exception and discards it
     * without printing.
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
     * Null-safe connection close. Every connection this class opens for its own queries is
     * released here, and close errors are printed, never thrown.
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
     * Returns the cached SQL Server version details for one agent:instance:dbname key, querying at
     * most once per key for the life of the process. The map holds productSeries, servicePack,
     * compatibilityLevel (a Double) and versionString. A failed connection returns null, and a
     * query error returns the map filled so far; neither result is cached, so both are retried on
     * the next call.
     */
    public static HashMap getVersion(String testName, String targetHost1,String url, Properties prop, boolean debug,  String agent , String instance, String dbname,int selectConUsage) {
        String lockid = agent+":"+instance+":"+dbname;
        String dbVersion = "";
        String lock = (String)sqlSyncHash.get(lockid);
        // Double-checked creation: the second lookup inside syncFlag makes sure only one lock
        // string is stored per key, so every caller for that key synchronizes on the same object.
        if(lock==null){
             synchronized(syncFlag){
                       lock = (String)sqlSyncHash.get(lockid);
                       if(lock==null){
                                lock = new String(lockid);
                                sqlSyncHash.put(lockid,lock);
                        }
              }
        }
       // Fast path without the per-key lock. A stored map is never replaced, so a hit can be
       // returned as is.
       HashMap tempMap = (HashMap)sqlVersionHash.get(agent+":"+instance+":"+dbname);
       System.out.println("tempMap :"+tempMap);
       if(tempMap!=null) return tempMap;
       synchronized(lock){
       		// Looked up again inside the lock: a thread that waited here finds the map stored by
       		// the first thread and returns without opening a second connection.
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
        	// Defaults used if the first query returns no row. With sql_version "7.", the next
        	// step picks the older sysdatabases query.
        	String sql_version = "7.";
        	double compatibilityLevel = 80.0;
        	String versionString = "";
        	HashMap returnMap = new HashMap();
    		try {
			// The int overload of getConnection, so selectConUsage is the connection timeout in
			// seconds.
			conn = (Connection)getConnection(testName, targetHost1,url, prop, debug,selectConUsage);
			if(conn==null){
				logToErrorFile("ConnectionManager:getVersion()", "Connection is null"," for targetHost"+targetHost1);
				return null;
			}
			stmt = conn.createStatement();
		        if (stmt != null) {
		        	// JDBC query timeout in seconds: each execute on this Statement, including the
		        	// two later ones, may run for at most 20 seconds.
		        	stmt.setQueryTimeout(20);
		        	rs = stmt.executeQuery(sql);
		      	}
		       
		        // Columns are productversion then productlevel. A server reporting version
		        // "11.0.x" at level "SP1" stores those two strings as productSeries and
		        // servicePack.
		        while (rs.next()) {
		      		sql_version = rs.getString(1);
				System.out.println("productSeries :"+ sql_version);
				sp = rs.getString(2); 
				returnMap.put("productSeries",sql_version);
				returnMap.put("servicePack",sp); 
			}
		        	
			closeRs(rs);

			// A productversion starting with "7." or "8." is read through sysdatabases.cmptlevel,
			// and any other through sys.databases.compatibility_level. For example, "8.00.2039"
			// takes the first query and "13.0.x" the second.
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
				// Only the master database's level is read, stored as a boxed Double.
				returnMap.put("compatibilityLevel",new Double(version1));
			}
			closeRs(rs);

			if (stmt != null)
			{
				// @@version returns the full version banner text, stored only when it is not
				// empty.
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
	
			// Resources are closed before caching and closed again in finally; the close helpers
			// accept the repeat.
			closeStmt(stmt);
			closeConn(conn);
			
			//cache the version details for this key
			sqlVersionHash.put(agent+":"+instance+":"+dbname, returnMap);
			System.out.println("key :"+agent+":"+instance+":"+dbname);
		}catch(Exception exp){
            		// The map filled so far goes back to the caller but is not cached, so the next
            		// call queries again from the start.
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

    /**
     * Same as the overload above, with extraUrlOptions passed to the connection. The cache is read
     * only inside the per-key lock, so every call, hits included, waits for any query already
     * running for the same key.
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
       synchronized(lock){
	       	// The only cache check is inside the lock, which here acts as the fast path and the
	       	// re-check together.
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
				// Connection with both the seconds timeout and the extra URL options.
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

				// Same version split as above: "7." and "8." servers use sysdatabases, later ones
				// sys.databases.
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

	/**
	 * Tells whether the server reports a version newer than the 7.x and 8.x lines. It returns
	 * false when productversion starts with "7." or "8.", when no connection is made, or when the
	 * query fails. It returns true otherwise, including for an empty or null version, which is
	 * logged as an assumption. The String named port is passed to getConnection as its url
	 * argument, so it must hold a full jTDS URL.
	 */
	public static boolean checkVersion(String monitortestName,String host, String port, Properties props,boolean isDebug)
	{
		ResultSet rset = null;
		String querystring="SELECT SERVERPROPERTY('productversion')";
		String str = "Microsoft SQL Server ";
		int strLen=str.length();
		String quertResult = "";
		// The five-argument jTDS getConnection, with a 120,000 ms limit and uncommitted reads.
		Connection con = getConnection(monitortestName,host,port,props,isDebug);
		if(con == null){
			return false;
		}
		Statement st = null;
		try 
		{
			st = con.createStatement();
			rset = st.executeQuery(querystring);

			// Keeps the last row's value; the query returns a single row.
			while (rset != null && rset.next()) 
			{
				quertResult = rset.getString(1);
			}
			// Closed before the decision, so the connection is released on every return path
			// below.
			closeRs(rset);
			closeStmt(st);
			closeConn(con);

			if (isDebug)
				System.out.println("[" + monitortestName + "] querystring=====>"
						+ quertResult);
			// An empty answer is treated as a newer server, returning true, and the assumption is
			// written to the agent error file.
			if(quertResult == null || quertResult.trim().length()==0)
			{
				logToErrorFile("ERROR",monitortestName,"Query  SELECT SERVERPROPERTY('productversion') returning" +
						" null. Hence assuming that this mssql server "+host+" is >2000 version ");
				return true;
			}
			else
			{
				quertResult = quertResult.trim();
				// For example, "8.00.194" returns false and "9.00.1399.06" returns true.
				if(quertResult.startsWith("7.") || quertResult.startsWith("8."))
					return false;
				else
					return true;
			}
			
		}
		catch (Exception ex) 
		{
			// A failed query closes everything, logs, and falls through to the false return below.
			closeRs(rset);closeStmt(st);closeConn(con);
			logToErrorFile("ERROR",monitortestName," execute  version query "+ ex.toString());
			ex.printStackTrace();
		}
		return false;
	}
	/**
	 * Same decision as the overload above, with pMap reaching the connection thread as extra URL
	 * options.
	 */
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
				// As above, an empty version is taken to mean a newer server and logged.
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
	/**
	 * List form with a connection timeout in seconds. It returns ["0"] for a 7.x or 8.x server and
	 * ["1"] for any other version. It returns null when there is no connection, the version string
	 * is empty, or the query fails, so callers can tell an unknown result from a known old server.
	 */
	public static ArrayList checkVersion(String monitortestName,String host, String port, Properties props,boolean isDebug, int connTimeOut)
	{
		ResultSet rset = null;
		String querystring="SELECT SERVERPROPERTY('productversion')";
		String str = "Microsoft SQL Server ";
		int strLen=str.length();
		String quertResult = "";
		ArrayList cacheStatusData = new ArrayList();

		// The int overload of getConnection, so connTimeOut is in seconds, multiplied by 1000 for
		// runThread.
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
			if(quertResult == null || quertResult.trim().length()==0)
			{
				logToErrorFile("ERROR",monitortestName,"Query  SELECT SERVERPROPERTY('productversion') returning" +
						" null. Hence assuming that this mssql server "+host+" is >2000 version ");
				// Unlike the boolean forms, an empty version gives null here instead of assuming a
				// newer server.
				return null;
			}
			else
			{
				// The answer is stored as the string "0" or "1", not as a number.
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
			// The finally block closes again after a normal return; closing already closed JDBC
			// objects has no effect.
			closeRs(rset);closeStmt(st);closeConn(con);
		}
		return cacheStatusData;
	}	
	
	/**
	 * As in the overload above, with pMap passed on as the extra options table.
	 */
	public static ArrayList checkVersion(String monitortestName,String host, String port, Properties props,boolean isDebug, int connTimeOut,Hashtable pMap)
	{
		ResultSet rset = null;
		String querystring="SELECT SERVERPROPERTY('productversion')";
		String str = "Microsoft SQL Server ";
		int strLen=str.length();
		String quertResult = "";
		ArrayList cacheStatusData = new ArrayList();

		// Connection with the seconds timeout and pMap.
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
			if(quertResult == null || quertResult.trim().length()==0)
			{
				logToErrorFile("ERROR",monitortestName,"Query  SELECT SERVERPROPERTY('productversion') returning" +
						" null. Hence assuming that this mssql server "+host+" is >2000 version ");
				// An empty version result again returns null.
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
		// Wraps user and passwd in Properties and hands them to the Oracle getConnection below.
		// That method tries the SID URL, then the service-name URL, then one last SID attempt.
		Connection con = null;
		Properties props = null;

		props = new Properties();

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
		// Same wrapping, with pMap passed to every connection attempt as extra options.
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
		// Wraps the credentials for getOraServiceConn, which tries only the service-name URL form,
		// with 60 seconds for the thread.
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
		// Same as above, with pMap passed on.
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

		// SID first, then service name. Each checkOracleConnection attempt gets 60 seconds and
		// fails quietly, so a wrong URL form costs at most one timeout before the other is tried.
		// With port 1521 and dbname ORCL, the URLs are "jdbc:oracle:thin:@<host>:1521:ORCL" and
		// then "jdbc:oracle:thin:@<host>:1521/ORCL". The connection returned is open, and the
		// caller owns it.
		Connection con = null;
		String url=null;

		// The host passes through IPV6Helper.getValidIPAddress before it is placed between "@" and
		// ":port".
		host=IPV6Helper.getValidIPAddress(host);

		//Connection url format
		//jdbc:oracle:thin:@host:port:sid
		//jdbc:oracle:thin:@host:port/servicename

		//Check connection using : 

		//1. With sid
		con = checkOracleConnection("oracle.jdbc.driver.OracleDriver","jdbc:oracle:thin:@"+host+":"+port+":"+dbname,props,monitortestName);
		// The first form that connects wins, and its open connection is returned to the caller as
		// is.
		if(con != null)
		return con;

		//2. With service name
		con = checkOracleConnection("oracle.jdbc.driver.OracleDriver","jdbc:oracle:thin:@"+host+":"+port+"/"+dbname,props,monitortestName);
		if(con != null)
		return con;

		//Neither check succeeded: connect once more with the sid URL
		url="jdbc:oracle:thin:@"+host+":"+port+":"+dbname;
		// Unlike the two checks, newConnection writes its failure to the agent error file, so a
		// complete failure leaves a logged entry. Here 60 is the timeout in seconds.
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

		// Same three-step order as above, with pMap passed to each attempt.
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
		// Final attempt with the extra options and a 60-second timeout.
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
		// Service-name form only, for example "jdbc:oracle:thin:@<host>:1521/SVC". There is no SID
		// fallback, and a failure comes back as null after at most 60 seconds of thread time.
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
		// As above, with pMap handed to the connection thread.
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

		// useService picks exactly one URL form, with no fallback to the other:
		// "@//host:port/service" when true, "@host:port:instName" otherwise. The connection goes
		// through the five-argument newConnection, so the limit given to runThread is 120,000 ms.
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
			// Example: port 1521 and service SVC give "jdbc:oracle:thin:@//<host>:1521/SVC".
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

		// Same URL choice, opened through the newConnection overload that takes pMap as SSL
		// properties, also with 120,000 ms.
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
		// Builds user and password properties and passes reconnect "false" to the URL-building
		// overload below.
		Connection con = null;

		String reconnect="false";

		Properties dbProperty = new Properties();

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
		// As above, with pMap passed down to the connection thread.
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

		con=newConnection(testname,"com.sap.db.jdbc.Driver","jdbc:sap://"+host+":"+port+"?reconnect="+reconnect,dbProperty,isDebug);

		return con;
	}
	/**
	 * Same URL, with pMap as extra options on the connection thread.
	 */
	public static Connection getConnection(String testname,String host,String port,Properties dbProperty,String reconnect,boolean isDebug,Hashtable pMap) 
	{
		Connection con = null;
		host=IPV6Helper.getValidIPAddress(host);

		con=newConnection(testname,"com.sap.db.jdbc.Driver","jdbc:sap://"+host+":"+port+"?reconnect="+reconnect,dbProperty,isDebug,pMap);

		return con;
	}	
	/**
	 * Starts th and polls it every 500 ms. In legacy mode, when IsDBThreadKillNeeded is not "yes",
	 * it waits for the thread to end, however long that takes, and never throws. Otherwise it
	 * stops waiting after connTimeOut ms. If the thread is still alive, or ended without status 1,
	 * it interrupts it, waits a bounded time for it to end, logs, and throws an Exception, which
	 * the connection methods turn into null. Callers read the result from th's fields afterwards.
	 */
	static void runThread(DBConnectionThread th,String testname,long connTimeOut) throws Exception {
		long execTime = 0;
		boolean interruptThread = false;
		boolean isThreadKillNeeded = false; 
		// timediffer is 300,000. Multiplied by 1000 below, it gives a 300,000,000 ms budget for
		// the wait after an interrupt.
		long timediffer = 300000;
		String monClassName = "ConnectionManager";

		// Read on every call, so each connection attempt sees the current setting in eg_tests.ini.
		String threadKillingMethod = getDBConnectionAsThread();
		if (threadKillingMethod != null && threadKillingMethod.trim().length()>0
				&& threadKillingMethod.toLowerCase().equalsIgnoreCase("yes")) {
			isThreadKillNeeded = true;
		}

		// Started before the clock is read, so startTime marks the moment the thread was already
		// running.
		th.start();

		long startTime = System.currentTimeMillis();
		//time taken for checking thread start 
		int sleepTime = 0;

		try 
		{
			// A 20 ms pause comes first, so a connection that finishes that quickly is seen as
			// done without a full 500 ms poll.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		execTime = System.currentTimeMillis() - startTime;

		System.out.println(monClassName+" (runThread()) isThreadKillNeeded :"+isThreadKillNeeded);

		String strRunErrMsg = "";

		// Legacy mode: connTimeOut is ignored and interruptThread stays false, so nothing is
		// interrupted or thrown, whatever the thread's outcome.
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
			// Example: with connTimeOut 60,000 ms, about 120 polls of 500 ms are made. execTime is
			// refreshed after each sleep, so the loop ends at the first check past 60,000 ms.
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
			
			// Still alive after the limit: the thread is always interrupted, and its errMsg is
			// included in the message if it had already recorded status -1.
			if(th.isAlive())
			{
				System.out.println("Thread " + th.getName() + " and the testName :" +testname+ " is still it is alive." );
				//time out case :
				if(th.status == -1) // Thread got Exception
				{
					// Status -1 means the thread recorded an exception but is still running, for
					// example while closing or retrying.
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
				// Status 1 leaves interruptThread false, and runThread returns normally. Status -1
				// or any other value leads to the interrupt-and-throw path below even though the
				// thread has ended.
				if(th.status == 1) // Thread got done successfully
				{
				}else if(th.status == -1) // Thread got Exception
				{
					interruptThread = true;
					if(th.isAlive())
						strRunErrMsg = " got done with exception : "+th.errMsg;
				}
				else{
					//aborted execution with no status
					String stmsg = "Thread aborted without exception. "+testname;
					// A thread that ended with neither status 1 nor -1 is logged as aborted and
					// still causes the exception below.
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
			// The timeout note is logged only while the thread runs past connTimeOut; a finished
			// thread with a bad status skips it.
			if(th.isAlive() && (execTime > connTimeOut)) //The thread has just timed out!
			{
				System.out.println("DEBUG : Thread : " + th.getName() + " for "+ testname +" interrupted. Total thread execution time is = "+execTime+" ms");
				String stmsg = " Thread :" + th.getName() + " for "   + testname +" interrupted. Total thread execution time is = " + execTime +" ms";
				logToErrorFile("DEBUG : ", monClassName, stmsg);		
			}
			// interrupt() only asks the thread to stop. A thread blocked inside a driver call may
			// not react, so a bounded wait follows.
			th.interrupt();
			long interruptTime = System.currentTimeMillis();
			try {
				Thread.yield();	

				// wait time for the interrupted thread to finish, derived from the time already spent (execTime)
				long checkTime = 0;
				long longRunnerTimeout = 0;
				boolean isLongRunnerThreadFound = false;
				long syscfg_threadTimeout = timediffer*1000;

				// Worked numbers: with execTime 60,000, (300,000,000 - 60,000) * 0.8 =
				// 239,952,000, which exceeds maxCap, so checkTime becomes 86,001 ms. The 40-second
				// default applies only when the result is zero or negative.
				long dynThreadTimeout = Math.round( (syscfg_threadTimeout - execTime)*0.8 ) ;

				long maxCap = 86001;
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
				// Checks every 3 seconds until the thread ends or checkTime has passed. Passing
				// checkTime only logs a long-running thread; nothing further is done to stop it.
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
				// If the waiting thread is itself interrupted, it logs and throws straight away,
				// reporting the time spent since the interrupt.
				System.out.println("Error: Thread " + testname + " with status " + strRunErrMsg + " itself got interrupted when joining monitored thread " +
					"and waiting for it to get completed for "+(System.currentTimeMillis()-interruptTime)+ " ms.");
				String stmsg = "Error: Thread "+ testname + " with status "+strRunErrMsg+" itself got interrupted when joining monitored thread " +
					"and waiting for it to get completed for "+(System.currentTimeMillis()-interruptTime)+ " ms.";
				
				logToErrorFile("ERROR", monClassName,stmsg);
				throw new Exception("Thread "+ testname + " "+strRunErrMsg+" and could not terminate after "+(System.currentTimeMillis()-interruptTime)+ " ms.");
			}
			//Exception is thrown anyway.
			System.out.println("Error: Thread "+ testname + " "+strRunErrMsg+" Thread state = " + th.isAlive());
			// The logged state shows whether the monitored thread actually ended during the wait.
			String stmsg = "Thread "+ testname + strRunErrMsg + " Thread state = " + th.isAlive();
			logToErrorFile("ERROR", monClassName,stmsg);
			if(th.excpn != null){
					//Print stacktrace only if exception avil
					System.out.println("Exception stack trace : " +EgInstallInfo.getStackTraceAsString(th.excpn));
					// excpn is the exception the connection thread captured;
					// EgInstallInfo.getStackTraceAsString turns its stack trace into text for the
					// log.
					logToErrorFile("ERROR", monClassName,EgInstallInfo.getStackTraceAsString(th.excpn));
			}				
			// Always thrown in the interrupt case, so a caller never receives a connection from a
			// thread that timed out or ended with a bad status.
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
		// The thread sets connection or excpn, and a non-null excpn means failure even if a
		// connection was set. When runThread throws because of a timeout or a bad status, control
		// lands in the catch, so every failure returns null after a line in the agent error file.
		Connection con = null;	
		
		long startTime = 0 ;	
		long currentTime=0 ;	
		startTime=System.currentTimeMillis();
		
		
		try 
		{
			DBConnectionThread dbConnObj = new DBConnectionThread(testname,driverName,urlStr,dbProperty,isDebug);
			// 120,000 ms is a hard limit only when IsDBThreadKillNeeded is "yes"; otherwise
			// runThread waits for the thread to finish.
			runThread(dbConnObj,"ConnectionManager",120000);
			con = dbConnObj.connection;
			
			if (dbConnObj.excpn==null)
			{
				return con;
			}
			else
			{
				System.out.println("Error  while getting connection for "+testname+ "Test..." +dbConnObj.excpn.getMessage()+ "   URL  is "+urlStr);
				logToErrorFile("ERROR",testname,"Error while getting connection  URL is::"+urlStr+ " Exception" + dbConnObj.excpn.getMessage().toString());
			
				currentTime=System.currentTimeMillis();
				
				// An attempt that took 60 seconds or more is logged a second time as stuck, so
				// slow failures stand out from quick refusals.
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
			// Reached when runThread throws; the message comes from the exception runThread built,
			// which names the timeout or status.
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
   
	/**
	 * SSL variant: the thread is built with withSSL true and the sslprops table, and the limit
	 * stays at 120,000 ms. The boolean fills the constructor position that the overload above
	 * fills with isDebug.
	 */
	public static Connection newConnection(String egTestName, String driver, String url, Properties prop, boolean bSinglePassDataGen, Hashtable sslprops) {
        DBConnectionThread con_thread = null;
        Connection conn = null;
        long t1 = System.currentTimeMillis();
        boolean withSSL=true;
        try {
            con_thread = new DBConnectionThread(egTestName, driver, url, prop, bSinglePassDataGen,withSSL,sslprops);
            runThread(con_thread, "ConnectionManager", 120000L);
            conn = con_thread.connection;
            // A recorded thread exception overrides any connection the thread stored, and null is
            // returned.
            if (con_thread.excpn != null) {

                System.out.println("Error  while getting connection for " + egTestName + "Test..." + con_thread.excpn.getMessage() + "   URL  is " + url);
                logToErrorFile("ERROR", egTestName, "Error while getting connection  URL is::" + url + " Exception" + con_thread.excpn.getMessage().toString());

                long t2 = System.currentTimeMillis();
                long diff = t2 - t1;
                if (diff >= 1000 * 60) {
                    System.out.println(egTestName + "  test got stuck while getting connection...");
                    logToErrorFile("ERROR", egTestName, "got stuck while getting connection...  URL is::" + url + " Exception" + con_thread.excpn.getMessage().toString());
                    t1 = t2;
                }
                conn = null;
            }
            return conn;
        } catch (Exception e) {
            System.out.println("Error  while getting connection for " + egTestName + "Test..." + e.getMessage() + "   URL  is " + url);
            logToErrorFile("ERROR", egTestName, "Error while getting connection  URL is::" + url + " Exception" + e.getMessage().toString());
            long t2 = System.currentTimeMillis();
            long diff = t2 - t1;
            if (diff >= 1000 * 60) {
                System.out.println(egTestName + "  test got stuck while getting connection...");
                logToErrorFile("ERROR", egTestName, "got stuck while getting connection...  URL is::" + url + " Exception" + e.getMessage().toString());
                t1 = t2;
            }
            return null;
        }
    }

	/**
	 * Timeout variant. timeout is in seconds; it goes to the thread as is and to runThread
	 * multiplied by 1000, so 60 gives a 60,000 ms limit. Failures also print an end time to
	 * standard output.
	 */
	public static Connection newConnection(String egTestName, String driver, String url, Properties prop, boolean bSinglePassDataGen, int timeout){
        DBConnectionThread con_thread = null;
        Connection conn = null;
        long t1 = System.currentTimeMillis();
        try {
            con_thread = new DBConnectionThread(egTestName, driver, url, prop, bSinglePassDataGen, timeout);
            // timeout*1000 is int arithmetic; values up to 2,147,483 seconds fit before the
            // product overflows.
            runThread(con_thread, "ConnectionManager", timeout*1000);
            conn = con_thread.connection;
            if (con_thread.excpn != null) {
                System.out.println(egTestName + ":endtime:" + new Date());
                System.out.println("Error  while getting connection for " + egTestName + "Test..." + con_thread.excpn.getMessage() + "   URL  is " + url);
                logToErrorFile("ERROR", egTestName, "Error while getting connection  URL is::" + url + " Exception::" + con_thread.excpn.getMessage().toString());
                long t2 = System.currentTimeMillis();
                long diff = t2 - t1;
                // As in the other overloads, a failure after 60 seconds or more gets an extra
                // stuck entry.
                if (diff >= 1000 * 60) {
                    System.out.println(egTestName + "  test got stuck while getting connection...");
                    logToErrorFile("ERROR", egTestName, "got stuck while getting connection...  URL is::" + url + " Exception::" + con_thread.excpn.getMessage().toString());
                    t1 = t2;
                }

                conn = null;
            }
            return conn;
        } catch (Exception e) {
            System.out.println(egTestName + ":endtime:" + new Date());
            System.out.println("Error  while getting connection for " + egTestName + "Test..." + e.getMessage() + "   URL  is " + url);
            logToErrorFile("ERROR", egTestName, "Error while getting connection  URL is::" + url + " Exception::" + e.getMessage().toString());
            long t2 = System.currentTimeMillis();
            long diff = t2 - t1;
            if (diff >= 1000 * 60) {
                System.out.println(egTestName + "  test got stuck while getting connection...");
                logToErrorFile("ERROR", egTestName, "got stuck while getting connection...  URL is::" + url + " Exception::" + e.getMessage().toString());
                t1 = t2;
            }
            return null;
        }
    }
	
/**
 * Timeout in seconds together with SSL properties. runThread gets the name
 * "ConnectionManager_withSSL", which it uses only in its messages.
 */
public static Connection newConnection(String egTestName, String driver, String url, Properties prop, boolean bSinglePassDataGen,int timeout, Hashtable sslprops){
    DBConnectionThread con_thread = null;
    Connection conn = null;
    long t1 = System.currentTimeMillis();
    boolean withSSL=true;
    try {
        con_thread = new DBConnectionThread(egTestName, driver, url, prop, bSinglePassDataGen, timeout,withSSL, sslprops);
        // The limit is timeout seconds times 1000, as in the plain timeout overload.
        runThread(con_thread, "ConnectionManager_withSSL", timeout*1000);
        conn = con_thread.connection;
        if (con_thread.excpn != null) {
            System.out.println(egTestName + ":endtime:" + new Date());
            System.out.println("Error  while getting connection for " + egTestName + "Test..." + con_thread.excpn.getMessage() + "   URL  is " + url);
            logToErrorFile("ERROR", egTestName, "Error while getting connection  URL is::" + url + " Exception::" + con_thread.excpn.getMessage().toString());
            long t2 = System.currentTimeMillis();
            long diff = t2 - t1;
            if (diff >= 1000 * 60) {
                System.out.println(egTestName + "  test got stuck while getting connection...");
                logToErrorFile("ERROR", egTestName, "got stuck while getting connection...  URL is::" + url + " Exception::" + con_thread.excpn.getMessage().toString());
                t1 = t2;
            }

            conn = null;
        }
        return conn;
    } catch (Exception e) {
        System.out.println(egTestName + ":endtime:" + new Date());
        System.out.println("Error  while getting connection for " + egTestName + "Test..." + e.getMessage() + "   URL  is " + url);
        logToErrorFile("ERROR", egTestName, "Error while getting connection  URL is::" + url + " Exception::" + e.getMessage().toString());
        long t2 = System.currentTimeMillis();
        long diff = t2 - t1;
        if (diff >= 1000 * 60) {
            System.out.println(egTestName + "  test got stuck while getting connection...");
            logToErrorFile("ERROR", egTestName, "got stuck while getting connection...  URL is::" + url + " Exception::" + e.getMessage().toString());
            t1 = t2;
        }
        return null;
    }
}

/*
	 * Check the JDBC connection
	 */
    public static Connection checkConnection(String egTestName, String driver, String url, Properties prop, boolean bSinglePassDataGen, int timeout) {
        // Probe counterpart of the timeout newConnection. A failure the thread records is logged,
        // but an exception from runThread, such as a timeout or bad status, returns null with no
        // log entry.
        DBConnectionThread con_thread = null;
        Connection conn = null;
        long t1 = System.currentTimeMillis();
        try {
            con_thread = new DBConnectionThread(egTestName, driver, url, prop, bSinglePassDataGen, timeout);
            runThread(con_thread, "ConnectionManager", timeout*1000);
            conn = con_thread.connection;
            // Only the thread's own exception reaches the agent error file from this probe.
            if (con_thread.excpn != null) {
                System.out.println("Error  while getting connection for " + egTestName + "Test..." + con_thread.excpn.getMessage() + "   URL  is " + url);
                logToErrorFile("ERROR", egTestName, "Error while getting connection  URL is::" + url + " Exception" + con_thread.excpn.getMessage().toString());
                long t2 = System.currentTimeMillis();
                long diff = t2 - t1;
                if (diff >= 1000 * 60) {
                    System.out.println(egTestName + "  test got stuck while getting connection...");
                    logToErrorFile("ERROR", egTestName, "got stuck while getting connection...  URL is::" + url + " Exception" + con_thread.excpn.getMessage().toString());
                    t1 = t2;
                }
                conn = null;
            }
            return conn;
        } catch (Exception e) {
            // Timeouts end here silently; callers see only null.
            return null;
        }
    }
    
/**
 * SSL form of the probe above, with the thread built with withSSL true and sslprops.
 */
public static Connection checkConnection(String egTestName, String driver, String url, Properties prop, boolean bSinglePassDataGen, int timeout, Hashtable sslprops) {
    DBConnectionThread con_thread = null;
    Connection conn = null;
    long t1 = System.currentTimeMillis();
    boolean withSSL=true;
    try {
        con_thread = new DBConnectionThread(egTestName, driver, url, prop, bSinglePassDataGen, timeout,withSSL, sslprops);
        runThread(con_thread, "ConnectionManager", timeout*1000);
        conn = con_thread.connection;
        if (con_thread.excpn != null) {
            System.out.println("Error  while getting connection for " + egTestName + "Test..." + con_thread.excpn.getMessage() + "   URL  is " + url);
            logToErrorFile("ERROR", egTestName, "Error while getting connection  URL is::" + url + " Exception" + con_thread.excpn.getMessage().toString());
            long t2 = System.currentTimeMillis();
            long diff = t2 - t1;
            if (diff >= 1000 * 60) {
                System.out.println(egTestName + "  test got stuck while getting connection...");
                logToErrorFile("ERROR", egTestName, "got stuck while getting connection...  URL is::" + url + " Exception" + con_thread.excpn.getMessage().toString());
                t1 = t2;
            }
            conn = null;
        }
        return conn;
    } catch (Exception e) {
        // As in the plain probe, a runThread exception returns null without logging.
        return null;
    }
}

    /**
     * Appends one line, "<date> <logType> <egTestName>: <errMsg>", to
     * EgConfigInfo.egAgentErrorFile and closes the file each time. It is static synchronized, so
     * lines written from this class's threads do not interleave. A null errMsg, or a file that
     * cannot be opened, makes it return without writing; the second case is reported on standard
     * error.
     */
    static synchronized void logToErrorFile(String logType, String egTestName, String errMsg) {
        String agentHome = "agent";
        com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
        // An EgConfigInfo is constructed with "agent" before egAgentErrorFile is read; the
        // instance itself is not kept.
        new EgConfigInfo(agentHome);
        if (errMsg == null) {
            return;
        }
        String dateStamp = dateInfo.egetDate();
        PrintWriter printer = null;
        try {
            // The true argument opens the FileWriter in append mode, so earlier entries are kept.
            printer = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile, true));
        } catch (Exception e) {
            System.err.println("Cannot open log file(ConnectionManager) ");
            return;
        }

        // Example: logToErrorFile("ERROR", "T1", "x") writes "<date> ERROR T1: x".
        String txt = dateStamp + " " + logType + " " + egTestName + ": " + errMsg;
        printer.println(new String(txt));
        printer.close();
    }
    
    
	/**
	 * Same URL choice as the credential-based getOraClstrConn, but the caller supplies the
	 * Properties. The boolean fills newConnection's debug position, and the limit is 120,000 ms.
	 */
	public static Connection getOraClstrConn(String egTestName, String hostName, String portName, String sid, boolean useServiceName, String serviceName, Properties prop, boolean bSinglePassDataGen){
		Connection conn = null;
		String newURL = "";
		hostName = IPV6Helper.getValidIPAddress(hostName);
		if(useServiceName)
			newURL ="jdbc:oracle:thin:@//"+hostName+":"+portName+"/"+serviceName;
		else
			newURL = "jdbc:oracle:thin:@"+hostName+":"+portName+":"+sid;
		
		String driverName = "oracle.jdbc.driver.OracleDriver";
		conn = newConnection(egTestName, driverName, newURL, prop, bSinglePassDataGen);		
		return conn;
	}
	
	
	/**
	 * As above, through the SSL newConnection with sslprops.
	 */
	public static Connection getOraClstrConn(String egTestName, String hostName, String portName, String sid, boolean useServiceName, String serviceName, Properties prop, boolean bSinglePassDataGen, Hashtable sslprops){
		Connection conn = null;
		String newURL = "";
		hostName = IPV6Helper.getValidIPAddress(hostName);
		if(useServiceName)
			newURL ="jdbc:oracle:thin:@//"+hostName+":"+portName+"/"+serviceName;
		else
			newURL = "jdbc:oracle:thin:@"+hostName+":"+portName+":"+sid;
		
		String driverName = "oracle.jdbc.driver.OracleDriver";
		conn = newConnection(egTestName, driverName, newURL, prop, bSinglePassDataGen, sslprops);		
		return conn;
	}
	
	public static String getOracleHome(String egTestName, String targetHost, String targetPort, String SID, String uID, String pwd, boolean bSinglePassDataGen){
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String oracleHome = "";
		int version = 11;
		String oraVersionQry = "select version from v\u0024instance";
		String oraHomeQry = "";   
		// The seven-argument Oracle getConnection, with the SID, service-name and final SID
		// attempts.
		conn = ConnectionManager.getConnection(egTestName, targetHost, targetPort, SID, uID, pwd, bSinglePassDataGen);
		if (conn!=null){
			try{
				stmt = conn.createStatement();
				try{
					// A failed version query leaves rs null and version at 11, so the 9 to 11
					// library-path method is used.
					rs = stmt.executeQuery(oraVersionQry);
				}
				catch(Exception e){
					e.printStackTrace();
					version = 11;
					printOutStackTrace(egTestName + ":Inside the getOracleHome() Exception while executing for version query for targetHost :: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID,e);
				}
				String versionStr = "";
				if(rs!=null && rs.next()){
					versionStr = rs.getString("version");
					// The major version is the text before the first dot: "19.3.0.0.0" gives "19",
					// which parses to 19. A string with no dot makes substring throw, and the
					// method then ends through the outer catch.
					versionStr = versionStr.substring(0, versionStr.indexOf("."));
					if(versionStr!=null){
						try{
							version = Integer.parseInt(versionStr);
						}catch(Exception e){
							version = 11;
						}
					}
				}
				closeRs(rs);
				rs=null;
				// Version 12 or later uses SYS_CONTEXT, 9 to 11 uses dba_libraries, and anything
				// lower gives "".
				if(version>=9){
					if(version>=12){
						oraHomeQry = "select SYS_CONTEXT ('USERENV','ORACLE_HOME') from dual";
						System.out.println(egTestName+":oraHomeQry::"+oraHomeQry);
						rs = stmt.executeQuery(oraHomeQry);
						// With several rows the last value is kept; dual has one.
						while((rs!=null) && (rs.next())){
							oracleHome = rs.getString(1);
						}
					}
					else{
						// dba_libraries needs a login allowed to read that view; a refusal ends in
						// the outer catch and returns "".
						oraHomeQry = "select FILE_SPEC from dba_libraries where library_name='DBMS_SUMADV_LIB'";
						System.out.println(egTestName+":oraHomeQry::"+oraHomeQry);
						rs = stmt.executeQuery(oraHomeQry);
						while((rs!=null) && (rs.next())){
							String chk = rs.getString(1);
							if(chk == null || chk.trim().length()==0)
								break;
							// search case-insensitively but keep the original path's case
							String lowerChk = chk.toLowerCase();
							int rrr=0;
							// The cut prefers a "lib" directory, with either slash style, over a
							// "bin" one. For example, "/opt/db/home/lib/libx.so" gives
							// "/opt/db/home", and "C:\db\home\bin\x.dll" gives "C:\db\home".
							int intr = lowerChk.indexOf("/lib/");
							if(intr<0)
								intr = lowerChk.indexOf("\\lib\\");
							rrr = intr;
							intr = lowerChk.indexOf("\\bin\\");
							if(intr<0)
								intr = lowerChk.indexOf("/bin/");
							// A path with neither marker leaves oracleHome unchanged for this row.
							if(rrr>-1)
								oracleHome = chk.substring(0,rrr);
							else if(intr>-1){
								oracleHome = chk.substring(0,intr);
							}			    				        	
						}

					}					
				}
				else{
					oracleHome="";
				}				
				System.out.println(egTestName+":oracleHome::"+oracleHome);				
				closeRs(rs);				
				closeStmt(stmt);
				// Closed in the success path; the catch below closes the same objects when a query
				// fails.
				closeConn(conn);
			}
			catch(Exception e){
				closeRs(rs);				
				closeStmt(stmt);
				closeConn(conn);
				logToErrorFile("ERROR", egTestName, " execute  version query " + e.toString());	
				e.printStackTrace();
			}			
		}
		return oracleHome;
	}
	
	/**
	 * Same as the overload above, with sslprops passed to the connection. A failed version query
	 * is only printed here, not sent through printOutStackTrace.
	 */
	public static String getOracleHome(String egTestName, String targetHost, String targetPort, String SID, String uID, String pwd, boolean bSinglePassDataGen, Hashtable sslprops){
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String oracleHome = "";
		int version = 11;
		String oraVersionQry = "select version from v\u0024instance";
		String oraHomeQry = "";   
		// The eight-argument Oracle getConnection, so each of the three URL attempts carries
		// sslprops.
		conn = ConnectionManager.getConnection(egTestName, targetHost, targetPort, SID, uID, pwd, bSinglePassDataGen, sslprops);
		if (conn!=null){
			try{
				stmt = conn.createStatement();
				try{
					rs = stmt.executeQuery(oraVersionQry);
				}
				catch(Exception e){
					e.printStackTrace();
					version = 11;
				}
				String versionStr = "";
				if(rs!=null && rs.next()){
					versionStr = rs.getString("version");
					// Same rule as above: the text before the first dot becomes the major version.
					versionStr = versionStr.substring(0, versionStr.indexOf("."));
					if(versionStr!=null){
						try{
							version = Integer.parseInt(versionStr);
						}catch(Exception e){
							version = 11;
						}
					}
				}
				closeRs(rs);
				rs=null;
				if(version>=9){
					if(version>=12){
						oraHomeQry = "select SYS_CONTEXT ('USERENV','ORACLE_HOME') from dual";
						System.out.println(egTestName+":oraHomeQry::"+oraHomeQry);
						rs = stmt.executeQuery(oraHomeQry);
						while((rs!=null) && (rs.next())){
							oracleHome = rs.getString(1);
						}
					}
					else{
						oraHomeQry = "select FILE_SPEC from dba_libraries where library_name='DBMS_SUMADV_LIB'";
						System.out.println(egTestName+":oraHomeQry::"+oraHomeQry);
						rs = stmt.executeQuery(oraHomeQry);
						while((rs!=null) && (rs.next())){
							String chk = rs.getString(1);
							if(chk == null || chk.trim().length()==0)
								break;
							// search case-insensitively but keep the original path's case
							String lowerChk = chk.toLowerCase();
							int rrr=0;
							// The same lib-over-bin cut as in the overload above.
							int intr = lowerChk.indexOf("/lib/");
							if(intr<0)
								intr = lowerChk.indexOf("\\lib\\");
							rrr = intr;
							intr = lowerChk.indexOf("\\bin\\");
							if(intr<0)
								intr = lowerChk.indexOf("/bin/");
							if(rrr>-1)
								oracleHome = chk.substring(0,rrr);
							else if(intr>-1){
								oracleHome = chk.substring(0,intr);
							}			    				        	
						}

					}					
				}
				else{
					oracleHome="";
				}				
				System.out.println(egTestName+":oracleHome::"+oracleHome);				
				closeRs(rs);				
				closeStmt(stmt);
				closeConn(conn);
			}
			catch(Exception e){
				closeRs(rs);				
				closeStmt(stmt);
				closeConn(conn);
				logToErrorFile("ERROR", egTestName, " execute  version query " + e.toString());	
				e.printStackTrace();
			}			
		}
		return oracleHome;
	}
	
    /**
     * Returns [Integer major version, rootFlag, cdbFlag]. rootFlag is "true" when V$CONTAINERS
     * lists cdb$root, and cdbFlag is "true" when v$database.cdb is "YES"; both stay "false" below
     * version 12. The SID URL is tried first, then the service-name URL, each through the private
     * checkConnection with 60 seconds. No connection returns an empty list, and an error after the
     * version was added returns a partial list.
     */
    public static ArrayList checkOracleVersion(String egTestName, String targetHost, String targetPort, String SID, String uID, String pwd, boolean bSinglePassDataGen) {
    	System.out.println(egTestName+":Inside the checkOracleVersion():: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String rootCDROracleVer = "false";
        String isCDBOraVer = "false";
        ArrayList oracleVerList = new ArrayList();
        Properties prop = new Properties();
        int version = 11;
        String oraVersionQry = "select version from v$instance";
        String pdbCheckQry = "select name from V\u0024CONTAINERS order by con_id";
        targetHost = IPV6Helper.getValidIPAddress(targetHost);
        String newURL = "jdbc:oracle:thin:@" + targetHost + ":" + targetPort + ":" + SID;
        prop.put("user", uID);
        prop.put("password", pwd); 
        String driverName = "oracle.jdbc.driver.OracleDriver";
        System.out.println(egTestName+":Inside the checkOracleVersion() Before checkconnection()1:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
        // Private checkConnection: a 60-second limit, and a SID-form URL contains no "/", so a
        // failure here skips the 10-second pause.
        conn = checkConnection(driverName, newURL, prop, egTestName);
        System.out.println(egTestName+":Inside the checkOracleVersion() After checkconnection()1:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
        if (conn == null) {
            // retry with the SID treated as a service name
            newURL = "jdbc:oracle:thin:@" + targetHost + ":" + targetPort + "/" + SID;
            System.out.println(egTestName+":Inside the checkOracleVersion() Before checkconnection()2:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
            conn = checkConnection(driverName, newURL, prop, egTestName);
            System.out.println(egTestName+":Inside the checkOracleVersion() After checkconnection()2:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
        }
        // Both forms failed: an empty list tells the caller nothing is known.
        if (conn == null) {
            printOut(egTestName+":Inside the checkOracleVersion() Connection is null for targetHost :: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
            putErrorMessageToLogfile(egTestName+":Inside the checkOracleVersion() Connection is null for targetHost :: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
            return oracleVerList;
        }
        try{
            stmt = conn.createStatement();  
            try{
                rs = stmt.executeQuery(oraVersionQry);
            }
            catch(Exception e){
                e.printStackTrace();
                version = 11;
                printOutStackTrace(egTestName + ":Inside the checkOracleVersion() Exception while executing for version query for targetHost :: targetHost:" + targetHost + " Port :" + targetPort + " SID :" + SID, e);
            }
            String versionStr = "";
            // rs is null here if the version query threw.
            if(rs!=null && rs.next()){
                versionStr = rs.getString("version");
                versionStr = versionStr.substring(0, versionStr.indexOf("."));
                if(versionStr!=null){
                    try{
                        version = Integer.parseInt(versionStr);
                    }catch(Exception e){
                        e.printStackTrace();
                        version = 11;
                        printOutStackTrace(egTestName + ":Inside the checkOracleVersion() Exception while parsing for targetHost :: targetHost:" + targetHost + " Port :" + targetPort + " SID :" + SID, e);
                    }
                }
            }
            // Added before the container queries, so a later failure still leaves the version as
            // element 0.
            oracleVerList.add(new Integer(version));
            closeRs(rs);
            rs=null;
            if(version>=12){
                rs = stmt.executeQuery("select cdb from v\u0024database");    
                while (rs.next()) {    
                    // v$database has one row, and a "YES" value, trimmed and in any case, marks a
                    // container database.
                    if (rs.getString(1).trim().equalsIgnoreCase("yes")){
                        isCDBOraVer = "true";
                    }else{
                        isCDBOraVer = "false";
                    }                                  
                }
                rs=null;
                if(isCDBOraVer.equalsIgnoreCase("true")){
                    rs = stmt.executeQuery(pdbCheckQry);
                    // Stops at the first cdb$root row; the query orders rows by con_id.
                    while((rs!=null) && (rs.next())){
                        if(rs.getString(1).trim().equalsIgnoreCase("cdb$root")){
                            rootCDROracleVer = "true";
                            break;
                        }else{                                        
                            rootCDROracleVer = "false";
                        }
                    }
                }
            }
            // Order matters: callers read position 1 as the root flag and position 2 as the cdb
            // flag. Example: a container database at version 19 gives [19, "true", "true"].
            oracleVerList.add(rootCDROracleVer);
            oracleVerList.add(isCDBOraVer);             
            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);
            printOut(egTestName+":oraVersion::"+oracleVerList+" targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());  
            System.out.println(egTestName+":End of the checkOracleVersion():: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
            return oracleVerList;
        }
        catch(Exception e){                
            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);
            printOutStackTrace(egTestName + " Exception occured inside checkOracleVersion(), execute version query for targetHost:" + targetHost + " Port :" + targetPort + " SID :" + SID, e);
            System.out.println(egTestName+":Exception occured in checkOracleVersion():: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
            e.printStackTrace();
            return oracleVerList;
        }
    }

    /**
     * Same result and URL order as the overload above, with dbConnectionMeasureNames passed to
     * each probe as extra connection options.
     */
    public static ArrayList checkOracleVersion(String sn, String targetHost, String targetPort, String targetSid, String tmpuser, String tmppass, boolean isAT,Hashtable dbConnectionMeasureNames ) {
        System.out.println(sn+":Inside the checkOracleVersion():: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());

        int majorVersion = 0;
        String containerRoot = "false";
        String isCdb="false";
        Connection connection=null;
        Statement stmt=null;
        ResultSet resultSet = null;
        ArrayList oraVersion = new ArrayList();
        Properties prop = new Properties();
            majorVersion = 11;
        String versionQry = "select version from v$instance";
        String containerQry = "select name from V$CONTAINERS order by con_id";
        String localTargetHost = IPV6Helper.getValidIPAddress(targetHost);
        String testurl = "jdbc:oracle:thin:@" + localTargetHost + ":" + targetPort + ":" + targetSid;
        prop.put("user", tmpuser);
        prop.put("password", tmppass);
        System.out.println(sn+":Inside the checkOracleVersion() Before checkconnection()1:: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
        // Probe with options; the SID form again comes first.
        connection = ConnectionManager.checkConnection("oracle.jdbc.driver.OracleDriver", testurl, prop, sn,dbConnectionMeasureNames);
        System.out.println(sn+":Inside the checkOracleVersion() After checkconnection()1:: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
        if (connection == null) {
            testurl = "jdbc:oracle:thin:@" + localTargetHost + ":" + targetPort + "/" + targetSid;
            System.out.println(sn+":Inside the checkOracleVersion() Before checkconnection()2:: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
            connection = ConnectionManager.checkConnection("oracle.jdbc.driver.OracleDriver", testurl, prop, sn,dbConnectionMeasureNames);
            System.out.println(sn+":Inside the checkOracleVersion() After checkconnection()2:: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
        }
        if (connection == null) {
            printOut(sn + ":Inside the checkOracleVersion() Connection is null for targetHost :: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
            ConnectionManager.putErrorMessageToLogfile(sn + ":Inside the checkOracleVersion() Connection is null for targetHost :: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
            return oraVersion;
        }
        try {
            stmt = connection.createStatement();
            try {
                resultSet = stmt.executeQuery(versionQry);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed version query falls back to 11, so no container queries run.
                majorVersion =11; //fall back to 11g version
                ConnectionManager.printOutStackTrace(sn + ":Inside the checkOracleVersion() Exception while executing for version query for targetHost :: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid, e);
            }
            if (resultSet != null && resultSet.next()) {
                String version = resultSet.getString("version");
                String strVersion = version.substring(0, version.indexOf("."));
                if (strVersion != null) {
                    try {
                        majorVersion = Integer.parseInt(strVersion);
                    } catch (Exception e) {
                        e.printStackTrace();
                        majorVersion=11;//fall back to 11g version
                        ConnectionManager.printOutStackTrace(sn + ":Inside the checkOracleVersion() Exception while parsing for targetHost :: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid, e);
                    }
                }
            }
            // The version goes in first, so a later failure still returns it.
            oraVersion.add(new Integer(majorVersion));
            closeRs(resultSet);
            resultSet =null;

            if (majorVersion >= 12) {
                resultSet = stmt.executeQuery("select cdb from v$database");
                while (resultSet.next()) {
                   if(resultSet.getString(1).trim().equalsIgnoreCase("yes"))
                       isCdb = "true";
                   else
                        isCdb = "false";
                }
                resultSet =null;
                if (isCdb.equalsIgnoreCase("true")) {
                    resultSet = stmt.executeQuery(containerQry);
                    // Same early stop at cdb$root as in the overload above.
                    while (resultSet != null && resultSet.next()) {
                        if(resultSet.getString(1).trim().equalsIgnoreCase("cdb$root")) {
                            containerRoot = "true";
                            break;
                        } else
                            containerRoot = "false";
                    }
                }
            }
            // Same [version, root, cdb] order that the Data Guard readers index into.
            oraVersion.add(containerRoot);
            oraVersion.add(isCdb);
            closeRs(resultSet);
            closeStmt(stmt);
            closeConn(connection);
            printOut(sn + ":oraVersion::" + oraVersion+" targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
            System.out.println(sn+":End of the checkOracleVersion():: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
            return oraVersion;

        } catch (Exception e) {
          closeRs(resultSet);
          closeStmt(stmt);
          closeConn(connection);
        ConnectionManager.printOutStackTrace(sn + " Exception occured inside checkOracleVersion(), execute version query for targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid, e);
        System.out.println(sn + ":Exception occured in checkOracleVersion():: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
            e.printStackTrace();
      }
        return oraVersion;
    }

        /**
         * 60-second probe without extra options.
         */
        private static Connection checkConnection(String driver, String url,Properties prop, String dbName){
                Connection conn = null;
                int timeout = 60;
                conn = checkConnection(driver,url,prop,timeout,dbName);
                return conn;
        }

    /**
     * 60-second probe that passes dbConnectionMeasureNames to the thread.
     */
    private static Connection checkConnection(String driver, String url,Properties prop, String dbName,Hashtable dbConnectionMeasureNames){
                Connection conn = null;
                int timeout = 60;
                conn = checkConnection(driver,url,prop,timeout,dbName,dbConnectionMeasureNames);
                return conn;
        }

    /**
     * Connection probe whose thread is built with the boolean true, limited to timeout seconds. On
     * failure it prints the URL. When the URL contains "/", it also logs the stack trace and
     * sleeps 10 seconds before returning null, delaying the caller by that much. Success is
     * printed with the URL.
     */
    private static Connection checkConnection(String driver, String url,Properties prop, int timeout, String dbName) {
           long current_time = System.currentTimeMillis();
           try {
                boolean waitForComplete = true;
                 DBConnectionThread dbct = new DBConnectionThread(dbName, driver, url, prop, waitForComplete, timeout);
                 ConnectionManager.runThread(dbct, "ConnectionManager", (timeout *1000));
                 Connection conn = dbct.connection;
                 if (dbct.excpn != null) {
                    printOut(dbName +" url:"+url );
                      // Only URLs containing "/", such as the service-name form, reach the
                      // stack-trace log and the pause. Other failures return null right after the
                      // URL is printed.
                      if ((url.indexOf("/") > -1)) {
                        printOut( dbName + ":endtime:"+ new Date());
                        printOutStackTrace( dbName+ " Error while getting connection  URL is::"+url +" Exception::", dbct.excpn);
                        long tnow = System.currentTimeMillis();
                        // A failure after 60 seconds or more also goes to the agent error file as
                        // stuck.
                        if ((tnow - current_time) >= 60000) {
                          System.out.println(dbName + "  test got stuck while getting connection...");
                        putErrorMessageToLogfile(" got stuck while getting connection...  URL is::"+url +" Exception::"+( dbct.excpn.getMessage().toString()));
                           current_time = tnow;
                        }

                        try {
                          // The calling thread blocks here for 10 seconds. An interrupt during the
                          // sleep is printed, and the method still returns null.
                          Thread.sleep(10000);
                        } catch (Exception th) {
                          ConnectionManager.printOut(dbName + th.toString());
                        }
                         ConnectionManager.printOut(dbName + " CheckConnection end:: After waits for 10 seconds.. " + new Date());

                      }
                     return null;
                 } else {
                     printOut(dbName + " Connection established successfully.. url:"+url+" "+ new Date());
                 }
                return conn;
            } catch (Exception e) {
              // Reached when runThread throws. The same "/" rule decides whether the stack trace
              // is logged and the 10-second pause taken.
              ConnectionManager.printOut(dbName +" url:"+url );
                        if (url.indexOf("/") > -1) {
                          ConnectionManager.printOut(dbName + ":endtime:"+ new Date());
                          ConnectionManager.printOutStackTrace(dbName + " Error while getting connection  URL is::" + url + " Exception::", e);
                          long tnow = System.currentTimeMillis();
                          if ((tnow - current_time) >= 60000) {
                            System.out.println(dbName + "  test got stuck while getting connection...");
                            ConnectionManager.putErrorMessageToLogfile(" got stuck while getting connection...  URL is::" + url + " Exception::" + (e.getMessage().toString()));
                            current_time = tnow;
                          }

                          try {
                            Thread.sleep(10000);
                          } catch (Exception th) {
                            ConnectionManager.printOut(dbName + th.toString());
                          }
                          ConnectionManager.printOut(dbName + " CheckConnection end:: After waits for 10 seconds.. " + new Date());

                        }
                        return null;
                 }

        }

    /**
     * As above, with the thread built with the SSL flag and dbConnectionMeasureNames.
     */
    private static Connection checkConnection(String driver, String url,Properties prop, int timeout, String dbName,Hashtable dbConnectionMeasureNames) {
           long current_time = System.currentTimeMillis();
           try {
                boolean waitForComplete = true;
                 DBConnectionThread dbct = new DBConnectionThread(dbName, driver, url, prop, waitForComplete, timeout,true,dbConnectionMeasureNames);
                 ConnectionManager.runThread(dbct, "ConnectionManager", (timeout *1000));
                 Connection conn = dbct.connection;
                 if (dbct.excpn != null) {
                    printOut(dbName +" url:"+url );
                      // The same "/" test decides the stack-trace log and the pause.
                      if ((url.indexOf("/") > -1)) {
                        printOut( dbName + ":endtime:"+ new Date());
                        printOutStackTrace( dbName+ " Error while getting connection  URL is::"+url +" Exception::", dbct.excpn);
                        long tnow = System.currentTimeMillis();
                        if ((tnow - current_time) >= 60000) {
                          System.out.println(dbName + "  test got stuck while getting connection...");
                        putErrorMessageToLogfile(" got stuck while getting connection...  URL is::"+url +" Exception::"+( dbct.excpn.getMessage().toString()));
                           current_time = tnow;
                        }

                        try {
                          Thread.sleep(10000);
                        } catch (Exception th) {
                          ConnectionManager.printOut(dbName + th.toString());
                        }
                         ConnectionManager.printOut(dbName + " CheckConnection end:: After waits for 10 seconds.. " + new Date());

                      }
                     return null;
                 } else {
                     printOut(dbName + " Connection established successfully.. url:"+url+" "+ new Date());
                 }
                return conn;
            } catch (Exception e) {
              ConnectionManager.printOut(dbName +" url:"+url );
                        if (url.indexOf("/") > -1) {
                          ConnectionManager.printOut(dbName + ":endtime:"+ new Date());
                          ConnectionManager.printOutStackTrace(dbName + " Error while getting connection  URL is::" + url + " Exception::", e);
                          long tnow = System.currentTimeMillis();
                          if ((tnow - current_time) >= 60000) {
                            System.out.println(dbName + "  test got stuck while getting connection...");
                            ConnectionManager.putErrorMessageToLogfile(" got stuck while getting connection...  URL is::" + url + " Exception::" + (e.getMessage().toString()));
                            current_time = tnow;
                          }

                          try {
                            Thread.sleep(10000);
                          } catch (Exception th) {
                            ConnectionManager.printOut(dbName + th.toString());
                          }
                          ConnectionManager.printOut(dbName + " CheckConnection end:: After waits for 10 seconds.. " + new Date());

                        }
                        return null;
                 }

        }

/**
 * 60-second probe used by the Oracle getConnection fallback chain.
 */
private static Connection checkOracleConnection(String driver, String url,Properties prop, String dbName){
      Connection conn = null;
      int timeout = 60;
      conn = checkOracleConnection(driver,url,prop,timeout,dbName);
      return conn;
        }

/**
 * 60-second probe with extra options, used by the pMap form of the Oracle getConnection.
 */
private static Connection checkOracleConnection(String driver, String url,Properties prop, String dbName,Hashtable dbConnectionMeasureNames){
      Connection conn = null;
      int timeout = 60;
      conn = checkOracleConnection(driver,url,prop,timeout,dbName,dbConnectionMeasureNames);
      return conn;
        }


        /**
         * Reports failure only through printOut and returns null, with no pause and no agent
         * error-file entry, so the fallback chain can move straight to the next URL form.
         */
        private static Connection checkOracleConnection(String driver, String url,Properties prop, int timeout, String dbName) {
           try {
                boolean waitForComplete = true;
                DBConnectionThread connCheckObj = new DBConnectionThread(dbName, driver, url, prop, waitForComplete, timeout);
                ConnectionManager.runThread(connCheckObj, "ConnectionManager", (timeout *1000) );
                Connection conn = connCheckObj.connection;
                if (connCheckObj.excpn != null) {
                printOut("Error  while getting connection for "+dbName+"Test..."+ connCheckObj.excpn.getMessage()+"   URL  is "+url);
                return null;
                 } else
                     return conn;

            } catch (Exception e) {
                    return null;
            }
        }

    /**
     * Same quiet probe, with the SSL flag and extra options on the thread.
     */
    private static Connection checkOracleConnection(String driver, String url,Properties prop, int timeout, String dbName,Hashtable dbConnectionMeasureNames) {
           try {
                 boolean waitForComplete = true;
                 DBConnectionThread connCheckObj = new DBConnectionThread(dbName, driver, url, prop, waitForComplete, timeout,true,dbConnectionMeasureNames);
                 ConnectionManager.runThread(connCheckObj, "ConnectionManager", (timeout *1000) );
                 Connection conn = connCheckObj.connection;
                 if (connCheckObj.excpn != null) {
                 printOut("Error  while getting connection for "+dbName+"Test..."+ connCheckObj.excpn.getMessage()+"   URL  is "+url);
                 return null;
                  } else
                     return conn;

            } catch (Exception e) {
                 return null;
            }
        }

        /**
         * Refreshes and returns the shared dataGuardHash for key mgValue:trgt_sid.
         * checkDataguardAvailability must already have run for this key, since it stores the lock
         * string in syncHash and the version list in dgVersionHash that this method reads. The
         * whole table is returned, and callers pick out their own key. A cached entry less than
         * 270,000 ms old is returned without a query.
         */
        public static Hashtable getDataGuardStatus(String sn, String trgt_host, String trgt_port, String trgt_sid, String trgt_user, String trgt_pass,boolean disableMeasure,String mgValue) {
          System.out.println(sn+":Inside the getDataGuardStatus():: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          String measure_type = ""; // measure type
          boolean isCollectData = true;
          long now=0l;
          String syncObjkey=mgValue+":"+trgt_sid;
          // Fetched before the time check; a null value makes the synchronized statement below
          // throw NullPointerException.
          String syncObj=(String)syncHash.get(syncObjkey);
          /* check if measure time colection period has come*/
          if (!dataGuardHash.containsKey(mgValue + ":" + trgt_sid)) {
          // No cached entry yet: collection is needed. The timestamp is left alone and the check
          // inside the lock decides again.
          isCollectData = true;
        } else {
          long lastTime = ConnectionManager.getLastExectionTime(mgValue + ":" + trgt_sid);
          now = System.currentTimeMillis();
          // Worked example: stored time t and a call at t + 200,000 ms gives 200,000 < 270,000, so
          // the cached table is returned. A call at t + 280,000 collects and stamps the current
          // time.
          if ( (now - lastTime) >= (long) (.9*measureCalcPeriod)) {
            isCollectData = true;
            ConnectionManager.setLastExectionTime(mgValue + ":" + trgt_sid, now); //update last collection time
          } else
            isCollectData = false;
        }

        //we don't need to collect data from oracle - returning a list of already pulled is enough
        if (!isCollectData)
          return dataGuardHash;
          // Only one caller per key runs the query at a time; others wait here and then usually
          // find the stamp just written and skip.
          synchronized(syncObj){
          System.out.println(sn +":dataGuardHash"+dataGuardHash+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          // Registering a new key stores 0, so the difference below equals the full clock value
          // and the first caller collects.
          if (!lastTimeHash.containsKey(mgValue + ":" + trgt_sid)) ConnectionManager.setLastExectionTime(mgValue + ":" + trgt_sid,System.currentTimeMillis());
          long lastDgTime = ConnectionManager.getLastExectionTime(mgValue + ":" + trgt_sid);
          long nowDgtime = System.currentTimeMillis();
          long diffDgtime =  nowDgtime-lastDgTime;
          long maxTimeDg = (long)(.9*measureCalcPeriod);
          System.out.println(sn+":lastTime"+lastDgTime+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          System.out.println(sn+":now"+nowDgtime+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          System.out.println(sn+":diff"+diffDgtime+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          System.out.println(sn+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          System.out.println(sn+":maxTime"+maxTimeDg+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());

          // now is non-zero only for a caller that stamped the time before the lock. If the stored
          // time is still that stamp, this caller collects. A caller that waited behind a
          // collector finds the collector's later stamp and a small difference, so it skips.
          if(diffDgtime >=(long)(.9*measureCalcPeriod) || (now != 0 && lastDgTime == now)){
              isCollectData=true;
              ConnectionManager.setLastExectionTime(mgValue + ":" + trgt_sid, nowDgtime);
          }else{
              isCollectData=false;
          }

          System.out.println(sn+":isCollectData"+isCollectData+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
        if (isCollectData) {
          Connection connection = null; //connection
          Statement stmt = null;
          ResultSet rset = null;
          try {
          boolean is_10 = false;
          boolean is_11 = false;
          boolean isDbNode = false;
          Properties prop = new Properties();
          prop.put("user", trgt_user);
          prop.put("password", trgt_pass);
          // Positions in the cached version list: 0 is the major version, 1 the root flag, 2 the
          // cdb flag. The variables named is_10 and is_11 hold these flags, not version numbers.
          ArrayList oraVersion=(ArrayList)dgVersionHash.get(mgValue + ":" + trgt_sid);
                    int version = (Integer)oraVersion.get(0);
                    String isCdb = (String)oraVersion.get(1);
                    if (version >= 12 ){
                      is_11 = true;
                        if(((String)oraVersion.get(2)).equalsIgnoreCase("true")){
                          isDbNode = true;
                        }
                    }
                    if (isCdb.equalsIgnoreCase("true")) {
                    is_10 = true;
                        }

                    // A service-name connection is used only when element 2 is "true" (version 12
                    // or later) and element 1 is not. Every other case uses getConnection's
                    // SID-then-service fallback.
                    if (isDbNode && !is_10) {
                        connection = ConnectionManager.getOraServiceConn(sn, trgt_host, trgt_port, trgt_sid, trgt_user, trgt_pass, disableMeasure);
                    }else
                      {
             connection = ConnectionManager.getConnection(sn,trgt_host,trgt_port,trgt_sid, prop,disableMeasure);
           }
          // A failed connection removes the key's cached entry, so later callers get no status
          // rather than an old one.
          if (connection == null) {
                        if(dataGuardHash.containsKey(mgValue+":"+trgt_sid)){
                          dataGuardHash.remove(mgValue+":"+trgt_sid);
                              }
                          logToErrorFile("ERROR: ",mgValue + ":" + trgt_sid, " Oracle connection  is null for host " + trgt_host);
                          return dataGuardHash;
                        }
          try{
          stmt = connection.createStatement();
          }catch(Exception e){
                          e.printStackTrace();
                          ConnectionManager.closeConn(connection);
          }
          rset = stmt.executeQuery("select guard_status,db_unique_name, database_role, open_mode from v$database");
          // Each row replaces the key's list; v$database returns a single row.
          while (rset.next()) {
              //setting ArrayList to cache with measure group key
              String guardStatus = rset.getString(1);
              String dbUniqueName = rset.getString(2);
              String databaseRole = rset.getString(3);
              String openMode = rset.getString(4);
              ArrayList values = new ArrayList();
              values.add(guardStatus);
              values.add(dbUniqueName);
              values.add(databaseRole);
              values.add(openMode);
              dataGuardHash.put(mgValue + ":" + trgt_sid, values);
              System.out.println(sn+":dataGuardHash::"+dataGuardHash+": targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          }

          ConnectionManager.closeRs(rset);
          ConnectionManager.closeStmt(stmt);
          ConnectionManager.closeConn(connection);
          long now1=System.currentTimeMillis();
          // Stamped again after the query, so the next 270,000 ms window counts from the end of
          // collection.
          ConnectionManager.setLastExectionTime(mgValue + ":" + trgt_sid,now1);
      } catch (Exception e) {
                            e.printStackTrace();
                            ConnectionManager.closeRs(rset);
                            ConnectionManager.closeStmt(stmt);
                            ConnectionManager.closeConn(connection);
      }
    }
          }
         System.out.println(sn+": dataGuardHash::"+dataGuardHash+": targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
         System.out.println(sn+":End of the getDataGuardStatus():: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
      return dataGuardHash;
    }

    /**
     * Same refresh rules as the overload above, with monParams passed to both connection paths.
     * collectFlag and stampTime take the roles that isCollectData and now play there.
     */
    public static Hashtable getDataGuardStatus(String calledFor, String targetHost, String port, String sid,
            String monId, String password, boolean targetIsOraSolaris, String monitorName, Hashtable monParams) {
        System.out.println(calledFor + ":Inside the getDataGuardStatus():: targetHost:" + targetHost
                + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                + new Date());
        String orclDgState = "";
        String monIdSid = monitorName + ":" + sid;
        int collectFlag = 0;
        long stampTime = 0;
        // Nothing cached for the key means collect, with no stamp set before the lock.
        if (!dataGuardHash.containsKey(monitorName + ":" + sid)) {
            collectFlag = 1;
        } else {
            long lastTime = getLastExectionTime(monitorName + ":" + sid);
            long nowTime = System.currentTimeMillis();
            // Cached but at least 270,000 ms old: this caller stamps the time and remembers the
            // stamp, so the check inside the lock lets it through.
            if (((nowTime - lastTime)) >= (long) (0.9 * measureCalcPeriod)) {
                collectFlag = 1;
                stampTime = nowTime;
                setLastExectionTime(monitorName + ":" + sid, nowTime);
            }
        }
        if (collectFlag == 0) {
            return dataGuardHash;
        }
        // Locks on the string stored in syncHash for monitorName:sid, which a
        // checkDataguardAvailability call must have created.
        synchronized ((String) syncHash.get(monIdSid)) {
            System.out.println(calledFor + ":dataGuardHash" + dataGuardHash + " :: targetHost:" + targetHost
                    + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                    + new Date());
            if (!lastTimeHash.containsKey(monitorName + ":" + sid)) setLastExectionTime(monitorName + ":" + sid, System.currentTimeMillis());
            long lastTime = getLastExectionTime(monitorName + ":" + sid);
            long nowTime = System.currentTimeMillis();
            long diff = (nowTime - lastTime);
            long maxTime = (long) (0.9 * measureCalcPeriod);
            System.out.println(calledFor + ":lastTime" + lastTime + " :: targetHost:" + targetHost
                    + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                    + new Date());
            System.out.println(calledFor + ":now" + nowTime + " :: targetHost:" + targetHost + "  reportingName :"
                    + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
            System.out.println(calledFor + ":diff" + diff + " :: targetHost:" + targetHost + "  reportingName :"
                    + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
            System.out.println(calledFor + ":measureCalcPeriod" + measureCalcPeriod + " :: targetHost:"
                    + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                    + ":Current time::" + new Date());
            System.out.println(calledFor + ":maxTime" + maxTime + " :: targetHost:" + targetHost + "  reportingName :"
                    + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
            boolean isCollectData = false;
            // The stamp match lets through only the caller that stamped; a later caller sees a
            // fresh stamp and a small difference.
            if (diff >= maxTime || (stampTime != 0 && lastTime == stampTime)) {
                isCollectData = true;
                setLastExectionTime(monitorName + ":" + sid, nowTime);
            }
            System.out.println(calledFor + ":isCollectData" + isCollectData + " :: targetHost:" + targetHost
                    + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                    + new Date());
            if (isCollectData) {
                Connection con = null;
                Statement stmt = null;
                ResultSet rs = null;
                try {
                    int multiInst = 0;
                    int removeOraPPForRawCon = 0;
                    int containerFlag = 0;
                    Properties p = new Properties();
                    p.put("user", monId);
                    p.put("password", password);
                    // Read without a null check; a missing entry throws inside the try, and the
                    // catch closes resources without changing the cache.
                    ArrayList oraVersList = (ArrayList) dgVersionHash.get(monitorName + ":" + sid);
                    int oraVer = (Integer) oraVersList.get(0);
                    String exceptionProps = (String) oraVersList.get(1);
                    if (oraVer >= 12) {
                        containerFlag = 1;
                        if (((String) oraVersList.get(2)).equalsIgnoreCase("true")) {
                            multiInst = 1;
                        }
                    }
                    if (exceptionProps.equalsIgnoreCase("true")) {
                        removeOraPPForRawCon = 1;
                    }

                    // Service-name connection only when element 2 is "true" and element 1
                    // (exceptionProps) is not; otherwise the SID-then-service fallback with
                    // monParams.
                    if (multiInst != 0 && removeOraPPForRawCon == 0) {
                        con = getOraServiceConn(calledFor, targetHost, port, sid, monId, password,
                                targetIsOraSolaris, monParams);
                    } else {
                        con = getConnection(calledFor, targetHost, port, sid, p, targetIsOraSolaris, monParams);
                    }
                    // No connection: the key's entry is removed and the rest of the table is
                    // returned.
                    if (con == null) {
                        if (dataGuardHash.containsKey(monitorName + ":" + sid)) {
                            dataGuardHash.remove(monitorName + ":" + sid);
                        }
                        logToErrorFile("ERROR: ", monitorName + ":" + sid,
                                " Oracle connection  is null for host " + targetHost);
                        return dataGuardHash;
                    }
                    try {
                        stmt = con.createStatement();
                    } catch (Exception exinstStmt) {
                        exinstStmt.printStackTrace();
                        closeConn(con);
                    }
                    rs = stmt.executeQuery("select guard_status,db_unique_name, database_role, open_mode"
                            + " from v$database");
                    // Single-row result: the list stored for the key always comes from the last
                    // row read.
                    while (rs.next()) {
                        String guard_status = rs.getString(1);
                        String db_unique_name = rs.getString(2);
                        String database_role = rs.getString(3);
                        String open_mode = rs.getString(4);
                        ArrayList openRecDetailList = new ArrayList();
                        openRecDetailList.add(guard_status);
                        openRecDetailList.add(db_unique_name);
                        openRecDetailList.add(database_role);
                        openRecDetailList.add(open_mode);
                        dataGuardHash.put(monitorName + ":" + sid, openRecDetailList);
                        System.out.println(calledFor + ":dataGuardHash::" + dataGuardHash + ": targetHost:"
                                + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                                + ":Current time::" + new Date());
                    }
                    closeRs(rs);
                    closeStmt(stmt);
                    closeConn(con);
                    long nowTime1 = System.currentTimeMillis();
                    // Restamped after the query, as in the SID overload above.
                    setLastExectionTime(monitorName + ":" + sid, nowTime1);
                } catch (Exception ee) {
                    ee.printStackTrace();
                    closeRs(rs);
                    closeStmt(stmt);
                    closeConn(con);
                }
            }
        }
        System.out.println(calledFor + ": dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost
                + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                + new Date());
        System.out.println(calledFor + ":End of the getDataGuardStatus():: targetHost:" + targetHost
                + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                + new Date());
        return dataGuardHash;
    }

    // A key seen for the first time is only registered, with time 0.
    private static void setLastExectionTime(String monIdSid, long exetime) {
        // A key already present gets exetime, boxed as a Long. The method is not synchronized;
        // Hashtable makes each single put atomic, and callers use it both inside and outside their
        // per-key locks.
        if (lastTimeHash.containsKey(monIdSid)) {
            lastTimeHash.put(monIdSid, new Long(exetime));
        } else {
            lastTimeHash.put(monIdSid, new Long(0));
        }
        return;
    }

    /**
     * Unboxes the stored Long. The key must already be registered, because a missing key yields
     * null and unboxing it throws NullPointerException.
     */
    private static long getLastExectionTime(String monIdSid) {
        long lastTime = (Long) lastTimeHash.get(monIdSid);
        return lastTime;
    }

    /**
     * Answers whether log_archive_config contains dg_config for monitorName:sid, caching "yes" or
     * "no" in dgAvailHash for the life of the process. It also prepares state the status readers
     * need: the per-key lock string in syncHash and, when absent or empty, the checkOracleVersion
     * list in dgVersionHash. A failed connection returns false without caching, so the next call
     * retries.
     */
    public static boolean checkDataguardAvailability(String calledFor, String targetHost, String port, String sid,
            String monId, String password, boolean targetIsOraSolaris, String monitorName) {
        System.out.println(calledFor + ":Inside the checkDataguardAvailability():: targetHost:"
                + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                + ":Current time::" + new Date());
        String orclDgState = "";
        String monIdSid = monitorName + ":" + sid;

        String orclDgStateNo = "no";
        orclDgState = orclDgStateNo;
        String SyncIndex = (String) syncHash.get(monIdSid);
        // Missing or empty: the lock entry is created under orcldgsync, with a second lookup
        // inside so only one entry is made per key.
        if (SyncIndex == null || SyncIndex.trim().length() == 0) {
            synchronized (orcldgsync) {
                SyncIndex = (String) syncHash.get(monIdSid);
                if (SyncIndex == null || SyncIndex.trim().length() == 0) {
                    SyncIndex = new String(monIdSid);
                    syncHash.put(monIdSid, monIdSid);
                }
            }
        }
        // dgAvailHash is set when the class loads, so this lazy creation only runs if the field is
        // ever null.
        if (dgAvailHash == null) {
            synchronized (orcldgsync) {
                if (dgAvailHash == null) {
                    dgAvailHash = new Hashtable();
                }
            }
        }
        // Fast path: a cached answer is returned without taking the per-key lock.
        orclDgState = (String) dgAvailHash.get(monitorName + ":" + sid);
        System.out.println(calledFor + ":dgAvailHash::" + dgAvailHash + " targetHost:" + targetHost
                + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                + new Date());
        if (orclDgState != null) {
            System.out.println(calledFor + ":Data already collected for :" + monitorName + ":" + sid
                    + " ::orclDgState::" + orclDgState + " targetHost:" + targetHost + "  reportingName :"
                    + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
            if (orclDgState.equalsIgnoreCase("yes")) {
                return true;
            } else {
                return false;
            }
        }
        // Checked again inside the per-key lock: a caller that waited finds the answer the first
        // caller cached.
        synchronized (SyncIndex) {
            orclDgState = (String) dgAvailHash.get(monitorName + ":" + sid);
            System.out.println(calledFor + ":dgAvailHash::" + dgAvailHash + " targetHost:" + targetHost
                    + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                    + new Date());
            if (orclDgState != null) {
                System.out.println(calledFor + ":Data already collected for :" + monitorName + ":" + sid
                        + " ::orclDgState::" + orclDgState + " targetHost:" + targetHost + "  reportingName :"
                        + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
                if (orclDgState.equalsIgnoreCase("yes")) {
                    return true;
                } else {
                    return false;
                }
            }

            System.out.println(calledFor + ":collecting the dataguard availability measures:: targetHost:"
                    + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                    + ":Current time::" + new Date());

            Connection con = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                int multiInst = 0;
                int removeOraPPForRawCon = 0;
                int containerFlag = 0;
                Properties p = new Properties();
                p.put("user", monId);
                p.put("password", password);
                System.out.println(calledFor + ":dgVersionHash::" + dgVersionHash + " targetHost:"
                        + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                        + ":Current time::" + new Date());
                ArrayList oraVersList = (ArrayList) dgVersionHash.get(monitorName + ":" + sid);
                System.out.println(calledFor + ":oraVersList::" + oraVersList + " targetHost:" + targetHost
                        + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                        + ":Current time::" + new Date());
                // First use for this key: checkOracleVersion runs and its list is stored even if
                // empty, and an empty list makes the next call run it again.
                if (oraVersList == null || oraVersList.size() == 0) {
                    oraVersList = new ArrayList();
                    oraVersList = checkOracleVersion(calledFor, targetHost, port, sid, monId, password,
                            targetIsOraSolaris);
                    System.out.println(calledFor + ":versionList::" + oraVersList + " targetHost:"
                            + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :"
                            + sid + ":Current time::" + new Date());
                    if (oraVersList != null && oraVersList.size() > 0) {
                        // Same positions as elsewhere: element 1 is the root flag and element 2
                        // the cdb flag, read only for version 12 or later.
                        int oraVer = (Integer) oraVersList.get(0);
                        String exceptionProps = (String) oraVersList.get(1);
                        if (exceptionProps.equalsIgnoreCase("true")) {
                            removeOraPPForRawCon = 1;
                        }
                        if (oraVer >= 12) {
                            containerFlag = 1;
                            if (((String) oraVersList.get(2)).equalsIgnoreCase("true")) {
                                multiInst = 1;
                            }
                        }
                    }
                    dgVersionHash.put(monitorName + ":" + sid, oraVersList);
                } else {
                    int oraVer = (Integer) oraVersList.get(0);
                    String exceptionProps = (String) oraVersList.get(1);
                    if (exceptionProps.equalsIgnoreCase("true")) {
                        removeOraPPForRawCon = 1;
                    }
                    if (oraVer >= 12) {
                        containerFlag = 1;
                        if (((String) oraVersList.get(2)).equalsIgnoreCase("true")) {
                            multiInst = 1;
                        }
                    }
                }

                // Same connection choice as the status readers: the service form only when element
                // 2 is "true" and element 1 is not.
                if (multiInst != 0 && removeOraPPForRawCon == 0) {
                    con = getOraServiceConn(calledFor, targetHost, port, sid, monId, password,
                            targetIsOraSolaris);
                } else {
                    con = getConnection(calledFor, targetHost, port, sid, p, targetIsOraSolaris);
                }
                // A failed connection returns false and caches nothing, so the availability check
                // runs again on the next call.
                if (con == null) {
                    logToErrorFile("ERROR: ", monitorName + ":" + sid,
                            " Oracle connection  is null for host " + targetHost);
                    System.out.println(calledFor + ":Connection is null targetHost:" + targetHost
                            + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                            + ":Current time::" + new Date());
                    System.out.println(calledFor + ":End of the checkDataguardAvailability() orclDgState::"
                            + orclDgState + " targetHost:" + targetHost + "  reportingName :" + monitorName
                            + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
                    return false;
                }
                try {
                    stmt = con.createStatement();
                } catch (Exception exinstStmt) {
                    exinstStmt.printStackTrace();
                    closeConn(con);
                }
                // The parameter is matched by lowercased name. A value that contains "dg_config"
                // after lowercasing and trimming means yes: "DG_CONFIG=(a,b)" becomes
                // "dg_config=(a,b)", giving yes, while an empty value gives no.
                rs = stmt.executeQuery("select name,value from v$parameter where lower(name)='log_archive_config'");

                while (rs.next()) {
                    String name = rs.getString(1);
                    String archiveConfig = rs.getString(2);
                    if (archiveConfig != null && archiveConfig.trim().length() > 0) {
                        archiveConfig = archiveConfig.toLowerCase().trim();
                        if (archiveConfig.indexOf("dg_config") > -1) {
                            orclDgState = "yes";
                        } else {
                            orclDgState = "no";
                        }
                    } else {
                        orclDgState = "no";
                    }

                    System.out.println("archiveValue====>" + archiveConfig + ",orclDgState===>" + orclDgState);
                }
                // Cached with no expiry; this key's answer is not read again until the process
                // restarts.
                dgAvailHash.put(monitorName + ":" + sid, orclDgState);
                System.out.println("Solution rptName:" + monitorName + ":" + sid + " ::orclDgState::"
                        + orclDgState);

                closeRs(rs);
                closeStmt(stmt);
                closeConn(con);
            } catch (Exception ee) {
                ee.printStackTrace();
                closeRs(rs);
                closeStmt(stmt);
                closeConn(con);
                // After a query error, a state already read from a row is still cached before
                // false is returned.
                if (orclDgState != null) {
                    dgAvailHash.put(monitorName + ":" + sid, orclDgState);
                }
                logToErrorFile("ERROR: ", monitorName + ":" + sid,
                        " Executing dataguard availability " + targetHost);
                return false;
            }
            System.out.println(calledFor + ":End of the checkDataguardAvailability() orclDgState::"
                    + orclDgState + " targetHost:" + targetHost + "  reportingName :" + monitorName + " Port :"
                    + port + " SID :" + sid + ":Current time::" + new Date());
            if (orclDgState.equalsIgnoreCase("yes")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same flow as the overload above, with monParams passed to checkOracleVersion and both
     * connection paths.
     */
    public static boolean checkDataguardAvailability(String calledFor, String targetHost, String port, String sid,
            String monId, String password, boolean targetIsOraSolaris, String monitorName, Hashtable monParams) {
        System.out.println(calledFor + ":Inside the checkDataguardAvailability():: targetHost:"
                + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                + ":Current time::" + new Date());
        String orclDgState = "";
        String monIdSid = monitorName + ":" + sid;

        String orclDgStateNo = "no";
        orclDgState = orclDgStateNo;
        String SyncIndex = (String) syncHash.get(monIdSid);
        if (SyncIndex == null || SyncIndex.trim().length() == 0) {
            synchronized (orcldgsync) {
                SyncIndex = (String) syncHash.get(monIdSid);
                if (SyncIndex == null || SyncIndex.trim().length() == 0) {
                    SyncIndex = new String(monIdSid);
                    // The map stores the key string itself as the lock value, the same text the
                    // status readers synchronize on through syncHash.
                    syncHash.put(monIdSid, monIdSid);
                }
            }
        }
        if (dgAvailHash == null) {
            synchronized (orcldgsync) {
                if (dgAvailHash == null) {
                    dgAvailHash = new Hashtable();
                }
            }
        }
        orclDgState = (String) dgAvailHash.get(monitorName + ":" + sid);
        System.out.println(calledFor + ":dgAvailHash::" + dgAvailHash + " targetHost:" + targetHost
                + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                + new Date());
        if (orclDgState != null) {
            System.out.println(calledFor + ":Data already collected for :" + monitorName + ":" + sid
                    + " ::orclDgState::" + orclDgState + " targetHost:" + targetHost + "  reportingName :"
                    + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
            if (orclDgState.equalsIgnoreCase("yes")) {
                return true;
            } else {
                return false;
            }
        }
        synchronized (SyncIndex) {
            orclDgState = (String) dgAvailHash.get(monitorName + ":" + sid);
            System.out.println(calledFor + ":dgAvailHash::" + dgAvailHash + " targetHost:" + targetHost
                    + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                    + new Date());
            if (orclDgState != null) {
                System.out.println(calledFor + ":Data already collected for :" + monitorName + ":" + sid
                        + " ::orclDgState::" + orclDgState + " targetHost:" + targetHost + "  reportingName :"
                        + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
                if (orclDgState.equalsIgnoreCase("yes")) {
                    return true;
                } else {
                    return false;
                }
            }

            System.out.println(calledFor + ":collecting the dataguard availability measures:: targetHost:"
                    + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                    + ":Current time::" + new Date());

            Connection con = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                int multiInst = 0;
                int removeOraPPForRawCon = 0;
                int containerFlag = 0;
                Properties p = new Properties();
                p.put("user", monId);
                p.put("password", password);
                System.out.println(calledFor + ":dgVersionHash::" + dgVersionHash + " targetHost:"
                        + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                        + ":Current time::" + new Date());
                ArrayList oraVersList = (ArrayList) dgVersionHash.get(monitorName + ":" + sid);
                System.out.println(calledFor + ":oraVersList::" + oraVersList + " targetHost:" + targetHost
                        + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                        + ":Current time::" + new Date());
                // An absent or empty version list triggers checkOracleVersion with monParams, and
                // the result is stored as is.
                if (oraVersList == null || oraVersList.size() == 0) {
                    oraVersList = new ArrayList();
                    oraVersList = checkOracleVersion(calledFor, targetHost, port, sid, monId, password,
                            targetIsOraSolaris, monParams);
                    System.out.println(calledFor + ":versionList::" + oraVersList + " targetHost:"
                            + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :"
                            + sid + ":Current time::" + new Date());
                    if (oraVersList != null && oraVersList.size() > 0) {
                        int oraVer = (Integer) oraVersList.get(0);
                        String exceptionProps = (String) oraVersList.get(1);
                        if (exceptionProps.equalsIgnoreCase("true")) {
                            removeOraPPForRawCon = 1;
                        }
                        if (oraVer >= 12) {
                            containerFlag = 1;
                            if (((String) oraVersList.get(2)).equalsIgnoreCase("true")) {
                                multiInst = 1;
                            }
                        }
                    }
                    dgVersionHash.put(monitorName + ":" + sid, oraVersList);
                } else {
                    int oraVer = (Integer) oraVersList.get(0);
                    String exceptionProps = (String) oraVersList.get(1);
                    if (exceptionProps.equalsIgnoreCase("true")) {
                        removeOraPPForRawCon = 1;
                    }
                    if (oraVer >= 12) {
                        containerFlag = 1;
                        if (((String) oraVersList.get(2)).equalsIgnoreCase("true")) {
                            multiInst = 1;
                        }
                    }
                }

                // Service form only for element 2 "true" and element 1 not "true", with monParams
                // either way.
                if (multiInst != 0 && removeOraPPForRawCon == 0) {
                    con = getOraServiceConn(calledFor, targetHost, port, sid, monId, password,
                            targetIsOraSolaris, monParams);
                } else {
                    con = getConnection(calledFor, targetHost, port, sid, p, targetIsOraSolaris, monParams);
                }
                // No connection: false is returned and nothing is cached, so the next call tries
                // again.
                if (con == null) {
                    logToErrorFile("ERROR: ", monitorName + ":" + sid,
                            " Oracle connection  is null for host " + targetHost);
                    printOut("Connection is null for targetHost: " + targetHost + "  reportingName :"
                            + monitorName + " Port :" + port + " SID :" + sid);
                    System.out.println(calledFor + ":End of the checkDataguardAvailability() orclDgState::"
                            + orclDgState + " targetHost:" + targetHost + "  reportingName :" + monitorName
                            + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
                    return false;
                }
                try {
                    stmt = con.createStatement();
                } catch (Exception exinstStmt) {
                    exinstStmt.printStackTrace();
                    closeConn(con);
                }
                // Same log_archive_config test: "dg_config" anywhere in the lowercased value means
                // yes.
                rs = stmt.executeQuery("select name,value from v$parameter where lower(name)='log_archive_config'");

                while (rs.next()) {
                    String name = rs.getString(1);
                    String archiveConfig = rs.getString(2);
                    if (archiveConfig != null && archiveConfig.trim().length() > 0) {
                        archiveConfig = archiveConfig.toLowerCase().trim();
                        if (archiveConfig.indexOf("dg_config") > -1) {
                            orclDgState = "yes";
                        } else {
                            orclDgState = "no";
                        }
                    } else {
                        orclDgState = "no";
                    }

                    System.out.println("archiveValue====>" + archiveConfig + ",orclDgState===>" + orclDgState);
                }
                // Stored permanently, as in the overload above.
                dgAvailHash.put(monitorName + ":" + sid, orclDgState);
                System.out.println("Solution rptName:" + monitorName + ":" + sid + " ::orclDgState::"
                        + orclDgState);

                closeRs(rs);
                closeStmt(stmt);
                closeConn(con);
            } catch (Exception ee) {
                ee.printStackTrace();
                closeRs(rs);
                closeStmt(stmt);
                closeConn(con);
                if (orclDgState != null) {
                    dgAvailHash.put(monitorName + ":" + sid, orclDgState);
                }
                logToErrorFile("ERROR: ", monitorName + ":" + sid,
                        " Executing dataguard availability " + targetHost);
                return false;
            }
            System.out.println(calledFor + ":End of the checkDataguardAvailability() orclDgState::"
                    + orclDgState + " targetHost:" + targetHost + "  reportingName :" + monitorName + " Port :"
                    + port + " SID :" + sid + ":Current time::" + new Date());
            if (orclDgState.equalsIgnoreCase("yes")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the cached version list for a key, or null if no checkDataguardAvailability call has
     * stored one. The list itself is returned, not a copy, and the Data Guard readers index into
     * the same object, so callers must not change it.
     */
    public static ArrayList getOracleVersionDetail(String monIdSid) {
        if (dgVersionHash != null && dgVersionHash.containsKey(monIdSid)) {
            return (ArrayList) dgVersionHash.get(monIdSid);
        }
        return null;
    }


  /**
	 * Collects the SapHana host name and whether the Db is a tenent,
	 * and caches both under reportingName:targetHost:port
	 * @param reportingName
	 * @param prefix
	 * @param targetHost
         * @param port
         * @param username
         * @param password
         * @param classLoadFlag
	 */
   public static void collectHanaHostDetails(String reportingName, String prefix, String targetHost,  String port,  String username , String password, boolean classLoadFlag)
   {

        // Runs at most once per key for the life of the process; after a successful run, later
        // calls return at the cached-entry checks. It opens an SAP JDBC connection with reconnect
        // "false" through the six-argument getConnection, reads the current session's host and the
        // m_databases rows, and stores [hostName, flag] in sapHanaDetHash. Failures are logged and
        // store nothing, so the next call retries.
        Connection connection = null;
        ResultSet resultset = null;
        Statement stmt =null;

        String operatdgKey = reportingName+":"+targetHost+":"+port;
        System.out.println(prefix+" collectHanaHostDetails() indexKey::"+operatdgKey+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
        // current_connection limits M_CONNECTIONS to this session's own row, so the host read is
        // the one serving this connection.
        String hostNameQuery = "SELECT host FROM M_CONNECTIONS where connection_id=current_connection";

        String hostName = "";
        String databaseName = "";
        String activeStatus = "";
        String tenetFlag = "false";
        String dbNameQuery = "select database_name,active_status from m_databases";
        int count = 0;
        boolean status = false;

        // one lock object per key
        String sqlLock = (String) sqlSyncHash.get(operatdgKey);
        if(sqlLock == null){
           synchronized(syncFlag){
            sqlLock = (String) sqlSyncHash.get(operatdgKey);
            if(sqlLock == null){
              sqlLock = new String(operatdgKey);
              sqlSyncHash.put(operatdgKey,sqlLock);
            }
          }//synchronized
        }
        // details already collected for this key
                if(sapHanaDetHash.get(operatdgKey) !=null){
                   System.out.println(prefix+" collectHanaHostDetails() sapHanaDetHash::"+sapHanaDetHash+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
                    return;
                 }

         // Only one caller per key collects; the others wait and then return at the check just
         // inside.
         synchronized(sqlLock)
	 {
                 // another thread may have collected them meanwhile
                   if(sapHanaDetHash.get(operatdgKey) !=null){
                   System.out.println(prefix+" collectHanaHostDetails() sapHanaDetHash::"+sapHanaDetHash+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
                    return;
                   }

         System.out.println(prefix+" collectHanaHostDetails() hostNameQuery::"+hostNameQuery+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port+" "+System.currentTimeMillis());
       try {
         connection = getConnection(prefix,targetHost, port, username, password, classLoadFlag);
          if(connection ==null){
           logToErrorFile("ERROR :",prefix, "Connection is null for targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
          return;
          }
         try{
            stmt = connection.createStatement();
            }
         catch(Exception e){
         logToErrorFile("ERROR:", (prefix+" Failed to Create Statement targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port), e.toString());
         closeStmt(stmt);
         closeConn(connection);
         e.printStackTrace();
         return;
         }

        //First Collect the Host Name
         resultset = stmt.executeQuery(hostNameQuery);
         // The last row is kept; one row is expected for the current session.
         while (resultset.next())
         {
         hostName = resultset.getString(1);
         }
         closeRs(resultset);

         //Now find out whether it is a tenent
         System.out.println(prefix+" collectHanaHostDetails() dbNameQuery::"+dbNameQuery+":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
         status = false;
         resultset = stmt.executeQuery(dbNameQuery);
         // Any row sets status; the database name and active status are only printed.
         while (resultset.next())
         {

         databaseName = resultset.getString(1);
         activeStatus = resultset.getString(2);
         status = true;
        System.out.println(prefix+" Query results got, databaseName and Active Status::"+status+", "+databaseName+", "+activeStatus+"::targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
         }
         closeRs(resultset);
         closeStmt(stmt);
         closeConn(connection);

        if(!status) {

        //If the query is empty we consider it as a tenent
        System.out.println(prefix+" Empty query results..so we consider as tenent ::targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
        tenetFlag ="true";
        }
        // The order is fixed: getHanaDbDetails callers read the host name at index 0 and the flag
        // string at index 1.
        ArrayList tmpList = new ArrayList();
        tmpList.add(hostName);
        tmpList.add(tenetFlag);
        // Stored only on the success path, so a failed run leaves the key uncached.
        sapHanaDetHash.put(operatdgKey,tmpList);
        System.out.println(prefix+ " Data collected:: sapHanaDetHash :"+sapHanaDetHash+"::targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
        } 
        catch (Exception e)
        {
        e.printStackTrace();
        logToErrorFile("ERROR :", (prefix+" collectHanaHostDetails() targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port), e.toString());
        closeRs(resultset);
        closeStmt(stmt);
        closeConn(connection);
        } finally
       {
        closeRs(resultset);
        closeStmt(stmt);
        closeConn(connection);
       }
      }//synchronized
   }//collectHanaHostDetails       
   
   /***
    * Returns the collected SapHana details for the given key
    * @param String operatdgKey
    * @return ArrayList contains host name, tenent flag
    */
    public static ArrayList getHanaDbDetails(String operatdgKey){

        // Returns the cached list itself, or null. The key format is
        // reportingName:targetHost:port, as built in collectHanaHostDetails.
        if(sapHanaDetHash!=null && sapHanaDetHash.containsKey(operatdgKey) ) {
            ArrayList arrayList = (ArrayList)sapHanaDetHash.get(operatdgKey);
       return arrayList;
        }
  return null;
   }

  /**
   *
   * This method checks whether Data Guard is configured for the database
   *
   * @param prefix
   * @param hostname
   * @param portname
   * @param sidname
   * @param isService
   * @param serviceName
   * @param username
   * @param passCode
   * @param classLoadFlag
   * @param reportingName
   * @return boolean dgAvaliable
   */
  public static boolean checkDataguardAvailability(String prefix,String hostname, String portname , String sidname, boolean isService, String serviceName, String username , String passCode, boolean classLoadFlag, String reportingName)
  {
      // Service-name form of the availability check, keyed reportingName:serviceName. With
      // isService false it delegates to the SID overload. The password is passed through
      // EgCrypt.decrypt before connecting, and checkOracleVersion receives passCode and decrypts
      // it itself. Here element 1 sets isCDB and element 2 (for version 12 or later) sets isPDB.
      printOut(prefix+":Inside the checkDataguardAvailability():: targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

       String paramName = "";
       String paramValue ="";
       String operatdgKey =null;
       String opratdgLockKey =null;
       Connection connection = null;
       Statement stmt = null;
       ResultSet rs = null;

       // The lock string is created only on the service path; the SID path gets its own in the
       // delegated call.
       if(isService){
          operatdgKey = (reportingName+":"+serviceName);
          opratdgLockKey = (String)syncHash.get(operatdgKey);

         if(opratdgLockKey==null || opratdgLockKey.trim().length()==0){
          synchronized(orcldgsync){
            opratdgLockKey = (String)syncHash.get(operatdgKey);
            if(opratdgLockKey==null || opratdgLockKey.trim().length()==0){
             opratdgLockKey = new String(operatdgKey);
               syncHash.put(operatdgKey,opratdgLockKey);
            }
          }//synchronized
        }
      }
      else{
        return checkDataguardAvailability(prefix, hostname, portname, sidname, username, passCode, classLoadFlag, reportingName);
      }

    if(dgAvailHash==null){
        synchronized(orcldgsync)
        {
         if(dgAvailHash ==null)
         {
            dgAvailHash = new Hashtable();
         }
        }//synchronized
   }

         // Fast path without the lock, as in the SID overloads.
         String dgAvailable = (String)dgAvailHash.get(reportingName+":"+serviceName);
          if(dgAvailable!=null)
          {
            if(dgAvailable.equalsIgnoreCase("yes"))
            {
              return true;
            }
            else
            {
              return false;
            }
          }

      synchronized(opratdgLockKey){

          printOut(prefix+":dgAvailHash::"+dgAvailHash+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

          // Checked again inside the lock, so a waiting caller reuses the first caller's answer.
          dgAvailable = (String)dgAvailHash.get(reportingName+":"+serviceName);
          if(dgAvailable!=null)
          {
            if(dgAvailable.equalsIgnoreCase("yes"))
            {
              return true;
            }
            else
            {
              return false;
            }
          }

          printOut(prefix+":collecting the dataguard availability measures:: targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

           try{
                boolean isOracle12c=false;
                boolean isCDB=false;
                boolean isPDB=false;
                Properties propObj = new Properties();
               propObj.put("user", username);
               // Decrypted once for the Properties; getOraServiceConn receives the decrypted text
               // as well.
               String passwordEncrypt =EgCrypt.decrypt(passCode);
               propObj.put("password", passwordEncrypt);
             printOut(prefix+":dgVersionHash::"+dgVersionHash+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

             ArrayList oraVersList = (ArrayList)dgVersionHash.get(reportingName+":"+serviceName);

            printOut(prefix+":oraVersList::"+oraVersList+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

            if(oraVersList!=null && oraVersList.size()!=0){
            int oraMajorVer =((Integer)oraVersList.get(0)).intValue();

           if((((String)oraVersList.get(1)).equalsIgnoreCase("true"))){
            isCDB =true;

            }
           if((oraMajorVer >=12)){
              isOracle12c=true;

           if((((String)oraVersList.get(2)).equalsIgnoreCase("true"))){
            isPDB =true;

            }
            }
          }else{
             oraVersList = new ArrayList();
             // The service-name checkOracleVersion, which tries the "/service" URL first and then
             // the service name as a SID.
             oraVersList = checkOracleVersion(prefix,hostname, portname, sidname,serviceName,username,passCode, classLoadFlag);
             printOut(prefix+":versionList::"+oraVersList+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());
            
             if(oraVersList!=null && oraVersList.size() > 0){

            int oraMajorVer =((Integer)oraVersList.get(0)).intValue();
           if((((String)oraVersList.get(1)).equalsIgnoreCase("true"))){
            isCDB =true;
           }
           if((oraMajorVer >=12)){
            isOracle12c=true;
           if((((String)oraVersList.get(2)).equalsIgnoreCase("true"))){
            isPDB =true;

            }
            }
          }
            dgVersionHash.put(reportingName+":"+serviceName,oraVersList);
          }
             // Service connection when element 2 is "true" and element 1 is not; otherwise
             // getConnection tries serviceName as a SID and then as a service name.
             if(isPDB && !isCDB){
              connection = getOraServiceConn(prefix,hostname, portname, serviceName,username,passwordEncrypt, classLoadFlag);
            }else{
                 connection = getConnection(prefix,hostname, portname, serviceName, propObj , classLoadFlag);
            }
           
            // No connection means false with nothing cached.
            if(connection ==null){
              logToErrorFile("ERROR: " , (reportingName+":"+serviceName), " Oracle connection  is null for host "+hostname);
              printOut(prefix+":Connection is null targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());
              printOut(prefix+":End of the checkDataguardAvailability() orclDgState::"+dgAvailable+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

               return false;
            }

            try{
               stmt = connection.createStatement();
            }
            catch(Exception e){
              e.printStackTrace();
              closeConn(connection);
            }
          //a log_archive_config holding dg_config means Data Guard is configured

           rs = stmt.executeQuery("select name,value from v$parameter where lower(name)='log_archive_config'");
           // Each row is cached as soon as it is read, using the same dg_config test as the SID
           // overloads.
           while (rs.next())
           {
              paramName = rs.getString(1);
              paramValue = rs.getString(2);
              if(paramValue!=null && paramValue.trim().length()>0){

               paramValue = paramValue.toLowerCase().trim();
               if(paramValue.indexOf("dg_config")>-1){
                dgAvailable = "yes";
              } else{
                dgAvailable = "no";
              }
            } else{
                dgAvailable = "no";
            }
             printOut("archiveValue====>"+paramValue +",orclDgState===>"+dgAvailable);
             dgAvailHash.put(reportingName+":"+serviceName,dgAvailable);
           }

           printOut("Solution rptName:"+reportingName+":"+serviceName+" ::orclDgState::"+dgAvailable);
           closeRs(rs);
           closeStmt(stmt);
           closeConn(connection);
        }
        catch(Exception e)
        {
           e.printStackTrace();
           closeRs(rs);
           closeStmt(stmt);
           closeConn(connection);
           logToErrorFile("ERROR: " , (reportingName+":"+serviceName), " Executing dataguard availability "+hostname);
           return false;
        }
        printOut(prefix+":End of the checkDataguardAvailability() orclDgState::"+dgAvailable+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());
        if(dgAvailable.equalsIgnoreCase("yes"))
        {
          return true;
         }
      }
    // Reached when the stored answer is not "yes".
    return false;
  }

  /**
   *
   * This method checks whether Data Guard is configured for the database
   *
   * @param prefix
   * @param hostname
   * @param portname
   * @param sidname
   * @param isService
   * @param serviceName
   * @param username
   * @param passCode
   * @param classLoadFlag
   * @param reportingName
   * @param prop passed on to the version check and connection calls
   * @return boolean dgAvaliable
   */
  public static boolean checkDataguardAvailability(String prefix,String hostname, String portname , String sidname, boolean isService, String serviceName, String username , String passCode, boolean classLoadFlag, String reportingName, Hashtable prop)
  {
      // Same flow as the overload above, with prop passed to checkOracleVersion and to both
      // connection paths.
      printOut(prefix+":Inside the checkDataguardAvailability():: targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

       String paramName = "";
       String paramValue ="";
       String operatdgKey =null;
       String opratdgLockKey =null;
       Connection connection = null;
       Statement stmt = null;
       ResultSet rs = null;

       if(isService){
          operatdgKey = (reportingName+":"+serviceName);
          opratdgLockKey = (String)syncHash.get(operatdgKey);

          if(opratdgLockKey==null || opratdgLockKey.trim().length()==0){
          synchronized(orcldgsync){
            opratdgLockKey = (String)syncHash.get(operatdgKey);
            if(opratdgLockKey==null || opratdgLockKey.trim().length()==0){
             opratdgLockKey = new String(operatdgKey);
               syncHash.put(operatdgKey,opratdgLockKey);
            }
          }//synchronized
        }
      }
      else{
        // The SID overload that takes extra options, so prop reaches its connections too.
        return checkDataguardAvailability(prefix, hostname, portname, sidname, username, passCode, classLoadFlag, reportingName, prop);
      }

    if(dgAvailHash==null){
        synchronized(orcldgsync)
        {
         if(dgAvailHash ==null)
         {
            dgAvailHash = new Hashtable();
         }
        }//synchronized
   }

        String dgAvailable = (String)dgAvailHash.get(reportingName+":"+serviceName);
          if(dgAvailable!=null)
          {
            if(dgAvailable.equalsIgnoreCase("yes"))
            {
              return true;
            }
            else
            {
              return false;
            }
          }

      synchronized(opratdgLockKey){
          // Checked again inside the lock before any connection is made.
          dgAvailable = (String)dgAvailHash.get(reportingName+":"+serviceName);
          if(dgAvailable!=null)
          {
            if(dgAvailable.equalsIgnoreCase("yes"))
            {
              return true;
            }
            else
            {
              return false;
            }
          }

          printOut(prefix+":collecting the dataguard availability measures:: targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

           try{
                boolean isOracle12c=false;
                boolean isCDB=false;
                boolean isPDB=false;
                Properties propObj = new Properties();
               propObj.put("user", username);
               String passwordEncrypt =EgCrypt.decrypt(passCode);
               propObj.put("password", passwordEncrypt);
             printOut(prefix+":dgVersionHash::"+dgVersionHash+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

             ArrayList oraVersList = (ArrayList)dgVersionHash.get(reportingName+":"+serviceName);

            printOut(prefix+":oraVersList::"+oraVersList+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

            if(oraVersList!=null && oraVersList.size()!=0){
            int oraMajorVer =((Integer)oraVersList.get(0)).intValue();

           if((((String)oraVersList.get(1)).equalsIgnoreCase("true"))){
            isCDB =true;

            }
           if((oraMajorVer >=12)){
              isOracle12c=true;

           if((((String)oraVersList.get(2)).equalsIgnoreCase("true"))){
            isPDB =true;

            }
            }
          }else{
             oraVersList = new ArrayList();
             // The service-name checkOracleVersion that takes extra options, using the same two
             // URL forms.
             oraVersList = checkOracleVersion(prefix,hostname, portname, sidname,serviceName,username,passCode, classLoadFlag,prop);
             printOut(prefix+":versionList::"+oraVersList+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

             if(oraVersList!=null && oraVersList.size() > 0){

            int oraMajorVer =((Integer)oraVersList.get(0)).intValue();
           if((((String)oraVersList.get(1)).equalsIgnoreCase("true"))){
            isCDB =true;
           }
           if((oraMajorVer >=12)){
            isOracle12c=true;
           if((((String)oraVersList.get(2)).equalsIgnoreCase("true"))){
            isPDB =true;

            }
            }
          }
            dgVersionHash.put(reportingName+":"+serviceName,oraVersList);
          }
           // Same service-or-fallback choice, with prop added to each connection.
           if(isPDB && !isCDB){
              connection = getOraServiceConn(prefix,hostname, portname, serviceName,username,passwordEncrypt, classLoadFlag,prop);
            }else{
                 connection = getConnection(prefix,hostname, portname, serviceName, propObj , classLoadFlag,prop);
            }

            if(connection ==null){
              logToErrorFile("ERROR: " , (reportingName+":"+serviceName), " Oracle connection  is null for host "+hostname);
              printOut(prefix+":Connection is null targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());
              printOut(prefix+":End of the checkDataguardAvailability() orclDgState::"+dgAvailable+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

               return false;
            }

            try{
               stmt = connection.createStatement();
            }
            catch(Exception e){
              e.printStackTrace();
              closeConn(connection);
            }
          //a log_archive_config holding dg_config means Data Guard is configured

           rs = stmt.executeQuery("select name,value from v$parameter where lower(name)='log_archive_config'");
           // Each row caches "yes" or "no" under reportingName:serviceName as soon as it is read.
           while (rs.next())
           {
              paramName = rs.getString(1);
              paramValue = rs.getString(2);
              if(paramValue!=null && paramValue.trim().length()>0){

               paramValue = paramValue.toLowerCase().trim();
               if(paramValue.indexOf("dg_config")>-1){
                dgAvailable = "yes";
              } else{
                dgAvailable = "no";
              }
            } else{
                dgAvailable = "no";
            }
             printOut("archiveValue====>"+paramValue +",orclDgState===>"+dgAvailable);
             dgAvailHash.put(reportingName+":"+serviceName,dgAvailable);
           }

           printOut("Solution rptName:"+reportingName+":"+serviceName+" ::orclDgState::"+dgAvailable);
           closeRs(rs);
           closeStmt(stmt);
           closeConn(connection);
        }
        catch(Exception e)
        {
           e.printStackTrace();
           closeRs(rs);
           closeStmt(stmt);
           closeConn(connection);
           logToErrorFile("ERROR: " , (reportingName+":"+serviceName), " Executing dataguard availability "+hostname);
           return false;
        }
        printOut(prefix+":End of the checkDataguardAvailability() orclDgState::"+dgAvailable+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());
        if(dgAvailable.equalsIgnoreCase("yes"))
        {
          return true;
         }
      }
    return false;
  }

	public static ArrayList checkOracleVersion(String testName,String targetHost, String targetPort, String targetSID, String targetServiceName,String logonID,String logonPwd,boolean connWithEGProp) {

		printOut(testName+":"+"Inside the "+"checkOracleVersion():: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
		Connection oracleConnection = null;
		Statement oracleStatement = null;
		ResultSet rs = null;
		String isPDB;
		String isCDB;
    isPDB = "false";
    isCDB = "false";
		ArrayList oraVersion = new ArrayList();
		Properties prop = new Properties();
		String dbURL = null;
		int dbVer =11;
		String version_query = "select version from v$instance";
		String cdbQuery = "select name from V$CONTAINERS order by con_id";

		targetHost = IPV6Helper.getValidIPAddress(targetHost);
		// Example: port 1521 and service SVC give "jdbc:oracle:thin:@<host>:1521/SVC" for the
		// first attempt.
		dbURL = "jdbc:oracle:thin:@"+targetHost+":"+targetPort+"/"+targetServiceName;
		prop.put("user",logonID);
		prop.put("password",EgCrypt.decrypt(logonPwd));

		printOut(testName+":"+"Inside the "+"checkOracleVersion() Before checkconnection()1:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
      oracleConnection = checkConnection("oracle.jdbc.driver.OracleDriver", dbURL, prop,testName);

		printOut(testName+":"+"Inside the "+"checkOracleVersion() After checkconnection()1:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());

		// The first attempt is the URL with "/", so when it fails, checkConnection pauses 10
		// seconds before this SID attempt.
		if (oracleConnection  == null) {
			dbURL = "jdbc:oracle:thin:@"+targetHost+":"+targetPort+":"+targetServiceName;
			printOut(testName+":"+"Inside the "+"checkOracleVersion() Before checkconnection()2:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
      oracleConnection= checkConnection("oracle.jdbc.driver.OracleDriver", dbURL, prop,testName);
			printOut(testName+":"+"Inside the "+"checkOracleVersion() After checkconnection()2:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());

		}
		if(oracleConnection != null) {
		try {
				oracleStatement = oracleConnection.createStatement();
				try {
						rs = oracleStatement.executeQuery(version_query);
				}
				catch(Exception ex) {
					ex.printStackTrace();
					dbVer = 11;
				}
				if (rs != null && rs.next()) {
						String db_ver = rs.getString("version");
						String temp_db_ver = db_ver.substring(0,db_ver.indexOf("."));
						if (temp_db_ver != null) {
								try {
										dbVer = Integer.parseInt(temp_db_ver);
								}
								catch(Exception e) {
										// A major part that is not a number gives 8 here rather
										// than 11, so the version 12 queries are skipped and both
										// flags stay "false".
										dbVer = 8;
								}
						}
				}
				oraVersion.add(new Integer(dbVer));

        closeRs(rs);
        rs=null;
			  // The container checks run only for version 12 or later, as in the SID overloads.
			  if(dbVer>=12) {
          rs = oracleStatement.executeQuery("select cdb from v$database");
				  while(rs.next()) {
				    if( rs.getString(1).trim().equalsIgnoreCase("yes")) {
				      isCDB = "true";
				    }
          else
				    {
                isCDB = "false";
            }
				  }
            rs=null;
            if( isCDB.equalsIgnoreCase("true"))
            { rs = oracleStatement.executeQuery(cdbQuery);
              // Ends at the first cdb$root row, so rootFlag is "true" whenever the root container
              // is listed.
              while(rs != null && rs.next())
              { if(rs.getString(1).trim().equalsIgnoreCase("cdb$root"))
                { isPDB = "true";
                  break;
                }
                isPDB = "false";
              }
            }
			  }
        else
			  {
            isPDB = "false";
        }
				// Same order as the SID overloads: the root flag at 1, the cdb flag at 2.
				oraVersion.add(isPDB);
        oraVersion.add(isCDB);
        closeRs(rs);
				closeStmt(oracleStatement);
				closeConn(oracleConnection);
				printOut(testName+":"+"oraVersion::"+oraVersion+" targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
				printOut(testName+":"+"End of the "+"checkOracleVersion():: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());

				return oraVersion;
		}
		catch(Exception e) {
				closeRs(rs);
				closeStmt(oracleStatement);
				closeConn(oracleConnection);
				logToErrorFile("ERROR",testName," execute "+ " version query " + e.toString());

				printOut(testName+":"+"Exception occured in "+"checkOracleVersion():: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
				e.printStackTrace();
				return oraVersion;
		}
		}
		else {
				return oraVersion;
		}
	}

  /**
   * Same as the overload above, with hashObj passed to both probes. Here an unparsable major
   * version falls back to 11, not 8.
   */
  public static ArrayList checkOracleVersion(String testName,String targetHost, String targetPort, String targetSID, String targetServiceName,String logonID,String logonPwd,boolean connWithEGProp, Hashtable hashObj) {

		printOut(testName+":"+"Inside the "+"checkOracleVersion():: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
		Connection oracleConnection = null;
		Statement oracleStatement = null;
		ResultSet rs = null;
		String isPDB;
		String isCDB;
    isPDB = "false";
    isCDB = "false";
		ArrayList oraVersion = new ArrayList();
		Properties prop = new Properties();
		String dbURL = null;
		int dbVer =11;
		String version_query = "select version from v$instance";
		String cdbQuery = "select name from V$CONTAINERS order by con_id";

		targetHost = IPV6Helper.getValidIPAddress(targetHost);
		dbURL = "jdbc:oracle:thin:@"+targetHost+":"+targetPort+"/"+targetServiceName;
		prop.put("user",logonID);
		prop.put("password",EgCrypt.decrypt(logonPwd));

		printOut(testName+":"+"Inside the "+"checkOracleVersion() Before checkconnection()1:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
      // First probe with options, using the service-name URL.
      oracleConnection = checkConnection("oracle.jdbc.driver.OracleDriver", dbURL, prop,testName, hashObj);

		printOut(testName+":"+"Inside the "+"checkOracleVersion() After checkconnection()1:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());

		if (oracleConnection  == null) {
			dbURL = "jdbc:oracle:thin:@"+targetHost+":"+targetPort+":"+targetServiceName;
			printOut(testName+":"+"Inside the "+"checkOracleVersion() Before checkconnection()2:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
      oracleConnection= checkConnection("oracle.jdbc.driver.OracleDriver", dbURL, prop,testName, hashObj);
			printOut(testName+":"+"Inside the "+"checkOracleVersion() After checkconnection()2:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());

		}
		if(oracleConnection != null) {
		try {
				oracleStatement = oracleConnection.createStatement();
				try {
						rs = oracleStatement.executeQuery(version_query);
				}
				catch(Exception ex) {
					ex.printStackTrace();
					dbVer = 11;
				}
				if (rs != null && rs.next()) {
						String db_ver = rs.getString("version");
						String temp_db_ver = db_ver.substring(0,db_ver.indexOf("."));
						if (temp_db_ver != null) {
								try {
										dbVer = Integer.parseInt(temp_db_ver);
								}
								catch(Exception e) {
										// The fallback here is 11, which also skips the version 12
										// container queries.
										dbVer = 11;
								}
						}
				}
				oraVersion.add(new Integer(dbVer));

        closeRs(rs);
        rs=null;
			  if(dbVer>=12) {
          rs = oracleStatement.executeQuery("select cdb from v$database");
				  while(rs.next()) {
				    if( rs.getString(1).trim().equalsIgnoreCase("yes")) {
				      isCDB = "true";
				    }
          else
				    {
                isCDB = "false";
            }
				  }
            rs=null;
            if( isCDB.equalsIgnoreCase("true"))
            { rs = oracleStatement.executeQuery(cdbQuery);
              while(rs != null && rs.next())
              { if(rs.getString(1).trim().equalsIgnoreCase("cdb$root"))
                { isPDB = "true";
                  break;
                }
                isPDB = "false";
              }
            }
			  }
        else
			  {
            isPDB = "false";
        }
				oraVersion.add(isPDB);
        oraVersion.add(isCDB);
        closeRs(rs);
				closeStmt(oracleStatement);
				closeConn(oracleConnection);
				printOut(testName+":"+"oraVersion::"+oraVersion+" targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
				printOut(testName+":"+"End of the "+"checkOracleVersion():: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());

				return oraVersion;
		}
		catch(Exception e) {
				closeRs(rs);
				closeStmt(oracleStatement);
				closeConn(oracleConnection);
				logToErrorFile("ERROR",testName," execute "+ " version query " + e.toString());

				printOut(testName+":"+"Exception occured in "+"checkOracleVersion():: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
				e.printStackTrace();
				return oraVersion;
		}
		}
		else {
				return oraVersion;
		}
	}

  /**
   * Multi-instance Data Guard status. One gv$database query returns a row per instance, stored as
   * a Hashtable from "DB0"+inst_id to [guard_status, db_unique_name, database_role, open_mode]
   * under rptName:targetServiceName in racDataGuardHash. isPDBDef picks this service-keyed path;
   * otherwise the SID-keyed overload is used. The gate, lock and version list work as in the
   * single-instance readers.
   */
  public static Hashtable getDataGuardRACStatus(String testName,String targetHost, String targetPort, String targetSID, boolean isPDBDef,String targetServiceName,String logonID,String logonPwd,boolean connWithEGProp,String rptName) {

      printOut(testName+":"+"Inside the "+"getDataGuardStatus():: targetHost:"+targetHost+"  reportingName :"+rptName+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
      String ORACN = "";
      int activeFlag =0;
      if( isPDBDef)
      {
         String cacheKey = rptName+":"+targetServiceName;
          // A null lock here makes the synchronized statement below throw NullPointerException, so
          // checkDataguardAvailability must have run for this key.
          String syncObject = (String)syncHash.get(cacheKey);
          boolean isCollectData = false;
          long lastExecTime = 0;
          long currentTime = 0;
          long difference = 0;
          long stampTime = 0;

          if (!racDataGuardHash.containsKey(rptName+":"+targetServiceName))
          {
              isCollectData = true;
          }
          else
          {
              lastExecTime = getLastExectionTime(rptName+":"+targetServiceName);
              currentTime = System.currentTimeMillis();

              difference = currentTime - lastExecTime;

              // At least 270,000 ms since the stored time: this caller stamps the time, and the
              // stamp match inside the lock lets it collect.
              if (difference >= (long) (measureCalcPeriod * 0.9))
              {
                  isCollectData = true;
                  stampTime = currentTime;
                  setLastExectionTime(rptName+":"+targetServiceName, currentTime);
              }
          }

          // A fresh cached table is returned as is; each caller picks out its own key.
          if (isCollectData == false)
          {
              return racDataGuardHash;
          }

          synchronized (syncObject)
          {
              // A first call only registers the key with time 0. The caller that stamped the time
              // above collects; one arriving later sees another caller's stamp and does not.
              if (!lastTimeHash.containsKey(rptName+":"+targetServiceName)) setLastExectionTime(rptName+":"+targetServiceName, System.currentTimeMillis());
              lastExecTime = getLastExectionTime(rptName+":"+targetServiceName);
              currentTime = System.currentTimeMillis();
              difference = currentTime - lastExecTime;
              if (difference >= (long) (measureCalcPeriod * 0.9) || (stampTime != 0 && lastExecTime == stampTime))
              {
                  isCollectData = true;
                  setLastExectionTime(rptName+":"+targetServiceName, currentTime);
              }
              else
              {
                  isCollectData = false;
              }

              printOut(testName+":"+"isCollectData"+isCollectData+" :: targetHost:"+targetHost+"  reportingName :"+rptName+" Port :"+targetPort+" SID :"+targetSID+":Current time::"+ new java.util.Date());

              if (isCollectData == true)
              {
                  Connection conn = null;
                  Statement sqlStatement = null;
                  ResultSet rs = null;

                  try
                  {
                      int version = 0;
                      boolean isPDB = false;
                      boolean isCDB = false;

                      Properties prop = new Properties();
                      prop.put("user",logonID);
                      // The password is decrypted here, and again for the service connection
                      // below.
                      prop.put("password",EgCrypt.decrypt(logonPwd));

                     ArrayList verInfo = (ArrayList)dgVersionHash.get(rptName+":"+targetServiceName);
                      version = ((Integer)verInfo.get(0)).intValue();
                      ORACN = (String)verInfo.get(1);
                      if( version >= 12)
                      {
                        if(((String)verInfo.get(2)).equalsIgnoreCase("true"))
                        {
                          isPDB = true;
                        }
                      }
                      if( ORACN.equalsIgnoreCase("true"))
                      {
                          isCDB =true;
                      }

                      // Service connection when element 2 is "true" and element 1 (ORACN) is not;
                      // otherwise the SID-then-service fallback.
                      if( isPDB && !isCDB)
                      {
                          conn = getOraServiceConn(testName,targetHost, targetPort,targetServiceName,logonID, EgCrypt.decrypt(logonPwd), connWithEGProp);
                      }
                      else
                      {
                          conn = getConnection(testName,targetHost, targetPort,targetServiceName,prop, connWithEGProp);
                      }

                      // A failed connection removes the key's table so no stale per-instance
                      // status remains.
                      if (conn == null)
                      {
                          printOut("Connection :false for test "+testName+" and reportingName :"+rptName);
                          if (racDataGuardHash.containsKey(rptName+":"+targetServiceName))
                          racDataGuardHash.remove(rptName+":"+targetServiceName);
                          logToErrorFile("ERROR: ", rptName+":"+targetServiceName, " Oracle connection  is null for host "
                          + targetHost);
                          return racDataGuardHash;
                      }
                      else
                      {
                          try
                          {
                            printOut("Connection :true for test "+testName+" and reportingName :"+rptName);
                              sqlStatement = conn.createStatement();
                              printOut("create Statement :true for test "+testName+" and reportingName :"+rptName);
                          }
                          catch (Exception e)
                          {
                             printOut("create Statement :false for test "+testName+" and reportingName :"+rptName+", Error :"+e);
                              e.printStackTrace();
                              closeConn(conn);
                          }
                      }
                      String queryString ="";
                      String instanceID="";
                      String gStatus="",dbrole="",dbName="", dbMode="";
                          // The literal 'DB0' is joined to inst_id, so instance 1 is keyed "DB01"
                          // and instance 12 "DB012".
                          queryString = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name, database_role, open_mode from gv$database";
                      rs = sqlStatement.executeQuery(queryString);
                      Hashtable dataGuardStatus = new Hashtable();
                      while (rs.next())
                      {
                          instanceID = rs.getString(1);
                          gStatus = rs.getString(2);
                          dbName = rs.getString(3);
                          dbrole = rs.getString(4);
                          dbMode = rs.getString(5);
                          ArrayList obj = new ArrayList();
                          obj.add(gStatus);
                          obj.add(dbName);
                          obj.add(dbrole);
                          obj.add(dbMode);
                          dataGuardStatus.put(instanceID,obj);
                      }
                      // The whole per-instance table is replaced in one put, so an instance
                      // missing from gv$database drops out.
                      racDataGuardHash.put(rptName+":"+targetServiceName,dataGuardStatus);
                      printOut(testName+":"+"racDataGuardHash::"+racDataGuardHash+": targetHost:"+targetHost+"  reportingName :"+rptName+" Port :"+targetPort+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());

                      closeRs(rs);
                      closeStmt(sqlStatement);
                      closeConn(conn);
                      currentTime = System.currentTimeMillis();
                      // Restamped after collection, so the 270,000 ms window counts from the end
                      // of the query.
                      setLastExectionTime(rptName+":"+targetServiceName, currentTime);
                  }
                  catch (Exception e)
                  {
                      e.printStackTrace();
                      closeRs(rs);
                      closeStmt(sqlStatement);
                      closeConn(conn);
                  }
              }
          }
          printOut(testName+":"+" racDataGuardHash::"+racDataGuardHash+": targetHost:"+targetHost+"  reportingName :"+rptName+" Port :"+targetPort+" SID :"+targetSID+":Current time::"+ new java.util.Date());
          printOut(testName+":"+"End of the "+"getDataGuardStatus():: targetHost:"+targetHost+"  reportingName :"+rptName+" Port :"+targetPort+" SID :"+targetSID+":Current time::"+ new java.util.Date());
          return racDataGuardHash;
      }
      else
      {

          // The delegated overload returns this same shared table, so the assignment keeps the
          // field pointing at it.
          racDataGuardHash = getDataGuardRACStatus(testName,targetHost,  targetPort,  targetSID,logonID,logonPwd, connWithEGProp,rptName);
          return racDataGuardHash;
      }
	}

  /**
   * Same as the overload above, with connOpts passed to both connection paths and to the delegated
   * SID overload.
   */
  public static Hashtable getDataGuardRACStatus(String testName,String targetHost, String targetPort, String targetSID, boolean isPDBDef,String targetServiceName,String logonID,String logonPwd,boolean connWithEGProp,String rptName,Hashtable connOpts) {

      printOut(testName+":"+"Inside the "+"getDataGuardStatus():: targetHost:"+targetHost+"  reportingName :"+rptName+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
      String ORACN = "";
      int activeFlag =0;
      if( isPDBDef)
      {
          String cacheKey = rptName+":"+targetServiceName;
          String syncObject = (String)syncHash.get(cacheKey);
          boolean isCollectData = false;
          long lastExecTime = 0;
          long currentTime = 0;
          long difference = 0;
          long stampTime = 0;

          if (!racDataGuardHash.containsKey(rptName+":"+targetServiceName))
          {
              isCollectData = true;
          }
          else
          {
              lastExecTime = getLastExectionTime(rptName+":"+targetServiceName);
              currentTime = System.currentTimeMillis();

              difference = currentTime - lastExecTime;

              if (difference >= (long) (measureCalcPeriod * 0.9))
              {
                  isCollectData = true;
                  stampTime = currentTime;
                  setLastExectionTime(rptName+":"+targetServiceName, currentTime);
              }
          }

          if (isCollectData == false)
          {
              return racDataGuardHash;
          }

          synchronized (syncObject)
          {
              // A new key is registered with 0 here, so the first caller's difference is large and
              // it collects.
              if (!lastTimeHash.containsKey(rptName+":"+targetServiceName)) setLastExectionTime(rptName+":"+targetServiceName, System.currentTimeMillis());
              lastExecTime = getLastExectionTime(rptName+":"+targetServiceName);
              currentTime = System.currentTimeMillis();
              difference = currentTime - lastExecTime;
              // As in the overload above, the caller that stamped the time collects.
              if (difference >= (long) (measureCalcPeriod * 0.9) || (stampTime != 0 && lastExecTime == stampTime))
              {
                  isCollectData = true;
                  setLastExectionTime(rptName+":"+targetServiceName, currentTime);
              }
              else
              {
                  isCollectData = false;
              }

              printOut(testName+":"+"isCollectData"+isCollectData+" :: targetHost:"+targetHost+"  reportingName :"+rptName+" Port :"+targetPort+" SID :"+targetSID+":Current time::"+ new java.util.Date());

              if (isCollectData == true)
              {
                  Connection conn = null;
                  Statement sqlStatement = null;
                  ResultSet rs = null;

                  try
                  {
                      int version = 0;
                      int depLayerVersion = 0;
                      boolean isPDB = false;
                      boolean isCDB = false;

                      Properties prop = new Properties();
                      prop.put("user",logonID);
                      prop.put("password",EgCrypt.decrypt(logonPwd));

                     ArrayList verInfo = (ArrayList)dgVersionHash.get(rptName+":"+targetServiceName);
                      version = ((Integer)verInfo.get(0)).intValue();
                      ORACN = (String)verInfo.get(1);
                      if( version >= 12)
                      {
                        if(((String)verInfo.get(2)).equalsIgnoreCase("true"))
                        {
                          isPDB = true;
                        }
                      }
                      if( ORACN.equalsIgnoreCase("true"))
                      {
                          isCDB =true;
                      }

                      if( isPDB && !isCDB)
                      {
                          conn = getOraServiceConn(testName,targetHost, targetPort,targetServiceName,logonID, EgCrypt.decrypt(logonPwd), connWithEGProp,connOpts);
                      }
                      else
                      {
                          // SID-then-service fallback with connOpts, used when the service form is
                          // not chosen.
                          conn = getConnection(testName,targetHost, targetPort,targetServiceName,prop, connWithEGProp,connOpts);
                      }

                      if (conn == null)
                      {
                          printOut("Connection :false for test "+testName+" and reportingName :"+rptName);
                          if (racDataGuardHash.containsKey(rptName+":"+targetServiceName))
                          racDataGuardHash.remove(rptName+":"+targetServiceName);
                          logToErrorFile("ERROR: ", rptName+":"+targetServiceName, " Oracle connection  is null for host "
                          + targetHost);
                          return racDataGuardHash;
                      }
                      else
                      {
                          try
                          {
                            printOut("Connection :true for test "+testName+" and reportingName :"+rptName);
                              sqlStatement = conn.createStatement();
                              printOut("create Statement :True for test "+testName+" and reportingName :"+rptName);
                          }
                          catch (Exception e)
                          {
                             printOut("create Statement :false for test "+testName+" and reportingName :"+rptName+", Error :"+e);
                              e.printStackTrace();
                              closeConn(conn);
                          }
                      }
                      String queryString ="";
                      String instanceID="";
                      String gStatus="",dbrole="",dbName="", dbMode="";
                          queryString = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name, database_role, open_mode from gv$database";
                      // The same gv$database query, keyed by "DB0"+inst_id.
                      rs = sqlStatement.executeQuery(queryString);
                      Hashtable dataGuardStatus = new Hashtable();
                      while (rs.next())
                      {
                          instanceID = rs.getString(1);
                          gStatus = rs.getString(2);
                          dbName = rs.getString(3);
                          dbrole = rs.getString(4);
                          dbMode = rs.getString(5);
                          ArrayList obj = new ArrayList();
                          obj.add(gStatus);
                          obj.add(dbName);
                          obj.add(dbrole);
                          obj.add(dbMode);
                          dataGuardStatus.put(instanceID,obj);
                      }
                      // Replaces the key's whole per-instance table at once.
                      racDataGuardHash.put(rptName+":"+targetServiceName,dataGuardStatus);
                      printOut(testName+":"+"racDataGuardHash::"+racDataGuardHash+": targetHost:"+targetHost+"  reportingName :"+rptName+" Port :"+targetPort+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());

                      closeRs(rs);
                      closeStmt(sqlStatement);
                      closeConn(conn);
                      currentTime = System.currentTimeMillis();
                      setLastExectionTime(rptName+":"+targetServiceName, currentTime);
                  }
                  catch (Exception e)
                  {
                      e.printStackTrace();
                      closeRs(rs);
                      closeStmt(sqlStatement);
                      closeConn(conn);
                  }
              }
          }
          printOut(testName+":"+" racDataGuardHash::"+racDataGuardHash+": targetHost:"+targetHost+"  reportingName :"+rptName+" Port :"+targetPort+" SID :"+targetSID+":Current time::"+ new java.util.Date());
          printOut(testName+":"+"End of the "+"getDataGuardStatus():: targetHost:"+targetHost+"  reportingName :"+rptName+" Port :"+targetPort+" SID :"+targetSID+":Current time::"+ new java.util.Date());
          return racDataGuardHash;
      }
      else
      {
          // Delegates to the SID-keyed overload that takes extra options.
          racDataGuardHash = getDataGuardRACStatus(testName,targetHost,  targetPort,  targetSID,logonID,logonPwd, connWithEGProp,rptName,connOpts);
          return racDataGuardHash;
      }
	}
	
	/**
	 * SID-keyed multi-instance status, key alertName:targetSid, with dbPswd used exactly as given.
	 * thresholdValuFound serves as the message prefix and as the test name passed to the
	 * connection getters.
	 */
	public static Hashtable getDataGuardRACStatus(String thresholdValuFound, String targetHost,
			String targetPort, String targetSid, String dbUser, String dbPswd, boolean encryptInfo, String alertName)
	{
		printOut(thresholdValuFound+":Inside the getDataGuardStatus():: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
		Connection oraConnection = null;
		
		String alertKey = alertName+":"+targetSid;
		
		// per-alert lock object
		String threadRequestObj = (String)syncHash.get(alertKey);
		
		boolean isCollectData=false;
		
		long stampTime = 0;
		// No cached table for the key: collect, with the final decision left to the check inside
		// the lock.
		if(!racDataGuardHash.containsKey(alertName+":"+targetSid)){
			isCollectData = true;
		}else{
			// check for last query time
			long lastTime = getLastExectionTime(alertName+":"+targetSid);
			long now = System.currentTimeMillis();
			long timeDiff = now - lastTime;
			long maxTime = (long)(0.9*measureCalcPeriod);
			printOut(thresholdValuFound+":lastTime"+lastTime+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":now"+now+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":diff"+timeDiff+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":maxTime"+maxTime+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			// At least 270,000 ms since the stored time: this caller stamps the time and records
			// the stamp.
			if(timeDiff >= maxTime){
				isCollectData = true;
				stampTime = now;
				setLastExectionTime(alertName+":"+targetSid,now);
			}else{
				isCollectData = false;
			}
		}
		
		if(!isCollectData){
			return racDataGuardHash;
		}

		// Per-key lock from syncHash; only checkDataguardAvailability creates these strings.
		synchronized (threadRequestObj) {
			
			if (!lastTimeHash.containsKey(alertName+":"+targetSid)) setLastExectionTime(alertName+":"+targetSid,System.currentTimeMillis());
			long lastTime = getLastExectionTime(alertName+":"+targetSid);
			long now = System.currentTimeMillis();
			long timeDiff = now - lastTime;
			long maxTime = (long)(0.9*measureCalcPeriod);
			printOut(thresholdValuFound+":lastTime"+lastTime+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":now"+now+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":diff"+timeDiff+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":maxTime"+maxTime+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			// The stamp match lets only the stamping caller collect; a caller that waited behind
			// it sees a fresh stamp and skips.
			if(timeDiff >= maxTime || (stampTime != 0 && lastTime == stampTime)){
				isCollectData = true;
				setLastExectionTime(alertName+":"+targetSid,now);
			}else{
				isCollectData = false;
			}
			printOut(thresholdValuFound+":isCollectData"+isCollectData+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			
			if(isCollectData){
				String oraReplicationQry = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name, database_role, open_mode from gv$database";
				Statement stmt = null;
				ResultSet rs = null;
				try {
				boolean direct_conn = false;
				boolean oracle_service =false;
				Properties props = new Properties();
				props.put("user",dbUser);
				props.put("password",dbPswd);
				int oraDbVal = 0;
				ArrayList dgDetails = (ArrayList)dgVersionHash.get(alertName+":"+targetSid);
				// Element 0 is the major version and element 1 decides direct_conn; a missing list
				// throws inside the try and leaves the cache unchanged.
				oraDbVal=((Integer)dgDetails.get(0)).intValue();
				String oraConnectionName = (String)dgDetails.get(1);
				if(oraDbVal >= 12){
					if(((String)dgDetails.get(2)).equalsIgnoreCase("true"))
						oracle_service = true;
				}
					if(oraConnectionName.equalsIgnoreCase("true")){
						direct_conn = true;
					}
					// service connection only for version 12+ with the service flag and no direct connection
					if(oracle_service && !direct_conn){
						// Service connection for a version 12 or later database with element 2
						// "true" and element 1 not "true".
						oraConnection = getOraServiceConn(thresholdValuFound, targetHost, targetPort, targetSid, dbUser, dbPswd, encryptInfo);
					}else{
						oraConnection = getConnection(thresholdValuFound,targetHost, targetPort, targetSid, props, encryptInfo);
					}
					
					// Connection failure drops the cached table for this key and returns the rest.
					if(oraConnection==null){
						if(racDataGuardHash.containsKey(alertName+":"+targetSid)){
							racDataGuardHash.remove(alertName+":"+targetSid);
						}
						logToErrorFile("ERROR: ", alertName+":"+targetSid, " Oracle connection  is null for host "+targetHost);
						return racDataGuardHash;
					}

				try{
					stmt = oraConnection.createStatement();
				}catch(Exception e){
					e.printStackTrace();
					closeConn(oraConnection);
				}
				
				rs = stmt.executeQuery(oraReplicationQry);	
				Hashtable tempHash = new Hashtable();				

				String guard_status="";
				String db_unique_name="";
				String db_role="";
				String open_mode="";
				String db_instanceId="";
				ArrayList hashValueList;
				while(rs.next()){
					db_instanceId = rs.getString(1);
					guard_status = rs.getString(2);
					db_unique_name = rs.getString(3);
					db_role = rs.getString(4);
					open_mode = rs.getString(5);
					
					hashValueList = new ArrayList();
					hashValueList.add(guard_status);
					hashValueList.add(db_unique_name);
					hashValueList.add(db_role);
					hashValueList.add(open_mode);
					
					// One entry per instance row, keyed like "DB01".
					tempHash.put(db_instanceId, hashValueList);	
				}	

				racDataGuardHash.put(alertName+":"+targetSid, tempHash);
				printOut(thresholdValuFound+":racDataGuardHash::"+racDataGuardHash+": targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
				closeRs(rs);
				closeStmt(stmt);
				closeConn(oraConnection);
				
				long lastQueryTime = System.currentTimeMillis();
				// Restamped once collection ends.
				setLastExectionTime(alertName+":"+targetSid,lastQueryTime);
				
				}catch(Exception e){
					e.printStackTrace();
					closeRs(rs);
					closeStmt(stmt);
					closeConn(oraConnection);	
				}
			}
		}
			
		printOut(thresholdValuFound+": racDataGuardHash::"+racDataGuardHash+": targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
		printOut(thresholdValuFound+":End of the getDataGuardStatus():: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());

		return racDataGuardHash;
	}
	
	/**
	 * Same flow as the overload above; only the messages differ.
	 */
	public static Hashtable getDataGuardRACStatus(String thresholdValuFound, String targetHost,
			String targetPort, String targetSid, String dbUser, String dbPswd, boolean encryptInfo, String alertName, Hashtable policyInfo)
	{
		printOut(thresholdValuFound+":Inside the getDataGuardRACStatus():: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
		Connection oraConnection = null;
		
		String alertKey = alertName+":"+targetSid;
		
		// per-alert lock object
		String threadRequestObj = (String)syncHash.get(alertKey);
		
		boolean isCollectData=false;
		
		long stampTime = 0;
		// Nothing cached means collect, with the check inside the lock deciding again.
		if(!racDataGuardHash.containsKey(alertName+":"+targetSid)){
			isCollectData = true;
		}else{
			// check for last query time
			long lastTime = getLastExectionTime(alertName+":"+targetSid);
			long now = System.currentTimeMillis();
			long timeDiff = now - lastTime;
			long maxTime = (long)(0.9*measureCalcPeriod);
			printOut(thresholdValuFound+":lastTime"+lastTime+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":now"+now+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":diff"+timeDiff+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":maxTime"+maxTime+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			if(timeDiff >= maxTime){
				isCollectData = true;
				stampTime = now;
				setLastExectionTime(alertName+":"+targetSid,now);
			}else{
				isCollectData = false;
			}
		}
		
		if(!isCollectData){
			return racDataGuardHash;
		}

		synchronized (threadRequestObj) {
			printOut(thresholdValuFound+":racDataGuardHash"+racDataGuardHash+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			if (!lastTimeHash.containsKey(alertName+":"+targetSid)) setLastExectionTime(alertName+":"+targetSid,System.currentTimeMillis());
			long lastTime = getLastExectionTime(alertName+":"+targetSid);
			long now = System.currentTimeMillis();
			// Same stamp rule as above: collect after 270,000 ms, or when the stored time is still
			// this caller's own stamp.
			if((now - lastTime) >= (long)(0.9*measureCalcPeriod) || (stampTime != 0 && lastTime == stampTime)){
				isCollectData = true;
				setLastExectionTime(alertName+":"+targetSid,now);
			}else{
				isCollectData = false;
			}
			printOut(thresholdValuFound+":isCollectData"+isCollectData+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			
			if(isCollectData){
				String oraReplicationQry = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name, database_role, open_mode from gv$database";
				Statement stmt = null;
				ResultSet rs = null;
				try {
				boolean direct_conn = false;
				boolean oracle_service =false;
				Properties props = new Properties();
				props.put("user",dbUser);
				props.put("password",dbPswd);
				int oraDbVal = 0;
				ArrayList dgDetails = (ArrayList)dgVersionHash.get(alertName+":"+targetSid);
				oraDbVal=((Integer)dgDetails.get(0)).intValue();
				String oraConnectionName = (String)dgDetails.get(1);
				if(oraDbVal >= 12){
					if(((String)dgDetails.get(2)).equalsIgnoreCase("true"))
						oracle_service = true;
				}
					if(oraConnectionName.equalsIgnoreCase("true")){
						direct_conn = true;
					}
					// service connection only for version 12+ with the service flag and no direct connection
					if(oracle_service && !direct_conn){
						// The service form uses targetSid as the service name, with dbPswd as
						// given.
						oraConnection = getOraServiceConn(thresholdValuFound, targetHost, targetPort, targetSid, dbUser, dbPswd, encryptInfo);
					}else{
						oraConnection = getConnection(thresholdValuFound,targetHost, targetPort, targetSid, props, encryptInfo);
					}
					
					if(oraConnection==null){
						if(racDataGuardHash.containsKey(alertName+":"+targetSid)){
							racDataGuardHash.remove(alertName+":"+targetSid);
						}
						logToErrorFile("ERROR: ", alertName+":"+targetSid, " Oracle connection  is null for host "+targetHost);
						return racDataGuardHash;
					}

				try{
					stmt = oraConnection.createStatement();
				}catch(Exception e){
					e.printStackTrace();
					closeConn(oraConnection);
				}
				
				rs = stmt.executeQuery(oraReplicationQry);	
				Hashtable tempHash = new Hashtable();				

				String guard_status="";
				String db_unique_name="";
				String db_role="";
				String open_mode="";
				String db_instanceId="";
				ArrayList hashValueList;
				while(rs.next()){
					db_instanceId = rs.getString(1);
					guard_status = rs.getString(2);
					db_unique_name = rs.getString(3);
					db_role = rs.getString(4);
					open_mode = rs.getString(5);
					
					hashValueList = new ArrayList();
					hashValueList.add(guard_status);
					hashValueList.add(db_unique_name);
					hashValueList.add(db_role);
					hashValueList.add(open_mode);
					
					tempHash.put(db_instanceId, hashValueList);	
				}	

				// The per-instance table replaces the key's previous one in a single put.
				racDataGuardHash.put(alertName+":"+targetSid, tempHash);
				printOut(thresholdValuFound+":racDataGuardHash::"+racDataGuardHash+": targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
				closeRs(rs);
				closeStmt(stmt);
				closeConn(oraConnection);
				
				long lastQueryTime = System.currentTimeMillis();
				setLastExectionTime(alertName+":"+targetSid,lastQueryTime);
				
				}catch(Exception e){
					e.printStackTrace();
					closeRs(rs);
					closeStmt(stmt);
					closeConn(oraConnection);	
				}
			}
		}
			
		printOut(thresholdValuFound+": racDataGuardHash::"+racDataGuardHash+": targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
		printOut(thresholdValuFound+":End of the getDataGuardStatus():: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());

		return racDataGuardHash;
	}

	/**
	 * Service-keyed single-instance status when oracle_service is true, keyed
	 * alertName:serviceName; otherwise it delegates to the SID overload. The gate, lock and
	 * version list rules are the same as in the SID-keyed getDataGuardStatus, and dbPswd is used
	 * as given.
	 */
	public static Hashtable getDataGuardStatus(String thresholdValuFound, String targetHost,
			String targetPort, String targetSid,boolean oracle_service, String serviceName, String dbUser, String dbPswd, boolean encryptInfo, String alertName)
	{
		printOut(thresholdValuFound+":Inside the getDataGuardStatus():: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+" serviceName :"+serviceName+":Current time::"+new Date());
		 Connection oraConnection = null;
		 if(oracle_service){
				String alertKey = alertName+":"+serviceName;
				
				// per-alert lock object
				String threadRequestObj = (String)syncHash.get(alertKey);
				
				boolean isCollectData=false;
				
				long stampTime = 0;
				// No cached entry for the service key: collect.
				if(!dataGuardHash.containsKey(alertName+":"+serviceName)){
					isCollectData = true;
				}else{
				// check for last query time
					long lastTime = getLastExectionTime(alertName+":"+serviceName);
					long now = System.currentTimeMillis();
					// At least 270,000 ms old: stamp the time and remember the stamp for the check
					// inside the lock.
					if((now - lastTime) >= (long)(0.9*measureCalcPeriod)){
						isCollectData = true;
						stampTime = now;
						setLastExectionTime(alertName+":"+serviceName,now);
					}else{
						isCollectData = false;
					}
				}
				
				if(!isCollectData){
					return dataGuardHash;
				}

				// Lock from syncHash for alertName:serviceName, created by the service-path
				// checkDataguardAvailability.
				synchronized (threadRequestObj) {
					printOut(thresholdValuFound+":dataGuardHash"+dataGuardHash+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+" serviceName :"+serviceName+":Current time::"+new Date());
				if (!lastTimeHash.containsKey(alertName+":"+serviceName)) setLastExectionTime(alertName+":"+serviceName,System.currentTimeMillis());
				long lastTime = getLastExectionTime(alertName+":"+serviceName);
				long now = System.currentTimeMillis();
				// Collects after 270,000 ms, or when the stored time is still this caller's own
				// stamp.
				if((now - lastTime) >= (long)(0.9*measureCalcPeriod) || (stampTime != 0 && lastTime == stampTime)){
					isCollectData = true;
					setLastExectionTime(alertName+":"+serviceName,now);
				}else{
					isCollectData = false;
				}
				printOut(thresholdValuFound+":isCollectData"+isCollectData+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
				
				if(isCollectData){
				String oraReplicationQry = "select guard_status,db_unique_name, database_role, open_mode from v$database";
				Statement stmt = null;
				ResultSet rs = null;
				try {
				boolean direct_conn = false;
				boolean service_conn = false;
				Properties props = new Properties();
				props.put("user",dbUser);
				props.put("password",dbPswd);
				int oraDbVal = 0;
				// Version list stored under the service key by the service-path
				// checkDataguardAvailability.
				ArrayList dgDetails = (ArrayList)dgVersionHash.get(alertName+":"+serviceName);
				oraDbVal=((Integer)dgDetails.get(0)).intValue();
				String oraConnectionName = (String)dgDetails.get(1);
				if(oraDbVal >= 12){
					if(((String)dgDetails.get(2)).equalsIgnoreCase("true"))
						service_conn = true;
				}
					if(oraConnectionName.equalsIgnoreCase("true")){
						direct_conn = true;
					}
					// service connection only for version 12+ with the service flag and no direct connection
					if(service_conn && !direct_conn){
						// Service-name connection with serviceName, for a version 12 or later
						// database whose element 2 is "true" and element 1 is not.
						oraConnection = getOraServiceConn(thresholdValuFound, targetHost, targetPort, serviceName, dbUser, dbPswd, encryptInfo);
					}else{
						// Otherwise getConnection tries serviceName as a SID, then as a service
						// name.
						oraConnection = getConnection(thresholdValuFound,targetHost, targetPort, serviceName, props, encryptInfo);
					}
					
					// A failed connection drops this key's cached status.
					if(oraConnection==null){
						if(dataGuardHash.containsKey(alertName+":"+serviceName)){
							dataGuardHash.remove(alertName+":"+serviceName);
						}
						logToErrorFile("ERROR: ", alertName+":"+serviceName, " Oracle connection  is null for host "+targetHost);
						return dataGuardHash;
					}

				try{
					stmt = oraConnection.createStatement();
				}catch(Exception e){
					e.printStackTrace();
					closeConn(oraConnection);
				}
				
				rs = stmt.executeQuery(oraReplicationQry);

				String guard_status="";
				String db_unique_name="";
				String db_role="";
				String open_mode="";
				// v$database has one row, so the list stored is that row's four values.
				while(rs.next()){
					guard_status = rs.getString(1);
					db_unique_name = rs.getString(2);
					db_role = rs.getString(3);
					open_mode = rs.getString(4);
					
					ArrayList al = new ArrayList();
					al.add(guard_status);
					al.add(db_unique_name);
					al.add(db_role);
					al.add(open_mode);
					dataGuardHash.put(alertName+":"+serviceName, al);
					printOut(thresholdValuFound+":dataGuardHash::"+dataGuardHash+": targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
				}	

				closeRs(rs);
				closeStmt(stmt);
				closeConn(oraConnection);
				
				long lastQueryTime = System.currentTimeMillis();
				// Restamped after collection.
				setLastExectionTime(alertName+":"+serviceName,lastQueryTime);
				
				}catch(Exception e){
					e.printStackTrace();
					closeRs(rs);
					closeStmt(stmt);
					closeConn(oraConnection);	
				}
				}
				}
			printOut(thresholdValuFound+": dataGuardHash::"+dataGuardHash+": targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":End of the getDataGuardStatus():: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			return dataGuardHash;
		}
		// SID path: the shared table returned by the SID overload is assigned back to the same
		// field.
		dataGuardHash = getDataGuardStatus(thresholdValuFound,targetHost, targetPort, targetSid, dbUser, dbPswd, encryptInfo, alertName);
	return dataGuardHash;
	}
    
    /**
     * Same as the overload above, keyed configuredDBName:rsi, with m_dbNamePortsMappingHash passed
     * to both connection paths and to the delegated SID overload. dbDGCheckFlag fills the boolean
     * position of the connection getters.
     */
    public static Hashtable getDataGuardStatus(String monitorName, String targetHost, String targetPort, String targetSID, boolean oracleServiceMonitoring, String rsi, String user, String password, boolean dbDGCheckFlag, String configuredDBName, Hashtable m_dbNamePortsMappingHash)  {
        printOut(monitorName + ":Inside the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        Connection con = null;
        Statement m_stmt = null;
        ResultSet rs = null;
        String dgStatus = "";
     
       
        if (oracleServiceMonitoring) {
            String rsiLevelMutex=configuredDBName + ":" + rsi;
            boolean flag = false;
            long stampTime = 0;
        // Collect at most once per measure period (allowing 10% slack); otherwise serve the cached status
        if (!dataGuardHash.containsKey(configuredDBName + ":" + rsi)) {
        // First collection for this key goes ahead with no stamp set.
        flag = true;
        } else {
            long lT = getLastExectionTime(configuredDBName + ":" + rsi);
            long t = System.currentTimeMillis();
            long diff = t - lT;
            long maxTime = ((long)(0.9*measureCalcPeriod));
            // Worked numbers: maxTime is 270,000 ms, so a stored time 280,000 ms old is stamped
            // now and collected.
            if (diff >= maxTime) {
                flag = true;
               stampTime = t;
               setLastExectionTime(configuredDBName + ":" + rsi, t);
            }
        }
     
        if (flag == false) {
        return dataGuardHash;
        }
          // A null lock, meaning no checkDataguardAvailability run for configuredDBName:rsi, makes
          // this synchronized throw NullPointerException.
          synchronized ((String)syncHash.get(rsiLevelMutex)) {
        
        printOut(monitorName + ":dataGuardHash" + dataGuardHash + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
 
        boolean isCollectData = true;
        if (!lastTimeHash.containsKey(configuredDBName + ":" + rsi)) setLastExectionTime(configuredDBName + ":" + rsi, System.currentTimeMillis());
        long lastT = getLastExectionTime(configuredDBName + ":" + rsi);
        long now = System.currentTimeMillis();
        long diff = now - lastT;
        long maxTime = ((long)(0.9*measureCalcPeriod));
        printOut(monitorName + ":lastTime" + lastT + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        printOut(monitorName + ":now" + now + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        printOut(monitorName + ":diff" + diff + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        printOut(monitorName + ":measureCalcPeriod" + measureCalcPeriod + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        printOut(monitorName + ":maxTime" + maxTime + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        // Collects after 270,000 ms, or when the stored time is still this caller's own stamp.
        if (diff >= maxTime || (stampTime != 0 && lastT == stampTime)) {
        isCollectData = true;
        setLastExectionTime(configuredDBName + ":" + rsi, now);
        } else {
        isCollectData = false;
        }
      
        printOut(monitorName + ":isCollectData" + isCollectData + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + ":Current time::" + new Date());
        if (isCollectData) {
               
            try
            {             
                    int i = 0;
                    int l = 0;
                    int oracleVersion = 0;
                    boolean asmSecondaryDBFlag = false;
                    boolean unableToAccessMasterDB = false;
                    Properties connProps = new Properties();
                    connProps.put("user", user);
                    connProps.put("password", password);
                    ArrayList dbDetails = (ArrayList)dgVersionHash.get(configuredDBName + ":" + rsi);
                    // Element 0 is the major version; elements 1 and 2 are read as the same flags
                    // the other readers use.
                    oracleVersion = ((Integer)dbDetails.get(0)).intValue();
                    String dgChecked = (String)dbDetails.get(1);
                    if (oracleVersion >= 12) {
                        i = 1;
                        String masterDBChecked = (String)dbDetails.get(2);
                        if (masterDBChecked.equalsIgnoreCase("true")) {
                            asmSecondaryDBFlag = true;
                        }
                    }
                    if (dgChecked.equalsIgnoreCase("true")) {
                        l = 1;
                    }
                    // Service connection only when element 2 is "true" (version 12 or later) and
                    // element 1 is not.
                    if (asmSecondaryDBFlag && (l == 0)) {
                        con = getOraServiceConn(monitorName, targetHost, targetPort, rsi, user, password, dbDGCheckFlag, m_dbNamePortsMappingHash);
                    } else {
                        con = getConnection(monitorName, targetHost, targetPort, rsi, connProps, dbDGCheckFlag, m_dbNamePortsMappingHash);
                    }
                    // No connection removes the cached status for the key.
                    if (con == null) {
                        if (dataGuardHash.containsKey(configuredDBName + ":" + rsi)) {
                            dataGuardHash.remove(configuredDBName + ":" + rsi);
                        }
                        logToErrorFile("ERROR: ", configuredDBName + ":" + rsi, " Oracle connection  is null for host " + targetHost);
                        return dataGuardHash;
                    }
                    try {
                        m_stmt = con.createStatement();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        closeConn(con);
                    }
                
                    String sql = "select guard_status,db_unique_name, database_role, open_mode from v$database";
                    rs = m_stmt.executeQuery(sql);
                    while (rs.next()) {
                        String  asmSecondaryStatus = rs.getString(1);
                        String dbName = rs.getString(2);
                        String dbRole = rs.getString(3);
                        String openMode = rs.getString(4);
                        ArrayList values = new ArrayList();
                        values.add(asmSecondaryStatus);
                        values.add(dbName);
                        values.add(dbRole);
                        values.add(openMode);
                    
                   
                        // The single row from v$database becomes the key's four-element list.
                        dataGuardHash.put(configuredDBName + ":" + rsi, values);
                        printOut(monitorName + ":dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + ":Current time::" + new Date());
                    }
                      closeRs(rs);
                    closeStmt(m_stmt);
                    closeConn(con);
                     long endTime = System.currentTimeMillis();
                     // Restamped with the end time of collection.
                     setLastExectionTime(configuredDBName+":"+rsi,endTime);
              
            } catch (Exception e) {
                 e.printStackTrace();
                  closeRs(rs);
                  closeStmt(m_stmt);
                  closeConn(con);
            }
            }
          }
        printOut(monitorName + ": dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + ":Current time::" + new Date());
        printOut(monitorName + ":End of the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + ":Current time::" + new Date());
        return dataGuardHash;
        } else {
        // SID path: delegates to the SID overload that takes monParams, which returns the same
        // shared table.
        dataGuardHash = getDataGuardStatus(monitorName, targetHost, targetPort, targetSID, user, password, dbDGCheckFlag, configuredDBName, m_dbNamePortsMappingHash);
        }
       
        return dataGuardHash;
        }
    
    
    
    
    
    
    /**
     * Wraps a method name for messages; for example "run" becomes "[ run ] :".
     */
    protected static String methodNameTemplate(String methodName)
    {
      return "[ " + methodName + " ] :";
    }
  
    /**
     * Writes s to the debug log file through printOut(s, true) and then to standard output, with a
     * timestamp and the DEBUG label. The padding test compares the constant "Exception" with other
     * constants, so it always picks four spaces.
     */
    public static void printOut(String s)
    {
      printOut(s, true);
      System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] " + " : [ " + "ConnectionManager" + " ] : [ " + "DEBUG" + (("Exception".equals("ERROR")) || ("Exception".equals("INFO")) || ("Exception".equals("WARNING")) || ("Exception".equals("FINE")) ? "   " : "    ") + " ] : >> " + s);
    }
  
    /**
     * Writes only when debugLogSizeLimitInMB is positive. debugLogToFile then keeps only lines
     * whose text after the last ">>" starts with "Ora".
     */
    public static void printOut(String s, boolean b)
    {
      if (debugLogSizeLimitInMB > 0.0D) {
        debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] :  [ " + "ConnectionManager" + " ] : [ " + "DEBUG" + (("Exception".equals("ERROR")) || ("Exception".equals("INFO")) || ("Exception".equals("WARNING")) || ("Exception".equals("FINE")) ? "   " : "    ") + " ] : >> " + s, debugLogSizeLimitInMB);
      }
    }
  
    /**
     * Sends one message to three places: standard output, the agent error file through
     * logToErrorFile with type "ERROR : ", and the debug log when its limit is positive.
     */
    public static void putErrorMessageToLogfile(String infoMessage)
    {
      System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + "ConnectionManager" + " ] : [ " + "ERROR    " + " ] : >> " + infoMessage);
      // The agent error file receives every error message, with no filtering.
      logToErrorFile("ERROR : ", "ConnectionManager", infoMessage);
      if (debugLogSizeLimitInMB > 0.0D) {
        debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + "ConnectionManager" + " ] : [ " + "ERROR    " + " ] : >> " + infoMessage, debugLogSizeLimitInMB);
      }
    }
  
    /**
     * Info counterpart: standard output, the agent error file with type "INFO : ", and the debug
     * log if enabled.
     */
    public static void putInfoMessageToLogfile(String infoMessage)
    {
      System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  [ " + "ConnectionManager" + " ] : [ " + "INFO     " + " ] : >> " + infoMessage);
      logToErrorFile("INFO : ", "ConnectionManager", infoMessage);
      if (debugLogSizeLimitInMB > 0.0D) {
        debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + "ConnectionManager" + " ] : [ " + "INFO     " + " ] : >> " + infoMessage, debugLogSizeLimitInMB);
      }
    }
  
    /**
     * Warning counterpart, with type "WARNING : " in the agent error file.
     */
    public static void putWarningMessageToLogfile(String infoMessage)
    {
      System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + "ConnectionManager" + " ] : [ " + "WARNING  " + " ] : >> " + infoMessage);
      logToErrorFile("WARNING : ", "ConnectionManager", infoMessage);
      if (debugLogSizeLimitInMB > 0.0D) {
        debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + "ConnectionManager" + " ] : [ " + "WARNING  " + " ] : >> " + infoMessage, debugLogSizeLimitInMB);
      }
    }
  
    /**
     * Appends ex's full stack trace to "[StackTrace] :" + preMessage + " :" and logs the result as
     * an error. debugLogToFile looks for that marker, so the trace reaches the debug file only
     * when preMessage starts with "Ora". If rendering the trace fails, ex.toString() is used
     * instead.
     */
    public static void printOutStackTrace(String preMessage, Exception ex)
    {
      String newMessage = "[StackTrace] :" + preMessage + " :";
      PrintWriter pw = null;
      try
      {
        StringWriter sw = null;
        sw = new StringWriter();
        pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        newMessage = newMessage + sw.toString();
        pw.close();
      }
      catch (Exception e)
      {
        newMessage = newMessage + ex.toString();
      }
      // The combined text goes through putErrorMessageToLogfile, so a trace also reaches standard
      // output and the agent error file.
      putErrorMessageToLogfile(newMessage);
    }
   
  
    /**
     * Appends errorString to the debug log when its message part starts with "Ora". The message
     * part is the text after the last "[StackTrace] :" marker when one is present, otherwise the
     * text starting three characters after the last ">>". For example, ">> [ time ] : ... : >>
     * Oracle down" gives "Oracle down", which is written, while "... : >> Connection ok" is
     * skipped. The method is synchronized on the class, so rollover and appends do not interleave.
     */
    public static synchronized void debugLogToFile(String errorString, double fileLimit)
    {
      try
      {
        PrintWriter pw = null;
        int fileNum = 0;
       
        String exceptionStr = "";
        int excepStPos = errorString.indexOf("[StackTrace] :");
        if(excepStPos>-1)
        {
          int lstPos = errorString.lastIndexOf("[StackTrace] :");
          // Text after the last marker: for a trace, this is preMessage followed by the stack.
          exceptionStr = lstPos > -1 ? errorString.substring(lstPos + "[StackTrace] :".length()) : "";
        }
        else
        {               
          int lstPos = errorString.lastIndexOf(">>");
          // lstPos + 3 skips ">> ", the two marker characters and the space after them.
          exceptionStr = lstPos > -1 ? errorString.substring(lstPos + 3) : "";
        }
        
        File fileO = null;
        // Only Oracle-related messages go to the debug log; the log rolls over to ".1" at the size limit
        if ((exceptionStr != null) && (exceptionStr.startsWith("Ora"))) {
          String fileName = DEBUG_LOG_LOCATION;
          
          File oldFile = new File(fileName);
          // Rollover: once the file reaches fileLimit bytes (5,242,880 by default), any older ".1"
          // file is deleted and the current file is renamed to ".1"; a fresh file then starts, so
          // at most two files exist.
          if ((oldFile.exists()) && (oldFile.length() >= fileLimit))
          {
            String fileRenameString = "";
          
            
              fileRenameString = fileName + ".1";
                          
              File newFile = new File(fileRenameString);
           
            if (newFile.exists()) {
              newFile.delete();
            }
            EgInstallInfo.fileRename(fileName, fileRenameString);
          }
          try
          {
            // Opened in append mode; an open failure drops this one line and returns without an
            // error.
            pw = new PrintWriter(new FileWriter(fileName, true));
          }
          catch (Exception ex0)
          {
            if (pw != null) {
              pw.close();
            }
            fileO = null;
            return;
          }
          pw.println(errorString);
          pw.close();
        }
      }
      catch (Exception ex)
      {
        // The message built here contains no ">>" and no marker, so the filter above rejects it
        // and this recursion ends after one call.
        debugLogToFile("[debugLogToFile] : " + "Exception is : " + ex.toString(), fileLimit);
      }
    }
}
