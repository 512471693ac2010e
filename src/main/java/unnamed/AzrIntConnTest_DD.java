/*
 * Produces the detail line for one connector. It looks up the descriptor in connectorDetails_DD
 * from the latest AzrIntConnTest run and uploads the stored "time~!~version" text.
 */
package unnamed;

import java.util.Hashtable;

@SuppressWarnings({"unchecked","rawtypes"})
public class AzrIntConnTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	public AzrIntConnTest_DD(String Name) {
		super(Name);
	}
	public void status_dd(String dcName, String startTime, String endTime, String roundingType, String collectionType, String timeProps, String decpnt, String timePattern, String locale, String fileUploadStatus, EgTest egTest) {
		String Name = decpnt;
		// The leading "+" is dropped only for the lookup; uploadResults still receives the
		// original decpnt.
		if(Name.startsWith("+")) Name = Name.substring(1);
		
		// The cast requires egTest to be an AzrIntConnTest.
		Hashtable connectorDetails_DD = ((AzrIntConnTest)egTest).connectorDetails_DD;
		if( connectorDetails_DD == null ||  connectorDetails_DD.size() == 0) return;
		String connectorDetails = (String) connectorDetails_DD.get(Name);
		
		if( connectorDetails == null ||  connectorDetails.trim().length() == 0) return;
		
		addLine(connectorDetails.trim());
		try {
			uploadStatus = uploadResults(dcName, startTime, roundingType, collectionType, timeProps, decpnt, timePattern, locale, fileUploadStatus);
			if(uploadStatus == true) return;
		} catch (Exception e) {
			// A failed upload logs a fixed message, without the exception's details.
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
