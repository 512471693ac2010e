/*
 * Turns one Hyper-V host's guest list into six measures per run: total registered VMs, powered-on
 * VMs, VMs added and removed since the last run, and, on VDI servers, VMs with logged-in users and
 * unused sessions. computeMeasures first calls getVMNames, which refreshes vmInfoHash and rebuilds
 * the per-VM OS and desktop-experience maps. It then fetches the guest list again to build per-VM
 * [ip, os, state] tables, and diffs the names against the previous run's to fill addedGuests and
 * removedGuests. State kept between calls (firstTime, prevVmNames, prevPoweredGuestOsDt,
 * nextWriteTime) makes each run depend on the one before. User-to-VM maps are published into
 * VmgGeoTestBase's static tables under reportingName.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HvGuestStatusTest extends HypervTestBase
{
	/**
	 * Set only from the IsVdiServer parameter, when it is "yes" or "true" in any case; it enables
	 * the logged-in and unused-session measures.
	 */
	public boolean isVdiServer = false;

	/**
	 * VM name to [ip, os] for guests whose state is exactly VM_EXECUTION_STATE_ON; rebuilt only
	 * when the guest list is non-empty.
	 */
	public Hashtable poweredGuestOsDt = null;
	/**
	 * VM name to [ip, os, state] for guests whose name matches getVMNames output ignoring case;
	 * any other name in that output gets [N/A, N/A].
	 */
	public Hashtable registeredGuestOsDt = null;
	/**
	 * VM name to [users joined by ", ", ip, os], filled on VDI servers only.
	 */
	public Hashtable userLoginGuestOsDt = null;

	/**
	 * Names seen in the last run; diffed against the current names to count added and removed VMs.
	 */
	private Vector prevVmNames = null;
	/**
	 * VM name to OS name, rebuilt on each getVMNames call; names with an empty or null OS are left
	 * out.
	 */
	private Hashtable vm_os_hash = null;
	/**
	 * VM name to Boolean, true when the guest's OS info reports desktop experience enabled; false
	 * when the guest has no OS info.
	 */
	private Hashtable serverOSWithDesktopExpHash = null;
	
	/**
	 * Both map a VM name to its OS, or "N/A" when no earlier powered-on [ip, os] entry gives one.
	 */
	public Hashtable addedGuests = null;
	public Hashtable removedGuests = null;
	/**
	 * Copy of poweredGuestOsDt from the last run, used to find the OS of VMs that have since gone
	 * away.
	 */
	public Hashtable prevPoweredGuestOsDt = null;

	// true until the first set of measures has been reported
	private boolean firstTime = true;

	private String server = null;
	/**
	 * Earliest time in milliseconds when the powered-on count may be written again; each write
	 * pushes it 15 minutes ahead.
	 */
	private long nextWriteTime = 0;
	public Hashtable vmInfoHash = new Hashtable();
	/**
	 * Last non-empty copy of the shared per-host VM info, reused when the shared cache is empty
	 * for this host.
	 */
	private Hashtable prevVmInfoHash = new Hashtable();
	//Citrix Xendesktop users Info
	
	public Hashtable samAcUpnHash = new Hashtable();
	public Hashtable upnSamAcHash = new Hashtable();
	public Hashtable vmUpnHash = new Hashtable();
	public boolean isReportByUpnSam = false;
	
	/**
	 * Reads the IsVdiServer, Exclude_IP and Report_by_upn parameters and marks esx as viewed from
	 * inside.
	 */
	public HvGuestStatusTest(String args [])
	{
		super(args);

		prevVmNames = new Vector();
		prevPoweredGuestOsDt = new Hashtable();

		server = getValueForParam("IsVdiServer");

		if ((server != null) && ((server.equalsIgnoreCase("yes"))|| (server.equalsIgnoreCase("true")))) {
			isVdiServer = true;
		} else {
			isVdiServer = false;
		}


		//Entering the excluded ips into esxserver		
		String excludeIps = getValueForParam("Exclude_IP");
		// An absent or empty value, or "none", clears the exclusion list by passing null.
		if ((excludeIps!=null) && (excludeIps.length() > 0) && !excludeIps.equalsIgnoreCase("none")) {

			esx.setExcludeIps(excludeIps);

		} else {
			esx.setExcludeIps(null);
		}

		esx.fromInsideView=true;

		
		isNewDynamicInfoTest = true;
		// Matches the six values that every reporting path of computeMeasures adds.
		setMeasureCount(6);
		
		String tempReportByUpnSam = getValueForParam("Report_by_upn");
		// Value is trimmed before the test, so " yes " turns UPN/SAM reporting on.
		if(tempReportByUpnSam !=null && tempReportByUpnSam.trim().length() >0 && (tempReportByUpnSam.trim().equalsIgnoreCase("yes") || tempReportByUpnSam.trim().equalsIgnoreCase("true")))
			isReportByUpnSam = true;
		else
			isReportByUpnSam=false;
		
	}

	/**
	 * Returns null when the helper returns no list, an empty Vector when it returns an empty list,
	 * and otherwise the guest names without duplicates in list order. As side effects it resets
	 * vm_os_hash and serverOSWithDesktopExpHash and refreshes vmInfoHash from HypervGuestInfo for
	 * this host IP.
	 */
	public Vector getVMNames()
	{
		String esxIP = esx.getEsxHostIp();
		if (esxIP != null && esxIP.trim().length() > 0) {

			vmInfoHash = (Hashtable) HypervGuestInfo.vmInfoHash.get(esxIP);
			if (vmInfoHash != null && vmInfoHash.size() != 0) {

				// Keep a copy so that a later run whose cache entry is missing or empty can fall
				// back to it.
				prevVmInfoHash = (Hashtable) vmInfoHash.clone();

			} else {

				vmInfoHash = (Hashtable) prevVmInfoHash.clone();

				if (vmInfoHash == null) {

					vmInfoHash = new Hashtable();
				}
			}
		}

		Vector esxVMNames = new Vector();
		vm_os_hash = new Hashtable();
		serverOSWithDesktopExpHash = new Hashtable();

		ArrayList list = EsxHelper.getEsxHelper().getRegisteredVmGuests(esx);
		if (list == null) {
			return null;
		}

		if (list.size() == 0) {
			return esxVMNames;
		}
		
		int listSize = list.size();
		for ( int i = 0; i < listSize; i++)
		{
			VmGuest vmGuest = (VmGuest)list.get(i);
			String vmName = vmGuest.getVmName();
			if (vmName != null && vmName.length() > 0) {
				// Duplicates are dropped with exact, case-sensitive matching.
				if (!esxVMNames.contains(vmName)) {
					esxVMNames.add(vmName);
				}
			}

			VmGuestOsInfo guestOsInfo = vmGuest.getOsInfo();
			String osVal = "";
			boolean srvOSWithDesktopExp = false;
			if(guestOsInfo !=null){
				osVal = guestOsInfo.getOsName();
				srvOSWithDesktopExp = guestOsInfo.getDesktopExperienceEnabled();
			}
			if (osVal != null && osVal.length() > 0) {
				vm_os_hash.put(vmName, osVal);
			}
			serverOSWithDesktopExpHash.put(vmName, new Boolean(srvOSWithDesktopExp));
		}
		return esxVMNames;
	}

	/**
	 * Resets the per-run tables to empty.
	 */
	@Override
	public void freeTest()
	{
		poweredGuestOsDt = new Hashtable();
		addedGuests = new Hashtable();
		removedGuests = new Hashtable();
		registeredGuestOsDt = new Hashtable();
		userLoginGuestOsDt = new Hashtable();
	}

	/**
	 * Runs one measurement with an empty environment table.
	 */
	public static void main(String[] args) {
		
		HvGuestStatusTest testCode = new HvGuestStatusTest( args );
		Hashtable env = new Hashtable();
		testCode.computeMeasures( env );
	}

	@Override
	public void computeMeasures(Hashtable env) {
		if (EgMainAgent.isCitrixGeoEnabled) {
			CtxNsInfoXDDownloadThread ctxNsInfoXDDownloadThread = null;
			if (!CtxNsInfoXDDownloadThread.isThreadStarted) {
				ctxNsInfoXDDownloadThread = new CtxNsInfoXDDownloadThread();
			}
		}
		// -5 marks a measure whose value is not known.
		double addedVms = -5;
		double poweredOnVMsCount = -5;
		double removedVms = -5;
		double totalVmsCount = -5;

		ArrayList measure = new ArrayList();

		addedGuests = new Hashtable();
		removedGuests = new Hashtable();
		registeredGuestOsDt = new Hashtable();

		Hashtable upnRegVmHostInfo = new Hashtable();
		// Marks this host's VM cache for refresh before the guest list is read.
		VmInfo.isToRefreshEsxCache.put(reportingName, new Boolean(true));

		Vector vmNames = getVMNames();

		// With no list at all, this host's "VMs" entries are deleted and nothing is reported.
		if ( vmNames == null )
		{
			deleteVmInfo("VMs","Hyper-V#~#" +reportingName+"#~#",false);
			return;
		}

		long currentTime = System.currentTimeMillis();

		// No guests. The first run reports six -5 values and stops. Later runs report total 0,
		// powered-on 0, added 0, removed equal to the last run's count, and -5 for both user
		// measures. Example: three VMs last run, none now, gives 0, 0, 0, 3, -5, -5.
		if (vmNames.size() == 0)
		{
			if (firstTime)
			{
				measure.add(new Double(-5));
				measure.add(new Double(-5));
				measure.add(new Double(-5));
				measure.add(new Double(-5));
				measure.add(new Double(-5));				
				measure.add(new Double(-5));
				addNewMeasure(measure);
				firstTime = false;

				// no point in continuing
				return;
			}

			measure.add(new Double(0));

			if ( currentTime >= nextWriteTime )
			{
				// The 0 count is written at most once per 15 minutes.
				setVmInfo("Physical_server_VMs_poweredOn","Hyper-V#~#" +reportingName ,"0",false);
				nextWriteTime = currentTime + (EgConfigInfo.msecPerMin * 15L);
			}

			measure.add(new Double(0));
			measure.add(new Double(0));

			if (prevVmNames == null)
			{
				measure.add(new Double(-5));
			}
			else
			{
				measure.add(new Double(prevVmNames.size()));
			}
			measure.add(new Double(-5));
			measure.add(new Double(-5));
			addNewMeasure(measure);

			if (prevVmNames != null)
			{
				// Every earlier VM counts as removed. Its OS is taken from its earlier powered-on
				// entry [ip, os], or "N/A" when there is none.
				for ( int i = 0; i < prevVmNames.size(); i++ )
				{
					//add new entries to removedGuests
					String vmName = (String)prevVmNames.get(i);
					if (prevPoweredGuestOsDt != null) {
						Enumeration et = prevPoweredGuestOsDt.keys();
						boolean valMatched = false;
						while(et.hasMoreElements()) {
							String prevGuestVmName = (String)et.nextElement();
							if (prevGuestVmName.equalsIgnoreCase(vmName)) {
								ArrayList prevGuestValue = (ArrayList)prevPoweredGuestOsDt.get(prevGuestVmName);
								if ((prevGuestValue != null) && (prevGuestValue.size() > 1)) {
									String prevGuestOs = (String)prevGuestValue.get(1);
									removedGuests.put(vmName, prevGuestOs);
									valMatched = true;
									break;
								} else {
									removedGuests.put(vmName, "N/A");
									valMatched = true;
									break;
								}
							}
						}
						if (!valMatched) {
							removedGuests.put(vmName, "N/A");
						}
					} else {
						removedGuests.put(vmName, "N/A");
					}
				}
			}

			// Cleared so that, when guests come back, each one is counted as added against an
			// empty previous list.
			prevVmNames = new Vector();
			prevPoweredGuestOsDt = new Hashtable();
			return;
		}

		// Always true here, because the empty case has already returned.
		if ((vmNames != null && vmNames.size()!=0) || (prevVmNames!=null && prevVmNames.size() != 0))
		{

			double loggedInVms = -5;
			double unUsedSessions = -5;

			EsxHelper esxHelper = EsxHelper.getEsxHelper();

			// Second fetch of the guest list; each guest's state, IP and OS come from this list.
			ArrayList poweredOnGuestInfoList = esxHelper.getRegisteredVmGuests(esx);

			if (poweredOnGuestInfoList != null && poweredOnGuestInfoList.size() == 0)	{
				poweredOnVMsCount = 0;
			}

			if (poweredOnGuestInfoList != null && poweredOnGuestInfoList.size() > 0)
			{
				poweredGuestOsDt = new Hashtable();
				poweredOnVMsCount = 0;

				for ( int i = 0; i < poweredOnGuestInfoList.size(); i++ )
				{
					VmGuest vmGuest = (VmGuest)poweredOnGuestInfoList.get(i);
					String state = vmGuest.getState();
					String vmName = vmGuest.getVmName();
					String vmIpAddress = vmGuest.getIpAddresses();
					String upnName = "";

					VmGuestOsInfo guestOsInfo = vmGuest.getOsInfo();

					String guestOs;
					if(guestOsInfo==null){
						guestOs = "N/A";
					}else{
						guestOs = guestOsInfo.getOsName();
						if(guestOs==null || guestOs.length()<=0){ guestOs = "N/A"; }
					}
					
					if ( vmIpAddress == null || vmIpAddress.length() <= 0 ){ vmIpAddress = "N/A"; }
					// Falls back to the guest's own OS string when the OS info gave no name.
					if (guestOs == null || guestOs.equalsIgnoreCase("N/A")) {
						guestOs = vmGuest.getOs();
						if ( guestOs == null || guestOs.length() <= 0 ){ guestOs = "N/A"; }
					}

					for (int j = 0; j < vmNames.size(); j++) 
					{
						String tempVmName = (String)vmNames.get(j);
						if (tempVmName != null && tempVmName.equalsIgnoreCase(vmName)) {
							ArrayList vmValue = new ArrayList();
							vmValue.add(vmIpAddress);
							vmValue.add(guestOs);
							// The same list gets the state appended after this put, so
							// registeredGuestOsDt and upnRegVmHostInfo both hold [ip, os, state].
							registeredGuestOsDt.put(vmName, vmValue);
							vmValue.add(state);
							upnRegVmHostInfo.put(vmName, vmValue);
							break;
						}
					}

					// Only the exact state string counts as powered on.
					if ( state.equals("VM_EXECUTION_STATE_ON") )
					{
						poweredOnVMsCount++;
						ArrayList vmValue = new ArrayList();
						vmValue.add(vmIpAddress);
						vmValue.add(guestOs);
						poweredGuestOsDt.put(vmName, vmValue);
					}
				}
				// VM details are written only when isItVmInfoTime allows it.
				if( isItVmInfoTime() ) {
					setVMInfomation( upnRegVmHostInfo );
				}
			}

			if(isVdiServer)
			{
				Hashtable loggedInUsers = esxHelper.getLoggedOnUsers(poweredOnGuestInfoList,reportingName);
				// Both counts start at 0 on VDI servers, so they are reported even when nobody is
				// logged in.
				loggedInVms = 0;
				unUsedSessions = 0;

				if ((loggedInUsers != null) && (loggedInUsers.size() > 0))
				{
					//Setting User Details
					if(isReportByUpnSam){

						// Refreshes the SAM, UPN and per-VM user maps that are published further
						// down.
						setUserDetails( poweredOnGuestInfoList );
					}
					userLoginGuestOsDt = new Hashtable();
					Enumeration en = loggedInUsers.keys();

					while(en.hasMoreElements())
					{
						String vmName = (String)en.nextElement();
						ArrayList vmInfo = (ArrayList)loggedInUsers.get(vmName);
						int vmInfoSize = 0;
						if (vmInfo != null) {
							vmInfoSize = vmInfo.size();
							}

						// A first entry of "No one is" marks a VM with no user; such a VM is not
						// counted.
						if ((vmInfoSize > 0) && !vmInfo.get(0).equals("No one is"))
						{
							// With this flag on, a VM whose OS is not a desktop OS is skipped
							// unless desktop experience is enabled on it, so it adds nothing to
							// the logged-in count.
							if ( EgMainAgent.isReportVmWithoutUserName )
							{
								String osVal = "";
								if ((vm_os_hash != null) && (vm_os_hash.containsKey(vmName))) {
									osVal = (String)vm_os_hash.get(vmName);
								}

								if ( ! isDesktopOperatingSystem( osVal ) )
								{
									boolean srvOSWithDesktopExp = false;
									Boolean desktopExpEnabled = (Boolean)serverOSWithDesktopExpHash.get(vmName);

									if ( desktopExpEnabled != null)
									{
										srvOSWithDesktopExp = desktopExpEnabled.booleanValue();
									}

									if (! srvOSWithDesktopExp)
									{
										continue;
									}
								}
							}

							// Counted once per VM, however many user entries it has.
							loggedInVms++;
							for (int i = 0; i < vmInfoSize; i++)
							{
								String userValue = (String)vmInfo.get(i);
								String key = null;
								// Case-insensitive search for a key already stored for this VM, so
								// names that differ only in case share one entry.
								Enumeration enumObj = userLoginGuestOsDt.keys();
								while (enumObj.hasMoreElements()) {
									String tempKey = (String)enumObj.nextElement();
									if (tempKey.equalsIgnoreCase(vmName)) {
										key = tempKey;
										break;
									}
								}
								if (key == null) {
									ArrayList userArray = new ArrayList();
									userArray.add(userValue);
									// Appends the VM's powered-on ip and os, or "N/A" twice when
									// the powered-on table is empty or the entry is empty.
									if ( poweredGuestOsDt != null && poweredGuestOsDt.size() > 0 )
									{
										Enumeration e = poweredGuestOsDt.keys();

										while(e.hasMoreElements())
										{
											String prevKey = (String)e.nextElement();
											if ( prevKey.equalsIgnoreCase(vmName) )
											{
												ArrayList prevVal = (ArrayList)poweredGuestOsDt.get(prevKey);
												if ((prevVal != null) && (prevVal.size() > 0))
												{

													userArray.add(prevVal.get(0));
													userArray.add(prevVal.get(1));
												} else {
													userArray.add("N/A");
													userArray.add("N/A");
												}
												break;
											}
										}
									} else {
										userArray.add("N/A");
										userArray.add("N/A");
									}
									userLoginGuestOsDt.put(vmName, userArray);
								} else {
									ArrayList values = (ArrayList)userLoginGuestOsDt.get(key);
									// Joins users: stored "alice" and new "bob" give "alice, bob".
									// A new value equal to the whole stored string is not added
									// again.
									String temp = (String)values.get(0);
									if (temp.length() > 0) {
										if (!temp.equals(userValue)) {
											userValue = temp + ", " + userValue;
										}
									}
									ArrayList userArray = new ArrayList();
									userArray.add(userValue);
									if ( poweredGuestOsDt != null && poweredGuestOsDt.size() > 0 )
									{
										Enumeration e = poweredGuestOsDt.keys();

										while(e.hasMoreElements())
										{
											String prevKey = (String)e.nextElement();
											if ( prevKey.equalsIgnoreCase(vmName) )
											{
												ArrayList prevVal = (ArrayList)poweredGuestOsDt.get(prevKey);
												if ((prevVal != null) && (prevVal.size() > 0))
												{

													userArray.add(prevVal.get(0));
													userArray.add(prevVal.get(1));
												} else {
													userArray.add("N/A");
													userArray.add("N/A");
												}
												break;
											}
										}
									} else {
										userArray.add("N/A");
										userArray.add("N/A");
									}
									userLoginGuestOsDt.put(key, userArray);
								}
							}
						}
					}
				}

				// Unused sessions = powered-on minus logged-in, e.g. 10 - 7 = 3; the value stays 0
				// if logged-in exceeds powered-on or either one is negative.
				if ((poweredOnVMsCount >= loggedInVms) &&(poweredOnVMsCount >= 0) && (loggedInVms >= 0)) {
					unUsedSessions =(poweredOnVMsCount - loggedInVms) ;
				}

				// Snapshots are published, so later changes to the fields do not reach the shared
				// tables.
				Hashtable tempUserLoginGuestOsDt = new Hashtable();
				if (userLoginGuestOsDt != null && userLoginGuestOsDt.size() > 0) {
					tempUserLoginGuestOsDt = (Hashtable)userLoginGuestOsDt.clone();
				}
				if ( isReportByUpnSam ) {
					Hashtable tempSamAcUpnHash = new Hashtable();
					Hashtable tempUpnSamAcHash = new Hashtable();
					Hashtable tempVmUpnHash = new Hashtable();

					if (samAcUpnHash != null && samAcUpnHash.size() > 0) {
						tempSamAcUpnHash = (Hashtable) samAcUpnHash.clone();
					}
					if (upnSamAcHash != null && upnSamAcHash.size() > 0) {
						tempUpnSamAcHash = (Hashtable) upnSamAcHash.clone();
					}
					if (vmUpnHash != null && vmUpnHash.size() > 0) {
						tempVmUpnHash = (Hashtable) vmUpnHash.clone();
					}
					// publish the user account details of this server for reporting
					VmgGeoTestBase.samAcUpnHash.put(reportingName, tempSamAcUpnHash);
					VmgGeoTestBase.upnSamAcHash.put(reportingName, tempUpnSamAcHash);
					VmgGeoTestBase.upnInfoHash.put(reportingName, tempVmUpnHash);
				}

				// VmgGeoTestBase takes each user with the VM and its addresses
				Hashtable usersOnVms = new Hashtable();
				for (Enumeration vms = tempUserLoginGuestOsDt.keys(); vms.hasMoreElements();) {
					String vm = (String) vms.nextElement();
					ArrayList vmInfo = (ArrayList) tempUserLoginGuestOsDt.get(vm);
					String[] users = ((String) vmInfo.get(0)).split(", ");
					for (int u = 0; u < users.length; u++)
						usersOnVms.put(users[u], new ArrayList(java.util.Arrays.asList(vm, vmInfo.size() > 1 ? vmInfo.get(1) : "N/A")));
				}
				long pvTime = System.currentTimeMillis();
				VmgGeoTestBase.loggedInUsersHash.put(reportingName, usersOnVms);
				// Records when this host's logged-in users were last published.
				VmgGeoTestBase.loggedInUsersLastUpdateTimeHash.put(reportingName, new Long(pvTime));
			}

			if (vmNames != null)
			{
				totalVmsCount = vmNames.size();
				int vmSize = vmNames.size();
				for ( int i = 0; i < totalVmsCount; i++ )
				{
					String vmName = (String) vmNames.get(i);

					// Every current name gets an entry, with [N/A, N/A] when no guest matched it.
					if(! registeredGuestOsDt.containsKey(vmName))
					{
						ArrayList valueList = new ArrayList();
						valueList.add("N/A");
						valueList.add("N/A");
						registeredGuestOsDt.put(vmName, valueList);
					}
				}

				if (!firstTime) {
					addedVms = 0;
					removedVms = 0;
				}

				// prevVmNames is set in the constructor and on every reset, so both counts start
				// at 0 here even on the first run; the diff itself runs only after the first run.
				if (prevVmNames != null)
				{
					double prevVmsSize = prevVmNames.size();
					addedVms = 0;
					removedVms = 0;
					if (!firstTime) {
						// Mutual containsAll tests set equality with case-sensitive names; when
						// the sets are equal, added and removed stay 0.
						boolean bothContains = vmNames.containsAll(prevVmNames);
						boolean vmNamesContains = prevVmNames.containsAll(vmNames);

						if ( !bothContains || !vmNamesContains )
						{
							// Diffs are computed only when the name count is at least the
							// powered-on count; otherwise both measures stay 0.
							if (vmSize >= poweredOnVMsCount)
							{
								//add new entries to addedGuests
								addedVms = 0;
								for( int i = 0; i < vmSize; i++ )
								{
									String vmName = (String)vmNames.get(i);
									// Membership test is case-sensitive, while the OS lookup below
									// ignores case.
									if ( !prevVmNames.contains(vmName) )
									{
										addedVms++;
										if (poweredGuestOsDt != null) {
											Enumeration en = poweredGuestOsDt.keys();
											boolean valMatched = false;
											while(en.hasMoreElements()) {
												String guestVmName = (String)en.nextElement();
												if (guestVmName.equalsIgnoreCase(vmName)) {
													ArrayList guestValue = (ArrayList)poweredGuestOsDt.get(guestVmName);
													if ((guestValue != null) && (guestValue.size() > 1)) {
														// The powered-on entry is [ip, os]: this stores the OS.
														String guestOs = (String)guestValue.get(1);
														valMatched = true;
														addedGuests.put(vmName, guestOs);
													} else {
														addedGuests.put(vmName, "N/A");
														valMatched = true;
													}
													break;
												}
											}
											if (!valMatched) {
												addedGuests.put(vmName, "N/A");
											}
										} else {
											addedGuests.put(vmName, "N/A");
										}
									}
								}
							}
						}

						if ( !bothContains || !vmNamesContains )
						{
							if (vmSize >= poweredOnVMsCount)
							{
								//add new entries to removedGuests
								removedVms = 0;
								// Same walk in the other direction, with the OS taken from last
								// run's powered-on table.
								for ( int i = 0; i < prevVmsSize; i++ )
								{
									String vmName = (String)prevVmNames.get(i);
									if ( !vmNames.contains(vmName) )
									{
										removedVms++;
										if (prevPoweredGuestOsDt != null) {
											Enumeration en = prevPoweredGuestOsDt.keys();
											boolean valMatched = false;
											while(en.hasMoreElements()) {
												String prevGuestVmName = (String)en.nextElement();
												if (prevGuestVmName.equalsIgnoreCase(vmName)) {
													ArrayList prevGuestValue = (ArrayList)prevPoweredGuestOsDt.get(prevGuestVmName);
													if ((prevGuestValue != null) && (prevGuestValue.size() > 1)) {
														String prevGuestOs = (String)prevGuestValue.get(1);
														valMatched = true;
														removedGuests.put(vmName, prevGuestOs);
													} else {
														removedGuests.put(vmName, "N/A");
														valMatched = true;
													}
													break;
												}
											}
											if (!valMatched) {
												removedGuests.put(vmName, "N/A");
											}
										} else {
											removedGuests.put(vmName, "N/A");
										}
									}
								}
							}
						}
					}
				}
			}
			// Measure order: total, powered-on, added, removed, logged-in, unused.
			measure.add(new Double(totalVmsCount));
			currentTime = System.currentTimeMillis();
			if ( currentTime >= nextWriteTime )
			{
				// Powered-on count is stored as an integer string at most once per 15 minutes.
				setVmInfo("Physical_server_VMs_poweredOn","Hyper-V#~#" +reportingName ,"" + (int) poweredOnVMsCount,false);
				nextWriteTime = currentTime + (EgConfigInfo.msecPerMin * 15L);
			}

			measure.add(new Double(poweredOnVMsCount));
			measure.add(new Double(addedVms));
			measure.add(new Double(removedVms));
			measure.add(new Double(loggedInVms));
			measure.add(new Double(unUsedSessions));
			addNewMeasure(measure);

			// Saved so that the next run can diff against this one.
			prevVmNames = (Vector) vmNames.clone();
			firstTime = false;

			// When this run's guest list was empty, poweredGuestOsDt was not rebuilt and still
			// holds an earlier run's table.
			if (poweredGuestOsDt != null) {
				prevPoweredGuestOsDt = (Hashtable)poweredGuestOsDt.clone();
			}
		}
	}

	/**
	 * Collects the SAM account, UPN and per-VM user details of the given guests.
	 * @param vmGuests
	 */
	private void setUserDetails( ArrayList vmGuests ) {

		// Any failure is printed and the three maps keep their previous contents.
		try {

			VmGuestClientUserInfo vmGuestClientUserInfo = new VmGuestClientUserInfo(vmGuests);

			vmGuestClientUserInfo.setUsersInfo();

			samAcUpnHash = vmGuestClientUserInfo.getSamInfo();
			upnSamAcHash = vmGuestClientUserInfo.getUpnInfo();
			vmUpnHash = vmGuestClientUserInfo.getVmUserInfo();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// sets virtual machine relative information
	public void setVMInfomation( Hashtable vmsInfo )
	{

		// delete all entries of this place from upn
		deleteVmInfo("VMs","Hyper-V#~#" +reportingName+ "#~#",false);

		Hashtable upnRegVmHostInfoCopy = new Hashtable();

		if (vmsInfo != null && vmsInfo.size() > 0){

			Enumeration enumObj = vmsInfo.keys();

			while (enumObj.hasMoreElements()) {

				String vmName = (String)enumObj.nextElement();

				ArrayList vmInfo = (ArrayList)vmsInfo.get(vmName);
				String ipAddr = "N/A";
				String opSystem = "N/A";
				String status = "N/A";

				if ((vmInfo != null) && (vmInfo.size() >= 3)) {
					ipAddr = (String)vmInfo.get(0);
					opSystem = (String)vmInfo.get(1);
					status = (String)vmInfo.get(2);
				}

				if (ipAddr == null || ipAddr.length() == 0){ ipAddr="-"; }
				if (opSystem == null || opSystem.length() == 0){  opSystem="-"; }
				if (status == null || status.length() == 0){  status="-"; }
				if (vmName == null || vmName.length() == 0) vmName = "-";

				upnRegVmHostInfoCopy.put("Hyper-V#~#" +reportingName+ "#~#"+vmName,ipAddr+"#~#"+opSystem+"#~#"+status);
			}
		}

		Vector vmNames = new Vector();
		Vector vmValues = new Vector();

		Enumeration togelEnumObj = upnRegVmHostInfoCopy.keys();
		while (togelEnumObj.hasMoreElements()) {
			String vmNameUpn = (String)togelEnumObj.nextElement();
			String vmVallupn = (String)upnRegVmHostInfoCopy.get(vmNameUpn);
			if(vmNameUpn != null && vmVallupn != null){
				vmNames.add(vmNameUpn);
				vmValues.add(vmVallupn);
			}
		}
		// Nothing is written when no VM remains, though the old entries have already been deleted.
		if(vmNames.size() > 0)
			setVmInfo("VMs", vmNames, vmValues);
		// Records the write time that isItVmInfoTime checks.
		setVmInfoTime();
	}

	@Override
	public void stopTest()
	{
		// Removes the stored powered-on count and clears the Citrix download thread's flag and
		// user list.
		deleteVmInfo("Physical_server_VMs_poweredOn","Hyper-V#~#" +reportingName,false);

		//Citrix Geography
		CtxNsInfoXDDownloadThread.isThreadStarted = false;
		CtxNsInfoXDDownloadThread.previousUsersList = new ArrayList();
	}
}
