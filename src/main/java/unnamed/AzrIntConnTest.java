/*
 * Builds one state measure for each connector returned by the deviceManagement/ndesConnectors
 * endpoint, using the access token held for reportingName. Each connector is keyed by its display
 * name. Its last connection time and version go into connectorDetails_DD, where the detail class
 * reads them. computeMeasures empties that table at the start of each run, so only connectors from
 * the latest run remain, and freeTest empties it as well. Any exception is logged with its stack
 * trace and ends the run; measures added before the exception are kept.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Hashtable;

@SuppressWarnings({"unchecked","rawtypes"})
public class AzrIntConnTest extends AzureIntuneTestBase {
	// Maps each display name to "lastConnectionDateTime~!~connectorVersion". A later connector
	// with the same display name overwrites the earlier entry.
	public Hashtable connectorDetails_DD = new Hashtable();
	public boolean isDebugOn = false;

	public AzrIntConnTest(String[] Args) {
		super(Args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		String	debugFlag=getValueForParam("debugOn");
		// Debug output turns on only when debugOn is "yes" or "true", in any case; a missing
		// parameter leaves it off.
		if((debugFlag != null) && (debugFlag.equalsIgnoreCase("yes") || debugFlag.equalsIgnoreCase("true"))) isDebugOn = true;
	}

	@Override
	public void freeTest(){
		connectorDetails_DD = new Hashtable();
	}

	public static void main(String args[]) {
		AzrIntConnTest azrintconntest = new AzrIntConnTest(args);
		Hashtable EntityHash = new Hashtable();
		azrintconntest.computeMeasures(EntityHash);
	}

	@Override
	public void computeMeasures(Hashtable EntityHash) {
		connectorDetails_DD = new Hashtable();
		try {
			getAuthendicationForIntuneGraph();
			// The token is looked up under reportingName. If it is missing, the error is logged
			// and no request is sent.
			if(AzureAccessTokenHashForAAD ==null || !AzureAccessTokenHashForAAD.containsKey(reportingName)) {
				logToErrorFile("Error", entity, " Access token hash does not have token");
				return;
			}

			String	AzureAccessTokenForAAD	=	(String)AzureAccessTokenHashForAAD.get(reportingName);
			if (AzureAccessTokenForAAD ==null || AzureAccessTokenForAAD.trim().length() == 0) {
				logToErrorFile("Error", entity, " Access token not available in hash");
				return;
			}

			String strUrl	=	"deviceManagement/ndesConnectors";
            JsonObject objJsonObject=null;
            		String 		OutStr 		= 		connectHttpClientAndExecuteCmdForAAD(strUrl);
            		if(isDebugOn)	System.out.println("[AzrIntConnTest] OutStr --->"+OutStr);
            		// An empty response ends the run silently, with nothing logged.
            		if (OutStr ==null || OutStr.trim().length() == 0) return;
            		objJsonObject	=	getParsedJsonObject(OutStr.trim());
            		if (objJsonObject!=null && objJsonObject.has("value")) {
            			JsonArray	jArrayValue		=	(JsonArray)objJsonObject.get("value");
            			if (jArrayValue==null) return;
            			// The loop bound is read only after this call, so it covers whatever
            			// jArrayValue holds afterwards.
            			addNextPagesForAAD(objJsonObject, jArrayValue);
            			int jsize	=	jArrayValue.size();
            			for(int j=0; j<jsize; j++) {
            				// A field that is absent stays "", so a connector without displayName
            				// is stored and measured under the empty key.
            				String state="", lastConnectionDateTime="", displayName= "", connectorVersion ="", valueDetails = "";
							// -5 remains when the state is not none, active or inactive; for
							// example, "unknown" reports -5.
							double state_value = -5;
            				JsonObject objJsonObjectPerson	=	(JsonObject)jArrayValue.get(j);
            				// connectors without a state are skipped
            				if (objJsonObjectPerson != null && objJsonObjectPerson.has("state")){
            					state		=	objJsonObjectPerson.get("state").toString();
            					// toString on a JSON string keeps its surrounding quotes, and the
            					// replace call removes them before the state is compared.
            					state		=   replace(state,"\"","");
            					
            					if(objJsonObjectPerson.has("lastConnectionDateTime"))
            					{
            						lastConnectionDateTime		=	objJsonObjectPerson.get("lastConnectionDateTime").toString();
            						lastConnectionDateTime		=	replace(lastConnectionDateTime,"\"","");
            					}
            					
            					if(objJsonObjectPerson.has("displayName"))
            					{
            						displayName		=	objJsonObjectPerson.get("displayName").toString();
            						displayName		=	replace(displayName,"\"","");
            					}
            					
            					if(objJsonObjectPerson.has("connectorVersion"))
            					{
            						connectorVersion		=	objJsonObjectPerson.get("connectorVersion").toString();
            						connectorVersion		=	replace(connectorVersion,"\"","");
            					}
            					
								
								// For example, a time of T and a version of 1.2 are stored as
								// "T~!~1.2".
								valueDetails = lastConnectionDateTime + "~!~" + connectorVersion;
								
								connectorDetails_DD.put(displayName,valueDetails);
         					
								
								if(state !=null && state.trim().length() > 0)
								{
									String trimState = state.trim();
									// The state is trimmed and compared without regard to case:
									// none gives 0, active gives 1 and inactive gives 2.
									if(trimState.equalsIgnoreCase("none") )	state_value = 0;
									else if(trimState.equalsIgnoreCase("active") )	state_value = 1;
									else if(trimState.equalsIgnoreCase("inactive") )	state_value = 2;
								}
            					
           					
            					ArrayList measureList = new ArrayList();
            					measureList.add(new Double(state_value));
								if(isDebugOn)	System.out.println("[AzrIntConnTest] displayName --->"+displayName+"measureList --->"+measureList);
            					// Each connector produces a one-value measure under its display
            					// name.
            					addNewMeasure(displayName,measureList);
            				}
            			}
            		}
		} catch (Exception e) {
			String ex = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, ex);
		}
	}
}
