package unnamed;

/**
 * The commands the VM guest tests run inside Windows guests, through the guests' agents. The
 * event log readers print one record per line, fields joined with "~!~", their times in UTC as
 * "2020-01-02T03:04:05.1234567Z".
 */
public class VmCommands
{
	/**
	 * -NoProfile keeps the guest's profile scripts from running or adding lines to the output the
	 * tests parse.
	 */
	private static final String PS = "powershell -NoProfile -Command ";
	/**
	 * The time is converted to UTC before formatting, because the T and Z are literal characters
	 * and add no offset.
	 */
	private static final String TIME = "$_.TimeCreated.ToUniversalTime().ToString('yyyy-MM-ddTHH:mm:ss.fffffffZ')";

	private static CommandInfo events(String channel, String ids, String fields)
	{
		// Get-WinEvent returns newest first, so these are the 50 latest matching records. With no
		// match it raises an error, which SilentlyContinue hides, leaving the output empty.
		return new CommandInfo(PS + "\"Get-WinEvent -FilterHashtable @{LogName='" + channel + "';Id=" + ids
				+ "} -MaxEvents 50 -ErrorAction SilentlyContinue | ForEach-Object { @(" + fields + ") -join '~!~' }\"", false);
	}

	/**
	 * Whether the guest's sessions come through Amazon AppStream (its service exists).
	 */
	public static CommandInfo getVmgAppStreamCommand(VmGuest guest)
	{
		// [bool] of an empty result is False, so the output is always True or False.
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
	 * The last interactive or remote logon in the Security log (4624): record, event, user,
	 * domain, logon type, address, time; then, where process creation is audited, a second line:
	 * the record of the first explorer.exe the logon session started (4688) and the seconds from
	 * the logon to it.
	 */
	public static CommandInfo getVmgTermUserSecLogCommand(VmGuest guest)
	{
		// Types 2, 10 and 11 are interactive, remote interactive and cached interactive logons.
		// The 4688 search starts at the logon time and matches the logon's id (Properties[7]) to
		// the creator's (Properties[3]). Since events come newest first, -Last 1 picks the
		// earliest explorer.exe.
		return new CommandInfo(PS + "\"Get-WinEvent -FilterHashtable @{LogName='Security';Id=4624} -MaxEvents 500 -ErrorAction SilentlyContinue"
				+ " | Where-Object { @(2,10,11) -contains $_.Properties[8].Value } | Select-Object -First 1 | ForEach-Object { $l = $_;"
				+ " @($_.RecordId, $_.Id, $_.Properties[5].Value, $_.Properties[6].Value, $_.Properties[8].Value, $_.Properties[18].Value, " + TIME + ") -join '~!~';"
				+ " Get-WinEvent -FilterHashtable @{LogName='Security';Id=4688;StartTime=$l.TimeCreated} -ErrorAction SilentlyContinue"
				+ " | Where-Object { $_.Properties[3].Value -eq $l.Properties[7].Value -and $_.Properties[5].Value -like '*\\explorer.exe' }"
				+ " | Select-Object -Last 1 | ForEach-Object { @($_.RecordId, [math]::Round(($_.TimeCreated - $l.TimeCreated).TotalSeconds, 2)) -join '~!~' } }\"", false);
	}

	/**
	 * Group policy processing of user logons, 31 fields a record: record, time, user SID, event,
	 * the processing's activity id, then the event's data where the test reads it (empty
	 * elsewhere): 7 the user (4001, 4007, 8001, 8007), 10 to 12 an operation's description and
	 * milliseconds (5017) and the domain controller's discovery milliseconds (5326), 13 to 15 a
	 * client-side extension's milliseconds, name and id (5016, 6016, 7016), 16 and 18 the id and
	 * name of a failed one (4016), 19 and 20 whether the processing ran in the background and
	 * asynchronously (4001, 4007), 21 to 24 the user's folder, milliseconds, domain controller
	 * and domain (5310), 25 the operation's parameter (5017), 26 to 29 the link's threshold,
	 * whether it is slow, its bandwidth and its description (5314), 30 the GPOs applied (5312)
	 * as "id~#~name" joined with "~$~".
	 */
	public static CommandInfo getVmgTermUserlogonEventCommand(VmGuest guest)
	{
		// A key "event:name" takes precedence over the bare name, so 4016's CSEExtensionId goes to
		// field 16 rather than 15. Keys must match the events' data names exactly. Each record
		// starts as 31 empty strings, so every line has the same field count. \x22 stands for the
		// double quote, which would otherwise end the quoted command.
		return new CommandInfo(PS + "\"$c = @{'PrincipalSamName'=7; 'OperationDescription'=10; 'OperationElaspedTimeInMilliSeconds'=11;"
				+ " 'DCDiscoveryTimeInMilliSeconds'=12; 'CSEElaspedTimeInMilliSeconds'=13; 'CSEExtensionName'=14; 'CSEExtensionId'=15;"
				+ " '4016:CSEExtensionId'=16; '4016:CSEExtensionName'=18; 'IsBackgroundProcessing'=19; 'IsAsyncProcessing'=20;"
				+ " 'PrincipalCNName'=21; 'PolicyElaspedTimeInMilliSeconds'=22; 'DCName'=23; 'PrincipalDomainName'=24; 'Parameter'=25;"
				+ " 'ThresholdInkbps'=26; 'IsSlowLink'=27; 'BandwidthInkbps'=28; 'LinkDescription'=29; 'GPOInfoList'=30};"
				+ " Get-WinEvent -FilterHashtable @{LogName='Microsoft-Windows-GroupPolicy/Operational';"
				+ "Id=4000,4001,4007,4016,5016,5017,5310,5312,5314,5326,6001,6016,7001,7016,8000,8001,8007} -MaxEvents 500 -ErrorAction SilentlyContinue"
				+ " | ForEach-Object { $e = $_; $r = @('') * 31; $r[0] = $e.RecordId; $r[1] = " + TIME + "; $r[2] = $e.UserId; $r[3] = $e.Id;"
				+ " $r[4] = $e.ActivityId; ([xml]$e.ToXml()).Event.EventData.Data | ForEach-Object { $k = '' + $e.Id + ':' + $_.Name;"
				+ " if (-not $c.ContainsKey($k)) { $k = $_.Name }; if ($c.ContainsKey($k)) { $r[$c[$k]] = $_.'#text' } };"
				+ " $r[30] = ([regex]::Matches($r[30], '<GPO ID=.([^\\x22]+).><Name>([^<]*)</Name>') | ForEach-Object { $_.Groups[1].Value + '~#~' + $_.Groups[2].Value }) -join '~$~';"
				+ " $r -join '~!~' }\"", false);
	}

	/**
	 * The domain users logged on to the guest (interactively or remotely), one line each: logon
	 * session, "Domain=" and "User=" with the user's domain and name, authentication package,
	 * logon type, start time and the user's UPN from the directory, joined with "#*#"
	 * (VmGuestClientUserInfo reads them).
	 */
	public static CommandInfo getVmgUserUpnCommand(VmGuest guest)
	{
		// Accounts the directory search does not find, such as local ones, print no line.
		return new CommandInfo(PS + "\"Get-CimInstance Win32_LogonSession -Filter 'LogonType=2 or LogonType=10 or LogonType=11' | ForEach-Object {"
				+ " $s = $_; Get-CimAssociatedInstance -InputObject $s -ResultClassName Win32_Account | ForEach-Object {"
				+ " $u = ([adsisearcher]('(samaccountname=' + $_.Name + ')')).FindOne(); if ($u) {"
				+ " @($s.LogonId, 'Domain=' + $_.Domain, 'User=' + $_.Name, $s.AuthenticationPackage, $s.LogonType, $s.StartTime,"
				+ " $u.Properties['userprincipalname'][0]) -join '#*#' } } }\"", false);
	}

	/**
	 * The guest's DNS host name, last boot time and time zone, a line each.
	 */
	public static CommandInfo getVmgHostInfoCommand(VmGuest guest)
	{
		// The boot time is month first, on a 24-hour clock.
		return new CommandInfo(PS + "\"[System.Net.Dns]::GetHostByName($env:COMPUTERNAME).HostName;"
				+ " (Get-CimInstance Win32_OperatingSystem).LastBootUpTime.ToString('MM/dd/yyyy HH:mm:ss'); (Get-TimeZone).DisplayName\"", false);
	}

	/**
	 * The user profiles' folders, one line "folder#size in bytes" each.
	 */
	public static CommandInfo getVmgTermUserProfileCommand(VmGuest guest)
	{
		// [long] turns the null sum of an empty folder into 0. -Force includes hidden files, and
		// unreadable ones are skipped.
		return new CommandInfo(PS + "\"Get-ChildItem $env:SystemDrive\\Users -Directory | ForEach-Object { $_.FullName + '#' + "
				+ "[long](Get-ChildItem $_.FullName -Recurse -File -Force -ErrorAction SilentlyContinue | Measure-Object Length -Sum).Sum }\"", false);
	}
}
