/*
 * Gathers Citrix desktop and VDA details by running the CtxXcXAInfo.vbs script through
 * cscript.exe, either locally or on a remote host through XCmdGeneric. It parses key=value lines
 * from the first output list, fills ddList with fourteen descriptive strings and records nine
 * numeric measures through addNewMeasure. When automated action is enabled on an agent-based
 * install, an unregistered reading can start a background service restart (at most twice) or a
 * forced machine reboot. The fields checkCt, serviceRestartCount and agentStartTime carry state
 * across successive computeMeasures calls.
 */
package unnamed;

import com.eg.EgLangInfo;
import com.egurkha.util.EgJNIUtil;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class CtxXcXAInfoTest extends GenericTest {

	/**
	 * Holds the descriptive strings from the latest computeMeasures run, by position; it is
	 * replaced with an empty list at the start of each run and by freeTest.
	 */
	public ArrayList ddList = new ArrayList();
	
	/**
	 * Counts remote runs since the script's presence was last checked; the check happens only
	 * while it is 0.
	 */
	private int checkCt = 0;
	private static int maxCheckCt=12;
	
	/**
	 * Replaced on every run by the lowercase localized boolean words, so parsing accepts both
	 * English and localized text.
	 */
	private String trueStr = "True";
	private String falseStr = "False";
	
	private boolean isActionEnabled = false;
	private boolean isCitrixServiceRestart = false;
	private boolean isMachineRestart = false;
	/**
	 * Minutes that must pass after agentStartTime before a reboot with no prior service restart;
	 * 30 is also the fallback when the parameter does not parse.
	 */
	private double actionDuration = 30;
	private long agentStartTime = 0l;
	/**
	 * Service restart threads started during the current unregistered streak; it is reset to 0 by
	 * any registered reading.
	 */
	private int serviceRestartCount = 0;
	

	/**
	 * Performance counter object and counter that getSystemuptime reads.
	 */
	private static final String object = "System";
	private static final String[] counters = { "System Up Time" };

	private EgJNIUtil egJNIUtil = null;

	public CtxXcXAInfoTest(String input[]) {
		super(input);

		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		
		// Only "true" or "yes", in any case, enables the action; a missing or other value disables
		// it.
		String enabled = getValueForParam("Automated_action_enabled");
		if (enabled != null && enabled.length() > 0 && (enabled.equalsIgnoreCase("true") || enabled.equalsIgnoreCase("yes"))){
			isActionEnabled = true;
		} else {
			isActionEnabled = false;
		}
		
		String action_duration = getValueForParam("Automated_action_duration_mins");
		// A blank value or "none" keeps the default of 30; a non-numeric value also gives 30.
		if (action_duration != null && action_duration.trim().length() > 0 && !action_duration.equalsIgnoreCase("none")){
			try {
				actionDuration = Double.parseDouble(action_duration.trim());
			} catch (Exception e) {	
				actionDuration = 30;
			}	
		}	
		
		// The "_when_unregistered" parameter wins; the shorter name is read only when it is null
		// or blank.
		String restartCitrix = getValueForParam("Restart_citrix_services_when_unregistered");
		if (restartCitrix == null || restartCitrix.trim().length() == 0){
			restartCitrix = getValueForParam("Restart_citrix_services");
		}	
		if (restartCitrix != null && (restartCitrix.trim().equalsIgnoreCase("true") || restartCitrix.trim().equalsIgnoreCase("yes"))){	
			isCitrixServiceRestart = true;
		} else {
			isCitrixServiceRestart = false;
		}	
		String restartMac = getValueForParam("Restart_machine_when_unregistered");
		if (restartMac == null || restartMac.trim().length() == 0){
			restartMac = getValueForParam("Restart_machine");
		}	
		if (restartMac != null && (restartMac.trim().equalsIgnoreCase("true") || restartMac.trim().equalsIgnoreCase("yes"))){
			isMachineRestart = true;
		} else {
			isMachineRestart = false;
		}
		
		// Elapsed minutes are measured from construction, not from machine boot.
		agentStartTime = System.currentTimeMillis();
		serviceRestartCount = 0;
	}

	public void freeTest() {
		ddList = new ArrayList();
	}	

	public void computeMeasures(Hashtable set) {
		ArrayList mergedOutputs = null;
		
		ddList = new ArrayList();
		// These are set before parsing so that getDoubleValueForString compares against the
		// current localized words.
		trueStr = EgLangInfo.getAgentCommandSearch("WMI_BOOLEAN", "TRUE").toLowerCase();
		falseStr = EgLangInfo.getAgentCommandSearch("WMI_BOOLEAN", "FALSE").toLowerCase();
		
		if (!meAgentless) {
		

			// Agent-based path: runs the script from the install's lib directory.
			String command = EgMainAgent.strCScriptOptionalParamters + " "
					+ EgInstallInfo.getInstallDir() +  "/lib/CtxXcXAInfo.vbs";
			command = "cscript.exe " + command;
			mergedOutputs = EgUtilities.createInstance().getExecOutputLines(
					command);
			
		} else {
			// checkNbt sets nbtName; if it stays null, nothing is recorded this cycle.
			checkNbt();
			if (nbtName == null) {
				return;
			}
			XCmdGeneric genericXCmd = new XCmdGeneric(nbtName);
			
			boolean cpy = false;
			// The script is looked for, and copied if absent, only when checkCt is 0, which keeps
			// most cycles from paying for the check.
			if (checkCt == 0){
				cpy = genericXCmd.checkForExeOnRemote("CtxXcXAInfo.vbs");
				if (!cpy) {
					genericXCmd.copyExeToRemote(EgInstallInfo.getInstallDir() + "/lib/CtxXcXAInfo.vbs", true);
				}	
			}	
			// The threshold is drawn again on each run, so the check interval varies around
			// maxCheckCt.
			checkCt++;
			if ( checkCt >= getRandom(maxCheckCt) ){
				checkCt=0;
			}
			
			String rcmd2run = EgMainAgent.strCScriptOptionalParamters + " "
					+ EgInstallInfo.getXCmdRemoteDirectory()
					+ "CtxXcXAInfo.vbs";
			rcmd2run = "cscript.exe " + rcmd2run;
			mergedOutputs = genericXCmd.executeRemoteCommand(rcmd2run);

		}
		
		// Only element 0 is read below, yet a result with fewer than two elements is treated as no
		// result.
		if (mergedOutputs == null || mergedOutputs.size() < 2) {
			return;
		
		}	
		
		ArrayList mergedOutput0 = (ArrayList) mergedOutputs.get(0);
		
		if (mergedOutput0 != null && mergedOutput0.size() != 0) {
			String assignmentType = "";		
			String brokerSiteName = "";
			String desktopCatalogName = "";
			String desktopGroupName = "";
			String isAssigned = "";
			String isMasterImage = "";
			String isProvisioned = "";
			String isVirtualMachine = "";
			String osChangesPersist = "";
			String osImageOutOfDate = "";
			String persistentDataLocation = "";
			String personalVDiskDriveLetter = "";
			String provisioningType = "";

			String hasValidLicense = "";
			String inHighAvailabilityMode = "";
			String isRegistered = "";
			String registeredDdcFqdn = "";
			String registeredTime = "";
			
			String licenseServerName = "";
			String licenseServerPort = "";
			String licensingModel = "";
			String productEdition = "";
			String productLicenseName = "";

			String vdaAssignmentType = "";
			String vdaDesktopCatalogName = "";
			String vdaDesktopGroupName = "";
			String farmName = "";
			String imageOutOfDate = "";
			
			
			int len = mergedOutput0.size();
			for (int i = 0; i < len; i++) {
				String outLine = (String) mergedOutput0.get(i);
				
				if (outLine == null || outLine.trim().length() == 0
						|| (outLine.indexOf("=") < 0))
					continue;
				
				outLine = outLine.trim();
				// The value is everything after the first '=', untrimmed here; for
				// "X.IsAssigned=True" it is "True".
				String value = outLine.substring(outLine.indexOf("=") + 1); // after equals sign

				// Keys are matched by substring after position 0, and the first matching branch
				// wins, so the order of the else-if chain decides which variable a line fills.
				if (outLine.startsWith("DesktopInfo")) {
					if (outLine.indexOf("AssignmentType") > 0) {
						assignmentType = value;
					} else if (outLine.indexOf("BrokerSiteName") > 0) {
						brokerSiteName = value;
					} else if (outLine.indexOf("DesktopCatalogName") > 0) {
						desktopCatalogName = value;
					} else if (outLine.indexOf("DesktopGroupName") > 0) {
						desktopGroupName = value;
					} else if (outLine.indexOf("IsAssigned") > 0) {
						isAssigned = value;
					} else if (outLine.indexOf("IsMasterImage") > 0) {
						isMasterImage = value;
					} else if (outLine.indexOf("IsProvisioned") > 0) {
						isProvisioned = value;
					} else if (outLine.indexOf("IsVirtualMachine") > 0) {
						isVirtualMachine = value;
					} else if (outLine.indexOf("OSChangesPersist") > 0) {
						osChangesPersist = value;
					} else if (outLine.indexOf("osImageOutOfDate") > 0) {
						osImageOutOfDate = value;
					} else if (outLine.indexOf("PersistentDataLocation") > 0) {
						persistentDataLocation = value;
					} else if (outLine.indexOf("PersonalvDiskDriveLetter") > 0) {
						personalVDiskDriveLetter = value;
					} else if (outLine.indexOf("ProvisioningType") > 0) {
						provisioningType = value;
					}
					
				} else if (outLine.startsWith("VDA")){
					if (outLine.indexOf("HasValidLicense") > 0) {
						hasValidLicense = value;
					} else if (outLine.indexOf("InHighAvailabilityMode") > 0) {
						inHighAvailabilityMode = value;
					} else if (outLine.indexOf("IsRegistered") > 0) {
						isRegistered = value;
					}  else if (outLine.indexOf("RegisteredDdcFqdn") > 0) {
						registeredDdcFqdn = value;
					}  else if (outLine.indexOf("RegisteredTime") > 0) {
						registeredTime = value;
					}  else if (outLine.indexOf("LicenseServerName") > 0) {
						licenseServerName = value;
					}  else if (outLine.indexOf("LicenseServerport") > 0) {
						licenseServerPort = value;
					}  else if (outLine.indexOf("LicensingModel") > 0) {
						licensingModel = value;
					}  else if (outLine.indexOf("ProductEdition") > 0) {
						productEdition = value;
					}  else if (outLine.indexOf("ProductLicenseName") > 0) {
						productLicenseName = value;
					}  else if (outLine.indexOf("AssignmentType") > 0) {
						vdaAssignmentType = value;
					}  else if (outLine.indexOf("DesktopCatalogName") > 0) {
						vdaDesktopCatalogName = value;
					}  else if (outLine.indexOf("DesktopGroupName") > 0) {
						vdaDesktopGroupName = value;
					}  else if (outLine.indexOf("FarmName") > 0) {
						farmName = value;
					}  else if (outLine.indexOf("ImageOutOfDate") > 0) {
						imageOutOfDate = value;
					}  
				}	
			}
			
			// fall back to the VDA values when the DesktopInfo values are missing
			if (assignmentType == null || assignmentType.trim().length() == 0){
				assignmentType = vdaAssignmentType;
			}
			if (desktopCatalogName == null || desktopCatalogName.trim().length() == 0){
				desktopCatalogName = vdaDesktopCatalogName;
			}
			if (desktopGroupName == null || desktopGroupName.trim().length() == 0){
				desktopGroupName = vdaDesktopGroupName;
			}
			if (brokerSiteName == null || brokerSiteName.trim().length() == 0){
				brokerSiteName = farmName;
			}
			if (osImageOutOfDate == null || osImageOutOfDate.trim().length() == 0){
				osImageOutOfDate = imageOutOfDate;
			}
			
			// Only isMasterImage defaults to 0 when blank; every other flag defaults to -5.
			double eg_isMasterImage = getDoubleValueForString(isMasterImage, true);
			double eg_isProvisioned = getDoubleValueForString(isProvisioned);
			double eg_isVirtualMachine = getDoubleValueForString(isVirtualMachine);
			double eg_isAssigned = getDoubleValueForString(isAssigned);
			double eg_osChangesPersist = getDoubleValueForString(osChangesPersist);
			double eg_osImageOutOfDate = getDoubleValueForString(osImageOutOfDate);
			double eg_hasValidLicense = getDoubleValueForString(hasValidLicense);
			double eg_inHighAvailabilityMode = getDoubleValueForString(inHighAvailabilityMode);
			// 2 = registered, 1 = unregistered
			double eg_isRegistered = 1;
			
			try {
				if (isRegistered != null && isRegistered.trim().length() > 0) {
					double isregistered = EgLangInfo.getDoubleValue(isRegistered.trim());
					// A value of 1 or 2 maps to 2, and 0 maps to 1; an exception from parsing is
					// swallowed, keeping 1.
					if (isregistered == 1 || isregistered == 2) {
						eg_isRegistered = 2;
					} else if (isregistered == 0) {
						eg_isRegistered = 1;
					}
				}
			} catch (Exception e) {
			}
			
			// Blank text becomes "-" so that every ddList slot holds a non-empty string.
			assignmentType = getValueForString(assignmentType);
			brokerSiteName = getValueForString(brokerSiteName);
			desktopCatalogName = getValueForString(desktopCatalogName);
			desktopGroupName = getValueForString(desktopGroupName);
			
			registeredDdcFqdn = getValueForString(registeredDdcFqdn);
			registeredTime = getValueForString(registeredTime);
			licenseServerName = getValueForString(licenseServerName);
			licenseServerPort = getValueForString(licenseServerPort);
			licensingModel = getValueForString(licensingModel);
			productEdition = getValueForString(productEdition);
			productLicenseName = getValueForString(productLicenseName);
			
			persistentDataLocation = getValueForString(persistentDataLocation);
			personalVDiskDriveLetter = getValueForString(personalVDiskDriveLetter);
			provisioningType  = getValueForString(provisioningType);
			
			// The order is positional: the group name precedes the catalog name, unlike the parse
			// order, and the three provisioning fields come last.
			ddList.add(assignmentType);
			ddList.add(brokerSiteName);
			ddList.add(desktopGroupName);
			ddList.add(desktopCatalogName);
			ddList.add(registeredDdcFqdn);
			ddList.add(registeredTime);
			ddList.add(licenseServerName);
			ddList.add(licenseServerPort);
			ddList.add(licensingModel);
			ddList.add(productEdition);
			ddList.add(productLicenseName);
			ddList.add(provisioningType);
			ddList.add(persistentDataLocation);
			ddList.add(personalVDiskDriveLetter);
			
			// Automated actions run only for agent-based monitoring, because they act on the local
			// machine.
			if (isActionEnabled && !meAgentless){
				if (eg_isRegistered == 1){
					boolean serviceRestarted = false;
					// A restart thread starts only when none is already running, and at most twice
					// per unregistered streak.
					if (isCitrixServiceRestart){
						if (serviceRestartCount < 2 ){
							if (!CtxXcXAInfoThreadTest.isRunning){
								logToErrorFile("INFO", entity, "Restart all Citrix Services!");
								CtxXcXAInfoThreadTest tt = new CtxXcXAInfoThreadTest();
								tt.start();
								serviceRestartCount++;
								serviceRestarted = true;
							}	
						}	
					}
					// The reboot runs only after two service restarts, in a later cycle than the
					// second one, and it is issued again on each further unregistered cycle.
					if (isCitrixServiceRestart && isMachineRestart && serviceRestartCount >= 2 && !serviceRestarted){
						logToErrorFile("INFO", entity, "Restarted all Citrix Services 2 times still Machine is in Unregistered state. Going to Restart the Machine now...");
						String cmd = "shutdown /r /f /c \"Machine is in Unregistered state and restarted by eGAgent.\"";
						EgUtilities.createInstance().getExecOutputLines(cmd);
					} else if (isMachineRestart && serviceRestartCount == 0) {
						long elpTime = (System.currentTimeMillis() - agentStartTime)/1000/60;
						if (elpTime >= actionDuration) {
							logToErrorFile("INFO", entity, "Machine is in Unregistered state. Going to Restart the Machine now...");
							String cmd = "shutdown /r /f /c \"Machine is in Unregistered state and restarted by eGAgent.\"";
							EgUtilities.createInstance().getExecOutputLines(cmd);
						}	
					}	
				} else {
					// A registered reading ends the streak, so a later unregistered spell allows
					// two fresh service restarts.
					serviceRestartCount = 0;
				}
			}
			
			// The nine measures keep this fixed order, with registration state last.
			ArrayList measurements = new ArrayList();
			measurements.add(new Double(eg_isMasterImage));
			measurements.add(new Double(eg_isProvisioned));
			measurements.add(new Double(eg_isVirtualMachine));
			measurements.add(new Double(eg_isAssigned));
			measurements.add(new Double(eg_osChangesPersist));
			measurements.add(new Double(eg_osImageOutOfDate));
			measurements.add(new Double(eg_hasValidLicense));
			measurements.add(new Double(eg_inHighAvailabilityMode));
			measurements.add(new Double(eg_isRegistered));
			addNewMeasure(measurements);
		}
	}
	
	/**
	 * Converts the counter from milliseconds to minutes; for example, 7,200,000 gives 120. A null
	 * or empty result gives 0, and a non-positive value is returned unconverted.
	 */
	private double getSystemuptime(){
		double sysuptime = 0.0;
		
		// The EgJNIUtil instance is created on first use and reused afterwards.
		if (egJNIUtil == null ){
			egJNIUtil = new EgJNIUtil();
		}
		
		double[] val = egJNIUtil.getCounterValue(object, counters);
		if (val != null && val.length > 0 ){
			sysuptime = val[0];
			if (sysuptime  > 0){
				sysuptime = sysuptime /1000.0;
				sysuptime = sysuptime /60.0;
			}
		}	
		return sysuptime;
	}	

	private double getDoubleValueForString (String value){
		return getDoubleValueForString(value, false);
	}	
	/**
	 * Blank input yields -5, or 0 when defaultZero is set. "True" or the localized true word
	 * yields 1, and "False" or the localized false word yields 0. Any other non-blank text keeps
	 * the default.
	 */
	private double getDoubleValueForString (String value, boolean defaultZero){
		double val = -5;
		if (defaultZero){
			val = 0;
		}
		if (value == null || value.trim().length() == 0 ) {
			return val;
		} else {
			value=value.trim();
			if (value.equalsIgnoreCase("True") || value.equalsIgnoreCase(trueStr)){
				val = 1;
			} else if (value.equalsIgnoreCase("False") || value.equalsIgnoreCase(falseStr)) {
				val = 0;
			}
		}
		
		return val;
	}	
	
	/**
	 * Returns the trimmed text, or "-" for null or blank input.
	 */
	private String getValueForString (String value){
		String  val ="-";
		
		if (value == null || value.trim().length() == 0 ) {
			return val;
		} else {
			value=value.trim();
			return value;
		}
	}
	
	/**
	 * Returns a value between half and one and a half times max when EgMainAgent.getRandom()
	 * yields a fraction from 0 to 1; with max 12, that is 6 up to 18, truncated to a long.
	 */
	public long getRandom(int max) {
		double dmax = max * 1.5;
		double dmin = max * 0.5;
		return (long) (dmin + EgMainAgent.getRandom() * (dmax - dmin));
	}

	public static void main(String[] args) {
		System.out.println("Hello World!"); // Display the string.
		
	}
}
