package unnamed;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reads a virtualization host's guests. For a Hyper-V host (where the agent runs), the guests
 * come from lib/HvVmList.ps1, one line "name;state;addresses;operating system" each; a running
 * guest's state is VM_EXECUTION_STATE_ON. The users logged on to a guest come from its agent
 * (VmRequestThread, "query user").
 */
public class EsxHelper
{
	/**
	 * Created eagerly, so every caller shares this one instance.
	 */
	private static EsxHelper helper = new EsxHelper();
	/** the hosts the tests monitor, by reporting name */
	public static Hashtable hosts = new Hashtable();

	public static EsxHelper getEsxHelper()
	{
		return helper;
	}

	/**
	 * The host's guests (VmGuest), leaving out those with an excluded address; null when they
	 * cannot be read.
	 */
	public ArrayList getRegisteredVmGuests(ESX3iInfo esx)
	{
		ArrayList output = EgUtilities.createInstance().getExecOutputLinesForPSCommand(EgInstallInfo.getInstallDir() + "/lib/HvVmList.ps1");
		// Null output, fewer than two lists, or any line in the second list makes the whole read
		// fail.
		if (output == null || output.size() < 2 || ((ArrayList) output.get(1)).size() > 0)
			return null;
		ArrayList guests = new ArrayList();
		ArrayList lines = (ArrayList) output.get(0);
		String excluded = "," + (esx.getExcludeIps() == null ? "" : esx.getExcludeIps().replace(" ", "")) + ",";
		for (int i = 0; i < lines.size(); i++)
		{
			// The -1 limit keeps trailing empty fields, so a line with an empty operating system
			// still has four fields.
			String[] fields = ((String) lines.get(i)).split(";", -1);
			if (fields.length < 4 || fields[0].trim().length() == 0)
				continue;
			String addresses = fields[2].trim();
			// Only a guest's first address is checked against the exclusions.
			if (addresses.length() > 0 && excluded.indexOf("," + addresses.split(",")[0] + ",") >= 0)
				continue;
			VmGuest guest = new VmGuest(esx.reportingName);
			guest.setVmName(fields[0].trim());
			// Any state other than "Running", in any case, counts as off.
			guest.setState(fields[1].trim().equalsIgnoreCase("Running") ? "VM_EXECUTION_STATE_ON" : "VM_EXECUTION_STATE_OFF");
			guest.setIpAddresses(addresses);
			guest.setOs(fields[3].trim());
			if (fields[3].trim().length() > 0)
				guest.setOsInfo(new VmGuestOsInfo(fields[3].trim(), false));
			guests.add(guest);
		}
		return guests;
	}

	/**
	 * By guest name, the users logged on to each running guest with an address, as its agent
	 * lists them (on the port of the host registered under the reporting name, 60001 by
	 * default); "No one is" when none is. A guest with users gets their domain accounts and UPNs
	 * (VmCommands.getVmgUserUpnCommand) as its user informations.
	 */
	public Hashtable getLoggedOnUsers(ArrayList guests, String reportingName)
	{
		ESX3iInfo host = (ESX3iInfo) hosts.get(reportingName);
		int port = host == null ? 60001 : host.insideViewPort;
		Hashtable users = new Hashtable();
		for (int i = 0; guests != null && i < guests.size(); i++)
		{
			VmGuest guest = (VmGuest) guests.get(i);
			if (!"VM_EXECUTION_STATE_ON".equals(guest.getState()) || guest.getIpAddress().length() == 0)
				continue;
			ArrayList lines = ask(guest, port, "query user");
			ArrayList names = new ArrayList();
			for (int l = 0; l < lines.size(); l++)
			{
				String line = ((String) lines.get(l)).trim();
				// The header line and blank lines are skipped.
				if (line.startsWith("USERNAME") || line.length() == 0)
					continue;
				// The first word is the user name. '>' is turned into a space first so that it
				// does not join the name.
				names.add(new StringTokenizer(line.replace('>', ' ')).nextToken());
			}
			if (names.isEmpty())
				names.add("No one is");
			else
				guest.setUserInformations(ask(guest, port, VmCommands.getVmgUserUpnCommand(guest).getCommand()));
			users.put(guest.getVmName(), names);
		}
		return users;
	}

	/**
	 * The lines the guest's agent answers to the command; none when it does not answer in time.
	 */
	static ArrayList ask(VmGuest guest, int port, String command)
	{
		VmRequestThread request = new VmRequestThread(guest.getIpAddress(), port, command, guest);
		try
		{
			// Waits at most the configured timeout. An interrupt ends the wait early, and whatever
			// has arrived is used. A timeout of 0 would wait without limit.
			request.join(EgMainAgent.vmAgentRequestTimeout);
		}
		catch (InterruptedException e)
		{
		}
		return request.outResult == null ? new ArrayList() : request.outResult;
	}
}
