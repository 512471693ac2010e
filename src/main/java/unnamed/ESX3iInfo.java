package unnamed;

/**
 * A virtualization host the agent monitors (an ESX server, through it or through its vCenter,
 * or a Hyper-V server): its address, vCenter, login (the password encrypted), SSL and web port,
 * the guest addresses to leave out, whether the guests are looked into through their agents
 * (fromInsideView) and on which port those agents listen.
 */
public class ESX3iInfo
{
	public String reportingName;
	public boolean fromInsideView = false;
	/**
	 * The port the guests' agents listen on when fromInsideView is set.
	 */
	public int insideViewPort = 60001;
	private String esxHostIp = "";
	private String virtualCenterHostIp = "";
	private String rootUser = "";
	private String rootPassword = "";
	private boolean ssl = true;
	private String webPort = "443";
	private boolean esx3i = true;
	private String excludeIps = null;

	public ESX3iInfo(String reportingName)
	{
		this.reportingName = reportingName;
	}

	public String getEsxHostIp()
	{
		return esxHostIp;
	}

	public void setEsxHostIp(String esxHostIp)
	{
		this.esxHostIp = esxHostIp;
	}

	public String getVirtualCenterHostIp()
	{
		return virtualCenterHostIp;
	}

	public void setVirtualCenterHostIp(String virtualCenterHostIp)
	{
		this.virtualCenterHostIp = virtualCenterHostIp;
	}

	public String getRootUser()
	{
		return rootUser;
	}

	public void setRootUser(String rootUser)
	{
		this.rootUser = rootUser;
	}

	public String getRootPassword()
	{
		return rootPassword;
	}

	public void setRootPassword(String rootPassword)
	{
		this.rootPassword = rootPassword;
	}

	public boolean isSsl()
	{
		return ssl;
	}

	/**
	 * "true" or "yes" for HTTPS.
	 */
	public void setSsl(String ssl)
	{
		// Anything else, "false" and "no" included, turns SSL off; a null argument throws
		// NullPointerException.
		this.ssl = ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes");
	}

	public String getWebPort()
	{
		return webPort;
	}

	public void setWebPort(String webPort)
	{
		this.webPort = webPort;
	}

	public boolean isEsx3i()
	{
		return esx3i;
	}

	public void setEsx3i(boolean esx3i)
	{
		this.esx3i = esx3i;
	}

	/**
	 * The SDK URL of the server the host is read through: its vCenter when it has one.
	 */
	public java.net.URL getSdkUrl() throws java.net.MalformedURLException
	{
		// A vCenter that is null, empty or "none" means the host is read directly.
		String host = virtualCenterHostIp != null && virtualCenterHostIp.length() > 0 && !virtualCenterHostIp.equalsIgnoreCase("none") ? virtualCenterHostIp : esxHostIp;
		String port = webPort == null || webPort.equalsIgnoreCase("default") ? "" : ":" + webPort;
		return new java.net.URL((ssl ? "https://" : "http://") + host + port + "/sdk/vimService");
	}

	public String getExcludeIps()
	{
		return excludeIps;
	}

	/**
	 * Guest addresses to leave out, comma separated; null for none.
	 */
	public void setExcludeIps(String excludeIps)
	{
		this.excludeIps = excludeIps;
	}
}
