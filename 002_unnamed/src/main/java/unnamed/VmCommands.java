package unnamed;

/**
 * The commands the VM guest tests run inside Windows guests, through the guests' agents. The
 * event log readers print one record per line, fields joined with "~!~".
 */
public class VmCommands
{
	private static final String PS = "powershell -NoProfile -Command ";
	private static final String TIME = "$_.TimeCreated.ToString('yyyy-MM-ddTHH:mm:ss.ff')";

	private static CommandInfo events(String channel, String ids, String fields)
	{
		return new CommandInfo(PS + "\"Get-WinEvent -FilterHashtable @{LogName='" + channel + "';Id=" + ids
				+ "} -MaxEvents 50 -ErrorAction SilentlyContinue | ForEach-Object { @(" + fields + ") -join '~!~' }\"", false);
	}

	/**
	 * Whether the guest's sessions come through Amazon AppStream (its service exists).
	 */
	public static CommandInfo getVmgAppStreamCommand(VmGuest guest)
	{
		return new CommandInfo(PS + "\"[bool](Get-Service -Name 'AppStream*' -ErrorAction SilentlyContinue)\"", true);
	}

	/**
	 * Session logons (21) and reconnections (25): record, time, session, user, level, event,
	 * message (with "Network Address:").
	 */
	public static CommandInfo getVmgTermSsnLogonChnlCommand(VmGuest guest)
	{
		return events("Microsoft-Windows-TerminalServices-LocalSessionManager/Operational", "21,25",
				"$_.RecordId, " + TIME + ", $_.Properties[1].Value, $_.Properties[0].Value, $_.Level, $_.Id, $_.Message");
	}

	/**
	 * Remote desktop user authentications (1149): record, event, time, user, domain, address,
	 * message.
	 */
	public static CommandInfo getVmgTermUsrAuthChnlCommand(VmGuest guest)
	{
		return events("Microsoft-Windows-TerminalServices-RemoteConnectionManager/Operational", "1149",
				"$_.RecordId, $_.Id, " + TIME + ", $_.Properties[0].Value, $_.Properties[1].Value, $_.Properties[2].Value, $_.Message");
	}

	/**
	 * Interactive and remote logons in the Security log (4624): record, event, user, domain,
	 * logon type, address, time.
	 */
	public static CommandInfo getVmgTermUserSecLogCommand(VmGuest guest)
	{
		return events("Security", "4624",
				"$_.RecordId, $_.Id, $_.Properties[5].Value, $_.Properties[6].Value, $_.Properties[8].Value, $_.Properties[18].Value, " + TIME);
	}

	/**
	 * Group policy processing of user logons: record, time, activity, event, user, then the
	 * event's properties.
	 */
	public static CommandInfo getVmgTermUserlogonEventCommand(VmGuest guest)
	{
		return events("Microsoft-Windows-GroupPolicy/Operational", "4001,4016,5016,5312,5313,6016,7016,8001",
				"$_.RecordId, " + TIME + ", $_.ActivityId, $_.Id, $_.UserId, ($_.Properties | ForEach-Object { $_.Value })");
	}

	/**
	 * The user profiles' folders, one line "folder#size in bytes" each.
	 */
	public static CommandInfo getVmgTermUserProfileCommand(VmGuest guest)
	{
		return new CommandInfo(PS + "\"Get-ChildItem $env:SystemDrive\\Users -Directory | ForEach-Object { $_.FullName + '#' + "
				+ "[long](Get-ChildItem $_.FullName -Recurse -File -Force -ErrorAction SilentlyContinue | Measure-Object Length -Sum).Sum }\"", false);
	}
}
