/*
 * Adds one certificate's drill-down record, taken from certDetails_DD of the AzrIntCertTest run,
 * as a line and uploads it under the given key.
 */
package unnamed;

import java.util.Hashtable;

public class AzrIntCertTest_DD extends EgTest_DD 
{
	boolean uploadStatus = false;
	public AzrIntCertTest_DD(String astrDrillDownPageName) 
	{
		super(astrDrillDownPageName);
	}
	
	public void certStatus_dd(String reportingName, String customer, String entity, String timePeriod, String srcNode, String param,
							String key, String parentGroup, String childGroup, String cat_lang_key, EgTest egtest) 
	{
		// A leading + is removed only for the lookup; uploadResults gets the original key.
		String certNameKey  = key;
		if(certNameKey.startsWith("+"))
		{
			certNameKey  		 = certNameKey.substring(1);
		}
		AzrIntCertTest test			= (AzrIntCertTest) egtest;
		Hashtable certDetails_DD		= test.certDetails_DD;
		
		if(certDetails_DD == null || certDetails_DD.size() == 0) { return; }
		
		// With no record, or a blank one, the method returns without uploading.
		String certName_VA 	= (String)certDetails_DD.get(certNameKey);
		if(certName_VA != null && certName_VA.trim().length() != 0)
		{
			addLine(certName_VA.trim());
		}
		else
			return;
		try 
		{
			uploadStatus = super.uploadResults(reportingName, customer, timePeriod, srcNode, param, key, parentGroup, childGroup, cat_lang_key);
			if (!uploadStatus) 
			{
			}
		}
		catch (Exception e) 
		{
			// Upload exceptions are logged without their stack trace.
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
