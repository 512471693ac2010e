package unnamed;

import com.eg.IPV6Helper;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class ConnectionManager {

  private static long measureCalcPeriod = 5 * 60 * 1000;
  private static Hashtable dgVersionHash=new Hashtable();
  private static HashMap syncHash = new HashMap();
  private static Hashtable racDataGuardHash = new Hashtable();

	/**
	 * Returns [Integer major version, "true"/"false" isPDB, "true"/"false" isCDB]. The list is
	 * empty when no connection can be made, and holds only the version if a later query fails.
	 */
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
		// The service-name URL form (host:port/service) is tried first; the SID form
		// (host:port:name) below is the fallback when that connection fails.
		dbURL = "jdbc:oracle:thin:@"+targetHost+":"+targetPort+"/"+targetServiceName;
		prop.put("user",logonID);
		prop.put("password",EgCrypt.decrypt(logonPwd));

		printOut(testName+":"+"Inside the "+"checkOracleVersion() Before checkconnection()1:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());
      oracleConnection = checkConnection("oracle.jdbc.driver.OracleDriver", dbURL, prop,testName);

		printOut(testName+":"+"Inside the "+"checkOracleVersion() After checkconnection()1:: targetHost:"+targetHost+" Port :"+targetPort+" SID :"+targetSID+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());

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
						// A failing version query is swallowed so the method can still report the
						// default version 11.
						rs = oracleStatement.executeQuery(version_query);
				}
				catch(Exception ex) {
					ex.printStackTrace();
					dbVer = 11;
				}
				if (rs != null && rs.next()) {
						String db_ver = rs.getString("version");
						// Only the part before the first dot is kept, so "19.0.0.0.0" gives 19. A
						// version string without a dot makes indexOf return -1 and substring
						// throw, which the outer catch handles.
						String temp_db_ver = db_ver.substring(0,db_ver.indexOf("."));
						if (temp_db_ver != null) {
								try {
										dbVer = Integer.parseInt(temp_db_ver);
								}
								catch(Exception e) {
										// An unparsable major version falls back to 8 here, which
										// skips the container queries below; the Hashtable
										// overload falls back to 11 instead.
										dbVer = 8;
								}
						}
				}
				oraVersion.add(new Integer(dbVer));

        closeRs(rs);
        rs=null;
			  // v$database.cdb and V$CONTAINERS are queried only for major version 12 or later;
			  // older versions always report isPDB and isCDB as "false".
			  if(dbVer>=12) {
          rs = oracleStatement.executeQuery("select cdb from v$database");
				  while(rs.next()) {
				    // Only the last row decides isCDB, and with no rows it keeps its default of
				    // "false".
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
   * Same as the overload above, but hashObj is passed on to checkConnection, and an unparsable
   * version falls back to 11 rather than 8.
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
   * Caches Data Guard and RAC status per rptName:targetServiceName in the static racDataGuardHash
   * and queries at most once per refresh window.
   */
  public static Hashtable getDataGuardRACStatus(String testName,String targetHost, String targetPort, String targetSID, boolean isPDBDef,String targetServiceName,String logonID,String logonPwd,boolean connWithEGProp,String rptName) {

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

          if (!racDataGuardHash.containsKey(rptName+":"+targetServiceName))
          {
              isCollectData = true;
          }
          else
          {
              lastExecTime = getLastExectionTime(rptName+":"+targetServiceName);
              currentTime = System.currentTimeMillis();

              difference = currentTime - lastExecTime;

              // Data is refreshed once 90 percent of measureCalcPeriod has passed, which with the
              // default of five minutes (300000 ms) is 270000 ms. The slack lets a poll that
              // arrives slightly early still refresh.
              if (difference >= (long) (measureCalcPeriod * 0.9))
              {
                  isCollectData = true;
                  // The time is stamped before taking the lock so other threads that pass the
                  // first check see a fresh timestamp and return the cached table instead of
                  // queuing on the lock.
                  setLastExectionTime(rptName+":"+targetServiceName, currentTime);
              }
          }

          if (isCollectData == false)
          {
              // The shared static table is returned, holding entries for every report and service,
              // not just this caller's; callers pick their entry by rptName:targetServiceName.
              return racDataGuardHash;
          }

          // syncObject is looked up by cacheKey in syncHash and must already be registered there;
          // a missing entry makes this synchronized block throw NullPointerException. Since the
          // lock is an interned-or-shared String per key, only callers for the same report and
          // service serialise here.
          synchronized (syncObject)
          {
              // The timestamp is stamped to now and then read straight back, so difference below
              // is close to zero and is only at least 90 percent of the period if that period is
              // zero; as written, collection inside the lock depends on this order of steps.
              setLastExectionTime(rptName+":"+targetServiceName, System.currentTimeMillis());
              lastExecTime = getLastExectionTime(rptName+":"+targetServiceName);
              currentTime = System.currentTimeMillis();
              difference = currentTime - lastExecTime;
              if (difference >= (long) (measureCalcPeriod * 0.9))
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
                      prop.put("password",EgCrypt.decrypt(logonPwd));

                     // verInfo is expected to be filled for this key before this method runs, as
                     // [Integer major version, "true"/"false" CDB flag, "true"/"false" PDB flag].
                     // A missing entry throws here and is caught below, leaving the cache
                     // unchanged.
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

                      // A PDB that is not reported as a CDB connects through getOraServiceConn;
                      // every other combination uses a plain service connection with the decrypted
                      // credentials.
                      if( isPDB && !isCDB)
                      {
                          conn = getOraServiceConn(testName,targetHost, targetPort,targetServiceName,logonID, logonPwd, connWithEGProp);
                      }
                      else
                      {
                          conn = getConnection(testName,targetHost, targetPort,targetServiceName,prop, connWithEGProp);
                      }

                      if (conn == null)
                      {
                          printOut("Connection :false for test "+testName+" and reportingName :"+rptName);
                          // A failed connection drops this key's cached status so stale RAC or
                          // Data Guard data is not reported, and the next call retries at once
                          // because the key is absent.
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
                              // When the statement cannot be created the connection is closed, but
                              // sqlStatement stays null, so the query below throws and the outer
                              // catch ends the collection.
                              closeConn(conn);
                          }
                      }
                      String queryString ="";
                      String instanceID="";
                      String gStatus="",dbrole="",dbName="", dbMode="";
                          // The instance id is prefixed with "DB0", so inst_id 1 becomes key
                          // "DB01"; each row maps that key to [guard_status, db_unique_name,
                          // database_role, open_mode] in that order.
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
                      // The whole per-instance table for this key is replaced in one put, so
                      // readers never see a half-filled table; an empty result stores an empty
                      // table.
                      racDataGuardHash.put(rptName+":"+targetServiceName,dataGuardStatus);
                      printOut(testName+":"+"racDataGuardHash::"+racDataGuardHash+": targetHost:"+targetHost+"  reportingName :"+rptName+" Port :"+targetPort+" serviceName :"+targetServiceName+":Current time::"+ new java.util.Date());

                      closeRs(rs);
                      closeStmt(sqlStatement);
                      closeConn(conn);
                      currentTime = System.currentTimeMillis();
                      // The timestamp is set again after the query so the next refresh window
                      // counts from when collection finished, not from when it started.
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

          // Without a PDB definition the work goes to the overload without a service name, and its
          // result replaces the shared static table itself.
          racDataGuardHash = getDataGuardRACStatus(testName,targetHost,  targetPort,  targetSID,logonID,logonPwd, connWithEGProp,rptName);
          return racDataGuardHash;
      }
	}

  /**
   * Same flow as the overload above, but connOpts is passed on to every connection call.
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
                  setLastExectionTime(rptName+":"+targetServiceName, currentTime);
              }
          }

          if (isCollectData == false)
          {
              return racDataGuardHash;
          }

          synchronized (syncObject)
          {
              setLastExectionTime(rptName+":"+targetServiceName, System.currentTimeMillis());
              lastExecTime = getLastExectionTime(rptName+":"+targetServiceName);
              currentTime = System.currentTimeMillis();
              difference = currentTime - lastExecTime;
              // The timestamp was just set, so this check usually fails; see the matching step in
              // the overload above.
              if (difference >= (long) (measureCalcPeriod * 0.9))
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
                          conn = getOraServiceConn(testName,targetHost, targetPort,targetServiceName,logonID, logonPwd, connWithEGProp,connOpts);
                      }
                      else
                      {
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
          racDataGuardHash = getDataGuardRACStatus(testName,targetHost,  targetPort,  targetSID,logonID,logonPwd, connWithEGProp,rptName,connOpts);
          return racDataGuardHash;
      }
	}

}
