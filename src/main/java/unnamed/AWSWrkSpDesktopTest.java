/*
 * Collects Amazon WorkSpaces CloudWatch metrics for each group of desktops and turns them into one
 * measure row per group, plus drilldown tables of desktop names. The constructor reads the
 * drilldown flags, log groups and thresholds, then registers the namespace, dimension filter and
 * per-metric statistic with the base class. computeMeasures fetches the metric map and the
 * per-desktop service data, and getGroupOfDesktop aggregates the metric map. Each group's values
 * are then reported through addNewMeasure. The drilldown tables are rebuilt on every call, but the
 * table of user-connected desktops is kept until the next call so that newly connected desktops
 * can be told apart.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class AWSWrkSpDesktopTest extends AWSEc2CloudBase
{
	// to support custom services in cloud watch namespace
	private String nameSpace = "AWS/WorkSpaces";
	
	//stores Measurewise Metric for Namespace
	private static Hashtable measureType= null;

	private String filterName = "WorkspaceId";
	
	private String serviceName = "WorkSpaces_ID";
	
	public boolean needDDfrUserCon=false;
	public boolean needDDfrUserDisConn = false;
	public boolean needDDfrHealthy=false;
	
	/**
	 * Drilldown tables keyed by group name, each value a Vector of desktop names;
	 * getGroupOfDesktop puts a group in a table only when its vector is non-empty.
	 */
	public Hashtable ht_DDfrHealthy=new Hashtable();
	public Hashtable ht_DDfrconFail=new Hashtable();
	public Hashtable ht_DDfrUnhealthy=new Hashtable();
	public Hashtable ht_DDfrUsrConn=new Hashtable();
	public Hashtable ht_DDfrUserDisConn=new Hashtable();
	/**
	 * Per-group service data from wrkBase, mapping a group to its desktops and each desktop to a
	 * detail table; getGroupOfDesktop writes SessionLaunchTime and InSessionLatency strings into
	 * the details of desktops already present.
	 */
	public Hashtable ht_DDWrkSpace=new Hashtable();
	public Hashtable ht_DDNewUsrConn = new Hashtable();
	public Hashtable ht_DDMaxLatency=new Hashtable();
	public Hashtable ht_DDMaxLaunch=new Hashtable();
	
	/**
	 * Desktops that had a user connected in the previous computeMeasures call, keyed by group. It
	 * is empty before the first call, so on the first cycle every connected desktop counts as
	 * newly connected.
	 */
	private Hashtable ht_prevUsrConWrkSp = new Hashtable();
	
	/**Specifies the session latency threshold
	 * 
	 */
	double latency=250;
	
	/**Specifies the session launch time threshold
	 * 
	 */
	double session_launchTime = 30;
	
	/**
	 * Client for per-desktop service data, built at the end of the constructor from cInfo after
	 * the log groups have been set on it.
	 */
	AWSClientApiBase wrkBase = null;
	
	static
	{

		if (measureType == null) {
			measureType = new Hashtable();
			
			measureType.put("Available", "Sum");
			measureType.put("Unhealthy", "Sum");
			measureType.put("ConnectionAttempt", "Sum");
			measureType.put("ConnectionSuccess", "Sum");
			measureType.put("ConnectionFailure", "Sum");
			measureType.put("SessionLaunchTime", "Average");
			measureType.put("InSessionLatency", "Average");
			measureType.put("SessionDisconnect", "Sum");
			measureType.put("UserConnected", "Sum");
			measureType.put("Stopped", "Sum");
			measureType.put("Maintenance", "Sum");
			
		}
	} //End Static block	
	
	/**
	 * Frees the resources utilized by the Test
	 *
	 */

	public void free()
	{
		
		// Resets only the drilldown tables. ht_DDWrkSpace and the previous-connection table are
		// left as they are, so new-user detection still compares against the last cycle.
		ht_DDfrHealthy=new Hashtable();
		ht_DDfrconFail=new Hashtable();
		ht_DDfrUsrConn=new Hashtable();
		ht_DDfrUserDisConn = new Hashtable();
		ht_DDfrUnhealthy=new Hashtable();
		ht_DDNewUsrConn = new Hashtable();
		ht_DDMaxLatency=new Hashtable();
		ht_DDMaxLaunch=new Hashtable();

	}
	
	/**
	 * Constructor to initialize<br>
	 * @param arg - The String array of parameter name and value<br>
	 * 
	 */
		
	public AWSWrkSpDesktopTest(String[] arg)
	{
		super(arg);
		
		isNewDynamicInfoTest = true;
		fixedTestPeriod=true;

		// Each drilldown flag turns on only when its parameter is "true" or "yes" in any letter
		// case; a missing value or any other text leaves it false.
		String strDDfrUserCon = getValueForParam("dd_for_users_connected");
		if ((strDDfrUserCon != null) && (strDDfrUserCon.equalsIgnoreCase("true")
				|| strDDfrUserCon.equalsIgnoreCase("yes")))
			needDDfrUserCon = true;
		
		String strDDfrUserDisConn = getValueForParam("dd_for_users_disconnected");
		if ((strDDfrUserDisConn != null) && (strDDfrUserDisConn.equalsIgnoreCase("true")
				|| strDDfrUserDisConn.equalsIgnoreCase("yes")))
			needDDfrUserDisConn = true;

		String strDDfrHealthy = getValueForParam("dd_for_Healthy_workspace");
		if ((strDDfrHealthy != null) && (strDDfrHealthy.equalsIgnoreCase("true")
				|| strDDfrHealthy.equalsIgnoreCase("yes")))
			needDDfrHealthy = true;
		
	
		/** Gets the comma separated Log Groups from the XML configuration.<br>
		 * LogGroups are validated and accessed while extracting the metrics from the AWS(Amazon Web Service).
		 */
		String valLogGroup = getValueForParam("Log_Groups");
		// A missing value or "none" in any case leaves the log groups unset. Tokens are trimmed,
		// so "g1, g2" becomes [g1, g2], and consecutive commas such as "g1,,g2" add no empty
		// entry.
		if (valLogGroup != null && !valLogGroup.equalsIgnoreCase("none")) {
			ArrayList lgrps = new ArrayList();
			StringTokenizer st_LogGroup = new StringTokenizer(valLogGroup,",");
			while(st_LogGroup.hasMoreTokens()) {
				String tmp = (String)st_LogGroup.nextToken();
				tmp = tmp.trim();
				lgrps.add(tmp);
			}
			cInfo.setLogGroupForWS(lgrps);
		}
		
		/** Gets the Session latency from the xml configuration.<br>
		 * 
		 */
		String lat = getValueForParam("Session_Latency");
		// A missing, "none" or non-numeric value keeps the default threshold of 250, because the
		// parse error is swallowed.
		try {
			if (lat != null && !lat.equalsIgnoreCase("none")) {
				latency = Double.parseDouble(lat);
			}
		}catch(Exception e) {}		
		

		/** Gets the Session launch time from the xml configuration.<br>
		 * 
		 */
		String s_launchTime = getValueForParam("Session_Launch_Time");
		// Same handling as latency: the default of 30 is kept on missing, "none" or non-numeric
		// input.
		try {
			if (s_launchTime != null && !s_launchTime.equalsIgnoreCase("none")) {
				session_launchTime = Double.parseDouble(s_launchTime);
			}
		}catch(Exception e) {}
		
		
		setTestMetrics(nameSpace, serviceName, measureType,filterName);
		
		wrkBase = new AWSClientApiBase(cInfo);
						
	}
	
	/**
	 * Compute the values of metrics/measures for the test at the end of
	 * each sampling period. In this function the measures are calculated and
	 * reported to the add measure method for collection.<br>
	 *
	 */

	@Override
	public void computeMeasures(Hashtable hashtable){
		
		
		/** Gets the required metrics from AWS using AWS's client API into a Hashtable. 
		 * Before proceeding it is checked if monitoring information is available from AWS
		 * cloudwatch or not.
		 */
		Hashtable AWSMap = getAWSMonitor();
		// Key for the service data; for example, reportingName " grp1 " gives
		// "grp1#WorkSpaces_ID".
		String Service_Name_ID = reportingName.trim()+"#"+serviceName;

		ht_DDWrkSpace = new Hashtable();
		// Service data is requested only when wrkBase reports that performance data is available;
		// otherwise ht_DDWrkSpace stays an empty table.
		if(wrkBase.getPerformanceData())
		{
			ht_DDWrkSpace = wrkBase.getServiceData(Service_Name_ID);
		}
 		
		
		// Returns only when both sources are empty. In that case the drilldown tables and the
		// previous-connection table keep last cycle's contents.
		if((AWSMap==null || AWSMap.size()==0) && 
				(ht_DDWrkSpace==null || ht_DDWrkSpace.size()==0)){
			System.out.println(reportingName + " [AWSWrkSpDesktopTest] value : " + AWSMap);
			return;	
		}
		
		// Replaced before aggregation because getGroupOfDesktop only adds entries; without this,
		// groups from the last cycle would linger in the drilldowns.
		ht_DDfrHealthy=new Hashtable();
		ht_DDfrconFail=new Hashtable();
		ht_DDfrUsrConn=new Hashtable();
		ht_DDfrUnhealthy=new Hashtable();
		ht_DDfrUserDisConn=new Hashtable();
		ht_DDNewUsrConn = new Hashtable();
		ht_DDMaxLatency=new Hashtable();
		ht_DDMaxLaunch=new Hashtable();
		
		if(AWSMap!=null && AWSMap.size()>0){

			
			Hashtable metricValues= getGroupOfDesktop(AWSMap);
			Enumeration mappedDesktops=metricValues.keys();
			while(mappedDesktops.hasMoreElements()) {
					
				String thisDesktop=(String)mappedDesktops.nextElement();
				ArrayList values=(ArrayList)metricValues.get(thisDesktop);

				if(values==null || values.size()==0){
					return;
				}

				addNewMeasure(thisDesktop,values);
			
			}
		}
		

		// Saves this cycle's connected desktops for the next call by reference. This is sound
		// because free() and the next computeMeasures assign a new table to ht_DDfrUsrConn rather
		// than clearing the saved one.
		ht_prevUsrConWrkSp = ht_DDfrUsrConn;

	}
	
	/**
	 * Aggregates the metric map (group, then desktop, then metric name to Double) into one list of
	 * measure values per group, filling the drilldown tables as it goes. Returns null for a null
	 * or empty map, and leaves out any group in which no desktop reports Available or Unhealthy
	 * above zero.
	 */
	private Hashtable getGroupOfDesktop(Hashtable values)
	{
		
		Hashtable Group=new Hashtable();
		if(values==null || values.size()==0)return null;
		
		if(values!=null && values.size()>0)
		{
			Enumeration instanceNames = values.keys();
			while(instanceNames.hasMoreElements()) 
			{
				String instance = (String)instanceNames.nextElement();
				Hashtable htValues =(Hashtable)values.get(instance);

				if(htValues==null || htValues.size()==0)continue;

				/*Specify the sum of required metrics*/
				double healthyCount=0;
				double availSum=0;
				double unhealthySum=0;
				double stopSum=0;
				double totusr=0;
				double totDiscon=0;
				
				double connAttSum=0;
				double connSuccessSum=0;
				double connFailSum=0;
				double wrkCount =0;
				double maintenanceSum =0;
				
				double newusr=0;
				double latencyCount=0;
				double launchCount=0;
				Vector desktops_available = new Vector();
				Vector desktops_con_fail = new Vector();
				Vector desktops_usrConn = new Vector();
				Vector desktop_DisCon = new Vector();
				Vector desktops_unhealthy = new Vector();
				Vector newlyCon_desktops = new Vector();
				Vector maxLaunchDesktops = new Vector();
				Vector maxLatencyDesktops = new Vector();
				
				// Desktops connected in this group during the previous cycle. It is null when the
				// group was absent then, so every connected desktop in it counts as new.
				Vector prevUsrCon = null;
				if(ht_prevUsrConWrkSp != null && ht_prevUsrConWrkSp.containsKey(instance))
				{
					prevUsrCon = (Vector)ht_prevUsrConWrkSp.get(instance);
				}
				
				// This group's per-desktop service details, or null when wrkBase supplied none for
				// it.
				Hashtable lstWrkInstanceData = null;
				if(ht_DDWrkSpace != null )
					lstWrkInstanceData = (Hashtable)ht_DDWrkSpace.get(instance);
				
				Enumeration addDesktops=htValues.keys();
				while(addDesktops.hasMoreElements())
				{
					String desktop_name=(String)addDesktops.nextElement();
					Hashtable eachValue=(Hashtable)htValues.get(desktop_name);
					if(eachValue==null || eachValue.size()==0)continue;
					
					String sessionLatency = "-";
					String sessionLaunchTime = "-";
							
					

					Enumeration measuresNames=eachValue.keys();
					while(measuresNames.hasMoreElements())
					{
						// Starts at -5 and keeps that value when the metric has no Double, so a
						// missing metric fails both the > 0 and == 0 tests below and is neither
						// counted nor listed.
						double value=-5;
						String measuresName=(String)measuresNames.nextElement();
						if(measuresName==null){
							continue;
						}
						Double measuresValue=(Double)eachValue.get(measuresName);
						if(measuresValue!=null){
							value=measuresValue;
						}
						// Available and Unhealthy each add one to healthyCount per desktop whose
						// value is above zero, so a desktop reporting both adds two. For example,
						// three desktops with Available 1 and one with Unhealthy 1 give
						// healthyCount 4, availSum 3 and unhealthySum 1.
						if (measuresName.equalsIgnoreCase("Available")) {
							if(value>0) {
								desktops_available.add(desktop_name);
								availSum+=value;
								healthyCount+=1;
							}
							continue;
						}
						if (measuresName.equalsIgnoreCase("Unhealthy")) {
							if(value>0) {
								desktops_unhealthy.add(desktop_name);
								unhealthySum+=value;
								healthyCount+=1;
							}
							continue;
						}
						if (measuresName.equalsIgnoreCase("ConnectionAttempt")) {
							if(value>0) {
								connAttSum+=value;
							}
							continue;
						}
						if (measuresName.equalsIgnoreCase("ConnectionSuccess")) {
							if(value>0) {
								connSuccessSum+=value;
							}
							continue;
						}
						if (measuresName.equalsIgnoreCase("ConnectionFailure")) {
							if(value>0) {
								connFailSum+=value;
								desktops_con_fail.add(desktop_name);
							}
							continue;
						}
						if (measuresName.equalsIgnoreCase("SessionDisconnect")) {
							if(value>0)
								totDiscon+=value;
							continue;

						}
						// A positive value marks the desktop as connected, and also as newly
						// connected unless it was in the previous cycle's list; exactly zero lists
						// it as disconnected and adds to wrkCount. For example, previous {d1} with
						// d1=1, d2=1, d3=0 gives totusr 2, newusr 1 (d2) and wrkCount 1 (d3).
						if (measuresName.equalsIgnoreCase("UserConnected")) {
							if(value>0) {
								totusr+=value;
								desktops_usrConn.add(desktop_name);
								if(!(prevUsrCon != null && prevUsrCon.contains(desktop_name)))
								{
									newlyCon_desktops.add(desktop_name);
									newusr+=1;
								}
								
							}
							else if(value==0) //DD for list of user/desktop that are disconnected
							{
								wrkCount++;
								desktop_DisCon.add(desktop_name);
							}
							
							continue;

						}
						if (measuresName.equalsIgnoreCase("Stopped")) {
							if(value>0)
								stopSum+=value;
							continue;

						}
						if (measuresName.equalsIgnoreCase("Maintenance")) {
							if(value>0)
								maintenanceSum+=value;
							continue;

						}
						// A launch time above session_launchTime (default 30) flags the desktop;
						// the raw value becomes its detail string.
						if (measuresName.equalsIgnoreCase("SessionLaunchTime")) {
							if(value>0)	{
								if(value > session_launchTime) {
									maxLaunchDesktops.add(desktop_name);
								}	
								sessionLaunchTime = Double.toString(value);
								
							}
							continue;

						}
						// A latency above the latency threshold (default 250) flags the desktop,
						// and the detail is stored divided by 1000: 480 is flagged and stored as
						// "0.48".
						if (measuresName.equalsIgnoreCase("InSessionLatency")) {
							if(value>0) {
								if(value > latency) {
									maxLatencyDesktops.add(desktop_name);
								}
								sessionLatency = Double.toString((value/1000));
							}
							continue;
						}
						
						
					} //measures
					
					/************ Per-desktop session launch time and latency details - Start **********/
					if(lstWrkInstanceData!=null && lstWrkInstanceData.containsKey(desktop_name))
					{
						// An existing detail table is updated in place. "-" is written when the
						// metric was missing or not above zero.
						Hashtable workerData = (Hashtable)lstWrkInstanceData.get(desktop_name);
						workerData.put("SessionLaunchTime", sessionLaunchTime);
						workerData.put("InSessionLatency", sessionLatency);
						lstWrkInstanceData.put(desktop_name, workerData);
					}else {
						Hashtable workerData = new Hashtable();
						workerData.put("SessionLaunchTime", sessionLaunchTime);
						workerData.put("InSessionLatency", sessionLatency);
						if(lstWrkInstanceData == null)
							lstWrkInstanceData = new Hashtable();
						lstWrkInstanceData.put(desktop_name, workerData);
					}
					/************ Per-desktop session launch time and latency details - End **********/
					
				} //desktops
				
				if(healthyCount==0) continue;// skip groups without any available or unhealthy desktop
	
				if(desktops_available!=null && desktops_available.size()>0 )
				{
					ht_DDfrHealthy.put(instance,desktops_available);
				}
				if(desktops_con_fail!=null && desktops_con_fail.size()>0)
				{
					ht_DDfrconFail.put(instance,desktops_con_fail);
				}
				
				if(desktops_usrConn!=null && desktops_usrConn.size()>0 )
				{
					ht_DDfrUsrConn.put(instance,desktops_usrConn);
				}
				
				if(desktop_DisCon!=null && desktop_DisCon.size()>0 )
				{
					ht_DDfrUserDisConn.put(instance,desktop_DisCon);
				}
				
				if(desktops_unhealthy!=null && desktops_unhealthy.size()>0)
				{
					ht_DDfrUnhealthy.put(instance,desktops_unhealthy);
				}
				
				if(newlyCon_desktops!=null && newlyCon_desktops.size()>0)
				{
					ht_DDNewUsrConn.put(instance,newlyCon_desktops);
				}
				
				// launchCount and latencyCount are the number of flagged desktops in the group,
				// and stay 0 when none are flagged.
				if(maxLaunchDesktops != null && maxLaunchDesktops.size() > 0){
					launchCount = maxLaunchDesktops.size();
					ht_DDMaxLaunch.put(instance,maxLaunchDesktops);
				}
				
				if(maxLatencyDesktops != null && maxLatencyDesktops.size() > 0){
					latencyCount = maxLatencyDesktops.size();
					ht_DDMaxLatency.put(instance,maxLatencyDesktops);
				}					
				
				
    				
				
				// The order must match the test's measure order: healthy count, available,
				// unhealthy, connection attempts, successes, failures, disconnects, connected
				// users, new users, disconnected desktops, stopped, maintenance.
				ArrayList measuresValues=new ArrayList();

				measuresValues.add(new Double(healthyCount));
				measuresValues.add(new Double(availSum));
				measuresValues.add(new Double(unhealthySum));
				measuresValues.add(new Double(connAttSum));
				measuresValues.add(new Double(connSuccessSum));
				measuresValues.add(new Double(connFailSum));
				measuresValues.add(new Double(totDiscon));
				measuresValues.add(new Double(totusr));
				measuresValues.add(new Double(newusr));
				measuresValues.add(new Double(wrkCount));
				measuresValues.add(new Double(stopSum));
				measuresValues.add(new Double(maintenanceSum));
				
				// The launch and latency counts are appended only when the test defines at least
				// 13 measures, giving 14 values instead of 12.
				if(measureCount >= 13){
					measuresValues.add(new Double(launchCount));
					measuresValues.add(new Double(latencyCount));
				}

				Group.put(instance,measuresValues);
				
			}

		}
		
		return Group;
	}
	
	/**
	 * Runs one collection cycle from the command line, using the given parameter name and value
	 * strings.
	 */
	public static void main(String[] args)
	{
		(new AWSWrkSpDesktopTest(args)).computeMeasures(new Hashtable()); 
	
	}

}   // Class Ends
