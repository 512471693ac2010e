package unnamed;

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

public class ConnectionManager {
    
    
    
    /**
     * This is a shared cache keyed by configuredDBName + ":" + rsi. Each value is a four-element
     * list: guard_status, db_unique_name, database_role, open_mode. Callers always receive this
     * whole table, not a single entry.
     */
    private static Hashtable dataGuardHash = new Hashtable();
    private static long measureCalcPeriod = 300000L;
    /**
     * Keyed like dataGuardHash. Each value is a list: index 0 is an Integer version, index 1 is a
     * "true"/"false" string, and index 2 is another "true"/"false" string that is read only when
     * the version is 12 or higher.
     */
    private static Hashtable dgVersionHash = new Hashtable();
    /**
     * Maps each configuredDBName + ":" + rsi key to the String object used as that key's lock.
     */
    private static HashMap syncHash=new HashMap();
    
    private static String DEBUG_LOG_LOCATION = EgInstallInfo.getInstallDir() + "/agent/logs/" + "ConnectionManager" + "_OracleDBLog";
    private static final SimpleDateFormat MY_SDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
    /**
     * The name says MB but the value is in bytes: 1048576 * 5 = 5,242,880, about 5 MB. It is
     * compared directly with File.length(). A value of 0 or less turns off all debug-file output.
     */
    private static double debugLogSizeLimitInMB = 1048576 * 5;
    
    public static Hashtable getDataGuardStatus(String monitorName, String targetHost, String targetPort, String targetSID, boolean oracleServiceMonitoring, String rsi, String user, String password, boolean dbDGCheckFlag, String configuredDBName, Hashtable m_dbNamePortsMappingHash)  {
        printOut(monitorName + ":Inside the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        Connection con = null;
        Statement m_stmt = null;
        ResultSet rs = null;
        String dgStatus = "";
     
       
        if (oracleServiceMonitoring) {
            String rsiLevelMutex=configuredDBName + ":" + rsi;
            boolean flag = false;
        // Collect at most once per measure period (allowing 10% slack); otherwise serve the cached status
        if (!dataGuardHash.containsKey(configuredDBName + ":" + rsi)) {
        flag = true;
        } else {
            long lT = getLastExectionTime(configuredDBName + ":" + rsi);
            long t = System.currentTimeMillis();
            long diff = t - lT;
            // The threshold is 90% of the period: 0.9 * 300000 = 270000 ms, or 4.5 minutes. A poll
            // that arrives slightly early still triggers a collection.
            long maxTime = ((long)(0.9*measureCalcPeriod));
            if (diff >= maxTime) {
                flag = true;
               // The timestamp is stamped before taking the lock. Other threads arriving right
               // after this one see a fresh time and return the cached table instead of queueing
               // for a second query.
               setLastExectionTime(configuredDBName + ":" + rsi, t);
            }
        }
     
        if (flag == false) {
        return dataGuardHash;
        }
          // The lock is the String held in syncHash for this DB/service pair. Threads for the same
          // pair serialize here, while different pairs run concurrently.
          synchronized ((String)syncHash.get(rsiLevelMutex)) {
        
        printOut(monitorName + ":dataGuardHash" + dataGuardHash + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
 
        boolean isCollectData = true;
        setLastExectionTime(configuredDBName + ":" + rsi, System.currentTimeMillis());
        long lastT = getLastExectionTime(configuredDBName + ":" + rsi);
        long now = System.currentTimeMillis();
        long diff = now - lastT;
        long maxTime = ((long)(0.9*measureCalcPeriod));
        printOut(monitorName + ":lastTime" + lastT + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        printOut(monitorName + ":now" + now + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        printOut(monitorName + ":diff" + diff + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        printOut(monitorName + ":measureCalcPeriod" + measureCalcPeriod + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        printOut(monitorName + ":maxTime" + maxTime + " :: targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + " serviceName :" + rsi + ":Current time::" + new Date());
        if (diff >= maxTime) {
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
                    // The element types and order come from the dgVersionHash layout described at
                    // its declaration.
                    ArrayList dbDetails = (ArrayList)dgVersionHash.get(configuredDBName + ":" + rsi);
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
                    // The service-based connection is used only when the index-2 flag is "true"
                    // and the index-1 flag is not "true". Every other combination goes through
                    // getConnection with the user and password properties.
                    if (asmSecondaryDBFlag && (l == 0)) {
                        con = getOraServiceConn(monitorName, targetHost, targetPort, rsi, user, password, dbDGCheckFlag, m_dbNamePortsMappingHash);
                    } else {
                        con = getConnection(monitorName, targetHost, targetPort, rsi, connProps, dbDGCheckFlag, m_dbNamePortsMappingHash);
                    }
                    // With no connection, the cached entry is dropped so a stale status is not
                    // served. The table returned then lacks this key.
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
                
                    // Columns are read by position, so the order here must match the order of the
                    // values list built below.
                    String sql = "select guard_status,db_unique_name, database_role, open_mode from v$database";
                    rs = m_stmt.executeQuery(sql);
                    // Each row overwrites the same key, so if more than one row came back, the
                    // last one would win.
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
                    
                   
                        dataGuardHash.put(configuredDBName + ":" + rsi, values);
                        printOut(monitorName + ":dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + configuredDBName + " Port :" + targetPort + " SID :" + targetSID + ":Current time::" + new Date());
                    }
                      closeRs(rs);
                    closeStmt(m_stmt);
                    closeConn(con);
                     long endTime = System.currentTimeMillis();
                     // The timestamp is set again after a successful query, so the next period is
                     // measured from when collection finished.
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
        // The non-service path delegates to the overload and replaces the shared table with
        // whatever it returns.
        dataGuardHash = getDataGuardStatus(monitorName, targetHost, targetPort, targetSID, user, password, dbDGCheckFlag, configuredDBName, m_dbNamePortsMappingHash);
        }
       
        return dataGuardHash;
        }
    
    
    
    
    
    
    protected static String methodNameTemplate(String methodName)
    {
      return "[ " + methodName + " ] :";
    }
  
    public static void printOut(String s)
    {
      printOut(s, true);
      // All four comparisons are between constant strings and are always false, so the level tag
      // is always padded with four spaces.
      System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] " + " : [ " + "ConnectionManager" + " ] : [ " + "DEBUG" + (("Exception".equals("ERROR")) || ("Exception".equals("INFO")) || ("Exception".equals("WARNING")) || ("Exception".equals("FINE")) ? "   " : "    ") + " ] : >> " + s);
    }
  
    public static void printOut(String s, boolean b)
    {
      if (debugLogSizeLimitInMB > 0.0D) {
        // File output happens only while the size limit is positive. The boolean parameter does
        // not affect this.
        debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] :  [ " + "ConnectionManager" + " ] : [ " + "DEBUG" + (("Exception".equals("ERROR")) || ("Exception".equals("INFO")) || ("Exception".equals("WARNING")) || ("Exception".equals("FINE")) ? "   " : "    ") + " ] : >> " + s, debugLogSizeLimitInMB);
      }
    }
  
    public static void putErrorMessageToLogfile(String infoMessage)
    {
      System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + "ConnectionManager" + " ] : [ " + "ERROR    " + " ] : >> " + infoMessage);
      // Every error also goes to the error file, tagged with this class name as the source.
      logToErrorFile("ERROR : ", "ConnectionManager", infoMessage);
      if (debugLogSizeLimitInMB > 0.0D) {
        debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + "ConnectionManager" + " ] : [ " + "ERROR    " + " ] : >> " + infoMessage, debugLogSizeLimitInMB);
      }
    }
  
    public static void putInfoMessageToLogfile(String infoMessage)
    {
      System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  [ " + "ConnectionManager" + " ] : [ " + "INFO     " + " ] : >> " + infoMessage);
      logToErrorFile("INFO : ", "ConnectionManager", infoMessage);
      if (debugLogSizeLimitInMB > 0.0D) {
        debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + "ConnectionManager" + " ] : [ " + "INFO     " + " ] : >> " + infoMessage, debugLogSizeLimitInMB);
      }
    }
  
    public static void putWarningMessageToLogfile(String infoMessage)
    {
      System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + "ConnectionManager" + " ] : [ " + "WARNING  " + " ] : >> " + infoMessage);
      logToErrorFile("WARNING : ", "ConnectionManager", infoMessage);
      if (debugLogSizeLimitInMB > 0.0D) {
        debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + "ConnectionManager" + " ] : [ " + "WARNING  " + " ] : >> " + infoMessage, debugLogSizeLimitInMB);
      }
    }
  
    public static void printOutStackTrace(String preMessage, Exception ex)
    {
      // The "[StackTrace] :" marker makes debugLogToFile take the text after the marker as the
      // message body.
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
        // If the stack trace cannot be rendered, only the exception's toString() is appended.
        newMessage = newMessage + ex.toString();
      }
      putErrorMessageToLogfile(newMessage);
    }
   
  
    /**
     * This is synchronized so that the size check, the rename and the append happen as one step
     * across threads.
     */
    public static synchronized void debugLogToFile(String errorString, double fileLimit)
    {
      try
      {
        PrintWriter pw = null;
        int fileNum = 0;
       
        String exceptionStr = "";
        // The body used for filtering starts after the last "[StackTrace] :" marker. Without the
        // marker, it starts three characters past the last ">>", which skips ">> ".
        int excepStPos = errorString.indexOf("[StackTrace] :");
        if(excepStPos>-1)
        {
          int lstPos = errorString.lastIndexOf("[StackTrace] :");
          exceptionStr = lstPos > -1 ? errorString.substring(lstPos + "[StackTrace] :".length()) : "";
        }
        else
        {               
          int lstPos = errorString.lastIndexOf(">>");
          exceptionStr = lstPos > -1 ? errorString.substring(lstPos + 3) : "";
        }
        
        File fileO = null;
        // Only Oracle-related messages go to the debug log; the log rolls over to ".1" at the size limit
        if ((exceptionStr != null) && (exceptionStr.startsWith("Ora"))) {
          String fileName = DEBUG_LOG_LOCATION;
          
          File oldFile = new File(fileName);
          // Rollover keeps one backup. Any existing ".1" file is deleted and the current file is
          // renamed to it, so disk use stays near twice the limit.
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
            pw = new PrintWriter(new FileWriter(fileName, true));
          }
          catch (Exception ex0)
          {
            // pw is always null here, because the failure happened while constructing it. The
            // method returns without writing.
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
        // The retry message contains no ">>" and no marker, so its extracted body is empty and
        // fails the "Ora" test. The recursive call therefore writes nothing and stops after one
        // level.
        debugLogToFile("[debugLogToFile] : " + "Exception is : " + ex.toString(), fileLimit);
      }
    }
  
      

    
    
}
