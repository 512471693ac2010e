package unnamed;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
 * Helpers of the Office 365 tests, which reach the tenant through PowerShell scripts in the
 * agent's lib folder: O365InitialDomain.ps1 prints the tenant's initial domain, O365AppDetails.ps1
 * the details of the tenant's registered application.
 */
public class O365Util
{
	/**
	 * Created eagerly. Every test shares this single instance.
	 */
	private static final O365Util instance = new O365Util();

	public static O365Util getInstance()
	{
		return instance;
	}

	/**
	 * How a password travels on a script's command line.
	 */
	public static String O365Encrypt(String password)
	{
		return EgCrypt.encrypt(password);
	}

	/**
	 * The number, or -5 when the text is not one.
	 */
	public double toDouble(String value)
	{
		try
		{
			// Surrounding spaces are allowed. A null value is caught and also gives -5.
			return Double.parseDouble(value.trim());
		}
		catch (Exception e)
		{
			return -5;
		}
	}

	/**
	 * Returns the first non-blank output line, trimmed, or "" when the script prints nothing. The
	 * proxy user and encrypted proxy password travel joined by "#" as one argument.
	 */
	private String firstLine(String script, String user, String password, String proxyUser, String proxyPassword, String proxyHost,
			String proxyPort, String tenant)
	{
		String command = "powershell.exe \"" + EgInstallInfo.getInstallDir() + "/lib/" + script + "\" " + user + " " + O365Encrypt(password)
				+ " " + proxyUser + "#" + O365Encrypt(proxyPassword) + " " + proxyHost + ":" + proxyPort + " " + tenant;
		ArrayList result = EgUtilities.createInstance().getSyncExecOutputLinesForPSCommand(command);
		// Only standard output is read. Error lines are ignored.
		ArrayList lines = (ArrayList) result.get(0);
		for (int i = 0; i < lines.size(); i++)
			if (((String) lines.get(i)).trim().length() > 0)
				return ((String) lines.get(i)).trim();
		return "";
	}

	/**
	 * The tenant's initial domain, or "" when the credentials do not log in.
	 */
	public String getInitialDomain(String user, String password, String domainUser, String domainPassword, String domainName,
			String proxyUser, String proxyPassword, String proxyHost, String proxyPort, String tenant)
	{
		return firstLine("O365InitialDomain.ps1", user, password, proxyUser, proxyPassword, proxyHost, proxyPort, tenant);
	}

	/**
	 * The details of the tenant's registered application, or "none".
	 */
	public String getAppDetails(String user, String password, String domainUser, String domainPassword, String domainName,
			String proxyUser, String proxyPassword, String proxyHost, String proxyPort, String tenant)
	{
		String details = firstLine("O365AppDetails.ps1", user, password, proxyUser, proxyPassword, proxyHost, proxyPort, tenant);
		// An empty script result is reported as "none", which the caller treats as missing.
		return details.length() == 0 ? "none" : details;
	}
}
