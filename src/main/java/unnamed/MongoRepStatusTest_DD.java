/*
 * Is_primary_switched_dd reads the switch-over line that MongoRepStatusTest leaves in ddHash and
 * adds it with addLine when present. It then uploads results with the given thresholds. The upload
 * runs in its own try block, so it still happens when the test object cannot be cast or read.
 */
package unnamed;

import java.util.Hashtable;

public class MongoRepStatusTest_DD extends EgTest_DD {
	
	boolean uploadStatus = false;
	private MongoRepStatusTest obj = null;
	
	public MongoRepStatusTest_DD(String args) {
		super(args);
	}
	
	public void Is_primary_switched_dd(String groupName,String loadIden,String sensorName,String lowLoad,String highLoad,String lowWarn,String highWarn,String lowCrit,String highCrit,String signatureFlag,EgTest testObject)
	{
		try{
			obj = (MongoRepStatusTest)testObject;
			Hashtable testHash = obj.ddHash;
			String testValue = "";
			if(highWarn.startsWith("+")){
				testValue = highWarn.substring(1,highWarn.length());
			}
			// ddHash is not cleared here, so the same line is added again on later calls until the
			// test's freeTest replaces the table.
			if(testHash != null && testHash.size() > 0 && testHash.get("SwitchOverDD") != null){
				testValue = (String)testHash.get("SwitchOverDD");
				 addLine(testValue);
			}
		}catch(Exception ex){
			logToErrorFile("Error", " MongoRepStatusTest_DD "+ex.toString());
			ex.printStackTrace();
		}
		
		try
        {
	      uploadStatus = uploadResults(groupName,loadIden,lowLoad,highLoad,lowWarn,highWarn,lowCrit,highCrit,signatureFlag);
	      System.out.println("MongoRepStatusTest_DD\tuploadStatus:"+uploadStatus);
	      if(uploadStatus){
	      }
        }catch(Exception ex)
        {
        	ex.printStackTrace();
        	logToErrorFile("Error","Exception while uploading");
        }
        
		
	}
}
