/*
 * Queries the deviceManagement/androidDeviceOwnerEnrollmentProfiles endpoint through the inherited
 * AAD helpers and adds one measure row per profile, keyed by its display name. computeMeasures
 * first obtains a token and stops with a logged error if no token is stored under reportingName.
 * It then fetches the profile list, lets addNextPagesForAAD work on the array, and walks it. Each
 * row holds an expiry status code, days to token expiry, codes for enrollment mode and token type,
 * and the enrolled device count. A mode, token type or count that is missing or unrecognised stays
 * at -5.
 */
package unnamed;

import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class AzrIntAndroidTest extends AzureIntuneTestBase{

	/**
	 * Set from the debugOn parameter in the constructor; when true, the raw response and each row
	 * are printed to standard output.
	 */
	public boolean isDebugOn = false;

	public AzrIntAndroidTest(String[] args){
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		String isEnabled = getValueForParam("debugOn");

		if(isEnabled!=null && (isEnabled.equalsIgnoreCase("yes") || isEnabled.equalsIgnoreCase("true"))){
			isDebugOn = true;
		}
	}

	/**
	 * Runs a single collection with empty parameters.
	 */
	public static void main(String[] args) {
		new AzrIntAndroidTest(args).computeMeasures(new Hashtable());
	}

	@Override
	public void computeMeasures(Hashtable params){
		try{	
			// The token hash is expected to be filled by this call. The two checks below stop the
			// run before any query when no non-blank token is stored for reportingName.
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

			String result = connectHttpClientAndExecuteCmdForAAD("deviceManagement/androidDeviceOwnerEnrollmentProfiles");

			if(isDebugOn)
				System.out.println("[AzrIntAndroidTest] OutStr --->"+result);

			if(result != null && result.trim().length() > 0){

				JsonObject jsonObject = getParsedJsonObject(result.trim());

				if(jsonObject != null && jsonObject.has("value")){
					JsonArray jsonArray = (JsonArray)jsonObject.get("value");
					// addNextPagesForAAD gets the array before its size is read, so any elements
					// it adds are walked too.
					if(jsonArray != null) addNextPagesForAAD(jsonObject, jsonArray);
					if(jsonArray != null && jsonArray.size() != 0){
						int size = jsonArray.size();

						for(int i = 0 ; i < size; i ++){
							// Every value of a profile starts at -5, and the string fields start
							// empty, so a missing field leaves its value at -5.
							double value2 = -5.0;
							double value3  = -5.0;

							String expirationDateTime =  "";
							String displayName =  "";
							String enrollmentMode =  "";
							String tokenType =  "";
							String countStr =  "";
							double enrollmentModeVal =  -5.0;
							double tokenTypeVal =  -5.0;
							double count =  -5.0;
							double value1 =  -5.0;

							JsonObject jsnOb = (JsonObject)jsonArray.get(i);

							if(jsnOb != null){
								// Only the expiry field is checked for JSON null. Gson's toString
								// gives a string value with its quotes, which is why each field is
								// passed to replace with the quote character.
								if(jsnOb.has("tokenExpirationDateTime") && !jsnOb.get("tokenExpirationDateTime").isJsonNull())
									expirationDateTime = replace(jsnOb.get("tokenExpirationDateTime").toString(),"\"","");

								if(expirationDateTime != null && expirationDateTime.trim().length() > 0){

									expirationDateTime = expirationDateTime.trim();

									// profiles without a real token expiry are skipped
									if (expirationDateTime.contains("0001-01-01T00:00:00Z")) continue;
									
									// SimpleDateFormat.parse reads only the leading year-month-day
									// and ignores the time text after it, so expiry is taken as
									// local midnight of that day. An unparseable value throws and
									// ends the whole run, so later profiles get no row.
									Date   expirationDate = new SimpleDateFormat("yyyy-MM-dd").parse(expirationDateTime);
									Date   currentDate = new Date();
									// Long division by the milliseconds in a day truncates toward
									// zero: 45.7 days ahead gives 45, and half a day past expiry
									// gives 0.
									value1 = (expirationDate.getTime() - currentDate.getTime()) / (1000 * 60 * 60 * 24);
								}

								if(jsnOb.has("displayName"))
									displayName = replace(jsnOb.get("displayName").toString(),"\"","");

								if(jsnOb.has("enrollmentMode"))
									enrollmentMode = replace(jsnOb.get("enrollmentMode").toString(),"\"","");

								if(jsnOb.has("enrollmentTokenType"))
									tokenType = replace(jsnOb.get("enrollmentTokenType").toString(),"\"","");

								if(jsnOb.has("enrolledDeviceCount"))
									countStr = replace(jsnOb.get("enrolledDeviceCount").toString(),"\"","");


								// Status codes are: more than 90 days is 0, 31 to 90 is 1, 16 to
								// 30 is 2, 0 to 15 is 3, and negative is 4. Since value1 holds
								// whole days, 15 gets 3 and 16 gets 2.
								if(value1 >90){
									value2 = 0.0;
								}else if(value1 >30 && value1 <=90){
									value2 = 1.0;
								}else if(value1 >15 && value1 <=30){
									value2 = 2.0;
								}else if(value1 >=0 && value1 <16){
									value2 = 3.0;
								}else if(value1 <0){
									// A negative count is reported as 0 days. A profile with no
									// expiry keeps -5 here, so it also shows status 4 with 0 days.
									value2 = 4.0;
									value1 = 0.0;
								}

								if(enrollmentMode != null && enrollmentMode.trim().length() > 0){
									enrollmentMode = enrollmentMode.trim();

									// Modes map to 0 to 4 in the order listed, compared without
									// regard to case; any other mode text keeps -5.
									if(enrollmentMode.equalsIgnoreCase("corporateOwnedDedicatedDevice")){
										enrollmentModeVal = 0.0;
									}else if(enrollmentMode.equalsIgnoreCase("corporateOwnedFullyManaged")){
										enrollmentModeVal = 1.0;
									}else if(enrollmentMode.equalsIgnoreCase("corporateOwnedWorkProfile")){
										enrollmentModeVal = 2.0;
									}else if(enrollmentMode.equalsIgnoreCase("corporateOwnedAOSPUserlessDevice")){
										enrollmentModeVal = 3.0;
									}else if(enrollmentMode.equalsIgnoreCase("corporateOwnedAOSPUserAssociatedDevice")){
										enrollmentModeVal = 4.0;
									}
								}

								if(tokenType != null && tokenType.trim().length() > 0){
									tokenType = tokenType.trim();
									// Only these two token types are coded; any other keeps -5.
									if(tokenType.equalsIgnoreCase("default")){
										tokenTypeVal = 0.0;
									}else if(tokenType.equalsIgnoreCase("corporateOwnedDedicatedDeviceWithAzureADSharedMode")){
										tokenTypeVal = 1.0;
									}
								}

								if(countStr != null && countStr.trim().length()>0){
									count = EgLangInfo.getDoubleValue(countStr.trim());
								}

								// Row order is status, days left, mode code, token type code,
								// device count. For example, a fully managed profile with default
								// tokens, 45 days left and 12 devices gives [1.0, 45.0, 1.0, 0.0,
								// 12.0].
								ArrayList measureList = new ArrayList();

								measureList.add(new Double(value2));
								measureList.add(new Double(value1));
								measureList.add(new Double(enrollmentModeVal));
								measureList.add(new Double(tokenTypeVal));
								measureList.add(new Double(count));

								if(isDebugOn)
									System.out.println("[AzrIntAndroidTest] displayName --->"+displayName+"measureList --->"+measureList);

								// displayName becomes the descriptor; a profile without one is
								// added under an empty name.
								addNewMeasure(displayName,measureList);
							}									
						}
					}

				}
			}
		}catch(Exception e){
			String errorMessage = EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile("ERROR", this.entity, errorMessage);
		}
	}
}
