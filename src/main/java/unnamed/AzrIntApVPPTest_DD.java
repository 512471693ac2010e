package unnamed;

import java.util.Hashtable;

/**
 * Drill-down for AzrIntApVPPTest. It reads tokenDetails_DD from the test instance passed in.
 */
public class AzrIntApVPPTest_DD extends EgTest_DD 
{
	boolean uploadStatus = false;
	public AzrIntApVPPTest_DD(String astrDrillDownPageName) 
	{
		super(astrDrillDownPageName);
	}
	
	public void tokenStatus_dd(String reportingName, String customer, String entity, String timePeriod, String srcNode, String param,
							String key, String parentGroup, String childGroup, String cat_lang_key, EgTest egtest)
	{
		/* Fetching tokenNameKey form key */		
		String tokenNameKey  = key;
		// Only one leading "+" is removed before the lookup.
		if(tokenNameKey.startsWith("+"))
		{
			tokenNameKey  		 = tokenNameKey.substring(1);
		}
		
		/* Fetching hashtable from test object which is assigned in cmpute measures function */
		AzrIntApVPPTest test			= (AzrIntApVPPTest) egtest;
		Hashtable tokenDetails_DD		= test.tokenDetails_DD;
		
		
		/* Returning control;if there is no data in the hashmaps */ 
		if(tokenDetails_DD == null || tokenDetails_DD.size() == 0) { return; }
		
		/* Fetching the data for token name present in the entity key */
		String tokenName_VA 	= (String)tokenDetails_DD.get(tokenNameKey);
		// When there is no detail line for this token, the method returns before uploading.
		if(tokenName_VA != null && tokenName_VA.trim().length() != 0)
		{
			addLine(tokenName_VA.trim());
		}
		else
			return;
		
		/* Performing the upload excercise only if there are some records to be uploaded */
		try 
		{
			// uploadResults is called only after a line has been added.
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
