/*
 * Collects VPP token data from Microsoft Graph's deviceAppManagement/vppTokens endpoint and
 * reports one measure row per token, keyed by the token field. computeMeasures clears the
 * drill-down map and checks for an access token under reportingName. It then fetches a first page
 * of up to 25 entries and passes it to parseJson, which follows @odata.nextLink pages recursively.
 * Each entry gives five numbers, taken from its expiry, state, last sync status and account type,
 * plus a text record in tokenDetails_DD. AzrIntApVPPTest_DD reads that record through the test
 * object after this run.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class AzrIntApVPPTest extends AzureIntuneTestBase 
{
	/**
	 * Enabled by the debugOn parameter; prints raw page text and each measure list to standard
	 * output.
	 */
	public boolean isDebugOn	 	= false;
	/**
	 * Maps each token value to organizationName, appleId, lastSyncDateTime and
	 * lastModifiedDateTime joined by ~!~. A repeated token overwrites the earlier record, and the
	 * drill-down class reads this public field directly.
	 */
	public Hashtable tokenDetails_DD 	= new Hashtable();
	
	public AzrIntApVPPTest(String args[])
	{
		super(args);
		setMeasureCount(measureCount);
		
		/* Enabling this flag needed to accommodate new dynamic info mechanism and to set calculations on entity at real time */
		isNewDynamicInfoTest = true;
		
		// Only yes or true, in any case, switch debug output on.
		String debugStr 	= getValueForParam("debugOn");
		if ( (debugStr != null) && (debugStr.equalsIgnoreCase("yes") || debugStr.equalsIgnoreCase("true")) )
		{
			isDebugOn = true;
		}
	}
	
	public void freeTest() 
	{
		// Replacing the map drops every record from the last run.
		tokenDetails_DD 	= new Hashtable();
	}// end of free test method

        /**
         * @method  : void main(String)
         * @purpose : To run the test as a standalone program
         */
	public static void main(String[] args) 
	{
		// Standalone entry point: one collection pass with the command-line arguments.
		AzrIntApVPPTest test = new AzrIntApVPPTest(args);
		Hashtable hashRes    = new Hashtable();
		test.computeMeasures(hashRes);
	}// end of main
	
	/**
	* @method   : void computeMeasures(Hashtable)
       	* @purpose  : Method from where all measures are computed for this test. Values are put in Java maps and passed along for uploading.
        */
	public void computeMeasures(Hashtable hashRes) 
	{
		// Reset first, so a failed or partial run leaves no records from the previous run for the
		// drill-down.
		tokenDetails_DD  =  new Hashtable();
		try 
		{
			/* Fetching the access token from http container */
			getAuthendicationForIntuneGraph();
			// A missing key, or a null or blank token for reportingName, logs an error and returns
			// before any Graph request.
			if(AzureAccessTokenHashForAAD != null && AzureAccessTokenHashForAAD.containsKey(reportingName))
			{
				String accessToken = (String) AzureAccessTokenHashForAAD.get(reportingName);
				if(accessToken == null || accessToken.trim().length() == 0)
				{
					logToErrorFile("Error", entity, " Access token not available in hash");
					return;
				}
			}
			else
			{
				logToErrorFile("Error", entity, " Access token hash does not have token");
				return;
			}
			/* Making call to graph api to retrieve VPP token details */
			String OutStr		= connectHttpClientAndExecuteCmdForAAD("deviceAppManagement/vppTokens?$top=25");
			if(isDebugOn)	System.out.println("[AzrIntApVPPTest] OutStr --->" +OutStr);
			if(OutStr != null && OutStr.length() > 0)
				parseJson( OutStr );
		}
		catch(Exception e)
		{
			// Errors up to and including the first request are logged here; parseJson logs its
			// own.
			String eStackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, eStackTrace);
		}
	}
	/**
	 * Parses one page: each object in value yields a drill-down record and a measure list, then
	 * any next page is parsed by a recursive call, so all pages feed the same map. An exception
	 * stops this page at the failing entry and skips all later pages, while measures added before
	 * it remain.
	 */
	private void parseJson(String OutStr)
	{
		try
		{
			/* Parsing json and getting value */
			JsonObject WPJsonObj   = getParsedJsonObject(OutStr);
			if(WPJsonObj != null && WPJsonObj.has("value"))
			{
				JsonArray  valueArray  = (JsonArray) WPJsonObj.get("value");
				if(valueArray != null)
				{
					int VASize = valueArray.size();
					for(int i=0;i<VASize;i++)
					{
						String tokenExpiryDate		= "";
						String token			= "";
						String state 			= "";
						String lastSyncStatus		= "";
						String vppTokenAccountType	= "";
						String organizationName		= "";
						String appleId			= "";
						String lastSyncDateTime		= "";
						String lastModifiedDateTime	= "";
						String countryOrRegion		= "";
						
						// Every number starts at -5.0, meaning not available; only a recognised
						// value replaces it.
						double daysLeftToExpiry		= -5.0;
						double expiryState 		= -5.0;
						double stateNum			= -5.0;
						double lastSyncStatusNum	= -5.0;
						double vppTokenAccountTypeNum   = -5.0;

						
						JsonObject VAObj  = (JsonObject) valueArray.get(i);
						if(VAObj != null)
						{
							/* Fetching and calculating days left for expiry*/
							if(VAObj.has("expirationDateTime") && !VAObj.get("expirationDateTime").isJsonNull())
								tokenExpiryDate   = replace(((VAObj.get("expirationDateTime")).toString()), "\"", "");
							
							// An absent or JSON null expirationDateTime leaves the string empty,
							// so daysLeftToExpiry stays -5.0 and the entry later gets expiry state
							// 4 with 0 days.
							if(tokenExpiryDate != null && tokenExpiryDate.trim().length() > 0)
							{
								tokenExpiryDate = tokenExpiryDate.trim();
								
								// Entries with this expiry value are skipped entirely, so they get
								// neither a measure nor a drill-down record.
								if(tokenExpiryDate.contains("0001-01-01T00:00:00Z"))
								{
									continue;
								}
								// The pattern reads only the date at the front of the string; the
								// time part is ignored, giving midnight in the default time zone.
								SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
								Date tokenExpiryDateObj 	= DATE_FORMATTER.parse(tokenExpiryDate);
								Date currentDateObj		= new Date();
								// Long division truncates toward zero: 100.4 days becomes 100
								// (state 0), while 0.3 days past expiry becomes 0 (state 3).
								daysLeftToExpiry		= (tokenExpiryDateObj.getTime() - currentDateObj.getTime())/(1000*60*60*24);
							}	
							
							/* Fetching other details in json */
							if(VAObj.has("token"))
								token 	    = replace(((VAObj.get("token")).toString()), "\"", "");
							
							if(VAObj.has("state"))
								state   = replace(((VAObj.get("state")).toString()), "\"", "");
							
							if(VAObj.has("lastSyncStatus"))
								lastSyncStatus    = replace(((VAObj.get("lastSyncStatus")).toString()), "\"", "");
						    
							if(VAObj.has("vppTokenAccountType"))
								vppTokenAccountType    = replace(((VAObj.get("vppTokenAccountType")).toString()), "\"", "");
							if(VAObj.has("organizationName"))
								organizationName     = replace(((VAObj.get("organizationName")).toString()), "\"", "");
						    
							if(VAObj.has("appleId"))
								appleId    = replace(((VAObj.get("appleId")).toString()), "\"", "");
						    
							if(VAObj.has("lastSyncDateTime"))
								lastSyncDateTime    = replace(((VAObj.get("lastSyncDateTime")).toString()), "\"", "");
							if(VAObj.has("lastModifiedDateTime"))
								lastModifiedDateTime     = replace(((VAObj.get("lastModifiedDateTime")).toString()), "\"", "");
							        
							// The token field keys both this record and the measure; an entry
							// without it is stored under the empty string.
							String VA = organizationName + "~!~" +appleId + "~!~" +lastSyncDateTime + "~!~" + lastModifiedDateTime;
							tokenDetails_DD.put(token, VA);
							
							/* Calculating expiry state and assigning */
							if(daysLeftToExpiry > 90)
							{
								// Thresholds on whole days: over 90 is 0, 31 to 90 is 1, 16 to 30
								// is 2, and 0 to 15 is 3.
								expiryState = 0.0;
							}
							else if(daysLeftToExpiry > 30 && daysLeftToExpiry <= 90)
							{
								expiryState = 1.0;
							}
							else if(daysLeftToExpiry > 15 && daysLeftToExpiry <= 30)
							{
								expiryState = 2.0;
							}
							else if(daysLeftToExpiry >= 0 && daysLeftToExpiry < 16)
							{
								expiryState = 3.0;
							}
							else if(daysLeftToExpiry < 0)
							{
								// Any negative value, including the -5.0 default, maps to 4, and
								// days left is reported as 0.
								expiryState = 4.0;
								daysLeftToExpiry = 0;
							}
							
							/* Calculating token state and assigning */
							if(state != null && state.trim().length() > 0)
							{
								// Matching ignores case and surrounding spaces; text outside the
								// five known states keeps -5.0.
								state = state.trim();
								
								if(state.equalsIgnoreCase("unknown"))
								{
									stateNum = 0.0;		
								}
								else if(state.equalsIgnoreCase("valid"))
								{
									stateNum = 1.0;	
								}
								else if(state.equalsIgnoreCase("assignedToExternalMDM"))
								{
									stateNum = 2.0;	
								}
								else if(state.equalsIgnoreCase("invalid"))
								{
									stateNum = 3.0;	
								}
								else if(state.equalsIgnoreCase("expired"))
								{
									stateNum = 4.0;	
								}
							}
							
							/* Calculating last sync status and assigning */
							if(lastSyncStatus != null && lastSyncStatus.trim().length() > 0)
							{
								// The same scheme applies to sync status: unrecognised text, like
								// a missing field, keeps -5.0.
								lastSyncStatus = lastSyncStatus.trim();
								
								if(lastSyncStatus.equalsIgnoreCase("none"))
								{
									lastSyncStatusNum = 0.0;		
								}
								else if(lastSyncStatus.equalsIgnoreCase("inProgress"))
								{
									lastSyncStatusNum = 1.0;	
								}
								else if(lastSyncStatus.equalsIgnoreCase("completed"))
								{
									lastSyncStatusNum = 2.0;	
								}
								else if(lastSyncStatus.equalsIgnoreCase("failed"))
								{
									lastSyncStatusNum = 3.0;	
								}
								
							}
							
							
							/* Calculating vppTokenAccountType status and assigning */
							if(vppTokenAccountType != null && vppTokenAccountType.trim().length() > 0)
							{
								// Only business and education are mapped; any other account type
								// reports -5.0.
								vppTokenAccountType = vppTokenAccountType.trim();
								
								if(vppTokenAccountType.equalsIgnoreCase("business"))
								{
									vppTokenAccountTypeNum = 0.0;		
								}
								else if(vppTokenAccountType.equalsIgnoreCase("education"))
								{
									vppTokenAccountTypeNum = 1.0;	
								}
								
							}
							// The five values go in the fixed order noted below, and addNewMeasure
							// stores them under the token.
							ArrayList tokenList = new ArrayList();
							
							/* Adding elements in ArrayList to be entered into hashmap */
							tokenList.add(new Double(expiryState));				// expiry_state 
							tokenList.add(new Double(daysLeftToExpiry));		// ExpiryDays_Left 
							tokenList.add(new Double(stateNum));				// State
							tokenList.add(new Double(lastSyncStatusNum));		// Last Sync Status
							tokenList.add(new Double(vppTokenAccountTypeNum));  // Token Account Type
						
							if(isDebugOn)	System.out.println("[AzrIntApVPPTest] token --->" +token +"measureList --->" +tokenList);
							addNewMeasure(token, tokenList);
						}
					}					
				}
				/* Making call using next-link data if present in json*/
				if(WPJsonObj.has("@odata.nextLink"))
				{
					// The link is fetched by executeNextLinkCmdForAAD and parsed by this method
					// again; a null or empty reply ends paging.
					String nextLink   = replace(((WPJsonObj.get("@odata.nextLink")).toString()), "\"", "");
					if(nextLink != null && nextLink.length() > 0)
					{
						String OutStr_next	= executeNextLinkCmdForAAD(nextLink);
						if(isDebugOn)	System.out.println("[AzrIntApVPPTest] OutStr next --->" +OutStr_next);
							
						if(OutStr_next != null && OutStr_next.length() > 0)
							parseJson( OutStr_next );
					}
				}
			}
		}
		catch(Exception e)
		{
			// Logged and not rethrown, so the caller carries on with whatever measures were
			// already added.
			String eStackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, eStackTrace);
		}
	}
	
}// end of class
