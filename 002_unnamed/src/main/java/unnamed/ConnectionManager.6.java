package unnamed;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class ConnectionManager
{
  private static String orcldgsync = new String("orcldgsync");
  private static Hashtable dgVersionHash = new Hashtable();
  private static Hashtable dgAvailHash = new Hashtable();

  private static String syncFlag = new String("syncFlag");
  private static Hashtable sapHanaDetHash = new Hashtable();
  private static HashMap syncHash = new HashMap();
  private static HashMap sqlSyncHash = new HashMap();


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

        Connection connection = null;
        ResultSet resultset = null;
        Statement stmt =null;

        String operatdgKey = reportingName+":"+targetHost+":"+port;
        System.out.println(prefix+" collectHanaHostDetails() indexKey::"+operatdgKey+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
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
        // Per-key lock holders are created with double-checked lookup under syncFlag, so two
        // threads with the same key end up locking the same String instance. sqlSyncHash is a
        // plain HashMap, so the first get runs outside any lock and can miss an entry that another
        // thread is adding. The second get inside syncFlag settles it.
        if(sqlLock == null){
           synchronized(syncFlag){
            sqlLock = (String) sqlSyncHash.get(operatdgKey);
            if(sqlLock == null){
              // new String gives each key its own lock object rather than an interned literal, so
              // unrelated code that synchronizes on an equal literal cannot contend with this
              // lock.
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

         // Only one thread per reportingName:targetHost:port queries the database at a time, while
         // different keys proceed in parallel.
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
          // On a null connection the method returns without caching anything, so a later call will
          // try again.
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
         while (resultset.next())
         {
         hostName = resultset.getString(1);
         }
         closeRs(resultset);

         //Now find out whether it is a tenent
         System.out.println(prefix+" collectHanaHostDetails() dbNameQuery::"+dbNameQuery+":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
         // status records whether m_databases returned at least one row. Only the last row's name
         // and status are kept.
         status = false;
         resultset = stmt.executeQuery(dbNameQuery);
         while (resultset.next())
         {

         databaseName = resultset.getString(1);
         activeStatus = resultset.getString(2);
         status = true;
        System.out.println(prefix+" Query results got, databaseName and Active Status::"+status+", "+databaseName+", "+activeStatus+"::targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
         }
         closeRs(resultset);
         closeStmt(stmt);
         // Resources are closed here and again in finally. The close helpers are therefore called
         // twice on success and must tolerate an already-closed or null argument.
         closeConn(connection);

        // No rows from m_databases is taken to mean a tenant, so tenetFlag becomes "true". Any row
        // at all leaves it "false", whatever the row holds.
        if(!status) {

        //If the query is empty we consider it as a tenent
        System.out.println(prefix+" Empty query results..so we consider as tenent ::targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + port);
        tenetFlag ="true";
        }
        // The cached list is always [hostName, tenetFlag], for example ["hana01", "false"].
        // getHanaDbDetails readers rely on this index order.
        ArrayList tmpList = new ArrayList();
        tmpList.add(hostName);
        tmpList.add(tenetFlag);
        // Results are stored only when both queries succeed. An exception skips the put, so the
        // key is retried on the next call.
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

        // Returns null both for an unknown key and before collectHanaHostDetails has stored that
        // key. The key must be built as reportingName:targetHost:port to match.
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
      printOut(prefix+":Inside the checkDataguardAvailability():: targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

       String paramName = "";
       String paramValue ="";
       String operatdgKey =null;
       String opratdgLockKey =null;
       Connection connection = null;
       Statement stmt = null;
       ResultSet rs = null;

       // Only the service-name path uses the cache and lock below. The SID path is handed to the
       // overload without isService and returns its result directly.
       if(isService){
          operatdgKey = (reportingName+":"+serviceName);
          opratdgLockKey = (String)syncHash.get(operatdgKey);

         // An empty or blank lock string is treated like a missing one and replaced. The lock is
         // keyed on reportingName:serviceName, the same key used by dgAvailHash and dgVersionHash.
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

    // dgAvailHash is initialised at class load and never set to null in this class, so this check
    // normally does nothing.
    if(dgAvailHash==null){
        synchronized(orcldgsync)
        {
         if(dgAvailHash ==null)
         {
            dgAvailHash = new Hashtable();
         }
        }//synchronized
   }

         // A cached "yes" or "no" answers without locking or connecting. Any value other than
         // "yes" counts as false.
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

      // The cache is checked again under the per-service lock, because another thread may have
      // stored the answer while this one waited.
      synchronized(opratdgLockKey){

          printOut(prefix+":dgAvailHash::"+dgAvailHash+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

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

             // dgVersionHash holds [Integer major version, "true"/"false" CDB flag, "true"/"false"
             // PDB flag]. The PDB flag is read only when the major version is 12 or higher, so the
             // list must have three entries in that case.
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
             // A null or empty version list is still stored at line 299, and a later call skips
             // the lookup because of the size check at line 265.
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
             // A database marked PDB but not CDB connects through getOraServiceConn. Every other
             // case uses getConnection with the decrypted user/password properties.
             if(isPDB && !isCDB){
              connection = getOraServiceConn(prefix,hostname, portname, serviceName,username,passCode, classLoadFlag);
            }else{
                 connection = getConnection(prefix,hostname, portname, serviceName, propObj , classLoadFlag);
            }
           
            if(connection ==null){
              logToErrorFile("ERROR: " , (reportingName+":"+serviceName), " Oracle connection  is null for host "+hostname);
              printOut(prefix+":Connection is null targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());
              printOut(prefix+":End of the checkDataguardAvailability() orclDgState::"+dgAvailable+" targetHost:"+hostname+"  reportingName :" + reportingName + " Port :" + portname+" SID :"+sidname+" serviceName ::"+serviceName+":Current time::"+new Date());

               // A null connection returns false without caching, so availability is checked again
               // on the next call.
               return false;
            }

            // If createStatement fails, the exception is only printed and stmt stays null. The
            // executeQuery below then throws, which lands in the outer catch and returns false.
            try{
               stmt = connection.createStatement();
            }
            catch(Exception e){
              e.printStackTrace();
              closeConn(connection);
            }
          //a log_archive_config holding dg_config means Data Guard is configured

           rs = stmt.executeQuery("select name,value from v$parameter where lower(name)='log_archive_config'");
           // Each row overwrites dgAvailable and the cache entry. If the query returns no rows,
           // nothing is cached and dgAvailable keeps its pre-lock value of null.
           while (rs.next())
           {
              paramName = rs.getString(1);
              paramValue = rs.getString(2);
              if(paramValue!=null && paramValue.trim().length()>0){

               paramValue = paramValue.toLowerCase().trim();
               // The match is a lowercase substring test. For example "DG_CONFIG=(prim,stby)"
               // gives "yes", while a blank or null value gives "no".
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
        // If no parameter row was read, dgAvailable is still null here and this call throws a
        // NullPointerException out of the method.
        if(dgAvailable.equalsIgnoreCase("yes"))
        {
          return true;
         }
      }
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
        // The SID path bypasses the per-service cache and lock entirely. Caching, if any, is left
        // to the delegate.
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

      // As in the other overload, the cache is re-read under the lock before connecting. Unlike
      // that overload, the cache contents are not logged here.
      synchronized(opratdgLockKey){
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
             // prop is passed through so the version probe uses the same connection settings as
             // the availability query.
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
            // The version list is cached per reportingName:serviceName even when null or empty, as
            // in the first overload.
            dgVersionHash.put(reportingName+":"+serviceName,oraVersList);
          }
           if(isPDB && !isCDB){
              connection = getOraServiceConn(prefix,hostname, portname, serviceName,username,passCode, classLoadFlag,prop);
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
           // With zero rows the answer is not cached and dgAvailable remains null, which makes
           // line 561 throw.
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

}//class end
