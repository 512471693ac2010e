package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The base of the tests that look inside a host's virtual machines: the guests come from the
 * host as for Hyper-V (EsxHelper), and each running guest is measured by computeMeasuresFor,
 * with commands run inside it by its agent (VmRequestThread, on -InsideViewPort).
 */
public abstract class VmgTestBase extends HypervTestBase
{
	public VmgTestBase(String[] args)
	{
		super(args);
	}

	public abstract void computeMeasuresFor(VmGuest guest);

	/**
	 * Reads a command's output lines with the types of its fields; false drops the output.
	 */
	public boolean parse(ArrayList resultList, Hashtable dataTypes)
	{
		// The base version accepts every output unchanged; subclasses refuse output by returning
		// false.
		return true;
	}

	public void computeMeasures(Hashtable params)
	{
		ArrayList guests = EsxHelper.getEsxHelper().getRegisteredVmGuests(esx);
		// A null guest list means no guest is measured.
		for (int i = 0; guests != null && i < guests.size(); i++)
		{
			VmGuest guest = (VmGuest) guests.get(i);
			// Only guests in exactly this state are measured; all others are skipped.
			if ("VM_EXECUTION_STATE_ON".equals(guest.getState()))
				computeMeasuresFor(guest);
		}
	}

	/**
	 * "&lt;user&gt;_on_&lt;VM name&gt;" for the first user logged on to the guest, else its name.
	 */
	public String getDescriptorToReport(VmGuest guest)
	{
		ArrayList one = new ArrayList();
		one.add(guest);
		// The user lists are looked up by the guest's VM name, so only this one guest's users are
		// read.
		ArrayList users = (ArrayList) EsxHelper.getEsxHelper().getLoggedOnUsers(one, reportingName).get(guest.getVmName());
		// A first entry of "No one is" means nobody is logged on, so only the VM name is reported.
		if (users == null || users.isEmpty() || users.get(0).equals("No one is"))
			return guest.getVmName();
		return users.get(0) + "_on_" + guest.getVmName();
	}

	/**
	 * The command's output from inside the guest: its lines, or for a truth value [Boolean];
	 * null when the guest's agent did not answer or parse refused it.
	 */
	public ArrayList getVmgTestResult(VmGuest guest, CommandInfo command)
	{
		VmRequestThread request = new VmRequestThread(guest.getIpAddress(), esx.insideViewPort, command.getCommand(), guest);
		try
		{
			// Waits at most vmAgentRequestTimeout; an interrupt ends the wait early and outResult
			// is read as it stands.
			request.join(EgMainAgent.vmAgentRequestTimeout);
		}
		catch (InterruptedException e)
		{
		}
		ArrayList lines = request.outResult;
		if (lines == null)
			return null;
		if (command.isBoolean())
		{
			ArrayList result = new ArrayList();
			// Only a first line reading "True", in any case and trimmed, gives true; empty output
			// gives false.
			result.add(Boolean.valueOf(lines.size() > 0 && "True".equalsIgnoreCase(String.valueOf(lines.get(0)).trim())));
			return result;
		}
		return parse(lines, command.getDataTypes()) ? lines : null;
	}

	public static ArrayList myTokenizer(String text, String separator)
	{
		return VmgGeoTestBase.myTokenizer(text, separator);
	}
}
