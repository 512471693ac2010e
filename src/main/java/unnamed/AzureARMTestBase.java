package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * The base of the Azure tests: Microsoft Graph through AzureIntuneTestBase, and Azure Resource
 * Manager (ARM) and Log Analytics with tokens of the same application (tenant_id, client_id,
 * client_password, Subscription_ID). It keeps, by reporting name, the subscriptions
 * (subscriptionIDTable), the resource providers of the first one (API_hash, under
 * "&lt;reporting name&gt;:ProvidersData") and the Log Analytics workspaces (wrkspcDetailHash,
 * each a table {"id": its resource id}).
 */
public class AzureARMTestBase extends AzureIntuneTestBase
{
	public static Hashtable subscriptionIDTable = new Hashtable();
	public static Hashtable API_hash = new Hashtable();
	public static Hashtable wrkspcDetailHash = new Hashtable();
	// reporting name and resource -> [token, time it is renewed]
	private static Hashtable tokens = new Hashtable();
	private static final String LOGIN = "https://login.microsoftonline.com/";
	private static final String ARM = "https://management.azure.com";
	private static final String LOG_ANALYTICS = "https://api.loganalytics.io";

	public AzureARMTestBase(String[] args)
	{
		super(args);
	}

	/**
	 * Graph tokens come from getAuthendicationForIntuneGraph, not from the tokens cache used for
	 * ARM and Log Analytics.
	 */
	public void getAuthendicationForAAD()
	{
		getAuthendicationForIntuneGraph();
	}

	public void getAuthendication()
	{
		token(ARM);
	}

	public void getAuthendicationForLogAnalytics()
	{
		token(LOG_ANALYTICS);
	}

	/**
	 * Returns the token for reportingName and resource, or null. A cached token is reused until 5
	 * minutes before it expires. The lock keeps concurrent callers from fetching the same key
	 * twice.
	 */
	private String token(String resource)
	{
		String key = reportingName + "#" + resource;
		synchronized (tokens)
		{
			String[] cached = (String[]) tokens.get(key);
			if (cached != null && Long.parseLong(cached[1]) > System.currentTimeMillis())
				return cached[0];
			String answer = getAccessTokenForAAD(LOGIN, resource);
			// A failed fetch drops the cached entry, so the next call tries again.
			if (answer == null || answer.trim().length() == 0)
			{
				tokens.remove(key);
				return null;
			}
			int sep = answer.indexOf("#~#");
			// The answer is "token#~#lifetime", with the lifetime in milliseconds. Without the
			// separator, or with it at index 0, one hour is assumed. A lifetime of 3600000 fetched
			// at time t is renewed from t + 3300000. A non-numeric lifetime throws out of this
			// method.
			long lifetime = sep > 0 ? Long.parseLong(answer.substring(sep + 3).trim()) : 3600000;
			String token = sep > 0 ? answer.substring(0, sep).trim() : answer.trim();
			tokens.put(key, new String[] { token, String.valueOf(System.currentTimeMillis() + lifetime - 300000) });
			return token;
		}
	}

	/**
	 * The body of an ARM or Log Analytics request, whatever its status; "" when it could not be
	 * sent.
	 */
	private String send(HttpRequestBase request, String resource)
	{
		String token = token(resource);
		if (token == null)
			return "";
		request.setHeader("Authorization", "Bearer " + token);
		request.setHeader("Content-Type", "application/json");
		// Each request gets a new client, closed together with the response. createSystem takes
		// proxy and TLS settings from system properties.
		try (CloseableHttpClient client = HttpClients.createSystem(); CloseableHttpResponse response = client.execute(request))
		{
			HttpEntity entity = response.getEntity();
			// The body is returned whatever the status, so error JSON reaches callers as data.
			return entity == null ? "" : EntityUtils.toString(entity);
		}
		catch (Exception e)
		{
			logToErrorFile("ERROR", entity, request.getURI() + ": " + e);
			return "";
		}
	}

	private String getARM(String pathOrUrl)
	{
		// Next links arrive as absolute URLs and are used as they are. Plain paths get the ARM
		// host.
		return send(new HttpGet(pathOrUrl.startsWith("https://") ? pathOrUrl : ARM + pathOrUrl), ARM);
	}

	/**
	 * Posts a Log Analytics query to the workspace path (under ARM, with ARM's token) and returns
	 * the answer, an error's too.
	 */
	public String executeHttpCmdForWVD(String path, StringEntity query)
	{
		HttpPost post = new HttpPost(ARM + path);
		post.setEntity(query);
		return send(post, ARM);
	}

	/**
	 * The first page and the pages its next links ("@odata.nextLink" for "Graph", "nextLink" for
	 * "ARM") lead to.
	 */
	public ArrayList collectPaginatedData(String firstPage, String api)
	{
		ArrayList pages = new ArrayList();
		String page = firstPage;
		String linkName = api.equalsIgnoreCase("Graph") ? "@odata.nextLink" : "nextLink";
		// The loop stops at the first empty page or after 1000 pages, so a looping next link
		// cannot run forever.
		while (page != null && page.trim().length() > 0 && pages.size() < 1000)
		{
			pages.add(page);
			JsonObject json = getParsedJsonObject(page);
			if (json == null || !json.has(linkName) || json.get(linkName).isJsonNull())
				break;
			String next = json.get(linkName).getAsString();
			page = api.equalsIgnoreCase("Graph") ? executeNextLinkCmdForAAD(next) : getARM(next);
		}
		return pages;
	}

	/**
	 * Lists the subscriptions (the configured one, or all the application sees) and the resource
	 * providers of the first.
	 */
	public void collectCommonData()
	{
		ArrayList ids = new ArrayList();
		if (azr_subscriptionID.length() > 0)
			ids.add(azr_subscriptionID);
		else
		{
			ArrayList pages = collectPaginatedData(getARM("/subscriptions?api-version=2020-01-01"), "ARM");
			for (int p = 0; p < pages.size(); p++)
			{
				JsonObject json = getParsedJsonObject((String) pages.get(p));
				JsonArray value = json == null || !json.has("value") ? new JsonArray() : json.getAsJsonArray("value");
				for (int i = 0; i < value.size(); i++)
					ids.add(value.get(i).getAsJsonObject().get("subscriptionId").getAsString());
			}
		}
		// Stored even when empty, so getWorkSpaceList always finds a list after this runs.
		subscriptionIDTable.put(reportingName, ids);
		if (ids.size() > 0)
			API_hash.put(reportingName + ":ProvidersData", getARM("/subscriptions/" + ids.get(0) + "/providers?api-version=2021-04-01"));
	}

	/**
	 * Lists the Log Analytics workspaces of the subscriptions; without refresh, a list already
	 * read is kept.
	 */
	public void getWorkSpaceList(boolean refresh)
	{
		if (!refresh && wrkspcDetailHash.containsKey(reportingName))
			return;
		ArrayList workspaces = new ArrayList();
		// collectCommonData must have run for reportingName first. Otherwise an empty workspace
		// list is stored and, without refresh, kept.
		ArrayList ids = (ArrayList) subscriptionIDTable.get(reportingName);
		for (int s = 0; ids != null && s < ids.size(); s++)
		{
			ArrayList pages = collectPaginatedData(getARM("/subscriptions/" + ids.get(s)
					+ "/providers/Microsoft.OperationalInsights/workspaces?api-version=2021-06-01"), "ARM");
			for (int p = 0; p < pages.size(); p++)
			{
				JsonObject json = getParsedJsonObject((String) pages.get(p));
				JsonArray value = json == null || !json.has("value") ? new JsonArray() : json.getAsJsonArray("value");
				for (int i = 0; i < value.size(); i++)
				{
					Hashtable workspace = new Hashtable();
					workspace.put("id", value.get(i).getAsJsonObject().get("id").getAsString());
					workspaces.add(workspace);
				}
			}
		}
		wrkspcDetailHash.put(reportingName, workspaces);
	}

	/**
	 * A UTC time as Azure writes it ("2024-05-01T10:00:00Z") in the agent's time and format; the
	 * text as it is when it is no such time.
	 */
	public String getManagerTime(String utcTime)
	{
		try
		{
			// Null, or text without a zone marker such as "2024-05-01T10:00:00", fails here and is
			// returned as it is.
			return new com.eg.EgDateInfo().egetDate(java.time.Instant.parse(utcTime.trim()).toEpochMilli());
		}
		catch (Exception e)
		{
			return utcTime;
		}
	}
}
