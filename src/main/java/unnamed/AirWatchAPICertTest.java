/*
 * Reports, for each AirWatch APNs certificate, the number of days until it expires, and keeps each
 * certificate's details for drilldown. The constructor reads credentials, proxy and domain
 * settings, defaulting unset ones to "none", and builds the RunAs prefix. computeMeasures runs a
 * PowerShell script with these values as arguments, parses its "DD~" output lines, converts the
 * UTC validity dates with convertDate, and derives the measure with findDaysToExpire.
 * certificatesDD collects the detail records and is reset by freeTest.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Class to get the details of AirWatch APNs certificates
 */

public class AirWatchAPICertTest extends GenericTest {

	String username = "";
	String password = "";
	String proxyUsr = "none";
	String proxyPass = "none";
	String proxyHst = "none";
	String proxyPrt = "none";
	String domainUser = "none";
	String domainPwd = "none";
	String domainName = "none";
	String runAs;
	String tenantAPIKey = "none";
	EgUtilities egUtil = EgUtilities.createInstance();
	O365Util Outil = O365Util.getInstance();
	
	/**
	 * Separator placed between detail fields. It is static, so the first instance to find it empty
	 * looks it up from EgTesterInfo and later instances reuse it.
	 */
	public static String fieldSep=new String("");
	
	/**
	 * Maps a certificate id to a list of detail records, each a fieldSep-joined string; a repeated
	 * id adds another record to its list.
	 */
	HashMap certificatesDD = new HashMap();
	
	/**
	 * Constructor to initialize the configuration info
	 * @param args - The String array of parameter name and value 
	 */
	
	public AirWatchAPICertTest(String[] args) {
		super(args);
		setMeasureCount(this.measureCount);
		this.needAgentlessDD = true;
		
		if(this.fieldSep.length()==0)
		{
			EgTesterInfo local = new EgTesterInfo("agent");
			this.fieldSep = local.getDDSeparator1();
		}
		isNewDynamicInfoTest=true;
		
		username = getValueForParam("User_Name");
		password = getValueForParam("Password");
		
		String sProxyUsr = getValueForParam("Proxy_User_Name");
		// Each optional setting keeps "none" when its parameter is missing or blank, and that text
		// is passed to the script as is.
		if (sProxyUsr != null && sProxyUsr.trim().length() > 0) {
			proxyUsr = sProxyUsr;
		}
		
		String sProxyPass = getValueForParam("Proxy_Password");
		if (sProxyPass != null && sProxyPass.trim().length() > 0) {
			proxyPass = sProxyPass;
		}
		
		String sProxyHost = getValueForParam("Proxy_Host");
		if (sProxyHost != null && sProxyHost.trim().length() > 0) {
			proxyHst = sProxyHost;
		}
		
		String sProxyPort = getValueForParam("Proxy_Port");
		if (sProxyPort != null && sProxyPort.trim().length() > 0) {
			proxyPrt = sProxyPort;
		}
		
		String sDomainUsr = getValueForParam("Domain_User_Name");
		if (sDomainUsr != null && sDomainUsr.trim().length() > 0) {
			domainUser = sDomainUsr;
		}
		
		String sDomainPwd = getValueForParam("Domain_Password");
		if (sDomainPwd != null && sDomainPwd.trim().length() > 0) {
			domainPwd = sDomainPwd;
		}
		
		String sDomainName = getValueForParam("Domain_Name");
		if (sDomainName != null && sDomainName.trim().length() > 0) {
			domainName = sDomainName;
		}
		
		this.tenantAPIKey = this.getValueForParam("Tenant_API_Key");
		// A blank or "none" key is normalised to "none", which computeMeasures treats as not
		// configured and logs as an error.
		if(this.tenantAPIKey!=null && this.tenantAPIKey.trim().length()>0 && !this.tenantAPIKey.trim().equalsIgnoreCase("none"))
		{
			this.tenantAPIKey = this.tenantAPIKey.trim();
		}
		else
		{
			this.tenantAPIKey = "none";
		}
		
		// Prefix for running PowerShell under the domain account; the domain password goes through
		// EgCrypt.oldencrypt before being placed on the command line.
		runAs = EgInstallInfo.getInstallDir() + "/bin/eGRunAS.exe " + domainUser + " " + EgCrypt.oldencrypt(domainPwd) + " " + domainName + " powershell";
	}
	
	@Override
	public void freeTest(){
		certificatesDD = new HashMap();
	}
	
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void computeMeasures(Hashtable totalVector) {
		try {
			
			if(this.tenantAPIKey==null || this.tenantAPIKey.trim().length()==0 || this.tenantAPIKey.trim().equalsIgnoreCase("none")) {
				logToErrorFile("ERROR", entity, "AirWatchAPICertTest - Please provide valid Tenant API Key");
				return;
			}
			
			// Arguments are positional: user, encrypted password,
			// proxyUser#encryptedProxyPassword, proxyHost:proxyPort, target host and tenant key;
			// with no proxy set, the host part reads none:none.
			String commandScript = (new StringBuilder(String.valueOf(EgInstallInfo.getInstallDir()))).append("\\lib\\AirWatchAPNsCerts.ps1\" ")
                    .append(username)
		            .append(" ")
		            .append(O365Util.O365Encrypt(password))
		            .append(" ")
		            .append(proxyUsr).append("#").append(O365Util.O365Encrypt(proxyPass)).append(" ").append(proxyHst).append(":").append(proxyPrt)
		            .append(" ").append(targetHost).append(" ").append(this.tenantAPIKey).toString();
			
			// When signed scripts are enabled, the copy under bin/PSSignedScripts replaces the
			// script path while the arguments stay the same.
			if (EgMainAgent.isPSSignedScriptEnabled) {
				commandScript = EgInstallInfo.getInstallDir() 
					 	   + "/bin/PSSignedScripts/lib/AirWatchAPNsCerts.ps1\" "
					 	   + this.username + " " 
						   + O365Util.O365Encrypt(this.password) + " " 
						   + proxyUsr + "#" + O365Util.O365Encrypt(proxyPass) + " " 
						   + proxyHst + ":" + proxyPrt + " " 
						   + this.targetHost+ " " 
						   + this.tenantAPIKey;
			}
			
			String command = "powershell.exe \"" + commandScript;

			// The RunAs form is used only when domain user, password and name are all set;
			// otherwise powershell.exe is called directly.
			if (!domainUser.equalsIgnoreCase("none") && !domainPwd.equalsIgnoreCase("none")
					&& !domainName.equalsIgnoreCase("none")) {
				command = runAs + " \"-file " + commandScript + "\"";
			}
			
			// Index 0 holds the script's output lines and index 1 its error lines. Any other
			// shape, or any error line, ends the cycle without measures.
			ArrayList result = egUtil.getSyncExecOutputLinesForPSCommand(command);
			if(result==null || result.size()!=2)
			{
				return;
			}
			ArrayList errArray = (ArrayList)result.get(1);
			if(errArray != null && errArray.size()>0)
			{
				logToErrorFile("ERROR", entity, "[" + reportingName	+ "] Error occured in powershell script"+errArray);
				return;
			}
			
			ArrayList resArray = (ArrayList)result.get(0);
			if(resArray == null || resArray.size()==0)
			{
				logToErrorFile("INFO", entity, "[" + reportingName
						+ "] No certificate details found");
				return;
			}
			
			for(int i=0; i<resArray.size();i++)
			{
				String sTemp = (String)resArray.get(i);
				if(!sTemp.startsWith("DD~"))continue;
				
				// The -1 limit keeps trailing empty fields, so a record whose last column is empty
				// still has all 11 positions: marker, id, name, description, status, organization
				// group name, issuer, valid from, valid till, thumbprint and organization group
				// id.
				String[] sTkr = sTemp.split("~", -1);
				int t = 0;
				// Each pass consumes 11 fields, so a line with exactly 11 yields one record. A
				// shorter line throws ArrayIndexOutOfBoundsException, which the outer catch logs,
				// and that ends the whole cycle.
				while (t < sTkr.length)
				{
					t++;//DD~
					String id = sTkr[t++];//ID
					if(id!=null && id.trim().length()>0)
					{
						id = id.trim();
					}
					
					String name = sTkr[t++];//Name
					String description = sTkr[t++];//Description
					String status = sTkr[t++];//Status
					String organizationGroupName = sTkr[t++];//OrganizationGroupName
					String ca = sTkr[t++];//Issuer
					String issuedDate = sTkr[t++];//Valid From
					if(issuedDate!=null && issuedDate.trim().length()>0)
					{
						issuedDate = convertDate(issuedDate);//UTC TIME TO ACTUAL TIME
					}
					
					String expire = sTkr[t++];//Valid Till
					if(expire!=null && expire.trim().length()>0)
					{
						expire = convertDate(expire);//UTC TIME TO ACTUAL TIME
					}
					
					String certificateThumbprint = sTkr[t++];//Certificate Thumbprint
					String organizationGroupId = sTkr[t++];
					
					// The record leaves out the id, which serves as its key in certificatesDD and
					// in addNewMeasure.
					String oneDD = name + fieldSep
					 + description + fieldSep
					 + status + fieldSep
					 + organizationGroupName + fieldSep
					 + ca + fieldSep
					 + issuedDate + fieldSep
					 + expire + fieldSep
					 + certificateThumbprint + fieldSep
					 + organizationGroupId;
					
					if(certificatesDD.containsKey(id))
					{
						ArrayList certInfo = (ArrayList)certificatesDD.get(id);
						certInfo.add(oneDD);
					}else
					{
						ArrayList certInfo = new ArrayList();
						certInfo.add(oneDD);
						certificatesDD.put(id, certInfo);
					}
					
					ArrayList measureArr = new ArrayList();
					// The days are computed from the converted expiry string, so convertDate's
					// output pattern and findDaysToExpire's input pattern must both stay
					// yyyy-MM-dd HH:mm:ss.
					int daystoExp = findDaysToExpire(expire);
					measureArr.add(new Double(daystoExp));
					
					addNewMeasure(id, measureArr);
					
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("ERROR", entity, "[" + reportingName	+ "] Error occured in AirWatchAPICertTest - " + e);
		}

	}
	
	/**
	 * Parses in UTC and formats in the JVM's default time zone; if parsing fails, the input is
	 * returned unchanged.
	 */
	public String convertDate(String value) {// converts a UTC yyyy-MM-dd'T'HH:mm:ss'Z' value to local time
		try {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format1.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date startTime = format1.parse(value);
			return format2.format(startTime);
		} catch (Exception e) {
			System.err.println("AirWatchAPICertTest-->[" + reportingName
					+ "] Exception occurred while convert date - " + e);
			e.printStackTrace();
		}	
		return value;
	}
	
	/**
	 * Subtracts now from the expiry in milliseconds and truncates to whole days with TimeUnit: 36
	 * hours left gives 1, 12 hours left gives 0, and 30 hours past gives -1. An unparsable value
	 * gives 0, the same as a certificate expiring within the day.
	 */
	public int findDaysToExpire(String value) {
		int diff = 0;
		try {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date currentDate = new Date();
			Date expiryDate = format1.parse(value);
			long differTime = expiryDate.getTime() - currentDate.getTime();
			long days = TimeUnit.DAYS.convert(differTime, TimeUnit.MILLISECONDS);
			return (int)days;
		} catch (Exception e) {
			System.err.println("AirWatchAPICertTest-->[" + reportingName
					+ "] Exception occurred while find the days to expire value - " + e);
			e.printStackTrace();
		}	
		return diff;
	}
}
