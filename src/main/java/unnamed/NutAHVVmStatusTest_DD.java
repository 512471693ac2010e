/*
 * Turns the VM tables kept by a NutAHVVmStatusTest into the rows of its detailed-diagnosis tabs
 * and uploads each tab. Each tab method casts the passed EgTest, walks one Hashtable keyed by VM
 * name, joins the fields with fieldSep, queues the rows through addLine and then calls
 * uploadResults. The total, suspended, added and removed tabs share getDDOutputLine, which builds
 * 14-field rows. The powered-on tab builds its own 15-field rows, and the users tab may add geo
 * columns. Only uploadStatus is kept on the instance, and it holds the result of the latest
 * upload.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds the detailed diagnosis tabs of NutAHVVmStatusTest.
 */
public class NutAHVVmStatusTest_DD extends EgTest_DD {

	/**
	 * Set by every tab method from uploadResults, so it reflects only the most recent upload.
	 */
	boolean uploadStatus = false;
	
	public NutAHVVmStatusTest_DD(String reportingName) {
		super(reportingName);
	}

	public void Total_vms_dd(String rptName, String reportFileName, String tabName, String Timestamp, String displayName, String dd, String ddParam, String ddHeader, String description, String freq, EgTest obj){
		String appToken = null;
		try {
			// A return inside this try leaves the method before the upload block, so a disabled
			// flag or an empty table sends nothing. An exception here is swallowed instead, and
			// the rows queued so far are still uploaded.
			NutAHVVmStatusTest obj2 = (NutAHVVmStatusTest)obj;
			if(!obj2.isTotalVmDDToReport)
				return;
					
			// getDDOutputLine returns null for a null or empty table, and that ends the method
			// through the return below.
			Hashtable ht = obj2.ht_TotalVmDt;
			ArrayList objArr = getDDOutputLine(ht);
			if(objArr == null || objArr.size() == 0)
				return ;	
			int len = objArr.size();
			for (int i = 0 ; i < len; i++){
				String line = (String)objArr.get(i);
				if(line != null){
					addLine(line);
					
				}
			}
		}
		catch(Exception e){
			
		}
		try{
			uploadStatus = uploadResults(rptName, reportFileName,
					Timestamp, displayName, dd, ddParam, ddHeader, description, freq);
			if(uploadStatus){
				
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
		return ;	
	}

	public void PoweredOn_vms_dd(String rptName, String reportFileName, String tabName, String Timestamp, String displayName, String dd, String ddParam, String ddHeader, String description, String freq, EgTest obj){
		String appToken = null;
		try {
			// Unlike the shared tabs, an empty or null table does not return here, so control
			// falls through and the upload below still runs.
			NutAHVVmStatusTest obj2 = (NutAHVVmStatusTest)obj;
			if(!obj2.isPowerOnVmDDToReport)
				return ;
					
			Hashtable ht = obj2.ht_PoweredOnVmDt;
			if(ht != null && ht.size() > 0){
				Enumeration keys = ht.keys();
				while(keys.hasMoreElements()){
					String key = (String)keys.nextElement();
					ArrayList value = (ArrayList)ht.get(key);
					if(value != null && value.size() > 0){
						// Each value list must hold at least two entries, the host name and then
						// the boot time. A shorter list throws, the swallowed exception stops row
						// building, and the upload still runs.
						String DnsHostName = (String)value.get(0);
						String BootTime = (String)value.get(1);
						if(DnsHostName== null){
							DnsHostName = "N/A";
						}
						if(BootTime == null){
							BootTime = "N/A";
						}
						// The key and fields are passed through EgTest.getValidValue with 128,
						// 2000 and 128. The key also goes through getValidIndex when the row is
						// built.
						key = EgTest.getValidValue(key,128);
						DnsHostName = EgTest.getValidValue(DnsHostName,2000);
						BootTime = EgTest.getValidValue(BootTime,128);
						// The extra column is derived from the already validated host name and
						// falls back to "-" when getDNSHostName gives null.
						String name = getDNSHostName(DnsHostName);
						if(name == null){
							name = "-";
						}
						// The row is index, host name, boot time, eleven "-" placeholders, then
						// the derived name, which gives 15 fields against 14 from getDDOutputLine.
						String line = EgTest.getValidIndex(key)+fieldSep+DnsHostName+fieldSep+BootTime+fieldSep+
						"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+
						"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+
						"-"+fieldSep+name;
						addLine(line);
					}
				}
			}
		}
		catch(Exception e){
			
		}
		try{
			uploadStatus = uploadResults(rptName, reportFileName,
					Timestamp, displayName, dd, ddParam, ddHeader, description, freq);
			if(uploadStatus){
				
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
		return ;	
	}

	public void Suspended_vms_dd(String rptName, String reportFileName, String tabName, String Timestamp, String displayName, String dd, String ddParam, String ddHeader, String description, String freq, EgTest obj){
		String appToken = null;
		try {
			// No report flag is checked for this tab, so it is built whenever the table has
			// entries.
			NutAHVVmStatusTest obj2 = (NutAHVVmStatusTest)obj;
					
			Hashtable ht = obj2.ht_SuspendedVmDt;
			ArrayList objArr = getDDOutputLine(ht);
			if(objArr == null || objArr.size() == 0)
				return ;	
			int len = objArr.size();
			for (int i = 0 ; i < len; i++){
				String line = (String)objArr.get(i);
				if(line != null){
					addLine(line);
					
				}
			}
		}
		catch(Exception e){
			
		}
		try{
			uploadStatus = uploadResults(rptName, reportFileName,
					Timestamp, displayName, dd, ddParam, ddHeader, description, freq);
			if(uploadStatus){
				
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
		return ;	
	}

	public void Added_vms_dd(String rptName, String reportFileName, String tabName, String Timestamp, String displayName, String dd, String ddParam, String ddHeader, String description, String freq, EgTest obj){
		String appToken = null;
		try {
			// The same flow as the suspended tab, reading the added-VM table.
			NutAHVVmStatusTest obj2 = (NutAHVVmStatusTest)obj;
					
			Hashtable ht = obj2.ht_AddedVmDt;
			ArrayList objArr = getDDOutputLine(ht);
			if(objArr == null || objArr.size() == 0)
				return ;	
			int len = objArr.size();
			for (int i = 0 ; i < len; i++){
				String line = (String)objArr.get(i);
				if(line != null){
					addLine(line);
					
				}
			}
		}
		catch(Exception e){
			
		}
		try{
			uploadStatus = uploadResults(rptName, reportFileName,
					Timestamp, displayName, dd, ddParam, ddHeader, description, freq);
			if(uploadStatus){
				
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
		return ;	
	}

	public void Removed_vms_dd(String rptName, String reportFileName, String tabName, String Timestamp, String displayName, String dd, String ddParam, String ddHeader, String description, String freq, EgTest obj){
		String appToken = null;
		try {
			// The same flow as the suspended tab, reading the removed-VM table.
			NutAHVVmStatusTest obj2 = (NutAHVVmStatusTest)obj;
					
			Hashtable ht = obj2.ht_RemovedVmDt;
			ArrayList objArr = getDDOutputLine(ht);
			if(objArr == null || objArr.size() == 0)
				return ;	
			int len = objArr.size();
			for (int i = 0 ; i < len; i++){
				String line = (String)objArr.get(i);
				if(line != null){
					addLine(line);
					
				}
			}
		}
		catch(Exception e){
			
		}
		try{
			uploadStatus = uploadResults(rptName, reportFileName,
					Timestamp, displayName, dd, ddParam, ddHeader, description, freq);
			if(uploadStatus){
				
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
		return ;	
	}
	
	public void Guests_with_users_dd(String rptName, String reportFileName, String tabName, String Timestamp,String displayName, String dd, String ddParam, String ddHeader, String description, String freq, EgTest obj){
		try {
			NutAHVVmStatusTest obj2 = (NutAHVVmStatusTest) obj;
			// Values here are ordered boot time, time zone, logged-in user, but the row writes
			// time zone, user, boot time.
			Hashtable userLoginGuestOsHT = obj2.userLoginGuestOsDt;
			Hashtable vmUPNHT = obj2.vmUpnHash;
			// It starts empty so the later lookup by key is null-free when geo lookup is off or
			// finds nothing.
			Hashtable vmGeoDetailsHT = new Hashtable();
			if (userLoginGuestOsHT != null && userLoginGuestOsHT.size() > 0) {
				// Geo columns are only filled when the agent-wide flag is set and both lookups
				// return data; otherwise every geo field stays "-".
				if (EgMainAgent.isCitrixGeoEnabled) {
					VDIGeoUsersInfo vdiGeoUsersInfoObj = new VDIGeoUsersInfo();
					// To get the User GEO Location Details
					Hashtable usersGeoInfoHt = vdiGeoUsersInfoObj.getGeoInfo(userLoginGuestOsHT, vmUPNHT, Timestamp);
					if (usersGeoInfoHt != null && usersGeoInfoHt.size() > 0) {
						// To get the LatLon (Longitude and Lattitude) and Country details
						VDIGeoLocationInfo vdiGeoLocationInfoObj = new VDIGeoLocationInfo(obj2.reportingName);
						// A null result is replaced by an empty table so the per-key get below
						// cannot throw.
						vmGeoDetailsHT = vdiGeoLocationInfoObj.getGeoDetails(usersGeoInfoHt);
						if (vmGeoDetailsHT == null) 
							vmGeoDetailsHT = new Hashtable();
					}
				}
				if (userLoginGuestOsHT != null && userLoginGuestOsHT.size() > 0) {
					Enumeration keys = userLoginGuestOsHT.keys();
					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						ArrayList value = (ArrayList) userLoginGuestOsHT.get(key);
						if (value != null && value.size() > 0) {
							String bootTime = (String) value.get(0);
							if (bootTime == null)
								bootTime = "N/A";
							String timeZone = (String) value.get(1);
							if (timeZone == null)
								timeZone = "N/A";
							String userLoggedIn = (String) value.get(2);
							if (userLoggedIn == null)
								userLoggedIn = "N/A";
							// The key is reassigned before the geo lookup below, so geo details
							// are matched against the validated key.
							key = EgTest.getValidValue(key,128);
							timeZone = EgTest.getValidValue(timeZone,2000);
							userLoggedIn = EgTest.getValidValue(userLoggedIn,128);
							bootTime = EgTest.getValidValue(bootTime,128);
							String co = "-";
							String city = "-";
							String latLon = "-";
							String upn = "-";
							String serviceType = "-";
							String Country = "-";
							String State = "-";
							String City = "-";
							String uplatLon = "-";
							String usrBrowser = "-";
							String lastActionTime = "-";
							ArrayList geoValueArr = (ArrayList) vmGeoDetailsHT.get(key);
							// Geo data is used only when the list has at least 11 entries. Index 4
							// is not read, and indices 5 to 10 map to service type through
							// browser.
							if (geoValueArr != null && geoValueArr.size() >= 11) {
								co = (String) geoValueArr.get(0);
								city = (String) geoValueArr.get(1);
								latLon = (String) geoValueArr.get(2);
								upn = (String) geoValueArr.get(3);
								serviceType = (String) geoValueArr.get(5);
								Country = (String) geoValueArr.get(6);
								State = (String) geoValueArr.get(7);
								City = (String) geoValueArr.get(8);
								uplatLon = (String) geoValueArr.get(9);
								usrBrowser = (String) geoValueArr.get(10);
								
								
							}
							// The row has 14 fields: the index, time zone, user and boot time,
							// then ten geo fields.
							String line = EgTest.getValidIndex(key) + fieldSep + timeZone + fieldSep + userLoggedIn + fieldSep + bootTime +
															fieldSep + co + fieldSep + city     + fieldSep + latLon   + fieldSep + upn +
															fieldSep + serviceType + fieldSep + Country + fieldSep + State + fieldSep + City + 
															fieldSep + uplatLon + fieldSep + usrBrowser;
							addLine(line);
						}
					}
				}
			}
		} catch (Exception e) {}
		// This tab has no early return, so an upload is attempted even when no rows were added.
		try {
			uploadStatus = uploadResults(rptName, reportFileName,
					Timestamp, displayName, dd, ddParam, ddHeader, description, freq);
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
	
	/**
	 * Returns null when the table is null or empty, and otherwise a list with one row per entry
	 * whose value list is non-empty. Each row holds the validated index, host name and boot time
	 * followed by eleven "-" placeholders. Hashtable enumeration order decides row order, so rows
	 * are not sorted.
	 */
	public ArrayList getDDOutputLine(Hashtable ht){
		ArrayList result = null;
		String line = null;
		if(ht != null && ht.size() > 0){
			Enumeration keys = ht.keys();
			result = new ArrayList();
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				ArrayList value = (ArrayList)ht.get(key);
				// Empty value lists are skipped silently, but a one-element list throws on get(1)
				// and the exception reaches the caller's empty catch.
				if(value != null && value.size() > 0){
					String DnsHostName = (String)value.get(0);
					String BootTime = (String)value.get(1);
					if(DnsHostName== null){
						DnsHostName = "N/A";
					}
					if(BootTime == null){
						BootTime = "N/A";
					}
					key = EgTest.getValidValue(key,128);
					DnsHostName = EgTest.getValidValue(DnsHostName,2000);
					BootTime = EgTest.getValidValue(BootTime,128);
					line = EgTest.getValidIndex(key)+fieldSep+DnsHostName+fieldSep+BootTime+fieldSep+
					"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+
					"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+
					"-";
					result.add(line);
				}
			}
		}
		return result;
	}
	
	public static void main(String args[]){
	}
}
