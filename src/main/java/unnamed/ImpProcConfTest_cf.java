/*
 * Collects per-process statistics from each daemon URL in impdURLs and turns them into named
 * measures. For every URL it fetches url/?json, takes the text under the process_state_info key,
 * and cuts out one value for each known label, such as "VM RSS:" or "Thread Number:". Each value
 * is printed and, when uploading is on, passed to addNewMeasure under a name like
 * host:port#Group_Label. A URL that returns nothing yields a single "-" measure instead.
 * computeMeasures runs this with uploading on, and main runs it with uploading off.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds on ImpalaBase and uses the impdURLs, getConnection, getJSONString, addNewMeasure,
 * printOut and reportingName it inherits from there.
 */
public class ImpProcConfTest_cf extends ImpalaBase{
	
	String host = "";
	String ssl = "";
	String portno = "";
	/**
	 * Keys looked up in the parsed JSON, in list order; the inner loop runs once per key, and
	 * every label block is tried on each key's text. The list is static, so the static block fills
	 * it once at class load and all instances share it.
	 */
	static ArrayList jsonKeyList = new ArrayList();
	static {
		jsonKeyList.add("process_state_info");	
	}
	ArrayList oldMeasList = new ArrayList();

	/**
	 * Hands the raw argument array to ImpalaBase unchanged, so any password that main decrypted
	 * reaches the superclass already in plain form. It then sets the measure count from the
	 * inherited measureCount and turns on the config-info test flag.
	 */
	public ImpProcConfTest_cf(String cmdLineParams[]) {
		super(cmdLineParams);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	
	@Override
	public void computeMeasures(Hashtable clustermap) {
		debugComputeMeasures(clustermap, true);
	}

	@SuppressWarnings( { "unchecked", "unchecked", "unchecked","unchecked" } )
	public void debugComputeMeasures(Hashtable clustermap, boolean uploadFlag) {
		try {
			ArrayList exceptions = new ArrayList();
			ArrayList measList = new ArrayList();
			double valuecoll = 0.0;
			String jsonText = "";

			// URLs are handled one at a time in list order and don't depend on each other. An
			// exception in any of them still leaves the whole loop through the catch at the end.
			for (int i = 0; impdURLs.size() > i; i++) {
				String url = (String) impdURLs.get(i);
				// respRes is the raw response body. The branch below treats a null or empty result
				// as a failed connection.
				String respRes = getConnection(url + "/?json");
				String responseName = "";
				String responseDesc = "";
				String hostName = "";
				// hostName is "host:port" taken from the URL, or the host alone when it has no port
				int portAt = url.indexOf(":", 8) < 0 ? url.length() : url.indexOf(":", 8);
				if (url.contains("http://")) {
				responseName = url.substring(url.indexOf("http://")
						+ "http://".length(), portAt);
				// With no colon, portAt is the URL length and portAt + 1 would be one past the
				// end. Math.min clamps it, so responseDesc is empty and hostName falls back to the
				// host.
				responseDesc = url.substring(Math.min(portAt + 1, url.length()));
				hostName = responseDesc.length() == 0 ? responseName : responseName + ":" + responseDesc;
				}else if (url.contains("https://")) {
					responseName = url.substring(url.indexOf("https://")
							+ "https://".length(), portAt);
					responseDesc = url.substring(Math.min(portAt + 1, url.length()));
					hostName = responseDesc.length() == 0 ? responseName : responseName + ":" + responseDesc;
					}
				// Logs the whole response body before any parsing.
				printOut("get json list "+respRes);
				// An unreachable or silent daemon gives one "-" measure through the
				// single-argument addNewMeasure, which carries no host name. No label values come
				// from that URL, and the loop moves on to the next one.
				if(respRes == null || respRes.length() == 0 ){
					measList = new ArrayList();
					measList.add("-");
					printOut("Connection failed/ImpProcConfTest_cf down");
					if(uploadFlag)
						addNewMeasure(measList);
					
				}
				else if(respRes == null && respRes.length() > 0)
					continue;
				else{
					// Only responses longer than 100 characters have NaN replaced with 0; shorter
					// ones are parsed as received. The replacement runs over the whole text, so
					// NaN inside any string value also becomes 0.
					jsonText = respRes;
				if (jsonText != null && jsonText.length() > 100) {
					jsonText = jsonText.replaceAll("NaN", "0");
				}

				String text = jsonText;
				// Each value is cast to String at the lookup below. A value of another type would
				// throw and end the run through the catch.
				Hashtable hshList = getJSONString(text, jsonKeyList);
			printOut("hshList:"+hshList);
				// With the single key listed above, the label blocks run once per URL. Each block
				// builds a fresh measureList, so no list object is ever shared by two measures.
				for (int k = 0; k < jsonKeyList.size(); k++) {
				ArrayList measureList = new ArrayList();
				String totalValues = "";
				String key = "";
				key = (String) jsonKeyList.get(k);

				// If the table is null or empty, or lacks the key, totalValues stays empty and
				// every label block is skipped, so this URL adds no measures.
				if (hshList != null && hshList.size() > 0
						&& hshList.containsKey(key)) {
					totalValues = (String) hshList.get(key) + "\n";
				}
				// Every label block follows the same rule. The value starts one character after
				// the label, skipping the single space after the colon, and runs up to the next
				// "\n" after the label. Example: "Read: 4096\n" gives "4096". A newline is appended
				// to the text above, so a last line without one ends at the end of the text.
				// An empty value is stored as "-".
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Read:")) {
					// If a label ends its line with nothing after the colon, the start index lands
					// past the newline and substring throws. The catch at the end then stops
					// processing.
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Read:")+"Read:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Read:")));
					
				if ( znses != null && znses.length() > 0) {
					measureList.add(znses);
				} else {
					measureList.add("-");
				}
				
							// The measure name is hostName, then #, then the display name. For
							// node1:25000 this gives node1:25000#Data Read.
							if(uploadFlag){
								addNewMeasure(hostName +"#Data Read", measureList);}
							printOut("ImpProcConfTest_cf Info:" + hostName +"#Data Read"+",Measure list:"+measureList);
							
				}
				
				// "Write:" does not occur inside "Write I/O:", just as "Read:" does not occur
				// inside "Read I/O:", so each of these finds its own line. This value is stored as
				// Data Write.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Write:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Write:")+"Write:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Write:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Data Write",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Data Write"+",Measure list:"+measureList);
							
				}
				// Unlike the other blocks, this offset uses the label length without its colon, so
				// the value starts right after the colon. Every space is then removed, not just
				// the leading one. Example: "Read I/O: 12 KB" gives "12KB".
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Read I/O:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Read I/O:")+"Read I/O".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Read I/O:"))).replaceAll(" ", "");
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Process State_Read I/O",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Process State_Read I/O"+",Measure list:"+measureList);
								
				}
				// Uses the same colon-only offset and space stripping as Read I/O. For example,
				// "Write I/O: 3 ops" is stored as "3ops".
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Write I/O:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("Write I/O:")+"Write I/O".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Write I/O:"))).replaceAll(" ", "");
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Process State_Write I/O",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Process State_Write I/O"+",Measure list:"+measureList);
									
					}
				
				// Starts the three CGroups lines: Hierarchy, Subsystems and Control Group. Each is
				// kept with its inner spaces and stored under a CGroups_ prefix.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Hierarchy:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("Hierarchy:")+"Hierarchy:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Hierarchy:")));
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#CGroups_Hierarchy",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#CGroups_Hierarchy"+",Measure list:"+measureList);
									
					}
				// Apart from the single skipped space, the text after the colon is passed on
				// exactly as found, inner spaces included.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Subsystems:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Subsystems:")+"Subsystems:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Subsystems:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#CGroups_Subsystems",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#CGroups_Subsystems"+",Measure list:"+measureList);
							
				}
				// This label contains a space, so the match is on the whole phrase. Its full 14
				// characters plus one are skipped before the value starts.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Control Group:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Control Group:")+"Control Group:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Control Group:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#CGroups_Control Group",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#CGroups_Control Group"+",Measure list:"+measureList);
						
				}
				// Starts the Schedule group. The display name adds a seconds unit, but the value
				// text goes on unchanged, with no conversion or parsing.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Sum Execute Time:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Sum Execute Time:")+"Sum Execute Time:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Sum Execute Time:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Schedule_Sum Execute Time(seconds)",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Schedule_Sum Execute Time(seconds)"+",Measure list:"+measureList);
							
				}
				// Example: with "Max Wait Time:" found at offset p, the value spans p+15 up to the
				// newline. So "Max Wait Time: 0.5" gives "0.5", stored as host#Schedule_Max Wait
				// Time.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Max Wait Time:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("Max Wait Time:")+"Max Wait Time:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Max Wait Time:")));
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Schedule_Max Wait Time",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Schedule_Max Wait Time"+",Measure list:"+measureList);
								
					}
				// "Sum Wait Time:" is a different string from "Sum I/O Wait Time:" further down,
				// so each finds its own line.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Sum Wait Time:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("Sum Wait Time:")+"Sum Wait Time:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Sum Wait Time:")));
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Schedule_Sum Wait Time",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Schedule_Sum Wait Time"+",Measure list:"+measureList);
										
					}
				
				// The value stays text, so a count such as 42 reaches addNewMeasure as the string
				// "42".
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Wait Count:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("Wait Count:")+"Wait Count:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Wait Count:")));
							
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Schedule_Wait Count",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Schedule_Wait Count"+",Measure list:"+measureList);
											
					}
				// This label is 18 characters long, so its value begins 19 characters after the
				// position where the label starts.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Sum I/O Wait Time:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Sum I/O Wait Time:")+"Sum I/O Wait Time:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Sum I/O Wait Time:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Schedule_Sum I/O Wait Time",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Schedule_Sum I/O Wait Time"+",Measure list:"+measureList);
									
					}
				
				// Unlike Read I/O and Write I/O, this I/O label uses the usual full-label offset
				// and keeps inner spaces.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("I/O Wait Count:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("I/O Wait Count:")+"I/O Wait Count:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("I/O Wait Count:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Schedule_I/O Wait Count",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Schedule_I/O Wait Count"+",Measure list:"+measureList);
									
					}
				// The longest label here, at 32 characters. The offset is therefore 33 past the
				// label's start.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Wakeup Count with cpu migration:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Wakeup Count with cpu migration:")+"Wakeup Count with cpu migration:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Wakeup Count with cpu migration:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Schedule_Wakeup Count with cpu migration",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Schedule_Wakeup Count with cpu migration"+",Measure list:"+measureList);
						
				}
				// Stored under Schedule_Switches, from the first place "Switches:" is found in the
				// text.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Switches:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Switches:")+"Switches:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Switches:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Schedule_Switches",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Schedule_Switches"+",Measure list:"+measureList);
								
					}
				// Voluntary and involuntary counts go to separate measures, named
				// Schedule_Voluntary Switches and Schedule_Involuntary Switches.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Voluntary Switches:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Voluntary Switches:")+"Voluntary Switches:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Voluntary Switches:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Schedule_Voluntary Switches",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Schedule_Voluntary Switches"+",Measure list:"+measureList);
										
					}
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Involuntary Switches:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("Involuntary Switches:")+"Involuntary Switches:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Involuntary Switches:")));
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Schedule_Involuntary Switches",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Schedule_Involuntary Switches"+",Measure list:"+measureList);
								
					}
				// Priority text is kept as given, including any sign, since none of these blocks
				// parses numbers.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Process Priority:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("Process Priority:")+"Process Priority:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Process Priority:")));
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Schedule_Process Priority",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Schedule_Process Priority"+",Measure list:"+measureList);
								
					}
				// Starts the Status group: process ID, thread count, then the VM memory lines,
				// each stored under a Status_ prefix.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Process ID:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Process ID:")+"Process ID:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Process ID:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Status_Process ID",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_Process ID"+",Measure list:"+measureList);
								
					}
				// Stored as Status_Thread Number, with the count left as text.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Thread Number:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Thread Number:")+"Thread Number:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Thread Number:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Status_Thread Number",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_Thread Number"+",Measure list:"+measureList);
								
					}
				
				// Only the one space after the colon is skipped, so any unit stays in the value.
				// Example: "VM Peak: 1024 kB" gives "1024 kB".
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("VM Peak:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("VM Peak:")+"VM Peak:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("VM Peak:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Status_VM Peak",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_VM Peak"+",Measure list:"+measureList);
								
					}
				// Same pattern as VM Peak: the label's 8 characters plus one are skipped, and the
				// rest of the line is the value.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("VM Size:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("VM Size:")+"VM Size:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("VM Size:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Status_VM Size",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_VM Size"+",Measure list:"+measureList);
										
					}
				
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("VM Lock:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("VM Lock:")+"VM Lock:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("VM Lock:")));
												
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Status_VM Lock",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_VM Lock"+",Measure list:"+measureList);
									
					}
					
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("VM Pin:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("VM Pin:")+"VM Pin:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("VM Pin:")));
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
								addNewMeasure(hostName +"#Status_VM Pin",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_VM Pin"+",Measure list:"+measureList);
								
					}
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("VM HWM:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("VM HWM:")+"VM HWM:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("VM HWM:")));
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Status_VM HWM",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_VM HWM"+",Measure list:"+measureList);
								
					}
				// VM RSS is the one VM line that is renamed; it goes out as Status_VM Resident Set
				// Size. The other VM lines keep their label text.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("VM RSS:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("VM RSS:")+"VM RSS:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("VM RSS:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Status_VM Resident Set Size",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_VM Resident Set Size"+",Measure list:"+measureList);
									
					}
				
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("VM Stk:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("VM Stk:")+"VM Stk:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("VM Stk:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Status_VM Stk",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_VM Stk"+",Measure list:"+measureList);
							
					}
				
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("VM Exe:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("VM Exe:")+"VM Exe:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("VM Exe:")));
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Status_VM Exe",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_VM Exe"+",Measure list:"+measureList);
								
					}
				
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("VM Lib:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("VM Lib:")+"VM Lib:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("VM Lib:")));
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Status_VM Lib",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_VM Lib"+",Measure list:"+measureList);
								
					}
					
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("VM PTE:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("VM PTE:")+"VM PTE:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("VM PTE:")));
											
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Status_VM PTE",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_VM PTE"+",Measure list:"+measureList);
								
					}
					
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("VM Swap:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("VM Swap:")+"VM Swap:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("VM Swap:")));
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Status_VM Swap",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_VM Swap"+",Measure list:"+measureList);
									
					}
					
				// The allowed-CPU text, such as 0-7, is passed through as one string and not
				// split.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Cpus Allowed List:")) {
						measureList = new ArrayList();
						String znses = totalValues.substring(
	                            totalValues.indexOf("Cpus Allowed List:")+"Cpus Allowed List:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Cpus Allowed List:")));
						
						if ( znses != null && znses.length() > 0) {
							measureList.add(znses);
						} else {
							measureList.add("-");
						}
								if(uploadFlag){
									addNewMeasure(hostName +"#Status_Cpus Allowed List",measureList);}
									printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_Cpus Allowed List"+",Measure list:"+measureList);
								
					}
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Mems Allowed List:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Mems Allowed List:")+"Mems Allowed List:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Mems Allowed List:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Status_Mems Allowed List",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Status_Mems Allowed List"+",Measure list:"+measureList);
								
					}
				// The only measure with no group prefix; it is named host#Number of File
				// Descriptors.
				if (totalValues != null && totalValues.length() > 0 && totalValues.contains("Number of File Descriptors:")) {
					measureList = new ArrayList();
					String znses = totalValues.substring(
                            totalValues.indexOf("Number of File Descriptors:")+"Number of File Descriptors:".length()+1, totalValues.indexOf("\n", totalValues.indexOf("Number of File Descriptors:")));
					
					if ( znses != null && znses.length() > 0) {
						measureList.add(znses);
					} else {
						measureList.add("-");
					}
							if(uploadFlag){
								addNewMeasure(hostName +"#Number of File Descriptors",measureList);}
								printOut("ImpProcConfTest_cf Info:" + hostName +"#Number of File Descriptors"+",Measure list:"+measureList);
								
					}

				}
				}
			}
		} catch (Exception e) {
			// The try wraps the whole URL loop. Any exception from a cast, a substring range or an
			// inherited call therefore skips all later label blocks and URLs, and is only logged
			// with reportingName.
			printOut("Got Exception in " + reportingName + " " + e.toString());

		}

	}

	/**
	 * Command-line entry for a print-only run. Only the first -password value is replaced with
	 * what EgCrypt.decrypt returns, before the constructor sees the arguments. -password must be
	 * followed by a value, or args[i+1] is out of bounds.
	 */
	public static void main(String args[]) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")){
			    args[i+1] = EgCrypt.decrypt(args[i+1]);
			    break;
			    }			
		}
		ImpProcConfTest_cf impdmsr = new ImpProcConfTest_cf(args);
		// Uploading is off here, so measures are printed but never passed to addNewMeasure. An
		// empty table is passed for clustermap.
		impdmsr.debugComputeMeasures(new Hashtable(), false);
		

	}

}
