/*
 * Turns the sixteen system details gathered by CtxNsConnectTest into one fieldSep-separated line
 * and uploads it. Total_availability_dd reads the test's nsInfoDDList by position, replaces null
 * or empty text with "-", formats the hardware id, manufacture date and CPU frequency, calls
 * addLine, then calls uploadResults with the given connection settings.
 */
package unnamed;

import java.util.ArrayList;

public class CtxNsConnectTest_DD extends EgTest_DD {
	
	boolean uploadStatus = false;
	
	private CtxNsConnectTest obj = null;

	public CtxNsConnectTest_DD(String targeParam){
		super(targeParam);
	}

	public void Total_availability_dd(String server, String port, String keyFile, String context, String rtq, String availTimeout, String updator,
              String batchKey, String metricNamesDD, String source, EgTest test) {
		
		ArrayList nsIndoDDList = null;
		String ipAddress = "";
		String netmask = "";

		String systemType = "";
		String timeZone = "";
		String lastConfigChangedTime = "";
		String lastConfigSaveTime = "";

		String hwDescription = "";
		Long systemId = null;
		Integer manufacturedDay = null;
		Integer manufacturedMonth = null;
		Integer manufacturedYear = null;
		Integer cpuFreq = null;
		String host = "";
		String serialNo = "";

		String encodedSerialNo = "";
		String version = "";

		String text = "";
		String dateText = "";
		String cpuFreqDesc = "-";
		
		try{
			obj = (CtxNsConnectTest) test;
			
			nsIndoDDList = obj.nsInfoDDList;
			// A list shorter than sixteen, as left by a failed setSystemInfo, returns here before
			// both addLine and the upload.
			if(nsIndoDDList==null || nsIndoDDList.size()< 16) {
				return;
			}
			
			ipAddress = (String)nsIndoDDList.get(0);
			netmask = (String)nsIndoDDList.get(1);
			systemType = (String)nsIndoDDList.get(2);
			timeZone = (String)nsIndoDDList.get(3);
			lastConfigChangedTime = (String)nsIndoDDList.get(4);
			lastConfigSaveTime = (String)nsIndoDDList.get(5);
			hwDescription = (String)nsIndoDDList.get(6);
			systemId = (Long)nsIndoDDList.get(7);
			manufacturedDay = (Integer)nsIndoDDList.get(8);
			manufacturedMonth = (Integer)nsIndoDDList.get(9);
			manufacturedYear = (Integer)nsIndoDDList.get(10);
			cpuFreq = (Integer)nsIndoDDList.get(11);
			host = (String)nsIndoDDList.get(12);
			serialNo = (String)nsIndoDDList.get(13);
			encodedSerialNo = (String)nsIndoDDList.get(14);
			version = (String)nsIndoDDList.get(15);

			if (ipAddress == null || ipAddress.length() <= 0) {
				ipAddress = "-";
			}

			if (netmask == null || netmask.length() <= 0) {
				netmask = "-";
			}

			if (systemType == null || systemType.length() <= 0) {
				systemType = "-";
			}

			if (timeZone == null || timeZone.length() <= 0) {
				timeZone = "-";
			}

			if (lastConfigChangedTime == null || lastConfigChangedTime.length() <= 0) {
				lastConfigChangedTime = "-";
			}

			if (lastConfigSaveTime == null || lastConfigSaveTime.length() <= 0) {
				lastConfigSaveTime = "-";
			}

			if (hwDescription == null || hwDescription.length() <= 0) {
				hwDescription = "-";
			}

			long tempSystemId = -5L;
			if (systemId != null)
				tempSystemId = systemId.longValue();
			// The system id is appended only when it is positive and a description exists; e.g.
			// description "X" with id 42 becomes "X 42".
			if (tempSystemId > 0 && !hwDescription.equals("-")) {
				hwDescription += " " + tempSystemId;
			}

			int mDay = -5;
			if (manufacturedDay != null)
				mDay = manufacturedDay.intValue();
			int mMonth = -5;
			if (manufacturedMonth != null)
				mMonth = manufacturedMonth.intValue();
			int mYear = -5;
			if (manufacturedYear != null)
				mYear = manufacturedYear.intValue();

			dateText = "-";
			// The date is written as month/day/year only when all three parts are positive;
			// otherwise it stays "-".
			if (mDay > 0 && mMonth > 0 && mYear > 0)
				dateText = mMonth + "/" + mDay + "/" + mYear;

			int tfreq = -5;
			if (cpuFreq != null)
				tfreq = cpuFreq.intValue();
			// Zero is still shown, as "0 MHz"; a missing frequency keeps "-".
			if (tfreq >= 0) {
				cpuFreqDesc = tfreq + " MHz";
			}
			if (host == null || host.length() <= 0) {
				host = "-";
			}

			if (serialNo == null || serialNo.length() <= 0) {
				serialNo = "-";
			}

			if (encodedSerialNo == null || encodedSerialNo.length() <= 0) {
				encodedSerialNo = "-";
			}

			// Version comes first here although it is the last list entry, so the output order
			// differs from the list order.
			text  = version + fieldSep + ipAddress  + fieldSep + netmask  + fieldSep + systemType + fieldSep + timeZone + fieldSep
					+ lastConfigChangedTime + fieldSep + lastConfigSaveTime + fieldSep + hwDescription + fieldSep + dateText + fieldSep
					+ cpuFreqDesc + fieldSep + host + fieldSep + serialNo + fieldSep + encodedSerialNo;

			addLine(text);

		}catch(Exception e){
			logToErrorFile("Error", " CtxNsConnectTest_DD " + e.toString());
			e.printStackTrace();
		}
		
		// Reached even when building the line threw, in which case this call added no line before
		// the upload.
		try{
			uploadStatus = uploadResults(server, port, context, rtq, availTimeout, updator, batchKey, metricNamesDD, source);
		} catch(Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

}
