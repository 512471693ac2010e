package unnamed;

import com.eg.IPV6Helper;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Static helpers for probing Oracle targets. All state is static and shared across callers, keyed
 * by "reportingName:sid" strings such as "mg1:ORCL".
 */
public class ConnectionManager  {

    /** This hash contains the Data Guard status values for each reportingName:sid key */
    private static Hashtable dataGuardHash = new Hashtable();
    /** This is data collection interval in milliseconds */
    private static long measureCalcPeriod = 5 * 60000;
    /** This hash contains a major version, containerRoot and isCdb values for each reportingName:sid key */
    private static Hashtable dgVersionHash = new Hashtable();
    /** This hash contains a synchronization object for each reportingName:sid key */
    private static HashMap syncHash = new HashMap();

    /**
     * Returns a list laid out as [Integer majorVersion, String containerRoot, String isCdb], with
     * the two flags as "true"/"false". It returns an empty list when no connection can be opened.
     * If an exception escapes after the version is added, the list may hold only the version.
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
            // Default used when the version query fails or its result cannot be parsed.
            majorVersion = 11;
        String versionQry = "select version from v$instance";
        String containerQry = "select name from V$CONTAINERS order by con_id";
        String localTargetHost = IPV6Helper.getValidIPAddress(targetHost);
        // The first attempt uses the SID form host:port:sid. The service-name form host:port/sid
        // is tried only if this one yields no connection.
        String testurl = "jdbc:oracle:thin:@" + localTargetHost + ":" + targetPort + ":" + targetSid;
        prop.put("user", tmpuser);
        prop.put("password", tmppass);
        System.out.println(sn+":Inside the checkOracleVersion() Before checkconnection()1:: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
        // The SID-form attempt returns null quietly, because its URL has no "/". Only the
        // service-form attempt below logs and pauses on failure.
        connection = ConnectionManager.checkConnection("oracle.jdbc.driver.OracleDriver", testurl, prop, sn,dbConnectionMeasureNames);
        System.out.println(sn+":Inside the checkOracleVersion() After checkconnection()1:: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
        if (connection == null) {
            // Same host and port, but the target is treated as a service name.
            testurl = "jdbc:oracle:thin:@" + localTargetHost + ":" + targetPort + "/" + targetSid;
            System.out.println(sn+":Inside the checkOracleVersion() Before checkconnection()2:: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
            connection = ConnectionManager.checkConnection("oracle.jdbc.driver.OracleDriver", testurl, prop, sn,dbConnectionMeasureNames);
            System.out.println(sn+":Inside the checkOracleVersion() After checkconnection()2:: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
        }
        // Both URL forms failed. The empty list tells the caller that nothing is known about the
        // target.
        if (connection == null) {
            printOut(sn + ":Inside the checkOracleVersion() Connection is null for targetHost :: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
            ConnectionManager.putErrorMessageToLogfile(sn + ":Inside the checkOracleVersion() Connection is null for targetHost :: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
            return oraVersion;
        }
        try {
            stmt = connection.createStatement();
            // A failed version query is not fatal. resultSet stays null, so majorVersion keeps its
            // fallback of 11.
            try {
                resultSet = stmt.executeQuery(versionQry);
            } catch (Exception e) {
                e.printStackTrace();
                majorVersion =11; //fall back to 11g version
                ConnectionManager.printOutStackTrace(sn + ":Inside the checkOracleVersion() Exception while executing for version query for targetHost :: targetHost:"+localTargetHost+" Port :"+targetPort+" SID :"+targetSid, e);
            }
            if (resultSet != null && resultSet.next()) {
                String version = resultSet.getString("version");
                // Keeps the text before the first dot, e.g. "19.3.0.0.0" gives "19". A version
                // without a dot makes substring throw. That exception is caught by the outer
                // handler, before anything is added to the list.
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
            // The version is always element 0, added before the container checks so it is present
            // even if those queries fail.
            oraVersion.add(new Integer(majorVersion));
            closeRs(resultSet);
            resultSet =null;

            // CDB and container information is queried only from 12 onwards. For older versions
            // both flags stay "false".
            if (majorVersion >= 12) {
                resultSet = stmt.executeQuery("select cdb from v$database");
                while (resultSet.next()) {
                   // The cdb column holds YES or NO. Trimming and a case-insensitive match keep
                   // padded or lower-case values working.
                   if(resultSet.getString(1).trim().equalsIgnoreCase("yes"))
                       isCdb = "true";
                   else
                        isCdb = "false";
                }
                resultSet =null;
                // V$CONTAINERS is read only for a container database. containerRoot becomes "true"
                // only if CDB$ROOT is visible from this session.
                if (isCdb.equalsIgnoreCase("true")) {
                    resultSet = stmt.executeQuery(containerQry);
                    while (resultSet != null && resultSet.next()) {
                        if(resultSet.getString(1).trim().equalsIgnoreCase("cdb$root")) {
                            containerRoot = "true";
                            break;
                        } else
                            containerRoot = "false";
                    }
                }
            }
            // Order matters to readers of this list: containerRoot is index 1 and isCdb is index
            // 2.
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
         * Uses a 60-second default timeout. Returns null on any failure.
         */
        private static Connection checkConnection(String driver, String url,Properties prop, String dbName){
                Connection conn = null;
                int timeout = 60;
                conn = checkConnection(driver,url,prop,timeout,dbName);
                return conn;
        }

    /**
     * Same as the overload above, but passes dbConnectionMeasureNames through to the connection
     * thread.
     */
    private static Connection checkConnection(String driver, String url,Properties prop, String dbName,Hashtable dbConnectionMeasureNames){
                Connection conn = null;
                int timeout = 60;
                conn = checkConnection(driver,url,prop,timeout,dbName,dbConnectionMeasureNames);
                return conn;
        }

    /**
     * Opens the connection on a DBConnectionThread and waits up to timeout seconds, e.g. 60 gives
     * 60000 ms. Returns null whenever the thread reports an exception or anything here throws.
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
                      // Only URLs containing "/" (the service form, tried last) are logged in
                      // detail and followed by a 10-second pause. SID-form failures return null at
                      // once so the caller can fall back without delay.
                      if ((url.indexOf("/") > -1)) {
                        printOut( dbName + ":endtime:"+ new Date());
                        printOutStackTrace( dbName+ " Error while getting connection  URL is::"+url +" Exception::", dbct.excpn);
                        long tnow = System.currentTimeMillis();
                        // current_time is taken on entry, so this measures how long this single
                        // attempt took. The "stuck" entry goes to the error log only when that
                        // time reached 60 seconds.
                        if ((tnow - current_time) >= 60000) {
                          System.out.println(dbName + "  test got stuck while getting connection...");
                        putErrorMessageToLogfile(" got stuck while getting connection...  URL is::"+url +" Exception::"+( dbct.excpn.getMessage().toString()));
                           current_time = tnow;
                        }

                        try {
                          // The pause delays the return of null by 10 seconds after a service-form
                          // failure.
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
     * Identical to the five-argument variant, except that the thread is built with the extra flag
     * and dbConnectionMeasureNames.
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
 * Uses a 60-second default timeout. Unlike checkConnection, it never pauses and logs only a single
 * line.
 */
private static Connection checkOracleConnection(String driver, String url,Properties prop, String dbName){
      Connection conn = null;
      int timeout = 60;
      conn = checkOracleConnection(driver,url,prop,timeout,dbName);
      return conn;
        }

private static Connection checkOracleConnection(String driver, String url,Properties prop, String dbName,Hashtable dbConnectionMeasureNames){
      Connection conn = null;
      int timeout = 60;
      conn = checkOracleConnection(driver,url,prop,timeout,dbName,dbConnectionMeasureNames);
      return conn;
        }


        /**
         * Returns the connection, or null on any failure. An exception raised here is swallowed
         * without logging.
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
     * Variant that passes the extra flag and dbConnectionMeasureNames to the connection thread.
     * Any failure gives null.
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
         * Returns the shared dataGuardHash: key "reportingName:sid", value [guard_status,
         * db_unique_name, database_role, open_mode]. The whole table is returned, not just this
         * key's entry.
         */
        public static Hashtable getDataGuardStatus(String sn, String trgt_host, String trgt_port, String trgt_sid, String trgt_user, String trgt_pass,boolean disableMeasure,String mgValue) {
          System.out.println(sn+":Inside the getDataGuardStatus():: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          String measure_type = ""; // measure type
          boolean isCollectData = true;
          long now=0l;
          // One lock object per target, looked up from syncHash, so that only one caller at a time
          // queries the same reportingName:sid.
          String syncObjkey=mgValue+":"+trgt_sid;
          String syncObj=(String)syncHash.get(syncObjkey);
          /* check if measure time colection period has come*/
          if (!dataGuardHash.containsKey(mgValue + ":" + trgt_sid)) {
          isCollectData = true;
        } else {
          // For a key already cached, Oracle is queried again only after 270000 ms (0.9 of the
          // period). Until then the cached table is returned unchanged.
          long lastTime = ConnectionManager.getLastExectionTime(mgValue + ":" + trgt_sid);
          now = System.currentTimeMillis();
          if ( (now - lastTime) >= (long) (.9*measureCalcPeriod)) {
            isCollectData = true;
            // The time is recorded before querying, so concurrent callers within the window get
            // the cached data.
            ConnectionManager.setLastExectionTime(mgValue + ":" + trgt_sid, now); //update last collection time
          } else
            isCollectData = false;
        }

        //we don't need to collect data from oracle - returning a list of already pulled is enough
        if (!isCollectData)
          return dataGuardHash;
          synchronized(syncObj){
          System.out.println(sn +":dataGuardHash"+dataGuardHash+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          ConnectionManager.setLastExectionTime(mgValue + ":" + trgt_sid,System.currentTimeMillis());
          long lastDgTime = ConnectionManager.getLastExectionTime(mgValue + ":" + trgt_sid);
          long nowDgtime = System.currentTimeMillis();
          long diffDgtime =  nowDgtime-lastDgTime;
          long maxTimeDg = (long)(.9*measureCalcPeriod);
          System.out.println(sn+":lastTime"+lastDgTime+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          System.out.println(sn+":now"+nowDgtime+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          System.out.println(sn+":diff"+diffDgtime+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          System.out.println(sn+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());
          System.out.println(sn+":maxTime"+maxTimeDg+" :: targetHost:"+trgt_host+"  reportingName :"+mgValue+" Port :"+trgt_port+" SID :"+trgt_sid+":Current time::"+new Date());

          if(diffDgtime >=(long)(.9*measureCalcPeriod) ){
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
          // Reads the version list kept for this target in dgVersionHash. Element 0 is the major
          // version.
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

                    // Chooses the service-style connection helper when isDbNode is set and is_10
                    // is not. Otherwise the plain getConnection path is used.
                    if (isDbNode && !is_10) {
                        connection = ConnectionManager.getOraServiceConn(sn, trgt_host, trgt_port, trgt_sid, trgt_user, trgt_pass, disableMeasure);
                    }else
                      {
             connection = ConnectionManager.getConnection(sn,trgt_host,trgt_port,trgt_sid, prop,disableMeasure);
           }
          // When no connection is available, the stale entry for this target is dropped. Readers
          // then see no Data Guard status instead of an old one.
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
          // v$database returns one row, so this stores exactly one four-element list per target,
          // replacing any previous value.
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
          // Records the completion time, so the next collection is measured from the end of this
          // query.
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
}
