/*
 * Measures replication workload on a MongoDB instance by turning the replicated-operation counters
 * from getData() into per-interval rates, one row of eleven values per server and status entry.
 * Each run of debugComputeMeasures walks the serverStatus tree, queries replSetGetStatus over a
 * fresh client, and rebuilds replicationHash from the reported members through
 * parseReplicationInfo. Rates come from getDiff against the counters kept in prevOperCounterHash
 * from the previous run, so the first run for a key can only add a row of -5 values. Values that
 * cannot be derived are reported as -5 throughout.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.client.MongoClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**This test connects to the specified instance and measures the replication workload.  Expects to be sent server url and port number and database name.
 *
 * The rates of replicated operations (opcountersRepl) since the previous run are reported,
 * and the replica set member status is read with the replSetGetStatus command.
 */
public class MongoRepWorkldTest extends MongoDBBase 
{
	/**
	 * Counter list from the previous run for the key being processed; reassigned from
	 * prevOperCounterHash on each pass.
	 */
	private ArrayList prevOperCouterList = new ArrayList ();
	/**
	 * Maps "server/clName" to the opcountersRepl list seen on the last run; a missing entry makes
	 * the next row all -5, and it is overwritten after every row, so it must persist between runs
	 * for rates to exist.
	 */
	private Hashtable prevOperCounterHash = new Hashtable ();
	/**
	 * Copy of replicationHash taken after each member pass.
	 */
	private Hashtable prevhash = new Hashtable ();
	/**
	 * Emptied by freeTest.
	 */
	public Hashtable ddHash = new Hashtable ();
	/**
	 * Per-member replication details keyed "setName/memberName", each value a Hashtable of strings
	 * filled by parseReplicationInfo; cleared before every replSetGetStatus pass, so it only
	 * describes the latest call.
	 */
	private Hashtable replicationHash = new Hashtable (); 
	private Date parsedDate = new Date();
	/**
	 * Pattern used by diffTimeFtNew to parse both timestamps; each parse overwrites parsedDate.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat( "EEE MMM d HH:mm:ss z yyyy" );
	
	public static void main (String [] args)
	{
		MongoRepWorkldTest jobj =  new MongoRepWorkldTest (args);
		jobj.debugComputeMeasures(new Hashtable (), true);
		//The second call computes the rates against the counters of the first call.
		jobj.debugComputeMeasures (new Hashtable (), true);
	}
	
    public MongoRepWorkldTest(String[] args)
    {
        super(args);		
		setMeasureCount (measureCount);		
    }
	
	/**
	 * Regular entry point: the same work as debugComputeMeasures with the debug flag off.
	 */
	public void computeMeasures(Hashtable metricHash)
	{
		 debugComputeMeasures (metricHash, false);	
	}
	
    public void freeTest() 
	{
		ddHash = new Hashtable ();
    }
	
	/**
	 * Collects metrics, then builds one measure row for each server and status entry; the
	 * metricHash argument is replaced by the result of getData(), so the caller's contents are not
	 * read. Any exception is logged and ends the run for the remaining entries.
	 */
	public void debugComputeMeasures(Hashtable metricHash, boolean debugFlag)
	{
		String mName = methodNameTemplate ("computeMeasures");
		String ipAddress = targetHost;
		String portno = portNo;

		try
		{
			collectMetrics ();
			metricHash = getData ();
			if (metricHash != null)
			{		
				printOut (mName + "After call getData() method ::: metricHash.size : " + metricHash.size () + " metricHash : " + metricHash);		
				// Expected shape: serverStatus, then server key, then entry name, then a status
				// Hashtable holding an opcountersRepl list.
				Hashtable mainHash = (Hashtable)metricHash.get ("serverStatus");
				if (mainHash == null || mainHash.size () == 0)
					return;					
				Iterator iterator = mainHash.keySet().iterator();
				String serverKey = "";
				String clName = "";
				while (iterator.hasNext()) 
				{
					serverKey = (String) iterator.next();
					Hashtable serverHash = (Hashtable)mainHash.get (serverKey);		
					Iterator collIterator = serverHash.keySet().iterator();
					while (collIterator.hasNext())
					{
						clName = (String) collIterator.next();
						Hashtable statusHash = (Hashtable)serverHash.get (clName);
				
						if (statusHash == null || statusHash.size () == 0)
							return;
				
						ArrayList opcountersRepl = (ArrayList) statusHash.get("opcountersRepl");					
						ArrayList measureList = new ArrayList ();
				
						// A new client is opened for every status entry and closed right after the
						// command, keeping only the replSetGetStatus reply.
						String urlFragment  = genURIString(dbName, ipAddress, portno);
						MongoClient mongoClient = getDBClient (ipAddress+":"+portno, urlFragment);	
						JSONObject replString = executeDBCommand(mongoClient, dbName, "replSetGetStatus");
				
						if(mongoClient != null){
							mongoClient.close();
							mongoClient = null;
						}
						JSONArray membersArray = null;
						// Cleared so members from an earlier entry or run do not carry into this
						// pass.
						replicationHash.clear();
					
						if(replString != null && replString.size() > 0)
						{
							long ts = 0L;
							JSONObject date = (JSONObject) replString.get("date");
							if(date != null && date.size() > 0)
								ts = (Long) date.get("$date");		
					
							String setName = (String) replString.get("set");
							membersArray = (JSONArray) replString.get("members");
							if(membersArray != null && membersArray.size() > 0)
							{
							// Each member object is flattened into replicationHash under
							// "setName/name".
							for (int i = 0; i < membersArray.size(); ++i)
							parseReplicationInfo((JSONObject) membersArray.get(i),setName);
							}
						}
						try 
						{
						
							measureList.add(new Double (-5));
							measureList.add(new Double (-5));
							measureList.add(new Double (-5));
                        
						} 
						catch (Throwable tt)
						{
							tt.printStackTrace();
						}
						// optimDt stays 0 when no member reports state "1"; if several do, the
						// last one enumerated wins, and Hashtable enumeration order is
						// unspecified.
						long optimDt = 0L;
						double lag4 = 0.0;
						// optime of the primary member (state 1)
						if(replicationHash != null && replicationHash.size() >  0)
						{
							Enumeration elems = replicationHash.keys();
							while(elems.hasMoreElements())
							{
								String tempName = (String) elems.nextElement();
								if(tempName == null || tempName.length() == 0)
									continue;
								Hashtable curHash = (Hashtable) replicationHash.get(tempName);
								String st = (String) curHash.get("state");
								String optimDtStr = (String) curHash.get("optimeDate");
								if(st != null && st.equalsIgnoreCase("1"))
								{
									optimDt = Long.valueOf(optimDtStr).longValue();
								}
							
							}
						}
					  
						// lag of the secondary members (state 2) behind the primary, in seconds
						if(replicationHash != null && replicationHash.size() >  0)
						{ 
							// Each state "2" member recomputes lag4 as diffTimeFormat(its optime,
							// optimDt), so with several secondaries the last one enumerated
							// decides the value; negatives are clamped to 0.
							String name1;
							Hashtable data1;
							long curOptime1;
							String optimDtStr; 
							Enumeration elem = replicationHash.keys(); 
							while(elem.hasMoreElements())
							{
								name1 = (String) elem.nextElement();
								if(name1 == null || name1.length() == 0){          
								continue;
								}
								data1 = (Hashtable) replicationHash.get(name1);
								String st = (String) data1.get("state");
								optimDtStr = (String) data1.get("optimeDate");
								if(st != null && st.equalsIgnoreCase("2"))
								{
									curOptime1 = Long.valueOf(optimDtStr).longValue();	
									lag4 = diffTimeFormat(curOptime1,optimDt);
								}
								if(lag4 < 0.0)
								lag4 = 0.0;
							}
						 
						}
						prevhash = (Hashtable) replicationHash.clone();
						// Only a list of exactly six counters yields a row; any other shape skips
						// this entry without storing it as the previous value.
						if(opcountersRepl == null || opcountersRepl.size() != 6)
							continue;
						else
						{
							double ni, np, nq, nu, nd, nc,  oi, op, oq, ou, od, oc;
							double ti, tp, tq, tu, td, tc;	
							
							ArrayList measures = new ArrayList ();
							prevOperCouterList = (ArrayList) prevOperCounterHash.get (serverKey + "/" + clName);
							// First sighting of this key: there are no earlier counters to
							// subtract, so a full row of eleven -5 values keeps the row width
							// constant.
							if(prevOperCouterList == null || prevOperCouterList.size() <= 0)
							{
							ArrayList measures1 = new ArrayList ();

								measures1.add (new Double (-5));
								measures1.add (new Double (-5));
								measures1.add (new Double (-5));
								measures1.add (new Double (-5));
								measures1.add (new Double (-5));
								measures1.add (new Double (-5));
								measures1.add (new Double (-5));
								measures1.add (new Double (-5));
								measures1.add (new Double (-5));
								measures1.add (new Double (-5));
								measures1.add (new Double (-5));
								addNewMeasure(measures1);
							}
							else
							{
								// Current counters are parsed from strings; a value that does not
								// parse becomes -5, which getDiff then reports as -5.
								ni = getDoubleValue ((String) opcountersRepl.get(0));
								np = getDoubleValue ((String) opcountersRepl.get(1));
								nq = getDoubleValue ((String) opcountersRepl.get(2));
								nu = getDoubleValue ((String) opcountersRepl.get(3));
								nd = getDoubleValue ((String) opcountersRepl.get(4));
								nc = getDoubleValue ((String) opcountersRepl.get(5));
								
								oi = getDoubleValue ((String) prevOperCouterList.get(0));
								op = getDoubleValue ((String) prevOperCouterList.get(1));
								oq = getDoubleValue ((String) prevOperCouterList.get(2));
								ou = getDoubleValue ((String) prevOperCouterList.get(3));
								od = getDoubleValue ((String) prevOperCouterList.get(4));
								oc = getDoubleValue ((String) prevOperCouterList.get(5));
								
								// Each rate is (current - previous) / timeSinceLastTest, e.g. 1200
								// now and 600 before with an interval of 60 gives 10.0.
								ti = getDiff (ni, oi);
								tp = getDiff (np, op);
								tq = getDiff (nq, oq);
								tu = getDiff (nu, ou);
								td = getDiff (nd, od);
								tc = getDiff (nc, oc);
								
								double timeDiffVal = -5.0;
								double readHeadTime = -5.0;
								double opLogSize = -5.0;
								double usedSize = -5.0;
								double lagVal = -5.0;
								
								System.out.println ("opLogSize::" + opLogSize);
								System.out.println ("usedSize::" + usedSize);
								System.out.println ("timeDiffVal::" + timeDiffVal);
								System.out.println ("readHeadTime::" + readHeadTime);
								System.out.println ("VALUE FROM LIST::" + measureList);
								
								// Row layout: the six counter rates in list order, then lagVal,
								// timeDiffVal, readHeadTime, opLogSize and usedSize, all of which
								// are -5 here.
								measures.add (new Double (ti));
								measures.add (new Double (tp));
								measures.add (new Double (tq));
								measures.add (new Double (tu));
								measures.add (new Double (td));
								measures.add (new Double (tc));
								measures.add (new Double (lagVal));
								measures.add (new Double (timeDiffVal));
								measures.add (new Double (readHeadTime));
								measures.add (new Double (opLogSize));
								measures.add (new Double (usedSize));
								System.out.println ("VALUE FROM measureList::" + measures);
								System.out.println ("MongoRepWorkldTest1 ReportingName:::" + reportingName + "  measureList-----" + measures);
								addNewMeasure (measures);
							}
							// Stored after every valid row, including the first, so the next run
							// measures against these counters.
							prevOperCounterHash.put (serverKey + "/" + clName, opcountersRepl);
						}
					}
				}
			}
			else
			{
				printOut (mName + "After call getData() method ::: metricHash.size : 0 metricHash : null");		
			}
		}
		catch(Exception e)
		{
			printOutStackTrace (mName + " MongoRepWorkldTest Exception while computeMeasure. ", e);
		}
	}

	/**
	 * Parses both strings with sdf and returns aStdt minus aCurdt; a positive difference is
	 * converted from milliseconds to seconds, e.g. 90000 ms gives 90.0, while zero or negative
	 * stays in milliseconds. A parse failure returns 0.0.
	 */
	public double diffTimeFtNew(String aStdt, String aCurdt)
	{
		double diff = 0.0;

		try
		{
			double lastt = -5.0;
			double resst = -5.0;
			
			this.parsedDate = sdf.parse( aStdt );
			lastt = this.parsedDate.getTime();
			this.parsedDate = sdf.parse( aCurdt );
			resst = this.parsedDate.getTime();
			
			if (lastt >= 0 && resst >= 0)
			{
				diff = lastt - resst;
				if (diff > 0)
					diff = diff / 1000.0;
			}
		}
		catch (Exception e)
		{
		}
		return diff;
	}
	/**
	 * Turns two counter samples into a per-interval rate; if either sample is negative (the -5
	 * failure value) or the result is negative, e.g. 50 now after 80 before, -5 is returned. When
	 * timeSinceLastTest is 0 or less, the raw difference is returned.
	 */
	public double getDiff (double n, double o)
	{
		double rt = -5;
		
		if (n >= 0 && o >= 0 )
		{
			rt = n - o;
			if (timeSinceLastTest > 0)
				rt = rt / timeSinceLastTest;

			if (rt < 0)
				rt = -5;
		}
		return rt;
	}

	/**
	 * Parses a counter string; null or non-numeric input is logged and yields -5.
	 */
	private double getDoubleValue (String value)
	{
		double dblVal = -5;
		String mName = methodNameTemplate ("getDoubleValue");
		try
		{
			dblVal = Double.parseDouble (value);
		}
		catch (Exception e)
		{
			printOutStackTrace (mName + " MongoRepWorkldTest Exception while get double value. ", e);
		}
		return dblVal;
	}

	
	/**
	 * Reads the oplog from the sister "local" database, preferring oplog.rs over oplog.$main, and
	 * returns maxSize, size, and the span in seconds between the oldest and newest entries. Any
	 * exception is printed and the list built so far is returned.
	 */
	private ArrayList getReplicationOplogData (DB aDB) 
	{
		ArrayList returnValue = new ArrayList ();
		
		try 
		{
			String oplog = "";
			Set colls;
			DB oplogDb = aDB.getSisterDB("local");
			colls = oplogDb.getCollectionNames();
			if(colls.contains("oplog.rs"))
			oplog = "oplog.rs";
			else if(colls.contains("oplog.$main"))
			oplog = "oplog.$main";
			DBCollection coll = oplogDb.getCollection(oplog);
			Set set = coll.getStats().entrySet();																											
			// Ascending natural order gives the oldest entry and descending gives the newest; each
			// cursor is limited to one document.
			DBCursor cur = coll.find().sort(new BasicDBObject("$natural", new Integer(1))).limit(1);
			DBCursor cur1 = coll.find().sort(new BasicDBObject("$natural", new Integer(-1))).limit(1);																					 
			BasicDBObject doc1 =  (BasicDBObject)cur.next();
			BasicDBObject doc2 =  (BasicDBObject)cur1.next();
			Set set1 = doc1.entrySet();																			
			Set set2 = doc2.entrySet();
			String ops = "";
			String opMax = "";
			String tsDate1 = "";
			String tsDate2 = "";
			// Only the size and maxSize statistics are kept; a later match overwrites an earlier
			// one.
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) 
			{ 
				Map.Entry me = (Map.Entry<String, Object>)iterator.next();
				String entryKey = (String)me.getKey ();
				String entryValue = me.getValue().toString ();
				
				if (entryKey != null)
				{
					if(entryKey.equalsIgnoreCase("size"))
					{
						ops = entryValue.toString();
					}
					if(entryKey.equalsIgnoreCase("maxSize"))
					{
						opMax = entryValue.toString();
					}
				}
			}
			Iterator iterator1 = set1.iterator();
			while (iterator1.hasNext()) 
			{ 
				Map.Entry me = (Map.Entry<String, Object>)iterator1.next();
				String entryKey = (String)me.getKey ();
				String entryValue = me.getValue().toString ();
				
				if (entryKey != null)
				{
					if(entryKey.equalsIgnoreCase("ts"))
					{
						tsDate1 = entryValue.toString();
					}
				}
			}
					
			Iterator iterator2 = set2.iterator();
			while (iterator2.hasNext()) 
			{ 
				Map.Entry me = (Map.Entry<String, Object>)iterator2.next();
				String entryKey = (String)me.getKey ();
				String entryValue = me.getValue().toString ();
				
				if (entryKey != null)
				{
					if(entryKey.equalsIgnoreCase("ts"))
					{
						tsDate2 = entryValue.toString();
					}
				}
			}
			// Drops the first 8 and last 6 characters of each ts string so the rest can be parsed
			// with sdf; a ts shorter than 14 characters throws here, so an empty list is returned.
			String lastTs = tsDate1.substring(8,(tsDate1.length() - 6));
			String opTime=tsDate2.substring(8,(tsDate2.length() - 6));
			// Passing newest then oldest makes the span positive when the newest entry is later.
			double diff =  diffTimeFtNew(opTime,lastTs);
			
			returnValue.add (new Double(opMax));
			returnValue.add (new Double(ops));
			returnValue.add (new Double(diff));
        }
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * Returns aStdt minus aCurdt; a positive difference is divided by 1000 with truncation, e.g.
	 * 7500 and 2000 give 5, while a zero or negative result is returned undivided. A negative
	 * input on either side returns 0.
	 */
	public long diffTimeFormat (long aStdt, long aCurdt)
	{
		long diff = 0L;
		
		try
		{
			
			if (aStdt >= 0 && aCurdt >= 0)
			{
				diff = aStdt - aCurdt;
				if (diff > 0)
					diff = diff / 1000;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return diff;
	}
/**
 * Stores one replSetGetStatus member in replicationHash: the four date fields as strings of their
 * $date millisecond value, and _id, health, state, stateStr and uptime as strings. A member
 * without a name gets an empty Hashtable under "setName/".
 */
private void parseReplicationInfo(Object membersStr,String setName)
{
	String memname = "";
	JSONObject membersStr1 = (JSONObject) membersStr;
	Iterator it = membersStr1.entrySet().iterator();
	// The name key is matched case-insensitively; if it appears more than once, the last match is
	// used.
	while (it.hasNext()) 
	{ 
		Map.Entry me = (Map.Entry<String, Object>)it.next();
		String entryKey = (String)me.getKey ();
		String entryValue = me.getValue().toString ();

		if (entryKey != null)
		{
			if(entryKey.equalsIgnoreCase("name"))
			{
				memname = entryValue;
			}
		}
	}
			
	Hashtable replicationInfo = new Hashtable();
	if(memname != null && memname.length() > 0)
	{

			if(membersStr1 != null && membersStr1.size() > 0)
			{
			// Date fields are looked up by exact key and must hold a $date Long; a missing $date
			// throws NullPointerException, which reaches the catch in debugComputeMeasures.
			JSONObject lastHeartbeat = (JSONObject) membersStr1.get("lastHeartbeat");
			if(lastHeartbeat != null && lastHeartbeat.size() > 0)
				replicationInfo.put("lastHeartbeat",String.valueOf(((Long) lastHeartbeat.get("$date")).longValue()));
			JSONObject lastHeartbeatRecv = (JSONObject) membersStr1.get("lastHeartbeatRecv");
			if(lastHeartbeatRecv != null && lastHeartbeatRecv.size() > 0)
				replicationInfo.put("lastHeartbeatRecv",String.valueOf(((Long) lastHeartbeatRecv.get("$date")).longValue()));	
			JSONObject electionDate = (JSONObject) membersStr1.get("electionDate");
			if(electionDate != null && electionDate.size() > 0)
				replicationInfo.put("electionDate",String.valueOf(((Long) electionDate.get("$date")).longValue()));
			JSONObject optimeDate = (JSONObject) membersStr1.get("optimeDate");
			if(optimeDate != null && optimeDate.size() > 0)
				replicationInfo.put("optimeDate",String.valueOf(((Long) optimeDate.get("$date")).longValue()));			
			}
			Set set = membersStr1.entrySet();																											
			Iterator iterator3 = set.iterator();
		while (iterator3.hasNext()) 
		{ 
			Map.Entry me = (Map.Entry<String, Object>)iterator3.next();																														
			String entryKey = (String)me.getKey ();
			String entryValue1 = me.getValue().toString ();
			
				if (entryKey != null)
			{		
				// These five keys are copied as their toString text, so the state values "1" and
				// "2" are later compared as strings.
				if(entryKey.equalsIgnoreCase("_id") || entryKey.equalsIgnoreCase("health") || entryKey.equalsIgnoreCase("state") || entryKey.equalsIgnoreCase("stateStr") || entryKey.equalsIgnoreCase("uptime"))
				{
					replicationInfo.put(entryKey,entryValue1);	
				}	
			}
		}
	}
	replicationHash.put(setName+"/"+memname,replicationInfo);
}
}
