/*
 * Takes the provider list cached in API_hash under "reportingName:ProvidersData" and groups the
 * provider namespaces by registration state. It then reports one unkeyed measure of six counts:
 * total, registered, not registered, registering, unregistered and unregistering. parseJsonOut1
 * fills and returns provider_DD itself, so the counts and the detail grouping come from one map.
 * computeMeasures empties that map at the start of each run, and freeTest empties it as well.
 * getAuthendication and collectCommonData run before subscriptionIDTable and API_hash are checked.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings({"unchecked","rawtypes"})
public class AzrProviderTest extends AzureARMTestBase {
	// Maps each registration state to the list of provider namespaces in that state.
	public Hashtable provider_DD = new Hashtable();

	public AzrProviderTest(String[] Args) {
		super(Args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}
	
	@Override
	public void freeTest(){
		provider_DD = new Hashtable();
	}

	
	@Override
	public void computeMeasures(Hashtable EntityHash) {
		// This reset is needed because parseJsonOut1 appends to this map rather than starting a
		// new one.
		provider_DD = new Hashtable();

		Hashtable providerStateHT = new Hashtable();
		try {
			getAuthendication();
			collectCommonData();

			// Without a subscription list or cached provider data for reportingName, the run
			// returns and adds no measure.
			if (subscriptionIDTable == null || subscriptionIDTable.size() == 0
					|| API_hash == null || API_hash.size() == 0 || API_hash.containsKey(reportingName + ":" + "ProvidersData") == false) return;
			ArrayList subsIDAL = (ArrayList) subscriptionIDTable.get(reportingName);
			if (subsIDAL == null || subsIDAL.size() == 0) return;

			String strOut = (String) API_hash.get(reportingName + ":" + "ProvidersData");
			if (strOut == null || strOut.trim().length() == 0) return;
			providerStateHT = parseJsonOut1(strOut.trim());
			if (providerStateHT == null || providerStateHT.size() == 0) return;

			double registered_providers_count = 0;
			double registering_providers_count = 0;
			double notRegistered_providers_count = 0;
			double unRegistered_providers_count = 0;
			double unRegistering_providers_count = 0;

			String strProviderState = "";
			ArrayList providerList = new ArrayList();
			
			// Each state key appears once in the table, so each count is assigned rather than
			// added.
			Enumeration enumKeys = providerStateHT.keys();
			while (enumKeys.hasMoreElements()) {
				strProviderState = (String) enumKeys.nextElement();

				if (strProviderState == null || strProviderState.length() == 0)
					continue;
				providerList = (ArrayList) providerStateHT.get(strProviderState);

				if (providerList == null || providerList.size() == 0)
					continue;

				// Matching is case-sensitive, and "NotRegistered" is tested before "Registered"
				// because it contains that word. For example, three NotRegistered namespaces set
				// only that count, to 3. A state that matches no test is left out of every count.
				if (strProviderState.indexOf("NotRegistered") > -1)
					notRegistered_providers_count = providerList.size();
				else if (strProviderState.indexOf("Unregistered") > -1)
					unRegistered_providers_count = providerList.size();
				else if (strProviderState.indexOf("Registered") > -1)
					registered_providers_count = providerList.size();
				else if (strProviderState.indexOf("Unregistering") > -1)
					unRegistering_providers_count = providerList.size();
				else if (strProviderState.indexOf("Registering") > -1)
					registering_providers_count = providerList.size();

			}

			if (isDebugOn) {
				System.out.println("[" + entity + "] registered_providers: "
						+ registered_providers_count);
				System.out.println("[" + entity + "] notRegistered_providers: "
						+ notRegistered_providers_count);
				System.out.println("[" + entity + "] registering_providers: "
						+ registering_providers_count);
				System.out.println("[" + entity + "] unRegistered_providers: "
						+ unRegistered_providers_count);
				System.out.println("[" + entity + "] unRegistering_providers: "
						+ unRegistering_providers_count);
			}

			// The total covers only the five recognised states.
			double total_providers_count = registered_providers_count
					+ notRegistered_providers_count
					+ unRegistered_providers_count
					+ registering_providers_count
					+ unRegistering_providers_count;

			ArrayList measureList = new ArrayList();
			measureList.add(new Double(total_providers_count));
			measureList.add(new Double(registered_providers_count));
			measureList.add(new Double(notRegistered_providers_count));
			measureList.add(new Double(registering_providers_count));
			measureList.add(new Double(unRegistered_providers_count));
			measureList.add(new Double(unRegistering_providers_count));
			
			if(isDebugOn) System.out.println("[" + entity + "]  measureList-->"+measureList);
			
			addNewMeasure(measureList);

		} catch (Exception e) {
			String ex = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, ex);
		}
	}
	
	

	// Reads the "value" array on each page and adds every provider's namespace to the list for its
	// registrationState. An element that lacks the registrationState field is filed under "",
	// which the counting loop skips. A field that is present but blank skips the element. On an
	// exception, the partly filled map is returned.
	private Hashtable parseJsonOut1(String output) {

		try {			
			ArrayList paginatedOutputAl = collectPaginatedData(output, "ARM");
			int paginatedOutputAlSize = paginatedOutputAl.size();
			String 			namespace 				= 		"";
			String 			discoverymode 			= 		"";
			String 			registrationState 		= 		"";						
	
			for (int i = 0; i < paginatedOutputAlSize; i++) {
				String providerOutput = (String) paginatedOutputAl.get(i);
				if (providerOutput == null || providerOutput.trim().length() == 0) continue;
				
			JsonObject objMetric = getParsedJsonObject(providerOutput.trim());			
			if (objMetric == null || objMetric.has("value") == false) continue;
	
			JsonArray objSubsrcAry = (JsonArray) objMetric.get("value");
			if (objSubsrcAry == null || objSubsrcAry.size() == 0) continue;
			
			int jsize = objSubsrcAry.size();
	
			for (int j = 0; j < jsize; j++) {
				namespace = "";
				discoverymode = "";
				registrationState = "";				
	
				JsonObject objSubscriptionJsonObject = (JsonObject) objSubsrcAry.get(j);
	
				if (objSubscriptionJsonObject != null && objSubscriptionJsonObject.has("namespace")) {
					namespace = objSubscriptionJsonObject.get("namespace").toString();
					namespace = replace(namespace, "\"", "");
					if (namespace == null || namespace.trim().length() == 0) continue;
				}
	
			if (objSubscriptionJsonObject != null && objSubscriptionJsonObject.has("registrationState")) {
				registrationState = objSubscriptionJsonObject.get("registrationState").toString();
				registrationState = replace(registrationState, "\"", "");
				if (registrationState == null || registrationState.trim().length() == 0) continue;
			}		
			String str_namespace = namespace;
						
			// group provider namespaces by registration state
			if (provider_DD != null && provider_DD.containsKey(registrationState) == true) {
			ArrayList dd_DataAl = (ArrayList) provider_DD.get(registrationState);
			if (dd_DataAl == null || dd_DataAl.size() == 0)
				dd_DataAl = new ArrayList();
			dd_DataAl.add(str_namespace);
			provider_DD.put(registrationState, dd_DataAl);
			} else {
				ArrayList dd_DataAl = new ArrayList();
				dd_DataAl.add(str_namespace);
				provider_DD.put(registrationState, dd_DataAl);
			}
					
			}
			}
			
		} catch (Exception e) {
			if (isDebugOn)	System.out.println("[" + entity + "] parseJsonOut1(-) Exception occured " + e);
			String ex = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, ex);
		}
		if(isDebugOn)	System.out.println("[" + entity + "] parseJsonOut1(-) provider_DD: " + provider_DD);
		return provider_DD;
	}


	public static void main(String args[]) {
		AzrProviderTest azrprovidertest = new AzrProviderTest(args);
		Hashtable EntityHash = new Hashtable();
		azrprovidertest.computeMeasures(EntityHash);

	}
}
