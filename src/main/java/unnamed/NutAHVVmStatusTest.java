package unnamed;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The VMs of a Nutanix AHV cluster, from its Prism REST API (GET
 * /PrismGateway/services/rest/v2.0/vms/?include_vm_nic_config=true on -host and -port, as -user
 * with -password): total, powered on, suspended, added and removed since the last poll (none on
 * the first), and guests with users, which the agent inside each powered-on guest with an
 * address gives (on -InsideViewPort, 60001 by default), as it does for HvGuestStatusTest. Each
 * VM's detail is its DNS host name and boot time from that agent ("N/A" when it gives none);
 * userLoginGuestOsDt holds each guest's boot time, time zone and users, vmUpnHash their UPNs.
 */
public class NutAHVVmStatusTest extends GenericTest
{
	public boolean isTotalVmDDToReport = true;
	public boolean isPowerOnVmDDToReport = true;
	public Hashtable ht_TotalVmDt = new Hashtable();
	public Hashtable ht_PoweredOnVmDt = new Hashtable();
	public Hashtable ht_SuspendedVmDt = new Hashtable();
	public Hashtable ht_AddedVmDt = new Hashtable();
	public Hashtable ht_RemovedVmDt = new Hashtable();
	public Hashtable userLoginGuestOsDt = new Hashtable();
	public Hashtable vmUpnHash = new Hashtable();
	/** the VMs of the last poll, by reporting name */
	private static Hashtable previousVms = new Hashtable();

	public NutAHVVmStatusTest(String[] args)
	{
		super(args);
		setMeasureCount(6);
		isNewDynamicInfoTest = true;
		ESX3iInfo host = new ESX3iInfo(reportingName);
		if (getValueForParam("InsideViewPort") != null)
			host.insideViewPort = Integer.parseInt(getValueForParam("InsideViewPort").trim());
		EsxHelper.hosts.put(reportingName, host);
	}

	public void freeTest()
	{
		ht_TotalVmDt = new Hashtable();
		ht_PoweredOnVmDt = new Hashtable();
		ht_SuspendedVmDt = new Hashtable();
		ht_AddedVmDt = new Hashtable();
		ht_RemovedVmDt = new Hashtable();
	}

	public void computeMeasures(Hashtable params)
	{
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL("https://" + targetHost + ":" + portNo
					+ "/PrismGateway/services/rest/v2.0/vms/?include_vm_nic_config=true").openConnection();
			String login = getValueForParam("user") + ":" + EgCrypt.decrypt(getValueForParam("password"));
			con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
			con.setRequestProperty("Accept", "application/json");
			String body;
			try (InputStream in = con.getInputStream())
			{
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			JSONArray vms = new JSONObject(body).getJSONArray("entities");
			ArrayList guests = new ArrayList();
			for (int i = 0; i < vms.length(); i++)
			{
				JSONObject vm = vms.getJSONObject(i);
				StringBuilder ips = new StringBuilder();
				JSONArray nics = vm.optJSONArray("vm_nics");
				for (int n = 0; nics != null && n < nics.length(); n++)
					if (nics.getJSONObject(n).has("ip_address"))
						ips.append(ips.length() > 0 ? "," : "").append(nics.getJSONObject(n).getString("ip_address"));
				ArrayList detail = new ArrayList();
				// Index 0 holds the DNS host name and index 1 the boot time. The total, powered-on
				// and suspended maps share this one list, so filling it in later updates all
				// three.
				detail.add("N/A");
				detail.add("N/A");
				// A VM without a name throws and aborts the whole poll. A duplicate name
				// overwrites the earlier VM and is counted once.
				String name = vm.getString("name"), state = vm.optString("power_state", "");
				ht_TotalVmDt.put(name, detail);
				if (state.equalsIgnoreCase("on"))
				{
					ht_PoweredOnVmDt.put(name, detail);
					VmGuest guest = new VmGuest(reportingName);
					guest.setVmName(name);
					guest.setState("VM_EXECUTION_STATE_ON");
					guest.setIpAddresses(ips.toString());
					guests.add(guest);
				}
				else if (state.equalsIgnoreCase("suspended") || state.equalsIgnoreCase("paused"))
					ht_SuspendedVmDt.put(name, detail);
			}
			// The snapshot is static and keyed by reporting name, so it outlives this instance. It
			// is absent on the first poll, which then reports nothing added or removed.
			Hashtable previous = (Hashtable) previousVms.get(reportingName);
			if (previous != null)
			{
				for (Enumeration e = ht_TotalVmDt.keys(); e.hasMoreElements();)
				{
					Object name = e.nextElement();
					if (!previous.containsKey(name))
						ht_AddedVmDt.put(name, ht_TotalVmDt.get(name));
				}
				for (Enumeration e = previous.keys(); e.hasMoreElements();)
				{
					Object name = e.nextElement();
					if (!ht_TotalVmDt.containsKey(name))
						ht_RemovedVmDt.put(name, previous.get(name));
				}
			}
			// each powered-on guest's users, and its host name, boot time and time zone, from its agent
			userLoginGuestOsDt = new Hashtable();
			Hashtable users = EsxHelper.getEsxHelper().getLoggedOnUsers(guests, reportingName);
			for (int g = 0; g < guests.size(); g++)
			{
				VmGuest guest = (VmGuest) guests.get(g);
				ArrayList names = (ArrayList) users.get(guest.getVmName());
				// A guest missing from the users result is never asked for its host info.
				if (names == null)
					continue;
				ArrayList host = EsxHelper.ask(guest, ((ESX3iInfo) EsxHelper.hosts.get(reportingName)).insideViewPort,
						VmCommands.getVmgHostInfoCommand(guest).getCommand());
				ArrayList detail = (ArrayList) ht_TotalVmDt.get(guest.getVmName());
				// Only the fields the agent returns replace the placeholders; the rest stay "N/A".
				for (int f = 0; f < 2 && f < host.size(); f++)
					detail.set(f, host.get(f));
				// A first user entry of "No one is" keeps the guest out of the users map, though
				// its detail is still filled in.
				if (!names.get(0).equals("No one is"))
					userLoginGuestOsDt.put(guest.getVmName(), new ArrayList(java.util.Arrays.asList(detail.get(1), host.size() > 2 ? host.get(2) : "N/A",
							String.join(", ", names))));
			}
			VmGuestClientUserInfo upns = new VmGuestClientUserInfo(guests);
			upns.setUsersInfo();
			vmUpnHash = upns.getVmUserInfo();
			// The map stored here stays this reporting name's snapshot after freeTest, because
			// freeTest assigns new maps rather than clearing them. The next poll diffs against it.
			previousVms.put(reportingName, ht_TotalVmDt);
			ArrayList values = new ArrayList();
			values.add(new Double(ht_TotalVmDt.size()));
			values.add(new Double(ht_PoweredOnVmDt.size()));
			values.add(new Double(ht_SuspendedVmDt.size()));
			values.add(new Double(ht_AddedVmDt.size()));
			values.add(new Double(ht_RemovedVmDt.size()));
			values.add(new Double(userLoginGuestOsDt.size()));
			addNewMeasure(values);
		}
		catch (Exception e)
		{
			// A failure before the snapshot is stored leaves the previous one for the next diff
			// and reports no measures.
			logToErrorFile("ERROR", entity, targetHost + ": " + e);
		}
	}
}
