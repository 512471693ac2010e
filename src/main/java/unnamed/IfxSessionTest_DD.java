/*
 * Produces detailed diagnosis rows for an Informix server through two entry points that share one
 * eight column layout: session id, user, database, host, start time, wait reason, wait count and
 * cumulative wait time. Each query fills only its own columns and puts "-" in the rest. Each
 * method opens its own connection through InformixDbHelper using the instance and credentials held
 * by the IfxSessionTest passed in, and adds lines with addLine. It then closes the result set,
 * statement and connection, and uploads the collected lines with uploadResults.
 */
package unnamed;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Detailed diagnosis for the Informix session test: lists the current sessions and the blocked sessions
 * of the target Informix database server.
 *  
 */

public class IfxSessionTest_DD extends EgTest_DD{ 

	/**
	 * Holds the result of the most recent uploadResults call made by either method; it starts
	 * false.
	 */
	boolean uploadStatus = false;
    
    public IfxSessionTest_DD(String monName) { 
    	super(monName); 
    } 

	public void Current_sessions_dd(String targetSource, String targetType,
			String targetHost, String reportingName, String targetPort,
			String classIP, String typeIP, String classhost, String typehost,
			String logLocation, EgTest testMonitor) {
		
		Statement stmt = null;
		ResultSet rs = null;
		// The monitor must be an IfxSessionTest; its instance, user, pwd and row limit drive the
		// connection and the query.
		IfxSessionTest sesInstance = (IfxSessionTest) testMonitor;
    	InformixDbHelper ifxDbHelpr = new InformixDbHelper(targetHost, targetPort, sesInstance.instance, sesInstance.user,	sesInstance.pwd);
		Connection con = ifxDbHelpr.getConnection();
		
		// With no connection the method returns before uploading, so nothing is reported for this
		// run.
		if(con == null){
    		logToErrorFile("ERROR", "IfxSessionTest_DD", " Connection Null for this targetHost "
    					+targetHost+ " reportingName :"+reportingName+" Port number "+targetPort);
    		System.out.println("Informix database connection is null");
    		return;
    	}

    	int ifxSesDDRowCount = sesInstance.ifxSesDDRowCount;// dd rows
		// FIRST limits the rows to the test's configured count. The outer join keeps lock owners
		// even when no session row matches, which leaves user and host null, and ORDER BY 5 DESC
		// lists the latest connection times first.
		String sql = "SELECT FIRST "+ifxSesDDRowCount+ " syslocks.owner sid,syssessions.username,sysdatabases.name database,syssessions.hostname,EXTEND (dbinfo('UTC_TO_DATETIME',connected), YEAR TO MINUTE) start_time FROM syslocks, sysdatabases , outer syssessions WHERE syslocks.tabname = 'sysdatabases' AND syslocks.rowidlk = sysdatabases.rowid AND syslocks.owner = syssessions.sid ORDER BY 5 DESC";
		
		try {
				try
				{
					stmt = con.createStatement();
				}
				catch(Exception e)
				{
					logToErrorFile("ERROR:","IfxSessionTest_DD Failed to Create Statement targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+targetPort,e.toString());
					e.printStackTrace();
					ifxDbHelpr.closeConn(con);
					// A failed createStatement returns before the upload step, unlike a failure of
					// the query itself.
					return;
				}
			 
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String sid = rs.getString(1); 					
				String user = rs.getString(2);
				String db = rs.getString(3);
				String host = rs.getString(4);
				String start = rs.getString(5);				
				
				// Current sessions fill the first five columns and put dashes in the three wait
				// columns.
				addLine(sid+fieldSep+user+fieldSep +db+fieldSep+ host+fieldSep+start+fieldSep+"-"+fieldSep+"-"+fieldSep+"-");
			}
			
		} catch (Exception ex) {
			logToErrorFile("ERROR:","IfxSessionTest_DD exception occured in targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+targetPort,ex.toString());
			ex.printStackTrace();
			ifxDbHelpr.closeRs(rs);
			ifxDbHelpr.closeStmt(stmt);
			ifxDbHelpr.closeConn(con);
			
		} finally {
			ifxDbHelpr.closeRs(rs);
			ifxDbHelpr.closeStmt(stmt);
			ifxDbHelpr.closeConn(con);
		}	
		
		
		try {
			// This runs after the finally block, so lines added before a query failure are still
			// uploaded.
			uploadStatus = uploadResults(targetSource,targetType,reportingName,targetPort,classIP,typeIP,classhost,typehost,logLocation);
		} catch (Exception fu) {
			fu.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
		
		
	}
	
	  public void Blocked_sessions_dd(String targetSource, String targetType,
				String targetHost, String reportingName, String targetPort,
				String classIP, String typeIP, String classhost, String typehost,
				String logLocation, EgTest testMonitor) {
		  
		  // Wait statistics are joined to sessions and sorted by longest cumulative wait first; no
		  // row limit is applied here.
		  String sql = "SELECT A.sid,username,reason,numwaits,cumtime FROM sysseswts A,syssessions B WHERE A.sid=B.sid ORDER BY cumtime DESC";
				Statement stmt = null;
				ResultSet rs = null;
				IfxSessionTest sesInstance = (IfxSessionTest) testMonitor;
		    	InformixDbHelper ifxDbHelpr = new InformixDbHelper(targetHost, targetPort, sesInstance.instance, sesInstance.user,	sesInstance.pwd);
				Connection con = ifxDbHelpr.getConnection();
				
				if(con == null){
		    		logToErrorFile("ERROR", "IfxSessionTest_DD", " Connection Null for this targetHost "
		    					+targetHost+ " reportingName :"+reportingName+" Port number "+targetPort);
		    		System.out.println("Informix database connection is null");
		    		return;
		    	}

				try {
						try
						{
							stmt = con.createStatement();
						}
						catch(Exception e)
						{
							logToErrorFile("ERROR:","IfxSessionTest_DD Failed to Create Statement targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+targetPort,e.toString());
							e.printStackTrace();
							ifxDbHelpr.closeConn(con);
							return;
						}
					 
					rs = stmt.executeQuery(sql);
					while (rs.next()) {
						String sid = rs.getString(1); 					
						String user = rs.getString(2);
						String reason = rs.getString(3);					
						String numwaits = rs.getString(4);
						long cumtime = rs.getLong(5);	
						// Integer division by 1,000,000 drops the remainder, e.g. 2,500,000
						// becomes 2.
						cumtime = cumtime/1000000;
						
						
						// Blocked sessions put dashes in the database, host and start columns so
						// their values line up under the wait columns.
						addLine(sid+fieldSep+user+fieldSep+"-"+fieldSep+"-"+fieldSep+ "-"+fieldSep+reason +fieldSep+numwaits+fieldSep+cumtime);
					}
					
				} catch (Exception ex) {
					logToErrorFile("ERROR:","IfxSessionTest_DD exception occured in targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+targetPort,ex.toString());
					ex.printStackTrace();
					ifxDbHelpr.closeRs(rs);
					ifxDbHelpr.closeStmt(stmt);
					ifxDbHelpr.closeConn(con);
					
				} finally {
					ifxDbHelpr.closeRs(rs);
					ifxDbHelpr.closeStmt(stmt);
					ifxDbHelpr.closeConn(con);
				}	
				
				
				try {
					uploadStatus = uploadResults(targetSource,targetType,reportingName,targetPort,classIP,typeIP,classhost,typehost,logLocation);
				} catch (Exception fu) {
					fu.printStackTrace();
					logToErrorFile("Error","Exception while uploading");
				}
		  
			
		}
}
