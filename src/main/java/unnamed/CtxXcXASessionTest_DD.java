/*
 * Builds session rows for a CtxXcXASessionTest and uploads them with uploadResults.
 * Active_sessions_dd reads the user list and session list, either through local helper classes or
 * through remote commands when agentless. It joins each matching user line with per-session client
 * details, display resolution, optional rendezvous details and optional geolocation into one
 * fieldSep-joined row passed to addLine. The test object holds the shared state: showMgrTimeHash,
 * currList and prevList, which carry first-seen times across runs and are reset whenever
 * collection fails. Down_sessions_dd and Automation_Status_dd emit rows padded with "-" from lists
 * the test object already prepared.
 */
package unnamed;

import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxXcXASessionTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the most recent uploadResults call; each public method overwrites it and
	 * checks it straight away.
	 */
	boolean uploadStatus = false;
	/**
	 * Key passed to EgLangInfo.getAgentCommandSearch so the header and state words of "query user"
	 * output can be matched in the agent's language as well as in English.
	 */
	private static String cmd = "query user"; 	
	/**
	 * Supplies the first-seen timestamp stored per session key when showMgrTime is on.
	 */
	public EgDateInfo dateInfo = new EgDateInfo();
	
	public CtxXcXASessionTest_DD(String testName) 
	{
		super(testName);
	}

	/**
	 * obj must be a CtxXcXASessionTest or the cast throws ClassCastException. Rows are added and
	 * uploaded only when the user list has lines; every early return before that leaves nothing
	 * uploaded.
	 */
	public void Active_sessions_dd(String appName, String curComp,String mServer,
			String datadogURL,String apiKey,String nbtName,String reportingName,String hosts,String checkStatus,String arLog,EgTest obj)
	{
		CtxXcXASessionTest thisTest = (CtxXcXASessionTest)obj;
		// No active sessions means no rows, and the time-tracking state is cleared so a session
		// seen again later gets a new first-seen time.
		if(thisTest.active_Sessions <= 0)
		{
			thisTest.showMgrTimeHash = new Hashtable();
			thisTest.currList = new ArrayList();
			thisTest.prevList = new ArrayList();
			return;
		}
		String query = null;
		ArrayList sessionLines = null;
		ArrayList userLines = new ArrayList();
		// The local path uses EgCtxUsers and EgCtxSessions; the agentless path runs the same two
		// commands on nbtName through XCmdGeneric.
		if(!thisTest.meAgentless)
		{
			EgCtxUsers ctxUsers = new EgCtxUsers();
			ctxUsers.execute();
			userLines = ctxUsers.getLines();
			
			EgCtxSessions ctxSessions = new EgCtxSessions();
			ctxSessions.execute();
			sessionLines = ctxSessions.getLines();
		}
		else
		{
			query = "query user";
			ArrayList usrArLst = null;
			XCmdGeneric genericCmd = new XCmdGeneric(thisTest.nbtName);
			usrArLst = genericCmd.executeRemoteCommand(query);
			// A remote result is used only when it has at least two elements, and element 0 is
			// taken as the output lines; anything shorter counts as a failure and resets the
			// shared state.
			if(usrArLst == null || usrArLst.size() < 2)
			{
				System.out.println("[CtxXcXASessionTest_DD] Failed to run"+query);
				thisTest.showMgrTimeHash = new Hashtable();
				thisTest.currList = new ArrayList();
				thisTest.prevList = new ArrayList();
				return;
			}
			userLines = (ArrayList)usrArLst.get(0);
			
			query = "query session *"; 
			ArrayList sessionArLst = null;
			sessionArLst = genericCmd.executeRemoteCommand(query);
			if(sessionArLst == null || sessionArLst.size() < 2)
			{
				System.out.println("[CtxXcXASessionTest_DD] Failed to run"+query);
				thisTest.showMgrTimeHash = new Hashtable();
				thisTest.currList = new ArrayList();
				thisTest.prevList = new ArrayList();
				return;
			}
			sessionLines = (ArrayList)sessionArLst.get(0);
		}
		// The session list is required because getSessionList derives from it the session names
		// used below to split user and session columns.
		if(sessionLines == null || sessionLines.size() == 0)
		{
			thisTest.showMgrTimeHash = new Hashtable();
			thisTest.currList = new ArrayList();
			thisTest.prevList = new ArrayList();
			return;
		}
		
		// Maps each lowercased session id to eight values in a fixed order: IP, host, OS, version,
		// client name, device type, encryption label, protocol. Lookups below use the ID column of
		// the user list and read these by index, so the order must not change.
		Hashtable vbsHash = new Hashtable();
		ArrayList sessionLatencyLines = getSessionsInfo(thisTest.meAgentless,thisTest.nbtName);
		String line = null;
		if(sessionLatencyLines != null)
		{
			int count = sessionLatencyLines.size();
			for(int i = 0; i < count; i++)
			{
				line = (String)sessionLatencyLines.get(i);
				if(line == null || line.trim().length() == 0)
				{
					continue;
				}
				line = line.trim();
				StringTokenizer st = new StringTokenizer(line,";");
				if(st.countTokens() < 11)
				{
					continue;
				}
				String sessionId = st.nextToken().trim().toLowerCase();
				String clientIP = st.nextToken().trim().toLowerCase();
				String clientHostName = st.nextToken().trim().toLowerCase();
				String clientOS = st.nextToken().trim().toLowerCase();
				String clientVersion = st.nextToken().trim().toLowerCase();
				// Only the client name keeps its case; the other tokens are lowercased.
				String clientName = st.nextToken().trim(); 
				st.nextToken(); // not reported
				String udiDeviceType = st.nextToken().trim().toLowerCase();
				st.nextToken(); // not reported
				String encryptionLevel = st.nextToken().trim().toLowerCase();
				String icaPathTransport = st.nextToken().trim().toLowerCase(); 
				
				// -5 marks a missing or non-numeric level, and it falls through to the "-" label
				// below.
				int encLevel = -5;
				if(encryptionLevel != null && encryptionLevel.trim().length() > 0)
				{
					try
					{
						encLevel = Integer.parseInt(encryptionLevel.trim());
					}
					catch(Exception ex)
					{
						encLevel = -5;
					}
				}
				// the encryption level is reported either as a small code or as a multiple of ten
				String encLevelStr = null;
				if(encLevel == 0)
				{
					encLevelStr = "None";
				}
				else if(encLevel == 1)
				{
					encLevelStr = "Basic";
				}
				else if(encLevel == 3 || encLevel == 10)
				{
					encLevelStr = "RC5 (128 bit) Login Only";
				}
				else if(encLevel == 4 || encLevel == 20)
				{
					encLevelStr = "RC5 (40 bit)";
				}
				else if(encLevel == 5 || encLevel == 30)
				{
					encLevelStr = "RC5 (56 bit)";
				}
				else if(encLevel == 6 || encLevel == 40)
				{
					encLevelStr = "RC5 (128 bit)";
				}
				else
				{
					encLevelStr = "-";
				}
				// Only the text "true", in any case, gives "UDP"; null, "false" and any other
				// value give "TCP".
				String protocol = null;
				if(icaPathTransport == null)
				{
					protocol = "TCP";
				}
				else if(icaPathTransport.equalsIgnoreCase("false"))
				{
					protocol = "TCP";
				}
				else if(icaPathTransport.equalsIgnoreCase("true"))
				{
					protocol = "UDP";
				}
				else
				{
					protocol = "TCP";
				}
				
				ArrayList tmpLst = new ArrayList();
				tmpLst.add(clientIP);
				
				tmpLst.add(clientHostName);
				tmpLst.add(clientOS);
				tmpLst.add(clientVersion);
				tmpLst.add(clientName);
				tmpLst.add(udiDeviceType);
				tmpLst.add(encLevelStr);
				tmpLst.add(protocol);
				vbsHash.put(sessionId,tmpLst);
			}
		}
		// Stays empty unless rendezvous reporting is enabled, and a null result is replaced so the
		// later get by session id cannot fail.
		Hashtable rendezvousHash = new Hashtable(); 
		if(thisTest.isRendezvousProtocolEnabled)
		{
			rendezvousHash = getRendezvousProtocolInfo(thisTest.meAgentless,thisTest.ctxSessionCommandPath);
			
			if(rendezvousHash == null)
			{
				rendezvousHash = new Hashtable();
			}
		}
		Hashtable vbsDispHash = new Hashtable();
		// Each usable line has at least four semicolon tokens (session id, colour bits, horizontal
		// and vertical resolution); rows read the two resolutions at indexes 1 and 2.
		ArrayList sessionDispLines = getSessionsDisplayModeInfo(thisTest.meAgentless,thisTest.nbtName);
		String vbsDispLine = null;
		if(sessionDispLines != null)
		{
			int count = sessionDispLines.size();
			for(int i = 0; i < count; i++)
			{
				vbsDispLine = (String)sessionDispLines.get(i);
				if(vbsDispLine == null || vbsDispLine.trim().length() == 0)
				{
					continue;
				}
				vbsDispLine = vbsDispLine.trim();
				StringTokenizer vbsDispSt = new StringTokenizer(vbsDispLine,";");
				if(vbsDispSt.countTokens() < 4)
				{
					continue;
				}
				String vbsSessionId = vbsDispSt.nextToken().trim().toLowerCase();
				String vbsColorBit = vbsDispSt.nextToken().trim().toLowerCase();
				String vbsHorRes = vbsDispSt.nextToken().trim();
				String vbsVertRes = vbsDispSt.nextToken().trim();
				ArrayList tmpLst1 = new ArrayList();
				tmpLst1.add(vbsColorBit);
				tmpLst1.add(vbsHorRes);
				tmpLst1.add(vbsVertRes);
				vbsDispHash.put(vbsSessionId,tmpLst1);
			}
		}
		
		GeoLocationInfo geoLoc = null;
		Hashtable geoNetScaleHash = new Hashtable();
		Hashtable geoNetScaleResult = new Hashtable();
		ArrayList geoNetScaleClientIps = new ArrayList();
		// Geolocation runs only when the global flag is set and the test is not agentless. geoLoc
		// stays null otherwise, and the fallback further down checks the same condition before
		// using it.
		if(EgMainAgent.isCitrixGeoEnabled && !thisTest.meAgentless)
		{
			// for GeoNetScale
			GeoNetScalerInfo netScaleInfo = new GeoNetScalerInfo();
			
			ArrayList geoNetScaleLines = netScaleInfo.getUserAndIPInfo();
			
			if (geoNetScaleLines == null || geoNetScaleLines.size() == 0)
				geoNetScaleLines = new ArrayList();
			
			int gnCount = geoNetScaleLines.size();
			// The first pass collects each distinct client IP (index 3) so GeoLocationInfo is
			// given all addresses before any per-IP lookup in the second pass.
			for(int i = 0; i < gnCount; i++)
			{
				ArrayList gnTokensArLst = (ArrayList)geoNetScaleLines.get(i);
				if(gnTokensArLst == null || gnTokensArLst.size() < 4)
				{
					continue;
				}				
				String gClientIp = (String)gnTokensArLst.get(3);
				if(!geoNetScaleClientIps.contains(gClientIp))
				{
					geoNetScaleClientIps.add(gClientIp);
				}
			}
			
			geoLoc = GeoLocationInfo.getInstance();
			
			if(geoNetScaleClientIps != null && geoNetScaleClientIps.size() > 0)
			{
				geoLoc.setIPAddresses(geoNetScaleClientIps);
			}
			
			GeoLocalXmlFile geoLocalXmlFile = new GeoLocalXmlFile(thisTest.reportingName);
			
			// The second pass needs five tokens per entry: client id, app name, vs name, client IP
			// and user name.
			for (int i = 0; i < gnCount; i++) {
				ArrayList gnLineTokensArLst = (ArrayList) geoNetScaleLines
				.get(i);
				if (gnLineTokensArLst == null || gnLineTokensArLst.size() < 5) {
					continue;
				}
				String gClientId = (String) gnLineTokensArLst.get(0);
				String gAppName = (String) gnLineTokensArLst.get(1);
				String gVsName = (String) gnLineTokensArLst.get(2);
				String gClientIp = (String) gnLineTokensArLst.get(3);
				String gUserName = (String) gnLineTokensArLst.get(4);
				// When not reporting by UPN/SAM, a name that is a key in upnSamAcHash, and not one
				// in samAcUpnHash, is replaced by its mapped value so it can match the user names
				// from the user list.
				if(!thisTest.isReportByUpnSam)
				{
					if(!thisTest.samAcUpnHash.containsKey(gUserName))
					{
						if(thisTest.upnSamAcHash.containsKey(gUserName))
						{
							gUserName = (String)thisTest.upnSamAcHash.get(gUserName); 
						}
					}
				}
				
				// geoNetScaleHash caches details per IP. A lookup tries GeoLocationInfo first and
				// then the local XML file, and a result is cached only when it has at least six
				// entries, so a failed IP is looked up again on each later entry.
				ArrayList gGeoLocDtlLst = (ArrayList)geoNetScaleHash.get(gClientIp); 
				if(gGeoLocDtlLst == null || gGeoLocDtlLst.size() == 0)
				{
					gGeoLocDtlLst = geoLoc.getGeoLocationDetails(gClientIp);
					if(gGeoLocDtlLst != null && gGeoLocDtlLst.size() >= 6)
					{
						geoNetScaleHash.put(gClientIp, gGeoLocDtlLst);
					}
					else
					{
						try
						{
							gGeoLocDtlLst = geoLocalXmlFile.getLocation(gClientIp);
						}
						catch(Exception ex)
						{
							gGeoLocDtlLst = null;
						}
						if(gGeoLocDtlLst != null && gGeoLocDtlLst.size() >= 6)
						{
							geoNetScaleHash.put(gClientIp, gGeoLocDtlLst);
						}
					}
				}
				// Drops the domain prefix, e.g. "DOM\alice" becomes "alice". A name that starts
				// with a backslash is left as it is because the index must be above 0.
				if(!thisTest.isReportByDomainName)
				{
					int index = gUserName.indexOf("\\");
					if(index > 0)
					{
						gUserName = gUserName.substring(index+1);
					}
				}
				String gCityName = "Unknown";
				String gRegionName = "Unknown";
				String gContinent = "Unknown";
				String gIspName = "Unknown";
				String gLatitude = "-";
				String gLongitude = "-";
				
				if (gGeoLocDtlLst != null && gGeoLocDtlLst.size() >= 6) {
					gContinent = (String) gGeoLocDtlLst.get(0);
					gRegionName = (String) gGeoLocDtlLst.get(1);
					gCityName = (String) gGeoLocDtlLst.get(2);
					gIspName = (String) gGeoLocDtlLst.get(3);
					gLatitude = (String) gGeoLocDtlLst.get(4);
					gLongitude = (String) gGeoLocDtlLst.get(5);
				}
				ArrayList gnArLst = new ArrayList();
				gnArLst.add(gClientId);
				gnArLst.add(gAppName);
				gnArLst.add(gVsName);
				gnArLst.add(gClientIp);
				gnArLst.add(gUserName);
				gnArLst.add(gContinent);
				gnArLst.add(gRegionName);
				gnArLst.add(gCityName);
				gnArLst.add(gIspName);
				gnArLst.add(gLatitude);
				gnArLst.add(gLongitude);
				// Keyed by the final user name, which rows below use for lookup; a later entry for
				// the same user replaces the earlier one. The eleven values are read back by
				// index.
				geoNetScaleResult.put(gUserName, gnArLst);
			}
		}
		// Used by the per-row fallback lookup when no geo entry matched the user.
		GeoLocalXmlFile geoLocalXmlFile = new GeoLocalXmlFile(thisTest.reportingName);
		// names of the sessions listed by "query session"
		ArrayList dubSessionLines = getSessionList(sessionLines);
		// currList is rebuilt from scratch here, while prevList still holds the previous run's
		// keys so stale first-seen times can be pruned after the loop.
		clear();
		thisTest.currList = new ArrayList();
		if(userLines != null && userLines.size() > 0)
		{
			int count = userLines.size();
			line = null;
			String line1 = null;
			String userName = null;
			String userId = null;
			String sessionName = null;
			String sessionId = null;
			String userState = null;
			String mgrTime = null;
			String idleTime = "";
			
			String userColumnStrng = EgLangInfo.getAgentCommandSearch(cmd,"USERNAME");
			String sessionColumnStrng = EgLangInfo.getAgentCommandSearch(cmd,"SESSIONNAME");						
			// The localized state word gets a leading space so it matches at the start of a word.
			String activeStr = " "+EgLangInfo.getAgentCommandSearch(cmd,"active").toLowerCase(); 			
			boolean isSessionLine = false;
			
			for(int i=0; i < count; i++)
			{
				line = (String)userLines.get(i);
 				line = line.trim();
				
				// A header line sets isSessionLine when a session-name column is present. The flag
				// then applies to every following line, and the header itself is never parsed as
				// data.
				if(line.startsWith(userColumnStrng)||line.startsWith("USERNAME"))
				{
					
					if(line.indexOf(sessionColumnStrng) >= 0 || line.indexOf("SESSIONNAME") >= 0)
					{
						isSessionLine = true;
					}
					continue;
				}
 				// Accepted lines contain "active", do not contain "rdp-tcp#" after their first
 				// character, and contain a '#' when a session column exists.
 				if ((line.toLowerCase().indexOf(activeStr) >= 0 || (line.toLowerCase().indexOf("active")) >= 0) && (line.toLowerCase().indexOf("rdp-tcp#")<=0) && (isSessionLine == false || line.indexOf("#") >= 0))
				{
					StringTokenizer st3 = new StringTokenizer(line);
					int tokens = st3.countTokens();
					// Lines with fewer than seven whitespace tokens cannot hold all the columns
					// read below and are skipped.
					if(tokens < 7)
					{
						continue;
					}
					userName = st3.nextToken();
					if(isSessionLine == false && line.indexOf("#") < 0)
					{
						sessionName = "NONE";
					}
					else
					{
						// The expected token count without a session name is 7 when the line ends
						// with am/pm (the time is split in two) and 6 otherwise. Example: user,
						// session, id, state, idle, date, time, am/pm gives 8 tokens, which is
						// more than 7, so the session name is searched for.
						int sessionchECK  = 7;
						if( !(line.toLowerCase().endsWith("am") || line.toLowerCase().endsWith("pm")))
							sessionchECK = 6;
						if(tokens > sessionchECK)
						{
							int indx = 0;
							// Scans from the second token until it finds one of the known session
							// names. If the match is beyond the second position, the user name had
							// spaces and is rebuilt from the text before the session name. If no
							// match is found, every token is consumed and the check for five
							// remaining tokens drops the line.
							for(int q = 2; q < tokens; q ++)
							{
								sessionName = st3.nextToken();
								if(dubSessionLines.contains(sessionName))
								{
									indx = q;
									break;
								}
							}
							if((indx > 2) && (indx != 0))
							{
								userName = line.substring(0,line.indexOf(sessionName));
							}
							// A leading '>' marks the current session in the user list and is not
							// part of the name.
							if(userName.startsWith(">"))
							{
								userName = userName.substring(1);
							}
							userName = userName.trim();
						}
						else
						{
							sessionName = "NONE";
						}
					}
					
					// The five remaining tokens are id, state, idle time, logon date and logon
					// time; an optional sixth am/pm token is appended to the time.
					if(st3.countTokens() >= 5)
					{
						
						userId = st3.nextToken();
						sessionId = st3.nextToken();
						userState = st3.nextToken();
						idleTime = st3.nextToken();
						mgrTime = st3.nextToken();	// logon time
						if(st3.hasMoreTokens())
						{
							String pmAmTime = st3.nextToken();
							mgrTime = mgrTime+" "+pmAmTime;
						}
						// Without showMgrTime the reported time is idle time, then logon date and
						// time, separated by spaces.
						mgrTime = idleTime+" "+mgrTime;
						// The user~session~id key identifies a session across runs for first-seen
						// tracking and pruning.
						String listStr = userName+'~'+sessionName+'~'+sessionId;
						thisTest.currList.add(listStr);
						// With showMgrTime the reported time is the moment the key was first seen,
						// stored once and reused while the session keeps appearing.
						if(thisTest.showMgrTime)
						{
							if(!thisTest.showMgrTimeHash.containsKey(listStr))
							{
								mgrTime = dateInfo.egetDateUS();
								thisTest.showMgrTimeHash.put(listStr,mgrTime);
							}
							else
							{
								mgrTime=(String)thisTest.showMgrTimeHash.get(listStr);
								
							}
						}
						
						// Reporting by domain name replaces the user with the sessionNameHash
						// entry. If it is missing locally, setClientNameWithUserName(true) is
						// called and the lookup retried, and the line is dropped if it is still
						// missing, although its key is already in currList. Agentless runs keep
						// the user name.
						if(thisTest.isReportByDomainName)
						{
							String clientname=(String)thisTest.sessionNameHash.get(sessionName);
							if(clientname != null && clientname.length() > 0)
							{
								userName=clientname;
							}
							else if(!thisTest.meAgentless)
							{
								thisTest.setClientNameWithUserName(true);
								clientname=(String)thisTest.sessionNameHash.get(sessionName);
								if(clientname != null && clientname.length() > 0)
								{
									userName=clientname;
								}
								else
								{
									continue;
								}
							}
						}
						line1 = userName+fieldSep+sessionName+fieldSep+userId+fieldSep+sessionId+fieldSep+userState+fieldSep+mgrTime;
						
						String clientIPTemp = "";
						// Client details are keyed by the session id from the script output, so
						// the user list's ID column is used for the lookup rather than the session
						// id column.
						ArrayList clientInfo = (ArrayList)vbsHash.get(userId);
						if(clientInfo != null && clientInfo.size() >= 8)
						{
							String clientIP = (String)clientInfo.get(0);
							clientIPTemp = clientIP;
							String clientHostName = (String)clientInfo.get(1);
							String clientOS = (String)clientInfo.get(2);
							String clientVersion = (String)clientInfo.get(3);
							String clientName = (String)clientInfo.get(4);
							String udiDeviceType = (String)clientInfo.get(5);
							String encryptionType = (String)clientInfo.get(6);
							String protocol = (String)clientInfo.get(7);
							String clientType = "Desktop";
							// The client name alone decides Mobile versus Desktop; the four names
							// are compared without regard to case.
							if(clientName.equalsIgnoreCase("iPhone") || clientName.equalsIgnoreCase("Android") || clientName.equalsIgnoreCase("Blackberry") || clientName.equalsIgnoreCase("Windows Mobile"))
							{
								clientType = "Mobile"; 
							}	
							String dispHorRes = "-";
							String dispVertRes = "-";
							ArrayList dispInfo = (ArrayList)vbsDispHash.get(userId);
							if(dispInfo != null && dispInfo.size() >= 3)
							{
								dispHorRes = (String)dispInfo.get(1);
								dispVertRes = (String)dispInfo.get(2);
							}
							String userDisplay = userName;
							// Example: user "DOM\alice" on host "pc1" is shown as "alice\pc1"; a
							// name without a backslash is shown unchanged. The first six fields
							// are rebuilt with this display name.
							if(thisTest.isReportByClientName)
							{
								int strlen = userName.indexOf("\\");
								if(strlen > 0)
								{
									userDisplay = userDisplay.substring(strlen+1);
									userDisplay = userDisplay + "\\" + clientHostName;
								}
								line1 = userDisplay+fieldSep+sessionName+fieldSep+userId+fieldSep+sessionId+fieldSep+userState+fieldSep+mgrTime;
							}
							// Appends eleven client fields; the else branch appends the same
							// number of dashes so the field positions stay aligned.
							line1 = line1+fieldSep+clientHostName+fieldSep+clientIP+fieldSep+clientOS+fieldSep+clientVersion+fieldSep+clientName+fieldSep+clientType+fieldSep+udiDeviceType+fieldSep+dispHorRes+fieldSep+dispVertRes+fieldSep+protocol+fieldSep+encryptionType;
						}
						else
						{
							line1 = line1+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"; 
						}
						String geoUserName=userName;
						ArrayList geoNetScalrInfo = (ArrayList)geoNetScaleResult.get(geoUserName); 
						// A geo entry exists only when the user name matches the key built above,
						// after the same domain stripping and UPN mapping.
						if(geoNetScalrInfo != null && geoNetScalrInfo.size() >= 11)
						{
							String gClientId = (String)geoNetScalrInfo.get(0);
							String gAppName = (String)geoNetScalrInfo.get(1);
							String gVsName = (String)geoNetScalrInfo.get(2);
							String gClientIp = (String)geoNetScalrInfo.get(3);
							String gUserName = (String)geoNetScalrInfo.get(4);
							String gContinent = (String)geoNetScalrInfo.get(5);
							String gRegionName = (String)geoNetScalrInfo.get(6);
							String gCityName = (String)geoNetScalrInfo.get(7);
							String gIspName = (String)geoNetScalrInfo.get(8);
							String gLatitude = (String)geoNetScalrInfo.get(9);
							String gLongitude = (String)geoNetScalrInfo.get(10);
							line1 = line1+fieldSep+gClientId+fieldSep+gAppName+fieldSep+gVsName+fieldSep+gClientIp+fieldSep+gContinent+fieldSep+gRegionName+fieldSep+gCityName+fieldSep+gIspName+fieldSep+gLatitude+fieldSep+gLongitude;
						}
						else
						{
							String gClientId = "-"; 
							String gAppName = "-";
							String gVsName = "-";
							String gClientIp = "-";
							String gContinent = "Unknown";
							String gRegionName = "Unknown";
							String gCityName = "Unknown";
							String gIspName = "Unknown";
							String gLatitude = "-";
							String gLongitude = "-";
						
							// The fallback geolocates the session's own client IP, which is empty
							// when no client details were found. vs name becomes targetHost only
							// when GeoLocationInfo answers, not when the XML file does.
							if(EgMainAgent.isCitrixGeoEnabled && !thisTest.meAgentless)
							{
								ArrayList gGeoLocDtlLst = geoLoc.getGeoLocationDetails(clientIPTemp); 
								if(gGeoLocDtlLst != null && gGeoLocDtlLst.size() >= 6)
								{
									gContinent = (String)gGeoLocDtlLst.get(0);
									gRegionName = (String)gGeoLocDtlLst.get(1);
									gCityName = (String)gGeoLocDtlLst.get(2);
									gIspName= (String)gGeoLocDtlLst.get(3);
									gLatitude = (String)gGeoLocDtlLst.get(4);
									gLongitude = (String)gGeoLocDtlLst.get(5);
									gVsName = thisTest.targetHost;
								}
								else
								{
									try
									{
										gGeoLocDtlLst = geoLocalXmlFile.getLocation(clientIPTemp);
									}
									catch(Exception ex)
									{
										gGeoLocDtlLst = null;
									}
									if(gGeoLocDtlLst != null && gGeoLocDtlLst.size() >= 6)
									{
										gContinent = (String)gGeoLocDtlLst.get(0);
										gRegionName = (String)gGeoLocDtlLst.get(1);
										gCityName = (String)gGeoLocDtlLst.get(2);
										gIspName= (String)gGeoLocDtlLst.get(3);
										gLatitude = (String)gGeoLocDtlLst.get(4);
										gLongitude = (String)gGeoLocDtlLst.get(5);
									}
								}
							}
							line1 = line1+fieldSep+gClientId+fieldSep+gAppName+fieldSep+gVsName+fieldSep+gClientIp+fieldSep+gContinent+fieldSep+gRegionName+fieldSep+gCityName+fieldSep+gIspName+fieldSep+gLatitude+fieldSep+gLongitude;
						}
						String rendezvousProtocolEncryptedStr = "No";
						String rendezvousProtocolInfoStr = "-";
						// Rendezvous details are keyed by session id, and default to "No" and "-"
						// when absent.
						ArrayList rendezvousHashResult = (ArrayList)rendezvousHash.get(userId); 
						if(rendezvousHashResult != null && rendezvousHashResult.size() >= 2)
						{
							rendezvousProtocolEncryptedStr = (String)rendezvousHashResult.get(0);
							rendezvousProtocolInfoStr = (String)rendezvousHashResult.get(1);
						}
						// Eight dash placeholders come before the two rendezvous fields, which end
						// the row.
						line1=line1+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+rendezvousProtocolEncryptedStr+fieldSep+rendezvousProtocolInfoStr;
						addLine(line1);
					}
				}
			}
			// Keys seen last run but not this run are removed from showMgrTimeHash, so a session
			// that reappears later gets a new first-seen time. prevList then becomes a copy of
			// currList for the next run.
			if(thisTest.showMgrTime)
			{	
				int s=thisTest.prevList.size();
				for(int i = 0 ; i < s ; i++)
				{
					String user = (String) thisTest.prevList.get(i);
					if(!thisTest.currList.contains(user))
						thisTest.showMgrTimeHash.remove(user);
				}
				thisTest.prevList = (ArrayList) thisTest.currList.clone();
			}
			
			// A false result or an exception from uploadResults ends the method; the exception is
			// logged to the error file.
			try
			{
				uploadStatus = uploadResults(appName, curComp, datadogURL, apiKey, nbtName, reportingName, hosts, checkStatus, arLog);
				if (!uploadStatus)
					{
					return;
					}
			}
			catch(Exception e)
			{
				logToErrorFile("Error", "Exception while uploading");
				return;
			}  
		}
	}
	
	/**
	 * Returns the script's output lines, or null when the agentless run yields fewer than two
	 * result elements. The agentless path first copies the script to the remote host if
	 * checkForExeOnRemote says it is absent, then runs it from the remote directory.
	 */
	private ArrayList getSessionsInfo(boolean isMeAgentLess,String nbtName)
	{
		String sessionsInfoCmd = "cscript.exe " + EgInstallInfo.getInstallDir() + "/lib/CtxXcXASessionDetails.vbs";
		
		ArrayList outputLines = null;
		
		if(!isMeAgentLess)
		{
			CtxXcXASessions ctxXcXASessions = new CtxXcXASessions(sessionsInfoCmd);
			
			ctxXcXASessions.execute();
			
			outputLines = ctxXcXASessions.getLines();
		}
		else
		{
			XCmdGeneric xcmdGeneric = new XCmdGeneric(nbtName);
			
			boolean chkStatus = xcmdGeneric.checkForExeOnRemote("CtxXcXASessionDetails.vbs");
			
			if(!chkStatus)
			{
				String vbsFileName = EgInstallInfo.getInstallDir() + "/lib/CtxXcXASessionDetails.vbs";
				
				xcmdGeneric.copyExeToRemote(vbsFileName,true);
			}
			
			ArrayList arLst = new ArrayList();
			
			sessionsInfoCmd = "cscript.exe " + EgInstallInfo.getXCmdRemoteDirectory() + "CtxXcXASessionDetails.vbs";
			
			arLst = xcmdGeneric.executeRemoteCommand(sessionsInfoCmd);
			
			if(arLst == null || arLst.size() < 2)
			{
				return outputLines;
			}
			
			outputLines = (ArrayList)arLst.get(0);
		}
		
		return outputLines;
	}
	
	/**
	 * Uses the same element-0 convention as the remote commands for both paths. When the result
	 * has fewer than two elements it is returned as it is, which may be null.
	 */
	private ArrayList getSessionsDisplayModeInfo(boolean isMeAgentLess,String nbtName)
	{
		String sessionsDispModeInfoCmd = "cscript.exe " + EgInstallInfo.getInstallDir()  + "/lib/CtxXcXASessionDispMode.vbs";
		
		EgUtilities utils;
		ArrayList outputLines = null;
		
		if(!isMeAgentLess)
		{
			utils = EgUtilities.createInstance();
			
			outputLines = utils.getExecOutputLines(sessionsDispModeInfoCmd);
			
			if(outputLines == null || outputLines.size() < 2)
			{
				return outputLines;
			}
			
			outputLines = (ArrayList)outputLines.get(0);
		}
		else
		{
			XCmdGeneric xcmdGeneric = new XCmdGeneric(nbtName);
			
			boolean chkStatus = xcmdGeneric.checkForExeOnRemote("CtxXcXASessionDispMode.vbs");
			
			if(!chkStatus)
			{
				String vbsFileName = EgInstallInfo.getInstallDir() + "/lib/CtxXcXASessionDispMode.vbs";
				
				xcmdGeneric.copyExeToRemote(vbsFileName,true);
			}
			
			ArrayList arLst = new ArrayList();
			
			sessionsDispModeInfoCmd = "cscript.exe " + EgInstallInfo.getXCmdRemoteDirectory() + "CtxXcXASessionDispMode.vbs";
			
			arLst = xcmdGeneric.executeRemoteCommand(sessionsDispModeInfoCmd);
			
			if(arLst == null || arLst.size() < 2)
			{
				return outputLines;
			}
			
			outputLines = (ArrayList)arLst.get(0);
		}
		
		return outputLines;
	}
	
	/**
	 * Parses command output into session id mapped to [encrypted flag, joined details]. A "Session
	 * Id" line sets the id from the text between its last space and its last colon, e.g. "Session
	 * Id 5:" gives "5". Listed detail lines are joined with "#~#", and a "Transport Protocols:"
	 * line containing " SSL " or " DTLS " sets "Yes". "Rendezvous Version:" closes a block, which
	 * is stored only if an id was seen and then reset. Exceptions are printed and the map built so
	 * far is returned.
	 */
	private Hashtable getRendezvousProtocolInfo(boolean meAgentless,String ctxSessionCommandPath)
	{
		Hashtable mapHash = new Hashtable();
		try
		{
			if(meAgentless) 
			{
				// in Agentless report Rendezvous Protocol Details as "No"
				return mapHash;
			}
			
			EgUtilities utils = EgUtilities.createInstance();
			
			ArrayList sessionDtlArLst = utils.getExecOutputLines(ctxSessionCommandPath);
			
			// Element 0 is taken only when the output has at least two elements, matching the
			// other command helpers.
			if(sessionDtlArLst != null && sessionDtlArLst.size() >= 2)
			{
				sessionDtlArLst = (ArrayList)sessionDtlArLst.get(0);
			}
			
			if(sessionDtlArLst == null || sessionDtlArLst.size() == 0)
			{
				return mapHash;
			}
			int lineCount = sessionDtlArLst.size();
			String cmdLine = "";
			String idStr = "";
			String rendezvousProtEncrypted = "No";
			String rendezvousProtInfo = "";
			
			for(int iter = 0; iter < lineCount; iter ++)
			{
				cmdLine = (String)sessionDtlArLst.get(iter);
				
				if(cmdLine == null || cmdLine.trim().length() == 0)
				{
					continue;
				}
				
				if(cmdLine.indexOf("Session Id") > -1)
				{
					cmdLine = cmdLine.trim();
					int strtPos = cmdLine.lastIndexOf(" ");
					int endPos = cmdLine.lastIndexOf(":");
					if(endPos > strtPos)
						idStr = cmdLine.substring(strtPos,endPos);
					idStr = idStr.trim();
				}
				
				else if(cmdLine.indexOf("Transport Protocols:") > -1 || cmdLine.indexOf("Local Address:") > -1 || cmdLine.indexOf("Remote Address:") > -1 || cmdLine.indexOf("Client Address:") > -1 || cmdLine.indexOf("Security Protocol:") > -1 || cmdLine.indexOf("Security Cipher:") > -1 || cmdLine.indexOf("Cipher Strength:") > -1 || cmdLine.indexOf("ICA Encryption:") > -1 || cmdLine.indexOf("Rendezvous Version:") > -1)
				{
					cmdLine = cmdLine.trim();
					if(cmdLine.indexOf("Transport Protocols:") > -1 && (cmdLine.indexOf(" SSL ") > -1 || cmdLine.indexOf(" DTLS ") > -1))
					rendezvousProtEncrypted = "Yes";
					
					if(rendezvousProtInfo == null || rendezvousProtInfo.trim().length() == 0)
					{
						rendezvousProtInfo = cmdLine;
					}
					else
					{
						rendezvousProtInfo = rendezvousProtInfo + "#~#"+cmdLine;
					}
					if(cmdLine.indexOf("Rendezvous Version:") > -1)
					{
						if((idStr != null && idStr.trim().length() > 0) && (rendezvousProtInfo != null && rendezvousProtInfo.trim().length() > 0 ))
						{
							ArrayList tmpRendezvousArLst = new ArrayList();
							tmpRendezvousArLst.add(rendezvousProtEncrypted);
							tmpRendezvousArLst.add(rendezvousProtInfo);
							
							mapHash.put(idStr,tmpRendezvousArLst);
							idStr = "";
							rendezvousProtEncrypted = "No";
							rendezvousProtInfo = "";
						}
					}	
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return mapHash;
	}
	
	/**
	 * Receives the session list lines despite the parameter name. It skips headers and lines with
	 * fewer than four tokens, and keeps a first token only if it contains '#', without its leading
	 * '>'.
	 */
	private ArrayList getSessionList(ArrayList userLines)
	{
		int size = userLines.size();
		String line = null;
		ArrayList retLst = new ArrayList();
		String sname = null;
		String sessionCmd = "query session *"; 
		String columnStrng = EgLangInfo.getAgentCommandSearch(sessionCmd,"SESSIONNAME");
		for(int i = 0; i < size; i++)
		{
			line = (String)userLines.get(i);
			line = line.trim();
			if(line.startsWith("SESSIONNAME") || line.startsWith(columnStrng))
			{
				continue;
			}			
			StringTokenizer st = new StringTokenizer(line);
			int noOfTokens = st.countTokens();
			if(noOfTokens < 4)
			{
				continue;
			}
			sname = st.nextToken();
			if(sname.indexOf("#") >= 0)
			{
				if(sname.startsWith(">"))
				{
					sname = sname.substring(1,sname.length());
				}
				retLst.add(sname);
			}
		}
		return retLst;
	}
	
	/**
	 * Each entry gives a session id and idle time. When the first token contains '#' after its
	 * first character it is a session name followed by the id and an optional idle time; otherwise
	 * the first token is the id and the second the idle time. Example: "ica#3 7 15" and "7 15"
	 * both give id 7, idle 15. A non-numeric id leaves "0".
	 */
	public void Down_sessions_dd(String appName, String curComp,String mServer,
			String datadogURL,String apiKey,String nbtName,String reportingName,String hosts,String checkStatus,String arLog,EgTest obj)
	 {
		ArrayList downLines = ((CtxXcXASessionTest) obj).downSessionsDDList;
		if(downLines == null || downLines.size() == 0)
		{
			return;
		}
		String line = null;
		String sessionId = null;
		String idleTime = null;
		int ltoken = 0;
		int count = downLines.size();
		for(int i = 0; i < count; i++)
		{
			line = (String)downLines.get(i);
			if(line == null)
			{
				continue;
			}
			line = line.trim();
			StringTokenizer st = new StringTokenizer(line);
			ltoken = st.countTokens();
			if(ltoken < 2)
			{
				continue;
			}

			// Defaults apply when parsing fails part way; the outer catch keeps a malformed line
			// from stopping the loop, and a row is still added.
			sessionId = "0";  
			idleTime = "-";
			try
			{
			String firstToken = st.nextToken();
			if(firstToken.indexOf("#") > 0)
			{
				String sessionName = firstToken;
				String sessIdStr = st.nextToken();
				try
				{
					int sessId = Integer.parseInt(sessIdStr.trim());
					sessionId = sessId+"";
					if(ltoken >= 3)
					{
						idleTime = st.nextToken();
					}
				}
				catch(Exception e){}
			}
			else
			{
				try
				{
					int sessId = Integer.parseInt(firstToken.trim());
					sessionId = sessId+"";
				}
				catch(Exception ex){}
				idleTime = st.nextToken();
			}
			} 
			catch(Exception e){}
			// Only the third and fourth fields carry values; every other field is "-".
			line = "-"+fieldSep+"-"+fieldSep+sessionId+fieldSep+idleTime+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-";
			addLine(line);
		}
		
		try
		{
			uploadStatus = uploadResults(appName, curComp, datadogURL, apiKey, nbtName, reportingName, hosts, checkStatus, arLog);
			if (!uploadStatus)
			{
				return;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error", "Exception while uploading");
			return;
		}  
	}
	
	/**
	 * Each automation detail is placed into one fixed field of a dash-filled row whose third field
	 * is "-5". uploadResults runs even when the list is empty, and exceptions are only printed.
	 */
	public void Automation_Status_dd(String appName, String curComp,String mServer,String datadogURL,String apiKey,String nbtName,String reportingName,String hosts,String checkStatus,String arLog,EgTest obj)
	{
		String line = null;
		ArrayList autoClnDtls_DD = null;
		try
		{
			autoClnDtls_DD = ((CtxXcXASessionTest) obj).autoClnDtls_DD;
			if ( autoClnDtls_DD != null && autoClnDtls_DD.size() > 0)
			{
				for (int i = 0; i < autoClnDtls_DD.size(); i++)
				{
					line = (String) autoClnDtls_DD.get(i);
					line = "-"+fieldSep+"-"+fieldSep+"-5"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+line+fieldSep+"-"+fieldSep+"-";
					addLine(line);
				}				
			}
			try
			{					
					uploadStatus = uploadResults(appName, curComp, datadogURL, apiKey, nbtName, reportingName, hosts, checkStatus, arLog);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
