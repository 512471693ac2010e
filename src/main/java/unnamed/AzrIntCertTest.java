/*
 * Reports the expiry of trusted root certificates found in Microsoft Graph's
 * deviceManagement/deviceConfigurations list. computeMeasures clears certDetails_DD, checks for an
 * access token under reportingName and fetches the list. It then calls addNextPagesForAAD on the
 * value array and keeps only entries of two trusted-root certificate configuration types. Each
 * kept certificate is decoded and parsed as X.509 to give an expiry state and days left under its
 * displayName. It also gets a drill-down record that AzrIntCertTest_DD reads from certDetails_DD.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;

public class AzrIntCertTest extends AzureIntuneTestBase 
{
	public boolean isDebugOn	 	= false;
	/**
	 * Maps each display name to destinationStore, notBefore and notAfter (as Date text) joined by
	 * ~!~. It is public so the drill-down class can read it, and a repeated name overwrites the
	 * earlier record.
	 */
	public Hashtable certDetails_DD 	= new Hashtable();
	
	public AzrIntCertTest(String args[]) 
	{
		super(args);
		setMeasureCount(measureCount);
		
		/* Enabling this flag needed to accommodate new dynamic info mechanism and to set calculations on entity at real time */
		isNewDynamicInfoTest = true;
		
		String debugStr 	= getValueForParam("debugOn");
		if ( (debugStr != null) && (debugStr.equalsIgnoreCase("yes") || debugStr.equalsIgnoreCase("true")) )
		{
			isDebugOn = true;
		}
	}
	
	public void freeTest() 
	{
		certDetails_DD 		= new Hashtable();
	}// end of free test method

        /**
         * @method  : void main(String)
         * @purpose : To run the test as a standalone program
         */
	public static void main(String[] args) 
	{
		AzrIntCertTest test = new AzrIntCertTest(args);
		Hashtable hashRes   = new Hashtable();
		test.computeMeasures(hashRes);
	}// end of main
	
	public void computeMeasures(Hashtable hashRes) 
	{
		String eStackTrace   	= "";
		// Cleared first so the drill-down never shows certificates from a previous run.
		certDetails_DD		= new Hashtable();
		try 
		{
			getAuthendicationForIntuneGraph();
			// A missing key, or a null or blank access token for reportingName, logs an error and
			// returns before the request.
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
			
			String OutStr	= connectHttpClientAndExecuteCmdForAAD("deviceManagement/deviceConfigurations");
			if(isDebugOn)	System.out.println("[AzrIntCertTest] OutStr --->" +OutStr);
			
			// An empty reply, a reply without value, or a null array ends the run without logging.
			if ( (OutStr == null) || (OutStr.length() == 0) ) 
			{
				return;
			}
			
			JsonObject WPJsonObj = getParsedJsonObject(OutStr);
			if(WPJsonObj == null || !WPJsonObj.has("value")) { return; }
			
			JsonArray valueArray   = (JsonArray) WPJsonObj.get("value");
			if(valueArray == null) 
			{
				return;
			}
			// Called before the size is read, so any entries it adds to valueArray are part of the
			// loop below.
			addNextPagesForAAD(WPJsonObj, valueArray);
			int VASize  = valueArray.size();
			for(int i=0;i<VASize;i++)
			{
				String packageType		= "";
				String rootCertificate 		= "";
				String certName			= "";
				String destinationStore		= "";
				String storeName		= "";
				
				double certExpiryState 		= -5.0;
				double days_left 		= -5.0;
				
				String CI_ODataType		= "";
				JsonObject c_Obj 		= (JsonObject) valueArray.get(i);
				if(c_Obj != null)
				{
					if(c_Obj.has("@odata.type"))
						CI_ODataType  = replace(((c_Obj.get("@odata.type")).toString()), "\"", "");
						
					// Entries without an @odata.type are skipped.
					if(CI_ODataType == null || CI_ODataType.trim().length() == 0) { continue; }
					
					CI_ODataType = CI_ODataType.trim();
					// Only these two configuration types carry a certificate to check; every other
					// type is passed over.
					if(CI_ODataType.contains("#microsoft.graph.windows81TrustedRootCertificate") || CI_ODataType.contains("#microsoft.graph.androidWorkProfileTrustedRootCertificate"))
					{
						if(!c_Obj.has("trustedRootCertificate")) { continue; }
						
						rootCertificate = replace(((c_Obj.get("trustedRootCertificate")).toString()), "\"", "");
						// The field is Base64. If its decoded text is PEM, the markers are removed
						// and the body, with its line breaks, is decoded again.
						byte[] decodedBytes 	= Base64.getDecoder().decode(rootCertificate.getBytes());
						String decodedString	= new String(decodedBytes);
						if(decodedString.contains("-----BEGIN CERTIFICATE-----") && decodedString.contains("-----END CERTIFICATE-----"))
						{
							decodedString = decodedString.replace("-----BEGIN CERTIFICATE-----", "");
							decodedString = decodedString.replace("-----END CERTIFICATE-----", "");
							decodedBytes 	= Base64.getMimeDecoder().decode(decodedString);
						}
						// A single malformed certificate throws here and, because one try covers
						// the whole loop, ends processing of the remaining entries; measures
						// already added stay.
						Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(decodedBytes));
						
						Date startDate = ((X509Certificate)certificate).getNotBefore();
						Date expiryDate = ((X509Certificate)certificate).getNotAfter();
						Date currentDate	= new Date();
							
						// Whole days to notAfter, truncated toward zero: 200.9 days gives 200 and
						// later state 0.
						days_left = (expiryDate.getTime() - currentDate.getTime())/(1000*60*60*24);
						
						if(c_Obj.has("displayName"))
							certName    = replace(((c_Obj.get("displayName")).toString()), "\"", "");
							
						if(c_Obj.has("destinationStore"))
							destinationStore   = replace(((c_Obj.get("destinationStore")).toString()), "\"", "");
							
						// Both dates are written with Date.toString, in the default time zone.
						String VA = destinationStore +"~!~" +startDate +"~!~" +expiryDate;
						certDetails_DD.put(certName, VA);
						
						// Bands: over 90 days gives 0, 31 to 90 gives 1, 16 to 30 gives 2, 0 to 15
						// gives 3, and a negative value gives 4 with days reported as 0.
						if(days_left > 90)
						{
							certExpiryState = 0.0;
						}
						else if(days_left > 30 && days_left <= 90)
						{
							certExpiryState = 1.0;
						}
						else if(days_left > 15 && days_left <= 30)
						{
							certExpiryState = 2.0;
						}
						else if(days_left >= 0 && days_left < 16)
						{
							certExpiryState = 3.0;
						}
						else if(days_left < 0)
						{
							certExpiryState = 4.0;
							days_left = 0;
						}
						
						// Two values per certificate, expiry state then days left, are reported
						// under the display name; an entry without displayName uses the empty
						// string as its key.
						ArrayList certList = new ArrayList();
						certList.add(new Double(certExpiryState));
						certList.add(new Double(days_left));
							
						if(isDebugOn)	System.out.println("[AzrIntCertTest] displayName --->" +certName +"measureList --->" +certList );
						addNewMeasure(certName, certList);
					}
				}
			}
		}
		catch(Exception e)
		{
			eStackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, eStackTrace);
		}
	}// end of measure method
	
}
