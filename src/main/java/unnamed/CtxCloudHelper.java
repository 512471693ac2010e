/*
 * Polls a cloud workspace management API for one customer per instance. It gets an OAuth
 * client-credentials token, then sends authenticated GET requests and flattens the JSON replies
 * into Hashtables and ArrayLists of strings, Longs and Doubles. The client id and secret come from
 * a comma-separated file read in the constructor, and every reader method takes the token that
 * getAccessToken returns. Most readers first resolve a provider location suffix with
 * getProviderLocation and build regional host names from it; resource locations, edge servers and
 * their metrics are built on top of one another in that order. Static Hashtables keyed by customer
 * id hold tokens, locations, license data and metrics across instances, each paired with a
 * timestamp table that decides when to refresh. Failures are printed and turned into empty, null
 * or placeholder results rather than thrown.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.http.Consts;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.message.BasicNameValuePair;

/*
Helper for monitoring Citrix Cloud.
Fetches subscribed services, provider and resource locations, cloud connectors (edge servers), licenses and open tickets.
*/
public class CtxCloudHelper
{
	public static final String authenticateURL = "https://trust.citrixworkspacesapi.net"; 								//Url for cloud access Token
	public static final String coreURL = "https://core.citrixworkspacesapi.net"; 										//Url for Subscribed service list
	public static final String cwsURL = "https://cws.citrixworkspacesapi.net";											//Url for subscribed service resource providers, open tickets list

	/**
	 * Maps service codes, compared case-sensitively after their JSON quotes are removed, to
	 * display names. getSubscribedServices and the license readers look codes up here and fall
	 * back to the raw code when the lookup misses.
	 */
	public static Hashtable allServiceHash = new Hashtable();															//Cloud service code and name	

	/**
	 * Filled by getSubscribedServices with a Long day count, or -1 when the expiry text is not a
	 * number. The XDCSP and XDUD usage readers read it when their own reply has no expiry.
	 */
	public static Hashtable xenDesktopLicenseExpiryHash = new Hashtable();												//License Expiration Days left with customerid key
	/**
	 * Written only by getXenDesktopLicenseType when an entitled product matches, and read by
	 * getLicenseType and by getXenDesktopLicenseType's own cache check.
	 */
	public static Hashtable xenDesktopLicenseTypeHash = new Hashtable();												//XenDesktop License Type Hash
	/**
	 * Epoch milliseconds when xenDesktopLicenseTypeHash was last written for a customer. A
	 * non-blank entry younger than 12 hours is returned without a request.
	 */
	public static Hashtable xenDesktopLicenseTypeTimeHash = new Hashtable();												

	public static Hashtable providerLocationHash = new Hashtable();														//Provider location hash with customer id as key
	/**
	 * Epoch milliseconds of the last stored provider suffix per customer, compared against
	 * providerCachePeriod (5 × 60 × 1000 = 300,000 ms).
	 */
	public static Hashtable providerLocationTimeHash = new Hashtable();													
	private static final long providerCachePeriod = 5 * 60 * 1000;							 							//5 minutes refresh rate for provider location 	

	public static Hashtable resourceLocationHash = new Hashtable();														//Resource locations list with key as customerid																						
	/**
	 * Epoch milliseconds of the last stored resource location table per customer, compared against
	 * resourceCachePeriod (300,000 ms).
	 */
	public static Hashtable resourceLocationTimeHash = new Hashtable();													
	private static final long resourceCachePeriod = 5 * 60 * 1000;							 							//5 minutes refresh rate for resource locations

	public static Hashtable edgeServerIdHash = new Hashtable();									  					    //Edge Servers mapping with Id and Names with customer id key
	/**
	 * Stamped whenever the edge server id table is rebuilt. The table is reused while it is
	 * younger than edgeServerCachePeriod, which is 12 × 60 × 60 × 1000 = 43,200,000 ms.
	 */
	public static Hashtable edgeServerIdHashTimeHash = new Hashtable();													
	private static final long edgeServerCachePeriod = 12 * 60 * 60 * 1000;							 					//12 hours refresh rate for edge servers

	public static Hashtable cpuHash = new Hashtable();																	//CPU hash with customer id as key
	public static Hashtable memoryHash = new Hashtable();																//Memory hash with customer id as key
	public static Hashtable networkHash = new Hashtable();																//Network hash with customer id as key
	public static Hashtable diskHash = new Hashtable();																	//Disk hash with customer id as key
	/**
	 * Time of the last finished metrics pass per customer. getEdgeServerUsage skips the fetch
	 * while this is younger than resourceUsageCachePeriod (3 × 60 × 1000 = 180,000 ms).
	 */
	public static Hashtable resourceUsageHashTimeHash = new Hashtable();													
	private static final long resourceUsageCachePeriod = 3 * 60 * 1000;							 						//3 minutes refresh rate for resource usage

	/**
	 * Monitor held only while the constructor creates a per-customer lock object, so two instances
	 * for the same new customer cannot register two different locks in accessTokenSyncHash.
	 */
	public static String globalSync = new String("AccessTokenSyncGS");
	public static Hashtable accessTokenSyncHash = new Hashtable();														//Sync hash for access token request 
	/**
	 * The literal here is replaced in the constructor by the per-customer object from
	 * accessTokenSyncHash. getAccessToken synchronizes on it, so instances that share the object
	 * also share one token request at a time.
	 */
	public String accessTokenSync = new String("CtxCloudAccessTokenSync");

	public static Hashtable accessTokenHash = new Hashtable();															//Access token cache hash with key as customer id as key
	/**
	 * Holds the expires_in value in seconds, not a timestamp, and 0 when the token reply lacked
	 * that field.
	 */
	public static Hashtable accessTokenExpiryHash = new Hashtable();													//Access token key expire time
	/**
	 * Epoch milliseconds when the cached token was stored. Token age is measured from this value.
	 */
	public static Hashtable accessTokenLastRunHash = new Hashtable();													//Last updated time

	/**
	 * Stays null unless the client file yields a non-blank id and secret. In that case
	 * getAccessToken returns null without any request.
	 */
	private String customerId = null;																					//Customer Id 
	private String clientId = null;																						//Client Id
	private String clientSecret = null;																					//Client Secret
	/**
	 * Host for the token request only. The constructor always replaces this default with its
	 * argument, even when that argument is null.
	 */
	private String regionEndpoint = "api-us.cloud.com";																	//Cloud API endpoint host
	private RequestConfig requestConfig = null;																			//Request Configuration Object
	private static final int timeout = 30000;
	private HttpHost httpProxy = null;																					//Http proxy configuration
	/**
	 * Chooses whether getAccessToken and getJsonString build their HTTP client with httpProxy or
	 * with the default client.
	 */
	private boolean isProxy = false;
	private boolean isSSLProxy = false;																					//true for ssl proxy
	/**
	 * Static, so once it is set, later PKIX handshake failures in any instance for any customer
	 * skip the certificate step in getAccessToken.
	 */
	private static boolean isCertAddToCacerts = false;																	//sync to add cert

	//Static initialization for service Code and Name Hash
	static
	{
		// Keys are lower case exactly as the API codes are looked up. Hashtable lookups are
		// case-sensitive, so a code arriving in another case is shown under its raw code.
		allServiceHash.put("accesssecurity","Access Control");
		allServiceHash.put("aggregation","Aggregation");
		allServiceHash.put("applayering","App Layering");
		allServiceHash.put("browserservice","Secure Browser");
		allServiceHash.put("cas","Analytics");
		allServiceHash.put("daas","Managed Desktops");
		allServiceHash.put("itm","Intelligent Traffic Management");
		allServiceHash.put("itsm","ITSM Adapter");
		allServiceHash.put("licensing","License Usage Insights");
		allServiceHash.put("lifecyclemanagement","Smart Tools");
		allServiceHash.put("mas","Application Delivery Management");
		allServiceHash.put("microapps","Microapps");
		allServiceHash.put("netscalergateway","Gateway");
		allServiceHash.put("sdwanorchestrator","SD-WAN Orchestrator");
		allServiceHash.put("sharefile","Content Collaboration");
		allServiceHash.put("waf","Web App Firewall");
		allServiceHash.put("wem","Workspace Environment Management");
		allServiceHash.put("xendesktop","Virtual Apps and Desktops");
		allServiceHash.put("xenmobile","Endpoint Management");
		allServiceHash.put("office365","Office365");
	}

	/*
	Constructor to initialize sync hash and client information for a given client
	@param customerId String Citrix Cloud customer Id which uique string given in Citrix Cloud
	@param File path  String file path for secure client file which contain client Id and client secret
	@param reginEndpoint String local IP address or FQDN name for cloud access point
	@isProxy boolean proxy enabled or not
	@param proxyHost String proxy host
	@param proxyPort int  proxy port
	@param isSSLProxy boolean true when SSL proxy between this client machine and citrix cloud
	*/
	public CtxCloudHelper(String customerId, String filePath, String regionEndpoint, boolean isProxy, String proxyHost, int proxyPort, boolean isSSLProxy)
	{
		// Double-checked lookup. The unlocked read serves the usual case, and the second read
		// under globalSync keeps two racing constructors from storing two locks. new String makes
		// an object distinct from the caller's string and from any interned literal, so nothing
		// outside this map locks on it by accident.
		accessTokenSync = (String)(accessTokenSyncHash.get(customerId));
		if (accessTokenSync == null)
		{
			synchronized (globalSync)
			{
				accessTokenSync = (String)(accessTokenSyncHash.get(customerId));
				if (accessTokenSync == null)
				{
					accessTokenSync = new String(customerId);
					accessTokenSyncHash.put(customerId, accessTokenSync);
				}
			}
		}

		// Must run before any token request: it sets customerId, clientId and clientSecret
		// together, and leaves all three null when the file is absent or has no usable row.
		setClientInfo(customerId, filePath);

		// Timeouts are in milliseconds and cover waiting for a pooled connection, connecting and
		// reading. The same config is attached to the token POST and to every GET in
		// getJsonString; the clients themselves are built without it.
		requestConfig = RequestConfig.custom().setConnectionRequestTimeout(timeout).setConnectTimeout(timeout).setSocketTimeout(timeout).build();

		// isSSLProxy and httpProxy are only overwritten when isProxy is true; otherwise
		// getJsonString uses a client without a proxy.
		this.regionEndpoint = regionEndpoint;
		if (isProxy)
		{
			this.isProxy = isProxy;
			this.isSSLProxy = isSSLProxy;
			httpProxy = new HttpHost(proxyHost, proxyPort);
		}
	}

	/*
	Method to read secure client file to get client secet
	@param customerId String customer company id
	@param secure client file path
	*/
	private void setClientInfo(String customerId, String filePath)
	{
		// Reads the client file as comma-separated text. Line one is a header. Each later line
		// with at least three fields overwrites the values from the line before, so the last such
		// line wins. StringTokenizer drops empty fields, so a row a,,b,c yields a, b and c as the
		// three values.
		String customerId1 = null;
		String clientId1 = null;
		String clientSecret1 = null;
		int lineNo = 0;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		File clientFile = new File(filePath);
		// A missing path or a directory skips parsing entirely and leaves the credentials null.
		if (clientFile != null && clientFile.exists() && clientFile.isFile())
		{  
			try 
			{
				fileReader = new FileReader(filePath);
				bufferedReader = new BufferedReader(fileReader);
				String strLine = null;
				while ((strLine = bufferedReader.readLine()) != null)   
				{
					// lineNo counts every physical line, blank ones included, so only the very
					// first line is treated as the header.
					if (lineNo++ == 0) //skip header line
					{
						continue;
					}
					strLine = strLine.trim();			
					StringTokenizer st = new StringTokenizer(strLine, ",");
					if (st.countTokens() >= 3)
					{
						customerId1 = st.nextToken();
						clientId1 = st.nextToken();
						clientSecret1 = st.nextToken();

						// Quotes are removed only when a field both starts and ends with one: a
						// field quoted on both sides loses both quotes, while a field quoted on
						// one side keeps its quote.
						if (customerId1.startsWith("\"") && customerId1.endsWith("\""))
						{
							customerId1 = customerId1.substring(1, customerId1.length()-1);
						}
						if (clientId1.startsWith("\"") && clientId1.endsWith("\""))
						{
							clientId1 = clientId1.substring(1, clientId1.length()-1);
						}
						if (clientSecret1.startsWith("\"") && clientSecret1.endsWith("\""))
						{
							clientSecret1 = clientSecret1.substring(1, clientSecret1.length()-1);
						}	
					}
				}
			}
			catch (Exception e) 
			{
			}
			finally
			{
				try
				{
					if (bufferedReader != null)
					{
						bufferedReader.close();
					}
					if (fileReader != null)
					{
						fileReader.close();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		// Credentials are stored only when both the id and the secret are non-blank. The stored
		// customer id is the constructor argument, not the file's first column.
		if (clientId1 != null && clientId1.trim().length() > 0 && clientSecret1 != null && clientSecret1.trim().length() > 0)
		{
			this.customerId = customerId;
			this.clientId = clientId1;
			this.clientSecret = clientSecret1;
		}
	}

	/*
	Create an Http client which follows redirects
	@return CloseableHttpClient  a Http client object
	*/	
	private CloseableHttpClient createHttpClient()
	{
		// LaxRedirectStrategy follows redirects for POST as well as GET and HEAD.
		return HttpClientBuilder.create().setRedirectStrategy(new LaxRedirectStrategy()).build();
	}

	/*
	Method to get access Token from cloud
	@return String accessToken send from cloud
	*/
	public String getAccessToken()
	{
		// Returns a cached token while it is fresh; otherwise posts the client credentials and
		// caches the reply. A token is fresh while its age in whole seconds does not exceed
		// expires_in minus a 600-second margin. For example, with expires_in 3600 the limit is
		// 3000 s: a token stored 2999 s ago is reused, and one stored 3001 s ago triggers a new
		// POST.
		String accessToken = null;
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;
		InputStreamReader reader = null;
		BufferedReader bufferedReader = null;

		// Stays 0 when the reply omits expires_in. A cached limit of 0 makes any call at least one
		// full second later fetch again.
		long expiresIn = 0;
		boolean isFetch = false;

		try
		{
			// If the customer id, client id or secret is blank, no branch runs and null comes back
			// without contacting the service.
			if (customerId != null && customerId.trim().length() != 0 && clientId != null && clientId.trim().length() != 0 && clientSecret != null && clientSecret.trim().length() != 0)
			{
				// A fetch is forced when any of the three cache entries is missing; they are
				// written together on success and removed together on failure.
				Long expiry = (Long)accessTokenExpiryHash.get(customerId);
				if (expiry == null)
				{
					isFetch = true;
				}

				Long lastRunTime = (Long)accessTokenLastRunHash.get(customerId);
				if (lastRunTime == null)
				{
					isFetch = true;
				}

				String temp = (String)accessTokenHash.get(customerId);
				if (temp == null || temp.trim().length() == 0)
				{
					isFetch = true;
				}

				if (!isFetch)
				{
					long expiryTime = 0;
					long lastRunTime1 = 0;

					if (expiry != null)
					{
						expiryTime = (long)expiry;
						// Example: 3600 becomes 3600 − 600 = 3000 seconds. A value of 600 or less
						// is kept unchanged, so a 300-second token is reused for the full 300
						// seconds.
						if (expiryTime > 10 * 60)
						{
							expiryTime = expiryTime - 10 * 60;
						}
					}
					if (lastRunTime != null)
					{
						lastRunTime1 = (long)lastRunTime;
					}

					// Elapsed milliseconds are divided by 1000 with integer division, so 3,000,999
					// ms counts as 3000 s and still passes a 3000-second limit.
					if ((System.currentTimeMillis() - lastRunTime1)/1000 > expiryTime)
					{
						isFetch = true;
					}
				}

				// The fast path returns without taking the lock, so only callers that found a
				// stale or missing token compete for it.
				if (!isFetch)
				{
					System.out.println("[CtxCloudHelper] Get access token from cache for " +  customerId + " at " + new Date());
					return (String)accessTokenHash.get(customerId);
				}

				// Locks on the per-customer object from the constructor. All checks are repeated
				// inside because another thread may have stored a new token while this one waited
				// for the lock.
				synchronized(accessTokenSync) 
				{
					if (isFetch)
					{
						isFetch = false;
						expiry = (Long)accessTokenExpiryHash.get(customerId);
						if (expiry == null)
						{
							isFetch = true;
						}

						lastRunTime = (Long)accessTokenLastRunHash.get(customerId);
						if (lastRunTime == null)
						{
							isFetch = true;
						}

						temp = (String)accessTokenHash.get(customerId);
						if (temp == null || temp.trim().length() == 0)
						{
							isFetch = true;
						}

						if (!isFetch)
						{
							long expiryTime = 0;
							long lastRunTime1 = 0;
							
							if (expiry != null)
							{
								expiryTime = 	(long)expiry;
								if (expiryTime > 10 * 60)
								{
									expiryTime = expiryTime - 10 * 60;
								}
							}
							if (lastRunTime != null)
							{
								lastRunTime1 =  (long)lastRunTime;	
							}

							if ((System.currentTimeMillis() - lastRunTime1)/1000 > expiryTime)
							{
								isFetch = true;
							}
						}

						// A token refreshed by another thread during the wait is returned here,
						// which avoids a second POST for the same customer.
						if (!isFetch)
						{
							System.out.println("[CtxCloudHelper] Get access token from cache for " +  customerId + " at " + new Date());
							return (String)accessTokenHash.get(customerId);
						}

						System.out.println("[CtxCloudHelper] Get access token for " + customerId + " at " + new Date());

						// Form fields for the client-credentials grant. The customer id is sent
						// both in the body and in the token path built below from regionEndpoint.
						List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
						urlParameters.add(new BasicNameValuePair("grant_type", "client_credentials"));
						urlParameters.add(new BasicNameValuePair("client_id", clientId));
						urlParameters.add(new BasicNameValuePair("client_secret", clientSecret));
						urlParameters.add(new BasicNameValuePair("customerid", customerId));

						UrlEncodedFormEntity postParams = new UrlEncodedFormEntity(urlParameters, Consts.UTF_8); 

						String accessTokenUrl = "https://"+regionEndpoint+"/cctrustoauth2/"+customerId+"/tokens/clients";

						// The POST uses either the proxy client or the default client. Its
						// 30-second limits come from requestConfig on the request, not from the
						// client.
						if (isProxy)
						{
							System.out.println("[CtxCloudHelper] httpProxy " + httpProxy);
							httpClient = HttpClientBuilder.create().setProxy(httpProxy).build();
						}
						else
						{
							httpClient = HttpClients.createDefault();
						}

						HttpPost httpPost = new HttpPost(accessTokenUrl);
						httpPost.setHeader("Accept", "application/json");
						httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
						httpPost.setEntity(postParams);
						httpPost.setConfig(requestConfig);

						boolean isAccessTokenSet = false;
						// Up to three attempts. A null response waits 5 s and a 429 waits 45 s
						// before the next attempt, any other non-200 status stops at once, and an
						// exception moves on to the next attempt. Three 429 replies in a row
						// therefore spend 3 × 45 = 135 s asleep before giving up.
						for (int idx = 0; idx < 3; idx++)
						{
							try
							{
								response = httpClient.execute(httpPost);
								if (response == null)
								{
									try
									{
										Thread.sleep(5000);                          
									}
									catch (Exception e)
									{
									}
									continue;	
								}
								else if (response.getStatusLine().getStatusCode() == 429)
								{
									String statusLine = response.getStatusLine().toString();
									System.out.println("[CtxCloudHelper] getAccessToken statusLine is " +  statusLine  + "for " + accessTokenUrl + " " + idx + " times " +   new Date());
									System.err.println("[CtxCloudHelper] getAccessToken statusLine is " +  statusLine   + "for " + accessTokenUrl + " " + idx + " times " +   new Date());

									try
									{
										Thread.sleep(45*1000);                          
										continue;
									}
									catch (Exception e)
									{
									}
								}
								else if (response.getStatusLine().getStatusCode() != 200)
								{
									String statusLine = response.getStatusLine().toString();
									System.out.println("[CtxCloudHelper] getAccessToken statusLine is " +  statusLine  + "for " + accessTokenUrl);
									System.err.println("[CtxCloudHelper] getAccessToken statusLine is " +  statusLine   + "for " + accessTokenUrl);
									break;
								}

								// The body lines are joined without separators before parsing.
								reader = new InputStreamReader(response.getEntity().getContent());
								bufferedReader = new BufferedReader(reader);

								StringBuffer buffer = new StringBuffer();
								String data = "";
								while ((data = bufferedReader.readLine()) != null) 
								{
									buffer.append(data);
								}
								JsonParser parser = new JsonParser();
								// A reply that is not a JSON object fails this cast; the catch
								// below logs it and the loop goes on to the next attempt.
								JsonObject accessTokenObject = (JsonObject)(parser.parse(buffer.toString()));
								if (accessTokenObject != null)
								{
									if (accessTokenObject.has("access_token"))
									{
										// Gson's toString keeps the JSON quotes of a string value,
										// so the cached token includes its surrounding double
										// quotes and getJsonString sends it in that form.
										accessToken = accessTokenObject.get("access_token").toString();                           
									}
									if (accessTokenObject.has("expires_in"))
									{
										// expires_in may arrive as a number or as a quoted string;
										// both reduce to digits once the quotes are removed. A
										// value that does not parse falls back to 3600 seconds,
										// while an empty one leaves expiresIn at 0.
										String expiryTime = accessTokenObject.get("expires_in").toString().trim();
										expiryTime = replace(expiryTime, "\"", "");

										if (expiryTime != null && expiryTime.trim().length() > 0)
										{
											try
											{
												expiresIn = Long.valueOf(expiryTime);
											}
											catch (Exception e)
											{
												expiresIn = 3600;
											} 
										}
									}

									// Token, lifetime and store time are written as a set so that
									// the freshness checks above find all three.
									accessTokenHash.put(customerId, accessToken);
									accessTokenExpiryHash.put(customerId, expiresIn);
									accessTokenLastRunHash.put(customerId, new Long(System.currentTimeMillis()));
									isAccessTokenSet = true;

									System.out.println("[CtxCloudHelper] expiresIn " + expiresIn);
									break;
								}
							}
							catch (Exception ie)
							{
								System.out.println("[CtxCloudHelper] Exception occured while calling the getAccessToken method " + ie);
								ie.printStackTrace();
								// The full stack trace is matched as text. The certificate step
								// runs only for a PKIX path-building failure that reports no valid
								// certification path, only when an SSL proxy is configured, and
								// only if the static flag is still clear. The loop then continues
								// with the next attempt.
								String errorMessage = com.eg.EgInstallInfo.getStackTraceAsString(ie) ;
								if (errorMessage.indexOf("javax.net.ssl.SSLHandshakeException: PKIX path building failed:") >= 0 
											&& errorMessage.indexOf("unable to find valid certification path to requested target") >= 0)
								{
									if (isSSLProxy && !isCertAddToCacerts)
									{
										InstallCert.installCertificates("cws.citrixworkspacesapi.net", null, false, "none");
										isCertAddToCacerts = true;
									}
								}

								continue;
							}
						}
						// When all attempts fail, this customer's cached entries are cleared, so
						// the next call starts from scratch instead of reusing a stale token.
						if (!isAccessTokenSet)
						{
							accessToken = null;
							accessTokenHash.remove(customerId);
							accessTokenExpiryHash.remove(customerId);
							accessTokenLastRunHash.remove(customerId);	
						}
					}
					else
					{
						System.out.println("[CtxCloudHelper] Get access token from cache for " +  customerId + " at " + new Date());
						return (String)accessTokenHash.get(customerId);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any other failure, such as a bad Long cast from the caches, also clears this
			// customer's token cache and yields null.
			accessToken = null;
			accessTokenHash.remove(customerId);
			accessTokenExpiryHash.remove(customerId);
			accessTokenLastRunHash.remove(customerId);	
			System.out.println("[CtxCloudHelper] Exception occured while calling the getAccessToken method " + e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Each resource is closed only if it was opened, and a failure while closing is
				// swallowed so it cannot replace the result.
				if (response != null)
				{
					response.close();
				}

				if (httpClient != null)
				{
					httpClient.close();
				}

				if (bufferedReader != null)
				{
					bufferedReader.close();
				}

				if (reader != null)
				{
					reader.close();
				}
			}
			catch (Exception e)
			{
			}
		}

		return accessToken;
	}

	/*
	@Method test to non null and non empty in token or access token
	@param access token
	@return true when access token not empty
	*/
	public boolean isAuthenticate(String accessToken)
	{
		// Only checks that the string is non-blank; it neither contacts the service nor checks the
		// token's age.
		if (accessToken == null || accessToken.trim().length() == 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/*
	//URL "https://core.citrixworkspacesapi.net/"+<customerid>+"/serviceStates"
	Get the list of service states
	@param accessToken authentication from cloud
	return Hashtable all services with name, state, type, quantity and expiry
	*/
	public Hashtable getSubscribedServices(String accessToken) 
	{
		// One GET to the serviceStates path under coreURL. An empty body, which getJsonString
		// returns for any non-200 reply or failed request, gives an empty table. Each entry maps
		// the display name to a list of name, state, type, quantity and days to expiration.
		String serviceURL = coreURL+"/"+customerId+"/serviceStates";
		Hashtable serviceHash = new Hashtable();

		try
		{
			String jsonString = getJsonString(serviceURL, accessToken);
			if (jsonString == null || jsonString.trim().length() == 0)
			{
				return serviceHash;
			}

			ArrayList al = null;
			String serviceName = "";
			String serviceCode = "";
			String state = "";
			String serviceType = "";
			String serviceQuantity = "";
			String serviceExpiry = "";
			JsonParser parser = new JsonParser();
			JsonObject serviceObject = (JsonObject)(parser.parse(jsonString.trim()));
			// Only the items array is read. A reply without it, or a body that is not a JSON
			// object, ends with an empty table or in the catch.
			if (serviceObject != null && serviceObject.has("items"))
			{
				JsonArray serviceIters = (JsonArray)(serviceObject.get("items"));
				if (serviceIters != null && serviceIters.size() > 0)
				{
					int size = serviceIters.size();
					for (int i = 0; i < size; i++)
					{
						JsonObject serviceIter = (JsonObject)(serviceIters.get(i));
						if (serviceIter != null)
						{
							al = null;

							if (serviceIter.has("serviceName"))
							{
								serviceCode = serviceIter.get("serviceName").toString();
							}

							if (serviceIter.has("state"))
							{
								state = serviceIter.get("state").toString();
							}

							if (serviceIter.has("type"))
							{
								serviceType = serviceIter.get("type").toString();
							}

							if (serviceIter.has("quantity"))
							{
								serviceQuantity = serviceIter.get("quantity").toString();
							}

							if (serviceIter.has("daysToExpiration"))
							{
								serviceExpiry = serviceIter.get("daysToExpiration").toString();
							}

							if (serviceCode == null || serviceCode.trim().length() == 0)
							{
								continue;
							}

							// Quotes added by toString are removed before the lookup, so "daas"
							// maps to its display name from allServiceHash. An unknown code
							// becomes its own display name.
							serviceCode = replace(serviceCode.trim(), "\"", "");
							serviceName = (String)allServiceHash.get(serviceCode);

							if (serviceName == null || serviceName.trim().length() <= 0)
							{
								serviceName = serviceCode;
							}

							state = getValueOfString(state);

							// Services in state NotOnboarded or Default, compared
							// case-insensitively, are left out of the result entirely.
							if (state.equalsIgnoreCase("NotOnboarded") || state.equalsIgnoreCase("Default"))
							{
								continue;
							}

							serviceType = getValueOfString(serviceType);
							// Quantity and expiry default to "0" when they are absent or JSON
							// null, while state and type default to "-".
							serviceQuantity = getValueOfString(serviceQuantity, true);
							serviceExpiry = getValueOfString(serviceExpiry, true);
							long xendesktopLEDays = -1;

							// Only the entry whose name maps from the xendesktop code feeds
							// xenDesktopLicenseExpiryHash: "30" stores 30, and "-" or any other
							// non-number stores -1. The XDCSP and XDUD usage readers fall back on
							// this value, so calling this method earlier in the same JVM lets them
							// fill in a missing expiry.
							if (serviceName.equalsIgnoreCase("Virtual Apps and Desktops"))
							{
								try
								{
									xendesktopLEDays = Long.parseLong(serviceExpiry.trim());
								}
								catch (Exception e)
								{
									xendesktopLEDays = -1;
								}
								xenDesktopLicenseExpiryHash.put(customerId, new Long(xendesktopLEDays));						
							}

							al = new ArrayList();
							al.add(serviceName);
							al.add(state);
							al.add(serviceType);
							al.add(serviceQuantity);
							al.add(serviceExpiry);
							// Keyed by display name, so two items that resolve to the same name
							// keep only the later one.
							serviceHash.put(serviceName, al);	
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("[CtxCloudHelper] Exception occured while calling the getSubscribedServices method " + e);
			e.printStackTrace();
		}

		return serviceHash;
	}

	/*
	//URL https://cws.citrixworkspacesapi.net/"+<customerid>+"/servicerequests?status=open
	Get the subscribed service open tickets 
	@param accessToken authentication from cloud
	return ArrayList list of all open service tickets in cloud
	*/
	public ArrayList getOpenTickets(String accessToken) 
	{
		// The status query asks only for open requests. The result keeps one list per ticket, in
		// the order of the reply's result array.
		String ticketsURL = cwsURL+"/"+customerId+"/servicerequests?status=open";
		ArrayList ticketList = new ArrayList();
		
		try
		{
			String jsonString = getJsonString(ticketsURL, accessToken);
			if (jsonString == null || jsonString.trim().length() == 0)
			{
				return ticketList;
			}

			ArrayList al = null;
			String caseNumber = "";
			String status = "";
			String subject = "";
			String email = "";
			String dateOpened = "";
			String lastUpdated = "";
			String serviceProduct = "";
			JsonParser parser = new JsonParser();
			JsonObject serviceObject = (JsonObject)(parser.parse(jsonString.trim()));
			if (serviceObject != null && serviceObject.has("result"))
			{
				JsonArray serviceIters = (JsonArray)(serviceObject.get("result"));
				if (serviceIters != null && serviceIters.size() > 0)
				{
					int size = serviceIters.size();
					for (int i = 0; i < size; i++)
					{
						JsonObject serviceIter = (JsonObject)(serviceIters.get(i));
						if (serviceIter != null)
						{
							al = null;

							if (serviceIter.has("caseNumber"))
							{
								caseNumber = serviceIter.get("caseNumber").toString();
							}

							if (serviceIter.has("status"))
							{
								status = serviceIter.get("status").toString();
							}

							if (serviceIter.has("subject"))
							{
								subject = serviceIter.get("subject").toString();
							}

							if (serviceIter.has("email"))
							{
								email = serviceIter.get("email").toString();
							}

							if (serviceIter.has("dateOpened"))
							{
								dateOpened = serviceIter.get("dateOpened").toString();
							}

							if (serviceIter.has("lastUpdated"))
							{
								lastUpdated = serviceIter.get("lastUpdated").toString();
							}

							if (serviceIter.has("serviceProduct"))
							{
								serviceProduct = serviceIter.get("serviceProduct").toString();
							}

							// Each field becomes "-" when it is absent or JSON null, and loses all
							// double quotes otherwise.
							caseNumber = getValueOfString(caseNumber);
							status = getValueOfString(status);
							subject = getValueOfString(subject);
							email = getValueOfString(email);
							dateOpened = getValueOfString(dateOpened);
							lastUpdated= getValueOfString(lastUpdated);
							serviceProduct = getValueOfString(serviceProduct);

							// Both timestamps use the pattern that wants a literal Z right after
							// whole seconds. Fractional seconds, a numeric offset or the "-"
							// placeholder all give -1.
							long provisionOnLong = getTime(dateOpened, false);
							long lastupdatedOnLong = getTime(lastUpdated, false);

							// Entry layout: case number, status, subject, email, opened time and
							// last-updated time as epoch-ms Longs, then the product.
							al = new ArrayList();
							al.add(caseNumber);
							al.add(status);
							al.add(subject);
							al.add(email);
							al.add(new Long(provisionOnLong));
							al.add(new Long(lastupdatedOnLong));
							al.add(serviceProduct);
							ticketList.add(al);	
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("[CtxCloudHelper] Exception occured while calling the getOpenTickets method " + e);
			e.printStackTrace();
		}

		return ticketList;
	}

	/*
		//URL = https://cws.citrixworkspacesapi.net/"+<customerid>+"/resourceproviders
		@Method getProviderLocation
		@return provider location suffix used to build the regional service URLs
		*/
	public String getProviderLocation(String accessToken) 
	{
		// Returns the suffix on which the regional host names are built, such as registry-,
		// agenthub- and cloudlicense- followed by the suffix. The result is cached per customer
		// for five minutes.
		String providerURL = cwsURL+"/"+customerId+"/resourceproviders";
		String registeryIP = null;
		boolean isCacheUpdate = true;

		// A non-blank cached suffix younger than providerCachePeriod is returned without a
		// request.
		registeryIP = (String)(providerLocationHash.get(customerId));
		if (registeryIP != null && registeryIP.trim().length() > 0)
		{
			Long lastUpdated = (Long)(providerLocationTimeHash.get(customerId));
			if (lastUpdated != null && (System.currentTimeMillis() - lastUpdated) < providerCachePeriod)
			{
				return registeryIP;
			}
		}

		try
		{
			// On an empty reply the cache entry is dropped, but the value read from the cache
			// above is still returned, or null if there was none.
			String jsonString = getJsonString(providerURL, accessToken);
			if (jsonString == null || jsonString.trim().length() == 0)
			{
				providerLocationHash.remove(customerId);
				providerLocationTimeHash.remove(customerId);
				isCacheUpdate = false;

				return registeryIP;
			}

			JsonParser parser = new JsonParser();
			JsonObject resourceObject = (JsonObject)(parser.parse(jsonString.trim()));
			if (resourceObject != null)
			{
				String providerId = "";
				String providerURI = "";

				if (resourceObject.has("resourceProviders"))
				{
					JsonArray resourceIters = (JsonArray)(resourceObject.get("resourceProviders"));
					if (resourceIters != null && resourceIters.size() > 0)
					{
						int size = resourceIters.size();
						for (int i = 0; i < size; i++)
						{
							JsonObject resourceIter = (JsonObject)(resourceIters.get(i));
							if (resourceIter != null)
							{
								if (resourceIter.has("id"))
								{
									providerId = resourceIter.get("id").toString();
								}
					
								if (providerId == null)
								{
									continue;
								}

								providerId = replace(providerId.trim(), "\"", "");

								if (resourceIter.has("uri"))
								{
									providerURI = resourceIter.get("uri").toString();
								}
					
								if (providerURI == null)
								{
									continue;
								}

								providerURI = replace(providerURI.trim(), "\"", "");
								// Only the aggregation and licensing providers are used. The
								// suffix is the uri minus its first 20 or 18 characters
								// respectively, and a uri no longer than that is ignored. If both
								// providers appear, whichever comes later in the array wins.
								if (providerId.equalsIgnoreCase("aggregation") && providerURI.length() > 20)
								{
									registeryIP = providerURI.substring(20);
								}
								else if (providerId.equalsIgnoreCase("licensing") && providerURI.length() > 18)
								{
									registeryIP = providerURI.substring(18);
								}					
							}	
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			providerLocationHash.remove(customerId);
			providerLocationTimeHash.remove(customerId);
			isCacheUpdate = false;
			System.out.println("[CtxCloudHelper] Exception occured while calling the getProviderLocation method " + e);
			e.printStackTrace();
		}

		// Written only when no failure occurred and a suffix exists. If the reply names neither
		// provider, registeryIP still holds the older cached value, which is stored again with a
		// fresh timestamp.
		if (isCacheUpdate && registeryIP != null)
		{
			providerLocationHash.put(customerId, registeryIP);
			providerLocationTimeHash.put(customerId, new Long(System.currentTimeMillis()));
		}

		return registeryIP;
	}

	/*
	//URL = https://registry-<provider location>/resourcelocations
	@Method getResourceLocations
	@return Hashtable resource location names with resource location id as key
	*/
	public Hashtable getResourceLocations(String accessToken) 
	{
		// The provider suffix is resolved before the cache is consulted, so a missing suffix
		// returns an empty table even when locations are cached.
		Hashtable resourceLocationHash1 = new Hashtable();
		String registryIP = getProviderLocation(accessToken);
		if (registryIP == null || registryIP.trim().length() == 0) //provider location not found
		{
			return resourceLocationHash1;
		}

		String resourceIdURL = "https://registry-"+registryIP+"/resourcelocations";
		String resourceLocationId = null;
		String resourceLocationName = null;
		boolean isCacheUpdate = true;
		// The cached table object itself is returned, not a copy, so callers share it with the
		// cache and with every other instance for the customer.
		resourceLocationHash1 = (Hashtable)(resourceLocationHash.get(customerId));
		if (resourceLocationHash1 != null && resourceLocationHash1.size() > 0)
		{
			Long lastUpdated = (Long)(resourceLocationTimeHash.get(customerId));
			if (lastUpdated != null && (System.currentTimeMillis() - lastUpdated) < resourceCachePeriod)
			{
				return resourceLocationHash1;
			}
		}

		// New table for this fetch, mapping id to name with quotes removed. Rows with a blank id
		// or name are dropped.
		resourceLocationHash1 = new Hashtable();
		try
		{
			String jsonString = getJsonString(resourceIdURL, accessToken);

			if (jsonString == null || jsonString.trim().length() == 0)
			{
				resourceLocationHash.remove(customerId);
				resourceLocationTimeHash.remove(customerId);
				isCacheUpdate = false;

				return resourceLocationHash1;
			}

			JsonParser parser = new JsonParser();
			JsonObject resourceObject = (JsonObject)(parser.parse(jsonString.trim()));
			if (resourceObject != null)
			{
				resourceLocationId = "";
				resourceLocationName = "";

				if (resourceObject.has("items"))
				{
					JsonArray resourceIters = (JsonArray)(resourceObject.get("items"));
					if (resourceIters != null && resourceIters.size() > 0)
					{
						int size = resourceIters.size();
						for (int i = 0; i < size; i++)
						{
							JsonObject resourceIter = (JsonObject)(resourceIters.get(i));
							if (resourceIter != null)
							{
								if (resourceIter.has("id"))
								{
									resourceLocationId = resourceIter.get("id").toString();
								}
					
								if (resourceLocationId == null)
								{
									continue;
								}

								resourceLocationId = replace(resourceLocationId.trim(), "\"", "");

								if (resourceIter.has("name"))
								{
									resourceLocationName = resourceIter.get("name").toString();
								}
					
								if (resourceLocationName == null)
								{
									continue;
								}

								resourceLocationName = replace(resourceLocationName.trim(), "\"", "");
								
								if (resourceLocationId != null && resourceLocationId.trim().length() > 0 && resourceLocationName != null && resourceLocationName.trim().length() > 0)
								{
									resourceLocationHash1.put(resourceLocationId, resourceLocationName);
								}							
							}	
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			resourceLocationHash.remove(customerId);
			resourceLocationTimeHash.remove(customerId);
			isCacheUpdate = false;
			System.out.println("[CtxCloudHelper] Exception occured while calling the getResourceLocations method " + e);
			e.printStackTrace();
		}

		// Cached only when the request and parse succeeded. An empty items array still caches an
		// empty table, but the size check above never serves an empty table, so the next call
		// fetches again.
		if (isCacheUpdate && resourceLocationHash1 != null)
		{
			resourceLocationHash.put(customerId, resourceLocationHash1);
			resourceLocationTimeHash.put(customerId, new Long(System.currentTimeMillis()));
		}

		return resourceLocationHash1;
	}

	/*
	//URL = https://agenthub-<provider location>/EdgeServers
	@getEdgeServers details
	@return Hashtable All edge servers with "<resource location name>:<fqdn>" as the hash keys
	*/
	public Hashtable getEdgeServers(String accessToken) 
	{
		// Builds a table keyed by location name, a colon and the fqdn. Cost: one GET per resource
		// location plus one alerts GET per edge server, and each alerts call also checks the
		// provider cache.
		Hashtable edgeServerHash = new Hashtable();
		String registryIP = getProviderLocation(accessToken);
		if (registryIP == null || registryIP.trim().length() == 0) //provider location not found
		{
			return edgeServerHash;
		}

		Hashtable resourceLocationHash = getResourceLocations(accessToken);
		if (resourceLocationHash == null || resourceLocationHash.size() == 0)
		{
			return edgeServerHash;
		}

		String edgeServerURL = "";
		String resourceLocationId = null;
		String resourceLocationName = null;
		try
		{
			// Walks the id-to-name table from getResourceLocations. Hashtable enumeration order is
			// unspecified, so the insertion order of servers is too.
			Enumeration citrixCloudCCLocations = resourceLocationHash.keys();
			while (citrixCloudCCLocations.hasMoreElements())
			{
				resourceLocationId = (String)(citrixCloudCCLocations.nextElement());
				if (resourceLocationId == null || resourceLocationId.trim().length() == 0)
				{
					continue;
				}

				resourceLocationName = (String)(resourceLocationHash.get(resourceLocationId));
				if (resourceLocationName == null || resourceLocationName.trim().length() == 0)
				{
					continue;
				}

				// The resource location id goes into the Location query parameter unencoded.
				edgeServerURL = "https://agenthub-"+registryIP+"/EdgeServers?Location="+resourceLocationId+"&ExtendedData=true&ConnectorType=All";

				String jsonString = getJsonString(edgeServerURL, accessToken);
				if (jsonString == null || jsonString.trim().length() == 0)
				{
					continue;
				}

				JsonParser parser = new JsonParser();
				// This reply must be a bare JSON array. An object or empty body throws here, the
				// outer catch ends the whole walk, and the servers gathered so far are returned.
				JsonArray resourceIters = (JsonArray)(parser.parse(jsonString.trim()));
				if (resourceIters != null && resourceIters.size() > 0)
				{
					int size = resourceIters.size();
					for (int i = 0; i < size; i++)
					{
						String edgeServerId = null;
						String edgeServerName = null;
						String connectorLocation = null;
						String currentVersion = null;
						String expectedVersion = null;
						String versionState = null;
						String inMaintenance = null;
						String upgradeDisabled = null;
						String connectorType = null;
						String edgeServerStatus = null;

						JsonObject resourceIter = (JsonObject)(resourceIters.get(i));
						if (resourceIter != null)
						{
							if (resourceIter.has("id"))
							{
								edgeServerId = resourceIter.get("id").toString();
							}
							if (edgeServerId == null)
							{
								continue;
							}
							edgeServerId = replace(edgeServerId.trim(), "\"", "");

							if (resourceIter.has("fqdn"))
							{
								edgeServerName = resourceIter.get("fqdn").toString();
							}
							if (edgeServerName == null)
							{
								continue;
							}
							edgeServerName = replace(edgeServerName.trim(), "\"", "");

							if (resourceIter.has("location"))
							{
								connectorLocation = resourceIter.get("location").toString();
							}
							connectorLocation = getValueOfString(connectorLocation);

							if (resourceIter.has("currentVersion"))
							{
								currentVersion = resourceIter.get("currentVersion").toString();
							}
							currentVersion = getValueOfString(currentVersion);

							if (resourceIter.has("expectedVersion"))
							{
								expectedVersion = resourceIter.get("expectedVersion").toString();
							}
							expectedVersion = getValueOfString(expectedVersion);

							if (resourceIter.has("versionState"))
							{
								versionState = resourceIter.get("versionState").toString();
							}
							versionState = getValueOfString(versionState);

							if (resourceIter.has("inMaintenance"))
							{
								inMaintenance = resourceIter.get("inMaintenance").toString();
							}
							// The two flags keep their JSON text, such as true, and default to
							// "false" rather than "-" when absent.
							inMaintenance = inMaintenance == null ? "false" : replace(inMaintenance.trim(), "\"", "");

							if (resourceIter.has("upgradeDisabled"))
							{
								upgradeDisabled = resourceIter.get("upgradeDisabled").toString();
							}
							upgradeDisabled = upgradeDisabled == null ? "false" : replace(upgradeDisabled.trim(), "\"", "");

							if (resourceIter.has("connectorType"))
							{
								connectorType = resourceIter.get("connectorType").toString();
							}
							connectorType = getValueOfString(connectorType);

							if (resourceIter.has("status"))
							{
								edgeServerStatus = resourceIter.get("status").toString();
							}
							edgeServerStatus = getValueOfString(edgeServerStatus);

							Hashtable alertHash = null;
							String connectorOverAllStatus = "Good";
							ArrayList alertList = new ArrayList();

							// The server's own location field, or "-" when absent, is passed as
							// the resource location id for the alerts request.
							alertHash = getEdgeServerAlerts(accessToken, edgeServerId, connectorLocation);
							if (alertHash != null)
							{
								// An empty alert table, which the alerts call returns on any
								// failure, leaves the status Good and the alert list empty. A
								// reply that lacks overallStatus yields "-" instead, since that
								// text is not blank.
								connectorOverAllStatus = (String)alertHash.get("overallStatus");	
								if (connectorOverAllStatus == null || connectorOverAllStatus.trim().length() == 0)
								{
									connectorOverAllStatus = "Good";
								}

								alertList = (ArrayList)alertHash.get("alerts");
								if (alertList == null)
								{
									alertList = new ArrayList();
								}
							}

							// Twelve-element entry: id, fqdn, location name, current and expected
							// version, version state, maintenance flag, upgrade-disabled flag,
							// connector type, status, overall alert status and the alert list. Two
							// servers with the same fqdn in one location share one key, and the
							// later one wins.
							String edgeServerKey = resourceLocationName+":"+edgeServerName;
							ArrayList al = new ArrayList();
							al.add(edgeServerId);
							al.add(edgeServerName);
							al.add(resourceLocationName);
							al.add(currentVersion);
							al.add(expectedVersion);
							al.add(versionState);
							al.add(inMaintenance);
							al.add(upgradeDisabled);
							al.add(connectorType);
							al.add(edgeServerStatus);
							al.add(connectorOverAllStatus);
							al.add(alertList);
							edgeServerHash.put(edgeServerKey, al);							
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("[CtxCloudHelper] Exception occured while calling the getEdgeServers method " + e);
			e.printStackTrace();
		}

		return edgeServerHash;
	}

	/*
	//URL = https://healthdataalertstore-<citrix zone>/alerts/edgeserver?edgeserverid="+edgeserverid+"&"+"resourcelocationid="+resourcelocationid;
	@Method to get getEdgeServerAlerts
	@param edge servers Id
	@return it will return overall status and alert list
	*/
	public Hashtable getEdgeServerAlerts(String accessToken, String edgeServerId, String resourceLocationId) 
	{
		// When the reply is a JSON object, the table gets exactly two keys, overallStatus and
		// alerts; on an empty reply or any failure it stays empty. Both ids go into the query
		// unencoded.
		Hashtable alertHash = new Hashtable();
		String registryIP = getProviderLocation(accessToken);
		if (registryIP == null || registryIP.trim().length() == 0) //provider location not found
		{
			return alertHash;
		}

		String edgeServerURL = "https://healthdataalertstore-"+registryIP+"/alerts/edgeserver?edgeserverid="+edgeServerId+"&resourcelocationid="+resourceLocationId;
		try
		{
			String jsonString = getJsonString(edgeServerURL, accessToken);
			if (jsonString == null || jsonString.trim().length() == 0)
			{
				return alertHash;
			}

			JsonParser parser = new JsonParser();
			JsonObject edgeserverObject = (JsonObject)(parser.parse(jsonString.trim()));
			if (edgeserverObject != null)
			{
				String edgeServerStatus = null;
				ArrayList al = new ArrayList();
				if (edgeserverObject.has("overallStatus"))
				{
					edgeServerStatus = edgeserverObject.get("overallStatus").toString();
				}
				// "-" marks a missing overall status.
				edgeServerStatus = edgeServerStatus == null ? "-" : replace(edgeServerStatus.trim(), "\"", "");	

				if (edgeserverObject.has("alerts"))
				{
					JsonArray alertIters = (JsonArray)(edgeserverObject.get("alerts"));

					if (alertIters != null && alertIters != null && alertIters.size() > 0)
					{
						int size = alertIters.size();
						for (int i = 0; i < size; i++)
						{
							String objectType = null;
							String alertId = null;
							String alertTitle = null;
							String alertType = null;
							String message = null;
							String kbArticleLink = null;
							String isOutdated = null;
							String responseTimestamp = null;

							JsonObject alertIter = (JsonObject)(alertIters.get(i));
							if (alertIter != null)
							{
								if (alertIter.has("objectType"))
								{
									objectType = alertIter.get("objectType").toString();
								}
								// An alert without objectType, alertId, alertTitle or alertType is
								// skipped. A field that is present but JSON null is not skipped,
								// since its toString is the word null, and getValueOfString then
								// turns it into "-".
								if (objectType == null)
								{
									continue;
								}
								objectType = getValueOfString(objectType);

								if (alertIter.has("alertId"))
								{
									alertId = alertIter.get("alertId").toString();
								}
								if (alertId == null)
								{
									continue;
								}
								alertId = getValueOfString(alertId);

								if (alertIter.has("alertTitle"))
								{
									alertTitle = alertIter.get("alertTitle").toString();
								}
								if (alertTitle == null)
								{
									continue;
								}
								alertTitle = getValueOfString(alertTitle);

								if (alertIter.has("alertType"))
								{
									alertType = alertIter.get("alertType").toString();
								}
								if (alertType == null)
								{
									continue;
								}
								alertType = getValueOfString(alertType);

								if (alertIter.has("message"))
								{
									message = alertIter.get("message").toString();
								}
								message = getValueOfString(message);

								if (alertIter.has("kbArticleLink"))
								{
									kbArticleLink = alertIter.get("kbArticleLink").toString();
								}
								kbArticleLink = getValueOfString(kbArticleLink);

								if (alertIter.has("isOutdated"))
								{
									isOutdated = alertIter.get("isOutdated").toString();
								}
								isOutdated = getValueOfString(isOutdated);

								if (alertIter.has("responseTimestamp"))
								{
									responseTimestamp = alertIter.get("responseTimestamp").toString();
								}
								responseTimestamp = getValueOfString(responseTimestamp);
								// Parsed with the Z-suffix pattern; -1 when absent or in any other
								// form.
								long alertTS = getTime(responseTimestamp, false);
								// Eight-element alert entry: object type, id, title, type,
								// message, link, outdated flag and the timestamp as an epoch-ms
								// Long.
								ArrayList al1 = new ArrayList();
								al1.add(objectType);
								al1.add(alertId);
								al1.add(alertTitle);
								al1.add(alertType);
								al1.add(message);
								al1.add(kbArticleLink);
								al1.add(isOutdated);
								al1.add(new Long(alertTS));
								al.add(al1);
							}
						}
					}
				}
				alertHash.put("overallStatus", edgeServerStatus);
				alertHash.put("alerts", al);
			}
		}
		catch (Exception e)
		{
			System.out.println("[CtxCloudHelper] Exception occured while calling the getEdgeServerAlerts method " + e);
			e.printStackTrace();
		}

		return alertHash;
	}

	/**
	 * Reads only the cache that getXenDesktopLicenseType writes, so it is null until a matching
	 * product has been found for that customer. The argument, not this instance's customer id,
	 * selects the entry.
	 */
	public String  getLicenseType(String customerId)
	{
		return 	(String)xenDesktopLicenseTypeHash.get(customerId);
	}

	/**
	 * Returns the first entitled product whose name contains xendesktop in any case and is none of
	 * three excluded names, caching it for 12 hours. If nothing matches, the value returned is the
	 * last item examined and nothing is cached, so the caller's xendesktop test then rejects it.
	 * Any request or parse failure returns null.
	 */
	private String getXenDesktopLicenseType(String accessToken)
	{
		String xendesktopLicenseType = null;
		Long lastUpdated = (Long)(xenDesktopLicenseTypeTimeHash.get(customerId));
		// 12 × 60 × 60 × 1000 = 43,200,000 ms. A blank cached value is fetched again even inside
		// the window.
		if (lastUpdated != null && (System.currentTimeMillis() - lastUpdated) < 12 * 60 * 60 * 1000) //12 hours refresh
		{
			xendesktopLicenseType = (String)xenDesktopLicenseTypeHash.get(customerId);
			if (xendesktopLicenseType != null && xendesktopLicenseType.trim().length() > 0)
			{
				return xendesktopLicenseType;
			}
		}

		try
		{
			String registryIP = getProviderLocation(accessToken);
			if (registryIP == null || registryIP.trim().length() == 0) //provider location not found
			{
				return xendesktopLicenseType;
			}

			String entitledProductsURL = "https://cloudlicense-"+registryIP+"/entitledproducts/all";
			String jsonString = getJsonString(entitledProductsURL, accessToken);
			System.out.println("[CtxCloudHelper] entitledProductsURL jsonString is " + jsonString);

			JsonParser parser = new JsonParser();

			// An empty or non-object body fails this cast, and the catch returns null.
			JsonObject entitledProductsObject = (JsonObject)(parser.parse(jsonString.trim()));
			if (entitledProductsObject != null)
			{
				if (entitledProductsObject.has("items"))
				{
					JsonArray itemsProductsArray = (JsonArray)(entitledProductsObject.get("items"));
					if (itemsProductsArray != null && itemsProductsArray.size() > 0)
					{
						int size = itemsProductsArray.size();
						for (int i = 0; i < size; i++)
						{
							// Items are expected to be plain JSON strings. A nested object or
							// array throws here and ends the scan in the catch.
							JsonPrimitive itemPrimitiveIter = (JsonPrimitive)(itemsProductsArray.get(i));
							if (itemPrimitiveIter == null)
							{
								continue;
							}
							else
							{
								xendesktopLicenseType = itemPrimitiveIter.toString();
								xendesktopLicenseType = getValueOfString(xendesktopLicenseType);

								if (xendesktopLicenseType != null)
								{
									if (!xendesktopLicenseType.equalsIgnoreCase("XenMobile") && !xendesktopLicenseType.equalsIgnoreCase("SecureWorkspaceAccess") && !xendesktopLicenseType.equalsIgnoreCase("NetscalerGateway"))
									{
										if (xendesktopLicenseType.toLowerCase().indexOf("xendesktop") > -1)
										{
											System.out.println("[CtxCloudHelper] licenseType : " + xendesktopLicenseType);
									
											xenDesktopLicenseTypeHash.put(customerId, xendesktopLicenseType);
											xenDesktopLicenseTypeTimeHash.put(customerId, new Long(System.currentTimeMillis()));
											break;
										}
									}
								}								
							}
						}	
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("[CtxCloudHelper] Exception occured while calling the getXenDesktopLicenseType method " + e);
			e.printStackTrace();
		}

		return xendesktopLicenseType;
	}

	/*
	@method getCloudLicenseUsages
	@param accessToken
	@return license usage of the Virtual Apps and Desktops license type (CCU, user/device or CSP)
	*/
	public ArrayList getCloudLicenseUsages(String accessToken)
	{
		// Chooses the usage reader from the lowercased license type. A type containing ccu goes to
		// the XDCCU reader even if it also contains ud. One containing ud, which includes any name
		// with cloud in it, goes to XDUD. Any other xendesktop type goes to XDCSP, and a type
		// without xendesktop returns an empty list.
		ArrayList al = new ArrayList();
		String registryIP = getProviderLocation(accessToken);
		if (registryIP == null || registryIP.trim().length() == 0) //provider location not found
		{
			return al;
		}

		String xendesktopLicenseType = getXenDesktopLicenseType(accessToken);
		System.out.println("[CtxCloudHelper] getCloudLicenseUsages xenDesktopLicenseTypeHash "+xenDesktopLicenseTypeHash);
		System.out.println("[CtxCloudHelper] getCloudLicenseUsages licenseType " + xendesktopLicenseType);

		// A missing type becomes empty, so no branch below runs.
		if (xendesktopLicenseType == null)
		{
			xendesktopLicenseType = "";
		}
	
		xendesktopLicenseType = xendesktopLicenseType.toLowerCase();
		if (xendesktopLicenseType.indexOf("xendesktop") > -1)
		{
			if (xendesktopLicenseType.indexOf("ccu") > -1) //for XD CCU
			{
				al = getCloudLicenseUsagesXDCCU(accessToken, registryIP, xendesktopLicenseType);
			}
			else if (xendesktopLicenseType.indexOf("ud") > -1)
			{
				al = getCloudLicenseUsagesXDUD(accessToken, registryIP, xendesktopLicenseType);				
			}
			else
			{
				al = getCloudLicenseUsagesXDCSP(accessToken, registryIP, xendesktopLicenseType);
			}
		}

		return al;
	}

	/**
	 * Reads current usage for the xenappxendesktop product, using the csp path when the lowercased
	 * type contains csp and the general path otherwise. Returns ten strings: total used, total
	 * available, remaining, user used, user released, device used, device released, days to
	 * expiry, expiring count and product name.
	 */
	public ArrayList getCloudLicenseUsagesXDCSP(String accessToken, String registryIP, String xendesktopLicenseType)
	{
		ArrayList al = new ArrayList();
		String licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/xenappxendesktop/current";
		if (xendesktopLicenseType.indexOf("csp") > -1) //for CSP
		{
			licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/csp/products/xenappxendesktop/current";
		}
		System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDCSP licenseUsageURL " + licenseUsageURL);
		try
		{
			String jsonString = getJsonString(licenseUsageURL, accessToken);
			System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDCSP jsonString " + jsonString);

			// If the first reply is empty, up to five more tries follow, 30 s apart, so the call
			// can sleep 150 s before returning an empty list. An interrupt during a sleep lands in
			// the catch and also returns an empty list.
			if (jsonString == null || jsonString.trim().length() == 0)
			{
				for (int i=1; i <=5; i++)
				{
					Thread.sleep(30*1000);
					jsonString = getJsonString(licenseUsageURL, accessToken);
					System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDCSP try ["+i+"] time jsonString " + jsonString);
					if (jsonString != null && jsonString.trim().length() > 0)
					{
						break;
					}
				}
			}

			if (jsonString == null || jsonString.trim().length() == 0)
			{
				System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDCSP tried 3 times still jsonString is empty. So return! " + jsonString);
				return al;
			}

			JsonParser parser = new JsonParser();
			JsonObject usageObject = (JsonObject)(parser.parse(jsonString.trim()));
			if (usageObject != null)
			{
				String totalUsageCounts = null, totalAvailableLicensCounts = null, remainingLicenseCounts = null, productNames = null;
				String userTotalUsages = null, userReleaseds = null;
				String deviceTotalUsages = null, deviceReleaseds = null;
				String daysToExpires = null, totalExpireds = null;
				ArrayList nextexpiringLis = new ArrayList();

				if (usageObject.has("totalUsageCount"))
				{
					totalUsageCounts = usageObject.get("totalUsageCount").toString();
				}
				// Counts default to "0" when they are absent or JSON null.
				totalUsageCounts = getValueOfString(totalUsageCounts, true);

				if (usageObject.has("totalAvailableLicenseCount"))
				{
					totalAvailableLicensCounts = usageObject.get("totalAvailableLicenseCount").toString();
				}
				totalAvailableLicensCounts = getValueOfString(totalAvailableLicensCounts, true);

				if (usageObject.has("remainingLicenseCount"))
				{
					remainingLicenseCounts = usageObject.get("remainingLicenseCount").toString();
				}
				remainingLicenseCounts = getValueOfString(remainingLicenseCounts, true);

				if (usageObject.has("productName"))
				{
					productNames = usageObject.get("productName").toString();
				}
				productNames = getValueOfString(productNames);

				if (usageObject.has("userLicenseUsage"))
				{
					// The user and device blocks are cast straight to objects. A non-object value
					// throws, and the catch returns an empty list, because entries are appended
					// only after every value is read.
					JsonObject userObject = (JsonObject)(usageObject.get("userLicenseUsage"));
					if (userObject != null)
					{
						if (userObject.has("totalUsageCount"))
						{
							userTotalUsages = userObject.get("totalUsageCount").toString();
						}

						if (userObject.has("releasedCount"))
						{
							userReleaseds = userObject.get("releasedCount").toString();
						}
					}
				}
				userTotalUsages = getValueOfString(userTotalUsages, true);
				userReleaseds = getValueOfString(userReleaseds, true);

				if (usageObject.has("deviceLicenseUsage"))
				{
					JsonObject deviceObject = (JsonObject)(usageObject.get("deviceLicenseUsage"));
					if (deviceObject != null)
					{
						if (deviceObject.has("totalUsageCount"))
						{
							deviceTotalUsages = deviceObject.get("totalUsageCount").toString();
						}

						if (deviceObject.has("releasedCount"))
						{
							deviceReleaseds = deviceObject.get("releasedCount").toString();
						}
					}
				}
				deviceTotalUsages = getValueOfString(deviceTotalUsages, true);
				deviceReleaseds = getValueOfString(deviceReleaseds, true);

				if (usageObject.has("nextExpiredLicenses"))
				{
					JsonObject nextExpireObject = null;
					// This cast has its own try, so a nextExpiredLicenses value that is an array
					// or JSON null leaves both expiry fields at their defaults instead of failing
					// the method.
					try
					{
						nextExpireObject = (JsonObject)(usageObject.get("nextExpiredLicenses"));
					}
					catch (Exception e)
					{
					}
					
					if (nextExpireObject != null)
					{
						if (nextExpireObject.has("daysToExpire"))
						{
							daysToExpires = nextExpireObject.get("daysToExpire").toString();
						}

						if (nextExpireObject.has("totalCount"))
						{
							totalExpireds = nextExpireObject.get("totalCount").toString();
						}
					}
				}

				// "-5" marks a missing expiry. It is then replaced by the day count that
				// getSubscribedServices cached for this customer, with negatives mapped back to
				// -5. Example: a cached 45 gives "45", a cached -1 gives "-5", and no cache entry
				// keeps "-5".
				daysToExpires = daysToExpires == null ? "-5" : replace(daysToExpires.trim(), "\"", "");
				if (daysToExpires.equalsIgnoreCase("-5"))
				{
					Long temp = (Long)xenDesktopLicenseExpiryHash.get(customerId);
					if (temp != null)
					{
						long numberDays = (long)temp;
						if (numberDays < 0)
						{
							numberDays = -5;
						}
						daysToExpires = (numberDays+"");
					}
				}

				// The expiring count uses the same -5 marker but has no fallback.
				totalExpireds = totalExpireds == null ? "-5" : replace(totalExpireds.trim(), "\"", "");
				// A product code found in allServiceHash is swapped for its display name. The
				// lookup works because getValueOfString has already removed the quotes.
				String serviceName = (String)allServiceHash.get(productNames);
				if (serviceName != null && serviceName.trim().length() > 0)
				{
					productNames = serviceName;
				}

				al.add(totalUsageCounts);
				al.add(totalAvailableLicensCounts);
				al.add(remainingLicenseCounts);
				al.add(userTotalUsages);
				al.add(userReleaseds);
				al.add(deviceTotalUsages);
				al.add(deviceReleaseds);
				al.add(daysToExpires);
				al.add(totalExpireds);
				al.add(productNames);
			}
		}
		catch (Exception e)
		{
			System.out.println("[CtxCloudHelper] Exception occured while calling the getCloudLicenseUsagesXDCSP method " + e);
			e.printStackTrace();
		}

		return al;
	}

	/**
	 * Reads the concurrent-use summary for the device usage type and returns six strings: current
	 * total and assigned, last-24-hour peak total and assigned, and month peak total and assigned.
	 * Each is "0" when missing.
	 */
	public ArrayList getCloudLicenseUsagesXDCCU(String accessToken, String registryIP, String xendesktopLicenseType)
	{
		ArrayList al = new ArrayList();
		String licenseUsageURL = "https://cloudlicense-"+registryIP+"/license/enterprise/cloud/cvad/ccu/summary?UsageType=device&LicenseModel=Concurrent";

		System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDCCU licenseUsageURL " + licenseUsageURL);
		try
		{
			String jsonString = getJsonString(licenseUsageURL, accessToken);
			System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDCCU jsonString " + jsonString);

			// Same retry as the other usage readers: up to five further tries, 30 s apart, with at
			// most 150 s of sleep.
			if (jsonString == null || jsonString.trim().length() == 0)
			{
				for (int i=1; i <=5; i++)
				{
					Thread.sleep(30*1000);
					jsonString = getJsonString(licenseUsageURL, accessToken);
					System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDCCU try ["+i+"] time jsonString " + jsonString);
					if (jsonString != null && jsonString.trim().length() > 0)
					{
						break;
					}
				}
			}

			if (jsonString == null || jsonString.trim().length() == 0)
			{
				System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDCCU tried 3 times still jsonString is empty. So return! " + jsonString);
				return al;
			}

			JsonParser parser = new JsonParser();
			JsonObject usageObject = (JsonObject)(parser.parse(jsonString.trim()));
			if (usageObject != null)
			{
				String currentCcuTotalUsageCounts = null, currentCcuAssigned = null;
				String last24HourTotalUsages = null, last24HourAssigned = null;
				String monthSummaryTotalUsages = null, monthSummaryAssigned = null;

				if (usageObject.has("currentCcu"))
				{
					// Each block is cast directly. A non-object value throws, and the method
					// returns an empty list, because nothing is appended until all six values are
					// read.
					JsonObject ccuObject = (JsonObject)(usageObject.get("currentCcu"));
					if (ccuObject != null)
					{
						if (ccuObject.has("totalLicenseCount"))
						{
							currentCcuTotalUsageCounts = ccuObject.get("totalLicenseCount").toString();
						}

						if (ccuObject.has("assignedLicenseCount"))
						{
							currentCcuAssigned = ccuObject.get("assignedLicenseCount").toString();
						}
					}
				}
				currentCcuTotalUsageCounts = getValueOfString(currentCcuTotalUsageCounts, true);
				currentCcuAssigned = getValueOfString(currentCcuAssigned, true);

				if (usageObject.has("last24HoursPeak"))
				{
					JsonObject last24hrObject = (JsonObject)(usageObject.get("last24HoursPeak"));
					if (last24hrObject != null)
					{
						if (last24hrObject.has("totalLicenseCount"))
						{
							last24HourTotalUsages = last24hrObject.get("totalLicenseCount").toString();
						}

						if (last24hrObject.has("assignedLicenseCount"))
						{
							last24HourAssigned = last24hrObject.get("assignedLicenseCount").toString();
						}
					}
				}
				last24HourTotalUsages = getValueOfString(last24HourTotalUsages, true);
				last24HourAssigned = getValueOfString(last24HourAssigned, true);

				if (usageObject.has("monthPeak"))
				{
					JsonObject monthObject = (JsonObject)(usageObject.get("monthPeak"));
					if (monthObject != null)
					{
						if (monthObject.has("totalLicenseCount"))
						{
							monthSummaryTotalUsages = monthObject.get("totalLicenseCount").toString();
						}

						if (monthObject.has("assignedLicenseCount"))
						{
							monthSummaryAssigned = monthObject.get("assignedLicenseCount").toString();
						}
					}
				}
				monthSummaryTotalUsages = getValueOfString(monthSummaryTotalUsages, true);
				monthSummaryAssigned = getValueOfString(monthSummaryAssigned, true);

				al.add(currentCcuTotalUsageCounts);
				al.add(currentCcuAssigned);
				al.add(last24HourTotalUsages);
				al.add(last24HourAssigned);
				al.add(monthSummaryTotalUsages);
				al.add(monthSummaryAssigned);
			}
		}
		catch (Exception e)
		{
			System.out.println("[CtxCloudHelper] Exception occured while calling the getCloudLicenseUsagesXDCCU method " + e);
			e.printStackTrace();
		}

		return al;
	}

	/**
	 * Reads the enterprise current-usage path and returns the same ten-element layout as
	 * getCloudLicenseUsagesXDCSP, with the same defaults and expiry fallback, so callers of
	 * getCloudLicenseUsages see one layout whichever of the two ran.
	 */
	public ArrayList getCloudLicenseUsagesXDUD(String accessToken, String registryIP, String xendesktopLicenseType)
	{
		ArrayList al = new ArrayList();
		String licenseUsageURL = "https://cloudlicense-"+registryIP+"/license/enterprise/cloud/cvad/current";
		System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDUD licenseUsageURL " + licenseUsageURL);
		try
		{
			String jsonString = getJsonString(licenseUsageURL, accessToken);
			System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDUD jsonString " + jsonString);

			if (jsonString == null || jsonString.trim().length() == 0)
			{
				// Up to five further tries, 30 s apart, when the first reply is empty.
				for (int i=1; i <=5; i++)
				{
					Thread.sleep(30*1000);
					jsonString = getJsonString(licenseUsageURL, accessToken);
					System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDUD try ["+i+"] time jsonString " + jsonString);
					if (jsonString != null && jsonString.trim().length() > 0)
					{
						break;
					}
				}
			}

			if (jsonString == null || jsonString.trim().length() == 0)
			{
				System.out.println("[CtxCloudHelper] getCloudLicenseUsagesXDUD tried 3 times still jsonString is empty. So return! " + jsonString);
				return al;
			}

			JsonParser parser = new JsonParser();
			JsonObject usageObject = (JsonObject)(parser.parse(jsonString.trim()));
			if (usageObject != null)
			{
				String totalUsageCounts = null, totalAvailableLicensCounts = null, remainingLicenseCounts = null, productNames = null;
				String userTotalUsages = null, userReleaseds = null;
				String deviceTotalUsages = null, deviceReleaseds = null;
				String daysToExpires = null, totalExpireds = null;
				ArrayList nextexpiringLis = new ArrayList();

				if (usageObject.has("totalUsageCount"))
				{
					totalUsageCounts = usageObject.get("totalUsageCount").toString();
				}
				totalUsageCounts = getValueOfString(totalUsageCounts, true);

				if (usageObject.has("totalAvailableLicenseCount"))
				{
					totalAvailableLicensCounts = usageObject.get("totalAvailableLicenseCount").toString();
				}
				totalAvailableLicensCounts = getValueOfString(totalAvailableLicensCounts, true);

				if (usageObject.has("remainingLicenseCount"))
				{
					remainingLicenseCounts = usageObject.get("remainingLicenseCount").toString();
				}
				remainingLicenseCounts = getValueOfString(remainingLicenseCounts, true);

				if (usageObject.has("productName"))
				{
					productNames = usageObject.get("productName").toString();
				}
				productNames = getValueOfString(productNames);

				if (usageObject.has("userLicenseUsage"))
				{
					JsonObject userObject = (JsonObject)(usageObject.get("userLicenseUsage"));
					if (userObject != null)
					{
						if (userObject.has("totalUsageCount"))
						{
							userTotalUsages = userObject.get("totalUsageCount").toString();
						}

						if (userObject.has("releasedCount"))
						{
							userReleaseds = userObject.get("releasedCount").toString();
						}
					}
				}
				userTotalUsages = getValueOfString(userTotalUsages, true);
				userReleaseds = getValueOfString(userReleaseds, true);

				if (usageObject.has("deviceLicenseUsage"))
				{
					JsonObject deviceObject = (JsonObject)(usageObject.get("deviceLicenseUsage"));
					if (deviceObject != null)
					{
						if (deviceObject.has("totalUsageCount"))
						{
							deviceTotalUsages = deviceObject.get("totalUsageCount").toString();
						}

						if (deviceObject.has("releasedCount"))
						{
							deviceReleaseds = deviceObject.get("releasedCount").toString();
						}
					}
				}
				deviceTotalUsages = getValueOfString(deviceTotalUsages, true);
				deviceReleaseds = getValueOfString(deviceReleaseds, true);

				if (usageObject.has("nextExpiredLicenses"))
				{
					JsonObject nextExpireObject = null;
					try
					{
						nextExpireObject = (JsonObject)(usageObject.get("nextExpiredLicenses"));
					}
					catch (Exception e)
					{
					}
					
					if (nextExpireObject != null)
					{
						if (nextExpireObject.has("daysToExpire"))
						{
							daysToExpires = nextExpireObject.get("daysToExpire").toString();
						}

						if (nextExpireObject.has("totalCount"))
						{
							totalExpireds = nextExpireObject.get("totalCount").toString();
						}
					}
				}

				// Same -5 fallback to the day count from getSubscribedServices; negative cached
				// counts also map to -5.
				daysToExpires = daysToExpires == null ? "-5" : replace(daysToExpires.trim(), "\"", "");
				if (daysToExpires.equalsIgnoreCase("-5"))
				{
					Long temp = (Long)xenDesktopLicenseExpiryHash.get(customerId);
					if (temp != null)
					{
						long numberDays = (long)temp;
						if (numberDays < 0)
						{
							numberDays = -5;
						}
						daysToExpires = (numberDays+"");
					}
				}

				totalExpireds = totalExpireds == null ? "-5" : replace(totalExpireds.trim(), "\"", "");
				String serviceName = (String)allServiceHash.get(productNames);
				if (serviceName != null && serviceName.trim().length() > 0)
				{
					productNames = serviceName;
				}

				al.add(totalUsageCounts);
				al.add(totalAvailableLicensCounts);
				al.add(remainingLicenseCounts);
				al.add(userTotalUsages);
				al.add(userReleaseds);
				al.add(deviceTotalUsages);
				al.add(deviceReleaseds);
				al.add(daysToExpires);
				al.add(totalExpireds);
				al.add(productNames);
			}
		}
		catch (Exception e)
		{
			System.out.println("[CtxCloudHelper] Exception occured while calling the getCloudLicenseUsagesXDUD method " + e);
			e.printStackTrace();
		}

		return al;
	}

	/*
		@method getCloudLicenseActiveUse
		@Method Get daily and monthly active usage
		*/
	public ArrayList getCloudLicenseActiveUse(String accessToken)
	{
		// Reads active-use figures from the activeuse host. Returns ten strings: daily and monthly
		// user value and percentage, daily and monthly device value and percentage, product name,
		// and the recording timestamp as text.
		ArrayList al = new ArrayList();
		String registryIP = getProviderLocation(accessToken);
		if (registryIP == null || registryIP.trim().length() == 0) //provider location not found
		{
			return al;
		}

		String licenseUsageURL = "https://activeuse-"+registryIP+"/cloudlicenseactiveuse/products/xenappxendesktop/current";

		try
		{
			String jsonString = getJsonString(licenseUsageURL, accessToken);
			System.out.println("[CtxCloudHelper] getCloudLicenseActiveUse jsonString " + jsonString);

			// Retries here wait 60 s each, so five empty replies cost 300 s of sleep.
			if (jsonString == null || jsonString.trim().length() == 0)
			{
				for (int i=1; i <=5; i++)
				{
					Thread.sleep(60*1000);
					jsonString = getJsonString(licenseUsageURL, accessToken);
					System.out.println("[CtxCloudHelper] getCloudLicenseActiveUse try ["+i+"] time jsonString " + jsonString);
					if (jsonString != null && jsonString.trim().length() > 0)
					{
						break;
					}
				}
			}

			if (jsonString == null || jsonString.trim().length() == 0)
			{
				System.out.println("[CtxCloudHelper] getCloudLicenseActiveUse tried 3 times still jsonString is empty. So return! " + jsonString);
				return al;
			}

			JsonParser parser = new JsonParser();
			JsonObject usageObject = (JsonObject)(parser.parse(jsonString.trim()));

			if (usageObject != null)
			{
				String dailyActiveUseValue = null; 
				String dailyActiveUsePercentage = null; 
				String monthlyActiveUseValue = null; 
				String monthlyActiveUsePercentage = null;
				String dailyDeviceActiveUseValue = null; 
				String dailyDeviceActiveUsePercentage = null;
				String monthlyDeviceActiveUseValue = null; 

				String monthlyDeviceActiveUsePercentage = null; 
				String productName = null;
				String recordingTimeStamp = null; 

				ArrayList nextexpiringLis = new ArrayList();

				if (usageObject.has("dailyActiveUseValue"))
				{
					dailyActiveUseValue = usageObject.get("dailyActiveUseValue").toString();
				}
				// A missing field or a JSON null, whose toString is the word null, becomes "-5".
				// Otherwise the quotes are removed and the number stays text, so 12.5 becomes
				// "12.5".
				dailyActiveUseValue = dailyActiveUseValue == null || dailyActiveUseValue.trim().equalsIgnoreCase("null") ? "-5" : replace(dailyActiveUseValue.trim(), "\"", "");

				if (usageObject.has("dailyActiveUsePercentage"))
				{
					dailyActiveUsePercentage = usageObject.get("dailyActiveUsePercentage").toString();
				}
				dailyActiveUsePercentage = dailyActiveUsePercentage == null || dailyActiveUsePercentage.trim().equalsIgnoreCase("null") ? "-5" : replace(dailyActiveUsePercentage.trim(), "\"", "");

				if (usageObject.has("monthlyActiveUseValue"))
				{
					monthlyActiveUseValue = usageObject.get("monthlyActiveUseValue").toString();
				}
				monthlyActiveUseValue = monthlyActiveUseValue == null || monthlyActiveUseValue.trim().equalsIgnoreCase("null") ? "-5" : replace(monthlyActiveUseValue.trim(), "\"", "");

				if (usageObject.has("monthlyActiveUsePercentage"))
				{
					monthlyActiveUsePercentage = usageObject.get("monthlyActiveUsePercentage").toString();
				}
				monthlyActiveUsePercentage = monthlyActiveUsePercentage == null || monthlyActiveUsePercentage.trim().equalsIgnoreCase("null") ? "-5" : replace(monthlyActiveUsePercentage.trim(), "\"", "");

				if (usageObject.has("dailyDeviceActiveUseValue"))
				{
					dailyDeviceActiveUseValue = usageObject.get("dailyDeviceActiveUseValue").toString();
				}
				dailyDeviceActiveUseValue = dailyDeviceActiveUseValue == null || dailyDeviceActiveUseValue.trim().equalsIgnoreCase("null") ? "-5" : replace(dailyDeviceActiveUseValue.trim(), "\"", "");

				if (usageObject.has("dailyDeviceActiveUsePercentage"))
				{
					dailyDeviceActiveUsePercentage = usageObject.get("dailyDeviceActiveUsePercentage").toString();
				}
				dailyDeviceActiveUsePercentage = dailyDeviceActiveUsePercentage == null || dailyDeviceActiveUsePercentage.trim().equalsIgnoreCase("null") ? "-5" : replace(dailyDeviceActiveUsePercentage.trim(), "\"", "");

				if (usageObject.has("monthlyDeviceActiveUseValue"))
				{
					monthlyDeviceActiveUseValue = usageObject.get("monthlyDeviceActiveUseValue").toString();
				}
				monthlyDeviceActiveUseValue = monthlyDeviceActiveUseValue == null || monthlyDeviceActiveUseValue.trim().equalsIgnoreCase("null") ? "-5" : replace(monthlyDeviceActiveUseValue.trim(), "\"", "");

				if (usageObject.has("monthlyDeviceActiveUsePercentage"))
				{
					monthlyDeviceActiveUsePercentage = usageObject.get("monthlyDeviceActiveUsePercentage").toString();
				}
				monthlyDeviceActiveUsePercentage = monthlyDeviceActiveUsePercentage == null || monthlyDeviceActiveUsePercentage.trim().equalsIgnoreCase("null") ? "-5" : replace(monthlyDeviceActiveUsePercentage.trim(), "\"", "");

				if (usageObject.has("productName"))
				{
					productName = usageObject.get("productName").toString();
				}
				productName = getValueOfString(productName);

				if (usageObject.has("recordingTimeStamp"))
				{
					recordingTimeStamp = usageObject.get("recordingTimeStamp").toString();
				}
				// The recording timestamp is kept as text, not parsed, and is "-" when absent.
				recordingTimeStamp = getValueOfString(recordingTimeStamp);

				String serviceName = (String)allServiceHash.get(productName);
				if (serviceName != null && serviceName.trim().length() > 0)
				{
					productName = serviceName;
				}

				al.add(dailyActiveUseValue);
				al.add(dailyActiveUsePercentage);
				al.add(monthlyActiveUseValue);
				al.add(monthlyActiveUsePercentage);
				al.add(dailyDeviceActiveUseValue);
				al.add(dailyDeviceActiveUsePercentage);
				al.add(monthlyDeviceActiveUseValue);
				al.add(monthlyDeviceActiveUsePercentage);
				al.add(productName);
				al.add(recordingTimeStamp);
			}
		}
		catch (Exception e)
		{
			System.out.println("[CtxCloudHelper] Exception occured while calling the getCloudLicenseActiveUse method " + e);
			e.printStackTrace();
		}

		return al;
	}

	/*
	@Method getReleasableLicenses
	@ param type of devices
	@return list of user or devices
	*/
	public ArrayList getReleasableLicenses(String accessToken, String deviceType)
	{
		// deviceType is appended to the query unencoded; main passes user and device. Returns one
		// five-element list per consumer: id, display name, domain, and first and latest logon as
		// epoch-ms Longs.
		ArrayList usageList = new ArrayList();
		String registryIP = getProviderLocation(accessToken);
		if (registryIP == null || registryIP.trim().length() == 0) //provider location not found
		{
			return usageList;
		}

		String licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/vad/releasable?licenseType="+deviceType;
		try
		{
			String jsonString = getJsonString(licenseUsageURL, accessToken);

			if (jsonString == null || jsonString.trim().length() == 0)
			{
				return usageList;
			}

			JsonParser parser = new JsonParser();
			JsonObject usageObject = (JsonObject)(parser.parse(jsonString.trim()));
			if (usageObject != null && usageObject.has("consumerList"))
			{
				JsonArray usageIters = (JsonArray)(usageObject.get("consumerList"));
				if (usageIters != null && usageIters != null && usageIters.size() > 0)
				{
					int size = usageIters.size();
					for (int i = 0; i < size; i++)
					{
						String userOrDeviceId = null, userOrDeviceName = null, domain = null;
						String firstLogonOn = null, lastLogonOn = null;
						ArrayList al = null;

						JsonObject usageIter = (JsonObject)(usageIters.get(i));
						if (usageIter != null)
						{
							if (usageIter.has("consumerId"))
							{
								userOrDeviceId = usageIter.get("consumerId").toString();
							}
							userOrDeviceId = getValueOfString(userOrDeviceId);

							if (usageIter.has("consumerDisplayName"))
							{
								userOrDeviceName = usageIter.get("consumerDisplayName").toString();
							}
							userOrDeviceName = getValueOfString(userOrDeviceName);

							if (usageIter.has("domain"))
							{
								domain = usageIter.get("domain").toString();
							}
							domain = getValueOfString(domain);

							if (usageIter.has("firstLogonTime"))
							{
								firstLogonOn = usageIter.get("firstLogonTime").toString();
							}
							firstLogonOn = getValueOfString(firstLogonOn);

							if (usageIter.has("latestLogonTime"))
							{
								lastLogonOn = usageIter.get("latestLogonTime").toString();
							}
							lastLogonOn = getValueOfString(lastLogonOn);

							// These go through the ISO parser, which accepts fractions and
							// offsets. A value without an offset or zone cannot become an Instant
							// and gives -1, as does "-".
							long firstLogonOnLong = getTime(firstLogonOn);
							long lastLogonOnLong = getTime(lastLogonOn);
							al = new ArrayList();
							al.add(userOrDeviceId);
							al.add(userOrDeviceName);
							al.add(domain);
							al.add(new Long(firstLogonOnLong));
							al.add(new Long(lastLogonOnLong));
							usageList.add(al);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("[CtxCloudHelper] Exception occured while calling the getReleasableLicenses method " + e);
			e.printStackTrace();
		}

		return usageList;
	}

	/*
	@method getEdgeServerUsage
	@param access token 
	@return void this method will update the CPU, Memory, Network and Disk hases for a give customerId
	*/
	public void getEdgeServerUsage(String accessToken)
	{
		String key = new String(customerId);
		boolean isFetch = true;
		long profileCPUCores = -1, memoryInMB = -1, dataCenterBandwidth = -1;

		// The fetch is skipped while the last finished metrics pass for this customer is younger
		// than 180,000 ms. Callers read the results from the static cpuHash, memoryHash,
		// networkHash and diskHash by customer id, as main does, because this method returns
		// nothing.
		Long lastUpdated = (Long)(resourceUsageHashTimeHash.get(customerId));
		if (lastUpdated != null && (System.currentTimeMillis() - lastUpdated) < resourceUsageCachePeriod)
		{
			isFetch = false;
		}

		if (isFetch)
		{
			synchronized (key) 
			{
				getEdgeServerResourceUsage(accessToken);
			}
		}
	}

	/*
	@method getEdgeServerResourceUsage
	@param accessToken accessToken from cloud
	@return void this method will fetch CPU, memory, network and disk usage of the edge servers for a give customer
	*/
	public void getEdgeServerResourceUsage(String accessToken)
	{
		Hashtable edgeServers = null;

		// Without a provider suffix every per-customer edge server and metric entry is dropped, so
		// readers find no data rather than old figures.
		String registryIP = getProviderLocation(accessToken);
		if (registryIP == null || registryIP.trim().length() == 0) //provider location not found
		{
			edgeServerIdHash.remove(customerId);
			edgeServerIdHashTimeHash.remove(customerId);
			cpuHash.remove(customerId);
			memoryHash.remove(customerId);
			networkHash.remove(customerId);
			diskHash.remove(customerId);
			resourceUsageHashTimeHash.remove(customerId);
			return;
		}

		// The same entries are dropped when no resource location is known.
		Hashtable resourceLocationHash = getResourceLocations(accessToken);
		if (resourceLocationHash == null || resourceLocationHash.size() == 0)
		{
			edgeServerIdHash.remove(customerId);
			edgeServerIdHashTimeHash.remove(customerId);
			cpuHash.remove(customerId);
			memoryHash.remove(customerId);
			networkHash.remove(customerId);
			diskHash.remove(customerId);
			resourceUsageHashTimeHash.remove(customerId);
			return;
		}

		try
		{	
			String edgeServerURL = "";
			String resourceLocationId = null;
			String resourceLocationName = null;
			boolean gotEdgeServerHash = false;
			Hashtable edgeServerHash01 = new Hashtable();

			// The edge server id table is rebuilt only after edgeServerCachePeriod. In between,
			// metrics are fetched for the cached servers without listing them again.
			Long lastUpdated = (Long)(edgeServerIdHashTimeHash.get(customerId));
			if (lastUpdated != null && (System.currentTimeMillis() - lastUpdated) < edgeServerCachePeriod)
			{
				gotEdgeServerHash = true;
			}

			if (gotEdgeServerHash)
			{
				edgeServerHash01 = (Hashtable)(edgeServerIdHash.get(customerId));
			}
			else
			{
				System.out.println("[CtxCloudHelper] Edge Servers discovered at " +  new Date());

				edgeServerHash01 = new Hashtable();
				Enumeration citrixCloudCCLocations = resourceLocationHash.keys();
				while (citrixCloudCCLocations.hasMoreElements())
				{
					resourceLocationId = (String)(citrixCloudCCLocations.nextElement());
					if (resourceLocationId == null || resourceLocationId.trim().length() == 0)
					{
						continue;
					}

					resourceLocationName = (String)(resourceLocationHash.get(resourceLocationId));
					if (resourceLocationName == null || resourceLocationName.trim().length() == 0)
					{
						continue;
					}

					// Same listing request as getEdgeServers, but only the id and fqdn of each
					// server are kept.
					edgeServerURL = "https://agenthub-"+registryIP+"/EdgeServers?Location="+resourceLocationId+"&ExtendedData=true&ConnectorType=All";

					String jsonString = getJsonString(edgeServerURL, accessToken);
					if (jsonString == null || jsonString.trim().length() == 0)
					{
						continue;
					}

					JsonParser parser = new JsonParser();
					JsonArray resourceIters = (JsonArray)(parser.parse(jsonString.trim()));
					if (resourceIters != null && resourceIters.size() > 0)
					{
						int size = resourceIters.size();
						for (int i = 0; i < size; i++)
						{
							JsonObject resourceIter = (JsonObject)(resourceIters.get(i));
							if (resourceIter != null)
							{
								String edgeServerId = "";
								String edgeServerName = "";

								if (resourceIter.has("id"))
								{
									edgeServerId = resourceIter.get("id").toString();
								}
								if (edgeServerId == null)
								{
									continue;
								}
								edgeServerId = replace(edgeServerId.trim(), "\"", "");

								if (resourceIter.has("fqdn"))
								{
									edgeServerName = resourceIter.get("fqdn").toString();
								}
								if (edgeServerName == null)
								{
									continue;
								}
								edgeServerName = replace(edgeServerName.trim(), "\"", "");
								// Same key form as getEdgeServers, location name, colon and fqdn;
								// the value is a two-element list of id and fqdn.
								String edgeServerKey = resourceLocationName+":"+edgeServerName;

								ArrayList al = new ArrayList();
								al.add(edgeServerId);
								al.add(edgeServerName);
								edgeServerHash01.put(edgeServerKey, al);							
							}
						}
					}

					// Stored and stamped after each resource location, so the table is cached even
					// if a later location's request returns nothing.
					edgeServerIdHash.put(customerId, edgeServerHash01);
					edgeServerIdHashTimeHash.put(customerId, new Long(System.currentTimeMillis()));
				}
			}

			if (edgeServerIdHash == null || edgeServerIdHash.size() == 0)
			{
				edgeServerIdHash.remove(customerId);
				edgeServerIdHashTimeHash.remove(customerId);
				cpuHash.remove(customerId);
				memoryHash.remove(customerId);
				networkHash.remove(customerId);
				diskHash.remove(customerId);
				resourceUsageHashTimeHash.remove(customerId);
			}

			//metrics of the last 90 minutes
			long currentTime = System.currentTimeMillis();
			// The window covers the last 90 minutes, 90 × 60 × 1000 = 5,400,000 ms back from now.
			// Both ends are formatted in UTC with milliseconds and a literal Z.
			String startTime = getLocalToUTCDate(currentTime - 90*60*1000);
			String endTime = getLocalToUTCDate(currentTime);

			// Fresh tables for this pass, keyed by the edge server key. They replace the shared
			// tables only after every server has been processed.
			Hashtable cpuHash01 = new Hashtable();
			Hashtable memoryHash01 = new Hashtable();
			Hashtable networkHash01 = new Hashtable();
			Hashtable diskHash01 = new Hashtable();

			String edgeServerName = null;
			ArrayList al = null;
			Enumeration citrixEdgeServers = edgeServerHash01.keys();
			while (citrixEdgeServers.hasMoreElements())
			{
				edgeServerName = (String)(citrixEdgeServers.nextElement());
				al = (ArrayList)(edgeServerHash01.get(edgeServerName));
				if (al == null || al.size() == 0)
				{
					continue;
				}
				String edgeServerId = (String)(al.get(0));
				// One metrics request per edge server, using the id at position 0 of its entry in
				// the id table.
				edgeServerURL = "https://healthdatastore-"+registryIP+"/metricdata?edgeserverid="+edgeServerId+"&"+"StartTime="+startTime+"&EndTime="+endTime;

				// A failure for one server is caught here, so the remaining servers are still
				// processed; that server just has no entries in the new tables.
				try
				{
					String jsonString = getJsonString(edgeServerURL, accessToken);
					// An empty reply drops this customer's shared entries. The parse that follows
					// then fails, and the catch below moves on to the next server.
					if (jsonString == null || jsonString.trim().length() == 0)
					{
						edgeServerIdHash.remove(customerId);
						edgeServerIdHashTimeHash.remove(customerId);
						cpuHash.remove(customerId);
						memoryHash.remove(customerId);
						networkHash.remove(customerId);
						diskHash.remove(customerId);
					}

					JsonParser parser = new JsonParser();
					JsonObject resourceObject = (JsonObject)(parser.parse(jsonString.trim()));
					if (resourceObject != null)
					{
						if (resourceObject.has("cpuData"))
						{
							Hashtable cpuMetric = new Hashtable();

							JsonArray resourceIters = (JsonArray)(resourceObject.get("cpuData"));
							if (resourceIters != null && resourceIters.size() > 0)
							{
								int size = resourceIters.size();
								for (int i = 0; i < size; i++)
								{
									JsonObject resourceIter = (JsonObject)(resourceIters.get(i));
									if (resourceIter != null)
									{
										String subType = null;
										Object dateValue = null;
										if (resourceIter.has("subtype"))
										{
											subType = resourceIter.get("subtype").toString();
											subType = getValueOfString(subType);											
											int idx1 = subType.indexOf("\\");
											int idx2 = subType.indexOf("(");
											int idx3 = subType.indexOf(")");

											// The server part runs from two characters past the
											// first backslash up to the opening parenthesis, and
											// the CPU part sits inside the parentheses. Example:
											// for two backslashes followed by H(1), the backslash
											// is at 0, '(' at 3 and ')' at 5, so the key is H_1.
											// With (_Total) the key is Summary. A subtype without
											// this shape is used unchanged.
											if (idx1 >= 0 && idx2 > 0 && idx3 > 0 && idx3 > idx2)
											{
												String serverName = subType.substring(idx1+2, idx2);
												String cpuName = subType.substring(idx2+1, idx3);

												if (cpuName.equalsIgnoreCase("_Total"))
												{
													subType = "Summary";
												}	
												else
												{
													subType = serverName+"_"+cpuName;
												}												
											}
										}

										if (resourceIter.has("data"))
										{
											// Keeps only the last value of the data object, via
											// getDataValue, or -5 when it is empty. An element
											// without a subtype is dropped.
											double temp = getDataValue((JsonObject)resourceIter.get("data"));
											if (subType != null)
											{
												cpuMetric.put(subType, new Double(temp));
											}
										}
										
									}	
								}
							}
							cpuHash01.put(edgeServerName, cpuMetric);
						}

						if (resourceObject.has("memoryData"))
						{
							// Memory is a flat list that grows by four Doubles for every element
							// of memoryData: total GB, used GB, available GB and percent used.
							ArrayList memoryMetric = new ArrayList();

							JsonArray resourceIters = (JsonArray)(resourceObject.get("memoryData"));
							if (resourceIters != null && resourceIters.size() > 0)
							{
								int size = resourceIters.size();
								for (int i = 0; i < size; i++)
								{
									JsonObject resourceIter = (JsonObject)(resourceIters.get(i));
									if (resourceIter != null)
									{
										String subtype = null;
										String datavalue = null;
										double memTotal = 0, memAvailable = 0, memUsed = 0, memUsedPer = 0; 

										if (resourceIter.has("subtype"))
										{
											subtype = resourceIter.get("subtype").toString();
											subtype = getValueOfString(subtype);

											// Available memory is read only from a subtype
											// containing Available MBytes after its first
											// character. Megabytes are divided by 1024, so 2048
											// becomes 2.0.
											if (subtype.indexOf("Available MBytes") > 0)
											{
												if (resourceIter.has("data"))
												{

													memAvailable = getDataValue((JsonObject)resourceIter.get("data"));
													if (memAvailable > 0)
													{
														memAvailable = memAvailable/1024;
													}
												}
											}
											// maxValue is read for any element with a subtype and
											// is converted the same way, so 8192 becomes 8.0.
											if (resourceIter.has("maxValue"))
											{
												JsonPrimitive memPrimitiveIter = (JsonPrimitive)(resourceIter.get("maxValue"));
												if (memPrimitiveIter != null)
												{
													memTotal = memPrimitiveIter.getAsDouble();
												}
												if (memTotal > 0)
												{
													memTotal = memTotal / 1024;
												}
											}
										}

										// Example: total 8.0 and available 2.0 give used 6.0 and 6
										// / 8 × 100 = 75 percent, capped at 100. Without a
										// positive total, or with -5 from an empty data object,
										// the used figures stay 0.
										if (memTotal > 0 && memAvailable >= 0)
										{
											memUsed = memTotal - memAvailable;
											if (memUsed > 0 )
											{
												memUsedPer = (memUsed/memTotal)*100;
												if (memUsedPer > 100)
												{
													memUsedPer = 100;
												}
											}
										}

										memoryMetric.add(new Double(memTotal));
										memoryMetric.add(new Double(memUsed));
										memoryMetric.add(new Double(memAvailable));
										memoryMetric.add(new Double(memUsedPer));
									}
								}
							}
							memoryHash01.put(edgeServerName, memoryMetric);
						}

						if (resourceObject.has("networkData"))
						{
							Hashtable networkMetric = new Hashtable();

							JsonArray resourceIters = (JsonArray)(resourceObject.get("networkData"));
							if (resourceIters != null && resourceIters.size() > 0)
							{
								int size = resourceIters.size();
								for (int i = 0; i < size; i++)
								{
									JsonObject resourceIter = (JsonObject)(resourceIters.get(i));
									if (resourceIter != null)
									{
										String networkName = "";
										String datavalue = null;
										double networkBytesPerSec = 0, networkMb = 0;

										if (resourceIter.has("subtype"))
										{
											String subtype = resourceIter.get("subtype").toString();
											subtype = getValueOfString(subtype);

											int idx1 = subtype.indexOf("(");
											int idx2 = subtype.indexOf(")");

											// The adapter name is the text inside the first
											// parentheses, and only subtypes containing Bytes
											// Total/sec carry a rate. A subtype without
											// parentheses stores 0 under an empty name, and later
											// entries with the same name overwrite earlier ones.
											if (idx1 > 0 && idx2 > 0 && idx2 > idx1)
											{
												networkName = subtype.substring(idx1+1, idx2);
												if (subtype.indexOf("Bytes Total/sec") > 0)
												{
													if (resourceIter.has("data"))
													{
														networkBytesPerSec = getDataValue((JsonObject)resourceIter.get("data"));
														networkMb = networkBytesPerSec;
														if (networkBytesPerSec > 0)
														{
															// Bytes per second become megabits: 262,144 × 8 /
															// 1,048,576 = 2.0. Zero and the -5 empty marker are
															// stored without conversion.
															networkMb = (networkBytesPerSec * 8)/(1024*1024);
														}
													}
												}
											}
											networkMetric.put(networkName, new Double(networkMb));
										}
									}	
								}
							}
							networkHash01.put(edgeServerName, networkMetric);
						}

						if (resourceObject.has("diskData"))
						{
							Hashtable diskMetric = new Hashtable();

							JsonArray resourceIters = (JsonArray)(resourceObject.get("diskData"));
							if (resourceIters != null && resourceIters.size() > 0)
							{
								int size = resourceIters.size();
								for (int i = 0; i < size; i++)
								{
									JsonObject resourceIter = (JsonObject)(resourceIters.get(i));
									if (resourceIter != null)
									{
										String diskName = "";
										String datavalue = null;
										double diskTotal = 0, diskFree = 0, diskUsed = 0, diskUsedPer = 0;

										if (resourceIter.has("subtype"))
										{
											String subtype = resourceIter.get("subtype").toString();
											subtype = getValueOfString(subtype);

											int idx1 = subtype.indexOf("(");
											int idx2 = subtype.indexOf(")");

											// The disk name comes from inside the parentheses.
											// Free space is read only from subtypes containing
											// Free Megabytes, and maxValue supplies the size; both
											// are divided by 1024 to give GB.
											if (idx1 > 0 && idx2 > 0 && idx2 > idx1)
											{
												diskName = subtype.substring(idx1+1, idx2);
												if (subtype.indexOf("Free Megabytes") > 0)
												{
													if (resourceIter.has("data"))
													{
														diskFree = getDataValue((JsonObject)resourceIter.get("data"));
														if (diskFree > 0)
														{
															diskFree = diskFree/1024;
														}
													}
												}
											}

											if (resourceIter.has("maxValue"))
											{
												JsonPrimitive diskPrimitiveIter = (JsonPrimitive)(resourceIter.get("maxValue"));
												if (diskPrimitiveIter != null)
												{
													diskTotal = diskPrimitiveIter.getAsDouble();
												}
												if (diskTotal > 0)
												{
													diskTotal = diskTotal/1024;
												}
											}
										}

										// Example: maxValue 102,400 and free 25,600 become 100.0
										// and 25.0, giving used 75.0 and 75 percent. Without a
										// positive total the used figures stay 0.
										if (diskTotal > 0 && diskFree >= 0)
										{
											diskUsed = diskTotal - diskFree;
											if (diskUsed > 0 )
											{
												diskUsedPer = (diskUsed/diskTotal)*100;
												if (diskUsedPer > 100)
												{
													diskUsedPer = 100;
												}
											}
										}
										// Per-disk entry of total, used, free and percent used. A
										// repeated disk name overwrites the earlier entry, so only
										// its last element remains.
										al = new ArrayList();
										al.add(new Double(diskTotal));
										al.add(new Double(diskUsed));
										al.add(new Double(diskFree));
										al.add(new Double(diskUsedPer));
										diskMetric.put(diskName, al);
									}	
								}
							}
							diskHash01.put(edgeServerName, diskMetric);
						}
					}
				}
				catch (Exception e)
				{
					System.out.println("[CtxCloudHelper] Exception occured while calling the getEdgeServerResourceUsage method " + e);
					e.printStackTrace();
				}
			}

			// The shared tables are replaced as a whole and stamped, which restarts the
			// three-minute window checked in getEdgeServerUsage.
			cpuHash.put(customerId, cpuHash01);
			memoryHash.put(customerId, memoryHash01);
			networkHash.put(customerId, networkHash01);
			diskHash.put(customerId, diskHash01);
			resourceUsageHashTimeHash.put(customerId, new Long(System.currentTimeMillis()));
		}
		catch (Exception e)
		{
			System.out.println("[CtxCloudHelper] Exception occured while calling the getEdgeServerResourceUsage method " + e);
			e.printStackTrace();
		}

		return;
	}

	/*
	Get Json string from HTTP call 
	@param url String REST API URL
	@param accessToken String accessToken
	@return String json string
	*/
	public String getJsonString(String url, String accessToken)
	{
		// Shorthand that turns every non-200 reply into an empty string.
		return getJsonString(url, accessToken, false);
	}

	/*
	Method to call REST API with Authorization Token and return the JSON string
	@param url REST API URL
	@param accessToken
	@param isErrorCode true to return the status line when the response is not 200
	return json string From cloud
	*/
	public String getJsonString(String url, String accessToken, boolean isErrorCode)
	{
		// Returns the body only for HTTP 200. Otherwise it returns an empty string, or the status
		// line text when isErrorCode is set, and the empty string rather than null is what callers
		// test for. A new client is built and closed on every call, so no connection is reused
		// between calls.
		String jsonString1 = "";
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;
		InputStreamReader reader = null;
		BufferedReader bufferedReader = null;

		try
		{
			if (isProxy)
			{
				httpClient = HttpClientBuilder.create().setProxy(httpProxy).build();
			}
			else
			{
				httpClient = HttpClients.createDefault();
			}

			// The token goes after the literal CWSAuth bearer= prefix, including any quotes it
			// kept from getAccessToken.
			String authorization = "CWSAuth bearer=" + accessToken;
			HttpGet request = new HttpGet(url);
			request.setHeader("Authorization", authorization);
			request.setConfig(requestConfig);

			response = httpClient.execute(request);

			if (response == null)
			{
				return jsonString1;
			}
			else if (response.getStatusLine().getStatusCode() == 200)
			{
			}
			else
			{
				String statusLine = response.getStatusLine().toString();
				System.out.println("[CtxCloudHelper] getJsonString statusLine is " +  statusLine   + " for " + url);
				System.err.println("[CtxCloudHelper] getJsonString statusLine is " +  statusLine   + " for " + url);

				if (isErrorCode)
				{
					return statusLine;
				}

				return jsonString1;
			}

			reader = new InputStreamReader(response.getEntity().getContent());
			bufferedReader = new BufferedReader(reader);

			StringBuffer buffer = new StringBuffer();
			String data = "";
			// The lines are joined without newlines.
			while ((data = bufferedReader.readLine()) != null) 
			{
				buffer.append(data);
			}
			jsonString1 = new String(buffer.toString()); 
		}
		catch (Exception e)
		{
			jsonString1 = "";
			System.out.println("[CtxCloudHelper] Exception occured while calling the getJsonString method " + e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (response != null)
				{
					response.close();
				}

				if (httpClient != null)
				{
					httpClient.close();
				}

				if (bufferedReader != null)
				{
					bufferedReader.close();
				}

				if (reader != null)
				{
					reader.close();
				}
			}
			catch (Exception e)
			{
			}
		}

		return jsonString1;
	}

	/**
	 * Probes the serviceStates path with isErrorCode set. A non-200 reply comes back as its status
	 * line, because parsing that text fails and the catch keeps it. A 200 reply returns the first
	 * non-null item's serviceName in its quoted JSON form, or the whole body when that item has no
	 * name or there are no items. A failed request returns an empty string.
	 */
	public String getClouldConnectity(String accessToken)
	{
		String statusStr = "";
		String serviceURL = coreURL+"/"+customerId+"/serviceStates";
		try
		{
			statusStr = getJsonString(serviceURL, accessToken, true);
			JsonParser parser = new JsonParser();
			JsonObject serviceObject = (JsonObject)(parser.parse(statusStr.trim()));
			if (serviceObject != null && serviceObject.has("items"))
			{
				JsonArray serviceIters = (JsonArray)(serviceObject.get("items"));
				if (serviceIters != null && serviceIters.size() > 0)
				{
					int size = serviceIters.size();
					for (int i = 0; i < size; i++)
					{
						JsonObject serviceIter = (JsonObject)(serviceIters.get(i));
						if (serviceIter != null)
						{
							if (serviceIter.has("serviceName"))
							{
								statusStr = serviceIter.get("serviceName").toString();
							}
							return statusStr;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}

		return statusStr;
	}

	/*
	@Method allows to replace a string with other string
	@param sourceString
	@param matchString
	@param replaceString
	*/
	public static String replace(String sourceString, String matchString, String replaceString) 
	{
		// Substitutes every occurrence, scanning left to right. Example: replace("a-b-c", "-",
		// "+") appends a+, then b+, then the leftover c, giving a+b+c. matchString must be
		// non-empty, since indexOf of an empty string is 0 and the loop would never end; a null
		// sourceString throws.
		StringBuffer returnString = new StringBuffer();
		while(sourceString.indexOf(matchString) > -1)
		{
			returnString.append(sourceString.substring(0, sourceString.indexOf(matchString)) + replaceString);
			sourceString = sourceString.substring( sourceString.indexOf(matchString) + matchString.length(), sourceString.length() );
		}

		if(sourceString.length() > 0)
		{
			returnString.append(sourceString);
		}

		return returnString.toString();
	}

	/*
	@Method to convert iso-8601 format string like 2020-04-21T06:18:59.320023+00:00 to timeStamp value
	@param dateStr String date
	return Date in GMT in long
	*/
	public long getTime(String dateStr)
	{
		// Parses ISO-8601 date-times that carry an offset or zone, with or without fractions.
		// Blank text, "-", or a value without an offset returns -1, because Instant.from needs an
		// offset and the exception is swallowed.
		long timeStamp = -1;
		try  
		{
			if (dateStr == null || dateStr.trim().length() == 0 || dateStr.trim().equals("-"))
			{
				return timeStamp;
			}

			Instant instant = Instant.from(DateTimeFormatter.ISO_DATE_TIME.parse(dateStr));
			timeStamp=Date.from(instant).getTime();
		} 
		catch (Exception e3) 
		{
		}
		return timeStamp;
	}

	/*
	@Method to convert a UTC date string like 2020-04-21T06:18:59Z to timeStamp value
	@param dateStr String date
	return Date in GMT in long
	*/
	public long getTime(String dateStr, boolean isUTC)
	{
		// Fixed pattern with a literal Z straight after whole seconds, read in UTC. Fractional
		// seconds or a numeric offset make the parse fail, and the result is -1.
		long timeStamp = -1;
		try  
		{
			if (dateStr == null || dateStr.trim().length() == 0 || dateStr.trim().equals("-"))
			{
				return timeStamp;
			}

			// A new formatter is built on each call, so concurrent callers never share one
			// SimpleDateFormat.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date gmtDate = (Date) formatter.parse(dateStr);
			timeStamp = gmtDate.getTime();
		} 
		catch (Exception e3) 
		{
		}
		return timeStamp;
	}

	/**
	 * Like the Z-suffix parser but without the literal Z. DateFormat.parse(String) stops once the
	 * pattern is satisfied, so trailing text such as Z or a fraction is ignored rather than
	 * rejected.
	 */
	public long getUTCTime(String dateStr)
	{
		long timeStamp = -1;
		try
		{
			if (dateStr == null || dateStr.trim().length() == 0 || dateStr.trim().equals("-"))
			{
				return timeStamp;
			}

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date gmtDate = (Date) formatter.parse(dateStr);
			timeStamp = gmtDate.getTime();
		} 
		catch (Exception e3)
		{
		}
		return timeStamp;
	}

	public String getLocalToUTCDate(long timeStamp)
	{
		// The Calendar steps keep the same instant. The UTC formatter alone produces the text, in
		// the form yyyy-MM-dd'T'HH:mm:ss.SSS with a literal Z, which the metrics query uses for
		// both window ends.
		Date gmtDate = new Date(timeStamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(gmtDate);
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		calendar.setTimeZone(timeZone);
		Date convertedDate = calendar.getTime();

		String newFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
		SimpleDateFormat sdf = new SimpleDateFormat(newFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcDateStr = sdf.format(convertedDate);

		return utcDateStr;
	}

	/**
	 * Uses "-" as the placeholder for missing text.
	 */
	public String getValueOfString(String valueStr)
	{
		return getValueOfString(valueStr, false);
	}

	/**
	 * Normalizes a Gson toString value. Null, blank, or the word null becomes the placeholder ("0"
	 * when isZero, otherwise "-"); all other text is trimmed and stripped of every double quote,
	 * so a quoted abc becomes abc. The null check runs after the quotes are removed, so a quoted
	 * "null" string also becomes the placeholder.
	 */
	public String getValueOfString(String valueStr, boolean isZero)
	{
		String dashString = "-";
		if (isZero)
		{
			dashString = "0";
		}

		if (valueStr == null || valueStr.trim().length() == 0)
		{
			return dashString;
		}

		valueStr = replace(valueStr.trim(), "\"", "");
		if (valueStr.equalsIgnoreCase("null"))
		{
			return dashString;
		}
		return valueStr;
	}

	//returns the value of the last entry of the data object, -5 when there is none
	public double getDataValue(JsonObject dataObj)
	{
		// Gson keeps an object's members in document order, so with members t1: 10 and t2: 12.5
		// the loop ends on 12.5. A non-primitive member throws a ClassCastException, which is
		// caught, and the value from the members before it is returned.
		double dataValue = -5;
		if (dataObj == null)
		{
			return dataValue;
		}
		try 
		{
			JsonElement dataElement = null;

			Set<Map.Entry<String,JsonElement>> dateIterMap = dataObj.entrySet();
			for (Map.Entry<String,JsonElement> dateIter : dateIterMap)
			{
				if (dateIter == null)
				{
					continue;
				}

				String dateLong = dateIter.getKey();
				JsonPrimitive dataPrimitiveIter = (JsonPrimitive)dateIter.getValue();

				if (dataPrimitiveIter != null)
				{
					dataValue = dataPrimitiveIter.getAsDouble();
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return dataValue;
	}

	/*
	This method will get all endpoit urls
	*/
	public void getCloudLicenseUrls(String accessToken)
	{
		// Sends one GET per listed license endpoint in sequence and prints each URL and body to
		// standard output; nothing is returned or cached. It stops early only when no provider
		// suffix is known, and empty replies are printed like any other.
		ArrayList al = new ArrayList();
		String registryIP = getProviderLocation(accessToken);
		if (registryIP == null || registryIP.trim().length() == 0) //provider location not found
		{
			return;
		}

		//Active Use Model
		String licenseUsageURL = "https://activeuse-"+registryIP+"/cloudlicenseactiveuse/products/xenappxendesktop/current";
		String jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] Active Use licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] Active Use jsonString "  +  jsonString);

		//Citrix ccu
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/ccu/products/xenappxendesktop/current";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] CCU licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] CCU jsonString "  +  jsonString);

		//CSPCvadLicense
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/csp/products/xenappxendesktop/current";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] CspCvadLicense licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] CspCvadLicense jsonString "  +  jsonString);


		//Multi-usage URL
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/xenappxendesktop/current";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] CvadLicense License Usage licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] CvadLicense License Usage jsonString "  +  jsonString);

		//CVAD Multi-ccu
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/xenappxendesktop/ccu/summary";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] CvadCcu licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] CvadCcu jsonString "  +  jsonString);

		//Historical Model
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/xenappxendesktop/historical";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] Historical licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] Historical jsonString "  +  jsonString);

		//Details Model
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/xenappxendesktop/details";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] Details licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] Details jsonString "  +  jsonString);

		//Devices Model
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/xenappxendesktop/devices/all";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] Devices/all licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] Devices/all jsonString "  +  jsonString);

		//Users Model
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/xenappxendesktop/users";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] Users licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] Users jsonString "  +  jsonString);

		//Devices Model
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/xenappxendesktop/devices";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] Devices licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] Devices jsonString "  +  jsonString);

		//CSP DaaS License
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/csp/products/daas/current";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] CspDaasLicense licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] CspDaasLicense jsonString "  +  jsonString);

		//DaaS CCU summary
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/daas/ccu/summary";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] DaaSCcu licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] DaaSCcu jsonString "  +  jsonString);

		//DaaS usage
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/daas/current";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] DaaSUsage licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] DaaSUsage jsonString "  +  jsonString);

		//Enterprise CVAD
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/license/enterprise/cloud/cvad/ccu/summary";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] EntCvadCcu licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] EntCvadCcu jsonString "  +  jsonString);

		//Enterprise CVAD
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/license/enterprise/cloud/cvad/current";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] EntCvadUd licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] EntCvadUd jsonString "  +  jsonString);

		//CSP ADM
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/adm/monthly";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] CspAdmLicense licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] CspAdmLicense jsonString "  +  jsonString);

		//V2 NGS license
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/netscalergateway/current/bandwidth/entitlement";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] NgsBandwidthUsageV2 entitlement licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] NgsBandwidthUsageV2 jsonString "  +  jsonString);

		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/netscalergateway/current/bandwidth/v2";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] NgsBandwidthUsageV2 v2 licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] NgsBandwidthUsageV2 jsonString "  +  jsonString);

		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/netscalergateway/historical/individual/bandwidth/v2";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] NgsBandwidthUsageV2 historical individual licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] NgsBandwidthUsageV2 jsonString "  +  jsonString);

		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/netscalergateway/historical/bandwidth/v2";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] NgsBandwidthUsageV2 historical bandwidth licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] NgsBandwidthUsageV2 jsonString "  +  jsonString);

		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/netscalergateway/current/bandwidth/v2";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] NgsBandwidthUsageV2 v2 licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] NgsBandwidthUsageV2 jsonString "  +  jsonString);

		//Gateway current license
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/netscalergateway/current";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] NgsLicense current licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] NgsLicense jsonString "  +  jsonString);

		//Current URL Model
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/netscalergateway/current/bandwidth";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] NgsLicense licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] NgsLicense jsonString "  +  jsonString);


		//Historical Model
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/netscalergateway/historical";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] NgsLicense historical licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] NgsLicense jsonString "  +  jsonString);

		//Details Model
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/netscalergateway/details";
		jsonString = getJsonString(licenseUsageURL, accessToken);

		System.out.println("[CtxCdHelper] NgsLicense details licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] NgsLicense jsonString "  +  jsonString);

		//User Band width last month
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/netscalergateway/userbandwidth/lastmonth";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] NgsLicense userbandwidth lastmonth licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] NgsLicense jsonString "  +  jsonString);

		//"https://cloudlicense-<citrix zone>/entitledproducts/all
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/entitledproducts/all";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] entitledproducts all licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] entitledproducts jsonString "  +  jsonString);

		//"https://cloudlicense-<citrix zone>/xenappxendesktop/skutypemodel
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/xenappxendesktop/skutypemodel";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] SkuType skutypemodel licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] SkuType jsonString "  +  jsonString);

		//"https://cloudlicense-<citrix zone>/xenappxendesktop/role
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/xenappxendesktop/role";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] SkuType xenappxendesktop role licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] SkuType jsonString "  +  jsonString);

		//"https://cloudlicense-<citrix zone>/daas/role
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/daas/role";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] SkuType daas role licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] SkuType jsonString "  +  jsonString);

		//"https://cloudlicense-<citrix zone>/entitledskutype/all
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/entitledskutype/all";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] SkuType entitledskutype all licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] SkuType jsonString "  +  jsonString);

		//Secure workspace access license
		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/secureworkspaceaccess/current";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] SwaLicense secureworkspaceaccess current licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] SwaLicense jsonString "  +  jsonString);

		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/secureworkspaceaccess/current/bandwidth";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] SwaLicense secureworkspaceaccess current bandwidth licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] SwaLicense jsonString "  +  jsonString);

		licenseUsageURL = "https://cloudlicense-"+registryIP+"/cloudlicenseusages/products/secureworkspaceaccess/details";
		jsonString = getJsonString(licenseUsageURL, accessToken);
		System.out.println("[CtxCdHelper] SwaLicense secureworkspaceaccess details licenseUsageURL "  +  licenseUsageURL);
		System.out.println("[CtxCdHelper] SwaLicense jsonString "  +  jsonString);
	}

	/**
	 * Command-line run of the helper: builds one instance from seven arguments, fetches a token
	 * and stops if none comes back, then calls each reader in turn and prints its result, ending
	 * with the endpoint sweep.
	 */
	public static void main (String args[])
	{
		//Provide client ID
		//Provide secure client file path
		//Provide region 
		//Provide yes or no for proxy
		//Provide Proxy host
		//Provide proxy port 
		//Provide yes or no for SSL proxy

		if (args.length < 7)
		{
			System.out.println("Syntax : java CtxCloudHelper <Client_ID> <Secure_file_path> <RegionEndpoint> <ProxyEnabled> <ProxyHost> <ProxyPort> <SSLProxy>");
			System.out.println("Example : java CtxCloudHelper 123456 C:\\eGurkha\\lib\\secureclient.csv api-us.cloud.com false none none false");
			System.out.println("Jars required in classpath : eg_agent.jar,eg_util.jar,gson.jar,httpclient.jar,httpcore.jar,commons-logging.jar");
			return;
		}

		String clientId = args[0];
		String secureFilePath = args[1];
		String regionEndpoint = args[2];
		String isProxy = args[3];
		String proxyHost = args[4];
		String proxyPort = args[5];
		String isSSLProxy = args[6];

		boolean isProxy1 = false;
		boolean isSSLProxy1 = false;
		int proxyPort1 = -1;
		// The proxy and SSL proxy flags accept true or yes in any case; any other value means
		// false.
		if (isProxy.trim().equalsIgnoreCase("true") || isProxy.trim().equalsIgnoreCase("yes"))
		{
			isProxy1 = true;
		}

		if (isSSLProxy.trim().equalsIgnoreCase("true") || isSSLProxy.trim().equalsIgnoreCase("yes"))
		{
			isSSLProxy1 = true;
		}

		try
		{
			// A non-numeric port, such as the none in the usage example, leaves -1; the port is
			// used only when the proxy flag is set.
			proxyPort1 = Integer.parseInt(proxyPort.trim());
		}
		catch (Exception e)
		{
		}

		System.out.println("ClientId: " + clientId);
		System.out.println("SecureClientFile: " + secureFilePath);
		System.out.println("RegionEndpoint: " + regionEndpoint);
		System.out.println("isProxy: " + isProxy1);
		System.out.println("ProxyHost: " + proxyHost);
		System.out.println("ProxyPort: " + proxyPort);
		System.out.println("isSSLProxy: " + isSSLProxy1);

		// The first argument is passed in the customer id position, and the shared-table lookups
		// below use the same value as their key.
		CtxCloudHelper ctxCloudHelper = new CtxCloudHelper(clientId, secureFilePath, regionEndpoint, isProxy1, proxyHost, proxyPort1, isSSLProxy1);	

		//Cloud Stuff
		String accessToken = ctxCloudHelper.getAccessToken();
		System.out.println("Access Token " + accessToken);

		// Nothing below runs without a token.
		if (accessToken == null || accessToken.trim().length() == 0)
		{
			return;
		}

		boolean isAuthenticate = ctxCloudHelper.isAuthenticate(accessToken);
		System.out.println("Authenticate " + isAuthenticate);

		Hashtable serviceHash = ctxCloudHelper.getSubscribedServices(accessToken);
		System.out.println("Subscribed Services " + serviceHash);

		String providerLocation = ctxCloudHelper.getProviderLocation(accessToken);
		System.out.println("Provider Location " + providerLocation);

		Hashtable resourceLocations = ctxCloudHelper.getResourceLocations(accessToken);
		System.out.println("Resource Location " + resourceLocations);

		ArrayList ticketList = ctxCloudHelper.getOpenTickets(accessToken);
		System.out.println("Open Tickets " + ticketList);

		Hashtable edgeServers = ctxCloudHelper.getEdgeServers(accessToken);
		System.out.println("Edge Servers " + edgeServers);

		ArrayList clouldLicense = ctxCloudHelper.getCloudLicenseUsages(accessToken);
		System.out.println("Cloud License Usage " + clouldLicense);

		ArrayList clouldActiveUseLicense = ctxCloudHelper.getCloudLicenseActiveUse(accessToken);
		System.out.println("Cloud Active License Usage " + clouldActiveUseLicense);

		ArrayList clouldUserLicenses = ctxCloudHelper.getReleasableLicenses(accessToken, "user");
		System.out.println("Cloud User Licenses " + clouldUserLicenses);
		ArrayList clouldDeviceLicenses = ctxCloudHelper.getReleasableLicenses(accessToken, "device");
		System.out.println("Cloud Device Licenses " + clouldDeviceLicenses);

		// These two lines request both releasable lists again just to print their sizes.
		System.out.println("Cloud User Licenses size " + ctxCloudHelper.getReleasableLicenses(accessToken, "user").size());
		System.out.println("Cloud Device Licenses size " + ctxCloudHelper.getReleasableLicenses(accessToken, "device").size());

		// Fills the static metric tables, which are then read by customer id rather than returned.
		ctxCloudHelper.getEdgeServerUsage(accessToken);

		Hashtable cpuHash = (Hashtable)CtxCloudHelper.cpuHash.get(clientId);
		System.out.println("CPU Usage " + cpuHash);

		Hashtable memoryHash = (Hashtable)CtxCloudHelper.memoryHash.get(clientId);
		System.out.println("Memory Usage " + memoryHash);

		Hashtable networkHash = (Hashtable)CtxCloudHelper.networkHash.get(clientId);
		System.out.println("Network Usage " + networkHash);

		Hashtable diskHash = (Hashtable)CtxCloudHelper.diskHash.get(clientId);
		System.out.println("Disk Usage " + diskHash);
		System.out.println("****************************************************************************************************************");

		ctxCloudHelper.getCloudLicenseUrls(accessToken);
	}
}
