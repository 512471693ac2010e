/*
 * For each Log Analytics workspace listed for reportingName, posts a one-day query that summarizes
 * entry count and billed size per table and billability. Each workspace then gets a three-value
 * measure: total size in MB, total entries, and 1 if any table is billable. The measure key is
 * "subscription:resourceGroup", taken from the workspace path. The same key holds the per-table
 * rows in TotalSizeDDHash and ToalEntriesDDHash. Both authentication calls and collectCommonData
 * run before getWorkSpaceList, whose wrkspcDetailHash drives the loop. A workspace whose query
 * returns nothing still gets an all-zero measure.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class AzrLogAnltcTest extends AzureARMTestBase {
	// Maps each key to a list of "table~!~entries~!~sizeMB~!~sizePerEntry~!~isBillable" rows.
	public Hashtable TotalSizeDDHash = new Hashtable();
	// Maps each key to a list of "table~!~entries" rows.
	public Hashtable ToalEntriesDDHash = new Hashtable();

	public AzrLogAnltcTest(String[] Args) {
		super(Args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	@Override
	public void freeTest() {
		TotalSizeDDHash = new Hashtable();
		ToalEntriesDDHash = new Hashtable();
	}

	@Override
	public void computeMeasures(Hashtable EntityHash) {
		// Both tables are emptied at the start of each run, so workspaces from an earlier run do
		// not remain.
		TotalSizeDDHash = new Hashtable();
		ToalEntriesDDHash = new Hashtable();
		try {
			getAuthendication();
			collectCommonData();
			getAuthendicationForLogAnalytics();
			getWorkSpaceList(true);

			if (wrkspcDetailHash == null || wrkspcDetailHash.size() == 0)
				return;

			// Each element is a Hashtable; each value in it is a workspace resource path.
			ArrayList workSpaceAL = (ArrayList) wrkspcDetailHash.get(reportingName);
			int w_size = 0;

			if (workSpaceAL == null || workSpaceAL.size() == 0)
				return;
			w_size = workSpaceAL.size();

			String workspaceURL = "";
			String workspaceID = "";
			String url_name = "";

			for (int i = 0; i < w_size; i++) {
				Hashtable workspaceDetailDt = (Hashtable) workSpaceAL.get(i);

				if (workspaceDetailDt == null || workspaceDetailDt.size() == 0)
					continue;

				Set<Map.Entry<Object, Object>> entries = workspaceDetailDt.entrySet();

				for (Map.Entry<Object, Object> ent : entries) {
					String workspaceDetailsDetails = ent.getValue().toString();

					if (workspaceDetailsDetails == null || workspaceDetailsDetails.trim().length() == 0) {
						continue;
					}
					workspaceDetailsDetails = workspaceDetailsDetails.trim();
					// Example: "/subscriptions/S/resourceGroups/R/providers/P/workspaces/W" loses
					// its leading slash and splits into nine segments, the last being
					// "query?api-version=2017-10-01". That yields the key "S:R".
					String strWorkSpaceQueryPath = workspaceDetailsDetails + "/query?api-version=2017-10-01";
					if (strWorkSpaceQueryPath.startsWith("/") && strWorkSpaceQueryPath.startsWith("/")) {
						url_name = strWorkSpaceQueryPath.substring(1);
					}

					ArrayList UrlDetailAl = myTokenizer(url_name, "/");

					// In an ARM path split on "/", segment 1 is the subscription id and segment 3
					// is the resource group, so at least 9 segments are required.
					if (UrlDetailAl != null && UrlDetailAl.size() >= 9) {
						String uriPath = UrlDetailAl.get(1).toString();
						String strResourceGrpName = UrlDetailAl.get(3).toString();
						String strKey = uriPath + ":" + strResourceGrpName;
						// The request is sent to the full path, including its leading slash.
						workspaceURL = strWorkSpaceQueryPath;
						workspaceID = workspaceURL;
						
						String wvdQueryOutput = "";
						// The query unions all tables over the last day and groups them by table
						// and billability. For each group it returns entries, billed size, size
						// per entry and billability, ordered by size. The parser relies on this
						// five-column order.
						StringEntity postingString = new StringEntity("{ \"query\" : \" union withsource=TableName1 * | where TimeGenerated > ago(1d) | summarize Entries = count(),Size = sum(_BilledSize) by TableName1,_IsBillable | project ['Table Name'] = TableName1,['Table Entries'] = Entries,['Table Size'] = Size,['Size per Entry'] = 1.0 * Size / Entries,['IsBillable'] = _IsBillable | order by ['Table Size'] desc\"}");
											
						if(isDebugOn)	System.out.println("[" + entity + "] workspaceUrl: " + workspaceURL);					
						wvdQueryOutput = executeHttpCmdForWVD(workspaceURL, postingString);		
						
						if(isDebugOn)	System.out.println("[" + entity + "] wvdtableOutput: " + wvdQueryOutput);
						
						if (wvdQueryOutput != null && wvdQueryOutput.trim().length() != 0) {
						ArrayList tableDetailsAl = parseWvdQueryOutput(wvdQueryOutput, workspaceID);
						
							// A response with no usable rows gets an all-zero measure, and no
							// detail rows are stored for this key.
							if (tableDetailsAl == null || tableDetailsAl.size() == 0) {
								double totalSize = 0;
								double totalEntries = 0;
								double isBillable = 0;
								ArrayList measureList = new ArrayList();								
								measureList.add(new Double(totalSize));
								measureList.add(new Double(totalEntries));
								measureList.add(new Double(isBillable));																								
								addNewMeasure(strKey, measureList);
								continue;
							}
							double totalSize = 0;
							double totalEntries = 0;
							double isBillable = 0;
							ArrayList valueDetailsAL = new ArrayList();
							ArrayList ToalEntriesAL = new ArrayList();
								for(int j=0; j<tableDetailsAl.size(); j++) {
									String tableDetails = (String) tableDetailsAl.get(j);									
									if (tableDetails == null || tableDetails.trim().length() == 0)	continue;
									ArrayList tableDetailsArrayList = myTokenizer(tableDetails.trim(),"~!~");									
									// Rows with fewer than five fields are skipped.
									if (tableDetailsArrayList == null || tableDetailsArrayList.size() < 5) continue;
									
									String tableName = tableDetailsArrayList.get(0).toString();
									String tableEntriesStr = tableDetailsArrayList.get(1).toString();
									String tableSizeStr = tableDetailsArrayList.get(2).toString();
									
									String tableSizePerEntriesStr = tableDetailsArrayList.get(3).toString();									
									String IsBillableStr = tableDetailsArrayList.get(4).toString();
									
									// A non-numeric value throws here. The outer catch then ends
									// the whole run, including any remaining workspaces.
									double tabSize = Double.parseDouble(tableSizeStr);
									double tabEnt = Double.parseDouble(tableEntriesStr);
									double tabPerEnt = Double.parseDouble(tableSizePerEntriesStr);
									
									// bytes to MB
									if(tabSize != 0) {
									// Bytes are converted to MB, so 5242880 becomes 5.0. The
									// detail row carries the MB value, while the entries field
									// keeps its original text.
									tabSize = tabSize/(1024.0*1024.0);
									totalSize += tabSize;										
									}
									
									if(tabEnt != 0) {
									totalEntries += tabEnt;
									}									
																									
									// Billability becomes 1 as soon as any table reports "true",
									// and it stays 1 for the rest of the workspace.
									if(isBillable == 0.0 && IsBillableStr.equalsIgnoreCase("true")) 
									isBillable = 1;
									
									String tableNameVal = tableName+"~!~"+tableEntriesStr+"~!~"+tabSize+"~!~"+tabPerEnt+"~!~"+IsBillableStr;									
									String ToalEntriesVal = tableName+"~!~"+tableEntriesStr;
									valueDetailsAL.add(tableNameVal);
									ToalEntriesAL.add(ToalEntriesVal);																		
								}
								// Two workspaces in the same subscription and resource group share
								// a key, so the later one replaces the detail rows.
								TotalSizeDDHash.put(strKey,valueDetailsAL);
								ToalEntriesDDHash.put(strKey,ToalEntriesAL);						
								ArrayList measureList = new ArrayList();			
								measureList.add(new Double(totalSize));
								measureList.add(new Double(totalEntries));
								measureList.add(new Double(isBillable));																								
								addNewMeasure(strKey, measureList);
							}else {
								// An empty query response also produces zeros for total size,
								// entries and billability.
								double totalSize = 0;
								double totalEntries = 0;
								double isBillable = 0;
								ArrayList measureList = new ArrayList();								
								measureList.add(new Double(totalSize));
								measureList.add(new Double(totalEntries));
								measureList.add(new Double(isBillable));																							
								addNewMeasure(strKey, measureList);
							}						
					}					
				}
			}
		} catch (Exception e) {
			String ex = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, ex);
		}
	}
	// Walks each page from collectPaginatedData and reads only the table named PrimaryResult. It
	// turns each row of five or more values into
	// "name~!~entries~!~size~!~sizePerEntry~!~billable", with quotes removed. If an exception
	// occurs, it returns the rows gathered up to that point.
	private ArrayList parseWvdQueryOutput(String output, String workspaceID) {
		ArrayList tableDetailsAl = new ArrayList();
		try {
			ArrayList paginatedOutputAl = collectPaginatedData(output, "ARM");
			int paginatedOutputAlSize = paginatedOutputAl.size();

			for (int i = 0; i < paginatedOutputAlSize; i++) {
				String wvdQueryOutput = (String) paginatedOutputAl.get(i);
				if (wvdQueryOutput == null || wvdQueryOutput.trim().length() == 0)
					continue;
				JsonObject objMetric = getParsedJsonObject(wvdQueryOutput.trim());
				if (objMetric != null && objMetric.has("tables")) {
					JsonArray objTable = (JsonArray) objMetric.get("tables");
					if (objTable == null || objTable.size() == 0)
						continue;

					int objTableSize = objTable.size();

					for (int j = 0; j < objTableSize; j++) {
						String tableName = "";
						JsonObject objTableJsonObject = (JsonObject) objTable.get(j);
						if (objTableJsonObject == null || !objTableJsonObject.has("name"))
							continue;
						tableName = replace(objTableJsonObject.get("name").toString(), "\"", "");
						// Only the PrimaryResult table holds the query's rows; any other table is
						// skipped.
						if ((tableName == null) || (tableName.trim().equalsIgnoreCase("PrimaryResult") == false))
							continue;

						JsonArray objColumnNameArray = (JsonArray) objTableJsonObject.get("columns");
						if (objColumnNameArray == null || objColumnNameArray.size() == 0)
							continue;

						JsonArray objTableDataJsonArray = (JsonArray) objTableJsonObject.get("rows");
						if (objTableDataJsonArray == null || objTableDataJsonArray.size() == 0)
							continue;

						int objTableDataJsonArraySize = objTableDataJsonArray.size();

						for (int k = 0; k < objTableDataJsonArraySize; k++) {
							JsonArray objTableDataJsonArray2 = (JsonArray) objTableDataJsonArray.get(k);
							// A row is read by position, so a row shorter than five values is
							// dropped.
							if (objTableDataJsonArray2 == null || objTableDataJsonArray2.size() < 5)
								continue;
							String tblName = objTableDataJsonArray2.get(0).toString();
							tblName = replace(tblName, "\"", "");

							String tblEntries = objTableDataJsonArray2.get(1).toString();
							tblEntries = replace(tblEntries, "\"", "");

							String tblSize = objTableDataJsonArray2.get(2).toString();
							tblSize = replace(tblSize, "\"", "");

							String sizePerEntry = objTableDataJsonArray2.get(3).toString();
							sizePerEntry = replace(sizePerEntry, "\"", "");

							String IsBillable = objTableDataJsonArray2.get(4).toString();
							IsBillable = replace(IsBillable, "\"", "");
							
							tableDetailsAl.add(tblName+"~!~"+tblEntries+"~!~"+tblSize+"~!~"+sizePerEntry+"~!~"+IsBillable);
						}
					}
				}
			}
		} catch (Exception e) {
			String ex = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, ex);
		}
		return tableDetailsAl;
	}
	
}
