/*
 * Reads replica set status for the member whose name equals this target's host:port and turns each
 * recorded member into six numeric measures. Each debugComputeMeasures call fetches base data,
 * runs replSetGetStatus on a fresh client, closes it, and refills replicationHash through
 * parseReplicationInfo. Each entry is then compared with prevhash, the snapshot left by the
 * previous call, to set a state-change flag. When the member has turned primary, it also writes a
 * switch-over line into the public ddHash, which MongoRepStatusTest_DD reads. Because prevhash is
 * empty until one call has finished, the first call emits -5 placeholders for the change-dependent
 * measures.
 */
package unnamed;

import com.mongodb.client.MongoClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MongoRepStatusTest extends MongoDBBase{
	
	/**
	 * Copy of replicationHash from the end of the previous call, with the same keys; it is empty
	 * until one call completes, which selects the placeholder branch below.
	 */
	private Hashtable prevhash = new Hashtable();
	/**
	 * Holds the SwitchOverDD line read by MongoRepStatusTest_DD; a later put overwrites it, and
	 * only freeTest swaps in an empty table.
	 */
	public  Hashtable ddHash =   new Hashtable();
	
	/**
	 * Per-call map from replName/host:port, such as rs0/db1:27017, to that member's string fields
	 * as filled by parseReplicationInfo.
	 */
	private Hashtable replicationHash = new Hashtable();
	private Date d = new Date();
	private SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");
	
	/**
	 * Runs two debug passes on one instance so the second finds prevhash filled and goes through
	 * the comparison branch; debug mode only prints measure lists instead of adding them.
	 */
	public static void main(String[] args){
		MongoRepStatusTest k = new MongoRepStatusTest(args);
		Hashtable h =  new Hashtable();
		k.debugComputeMeasures(h,true);
		k.debugComputeMeasures(h,true);
	}

	public MongoRepStatusTest(String[] args){
    	super(args);
    	super.setMeasureCount(super.measureCount);
    }

	/**
	 * Same work as the debug path, but each measure list is passed to addNewMeasure.
	 */
	public void computeMeasures(Hashtable metricHash) {
		debugComputeMeasures(metricHash,false);
	}
	
	/**
	 * Replaces ddHash with an empty table, dropping any pending switch-over line.
	 */
	public void freeTest() {
		ddHash = new Hashtable();
	}
	
	 public void debugComputeMeasures(Hashtable metricHash, boolean debug) {
			String tname = methodNameTemplate("computeMeasures");
			String hostName = super.targetHost;
	    	String port = super.portNo;
	    	
	    	try{
				super.collectMetrics();
				Hashtable tempMetricHash = super.getData();
				if(tempMetricHash != null ){
					// Assigning metricHash only rebinds the local parameter; the caller's table is
					// not changed by this.
					metricHash = tempMetricHash;
				}else{
					printOut(tname+"After call getData() method ::: metricHash.size : 0 metricHash : "+tempMetricHash);
					// With no base data the call ends before contacting the server, so prevhash
					// keeps the previous snapshot.
					return;
				}
				printOut(tname+"After call getData() method ::: metricHash.size : "+metricHash.size() +" metricHash : "+metricHash);
				
				String uriString = genURIString(dbName, hostName, port);
				// A client is made per call and closed right after the single command, before the
				// reply is parsed.
				MongoClient mongo = getDBClient(hostName + ":" + port, uriString);
				
				org.json.simple.JSONObject  resultSetObj = executeDBCommand(mongo, dbName, "replSetGetStatus");
				if (mongo != null) {
					mongo.close();
				}
				
				this.replicationHash.clear();
				long serverDateLong = 0L;
				// With a null or empty reply, replicationHash stays empty, no measures are added,
				// and prevhash becomes empty at the end.
				if ((resultSetObj != null && resultSetObj.size() > 0)) {
					String groupName = "";
					JSONObject dateObject = (JSONObject) resultSetObj.get("date");
					if (dateObject != null && dateObject.size() > 0) {
						// serverDateLong stays 0 when the reply has no date; it is the reference
						// time for the heartbeat lag below.
						serverDateLong = (Long) dateObject.get("$date");
					}
					String replName = (String) resultSetObj.get("set");
					
					JSONArray memberInfo = (JSONArray) resultSetObj.get("members");
					if ((memberInfo != null) && (memberInfo.size() > 0)) {
						// Every member goes through parseReplicationInfo, which records only the
						// one named like this target.
						for (int k = 0; k < memberInfo.size(); k++) {
							parseReplicationInfo((JSONObject) memberInfo.get(k), replName);
						}
					}
				}

				if ((this.replicationHash != null) && (this.replicationHash.size() > 0)) {
			          
			          // state1 and primarySourceFound are declared outside the loop, so values set
			          // for one key carry into the next.
			          double state1 = -5.0D;
			          String primarySourceFound = "";
			          String memberIName = "";
			          String tud = "";
			          Enumeration keyEnum = this.replicationHash.keys();
			          while (keyEnum.hasMoreElements()) {
			            String replNode = (String) keyEnum.nextElement();
			            
			            if ((replNode == null) || (replNode.length() == 0)) {
			            	
			            }else {
			              if (replNode.indexOf("/") > 0) {
			                String masterReplName = replNode.substring(0, replNode.indexOf("/"));
			              }
			              
			              String replInfoName = replNode;
			              // Missing fields come back null here and are defaulted to "-5" below; an
			              // absent or unparseable uptime becomes -5 through getDoubleValue.
			              Hashtable replInfohash = (Hashtable) this.replicationHash.get(replNode);
			              String health = (String) replInfohash.get("health");
			              String state = (String) replInfohash.get("state");
			              
			              double uptime = getDoubleValue((String) replInfohash.get("uptime"));
			              
			              double state3 = -5.0D;
			              // uptime is reported in seconds, measured in minutes
			              if (uptime > 0.0D) {
			                uptime = uptime / 60.0D;
			              }
			              
			              if ((health == null) || (health.length() == 0)) {
			                health = "-5";
			              }
			              
			              if ((state == null) || (state.length() == 0)) {
			                state = "-5";
			              }
			              
			              ArrayList measureList = new ArrayList(); 
			              // With a snapshot from a previous call the change-dependent measures are
			              // computed; with none, placeholders are used. A member absent from a
			              // non-empty snapshot emits nothing this call.
			              if ((this.prevhash != null) && (this.prevhash.size() > 0)) {
			                Hashtable prevReplNodeHash = (Hashtable) this.prevhash.get(replNode);
			                
			                if ((prevReplNodeHash != null) && (prevReplNodeHash.size() != 0)) {
			                  String dd = "0";
			                  String prevState = (String) prevReplNodeHash.get("state");
			                  
			                  // state 1 is PRIMARY; a change to it records a switch-over
			                  if ((prevState != null) && (prevState.equalsIgnoreCase(state))) {
			                    dd = "0";
			                  } else {
			                    dd = "1";
			                    if ((state != null) && (state.equalsIgnoreCase("1"))) {
			                      String electionDate = (String) replInfohash.get("electionDate");
			                      
			                      String formatElectionDate = dateFormat(electionDate);
			                      // primarySourceFound is set only further down, so here it holds
			                      // the value from an earlier key; for the first primary seen in a
			                      // call it is empty, giving fieldSep + key + fieldSep + date.
			                      String ddLine = primarySourceFound + fieldSep + replNode + fieldSep + formatElectionDate;
			                      this.ddHash.put("SwitchOverDD", ddLine);
			                    }
			                  }
			                  
			                  if ((state == null) || (state.equalsIgnoreCase("1"))) {
			                    state1 = -5.0D;
			                  } else {
			                    String lastHeartBeat = (String) replInfohash.get("lastHeartbeat");
			                    
			                    // An empty or "_" heartbeat leaves state1 at whatever value it
			                    // already had.
			                    if ((lastHeartBeat != null) && (lastHeartBeat.length() > 0) && (!lastHeartBeat.equalsIgnoreCase("_"))) {
			                      // Lag in seconds between server time and last heartbeat: 120000
			                      // and 118000 give 2000 ms, then 2; a negative difference comes
			                      // back undivided.
			                      state1 = new Double(diffTimeFormat(serverDateLong, Long.parseLong(lastHeartBeat))).doubleValue();
			                    }
			                  }
			                  

			                  if ((state != null) && (state.equalsIgnoreCase("1"))) {
			                    primarySourceFound = replNode; 
			                  }
			                  double state2;
			                  // Primary flag: state "1" gives 1.0, any other state 0.0.
			                  if (state.equalsIgnoreCase("1")) {
			                	  state2 = 1.0D; 
			                  } else {
			                	  state2 = 0.0D;
			                  }
			                  // Measure order is health, state, change flag, uptime in minutes,
			                  // heartbeat lag, primary flag; a non-numeric health or state throws
			                  // here, and the outer catch ends the call before prevhash is
			                  // updated.
			                  measureList.add(new Double(health));
			                  measureList.add(new Double(state));
			                  measureList.add(new Double(dd));
			                  measureList.add(new Double(uptime));
			                  measureList.add(new Double(state1));
			                  measureList.add(new Double(state2));
			                  
			                  System.out.println("MongoRepStatusTest ReportingName:::" + this.reportingName + "  If measureList-----" + measureList);
			                  if (!debug) {
			                	  addNewMeasure(measureList);
			                  }
			                }
			              }
			              else {
			                // The first-call list keeps the same order, with -5 for change flag,
			                // heartbeat lag and primary flag.
			                measureList.add(new Double(health));
			                measureList.add(new Double(state));
			                measureList.add(new Double(-5.0D));
			                measureList.add(new Double(uptime));
			                measureList.add(new Double(-5.0D));
			                measureList.add(new Double(state3));
			                System.out.println("MongoRepStatusTest ReportingName:::" + this.reportingName + "  else measureList-----" + measureList);
			                if (!debug) {
			                	addNewMeasure(measureList); 
			                }
			              }
			            }
			          }
			        }
			        // The snapshot is taken even when replicationHash is empty. The clone is
			        // shallow, so the per-member tables are shared. replicationHash is cleared
			        // before each reply is parsed, so only members in the current reply stay in it.
			        this.prevhash = ((Hashtable)this.replicationHash.clone());
			      
			    } 
			    catch (Exception e)
			    {
			      printOutStackTrace(tname + " MongoRepStatusTest Exception while computeMeasure. ", e);
			    }
			  }
	
	/**
	 * Parses a numeric string, returning -5 when it is null or unparseable; the exception is
	 * logged.
	 */
	private double getDoubleValue(String uptimeStr)
	  {
	    String tname = methodNameTemplate("getDoubleValue");
	    double uptime = -5.0D;
	    try
	    {
	      uptime = Double.parseDouble(uptimeStr);
	    } catch (Exception e) {
	      printOutStackTrace(tname + " MongoRepStatusTest Exception while get double value. ", e);
	    }
	    
	    return uptime;
	  }
	
	/**
	 * Returns d1 - d2 divided by 1000 when positive, e.g. 5000 and 2000 give 3; a zero or negative
	 * difference is returned undivided, and 0 when either input is negative.
	 */
	public long diffTimeFormat(long d1, long d2)
	  {
	    long timeDiff = 0L;
	    try {
	      if ((d1 >= 0L) && (d2 >= 0L)) {
	        timeDiff = d1 - d2;
	        if (timeDiff > 0L) {
	          timeDiff /= 1000L;
	        }
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return timeDiff;
	  }
	
	/**
	 * When the member's name equals targetHost:portNo, stores its dates as epoch-millisecond
	 * strings and its _id, health, state, stateStr and uptime as toString values in a new table
	 * under replName/name; other members leave replicationHash unchanged.
	 */
	private void parseReplicationInfo(Object replMemberInfo, String replName)
	  {
	    JSONObject replMemberInfoRow = (JSONObject)replMemberInfo;
	    
	    String nameValue = "";
	    // The first pass only locates the name; if several keys match "name" case-insensitively,
	    // the last one iterated wins.
	    Iterator masters = replMemberInfoRow.entrySet().iterator();
	    while (masters.hasNext()) {
	      Map.Entry masterMap = (Map.Entry)masters.next();
	      String keyValue = (String)masterMap.getKey();
	      String valueValue = masterMap.getValue().toString();
	      if ((keyValue != null) && (keyValue.equalsIgnoreCase("name"))) {
	        nameValue = valueValue;
	      }
	    }
	    
	 
	    Hashtable replInfoHash = new Hashtable();
	    String groupHostPort = this.targetHost + ":" + this.portNo;
	    // only the member matching this host:port is recorded
	    if ((nameValue != null) && (nameValue.length() > 0) && (nameValue.equalsIgnoreCase(groupHostPort)))
	    {
	      org.json.simple.JSONObject tempDateObject;
	      if (replMemberInfoRow != null && replMemberInfoRow.size() > 0) {
	        // Each date field is a nested object whose $date holds a Long; absent or empty date
	        // objects are left out of the table.
	        tempDateObject = (JSONObject)replMemberInfoRow.get("lastHeartbeat");
	        if (tempDateObject != null && tempDateObject.size() > 0) {
	          replInfoHash.put("lastHeartbeat", String.valueOf(((Long)tempDateObject.get("$date")).longValue()));
	        }
	        
	        tempDateObject = (JSONObject)replMemberInfoRow.get("lastHeartbeatRecv");
	        if (tempDateObject != null && tempDateObject.size() > 0) {
	          replInfoHash.put("lastHeartbeatRecv", String.valueOf(((Long)tempDateObject.get("$date")).longValue()));
	        }
	        
	        tempDateObject = (JSONObject)replMemberInfoRow.get("electionDate");
	        if (tempDateObject != null && tempDateObject.size() > 0) {
	          replInfoHash.put("electionDate", String.valueOf(((Long)tempDateObject.get("$date")).longValue()));
	        }
	        
	        tempDateObject = (JSONObject)replMemberInfoRow.get("optimeDate");
	        if (tempDateObject != null && tempDateObject.size() > 0) {
	          replInfoHash.put("optimeDate", String.valueOf(((Long)tempDateObject.get("$date")).longValue()));
	        }
	      }
	      
	      masters = replMemberInfoRow.entrySet().iterator();
	      ArrayList tempElementList = new ArrayList();
	      while (masters.hasNext())
	      {
	        Map.Entry masterMap = (Map.Entry)masters.next();
	        String keyValue = (String)masterMap.getKey();
	        
	        String valueValue = masterMap.getValue().toString();
	        
	        // Keys are stored with the case they have in the reply, and the Hashtable lookups
	        // later use the exact names health, state, uptime, so a differently cased key would
	        // not be found.
	        if (keyValue != null && 
		      (keyValue.equalsIgnoreCase("_id") || keyValue.equalsIgnoreCase("health") || keyValue.equalsIgnoreCase("state") || keyValue.equalsIgnoreCase("stateStr") || keyValue.equalsIgnoreCase("uptime"))) {
		      replInfoHash.put(keyValue, valueValue);
		    }
	      }
	    }
	    
	    // Same name test as above, so the table is stored only for the matching member.
	    if (nameValue.equalsIgnoreCase(groupHostPort))
	      this.replicationHash.put(replName + "/" + nameValue, replInfoHash);
	  }

}
