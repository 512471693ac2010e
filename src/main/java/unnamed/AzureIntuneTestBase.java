/*
 * Connects Intune tests to the Microsoft Graph beta API. The constructor reads Azure AD
 * credentials, subscription, proxy and debug settings from test parameters.
 * getAuthendicationForIntuneGraph fetches an access token through a child Java process and caches
 * it in static tables keyed by reporting name. The GET, POST and next-link methods read that
 * cached token, percent-encode the path, send the request to graph.microsoft.com over HTTPS and
 * return the body, so the token method has to run before them. Token fetches for one reporting
 * name are serialized on a lock string that every instance with that name shares.
 */
package unnamed;

import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Relies on inherited members reportingName, entity, needAgentlessDD, getValueForParam,
 * logToErrorFile, findAndReplaceInfoString and dateInfo. The static tables and settings here are
 * shared by every instance in the JVM.
 */
public class AzureIntuneTestBase extends GenericTest
{
	
	/* Enables extra diagnostic logging; set from the "debugOn" test parameter. */
	public boolean isDebugOn =false;
	
	 
	/**
	 * Azure AD tenant passed to the token helper on its command line. When it is missing, the raw
	 * value (null, blank, "none" or "null") is kept, because only present values are trimmed.
	 */
	private String tenant_id = "";
	
	/**
	 * Application (client) ID, passed to the token helper right after the tenant.
	 */
	private String client_id = "";
	
	/**
	 * Client secret for the app registration; it is trimmed in the constructor when present.
	 */
	private String client_pwd = "";
	
	/**
	 * Subscription ID for subclasses; it stays empty when the parameter is blank, "null", "none"
	 * or "all".
	 */
	protected String azr_subscriptionID = "";
	
	/**
	 * True only when proxyHost and proxyPort are both set and neither is "none". It selects the
	 * proxy branch in every request method and the longer token-helper command.
	 */
	private boolean isProxyEnabled = false;
	
	/**
	 * Proxy host and port as read. The port is parsed with Integer.parseInt on each request, so a
	 * non-numeric port raises an exception inside that request's catch block and ends it without a
	 * retry.
	 */
	private String strProxyHost = "";
	
	private String strProxyPort = "";
	
	/**
	 * Proxy user and password go into a BasicCredentialsProvider scoped to the proxy host and
	 * port; the password is also written to the token helper's standard input.
	 */
	private String strProxyUser = "";
	
	private String strProxyPass = "";
	
	/**
	 * Graph API version segment, so every relative query is sent as /beta/ followed by the query.
	 */
	private static String graphVersion = "beta";
		
	/**
	 * Maps each reportingName to the String object used as that name's lock; reads and writes
	 * happen under sync.
	 */
	public static Hashtable syncStringHash = new Hashtable();
	
	/**
	 * Static lock around syncStringHash, so two constructors seeing a new reporting name at the
	 * same time settle on a single lock object.
	 */
	private static String sync = new String("Intune");
	
	/**
	 * This instance's reference to the shared lock for its reportingName; the constructor replaces
	 * the initial value.
	 */
	public String syncString = new String("IntuneStr");
	
	/**
	 * Character-to-code table used by validateURL. It is filled by the first constructor that
	 * finds tokenRefreshPeriod at 0.
	 */
	public static Hashtable URL_percent_encoding = new Hashtable();
	
	
	/*
	* AAD AccessToken key => reportingName
	* For each reporting name a separate Access Token is created and maintained.
	*/
	public static Hashtable tokenTimeHashForAAD = new Hashtable();
	
	/**
	 * Maps reportingName to the cached bearer token. The request methods read it without locking
	 * and return null when the entry is missing.
	 */
	public static Hashtable AzureAccessTokenHashForAAD = new Hashtable();
	
	/**
	 * Milliseconds a cached token stays in use. It starts as the ini-derived period, and each
	 * fetch that carries a time limit overwrites it for all reporting names at once.
	 */
	private static long tokenRefreshPeriodForAAD = 0;
	
	/**
	 * Connect, pool-wait and socket timeout in seconds, multiplied by 1000 for HttpClient. The
	 * default of 100 gives 100000 ms; AzureAPITimeOutFrequency in the ini file replaces it.
	 */
	private static int AzureAPITimeOut = 100; 
	
	/* Token refresh period, read from eg_tests.ini. */ 
	 
	private static long tokenRefreshPeriod = 0;
	
	/*
	 * Response time limit of responses that we execute. 
	 * if any command output response exceeds this timelimit 
	 * it is logged to the Azure Intune error log when debugging is on. 
	 */
	private static final long responseTimeLimit = 60; // 60 seconds.
	
	/*
	 * While debugging development program for an performance related 
	 * issue we can make this variable as true. 
	 */
	private boolean CmdExecDebugOn = true;
	
	/**
	 * Target host for all three request methods. Each pairs it with port 443 and https, so query
	 * paths stay relative.
	 */
	public static final String graphTargetIp = "graph.microsoft.com";
        
    private static final int sslPort = 443;
    
    private static final String sslProtocol = "https";
    
    private static final String  nonSslProtocol = "http";

    /**
     * Size in bytes above which the Azure error log rolls over to a .1 file.
     */
    private static final int errorFileSizeLimit = 5000000;
    
    /* Variable to hold the application log directory */
	private String	fileDir			=   EgInstallInfo.getInstallDir() + "/agent/logs/";
	/* Store the file name */
	private String	errorLogFilePath=   fileDir + "eGAzureIntuneErrorLog";
        
	/**
	 * Reads parameters, binds the per-name lock and runs one-time static setup. Missing
	 * credentials are only reported on stderr, not rejected.
	 */
	public AzureIntuneTestBase(String[] args)
	{
		super(args);

		/*
		 * Intune test does not depend heavily upon operating System.
		 * Almost all test query Microsoft Azure Graph to get the desired result.
		 */
		this.needAgentlessDD   = true;
		// Any of these values may be null; each is checked below before it is trimmed.
		tenant_id = this.getValueForParam("tenant_id");
		client_id = this.getValueForParam("client_id");
		client_pwd = this.getValueForParam("client_password");
		
		
		
		// Lookup and insert happen under one static lock, so all instances with the same
		// reportingName end up holding the same lock object.
		synchronized(sync){
		
			if((String)syncStringHash.get(reportingName) == null){
				
				// new String yields a distinct object, so this lock is never the same object as an
				// interned literal locked elsewhere.
				String synInstance = new String(reportingName);
						
				syncStringHash.put(reportingName,synInstance);
			}
			
			syncString = (String)syncStringHash.get(reportingName);
		}
		
		// Blank, "none" and "null" (in any case) count as missing, and only a stderr line is
		// written.
		if (this.tenant_id == null	|| this.tenant_id.length() <= 0 || this.tenant_id.equalsIgnoreCase("none") || this.tenant_id.equalsIgnoreCase("null")) 
		{
			System.err.println("["+entity+"] Base tenant_id not available. Please provide it in test config");	
		}
		else {
			this.tenant_id = this.tenant_id.trim();
		}

		if (this.client_id == null	|| this.client_id.length() <= 0 || this.client_id.equalsIgnoreCase("none") || this.client_id.equalsIgnoreCase("null")) 
		{
			System.err.println("["+entity+"] Base azure client_id not available. Please provide it in test config");	
		}
		else {
			this.client_id = this.client_id.trim();
		}
		
		if (this.client_pwd == null	|| this.client_pwd.length() <= 0 || this.client_pwd.equalsIgnoreCase("none") || this.client_pwd.equalsIgnoreCase("null")) 
		{
			System.err.println("["+entity+"] Base azure client_password not available. Please provide it in test config");		
		}
		else {
			this.client_pwd = this.client_pwd.trim();
		}
		
		
		// Subscription_ID is optional. "all" is treated like no value, which leaves
		// azr_subscriptionID empty.
		String azrSubscriptionID = this.getValueForParam("Subscription_ID");
		
		if(azrSubscriptionID != null && azrSubscriptionID.trim().length() > 0)
		{
			azrSubscriptionID = azrSubscriptionID.trim();
			
			if(!azrSubscriptionID.equalsIgnoreCase("null") && !azrSubscriptionID.equalsIgnoreCase("none") && !azrSubscriptionID.equalsIgnoreCase("all")){
	
				this.azr_subscriptionID = azrSubscriptionID;	
			}
		}
		
		// One-time static setup, keyed on the refresh period still being 0. If the ini file yields
		// 0, this block runs again for the next instance, which only re-puts the same table
		// entries.
		if(tokenRefreshPeriod == 0){
			
			tokenRefreshPeriod = getTokenRefreshPeriod();	
			
			// The AAD period starts from the ini value and is replaced after each token fetch that
			// reports a time limit.
			tokenRefreshPeriodForAAD = tokenRefreshPeriod;
			
			// Only these ten characters are encoded. '%' is not in the table, so text that is
			// already encoded passes validateURL unchanged.
			URL_percent_encoding.put(" ","%20");
			
			URL_percent_encoding.put("[","%5B");
			
			URL_percent_encoding.put("]","%5D");
			
			URL_percent_encoding.put("^","%5E");
			
			URL_percent_encoding.put("<","%3C");
			
			URL_percent_encoding.put(">","%3E");
			
			URL_percent_encoding.put("{","%7B");
			
			URL_percent_encoding.put("}","%7D");
			
			URL_percent_encoding.put("`","%60");
			
			URL_percent_encoding.put("|","%7C");
		} 
		
		strProxyHost = this.getValueForParam("proxyHost");
		strProxyPort = this.getValueForParam("proxyPort");
		strProxyUser  = this.getValueForParam("proxyUsername");
		strProxyPass  = this.getValueForParam("proxyPassword");

		// Host and port must both be present and not "none"; a host without a port leaves the
		// proxy off.
		if(strProxyHost!=null && strProxyHost.trim().length()>0 &&
				!strProxyHost.equalsIgnoreCase("none") && strProxyPort!=null && 
				strProxyPort.trim().length()>0 && !strProxyPort.equalsIgnoreCase("none"))
			isProxyEnabled = true;
		else
			isProxyEnabled = false;
		
		String debug = this.getValueForParam("debugOn");

		// Only "yes" or "true", in any case, turn on debug logging.
		if(debug!=null && (debug.equalsIgnoreCase("yes") || debug.equalsIgnoreCase("true"))){		
			this.isDebugOn = true;		}
		
	}
	
	/**
	 * Computes the base token refresh period in milliseconds from eg_tests.ini. As a side effect
	 * it sets the static API timeout.
	 */
	private long getTokenRefreshPeriod() {
		
		// Default of 5 minutes, 300000 ms, used when the key is absent.
		long tokenRefreshPeriod = 5*60*1000;

		int AzureAPITimeOutFrequency = 100;
		
		try{
			
			IniFile obj = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
			
			String configVal = obj.getValue("AGENT_SETTINGS", "AzureTokenRefreshPeriod");	
			
			if(configVal != null && configVal.trim().length() > 0) 
			{
				
				tokenRefreshPeriod = Long.parseLong(configVal.trim());
				
				// Example: AzureTokenRefreshPeriod=3 gives 3*5*60*1000 = 900000 ms. Zero or a
				// negative value is returned as parsed; 0 makes every token check refetch until a
				// fetch supplies a time limit.
				if(tokenRefreshPeriod > 0){
					
					/* The configured value is a number of 5 minute intervals,
					converted here to milliseconds. */
					
					tokenRefreshPeriod = tokenRefreshPeriod*5*60*1000;
				}	
			}
			
			String AzureAPITimeOutFrequency_Str = obj.getValue("AGENT_SETTINGS", "AzureAPITimeOutFrequency");	
			
			if(AzureAPITimeOutFrequency_Str != null && AzureAPITimeOutFrequency_Str.trim().length() > 0) 
			{
				// The request methods read this value as seconds. A non-numeric value throws into
				// the catch below, after the refresh period has already been set.
				AzureAPITimeOutFrequency = Integer.parseInt(AzureAPITimeOutFrequency_Str.trim());
				AzureAPITimeOut = AzureAPITimeOutFrequency;
			} 
		}
		catch(Exception ex)
		{
			// Parse and file errors are logged, and whatever period was computed before the
			// failure is still returned.
			String errMsg = EgInstallInfo.getStackTraceAsString(ex);
			
			this.logToErrorFile("ERROR",entity, errMsg);
		}
	
		return tokenRefreshPeriod;
	}
	
	
	
	
	/**
	* Obtains (or reuses) the Azure AD access token for this reporting name
	* and caches it together with the time it was fetched.
	*/
	public void getAuthendicationForIntuneGraph(){
		
		// Authority and resource handed to the token helper as command-line arguments.
		String ARMUrl = "https://login.microsoftonline.com/";
		
		String resourceUrl = "https://graph.microsoft.com";
		
		String token="";
	

	
			// Debug timing values. debugStartTime stays 0 when no fetch happens, which suppresses
			// the slow-fetch log.
			long debugStartTime=0,debugEndTime=0, diffSeconds=0;
			
			Date finalTimeBackup = null;
			
			long currentTime = 0, tokenTime = 0,tempTimeDiff = 0;
			
			try{
				
				currentTime = System.currentTimeMillis();
				
				// Locks on the shared per-name string. Instances with the same reportingName
				// therefore fetch one token at a time, and later callers find the cached one.
				synchronized(syncString){
					
					
					// A recorded fetch time means a token was cached earlier; its age decides
					// between reuse and refresh.
					if(tokenTimeHashForAAD != null && tokenTimeHashForAAD.containsKey(this.reportingName)){
						
						tokenTime = ((Long)tokenTimeHashForAAD.get(this.reportingName)).longValue();
						

						tempTimeDiff = currentTime-tokenTime;
						
						// Example: with a period of 3300000 ms, a token fetched at 0 is reused at
						// 3000000 ms and refetched from 3300000 ms on.
						if(tempTimeDiff >= tokenRefreshPeriodForAAD){ // Update the new access token time.
							
							if(isDebugOn){	
								finalTimeBackup = new Date();
								debugStartTime = finalTimeBackup.getTime();
							}
							
							// A failed fetch returns "". The cleanup after both branches then
							// drops this name's cache entries.
							token = this.getAccessTokenForAAD(ARMUrl, resourceUrl);
							
							tokenTime = 0;
							
							ArrayList tempToken = null;

							if (token != null && token.trim().length() >0) 
								tempToken = getTokenVal(token);

							// Only a "token#~#limit" reply updates the period; a plain token
							// leaves the previous period in place.
							if(tempToken != null && tempToken.size() == 2) 
							{
								token = (String)tempToken.get(0);
								
								String timeLimit = (String)tempToken.get(1);
								
								try
								{
									// The limit is taken as milliseconds and cut by 5 minutes so
									// the token is renewed early; for example, 3600000 becomes
									// 3300000. A non-numeric limit throws before assignment and is
									// ignored.
									tokenRefreshPeriodForAAD = Long.parseLong(timeLimit);
									tokenRefreshPeriodForAAD = tokenRefreshPeriodForAAD - 5*60*1000;
									
								}catch(Exception ex){}
							}
							
							if(AzureAccessTokenHashForAAD == null)  //check for null
								AzureAccessTokenHashForAAD = new Hashtable();
							
							if(tokenTimeHashForAAD == null)
								tokenTimeHashForAAD = new Hashtable();
							
							// Token and timestamp are written together, and only for a non-empty
							// token. currentTime was taken before the fetch, so a token's age
							// counts from the request.
							if(token != null && token.length() >0){
							
								AzureAccessTokenHashForAAD.put(this.reportingName,token);
								
								tokenTimeHashForAAD.put(this.reportingName,new Long(currentTime));
							}
						}
						else{//reuse the cached access token
							
							token = (String)AzureAccessTokenHashForAAD.get(this.reportingName);
						}
					}
					else{
						
						currentTime = System.currentTimeMillis();
						
						if(isDebugOn){	
							finalTimeBackup = new Date();
							debugStartTime = finalTimeBackup.getTime();
						}

						
						// With no timestamp for this name, a fetch runs only if no token is cached
						// either; a cached token without a timestamp is reused as it is.
						if(!(AzureAccessTokenHashForAAD.containsKey(this.reportingName))){
						
							token = this.getAccessTokenForAAD(ARMUrl, resourceUrl);
							
							tokenTime = 0;
							
							ArrayList tempToken = null;
							
							if (token != null && token.trim().length() >0) 
								tempToken = getTokenVal(token);
								
							if(tempToken != null && tempToken.size() == 2) 
							{
								token = (String)tempToken.get(0);
								
								String timeLimit = (String)tempToken.get(1);
								
								try
								{
									tokenRefreshPeriodForAAD = Long.parseLong(timeLimit);
									tokenRefreshPeriodForAAD = tokenRefreshPeriodForAAD - 5*60*1000;
									
								}catch(Exception ex){}								
							}							
							if(AzureAccessTokenHashForAAD == null)  //check for null
							AzureAccessTokenHashForAAD = new Hashtable();
								
							if(tokenTimeHashForAAD == null)
								tokenTimeHashForAAD = new Hashtable();
							
							if(token != null && token.length() >0){
								
								AzureAccessTokenHashForAAD.put(this.reportingName,token);
								
								tokenTimeHashForAAD.put(this.reportingName,new Long(currentTime));
							}
						}
						else{//reuse the cached access token
							
							token = (String)AzureAccessTokenHashForAAD.get(this.reportingName);
						}
					}
					
					// An empty result removes both entries, so the next call fetches again and the
					// request methods return null meanwhile.
					if(token == null || token.trim().length() == 0){
						
						if(AzureAccessTokenHashForAAD != null && AzureAccessTokenHashForAAD.containsKey(this.reportingName)){
							
							AzureAccessTokenHashForAAD.remove(this.reportingName);
						}
						
						if(tokenTimeHashForAAD!= null && tokenTimeHashForAAD.containsKey(this.reportingName)){
							
							tokenTimeHashForAAD.remove(this.reportingName);
						}
					}
					
					if(isDebugOn){
						
						Date date1 = new Date();
						debugEndTime = date1.getTime();
						
						// Slow-fetch logging applies only when a fetch ran under debug and took
						// more than 60 seconds.
						if(debugStartTime>0){
						
							diffSeconds = (debugEndTime-debugStartTime) / 1000;
							
							if(diffSeconds > 60 && isDebugOn)
								logToAzureErrorFile("Info",(this.reportingName+"["+this.entity+ "]"),"[getAuthendicationForIntuneGraph] Getting access token from Azure active directory, startTime --->"+finalTimeBackup+", endTime--->"+date1+", time taken to respond --->"+diffSeconds+" seconds");
						}
					}

				}
			}
			catch(Exception ex){
				// Errors are logged and swallowed; callers notice them only through a missing
				// cache entry.
				String errMsg = EgInstallInfo.getStackTraceAsString(ex);
				this.logToErrorFile("ERROR","AzureIntuneTestBase",errMsg);
				
			}

	}
	
	/**
	 * Splits "token#~#limit" into [token, limit]; for example, "abc#~#3600000" gives ["abc",
	 * "3600000"]. It returns [token] when the marker is absent or at index 0, and an empty list
	 * for blank input.
	 */
	private ArrayList getTokenVal(String token)
	{
		ArrayList tempToken = new ArrayList();

		try{

			if(token!=null && token.trim().length() > 0)
			{
				token = token.trim();

				int x = token.indexOf("#~#");

				if(x>0)
				{
					String tokenkey = token.substring(0,x);
					String tokenTime = token.substring(x+3);
					tempToken.add(tokenkey);
					tempToken.add(tokenTime);
				}
				else
					tempToken.add(token);
			}
		}catch(Exception ex){}

		return tempToken;
	}
	
	
	/**
	 * Runs the token helper class in a separate JVM from the agent's bundled runtime. It returns
	 * the text after "AccessToken:" in the helper's output, or "" when no such line appears or
	 * anything fails.
	 */
	protected String getAccessTokenForAAD(String ARMUrl, String resourceUrl) {
		
		String token = "";
		/*
		 * Runs GetAccessTokenForAAD in a separate JVM. Lines of its error output
		 * are logged, and the token is taken from the output line
		 * starting with "AccessToken:".
		 */

		try{
			
			String cmd = "";
			String osName = System.getProperty("os.name");
			
			// The default classpath uses ';' separators inside quotes, the Windows form; it is
			// replaced below when os.name is "linux".
			cmd = " -cp \""
					+ EgInstallInfo.getInstallDir()+ "/lib/eg_agent.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/eg_helper.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/eg_util.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/commons-codec.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/commons-httpclient.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/commons-httpcore.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/commons-logging.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/mail.jar;"+ EgInstallInfo.getInstallDir()+ "/lib/gson.jar;"+EgInstallInfo.getInstallDir()+"/agent/lib/json-smart.jar;"+EgInstallInfo.getInstallDir()+"/agent/lib/slf4j-api.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/Azure/adal4j.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/Azure/commons-lang.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/Azure/oauth2-oidc-sdk.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/Azure/content-type.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/Azure/nimbus-jose-jwt.jar;"
					+ EgInstallInfo.getInstallDir()+ "/lib/Azure/msal4j.jar\"";
		
			/* Add msal4j and dependent jar's to the java classpath */
			
			
			if(osName.equalsIgnoreCase("linux")){
				
				// Only an os.name equal to "linux", in any case, gets this ':'-separated, unquoted
				// classpath.
				cmd = " -cp " + EgInstallInfo.getInstallDir()+ "/lib/eg_agent.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/eg_helper.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/eg_util.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/commons-codec.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/commons-httpclient.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/commons-httpcore.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/commons-logging.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/mail.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/Azure/adal4j.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/Azure/commons-lang.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/Azure/nimbus-jose-jwt.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/Azure/oauth2-oidc-sdk.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/Azure/content-type.jar:"
						+ EgInstallInfo.getInstallDir()+ "/lib/Azure/msal4j.jar";
				// Add msal4j and dependent jar's to the java classpath
			}
			
			
			
			String javaVersion = System.getProperty("java.version");
			String JVM_ARGS = "";
			
			// java.version is compared as a string. "11.0.2" sorts after "10.0" and takes the
			// first branch, while "1.8.0_292" sorts before "10.0" but after "1.7" and takes the
			// second.
			if(javaVersion.compareTo("10.0") > 0) {
				JVM_ARGS = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash"; //JVM ARGS TO  DISABLE CRASH LOG 
				if(osName != null && osName.toLowerCase().indexOf("win")>=0) //In windows /dev/null is not available
					JVM_ARGS = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";	
			}
			else if(javaVersion.compareTo("1.7") > 0)
				JVM_ARGS = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash"; //JVM ARGS TO  DISABLE CRASH LOG 
			
			// The child runs on the agent's bundled jre, not on whatever java is on the PATH.
			String rootCmd = EgInstallInfo.getInstallDir()+ "/jre/bin/java ";
		    String command = "";
			
			// The client secret and the proxy password go on the child's standard input, one a
			// line, so that no process list shows them.
			String secrets = this.client_pwd + "\n";
			if(isProxyEnabled)
			{
				
					// The helper reads its arguments in this order: tenant, client, authority and
					// resource, then proxy host, port and user when a proxy is set.
					command = rootCmd + JVM_ARGS + cmd + " GetAccessTokenForAAD  "
							+ this.tenant_id + " " + this.client_id + " "
							+ ARMUrl + " " + resourceUrl + " "
							+ strProxyHost + " " + strProxyPort + " "
							+ strProxyUser;
					// The proxy password becomes the second stdin line, after the client secret.
					secrets += strProxyPass + "\n";
					
			}
			else
					command = rootCmd + JVM_ARGS + cmd + " GetAccessTokenForAAD  " + this.tenant_id
							+ " " + this.client_id + " "
							+ ARMUrl +" " + resourceUrl;

			
			// The result is read as a pair: element 0 holds standard output lines and element 1
			// error output lines. Fewer than two elements leave the token empty.
			ArrayList resultErrorOut = EgUtilities.createInstance().getExecOutputLines(command, 0, "GetAccessTokenForAAD", false, secrets);
			
			if(resultErrorOut != null && resultErrorOut.size() >= 2){
				
				ArrayList output = (ArrayList) resultErrorOut.get(0);
				
				ArrayList errOut = (ArrayList) resultErrorOut.get(1);
				
				
				if(errOut != null && errOut.size() > 0){

					int errSize = errOut.size();
					
					for(int k=0;k<errSize;k++){
						
						String tempLine = (String)errOut.get(k);
						
						if(tempLine == null || tempLine.trim().length() == 0){
							continue;
						}
						
						tempLine = tempLine.trim();
						
						int x1=-1,x2=-1;
						
						// Lines containing either of these two texts are skipped; every other
						// non-blank error line is logged.
						String msg1 = "SLF4J:";
						String msg2 = "Instance discovery was successful";
						
						x1 = tempLine.indexOf(msg1);
						x2 = tempLine.indexOf(msg2);
											
						if(x1 > -1 || x2 > -1)
							continue;
						
						this.logToErrorFile("ERROR",("[AzureIntuneTestBase getAccessTokenForAAD]"),tempLine);
					}
				}
				
				// Lines carrying "AccessToken error message:" are logged, and the first
				// "AccessToken:" line ends the scan.
				int outSize = output.size();
				
				for(int j=0;j<outSize;j++){
					
					String tempLine = (String)output.get(j);
					
					if(tempLine!=null && tempLine.length() != 0){

						tempLine = tempLine.trim();
						
						if(tempLine.startsWith("AccessToken error message:")){
							this.logToErrorFile("ERROR", "[AzureIntuneTestBase GetAccessTokenForAAD]", tempLine.substring((tempLine.indexOf(":")+1)));
						}
						else if(tempLine.startsWith("AccessToken:")){
							// Keeps everything after the first colon. For example,
							// "AccessToken:abc#~#3600000" gives "abc#~#3600000", which getTokenVal
							// later splits.
							token = tempLine.substring((tempLine.indexOf(":")+1));
							break;
						}
					}
				}
			}
		
		
		}catch(Exception ex){
			// On failure a stack trace is printed and the empty token is returned.
			ex.printStackTrace();
		}
		
		return token;
	}
	
	
	/* Posts cmd as the request body to the Graph API path queryStr.
	 * Returns null when no access token is cached; the request is tried
	 * once more on read or connect timeouts.
	 */
	public String connectHttpClientAndExecuteCmdForAADPost(String queryStr,String cmd){
		
		String temp = "";
		String token = null;

		// Relative path prefix. A queryStr of "users" becomes "/beta/users" before encoding.
		String graphVersionDetail = "/"+graphVersion+"/";
		
		CloseableHttpClient httpclient = null;

		HttpPost get = null;
		
		CloseableHttpResponse response = null;
		
		String cmdNew = "";
		
		String modQueryStr = "";
		
		Date date1 = null;
		
		long debugStartTime = 0;
		
		// At most two attempts. Any response ends the loop, and only the two recognized timeout
		// messages let the second attempt run.
		for(int i=0; i<2;i++)
		{
			
			try
			{
				
				// Reads the cache without the per-name lock. If getAuthendicationForIntuneGraph
				// has stored no token, null is returned at once, before any client is built.
				if(AzureAccessTokenHashForAAD != null && AzureAccessTokenHashForAAD.containsKey(this.reportingName))
				
					token = (String)AzureAccessTokenHashForAAD.get(this.reportingName);
						
				if(token == null || token.length() == 0)
				
					return null;
				
		        modQueryStr = queryStr;

		        cmdNew = graphVersionDetail+modQueryStr;
		        
		        // Percent-encodes the table's characters; for example, "users?$filter=a b" becomes
		        // "users?$filter=a%20b".
		        cmdNew = this.validateURL(cmdNew);
		        
				// A new client is built on every attempt and closed in finally, so no connection
				// is reused across calls.
				if (isProxyEnabled) {
					
					SSLContextBuilder builder = new SSLContextBuilder();

					X509HostnameVerifier hostnameVerifier = (X509HostnameVerifier)SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

					// Restricted to TLSv1.2. The proxy client gets its timeouts and proxy through
					// the request config rather than through client defaults.
					SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(builder.build(),new String[] { "TLSv1.2" },null, hostnameVerifier);

					CredentialsProvider credsProvider = new BasicCredentialsProvider();
					// Proxy credentials apply only to the configured proxy host and port.
					credsProvider.setCredentials(new AuthScope(strProxyHost,Integer.parseInt(strProxyPort)),new UsernamePasswordCredentials(strProxyUser, strProxyPass));

					httpclient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).setSSLSocketFactory(sslConnectionSocketFactory).build();	
					
				    HttpHost proxyHost = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));

					RequestConfig params = RequestConfig.custom().setCookieSpec("easy").
							setConnectTimeout(AzureAPITimeOut*1000) 
							.setConnectionRequestTimeout(AzureAPITimeOut*1000)
							.setSocketTimeout(AzureAPITimeOut*1000).setProxy(proxyHost) 
							.build();

					get = new HttpPost(cmdNew);

					get.setConfig(params);
				}
				else
				{
					HttpClientBuilder b = HttpClientBuilder.create();
					
					// SSL context using the default trust store.
					SSLContext sslContext = new SSLContextBuilder().build();
					
					b.setSslcontext(sslContext);

					X509HostnameVerifier hostnameVerifier =(X509HostnameVerifier)SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

					// create an SSL Socket Factory and a Registry to register it.
					SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext,new String[] { "TLSv1.2" },null, hostnameVerifier);

					// Registers both schemes, so the pooled connection manager opens the https
					// target through the TLSv1.2 factory.
					Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", sslConnectionSocketFactory).build();

					// now, we create connection-manager using our Registry.
					//      -- allows for https schemes in URIs, to use a customized SSLConnectionSocketFactory instance.
					PoolingHttpClientConnectionManager clientcon = new PoolingHttpClientConnectionManager(socketFactoryRegistry);

					b.setConnectionManager(clientcon);
					
					httpclient = b.setDefaultRequestConfig(RequestConfig.custom()
							.setCookieSpec("easy").setConnectTimeout(AzureAPITimeOut*1000)
							.setConnectionRequestTimeout(AzureAPITimeOut*1000)
							.setSocketTimeout(AzureAPITimeOut*1000)
							.build()).build();

					get =  new HttpPost(cmdNew);
				}
				
				// The request holds only a path, so the target host, port 443 and https come from
				// here.
				HttpHost http = new HttpHost(this.graphTargetIp, this.sslPort, this.sslProtocol);
				
				// CmdExecDebugOn is true, so start times are recorded on every call; the log
				// itself still needs isDebugOn.
				if(CmdExecDebugOn){
					
					date1 = new Date();
					debugStartTime = date1.getTime();
				}
	
				get.setHeader("Authorization",("Bearer " + token));
				
				get.setHeader("Content-Type", "application/json");
				
				// cmd becomes the request body unchanged.
				StringEntity bodyParams = new StringEntity(cmd,ContentType.APPLICATION_FORM_URLENCODED);

				get.setEntity(bodyParams);
				
				// Graph expects the ConsistencyLevel: eventual header on $count requests, so it is
				// added when the path contains /$count.
				if(cmdNew.indexOf("/$count") > -1){
					
					get.setHeader("consistencylevel", "eventual");
				}
				
				
				response =  httpclient.execute(http, get);
				
				if(CmdExecDebugOn){
					
					long currentTime = 0;
	
					long diffSeconds1 = 0;
					
					Date date2 = new Date();
					
					currentTime = date2.getTime();
					
					diffSeconds1 = (currentTime-debugStartTime)/1000;
					
					// Responses slower than 60 seconds are logged to the Azure log, but only under
					// debug.
					if(diffSeconds1 > this.responseTimeLimit && this.isDebugOn){
						
						this.logToAzureErrorFile("Info",(this.reportingName+"["+this.entity+ "]"),(" startTime --->"+date1+", endTime--->"+date2+", time taken to respond --->"+diffSeconds1+" seconds, command --->"+cmdNew));
					}
				}	
	
				HttpEntity entity1 = response.getEntity();
	
				if (entity1 != null) 
				{
					// The body is read before the status is checked, so error responses are logged
					// with their text.
					temp = EntityUtils.toString(entity1);
	
					if(temp==null || temp.trim().length()==0)
					{
						if(this.isDebugOn)
							logToAzureErrorFile("Error",(this.reportingName+" ["+this.entity+"] "),(" HttpClient command output is null or empty. So return! for the command =>"+queryStr));
	
						temp = "";
					}
				}
	
				int responseCode = response.getStatusLine().getStatusCode();
	
				// A 429 means throttled. The method waits 60 seconds and repeats the whole call
				// recursively, keeping that call's result; each further 429 repeats the wait.
				if(responseCode == 429)
				{
					Thread.sleep(60000);
	
					temp = this.connectHttpClientAndExecuteCmdForAADPost(queryStr, cmd);
				}
				else if(responseCode!=200)
				{
					String msg = (" HttpClient command output is null or empty. So return! for the command =>"+cmdNew+", temp -->"+temp+", responseCode -->"+responseCode);
	
					logToAzureErrorFile("Error"," ["+this.entity+"] ",msg);
	
					temp = "";
				}
		        
				// Any completed request ends the retry loop, whatever its status.
				break;
				
			}
			catch(Exception ex)
			{
	
				String msg = EgInstallInfo.getStackTraceAsString(ex);
				
				// The read-timeout and connect messages are matched against the stack-trace text.
				// For these the loop runs a second attempt; a second such failure ends the loop
				// with temp as it stands, normally "".
				if(msg.indexOf("java.net.SocketTimeoutException: Read timed out")>=0)
				{
					this.logToErrorFile("Error",(this.reportingName+"["+this.entity+"]["+"connectHttpClientAndExecuteCmdForAADPost]"),("Created socket timeout exception. So try to execute one more time"));
				}
				else if(msg.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443")>=0)
				{
					this.logToErrorFile("Error",(this.reportingName+"["+this.entity+"]["+"connectHttpClientAndExecuteCmdForAADPost]"),("Connection timed out exception to management.azure.com. So try to execute one more time"));
				}
				else
				{
					
					Date date2 = new Date();
					
					this.logToErrorFile("Error",(this.reportingName+"["+this.entity+"]["+"connectHttpClientAndExecuteCmdForAADPost]"),(" start time =>"+date1+" and end time =>"+date2+" command =>"+cmdNew+" and error message =>"+msg));
	
					// Any other error stops at once, without a retry.
					break;
				}
				
			}
			finally{

				// Response and client are closed after every attempt, including one that returns
				// early.
				try{
					if(response != null) {response.close();}
				}catch(Exception ex){}

				try{
					if(httpclient != null) {httpclient.close();}
				}catch(Exception ex){}
			}	
		}

		return temp;
		
	}
	
	
	
	/* Executes a GET against the Graph API path queryStr.
	 * Returns null when no access token is cached; the request is tried
	 * once more on read or connect timeouts.
	 */
	public String connectHttpClientAndExecuteCmdForAAD(String queryStr){
		
		String temp = "";
		String token = null;

		// Same path rule as the POST method: "/beta/" plus queryStr, then percent-encoded.
		String graphVersionDetail = "/"+graphVersion+"/";
		
		CloseableHttpClient httpclient = null;

		HttpGet get = null;
		
		CloseableHttpResponse response = null;
		
		String cmd = "";
		
		String modQueryStr = "";
		
		Date date1 = null;
		
		long debugStartTime = 0;
	
		// Same two-attempt rule: a response ends the loop, a recognized timeout allows one retry,
		// and other errors stop.
		for(int i=0; i<2;i++)
		{
			
			try
			{

				// Returns null before building a client when no token is cached for this
				// reportingName.
				if(AzureAccessTokenHashForAAD != null && AzureAccessTokenHashForAAD.containsKey(this.reportingName))
					token = (String)AzureAccessTokenHashForAAD.get(this.reportingName);
		
		        if(token == null || token.length() == 0)
		            return null;
		        
		        modQueryStr = queryStr;
		        
		        cmd = graphVersionDetail+modQueryStr;
		        
		        cmd = this.validateURL(cmd);
	
		        // Client construction matches the POST method, with timeouts of AzureAPITimeOut
		        // seconds (100000 ms by default).
		        if (isProxyEnabled) 
		        {
		        	
					SSLContextBuilder builder = new SSLContextBuilder();
		
					X509HostnameVerifier hostnameVerifier = (X509HostnameVerifier)SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
					SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(builder.build(),new String[] { "TLSv1.2" },null, hostnameVerifier);
					CredentialsProvider credsProvider = new BasicCredentialsProvider();
		
					credsProvider.setCredentials(new AuthScope(strProxyHost,Integer.parseInt(strProxyPort)),new UsernamePasswordCredentials(strProxyUser, strProxyPass));
					httpclient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).setSSLSocketFactory(sslConnectionSocketFactory).build();	
					HttpHost proxyHost = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));
					RequestConfig params = RequestConfig.custom().setCookieSpec("easy").
											setConnectTimeout(AzureAPITimeOut*1000) 
											.setConnectionRequestTimeout(AzureAPITimeOut*1000)
											.setSocketTimeout(AzureAPITimeOut*1000).setProxy(proxyHost) 
											.build();
		
					get = new HttpGet(cmd);
					get.setConfig(params);
				}
				else
				{
		        
					HttpClientBuilder b = HttpClientBuilder.create();
		
					// SSL context using the default trust store.
					SSLContext sslContext = new SSLContextBuilder().build();
		
					b.setSslcontext(sslContext);
		
					X509HostnameVerifier hostnameVerifier =(X509HostnameVerifier)SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		
					// create an SSL Socket Factory and a Registry to register it.
					SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext,new String[] { "TLSv1.2" },null, hostnameVerifier);
		
					Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", sslConnectionSocketFactory).build();
		
					// now, we create connection-manager using our Registry.
					//      -- allows for https schemes in URIs, to use a customized SSLConnectionSocketFactory instance.
					PoolingHttpClientConnectionManager clientcon = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
					b.setConnectionManager(clientcon);
					httpclient = b.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec("easy")
									                       .setConnectTimeout(AzureAPITimeOut*1000)
									                       .setConnectionRequestTimeout(AzureAPITimeOut*1000)
									                       .setSocketTimeout(AzureAPITimeOut*1000)
					                                       .build()).build();
					get =  new HttpGet(cmd);
		        }
				
				HttpHost http = new HttpHost(this.graphTargetIp, this.sslPort, this.sslProtocol);
				
				if(CmdExecDebugOn){
					
					date1 = new Date();
					debugStartTime = date1.getTime();
				}
	
				get.setHeader("Authorization",("Bearer " + token));
	        
				get.setHeader("Content-Type", "application/json");
				
				// Adds the eventual-consistency header only for paths containing /$count.
				if(cmd.indexOf("/$count") > -1){
					
					get.setHeader("consistencylevel", "eventual");
				}
	        
				response =  httpclient.execute(http, get);
				
				if(CmdExecDebugOn){
					
					long currentTime = 0;
	
					long diffSeconds1 = 0;
					
					Date date2 = new Date();
					
					currentTime = date2.getTime();
					
					diffSeconds1 = (currentTime-debugStartTime)/1000;
					
					if(diffSeconds1 > this.responseTimeLimit && this.isDebugOn){
						
						this.logToAzureErrorFile("Info",(this.reportingName+"["+this.entity+ "]"),(" startTime --->"+date1+", endTime--->"+date2+", time taken to respond --->"+diffSeconds1+" seconds, command --->"+cmd));
					}
				}	
	
				HttpEntity entity1 = response.getEntity();
	
				if (entity1 != null) 
				{
					temp = EntityUtils.toString(entity1);
	
					if(temp==null || temp.trim().length()==0)
					{
						if(this.isDebugOn)
							logToAzureErrorFile("Error",(this.reportingName+" ["+this.entity+"] "),(" HttpClient command output is null or empty. So return! for the command =>"+queryStr));
	
						temp = "";
					}
				}
	
				int responseCode = response.getStatusLine().getStatusCode();
	
				// On 429 the method sleeps 60 seconds and calls itself with the original queryStr,
				// so the prefix and encoding are applied afresh.
				if(responseCode == 429)
				{
					Thread.sleep(60000);
	
					temp = this.connectHttpClientAndExecuteCmdForAAD(queryStr);
				}
				else if(responseCode!=200)
				{
					// Status and body go to the Azure log, and the caller gets "".
					String msg = (" HttpClient command output is null or empty. So return! for the command =>"+cmd+", temp -->"+temp+", responseCode -->"+responseCode);
	
					logToAzureErrorFile("Error"," ["+this.entity+"] ",msg);
	
					temp = "";
				}
		        
				break;
				
			}
			catch(Exception ex)
			{
	
				String msg = EgInstallInfo.getStackTraceAsString(ex);
				
				if(msg.indexOf("java.net.SocketTimeoutException: Read timed out")>=0)
				{
					this.logToErrorFile("Error",(this.reportingName+"["+this.entity+"]["+"connectHttpClientAndExecuteCmdForAAD]"),("Created socket timeout exception. So try to execute one more time"));
				}
				else if(msg.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443")>=0)
				{
					this.logToErrorFile("Error",(this.reportingName+"["+this.entity+"]["+"connectHttpClientAndExecuteCmdForAAD]"),("Connection timed out exception to management.azure.com. So try to execute one more time"));
				}
				else
				{
					
					Date date2 = new Date();
					
					this.logToErrorFile("Error",(this.reportingName+"["+this.entity+"]["+"connectHttpClientAndExecuteCmdForAAD]"),(" start time =>"+date1+" and end time =>"+date2+" command =>"+cmd+"  and erro message =>"+msg));
	
					break;
				}
			}
			finally
			{

				// Closed per attempt, as in the POST method.
				try
				{
					if(response != null) {response.close();}
				}
				catch(Exception ex){}

				try
				{
					if(httpclient != null) {httpclient.close();}
				}
				catch(Exception ex){}
			}	
		}

		return temp;
		
	}
	
	
	
	/**
	 * Adds to values the entries of the pages that the response's "@odata.nextLink"s lead to,
	 * one page after another.
	 */
	protected void addNextPagesForAAD(JsonObject response, JsonArray values)
	{
		// Starts from the given page but adds none of its entries; only the pages after it are
		// appended to values.
		JsonObject page = response;
		while(page != null && page.has("@odata.nextLink"))
		{
			// The toString form of a JSON string keeps its quotes, so every double quote is
			// removed before the link is requested.
			String OutStr_next = executeNextLinkCmdForAAD(replace(((page.get("@odata.nextLink")).toString()), "\"", ""));
			// A null or empty response ends paging, as does a reply that does not parse to an
			// object or a page without @odata.nextLink.
			page = (OutStr_next == null || OutStr_next.length() == 0) ? null : getParsedJsonObject(OutStr_next);
			// A page without "value" adds nothing, but its own next link still continues the loop.
			if(page != null && page.has("value"))
				values.addAll((JsonArray) page.get("value"));
		}
	}

	/** Executes a GET against a full next-link URL returned by the Graph API.
	 * Returns null when no access token is cached.
	 */
	public String executeNextLinkCmdForAAD(String nextLinkUrl){

    String temp = "";
	
	String token = null;
	
	CloseableHttpClient httpclient = null;
	HttpGet get=null;
	CloseableHttpResponse response = null;
	String cmd = "";
	
	Date date1 = null;
	
	long debugStartTime = 0;
	
	// Same two-attempt rule as the other request methods.
	for(int i=0; i<2;i++)
	{
		try
		{
	
			// Returns null when no token is cached for this reportingName.
			if(AzureAccessTokenHashForAAD != null && AzureAccessTokenHashForAAD.containsKey(this.reportingName))
				token = (String)AzureAccessTokenHashForAAD.get(this.reportingName);
			
	        if(token == null || token.length() == 0)
	        return null;
	
			// The link is used whole, without the /beta/ prefix the other methods add.
			cmd = nextLinkUrl;
			
			// Encoding here is idempotent: "%20" and the other codes contain no table character,
			// so re-encoding an already encoded link changes nothing.
			cmd = this.validateURL(cmd);
	
	        if (isProxyEnabled) 
	        {
	        	
				SSLContextBuilder builder = new SSLContextBuilder();
	
				X509HostnameVerifier hostnameVerifier = (X509HostnameVerifier)SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
				SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(builder.build(),new String[] { "TLSv1.2" },null, hostnameVerifier);
				CredentialsProvider credsProvider = new BasicCredentialsProvider();
	
				credsProvider.setCredentials(new AuthScope(strProxyHost,Integer.parseInt(strProxyPort)),new UsernamePasswordCredentials(strProxyUser, strProxyPass));
				httpclient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).setSSLSocketFactory(sslConnectionSocketFactory).build();	
				HttpHost proxyHost = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));
				RequestConfig params = RequestConfig.custom().setCookieSpec("easy").
										setConnectTimeout(AzureAPITimeOut*1000) 
										
										.setConnectionRequestTimeout(AzureAPITimeOut*1000)
										.setSocketTimeout(AzureAPITimeOut*1000).setProxy(proxyHost) 
										.build();
	
				get = new HttpGet(cmd);
				get.setConfig(params);
			}
			else
			{
	        
				HttpClientBuilder b = HttpClientBuilder.create();
	
				// SSL context using the default trust store.
				SSLContext sslContext = new SSLContextBuilder().build();
	
				b.setSslcontext(sslContext);
	
				X509HostnameVerifier hostnameVerifier =(X509HostnameVerifier)SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
	
				// create an SSL Socket Factory and a Registry to register it.
				SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext,new String[] { "TLSv1.2" },null, hostnameVerifier);
	
				Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", sslConnectionSocketFactory).build();
	
				// now, we create connection-manager using our Registry.
				//      -- allows for https schemes in URIs, to use a customized SSLConnectionSocketFactory instance.
				PoolingHttpClientConnectionManager clientcon = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
	
				b.setConnectionManager(clientcon);
				httpclient = b.setDefaultRequestConfig(RequestConfig.custom()
								                       .setCookieSpec("easy")
								                       .setConnectTimeout(AzureAPITimeOut*1000)
								                       .setConnectionRequestTimeout(AzureAPITimeOut*1000)
								                       .setSocketTimeout(AzureAPITimeOut*1000) 
								                       .build()).build();
				get =  new HttpGet(cmd);
				
		        
	        }
			
			HttpHost http = new HttpHost(this.graphTargetIp, this.sslPort, this.sslProtocol);
			
			if(CmdExecDebugOn){
				
				date1 = new Date();
				debugStartTime = date1.getTime();
			}
			
        
			get.setHeader("Authorization",("Bearer " + token));
			
			get.setHeader("Content-Type", "application/json");
	
			// No $count header is added here; the link is requested as given.
			response =  httpclient.execute(http, get);
			
			if(CmdExecDebugOn){
				
				long currentTime = 0;

				long diffSeconds1 = 0;
				
				Date date2 = new Date();
				
				currentTime = date2.getTime();
				
				diffSeconds1 = (currentTime-debugStartTime)/1000;
				
				if(diffSeconds1 > this.responseTimeLimit && this.isDebugOn){
					
					this.logToAzureErrorFile("Info",(this.reportingName+"["+this.entity+ "] [executeNextLinkCmdForAAD] "),(" startTime --->"+date1+", endTime--->"+date2+", time taken to respond --->"+diffSeconds1+" seconds, command --->"+cmd));
				}
			}	

			HttpEntity entity1 = response.getEntity();
	
			if (entity1 != null) 
			{
				temp = EntityUtils.toString(entity1);
	
				if(temp==null || temp.trim().length()==0)
				{
					if(this.isDebugOn)
						logToAzureErrorFile("Error",(this.reportingName+" ["+this.entity+"] "),(" HttpClient command output is null or empty. So return! for the command =>"+cmd));
	
					temp = "";
				}
			}
	
			int responseCode = response.getStatusLine().getStatusCode();
	
	
			if(responseCode == 429)
			{
				Thread.sleep(60000);
	
				// The retry passes the already encoded cmd, which validateURL leaves unchanged.
				temp = this.executeNextLinkCmdForAAD(cmd);
			}
			else if(responseCode!=200)
			{
				String msg = (" HttpClient command output is null or empty. So return! for the command =>"+cmd+", temp -->"+temp+", responseCode -->"+responseCode);
	
				logToAzureErrorFile("Error"," ["+this.entity+"] ",msg);
	
				temp = "";
			}
			
			// Any completed request ends the loop, whatever its status.
			break;
			
		}
		catch(Exception ex)
		{
	
			String msg = EgInstallInfo.getStackTraceAsString(ex);
	
			if(msg.indexOf("java.net.SocketTimeoutException: Read timed out")>=0)
			{
				this.logToErrorFile("Error",(this.reportingName+"["+this.entity+"]["+"executeNextLinkCmdForAAD]"),("Created socket timeout exception. So try to execute one more time"));
			}
			else if(msg.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443")>=0)
			{
				this.logToErrorFile("Error",(this.reportingName+"["+this.entity+"]["+"executeNextLinkCmdForAAD]"),("Connection timed out exception to management.azure.com. So try to execute one more time"));
			}
			else
			{
				
				Date date2 = new Date();
				
				this.logToErrorFile("Error",(this.reportingName+"["+this.entity+"]["+"executeNextLinkCmdForAAD]"),(" start time =>"+date1+" and end time =>"+date2+" command =>"+cmd+"  and error =>"+msg));
	
				// Errors other than the two recognized timeouts end the loop without a retry.
				break;
				
			}
		}
		finally
		{

			try
			{
				if(response != null) {response.close();}
			}
			catch(Exception ex){}

			try
			{
				if(httpclient != null) {httpclient.close();}
			}
			catch(Exception ex){}
		}	
	
	}

	return temp;
}
	
	
	/**
	 * Swaps each table character found in url for its code through the inherited
	 * findAndReplaceInfoString. A failure is logged, and the URL is returned as far as it was
	 * encoded.
	 */
	private String validateURL(String url){
		
		try{
			
			Enumeration<String> symbols = URL_percent_encoding.keys();
			
			while(symbols.hasMoreElements()){
				
				String keyVal = (String)symbols.nextElement();
				
				if(keyVal != null && url.indexOf(keyVal) > -1){
					
					String temp1 = (String)URL_percent_encoding.get(keyVal);
					
					url = findAndReplaceInfoString(url,keyVal,temp1);
				}
			}
		}
		catch(Exception ex){
			
			String errMsg = EgInstallInfo.getStackTraceAsString(ex);
			
			this.logToErrorFile("ERROR","AzureIntuneTestBase",errMsg);
		}
		
		return(url);
	}
	
	  /**
	   * Appends one "time level entity: msg" line to eGAzureIntuneErrorLog in the agent logs
	   * directory. It is synchronized on this instance, and a null msg writes nothing.
	   */
	  private synchronized void logToAzureErrorFile( String level, String entity, String msg )
	    {
		  	if( msg == null)
		  		return;
	        String time = dateInfo.egetDate( );
	        
	        PrintWriter errLog = null;
	        
	        try
	        {
	        	
                // mkdir creates only the last directory level.
                File dir = new File(fileDir);
                
                if(!dir.exists())
                	dir.mkdir();

                File fPtr = new File(errorLogFilePath);
                
                if( !fPtr.exists( ) )
                {
                    fPtr.createNewFile();
                }
                
                // Rollover keeps one backup: any old .1 file is deleted, and the current file is
                // renamed to it through EgInstallInfo.fileRename.
                if( fPtr.length() > errorFileSizeLimit )
                {
                    String fName = fileDir + "eGAzureIntuneErrorLog.1";
                    File errFile1 = new File(fName);
                    
                    if( errFile1.exists() )
                    	errFile1.delete();

                    EgInstallInfo.fileRename(fPtr,errFile1);
                }
                
                // Opened in append mode and closed after each line.
                FileWriter writer = new FileWriter(errorLogFilePath, true);
                errLog = new PrintWriter(writer);
                StringBuffer errMsg = new StringBuffer(time+" "+level + " "+entity + ": " + msg);
                errLog.println(new String(errMsg));
	        }
	        catch( Exception e )
	        {
	            // Failures reach only stderr, and the message itself is dropped.
	            System.err.println( "["+entity+"] Cannot open log file "+this.errorLogFilePath );
	        }
	        finally 
	        {
	            if( errLog != null )
	            {
	                try {errLog.close( );} catch ( Exception e ) {}
	            }
	        }
	    }
	
	
	/**
	 * This method splits input string into a list of tokens.
	 */
	public ArrayList myTokenizer( String str, String delimiter )
	{
		// Null or empty input gives an empty list, not a list holding one empty token.
		if(str==null || str.length()==0)			
			return new ArrayList();
		
		ArrayList tokens = new ArrayList();
		
		int index;
		int start=0;
		String token;
		
		try
		{
			index = str.indexOf( delimiter );
			
			// Each piece is trimmed, and empty pieces are kept: "a, b,,c" with "," gives ["a",
			// "b", "", "c"].
			while( index >= 0 )
			{
				token = str.substring( start, index );
				tokens.add( token.trim() );

				start = index + delimiter.length();
				index = str.indexOf( delimiter, start );
			}
			// Text after the last delimiter is always added, so a trailing delimiter yields a
			// final empty token.
			token = str.substring( start );
			tokens.add( token.trim() );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return tokens;
	}
	
	 /**
	  * Parses leniently and returns the object, or null when the text is not a JSON object or
	  * fails to parse. Parse errors go to the inherited error log.
	  */
	 public JsonObject getParsedJsonObject(String jsonInput)
	    {
	    	JsonObject jsonObject = null;
	    	
	    	JsonReader reader =null;
			try 
			{
				JsonParser parser = new JsonParser();
				reader = new JsonReader(new StringReader(jsonInput));
	            // Lenient mode accepts text that strict JSON rejects, such as unquoted names or
	            // single-quoted strings.
	            reader.setLenient(true);
				JsonElement element = parser.parse(reader);
				if (element != null && element.isJsonObject())
					jsonObject = element.getAsJsonObject();
			} 
			catch (Exception e) 
			{
				String EC_logLine = EgInstallInfo.getStackTraceAsString(e);
	    		logToErrorFile("ERROR",entity,EC_logLine);
			}
			finally 
			{
				try 
				{
					if (reader != null)
						reader.close();
				} catch (IOException e) 
				{
	
				}
			}
	    	return jsonObject;
	    }
	    
	    /**
	     * Same as getParsedJsonObject, but for a top-level array; an object or primitive gives
	     * null.
	     */
	    public JsonArray getParsedJsonArray(String jsonOutput)
	    {
	    	JsonArray jsonArray = null;
	    	JsonReader reader =null;
			try 
			{
				JsonParser parser = new JsonParser();
				reader = new JsonReader(new StringReader(jsonOutput));
	            reader.setLenient(true);
				JsonElement element = parser.parse(reader);
				if (element != null && element.isJsonArray())
					jsonArray = element.getAsJsonArray();
			} 
			catch (Exception e) 
			{
				String EC_logLine = EgInstallInfo.getStackTraceAsString(e);
	    		logToErrorFile("ERROR",entity,EC_logLine);
			}
			finally 
			{
				try 
				{
					if (reader != null)
						reader.close();
				} catch (IOException e) 
				{
	
				}
			}
	    	return jsonArray;
	    }
	    
	    /**
	     * Replaces each occurrence of pattern by cutting str at the match and appending the prefix
	     * plus replace. Example: replace("\"x\"", "\"", "") appends "" and then "x", and returns
	     * "x".
	     */
	    public static String replace( String str, String pattern, String replace)
		{
			String p = null;
			StringBuffer result = new StringBuffer();
			String matchstr = null;
	
			while (true) {
				matchstr = str;
				int s = matchstr.indexOf(pattern);
				if (s > -1) {
	
					String pp = matchstr
							.substring(0, matchstr.indexOf(pattern));
	
					p = pp + replace;
	
					result.append(p);
				} else {
	
					break;
				}
				p = null;
				str = matchstr.substring(matchstr.indexOf(pattern)
						+ pattern.length(), matchstr.length());
	
			}
			// The text after the last match is appended; with no match at all, this is the whole
			// of str.
			if (str.length() > 0)
				result.append(str);
	
			return result.toString();
	}

}
