/*
 * Pools Vm25Connection objects per URL string, keeping idle connections in freePool and handed-out
 * ones in usedPool, with parallel lists of hand-out times and call-stack strings. getConnection
 * reuses an idle connection that still reports a version, otherwise opens a new one while the used
 * count is under EgMainAgent.maxVmConns, retrying with 3 s sleeps; freeConnection returns a
 * connection to the free list or disconnects it. Each URL has one lock Vector in syncHash for the
 * pool lists and another in syncHash2 for the one-time session teardown per URL and user and for
 * choosing who runs the periodic reclaim of connections held too long. checkTimes closes idle
 * connections once they are older than timeOut or flagged with a timeout.
 */
package unnamed;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All state is static, so one pool is shared by the whole JVM and keyed by URL string, with
 * per-user state keyed by URL plus "#~#" plus username.
 */
public class Vm25ConnectionPool {

	

		/**
		 * URL string to the ArrayList of handed-out connections; index i lines up with index i of
		 * the lists in usedTimeStampHash and usedStackTraceHash, and freeConnection removes the
		 * entry once the list empties.
		 */
		public static Hashtable usedPool = new Hashtable();
		/**
		 * URL string to the ArrayList of idle connections; getConnection takes from index 0, and
		 * checkTimes drops the entry when the list empties.
		 */
		public static Hashtable freePool = new Hashtable();
		/**
		 * URL string to a Vector used only as a lock; getConnection and both freeConnection
		 * methods touch that URL's used, free, time-stamp and stack lists only while holding it.
		 */
		public static Hashtable syncHash = new Hashtable();
		/**
		 * URL string to a second lock Vector, guarding the one-time session teardown and the
		 * choice of which caller runs the periodic cleanup.
		 */
		public static Hashtable syncHash2 = new Hashtable();
		
		/**
		 * Guards lazy creation of the per-URL lock Vectors and writes to timeOut.
		 */
		private static Vector syncFlag = new Vector();
		
		private static Vector syncFlag11 = new Vector();

		/**
		 * Read once at class load; setDefaultTimeOut puts timeOut back to this value.
		 */
		public static long defaultTimeOut = EgMainAgent.TIME_OUT_VmConnPool;
		/**
		 * Maximum age in milliseconds, measured from a connection's startTime, that checkTimes
		 * lets an idle connection live.
		 */
		public static long timeOut = defaultTimeOut;
		
		/**
		 * URL string to the millisecond time of the last cleanupConns pass; a missing entry counts
		 * as 0, so the first getConnection for a URL runs cleanup.
		 */
		private static Hashtable lastCleanUpTimeHash= new Hashtable();
		/**
		 * One minute between cleanupConns passes for the same URL.
		 */
		private static long cleanupPeriod=1*60*1000;
		
		/**
		 * URL string to hand-out times as Long millis, aligned by index with the used list;
		 * cleanupConns compares them against EgMainAgent.timeoutforVMusedpool.
		 */
		private static Hashtable usedTimeStampHash = new Hashtable();
		/**
		 * URL string to getStackTrace strings captured at hand-out, aligned with the used list and
		 * printed when cleanupConns reclaims a connection.
		 */
		private static Hashtable usedStackTraceHash = new Hashtable();

		
		

		/**
		 * URL + "#~#" + username to TRUE once teardown of old sessions for that pair has been
		 * attempted, whether or not it succeeded.
		 */
		public static Hashtable init = new Hashtable();


		public static void setTimeOut(long t)
		{
			synchronized (syncFlag) {
				timeOut = t;
			}
		}

		public static void setDefaultTimeOut(long t)
		{
			synchronized (syncFlag) {
				timeOut = defaultTimeOut;
			}
		}

		private static void printDebug(String s, Vm25Connection conn) {
		}


		/**
		 * Polls thr.isDone about every 50 ms and returns true as soon as it reports done;
		 * otherwise it stops polling, disconnects and interrupts thr, pauses 50 ms to let it
		 * react, and returns false.
		 */
		private static boolean checkForTimeout(TerminateVmSessionThread thr) {
			long timeout = 60*1000;
			long sleepPeriod = 50;
			long start = System.currentTimeMillis();
			long now = start+timeout;
			while(true) {
				 long timeSinceStarted = System.currentTimeMillis()- start;
				if ( sleepPeriod > 0)
					suspendForPeriod(sleepPeriod); // sleep if any

				if (thr.isDone() == true) {
					return true;  // we are done
				}
				now = System.currentTimeMillis();
				// The test subtracts start + timeout, so with timeout 60000 it trips once now -
				// start reaches 120000; it also stops after a pass whose sleep period was zero.
				if (sleepPeriod <= 0 || now - (start + timeout) >= timeout) {
					// time has exceeded our time out value... leave
					break;
				}
				// Before start + timeout this difference is negative and is replaced by 50; after
				// it, the value is capped at 50.
				sleepPeriod = now - (start + timeout);
				if (sleepPeriod > 50 || sleepPeriod < 0) {
					sleepPeriod = 50; // sleep at most 50 millis per pass
				}
			}
			thr.disconnect();
			thr.interrupt();
			Thread.currentThread().yield();
			try {
				Thread.currentThread().sleep(50);
			} catch (Exception e) {
			}
			return false;
		}

		/**
		 * Sleeps until start + period has passed, sleeping again for the remainder if Thread.sleep
		 * returns early; each sleep is at least EgAgentCommon.minimumSleep, and a period of zero
		 * or less returns at once.
		 */
		private static void suspendForPeriod(long period) {
			long start = System.currentTimeMillis();
			long now = start + period;
			while( period > 0){
				if ( period < EgAgentCommon.minimumSleep)
					period = EgAgentCommon.minimumSleep;
				
				try{
					Thread.sleep(period);
				}
				catch(Exception e){ System.err.println("Vm25ConnectionPool Exception "+e); }
					
				period = now - System.currentTimeMillis();
			}
		}
		/**
			<code>getConnection</code> checks if a connection to the specified url and username
			exists in the array of freeConns and if it does returns that connection
			otherwise it checks the number of  used connections for the specifed url
			if the number exceeds maxConns connections then it returns null
			otherwise it returns a new connection to the specified url and username.
		*/

		 public static Vm25Connection getConnection(URL u, String username, String password ) {
			// A null URL yields null before any pool state is touched.
			if (u == null) {
				return null;
			}
			String urlS = u.toString();
			String userKey = urlS + "#~#" + username;

			Boolean initFlag = (Boolean)init.get(userKey);

			// Lazily creates the per-URL lock Vectors so the synchronized blocks below have an
			// object to lock.
			Vector all = (Vector)syncHash.get(urlS);
			if (all == null) {
				synchronized(syncFlag) {
					if (all == null) {
						all = new Vector();
						syncHash.put(urlS, all);
					}
				}
			}
		
			Vector allQ = (Vector)syncHash2.get(urlS);
			if (allQ == null) {
				synchronized(syncFlag) {
					if (allQ == null) {
						allQ = new Vector();
						syncHash2.put(urlS, allQ);
					}
				}
			}

			// first use for this url and user: terminate any stale sessions

			if (initFlag == null || initFlag.booleanValue() == false) {
				// need to destroy the old session...
				synchronized (allQ) {
					// init is re-read under allQ so that only the first caller for this URL and
					// user runs the teardown; callers that were waiting on the lock then see TRUE
					// and skip it.
					try {
						initFlag = (Boolean)init.get(userKey);
						if (initFlag != null && initFlag.booleanValue() == true) {
						} else {
							Terminate25UserSession x =
								new Terminate25UserSession(u, username,
										password);
        	                // The teardown runs in TerminateVmSessionThread while checkForTimeout
        	                // bounds this caller's wait; its result is not used, and init is set
        	                // either way.
        	                TerminateVmSessionThread thr = new TerminateVmSessionThread(x, 2);
                	        checkForTimeout(thr);
							init.put(userKey, new Boolean(true) );
						}
					} catch (Exception e) {
						// A failure still marks the pair as done, so teardown is not retried on
						// later calls.
						init.put(userKey, new Boolean(true) );
					}
				}
			}

			int usedCount = -1;
			int maxSleepTime = 3 * 1000; // wait 3 seconds between retries
			int maxTries = 0;
			
			// Spreads the configured wait over 3 s sleeps with a floor of 10: a VmConnPoolWaitTime
			// of 60000 gives 20 tries, while 15000 gives 5, which is raised to 10.
			maxTries = (int)(EgMainAgent.VmConnPoolWaitTime/maxSleepTime);
			if (maxTries < 10) 
				maxTries = 10;
			
			long now = System.currentTimeMillis();
			
			long l =0l;
			Long ll = (Long)lastCleanUpTimeHash.get(urlS);
			if (ll != null) {
				l= ll.longValue();
			}
			boolean run = false;
			// Double-checked under allQ: the time is re-read and stamped before cleanup so only
			// one caller per URL per minute runs cleanupConns; the stamp is written again after
			// cleanup finishes.
			if (now - l > cleanupPeriod) {
				synchronized(allQ) {
					long n2 = System.currentTimeMillis();
					Long aa = (Long)lastCleanUpTimeHash.get(urlS);
					if (aa != null) {
						l= aa.longValue();
					}
					if (n2 - l > cleanupPeriod) {
						lastCleanUpTimeHash.put(urlS, new Long(n2));
						run = true;
					}
				}
				if (run) {
					synchronized (all) {
						// cleanupConns edits the used lists, so it must run under this URL's all
						// lock.
						cleanupConns(urlS);
					}
					long n2 = System.currentTimeMillis();
						lastCleanUpTimeHash.put(urlS, new Long(n2));
				}
			}
			
			
			
			int i;
			// Each pass reuses a free connection, opens a new one, or sleeps 3 s; a null free
			// entry or a reused connection with no version uses up a pass without sleeping.
			for(i = 0; i < maxTries; i++) {
				Vm25Connection npv = null;
				synchronized (all) {
					ArrayList freeList = (ArrayList) freePool.get(urlS);
					if (freeList != null && freeList.size() > 0) {
						npv = (Vm25Connection)freeList.get(0);
						if(npv == null){	
							System.err.println(new Date()+" In Vm25Connection pool - getConnection -  going to remove the connection object which is null from freepool");
							// Null entries are discarded from the front of the free list.
							freeList.remove(0);
							continue;
						}
						freeList.remove(npv);  // remove it from the free one
					}
				}
				if (npv != null) {

                    // A reused connection is probed with VCHelper.getVersion; a null or empty
                    // version means it is disconnected and the loop moves on.
                    VCHelper vch = new VCHelper(npv );
                    String version = vch.getVersion();
                    if(version != null && version.length()>0){
						synchronized(all) {
							ArrayList usedList = (ArrayList) usedPool.get(urlS);
							ArrayList usedTimeStampList = (ArrayList) usedTimeStampHash.get(urlS);
							ArrayList usedStackTraceList=(ArrayList) usedStackTraceHash.get(urlS);
							// Missing time-stamp and stack lists are created so each append below
							// keeps them the same length as the used list.
							if ( usedTimeStampList == null) {
								usedTimeStampList = new ArrayList();
								usedTimeStampHash.put(urlS, usedTimeStampList);
							}
							if ( usedStackTraceList == null) {
								usedStackTraceList = new ArrayList();
								usedStackTraceHash.put(urlS, usedStackTraceList);
							}
							if (usedList == null && npv != null) {
								usedList = new ArrayList(); 
								usedList.add(npv);
								usedPool.put(urlS, usedList);  // record it in the used pool
								usedTimeStampList.add(new Long(System.currentTimeMillis()));
                                				usedStackTraceList.add(getStackTrace());
								return npv;
							}
							if (npv != null) {
								// The contains check keeps a connection from being listed twice,
								// which would misalign the parallel lists on release.
								if(!usedList.contains(npv)){
									usedList.add(npv);
									usedTimeStampList.add(new Long(System.currentTimeMillis()));
                                    					usedStackTraceList.add(getStackTrace());
								}
							}
							
							return npv;
						}
					}else{
						System.err.println(new Date()+" In Vm25Connection pool - getConnection - vSphere version is "+version+"\tso get new connection");
						try{
							if(npv != null)
								npv.disconnectEsx();
						}catch(Exception e){}
						
					}

				} else {
					synchronized (all) {
					ArrayList usedList = (ArrayList) usedPool.get(urlS);
					ArrayList usedTimeStampList = (ArrayList) usedTimeStampHash.get(urlS);
					ArrayList usedStackTraceList = (ArrayList) usedStackTraceHash.get(urlS);
					if (usedList == null) {
						usedList = new ArrayList();
						usedPool.put(urlS, usedList);  // record it in the used pool
						usedTimeStampList = new ArrayList();
						usedStackTraceList = new ArrayList();
						usedTimeStampHash.put(urlS, usedTimeStampList);
						usedStackTraceHash.put(urlS, usedStackTraceList);
					}
					usedCount = usedList.size();

					// A new connection is opened only while fewer than maxVmConns are handed out
					// for this URL, or with no cap when maxVmConns is zero or negative; with
					// maxVmConns 8 and 8 in use, the pass falls through to the 3 s sleep.
					if ((usedCount < EgMainAgent.maxVmConns) || (EgMainAgent.maxVmConns <= 0)) {
						npv = new Vm25Connection();
						npv.lock("Vm25ConnectionPool " + u);
						// The connection is locked during connect and unlocked on both outcomes;
						// the connect runs while holding all, so other callers for this URL wait
						// on it.
						if (npv.getEsxConnection(u, username, password)) {
							npv.unlock("Vm25ConnectionPool " + u);
							if(!usedList.contains(npv)){
								usedList.add(npv);
								usedTimeStampList.add(new Long(System.currentTimeMillis()));
                                usedStackTraceList.add(getStackTrace());
							}
							return npv;
						} else {
							npv.unlock("Vm25ConnectionPool " + u);
							// A failed connect ends the retries at once; i stays below maxTries,
							// so no limit message is printed and null is returned.
							break;
						}
					}
					}
					// Sleeps outside the all lock so freeConnection can return connections
					// meanwhile.
					try { Thread.sleep(maxSleepTime); } catch (Exception e) { }
				}
			}
			if (i >= maxTries) {
				System.err.println("Vm25ConnectionPool Error - Exceeded maxUsed connections from ESX Server/VC - compare " + EgMainAgent.maxVmConns + " " + usedCount );
			}
			return null;
		}
		/**
			<code>freeConnection</code> removes the connection from the used pool and either
			returns it to the free pool or disconnects it when the free pool is not used or
			already holds more than half of maxVmConns; expired free connections are then closed.
		*/

		public static void freeConnection(URL u, Vm25Connection npv) {
			ArrayList freeList;
			
			// A null URL maps to the empty-string key.
			String name = "";
			if (u != null)
				name = u.toString();
			
			Vector all = (Vector)syncHash.get(name);
			if (all == null) {
				synchronized(syncFlag) {
					if (all == null) {
						all = new Vector();
						syncHash.put(name, all);
					}
				}
			}
		
			synchronized (all) {
				ArrayList usedList = (ArrayList) usedPool.get(name); 
				ArrayList usedTimeStampList = (ArrayList) usedTimeStampHash.get(name);
				ArrayList usedStackTraceList = (ArrayList) usedStackTraceHash.get(name);
				int usedIndex =0;
				int usedTimeStampIndex =0;
                int usedStackTraceIndex=0;
				if (usedList != null) {
					// The index is taken before removal so the same slot is removed from the
					// time-stamp and stack lists, keeping all three aligned; a connection absent
					// from the used list gives -1 and leaves them alone.
					usedIndex= usedList.indexOf(npv);
					usedList.remove(npv);
					if(usedList.size()==0){
						usedPool.remove(name);
					}
					if(usedIndex>=0){
						if(usedTimeStampList !=null &&usedTimeStampList.size()>usedIndex){
							usedTimeStampList.remove(usedIndex);
							usedTimeStampIndex=usedTimeStampList.size();
						}
	                    if(usedStackTraceList != null && usedStackTraceList.size()>usedIndex){
                            usedStackTraceList.remove(usedIndex);
                            usedStackTraceIndex=usedStackTraceList.size();
                        }
					}
					if(usedTimeStampList!=null && usedTimeStampList.size()==0){
						usedTimeStampHash.remove(name);
					}
                    if(usedStackTraceList != null && usedStackTraceList.size()==0){
                        usedStackTraceHash.remove(name);
                    }
				}
				// With pooling off, every released connection is disconnected.
				if (!EgMainAgent.vmConnPoolUseUsedPool) {
					try{ if (npv != null) npv.disconnectEsx(); } catch(Exception e) {}
				} else {
					freeList = (ArrayList) freePool.get(name);

					if (freeList == null) {
						freeList = new ArrayList();
					}
					// Free-list cap of half of maxVmConns, applied only when that half is at least
					// 4: maxVmConns 10 gives 5, so a free list already holding 6 disconnects the
					// newcomer, while maxVmConns 6 gives 3 and no cap.
					long sss = EgMainAgent.maxVmConns/2;
					if (sss >= 4 && freeList != null && freeList.size() > sss) {
						try { if (npv != null) npv.disconnectEsx(); } catch (Exception e) {}
					} else {
						if (npv != null && freeList.contains(npv) == false) {
							freeList.add( npv );
						}
						freePool.put(name, freeList);
					}
					// checkTimes takes no lock itself, so it runs here while the URL's all lock is
					// still held.
					checkTimes(name); // check the others...
				}
			}
		}



	 /**
	  * Does not touch npv; it only sweeps the URL's free list under its lock, and z as true closes
	  * and removes every idle connection for that URL.
	  */
	 public static void freeConnection(URL u, Vm25Connection npv, boolean z) {
				String name;
				if (u == null) {
					name = "";
				} else {
					name = u.toString();
				}
				Vector all = (Vector)syncHash.get(name);
				if (all == null) {
					synchronized(syncFlag) {
						if (all == null) {
							all = new Vector();
							syncHash.put(name, all);
						}
					}
				}
				synchronized (all) {
						checkTimes(name,z);
				}
			}


		 				
		/**
			<code>checkTimes</code> checks the local pool of free Vm25Connections for the
			time at which they were allocated. If the time exceeds <code> timeOut </code>,
			the connection reported a timeout or <code>force</code> is set, it closes them.
		*/
		public static void checkTimes(String name, boolean force) {
			ArrayList freeList = (ArrayList) freePool.get(name);

			if (freeList == null) {
				return;
			}

			long now = System.currentTimeMillis();

			Vm25Connection npv ;

			// Removing at c shifts the next element into slot c, so c is decremented to revisit
			// that slot.
			for(int c = 0; c < freeList.size(); c++){
				npv = (Vm25Connection) freeList.get(c) ;
				if (npv == null) {
					System.err.println(new Date()+" In Vm25Connection pool - checkTimes 1 removed  null connection from usedpool for url ="+name);
					freeList.remove(npv);
					c--;
					continue;
				}
				// For example, with timeOut 300000 a connection started 400000 ms ago is closed,
				// while one whose startTime is 0 never ages out and is closed only when forced or
				// flagged.
				if (force == true || (now - npv.startTime > timeOut && npv.startTime > 0) || npv.isAnyTimeout) {
					try{ if (npv != null) npv.disconnectEsx(); } catch(Exception e) {}
					freeList.remove(npv);
					c--;
				}
			}
			// An emptied list removes the URL's entry so freePool holds no empty lists.
			if(freeList.size()==0)
				freePool.remove(name);
			else
				freePool.put(name, freeList);

		}
		/**
		 * Same sweep as checkTimes(name, false); freeConnection calls it while holding the URL's
		 * all lock, since it takes none itself.
		 */
		public static void checkTimes(String name) {
			ArrayList freeList = (ArrayList) freePool.get(name);

			if (freeList == null) {
				return;
			}

			long now = System.currentTimeMillis();

			Vm25Connection npv ;

			for(int c = 0; c < freeList.size(); c++){
				npv = (Vm25Connection) freeList.get(c) ;
				if (npv == null) {
					System.err.println(new Date()+" In Vm25Connection pool - checkTimes 2 removed  null connection from usedpool for url ="+name);
					freeList.remove(npv);
					c--;
					continue;
				}
				if ((now - npv.startTime > timeOut && npv.startTime > 0) || npv.isAnyTimeout) {
					try{ npv.disconnectEsx(); } catch(Exception e) {}
					freeList.remove(npv);
					c--;
				}
			}
			if(freeList.size()==0)
				freePool.remove(name);
			else
				freePool.put(name, freeList);

		}
		/**
		 * Callers hold the URL's all lock here. The three lists are
		 * trimmed at the same index to stay aligned.
		 */
		private static void cleanupConns(String name){
			long now = System.currentTimeMillis();
			long tt;
			Vm25Connection npvs = null;
			ArrayList usedTimeStamp= (ArrayList)usedTimeStampHash.get(name);
			ArrayList usedStackTrace=(ArrayList)usedStackTraceHash.get(name);
			ArrayList usedList= null;
			usedList=(ArrayList)usedPool.get(name);
			if(usedTimeStamp!=null && usedList!=null){
				// Walks the time stamps by index and uses the same index into the used and stack
				// lists, which relies on all three having been appended together.
				for (int j=0;j<usedTimeStamp.size();j++){
					tt=((Long)usedTimeStamp.get(j)).longValue();
					// A connection held for at least EgMainAgent.timeoutforVMusedpool ms is taken
					// back from its holder and disconnected without going through freeConnection.
					if((now-tt)>= EgMainAgent.timeoutforVMusedpool){
							System.err.println(new Date()+" In Vm25Connection pool - cleanupConns number "+j+" connection taken time ="+new Date(tt));
							npvs=(Vm25Connection)usedList.get(j);
							usedList.remove(j);
							usedTimeStamp.remove(j);
            				if(usedStackTrace!=null && usedStackTrace.size()>j){
								System.err.println(new Date()+" In Vm25Connection pool - cleanupConns stackTrace ="+usedStackTrace.get(j));
								usedStackTrace.remove(j);
                            }

							// Stepping j back revisits the element shifted into the removed slot.
							j--;
							try{ 
								if(npvs != null){
								try{
									npvs.disconnectEsx(); 
								}catch(Exception ee){}
								}
							} catch(Exception e) {
							}
					}
				}
				// Writing the lists back keeps the map entries even when the lists are now empty.
				usedTimeStampHash.put(name,usedTimeStamp);
				usedPool.put(name,usedList);
                            	usedStackTraceHash.put(name,usedStackTrace);

		
			}
		}
		/**
		 * Joins the frames of a new Throwable with "; ", starting at this method's own frame, so
		 * the string shows which caller took the connection.
		 */
		private static String getStackTrace(){
            StackTraceElement[] str=(new Throwable()).getStackTrace();
            String stackTrace="";
            for(int i=0;i<str.length;i++){
                if(i==0)
                    stackTrace=str[i].toString();
                else
                    stackTrace=stackTrace+"; "+str[i].toString();
            }
            return(stackTrace);
        }

	}
