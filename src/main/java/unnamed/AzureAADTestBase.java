/*
 * Pulls directory audit events from the Microsoft Graph auditLogs/directoryAudits endpoint and
 * turns each into a delimited text record stored per reportingName. collectAuditLogActivity drives
 * the work: it checks for a token, uses getObjects to restore the time of the last query, queries
 * at most about once per measure period, and calls parseJsonObject to flatten the returned pages.
 * It then uses fillObjects to save the query time. Static hashtables keyed by reportingName hold
 * the state shared across instances: records, permission status, the resume timestamp and the last
 * query time. getManagerTime separately shifts a local timestamp by a time zone's raw offset.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every shared table below is keyed by reportingName, so instances with the same reportingName
 * read and overwrite each other's entries.
 */
public class AzureAADTestBase extends AzureARMTestBase
{

	   //key is reportingName; hashtable value is ArrayList of audit log records
	   public static Hashtable AzureADAuditLogHash= new Hashtable();
	   
	   /**
	    * Maps reportingName to a Long holding the wall-clock time of the last query, so the
	    * throttle survives across instances; getObjects reads it and fillObjects writes it.
	    */
	   private static Hashtable lastTimeHashForAAD = new Hashtable();
	   /**
	    * Copied in from lastTimeHashForAAD by getObjects before use and written back by
	    * fillObjects, so it is only meaningful between those two calls.
	    */
	   private long lastTimeForAAD = 0;
	   
	   public Hashtable userHashTable = new Hashtable();
	   /**
	    * Used only by getManagerTime; no time zone is set, so it parses in the JVM default zone.
	    */
	   private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new java.util.Locale("",""));
	   private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	   
	   //key is reportingName; value is the activityDateTime of the latest collected event
	   public static Hashtable lastEventTimeHash = new Hashtable();
	   boolean isFirstTime = false;
	   
	   /**
	    * 9.5 * 60 * 1000 = 570000 ms; collectAuditLogActivity turns this into whole minutes, which
	    * truncates it to 9.
	    */
	   private static double timeInterval = 9.5*60*1000.0;//9.5 min
	   
	   //key is reportingName; value is whether the audit log permission is assigned
	   public static Hashtable isPermissionGivenHash = new Hashtable();
	   
	   /**
	    * Hands args to the parent constructor and sets the measure count and the
	    * isNewDynamicInfoTest flag before any collection runs.
	    */
	   public AzureAADTestBase(String args[])
	   {
		  super(args);
	      setMeasureCount(measureCount);
	      isNewDynamicInfoTest = true;
	   }
	   
		 /**
		  * Returns false only when the response names both the missing-permission error code and
		  * the AuditLog.Read.All scope; a blank response, any other text or an exception yields
		  * true.
		  */
		 private boolean checkAuditPermissionAssigned(String aOutStr)
		 {
			try
			{
				if(aOutStr == null || aOutStr.trim().length() == 0)
				{
					return true;
				}
				
				if(aOutStr.indexOf("Authentication_MSGraphPermissionMissing") > -1 && aOutStr.indexOf("AuditLog.Read.All") > -1)
				{
					return false;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return true;
		 }
	   
	   /**
	    * Returns silently when no non-blank token is stored for reportingName. Otherwise it
	    * queries at most once per throttle window and replaces this reportingName's entry in
	    * AzureADAuditLogHash with the new records.
	    */
	   public void collectAuditLogActivity()
	   {
		  try
		  {
			 getAuthendicationForAAD();
			 
			 if (isDebugOn)   System.out.println ("[" + entity + "] AzureAccessTokenHashForAAD: " + AzureAccessTokenHashForAAD);
		     
			 if(AzureAccessTokenHashForAAD == null)
			 {
			 	return;
			 }
			  
			 if(AzureAccessTokenHashForAAD.containsKey(reportingName) == false)
			 {
				 return;
			 }
			 
			 String TokenValue =  (String)AzureAccessTokenHashForAAD.get(reportingName);
			 
			 if (isDebugOn)   System.out.println ("[" + entity + "] TokenValue: " + TokenValue);
			 
			 if(TokenValue == null || TokenValue.trim().length() == 0)
			 {
			 	return;
			 }
			 
			 // Must run before the elapsed-time check so lastTimeForAAD reflects the previous
			 // query for this reportingName, not this instance's own field.
			 getObjects();
			  
			 long curTime = System.currentTimeMillis();
			 
			 // Uses 90% of measurePeriod so a slightly early poll still queries; for example, a
			 // measurePeriod of 300000 gives a threshold of 270000.
			 if((curTime - lastTimeForAAD) >= (long) (0.9 * measurePeriod) )
			 {
				String auditLogOutStr = "";
				
				String startTime = "";
				// A fresh UTC formatter is made so the filter time matches the service's UTC
				// activityDateTime values.
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				Calendar cal = Calendar.getInstance();
				// The int cast applies before the division: (int)570000.0 / 60000 = 9, so minutes
				// is -9 and the default window starts nine minutes back.
				int minutes = -((int)timeInterval/60000);//negative to go back in time
				
				cal.add(Calendar.MINUTE, minutes);
				startTime = sdf.format(cal.getTime());
				
				// The pattern emits no zone letter, so a Z is appended to mark the value as UTC in
				// the filter.
				if (startTime.indexOf("Z") == -1)
				{
					startTime += "Z";
				}
				
				// On a first pass the nine-minute default is kept and the flag cleared. Otherwise
				// a non-blank timestamp stored for reportingName replaces the default, so the
				// query resumes after the newest event already seen.
				if(isFirstTime)
				{
					startTime = startTime;
					isFirstTime = false;
				}
				else if(lastEventTimeHash.containsKey(reportingName))
				{
					String oldStartTime = (String)lastEventTimeHash.get(reportingName);
					
					if(oldStartTime != null && oldStartTime.trim().length() > 0)
					{
						startTime = oldStartTime;
					}
					else if(oldStartTime == null || oldStartTime.trim().length() == 0)
					{
						startTime = startTime;
					}
				}
				else
				{
					startTime = startTime;
				}
				
				// %20 is an encoded space; the strict "gt" filter keeps the event whose timestamp
				// was stored from being returned again.
				String command = "auditLogs/directoryAudits?&$filter=activityDateTime%20gt%20"+startTime;
				if (isDebugOn)   System.out.println ("[" + entity + "] command: " + command);
				
				auditLogOutStr = connectHttpClientAndExecuteCmdForAAD(command);
                
                if (isDebugOn)  System.out.println ("[" + entity + "] auditLogOutStr: " + auditLogOutStr);

			 	// Returning here skips both the update of lastTimeForAAD and fillObjects, so the
			 	// next call queries again without waiting for the throttle window.
			 	if(auditLogOutStr == null || auditLogOutStr.trim().length() == 0)
			 	{
			 		if (isDebugOn)  System.out.println ("[" + entity + "] auditLogOutStr is null or empty. So return!");
			 		return;
			 	}
			 		
		 		auditLogOutStr = auditLogOutStr.trim();
		 		// Permission status is recorded before parsing, so it is updated even when the
		 		// response holds no records.
		 		boolean isPermissionGiven = checkAuditPermissionAssigned(auditLogOutStr);
		 		isPermissionGivenHash.put(reportingName, new Boolean(isPermissionGiven));
		 		
				ArrayList auditLogList = parseJsonObject(auditLogOutStr);
				if (isDebugOn)   System.out.println("[" + entity + "] auditLogList--->" + auditLogList);

				// An empty or failed parse removes the entry, so no earlier list stays under this
				// reportingName.
				if(auditLogList != null && auditLogList.size() > 0)
				{
					AzureADAuditLogHash.put(reportingName,auditLogList);
				}
				else if(auditLogList == null || auditLogList.size() == 0)
				{
					AzureADAuditLogHash.remove(reportingName);
				}
				
				// Only set after a non-blank response, which restarts the throttle window.
				lastTimeForAAD = curTime;
			 }
			 
		     // Runs whether or not a query was made, writing the current lastTimeForAAD back to
		     // the shared table.
		     fillObjects();
		  }
		  catch(Exception ex)
		  {
             String stack = EgInstallInfo.getStackTraceAsString(ex);
             logToErrorFile("ERROR", entity, stack);
		  }
	   }
	   
	   //each record: category~!~activityDateTime~!~activityDisplayName~!~loggedByService~!~result~!~resultReason~!~initiatedByType~!~initiatedByName~!~targets~!~modifiedProperties~!~correlationId
	   private ArrayList parseJsonObject(String auditLogOutStr)
	   {
		   ArrayList aList = new ArrayList();
		   int pageCount = 0;
		   try
		   {
			   ArrayList aStandardJsonList = collectPaginatedData(auditLogOutStr, "Graph");
			   pageCount = aStandardJsonList.size();
			   String auditLogOutStrTemp = "";
			   for (int l = 0; l < pageCount; l++)
			   {
				  auditLogOutStrTemp = (String)aStandardJsonList.get(l);
	
				  if (auditLogOutStrTemp != null && auditLogOutStrTemp.trim().length() != 0)
				  {
					 JsonObject jObject = getParsedJsonObject(auditLogOutStrTemp.trim());
					 if (jObject == null || !jObject.has("value"))
					 {
						 return new ArrayList();
					 }
					 
					 JsonArray jsonAddrArr = (JsonArray)jObject.get("value");
					 
					 if (jsonAddrArr == null || jsonAddrArr.size() == 0)
					 {
						 return new ArrayList();
					 }
					 
					int jSize = jsonAddrArr.size();
					String correlationId = "";
					String category = "";
					String result = "";
					String resultReason = "";
					String activityDisplayName = "";
					String activityDateTime = "";
					String loggedByService = "";
					
					String modifiedProperties = "";
					
					String initiatedByType = "";
					String initiatedByName = "";
					
					String targets = "";
					
					JsonObject jsonAddrObj = null;
					
					for(int j=0; j < jSize; j++)
					{
						jsonAddrObj = (JsonObject)jsonAddrArr.get(j);
						
						// Entries without "id" are skipped. Each field is read through toString
						// with quotes stripped, so a JSON null becomes the text "null". A missing
						// field throws and ends parsing.
						if(jsonAddrObj != null && jsonAddrObj.has("id"))
						{
							correlationId = replace(jsonAddrObj.get("correlationId").toString(),"\"","");
							category = replace(jsonAddrObj.get("category").toString(),"\"","");
							result = replace(jsonAddrObj.get("result").toString(),"\"","");
							resultReason = replace(jsonAddrObj.get("resultReason").toString(),"\"","");
							
							activityDisplayName = replace(jsonAddrObj.get("activityDisplayName").toString(),"\"","");
							activityDateTime = replace(jsonAddrObj.get("activityDateTime").toString(),"\"","");
							
							if(l == 0 && j== 0)//get only a first entry
							{    
								 // The raw timestamp of the first page's first record is stored
								 // before it is reformatted below. Records come newest first, so
								 // it sets the resume point for the next query.
								 lastEventTimeHash.put(reportingName, activityDateTime);		
							}
							
							// The fraction is cut and the trailing Z is left unread by parse. Both
							// formatters use the default zone, so the clock reading carries over
							// unchanged into MM/dd/yyyy HH:mm:ss form.
							if(activityDateTime != null && activityDateTime.trim().length() > 0)
							{
								activityDateTime = activityDateTime.trim();
								int index2 = activityDateTime.indexOf(".");
								
								if(index2 > -1)
								{
									activityDateTime = activityDateTime.substring(0, activityDateTime.indexOf("."));
								}
								
								//2021-08-04T18:30:07Z
								final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
								Date activityDate = sdf.parse(activityDateTime);
								activityDateTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(activityDate);
							}
							
							loggedByService = replace(jsonAddrObj.get("loggedByService").toString(),"\"","");
							
							// These accumulators are reset per record because they are built by
							// appending below.
							modifiedProperties = "";
							initiatedByType = "";
							initiatedByName = "";
							targets = "";
							
							JsonObject modifiedProperty = null;
							String displayName = "";
							String oldValue = "";
							String newValue = "";
							
							JsonObject initiatedByJsonObj = (JsonObject)jsonAddrObj.get("initiatedBy");
							// When both "user" and "app" are present, the app block runs second
							// and its type and name overwrite the user's.
							if(initiatedByJsonObj != null && (initiatedByJsonObj.has("user") || initiatedByJsonObj.has("app") == true))
							{
								if (initiatedByJsonObj.has("user"))
								{
									JsonElement userObject = initiatedByJsonObj.get("user");
								 
									if (userObject != null && userObject.toString().equalsIgnoreCase("null") == false)
									{
										JsonObject userJsonObj = userObject.getAsJsonObject();
										 
										if (userJsonObj != null && userJsonObj.toString().equalsIgnoreCase("null") == false)
										{
											String userId = replace(userJsonObj.get("id").toString(),"\"","");
											String userDisplayName = replace(userJsonObj.get("displayName").toString(),"\"","");
											String userPrincipalName = replace(userJsonObj.get("userPrincipalName").toString(),"\"","");
											String ipAddress = replace(userJsonObj.get("ipAddress").toString(),"\"","");
											
											initiatedByType = "User";
											
											// Name precedence is display name, then principal
											// name, then id, each followed by the IP in
											// parentheses unless the IP text contains "null". With
											// none of these, the IP alone is used, and "-" when
											// there is no IP either.
											if(userDisplayName != null && userDisplayName.trim().length() > 0 && userDisplayName.equalsIgnoreCase("null") == false)
											{
												if(ipAddress.indexOf("null") == -1)
												{
													initiatedByName = userDisplayName + " (" + ipAddress + ")";
												}
												else 
												{
													initiatedByName = userDisplayName;
												}
											}
											else if(userPrincipalName != null && userPrincipalName.trim().length() > 0 && userPrincipalName.equalsIgnoreCase("null") == false)
											{
												if(ipAddress.indexOf("null") == -1)
												{
													initiatedByName = userPrincipalName + " (" + ipAddress + ")";
												}
												else 
												{
													initiatedByName = userPrincipalName;
												}
											}
											else if(userId != null && userId.trim().length() > 0 && userId.equalsIgnoreCase("null") == false)
											{
												if(ipAddress.indexOf("null") == -1)
												{
													initiatedByName = userId + " (" + ipAddress + ")";
												}
												else 
												{
													initiatedByName = userId;
												}
											}
											else
											{
												if(ipAddress.indexOf("null") == -1)
												{
													initiatedByName = ipAddress;
												}
												else
												{
													initiatedByName = "-";
												}
											}
										}
									}
								}
							
								if (initiatedByJsonObj.has("app"))
								{
									JsonElement appObject = initiatedByJsonObj.get("app");
									 
									if (appObject != null && appObject.toString().equalsIgnoreCase("null") == false)
									{
										JsonObject appJsonObj = appObject.getAsJsonObject();
										 
										if (appJsonObj != null && appJsonObj.toString().equalsIgnoreCase("null") == false)
										{
											String appId = replace(appJsonObj.get("appId").toString(),"\"","");
											String appDisplayName = replace(appJsonObj.get("displayName").toString(),"\"","");
											String servicePrincipalId = replace(appJsonObj.get("servicePrincipalId").toString(),"\"","");
											String servicePrincipalName = replace(appJsonObj.get("servicePrincipalName").toString(),"\"","");
											
											initiatedByType = "Application";
											
											// Precedence is display name, service principal name,
											// service principal id, then appId; a value of exactly
											// "-" is passed over.
											if(appDisplayName != null && appDisplayName.trim().length() > 0 && appDisplayName.equalsIgnoreCase("-") == false)
											{
												initiatedByName = appDisplayName;
											}
											else if(servicePrincipalName != null && servicePrincipalName.trim().length() > 0 && servicePrincipalName.equalsIgnoreCase("-") == false)
											{
												initiatedByName = servicePrincipalName;
											}
											else if(servicePrincipalId != null && servicePrincipalId.trim().length() > 0 && servicePrincipalId.equalsIgnoreCase("-") == false)
											{
												initiatedByName = servicePrincipalId;
											}
											else
											{
												initiatedByName = appId;
											}
										}
									}
								}
							}
							
							JsonArray targetResources = (JsonArray)jsonAddrObj.get("targetResources");
							int tSize = 0;
							
							String id = ""; 
							String displayName2 = "";
							String type = "";
							
							String tempResult = "";
							
							String modifiedResult = "";
							
							if(targetResources != null && targetResources.size() > 0)
							{
								tSize = targetResources.size();
								
								JsonElement displayObject = null;
								JsonElement typeObject = null;
								
								// Each target adds "type:displayName", or "type:id" when the
								// display name is blank, to a comma-joined list. Its modified
								// properties form one block joined with "^#^" to the other
								// targets' blocks.
								for(int k=0; k < tSize; k++)
								{
									JsonObject targetResourcesObject = (JsonObject)targetResources.get(k);
									
									if(targetResourcesObject != null && 
											targetResourcesObject.toString().equalsIgnoreCase("null") == false)
									{
										id = replace(targetResourcesObject.get("id").toString(),"\"","");
										
										if(id.length() > 0)
										{
											id = id.trim();
										}
										
										displayObject = targetResourcesObject.get("displayName");
										
										displayName2 = "";
										
										if(displayObject != null && displayObject.toString().equalsIgnoreCase("null") == false)
										{
											displayName2 = replace(displayObject.getAsString(), "\"","");
										}
										
										typeObject = targetResourcesObject.get("type");
										
										type = "";
										
										if(typeObject != null && typeObject.toString().equalsIgnoreCase("null") == false)
										{
											type = replace(typeObject.getAsString(), "\"","");
										}
										
										tempResult = "";
										
										JsonArray modifiedPropertiesArray = (JsonArray)targetResourcesObject.get("modifiedProperties");
										
										if (modifiedPropertiesArray != null && modifiedPropertiesArray.size() > 0)
										{
											int detailCount = modifiedPropertiesArray.size();
										 	
										 	for(int m = 0; m < detailCount; m++)
										 	{
												// Only the escaped inner quotes are replaced, so the
												// outer quotes from toString remain. A property A
												// changed to 1 yields displayName:"A",newValue:"1",
												// and several such properties in one target are
												// joined with "#*#".
												modifiedProperty = (JsonObject)modifiedPropertiesArray.get(m);
												
												modifiedResult = "";
												
												displayName = "";
												oldValue = "";
												newValue = "";
												
												if (modifiedProperty != null && modifiedProperty.has("displayName"))
												{
													//escaped quotes are turned back into plain quotes
													displayName = replace(modifiedProperty.get("displayName").toString(), "\\\"", "\"");
													
													if(modifiedProperty.has("oldValue"))
													{
														oldValue = replace(modifiedProperty.get("oldValue").toString(), "\\\"", "\"");
													}
													
													if(modifiedProperty.has("newValue"))
													{
														newValue = replace(modifiedProperty.get("newValue").toString(), "\\\"", "\"");
													}
													
													modifiedResult = "displayName:" + displayName;
													
													// oldValue and newValue are left out when blank, so
													// a property with neither contributes only its
													// displayName part.
													if(oldValue.trim().length() > 0)
													{
														modifiedResult += "," + "oldValue:" + oldValue;
													}
													
													if(newValue.trim().length() > 0)
													{
														modifiedResult += "," + "newValue:" + newValue;
													}
													
													if(tempResult.trim().length() == 0)
													{
														tempResult = modifiedResult;
													}
													else 
													{
														tempResult += "#*#" + modifiedResult;
													}
												}
										 	}
										}
										
										String targetStr = "";
										
										if(displayName2 != null && displayName2.trim().length() > 0)
										{
											targetStr = type + ":" + displayName2;
										}
										else 
										{
											targetStr = type + ":" + id;
										}
										
										if(targets != null && targets.trim().length() == 0)
										{
											targets = targetStr;
										}
										else 
										{
											targets += "," + targetStr;
										}
										
										// A target without modified properties adds to targets but
										// not to modifiedProperties, so the two lists need not
										// have matching counts.
										if(tempResult != null && tempResult.trim().length() > 0)
										{
											if(modifiedProperties != null && modifiedProperties.trim().length() == 0)
											{
												modifiedProperties = tempResult;
											}
											else 
											{
												modifiedProperties += "^#^" + tempResult;
											}
										}
									}
								}
							}
							
							// Blank fields become N/A so no slot between the ~!~ delimiters is
							// empty; correlationId gets no such substitute.
							if(category.trim().length() == 0)
							{
								category = "N/A";
							}
							
							if(activityDateTime.trim().length() == 0)
							{
								activityDateTime = "N/A";
							}
							
							if(activityDisplayName.trim().length() == 0)
							{
								activityDisplayName = "N/A";
							}
							
							if(loggedByService.trim().length() == 0)
							{
								loggedByService = "N/A";
							}
							
							if(result.trim().length() == 0)
							{
								result = "N/A";
							}
							
							if(resultReason.trim().length() == 0)
							{
								resultReason = "N/A";
							}
							
							if(initiatedByType.trim().length() == 0)
							{
								initiatedByType = "N/A";
							}
							
							if(initiatedByName.trim().length() == 0)
							{
								initiatedByName = "N/A";
							}
							
							if(targets.trim().length() == 0)
							{
								targets = "N/A";
							}
							
							if(modifiedProperties.trim().length() == 0)
							{
								modifiedProperties = "N/A";
							}
							
						   String temp1 = category+"~!~"+activityDateTime+"~!~"+activityDisplayName+"~!~"+loggedByService+"~!~"+result+"~!~"+resultReason+"~!~"+initiatedByType+"~!~"+initiatedByName+
							         "~!~"+targets+"~!~"+modifiedProperties+"~!~"+correlationId;

							aList.add(temp1);
						}//end of if
					 }//end of for
				  }
			   }//end of for
		   }
		   catch(Exception ex)
		   {
	          String stack = EgInstallInfo.getStackTraceAsString(ex);
	          logToErrorFile("ERROR", entity, stack);
		   }

           if (isDebugOn)  System.out.println("[" + entity + "] aList--->" + aList);
           
		   return aList;
	   }

	   
	   /**
	    * Leaves lastTimeForAAD unchanged when no entry exists, so a new reportingName starts from
	    * 0 and queries on the first call.
	    */
	   private void getObjects()
	   {
		   if(lastTimeHashForAAD != null && lastTimeHashForAAD.containsKey(reportingName))
		   {
			   Long tempLastTime = (Long)lastTimeHashForAAD.get(reportingName);
			   if (tempLastTime != null)
			   {
				   lastTimeForAAD = tempLastTime.longValue();
			   }
		   }
	   }
	   
	   /**
	    * Stores the value even when no query ran this cycle, keeping the shared entry in step with
	    * the instance field.
	    */
	   private void fillObjects()
	   {
		   lastTimeHashForAAD.put(reportingName,new Long(lastTimeForAAD));
	   }
	   
	    /**
	     * Parses aLocalTime as yyyy-MM-dd'T'HH:mm:ss.SSS in the default zone and adds the raw
	     * offset of dateInfo's real time zone. An offset of 19800000 ms, for example, moves the
	     * instant forward 5.5 hours. It returns an empty string on a parse failure.
	     */
	    @Override
	    public String getManagerTime(String aLocalTime)
	    { 
	    	String retTime = "";
	    	
	    	try
	    	{
		        Date date = dateFormat.parse(aLocalTime);
		        
		        if(date == null)
		        {
		        	return retTime;
		        }
		        
		        long longVal = date.getTime();
		        
		        // A negative value, meaning a time before the epoch, yields an empty string
		        // instead of a shifted date.
		        if (longVal < 0)
		        {
		            return retTime;
		        }
		        
		        longVal = longVal + dateInfo.getRealTimeZone().getRawOffset();
	            retTime = dateInfo.egetDate(longVal);
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}

	        return retTime;
	    }
	 
	   
}
