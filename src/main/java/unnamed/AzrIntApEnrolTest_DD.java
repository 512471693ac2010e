/*
 * Builds the drill-down for one enrolment token: it looks up the token's record in the map filled
 * by AzrIntApEnrolTest.computeMeasures, adds it as a line and uploads the result.
 */
package unnamed;

import java.util.Hashtable;

public class AzrIntApEnrolTest_DD extends EgTest_DD 
{
	boolean uploadStatus = false;
	public AzrIntApEnrolTest_DD(String astrDrillDownPageName) 
	{
		super(astrDrillDownPageName);
	}
	
	public void tokenStatus_dd(String reportingName, String customer, String entity, String timePeriod, String srcNode, String param,
							String key, String parentGroup, String childGroup, String cat_lang_key, EgTest egtest) 
	{
		String tokenNameKey  = key;
		// A leading + is dropped from the key only for the lookup; the unmodified key still goes
		// to uploadResults.
		if(tokenNameKey.startsWith("+"))
		{
			tokenNameKey  		 = tokenNameKey.substring(1);
		}
		
		AzrIntApEnrolTest test		= (AzrIntApEnrolTest) egtest;
		Hashtable tokenDetails_DD		= test.tokenDetails_DD;
		
		/* Returning control;if there is no data in the hashmaps */ 
		if(tokenDetails_DD == null || tokenDetails_DD.size() == 0) { return; }
		
		/* Fetching the data for token name present in the entity key */
		String tokenName_VA 	= (String)tokenDetails_DD.get(tokenNameKey);
		// When the token has no record, no line is added, yet the upload below still runs.
		if(tokenName_VA != null && tokenName_VA.length() > 0)
		{
			addLine(tokenName_VA.trim());
		}
		
		/* Uploading the results */
		try 
		{
			// Upload exceptions are logged without their stack trace.
			uploadStatus = super.uploadResults(reportingName, customer, timePeriod, srcNode, param, key, parentGroup, childGroup, cat_lang_key);
			if (!uploadStatus) 
			{
			}
		}
		catch (Exception e) 
		{
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
