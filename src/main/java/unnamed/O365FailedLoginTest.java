/*
 * Counts successful and failed O365 logins for each measure period by running a PowerShell script
 * and parsing its output. The constructor reads the test parameters, turning blank optional values
 * into "none", and builds a run-as prefix used when domain credentials are given. computeMeasures
 * resolves the initial domain once, fetches tenant app details when a tenant is set, and passes
 * the last read date to the script. It then reads two counters, collects failed-login detail rows
 * and stores the new last read date in a per-test INI file. freeTest clears the collected detail
 * rows.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Reports successful and failed Office 365 logins collected by a PowerShell script.
 */
public class O365FailedLoginTest extends GenericTest {
	String proxyUsr = "none";
	String proxyPass = "none";
	String O365_user = "";
	String password = "";
	String domainUser = "none";
	String domainPwd = "none";
	String domainName = "none";
	String proxyHst = "none";
	String proxyPrt = "none";
	String runAs;
	String O365_domain = "";
	String tenantName = "none";
	EgUtilities egUtil = EgUtilities.createInstance();
	/**
	 * Holds "#ddLoginFailed" rows with their prefix removed; it grows across computeMeasures calls
	 * until freeTest replaces it.
	 */
	ArrayList LoginFailed = new ArrayList(); 
	O365Util Outil =O365Util.getInstance();
	/**
	 * "none" means the date has not yet been loaded from the INI file or that the script last
	 * reported a blank date.
	 */
	String lastReadDate = "none";
	
	public O365FailedLoginTest(String[] key) {
		
		super(key);
		this.setMeasureCount(measureCount);
		needAgentlessDD = true;
		O365_domain = "";
		
		O365_user = getValueForParam("O365_User_Name");
		password = getValueForParam("O365_Password");
		String temnantName= getValueForParam("Proxy_User_Name");
		
		if(temnantName != null && temnantName.trim().length() > 0)
			proxyUsr = temnantName;
		
		String Password= getValueForParam("Proxy_Password");
		
		if(Password != null && Password.trim().length() > 0)
			proxyPass = Password;
		
		String domainName1= getValueForParam("Domain_User_Name");
		if(domainName1 != null && domainName1.trim().length() > 0)
			domainUser = domainName1;
		
		String domainPassword= getValueForParam("Domain_Password");
		if(domainPassword != null && domainPassword.trim().length() > 0)
			domainPwd = domainPassword;
		
		String domain= getValueForParam("Domain_Name");
		if(domain != null && domain.trim().length() > 0)
			domainName = domain;
		
		String proxy= getValueForParam("Proxy_Host");
		if(proxy != null && proxy.trim().length() > 0)
			proxyHst = proxy;
		
		String proxyPort= getValueForParam("Proxy_Port");
		if(proxyPort != null && proxyPort.trim().length() > 0)
			proxyPrt = proxyPort;
		
		tenantName = getValueForParam("Tenant_Name");
		// Any blank, null or "none" tenant value becomes "none", which later skips the app-details
		// lookup and is passed to the script as is.
		if(tenantName != null && tenantName.trim().length() > 0 && !tenantName.trim().equalsIgnoreCase("none"))
			tenantName=tenantName.trim();
		else
			tenantName = "none";
		
		String schema= EgInstallInfo.getInstallDir();
		
		runAs = schema + "/bin/eGRunAS.exe "+domainUser+" "+EgCrypt.oldencrypt(domainPwd)+" "+domainName+" powershell";
		
	}

	@Override
	public void computeMeasures(Hashtable testParams) {
		// measurePeriod is in milliseconds, so 300000 becomes 300000 / 1000 / 60 = 5 minutes.
		int measurePeriodInMinutes =1 * ((int) measurePeriod / 1000 / 60);
		try{
			// The domain is fetched only while still empty, so a successful lookup is reused on
			// later runs; an empty result ends this run without adding a measure.
			if(O365_domain== null || O365_domain.equals("") ){
				O365_domain = Outil.getInitialDomain(O365_user, password, domainUser, domainPwd, domainName, proxyUsr, proxyPass, proxyHst, proxyPrt, tenantName);
				if(O365_domain.length() == 0)
				{
					logToErrorFile("ERROR",entity, "O365FailedLoginTest - Please check the o365 credentials");
					return; 
				}	
			}
			String tenantAppStr = "none";
			if(!tenantName.equalsIgnoreCase("none")){
				tenantAppStr = Outil.getAppDetails(O365_user, password, domainUser, domainPwd, domainName, proxyUsr, proxyPass, proxyHst, proxyPrt, tenantName);
				if(tenantAppStr==null || tenantAppStr.trim().length()<=0 || tenantAppStr.trim().equalsIgnoreCase("none")){
					logToErrorFile("ERROR",entity, "O365FailedLoginTest - AppInfo details not found for "+tenantName);
					return;
				}
			}
			// Only the first run, or a run after a blank date, reads the INI file; later runs
			// reuse the value kept in memory.
			if(lastReadDate.equals("none"))
				lastReadDate=getDateFrmFile("LastReadDate", reportingName);
			// The script arguments are user, encoded password, proxy user, encoded proxy password,
			// a '#'-joined block, tenant app string and last read date. With reportingName r1, 5
			// minutes and no proxy the block is "r1#5#none:none".
			String sCommand = EgInstallInfo.getInstallDir() + "\\lib\\O365Failedlogs.ps1\" " + O365_user+" "+O365Util.O365Encrypt(password) +" "+proxyUsr+" "+O365Util.O365Encrypt(proxyPass)+" "+reportingName+"#"+measurePeriodInMinutes+"#"+proxyHst+":"+proxyPrt+" "+tenantAppStr+" "+lastReadDate;
			boolean isPSSignedScriptEnabled = EgMainAgent.isPSSignedScriptEnabled;	
			if(isPSSignedScriptEnabled)
			{
				sCommand = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts"+"/lib/O365Failedlogs.ps1\" " + O365_user+" "+O365Util.O365Encrypt(password) +" "+proxyUsr+" "+O365Util.O365Encrypt(proxyPass)+" "+reportingName+"#"+measurePeriodInMinutes+"#"+proxyHst+":"+proxyPrt+" "+tenantAppStr+" "+lastReadDate;
			}
			String psCommand = "powershell.exe \"" + sCommand;
			// The run-as prefix is used only when all three domain values differ from "none";
			// otherwise PowerShell is started directly.
			if(!domainUser.equalsIgnoreCase("none") && !domainPwd.equalsIgnoreCase("none") && !domainName.equalsIgnoreCase("none"))
			{
				psCommand = runAs + " \"-file " + sCommand + "\"";
			}
			ArrayList resultArray = egUtil.getSyncExecOutputLinesForPSCommand(psCommand);
			// A result is processed only when it has exactly two parts, output lines at 0 and
			// error lines at 1. Any other shape adds no measure.
			if(resultArray != null  && resultArray.size() == 2)
			{
				ArrayList errors = (ArrayList)resultArray.get(1);
				if(errors != null && errors.size() > 0)
				{
					logToErrorFile("ERROR", entity,"[O365FailedLoginTest]: Error occured in powershell script"+errors);
				}
				resultArray = (ArrayList)resultArray.get(0);
				if(resultArray == null || resultArray.size() == 0)
				{
					logToErrorFile("ERROR",entity,"[O365FailedLoginTest]: No useractivity details found");
				}
				
				String retValue="";
				double loggedInVal = 0;
				double LoginFailedVal = 0;
				for (int i = 0; i < resultArray.size(); i++)
				{
					retValue = (String) resultArray.get(i);
					if(retValue.startsWith("UserLoggedIn"))
					{
						// Tokens are read in pairs and the second of each pair is kept, so
						// "UserLoggedIn~12" gives 12. An odd token count throws and is caught
						// below, and no measure is added.
						StringTokenizer stringTokenizer = new StringTokenizer(retValue,"~");
						while(stringTokenizer.hasMoreElements())
						{
							stringTokenizer.nextToken().trim();
							loggedInVal = Outil.toDouble(stringTokenizer.nextToken().trim());
						}
					}
					else if(retValue.startsWith("UserLoginFailed"))
					{
						StringTokenizer stringTokenizer = new StringTokenizer(retValue,"~");
						while(stringTokenizer.hasMoreElements())
						{
							stringTokenizer.nextToken().trim();
							LoginFailedVal = Outil.toDouble(stringTokenizer.nextToken().trim());
						}
					}
					else if(retValue.startsWith("#ddLoginFailed"))
					{
						retValue = retValue.substring("#ddLoginFailed".length()).trim();
						LoginFailed.add(retValue);
					}
					// This is a separate if rather than another else-if, so every line is checked.
					// The date is written to the INI before a blank value is turned back into
					// "none" in memory.
					if(retValue.startsWith("Last Read Date~")){
						String lastDate = retValue.replace("Last Read Date~", "").trim();
						lastReadDate = lastDate;
						writeToINI("LastReadDate", lastReadDate, reportingName);
						if(lastReadDate.equals(""))
							lastReadDate="none";
					}
				}
				// The measure order is logged-in count first, then failed count, and both stay 0
				// when their lines are absent.
				ArrayList values = new ArrayList();
				values.add(new Double(loggedInVal));
				values.add(new Double(LoginFailedVal));
				this.addNewMeasure(values);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("ERROR", entity,"Error Occured O365FailedLoginTest"+e);	
		}
	}
	
	
	// Reads the last value of the given property from the [O365FailedLogs] section of the INI file.
	private String getDateFrmFile(String readProperty, String reportingName) {
		// An entry counts only if it starts with readProperty and splits on "=" into exactly two
		// parts. "LastReadDate=" (one part) or a value containing "=" leaves "none".
		String lastReadDate = "none";
		String fileName = EgInstallInfo.getInstallDir() + "/agent/O365/" +reportingName+"/O365FailedlogsFile.ini";
		try {
			checkFile(fileName);
			List<String> lines = Collections.emptyList();
			lines = Files.readAllLines(Paths.get(fileName),StandardCharsets.UTF_8);
			if (lines != null && !lines.isEmpty()) {
				boolean isApplicableSection = false;
				for (int i = 0; i < lines.size(); i++) {
					String line = lines.get(i).toString().trim();
					// The section flag is never reset, so matching lines in later sections also
					// count, and the last match in the file wins.
					if (line.startsWith("[O365FailedLogs")) {
						isApplicableSection = true;
					}
					if (isApplicableSection&& line.startsWith(readProperty)) {
						String[] split = line.split("=");
						if (split.length == 2) {
							lastReadDate = split[1].trim();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("ERROR", entity,"[O365FailedLoginTest] [getDateFrmFile()] Exception Occured -- " + e);
		}

		return lastReadDate;
	}

	private void writeToINI(String readProperty, String readValue, String reportingName) {
		String fileName = EgInstallInfo.getInstallDir() + "/agent/O365/" +reportingName+"/O365FailedlogsFile.ini";
		try {
			// The file and its folders are created first, so an absent file reads as empty and
			// gets a fresh section header below.
			checkFile(fileName);
			List<String> lines = Collections.emptyList();
			lines = Files.readAllLines(Paths.get(fileName),StandardCharsets.UTF_8);
			if (lines != null && !lines.isEmpty()) {
				boolean isApplicableSection = false;
				boolean prop = false;
				for (int i = 0; i < lines.size(); i++) {
					String line = lines.get(i).toString().trim();
					if (line.startsWith("[O365FailedLogs")) {
						isApplicableSection = true;
					}
					// Every matching line at or after the section header is replaced; with no
					// match, the entry is appended at the end of the file.
					if (isApplicableSection
							&& line.startsWith(readProperty)) {
						prop = true;
						lines.set(i, readProperty + "=" + readValue);
					}
				}
				if (!prop) {
					lines.add(readProperty + "=" + readValue);
				}
			} else {
				lines.add("[O365FailedLogs]");
				lines.add(readProperty + "=" + readValue);
			}
			java.nio.file.Path path = Paths.get(fileName);
			// Files.write with no charset writes UTF-8 and truncates the existing file.
			java.nio.file.Files.write(path, lines);

		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("ERROR", entity,"[O365FailedLoginTest] [writeToINI()] Exception Occured -- " + e);
		}
	}

	private void checkFile(String name)
			throws IOException {
		File file = new File(name);
		// Creates missing parent folders and an empty file, and leaves existing ones untouched.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
	}
	
	@Override
	public void freeTest(){
		// Replacing the list drops the failed-login rows gathered since the last call.
		LoginFailed = new ArrayList();
	}
	
}
