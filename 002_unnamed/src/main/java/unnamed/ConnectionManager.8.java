package unnamed;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Keeps per-target Data Guard status in static maps that every caller shares. Entries are keyed as
 * alertName + ":" + SID, or alertName + ":" + service name.
 */
public class ConnectionManager {
	
private static Hashtable dataGuardHash = new Hashtable();
/**
 * The refresh gate is 90% of this period: (long)(0.9 * 300000) = 270000 ms, so a target is queried
 * at most about once every 4.5 minutes.
 */
private static long measureCalcPeriod = 300000L;
/**
 * Each value is an ArrayList read by position. Index 0 is an Integer version, index 1 is the
 * String "true" when a direct connection is wanted, and index 2 is the String service flag, read
 * only when the version is 12 or more.
 */
private static Hashtable dgVersionHash = new Hashtable();
/**
 * Maps each alert key to the String object that callers synchronize on, so collections for the
 * same key run one at a time.
 */
private static HashMap syncHash = new HashMap();
/**
 * Each value is itself a Hashtable from instance id to a four-element list: guard_status,
 * db_unique_name, database_role, open_mode.
 */
private static Hashtable racDataGuardHash = new Hashtable();
	
	/**
	 * Returns the whole shared RAC map, not just this target's entry. Callers must pick out
	 * alertName + ":" + targetSid themselves.
	 */
	public static Hashtable getDataGuardRACStatus(String thresholdValuFound, String targetHost,
			String targetPort, String targetSid, String dbUser, String dbPswd, boolean encryptInfo, String alertName)
	{
		printOut(thresholdValuFound+":Inside the getDataGuardStatus():: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
		Connection oraConnection = null;
		
		// The same key is used for the lock, the cache and the last-execution time, so all three
		// must stay in step.
		String alertKey = alertName+":"+targetSid;
		
		// per-alert lock object
		String threadRequestObj = (String)syncHash.get(alertKey);
		
		boolean isCollectData=false;
		
		// A target with no cached entry is always collected. This includes a target whose entry
		// was removed after a failed connection.
		if(!racDataGuardHash.containsKey(alertName+":"+targetSid)){
			isCollectData = true;
		}else{
			// check for last query time
			long lastTime = getLastExectionTime(alertName+":"+targetSid);
			long now = System.currentTimeMillis();
			long timeDiff = now - lastTime;
			// With the default period this is 270000 ms. Using slightly less than the full period
			// means a caller on a 300000 ms schedule is not skipped because of small timing drift.
			long maxTime = (long)(0.9*measureCalcPeriod);
			printOut(thresholdValuFound+":lastTime"+lastTime+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":now"+now+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":diff"+timeDiff+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			printOut(thresholdValuFound+":maxTime"+maxTime+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			if(timeDiff >= maxTime){
				isCollectData = true;
				// The time is stamped before the query runs, so a concurrent caller sees a fresh
				// time and returns the cached map.
				setLastExectionTime(alertName+":"+targetSid,now);
			}else{
				isCollectData = false;
			}
		}
		
		// Skipped calls return the cached map without taking the lock or opening a connection.
		if(!isCollectData){
			return racDataGuardHash;
		}

		synchronized (threadRequestObj) {
			
			setLastExectionTime(alertName+":"+targetSid,System.currentTimeMillis());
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
				setLastExectionTime(alertName+":"+targetSid,now);
			}else{
				isCollectData = false;
			}
			printOut(thresholdValuFound+":isCollectData"+isCollectData+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			
			if(isCollectData){
				// Selecting from gv$database returns one row per RAC instance. 'DB0'||inst_id
				// builds the map key, so inst_id 1 becomes "DB01".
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
				// Assumes dgVersionHash already holds an entry for this key. The list positions
				// are described at the field.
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
						oraConnection = getOraServiceConn(thresholdValuFound, targetHost, targetPort, targetSid, dbUser, dbPswd, encryptInfo);
					}else{
						oraConnection = getConnection(thresholdValuFound,targetHost, targetPort, targetSid, props, encryptInfo);
					}
					
					// Dropping the cached entry makes the next call collect again straight away,
					// instead of waiting out the 270000 ms gate.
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
				// A fresh map is filled and then swapped in with a single put, so readers see
				// either the old instance set or the new one, never a mix.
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
					
					// If two rows produce the same instance id, the later row replaces the earlier
					// one.
					tempHash.put(db_instanceId, hashValueList);	
				}	

				// Instances missing from this result disappear from the cache, because the whole
				// per-target map is replaced.
				racDataGuardHash.put(alertName+":"+targetSid, tempHash);
				printOut(thresholdValuFound+":racDataGuardHash::"+racDataGuardHash+": targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
				closeRs(rs);
				closeStmt(stmt);
				closeConn(oraConnection);
				
				long lastQueryTime = System.currentTimeMillis();
				// The time is stamped again after a successful query, so the next gate counts from
				// when the query finished.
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
	 * Same flow as the 8-argument overload. policyInfo is not read here.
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
			setLastExectionTime(alertName+":"+targetSid,System.currentTimeMillis());
			long lastTime = getLastExectionTime(alertName+":"+targetSid);
			long now = System.currentTimeMillis();
			// Inline form of the same 270000 ms gate.
			if((now - lastTime) >= (long)(0.9*measureCalcPeriod)){
				isCollectData = true;
				setLastExectionTime(alertName+":"+targetSid,now);
			}else{
				isCollectData = false;
			}
			printOut(thresholdValuFound+":isCollectData"+isCollectData+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
			
			if(isCollectData){
				// One row per RAC instance, keyed "DB0" followed by inst_id.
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
				// The list is looked up by alertName + ":" + targetSid. Its positions are
				// described at the field.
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

				// The per-target instance map is replaced as a whole.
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
	 * Handles the service-name path when oracle_service is true. Otherwise it delegates to the RAC
	 * overload.
	 */
	public static Hashtable getDataGuardStatus(String thresholdValuFound, String targetHost,
			String targetPort, String targetSid,boolean oracle_service, String serviceName, String dbUser, String dbPswd, boolean encryptInfo, String alertName)
	{
		printOut(thresholdValuFound+":Inside the getDataGuardStatus():: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+" serviceName :"+serviceName+":Current time::"+new Date());
		 Connection oraConnection = null;
		 if(oracle_service){
				// In this path the service name, not the SID, forms the lock, cache and time keys.
				String alertKey = alertName+":"+serviceName;
				
				// per-alert lock object
				String threadRequestObj = (String)syncHash.get(alertKey);
				
				boolean isCollectData=false;
				
				if(!dataGuardHash.containsKey(alertName+":"+serviceName)){
					isCollectData = true;
				}else{
				// check for last query time
					long lastTime = getLastExectionTime(alertName+":"+serviceName);
					long now = System.currentTimeMillis();
					// The same 270000 ms gate as the RAC methods, keyed by service name.
					if((now - lastTime) >= (long)(0.9*measureCalcPeriod)){
						isCollectData = true;
						setLastExectionTime(alertName+":"+serviceName,now);
					}else{
						isCollectData = false;
					}
				}
				
				if(!isCollectData){
					return dataGuardHash;
				}

				synchronized (threadRequestObj) {
					printOut(thresholdValuFound+":dataGuardHash"+dataGuardHash+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+" serviceName :"+serviceName+":Current time::"+new Date());
				setLastExectionTime(alertName+":"+serviceName,System.currentTimeMillis());
				long lastTime = getLastExectionTime(alertName+":"+serviceName);
				long now = System.currentTimeMillis();
				if((now - lastTime) >= (long)(0.9*measureCalcPeriod)){
					isCollectData = true;
					setLastExectionTime(alertName+":"+serviceName,now);
				}else{
					isCollectData = false;
				}
				printOut(thresholdValuFound+":isCollectData"+isCollectData+" :: targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
				
				if(isCollectData){
				// Selecting from v$database returns the status of the instance this connection
				// reached, as one flat four-element list.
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
				// This dgVersionHash entry must exist under alertName + ":" + serviceName.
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
						// The service name goes in the argument position that carries the SID in
						// the RAC methods.
						oraConnection = getOraServiceConn(thresholdValuFound, targetHost, targetPort, serviceName, dbUser, dbPswd, encryptInfo);
					}else{
						oraConnection = getConnection(thresholdValuFound,targetHost, targetPort, serviceName, props, encryptInfo);
					}
					
					// Removing the entry forces a fresh collection on the next call.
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
					// Each row overwrites the same key, so the last row returned is the one kept.
					dataGuardHash.put(alertName+":"+serviceName, al);
					printOut(thresholdValuFound+":dataGuardHash::"+dataGuardHash+": targetHost:"+targetHost+"  reportingName :"+alertName+" Port :"+targetPort+" SID :"+targetSid+":Current time::"+new Date());
				}	

				closeRs(rs);
				closeStmt(stmt);
				closeConn(oraConnection);
				
				long lastQueryTime = System.currentTimeMillis();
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
		// dataGuardHash is reassigned to the map returned by the RAC overload. That map is
		// racDataGuardHash, so afterwards both fields refer to the same Hashtable.
		dataGuardHash = getDataGuardStatus(thresholdValuFound,targetHost, targetPort, targetSid, dbUser, dbPswd, encryptInfo, alertName);
	return dataGuardHash;
	}
	}
