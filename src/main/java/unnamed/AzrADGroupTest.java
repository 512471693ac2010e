/*
 * Builds per-group measures for directory groups read over HTTP through inherited helpers.
 * computeMeasures fetches the "groups" listing and turns each group into a "~!~"-joined field
 * string with parseJsonObject, then splits that string apart again. For each group it requests
 * members, memberOf and owners, either as full lists or as counts, depending on the
 * Show_member_assigned_DD parameter read in the constructor. The five detail hashtables are shared
 * instance state, keyed by group display name, and are replaced with empty ones at the start of
 * every run and in freeTest. Each group ends as one measure list passed to addNewMeasure under its
 * display name.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Hashtable;

public class AzrADGroupTest extends AzureARMTestBase {

	/**
	 * Maps display name to a 21-field "~!~" string built in computeMeasures; a later group with
	 * the same display name overwrites an earlier one.
	 */
	public Hashtable groupDDHash = new Hashtable();
	/**
	 * Display name to a list of "type~!~id~!~displayName" strings from parseMembersJson; filled
	 * only when isMemberDDEnabled is true and the group has at least one parsed member.
	 */
	public Hashtable memberDDHash = new Hashtable();
	/**
	 * Display name to a list of "type~!~id~!~displayName~!~description" strings from
	 * parseMemberJson; filled only in list mode.
	 */
	public Hashtable memberOfDDHash = new Hashtable();
	/**
	 * Display name to a list of "id~!~displayName~!~mail~!~jobTitle" strings from parseOwnersJson;
	 * filled only in list mode when at least one owner parsed.
	 */
	public Hashtable ownerDDHash = new Hashtable();
	/**
	 * Display name to the five on-premises fields joined by "~!~"; only groups whose
	 * onPremisesSyncEnabled text equals "true" (any case) get an entry.
	 */
	public Hashtable onPremisesSyncEnabledDDHash = new Hashtable();

	public static ArrayList groupActivityList = new ArrayList();
	
	/**
	 * When true, computeMeasures fetches full member, memberOf and owner lists and fills the
	 * detail tables; when false it asks the "$count" paths and reads plain numbers.
	 */
	public boolean isMemberDDEnabled = false;

	/**
	 * Passes the inherited measureCount on unchanged and decides list mode from the test
	 * parameters.
	 */
	public AzrADGroupTest(String[] parameters) {
		super(parameters);
		setMeasureCount(measureCount);

	        //Check that the Entity which this test is for has the Dynamic Info properties for it
        	isNewDynamicInfoTest = true;

        	String showMemberDD_str = getValueForParam("Show_member_assigned_DD");
	        // Only a value that trims to "true", in any case, turns list mode on; a missing
	        // parameter, an empty one or any other text leaves the counts-only default.
	        if(showMemberDD_str != null && showMemberDD_str.trim().length() > 0 && showMemberDD_str.trim().equalsIgnoreCase("true")) {
		        isMemberDDEnabled = true;
        	}


	}

	/**
	 * Swaps in new empty tables instead of clearing them, so a reference to an old table taken
	 * earlier keeps its old contents.
	 */
	@Override
	public void freeTest() {
		groupDDHash = new Hashtable();
		memberDDHash = new Hashtable();
		memberOfDDHash = new Hashtable();
		ownerDDHash = new Hashtable();
		onPremisesSyncEnabledDDHash = new Hashtable();
	}

	/**
	 * Runs one full collection: authenticate, list the groups, then make three further requests
	 * per group and report one measure list per group. Returns early with no measures when the
	 * token is missing or the group listing is empty.
	 */
	@Override
	public void computeMeasures(Hashtable inhash) {

		// Starting each run with empty tables means a group missing from this run's listing leaves
		// no stale detail behind.
		groupDDHash = new Hashtable();
		memberDDHash = new Hashtable();
		memberOfDDHash = new Hashtable();
		ownerDDHash = new Hashtable();
		onPremisesSyncEnabledDDHash = new Hashtable();

		try {

			// The token for this run is looked up under reportingName; without one nothing is
			// requested.
			getAuthendicationForAAD();

			if (AzureAccessTokenHashForAAD == null || !AzureAccessTokenHashForAAD.containsKey(reportingName)) {
				return;
			}

			String accessToken = (String) AzureAccessTokenHashForAAD.get(reportingName);

			if (accessToken == null || accessToken.trim().length() == 0) {
				return;
			}

			String groupStr = null;
			// The relative path "groups" asks for the group listing; all later paths are built
			// from ids found in it.
			groupStr = connectHttpClientAndExecuteCmdForAAD("groups");
			if (groupStr == null || groupStr.trim().length() == 0) {
				if(isDebugOn) {
					System.out.println("[" + entity + "] groupOutStr is null or empty. So return!");
				}
				return;
			}
			groupStr = groupStr.trim();

			if(isDebugOn) {
				System.out.println("[" + entity + "] groupOutStr: " + groupStr);
			}

			ArrayList groupDetailList = parseJsonObject(groupStr);
                        // No groups means no measures are added for this run.
                        if(groupDetailList == null || groupDetailList.size() == 0) {
                                ArrayList finalList = new ArrayList();
                                finalList.add(new Double(0));
                                for(int i = 1; i < measureCount; i++) {
                                        finalList.add(new Double(-5));
                                }
                                return;
                        }

			int groupDetailListSize = groupDetailList.size();


			double totalNoOfGroup = 0;
			double totalNoOfOffice365Group = 0;
			double totalNoOfMailEnabledSecurityGroup = 0;
			double totalNoOfMailEnabledGroup = 0;
			double totalNoOfSecurityGroup = 0;
			double totalNoOfSynchronzedGroup = 0;

			// Each entry from parseJsonObject is a two-element list: the field string and its list
			// of provisioning-error strings.
			for(int i = 0; i < groupDetailListSize; i++) {

				ArrayList	innerList = (ArrayList) groupDetailList.get(i);
				// Entries that are null or have fewer than two elements are skipped, so one
				// malformed entry does not stop the other groups.
				if(innerList == null || innerList.size() < 2) {
					continue;
				}

				String	groupDDStr = (String) innerList.get(0);
				ArrayList errorList = (ArrayList) innerList.get(1);
				if(groupDDStr == null || groupDDStr.trim().length() == 0) {
					continue;
				}

				double isOwnerAssigned = 0;
				double isDynamicGroup = 0;
				double groupTypeNo = 0;
				double noOfMember = 0;
				double noOfMemberOf = 0;
				double noOfError = 0;

				// The 23 tokens must come back in parseJsonObject's layout (id, displayName,
				// groupType, …, onPremisesSyncEnabled), because the index reads below rely on that
				// exact order.
				ArrayList tempList = myTokenizer(groupDDStr, "~!~");
				// A string that splits into fewer than 23 tokens would make the fixed index reads
				// below fail, so that group is dropped instead.
				if(tempList == null || tempList.size() < 23) {
					continue;
				}

				String	displayName = "", id = "", description = "", classification = "", createdDateTime = "", renewedDateTime = "";
				String	resourceBehaviorOptions = "", resourceProvisioningOptions = "", securityEnabled = "", visibility = "", dynamicMembership = "";
				String	onPremisesDomainName = "", onPremisesLastSyncDateTime = "", onPremisesNetBiosName = "", onPremisesSamAccountName = "", onPremisesSecurityIdentifier = "";
				String	onPremisesSyncEnabled = "", groupType = "", mail = "", mailEnabled = "", creationOptions = "";
				String	mailNickname = "", preferredDataLocation = "";
				id = (String) tempList.get(0);
				displayName = (String) tempList.get(1);
				groupType = (String) tempList.get(2);
				classification = (String) tempList.get(3);
				createdDateTime = (String) tempList.get(4);
				description = (String) tempList.get(5);
				creationOptions = (String) tempList.get(6);
				mail = (String) tempList.get(7);
				mailEnabled = (String) tempList.get(8);
				mailNickname = (String) tempList.get(9);
				preferredDataLocation = (String) tempList.get(10);
				renewedDateTime = (String) tempList.get(11);
				resourceBehaviorOptions = (String) tempList.get(12);
				resourceProvisioningOptions = (String) tempList.get(13);
				securityEnabled = (String) tempList.get(14);
				visibility = (String) tempList.get(15);
				dynamicMembership = (String) tempList.get(16);
				onPremisesDomainName = (String) tempList.get(17);
				onPremisesLastSyncDateTime = (String) tempList.get(18);
				onPremisesNetBiosName = (String) tempList.get(19);
				onPremisesSamAccountName = (String) tempList.get(20);
				onPremisesSecurityIdentifier = (String) tempList.get(21);
				onPremisesSyncEnabled = (String) tempList.get(22);

				// The id is put into every per-group request path, so a group without one cannot
				// be queried and is skipped.
				if(id == null || id.trim().length() == 0) {
					continue;
				}

				id = id.trim();

				// This reorders the fields for the detail table: displayName first, then id, and a
				// literal "-" where the sixth field sits. groupType, creationOptions and
				// dynamicMembership are left out, which gives 21 fields.
				String ddStr = displayName + "~!~" + id + "~!~" + description + "~!~" + classification + "~!~" + createdDateTime + "~!~-~!~" + mail + "~!~" + mailEnabled + "~!~" + mailNickname + "~!~" + preferredDataLocation + "~!~" + renewedDateTime + "~!~" + resourceBehaviorOptions + "~!~" + resourceProvisioningOptions + "~!~" + securityEnabled + "~!~" + visibility + "~!~" + onPremisesDomainName + "~!~" + onPremisesLastSyncDateTime + "~!~" + onPremisesNetBiosName + "~!~" + onPremisesSamAccountName + "~!~" + onPremisesSecurityIdentifier + "~!~" + onPremisesSyncEnabled;

				String	onPremisesSyncEnabledDDStr = onPremisesDomainName + "~!~" + onPremisesLastSyncDateTime + "~!~" + onPremisesNetBiosName + "~!~" + onPremisesSamAccountName + "~!~" + onPremisesSecurityIdentifier;

				// The table is keyed by display name, not id, to match the key passed to
				// addNewMeasure below.
				groupDDHash.put(displayName, ddStr);
 
				//Setting GroupTypeNo   
				if(groupType.equalsIgnoreCase("office365")) {
					groupTypeNo = 1;
				}
				else if(groupType.equalsIgnoreCase("mailEnabledSecurity")) {
					groupTypeNo = 2;
				}
				else if(groupType.equalsIgnoreCase("mailEnabled")) {
					groupTypeNo = 3;
				}
				else if(groupType.equalsIgnoreCase("securityGroup")) {
					groupTypeNo = 4;
				} 


				//Setting isDynamicGroup
				if(dynamicMembership.equalsIgnoreCase("true")) {
					isDynamicGroup = 1;	
				}

				//Setting onPremisesSyncEnabled
				double isOnPremisesSyncEnabled = 0;
				// Only synced groups get an on-premises entry; for the rest the measure stays 0
				// and the table has no key.
				if(onPremisesSyncEnabled.equalsIgnoreCase("true")) {
					isOnPremisesSyncEnabled = 1;
					onPremisesSyncEnabledDDHash.put(displayName, onPremisesSyncEnabledDDStr);
				}


				//Setting member and memberOf
				//Members API using for checking noOfMemner 
				String membersStr = "", memberOfStr = "";
				String membersUrl = null;
				// List mode fetches the member objects so they can be stored; otherwise the
				// "$count" path returns just a number, which is parsed with getDoubleValue.
				if(isMemberDDEnabled) {
					membersUrl = "groups/" + id + "/members";
				}
				else {
					membersUrl = "groups/" + id + "/members/$count"; 
				}
				membersStr = connectHttpClientAndExecuteCmdForAAD(membersUrl);
				// An empty or failed reply leaves noOfMember at 0, so a failed request reports the
				// same value as a group with no members.
				if(membersStr != null && membersStr.trim().length() > 0) {
					membersStr = membersStr.trim();

					if(isDebugOn) {
	                			System.out.println("[" + entity + "] membersStr: " + membersStr);
        	        		}

					if(isMemberDDEnabled) {
						ArrayList membersList = parseMembersJson(membersStr);
						if(membersList != null && membersList.size() > 0) {
							// In list mode the count is the number of parsed entries, so members
							// lacking an "id" are not counted.
							noOfMember = membersList.size();
							memberDDHash.put(displayName, membersList);	
						}
					}
					else {
						// In count mode a reply such as "12" gives 12.0; text that cannot be
						// parsed gives 0.0.
						noOfMember = getDoubleValue(membersStr.trim());
                	                	if(isDebugOn) {
        	                		        System.out.println("[" + entity + "] noOfMember: " + noOfMember);
                	        		}

					}
				}
				else {
					if(isDebugOn) {
						System.out.println("[" + entity + "] membersStr is null or empty. So group license detail will not provide!"); 
					}
				}
	
				// Same two-mode choice as for members, but for the groups this group itself
				// belongs to.
				String memberUrl = null;
                                if(isMemberDDEnabled) {
	                                memberUrl = "groups/" + id + "/memberOf";
                                }
                                else {
        	                        memberUrl = "groups/" + id + "/memberOf/$count";
                                }

				memberOfStr = connectHttpClientAndExecuteCmdForAAD(memberUrl);
				if(memberOfStr != null && memberOfStr.trim().length() > 0) {
					memberOfStr = memberOfStr.trim();

					if(isDebugOn) {
	                			System.out.println("[" + entity + "] memberStr: " + memberOfStr);
        	        		}

					if(isMemberDDEnabled) {
						// parseMemberJson, not parseMembersJson, is used here because memberOf
						// entries also carry a description field.
						ArrayList memberOfList = parseMemberJson(memberOfStr);
						if(memberOfList != null && memberOfList.size() > 0) {
							noOfMemberOf = memberOfList.size();
							memberOfDDHash.put(displayName, memberOfList);
						}
					}
					else {
						noOfMemberOf = getDoubleValue(memberOfStr.trim());
                	                	if(isDebugOn) {
						        System.out.println("[" + entity + "] memberOf: " + noOfMemberOf);
                	        		}
					}
				}
				else {
					if(isDebugOn) { 
						System.out.println("[" + entity + "] memberStr is null or empty. So group member will not provide!");
					}
				}


				//Setting isOwnerAssigned
				//Owners API used for checking isOwnerAssigned
				String ownerStr = "";
				String ownerUrl = null;
				// In count mode ownership is only checked as present or absent; list mode also
				// stores the owner details.
				if(isMemberDDEnabled) {
					ownerUrl = "groups/" + id + "/owners";
				}
				else {
					ownerUrl = "groups/" + id + "/owners/$count";
				}
				ownerStr = connectHttpClientAndExecuteCmdForAAD(ownerUrl);
				if(ownerStr != null && ownerStr.trim().length() > 0) {
					ownerStr = ownerStr.trim();

                			if(isDebugOn) {
                        			System.out.println("[" + entity + "] ownerStr: " + ownerStr);
	                		}

					if(isMemberDDEnabled) {
						ArrayList	ownerList = parseOwnersJson(ownerStr);
						if(ownerList != null && ownerList.size() > 0 && ownerList.size() > 0) {
							isOwnerAssigned = 1;
							ownerDDHash.put(displayName, ownerList);
						}
					}
					else {
						// Any count above zero counts as having an owner: a reply of "3" gives 1,
						// while "0" or unparseable text leaves 0.
						double owner = getDoubleValue(ownerStr.trim());
						if(owner > 0) {
							isOwnerAssigned = 1;
						}
                	                	if(isDebugOn) {
        	                		        System.out.println("[" + entity + "] isOwnerAssigned: " + isOwnerAssigned);
	                	        	}
					}
				}
				else {
					if(isDebugOn) {
						System.out.println("[" + entity + "] ownerStr is null or empty. So group owner will not provide!");
					}
				}


				// Measure order is fixed: 1, type code, dynamic flag, member count, memberOf
				// count, owner flag, and then the optional sync flag. For example, a unified,
				// mail-enabled dynamic group with 12 members, 2 parent groups and an owner gives
				// [1, 1, 1, 12, 2, 1].
				ArrayList finalList = new ArrayList();

				// The first measure is always 1 for each reported group, whatever the other
				// requests returned.
				finalList.add(new Double(1));	
				finalList.add(new Double(groupTypeNo));	
				finalList.add(new Double(isDynamicGroup));	
				finalList.add(new Double(noOfMember));	
				finalList.add(new Double(noOfMemberOf));	
				finalList.add(new Double(isOwnerAssigned));	

				// The sync flag is appended only when the configured measure count allows a
				// seventh value, so the list length matches measureCount for 6 or 7.
				if(measureCount >= 7) {
					finalList.add(new Double(isOnPremisesSyncEnabled));
				}

                        	if(isDebugOn) {
                                	System.out.println("[AzrADGroupTest] groupName -->" + displayName);
                                	System.out.println("[AzrADGroupTest] measureList -->" + finalList);
                        	}

				// Measures are keyed by display name, the same key used by every detail table.
				addNewMeasure(displayName, finalList);
			}

		} catch (Exception e) {
            		String errStr = EgInstallInfo.getStackTraceAsString(e);
            		logToErrorFile("Error", entity, errStr);
            		return;
		}

	}


	/**
	 * Parses a number, retrying with a different decimal separator. Null or blank gives 0.0. When
	 * the first parse fails and the text has a comma, commas become dots, so "3,5" gives 3.5.
	 * Without a comma, dots become commas before the retry. If the retry also fails, the stack
	 * trace is printed and 0.0 is returned.
	 */
	public double getDoubleValueForBill(String label_NameNL) {
		if(label_NameNL == null || label_NameNL.trim().length() == 0) {
			return 0.0;
		}
		double label_NameNLDouble = 0.0;

		try {
			label_NameNLDouble = Double.parseDouble(label_NameNL);
		}
		catch(Exception e) {
			if (label_NameNL.indexOf(",") >= 0) {
				String ch = label_NameNL.replace(',','.');
				try {
					label_NameNLDouble = Double.parseDouble(ch);
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			else {
				String ch = label_NameNL.replace('.',',');
				try {
					label_NameNLDouble = Double.parseDouble(ch);
				}
                                catch (Exception e1) {
                                        e1.printStackTrace();
                                }
			}
		}
		return label_NameNLDouble;
	}


	/**
	 * Turns the group listing into a list of [fieldString, errorList] pairs. fieldString holds 23
	 * "~!~"-separated fields in the order that computeMeasures reads by index. Pages come from
	 * collectPaginatedData and are read in order. Parse failures are logged, and whatever was
	 * gathered up to that point is returned.
	 */
	private ArrayList parseJsonObject(String fileContent) {
		ArrayList outList = new ArrayList();
		try {
			// Each element is one page of response text; all pages go into a single output list.
			ArrayList paginatedDataList = collectPaginatedData(fileContent, "Graph");
			int paginatedDataListSize = paginatedDataList.size();

			for(int a = 0; a < paginatedDataListSize; a++) {

				String pageResultOutStr = (String) paginatedDataList.get(a);

				if (pageResultOutStr == null || pageResultOutStr.trim().length() == 0) {
					continue;
				}
                		pageResultOutStr = pageResultOutStr.trim();

				// A page that does not parse as a JSON object makes the method return an empty
				// list, dropping groups gathered from earlier pages.
				JsonObject jsonObject = getParsedJsonObject(pageResultOutStr);
				if ( jsonObject == null ) {
					return new ArrayList();
				}

				JsonArray jsonArray  = null;
				int jsonArraySize = 0;

				// A page without a "value" key adds nothing and the loop moves on to the next
				// page.
				if(jsonObject.has("value")) {

					jsonArray = (JsonArray) jsonObject.get("value");
				
					// An empty "value" array also returns an empty list, not just skipping that
					// page.
					if(jsonArray == null  || (jsonArraySize = jsonArray.size()) == 0) {
                                		return new ArrayList();
                        		}

					String displayName = "", id = "", description = "", classification = "", createdDateTime = "", creationOptions = "";
					String isDynamicGroup = "", onPremisesSyncEnabled = "", groupType = "", mail = "", mailEnabled = "", mailNickname = "";
					String renewedDateTime = "", resourceBehaviorOptions = "", resourceProvisioningOptions = "", securityEnabled = "", visibility = "";
					String onPremisesDomainName = "", onPremisesLastSyncDateTime = "", onPremisesNetBiosName = "", onPremisesSamAccountName = "", onPremisesSecurityIdentifier = "";

					boolean dynamicMembership = false;
					String preferredDataLocation = "";
					int unified = 0, isMailEnabled = 0, isSecurityEnabled = 0;;

                			for(int i = 0; i < jsonArraySize; i++) {
						JsonObject jsonObject1 = (JsonObject) jsonArray.get(i);
						if(jsonObject1 == null) {
							continue;
						}

						// Every field is reset to "-" for each group so that values never carry
						// over from the previous group. "-" is also what groupType keeps when none
						// of the type rules below match.
						displayName = id = description = classification = createdDateTime = onPremisesSyncEnabled = groupType = mail = mailEnabled = "-";
						renewedDateTime = resourceBehaviorOptions = resourceProvisioningOptions = securityEnabled = visibility = onPremisesDomainName = "-";
						onPremisesLastSyncDateTime = onPremisesNetBiosName = onPremisesSamAccountName = onPremisesSecurityIdentifier = "-";
						unified = isMailEnabled = isSecurityEnabled = 0;
						dynamicMembership = false;
						
						creationOptions = "-"; mailNickname = "-"; preferredDataLocation = "-";

						// Objects without an "id" are skipped and produce no pair at all.
						if(jsonObject1.has("id")) {
							// Gson's toString gives JSON text, so string values come back with
							// their quotes, which replace strips. A JSON null becomes the text
							// "null". A key missing from the object makes get return null, so
							// toString throws, and the catch at the end ends parsing for all
							// remaining groups.
							displayName = (String) jsonObject1.get("displayName").toString();
							displayName = replace(displayName, "\"", "");
							displayName = displayName.trim();
							id = (String) jsonObject1.get("id").toString();
							id = replace(id, "\"", "");
							id = id.trim();
							description = (String) jsonObject1.get("description").toString();
							description = replace(description, "\"", "");
							description = description.trim();
							classification = (String) jsonObject1.get("classification").toString();
							classification = replace(classification, "\"", "");
							classification = classification.trim();
							createdDateTime = (String) jsonObject1.get("createdDateTime").toString();
							createdDateTime = replace(createdDateTime, "\"", "");
							createdDateTime = createdDateTime.trim();
							// Timestamps are passed through getManagerTime; the other fields are
							// kept as they came.
							if(createdDateTime != null && createdDateTime.trim().length() > 0) {
								createdDateTime = getManagerTime(createdDateTime);
							}

							// Only two groupTypes entries matter: "Unified" marks the group
							// unified, which feeds the office365 rule below, and
							// "DynamicMembership" sets the dynamic flag. Other entries are
							// ignored.
							JsonArray jsonArray1 = (JsonArray) jsonObject1.get("groupTypes");
							if(jsonArray1 != null && jsonArray1.size() > 0) {
								int size2 = jsonArray1.size();
								for(int p = 0; p < size2; p++) {
									String typeStr = (String) jsonArray1.get(p).toString();
									typeStr = replace(typeStr, "\"", "");
									if(typeStr == null || typeStr.trim().length() <= 0) {
										continue;
									}
									typeStr = typeStr.trim();

									if(typeStr.equalsIgnoreCase("Unified")) {
										unified = 1;
									}
									else if(typeStr.equalsIgnoreCase("DynamicMembership")) {
										dynamicMembership = true;
									}
								}
							}
							

							// The entries are joined with commas, so ["a","b"] becomes "a,b". A
							// missing or empty array leaves the "-" placeholder.
							JsonArray jsonArray2 = (JsonArray) jsonObject1.get("creationOptions");
                                                        if(jsonArray2 != null && jsonArray2.size() > 0) {
                                                                int size2 = jsonArray2.size();
								creationOptions = "";
                                                                for(int p = 0; p < size2; p++) {
                                                                        String typeStr = (String) jsonArray2.get(p).toString();
                                                                        typeStr = replace(typeStr, "\"", "");
                                                                        if(typeStr == null || typeStr.trim().length() <= 0) {
                                                                                continue;
                                                                        }
                                                                        typeStr = typeStr.trim();

									if(p == 0) {
	                                                                        	creationOptions = typeStr;
									}
									else {
										creationOptions = creationOptions + "," + typeStr;
									}
								}
							}

							mail = (String) jsonObject1.get("mail").toString();
							mail = replace(mail, "\"", "");
							mail = mail.trim();
							mailEnabled = (String) jsonObject1.get("mailEnabled").toString();
							mailEnabled = replace(mailEnabled, "\"", "");
							mailEnabled = mailEnabled.trim();
							mailNickname = (String) jsonObject1.get("mailNickname").toString();
							mailNickname = replace(mailNickname, "\"", "");
							mailNickname = mailNickname.trim();
							preferredDataLocation = (String) jsonObject1.get("preferredDataLocation").toString();
							preferredDataLocation = replace(preferredDataLocation, "\"", "");
							preferredDataLocation = preferredDataLocation.trim();

                                                        JsonArray jsonArray3 = (JsonArray) jsonObject1.get("proxyAddresses");
                                                        if(jsonArray3 != null && jsonArray3.size() > 0) {
                                                                int size3 = jsonArray3.size();
								String proxyAddresses = "";
                                                                for(int p = 0; p < size3; p++) {
                                                                        String typeStr = (String) jsonArray3.get(p).toString();
                                                                        typeStr = replace(typeStr, "\"", "");
                                                                        if(typeStr == null || typeStr.trim().length() <= 0) {
                                                                                continue;
                                                                        }
                                                                        typeStr = typeStr.trim();

									if(p == 0) {
	                                                                        	proxyAddresses = typeStr;
									}
									else {
										proxyAddresses = proxyAddresses + "," + typeStr;
									}
								}
							}

							renewedDateTime = (String) jsonObject1.get("renewedDateTime").toString();
							renewedDateTime = replace(renewedDateTime, "\"", "");
							renewedDateTime = renewedDateTime.trim();
							if(renewedDateTime != null && renewedDateTime.trim().length() > 0) {
								renewedDateTime = getManagerTime(renewedDateTime);
							}

							resourceBehaviorOptions = (String) jsonObject1.get("resourceBehaviorOptions").toString();
							resourceBehaviorOptions = replace(resourceBehaviorOptions, "\"", "");
							resourceBehaviorOptions = resourceBehaviorOptions.trim();
							resourceProvisioningOptions = (String) jsonObject1.get("resourceProvisioningOptions").toString();
							resourceProvisioningOptions = replace(resourceProvisioningOptions, "\"", "");
							resourceProvisioningOptions = resourceProvisioningOptions.trim();
							securityEnabled = (String) jsonObject1.get("securityEnabled").toString();
							securityEnabled = replace(securityEnabled, "\"", "");
							securityEnabled = securityEnabled.trim();
							visibility = (String) jsonObject1.get("visibility").toString();
							visibility = replace(visibility, "\"", "");
							visibility = visibility.trim();
							onPremisesDomainName = (String) jsonObject1.get("onPremisesDomainName").toString();
							onPremisesDomainName = replace(onPremisesDomainName, "\"", "");
							onPremisesDomainName = onPremisesDomainName.trim();
							onPremisesLastSyncDateTime = (String) jsonObject1.get("onPremisesLastSyncDateTime").toString();
							onPremisesLastSyncDateTime = replace(onPremisesLastSyncDateTime, "\"", "");
							onPremisesLastSyncDateTime = onPremisesLastSyncDateTime.trim();
							onPremisesNetBiosName = (String) jsonObject1.get("onPremisesNetBiosName").toString();
                                                        onPremisesNetBiosName = replace(onPremisesNetBiosName, "\"", "");
							onPremisesNetBiosName = onPremisesNetBiosName.trim();
							onPremisesSamAccountName = (String) jsonObject1.get("onPremisesSamAccountName").toString();
                                                        onPremisesSamAccountName = replace(onPremisesSamAccountName, "\"", "");
							onPremisesSamAccountName = onPremisesSamAccountName.trim();
							onPremisesSecurityIdentifier = (String) jsonObject1.get("onPremisesSecurityIdentifier").toString();
                                                        onPremisesSecurityIdentifier = replace(onPremisesSecurityIdentifier, "\"", "");
							onPremisesSecurityIdentifier = onPremisesSecurityIdentifier.trim();
							onPremisesSyncEnabled = (String) jsonObject1.get("onPremisesSyncEnabled").toString();
							onPremisesSyncEnabled = replace(onPremisesSyncEnabled, "\"", "");
							onPremisesSyncEnabled = onPremisesSyncEnabled.trim();

							// Each provisioning error that has a "category" becomes
							// "category~!~occuredDateTime~!~propertyCausingError~!~value". Entries
							// without a category are skipped.
							JsonArray jsonArray4 = (JsonArray) jsonObject1.get("onPremisesProvisioningErrors");

							ArrayList provisioningErrorsErrorList = new ArrayList();

                                                	if(jsonArray4 != null && jsonArray4.size() > 0) {
                                                        	int jsonArray4Size = jsonArray4.size();

                                                        	String category = "", occuredDate = "", propertyCausingError = "", value = "";

                                                        	for(int k = 0; k < jsonArray4Size; k++) {

                                                                	JsonObject jsonObject2 = (JsonObject) jsonArray4.get(k);

                                                                	if(jsonObject2 == null || !jsonObject2.has("category")) {
                                                                        	continue;
                                                                	}

                                                                	category = (String) jsonObject2.get("category").toString();
                                                                	category = replace(category, "\"", "");
									category = category.trim();

                                                                	occuredDate = (String) jsonObject2.get("occuredDateTime").toString();
                                                                	occuredDate = replace(occuredDate, "\"", "");
									occuredDate = occuredDate.trim();

                                                                	propertyCausingError = (String) jsonObject2.get("propertyCausingError").toString();
                                                                	propertyCausingError = replace(propertyCausingError, "\"", "");
									propertyCausingError = propertyCausingError.trim();

                                                                	value = (String) jsonObject2.get("value").toString();
                                                                	value = replace(value, "\"", "");
									value = value.trim();

                                                                	String provisioningErrorsError = category + "~!~" + occuredDate + "~!~" + propertyCausingError + "~!~" + value;

                                                                	provisioningErrorsErrorList.add(provisioningErrorsError);
                                                        	}
                                                	}
							
										
							//Creating groupType with or operation
							//Rules Are mailEnabled + unified = isOffice365 
							//          mailEnbled + securityEnabled = isMailEnabledSecurity
							//          mailEnabled = isMailEnabled
	                                         	//	    securityEnabled = isSecurityEnabled
							if(mailEnabled.equalsIgnoreCase("true")) {
								isMailEnabled = 1;
							}
							if(securityEnabled.equalsIgnoreCase("true")) {
								isSecurityEnabled = 1;
							}

							if(unified != 0 && isMailEnabled != 0 && isSecurityEnabled == 0) {
								groupType = "office365";
							}
							else if(unified != 0 && isMailEnabled != 0 && isSecurityEnabled != 0) {
								groupType = "office365";
							}
							else if(unified == 0 && isMailEnabled != 0 && isSecurityEnabled != 0) {
								groupType = "mailEnabledSecurity";
							}
							else if(unified == 0 && isMailEnabled != 0 && isSecurityEnabled == 0) {
								groupType = "mailEnabled";
							}
							else if(unified == 0 && isMailEnabled == 0 && isSecurityEnabled != 0) {
								groupType = "securityGroup";
							}

							// Field positions 0 to 22 here must match the index reads in
							// computeMeasures. Adding, removing or reordering a field means
							// changing both places and the size check of 23 there.
							String ddStr = id + "~!~" + displayName + "~!~" + groupType + "~!~" + classification + "~!~" + createdDateTime + "~!~" + description + "~!~" + creationOptions + "~!~" + mail + "~!~" + mailEnabled + "~!~" + mailNickname + "~!~" + preferredDataLocation + "~!~" + renewedDateTime + "~!~" + resourceBehaviorOptions + "~!~" + resourceProvisioningOptions + "~!~" + securityEnabled + "~!~" + visibility + "~!~" + dynamicMembership + "~!~" + onPremisesDomainName + "~!~" + onPremisesLastSyncDateTime + "~!~" + onPremisesNetBiosName + "~!~" + onPremisesSamAccountName + "~!~" + onPremisesSecurityIdentifier + "~!~" + onPremisesSyncEnabled;

							// The error list travels next to the field string rather than inside
							// it, because the error strings use the same "~!~" separator.
							ArrayList innerList = new ArrayList();
							innerList.add(ddStr);
							innerList.add(provisioningErrorsErrorList);
							outList.add(innerList);
						}
					}
				}
			}
		}
		catch(Exception e) {
            		String errStr = EgInstallInfo.getStackTraceAsString(e);
            		logToErrorFile("Error", entity, errStr);
		}
		if(isDebugOn) {
			System.out.println("[AzrADGroupTest] group details outList--->" + outList);
		}
		return outList;
	}


	/**
	 * Builds one "id~!~displayName~!~mail~!~jobTitle" string per owner across all pages. An
	 * unparseable page or an empty "value" array returns an empty list, and an exception returns
	 * what was gathered so far. computeMeasures treats a non-empty result as "owner assigned".
	 */
	private ArrayList parseOwnersJson(String fileContent) {
		ArrayList outList = new ArrayList();
		try {
			ArrayList paginatedDataList = collectPaginatedData(fileContent, "Graph");
			int paginatedDataListSize = paginatedDataList.size();

			for(int a = 0; a < paginatedDataListSize; a++) {

				String pageResultOutStr = (String) paginatedDataList.get(a);

				if (pageResultOutStr == null || pageResultOutStr.trim().length() == 0) {
					continue;
				}

				pageResultOutStr = pageResultOutStr.trim();
				JsonObject jsonObject = getParsedJsonObject(pageResultOutStr);

				if ( jsonObject == null ) {
					return new ArrayList();
				}

				JsonArray jsonArray  = null;
				int jsonArraySize = 0;

				if(jsonObject.has("value")) {

					jsonArray = (JsonArray) jsonObject.get("value");
				
					if(jsonArray == null  || (jsonArraySize = jsonArray.size()) == 0) {
                                		return new ArrayList();
                        		}

					String id = "", displayName = "", mail = "", jobTitle = "";

                			for(int i = 0; i < jsonArraySize; i++) {
						JsonObject jsonObject1 = (JsonObject) jsonArray.get(i);
						// Owners without an "id" are skipped; the other four keys must exist or
						// the toString call throws and the catch ends parsing.
						if(jsonObject1 == null || !jsonObject1.has("id")) {
							continue;
						}

						// Unlike parseJsonObject, the fields are only stripped of quotes, not
						// trimmed, and a JSON null shows up as the text "null".
						id = displayName = mail = jobTitle = "";
						id = (String) jsonObject1.get("id").toString();
						id = replace(id, "\"", "");
						displayName = (String) jsonObject1.get("displayName").toString();
						displayName = replace(displayName, "\"", "");
						mail = (String) jsonObject1.get("mail").toString();
						mail = replace(mail, "\"", "");
						jobTitle = (String) jsonObject1.get("jobTitle").toString();
						jobTitle = replace(jobTitle, "\"", "");
                                                
                                                String ddStr = id + "~!~" + displayName + "~!~" + mail + "~!~" + jobTitle;
                                                outList.add(ddStr);
					}
				}
			}
		}
		catch(Exception e) {
            		String errStr = EgInstallInfo.getStackTraceAsString(e);
            		logToErrorFile("Error", entity, errStr);
		}
		if(isDebugOn) {
			System.out.println("[AzrADGroupTest] owners ownerList--->" + outList);
		}
		return outList;
	}


	/**
	 * Builds one "type~!~id~!~displayName" string per member across all pages, with the same page
	 * rules as the other parsers. computeMeasures uses the list size as the member count and
	 * stores the list under the group's display name.
	 */
	private ArrayList parseMembersJson(String fileContent) {
		ArrayList outList = new ArrayList();
		try {
			ArrayList paginatedDataList = collectPaginatedData(fileContent, "Graph");
			int paginatedDataListSize = paginatedDataList.size();

			for(int a = 0; a < paginatedDataListSize; a++) {

				String pageResultOutStr = (String) paginatedDataList.get(a);

				if (pageResultOutStr == null || pageResultOutStr.trim().length() == 0) {
					continue;
				}

				pageResultOutStr = pageResultOutStr.trim();
				JsonObject jsonObject = getParsedJsonObject(pageResultOutStr);

				if ( jsonObject == null ) {
					return new ArrayList();
				}

				JsonArray jsonArray  = null;
				int jsonArraySize = 0;

				if(jsonObject.has("value")) {

					jsonArray = (JsonArray) jsonObject.get("value");
				
					if(jsonArray == null  || (jsonArraySize = jsonArray.size()) == 0) {
                                		return new ArrayList();
                        		}

					String id = "", displayName = "", odataType = "";

                			for(int i = 0; i < jsonArraySize; i++) {
						JsonObject jsonObject1 = (JsonObject) jsonArray.get(i);
						if(jsonObject1 == null) {
							continue;
						}

						if(jsonObject1.has("id")) {

							id = displayName = odataType = "";
							// The raw "@odata.type" value is shortened to a label. Known graph
							// types map to fixed names, for example a value containing
							// "microsoft.graph.user" gives "User". Any other value keeps only the
							// text after its last dot.
							odataType = (String) jsonObject1.get("@odata.type").toString();
							odataType = replace(odataType, "\"", "");
							if(odataType.indexOf("microsoft.graph.administrativeUnit") > -1) {
								odataType = "AdministrativeUnit";
							}
							else if(odataType.indexOf("microsoft.graph.group") > -1) {
								odataType = "Group";
							}
							else if(odataType.indexOf("microsoft.graph.user") > -1) {
								odataType = "User";
							}
							else if(odataType.indexOf("microsoft.graph.application") > -1) {
								odataType = "Application";
							}
							else {
								// For a value without any dot, lastIndexOf returns -1, so the
								// whole string is kept.
								odataType = odataType.substring(odataType.lastIndexOf(".") + 1);
							}
							id = (String) jsonObject1.get("id").toString();
							id = replace(id, "\"", "");
							displayName = (String) jsonObject1.get("displayName").toString();
							displayName = replace(displayName, "\"", "");
                                                
                                                	String ddStr = odataType + "~!~" + id + "~!~" + displayName;
                                                	outList.add(ddStr);
						}
					}
				}
			}
		}
		catch(Exception e) {
            		String errStr = EgInstallInfo.getStackTraceAsString(e);
            		logToErrorFile("Error", entity, errStr);
		}
		if(isDebugOn) {
			System.out.println("[AzrADGroupTest] members membersList--->" + outList);
		}
		return outList;
	}	

	/**
	 * Same as parseMembersJson but also appends the description, giving
	 * "type~!~id~!~displayName~!~description". computeMeasures calls it for the memberOf reply, so
	 * each entry must carry a "description" key or parsing stops at the catch.
	 */
	private ArrayList parseMemberJson(String fileContent) {
		ArrayList outList = new ArrayList();
		try {

			ArrayList paginatedDataList = collectPaginatedData(fileContent, "Graph");
			int paginatedDataListSize = paginatedDataList.size();

			for(int a = 0; a < paginatedDataListSize; a++) {

				String pageResultOutStr = (String) paginatedDataList.get(a);

				if (pageResultOutStr == null || pageResultOutStr.trim().length() == 0) {
					continue;
				}

				pageResultOutStr = pageResultOutStr.trim();
				JsonObject jsonObject = getParsedJsonObject(pageResultOutStr);

				if ( jsonObject == null ) {
					return new ArrayList();
				}

				JsonArray jsonArray  = null;
				int jsonArraySize = 0;

				if(jsonObject.has("value")) {

					jsonArray = (JsonArray) jsonObject.get("value");
				
					if(jsonArray == null  || (jsonArraySize = jsonArray.size()) == 0) {
                                		return new ArrayList();
                        		}

					String id = "", displayName = "", odataType = "", description = "";

                			for(int i = 0; i < jsonArraySize; i++) {
						JsonObject jsonObject1 = (JsonObject) jsonArray.get(i);
						if(jsonObject1 == null) {
							continue;
						}

						// Fields are reset before the "id" check, but only objects that have an
						// "id" are added to the list.
						id = displayName = odataType = description = "";
						if(jsonObject1.has("id")) {
							odataType = (String) jsonObject1.get("@odata.type").toString();
							odataType = replace(odataType, "\"", "");
							if(odataType.indexOf("microsoft.graph.administrativeUnit") > -1) {
								odataType = "AdministrativeUnit";
							}
							else if(odataType.indexOf("microsoft.graph.group") > -1) {
								odataType = "Group";
							}
							else if(odataType.indexOf("microsoft.graph.user") > -1) {
								odataType = "User";
							}
							else if(odataType.indexOf("microsoft.graph.application") > -1) {
								odataType = "Application";
							}
							else {
								odataType = odataType.substring(odataType.lastIndexOf(".") + 1);
							}
							id = (String) jsonObject1.get("id").toString();
							id = replace(id, "\"", "");
							displayName = (String) jsonObject1.get("displayName").toString();
							displayName = replace(displayName, "\"", "");
							description = (String) jsonObject1.get("description").toString();
							description = replace(description, "\"", "");
                                                
                                                	String ddStr = odataType + "~!~" + id + "~!~" + displayName + "~!~" + description;
                                                	outList.add(ddStr);
						}
					}
				}
			}
		}
		catch(Exception e) {
            		String errStr = EgInstallInfo.getStackTraceAsString(e);
            		logToErrorFile("Error", entity, errStr);
		}
		if(isDebugOn) {
			System.out.println("[AzrADGroupTest] outList--->" + outList);
		}
		return outList;
	}	

	/**
	 * Turns a "$count" reply into a number and returns 0.0 when the text is null or blank. The
	 * retry rule matches getDoubleValueForBill: if the first parse fails, commas become dots when
	 * the text has a comma, so "4,0" gives 4.0. Without a comma, dots become commas. A failed
	 * retry prints the stack trace and leaves 0.0.
	 */
	private double getDoubleValue(String label_NameNL) {
		if(label_NameNL == null || label_NameNL.trim().length() == 0) {
			return 0.0;
		}
		double label_NameNLDouble = 0.0;

		try {
			label_NameNLDouble = Double.parseDouble(label_NameNL);
		}
		catch(Exception e) {
			// Only the retry depends on whether a comma is present; text that Double.parseDouble
			// accepts, such as "7", returns on the first attempt.
			if (label_NameNL.indexOf(",") >= 0) {
				String ch = label_NameNL.replace(',','.');
				try {
					label_NameNLDouble = Double.parseDouble(ch);
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			else {
				String ch = label_NameNL.replace('.',',');
				try {
					label_NameNLDouble = Double.parseDouble(ch);
				}
                                catch (Exception e1) {
                                        e1.printStackTrace();
                                }
			}
		}
		return label_NameNLDouble;
	}

}
