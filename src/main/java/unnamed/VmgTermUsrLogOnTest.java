/*
 * Collects per-user logon measures for each VM guest whose descriptor contains "_on_".
 * computeMeasuresFor runs remote commands that return session, group policy, security and
 * authentication event records, each a "~!~"-separated string. Session reconnect events are
 * reported at once with a fixed value list, while getRmtLognUsrsDtls turns the first record of
 * each timing source into one timing record per descriptor. getformatGPPolicyOut groups group
 * policy records by "user:session" key, CheckGroupPolicyCompleted keeps only finished keys, and
 * addAllMeasuresValues reports 24 values and fills detail tables keyed by descriptor.
 * userMappingHash and the static reportedUserList persist across calls, so each key is reported
 * once.
 */
package unnamed;

import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.eg.IniFile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class is for testing user Logon details profile limit and path of the folders
 * 
 */
public class VmgTermUsrLogOnTest extends VmgTestBase
{

	/**
	 * Static list of "user:session" keys already reported. It only grows, so a key found here is
	 * skipped on every later call in the same process, for every instance.
	 */
	private static ArrayList reportedUserList = new ArrayList();
	/**
	 * Maps a session id (field 4 of a group policy record) to "user_on_vm". It is filled by
	 * getUserMappingValues and never cleared, so mappings from earlier calls stay available to
	 * later ones.
	 */
	private Hashtable userMappingHash = new Hashtable();

	/**
	 * Defaults to true, and the debug_on parameter can only set it to true.
	 */
	boolean debugOn = true;

	public Hashtable totalTrimHash = new Hashtable();

	public Hashtable totalDescrHash = new Hashtable();

	public Hashtable totalIntrimHash = new Hashtable();

	/**
	 * Client-side extension entry lists keyed by descriptor, with extra keys suffixed ":Warning"
	 * and ":Error" for those subsets; replaced with a new table on each computeMeasuresFor call.
	 */
	public Hashtable cesHash_DD = new Hashtable();

	/**
	 * Descriptor to a table of extension name to display name, built from 4016 records.
	 */
	public Hashtable tot_cseDispName = new Hashtable();

	/**
	 * Descriptor to the gpoIdHash table of policy id to display name gathered from 5312 records.
	 */
	public Hashtable tot_gpoIdHash = new Hashtable();

	private Hashtable PreviousHashTable = new Hashtable();

	private boolean procCreation = false;

	private boolean procTerm = false;

	private boolean isLogreadCmpltd = false;

	private boolean isUserNotComing = false;

	public boolean firstTime = true;

	/**
	 * Descriptor to either the reconnect record string built for event 25 or the timing record
	 * list stored by addAllMeasuresValues; replaced on each call.
	 */
	Hashtable rmtLgnDetails_DD = new Hashtable();

	/**
	 * Descriptor to the list of "directory~!~sizeInMB" entries above thresholdQuota; replaced with
	 * a new table each time addAllMeasuresValues runs.
	 */
	public Hashtable tot_file_DD = new Hashtable();

	public static Hashtable readLogHash = new Hashtable();

	public Hashtable userNameFromSessionGuidHash = new Hashtable();

	public Hashtable userNameFromSessionIdHash = new Hashtable();

	/**
	 * Lower-cased VM name to the call counter used by checkLogsEnabled.
	 */
	private Hashtable logCheckPeriodHash = new Hashtable();

	/**
	 * "vm:procCreation" and "vm:procTermination" keys to the last audit-setting results found by
	 * checkLogsEnabled.
	 */
	private Hashtable checkProcessHash = new Hashtable();

	/**
	 * Static, so the value parsed by the most recently constructed instance applies to all
	 * instances. It is compared with the summed profile size in MB.
	 */
	static double ProfileSizeLimit = 100;// in mb's

	/**
	 * Counter value at which checkLogsEnabled resets its per-VM counter to 1 and checks again.
	 */
	private static int maxLogCheckPeriod = 10;

	Hashtable gpoIdHash = new Hashtable();

	/**
	 * Descriptor to 5310 entries in the order "dest~!~server~!~source~!~time".
	 */
	public Hashtable userDisc_DD = new Hashtable();

	/**
	 * Descriptor to object-file entries built from 5017 records whose field 10 is %%4132.
	 */
	public Hashtable ObjFileHash_DD = new Hashtable();

	/**
	 * Descriptor to the profile paths taken from field 28 of matching 5314 records.
	 */
	public Hashtable slowLnkThresh_DD = new Hashtable();

	/**
	 * Descriptor to "reconnectText~!~screenSaverText" from the last 4001 or 4007 record of a user.
	 */
	public Hashtable synchpricList_DD = new Hashtable();

	private String prevGpIdValue = "";

	private String prevSecIdValue = "";

	/**
	 * Static per-directory size limit in MB. Directories above it are counted and listed in
	 * tot_file_DD.
	 */
	static double thresholdQuota = 1.0; // 1Mb

	public String excludeProfileDir = "";

	private String GP_policy = "Microsoft-Windows-GroupPolicy/Operational";

	private String SecurityLog = "Security";

	private String gpIDval = null;

	private String secIDval = null;

	public boolean is623Mgr = false;

	public double LogfileReadSize = 0.0;

	private double defaultLogfileSize = 1024 * 1024d;

	private boolean reportTotalMeasure = false;

	private static final String userAuthChannel = "Microsoft-Windows-TerminalServices-RemoteConnectionManager/Operational";

	private static final String acLogonChannel = "Security";

	private static final String ssnLogonChannel = "Microsoft-Windows-TerminalServices-LocalSessionManager/Operational";

	private String usrAuthctinLstRcdID = null;

	private String acLogonLstRcdID = null;

	private String ssnLogonLstRcdID = null;

	private String prUsrAuthLstRcdID = "";

	private String prACLgnLstRcdID = "";

	private String prSsnLognLstRcdID = "";

	/**
	 * Copied into the first field of every timing record by getSuccedLgnRcrds; reset to "0" at the
	 * start of each computeMeasuresFor call.
	 */
	private String ipaddress = "0";

	/**
	 * Profile root with one trailing separator removed and backslashes turned into forward
	 * slashes; empty when not configured.
	 */
	String profileRootDir = "";
	/**
	 * Lower-cased folder names from Exclude_folders, with "recycle.bin" stored as "$recycle.bin".
	 */
	ArrayList excludeFolders = new ArrayList();

	/**
	 * Upper bound in seconds for a computed session logon duration; a value above it drops that
	 * user's report. Default 1800, overridable from the agent ini file by getMaxLogonTime.
	 */
	private long maxLogOnDuration = 1800; // default value

	/**
	 * Reads test parameters into the size limits, folder exclusions, profile root and debug flag.
	 * Each numeric limit falls back to its default when the parameter is missing, empty, "none" or
	 * not a number.
	 */
	public VmgTermUsrLogOnTest(String[] paramArray)
	{
		super(paramArray);

		setMeasureCount(measureCount);

		this.isNewDynamicInfoTest = true;

		// Example: "250" sets a 250 MB limit, while "abc" fails to parse and resets it to 100.
		String str1 = getValueForParam("ProfileSizeLimit");

		if (!(str1 == null || str1.equalsIgnoreCase("none") || str1.length() == 0))
		{
			try
			{
				ProfileSizeLimit = Double.parseDouble(str1);
			} catch (Exception e)
			{
				ProfileSizeLimit = 100;
			}
		}
		else
		{
			ProfileSizeLimit = 100;
		}

		// Same rules as ProfileSizeLimit: "5" gives a 5 MB per-directory limit, anything
		// unparseable gives 1.0.
		str1 = getValueForParam("FileSizeLimit");

		if (!(str1 == null || str1.equalsIgnoreCase("none") || str1.length() == 0))
		{
			try
			{
				thresholdQuota = Double.parseDouble(str1);
			} catch (Exception e)
			{
				thresholdQuota = 1.0; // 1Mb
			}
		}
		else
		{
			thresholdQuota = 1.0; // 1Mb
		}

		String str5 = getValueForParam("Exclude_folders");

		if (str5 != null && !(str5.equalsIgnoreCase("none") || str5.equalsIgnoreCase("null")))
		{
			// The whole list is lower-cased once before splitting, so every stored folder name is
			// lower case.
			String tmpStr = str5.trim().toLowerCase();

			ArrayList folderList = myTokenizer(tmpStr, ",");

			int fdrSize = folderList.size();

			for (int m = 0; m < fdrSize; m++)
			{
				String fldr = (String) folderList.get(m);

				if (fldr == null || fldr.trim().length() == 0)
					continue;

				fldr = fldr.trim();

				// Runs after lower-casing and ignores case, so "Recycle.Bin" written in any case
				// is stored as "$recycle.bin".
				if (fldr.equalsIgnoreCase("Recycle.Bin"))
				{
					fldr = "$" + fldr;
				}

				excludeFolders.add(fldr);
			}
		}

		str5 = getValueForParam("User_profile_dir");

		if (str5 != null && !(str5.equalsIgnoreCase("none") || str5.equalsIgnoreCase("null")))
		{
			// Example: "C:\Users\" has its last backslash at index 8 and becomes "C:\Users";
			// "/home/" has no backslash, so the slash at index 5 cuts it to "/home". A path that
			// is only one separator stays as it is, because the index must be above 0.
			if (str5.endsWith("\\") || str5.endsWith("/"))
			{
				int x = str5.lastIndexOf("\\");

				if (x > 0)
				{
					str5 = str5.substring(0, x);
				}
				else
				{
					int y = str5.lastIndexOf("/");

					if (y > 0)
					{
						str5 = str5.substring(0, y);
					}
				}
			}

			if (str5 != null && str5.trim().length() > 0)
				profileRootDir = str5;
			else
				profileRootDir = "";//default

			// Backslashes become forward slashes, so "C:\Users" is stored as "C:/Users".
			profileRootDir = profileRootDir.replace('\\', '/');
		}
		else
		{
			profileRootDir = "";
		}

		str5 = getValueForParam("debug_on");

		// Only "true" or "yes" in any case changes the flag; other values leave it unchanged.
		if (str5 != null && str5.trim().length() > 0)
		{
			str5 = str5.trim();
			if (str5.equalsIgnoreCase("true") || str5.equalsIgnoreCase("yes"))
			{
				debugOn = true;
			}
		}
	}

	/**
	 * Reads MaxLogonDuration from the AGENT_SETTINGS section of eg_tests.ini under the install
	 * directory. A missing or blank value keeps the current maxLogOnDuration, while an unreadable
	 * file or a non-numeric value resets it to 1800 seconds.
	 */
	private void getMaxLogonTime()
	{
		try
		{
			String file = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";

			String maxLogTime = new IniFile(file).getValue("AGENT_SETTINGS", "MaxLogonDuration");

			if (maxLogTime != null && maxLogTime.trim().length() > 0)
			{
				maxLogOnDuration = Long.parseLong(maxLogTime.trim());
			}

		}
		catch (Exception ee)
		{
			maxLogOnDuration = 1800;
		}
	}

	/**
	 * Runs once per VM guest: it gathers event records through remote commands, reports reconnects
	 * directly, then hands finished group policy users to addAllMeasuresValues. Every failure
	 * inside is caught and logged, so one VM's error does not escape to the caller.
	 */
	@Override
	public void computeMeasuresFor(VmGuest vmGuest)
	{

		// These tables and flags are replaced before any early return; userDisc_DD,
		// ObjFileHash_DD, slowLnkThresh_DD and synchpricList_DD are not, so their entries carry
		// over until overwritten under the same descriptor.
		ipaddress = "0";
		totalIntrimHash = new Hashtable();
		totalTrimHash = new Hashtable();
		totalDescrHash = new Hashtable();
		cesHash_DD = new Hashtable();
		tot_cseDispName = new Hashtable();
		tot_gpoIdHash = new Hashtable();
		isLogreadCmpltd = false;
		isUserNotComing = false;
		rmtLgnDetails_DD = new Hashtable();
		gpoIdHash = new Hashtable();

		try
		{
			boolean valid_Status = validateVmGuest(vmGuest);

			if (!valid_Status)
			{
				return;
			}

			String vmgTmName = vmGuest.getVmName();
			if (vmgTmName == null || vmgTmName.length() == 0)
			{
				return;
			}

			String descr = getDescriptorToReport(vmGuest);

			// Descriptors without "_on_" end the call before any command runs.
			if (descr.indexOf("_on_") == -1)
			{
				if (debugOn)
					System.out.println("[VmgTermUsrLogOnTest] for CloudVMs there is no users logged in");
				return; // we shall compute user Logon sessions details for VM's which are only launched
			}

			ArrayList rawUsrAuthenticationRcds = null;
			ArrayList securityLogOutput = null;

			ArrayList arrylst = null;
			String usrPrfSttTme = null;
			ArrayList logOnOutput = null;

			// Commands run only for guests viewed through "wmi" or "tcp" that pass
			// isOperatingSystem(0). Otherwise every record list stays null and no group policy
			// output exists to report.
			if ((vmGuest.getInsideView().equalsIgnoreCase("wmi") || vmGuest.getInsideView().equalsIgnoreCase("tcp")) && vmGuest.isOperatingSystem(0))
			{
				CommandInfo cmdInfo = VmCommands.getVmgAppStreamCommand(vmGuest);
				ArrayList vmgTestResult = getVmgTestResult(vmGuest, cmdInfo);

				if (vmgTestResult != null && vmgTestResult.size() > 0)
				{
					// The first element of the AppStream result is read as a Boolean; true stops
					// the call so such sessions are not measured.
					Boolean status = (Boolean) vmgTestResult.get(0);
					if (status != null && status == true)
					{
						if (debugOn)
							System.out.println("[VmgTermUsrLogOnTest] session is taken via AppStream for the vm =>" + vmgTmName + " . So return !!!");
						return;
					}
				}

				cmdInfo = VmCommands.getVmgTermSsnLogonChnlCommand(vmGuest);
				// Session logon channel records; without any of them the call stops, so users are
				// measured only when this source returns something.
				arrylst = getVmgTestResult(vmGuest, cmdInfo);

				if (arrylst == null || arrylst.size() == 0)
				{
					if (debugOn)
						System.out.println("[VmgTermUsrLogOnTest]  sessLogonOutput is empty.. So return !!!");
					return;
				}

				Hashtable sessLngTable = new Hashtable();

				if (arrylst != null && arrylst.size() > 0)
				{
					int rcdSize = arrylst.size();

					for (int m = 0; m < rcdSize; m++)
					{
						String rcd = (String) arrylst.get(m);

						if (rcd == null || rcd.trim().length() == 0)
							continue;

						rcd = rcd.trim();
						String sessId = "";
						String networkadd = "";

						// Fields used: 2 is the session id, 5 the event id and 6 the message text;
						// records with fewer than seven fields are skipped.
						ArrayList rcdDetails = myTokenizer(rcd, "~!~");

						if (rcdDetails == null || rcdDetails.size() < 7)
							continue;

						sessId = (String) rcdDetails.get(2);

						String sesEvntTmp = (String) rcdDetails.get(5);
						String sessTmp = (String) rcdDetails.get(6);

						if (sesEvntTmp == null || sesEvntTmp.trim().length() == 0)
							continue;

						sesEvntTmp = sesEvntTmp.trim();

						// add network address

						if (sessTmp != null && sessTmp.trim().length() > 0)
						{
							sessTmp = sessTmp.trim();

							// Takes everything after the 16-character label "Network Address:",
							// which must follow at least one character because indexOf has to be
							// above 0.
							if (sessTmp.indexOf("Network Address:") > 0)
							{
								int x = sessTmp.indexOf("Network Address:");
								networkadd = sessTmp.substring(x + 16);
							}
						}

						if (networkadd == null || networkadd.trim().length() == 0)
						{
							networkadd = "0.0.0.0";
						}

						// Eight fields in the same order as the timing record from
						// getSuccedLgnRcrds: address, descriptor, then -5 placeholders around the
						// session id in field 4.
						String currRcd = networkadd + "~!~" + descr + "~!~-5~!~-5~!~" + sessId + "~!~-5~!~-5~!~-5";

						// Event 25 reports 24 values directly: indexes 0 and 19 are 1 and all
						// others -5. Index 19 is the same place addAllMeasuresValues sets to 1 for
						// a reconnect.
						if (sesEvntTmp.equalsIgnoreCase("25"))
						{
							// session reconnection
							ArrayList measureValsList = new ArrayList();

							measureValsList.add(new Double(1));

							for (int idx = 0; idx < 18; idx++)
							{
								measureValsList.add(new Double(-5));
							}

							measureValsList.add(new Double(1));
							measureValsList.add(new Double(-5));
							measureValsList.add(new Double(-5));
							measureValsList.add(new Double(-5));
							measureValsList.add(new Double(-5));

							if (debugOn)
								System.out.println("["+entity+"] strDescriptor while reconnect ===>"+descr+"  measureList =>"+measureValsList + " fo the VM ->" + vmgTmName);

							// Several 25 records in one output each report under the same
							// descriptor, and only the last one stays in rmtLgnDetails_DD.
							addNewMeasure(descr, measureValsList);

							this.rmtLgnDetails_DD.put(descr, currRcd);

						}
						else if (sesEvntTmp.equalsIgnoreCase("21"))
						{
							// Keyed by VM name, so only the last 21 record's session id remains.
							sessLngTable.put(vmgTmName, sessId);
						}
					}
				}

				// An empty table only logs; the call continues with the other sources.
				if (sessLngTable == null || sessLngTable.size() == 0)
				{
					if (debugOn)
						System.out.println("[VmgTermUsrLogOnTest]  sessLngTable output is empty.."
						+ "There is no new sessions available. So return !!!");
				}

				cmdInfo = VmCommands.getVmgTermUserlogonEventCommand(vmGuest);

				logOnOutput = getVmgTestResult(vmGuest, cmdInfo);

				// Without group policy records no session can be matched to a user, so the call
				// ends.
				if (logOnOutput == null || logOnOutput.size() == 0)
				{
					if (debugOn)
						System.out.println("[VmgTermUsrLogOnTest] There is no Group policy output. May be there is no users recently logged in for the vm =>"+vmgTmName);
					return;
				}

				cmdInfo = VmCommands.getVmgTermUserSecLogCommand(vmGuest);
				securityLogOutput = getVmgTestResult(vmGuest, cmdInfo);

				cmdInfo = VmCommands.getVmgTermUsrAuthChnlCommand(vmGuest);
				rawUsrAuthenticationRcds = getVmgTestResult(vmGuest, cmdInfo);

				if (debugOn)
				{
					System.out.println("[" + entity + "]  gpPolicyOutput ====>" + logOnOutput);

					System.out.println("[" + entity + "]  securityLogOutput ====>" + securityLogOutput);

					System.out.println("[" + entity + "]  rawUsrAuthenticationRcds ====>" + rawUsrAuthenticationRcds);
				}

				// Element 1 is kept as usrPrfSttTme, whose second token addAllMeasuresValues uses
				// as session logon time, and removed from the list; only element 0 is later read
				// as the account-logon record.
				if (securityLogOutput != null && securityLogOutput.size() >= 2)
				{
					usrPrfSttTme = (String) securityLogOutput.get(1);
					securityLogOutput.remove(1);
				}
			}

			Hashtable rmtLgnDetails = null;

			// The session logon records in arrylst are passed as the third source. The result maps
			// descr to a one-record timing list.
			rmtLgnDetails = getRmtLognUsrsDtls(rawUsrAuthenticationRcds, securityLogOutput, arrylst, descr);

			if (debugOn)
				System.out.println("[" + entity + "] rmtLgnDetails ->" + rmtLgnDetails);

			if (rmtLgnDetails == null || rmtLgnDetails.size() == 0)
			{
				return;
			}

			// Read here, just before addAllMeasuresValues compares against it, so ini changes
			// apply on the next call.
			getMaxLogonTime();

			Hashtable formatedGPOutPut = getformatGPPolicyOut(logOnOutput, vmgTmName);

			if (debugOn)
				System.out.println("["+entity+"] group policy formatted output ->" + formatedGPOutPut);

			if (formatedGPOutPut != null && formatedGPOutPut.size() > 0)
			{
				Enumeration eKey = formatedGPOutPut.keys();

				while (eKey.hasMoreElements())
				{
					String key = (String) eKey.nextElement();
					if (key == null || key.trim().length() == 0)
					{
						continue;
					}

					key = key.trim();
					// Keys reported in any earlier call are skipped.
					if (reportedUserList.contains(key))
					{
						continue;
					}

					// The key "user_on_vm:sessionId" splits into exactly two tokens only when
					// neither name holds a colon; otherwise user stays empty and
					// addAllMeasuresValues returns without reporting.
					StringTokenizer st = new StringTokenizer(key, ":");
					String crID = "";
					String user = "";

					if (st.countTokens() == 2)
					{
						user = st.nextToken();
						crID = st.nextToken();
					}

					ArrayList currGPList = (ArrayList) formatedGPOutPut.get(key);

					if (debugOn)
						System.out.println("[" + entity + "] corrID ->" + crID + " user ->" + user + " and the output ->" + currGPList);

					if (currGPList == null || currGPList.size() == 0)
					{
						continue;
					}

					String valueStr = CheckGroupPolicyCompleted(currGPList);

					if (valueStr == null || valueStr.trim().length() == 0)
					{
						continue;
					}

					valueStr = valueStr.trim();

					if (debugOn)
						System.out.println("[" + entity + "] group policy completed ->" + valueStr + " for user user key ->" + user);

					// Only "100" proceeds. Keys still in progress are not added to
					// reportedUserList, so they are tried again on later calls if their records
					// still come back.
					if (valueStr.equalsIgnoreCase("100"))
					{
						ArrayList crntProflDetails = new ArrayList();
						String currDescriptor = descr;

						// getSuccedLgnRcrds stores its record under the descriptor, so this lookup
						// finds it whenever a timing record was built.
						if (rmtLgnDetails.containsKey(currDescriptor))
						{
							ArrayList crntRmtLgnData = (ArrayList) rmtLgnDetails.get(currDescriptor);

							if (crntRmtLgnData == null || crntRmtLgnData.size() == 0)
							{
								System.out.println("vmgtermuserlogontest number of session is zero-->");
								continue;
							}
							if (debugOn)
								System.out.println("[" + entity + "] uKey : " + user + " , crntRmtLgnData : " + crntRmtLgnData);

							// All users found in one call pass descr as the key, so a later user's
							// detail table entries replace an earlier user's entries under that
							// key.
							addAllMeasuresValues(descr, vmGuest, user, currGPList, usrPrfSttTme, key, crntRmtLgnData);
						}

					}
				}
			}
		}

		catch (Exception e)
		{
			// Any exception ends this VM's processing and is logged with its stack trace.
			String errStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errStr);
		}
	}

	/**
	 * Reduces each of the three sources to the value from its first record via
	 * getRcrdsInRcrdIDwise and hands them to getSuccedLgnRcrds. Null or empty sources become empty
	 * lists; an exception here is swallowed, leaving an empty table that makes the caller return.
	 */
	private Hashtable getRmtLognUsrsDtls(ArrayList rawUsrAuthenticationRcds, ArrayList securityLogOutput, ArrayList rawAcontLogonRcds, String descr)
	{
		String mthdName = "getRmtLognUsrsDtls";
		Hashtable rmtLgnUsrsDetails = new Hashtable();

		try
		{
			ArrayList usrAuthcticatnRcrds = new ArrayList();
			ArrayList aContLognRcds = new ArrayList();
			ArrayList sesLognRecds = new ArrayList();

			if (rawUsrAuthenticationRcds != null && rawUsrAuthenticationRcds.size() > 0)
			{
				usrAuthcticatnRcrds = getRcrdsInRcrdIDwise(rawUsrAuthenticationRcds, "userauth");
			}

			if (securityLogOutput != null && securityLogOutput.size() > 0)
			{
				aContLognRcds = getRcrdsInRcrdIDwise(securityLogOutput, "aclogon");
			}

			if (rawAcontLogonRcds != null && rawAcontLogonRcds.size() > 0)
			{
				sesLognRecds = getRcrdsInRcrdIDwise(rawAcontLogonRcds, "sessionlogon");
			}
			// Both lists are always non-null here, so a timing record with zero durations is built
			// even when every source was empty.
			if (usrAuthcticatnRcrds != null && sesLognRecds != null)
			{
				rmtLgnUsrsDetails = getSuccedLgnRcrds(usrAuthcticatnRcrds, aContLognRcds, sesLognRecds, descr);
			}

		}
		catch (Exception e)
		{
		}

		if (debugOn)
			System.out.println("[" + entity + "] [" + mthdName + "] rmtLgnUsrsDetails: " + rmtLgnUsrsDetails);

		return rmtLgnUsrsDetails;
	}

	/**
	 * Derives two durations in seconds from the first value of each list and returns a one-entry
	 * table: descr to a list with one
	 * "ip~!~descr~!~authTime~!~acTime~!~ssnTime~!~authSecs~!~ssnSecs~!~false" string.
	 */
	private Hashtable getSuccedLgnRcrds(ArrayList usrAuthenticationSucceedRcrds,
			ArrayList accountLogonSccedRcrds, ArrayList sessionLogSuccedRcrds, String descr)
	{
		String mthdName = "getSuccedLgnRcrds";

		if (debugOn)
		{
			System.out.println("[" + entity + "] [" + mthdName + "] usrAuthenticationSucceedRcrds: " + usrAuthenticationSucceedRcrds);

			System.out.println("[" + entity + "] [" + mthdName + "] accountLogonSccedRcrds: " + accountLogonSccedRcrds);

			System.out.println("[" + entity + "] [" + mthdName + "] sessionLogSuccedRcrds: " + sessionLogSuccedRcrds);
		}

		Hashtable succedUsrsRcrds = new Hashtable();
		boolean isReconnect = false;
		try
		{
			String sesstnType = descr;
			String crntRcrd = "";
			// Each value longer than 22 characters is cut to its first 23 and parsed with this
			// pattern; shorter ones leave the millisecond value at 0, which the checks below treat
			// as absent.
			SimpleDateFormat before = new SimpleDateFormat("yyyy-MM-d'T'HH:mm:ss.SS");

			long crUsrAuthTmeInMs = 0l;

			long crAcLgnTimeInMs = 0l;

			long crSsnlgTimeinMs = 0l;

			double sesLognTme = 0l;

			double usrAuthctionTme = 0l;

			String crACLgnTime = "0";

			String crSsnLogTime = "0";

			String crUsrAuthTime = "0";

			if (usrAuthenticationSucceedRcrds.size() > 0)
			{

				crUsrAuthTime = (String) usrAuthenticationSucceedRcrds.get(0);
				System.out.println("[" + entity + "] crntUsrAuthTime ====>" + crUsrAuthTime);

				if (crUsrAuthTime != null && crUsrAuthTime.trim().length() > 22)
				{
					crUsrAuthTime = crUsrAuthTime.substring(0, 23);

					crUsrAuthTmeInMs = before.parse(crUsrAuthTime).getTime();

					System.out.println("[" + entity + "] [" + mthdName + "] crUsrAuthTmeInMs =>" + crUsrAuthTmeInMs);
				}
			}

			if (accountLogonSccedRcrds.size() > 0)
			{

				crACLgnTime = (String) accountLogonSccedRcrds.get(0);

				if (crACLgnTime != null && crACLgnTime.trim().length() > 22)
				{
					crACLgnTime = crACLgnTime.substring(0, 23);

					crAcLgnTimeInMs = before.parse(crACLgnTime).getTime();

					System.out.println("[" + entity + "] [" + mthdName + "] crAcLgnTimeInMs =>" + crAcLgnTimeInMs);
				}
			}

			if (sessionLogSuccedRcrds.size() > 0)
			{

				crSsnLogTime = (String) sessionLogSuccedRcrds.get(0);

				if (crSsnLogTime != null && crSsnLogTime.trim().length() > 22)
				{
					crSsnLogTime = crSsnLogTime.substring(0, 23);

					crSsnlgTimeinMs = before.parse(crSsnLogTime).getTime();

					System.out.println("[" + entity + "] [" + mthdName + "] crSsnlgTimeinMs =>" + crSsnlgTimeinMs);
				}
			}

			// The first branch needs all three sources; the else-if branches run only when one is
			// empty. Example: authentication at 10:00:00.000 and account logon at 10:00:02.500
			// give usrAuthctionTme 2.5, and a session value at 10:00:04.000 gives sesLognTme 4.0.
			// A later value not after the authentication leaves that duration at 0.
			if (sessionLogSuccedRcrds.size() > 0 && accountLogonSccedRcrds.size() > 0 && usrAuthenticationSucceedRcrds.size() > 0)
			{
				if (crUsrAuthTmeInMs > 0 && crAcLgnTimeInMs > 0)
				{
					if (crUsrAuthTmeInMs < crAcLgnTimeInMs)
					{
						usrAuthctionTme = (crAcLgnTimeInMs - crUsrAuthTmeInMs) / 1000.0;
					}

					//calculating acctlogon time
				}

				if (crSsnlgTimeinMs != 0l && crUsrAuthTmeInMs != 0l)
				{

					if (crUsrAuthTmeInMs < crSsnlgTimeinMs)
					{

						sesLognTme = (crSsnlgTimeinMs - crUsrAuthTmeInMs) / 1000.0;
					}

					//calculating session login time
				}
			}
			// calculating only acctlogin time
			else if (accountLogonSccedRcrds.size() > 0 && usrAuthenticationSucceedRcrds.size() > 0)
			{
				if (crUsrAuthTmeInMs > 0 && crAcLgnTimeInMs > 0)
				{
					if (crUsrAuthTmeInMs < crAcLgnTimeInMs)
					{
						usrAuthctionTme = (crAcLgnTimeInMs - crUsrAuthTmeInMs) / 1000.0;
					}
				}
			}
			else if (usrAuthenticationSucceedRcrds.size() > 0 && sessionLogSuccedRcrds.size() > 0)
			{
				if (crUsrAuthTmeInMs != 0l && crSsnlgTimeinMs != 0l)
				{

					if (crUsrAuthTmeInMs < crSsnlgTimeinMs)
					{

						sesLognTme = (crSsnlgTimeinMs - crUsrAuthTmeInMs) / 1000.0;
					}

					//calculating session login time
				}
			}
			// calculating session login time from the account logon

			else if (sessionLogSuccedRcrds.size() > 0 && accountLogonSccedRcrds.size() > 0)
			{
				if (crAcLgnTimeInMs > 0 && crSsnlgTimeinMs > 0)
				{
					if (crAcLgnTimeInMs < crSsnlgTimeinMs)
					{
						sesLognTme = (crSsnlgTimeinMs - crAcLgnTimeInMs) / 1000.0;
					}
				}
			}

			// The time fields hold the cut strings, or "0" when a source was empty; isReconnect is
			// false, so getAvgTimeforCrntData reads "false" from field 7.
			crntRcrd = ipaddress + "~!~" + sesstnType + "~!~" + crUsrAuthTime + "~!~" + crACLgnTime + "~!~" + crSsnLogTime + "~!~" + usrAuthctionTme + "~!~" + sesLognTme + "~!~" + isReconnect;

			ArrayList crntStatus = new ArrayList();

			crntStatus.add(crntRcrd);

			succedUsrsRcrds.put(sesstnType, crntStatus);

		}

		catch (Exception e)
		{
			// A parse failure skips the put, so the returned table is empty and computeMeasuresFor
			// returns.
			if (debugOn)
				System.out.println(entity + " : " + mthdName + " : Exception : " + e.getMessage());
		}

		if (debugOn)
			System.out.println("[" + entity + "] [" + mthdName + "] succedUsrsRcrds: " + succedUsrsRcrds);

		return succedUsrsRcrds;
	}

	/**
	 * Returns a list with at most one value, taken from the first raw record only: field 6 for
	 * "aclogon", field 2 for "userauth" and "sessionlogon". Records with fewer than seven fields
	 * give an empty list, and an unrecognised format adds null.
	 */
	private ArrayList getRcrdsInRcrdIDwise(ArrayList rawRcrdDetails, String format)
	{
		String mthdName = "getRcrdsInRcrdIDwise";

		if (debugOn)
		{
			System.out.println("[" + entity + "]  [" + mthdName + "] rawRcrdDetails: " + rawRcrdDetails);
			System.out.println("[" + entity + "]  [" + mthdName + "] format: " + format);

		}

		ArrayList rcdIDwiseDetails = new ArrayList();

		try
		{
			if (rawRcrdDetails.size() > 0)
			{
				String recordId = null;

				String crntRcd = (String) rawRcrdDetails.get(0);
				if (crntRcd == null || crntRcd.trim().length() == 0)
				{
					crntRcd = crntRcd.trim();
				}

				ArrayList crntDetails = myTokenizer(crntRcd, "~!~");

				if (debugOn)
				{
					System.out.println("[" + entity + "]  [" + mthdName + "] crntDetails: " + crntDetails + " and size =>" + crntDetails.size());
					System.out.println("[" + entity + "]  [" + mthdName + "] format: " + format);
				}
				if (crntDetails.size() >= 7)
				{
					if (format.equalsIgnoreCase("aclogon"))
					{
						recordId = crntDetails.get(6).toString().trim();
					}
					else if (format.equalsIgnoreCase("userauth"))
					{
						recordId = crntDetails.get(2).toString().trim();
					}
					else if (format.equalsIgnoreCase("sessionlogon"))
					{
						recordId = crntDetails.get(2).toString().trim();
					}

					rcdIDwiseDetails.add(recordId);
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (debugOn)

			System.out.println("rcrdIDwiseDetails: " + rcdIDwiseDetails);

		return rcdIDwiseDetails;
	}

	/**
	 * Returns false only for a null guest.
	 */
	public boolean validateVmGuest(VmGuest vmGuest)
	{

		if (vmGuest == null)
		{
			System.out.println("[" + this.getClass().getName() + "][VmGuest is null.............]");
			return false;
		}

		return true;
	}

	/**
	 * Turns one user's group policy records, the profile-size command output and the timing record
	 * list into 24 measure values reported under keyName. keyUser only has to be non-empty. On
	 * success gpKey joins reportedUserList; an early return or exception leaves it out, so the key
	 * can be tried again on a later call.
	 */
	private void addAllMeasuresValues(String keyName, VmGuest vmGuest, String keyUser, ArrayList currGPList, String usrPrfSttTme, String gpKey,
			ArrayList currProflDetails)
	{

		try
		{
			double logOn_Total_Time = 0;
			double sess_logonStatus = 0;
			double impLognTmeinSec = 0;
			double loadUserProfileTmeinSec = 0;
			double dllErrCnt = 0;
			double objFileTmeinSec = 0;
			double profile4016_errCnt = 0;
			double numOfCESs = 0;
			double warnCESs = 0;
			double errCESs = 0;
			double tcpValue = 0;
			long strtlgnTte = 0;
			long endlgnTme = 0;
			// Measures defaulting to -5 keep that value when no matching record is seen.
			double sessionReconnectcount = -5;
			double screenSavertime = -5;
			double slowLinkstatus = -5;
			double slowLnkThrshld = -5;
			double sessreconnetInMil = 0;
			double profileTotalTime = -5;
			double rmcallrgrsrTime = 0;
			double sessionLogonTime = -5;

			ArrayList cesAList = new ArrayList();

			Hashtable cseDispName_DD = new Hashtable();

			ArrayList cesAList_Warn = new ArrayList();

			ArrayList cesAList_Error = new ArrayList();

			ArrayList userDiscList = new ArrayList();

			ArrayList objFileHashList = new ArrayList();

			ArrayList sslowLnkThrshldLst = new ArrayList();

			String autoSyncLst = "";

			tot_file_DD = new Hashtable();

			ArrayList numFileList = new ArrayList();

			long crntLogOnTime = 0;

			long crntLogOffTime = 0;

			if (keyUser == null || keyUser.trim().length() == 0)
				return;

			// the second token of the security log details is the session logon time
			if (usrPrfSttTme != null && usrPrfSttTme.trim().length() > 0)
			{
				StringTokenizer corrToken = new StringTokenizer(usrPrfSttTme, "~!~");

				if (corrToken.countTokens() >= 2)
				{
					String usrAutItem = corrToken.nextToken();

					String usrAuthcttn = corrToken.nextToken();

					if (usrAuthcttn != null && usrAuthcttn.trim().length() > 0)
					{
						usrAuthcttn = usrAuthcttn.trim();

						try
						{
							sessionLogonTime = Double.parseDouble(usrAuthcttn);
						} catch (Exception e)
						{

						}
					}
				}
			}

			String valueStr1 = "";

			ArrayList numFileCntLst = null;
			CommandInfo cmdInfo = null;

			// All three stay -5 when the profile command returns nothing; any output resets them
			// to 0 before summing.
			double profileSize = -5;
			double totalNumofuserQuotaExcdFiles = -5;
			double userQuotaExcdSize = -5;

			cmdInfo = VmCommands.getVmgTermUserProfileCommand(vmGuest);
			if ((vmGuest.getInsideView().equalsIgnoreCase("wmi") || vmGuest.getInsideView().equalsIgnoreCase("tcp"))
					&& vmGuest.isOperatingSystem(0))
			{
				numFileCntLst = getVmgTestResult(vmGuest, cmdInfo);
			}

			if (numFileCntLst != null && numFileCntLst.size() > 0)
			{

				profileSize = 0;
				totalNumofuserQuotaExcdFiles = 0;
				userQuotaExcdSize = 0;

				int outSize = numFileCntLst.size();

				for (int i = 0; i < outSize; i++)
				{
					String outLne = (String) numFileCntLst.get(i);

					if (outLne == null || outLne.length() == 0)
						continue;

					outLne = outLne.trim();

					// <directory>#<directory size in bytes>
					int sepIdx = outLne.lastIndexOf("#");
					if (sepIdx < 0)
						continue;

					String key = outLne.substring(0, sepIdx);
					String valueStr = outLne.substring(sepIdx + 1);

					// Counted for every line holding a "#", even when its size is zero or
					// negative.
					totalNumofuserQuotaExcdFiles++;

					// A non-numeric size throws to the outer catch, which logs it and reports
					// nothing for this user.
					double dirSizeDbl = Double.parseDouble(valueStr);

					if (dirSizeDbl <= 0)
						continue;

					// Example: 3145728 bytes is 3.0 MB, above the default 1.0 MB limit, so the
					// directory is counted and listed as "dir~!~3.0".
					double dirSize = dirSizeDbl / (1024 * 1024); // converting bytes to mb's

					if (dirSize > thresholdQuota)
					{
						userQuotaExcdSize++;
						String validKey = EgTest.getValidValue(key, 512);
						String tmpValue = validKey + "~!~" + dirSize;
						numFileList.add(tmpValue);
					}

					profileSize += dirSize;
				}
			}

			if (debugOn)
				System.out.println("[VmgTermUsrLogOnTest] Log vm_name ==>" + vmGuest.getVmName() + " and numFileList ==>" + numFileList);

			if (currGPList != null && currGPList.size() > 0)
			{
				int outSize = currGPList.size();
				//for the current user
				for (int y = 0; y < outSize; y++)
				{
					String currDetails = (String) currGPList.get(y);

					if (currDetails == null || currDetails.trim().length() == 0)
					{
						continue;
					}

					// Field 1 is the event time and field 3 the event id; other fields are read
					// per event, up to field 30. Only records with at least 18 fields are used.
					ArrayList crntList = myTokenizer(currDetails.trim(), "~!~");
					if (crntList == null || crntList.size() < 18)
					{
						continue;
					}

					String levelStr = (String) crntList.get(3);

					if (levelStr == null || levelStr.trim().length() == 0)
					{
						continue;
					}

					levelStr = levelStr.trim();

					int level = 0;

					try
					{
						level = Integer.parseInt(levelStr);
					} catch (Exception e)
					{
						level = 0;
					}

					switch (level)
					{
					case 4000:
					case 4001:
					case 4007:
					{
						// 4000 only matches the case; start time and flags come from 4001 or 4007,
						// and a later such record overwrites an earlier one.
						if (level == 4001 || level == 4007)
						{
							String StLgnTme = (String) crntList.get(1);

							if (StLgnTme != null && StLgnTme.trim().length() > 0)
							{
								strtlgnTte = convertTimeToLong(StLgnTme);
							}

							// "true" gives 1 and "Yes", "false" gives 2; any other value leaves -5
							// and keeps the raw text.
							String usrSts = (String) crntList.get(19);

							if (usrSts != null && usrSts.length() > 0)
							{
								usrSts = usrSts.trim();
								if (usrSts.equalsIgnoreCase("true"))
								{
									sessionReconnectcount = 1;
									usrSts = "Yes";
								}
								else if (usrSts.equalsIgnoreCase("false"))
								{
									sessionReconnectcount = 2;
									usrSts = "No(ForeGround process)";
								}
							}

							// The mapping runs the other way from field 19: "true" gives 2,
							// "false" gives 1.
							String scrnSaver = (String) crntList.get(20);
							if (scrnSaver != null && scrnSaver.length() > 0)
							{
								scrnSaver = scrnSaver.trim();
								if (scrnSaver.equalsIgnoreCase("true"))
								{
									screenSavertime = 2;
									scrnSaver = "No(Async process)";
								}
								else if (scrnSaver.equalsIgnoreCase("false"))
								{
									screenSavertime = 1;
									scrnSaver = "Yes";
								}
							}

							autoSyncLst = usrSts + "~!~" + scrnSaver;
						}
						break;
					}
					case 6001:
					{
						// 6001 sets status 2, 7001 status 3 and 8000, 8001 or 8007 status 1; the
						// last such record in the list wins.
						sess_logonStatus = 2;
						break;
					}
					case 7001: // session logoff
					{
						sess_logonStatus = 3;
						break;
					}
					case 8000:
					case 8001:
					case 8007:
					{
						sess_logonStatus = 1;

						if (level == 8001 || level == 8007)
						{

							endlgnTme = convertTimeToLong((String) crntList.get(1));

						}
						break;
					}
					case 5017:
					{

						// Field 10 selects which timing field 11 holds. Each value is in
						// milliseconds and getDecimalValue turns it into seconds, for example 1530
						// into 1.53.
						String dataStr = (String) crntList.get(10);
						String dataStruc = (String) crntList.get(11);
						if (dataStr != null && dataStr.trim().length() > 0)
						{

							String dtStr = dataStr.trim();

							if (dtStr.equalsIgnoreCase("%%4118"))
							{
								impLognTmeinSec = getDecimalValue(EgLangInfo.getDoubleValue(dataStruc.trim()), 2);
							}
							else if (dtStr.equalsIgnoreCase("%%4120"))
							{
								loadUserProfileTmeinSec = getDecimalValue(
										EgLangInfo.getDoubleValue(dataStruc.trim()), 2);
							}
							else if (dtStr.equalsIgnoreCase("%%4132"))
							{
								// Summed over every %%4132 record, while the other two timings
								// keep only the last value seen.
								objFileTmeinSec += getDecimalValue(EgLangInfo.getDoubleValue(dataStruc.trim()), 2);

								String usrPrfName = EgTest.getValidValue((String) crntList.get(25), 512);

								String usrDatStr = (String) crntList.get(11);

								String destFldr = (String) crntList.get(14);

								String objValue = usrPrfName + "~!~" + usrDatStr + "~!~-5~!~-5~!~" + destFldr;

								objFileHashList.add(objValue);
							}
						}
						break;
					}
					case 5326:
					{
						String SPName = (String) crntList.get(12);
						if (SPName != null && SPName.trim().length() > 0)
						{
							// Field 12 is also turned from milliseconds into seconds by
							// getDecimalValue.
							dllErrCnt = getDecimalValue(EgLangInfo.getDoubleValue(SPName.trim()), 2);
						}

						break;
					}
					case 4016:
					{ // Failed Group Policy Processing
						// Counted once per 4016 record; field 16 maps to the display name in field
						// 18 when both are non-blank.
						profile4016_errCnt++;
						String cseName = (String) crntList.get(16);

						String cseDispNamt = (String) crntList.get(18);

						if (cseName != null && cseName.trim().length() > 0
								&& cseDispNamt != null && cseDispNamt.trim().length() > 0)
						{
							cseDispName_DD.put(cseName, EgTest.getValidValue(cseDispNamt, 2000));
						}
						break;
					}
					// Client-side extension registry settings
					case 5016:
					case 6016:
					case 7016:
					{
						String typStatus = "";
						// 5016, 6016 and 7016 are counted separately; every one goes into
						// cesAList, and warnings and errors also into their own lists.
						if (level == 5016)
						{
							numOfCESs++;
							typStatus = "Success";
						}
						else if (level == 6016)
						{
							warnCESs++;
							typStatus = "Warning";
						}
						else if (level == 7016)
						{
							errCESs++;
							typStatus = "Error";
						}

						String totalCEsTme = (String) crntList.get(13);

						// Milliseconds converted to seconds and summed into tcpValue across all
						// three event ids.
						double cTme = getDecimalValue(EgLangInfo.getDoubleValue(totalCEsTme.trim()), 2);

						tcpValue += cTme;

						String cseGuid = (String) crntList.get(15); // cseguid
						String cseNme = (String) crntList.get(16); // dllName
						String cseDispName = (String) crntList.get(14); // cseDisplayname

						cseGuid = EgTest.getValidValue(cseGuid, 512);

						// Entry order: guid, seconds, field 16, field 14.
						String valueStr = cseGuid + "~!~" + cTme + "~!~" + cseNme + "~!~" + cseDispName;
						cesAList.add(valueStr);

						if (typStatus.equalsIgnoreCase("Warning"))
						{
							cesAList_Warn.add(valueStr);
						}
						else if (typStatus.equalsIgnoreCase("Error"))
						{
							cesAList_Error.add(valueStr);
						}
						break;
					}
					case 5310:
					{
						String srcFolderName = (String) crntList.get(21);
						String timetaken = (String) crntList.get(22);
						String destFolderName = (String) crntList.get(23);
						String sourceServer = (String) crntList.get(24);

						srcFolderName = EgTest.getValidValue(srcFolderName, 128);
						// Entry order: destination, server, source, time.
						String valueStr = destFolderName + "~!~" + sourceServer + "~!~" + srcFolderName + "~!~" + timetaken;
						userDiscList.add(valueStr);

						break;
					}

					case 5314:
					{
						String enumLbl = (String) crntList.get(29);
						// Only records whose field 29 holds one of these two codes set the
						// measures: field 26 is the threshold and field 27 "true" gives status 1,
						// "false" status 2.
						if (enumLbl.equalsIgnoreCase("%%4113") || enumLbl.equalsIgnoreCase("%%4112"))
						{
							slowLnkThrshld = EgLangInfo.getDoubleValue(((String) crntList.get(26)).trim());

							String slowLnkRslt = (String) crntList.get(27);
							if (slowLnkRslt != null && slowLnkRslt.trim().length() > 0)
							{
								slowLnkRslt = slowLnkRslt.trim();
								if (slowLnkRslt.equalsIgnoreCase("true"))
								{
									slowLinkstatus = 1;
								}
								else if (slowLnkRslt.equalsIgnoreCase("false"))
								{
									slowLinkstatus = 2;
								}
							}

							String slowProfPath = (String) crntList.get(28);

							sslowLnkThrshldLst.add(slowProfPath);
						}

						break;
					}

					case 5312:
					{
						// output for 5312 event is
						// <Guid=extension>~#~<displayName=description>~$~<Guid=extension#displayName=description>~$~<Guid=extension#displayName=description>
						if (crntList.size() > 30)
						{
							// Example: "g1~#~Name1~$~g2~#~Name2" yields g1 to Name1 and g2 to
							// Name2; parts not splitting into exactly two non-blank halves are
							// skipped.
							String gpLst = (String) crntList.get(30);
							if (gpLst != null && gpLst.trim().length() > 0)
							{
								ArrayList gpList = myTokenizer(gpLst, "~$~");

								int gpSize = gpList.size();

								for (int t = 0; t < gpSize; t++)
								{
									String guidDispNme = (String) gpList.get(t);

									ArrayList gpo_LstGd = myTokenizer(guidDispNme, "~#~");

									if (gpo_LstGd != null && gpo_LstGd.size() == 2)
									{
										String gpoRcdId = (String) gpo_LstGd.get(0);
										String gpoDpName = (String) gpo_LstGd.get(1);

										if (gpoRcdId != null && gpoRcdId.trim().length() > 0
												&& gpoDpName != null && gpoDpName.trim().length() > 0)
										{
											gpoRcdId = gpoRcdId.trim();
											gpoDpName = gpoDpName.trim();

											// gpoIdHash is reset only per computeMeasuresFor call,
											// so ids from earlier users in the same call stay in
											// it.
											gpoIdHash.put(gpoRcdId, gpoDpName);
										}
									}
								}
							}
						}

						break;
					}
					}
				}
			}

			// Example: start 10:00:01.250 and end 10:00:04.000 differ by 2750 ms, which
			// getDecimalValue turns into 2.75 seconds. A missing, failed (-1) or reversed time
			// leaves 0.
			if (strtlgnTte > 0 && endlgnTme > 0 && endlgnTme > strtlgnTte)
			{
				double explrTmeInMs = (endlgnTme - strtlgnTte);
				explrTmeInMs = getDecimalValue(explrTmeInMs, 2);
				logOn_Total_Time = explrTmeInMs;
			}

			/*
			 * if there is no information present about success/warning/error Cses then (-5) will be reported
			 * for those measures
			 */
			if (numOfCESs == 0)
				numOfCESs = -5;

			if (warnCESs == 0)
				warnCESs = -5;

			if (errCESs == 0)
				errCESs = -5;

			// ---------------> Info:CEs <--------------
			if (cesAList != null && cesAList.size() > 0)
			{
				cesHash_DD.put(keyName, cesAList);
			}

			// ---------------> Warning:CEs <--------------
			if (cesAList_Warn != null && cesAList_Warn.size() > 0)
			{
				cesHash_DD.put(keyName + ":Warning", cesAList_Warn);
			}

			// ---------------> Error:CEs <--------------
			if (cesAList_Error != null && cesAList_Error.size() > 0)
			{
				cesHash_DD.put(keyName + ":Error", cesAList_Error);
			}

			if (cseDispName_DD != null && cseDispName_DD.size() > 0)
			{
				tot_cseDispName.put(keyName, cseDispName_DD);
			}

			// Stored by reference, so tot_gpoIdHash holds the same table that later users in the
			// call keep adding to.
			if (gpoIdHash != null && gpoIdHash.size() > 0)
				tot_gpoIdHash.put(keyName, gpoIdHash);

			// ----------------> DS:userdiscovery <-------------
			if (userDiscList != null && userDiscList.size() > 0)
			{
				userDisc_DD.put(keyName, userDiscList);
			}

			// ----------------> ObjectFile <-------------
			if (objFileHashList != null && objFileHashList.size() > 0)
			{
				ObjFileHash_DD.put(keyName, objFileHashList);
			}

			if (sslowLnkThrshldLst != null && sslowLnkThrshldLst.size() > 0)
			{
				slowLnkThresh_DD.put(keyName, sslowLnkThrshldLst);
			}

			if (autoSyncLst != null && autoSyncLst.length() > 0)
			{
				synchpricList_DD.put(keyName, autoSyncLst);
			}

			// Profile Size(In MB)
			if (numFileList != null && numFileList.size() > 0)
			{
				tot_file_DD.put(keyName, numFileList);
			}

			// Reporting userLogon/logOff details at userName level
			String sessionreconnect = "false";
			if (currProflDetails != null && currProflDetails.size() > 0)
			{
				// The number of timing records, which is 1 for the list built by
				// getSuccedLgnRcrds.
				profileTotalTime = currProflDetails.size();
				rmtLgnDetails_DD.put(keyName, currProflDetails);

				// Averages fields 5 and 6 of the timing records into account-logon and session
				// seconds and returns the reconnect text from field 7.
				Hashtable avrgTmfrCrntDtls = getAvgTimeforCrntData(currProflDetails, endlgnTme);

				if (avrgTmfrCrntDtls != null && avrgTmfrCrntDtls.size() > 0)
				{
					if (avrgTmfrCrntDtls.containsKey("sessionReconnect"))
					{
						sessionreconnect = avrgTmfrCrntDtls.get("sessionReconnect").toString();
					}
					if (avrgTmfrCrntDtls.containsKey("avrgeTmeforsslgn"))
					{
						Double avrgTmeforsslgn = (Double) avrgTmfrCrntDtls.get("avrgeTmeforsslgn");

						if (avrgTmeforsslgn != null)
						{
							sessreconnetInMil = avrgTmeforsslgn;
						}
					}

					// The "avrgeTmeforAclgn" entry is put whenever getAvgTimeforCrntData finishes
					// its loop, holding -5 when the sum was not positive.
					if ((avrgTmfrCrntDtls.get("avrgeTmeforAclgn").toString()) != null)
					{
						Double avrgTmeforAclgn = (Double) avrgTmfrCrntDtls.get("avrgeTmeforAclgn");

						if (avrgTmeforAclgn != null)
						{
							rmcallrgrsrTime = avrgTmeforAclgn;
						}
					}
				}

			}

			double isSesReconnected = 0;
			if (sessionreconnect != null && sessionreconnect.trim().length() > 0)
			{
				if (sessionreconnect.trim().equalsIgnoreCase("true"))
					isSesReconnected = 1;
				else
					isSesReconnected = 0;
			}

			// The averaged session time is kept only if it is positive, within maxLogOnDuration
			// and not below logOn_Total_Time. Otherwise it becomes logOn_Total_Time plus
			// sessionLogonTime, negative taken as 0. Example: 4.0 with a total of 2.75 is kept;
			// with no average, 2.75 + 0 = 2.75. A sum above the limit (default 1800 s) ends the
			// method with nothing reported.
			if (!(sessreconnetInMil > 0 && sessreconnetInMil <= maxLogOnDuration && sessreconnetInMil >= logOn_Total_Time))
			{
				if (sessionLogonTime < 0)
					sessionLogonTime = 0;

				sessreconnetInMil = (logOn_Total_Time + sessionLogonTime);

				if (sessreconnetInMil > maxLogOnDuration)
				{
					// if for some reason there is a long time delay between the auth and other difference
					// messages, we shall skip this as it may not be valid.
					return;
				}
			}

			ArrayList valuesList = new ArrayList();

			valuesList.add(new Double(profileTotalTime));
			valuesList.add(new Double(sessreconnetInMil));
			valuesList.add(new Double(rmcallrgrsrTime));

			// A reconnect replaces the 17 logon values with sixteen -5 values and a final 1, the
			// reconnect flag at index 19.
			if (isSesReconnected == 1)
			{
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(-5));
				valuesList.add(new Double(1));
			}
			else
			{
				valuesList.add(new Double(sessionLogonTime));
				valuesList.add(new Double(logOn_Total_Time));
				valuesList.add(new Double(sess_logonStatus));
				valuesList.add(new Double(impLognTmeinSec));
				valuesList.add(new Double(loadUserProfileTmeinSec));
				valuesList.add(new Double(dllErrCnt));
				valuesList.add(new Double(objFileTmeinSec));
				valuesList.add(new Double(profile4016_errCnt));
				valuesList.add(new Double(numOfCESs));
				valuesList.add(new Double(warnCESs));
				valuesList.add(new Double(errCESs));
				valuesList.add(new Double(tcpValue));
				valuesList.add(new Double(slowLnkThrshld));
				valuesList.add(new Double(slowLinkstatus));
				valuesList.add(new Double(sessionReconnectcount));
				valuesList.add(new Double(screenSavertime));
				valuesList.add(new Double(0));
			}

			// Example: 120 MB against the default 100 MB limit gives 1; -5 (no output) or 0 gives
			// 0.
			if (profileSize > 0 && profileSize >= ProfileSizeLimit)
			{
				valuesList.add(new Double(1));// profileSize flag
			}
			else
			{
				valuesList.add(new Double(0));// profileSize flag
			}

			valuesList.add(new Double(profileSize));

			valuesList.add(new Double(totalNumofuserQuotaExcdFiles));

			valuesList.add(new Double(userQuotaExcdSize));

			if (debugOn)
				System.out.println("["+entity+"] keyUser ===>"+keyUser+"  measureList =>"+valuesList);

			// 24 values in all: three timings, 17 logon or reconnect values, the size flag, then
			// profile size, line count and directories over the limit.
			addNewMeasure(keyName, valuesList);
			totalDescrHash.put(keyName, valuesList);

			// Marking the key only after reporting lets a failed attempt be retried on a later
			// call.
			reportedUserList.add(gpKey);
		}
		catch (Exception e)
		{
			String errStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errStr);
		}
	}

	/**
	 * Sums fields 5 and 6 of each record with more than five fields and divides each sum by the
	 * full list size. Example: field 5 values 2.0 and 3.0 give an average of 2.5. Field 7 of the
	 * last parsed record becomes "sessionReconnect". A sum not above 0 gives -5 for
	 * "avrgeTmeforAclgn" and no "avrgeTmeforsslgn" entry at all.
	 */
	private Hashtable getAvgTimeforCrntData(ArrayList avrgDataList, long resolution)
	{
		String mthdName = "getAvgTimeforCrntData";

		System.out.println("[" + entity + "] [" + mthdName + "] avrgDataList: " + avrgDataList);

		Hashtable avrgTmfrCrntDtls = new Hashtable();

		try
		{
			double sumAvrgTme = 0;
			double sessAvrgTme = 0;
			String sessReconnect = "false";

			for (int i = 0; i < avrgDataList.size(); i++)
			{
				String currRcd = (String) avrgDataList.get(i);

				String currData[] = currRcd.split("~!~");

				if (currData.length > 5)
				{
					sumAvrgTme = sumAvrgTme + Double.parseDouble(currData[5]);

					sessAvrgTme = sessAvrgTme + Double.parseDouble(currData[6]);

					sessReconnect = currData[7];
				}

			}

			avrgTmfrCrntDtls.put("sessionReconnect", sessReconnect);

			if (sumAvrgTme > 0)
			{
				double avrgMmse = sumAvrgTme / avrgDataList.size();

				avrgTmfrCrntDtls.put("avrgeTmeforAclgn", new Double(avrgMmse));
			}
			else
				avrgTmfrCrntDtls.put("avrgeTmeforAclgn", new Double(-5));

			if (sessAvrgTme > 0)
			{
				// The session sum, in seconds, is divided by the full list size.
				double avrgses = sessAvrgTme / avrgDataList.size();

				avrgTmfrCrntDtls.put("avrgeTmeforsslgn", new Double(avrgses));
			}

		}
		catch (Exception e)
		{
			if (debugOn)
				System.out.println(entity + " : " + mthdName + " : Exception : " + e.getMessage());
		}

		System.out.println("[" + entity + "] [" + mthdName + "] avrgTmfrCrntDtls: " + avrgTmfrCrntDtls);

		return avrgTmfrCrntDtls;
	}

	// converts milliseconds to seconds, rounded to the given digits
	private double getDecimalValue(double val, int digits)
	{
		double retVal = 0;
		try
		{
			// Zero or negative input returns 0. Example: 2750 with 2 digits becomes 2.75 through
			// round and EgLangInfo.getDoubleValue.
			if (val > 0)
			{
				double procTmeInSec = 0;

				procTmeInSec = val / 1000;

				String str = round(procTmeInSec, digits);

				if (str != null && str.length() > 0)
				{
					str = str.trim();

					retVal = EgLangInfo.getDoubleValue(str);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Keeps up to three digits after the last '.', re-appends the text from 'Z' onward and parses
	 * with a millisecond pattern; the quoted 'Z' is literal, so the JVM default time zone applies.
	 * Example: "10:00:01.2500000Z" becomes "10:00:01.250Z". A missing 'Z' or a parse failure ends
	 * in the outer catch and returns -1.
	 */
	private long convertTimeToLong(String tmpTime)
	{

		long timeLong = 0;
		try
		{

			String tempTime = tmpTime.substring(0, tmpTime.lastIndexOf(".") + 4);
			String str = "";
			str = tmpTime.substring(tmpTime.indexOf("Z"));
			tempTime = tempTime + str;

			if (tempTime == null)
			{
				return timeLong;

			}
			DateFormat simpleFMt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

			Date requiredDate = null;

			try
			{
				requiredDate = simpleFMt.parse(tempTime);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			timeLong = requiredDate.getTime();

		} catch (Exception e)
		{
			System.out.println(e);
			timeLong = -1;
		}

		return timeLong;
	}

	// 100 : group policy processing and user logon are both completed
	// 4001 : only group policy processing is completed
	// 8001 : only user logon is completed
	// 0 : neither is completed
	// empty : the records could not be read
	private String CheckGroupPolicyCompleted(ArrayList model)
	{
		String valueStr = "";

		try
		{
			boolean isGrOut = false;
			boolean isLgnOut = false;

			int outSize = model.size();

			for (int i = 0; i < outSize; i++)
			{
				String currStr = (String) model.get(i);
				if (currStr == null || currStr.trim().length() == 0)
				{
					continue;
				}

				ArrayList crntLst = myTokenizer(currStr.trim(), "~!~");

				if (crntLst == null || crntLst.size() < 3)
				{
					continue;
				}

				String levelStr = (String) crntLst.get(3);

				if (levelStr == null || levelStr.length() == 0)
				{
					continue;
				}

				levelStr = levelStr.trim();

				int levelInt = 0;
				try
				{
					levelInt = Integer.parseInt(levelStr);
				} catch (Exception e)
				{
					EgInstallInfo.getStackTraceAsString(e);
					levelInt = 0;
					// A record with an unparseable event id is skipped.
					continue;
				}

				if (levelInt > 0)
				{

					// 4000 counts as policy activity but 8000 does not count as logon activity, so
					// records holding only 4000 and 8000 give "4001".
					switch (levelInt)
					{
					case 4001:
					case 4000:
					case 4007:
					{
						// group policy processing is
						// completed
						isGrOut = true;
						break;
					}
					case 8001:
					case 7001:
					case 6001:
					case 8007:
					{
						// user Logon is completed.
						isLgnOut = true;
						break;
					}
					}
				}
			}

			if (isLgnOut && isGrOut)
			{
				valueStr = "100";
			}
			else if (isGrOut)
			{
				valueStr = "4001";
			}
			else if (isLgnOut)
			{
				valueStr = "8001";
			}
			else
				valueStr = "0";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			valueStr = "";
		}

		return valueStr;
	}

	/**
	 * Returns null when no session has a mapped user or the output is empty. Otherwise maps
	 * "user_on_vm:sessionId" to the records of the listed event ids for that session, in input
	 * order; records whose field 4 session id is unmapped are dropped.
	 */
	private Hashtable getformatGPPolicyOut(ArrayList logOnOutput, String vmgTmName)
	{
		Hashtable formattedGPOut = new Hashtable();
		try
		{
			// Must run first, since it fills userMappingHash from this same output. That table
			// keeps earlier calls' entries, so the null check below only sees it empty before any
			// mapping was ever stored.
			getUserMappingValues(logOnOutput, vmgTmName);

			if (userMappingHash == null || userMappingHash.size() == 0)
			{
				return null;
			}

			if (logOnOutput == null || logOnOutput.size() == 0)
			{
				return null;
			}

			int groupPoSize = logOnOutput.size();

			for (int i = 0; i < groupPoSize; i++)
			{
				String rcdDetails = (String) logOnOutput.get(i);

				if (rcdDetails == null || rcdDetails.trim().length() == 0)
					continue;

				rcdDetails = rcdDetails.trim();

				ArrayList crntDetails = myTokenizer(rcdDetails, "~!~");
				if (crntDetails == null || crntDetails.size() < 18)
				{
					continue;
				}

				String levelStr = (String) crntDetails.get(3);
				if (levelStr == null || levelStr.length() == 0)
					continue;

				levelStr = levelStr.trim();

				int level = 0;

				try
				{
					level = Integer.parseInt(levelStr);
				} catch (Exception e)
				{
					String errStr = EgInstallInfo.getStackTraceAsString(e);
					logToErrorFile(entity, "Error", errStr);
					level = 0;
				}

				if (level <= 0)
				{
					continue;
				}

				if (level == 4000 // starting group policy
						|| level == 4001 // group policy completed
						|| level == 8000 // user logon starting
						|| level == 8001 // user logon completed
						|| level == 6001
						|| level == 7001
						|| level == 4016
						|| level == 5016
						|| level == 5017
						|| level == 5326
						|| level == 6016
						|| level == 7016
						|| level == 5310
						|| level == 5314
						|| level == 5312
						|| level == 4007  || level == 8007)
				{
					// Field 4 is the session id that joins records to the user mapping.
					String sessionId = (String) crntDetails.get(4);

					if (!userMappingHash.containsKey(sessionId))
					{
						continue;
					}

					String userName = (String) userMappingHash.get(sessionId);

					if (userName == null || userName.length() == 0)
					{
						continue;
					}

					userName = userName.trim();

					if ((formattedGPOut != null) && formattedGPOut.containsKey(userName + ":" + sessionId))
					{
						ArrayList prevLst = (ArrayList) formattedGPOut.get(userName + ":" + sessionId);

						if (prevLst == null)
							prevLst = new ArrayList();

						prevLst.add(rcdDetails);

						formattedGPOut.put(userName + ":" + sessionId, prevLst);

					}
					else
					{
						ArrayList groupLst = new ArrayList();

						groupLst.add(rcdDetails);

						formattedGPOut.put(userName + ":" + sessionId, groupLst);
					}
				}
			}
		}
		catch (Exception e)
		{
			String errStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errStr);
		}

		return formattedGPOut;
	}

	/**
	 * Maps session ids to user names taken from the group policy and user logon completion records.
	 */
	private void getUserMappingValues(ArrayList logOnOutput, String vmgTmName)
	{
		try
		{

			if (logOnOutput == null || logOnOutput.size() == 0)
			{
				return;
			}

			int groupPoSize = logOnOutput.size();

			for (int i = 0; i < groupPoSize; i++)
			{
				String rcdDetails = (String) logOnOutput.get(i);

				if (rcdDetails == null || rcdDetails.trim().length() == 0)
				{
					continue;
				}

				rcdDetails = rcdDetails.trim();

				ArrayList crntDetails = myTokenizer(rcdDetails, "~!~");

				if (crntDetails == null || crntDetails.size() < 18)
				{
					continue;
				}

				String levelStr = (String) crntDetails.get(3);

				if (levelStr == null || levelStr.length() == 0)
					continue;

				levelStr = levelStr.trim();

				int level = 0;
				try
				{
					level = Integer.parseInt(levelStr);
				} catch (Exception e)
				{
					String errStr = EgInstallInfo.getStackTraceAsString(e);
					logToErrorFile(entity, "Error", errStr);
					level = 0;
				}

				if (level <= 0)
				{
					continue;
				}

				if (level == 4001 // group policy completed
						|| level == 8001 // user logon completed
						|| level == 4007
						|| level == 8007)
				{
					String userName = "";
					String sessionGuid = "";

					// Field 7 is the user name and field 4 the session id; "u1" on VM "vm1" is
					// stored as "u1_on_vm1", and a later record for the same session overwrites
					// it.
					userName = (String) crntDetails.get(7);
					sessionGuid = (String) crntDetails.get(4);

					if (vmgTmName != null && vmgTmName.trim().length() > 0)
					{
						userName = userName + "_on_" + vmgTmName;
					}

					userMappingHash.put(sessionGuid, userName);

				}

			}

			if (debugOn)
				System.out.println("[" + entity + "] [getUserMappingValues] userMappingHash ==>" + userMappingHash);
		}
		catch (Exception e)
		{
			String errStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errStr);
		}
	}

	/**
	 * Returns true without reading the list; measures are reported from computeMeasuresFor
	 * instead.
	 */
	@Override
	public boolean parse(ArrayList resultList, Hashtable dataTypes)
	{
		return true;
	}

	/*
	 * Checks, once every maxLogCheckPeriod calls per VM, whether process creation and process termination
	 * auditing are set to success and failure.
	 */
	private void checkLogsEnabled(VmGuest vmGuest)
	{
		String ip = vmGuest.getIpAddress();

		String cormnlVm = vmGuest.getVmName().trim().toLowerCase();

		int checkPeriod = 1;

		// Both flags are cleared on every call, so on calls that skip the check they stay false
		// and only checkProcessHash keeps the last result.
		procCreation = false;
		procTerm = false;

		try
		{

			Integer tmp = (Integer) logCheckPeriodHash.get(cormnlVm);

			if (tmp == null)
				checkPeriod = 1;
			else
				checkPeriod = tmp.intValue();

			// Trace: the first call uses 1, checks and stores 2; calls then store 3 up to 10, and
			// the call that reads 10 resets to 1. Checks therefore run on calls 1, 10, 19 and so
			// on.
			if (checkPeriod >= maxLogCheckPeriod)
				checkPeriod = 1;

			if (checkPeriod == 1)
			{
				checkPeriod++;
				// check logs.
				VmgTermUserLogVmcommands vutVMCmds = new VmgTermUserLogVmcommands(this);
				ArrayList list = vutVMCmds.vmcommands(vmGuest, "checklogs", "");

				if (debugOn)
					System.out.println(ip + "[" + entity + "] list ->" + list);

				if (list != null && list.size() > 0)
				{
					int sz = list.size();

					int count = 0;
					// total rows
					for (int i = 0; i < sz; i++)
					{
						String str = (String) list.get(i);

						if (str == null || str.trim().length() == 0)
							continue;

						str = str.trim().toLowerCase();

						// Lines are lower-cased first. A line naming process termination with
						// "success and failure" sets procTerm; only otherwise can a
						// process-creation line set procCreation. Scanning stops after two
						// matches.
						if (str.indexOf("process termination") > -1 && str.indexOf("success and failure") > -1)
						{
							// processTerminationlog set
							// as success and failure
							procTerm = true;
							count++;
						}
						else if (str.indexOf("process creation") > -1 && str.indexOf("success and failure") > -1)
						{
							count++;
							procCreation = true; // process
							// creation set as
							// success and
							// failure
						}

						if (count == 2)
						{
							if (debugOn)
								System.out.println(ip + " Found ->" + count + "  procCreation =>" + procCreation + " and procTerm ->" + procTerm);
							break;
						}
					}
				}

				if (debugOn)
					System.out.println(ip + " procCreation =>" + procCreation + " and procTerm ->" + procTerm);

				// Stored per VM so the result survives the calls that skip the check.
				checkProcessHash.put(cormnlVm + ":procCreation", new Boolean(procCreation));
				checkProcessHash.put(cormnlVm + ":procTermination", new Boolean(procTerm));
			}
			else
			{
				checkPeriod++;
			}

			logCheckPeriodHash.put(cormnlVm, new Integer(checkPeriod));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the test from command-line parameters and runs computeMeasures with an empty entity
	 * table.
	 */
	public static void main(String[] args)
	{
		VmgTermUsrLogOnTest vmg = new VmgTermUsrLogOnTest(args);

		Hashtable entityTable = new Hashtable();

		vmg.computeMeasures(entityTable);
	}
}
