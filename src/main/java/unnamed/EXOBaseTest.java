package unnamed;

import com.egurkha.util.EgUtilities;

/**
 * The base of the Exchange Online tests: the Office 365 credentials (O365_User_Name,
 * O365_Password), the Windows account the scripts run as (Domain_User_Name, Domain_Password,
 * Domain_Name), the proxy (Proxy_User_Name, Proxy_Password, Proxy_Host, Proxy_Port), "none" where
 * not given, and Show_User_Activity.
 */
public class EXOBaseTest extends GenericTest
{
	protected String xchngUserName;
	protected String xchngPwd;
	protected String domainUser;
	protected String domainPwd;
	protected String domainName;
	protected String proxyUsr;
	protected String proxyPass;
	protected String proxyHst;
	protected String proxyPrt;
	protected String showusrAct;

	public EXOBaseTest(String[] args)
	{
		super(args);
		xchngUserName = param("O365_User_Name");
		xchngPwd = param("O365_Password");
		domainUser = param("Domain_User_Name");
		domainPwd = param("Domain_Password");
		domainName = param("Domain_Name");
		proxyUsr = param("Proxy_User_Name");
		proxyPass = param("Proxy_Password");
		proxyHst = param("Proxy_Host");
		proxyPrt = param("Proxy_Port");
		showusrAct = param("Show_User_Activity");
	}

	private String param(String name)
	{
		String value = getValueForParam(name);
		// Missing or blank parameters become "none", so every positional argument of the scripts
		// is filled.
		return value == null || value.trim().length() == 0 ? "none" : value.trim();
	}

	/**
	 * Has the tenant's mail-protection report written as CSV under the agent's O365 folder, for the
	 * Exchange Online scripts that read it (EXOMailProtectionCSV.ps1).
	 */
	public void getMailProtBasedCSV()
	{
		// The script reads its arguments by position: report name, user, encrypted password, proxy
		// user#encrypted password, then proxy host:port.
		String command = "powershell.exe \"" + EgInstallInfo.getInstallDir() + "/lib/EXOMailProtectionCSV.ps1\" " + reportingName + " "
				+ xchngUserName + " " + O365Util.O365Encrypt(xchngPwd) + " " + proxyUsr + "#" + O365Util.O365Encrypt(proxyPass) + " "
				+ proxyHst + ":" + proxyPrt;
		// Element 1 of the output holds the error lines; any of them are logged, not thrown.
		java.util.ArrayList errors = (java.util.ArrayList) EgUtilities.createInstance().getSyncExecOutputLinesForPSCommand(command).get(1);
		if (!errors.isEmpty())
			logToErrorFile("ERROR", entity, "Mail protection report failed: " + errors);
	}
}
