package unnamed;

import com.eg.IPV6Helper;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Static helpers that open JDBC connections on a separate thread with a time limit, log failures
 * to the agent error file, and query Oracle for its home directory and version details.
 */
public  class ConnectionManager {
   
	/**
	 * The connection is opened on a DBConnectionThread and waited on for a fixed 120000 ms (two
	 * minutes), not a caller-supplied timeout. Returns null on any failure, so callers must check
	 * for null.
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
            // A recorded exception wins over whatever connection the thread set. The method
            // returns null even if a Connection object was assigned.
            if (con_thread.excpn != null) {

                System.out.println("Error  while getting connection for " + egTestName + "Test..." + con_thread.excpn.getMessage() + "   URL  is " + url);
                logToErrorFile("ERROR", egTestName, "Error while getting connection  URL is::" + url + " Exception" + con_thread.excpn.getMessage().toString());

                long t2 = System.currentTimeMillis();
                long diff = t2 - t1;
                // 1000 * 60 = 60000 ms. An attempt that fails only after a minute or more is
                // logged a second time as "stuck".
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
	 * timeout is in seconds and is multiplied by 1000 for runThread. For example, 30 gives a wait
	 * of 30000 ms. Returns null on failure.
	 */
	public static Connection newConnection(String egTestName, String driver, String url, Properties prop, boolean bSinglePassDataGen, int timeout){
        DBConnectionThread con_thread = null;
        Connection conn = null;
        long t1 = System.currentTimeMillis();
        try {
            con_thread = new DBConnectionThread(egTestName, driver, url, prop, bSinglePassDataGen, timeout);
            runThread(con_thread, "ConnectionManager", timeout*1000);
            conn = con_thread.connection;
            if (con_thread.excpn != null) {
                // The end time is printed so a failed attempt can be matched against its start in
                // the console output.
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
	
/**
 * Same as the timeout overload, but the thread is built with SSL enabled and the given SSL
 * properties. The thread is also named "ConnectionManager_withSSL" so SSL attempts can be told
 * apart.
 */
public static Connection newConnection(String egTestName, String driver, String url, Properties prop, boolean bSinglePassDataGen,int timeout, Hashtable sslprops){
    DBConnectionThread con_thread = null;
    Connection conn = null;
    long t1 = System.currentTimeMillis();
    boolean withSSL=true;
    try {
        con_thread = new DBConnectionThread(egTestName, driver, url, prop, bSinglePassDataGen, timeout,withSSL, sslprops);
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
        // Like newConnection, but an exception thrown here is swallowed without logging and null
        // is returned. Only an exception recorded by the thread is logged.
        DBConnectionThread con_thread = null;
        Connection conn = null;
        long t1 = System.currentTimeMillis();
        try {
            con_thread = new DBConnectionThread(egTestName, driver, url, prop, bSinglePassDataGen, timeout);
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
            return null;
        }
    }
    
/**
 * SSL variant of checkConnection. The same silent null applies when an exception is thrown here.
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
        return null;
    }
}

    /**
     * Synchronized so that concurrent callers append whole lines to the shared error file one at a
     * time.
     */
    private static synchronized void logToErrorFile(String logType, String egTestName, String errMsg) {
        String agentHome = "agent";
        com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
        // EgConfigInfo is built before EgConfigInfo.egAgentErrorFile is read below. Keep this
        // order.
        new EgConfigInfo(agentHome);
        // A null message writes nothing.
        if (errMsg == null) {
            return;
        }
        String dateStamp = dateInfo.egetDate();
        PrintWriter printer = null;
        try {
            // The second argument true opens the file in append mode, so earlier entries are kept.
            printer = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile, true));
        } catch (Exception e) {
            System.err.println("Cannot open log file(ConnectionManager) ");
            return;
        }

        // Line format is "<date> <type> <test>: <message>".
        String txt = dateStamp + " " + logType + " " + egTestName + ": " + errMsg;
        printer.println(new String(txt));
        printer.close();
    }
    
    
	public static Connection getOraClstrConn(String egTestName, String hostName, String portName, String sid, boolean useServiceName, String serviceName, Properties prop, boolean bSinglePassDataGen){
		Connection conn = null;
		String newURL = "";
		// The host is passed through IPV6Helper before it is placed in the URL.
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
	 * SSL variant of getOraClstrConn. The URL rules are the same.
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
	
	/**
	 * Returns the Oracle home path, or "" if there is no connection, the version is below 9,
	 * nothing matches, or any query fails. The connection is always closed before returning.
	 */
	public static String getOracleHome(String egTestName, String targetHost, String targetPort, String SID, String uID, String pwd, boolean bSinglePassDataGen){
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String oracleHome = "";
		int version = 11;
		String oraVersionQry = "select version from v\u0024instance";
		String oraHomeQry = "";   
		conn = ConnectionManager.getConnection(egTestName, targetHost, targetPort, SID, uID, pwd, bSinglePassDataGen);
		if (conn!=null){
			try{
				stmt = conn.createStatement();
				try{
					rs = stmt.executeQuery(oraVersionQry);
				}
				catch(Exception e){
					e.printStackTrace();
					// If the version query fails, the version stays 11. The pre-12 library-path
					// lookup below is then used.
					version = 11;
					printOutStackTrace(egTestName + ":Inside the getOracleHome() Exception while executing for version query for targetHost :: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID,e);
				}
				String versionStr = "";
				if(rs!=null && rs.next()){
					versionStr = rs.getString("version");
					// Keeps only the major number. For example, "19.3.0.0.0" becomes "19", which
					// parses to 19.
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
				// Versions below 9 get no lookup and an empty home.
				if(version>=9){
					if(version>=12){
						// From version 12 onward the server reports its home directly. The last
						// returned row wins.
						oraHomeQry = "select SYS_CONTEXT ('USERENV','ORACLE_HOME') from dual";
						System.out.println(egTestName+":oraHomeQry::"+oraHomeQry);
						rs = stmt.executeQuery(oraHomeQry);
						while((rs!=null) && (rs.next())){
							oracleHome = rs.getString(1);
						}
					}
					else{
						// Before version 12 the home is derived from the file path of a known
						// library, taken from dba_libraries.
						oraHomeQry = "select FILE_SPEC from dba_libraries where library_name='DBMS_SUMADV_LIB'";
						System.out.println(egTestName+":oraHomeQry::"+oraHomeQry);
						rs = stmt.executeQuery(oraHomeQry);
						while((rs!=null) && (rs.next())){
							String chk = rs.getString(1);
							// A null or blank path ends the scan. Any home found from an earlier
							// row is kept.
							if(chk == null || chk.trim().length()==0)
								break;
							// search case-insensitively but keep the original path's case
							String lowerChk = chk.toLowerCase();
							int rrr=0;
							int intr = lowerChk.indexOf("/lib/");
							if(intr<0)
								intr = lowerChk.indexOf("\\lib\\");
							// rrr holds the position of the lib directory, and intr is reused for
							// the bin directory. A lib match is preferred over a bin match. For
							// example, "/u01/app/ora/lib/x.so" gives "/u01/app/ora".
							rrr = intr;
							intr = lowerChk.indexOf("\\bin\\");
							if(intr<0)
								intr = lowerChk.indexOf("/bin/");
							// If neither separator form matches, oracleHome keeps its previous
							// value.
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
	 * SSL variant of getOracleHome. The version and path rules are the same, but a failed version
	 * query is only printed, not passed to printOutStackTrace.
	 */
	public static String getOracleHome(String egTestName, String targetHost, String targetPort, String SID, String uID, String pwd, boolean bSinglePassDataGen, Hashtable sslprops){
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String oracleHome = "";
		int version = 11;
		String oraVersionQry = "select version from v\u0024instance";
		String oraHomeQry = "";   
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
     * Returns a list of [Integer major version, rootCDROracleVer, isCDBOraVer], where the last two
     * are the strings "true" or "false". The list is empty if no connection can be made. If an
     * exception occurs after the version entry is added, the list holds only that entry.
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
        // The first attempt uses SID syntax (host:port:SID).
        String newURL = "jdbc:oracle:thin:@" + targetHost + ":" + targetPort + ":" + SID;
        prop.put("user", uID);
        prop.put("password", pwd); 
        String driverName = "oracle.jdbc.driver.OracleDriver";
        System.out.println(egTestName+":Inside the checkOracleVersion() Before checkconnection()1:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
        conn = checkConnection(driverName, newURL, prop, egTestName);
        System.out.println(egTestName+":Inside the checkOracleVersion() After checkconnection()1:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
        if (conn == null) {
            // retry with the SID treated as a service name
            newURL = "jdbc:oracle:thin:@" + targetHost + ":" + targetPort + "/" + SID;
            System.out.println(egTestName+":Inside the checkOracleVersion() Before checkconnection()2:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
            conn = checkConnection(driverName, newURL, prop, egTestName);
            System.out.println(egTestName+":Inside the checkOracleVersion() After checkconnection()2:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+SID+":Current time::"+new Date());
        }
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
            // The version is added first, so index 0 is always the Integer when the list is not
            // empty.
            oracleVerList.add(new Integer(version));
            closeRs(rs);
            rs=null;
            // Below version 12, both flags stay "false".
            if(version>=12){
                rs = stmt.executeQuery("select cdb from v\u0024database");    
                // The value from the last row decides isCDBOraVer.
                while (rs.next()) {    
                    if (rs.getString(1).trim().equalsIgnoreCase("yes")){
                        isCDBOraVer = "true";
                    }else{
                        isCDBOraVer = "false";
                    }                                  
                }
                rs=null;
                if(isCDBOraVer.equalsIgnoreCase("true")){
                    rs = stmt.executeQuery(pdbCheckQry);
                    while((rs!=null) && (rs.next())){
                        // rootCDROracleVer is "true" as soon as a container named cdb$root is
                        // found, and the scan stops there.
                        if(rs.getString(1).trim().equalsIgnoreCase("cdb$root")){
                            rootCDROracleVer = "true";
                            break;
                        }else{                                        
                            rootCDROracleVer = "false";
                        }
                    }
                }
            }
            // rootCDROracleVer is added before isCDBOraVer. Callers read these flags by position,
            // so keep this order.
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


}
