/*
 * Reads the Apple push notification certificate from the
 * deviceManagement/applePushNotificationCertificate endpoint and adds one measure row: an expiry
 * status code and the days left. Each run also records one drill-down key in certDetails_DD, built
 * from the Apple identifier, serial number and last-modified time, and AzrIntApCertTest_DD reads
 * it back. The list is replaced at the start of computeMeasures and in freeTest, so it holds at
 * most the one key of the latest run.
 */
package unnamed;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class AzrIntApCertTest extends AzureIntuneTestBase{

	/**
	 * Drill-down keys for the latest run, read directly by AzrIntApCertTest_DD through a cast of
	 * the test object.
	 */
	public ArrayList certDetails_DD = new ArrayList();
	public boolean isDebugOn = false;

	public AzrIntApCertTest(String[] args){
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		String isEnabled = getValueForParam("debugOn");

		if(isEnabled!=null && (isEnabled.equalsIgnoreCase("yes") || isEnabled.equalsIgnoreCase("true"))){
			isDebugOn = true;
		}
	}
	@Override
	public void freeTest(){
		certDetails_DD				= new ArrayList();
	}
	public static void main(String[] args) {
		new AzrIntApCertTest(args).computeMeasures(new Hashtable());
	}

	@Override
	public void computeMeasures(Hashtable params){
		// Cleared before the token checks, so a run that stops early leaves no key from an earlier
		// run.
		certDetails_DD				= new ArrayList();

		try{	
			getAuthendicationForIntuneGraph();

			if(AzureAccessTokenHashForAAD == null || !AzureAccessTokenHashForAAD.containsKey(reportingName)){						
				logToErrorFile("Error", entity, " Access token hash does not have token");
				return;
			}
			String accessTokenStr = (String)AzureAccessTokenHashForAAD.get(reportingName);

			if(accessTokenStr == null || accessTokenStr.trim().length() == 0){						
				logToErrorFile("Error", entity, " Access token not available in hash");
				return;
			}

			// The response is read as a single object, with no value array or paging.
			String result	=	connectHttpClientAndExecuteCmdForAAD("deviceManagement/applePushNotificationCertificate");

			if(isDebugOn)
				System.out.println("[AzrIntApCertTest] OutStr --->" +result);

			if(result	!= null && result.length() > 0){

				JsonObject jsonObject = getParsedJsonObject(result);

				if(jsonObject != null){
					double value1 = -5.0;
					double value2  = -5.0;

					String expirationDateTime =  "";
					String certificateSerialNumber =  "";
					String appleIdentifier =  "";
					String lastModifiedDateTime =  "";
					String DD_expirationDate =  "";

					// Only the expiry is checked for JSON null; a missing identifier, serial or
					// modification time leaves an empty part in the drill-down key.
					if(jsonObject.has("expirationDateTime") && !jsonObject.get("expirationDateTime").isJsonNull())
						expirationDateTime = replace(jsonObject.get("expirationDateTime").toString(),"\"","");

					if(jsonObject.has("certificateSerialNumber"))
						certificateSerialNumber = replace(jsonObject.get("certificateSerialNumber").toString(),"\"","");

					if(jsonObject.has("appleIdentifier"))
						appleIdentifier = replace(jsonObject.get("appleIdentifier").toString(),"\"","");

					if(jsonObject.has("lastModifiedDateTime"))
						lastModifiedDateTime = replace(jsonObject.get("lastModifiedDateTime").toString(),"\"","");

					if(expirationDateTime != null && expirationDateTime.trim().length() > 0){

						expirationDateTime = expirationDateTime.trim();

						// Only the year-month-day part is parsed, as local midnight. An
						// unparseable expiry throws and is logged, and the run gets neither a
						// measure row nor a key, since the key is added after this.
						Date   expirationDate = new SimpleDateFormat("yyyy-MM-dd").parse(expirationDateTime);
						Date   currentDate = new Date();
						// Whole days left, truncated toward zero: 100.9 days gives 100 and status
						// 0.
						value1 = (expirationDate.getTime() - currentDate.getTime()) / (1000 * 60 * 60 * 24);
					}
					// For identifier A, serial S and modification time T the key is A~!~S~!~T; it
					// is added even when the expiry is missing.
					String uniqKey = appleIdentifier + "~!~" + certificateSerialNumber + "~!~" + lastModifiedDateTime;
					certDetails_DD.add(uniqKey);

					// Above 90 days is 0, 31 to 90 is 1, 16 to 30 is 2, and 0 to 15 is 3. A
					// negative or missing expiry is 4, with days reported as 0.
					if(value1 >90){
						value2 = 0.0;
					}else if(value1 >30 && value1 <=90){
						value2 = 1.0;
					}else if(value1 >15 && value1 <=30){
						value2 = 2.0;
					}else if(value1 >=0 && value1 <16){
						value2 = 3.0;
					}else if(value1 <0){
						value2 = 4.0;
						value1 = 0.0;
					}

					ArrayList measureList = new ArrayList();

					measureList.add(new Double(value2));
					measureList.add(new Double(value1));

					if(isDebugOn)
						System.out.println("[AzrIntApCertTest] measureList --->"+measureList);

					addNewMeasure(measureList);
				}
			}
		}catch(Exception e){
			String errorMessage = EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile("ERROR", this.entity, errorMessage);
		}
	}
}
