/*
 * Turns per-URL transaction data from an instrumented JVM component into test measures and
 * formatted detail rows. computeMeasures drives each run: it finds the registered component, tries
 * push mode (measures the component offloads through its UPD manager) up to ten times, and
 * otherwise pulls data by sending the props list and changed threshold patterns over a socket and
 * reading the reply on a helper thread. computeBTMData then merges case-variant patterns, derives
 * counts, averages and percentages per pattern for addNewMeasure, and formats slow, error, stalled
 * and all-URL rows through formatSource into per-key tables that the get...Details accessors
 * serve. Instance state such as sourceTable, DataBaseHT, status_code, the URL tables and the
 * threshold tables is rebuilt during computeMeasures once the component is found, so the accessors
 * reflect the latest run. Global slow and stalled thresholds read from the threshold configuration
 * override the test's own values when props are pushed.
 */
package unnamed;

import com.eg.AgentLogger;
import com.eg.apm.APMComponentIDRepository;
import com.eg.apm.APMConfigUtils;
import com.eg.apm.APMLanguage;
import com.eg.apm.APMWorkerHelper;
import com.eg.apm.ApmConfigManager;
import com.eg.apm.BTMConfigWriter;
import com.eg.apm.ComponentWatcherTracker;
import com.eg.apm.JavaAPMComponent;
import com.eg.apm.SnapShotTakerWatcher;
import com.eg.apm.Status;
import com.eg.apm.UserAgentUtil;
import com.eg.apm.util.UrlParamMaskHelper;
import com.eg.jtm.BTMConstants;
import com.eg.jtm.DataBaseUtils;
import com.eg.jtm.MethodInfo;
import com.eg.jtm.PropsManager;
import com.eg.jtm.UPDManager;
import com.eg.jtm.sampling.SamplingController;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.slf4j.Logger;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.URLName;

/**
 * Fields used here but not declared here, such as entity, NodeID, apmComponentGUID, propsList,
 * cliSock, oos, results and measurePeriod, are inherited from BTMBase; subclasses pass in the
 * names of the test params they read.
 */
public abstract class BusinessTransTestBase extends BTMBase {

	/**
	 * Pattern key mapped to a Hashtable holding "patternData" and the slow, error, stalled and
	 * all-URL lists; filled by getOffLoadData in push mode or getBTMData in pull mode, and read by
	 * computeBTMData.
	 */
	protected Hashtable sourceTable;
	/**
	 * Only filled in pull mode; computeBTMData reads the session-user mapping, the CPU and
	 * contention support flags, the time zone and the custom point details from it.
	 */
	protected Hashtable DataBaseHT;
	protected static final String logPrefix = "";
	/**
	 * Static cache shared by every instance: a database key maps to its processed connection
	 * details, and nothing here removes entries, so each key is worked out once per JVM.
	 */
	protected static final Hashtable<String, Hashtable<String, String>> jdbcURLDetails = new Hashtable<String, Hashtable<String, String>>();

	/**
	 * Each of these maps a pattern key to formatted rows from formatSource; they are replaced with
	 * empty tables on every computeMeasures run before any data is added.
	 */
	protected Hashtable slowURLTable = null;
	protected Hashtable stalledURLTable = null;
	protected Hashtable errorURLTable = null;
	protected Hashtable allURLTable = null;
	protected Hashtable externalTable = null;
	protected Hashtable stackTraceTable = null;
	/**
	 * URL to threshold text ("stalled/slow" style) built from the test's configured upper bounds
	 * in the current run.
	 */
	protected Hashtable recentThresholdTable = null;
	/**
	 * Baseline that getModifiedThresholdPatterns compares the recent table with;
	 * pullDataFromBTMjar replaces it with an empty table when a pull returns no data.
	 */
	protected Hashtable previousThresholdTable = new Hashtable();
	/**
	 * Application and tier names seen on the previous run, diffed by checkForAppNameChanges so
	 * only changed names are sent to the component.
	 */
	protected HashMap previousAppNameTable = new HashMap();
	
	/**
	 * Set in the constructor from the Enable_Thread_Cpu_Monitoring and
	 * Enable_Thread_Contention_Monitoring params; when false, computeBTMData reports -5.0 for the
	 * matching CPU, blocked or waited averages.
	 */
	protected boolean cpuTimeTrackingFlag= false;
	protected boolean contentionTimeTrackingFlag = false;

	/**
	 * Static, so one instance serves all tests; the constructor forces '.' as the decimal
	 * separator so that Double.parseDouble can read its output under any default locale, e.g.
	 * 12.345678 formats as "12.3457".
	 */
	protected static final DecimalFormat formatter = new DecimalFormat("#.####");
	/**
	 * A value of -1.00 means "not configured"; the previous... pair holds what was last pushed so
	 * trackGlobalThreshold can tell when the configuration changed.
	 */
	private double global_Stalled_URL_Threshold = -1.00;
	private double global_Slow_URL_Threshold = -1.00;
	private double previousGlobal_Stalled_URL_Threshold = -1.00;
	private double previousGlobal_Slow_URL_Threshold = -1.00;
	/**
	 * True until the first push-mode run pushes props; storeCurrentThresholdsToPropsFile also
	 * clears stored thresholds while it is true.
	 */
	private boolean isFirstTime = true;
	
	
	/**
	 * Instrumented LDAP class and method, joined by "[*#*]", mapped to the display name
	 * getLdapDisplayMethodName returns.
	 */
	private static final Hashtable<String, String> ldapMethodMapping = new Hashtable<String, String>();
	/**
	 * Header values of this many characters or more are cut down by getHeaderString to their first
	 * and last ten characters.
	 */
	private static final int MAX_HEADER_VALUE_LIMIT = 500;

	private static final String SESSION_USER_KEY = "SESSION_USER_KEY";
	/**
	 * Session id to user name, reloaded in computeBTMData from the component (push) or DataBaseHT
	 * (pull) and used by getUserName.
	 */
	private HashMap sessionUserMapping = null;
	/**
	 * Both timeouts are static, so the values parsed by the most recently constructed instance
	 * apply to every instance; read_timeout is the socket read timeout and thread_timeout the
	 * longest wait for the pull helper thread, both in milliseconds.
	 */
	private static int  read_timeout;
	private static int thread_timeout;
	/**
	 * Must be 200 for computeMeasures to process sourceTable; getOffLoadData sets it on push data
	 * and getBTMData copies it from the helper thread, and it is not reset between runs.
	 */
	protected int status_code;
	
	/**
	 * Recorded once at construction and only written to trace logs.
	 */
	private String testInitializedTime="NONE";

	static {

		// Keys are the internal class name with '/' separators, then "[*#*]", then the method
		// name, matching the method strings seen on LDAP call nodes.
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]search", "LDAP Search");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapClient[*#*]search", "LDAP Client Search");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapClientFactory[*#*]createPooledConnection", "LDAP ClientFactory Connect");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapNamingEnumeration[*#*]getNextBatch", "LDAP NamingEnumeration GetNextBatch");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapNamingEnumeration[*#*]nextAux", "LDAP NamingEnumeration NextAux");
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]modifyAttributes", "LDAP ModifyAttributes");
		ldapMethodMapping.put("com/sun/jndi/ldap/LdapClient[*#*]modify", "LDAP Client Modify");
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]bind", "LDAP Bind");
		ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]rebind", "LDAP Rebind");
	}

	/**
	 * Reads the CPU and contention flags and the two BTM_TIMEOUT_SETTINGS values; everything else
	 * about a run happens in computeMeasures.
	 */
	public BusinessTransTestBase(String[] propNames) {
		super(propNames);
		// Prefix put on every log line of this instance, built from the reporting name and port.
		loggerDispStr = "[" + reportingName + ":" + portNo + "] [" + logPrefix + "]";
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;
		
		testInitializedTime = new Date().toString();
		
		// The shared formatter is changed on each construction, but always to the same '.'
		// separator, so repeated construction leaves it the same.
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		formatter.setDecimalFormatSymbols(symbols);
		// thread CPU / contention tracking is not read for the transaction flow and exception tests
		if(!entity.equals("TransactionFlowTest")&&!entity.equals("JavaExceptionsTest")){
                        
						// Only a value equal to "true" ignoring case turns a flag on; a missing or
						// other value leaves it false.
						String cpuFlag=getValueForParam("Enable_Thread_Cpu_Monitoring");
                        if(cpuFlag != null && cpuFlag.equalsIgnoreCase("true")) {
                        
                           cpuTimeTrackingFlag = true;
                        
                        }
                        
                        String cntnFlag=getValueForParam("Enable_Thread_Contention_Monitoring");
                        
                        if(cntnFlag != null && cntnFlag.equalsIgnoreCase("true")) {
                        
                           contentionTimeTrackingFlag = true;
                        
                        }
                        
                        AgentLogger.testLogger.debug("{} Thread CPU Time Tracking ? :{} Thread Contention Monitoring ? {}",new Object[]{loggerDispStr,cpuFlag,cntnFlag});
                        
                }
		
		String readTimeOut = testerInfo.getValueFor("BTM_TIMEOUT_SETTINGS", "ReadTimeout");
		// The 2000 ms default is set before parsing, so unparseable text such as "abc" leaves 2000
		// in place; a negative number like "-5" is replaced by 2000, while "0" is kept and, under
		// Socket.setSoTimeout, means no read timeout.
		read_timeout = 2000;
		   
		if(null != readTimeOut && readTimeOut.length() > 0) {
		      
			try {
				      
				read_timeout = Integer.parseInt(readTimeOut);
				if(read_timeout < 0) {
					  
					read_timeout = 2000;
				}
				      
			} catch(Exception e) {
				      
				AgentLogger.testLogger.warn("Exception occured while converting {}, assigning default value for ReadTimeout", readTimeOut);
			}
		}
		
		String thread_timeout_temp = testerInfo.getValueFor("BTM_TIMEOUT_SETTINGS", "TCPTimeout");
                      
			// Same rules as ReadTimeout with a 10000 ms default: unparseable text keeps 10000 and
			// a negative value is replaced by 10000.
			thread_timeout = 10000;
            
			if(null != thread_timeout_temp && thread_timeout_temp.length() > 0) {
                      
				try {
                      
					thread_timeout = Integer.parseInt(thread_timeout_temp);
                      
					if(thread_timeout < 0) {
                          
						thread_timeout = 10000;
                      
					}
                     
				} catch(Exception e) {
                      
					AgentLogger.testLogger.warn("Exception occured while converting {} , assigning default value for TCPTimeout", thread_timeout_temp);
				}
			}
			
		 
		
	}
	
	    /**
	     * Builds the props list for push mode (global thresholds applied), hands it to the component's
	     * props manager and registers the resulting props with the component.
	     * @param propNames
	     * @param component
	     */
	    private void checkForPropsChanges(String[] propNames,JavaAPMComponent component){
			// Nothing is pushed when the component has no props manager yet; a later run retries
			// through isFirstTime or isPrepareBtmTestConfigs.
			PropsManager propsMgrObj = component.getPropsManager();
			
			if(propsMgrObj != null){
				//Value available, check for modifications
				updateGlobalThresholdValues();
				// updateGlobalThresholdValues must run first so makePropsListForOffload
				// substitutes the current global slow and stalled values into the list.
				ArrayList propsValList = makePropsListForOffload(propNames);
				propsMgrObj.handlePropChangesFromTest(propsValList, entity);
				
				// A copy of the manager's BTM props, so the app and tier entries added for
				// TransactionFlowTest do not change the manager's own map.
				HashMap modifiedProps = new HashMap(propsMgrObj.getBTMprops());
				
				// updating Appname , TierName explicitly
				if(entity.equalsIgnoreCase("TransactionFlowTest"))
					modifiedProps = getAppNameTierNameFromIni(modifiedProps);
			
				// The component receives the changed props table, the entity and the ordered value
				// list under fixed keys.
				HashMap propsData = new HashMap();
				propsData.put("ModifiedPropsTable", modifiedProps);
				propsData.put("Entity", entity);
				propsData.put("PropsValuesByOrder", propsValList);
				
				component.setPropsDetails(entity,propsData);
				
				AgentLogger.testLogger.debug("{} {} is registered with Props {} ",new Object[]{loggerDispStr,component.getID(),propsData});
				// Recorded after the push so trackGlobalThreshold compares later readings with the
				// values just sent.
				updatePreviousGlobalThresholdValues();
			}
		}
	    
	    /**
	     * Sends only the application and tier names that differ from the previous run, so an
	     * unchanged configuration causes no props update.
	     */
	    private void checkForAppNameChanges(JavaAPMComponent component){
	    	
	    	HashMap changedAppNameTable = new HashMap();			
			HashMap propsData = new HashMap();			
			// Current names read from the INI into a fresh map, then diffed against the last run's
			// map.
			HashMap currentAppNameTable = getAppNameTierNameFromIni(new HashMap());
			HashMap modifiedAppTable = getModifiedProps(currentAppNameTable, previousAppNameTable);

			changedAppNameTable.putAll(modifiedAppTable);

			// The current map becomes the baseline before the log call, so the log shows the new
			// table under both names.
			previousAppNameTable = currentAppNameTable;
									
			AgentLogger.testLogger.debug("{}  currentAppNameTable: {} ,  previousAppNameTable: {} , modifiedAppTable: {} ",new Object[]{loggerDispStr,currentAppNameTable,previousAppNameTable,modifiedAppTable});

			if( changedAppNameTable != null && changedAppNameTable.size() > 0 ){

				propsData.put("ModifiedPropsTable", changedAppNameTable);
				propsData.put("Entity", entity);
				component.setPropsDetails(entity,propsData);

				AgentLogger.testLogger.debug("{}  propsData: {} ",loggerDispStr, propsData);				
			}else{

				AgentLogger.testLogger.trace("{}  No difference in props table:",loggerDispStr);

			}
			
					
	    }
	
	    /**
	     * Runs once per test cycle and keeps this order: find the component, refresh app names,
	     * reset tables, try push, build thresholds, try pull, push configs, then format and report
	     * the data.
	     */
	    public void computeMeasures(Hashtable htResults, String[] properties) {
		
		// get JVM GUID information
		getJvmGuid(true);
		
		// Called after getJvmGuid so the component id is settled before the repository lookup.
		checkTempComponentID();
		
		ConcurrentHashMap componentRepository = APMComponentIDRepository.getRepository().getComponentRepository();
		
		AgentLogger.testLogger.trace("{}  testInitializedTime : {}, test threshold results : {} ",new Object[]{loggerDispStr,testInitializedTime, results});
		AgentLogger.testLogger.debug("{} APMComponentIDRepository ALL ID's : {} ", loggerDispStr,componentRepository);
		
		JavaAPMComponent apmComponent  = null;
		
			/* Obtains only registered components */
			apmComponent = (JavaAPMComponent)APMComponentIDRepository.getRepository().getAPMComponent(apmComponentGUID);
			// An unregistered component ends the run before the URL tables are reset, so the
			// accessors keep returning the previous run's rows.
			if (null == apmComponent) {
				/* skip test execution for the component, since it is not registered */
			    AgentLogger.testLogger.warn("{} Component [{}] - {} is not available in the Repository",new Object[]{loggerDispStr,apmComponentGUID,NodeID});
			    return;
			}

			AgentLogger.testLogger.debug("{}  Component {} - {} is available in the Repository", new Object[]{loggerDispStr,apmComponentGUID,NodeID});
			
			apmComponent.printAPMRepositoryDetails(AgentLogger.testLogger);
			boolean dataTaken = false;
			boolean isPullModeDataTaken = false;

			if (entity.equalsIgnoreCase("TransactionFlowTest")) {
 				// The returned map is discarded here; checkForAppNameChanges reads the INI again
 				// and does the diff.
 				getAppNameTierNameFromIni(new HashMap());
 			
				checkForAppNameChanges(apmComponent);						
				
				AgentLogger.testLogger.trace("{} App Name : {}", loggerDispStr, applicationName);
				AgentLogger.testLogger.trace("{}  Tier Name : {}", loggerDispStr, tierName);
				// Hands the current application and tier names for this node to the shared worker
				// helper.
				APMWorkerHelper.getInstance().setAppTierNames(NodeID, applicationName, tierName);
			}
		

		
		// initialize all URL's Content now
		slowURLTable = new Hashtable();
        // These tables, with slowURLTable just above, start empty each run so rows from an earlier
        // run are never served again.
        stalledURLTable = new Hashtable();
        errorURLTable = new Hashtable();
        allURLTable = new Hashtable();
        externalTable = new Hashtable();
        stackTraceTable = new Hashtable();
        sourceTable = new Hashtable();
        DataBaseHT = new Hashtable();
        recentThresholdTable = new Hashtable();

        //get Data from BTM mod Jar if current mode is  Status.NONE
		if (apmComponent.getStatus() == Status.NONE){
			//check for push Mode configured in the mod jar
			int retryFlag = 10;
			// Push is retried only while the component is still in Status.NONE: up to 10 tries
			// three seconds apart, roughly 30 seconds at most; the loop also ends once data is
			// taken, even if the status has not changed.
			for (int retryCount=1; !dataTaken && retryCount <= retryFlag; retryCount++) {
				AgentLogger.testLogger.trace("{} Component {} - {} - Trying to get data from PUSH MODE ",new Object[]{loggerDispStr,apmComponentGUID,NodeID});
			
				// get data from UPD
				dataTaken = getOffLoadData(apmComponent);
				 // Push mode is confirmed only when data arrived and the component has switched to
				 // MANAGED_OFFLOAD.
				 if(dataTaken && (apmComponent.getStatus() == Status.MANAGED_OFFLOAD)){
					 AgentLogger.testLogger.debug("{} Component {} - {} is registered as {} ",new Object[]{loggerDispStr,apmComponentGUID,NodeID,Status.MANAGED_OFFLOAD});
					 break;
				 }
				 
				 // A component already in offload mode ends the retries even without data; the
				 // offload branch below fetches again if it is heart beating.
				 if(apmComponent.getStatus() == Status.MANAGED_OFFLOAD){
					 break;
				 }

				// An interrupted sleep is ignored and the next try starts at once.
				try{
					//Waiting For 3 seconds
					Thread.sleep(1 * 3000);
				}catch(Exception ex){}	
			}			 

		} 
				
			// Still NONE after the retries means push mode failed; the pull attempt below may
			// still classify the component.
			if (apmComponent.getStatus() == Status.NONE) { 
				AgentLogger.testLogger.warn("{} Unable to get data for the component via PUSH MODE {} - {} - Current mode is {} , Ensure that server is up and running on BTM PUSH MODE ",new Object[]{loggerDispStr,apmComponentGUID,NodeID, apmComponent.getStatus()});
			}
        
		Enumeration enumResultSet = results.keys();
		String sURL = null;
		// Used as the stalled part when only a slow bound is configured.
		long maxStalledLimit = getMaxStalledLimit4None();
                

		// Builds recentThresholdTable from each result set's configured upper bounds, keyed by the
		// bare URL.
		while (enumResultSet.hasMoreElements()) {
			String rset = (String) enumResultSet.nextElement();
			EgResultSet egr = (EgResultSet) results.get(rset);

			Threshold ths[] = egr.thresholds;
			double thresh[];
			if (ths != null && ths.length > 0) {
				// Only the second threshold's upper bounds are read; a result set with no bounds
				// there contributes no entry.
				Threshold th = ths[1]; // second threshold is what we are interested - stalled+slow
				thresh = th.getUpperBound();
				if( thresh == null || thresh.length == 0 ){
					continue;
				}	
				
				// The URL is the text after the first siteAndInfoSeparator (if it is past position
				// 0), without a leading '+'.
				sURL = rset;
					int nodeIndex = rset.indexOf(siteAndInfoSeparator);
					if (nodeIndex > 0) {
						sURL = rset.substring(nodeIndex + 1);
					}
					if( sURL.startsWith("+") ) {
						sURL = sURL.substring(1);
					}

                	// A single bound gives "<max stalled>/Unlimited", e.g. maxStalledLimit 60000
                	// gives "60000/Unlimited".
                	if (thresh.length == 1) {
                		String threshStr = maxStalledLimit + "/" + "Unlimited";
						recentThresholdTable.put(sURL, threshStr);
                	}else if( thresh.length >= 2 ){
                		
                		// Bounds below zero count as not configured; only non-negative ones shape
                		// the threshold text.
                		boolean[] availabelThresh = new boolean[thresh.length];
                		
                		int thersholdConfuigurationCount = 0;
                		
                		for (int i = 0 ; i < thresh.length; i++) {

							if (thresh[i] >= 0 ){
								availabelThresh[i] = true;
								thersholdConfuigurationCount = thersholdConfuigurationCount + 1; 
							}

						}
                		
                		StringBuilder threshold = new StringBuilder();
                		
                		// One configured bound becomes the slow part behind an unlimited stalled
                		// part, e.g. bounds [-1, 4000] with max 60000 give
                		// "Unlimited#60000/4000.0"; doubles append with ".0".
                		if (thersholdConfuigurationCount == 1) {

							threshold.append("Unlimited");
							threshold.append("#");
							threshold.append(maxStalledLimit);

							threshold.append("/");

							for (int i = 0; i < availabelThresh.length; i++) {
								if (availabelThresh[i]) {
									threshold.append(thresh[i]);
									break;
								}
							}

						} else if (thersholdConfuigurationCount == 2) {

							// Two configured bounds are joined in order as "first/second", e.g.
							// [10000, -1, 4000] gives "10000.0/4000.0".
							int counter = 0;
							for (int i = 0; i < availabelThresh.length; i++) {
								if (availabelThresh[i]) {
									if (counter != 0) {
										threshold.append(thresh[i]);
										break;
									} else {
										threshold.append(thresh[i]).append("/");
										counter = counter + 1;
									}
								}
							}

						} else if (thersholdConfuigurationCount == 3) {

							// With all three configured the middle bound is dropped, e.g. [10000,
							// 6000, 4000] gives "10000.0/4000.0".
							threshold.append(thresh[0]);
							threshold.append("/");
							threshold.append(thresh[2]);

						}

                		// A URL with no configured bound gets no entry, so it is absent from the
                		// table compared below.
                		if (threshold.length() > 0) {
							recentThresholdTable.put(sURL, threshold.toString());
                		}

                	}
				
			}
		}	
		
		/* store the current thresholds to the GUID props file */
		storeCurrentThresholdsToPropsFile();
		
		// Thresholds are stored first, then compared with the previous table; the modified
		// patterns go to the pull request and the push threshold update.
		Hashtable modifiedThreshPatterns = getModifiedThresholdPatterns(recentThresholdTable, previousThresholdTable);
		AgentLogger.testLogger.debug("{} modifiedThreshPatterns: {}",loggerDispStr,modifiedThreshPatterns);
		
		
		// Pull is tried only while the component is unclassified; a successful pull marks it
		// MANAGED_NON_OFFLOAD for later runs.
		if (apmComponent.getStatus() == Status.NONE){

			AgentLogger.testLogger.trace("{} Component {} - {} - Trying to get data from PULL MODE ",new Object[]{loggerDispStr,apmComponentGUID,NodeID});
			
			/*build the props list from the test props values*/
			makePropsList(properties);
			

			 //Pulling data from the Mod Jar
			 isPullModeDataTaken = pullDataFromBTMjar(modifiedThreshPatterns, properties);

			 // makePropsList has already rebuilt propsList from the test params before this pull.
			 if(isPullModeDataTaken){
				 apmComponent.setStatus(Status.MANAGED_NON_OFFLOAD);
				AgentLogger.testLogger.debug("{} Component {} - {} is registered as {} ",new Object[]{loggerDispStr,apmComponentGUID,NodeID,Status.MANAGED_NON_OFFLOAD});
			 }

		}
		
        AgentLogger.testLogger.debug("{} Component {} - {} is available in the Respository & it's mode {} ",new Object[]{loggerDispStr,apmComponentGUID,NodeID, apmComponent.getStatus()});

		// Offload branch: refresh data if needed, push changed thresholds, common settings, props
		// and full threshold sets as the component asks for them.
		if(apmComponent.getStatus() == Status.MANAGED_OFFLOAD) {
			
			// When the retry loop was skipped because the component was already in offload mode,
			// data is fetched once here, but only if it is heart beating.
			boolean isHeartBeatingStatus = apmComponent.getHeartbeatStatus() == Status.HEART_BEATING ? true : false;
			if(dataTaken == false && isHeartBeatingStatus){
				getOffLoadData(apmComponent);
			}
			
			// Only the thresholds that changed this run are sent; a null result sends nothing.
			HashMap newThresholds=updateThresholds(modifiedThreshPatterns,entity);
			if( newThresholds!=null){
				apmComponent.setThresholdDetails(entity, newThresholds);
			}
			
			//check for common GUID(sticker data) details got updated
			if (isContainerHost || meAgentless) {

				// Common settings are requested with the component's last-updated time; only a
				// non-empty result replaces the component's configuration.
				String tempClientID = apmComponent.getID();
				long lastUpdatedTime = apmComponent.getLastUpdatedTimeOfCommonFile();
				HashMap commonGUIDprops = APMConfigUtils.getInstance().getCommonGUIDProps(tempClientID, lastUpdatedTime, APMLanguage.JAVA);

				if (commonGUIDprops != null && commonGUIDprops.size() > 0) {
					apmComponent.setCommonGUIDConfiguration(commonGUIDprops);
				}

			}

			boolean isNewConfigPrepared = false;
			// The first offload run always pushes props, because the component may hold settings
			// the test has never sent. When no config was prepared in this run,
			// trackGlobalThreshold below re-reads the global thresholds and pushes props again if
			// they changed.
			if( isFirstTime ){
				//First time from test condition, it may be available only in component
				checkForPropsChanges(properties,apmComponent);
				isNewConfigPrepared = true;
				
				isFirstTime = false;
			}
			
			//Props Changes or either any new agent added or agent restarted, so preparing eG BTM configs again
			if(apmComponent.isPrepareBtmTestConfigs(entity)){	
				// The component asks for configs again, for example after props change or an agent
				// restarts; the flag is reset once they are pushed.
				AgentLogger.testLogger.info("{} [eGTest_Config_Request] Preparing BTM configs for {} - {} - {}",new Object[]{loggerDispStr,NodeID,apmComponentGUID,entity});
				checkForPropsChanges(properties,apmComponent);
				isNewConfigPrepared = true;
				apmComponent.setPrepareBtmTestConfigs(entity, false);
				
				if( meAgentless ) {
					// reload the common GUID props and set them on the component
					String tempClientID = apmComponent.getID();
					// Passing -1L instead of the last-updated time reloads the common settings for
					// agentless mode in full.
					HashMap commonGUIDprops = APMConfigUtils.getInstance().getCommonGUIDProps(tempClientID, -1L, APMLanguage.JAVA);
					if (commonGUIDprops != null && commonGUIDprops.size() > 0) {
						apmComponent.setCommonGUIDConfiguration(commonGUIDprops);
					}
				}
				
			}
			
			// A full threshold set (previous merged with recent) is sent when the component asks,
			// and the request flag is reset only if one was built.
			if(apmComponent.isPrepareThresholdConfigs(entity) ){
				HashMap allThreshold = getAllThresholdFromMemory();
				if( allThreshold != null){
					apmComponent.setThresholdDetails(entity, allThreshold);
					apmComponent.setPrepareThresholdConfigs(entity, false);	
				}
			}
			
			// Global Thresholds Changed from last check, and having current value as well
			trackGlobalThreshold(properties, apmComponent, isNewConfigPrepared);
			
		}else if(apmComponent.getStatus() == Status.MANAGED_NON_OFFLOAD && !isPullModeDataTaken){			
				// A component classified as pull mode on an earlier run skips the NONE block
				// above, so its data is pulled here; a pull already made in this run is not
				// repeated.
				pullDataFromBTMjar(modifiedThreshPatterns, properties);
		}
		
		// A component that is still unclassified produces no measures this run.
		if (apmComponent.getStatus() == Status.NONE) { 
			AgentLogger.testLogger.warn("{} Unable to find the running mode [PULL MODE or PUSH MODE] of the Component {} - {} - Current mode is {} \n "
					 + "\t \t \t\t "
					 + "\t \t\t [PULL MODE] --> eGAgent communicate with BTM enabled application server and collect metrics i.e) /<<eg_btm_jar_location>>/config.props having PUSH_TO_AGENT_MODE=false property.\n "
					 + "\t \t \t\t "
					 + "\t \t\t [PUSH MODE] --> eGBTM Jar communicate with eG Agent and send collected metrics  i.e) /<<eg_btm_jar_location>>/config.props having PUSH_TO_AGENT_MODE=true property."
					 ,new Object[]{loggerDispStr,apmComponentGUID,NodeID, apmComponent.getStatus()});
			return;
		}
		
		
		


		ComponentWatcherTracker.isWatcherNull(true);
        SnapShotTakerWatcher.isWatcherNull(true,apmComponentGUID);

        AgentLogger.testLogger.debug("{} sourceTable:{} ",loggerDispStr,sourceTable);

        // Data is processed only with status 200 and a non-empty source table; another status is
        // logged and the run ends without measures.
        if (status_code == 200 && sourceTable != null && sourceTable.size() > 0) {
                computeBTMData(sourceTable,apmComponent);

        } else if (status_code != 200) {
                AgentLogger.testLogger.warn("{} Getting status code {} due to some reasons",loggerDispStr,Integer.valueOf(status_code));
        }

		
		
	}
	
	/**
	 * Runs connect, send, read and close in that order; propsList is cleared afterwards so the
	 * next send starts from a fresh list.
	 */
	private boolean pullDataFromBTMjar(Hashtable modifiedThreshPatterns,String[] properties){
		boolean dataTaken = false;
		// On connection failure the props list is rebuilt so the next pull can send it.
		if (establishConnectionResources()) {
			queryServer(modifiedThreshPatterns, AgentLogger.testLogger);
			boolean btmData = getBTMData();
			closeConnectionResources();
			propsList.clear();
			
			// A pull with no data rebuilds the props list and empties previousThresholdTable, so
			// the next comparison starts from an empty baseline.
			if(btmData){
				dataTaken = true;
			}else{
				makePropsList(properties);
				previousThresholdTable = new Hashtable();
			}
			
		} else {
			AgentLogger.testLogger.warn("{} Could not establish connection to BTM[PULL MODE] !!! ",loggerDispStr);
			makePropsList(properties);
		}
		return dataTaken;
	}
	
	
	
	// reads the BTM data through a helper thread and stops waiting for it once thread_timeout is exceeded
	private boolean getBTMData() {
		// Waits on a helper thread for the reply rather than reading on this thread, so a stuck
		// read cannot hold the test longer than about thread_timeout.
		boolean dataTaken = false;
		BTMHelperThread btmThread =null;
		
		try {
				// The helper thread takes the connected socket; its results are read only after it
				// reports done or the wait runs out.
				btmThread = new BTMHelperThread(cliSock, entity,AgentLogger.testLogger,loggerDispStr);
				
				long startTimeRemaining = 0;
				long startTime = System.currentTimeMillis();
				// Polls every 250 ms; the elapsed time is estimated by adding the sleep time and
				// checked against the clock every fifth round.
				long sleepTime = 250;
				long maxTimeToRun =thread_timeout;//time is milisecond
				int timecounterCheck = 0;
				
				while (true) {
					
				 	suspendForPeriod(sleepTime);
				 	// On completion the source table, database info, status code and success flag
				 	// are copied from the thread, and its connection resources are closed.
				 	if(btmThread.isDone){
				 		
				 		sourceTable = btmThread.getsourceTable();
				 		DataBaseHT = btmThread.getDataBaseHT();
				 		status_code = btmThread.getStatusCode();
				 		dataTaken = btmThread.getIsSuccess();
				 		btmThread.closeConnectionResources();
				 		
				 		break;
				 	}
				 	// every fifth round the elapsed time is measured, otherwise the sleep time is added
				 	if(++timecounterCheck >= 5){
				 		// Every fifth round the estimate is replaced by the real elapsed time,
				 		// which also counts the extra 25 ms suspendForPeriod may add.
				 		timecounterCheck=0;
				 		startTimeRemaining =  System.currentTimeMillis()-startTime;
				 	}else{
				 		startTimeRemaining = startTimeRemaining+sleepTime;
				 	}
				 	// stop waiting once the thread timeout is exceeded
				 	if((startTimeRemaining<maxTimeToRun) && sleepTime>0){
				 		
				 		// Near the limit the sleep shrinks to the time left, e.g. 10000 ms limit
				 		// and 9900 ms elapsed gives a 100 ms final sleep.
				 		long timediff = maxTimeToRun - startTimeRemaining;
				 		if(timediff < sleepTime){
				 			sleepTime = timediff;
				 		}
				 		
				 	}else{
				 		// Past the limit the thread is interrupted and whatever partial results it
				 		// holds are taken, then it is stopped and dropped.
				 		btmThread.interrupt();
					 		Thread.currentThread();
					 		Thread.yield();
					 		sourceTable = btmThread.getsourceTable();
					 		DataBaseHT = btmThread.getDataBaseHT();
					 		status_code = btmThread.getStatusCode();
					 		dataTaken = btmThread.getIsSuccess();
					 		btmThread.stop();
					 		btmThread = null;
					 	break;
				 	}
				 			
				
				
				}

		}
		catch (Exception e) {
			AgentLogger.testLogger.error("{} IOException : {}",loggerDispStr, e);
			
		}
		AgentLogger.testLogger.debug("{} Method getBTMData returns : {}",loggerDispStr, Boolean.valueOf(dataTaken));

		
		return dataTaken;

	}
	
	
	
	/**
	 * Opens the pull-mode socket to trgtHost on BTM_Port; returns true only when connected, and
	 * closes the socket on any failure.
	 */
	protected boolean establishConnectionResources() {
		boolean doSendReq = false;
		/**
		 * All timeout related properties are read in the constructor & now getting the same through static variables
		 */

		try {
			// The host name is resolved first, so an unknown host fails here with
			// UnknownHostException before a socket is opened.
			InetAddress myTgtAddr = InetAddress.getByName(trgtHost);
			cliSock = new Socket();
			// Binding to null picks an ephemeral local address and port.
			cliSock.bind(null);
			
			AgentLogger.testLogger.debug("{} Trying to connect to {} at port {} ",new Object[]{loggerDispStr,myTgtAddr,Integer.valueOf(BTM_Port)});

				// socketTimeout limits the connect; read_timeout is set afterwards for the reads
				// the helper thread will make.
				cliSock.connect(new InetSocketAddress(myTgtAddr, BTM_Port), socketTimeout);
				cliSock.setSoTimeout(read_timeout);

				AgentLogger.testLogger.debug("{} Connected to {} on port {} ",new Object[]{loggerDispStr,myTgtAddr,Integer.valueOf(BTM_Port)});

			doSendReq = true;	
		
		} catch (UnknownHostException uhe) {
			AgentLogger.testLogger.error("{} UnknownHostException : {} ",loggerDispStr,uhe.getMessage());
			doSendReq = false;
		} catch (SocketTimeoutException ste) {
			AgentLogger.testLogger.warn("{} SocketTimeoutException : Unable to connect BTM port, Ensure that server is up and running on BTM PULL MODE -  {} ",loggerDispStr,ste.getMessage());
			doSendReq = false;
		} catch (ConnectException  ce) {
			AgentLogger.testLogger.warn("{} ConnectException - Connection refused:  Unable to connect BTM port, Ensure that server is up and running on BTM PULL MODE -  {} ",loggerDispStr,ce.getMessage());
			doSendReq = false;
		} catch (IOException ioe) {
			AgentLogger.testLogger.error("{}  IOException : {}",loggerDispStr, ioe);
			doSendReq = false;
		} finally {
			// A failed attempt closes the socket here, so a half-opened socket is never left for
			// the next run.
			if (!doSendReq && cliSock != null) {
				try {
					cliSock.close();
				} catch (IOException ioe) {
					AgentLogger.testLogger.error("{} Unable to close client socket: {} ",loggerDispStr,ioe);
				}
			}
		}
		AgentLogger.testLogger.debug("{}  Method establishConnectionResources returns : {}",loggerDispStr, Boolean.valueOf(doSendReq));

		return doSendReq;
	}

	/**
	 * Closes the object stream before the socket; an IOException on either is only logged.
	 */
	protected void closeConnectionResources() {

			try {
					if (oos != null) {
						oos.close();
					}

					if (cliSock != null) {
						cliSock.close();
					}
			} catch (IOException ie) {
				AgentLogger.testLogger.error("{} Error closing connection resources after getting measures from BTM : {} ",loggerDispStr, ie);
			}
		
	}

		/* sends the props list and the threshold patterns to the BTM */

		protected void queryServer(Hashtable hashtable, Logger log) {

			// Writes the props list, then the threshold patterns, as two serialized objects; the
			// reading side must read them in that order.
			try {
				// re-seed the header entries if the list has been cleared
				
					if(propsList != null && propsList.size() == 0){

						// After pullDataFromBTMjar clears the list, only the "BTM" and entity
						// header entries are sent.
						propsList.add("BTM");
						propsList.add(entity);

					}
				

						// A new ObjectOutputStream per request writes a fresh stream header on the
						// socket.
						oos = new ObjectOutputStream(cliSock.getOutputStream());
						oos.writeObject(propsList);
					
						oos.writeObject(hashtable);
						oos.flush();

						AgentLogger.testLogger.debug("{} Sent the following props list to BTM : {} ",loggerDispStr, propsList);

			} catch (IOException ioe) {
				AgentLogger.testLogger.error("{} Error in sending the props list to BTM : {}",loggerDispStr, ioe);
			}
		}


		/**
		 * Rebuilds the shared propsList for pull mode: "BTM", entity, then either measurePeriod
		 * alone (no params) or one value per param followed by NodeID.
		 */
		protected void makePropsList(String[] propNames) {

			if (propsList != null && propsList.size() > 0) {
				propsList.clear();
			}

			if (propNames.length == 0) {

				propsList.add("BTM");
				propsList.add(entity);

				propsList.add(String.valueOf(measurePeriod));

			} else {
				String paramValue = null;

				propsList.add("BTM");
				propsList.add(entity);

				for (int i = 0; i < propNames.length; i++) {
						paramValue = getValueForParam(propNames[i]);

					// A param with no value is sent as "-", e.g. params [A, B] with B unset give
					// ["BTM", entity, "a", "-", NodeID].
					if (paramValue != null) {
						propsList.add(paramValue);
					} else {
						propsList.add("-");
					}

				}


				// node id is always the last entry
				 propsList.add(NodeID);


				paramValue = null;
			}

			AgentLogger.testLogger.debug("{} propsList value is {} ",loggerDispStr,propsList);
		}
		
		/*
		 * Returning list with updated values of global thresholds
		 */
		protected ArrayList makePropsListForOffload(String[] props ){
			// Unlike makePropsList there is no "BTM"/entity header: values in param order, then
			// NodeID, with global slow and stalled values substituted.
			if (propsList != null && propsList.size() > 0) {
				propsList.clear();
			}

			// An empty param array leaves the list empty, with no NodeID.
			if (props.length > 0) {
				String paramValue = null;
				
				for (int i = 0; i < props.length; i++) {
					paramValue = getValueForParam(props[i]);
					// Only the Slow_URL_Threshold and Stalled_URL_Threshold params can be replaced
					// by global values.
					if( props[i].equalsIgnoreCase("Slow_URL_Threshold") ){
						paramValue = getGlobalThresholdValue(paramValue, global_Slow_URL_Threshold, "Slow_URL_Threshold");
					}else if( props[i].equalsIgnoreCase("Stalled_URL_Threshold") ){
						paramValue = getGlobalThresholdValue(paramValue, global_Stalled_URL_Threshold, "Stalled_URL_Threshold");
					}
					if (paramValue != null) {
						propsList.add(paramValue);
					} else {
						propsList.add("-");
					}

				}


				// node id is always the last entry
				 propsList.add(NodeID);

				paramValue = null;
			}

			AgentLogger.testLogger.debug("{} propsList value is {} ",loggerDispStr,propsList);
			// The shared propsList field is returned itself, not a copy, so a later clear in
			// makePropsList also empties this list.
			return propsList;
		}
		

		/**
		 * Each accessor below returns the formatted rows stored under a pattern key by
		 * computeBTMData, or null when the table is unset, empty or lacks the key.
		 */
		public ArrayList getSlowURLDetails(String key) {
			ArrayList slowURLList = null;
			if(slowURLTable != null && slowURLTable.size() > 0){
				slowURLList = (ArrayList) slowURLTable.get(key);
			}

			return slowURLList;
		}

		
		public ArrayList getErrorURLDetails(String key) {
        		ArrayList errorURLList = null;
        		if (errorURLTable != null && errorURLTable.size() > 0) {
                		errorURLList = (ArrayList) errorURLTable.get(key);
        		}

        		return errorURLList;
		}

		public ArrayList getStalledURLDetails(String key) {

			ArrayList stalledURLList = null;
			if (stalledURLTable != null && stalledURLTable.size() > 0) {
				stalledURLList = (ArrayList) stalledURLTable.get(key);
			}

			return stalledURLList;

		}
		
		
		public ArrayList getAllURLDetails(String key) {
			ArrayList allURLList = null;
			if(allURLTable != null && allURLTable.size() > 0){
				allURLList = (ArrayList) allURLTable.get(key);
			}
			return allURLList;
		}
		
		
		public ArrayList getExternalCallDetails(String key){
			ArrayList externalCallList = null;
			if(externalTable != null && externalTable.size() > 0){
				externalCallList = (ArrayList) externalTable.get(key);
			}
			return externalCallList;
		}

		public Hashtable getStackTraceTable(String key){
			Hashtable stackTraceTab = null;
			if(stackTraceTable != null && stackTraceTable.size() > 0){
				stackTraceTab = (Hashtable) stackTraceTable.get(key);
			}
			return stackTraceTab;
		}

		/**
		 * Returns database connection details for a key, working them out on the first call and
		 * serving the cached table afterwards.
		 */
		public Hashtable DataBaseInfo(String key) {
			Hashtable hash = new Hashtable();

			// cached details are reused
			if (jdbcURLDetails.containsKey(key)) {
				// A cached key returns the same Hashtable instance every time, so callers share
				// it.
				return jdbcURLDetails.get(key);
			}

			// if no key match found add one
			hash = DataBaseUtils.getDBInfo(key, null, null, AgentLogger.testLogger, APMLanguage.JAVA);

			// The lookup result is expected to hold both PORTNUMBER and SERVERNAME.
			String portNo = (String) hash.get("PORTNUMBER");
			String servName = (String) hash.get("SERVERNAME");
			// JDBC URLs are stored with their passwords masked
			if (servName.startsWith("jdbc:")) {
				// JDBC URLs have their password values masked; a masked URL over 256 characters is
				// cut to its first 252.
				String url = maskedJdbcURL(servName);
				if (url.length() > 256) {
					url = url.substring(0, 252);
				}
				hash.put("SERVERNAME", url);
			} else if (!portNo.equals("-") && !servName.startsWith("jdbc:")) {
				// A port that is not a number, e.g. server "dbhost" with port "INST1", becomes
				// server "dbhost\INST1" with port "-".
				try {
					Integer.parseInt(portNo.trim());
				} catch (NumberFormatException nfe) {
					String servNameforpath = servName + "\\" + portNo;
					hash.put("PORTNUMBER", "-");
					hash.put("SERVERNAME", servNameforpath);
				} catch (Exception e) {

				}

			}

			// add into table
			jdbcURLDetails.put(key, hash);
			// The processed table is cached before it is returned, so later calls skip the lookup
			// and masking.
			return hash;

		}
		
		/**
		 * Returns the URL in lower case with each value of one password token replaced by "$$$$".
		 */
		private String maskedJdbcURL(String jdbcURL){
			
			// The search runs on the lower-cased URL so token matching ignores case, and the
			// result stays lower case.
			String lowerCaseJdbcUrl = jdbcURL.toLowerCase();
			
			//two supported password tokens, the first one found decides which is masked
			String[] tokens = {"password=", "ldap_passwd="};
			
			// "password=" is used if present; only when it is absent is "ldap_passwd=" looked for,
			// and only the chosen token is masked.
			int passwordToken_i = lowerCaseJdbcUrl.indexOf(tokens[0]);
			int passwordToken_j;
			int tokenLength;
			
			if(passwordToken_i < 0){
				//check the 2nd token
				passwordToken_i = lowerCaseJdbcUrl.indexOf(tokens[1]);
				tokenLength = tokens[1].length();
				passwordToken_j = 1;
			}else{
				tokenLength = tokens[0].length();
				passwordToken_j = 0;
			}
			
			// With no token found after the first character, the lower-cased URL is returned
			// unmasked.
			if( passwordToken_i <= 0 ){
				//no password param found, so we don't need to mask anything
				return lowerCaseJdbcUrl;
			}
			
			StringBuilder maskedURL = new StringBuilder();
			
			//multiple password occurrences are handled via below loop
			
			while( passwordToken_i > 0){
			
				// Everything up to and including the token is copied as is; the value that follows
				// is scanned.
				int valueStart = passwordToken_i + tokenLength;
				String remainingUrl = lowerCaseJdbcUrl.substring(valueStart);
				maskedURL.append(lowerCaseJdbcUrl.substring(0, valueStart));
			
				int passwordValLength = 0;
				
				//the password value ends at the first of [& ; , )]
				for (int charIndex = 0; charIndex < remainingUrl.length(); charIndex++) {
					
					// A value ends at the first '&', ';', ',' or ')', or at the end of the URL.
					char ch = remainingUrl.charAt(charIndex);
					boolean breakTheLoop = false;
					switch(ch){
					
						case '&' :
						case ';' :
						case ',' :
						case ')' :
							breakTheLoop = true;						
							break;
						default:
							passwordValLength++;
							break;
						
					}
					
					if (breakTheLoop) {
						break;
					}
				
				}
				
				if(passwordValLength > 0 ){
					
					//replace/mask the password values with dummy characters
					remainingUrl = remainingUrl.substring(passwordValLength);
					maskedURL.append("$$$$");
					
				}
				
				//to find next occurrence of password, if no password found, append the remaining value
				passwordToken_i = remainingUrl.indexOf(tokens[passwordToken_j]);
				
				// With no further token the rest of the URL is appended unchanged and the loop
				// ends.
				if(passwordToken_i < 0){
					maskedURL.append(remainingUrl);
					break;
				}
				
				// Later searches work on the remaining text, so each further occurrence is masked
				// the same way.
				lowerCaseJdbcUrl = remainingUrl;
			}
						
			return maskedURL.toString();
		}
		
		
		
		/**
		 * Introduced for user id mapping with session id.
		 */
		
		public HashMap getSessionUserMapping(){
			// May be null before the first computeBTMData or after clearSessionUserMapping.
			return sessionUserMapping;
		}
		
		/**
		 * Clears the map object itself, not only this reference, then drops the reference.
		 */
		public void clearSessionUserMapping(){
			if(sessionUserMapping != null){
				sessionUserMapping.clear();
			}
			sessionUserMapping = null;
		}


		/**
		 * Returns the component GUID this test instance reports for.
		 */
		public String getJvmGUID() {
			return apmComponentGUID;
		}
		public String getApplicationName(){			   
			AgentLogger.testLogger.debug("{} Method getApplicationName returns :  {}", loggerDispStr, applicationName);
			return applicationName;
		}
		/**
		 * Writes to standard output with the instance, reporting name and a mySDF timestamp;
		 * printErr does the same on standard error.
		 */
		public void printOut(String toPrint) {
			System.out.println(this.toString() + " " + reportingName + " "
				+ mySDF.format(new Date()) + " :" + logPrefix + toPrint);
		}
	
		public void printErr(String toPrint) {
			System.err.println(this.toString() + " " + reportingName + " "
				+ mySDF.format(new Date()) + " :" + logPrefix + toPrint);
		}
	
		/**
		 * Convert stack trace elements to a String for printing.
		 */
		String STEs2Str(StackTraceElement[] ste) {
			// Each frame becomes a tab, its text and a newline; an empty array gives "".
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ste.length; i++) {
				sb.append('\t').append(ste[i].toString()).append('\n');
			}
			return sb.toString();
		}
	
		/**
		 * Calculate exclusive time for the URL 
		 * @param info
		 * @param miTracker 
		 * @return
		 */
		private long calculateExclusiveTime(MethodInfo info, HashMap miTracker) {
	
			// Exclusive time is the node's own execution time minus its children's times, with
			// child ids looked up in the given tracker.
			long childTimesSum = 0;
			List childs = info.getChildMinfos();
			int childIndex;
	
			int childSize = childs.size();
	
			long totalExecTime = info.getExecutionTime();
	
			// With a null tracker no children are subtracted and the full execution time is
			// returned.
			if (miTracker != null) {
	
				MethodInfo child;
				for (childIndex = 0; childIndex < childSize; childIndex++) {
					// Child ids are Long keys; a child missing from the tracker is skipped.
					child = (MethodInfo) miTracker.get(((Long) childs.get(childIndex)));
	
					if (child == null) {
	
						continue;
					}
	
					childTimesSum += child.getExecutionTime();
	
				}
			}
			// E.g. 100 ms with children of 30 and 50 ms gives 20 ms; children of 80 and 40 ms
			// would give -20, which is clamped to 0.
			long exclTime = totalExecTime - (childTimesSum);
	
			if (exclTime < 0) {
				exclTime = 0;
			}
			return exclTime;
		}
		
		/**
		 * Keeps the name the instrumentation reported unless it is "-", in which case the session
		 * mapping supplies one.
		 */
		private String getUserName(String sessionId,String IC_userName){
			String finaluserName = IC_userName;			
			
			// A session id of "-" always returns the name passed in.
			if(sessionId.equals("-")){
				return finaluserName;
			}else if(IC_userName.equals("-") && sessionUserMapping != null && sessionUserMapping.containsKey(sessionId))
				finaluserName = (String)sessionUserMapping.get(sessionId);
			
			return finaluserName;
			
		}

		/*
		 * Format the report data from source table into mysql table format.
		 */

		protected Hashtable formatSource(ArrayList sourceList, Hashtable customPCPattern, String timeZone, boolean ifSlowOrError) {

			// These row fields are declared once for all roots and reset at the top of each root's
			// handling, so no value carries over from one row to the next.
			String guid = null;
			String timeofInvocation = null;
			String rawURL = null;
			String context = null;
			String threadGUID = null;
			String remoteHost = null;
			String queryString = "-";
			String cookie = "-";
			String methodType = "-";
			String headerString = "-";
			String statusCode = "-";
			String latencyStr = "-5.0";
			String country = "-";
			String region = "-";
			String location = "-";
			String detailsStr = "-";
			String userName = "-";
			String businessContext = "-";
			String cpuTime = "-5.0";
			String blockedTime = "-5.0";
			String waitedTime = "-5.0";
			String user_agent = "-";
			String device = "-";
			String os = "-";
			String browser = "-";
			String browser_version = "-";
			String position = "-";
			String ip_position = "-";
			String exceptionFQCN = "-";
			String headerRmgrData="-";
			String eventTimeUTC = null;
			
			// "DD" holds one transaction row per root; "EXTRA" holds sub-detail rows for external
			// calls and synthetic exception rows.
			Hashtable returnTab = new Hashtable();
			ArrayList sourceData = new ArrayList();
			ArrayList externalCalls = new ArrayList();
		
	
			// A null or empty list returns null, and callers skip such input.
			if (sourceList == null || sourceList.isEmpty()) {
				return null;
			}

			
			// 1. populate source row one by one
			for (int k = 0; k < sourceList.size(); k++) {
	
				// Null roots, roots without a GUID or without "#~#" in it, URLs without " @ " and
				// unparseable times are all skipped without a row.
				MethodInfo rootInfo = (MethodInfo) sourceList.get(k);
				if (rootInfo == null) {
					AgentLogger.testLogger.debug("{} rootInfo is NULL ",loggerDispStr);
					continue;
				}
	
				guid = null;
	
				try {
	
					guid = rootInfo.getGuidString();
					AgentLogger.testLogger.debug("{} guidWithNodeOrder  {}",loggerDispStr,guid);
	
				} catch (Exception e) {
					AgentLogger.testLogger.error("{} guidWithNodeOrder is NULL in Catch Block ==> {}",loggerDispStr, e);
				}
	
				if (guid == null) {
					AgentLogger.testLogger.debug("{} guidWithNodeOrder is NULL ",loggerDispStr);
					continue;
				}
			
				// The GUID has the form "<guid>#~#<node order>", e.g. "ab12#~#0.1" gives GUID
				// "ab12" and node order "0.1".
				int nodeIndex = guid.indexOf("#~#");
				AgentLogger.testLogger.debug("{} nodeIndex :  {}",loggerDispStr, Integer.valueOf(nodeIndex));
	
				if (nodeIndex >= 0) {
					String newGUID = guid.substring(0, nodeIndex);
					String nodeOrder = guid.substring(nodeIndex + 3);
	
					// [URL] @ [Time of invocation]
					String[] tokens = rootInfo.getRawURL().split(" @ ");
					// The raw URL has the form "<url> @ <time of invocation>"; anything else is
					// skipped.
					if (tokens == null || tokens.length < 2) {
						continue;
					}
	
					timeofInvocation = tokens[1];
					rawURL = tokens[0];
					Map rootInfoProps = rootInfo.getProperties();
					// The event's UTC time comes from the "UTC" property when present.
					eventTimeUTC = (String) rootInfoProps.get("UTC");
					Date date = null;
					String tmpTimeofInvocation = null;
					try {
						// The local time is parsed with mySDF and reformatted with finalFormat; a
						// parse failure skips the root.
						date = mySDF.parse(timeofInvocation);
						tmpTimeofInvocation = finalFormat.format(date);
						// In case of thread it would be NULL, so compute using the time zone
						if(eventTimeUTC == null) {
							// Without a UTC property the time plus the time zone is parsed with
							// utcSDF; if that fails the root is skipped.
							try {
								Date extendedUtcDate = utcSDF.parse(timeofInvocation + " " + timeZone);
								eventTimeUTC = finalUtcDateFormatter.format(extendedUtcDate);
						} catch(Exception exp) {
								AgentLogger.testLogger.error("{} Exception while Parsing Date for UTC format : {} ",
										loggerDispStr, exp);	
					
								continue;
							}
							
						}								
	
					} catch (Exception e) {
						AgentLogger.testLogger.error("{} Exception while Parsing Date : {}", loggerDispStr, e);
						continue;
					}
	
					timeofInvocation = tmpTimeofInvocation;
					// Every root is "Web" unless its type is "THREAD"; only Web roots get headers,
					// cookies, status and user details below.
					String requestType = "Web";
					String tmpTransType = rootInfo.getType();
					if (tmpTransType != null && tmpTransType.equals("THREAD")) {
						requestType = "Thread";
					}
	
					long execTime = rootInfo.getExecutionTime();
					String sessionID = null;
					String threadName = null;
					// The execution time is kept as a Double column; slow and stalled limits come
					// from the root's own properties.
					Double execTimeSample = new Double(execTime);
					Double stalledLimit,slowLimit;
	
					context = (String) rootInfoProps.get("CONTEXT");
					remoteHost = (String) rootInfoProps.get("remoteHost");
					threadGUID = (String) rootInfoProps.get("Thread_GUID");
					slowLimit = (Double) rootInfoProps.get("SlowLimit");
					stalledLimit = (Double) rootInfoProps.get("StalledLimit");
	
					queryString = (String) rootInfoProps.get("QUERYSTRING");
					sessionID = (String) rootInfoProps.get("SESSIONID");
					threadName = (String) rootInfoProps.get("THREAD");
					device = (String) rootInfoProps.get("DEVICE");
					os = (String) rootInfoProps.get("OS");
					browser = (String) rootInfoProps.get("BROWSER");
					headerRmgrData = (String) rootInfoProps.get("REFERER");
					detailsStr = "-";
	
					// Values not read from the root's properties are reset to their defaults for
					// every row.
					country = "-";
					region = "-";
					location = "-";
	
					latencyStr = "-5.0";
					methodType = "-";
					statusCode = "-";
					cookie = "-";
					headerString = "-";
	
					userName = "-";
					businessContext = "-";
					cpuTime = "-5.0";
					blockedTime = "-5.0";
					waitedTime = "-5.0";
					user_agent = "-";
					browser_version = "-";
					position = "-";
					ip_position = "-";
					exceptionFQCN = "-";
	
					// remote host can have '/', so removing the '/'
					String rmtHost = remoteHost;
					// A leading '/' is removed from the remote host text.
					if(rmtHost.startsWith("/")) {
		               rmtHost=rmtHost.substring(1);
		            }    
                    // pub_ip keeps the direct peer address, before any forwarding header replaces
                    // rmtHost.
                    String pub_ip = rmtHost;
	
					// The time zone parameter is reassigned, so once one root supplies its zone
					// every later root in this call uses that zone.
					if (timeZone != null && timeZone.equals("unknown")) {
						timeZone = (String) rootInfoProps.get("TimeZone");
					}

					
					
					// masking the query params
					if (urlParamsMaskFlag) {
						// A '?' is put in front so the masking helper treats the text as a query,
						// and the text after the first '?' is taken back.
						String maskingTarget = queryString;
						if (maskingTarget != null && !maskingTarget.equalsIgnoreCase("-")) {
							StringBuilder appender = new StringBuilder();
							appender.append("?");// to let the masking task get it as path
							appender.append(maskingTarget);
							maskingTarget = UrlParamMaskHelper.maskURLParams(appender.toString());

							int pathIdentifierIndex = maskingTarget.indexOf("?");
							if (pathIdentifierIndex > -1) {
								maskingTarget = maskingTarget.substring(pathIdentifierIndex + 1);
							}
							queryString = maskingTarget;
						}
					}
					
					// Web roots collect sampling data, HTTP method, status, headers, cookie, user
					// name and business context.
					if( requestType.equals("Web") ) {
	
                            
						try {
							
							// Stack samples and their base are removed from the properties and
							// handed to the sampling controller with this transaction's GUID and
							// node order.
							ArrayList stackSamples = (ArrayList)rootInfoProps.remove("STACK_SAMPLES");
                            if(null!=stackSamples){
                                String stackBase = (String)rootInfoProps.remove("STACK_BASE") ;
			   					SamplingController.getInstance().addSamplingData(stackSamples,stackBase,newGUID,nodeOrder);
                            }
						} catch(Exception e) {
							AgentLogger.testLogger.error("{} Exception while getting adding sampling details {}",loggerDispStr, e);	
						}
	
						try {
							// A missing HTTP method stays "-".
							methodType = (String) rootInfoProps.get("METHODTYPE");
							if(methodType == null) {
								methodType = "-";
							}
						}catch(Exception e) {
							AgentLogger.testLogger.error("{} Exception while getting HTTP Method Type!!.. so set the default value...{}",loggerDispStr, e);
						}
	
						// Any status object is turned into text; absent status stays "-".
						Object statusV = null;
						try {
							statusV = rootInfoProps.get("STATUS");
						} catch (Exception e) {
							AgentLogger.testLogger.error("{} Exception while getting HTTP Status Code!!.. so set the default value...{}",loggerDispStr, e);
						}
						if(statusV != null){
							try{
								statusCode = statusV.toString();
							} catch(Exception ex){
                                AgentLogger.testLogger.error("{} Exception occured while performing type casting for HTTP Status Code, so setting the default value..{}",loggerDispStr, ex);	
							}
						}
	
	                        // request headers are kept in the HEADERS property of the root info
						Hashtable requestHeadersTab = null;
						// Request headers are expected under "HEADERS" as a Hashtable; a failed
						// cast is logged and the defaults stay.
						try {
							requestHeadersTab = (Hashtable) rootInfoProps.get("HEADERS");
						} catch (Exception e) {
							AgentLogger.testLogger.error("{} Exception while doing type casting for Header Data, so setting the default value.. {}",loggerDispStr, e);	
						}
						
						// Names the header that carries the real client address, for example
						// behind a proxy.
						String rmeHeader = (String) rootInfoProps.get("REMOTE_ADDRESS_HEADER_NAME");
	
						if (requestHeadersTab != null && requestHeadersTab.size() > 0) {
							try {
								// the cookie header is taken out of the header table
								Iterator keyItr = requestHeadersTab.keySet().iterator();
	
								// The cookie header is found ignoring case and removed, so it is
								// not repeated in the header string.
								String key = null;

								while (keyItr.hasNext()) {
									key = (String) keyItr.next();
									if (key.equalsIgnoreCase("cookie")) {
										cookie = (String) requestHeadersTab.remove(key);
										break;
									}
								}

								// No cookie header gives "-".
								if (cookie == null) {
									cookie = "-";
								} else if (cookie.length() > 2000) {

									// Cookies longer than 2000 characters are cut at the last ';'
									// within the first 2000, so no cookie pair is left
									// half-written; with no ';' there, the first 2000 are kept.
									String SubStrCookie = cookie.substring(0, 2000);
									int lastSep = SubStrCookie.lastIndexOf(';');
									cookie = lastSep >= 0 ? SubStrCookie.substring(0, lastSep) : SubStrCookie;
								}

								// Cookie values are masked after the length cut.
								if (cookiesParamsMaskFlag) {
									cookie = UrlParamMaskHelper.maskCookiesValues(cookie);
								}

							} catch (Exception e) {
								AgentLogger.testLogger.error("{} Exception while getting Cookie Values, so setting the default value.. {}",loggerDispStr, e);
							}
	
							// Convert the headers to string
							if (requestHeadersTab != null && requestHeadersTab.size() > 0) {
								// The remaining headers become "name=value#~#" entries in
								// getHeaderString.
								headerString = getHeaderString(requestHeadersTab);
							}
	
							// The client address header is looked up by its exact name, then in
							// lower case; a value found replaces the remote host via getClientIP.
							if (rmeHeader != null) {
								String headerVal = (String) requestHeadersTab.get(rmeHeader);
								if (headerVal == null) {
									// retry with the lower case header name, otherwise the remote host stays
									headerVal = (String) requestHeadersTab.get(rmeHeader.toLowerCase());
								}
	
								if (headerVal != null) {
									rmtHost = getClientIP(headerVal);
								}
							}
	
							// The user agent is read under the lower-case key "user-agent".
							user_agent = (String) requestHeadersTab.get("User-Agent".toLowerCase());
	
						} else {
							// Without a header table, the client address value and the user agent
							// come straight from the root's properties.
							if (rmeHeader != null) {
								String headerVal = (String) rootInfoProps.get("REMOTE_ADDRESS_HEADER_VALUE");
								if (headerVal != null) {
									rmtHost = getClientIP((String) headerVal);
								}
							}
							// get the header value directly from the root info
							user_agent = (String) rootInfoProps.get("User-Agent".toLowerCase());
						}
	
	
                                try {
	                       
									// A missing user agent or the literal text "null" becomes "-".
									if( user_agent == null || user_agent.equalsIgnoreCase("null")
												|| user_agent.length() < 0 ){
	                                user_agent = "-";
									}
	                        } catch(Exception e) {
							AgentLogger.testLogger .error("{} Exception while getting User Agent!!.. so set the default value...{}",loggerDispStr, e);
	                       
						}
	                

						try {
							// A user name longer than 2000 characters keeps its first 1995 plus
							// "...", 1998 characters in all; business context below follows the
							// same rule.
							userName = (String) rootInfoProps.get("Username");
							if (userName == null) {
								userName = "-";
							} else if (userName.length() > 2000) {
								userName = userName.substring(0, 1995)+"...";
							}
	
						} catch (Exception e) {
                                AgentLogger.testLogger .error("{} Exception while getting Username!!.. so set the default value...{}",loggerDispStr, e);
							
						}
	
						try {
							businessContext = (String) rootInfoProps.get("BusinessContext");
							if (businessContext == null) {
								businessContext = "-";
							} else if (businessContext.length() > 2000) {
								businessContext = businessContext.substring(0, 1995)+"...";
	
							}
	
						} catch (Exception e) {
	                                AgentLogger.testLogger.error("{} Exception while getting BusinessContext!!.. so set the default value...{}",loggerDispStr, e);
							
						}
	
					}
	
					// Runs for every root type, so thread rows can also get a user from the
					// session mapping.
					userName = getUserName(sessionID, userName);
					if (AgentLogger.testLogger.isDebugEnabled()) {
						AgentLogger.testLogger.debug("{} IC userName is : {}",loggerDispStr, userName);
						AgentLogger.testLogger.debug("{} IC businessContext is : {}",loggerDispStr, businessContext);
						AgentLogger.testLogger.debug("{} HTTP MethodType : {}",loggerDispStr, methodType);
						AgentLogger.testLogger.debug("{} HTTP ResponseStatusCode : {}",loggerDispStr, statusCode);
	
						AgentLogger.testLogger.debug("{} headerString : {} requestType : {}",new Object[]{loggerDispStr, headerString , requestType});
						AgentLogger.testLogger.debug("{} cookies :  {}",loggerDispStr, cookie);
					}
					// Fast, slow-exceeding and error-exceeding SQL maps are appended below as
					// extra sub-detail entries.
					HashMap fastExcQryMap = (HashMap) rootInfoProps.get("Fast_Method_Map");
					HashMap exceedExcQryMap = (HashMap) rootInfoProps.get("Slow_Exceed_Sql_Limit_Map");
					HashMap errorExceedExcQryMap = (HashMap) rootInfoProps.get("Error_Exceed_Sql_Limit_Map");
								
					// The client address from a header may also begin with '/', so it is stripped
					// again.
					if(rmtHost.startsWith("/")) 
		            	rmtHost=rmtHost.substring(1);

					// Any 127.x address or the IPv6 loopback "0:0:0:0:0:0:0:1" is shown as
					// "localhost".
					if (rmtHost.startsWith("127.") || rmtHost.equals("0:0:0:0:0:0:0:1")) {
						rmtHost = "localhost";
					}
	
					if (threadGUID == null)
						threadGUID = "-";
					// A query string over 1024 characters keeps 1019 plus "...", 1022 in all; the
					// referer over 2000 keeps 1995 plus "...".
					if (queryString.length() > 1024)
						queryString = queryString.substring(0, 1019)+"...";
					if (headerRmgrData.length() > 2000)
						headerRmgrData = headerRmgrData.substring(0, 1995)+"...";
	
					// prepate details string
					ArrayList detailsArr = getDetailsList(rootInfo, customPCPattern, ifSlowOrError,
					(HashMap) rootInfoProps.get("CHILD_MAP"));
	
					// A details list of two entries holds the call tree text and the list of
					// external call entries.
					if (detailsArr != null && detailsArr.size() == 2) {
	
						StringBuilder detailsStringBuilder = (StringBuilder) detailsArr.get(0);
						if (detailsStringBuilder != null)
							detailsStr = detailsStringBuilder.toString();
	
						// The SQL, cache and exception entries are all added to this same list.
						ArrayList excessSQLsList = (ArrayList) detailsArr.get(1);
	
						if(fastExcQryMap != null && fastExcQryMap.size()>0)
							 createArrayListForExcessandFastSQLs(excessSQLsList,fastExcQryMap,"FASTQUERY");
						
						if(exceedExcQryMap != null && exceedExcQryMap.size() >0)
							createArrayListForExcessandFastSQLs(excessSQLsList,exceedExcQryMap,"SLOWEXCCEDQUERY");
						
						if(errorExceedExcQryMap != null && errorExceedExcQryMap.size() >0)
							createArrayListForExcessandFastSQLs(excessSQLsList,errorExceedExcQryMap,"ERROREXCCEDQUERY");
								
	
						// Each cache manager adds one entry: type, manager name, total time from
						// index 1 and count from index 0 of its stats array.
						HashMap syncCallMap = (HashMap) rootInfoProps.get("EHCACHE_DETAILS");
	
						if(syncCallMap != null && syncCallMap.size() > 0){
	
							Iterator entries = syncCallMap.keySet().iterator();
							while(entries.hasNext()){
	
								StringBuilder syncCallsBuilder = new StringBuilder();
								String cacheManagername = (String)entries.next();
	
								double[] cacheStats = (double[] )syncCallMap.get(cacheManagername);
	
								syncCallsBuilder.append("EHCACHE").append("#=#");//Type
								syncCallsBuilder.append(cacheManagername).append("#=#");//URL
								syncCallsBuilder.append(cacheStats[1]).append("#=#");//Total Time
								syncCallsBuilder.append(cacheStats[0]);//Count
	
								excessSQLsList.add(syncCallsBuilder);
							}
	
	
						}
						
	
						// for creating sub details record [details record]
						if (excessSQLsList != null && excessSQLsList.size() > 0) {
	
							// subDetailRow
							ArrayList subDetailRow = new ArrayList();
							// A sub-detail row is GUID, node order, request type, time of
							// invocation and a copy of the entries, so later additions to the list
							// do not change it.
							subDetailRow.add(newGUID); // guid
							subDetailRow.add(nodeOrder);
							subDetailRow.add(requestType);
							subDetailRow.add(tmpTimeofInvocation); // time of invocation
							subDetailRow.add(new ArrayList(excessSQLsList));
	
							externalCalls.add(subDetailRow);
	
						}
	
						// A synthetic exception row is made only when the root has no
						// ExceptionTrace, is flagged as an error and has a status above 400, so
						// 400 itself does not qualify.
						boolean isErrorURL = false;
						Boolean tmpIsErrorURL = (Boolean) rootInfoProps.get("isErrorURL");
						if (tmpIsErrorURL != null) {
							isErrorURL = tmpIsErrorURL.booleanValue();
						}
	
						// For generating Exception row
	
						if (!rootInfoProps.containsKey("ExceptionTrace") && isErrorURL && statusCode.length() > 0) {
	
							// A status that does not parse as a number never produces an exception
							// row.
							boolean errorStatusCode = false;
							try {
								int statusCodeInt = Integer.parseInt(statusCode);
								if (statusCodeInt > 400) {
									errorStatusCode = true;
								}
							} catch (Exception e) {
							}
	
							if (errorStatusCode) {
								ArrayList exceptionRow = new ArrayList();
	
								String errorMessage = (String) rootInfoProps.get("STATUS_MESSAGE");
	
								exceptionRow.add(newGUID); // guid
								exceptionRow.add(nodeOrder);
								exceptionRow.add(requestType);
								exceptionRow.add(tmpTimeofInvocation); // time of invocation
	
								StringBuilder errorStringBuilder = new StringBuilder();
								errorStringBuilder.append("EXCEPTION").append("#=#");// Type
								// The URL field of the exception entry is a fixed placeholder
								// value.
								errorStringBuilder.append("0.1.2.3.4.5.6.7.8").append("#=#");// URL
								errorStringBuilder.append(0d).append("#=#");// Time
								errorStringBuilder.append("HTTP Error Code " + statusCode).append("#=#");// ExceptionName
								if (errorMessage != null && !errorMessage.equals("-") && !errorMessage.trim().isEmpty()) {
									errorStringBuilder.append(("This request has been marked as error due to : " + errorMessage + " , " + statusCode));
								} else {
									errorStringBuilder.append(("This request has been marked as error due to : " + statusCode));
								}
	
								// The exception entry is added after the sub-detail row was
								// copied, so only the exception row carries it.
								excessSQLsList.add(errorStringBuilder);
								exceptionRow.add(new ArrayList(excessSQLsList));
								externalCalls.add(exceptionRow);
							}
	
						}
	
					}

					//adding thread CPU times here
					try {
						
							// Only non-negative CPU, blocked and waited times replace the "-5.0"
							// defaults.
							Long cpu = (Long)rootInfoProps.get("cpuTime");
							Long block = (Long)rootInfoProps.get("blockedTime");
							Long wait = (Long)rootInfoProps.get("waitedTime");
							
							if(cpu != null && cpu.longValue() >=0){
								cpuTime = cpu.toString();
							}
							
							if(block != null && block.longValue() >=0){
								blockedTime = block.toString();
							}
							
							if(wait != null && wait.longValue() >=0){
								waitedTime = wait.toString();
							}
															
					} catch (Exception e) {
						AgentLogger.testLogger.error("{} Exception while getting Thread Transaction Timings !!.. so set the default value...{}",loggerDispStr, e);	
					}
					
					//Decoding URL, query string and referrer fields before insertion

					String decodedURL = decodeUrlString(rawURL, loggerDispStr);
					// URL, query and referer are URL-decoded, and the decoded query and referer
					// are cut again to the same limits.
					String decodedqueryString = decodeUrlString(queryString, loggerDispStr);
					String decodedheaderRmgrData = decodeUrlString(headerRmgrData, loggerDispStr);

					if (decodedqueryString.length() > 1024)
						decodedqueryString = decodedqueryString.substring(0, 1019)+"...";
					
					if(decodedheaderRmgrData.length() >2000)
						decodedheaderRmgrData = decodedheaderRmgrData.substring(0, 1995)+"...";

					//Adding the user_agentStringParams
										
					try {

						// device, OS and browser details are only sent when the test has more than 23 measures
						if(measureCount > 23) {
														
							// Only with more than 23 measures, and a known user agent, are device,
							// OS, browser and browser version parsed from it, overriding the
							// values in the root's properties.
							if( !user_agent.equals("-")  ) {								
								Hashtable UserAgentStringDetails = UserAgentUtil.getUserAgentDetails(user_agent);
								device = (String)UserAgentStringDetails.get("DEVICE");
								os = (String)UserAgentStringDetails.get("OS");
								browser = (String)UserAgentStringDetails.get("BROWSER");
								browser_version = (String)UserAgentStringDetails.get("Browser_version");
								
							}
						}
					} catch(Exception e) {
						AgentLogger.testLogger.error("{} Exception while getting Device, OS, Browser Details from UserAgent !!.. so set the default value... {} ",loggerDispStr,e);	
					}
					
					//adding country,location and latlong values here
					ArrayList geoDataArr = null;
					// Location comes from the local geo XML first; a default result, with a null
					// list or one of six or more entries, is looked up again through
					// GeoLocationInfo.
					try{
						
						// calculate location here
                            GeoLocalXmlFile geoXML = new GeoLocalXmlFile(reportingName);
                            geoDataArr = geoXML.getLocation(rmtHost);
                            // isDefault tells whether the XML returned its default location rather
                            // than a real match.
                            boolean defaultLocationFound = geoXML.isDefault(geoDataArr);

                            //checking whether it is the default location or not
                            
                            ArrayList geoLocateIPAPIData = null;

							if ((geoDataArr == null || geoDataArr.size() >= 6) && defaultLocationFound) {
								GeoLocationInfo geoLocObj = GeoLocationInfo.getInstance();
								ArrayList addressesList = new ArrayList();
								addressesList.add(rmtHost);
								geoLocObj.setIPAddresses(addressesList);
								geoLocateIPAPIData = geoLocObj.getGeoLocationDetails(rmtHost);
							}

							// The GeoLocationInfo result replaces the XML result only when it is
							// non-empty.
							if (geoLocateIPAPIData != null && geoLocateIPAPIData.size() > 0) {
								geoDataArr = geoLocateIPAPIData;
							}
                            
						}catch(Exception ign) {
							AgentLogger.testLogger.error("{} Exception while getting Country, Location, Position Details from IP !!.. so set the default value... {} ",loggerDispStr,ign);	
						}
                            
						 if (geoDataArr != null && geoDataArr.size() > 0) {
	
							// Geo list positions: 0 country, 2 region, 3 location, 4 latitude and
							// 5 longitude, which become "lat,long"; position 1 is not used.
							country = (String) geoDataArr.get(0);
							region = (String) geoDataArr.get(2);
							location = (String) geoDataArr.get(3);
							String lat = (String)geoDataArr.get(4);
							String longi = (String)geoDataArr.get(5);
	
							position = lat+","+longi;
	
						}

					// when cause exception tracing is configured for the component, the bottom or root
					// exception class name of the transaction is sent
					try {	
				 			
							// Per component GUID, a true setting reports the bottom exception
							// class name and false the root one; without a setting it stays "-".
							HashMap causeExceptionTracingTable=(HashMap)getCauseExceptionTracingTable();			
			
			
							if(causeExceptionTracingTable != null && apmComponentGUID != null && causeExceptionTracingTable.size() > 0) {
			
								Object isOptionConfigured=causeExceptionTracingTable.get(apmComponentGUID);
			
								if(isOptionConfigured != null) {
									 boolean getRootCauseIfTrue=((Boolean)isOptionConfigured).booleanValue();
									if(getRootCauseIfTrue) {
										exceptionFQCN=(String)rootInfoProps.get("JAVA_EXCEPTION_FQCN_BOTTOM");
										exceptionFQCN=(exceptionFQCN==null)?"-":exceptionFQCN;
									}else {
										exceptionFQCN=(String)rootInfoProps.get("JAVA_EXCEPTION_FQCN_ROOT");
										exceptionFQCN=(exceptionFQCN==null)?"-":exceptionFQCN;
									}			
								}
							}
						}catch(Exception e){
							AgentLogger.testLogger.error("{} Exception occoured while checking exception FQCN for BusinessTransTest. {} ",loggerDispStr,e);	
						} 

					// IP masking for local/public network 
					if (publicIPMaskFlag || privateIPMaskFlag) {
						// Loopback addresses are never masked; other client and peer addresses are
						// masked.
						rmtHost = getIpOnly(rmtHost);
						String ipOnlyRemoteHost = rmtHost;
						
						if (!checkIsIpLocalhost(rmtHost)) {
							rmtHost = getMaskedIP(rmtHost);
						}
						pub_ip = getIpOnly(pub_ip);
						
						if (!checkIsIpLocalhost(pub_ip)) {
							
							// When the peer address equals the client address, the already masked
							// value is reused so both columns mask the same way.
							if(ipOnlyRemoteHost.equals(pub_ip)){
								pub_ip = rmtHost;
							}else{
								pub_ip = getMaskedIP(pub_ip);
							}
						}	
						
					}
					
					// Base row of 32 columns in a fixed order that the consumers index by
					// position.
					ArrayList newTransactionRow = new ArrayList();
					newTransactionRow.add(newGUID);
					newTransactionRow.add(nodeOrder);
					newTransactionRow.add(applicationName);
					newTransactionRow.add(context);
					newTransactionRow.add(tmpTimeofInvocation);
					newTransactionRow.add(threadGUID);
					newTransactionRow.add(decodedURL);
					newTransactionRow.add(execTimeSample);
					newTransactionRow.add(timeZone);
					newTransactionRow.add(rmtHost);
					newTransactionRow.add(requestType);
					newTransactionRow.add(tmpTransType);
					newTransactionRow.add(slowLimit);
					newTransactionRow.add(stalledLimit);
					newTransactionRow.add(decodedqueryString);
					newTransactionRow.add(sessionID);
					newTransactionRow.add(threadName);
					newTransactionRow.add(device);
					newTransactionRow.add(os);
					newTransactionRow.add(browser);
					newTransactionRow.add(decodedheaderRmgrData); // referer
					newTransactionRow.add(country);
					newTransactionRow.add(ip_position);
					newTransactionRow.add(position); // latitude,longitude
					newTransactionRow.add(detailsStr);
					newTransactionRow.add(latencyStr);
					newTransactionRow.add(methodType);
					newTransactionRow.add(statusCode);
					newTransactionRow.add(cookie);
					newTransactionRow.add(headerString);
					newTransactionRow.add(userName);
					newTransactionRow.add(businessContext);
	
					// With more than 23 measures 11 more columns follow, 43 in all, with waited
					// time placed before blocked time.
					if (measureCount > 23) {
						
						newTransactionRow.add(cpuTime);
						newTransactionRow.add(waitedTime);
						newTransactionRow.add(blockedTime);
						
						// A user agent over 1996 characters keeps 1996 plus "...".
						if (user_agent.length() > 1996) {
							user_agent = user_agent.substring(0, 1996)+"...";
						}
						
						newTransactionRow.add(user_agent);
						newTransactionRow.add(browser_version);
						newTransactionRow.add(location);
						newTransactionRow.add(region);
						newTransactionRow.add(pub_ip);
						newTransactionRow.add(exceptionFQCN);						
						newTransactionRow.add(apmComponentGUID);
						newTransactionRow.add(eventTimeUTC);
					}
	
					sourceData.add(newTransactionRow);
	
				}
			}
			// Both keys are always present, even when every root was skipped and the lists are
			// empty.
			returnTab.put("DD", sourceData);
			returnTab.put("EXTRA", externalCalls);
	
			return returnTab;
	
		}

	
	/**
	 * Adds one seven-field entry per SQL or MongoDB method: type, entity type, total time, method
	 * name, count, "-", "-".
	 */
	private void createArrayListForExcessandFastSQLs(ArrayList excessSQLsList,Map fastSQlMethodMap,String entityType) {
		Iterator entries = fastSQlMethodMap.keySet().iterator();
		while(entries.hasNext()){
			StringBuilder fastSqlBuilder = new StringBuilder();
			String fastSqlMethodName = (String)entries.next();
			double execTimeCount=0;
			int count = 0;

			// with transactional downsampling the value is a double[] of {count, execTime},
			// otherwise a comma separated list of execution times
			Object fastQryVal = fastSQlMethodMap.get(fastSqlMethodName);
			// A double[] value holds {count, total time}; any other value is a comma list of
			// single execution times.
			if (fastQryVal instanceof double[]) {
				double[] fastMeasures = (double[]) fastSQlMethodMap.get(fastSqlMethodName);
				count = (int) fastMeasures[0];
				execTimeCount = fastMeasures[1];
			} else {

				// E.g. "12.5,7.5" gives a total of 20.0 and a count of 2.
				String measures = fastSQlMethodMap.get(fastSqlMethodName).toString();
				StringTokenizer token = new StringTokenizer(measures, ",");
				while (token.hasMoreTokens()) {
					execTimeCount = execTimeCount + Double.parseDouble(token.nextToken());
					count = count + 1;
				}
			}

			// A method name starting with "mongodb" is typed MONGODB; everything else is SQL.
			if (fastSqlMethodName != null && fastSqlMethodName.startsWith("mongodb")) {
				fastSqlBuilder.append("MONGODB").append("#=#");// Type
			} else {
				fastSqlBuilder.append("SQL").append("#=#");// Type
			}
			// The entity type argument, for example FASTQUERY, fills the target URL field.
			fastSqlBuilder.append(entityType).append("#=#");//TargetURL
			fastSqlBuilder.append(execTimeCount).append("#=#");//TotalTime
			fastSqlBuilder.append(fastSqlMethodName).append("#=#");//DatabaseName
			fastSqlBuilder.append(count).append("#=#");//Count
			fastSqlBuilder.append("-").append("#=#");//SyntheticType
			fastSqlBuilder.append("-");//QueryParams
			excessSQLsList.add(fastSqlBuilder);
		}
	}
	/*
	 * This one generates a string of key=value entries separated by #~#
	 * example : Accept=*
	 */
	private String getHeaderString(Hashtable headers) {
		// Get request headers

		StringBuilder childStringBuilder=null;

		// Builds "name=value#~#" entries within a 2000-character budget; an empty table gives "-".
		try {
			String key = null;
			String value = null;

			Set<String> keySet = headers.keySet();
			Iterator<String> keyItr = keySet.iterator();
			if (keySet.size() > 0) {

				childStringBuilder = new StringBuilder();
				// Remaining budget; each header that fits is charged its name, its value and 4
				// characters for separators.
				int charCount = 2000;
				int keyLen = 0;
				int valLen = 0;
				int totLen = 0;
				StringBuilder shortValStr;
				while (keyItr.hasNext()) {
					key = (String) keyItr.next();
					value = (String) headers.get(key);
					keyLen = key.length();
					valLen = value.length();
					// Values of 500 or more characters become the first ten, " ... " and the last
					// ten, 25 characters in all.
					if (valLen >= MAX_HEADER_VALUE_LIMIT) {

						shortValStr = new StringBuilder();
						shortValStr.append(value.substring(0, 10));
						shortValStr.append(" ... ");
						shortValStr.append(value.substring(valLen - 10));

						value = shortValStr.toString();
						valLen = value.length();
					}

					// E.g. with 2000 left, a 6-character name with a 50-character value costs 60,
					// leaving 1940.
					totLen = keyLen + valLen + 4;

					// A header that does not fit is skipped with a warning, but later smaller
					// headers can still fit.
					if (totLen < charCount) {
						childStringBuilder.append(key);
						childStringBuilder.append("=");

						// Masking happens after the budget check, so the charged length is that of
						// the unmasked value.
						if (headersParamsMaskFlag) {
							String headerValue = value;
							value = UrlParamMaskHelper.maskHeaderValues(key, headerValue, unmaskedHeaderList);
						}

						childStringBuilder.append(value);
						childStringBuilder.append("#~#");
						charCount = charCount - totLen;
					} else {

						int currHeaderSize = childStringBuilder.length();
						AgentLogger.testLogger.warn("{} Current Header size {}. Can't add the header name {} due to limitation !!! ",new Object[]{loggerDispStr, Integer.valueOf(currHeaderSize), key});
					}
				}

			} else {
				childStringBuilder = new StringBuilder();
				childStringBuilder.append("-");
			}
		} catch (Exception e) {
                            AgentLogger.testLogger.error("{} Exception occured while iterating header data : {} ",loggerDispStr,e);
		}

		return childStringBuilder.toString();
	}
		
		
		/**
		 * Returns the call tree text and the external call entries for one root, or null when the
		 * order map is empty.
		 */
		private ArrayList getDetailsList( MethodInfo rootInfo, Hashtable customPCPatternTab, boolean ifSlowOrError, HashMap packetMap ){
			 
			// Nodes are keyed by dotted order ("0", "0.1", "0.1.0") and sorted with
			// AlphanumComparator, so numeric parts sort by value.
			HashMap miTracker = prepareOrderMap(rootInfo,packetMap);
			boolean isEJB = false;
			long ejbStartTime = 0;
			String ejbKey = null;
			String sqlStmt = null;
			StringBuilder detailsStringBuilder = null;
			ArrayList toReturn = null;

			if( miTracker != null && miTracker.size() > 0 ){
					Set keySetTree = miTracker.keySet();
					ArrayList sortableList = new ArrayList(keySetTree);
					Collections.sort(sortableList, new AlphanumComparator());
					int totalSize = sortableList.size() ;
					Iterator itr = sortableList.iterator();

					// pos counts entries written, so the "%*%" separator is left off after the
					// last one.
					int pos = 1;

					detailsStringBuilder = new StringBuilder();
					toReturn = new ArrayList();
					ArrayList detailsRow = new ArrayList();

					while( itr.hasNext() ){

						String key = (String)itr.next();
			    		MethodInfo info = (MethodInfo)miTracker.get(key);
			    		String methodType = info.getType();
			    		long execTime = info.getExecutionTime();
			    		// Exclusive time uses the CHILD_MAP of the root's properties as the
			    		// tracker.
			    		long exclusiveTime = calculateExclusiveTime(info,packetMap);

			    		StringBuilder childStr = getMethodDisplayName( info, methodType );

						// Each tree entry is order key, execution time, exclusive time, display
						// name and type joined by "#=#".
						detailsStringBuilder.append(key).append("#=#");
						detailsStringBuilder.append(execTime).append("#=#");
						detailsStringBuilder.append(exclusiveTime).append("#=#");
						detailsStringBuilder.append(childStr.toString()).append("#=#");

						// EJB_ types are shown as "EJB", except while a plain EJB node is waiting
						// to be paired, when the real type is shown.
						if (!isEJB && methodType.startsWith("EJB_")) {
							detailsStringBuilder.append("EJB");
						} else {
							detailsStringBuilder.append(methodType);
						}

						// append the separator
						if (pos < totalSize) {
							detailsStringBuilder.append("%*%");
						}

						StringBuilder tempBuilder = null;

						// Each supported type also adds one "#=#" sub-detail entry whose fields
						// depend on the type.
						if (methodType.equals("SQL")) {
							sqlStmt = (String) info.getProperties().get("sqlStmt");
							String jdbcUrl = (String) info.getProperties().get("jdbcUrl");
							String sqlError = (String)info.getProperties().get("sqlError");
							String stackTrace = (String)info.getProperties().get("stackTrace");

							// SQL text is flattened to one line before it is stored.
							sqlStmt = prepQryForUI(sqlStmt);
							tempBuilder = new StringBuilder();
							tempBuilder.append(methodType).append("#=#").append(key);
							tempBuilder.append("#=#").append(execTime);
							tempBuilder.append("#=#").append(jdbcUrl);
							tempBuilder.append("#=#").append(sqlStmt);
							tempBuilder.append("#=#").append(sqlError);
							tempBuilder.append("#=#").append(stackTrace);

							

						} else if (methodType.equals("MONGODB")) {
							String url = (String) info.getProperties().get("mongoServerDetails");

							if(url != null && !url.startsWith("mongodb")) {
								url = "mongodb://" + info.getProperties().get("mongoServerDetails") + "/" + info.getProperties().get("mongoDBName");
							}
							String tableName = (String) info.getProperties().get("mongoTableName");
							String methodName = (String) info.getProperties().get("mongoMethodName");
							String query = (String) info.getProperties().get("mongoQuery");
							String dbName =(String) info.getProperties().get("mongoDBName");

							tempBuilder = new StringBuilder();
							tempBuilder.append(methodType).append("#=#").append(key);
							tempBuilder.append("#=#").append(execTime);
							tempBuilder.append("#=#").append(url);//url
							tempBuilder.append("#=#").append(query);//query
							tempBuilder.append("#=#").append(tableName);//collName
							tempBuilder.append("#=#").append(methodName);//methodName
							tempBuilder.append("#=#").append(dbName);//dbName

						} else if (methodType.equals("EXCEPTION")) {
	    				
	    				String ExpName=(String)info.getProperties().get("EXCEPTION");
	    											
	    				// Only an exception name with "?^?" after its first character yields an
	    				// entry; the text before "?^?" is the message.
	    				if(ExpName != null && ExpName.length()>0 && ExpName.indexOf("?^?") > 0) {
	    													
	    					String msg=null;
	    																	
			                	// if exception parameter masking enabled then exception name part masking will consider.
			                	if(exceptionParamsMaskFlag) {
			                		// With masking on, the masked message also replaces the start
			                		// of the full exception name.
			                		StringBuilder mask = new StringBuilder();
			                		String lhs = ExpName.substring(0, ExpName.indexOf("?^?"));
			                		String rhs = ExpName.substring(ExpName.indexOf("?^?"));
									msg = UrlParamMaskHelper.maskURLParams(lhs);
									mask.append(msg).append(rhs);
			                		ExpName = mask.toString();
			                	}else {
			                		msg = ExpName.substring(0, ExpName.indexOf("?^?"));
			                	}	

							tempBuilder = new StringBuilder();
							tempBuilder.append(methodType).append("#=#").append(key);
							tempBuilder.append("#=#").append(execTime);
							tempBuilder.append("#=#").append(msg);
							tempBuilder.append("#=#").append(ExpName);
							}

						} else if (methodType.equals("HTTP") || methodType.equals("HTTPStream")
									|| methodType.equals("HttpConn")) {

							String extURL = null;
							String extMethod = null;
							String nodeOrderCall = null;
							String sourceComponent = null;
							String responseMethod = null;

							// Missing link fields on HTTP-type calls are stored as "-".
							if (info.getProperties() != null) {
								extURL = (String) info.getProperties().get("EXTURL");
								extMethod = (String) info.getProperties().get("METHOD");
								nodeOrderCall = (String) info.getProperties().get("NODE_ORDER");
								sourceComponent = (String) info.getProperties().get("SC");
								responseMethod = (String) info.getProperties().get("RM");
							}

							if (nodeOrderCall == null) {
								nodeOrderCall = "-";
							}

							if (extURL == null) {
								extURL = "-";
							}

							if (extMethod == null) {
								extMethod = "-";
							}

							if (sourceComponent == null) {
								sourceComponent = "-";
							}
							if (responseMethod == null) {
								responseMethod = "-";
							}

							tempBuilder = new StringBuilder();
							tempBuilder.append(methodType).append("#=#").append(key);
							tempBuilder.append("#=#").append(execTime);
							tempBuilder.append("#=#").append(extURL);
							tempBuilder.append("#=#").append(extMethod);
							tempBuilder.append("#=#").append(nodeOrderCall);
							tempBuilder.append("#=#").append(sourceComponent);
							tempBuilder.append("#=#").append(responseMethod);

						} else if (methodType.equals("WEBSERVICE")) {

							String targetURL = (String) info.getProperties().get("TargetUrl");
							String operationName = (String) info.getProperties().get("OperationName");

							// An operation name like "{ns/}Svc[*#*]{ns/}op" becomes "Svc.op",
							// keeping the text after the last "/}" on each side.
							if (operationName.indexOf("[*#*]") > -1) {
								int sep = operationName.indexOf("[*#*]");
								String beforestr = operationName.substring(0, sep);
								int installId = beforestr.lastIndexOf("/}");

								if (installId > -1) {
									beforestr = beforestr.substring(installId + 2, beforestr.length());
								}

								String afterstr = operationName.substring(sep, operationName.length());
								int methodId = afterstr.lastIndexOf("/}");

								if (methodId > -1) {
									afterstr = afterstr.substring(methodId + 2, afterstr.length());
								}

								operationName = beforestr + '.' + afterstr;
							}

							String nodeOrderCall = (String) info.getProperties().get("NODE_ORDER");
							String sourceComponent = (String) info.getProperties().get("SC");
							String responseMethod = (String) info.getProperties().get("RM");

							if (nodeOrderCall == null) {
								nodeOrderCall = "-";
							}

							if (sourceComponent == null) {
								sourceComponent = "-";
							}

							if (responseMethod == null) {
								responseMethod = "-";
							}

							tempBuilder = new StringBuilder();
							tempBuilder.append(methodType).append("#=#").append(key);
							tempBuilder.append("#=#").append(execTime);
							tempBuilder.append("#=#").append(targetURL);
							tempBuilder.append("#=#").append(operationName);
							tempBuilder.append("#=#").append(nodeOrderCall);
							tempBuilder.append("#=#").append(sourceComponent);
							tempBuilder.append("#=#").append(responseMethod);

						} else if (methodType.startsWith("EJB")) {
							// A plain "EJB" node writes no entry itself; its key and time are held
							// for the next EJB_ node.
							if (methodType.equalsIgnoreCase("EJB")) {

								isEJB = true;
								ejbStartTime = execTime;
								ejbKey = key;
							} else {

								String ejbType = "EJB";

								String ejbHost = (String) info.getProperties().get("ejbhost");
								String ejbMethod = getEjbMethodName((String) info.getProperties().get("method"));

								// Without a host both host and method are "-"; a host without
								// "://" keeps only its last '/' segment.
								if (ejbHost == null) {
									ejbHost = "-";
									ejbMethod = "-";
								} else if (ejbHost != null && !ejbHost.contains("://") && ejbHost.lastIndexOf('/') > -1) {
									int mS = ejbHost.lastIndexOf('/');
									ejbHost = ejbHost.substring(mS + 1);
								}

								try {
									// A pending EJB node pairs with this one: the row uses the
									// pending key and time with this node's host and method, then
									// the pending state ends.
									if (isEJB) {

										tempBuilder = new StringBuilder();
										// Writing EJB special row parameters
										isEJB = false;

										tempBuilder.append(ejbType).append("#=#").append(ejbKey);
										tempBuilder.append("#=#").append(ejbStartTime);
										tempBuilder.append("#=#").append(ejbHost);
										tempBuilder.append("#=#").append(ejbMethod);

									} else {
										tempBuilder = new StringBuilder();

										tempBuilder.append(ejbType).append("#=#").append(key);
										tempBuilder.append("#=#").append(execTime);
										tempBuilder.append("#=#").append(ejbHost);
										tempBuilder.append("#=#").append(ejbMethod);

									}

								} catch (Exception e) {
                                        AgentLogger.testLogger.error("{}  Exception in [BusinessTransTestBase] [getDetailsList] {} ",loggerDispStr, e);
								}
							}
						} else if (methodType.equals("RMI")) {
							String host = (String) info.getProperties().get("host");		
							String protocol = (String) info.getProperties().get("protocol");
							
							try {
	                        if( host != null ){
								// Only the text between the first '[' and the last ']' of the host
								// is kept.
								host = host.substring(host.indexOf('[')+1, host.lastIndexOf(']'));
							}
							tempBuilder = new StringBuilder();
							tempBuilder.append(methodType).append("#=#").append(key);
							tempBuilder.append("#=#").append(execTime);
							tempBuilder.append("#=#").append(host);
							tempBuilder.append("#=#").append(protocol);
							
							} catch (Exception e) {
                                AgentLogger.testLogger.error("{}  Exception in getDetailsList while preparing data for RMI : {} ",loggerDispStr,e);
	                        }

						} else if (methodType.equals("RUNTIME")) {
							String command = (String) info.getProperties().get("COMMAND");

							try {
								tempBuilder = new StringBuilder();

								tempBuilder.append(methodType).append("#=#").append(key);
								tempBuilder.append("#=#").append(execTime);
								tempBuilder.append("#=#").append(command);
							} catch (Exception e) {
								AgentLogger.testLogger.error("{}  Exception in getDetailsList while preparing data for Runtime : {} ",loggerDispStr,e);			
							}
						} else if (methodType.equals("EMAIL") || methodType.equals("LDAP")) {
							String method = (String) info.getProperties().get("method");
							String endPoint = (String) info.getProperties().get("endPoint");

							try {
								// LDAP methods get display names from the mapping; EMAIL end
								// points are reduced to protocol, host and port.
								if (methodType.equals("LDAP")) {
									method = getLdapDisplayMethodName(method);
								} else {
									endPoint = getEmailEndPoint(endPoint);
								}

								tempBuilder = new StringBuilder();

								tempBuilder.append(methodType).append("#=#").append(key);
								tempBuilder.append("#=#").append(execTime);
								tempBuilder.append("#=#").append(method);
								tempBuilder.append("#=#").append(endPoint);
							} catch (Exception e) {
								AgentLogger.testLogger.error("{}  Exception in getDetailsList while preparing data for EMAIL/LDAP  : {}",loggerDispStr, e);
							}
						} else if (methodType.equals("JMS")) {

							// JMS calls carry a node order ("-" when missing); JMS entry points do
							// not.
							String provider = (String) info.getProperties().get("JMS-PROVIDER");
							String queue = (String) info.getProperties().get("JMS-QUEUE");
							String type = (String) info.getProperties().get("TYPE");
							String nodeOrderCall = (String) info.getProperties().get("NODE_ORDER");

							if (nodeOrderCall == null) {
								nodeOrderCall = "-";
							}

							tempBuilder = new StringBuilder();
							tempBuilder.append(methodType).append("#=#").append(key);
							tempBuilder.append("#=#").append(execTime);
							tempBuilder.append("#=#").append(provider);
							tempBuilder.append("#=#").append(queue);
							tempBuilder.append("#=#").append(type);
							tempBuilder.append("#=#").append(nodeOrderCall);
							
						} else if (methodType.equals("JMS_ENTRY")) {

							String provider = (String) info.getProperties().get("JMS-PROVIDER");
							String queue = (String) info.getProperties().get("JMS-QUEUE");
							String type = (String) info.getProperties().get("TYPE");
							tempBuilder = new StringBuilder();
							tempBuilder.append(methodType).append("#=#").append(key);
							tempBuilder.append("#=#").append(execTime);
							tempBuilder.append("#=#").append(provider);
							tempBuilder.append("#=#").append(queue);
							tempBuilder.append("#=#").append(type);
						} else if (methodType.equals("SAP JCO")) {

							// SAP JCO entries list the connection fields in a fixed order: host,
							// system number, system id, user, client, function, group, URL, TP
							// name and gateway fields.
							Map properties = info.getProperties();
							String ashost = (String) properties.get("ASHost");
							String client= (String)properties.get("CLIENT");
							String gwhost = (String) properties.get("GWHost");
							String gwserv = (String) properties.get("GWServ");
							String mshost = (String) properties.get("MSHost");
							String group = (String) properties.get("Group");
							String systemid = (String) properties.get("SystemID");
							String systemno = (String) properties.get("SystemNo");
							String tpname = (String) properties.get("TPName");
							String url = (String) properties.get("URL");
							String jcofunction = (String) properties.get("JCOFunction");
							String userid = (String) properties.get("User");

							tempBuilder = new StringBuilder();
							tempBuilder.append(methodType).append("#=#").append(key);
							tempBuilder.append("#=#").append(execTime);
							tempBuilder.append("#=#").append(ashost);
							tempBuilder.append("#=#").append(systemno);
							tempBuilder.append("#=#").append(systemid);
							tempBuilder.append("#=#").append(userid);
							tempBuilder.append("#=#").append(client);
							tempBuilder.append("#=#").append(jcofunction);
							tempBuilder.append("#=#").append(group);
							tempBuilder.append("#=#").append(url);
							tempBuilder.append("#=#").append(tpname);
							tempBuilder.append("#=#").append(gwhost);
							tempBuilder.append("#=#").append(gwserv);
							tempBuilder.append("#=#").append(mshost);

						}

						else if (methodType.equals("REDIS")) {
							String redisIp = (String) info.getProperties().get("redisIP");
							String redisPort = (String) info.getProperties().get("redisPort");
							String redisDetails=(String) info.getProperties().get("redisDetails");
							Map<String, String> redisDBCommandMap=new HashMap<>();

							// Comma-separated "db#command" parts are grouped per database, e.g.
							// "0#set,0#get,1#del" gives 0 → "get,set" and 1 → "del".
							if (redisDetails.contains(",")) {
								StringTokenizer st = new StringTokenizer(redisDetails, ",");
								while (st.hasMoreElements()) {
									String redisDB = (String) st.nextElement();
									redisDBCommandMap=retriveRedisDBAndCommand(redisDB,redisDBCommandMap);
								}
							}
							else {
								redisDBCommandMap=retriveRedisDBAndCommand(redisDetails,redisDBCommandMap);
							}

							tempBuilder = new StringBuilder();
							tempBuilder.append(methodType).append("#=#").append(key);
							tempBuilder.append("#=#").append(execTime);
							tempBuilder.append("#=#").append(redisIp);
							tempBuilder.append("#=#").append(redisPort);
							// Each database adds a name and command pair; HashMap iteration
							// decides their order.
							if(redisDBCommandMap!=null && redisDBCommandMap.size()>=1) {
								for (String redisDBName: redisDBCommandMap.keySet()) {
									/* In case of multiple operations for first DB, then the columns are as follows
									 * |RedisName  | RedisDB | Operation | RedisDB | Operation | 0,1,1,Linsert,2,lindex,3
									 */

									tempBuilder.append("#=#").append(redisDBName);
									tempBuilder.append("#=#").append(redisDBCommandMap.get(redisDBName));
								}
							}

						} else if (methodType.startsWith("Custom_")) { // custom patterns
							String customPCKey = methodType; // Might be Custom_*

							// A custom type yields an entry only when the custom pattern table
							// gives it a non-empty name.
							String customPCName = (String) customPCPatternTab.get(customPCKey);
							if (customPCName != null && customPCName.length() > 0) {
								tempBuilder = new StringBuilder();

								tempBuilder.append(methodType).append("#=#").append(key);
								tempBuilder.append("#=#").append(execTime);
								tempBuilder.append("#=#").append(customPCName);
							}
						}
						// Types with no entry, such as a plain EJB node or an unknown type, appear
						// only in the call tree text.
						if (tempBuilder != null) {
							detailsRow.add(tempBuilder);
						} 
						pos = pos + 1;
					}

					// Index 0 holds the call tree text and index 1 the external call entries;
					// formatSource reads them in that order.
					toReturn.add(detailsStringBuilder); // call tree details string
					toReturn.add(detailsRow); // Sub details
			}

			return toReturn;
		}
		
		
		protected String getEmailEndPoint(String emailEndPoint) { 

			try {
				// Null or single-character input gives "-", as does any parse failure.
				if( emailEndPoint == null || emailEndPoint.length()<=1 )
					return "-";

				StringBuilder builder = new StringBuilder();
				URLName emailUrl = new URLName(emailEndPoint);
				String protocol = emailUrl.getProtocol();
				String host = emailUrl.getHost();
				int port = emailUrl.getPort();

				if (protocol != null) {
					builder.append(protocol);
					builder.append("://");
				}
				if (host != null) {
					builder.append(host);
				}
				if (port != -1) {
					builder.append(":");
					builder.append(port);
				}

				emailEndPoint = builder.toString();
			} catch (Exception e) {
                            AgentLogger.testLogger.error("{} Exception occurred while retriving Email EndPoint {} ",loggerDispStr, e);
				emailEndPoint = "-";
			}
			return emailEndPoint;
		}


		/**
		 * Splits "db#command" at the first '#' and adds the command to that database's entry in
		 * the map passed in, which is also returned.
		 */
		private static Map retriveRedisDBAndCommand(String redisDBCommand,Map<String,String> redisDBCommandMap) {
			int index=redisDBCommand.indexOf('#');
			String redisDBName=redisDBCommand.substring(0, index);
			String command= redisDBCommand.substring(index+1, redisDBCommand.length());
			// A repeated database puts the new command before the earlier ones, e.g. "set" then
			// "get" gives "get,set".
			if(redisDBCommandMap.containsKey(redisDBName)) {
				String oldCommands=redisDBCommandMap.get(redisDBName);
				command=command+","+oldCommands;
				redisDBCommandMap.put(redisDBName, command);
			}
			else {
				redisDBCommandMap.put(redisDBName, command);
			}
			return redisDBCommandMap;

		}
		
		/**
		 * Uses the fixed display name when the method string is mapped, else "LDAP " plus the text
		 * after the first ']'.
		 */
		private static String getLdapDisplayMethodName(String method) { 
			String displayMethod = "-";
			if (ldapMethodMapping != null && ldapMethodMapping.containsKey(method)) {
				displayMethod = ldapMethodMapping.get(method);
			} else if (method != null && method.indexOf(']') > -1) {
				// E.g. "com/x/Ctx[*#*]lookup" gives "LDAP lookup"; a string without ']' gives "-".
				displayMethod = "LDAP " + method.substring(method.indexOf(']') + 1);
			}

			return displayMethod;
		}


		/**
		 * Turns "com.x.Bean.doIt(java.lang.String)" into "Bean.doIt": the simple class name plus
		 * the method name.
		 */
		private static String getEjbMethodName(String method) {
			String displayMethod = "";
			try {
				if (method != null && method.length() > 0) {
					
					// A method string without '(' or '.' throws; the error is logged and "" is
					// returned.
					String lhs = method.substring(method.lastIndexOf('('));
					String rhs = method.substring(0, method.lastIndexOf('('));
					String classN = rhs.substring(0, rhs.lastIndexOf('.'));
					String methodN = rhs.substring(rhs.lastIndexOf('.'));
					classN = classN.substring(classN.lastIndexOf('.') + 1);
					displayMethod = classN + methodN;

				}
			} catch (Exception e) {
                            AgentLogger.testLogger.error(" Exception in [BusinessTransTestBase] [getEjbMethodName] {} ", e);
			}
			return displayMethod;
		}

		/**
		 * Builds "class.method(paramTypes)" with '/' in the class name turned into '.'; a null
		 * info returns null.
		 */
		private static StringBuilder getMethodDisplayName(MethodInfo info, String type) {
			StringBuilder sb = null;

			String value2 = null;
			if (info != null) {
				String cName = info.getClassName();
				String mName = info.getMethodName();
				String desc = info.getDesc();
				String value1 = null;

				// Async thread starts have " [ASYNC]-..." in the descriptor; that tail is appended
				// after the parentheses without its leading space.
				if (type.equals("THREAD_INIT") && desc != null && desc.indexOf(" [ASYNC]-") > 0) {
					value2 = desc.substring(desc.indexOf(" [ASYNC]-") + 1);

					// this is with as it's
					if (desc.indexOf("[#") > 0) {
						// Text between "[#" and "#] " is shown in brackets, and the descriptor is
						// cut before "[#" so only the method descriptor is parsed.
						value1 = desc.substring(desc.indexOf("[#") + 2,
						desc.indexOf("#] "));
						desc = desc.substring(0, desc.indexOf("[#"));
					}
				}

				String className = cName.replace("/", ".");
				// Parameter types are decoded from the JVM method descriptor by getParamNames.
				String mdesc = getParamNames(desc.trim());
				sb = new StringBuilder();
				sb.append(className);
				sb.append(".");
				sb.append(mName);
				sb.append("(");
				sb.append(mdesc);
				sb.append(")");

				if (value1 != null) {
					sb.append(" [").append(value1).append("] ");
				}

				if (value2 != null) {
					sb.append(value2);
				}

			}
			return sb;
		}

		/**
		 * Returns "NULL" for null; a multi-line query becomes one line with each trimmed line
		 * followed by one space.
		 */
		private static String prepQryForUI(String qry) {
			String trimmedQry = null;
			if (qry == null) {
				return "NULL";
			} else if (qry.indexOf('\n') == -1) {
				trimmedQry = qry;
			} else {
				// E.g. "SELECT a\n  FROM t" gives "SELECT a FROM t ", keeping the trailing space.
				StringTokenizer st = new StringTokenizer(qry, "\n");
				StringBuilder sb = new StringBuilder();
				int count = st.countTokens();
				String tmp;
				for (int i = 0; i < count; i++) {
					tmp = st.nextToken();
					if (tmp != null && tmp.length() > 0) {
						sb.append(tmp.trim());
						sb.append(' ');
					}
				}
				trimmedQry = sb.toString();
			}

			// The ",N'" pattern is rewritten to ",'" after flattening.
			if (trimmedQry.indexOf(",N'") != -1) {
				trimmedQry = trimmedQry.replaceAll(",N'", ",'");
			}
			return trimmedQry;

		}

		/**
		 * Lists parameter types from a JVM method descriptor by simple name, e.g.
		 * "(ILjava/lang/String;)V" gives "int,String".
		 */
		private static String getParamNames(String desc) {

			StringBuilder sb = new StringBuilder();
			Type type;
			for (Type t : Type.getArgumentTypes(desc)) {
				type = t;
				String paramName ;
				if (type.equals(Type.BOOLEAN_TYPE)) {
					paramName = "boolean";
				} else if (type.equals(Type.BYTE_TYPE)) {
					paramName = "byte";
				} else if (type.equals(Type.CHAR_TYPE)) {
					paramName =  "char";

				} else if (type.equals(Type.SHORT_TYPE)) {
					paramName = "short";
				} else if (type.equals(Type.INT_TYPE)) {
					paramName = "int";
				} else if (type.equals(Type.LONG_TYPE)) {
					paramName = "long";
				} else if (type.equals(Type.FLOAT_TYPE)) {
					paramName =  "float";

				} else if (type.equals(Type.DOUBLE_TYPE)) {
					paramName =  "double";

				} else if (type.equals(Type.VOID_TYPE)) {
					paramName =  "void";

				} else {
					// Non-primitive types use the ASM internal name, of which only the part after
					// the last '/' is kept.
					paramName = type.getInternalName();
				}

				int index = paramName.lastIndexOf('/');

				if (index > 0) {
					paramName = paramName.substring(index+1);

					sb.append(paramName + "," );
				} else {
					sb.append(paramName + "," );
				}
			}

			// The trailing comma is removed; a method without parameters gives "".
			String parms = sb.toString();
			int index = parms.lastIndexOf(',');
			if (index > 0) {
				parms = parms.substring(0, index);
			}
			return parms;

		}

		/**
		 * Copies the node order, source component and response method from the HTTP call onto the
		 * web service call, using "-" for missing values, so the web service entry can be linked
		 * on its own.
		 */
		private void updateWebServiceProperties(MethodInfo wsInfo, MethodInfo httpInfo) {
			try {

				String nodeOrderCall = (String) httpInfo.getProperties().get("NODE_ORDER");
				String sourceComponent = (String) httpInfo.getProperties().get("SC");
				String responseMethod = (String) httpInfo.getProperties().get("RM");

				if (nodeOrderCall == null) {
					nodeOrderCall = "-";
				}

				if (sourceComponent == null) {
					sourceComponent = "-";
				}

				if (responseMethod == null) {
					responseMethod = "-";
				}

				wsInfo.getProperties().put("NODE_ORDER", nodeOrderCall);
				wsInfo.getProperties().put("SC", sourceComponent);
				wsInfo.getProperties().put("RM", responseMethod);

				// The HTTP call's properties are cleared once its link fields have moved.
				httpInfo.setProperties(null);
			} catch (Exception e) {
			                            AgentLogger.testLogger.error("{} Error Occured in updateWebServiceProperties : {} ",loggerDispStr, e);
			}
		}

		/**
		 * Decides whether a web service node is kept in the order map: true only when EXCEPTION
		 * nodes are found below it, which then replace its children.
		 */
		private boolean isHttpCallExists(MethodInfo wsMinfo, HashMap tracker, ArrayList wsList) {

			boolean valid = false;

			MethodInfo info = wsMinfo;

			Set keySetTree = new HashSet();
			ArrayList childs = (ArrayList) info.getChildMinfos();
			// A web service with no children is not kept.
			if (childs == null || childs.size() == 0) {
				return valid;
			}

			MethodInfo child = null;

			// Children are resolved through the tracker by their Long ids; missing ones are
			// skipped.
			for (int i = 0; i < childs.size(); i++) {
				child = (MethodInfo) tracker.get(((Long) childs.get(i)));
				if (child == null) {
					continue;
				}

				String childType = child.getType();

				// At the first HTTP child the link fields of the first HTTP node reached are
				// copied up, exceptions are collected, the child is marked as handled and the scan
				// stops.
				if (childType.equals("HTTP")) {

					// A scan that looks for the HTTP node starts from the web service node itself,
					// depth first.
					MethodInfo excepMi = getExceptionInfoList(wsMinfo, tracker, keySetTree, true);

					if (excepMi != null) {

						updateWebServiceProperties(wsMinfo, excepMi);
					}

					// Added to update Exception Info for WebService calls
					getExceptionInfoList(wsMinfo, tracker, keySetTree, false);

					// Only exceptions found below make the web service count as kept.
					if (keySetTree != null && keySetTree.size() > 0) {

						valid = true;
					}

					wsList.add(child);

					break;

				} else if (childType.equals("HTTPStream") || childType.equals("EXCEPTION")) {

					// HTTPStream and EXCEPTION children get the same handling but do not stop the
					// scan.
					MethodInfo excepMi = getExceptionInfoList(wsMinfo, tracker, keySetTree, true);
					if (excepMi != null && excepMi.getProperties() != null) {
						updateWebServiceProperties(wsMinfo, excepMi);
					}

					// added to update exception info
					getExceptionInfoList(wsMinfo, tracker, keySetTree, false);

					if (keySetTree != null && keySetTree.size() > 0) {

						valid = true;
					}

					wsList.add(excepMi);
				}
			}

			// The web service's children become just the exception ids, so the order map lists
			// only those below it.
			if (keySetTree.size() > 0) {
				info.getChildMinfos().clear();

				ArrayList listObj = new ArrayList(keySetTree);
				info.getChildMinfos().addAll(listObj);
			}

			return valid;

		}

		/**
		 * Depth-first walk below a web service node; in HTTP mode it returns the first HTTP node,
		 * otherwise it adds every EXCEPTION id to the given set.
		 */
		private MethodInfo getExceptionInfoList(MethodInfo wsMinfo, HashMap tracker, Set keySetTree, boolean scanFor200) {

			MethodInfo returnObj = null;
			Stack<MethodInfo> stack = new Stack<MethodInfo>();
			stack.push(wsMinfo);
			int childCount = 0;
			// At most 500 nodes are visited per call, which bounds the cost on very deep or wide
			// trees.
			int maxAllowed = 500; // Number of children scanned per web service call

			while (!stack.isEmpty() && childCount < maxAllowed) {

				childCount++;
				MethodInfo poped = stack.pop();
				String childType = poped.getType();
				// In HTTP mode the walk stops at the first HTTP node and exception collection for
				// that call ends there too.
				if (childType.equals("HTTP") && scanFor200) {
					returnObj = poped;
					break;
				}

				if (childType.equals("EXCEPTION")) {

					Long id = poped.getId();
					keySetTree.add(id);
				}

				ArrayList childs = (ArrayList) poped.getChildMinfos();
				if (childs != null && childs.size() > 0) {
					MethodInfo child = null;
					for (int i = 0; i < childs.size(); i++) {
						// Referenced to the tracker map to avoid the duplicate children structures
						child = (MethodInfo) tracker.get(((Long) childs.get(i)));
						// Children are looked up in the tracker by id, so a node reached twice is
						// the same object.
						stack.push(child);
					}
				}

			}

			return returnObj;
		}

		/**
		 * Gives every node reachable from the root a dotted order key: the root is "0" and child i
		 * of a node keyed k is "k.i".
		 */
		private HashMap prepareOrderMap(MethodInfo rootInfo, HashMap miTracker) {

			HashMap<String, MethodInfo> orderMap = new HashMap<String, MethodInfo>();
			try {

				Stack<MethodInfo> stack = new Stack<MethodInfo>();
				MethodInfo info = rootInfo;
				stack.push(info);
				HashMap<MethodInfo, String> orderCount = new HashMap<MethodInfo, String>();
				// E.g. a root with children [a, b] where b has one child gives "0.0", "0.1" and
				// "0.1.0".
				orderCount.put(info, "0");
				orderMap.put("0", info);
				MethodInfo poped = null;
				ArrayList tmpList = new ArrayList();
				while (!stack.isEmpty()) {

					poped = stack.pop();

					// already processed records are ignored
					if (tmpList.contains(poped)) {
						// Nodes already handled, including those marked during web service
						// processing, are not walked again.
						continue;
					}

					String order = orderCount.get(poped);
					String type = poped.getType();

					if (type.equals("WEBSERVICE")) {

						// A web service without exceptions below it keeps its own key, but its
						// children are not walked.
						boolean httpExists = isHttpCallExists(poped, miTracker, tmpList);

						if (!httpExists) {
							continue;
						}

					} else if (type.equals("EMAIL")) {
						ArrayList childRefs = (ArrayList) poped.getChildMinfos();
						if (childRefs.size() == 1) {
							// An EMAIL call with a single EMAIL child takes the child's end point,
							// "-" if missing; a child already handled ends this branch.
							MethodInfo ldapMinfo = (MethodInfo) miTracker.get(((Long) childRefs.get(0)));
							String childType = ldapMinfo.getType();

							if (tmpList.contains(ldapMinfo)) {
								continue;
							} else if (childType.equals("EMAIL")) {
								String endPoint = (String) ldapMinfo.getProperties().get("endPoint");
								if (endPoint == null) {
									endPoint = "-";
								}

								poped.getProperties().put("endPoint", endPoint);

							}
						}

					}

					else if (type.equals("SQL")) {
						try {

							// Below an SQL call only EXCEPTION and THREAD_INIT children are kept,
							// so driver internals do not appear in the tree.
							ArrayList childRefs = (ArrayList) poped.getChildMinfos();
							if (childRefs != null && childRefs.size() > 0) {

								MethodInfo exception = null;
								List copyforExp = new ArrayList();

								// only exception and thread children are kept below an SQL call
								for (int i = 0; i < childRefs.size(); i++) {
									exception = (MethodInfo) miTracker.get((Long) childRefs.get(i));
									if (exception != null) {
										String childType = exception.getType();
										if (childType.equals("EXCEPTION")  || childType.equals("THREAD_INIT")) {
											copyforExp.add(Long.valueOf(exception.getId()));
										}
									}
								}

								// clear the child id's in poped minfos
								try {
									if(childRefs != null){
										childRefs.clear();
									}
								} catch (Exception e) {
                                                                        AgentLogger.testLogger.error("{}  Error while clearing SQL ChildInfos : {} ",loggerDispStr, e);
								}

								// The filtered ids replace the SQL call's children in place, so
								// the positions used in order keys are positions in the filtered
								// list.
								if (copyforExp.size() > 0) {
									childRefs.addAll(copyforExp);
								}
							}
						} catch (Exception e) {
                                                        AgentLogger.testLogger.error("{} Exception occured due to : {}",loggerDispStr, e);
						}
					}

					ArrayList childRefs = (ArrayList) poped.getChildMinfos();
                                        AgentLogger.testLogger.debug("{} childIDList  : {} ",loggerDispStr,childRefs);

					if (childRefs != null && childRefs.size() > 0) {
						MethodInfo child = null;
						for (int i = 0; i < childRefs.size(); i++) {
							// referenced to the miTracker map to avoid the duplicate children structures
							child = (MethodInfo) miTracker.get(((Long) childRefs.get(i)));

							// A node listed as its own child is skipped so the walk does not loop
							// on itself.
							if (child.equals(poped)) {
								continue;
							}

							stack.push(child);
							// The order key is stored before the child is popped, so its own
							// children can build on it.
							orderCount.put(child, order + "." + i);
							orderMap.put(order + "." + i, child);
						}

					}

				}

				info = null;
				stack = null;
				tmpList = null;

			} catch (Exception e) {
                                                        AgentLogger.testLogger.error("{} Error Occured in prepareOrderMap : {}",loggerDispStr, e);
			}

			return orderMap;
		}

	/**
	 * URL-decodes as UTF-8, which also turns '+' into a space, e.g. "a%20b+c" gives "a b c".
	 */
	public static String decodeUrlString(String inString,String logString) {

		String retString = inString;
		String character_encoding = "UTF-8";

		// Null is returned as null and text that fails to decode is returned unchanged.
		if(inString!=null){
		try {
			retString = URLDecoder.decode(inString, character_encoding);
		} catch (Exception ex) {
		       AgentLogger.testLogger.warn("{} Decoding fails for the string : {}",logString, inString);
		       AgentLogger.testLogger.error("{} Exception occured while decoding the string : {} {}",new Object[]{logString,inString,ex});
		}

		}
		return retString;
	}

	/*
	 * METHOD :  getCaseInsensitiveDetails(Hashtable patterns) THIS METHOD IS INTRODUCED TO HANDLE THE CASE SENSETIVE Patterns(URLs) FOR MERGING
	 */
	private Hashtable getCaseInsensitiveDetails(Hashtable patterns) {

		// Groups pattern keys by lower case; when several keys share one, the rest are merged into
		// the first and removed from the table passed in.
		HashMap patternData = new HashMap();
		Set<String> dupPatterns = new HashSet<String>();
		try {

			String key = null;
			ArrayList list = null;

			Iterator<String> keys = patterns.keySet().iterator();
			while (keys.hasNext()) {
				String originalKey = keys.next();
				// E.g. "/Login" and "/login" share "/login"; Hashtable iteration order decides
				// which of them is kept.
				key = originalKey.toLowerCase();

				list = (ArrayList) patternData.get(key);

				if (list == null) {
					list = new ArrayList();
					list.add(originalKey);
					patternData.put(key, list);
				} else {
					dupPatterns.add(key);
					list.add(originalKey);
					patternData.put(key, list);
				}

			}

		} catch (Exception e) {
			                                        e.printStackTrace();
		}

		// Merging happens only after the scan, so keys are not removed while the table is being
		// iterated.
		if (!dupPatterns.isEmpty()) {
			System.out.println(entity + " some case insenstive pattern exits, trying to merge !!!");

			Iterator<String> it = dupPatterns.iterator();
			while (it.hasNext()) {

				ArrayList pat;
				String orgPat;
				String dupPat;
				Hashtable orginalData;
				Hashtable duplicatedData;
				try {
					pat = (ArrayList) patternData.get(it.next());
					if (pat != null && pat.size() > 1) {

						orgPat = (String) pat.get(0);
						orginalData = (Hashtable) patterns.get(orgPat);

						for (int i = 1; i < pat.size(); i++) {
							dupPat = (String) pat.get(i);
							// Each duplicate key's data is removed from the table and folded into
							// the kept key's data.
							duplicatedData = (Hashtable) patterns.remove(dupPat);
							mergeDetails(orginalData, duplicatedData);
							System.out.println(entity + " Successfully merged for the " + dupPat + " with " + orgPat);
						}
					}

				} catch (Exception e) {
						                                        e.printStackTrace();
				}

			}

		}

		patternData = null;
		dupPatterns = null;
		return patterns;

	}

	/*
	 * METHOD : mergeDetails(Hashtable toMergeTab, Hashtable extractTab ) THIS METHOD IS USED TO MERGE the Data of both table
	 * 
	 */

	private void mergeDetails(Hashtable toMergeTab, Hashtable extractTab) {

		// Adds the extract table's counts and lists into the target table; the extract table loses
		// the entries it gave up.
		try {
			// Get the patternData list and get the reference
			ArrayList patternData = (ArrayList) toMergeTab.get("patternData");
			// Only list sizes are compared here; the element-wise sums below follow the target
			// list's size.
			ArrayList extractPatternData = (ArrayList) extractTab.get("patternData");

			int pSize = 0;
			int exPSize = 0;

			if(patternData != null){
				pSize = patternData.size();
			}

			if(extractPatternData != null){
				exPSize = extractPatternData.size();
			}


			// Nothing happens when the extract side has no pattern data.
			if( pSize == 0 && exPSize==0 ){
				return;
			}

			if( exPSize==0 ){
				return;
			}

			// A target without pattern data takes the extract's pattern data and all eight named
			// URL lists as they are.
			if( pSize==0 ){
				toMergeTab.put("patternData",extractPatternData);
				toMergeTab.put("SlowURLThreadLists", extractTab.remove("SlowURLThreadLists"));
				toMergeTab.put("SlowURLLists", extractTab.remove("SlowURLLists"));
				toMergeTab.put("ErrorURLThreadLists", extractTab.remove("ErrorURLThreadLists"));
				toMergeTab.put("ErrorURLLists", extractTab.remove("ErrorURLLists"));
				toMergeTab.put("StalledURLLists",  extractTab.remove("StalledURLLists"));
				toMergeTab.put("StalledURLThreadLists",  extractTab.remove("StalledURLThreadLists"));
				toMergeTab.put("HealthyURLThreadLists",  extractTab.remove("HealthyURLThreadLists"));
				toMergeTab.put("AllURLLists",  extractTab.remove("AllURLLists"));
				return;
			}


			// Get the key set for patterndata
			Set keySet = toMergeTab.keySet();
			// Only keys already in the target are visited, so list keys present only in the
			// extract are not copied here.
			Iterator keyItr = keySet.iterator();
			String key = null;

			while (keyItr.hasNext()) {
				key = (String) keyItr.next();

				if (key.equals("patternData")) {

					// Get the patternData values and setting it over here
					ArrayList patternDataMergeTab = (ArrayList) toMergeTab.get("patternData");
					ArrayList patternDataExtTab = (ArrayList) extractTab.remove("patternData");

					if (patternDataMergeTab == null || patternDataExtTab == null) {
						continue;
					}

					int size = patternDataMergeTab.size();
					double exValue = 0.0;
					// Counts and times are summed position by position, e.g. [3.0, 120.0] plus
					// [2.0, 80.0] gives [5.0, 200.0].
					for (int i = 0; i < size; i++) {
						exValue = (Double) patternDataMergeTab.get(i) + (Double) patternDataExtTab.get(i);
						patternDataMergeTab.set(i, new Double(exValue));
					}

				} else {

					// Other keys move their list from the extract; non-list values there are
					// ignored.
					Object extractData = extractTab.remove(key);
					if (extractData == null || !(extractData instanceof ArrayList)) {
						continue;
					}

					ArrayList exList = (ArrayList) extractData;

					// if it's not a arraylist then just you put the data in the table
					Object mergeList = toMergeTab.get(key);
					// When the target has no list for the key, the extract's list is used as is.
					if (mergeList == null || !(mergeList instanceof ArrayList)) {
						toMergeTab.put(key, exList);
						continue;
					}

					ArrayList mList = (ArrayList) mergeList;

					// Otherwise the extract's rows are appended to the target's list.
					mList.addAll(exList);
					toMergeTab.put(key, mList);
				}

			}

		} catch (Exception e) {
                                        e.printStackTrace();
		}
	}



	/**
	 * Turns each pattern's counts into measures via addNewMeasure and formats its URL lists into
	 * the per-key tables and external call rows.
	 */
	private void computeBTMData(Hashtable mtResults,JavaAPMComponent apmComponent) {

		// Case-variant keys are merged before any measures are computed, so each pattern is
		// reported once.
		if (mtResults != null) {
			// Fix for the case sensitive patter merge
			mtResults = getCaseInsensitiveDetails(mtResults);
		}

		Iterator itr = mtResults.keySet().iterator();
		ArrayList sourceList;
		// Integer division, e.g. a measurePeriod of 300000 ms gives 5 minutes for the per-minute
		// rates.
		long periodInMinutes = measurePeriod/1000/60;

		boolean cpuNotSupported = false;
		boolean contentionDeatilsNotSupported = false;
       
        Object cpuNotSupportedObj =null;
        Object contentionNotSuportedObj = null;
        String offloadTimeZone = null;
        
        Hashtable customPCDetails = null;
        
        // Support flags, time zone, custom point names and the session-user mapping come from the
        // component in push mode, otherwise from DataBaseHT.
        if(apmComponent.getStatus() == Status.MANAGED_OFFLOAD){
        	cpuNotSupportedObj = apmComponent.getCPUTimeNotSupported();
        	contentionNotSuportedObj = apmComponent.getBlockedWaitTimeNotSupported();
        	offloadTimeZone = apmComponent.getTimeZone();
        	customPCDetails = apmComponent.getCustomPointDetails();
       		sessionUserMapping=apmComponent.getSessionUserMapping();
        }else{
        	AgentLogger.testLogger.debug(" {} == {} DataBaseHT ==> {}  ",new Object[]{loggerDispStr,entity,DataBaseHT});
        	sessionUserMapping= (HashMap) DataBaseHT.get(SESSION_USER_KEY);
        	cpuNotSupportedObj = (String) DataBaseHT.get("cpuTimeNotSupported");
    	   	contentionNotSuportedObj = (String) DataBaseHT.get("blockedWaitedTimeNotSupported");
    	   	offloadTimeZone = (String) DataBaseHT.get("TimeZone");
    	   	customPCDetails = (Hashtable) DataBaseHT.get("CustomPC");
        }
        
        
         
       // The support flags arrive as text and count only when equal to "true" ignoring case.
       if(cpuNotSupportedObj !=null && ((String)cpuNotSupportedObj).equalsIgnoreCase("true")){
       	
       		cpuNotSupported = true;
       }       
       
       if(contentionNotSuportedObj !=null && ((String)contentionNotSuportedObj).equalsIgnoreCase("true")){
       	
       		contentionDeatilsNotSupported = true;
       }
       
       // "unknown" makes formatSource take each root's own time zone.
       if(offloadTimeZone == null){
       	offloadTimeZone = "unknown";
       }
     
       if(customPCDetails == null) {
       	customPCDetails = new Hashtable();
       }


		// A key whose table is null or empty is skipped.
		while(itr.hasNext()) {
                        boolean isSummaryPattern = false;
			String key = (String) itr.next();
			Hashtable tab = (Hashtable) mtResults.get(key);
			if (tab == null || tab.size() <= 0) {
				continue;
			}

			// Pattern data is a flat list of count and total-time pairs; the summary key keeps its
			// list under "SUMMARY_PATTERN".
			sourceList = (ArrayList) tab.get("patternData");
                        if(key.equals("SUMMARY_PATTERN") ){
                        	isSummaryPattern =true;
                        	sourceList = (ArrayList) tab.get("SUMMARY_PATTERN");
                        }

			int recCount = 0;
			if(sourceList != null){
				recCount = sourceList.size();
			}

			// At least 18 values, nine pairs, are needed to report measures; shorter lists skip
			// only the measures, not the URL rows.
			if (recCount >= 18) {

				ArrayList newBTMdata = new ArrayList();
				double total = 0.0;
				double slow = 0.0;
				double stall = 0.0;
				double err = 0.0;
				double threadTotal = 0.0;
				double threadSlow = 0.0;
				double threadStall = 0.0;
				double threadErr = 0.0;

				double healthyPer = 0.0;
				double slper = 0.0;
				double stper = 0.0;
				double errper = 0.0;
				double totalPerMinute = 0.0;
				double stallPerMinute = 0.0;
				double threadTotalPerMinute = 0.0;
				double threadStallPerMinute = 0.0;

				double cpu = 0.0;
				double blked = 0.0;
				double wtd = 0.0;

				//default value is -5 in for test in ordinary mode
				double instPercentage = -5.0;

				// A pattern with a zero first count is skipped entirely, URL rows included; the
				// summary pattern is always reported.
				if (((Double) sourceList.get(0)).doubleValue() == 0.0 && !isSummaryPattern) {
					AgentLogger.testLogger.debug("{}  Transactions for the Pattern   {} is 0, continuing...",
					loggerDispStr,key);                           
					continue;
				}
                                
				// Each pair is (count, total time) and its average is total over count, 0 when the
				// count is 0.
				for (int i = 0; i < recCount; i = i + 2) {

					double recValue = (Double) sourceList.get(i);
					double pxTimeValue = (Double) sourceList.get(i + 1);

					double avgTime = 0.0;
					if (recValue > 0) {
						avgTime = pxTimeValue / recValue;
					}

					// only the first nine count / average pairs are reported directly
					if (i < 18) {
						// Only the first nine pairs are reported directly as count and average.
						newBTMdata.add(new Double(recValue));
						newBTMdata.add(new Double(avgTime));
					}

					// based on position
					switch (i) {
						// Pair positions: 0 total, 2 slow, 4 stalled, 6 error, 10 to 16 the same
						// four for threads, 18 to 22 CPU, blocked and waited; pair 8 is only
						// reported above.
						case 0:
							total = recValue;
							break;

						case 2:
							slow = recValue;
							break;

						case 4:
							stall = recValue;
							break;

						case 6:
							err = recValue;
							break;

						case 10:
							threadTotal = recValue;
							break;

						case 12:
							threadSlow = recValue;
							break;

						case 14:
							threadStall = recValue;
							break;

						case 16:
							threadErr = recValue;
							break;

						// CPU, blocked and waited report -4.0 when CPU time is not supported, -5.0
						// when tracking is off, else the pair's average.
						case 18:
							cpu = cpuNotSupported ? -4.0 : cpuTimeTrackingFlag ? avgTime : -5.0;
							break;

						case 20:
							blked = cpuNotSupported ? -4.0 : contentionTimeTrackingFlag ? avgTime : -5.0;
							break;

						case 22:
							wtd = cpuNotSupported ? -4.0 : contentionTimeTrackingFlag ? avgTime : -5.0;
							break;

						default:
							break;
							
					}

				}

				// The summary pattern is reported under the key "Summary".
				if (isSummaryPattern) {
					key = "Summary";
				}

				// Healthy counts are the total minus slow, stalled and error, e.g. 100 − (10 + 5 +
				// 5) = 80, giving 80.0% below.
				double threadHealthy = threadTotal - (threadSlow + threadStall + threadErr);
				double healthy = total - (slow + stall + err);

				newBTMdata.add(new Double(healthy));

				// Percentages and rates stay 0 when no transactions were seen, so there is no
				// division by zero.
				if (total > 0) {
					healthyPer = Double.parseDouble(formatter.format(healthy / total * 100));
					slper = Double.parseDouble(formatter.format(slow / total * 100));
					stper = Double.parseDouble(formatter.format(stall / total * 100));
					errper = Double.parseDouble(formatter.format(err / total * 100));

					// Rates are counts per minute of the measure period, e.g. 100 transactions
					// over 5 minutes gives 20.0.
					totalPerMinute = Double.parseDouble(formatter.format(total / periodInMinutes));
					stallPerMinute = Double.parseDouble(formatter.format(stall / periodInMinutes));
					threadTotalPerMinute = Double.parseDouble(formatter.format(threadTotal / periodInMinutes));
					threadStallPerMinute = Double.parseDouble(formatter.format(threadStall / periodInMinutes));
				}

				newBTMdata.add(new Double(healthyPer));
				newBTMdata.add(new Double(slper));
				newBTMdata.add(new Double(stper));
				newBTMdata.add(new Double(errper));

				if(total > 0){

							// Slow transactions count half, stalled and error ones not at all,
							// e.g. (100 − 5 − 5 − 10/2) / 100 gives 85.0; negative values are
							// raised to 0.
							double instTime = (total - stall - err - slow / 2.0) / total;
							
							if(instTime < 0){
								instTime = 0;
							}
							
							instPercentage = Double.parseDouble(formatter.format(instTime*100));
				}
				
				//append the columns 
				if (numOutputFields>23){

					// With more than 23 output fields, eight more columns follow: CPU, blocked,
					// waited, total and stalled per minute, healthy thread count, thread total and
					// thread stalled per minute.
					newBTMdata.add(new Double(cpu));
					newBTMdata.add(new Double(blked));
					newBTMdata.add(new Double(wtd));
					newBTMdata.add(new Double(totalPerMinute));
					newBTMdata.add(new Double(stallPerMinute));
					newBTMdata.add(new Double(threadHealthy));
					newBTMdata.add(new Double(threadTotalPerMinute));
					newBTMdata.add(new Double(threadStallPerMinute));
					
					// A 32nd field carries the weighted percentage; it stays -5.0 when there were
					// no transactions.
					if(numOutputFields > 31){

						newBTMdata.add(new Double(instPercentage));
					
					}
				}

				// The decoded key names the measure and is also the key for the URL tables below.
				key = decodeUrlString(key, loggerDispStr);
				addNewMeasure(key, newBTMdata);
				AgentLogger.testLogger.debug("{} {}  Sent addNewMeasure: {} = {}",new Object[]{loggerDispStr,entity,key,newBTMdata});
                                
			}
                        // The summary pattern has no URL rows.
                        if(isSummaryPattern) {
                           continue;
                        }

			// Missing or non-list URL lists become empty lists, so formatSource receives empty
			// input and returns null.
			ArrayList slowURLs = new ArrayList();
			Object slowURLObj = tab.get("SlowURLLists");
			if (slowURLObj != null && (slowURLObj instanceof ArrayList)) {
				slowURLs = (ArrayList) slowURLObj;
			}
			
			ArrayList errURLs = new ArrayList();
			Object errURLObj = tab.get("ErrorURLLists");
			if (errURLObj != null && (errURLObj instanceof ArrayList)) {
				errURLs = (ArrayList) errURLObj;
			}

			ArrayList allURLs = new ArrayList();
			Object allURLObj = tab.get("AllURLLists");
			if (allURLObj != null && (allURLObj instanceof ArrayList)) {
				allURLs = (ArrayList) allURLObj;
			}

			ArrayList stallURLs = new ArrayList();
			Object stallURLObj = tab.get("StalledURLLists");
			if (stallURLObj != null && (stallURLObj instanceof ArrayList)) {
				stallURLs = (ArrayList) stallURLObj;
			}

			// adding thread list
			ArrayList slowURLThreadList = null;
			// Thread lists are appended onto the URL lists taken from the pattern table, so those
			// lists are changed in place.
			Object slowURLThreadListObj = tab.get("SlowURLThreadLists");
			if (slowURLThreadListObj != null && (slowURLThreadListObj instanceof ArrayList)) {
				slowURLThreadList = (ArrayList) slowURLThreadListObj;
			}

			ArrayList errURLThreadList = null;
			Object errURLThreadListObj = tab.get("ErrorURLThreadLists");
			if (errURLThreadListObj != null && (errURLThreadListObj instanceof ArrayList)) {
				errURLThreadList = (ArrayList) errURLThreadListObj;
			}

			ArrayList stallURLThreadList = null;
			Object stallURLThreadListObj = tab.get("StalledURLThreadLists");
			if (stallURLThreadListObj != null && (stallURLThreadListObj instanceof ArrayList)) {
				stallURLThreadList = (ArrayList) stallURLThreadListObj;
			}

			ArrayList allURLThreadList = null;
			Object allURLThreadListObj = tab.get("HealthyURLThreadLists");
			if (allURLThreadListObj != null && (allURLThreadListObj instanceof ArrayList)) {
				allURLThreadList = (ArrayList) allURLThreadListObj;
			}


			if (slowURLThreadList != null && slowURLThreadList.size() > 0) {
				slowURLs.addAll(slowURLThreadList);
			}

			if (errURLThreadList != null && errURLThreadList.size() > 0) {
				errURLs.addAll(errURLThreadList);
			}

			if (stallURLThreadList != null && stallURLThreadList.size() > 0) {
				stallURLs.addAll(stallURLThreadList);
			}

			if (allURLThreadList != null && allURLThreadList.size() > 0) {
				allURLs.addAll(allURLThreadList);
			}

			ArrayList extraInfo = new ArrayList();
			// Every list is formatted with ifSlowOrError set to true, so all four kinds get full
			// call details.
			Hashtable rTab = formatSource(slowURLs,customPCDetails,offloadTimeZone, true);
			if (rTab != null && rTab.size() > 0) {
				ArrayList a1 = (ArrayList) rTab.get("DD");
				ArrayList a2 = (ArrayList) rTab.get("EXTRA");
				if (a1 != null && a1.size() > 0) {
					slowURLTable.put(key, a1);
				}
				if (a2 != null && a2.size() > 0) {
					extraInfo.addAll(a2);
				}
			}

			rTab = formatSource(errURLs,customPCDetails,offloadTimeZone, true);
			if (rTab != null && rTab.size() > 0) {
				ArrayList a1 = (ArrayList) rTab.get("DD");
				ArrayList a2 = (ArrayList) rTab.get("EXTRA");
				if (a1 != null && a1.size() > 0) {
					errorURLTable.put(key, a1);
				}
				if (a2 != null && a2.size() > 0) {
					extraInfo.addAll(a2);
				}
			}

			rTab = formatSource(allURLs,customPCDetails,offloadTimeZone, true);
			if (rTab != null && rTab.size() > 0) {
				ArrayList a1 = (ArrayList) rTab.get("DD");
				ArrayList a2 = (ArrayList) rTab.get("EXTRA");
				if (a1 != null && a1.size() > 0) {
					allURLTable.put(key, a1);
				}
				if (a2 != null && a2.size() > 0) {
					extraInfo.addAll(a2);
				}
			}

			rTab = formatSource(stallURLs,customPCDetails,offloadTimeZone, true);
			if (rTab != null && rTab.size() > 0) {
				ArrayList a1 = (ArrayList) rTab.get("DD");
				ArrayList a2 = (ArrayList) rTab.get("EXTRA");
				if (a1 != null && a1.size() > 0) {
					stalledURLTable.put(key, a1);
				}
				if (a2 != null && a2.size() > 0) {
					extraInfo.addAll(a2);
				}
			}

			// External call and exception rows from all four lists are stored together under the
			// pattern key.
			if (extraInfo != null && extraInfo.size() > 0) {
				externalTable.put(key, extraInfo);
			}

		}

	}

		/*
		 * GETTING the data from UPD and we save it as source table.
		 */

		private boolean getOffLoadData(JavaAPMComponent apmComponent){
			// Reads the component's offloaded measures for this entity into sourceTable and sets
			// status 200 when any arrived.
			boolean isDataPresent=false;
			
			AgentLogger.testLogger.debug("{} offload JVM GUID :{} - {} & Entity {}",new Object[]{loggerDispStr,apmComponentGUID,NodeID,entity});
					
			// Without a UPD manager sourceTable keeps its earlier content, which computeMeasures
			// has just reset to empty.
			UPDManager updManager = apmComponent.getUPDManager();
			if(updManager != null){
				sourceTable = updManager.getMeasures(false,entity);
			}
			
			// Returns true only for a non-empty table.
			if(sourceTable != null && sourceTable.size() > 0){
				status_code = 200; 
				isDataPresent = true;
			}
			return isDataPresent;
		}


		/**
		 * Sleeps until the deadline even if a sleep ends early or is interrupted.
		 */
		private void suspendForPeriod(long timeToSuspend) {
				long startSleepTime = System.currentTimeMillis();
				long endSleepTime = startSleepTime + timeToSuspend;
				long timeLeft = timeToSuspend;
				while (timeLeft > 0) {
					
					// Each sleep lasts at least 25 ms, so the wait can run up to 25 ms past the
					// deadline, e.g. 250 ms requested and 10 ms left gives about 265 ms.
					timeLeft = timeLeft < 25L ? 25L : timeLeft;
						
					try {
						
						Thread.sleep(timeLeft);
					
					} catch (Exception e) {
					} 
					
					// The time left is measured against the deadline after each sleep.
					timeLeft = endSleepTime - System.currentTimeMillis();
				}
		}
		
		/**
		 * Global thresholds are read only when the configuration allows it and the test has them;
		 * otherwise all four values return to -1.00.
		 */
		private void updateGlobalThresholdValues(){
			boolean doCheckGlobalThresholds = ApmConfigManager.getInstance().isReadBTMThresholdFromGlobalThresholdEnabled();
			boolean isGlobalThresholdAvailable = isGlobalThresholdTest(entity);
			AgentLogger.testLogger.trace("{}  doCheckGlobalThresholds : {}, isGlobalThresholdAvailable : {}",new Object[]{loggerDispStr,Boolean.valueOf(doCheckGlobalThresholds),Boolean.valueOf(isGlobalThresholdAvailable)});
			if( doCheckGlobalThresholds && isGlobalThresholdAvailable ){
				readGlobalThreshold(entity);
			}else{
				/*
				 * Making the thresholds to non configured values
				 */
				global_Stalled_URL_Threshold = -1.00;
				// Resetting the previous values as well keeps trackGlobalThreshold from seeing a
				// change when the global configuration is switched off.
				global_Slow_URL_Threshold = -1.00;
				previousGlobal_Stalled_URL_Threshold = -1.00;
				previousGlobal_Slow_URL_Threshold = -1.00;
			}
		}
		
		/**
		 * Records the global values just pushed; an unconfigured value (-1.00) leaves the earlier
		 * previous value in place.
		 */
		private void updatePreviousGlobalThresholdValues(){
		
			//Updating previous values if not negative, means config available 
			if( global_Stalled_URL_Threshold > -1.00 ){
				previousGlobal_Stalled_URL_Threshold = global_Stalled_URL_Threshold;
			}
			if( global_Slow_URL_Threshold > -1.00 ){
				previousGlobal_Slow_URL_Threshold = global_Slow_URL_Threshold;
			}
			
		}

		/**
		 * 
		 * @param existingVal
		 * @param globalValue
		 * @param param
		 * @return
		 * 
		 * if a global value is available and differs from the test value, the global value is used
		 * 
		 */
		private String getGlobalThresholdValue(String existingVal, double globalValue, String param){
			// Returns the global value when it is configured and differs from a set test value;
			// otherwise the test value is returned unchanged.
			String reconstructedValue = existingVal;
			try{
				// A missing or "-" test value is never replaced.
				if( globalValue > -1.00 && existingVal != null && !(existingVal.equalsIgnoreCase("-"))){
					double testThresholdValue = Double.parseDouble(existingVal.trim());
					// The test value must parse and be above -1.00; a parse failure is logged and
					// the test value is kept.
					if( testThresholdValue > -1.00 ){
						/*
						 * Global and test values available, so need to use global value as it is most prioritized
						 */
						if( testThresholdValue != globalValue ){
							AgentLogger.testLogger.info("{}  Global threshold value [{}] available for test param of [{}], discarding test param value of [{}] and using global value.",new Object[]{loggerDispStr,Double.valueOf(globalValue), param,existingVal});
							// The global value is rounded to a whole number, e.g. test "5000" with
							// global 4000.0 gives "4000".
							reconstructedValue = Math.round(globalValue) + "";
						}
					}
				}
			}catch(Exception ex){
				AgentLogger.testLogger.warn("{} Exception while getting global threshold value : {}",loggerDispStr,ex);
			}
			return reconstructedValue;
		}

		
		/**
		 * 		 
		 * @param entityName: BTM
		 * 			Reads the All_urls_avg_time threshold of the test and computes the global slow and stalled thresholds
		 */		
		private void readGlobalThreshold( String entityName ){
				
			// Reads the All_urls_avg_time bounds and works out global stalled and slow thresholds
			// with the same counting rules as computeMeasures.
			String attrArr[];
		    String bounds[];
			double intBounds[];
			// Marker for bounds given as "-" or failing to parse, so they count as not configured.
			double noneValue = -999999999;

			try {

				// Threshold attributes are read from the local threshold configuration.
				EgThresholdInfo egt = new EgThresholdInfo("local");

				/*
				 * The below section gets the configured threshold
				 */
				attrArr = egt.getThresholdAttributes(entityName,"All_urls_avg_time", 0 );

				// The bounds text is the third attribute; fewer than three attributes leaves the
				// global values as they were.
				if( attrArr != null && attrArr.length >= 3 ){

					bounds = EgThresholdInfo.getBounds(attrArr[2]);

					intBounds = new double[bounds.length];

					if( bounds != null && bounds.length > 0 ){

						boolean isNone = false;
						if(intBounds.equals("-1")) 
							isNone = true;

						intBounds = new double[bounds.length];
						for(int i=0;i<bounds.length;i++)
						{
							// "-" and unparseable bounds keep the marker value.
							if(bounds[i].equals("-")){
							
								intBounds[i] = noneValue;
						
							}
							else {
								intBounds[i] = noneValue;
							
								if(isNone == false) {
									try {
									
										intBounds[i] = Double.parseDouble(bounds[i]);
									
									} catch( Exception pe){}
								}
								
							}
						}
							
					}
					
					long maxStalledLimit = getMaxStalledLimit4None();

					// Only non-negative bounds are counted as configured.
					boolean[] includes = new boolean[intBounds.length];
					int inclusioncount = 0;
					for (int i = 0 ; i < intBounds.length; i++) {

						if (intBounds[i] >= 0 ){

							includes[i] = true;
							inclusioncount = inclusioncount + 1; 
						}

					}
	                    
					StringBuilder threshold = new StringBuilder();
					String slowThresh = "-1";
					String stallThresh = "-1";

					// One bound: it is the slow threshold and the stalled threshold is the max
					// stalled limit.
					if (inclusioncount == 1) {

						threshold.append("Unlimited");
						threshold.append("#");
						threshold.append(maxStalledLimit);

						threshold.append("/");

						for (int i = 0; i < includes.length; i++) {

							if (includes[i]) {
								threshold.append(intBounds[i]);
								slowThresh = intBounds[i] + "";
								stallThresh = maxStalledLimit + "";
								break;
							}

						}

					} else if (inclusioncount == 2) {

						// Two bounds: the first is stalled and the second slow, e.g. "10000", "-",
						// "4000" give stalled 10000.0 and slow 4000.0.
						int count = 0;
						for (int i = 0; i < includes.length; i++) {

							if (includes[i]) {
								if (count != 0) {

									threshold.append(intBounds[i]);
									slowThresh = intBounds[i] + "";
									break;
								} else {

									threshold.append(intBounds[i]).append("/");
									stallThresh = intBounds[i] + "";
									count = count + 1;
								}
							}

						}

					} else if (inclusioncount == 3) {

						// Three bounds: the first is stalled and the third slow; the middle one is
						// ignored.
						threshold.append(intBounds[0]).append("/").append(intBounds[2]);
						stallThresh = intBounds[0] + "";
						slowThresh = intBounds[2] + "";

					}
					
					/*
					 * Updating the global threshold values
					 */
					
					double slowThreshVal = -1.00;
					// Values that stay "-1" or fail to parse leave the globals at -1.00, not
					// configured.
					double stalledThreshVal = -1.00;
					
					try{
						stalledThreshVal = Double.parseDouble(stallThresh);
					}catch(Exception ex){}
					
					try{
						slowThreshVal = Double.parseDouble(slowThresh);
					}catch(Exception ex){}
					
					if( stalledThreshVal > -1.00 ){
						global_Stalled_URL_Threshold = stalledThreshVal;
					}else{
						global_Stalled_URL_Threshold = -1.00;
					}
					
					if( slowThreshVal > -1.00 ){
						global_Slow_URL_Threshold = slowThreshVal;
					}else{
						global_Slow_URL_Threshold = -1.00;
					}
					

						if (attrArr != null) {

							AgentLogger.testLogger.debug("{} [{}] Threshold Values from INI > getThresholdAttributes(All_urls_avg_time) : {}",new Object[]{loggerDispStr,entityName,Arrays.asList(attrArr)});
						}
						

		       		AgentLogger.testLogger.info("{} [{}] Computed threshold values > stalledThresh : {} , slowThresh : {}, current global_Slow_URL_Threshold : {}, global_Stalled_URL_Threshold : {}, previousGlobal_Slow_URL_Threshold : {}, previousGlobal_Stalled_URL_Threshold : {}, thresh string : {}"
		       				,new Object[]{loggerDispStr,entityName,stallThresh,slowThresh,Double.valueOf(global_Slow_URL_Threshold),Double.valueOf(global_Stalled_URL_Threshold),Double.valueOf(previousGlobal_Slow_URL_Threshold),Double.valueOf(previousGlobal_Stalled_URL_Threshold),threshold.toString()} );
						
			
				}			

			}
		    catch( Throwable th){
		        AgentLogger.testLogger.warn("{} Exception occurred while computing global thresholds : {}",loggerDispStr,th);
			}
		}
		
		/**
		 * Builds the full threshold set from the previous and recent tables, recent entries
		 * winning on the same URL.
		 */
		private HashMap getAllThresholdFromMemory(){
			
			HashMap regularNewThresholdDetails;
			
			AgentLogger.testLogger.info("{} [eGTest_Config_Request] Preparing ALL threshold configs for {} - {} - {}, recentThresholdTable : {}",new Object[]{loggerDispStr,NodeID,apmComponentGUID,entity,recentThresholdTable});
			
			try{
				
				Hashtable allTarget = new Hashtable();
				if( previousThresholdTable != null && previousThresholdTable.size() > 0 ){
					allTarget.putAll(previousThresholdTable);
				}
				
				if( recentThresholdTable != null && recentThresholdTable.size() > 0 ){
					allTarget.putAll(recentThresholdTable);
				}
				// On an exception the recent table is sent as a raw copy instead.
				regularNewThresholdDetails = updateThresholds(allTarget, entity);
			}catch(Exception ex){
				regularNewThresholdDetails = new HashMap(recentThresholdTable);
				AgentLogger.testLogger.warn("{} Exception occurred during threshold preparation : {}",loggerDispStr,ex);
			}
			AgentLogger.testLogger.info("{} [eGTest_Config_Request] Prepared ALL threshold configs for {} - {} - {}, thresholdDetails : {}, ",new Object[]{loggerDispStr,NodeID,apmComponentGUID,entity,regularNewThresholdDetails});

			return regularNewThresholdDetails;
		}
		
			
		/**
		 * Pushes props again when the global thresholds have changed since they were last pushed;
		 * skipped when configs were already prepared this run.
		 */
		private void trackGlobalThreshold(String[] properties, JavaAPMComponent apmComponent, boolean isNewConfigPrepared){
			
			/*
			 * If configs were not prepared in this run, the global thresholds are re-read and compared with the
			 * previously applied values; when they changed, the BTM configs are prepared again
			 */
			
			if( !isNewConfigPrepared ){
				
				// Re-reading sets the current global values and may reset all four to -1.00.
				updateGlobalThresholdValues();
				
				// A change counts only when a current and a previous value are both configured, so
				// the first reading after a reset does not push.
				if( (global_Slow_URL_Threshold > -1.00 || global_Stalled_URL_Threshold > -1.00)
						&& (previousGlobal_Slow_URL_Threshold > -1.00 || previousGlobal_Stalled_URL_Threshold > -1.00) ){
					/*
					 * Global values already prepared before
					 */
					if( previousGlobal_Slow_URL_Threshold != global_Slow_URL_Threshold
							|| previousGlobal_Stalled_URL_Threshold != global_Stalled_URL_Threshold ){
						
						// global values changed
						AgentLogger.testLogger.info("{} Global thresholds changed, Preparing BTM configs for {} - {} - {}",new Object[]{loggerDispStr,NodeID,apmComponentGUID,entity});
						checkForPropsChanges(properties,apmComponent);
					}

				}
			
			}
			
			
		}
		
		/**
		 * Writes this run's thresholds to the GUID props when enabled; otherwise it only traces.
		 */
		private void storeCurrentThresholdsToPropsFile(){
			
			if( ApmConfigManager.getInstance().isThresholdWriteEnabledToGuidProps() ){
				
				// isFirstTime turns false only in the push branch of computeMeasures, so in pull
				// mode the stored thresholds are cleared before every store.
				if(isFirstTime) {
					/*
					 * Clearing old thresholds before updating new values
					 */
					BTMConfigWriter.getInstance().clearThresholdData(entity,
							BTMConstants.BTM_CONFIG_DIR_PATH, apmComponentGUID, NodeID);
				}

				// The recent table is stored whole, including URLs whose thresholds did not
				// change.
				APMConfigUtils.getInstance().storeThreshToGuidProps(recentThresholdTable, entity, apmComponentGUID, NodeID);
			}else{
				AgentLogger.testLogger.trace("{} Skipping the process of storeThreshToGuidProps()",loggerDispStr);
			}
		}


		
  }
