package unnamed;

import java.util.ArrayList;

/**
 * Commands the user logon test runs inside a guest for its checks: "checklogs" gives the audit
 * settings of process creation and termination (auditpol).
 */
public class VmgTermUserLogVmcommands
{
	private VmgTestBase test;

	public VmgTermUserLogVmcommands(VmgTestBase test)
	{
		this.test = test;
	}

	/**
	 * The output lines of the check named what (arguments in args); empty for an unknown check.
	 */
	public ArrayList vmcommands(VmGuest guest, String what, String args)
	{
		// Only "checklogs", in any case, runs a command; any other name gives a new empty list.
		if (!what.equalsIgnoreCase("checklogs"))
			return new ArrayList();
		// Both audit subcategories are asked for in one auditpol call.
		return test.getVmgTestResult(guest, new CommandInfo("auditpol /get /subcategory:\"Process Creation\",\"Process Termination\"", false));
	}
}
