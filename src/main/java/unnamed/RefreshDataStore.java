/*
 * Runs one background thread that periodically launches a separate Java process for each
 * registered URL, passing its user and encrypted password to unnamed.RefreshDataStoreReal. Three
 * static Hashtables keyed by URL hold the credentials, the next due time and the last test time,
 * and every write to them goes through the mySync lock. Callers register URLs with addDataStore
 * and keep them alive with updateLastTestRuntime. getInstance starts the thread, which waits 30
 * minutes and then loops: it evicts stale URLs, runs every due one through runExac, and sleeps
 * until the earliest next due time, for at most one hour.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RefreshDataStore extends Thread
{
	/**
	 * Maps each URL to a Vector holding the user at index 0 and the password at index 1, which is
	 * the order run reads them back.
	 */
	public static Hashtable Hash_vcURL = new Hashtable();
	/**
	 * Maps each URL to the epoch millis when its next refresh is due; 0 means due at once, and -1
	 * marks a refresh in progress that the loops skip.
	 */
	public static Hashtable Hash_nextRunTime = new Hashtable();
	/**
	 * Maps each URL to when it was last registered or tested; a stamp older than oneDay evicts the
	 * URL from all three tables.
	 */
	public static Hashtable Hash_testLastRuntime = new Hashtable();
	/**
	 * Added to the finish time after each refresh, and used as the idle sleep when it is shorter
	 * than oneHour.
	 */
	public static long refreshDataStoreCache = 6L*EgConfigInfo.msecPerHour; // 6 hours
	public static long oneDay = (long)(EgConfigInfo.msecPerDay);  // 1 day
	public static long oneHour = (long)(EgConfigInfo.msecPerHour);  // 1 hour

	// Lock guarding the static tables, which are accessed by multiple threads
	private static String mySync = new String("mySync");

	/**
	 * Assigned only by getInstance; constructing it also starts the thread.
	 */
	private static RefreshDataStore dsObj = null;


	private RefreshDataStore(){
		start();
	}

	/**
	 * Checks again under mySync so two callers that both saw null do not each construct and start
	 * a thread.
	 */
	public static RefreshDataStore getInstance(){
		if(dsObj==null){
            synchronized(mySync){
                if(dsObj==null){
                    dsObj= new RefreshDataStore();                
                }
            }
        }

		return dsObj;
	}



	/**
	 * Credentials are always replaced, but the due time is set to 0 only for a new URL, so
	 * registering a scheduled URL again keeps its schedule. The test stamp is reset to now, so
	 * eviction is pushed back a day.
	 */
	public static void addDataStore(URL vcURL, String user, String passwd){

		synchronized(mySync) {
			boolean vcExists = Hash_vcURL.containsKey(vcURL);

			Vector vec = new Vector();
			vec.add(user);
			vec.add(passwd);

			Hash_vcURL.put(vcURL, vec);

			if(!vcExists){
				Hash_nextRunTime.put(vcURL, new Long(0));
			}

			Hash_testLastRuntime.put(vcURL, new Long(System.currentTimeMillis()));
		}
	}

	/**
	 * Despite the name, this stores the next due time as now plus refreshDataStoreCache; a refresh
	 * ending at time T is due again at T + 6 h, and the -1 in-progress marker is overwritten.
	 */
	public static void updateLastRunTime(URL vcURL){

		synchronized(mySync) {
			Hash_nextRunTime.put(vcURL, new Long(System.currentTimeMillis() + refreshDataStoreCache));
		}
	}

	public static void updateLastTestRuntime(URL vcURL)	{

		synchronized(mySync) {
			Hash_testLastRuntime.put(vcURL, new Long(System.currentTimeMillis()));
		}
	}

	/**
	 * Loops until an exception escapes, which is logged and ends the thread, so no later refreshes
	 * happen.
	 */
	public void run()
	{
			try {
		    try
		    {
			  sleep(30*60*1000);
		    }
			catch(Exception e)
			{

			}
			while(true){

			//remove entries that have not been tested for more than a day
		  if(Hash_testLastRuntime!=null && Hash_testLastRuntime.size() > 0) {
			  Enumeration testKeys = Hash_testLastRuntime.keys();

			  while(testKeys.hasMoreElements()) {
				  URL url = (URL) testKeys.nextElement();
				  if(url != null) {
					  Long t_LastRunTime = (Long) Hash_testLastRuntime.get(url);
					  long lastRunTime = 0;
					  if(t_LastRunTime != null) {
						  lastRunTime = t_LastRunTime.longValue();
					  }
					  long currentTime = System.currentTimeMillis();
					  // A missing stamp reads as 0 and is never evicted; a stamp 25 hours old
					  // exceeds oneDay, so all three entries are removed together under the lock.
					  if(lastRunTime > 0 && (currentTime - lastRunTime) > oneDay) {

						  synchronized(mySync) {
							  if(Hash_vcURL != null) {
								  Hash_vcURL.remove(url);
							  }
							  if(Hash_nextRunTime != null) {
								  Hash_nextRunTime.remove(url);
							  }
							  if(Hash_testLastRuntime != null) {
								  Hash_testLastRuntime.remove(url);
							  }
						  }
					  }
				  }
			  }
		  }

		  // Due URLs run one after another on this thread, and runExac blocks until its child
		  // process ends, so one slow refresh delays the rest.
		  if(Hash_nextRunTime!=null && Hash_nextRunTime.size() > 0){

			  Enumeration keys = Hash_nextRunTime.keys();

			  while(keys.hasMoreElements()) {
				  URL url = (URL) keys.nextElement();

			      if(url == null) continue;

			      long nextRuntime = 0;
			      Long t_NextRuntime = (Long) Hash_nextRunTime.get(url);
			      if(t_NextRuntime != null) {
				      nextRuntime = t_NextRuntime.longValue();
			      }

			      if(nextRuntime < 0) {
				      continue; // thread is currently running, skip it
			      }

			      if(System.currentTimeMillis() > nextRuntime) {
				      synchronized(mySync) {
                          // Marks the URL as in progress before launching, so the minimum search
                          // below skips it until updateLastRunTime replaces the -1.
                          Hash_nextRunTime.put(url, new Long(-1));
				      }
				      if(Hash_vcURL != null) {
					      if(Hash_vcURL.containsKey(url)) {
						      Vector vec = (Vector) Hash_vcURL.get(url);
						      // Launches only when both credentials are present.
						      if(vec!=null && vec.size() >=2){
							      runExac(url, (String)vec.get(0),(String)vec.get(1));
					          }
				          }
			          }
			      }
		      }
		  }

		  // find next run time
          long prevNextRun = -1;
		  // Holds the smallest non-negative due time found; -1 means no candidate.
		  long prevNextRunTime = -1;
          if(Hash_nextRunTime!=null && Hash_nextRunTime.size() > 0){
              Enumeration keys = Hash_nextRunTime.keys();
              while(keys.hasMoreElements()) {
                  URL url = (URL) keys.nextElement();
                  if(url == null) continue;
                  prevNextRun = 0;
                  Long t_NextRuntime = (Long) Hash_nextRunTime.get(url);
                  if(t_NextRuntime != null) {
                      prevNextRun = t_NextRuntime.longValue();
                  }

				  if(prevNextRun < 0) {
					  continue; // thread is currently running, skip it
				  }

                  // The first candidate seeds the minimum, and later ones replace it only when
                  // smaller.
                  if(prevNextRunTime < 0 ||
                     (prevNextRun < prevNextRunTime && prevNextRunTime >=0)) {
                      prevNextRunTime = prevNextRun;
                  }
              }
          }

          long sleeptime =0;
          // A newly added URL has due time 0, which makes the minimum 0 and lands here, so with
          // the 6 h cache the thread waits min(6 h, 1 h) = 1 h before running it.
          if(prevNextRunTime <= 0) {
              // no next run time set: sleep for refreshDataStoreCache, at most one hour
              if(refreshDataStoreCache < oneHour ) {
                  sleeptime = refreshDataStoreCache;
              } else {
                  sleeptime = oneHour;
              }
          } else {
              // Time left until the earliest due refresh.
              sleeptime = (prevNextRunTime - System.currentTimeMillis());

          }
		  // sleep for at most one hour
	      if(sleeptime > oneHour) {
		      sleeptime =  oneHour;
	      }

          try {
	          sleep(sleeptime);
          } catch(Exception e){
          }
			}

		} catch(Exception e) {
			System.err.println("Exception occured in RefreshDataStore ");
			e.printStackTrace();
		}

	}

	/**
	 * Builds the java command line for this platform and runtime, runs it, reads the success flag
	 * from its output, and then always reschedules the URL.
	 */
	private boolean runExac(URL vcURL, String user, String password) {

		if(vcURL == null) return false;

		// Only the password is passed through EgCrypt; the URL and user appear on the command line
		// as given.
		String cmdParam = "-url "+vcURL.toString()+" -user "+user+" -pass " + EgCrypt.encrypt(password);
		String isInstall = EgInstallInfo.getInstallDir();
		String jUtil = new String("");
		String generatedJar = new String("");

		String osName = System.getProperty("os.name");
		String ver = System.getProperty("java.version");
		if(osName !=null) {
			osName = osName.toLowerCase();
		}
		String jvm_args = null;

         boolean n_65 = false;

        // String comparison, not numeric: "1.8.0" sorts after "1.5", and so does "11.0.2", because
        // '1' sorts after '.'.
        if(ver.compareTo("1.5")>0) n_65 = true;

		String arch = System.getProperty("os.arch");
		boolean isWindows = false;
		String pathSeparator = null;
		String fileSeparator = null;
		// Any OS name containing "win" or "microsoft" counts as Windows; the command below uses
		// "/" regardless of fileSeparator.
		if(osName !=null && (osName.startsWith("win") || (osName.indexOf("win") >= 0) || osName.indexOf("microsoft") >= 0)) {
			isWindows = true;
		}

		if(isWindows) {
			pathSeparator = ";";
			fileSeparator = "\\";

		} else {
			pathSeparator = ":";
			fileSeparator = "/";

		}

		// Runtimes 11 and up get no --add-modules flag and 9 to 10 get java.xml.ws; older ones use
		// string tests, so "1.8.0" gets the Minidump flag. Crash and heap dump files go to the
		// null device, NUL on Windows.
		if(javaMajor(ver) >= 11) {
		jvm_args = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash -Djavax.xml.soap.SAAJMetaFactory=com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl";
			if(isWindows) {
				jvm_args = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash -Djavax.xml.soap.SAAJMetaFactory=com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl";
			}

		} else if(javaMajor(ver) >= 9) {
			jvm_args = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash --add-modules=java.xml.ws -Djavax.xml.soap.SAAJMetaFactory=com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl";

			if(isWindows) {
				jvm_args = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash --add-modules=java.xml.ws -Djavax.xml.soap.SAAJMetaFactory=com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl";
			}

		} else if(ver.compareTo("1.7")>0) {
			jvm_args = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
			if(isWindows) {
				jvm_args = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}

		} else if(ver.compareTo("1.6")>0) {
			jvm_args = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
			if(isWindows) {
				jvm_args = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
			}

		}


		String java_args=null;

			// Appended to the install's jre/bin/ path below, so the bundled launcher runs with
			// these flags.
			java_args = "java ";
			if(jvm_args != null) {
				java_args = java_args + jvm_args+" ";
			}

		// 256M by default
		String memory = EgMainAgent.Xmx_Value;

		// A null EgMainAgent.Xmx_Value falls back to 256M.
		if (memory == null){
			memory="256M";
		}

		boolean isSuccess=false;
		System.err.println(new java.util.Date()+"INFO: Start running datastore refresh thread for "+vcURL.toString());
		String command = "";

		boolean isLegacyJava = true;

		// A jre/bin/client directory clears isLegacyJava, which in turn lets -client be passed on
		// Windows.
		File clientdir= new File(EgInstallInfo.getInstallDir()+"/jre/bin/client");
		if(clientdir.exists()) {
			isLegacyJava = false;
		}

		// All three commands share the same classpath, main class and parameters; they differ only
		// in whether -client is passed.
		if(osName.indexOf("aix") >=0 ) {

			command = isInstall+"/jre/bin/"+java_args+"-Xmx"+memory+" -cp " +isInstall+"/lib/vim25.jar"+pathSeparator+isInstall+"/lib/eg_agent.jar"+pathSeparator+isInstall+"/lib/eg_util.jar"+pathSeparator+isInstall+"/lib/jaxrpc.jar"+pathSeparator+isInstall+"/lib/wsdl4j-a.jar"+pathSeparator+isInstall+"/lib/saaj.jar"+pathSeparator+isInstall+"/lib/axis-a.jar unnamed.RefreshDataStoreReal " + cmdParam;

		}   else

		if(n_65) {

			if(isWindows && isLegacyJava) {
				command = isInstall+"/jre/bin/"+java_args+"-Xmx"+memory+" -cp " +isInstall+"/lib/vim25.jar"+pathSeparator+isInstall+"/lib/eg_agent.jar"+pathSeparator+isInstall+"/lib/eg_util.jar"+pathSeparator+isInstall+"/lib/jaxrpc.jar"+pathSeparator+isInstall+"/lib/wsdl4j-a.jar"+pathSeparator+isInstall+"/lib/saaj.jar"+pathSeparator+isInstall+"/lib/axis-a.jar unnamed.RefreshDataStoreReal " + cmdParam;

			} else {						
				command = isInstall+"/jre/bin/"+java_args+"-client -Xmx"+memory+" -cp " +isInstall+"/lib/vim25.jar"+pathSeparator+isInstall+"/lib/eg_agent.jar"+pathSeparator+isInstall+"/lib/eg_util.jar"+pathSeparator+isInstall+"/lib/jaxrpc.jar"+pathSeparator+isInstall+"/lib/wsdl4j-a.jar"+pathSeparator+isInstall+"/lib/saaj.jar"+pathSeparator+isInstall+"/lib/axis-a.jar unnamed.RefreshDataStoreReal " + cmdParam;				

			}

		}   else {
			command = isInstall+"/jre/bin/"+java_args+"-Xmx"+memory+" -cp " +isInstall+"/lib/vim25.jar"+pathSeparator+isInstall+"/lib/eg_agent.jar"+pathSeparator+isInstall+"/lib/eg_util.jar"+pathSeparator+isInstall+"/lib/jaxrpc.jar"+pathSeparator+isInstall+"/lib/wsdl4j-a.jar"+pathSeparator+isInstall+"/lib/saaj.jar"+pathSeparator+isInstall+"/lib/axis-a.jar unnamed.RefreshDataStoreReal " + cmdParam;
			
		}

		ArrayList<String> cmdOutput = executeCommand(command);

		String tmp="";

		System.err.println(new java.util.Date()+"INFO: End running datastore refresh thread for "+vcURL.toString());
		System.err.println(new java.util.Date()+"INFO: RefreshDataStore cmdOutput ="+cmdOutput);
		
		if(cmdOutput !=null)
		{
			int opLen = cmdOutput.size();
			for(int i=0;i < opLen;i++)
			{
				tmp = (String)cmdOutput.get(i);
				// Each "Status:" line overwrites isSuccess, so the last one decides and none
				// leaves it false; "Status:TRUE" strips to "TRUE", which matches true
				// case-insensitively.
				if(tmp.startsWith("Status:") )
				{
					if(replace(tmp,"Status:","").equalsIgnoreCase("true"))
					{
						isSuccess =true;
					}
					else
					{
						isSuccess = false;
					}
				}
			}
		}
		// Runs even when the command failed, so a failing URL is retried after
		// refreshDataStoreCache, not on the next pass.
		if(vcURL != null) updateLastRunTime(vcURL);
		return isSuccess;
	}


	/**
	 * Returns element 0 of the getExecOutputLines result as the output lines; it returns null and
	 * logs when that result has fewer than two elements or element 0 is empty.
	 */
	private ArrayList executeCommand(String s)
	{
		EgUtilities egUtil = EgUtilities.createInstance();
		ArrayList tmp = egUtil.getExecOutputLines(s);

		if(tmp!=null && tmp.size()>=2){

			ArrayList cmdOutput = (ArrayList)tmp.get(0);

			if(cmdOutput!=null && cmdOutput.size() > 0)	return cmdOutput;
			System.err.println(new java.util.Date()+"ERROR: The command  "+s+" failed to run");
			System.err.println(new java.util.Date()+"ERROR: Data from datastore refresh exec is: "+cmdOutput);
		}
		else
		{
			System.err.println(s+"command failed to execute");
			return null;
		}

	    return null;
	}

	/**
	 * Replaces every occurrence from left to right; replace("Status:true", "Status:", "") appends
	 * the empty prefix, leaves "true" as the remainder and returns "true".
	 */
	protected String replace(String str, String oldString, String newString)
	{
		StringBuffer returnString = new StringBuffer();
		String tmp = str;
		while(tmp.indexOf(oldString) > -1)
		{
			returnString.append(tmp.substring(0,tmp.indexOf(oldString))+newString);
			tmp = tmp.substring(tmp.indexOf(oldString)+oldString.length(),tmp.length());
		}
		if(tmp.length() > 0) returnString.append(tmp);
		return returnString.toString();
	}

	/**
	 * "1.8.0_292" splits on non-digits into 1, 8, 0, 292, and the leading 1 is replaced by 8;
	 * "17.0.1" gives 17, and an unparsable string gives 0.
	 */
	private static int javaMajor(String ver)
	{
		String[] parts = ver.split("[^0-9]+");
		try {
			int major = Integer.parseInt(parts[0]);
			if(major == 1 && parts.length > 1) major = Integer.parseInt(parts[1]);
			return major;
		} catch(Exception e) {
			return 0;
		}
	}

	/**
	 * Starts the thread and registers two URLs several times, which only refreshes their
	 * credentials and test stamps; the non-daemon thread keeps the process alive after main
	 * returns.
	 */
	public static void main(String args[])
	{
		RefreshDataStore ds = RefreshDataStore.getInstance();

		URL vcUrl = null;
		URL vcUrl1 = null;
		try{
		vcUrl = new URL("http://192.168.10.15:8085/sdk");
		}catch( Exception e){}

		RefreshDataStore.addDataStore(vcUrl,"administrator","PASSWORD_PLACEHOLDER");
		try{

		vcUrl1 = new URL("https://192.168.10.23/sdk");
		}catch( Exception e){}
		RefreshDataStore.addDataStore(vcUrl1,"administrator","PASSWORD_PLACEHOLDER");

		RefreshDataStore.addDataStore(vcUrl,"administrator","PASSWORD_PLACEHOLDER");
		RefreshDataStore.addDataStore(vcUrl,"administrator","PASSWORD_PLACEHOLDER");
		RefreshDataStore.addDataStore(vcUrl1,"administrator","PASSWORD_PLACEHOLDER");
		RefreshDataStore.addDataStore(vcUrl1,"administrator","PASSWORD_PLACEHOLDER");
		RefreshDataStore.addDataStore(vcUrl,"administrator","PASSWORD_PLACEHOLDER");
	}
}
