/*
 * Collects enrolment token data from Microsoft Graph's deviceManagement/depOnboardingSettings
 * endpoint and reports one measure row per token, keyed by its tokenName. computeMeasures clears
 * the drill-down map and checks that an access token exists for reportingName. It then fetches a
 * first page of up to 25 entries and hands it to parseJson, which follows @odata.nextLink pages
 * recursively. Each entry yields five numbers for addNewMeasure and a text record in
 * tokenDetails_DD. AzrIntApEnrolTest_DD later reads that record through the test object, so
 * computeMeasures must run first for the map to hold this run's data.
 */
package unnamed;

import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class AzrIntApEnrolTest extends AzureIntuneTestBase 
{
	/**
	 * Set from the debugOn parameter; when true, raw page text and each measure list are printed
	 * to standard output.
	 */
	public boolean isDebugOn	 	= false;
	/**
	 * Maps each token name to appleIdentifier, lastSyncTriggeredDateTime and
	 * lastSuccessfulSyncDateTime joined by ~!~. It is public because the drill-down class reads it
	 * straight off the test instance, and a repeated token name overwrites the earlier record.
	 */
	public Hashtable tokenDetails_DD 	= new Hashtable();
	
	public AzrIntApEnrolTest(String args[]) 
	{
		super(args);
		setMeasureCount(measureCount);
		
		/* Enabling this flag needed to accommodate new dynamic info mechanism and to set calculations on entity at real time */
		isNewDynamicInfoTest = true;
		
		// Only the values yes or true, in any case, enable debug output; a missing parameter
		// leaves it off.
		String debugStr 	= getValueForParam("debugOn");
		if ( (debugStr != null) && (debugStr.equalsIgnoreCase("yes") || debugStr.equalsIgnoreCase("true")) )
		{
			isDebugOn = true;
		}
	}
	
	public void freeTest()
	{
		// Swapping in an empty map drops every drill-down record from the previous run.
		tokenDetails_DD 	= new Hashtable();
	}//free test
	
	/**
	* @method  : void main(String)
       	* @purpose : To run the test as a standalone program
       	*/
	public static void main(String[] args)
	{
		// Runs one collection pass with the command-line arguments; the Hashtable passed in starts
		// empty.
		AzrIntApEnrolTest test 	= new AzrIntApEnrolTest(args);
		Hashtable hashRes 	= new Hashtable();
		test.computeMeasures(hashRes);
	}//end of main
	
	/**
	* @method   : void computeMeasures(Hashtable)
       	* @purpose  : Method from where all measures are computed for this test. Values are put in Java maps and passed along for uploading.
       	*/
	public void computeMeasures(Hashtable hashRes)
	{
		// Cleared before any request so that records from an earlier run never reach the
		// drill-down, even if this run fails early.
		tokenDetails_DD  =  new Hashtable();
		try 
		{
			/* Fetch Access Token from HTTP Container */
			getAuthendicationForIntuneGraph();
			// The access token is looked up by reportingName after authentication; a missing key,
			// or a null or blank value, logs an error and ends the run with no Graph request sent.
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
			
			/* Call microsoft graph to get the details */
			String OutStr		= connectHttpClientAndExecuteCmdForAAD("deviceManagement/depOnboardingSettings/?$top=25");
			if(isDebugOn)	System.out.println("[AzrIntApEnrolTest] OutStr --->" +OutStr);
			
			// A null or empty response is skipped without logging.
			if(OutStr != null && OutStr.length() > 0)
				parseJson( OutStr );
		}
		catch(Exception e)
		{
			// Errors from authentication or the first request are logged here with their stack
			// trace; parseJson catches and logs its own.
			String eStackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, eStackTrace);
		}
	}// end measure method
	
	/**
	 * Handles one page: every object in value becomes a measure and a drill-down record, then the
	 * next page, if named, is parsed by a recursive call, so all pages add to the same map. An
	 * exception stops the current page at the failing entry and skips the pages after it, while
	 * measures already added remain.
	 */
	private void parseJson(String OutStr)
	{	
		try
		{
			// get json object from response
			JsonObject WPJsonObj   = getParsedJsonObject(OutStr);
			if(WPJsonObj != null && WPJsonObj.has("value"))
			{
				// get json arrray from response
				JsonArray  valueArray  = (JsonArray) WPJsonObj.get("value");
				if(valueArray != null)
				{
					int VASize = valueArray.size();
					for(int i=0;i<VASize;i++)
					{
						// Fields absent from an entry stay empty strings and still show up as
						// empty parts of the drill-down record.
						String tokenExpiryDate		= "";
						String tokenName		= "";
						String tokenType 		= "";
						String syncedDeviceCount	= "";
						String lastSyncErrorCode	= "";
						String appleIdentifier		= "";
						String lastSyncTriggeredDateTime= "";
						String lastSuccessfulSyncDateTime= "";
						String lastSyncPermittedDateTime= "";
						
	
						// default value -5.0 when a metric is not available
						double daysLeftToExpiry		= -5.0;
						double expiryState 		= -5.0;
						double tokenTypeNum		= -5.0;
						double syncedDeviceCountNum	= -5.0;
						double lastSyncErrorCodeNum	= -5.0;
						
						JsonObject VAObj  = (JsonObject) valueArray.get(i);
						if(VAObj != null)
						{
							// A JSON null expiry counts as missing; the element's JSON text is
							// passed through replace to drop the quote characters around the
							// string.
							if(VAObj.has("tokenExpirationDateTime") && !VAObj.get("tokenExpirationDateTime").isJsonNull())
								tokenExpiryDate   = replace(((VAObj.get("tokenExpirationDateTime")).toString()), "\"", "");
							
							if(tokenExpiryDate != null && tokenExpiryDate.trim().length() > 0)
							{
								tokenExpiryDate = tokenExpiryDate.trim();
								// An entry whose expiry holds this value is skipped whole, so it
								// gets neither a measure nor a drill-down record.
								if(tokenExpiryDate.contains("0001-01-01T00:00:00Z"))
								{
									continue;
								}
								// The yyyy-MM-dd pattern parses only the leading date, so the time
								// part is ignored and the expiry counts from midnight in the JVM's
								// default time zone.
								SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
								Date tokenExpiryDateObj 	= DATE_FORMATTER.parse(tokenExpiryDate);
								Date currentDateObj		= new Date();
								// The millisecond gap is divided as a long, truncating toward
								// zero: 45.7 days gives 45, and 0.6 days past expiry gives 0, not
								// -1.
								daysLeftToExpiry		= (tokenExpiryDateObj.getTime() - currentDateObj.getTime())/(1000*60*60*24);
							}	
							
							// tokenName becomes both the measure key and the drill-down key;
							// without the field it stays the empty string.
							if(VAObj.has("tokenName"))
								tokenName 	 = replace(((VAObj.get("tokenName")).toString()), "\"", "");
							
							if(VAObj.has("tokenType"))
								tokenType 	 = replace(((VAObj.get("tokenType")).toString()), "\"", "");
							
							if(VAObj.has("syncedDeviceCount"))
								syncedDeviceCount    = replace(((VAObj.get("syncedDeviceCount")).toString()), "\"", "");
								
			                                if(VAObj.has("lastSyncErrorCode"))
			                                	lastSyncErrorCode    = replace(((VAObj.get("lastSyncErrorCode")).toString()), "\"", "");
						    
						     	    	if(VAObj.has("appleIdentifier"))
								appleIdentifier    = replace(((VAObj.get("appleIdentifier")).toString()), "\"", "");
							    
							    	if(VAObj.has("lastSyncTriggeredDateTime"))
							    		lastSyncTriggeredDateTime    = replace(((VAObj.get("lastSyncTriggeredDateTime")).toString()), "\"", "");
							    
			                                if(VAObj.has("lastSuccessfulSyncDateTime"))
			              		    		lastSuccessfulSyncDateTime    = replace(((VAObj.get("lastSuccessfulSyncDateTime")).toString()), "\"", "");
							
							// AzrIntApEnrolTest_DD adds this ~!~ joined string as one line, so the
							// field order here is the order shown there.
							String VA         = appleIdentifier + "~!~" + lastSyncTriggeredDateTime + "~!~" + lastSuccessfulSyncDateTime ;
							tokenDetails_DD.put(tokenName, VA);
							
							// set the expiry_State metric
							if(daysLeftToExpiry > 90)
							{
								// Bands on whole days left: above 90 gives 0, 31 to 90 gives 1, 16
								// to 30 gives 2, and 0 to 15 gives 3.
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
								// Any negative value, including the -5.0 left when no expiry was
								// read, gives state 4 and reports 0 days left.
								expiryState = 4.0;
								daysLeftToExpiry = 0;
							}
							
							// set the token type metric
							if(tokenType != null && tokenType.trim().length() > 0)
							{
								// Matching ignores case and surrounding spaces; any text other
								// than none, dep or appleSchoolManager keeps -5.0.
								tokenType = tokenType.trim();
								
								if(tokenType.equalsIgnoreCase("none"))
								{
									tokenTypeNum = 0.0;		
								}
								else if(tokenType.equalsIgnoreCase("dep"))
								{
									tokenTypeNum = 1.0;	
								}
								else if(tokenType.equalsIgnoreCase("appleSchoolManager"))
								{
									tokenTypeNum = 2.0;	
								}
							}
							
							syncedDeviceCountNum = EgLangInfo.getDoubleValue(syncedDeviceCount);
							
							lastSyncErrorCodeNum = EgLangInfo.getDoubleValue(lastSyncErrorCode);
							// The measure order is fixed: expiry state, days left, token type,
							// synced device count, then last sync error code; addNewMeasure
							// receives them under the token name.
							ArrayList tokenList = new ArrayList();
							
							tokenList.add(new Double(expiryState));
							tokenList.add(new Double(daysLeftToExpiry));
							tokenList.add(new Double(tokenTypeNum));
						    
							tokenList.add(new Double(syncedDeviceCountNum));
							tokenList.add(new Double(lastSyncErrorCodeNum));	
							
						
							if(isDebugOn)	System.out.println("[AzrIntApEnrolTest] tokenName --->" +tokenName +"measureList --->" +tokenList);
							addNewMeasure(tokenName, tokenList);
						}
					}					
				}
				// next link response
				if(WPJsonObj.has("@odata.nextLink"))
				{
					// The next-page URL is fetched with executeNextLinkCmdForAAD and parsed by
					// this same method, so the recursion depth equals the number of extra pages.
					String nextLink   = replace(((WPJsonObj.get("@odata.nextLink")).toString()), "\"", "");
					if(nextLink != null && nextLink.length() > 0)
					{
						String OutStr_next	= executeNextLinkCmdForAAD(nextLink);
						if(isDebugOn)	System.out.println("[AzrIntApEnrolTest] OutStr next --->" +OutStr_next);
							
						// A null or empty next page ends the paging.
						if(OutStr_next != null && OutStr_next.length() > 0)
							parseJson(OutStr_next);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Logged against the entity and not rethrown, so computeMeasures returns normally with
			// whatever measures were already added.
			String eStackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, eStackTrace);
		}
	}
	
	
}// end of class
