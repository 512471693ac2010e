/*
 * Builds the certificate drill-down by adding each non-blank key from the AzrIntApCertTest
 * instance as a trimmed line, then uploading the lines through the inherited EgTest_DD methods.
 */
package unnamed;

import java.util.ArrayList;

public class AzrIntApCertTest_DD extends EgTest_DD {

	boolean uploadStatus=false;

	public AzrIntApCertTest_DD(String strName){
		super(strName);
	}
	
	public void certStatus_dd(String advsrGroupName, 
							  String advsrName, 
							  String productName, 
							  String machineGroge, 
							  String machineName, 
							  String parm6, 
							  String parm7, 
							  String fltStartTime, 
							  String fltEndTime, 
							  String reportPath, 
							  EgTest t){

		// Certificate details collected by AzrIntApCertTest
		ArrayList details	=	((AzrIntApCertTest)t).certDetails_DD;

		// The test object must be an AzrIntApCertTest or the cast above throws; with an empty
		// list, nothing is added or uploaded.
		if(details!=null && details.size()!=0){
			int len	=	details.size();
			for(int i=0;i<len;i++){
				String serverName	=	(String)details.get(i);
				if(serverName	!=	null && serverName.trim().length()!=0){			
					addLine(serverName.trim());   
				}
			}
			try{
				// An upload exception is logged with a fixed message and not rethrown; the outcome
				// is kept only in uploadStatus.
				uploadStatus = uploadResults(advsrGroupName,
										 advsrName, 
										 machineGroge, 
										 machineName, 
										 parm6, 
										 parm7, 
										 fltStartTime, 
										 fltEndTime, 
										 reportPath);
				if(uploadStatus){
				}
			}catch(Exception e){
				this.logToErrorFile("Error","Exception while uploading");
			}
		}		
	}
}
