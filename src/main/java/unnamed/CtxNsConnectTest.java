/*
 * Measures whether a NetScaler can be logged into over NITRO and whether a CPU statistics request
 * then succeeds, reporting availability and response time for each step and for both together.
 * Each computeMeasures call resets the six measure fields, starts a CtxNsConnectionThread and
 * polls its done flag in checkForTimeout until it finishes or NITRO_API_TIMEOUT seconds pass. The
 * worker thread writes back into this object through setConnectionStatus after a successful login
 * or setDefaultValue after a failed one, so the measure fields are shared between the two threads.
 * setConnectionStatus also fills nsInfoDDList with sixteen system details, which
 * CtxNsConnectTest_DD reads by position.
 */
package unnamed;

import com.citrix.netscaler.nitro.resource.config.ns.nsconfig;
import com.citrix.netscaler.nitro.resource.config.ns.nshardware;
import com.citrix.netscaler.nitro.resource.config.ns.nsversion;
import com.citrix.netscaler.nitro.resource.stat.system.systemcpu_stats;
import com.citrix.netscaler.nitro.service.nitro_service;
import com.eg.EgSSL;
import com.eg.IniFile;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class CtxNsConnectTest extends GenericTest{

	private String netscalerUsername = "";
	private String netscalerPassword = "";
	
	/**
	 * Set to https by the constructor when the ssl parameter is Yes or True, otherwise left as
	 * http; it is passed to the worker thread to build the NITRO session.
	 */
	private String protocol = "http";
	
	/**
	 * Wait limit in seconds for the worker thread, which checkForTimeout multiplies by 1000; being
	 * static and public, a value read from the ini file by any instance applies to every instance.
	 */
	public static long NITRO_API_TIMEOUT = 120L;
	
	private boolean isSsl = false;
	
	/**
	 * Static, so once installSSL has succeeded later SSL-enabled instances skip it; a failed
	 * install leaves it false and the next such instance tries again.
	 */
	private static boolean isSslDone = false;
	
	private static String sslSynch = new String("sslSynch");
	
	/**
	 * Sixteen system details in a fixed order that CtxNsConnectTest_DD reads back by index; fewer
	 * entries make the DD step write nothing.
	 */
	public ArrayList nsInfoDDList = new ArrayList();
	
	/**
	 * Availability values are 100.0 or 0.0, with resource availability also -5.0 after a failed
	 * login, and -5.0 is the response time written when a step was not measured; computeMeasures
	 * resets all six at the start of each run.
	 */
	private double totalAvail = 100.0;
	private double totalResponseTime = -5.0;
	private double loginAvail = 100.0;
	private double loginResponseTime = -5.0;
	private double resourceAvail = 100.0;
	private double resourceResponseTime = -5.0;
	
	/**
	 * Written by the worker thread inside setConnectionStatus, login on entry and resource once a
	 * non-null CPU stats entry is seen; computeMeasures reads them after the wait.
	 */
	private boolean isLoginValid = false;
	private boolean isResourceValid = false;
	
	/*
	 * This constructor is used to initiate the test data and update the values to test variable.
	 */
	public CtxNsConnectTest(String arguments[]) {
		super(arguments);
		setMeasureCount(measureCount);
		needAgentlessDD = true;
		
		// Blank or missing credentials keep the empty defaults; non-blank values are trimmed
		// before use.
		String userName = getValueForParam("NetScaler_username");
		if(userName != null && userName.trim().length() > 0) {
			netscalerUsername = userName.trim();
		}
		
		String passwd = getValueForParam("NetScaler_password");
		if(passwd != null && passwd.trim().length() > 0) {
			netscalerPassword = passwd.trim();
		}
		
		String sslValue = getValueForParam("ssl");
		if(sslValue != null && sslValue.trim().length() > 0) {
			sslValue = sslValue.trim();
			if(sslValue.equalsIgnoreCase("Yes") || sslValue.equalsIgnoreCase("True")) {
				isSsl = true;
			}
		}
		
		if(isSsl) {
			protocol = "https";
			if(!isSslDone){
				installSSL();
			}
		} else {
			protocol = "http";
		}
		
		// Optional override of the NITRO wait in seconds; a non-numeric value falls back to 120
		// and is logged, while an absent or blank value keeps the current static value.
		String valueOfNITROTO = (new IniFile(EgInstallInfo.getInstallDir() +"/agent/config/eg_tests.ini",false)).getValue("AGENT_SETTINGS","Netscaler_API_Timeout");
		if(valueOfNITROTO !=null && valueOfNITROTO.trim().length() > 0){
			try{
				NITRO_API_TIMEOUT = Long.parseLong(valueOfNITROTO.trim());
			}catch(Exception e) {
				NITRO_API_TIMEOUT = 120L;
				logToErrorFile("ERROR", "CtxNsConnectTest", EgInstallInfo.getStackTraceAsString(e));
			}
		}
		
	}//end of constructor

	/**
	 * Clears the system details so a later DD pass does not reuse them until setSystemInfo fills
	 * the list again.
	 */
	public void freeTest(){
		nsInfoDDList = new ArrayList();
	}
	
	/*
	 * Computes the availability and response time of the login and of a
	 * resource request against the NetScaler.
	 */
	@Override
	public void computeMeasures(Hashtable env) {
		
		try{
			
			// Every field is reset because the worker thread only writes the values it reaches, so
			// results from the previous run would otherwise carry into this one.
			totalAvail = 100.0;
			loginAvail = 100.0;
			loginResponseTime = -5.0;
			resourceAvail = 100.0;
			resourceResponseTime = -5.0;
			totalResponseTime = -5.0;
			isLoginValid = false;
			isResourceValid = false;

			try{
				
				// The thread's constructor starts it, so the login is already under way when
				// checkForTimeout begins polling.
				CtxNsConnectionThread nsAPIConnection = new CtxNsConnectionThread(targetHost,protocol, netscalerUsername, netscalerPassword, this);
				boolean isNotTimedOut = checkForTimeout(nsAPIConnection);
				
				System.out.println("[CtxNsConnectTest] isNotTimedOut "+ isNotTimedOut);
				// Login counts as failed when the wait timed out or done was never set, unless
				// setConnectionStatus was already entered; a run that logged in but stalled on the
				// CPU request keeps login availability at 100 and loses only the resource measure.
				if(!isNotTimedOut && !isLoginValid){
					loginAvail = 0.0;
				}
				if(!nsAPIConnection.done && !isLoginValid){
					loginAvail = 0.0;
				}
			} catch(Exception e) {
				loginAvail = 0.0;
				logToErrorFile("ERROR", "CtxNsConnectTest", EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}
		
			// After a failed login the resource step is reported as -5.0, not 0.0, so only the
			// login availability drives the total to zero.
			if(loginAvail ==0.0){
				
				loginResponseTime = -5.0;
				resourceAvail = -5.0;
				resourceResponseTime = -5.0;
				totalResponseTime = -5.0;
				
			} else{
				
				System.out.println("[CtxNsConnectTest] isResourceValid "+ isResourceValid);
				System.out.println("[CtxNsConnectTest] resourceResponseTime "+ resourceResponseTime);
				
				if(!isResourceValid)
					resourceAvail = 0.0;
				
				if(resourceAvail <= 0.0){
					resourceResponseTime = -5.0;
				}
				//Setting total response time
				if(loginResponseTime >=0.0){
					totalResponseTime = loginResponseTime;
				}
				if (totalResponseTime < 0.0) {
					totalResponseTime = 0.0;
				}
				if(resourceResponseTime >= 0.0){
					totalResponseTime += resourceResponseTime;
				}
			}
			
			// A resource value of -5.0 does not zero the total by itself, but the failed login
			// that sets it has already made loginAvail 0.0.
			if(loginAvail == 0.0 || resourceAvail == 0.0) 
				totalAvail = 0.0;

			// The six values are added in a fixed order; swapping lines changes which value is
			// reported in which slot.
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(totalAvail)); 
			measureList.add(new Double(totalResponseTime));
			measureList.add(new Double(loginAvail));
			measureList.add(new Double(loginResponseTime));
			measureList.add(new Double(resourceAvail));
			measureList.add(new Double(resourceResponseTime));

			System.out.println("[CtxNsConnectTest] measureList "+ measureList);
			addNewMeasure(measureList);

		}catch(Exception e){
			logToErrorFile("ERROR", "CtxNsConnectTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
		
	}//end of compute measure

	/**
	 * Runs on the worker thread after a successful login with the measured login time; it times
	 * one systemcpu_stats.get call as the resource step, then collects system details and logs
	 * out. An exception logs out and leaves isResourceValid as it was, so the resource step counts
	 * as unavailable unless a CPU entry had already been seen.
	 */
	public void setConnectionStatus(nitro_service nsService, double nsLoginResponseTime){
		
		try{
			System.out.println("[CtxNsConnectTest] setConnectionStatus start @ " +new Date());
			
			isLoginValid = true;
			loginResponseTime = nsLoginResponseTime;
			
			//Get resource value
			
			long startTime= System.currentTimeMillis();
			systemcpu_stats[] sysCPUStats = systemcpu_stats.get(nsService);
			// Milliseconds are converted to seconds, e.g. 350 ms becomes 0.35.
			resourceResponseTime = (System.currentTimeMillis() - startTime)/1000.0;
			System.out.println("[CtxNsConnectTest] resourceResponseTime "+ resourceResponseTime);
			
			if(sysCPUStats != null && sysCPUStats.length > 0) {
				systemcpu_stats cpuStats;
				// The first non-null entry is enough to mark the resource request as successful,
				// so the loop stops there.
				for(int k=0, nC = sysCPUStats.length; k < nC; k++) {
					cpuStats = sysCPUStats[k];
					if(cpuStats ==null){
						continue;
					}
					cpuStats.get_id();
					cpuStats.get_percpuuse();
					isResourceValid = true;
					break;
				}				
			}
			
			setSystemInfo(nsService);
			
			if(nsService !=null){
				nsService.logout();
			}
		} catch(Exception e){
			try{
				if(nsService !=null){
					nsService.logout();
				}
			}catch(Exception e1){}
			logToErrorFile("ERROR", "CtxNsConnectTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
		System.out.println("[CtxNsConnectTest] setConnectionStatus end @ " +new Date());
	}//end of the method setConnectionStatus
	
	/**
	 * Rebuilds nsInfoDDList from nsconfig, nshardware and nsversion reads. The list is emptied
	 * first, so a null nsconfig or an exception part-way leaves fewer than sixteen entries and the
	 * DD step writes nothing; a null nshardware still yields sixteen entries, with empty strings
	 * and nulls in the hardware slots.
	 */
	private void setSystemInfo(nitro_service nsSerVice) {
		
		nsInfoDDList = new ArrayList();
		
		try{
			
			nsconfig sysConfig = nsconfig.get(nsSerVice);
			if(sysConfig ==null) {
				return;
			}
	
			String ipAddress = sysConfig.get_ipaddress();
			String netmask = sysConfig.get_netmask();
			String systemType = sysConfig.get_systemtype();
			String timeZone = sysConfig.get_timezone();
			String lastConfigChangedTime = sysConfig.get_lastconfigchangedtime();
			String lastConfigSaveTime = sysConfig.get_lastconfigsavetime();
	
			
			String hwDescription = "";
			Long systemId = null;
			Integer manufacturedDay = null;
			Integer manufacturedMonth = null;
			Integer manufacturedYear = null;
			Integer cpuFreq = null;
			String host = null;
			String serialNo = "";
			String encodedSerialNo = "";
			
			nshardware nsHardware = nshardware.get(nsSerVice);
			if(nsHardware !=null) {
				hwDescription = nsHardware.get_hwdescription();
				systemId = nsHardware.get_sysid();
				manufacturedDay = nsHardware.get_manufactureday();
				manufacturedMonth = nsHardware.get_manufacturemonth();
				manufacturedYear = nsHardware.get_manufactureyear();
				cpuFreq = nsHardware.get_cpufrequncy();
				host = nsHardware.get_host();
				serialNo = nsHardware.get_serialno();
				encodedSerialNo = nsHardware.get_encodedserialno();
			}
			
			String version = "-";
			nsversion nsVersionObj = nsversion.get(nsSerVice);
			if(nsVersionObj !=null) {
				version = nsVersionObj.get_version();
				if(version !=null && version.trim().length() >0) {
					version = version.trim();
					// A leading netscaler prefix, nine characters matched in any case, is cut off
					// and then everything from the first comma; e.g. "NetScaler NS10.5: Build 1,
					// x" becomes "NS10.5: Build 1". Without the prefix the trimmed string is kept
					// whole.
					if(version.toLowerCase().startsWith("netscaler")){
						version = version.substring(9);
						int index = version.indexOf(",");
						if(index >0) {
							version = version.substring(0,index);
						}
						version = version.trim();
					}
				}
			}
			
			// This order defines indices 0 to 15 that CtxNsConnectTest_DD casts back, so the
			// element types must match its casts: Long at 7 and Integer at 8 to 11.
			nsInfoDDList.add(ipAddress);
			nsInfoDDList.add(netmask);
			
			nsInfoDDList.add(systemType);
			nsInfoDDList.add(timeZone);
			nsInfoDDList.add(lastConfigChangedTime);
			nsInfoDDList.add(lastConfigSaveTime);
	
			nsInfoDDList.add(hwDescription);
			nsInfoDDList.add(systemId);
			nsInfoDDList.add(manufacturedDay);
			nsInfoDDList.add(manufacturedMonth);
			nsInfoDDList.add(manufacturedYear);
			nsInfoDDList.add(cpuFreq);
			nsInfoDDList.add(host);
			nsInfoDDList.add(serialNo);
			
			nsInfoDDList.add(encodedSerialNo);
			nsInfoDDList.add(version);

			
		} catch(Exception e){
			logToErrorFile("ERROR", "CtxNsConnectTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
		
	}
	
    /*
     * This method sets the default values when the login to the NetScaler fails.
     */
    public void setDefaultValue(){
    	// Called by the worker thread when login fails; these match what computeMeasures writes
    	// after a failed login, with resource availability -5.0 rather than 0.0.
    	totalAvail = 0.0;
    	totalResponseTime= -5.0;
    	loginAvail = 0.0;
    	loginResponseTime= -5.0;
    	resourceAvail = -5.0;
    	resourceResponseTime= -5.0;
    }
    
	/*
	 * This method used to install secure socket layer.
	 */
	private void installSSL(){
    	// Builds an SSLContext initialised with no key or trust managers, so the JSSE defaults
    	// apply, and installs its factory as the process-wide default for HttpsURLConnection;
    	// isSslDone is set only when every step succeeds.
    	synchronized(sslSynch){
    		SSLSocketFactory socketFactory = null;
    		Object tempObject = null;
    		try {
    			EgSSL ssl = EgSSL.getInstance();
    			EgSSL.enableSSL();
    			socketFactory= (SSLSocketFactory)SSLSocketFactory.getDefault();
    			KeyManager keyManagers[] = null;
    			TrustManager trustManagers[] = null;
    			SSLContext sslContext = SSLContext.getInstance("SSL");
    			sslContext.init(keyManagers, trustManagers, new SecureRandom());
    			SSLSocketFactory tmpSocketFactory = sslContext.getSocketFactory();
    			HttpsURLConnection.setDefaultSSLSocketFactory(tmpSocketFactory);
    			isSslDone = true;
    		} catch (Exception e){
    			logToErrorFile("ERROR", "CtxNsConnectTest", EgInstallInfo.getStackTraceAsString(e));
    			e.printStackTrace();
    		}
    	}
    }//end of the installSSL
	
	/*
	 * This method used to check for timeout while executing the test.
	 */
	private boolean checkForTimeout(CtxNsConnectionThread nsThread) {
        // Polls the worker in 200 ms steps until it sets done, returning true, or until the
        // accumulated sleep reaches the limit, returning false after stopping the thread; it also
        // writes the inherited timeout field in milliseconds.
        long sleepTime = 200;
        long totalSleepTime = 0;
        long maxtime = 0;
        long initime = 0;
        long actualSleepTime = 0;
        timeout = NITRO_API_TIMEOUT * 1000L;
        while (true) {
            initime = System.currentTimeMillis();
            suspendForPeriod(sleepTime);
            if (nsThread.done) {
                return true;
            }
            maxtime = System.currentTimeMillis();
            actualSleepTime = maxtime - initime;
            totalSleepTime += actualSleepTime;

            // A negative elapsed time, as when the wall clock is set back, also ends the wait.
            if ((totalSleepTime >= timeout) || (actualSleepTime < 0)) {

            	System.out.println("[CtxNsConnectTest] CtxNetScalerAPIConnectionThread timeout happeneded inside if loop ... " +totalSleepTime);
                logToErrorFile(entity, "1 - Timeout happened for ","" + targetHost + " Timeout is " + timeout + " TotalSleepTime is " + totalSleepTime + " at " + new Date() );
                // The thread is interrupted, given about 50 ms, then stopped; the false result
                // tells computeMeasures the wait expired.
                nsThread.interrupt();
                Thread.currentThread().yield();
                try {
                    Thread.currentThread().sleep(50);
                } catch (Exception e) {
                }
                nsThread.stop();
                return false;
            } else {
                /* Sleep only the remaining time */
                sleepTime = sleepTime < timeout - totalSleepTime ? sleepTime : timeout - totalSleepTime;

                // The step has just been shortened to the time left, e.g. 119,900 ms slept of
                // 120,000 gives a final 100 ms step; a non-positive remainder ends the wait as
                // above.
                if (sleepTime <= 0) {
                	System.out.println("[CtxNsConnectTest] CtxNetScalerAPIConnectionThread timeout happeneded ... "+ totalSleepTime);
                    logToErrorFile(entity, "2 - Timeout happened for ", targetHost + " Timeout is " + timeout + " TotalSleepTime is " + totalSleepTime + " at " + new Date() );
                    nsThread.interrupt();
                    Thread.currentThread().yield();
                    try {
                        Thread.currentThread().sleep(50);
                    } catch (Exception e) {
                    }
                    nsThread.stop();
                    return false;
                }
            }
        }
	}//end of the method checkForTimeout()
	
	/*
	 * This method is used to suspend the thread from executing for a certain time period.
	 */
	private void suspendForPeriod(long timer) {
        // Sleeps until an end time fixed up front, sleeping again for the remainder after early
        // wakeups; each sleep is raised to at least EgAgentCommon.minimumSleep, so the pause can
        // run past the requested time.
        long endtime = System.currentTimeMillis() + timer;
        while (timer > 0) {
            if (timer < EgAgentCommon.minimumSleep) {
                timer = EgAgentCommon.minimumSleep;
            }
            try {
                Thread.sleep(timer);
            } catch (Exception e) {
            	System.out.println(e);
            }
            timer = endtime - System.currentTimeMillis();
        }
    }
}
