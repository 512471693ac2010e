/*
 * Runs the VDI tests against local servers, each started per test on a free port and closed in
 * finally. An in-guest agent answers from a script file in which each "> command" line is followed
 * by the lines it returns. An HTTPS server serves a VM list, and a stubbed PowerShell output gives
 * the Hyper-V guests. Several tests poll twice, changing the VM list between polls, so the added
 * and removed counts compare the second poll with the first.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;
import org.junit.jupiter.api.io.TempDir;

/**
 * The VDI jobs: commands run inside guests through their agent (VmRequestThread, against the
 * in-guest agent stand-in), Hyper-V's guests (on the powershell.exe stand-in), and Nutanix AHV's
 * VMs from Prism (against the HTTPS stand-in).
 */
class VdiTestsTest
{
	/**
	 * JUnit gives each test a fresh folder, so one test's guest script and VM files never reach
	 * another.
	 */
	@TempDir
	Path dir;

	private ServerSocket guestAgent(String data) throws Exception
	{
		Path file = dir.resolve("guest.txt");
		Files.writeString(file, data);
		return stubs.VmAgentStandIn.start(0, file.toFile());
	}

	@Test
	void aCommandRunsInsideTheGuestThroughItsAgent() throws Exception
	{
		ServerSocket agent = guestAgent("> hostname\nVDI-07\n> whoami\ncontoso\\jdoe\n");
		try
		{
			// The arguments are host, port, the command to run in the guest, and a timeout.
			String printed = TestInstall.printed(() -> VmRequestThread.main(new String[] { "127.0.0.1", String.valueOf(agent.getLocalPort()), "hostname", "5000" }));
			assertTrue(printed.contains("[VmRequestThread] output [VDI-07]"), printed);
			// the same for a guest of a virtual server host
			VsGuest guest = new VsGuest("Test");
			guest.setVmName("TestVS");
			guest.setIpAddresses("127.0.0.1");
			// join waits up to 5000 ms for the request thread, which must already be running by
			// then for outResult to be set.
			VmRequestThread request = new VmRequestThread("127.0.0.1", agent.getLocalPort(), "hostname", guest);
			request.join(5000);
			assertEquals("[VDI-07]", String.valueOf(request.outResult));
			// agents that expect the whole request encrypted
			VmInfo.isToEncryptVmAgentData = true;
			printed = TestInstall.printed(() -> VmRequestThread.main(new String[] { "127.0.0.1", String.valueOf(agent.getLocalPort()), "whoami", "5000" }));
			assertTrue(printed.contains("[VmRequestThread] output [contoso\\jdoe]"), printed);
		}
		finally
		{
			VmInfo.isToEncryptVmAgentData = false;
			agent.close();
		}
	}

	/**
	 * The path includes host and query so the HTTPS server finds the VM list under the prism
	 * folder.
	 */
	private static final String VMS = "127.0.0.1/PrismGateway/services/rest/v2.0/vms/?include_vm_nic_config=true";

	private static String vm(String name, String state, String ip)
	{
		// A null ip gives an empty NIC list, e.g. vm("vdi-02", "off", null) ends in
		// "\"vm_nics\":[]}".
		return "{\"name\":\"" + name + "\",\"power_state\":\"" + state + "\",\"vm_nics\":[" + (ip == null ? "" : "{\"ip_address\":\"" + ip + "\"}") + "]}";
	}

	/**
	 * An in-guest agent whose guest has jdoe logged on.
	 */
	private ServerSocket guestWithUser() throws Exception
	{
		// The ">" with no space before the user name is query user's own mark for a session line,
		// not a new command. The host info answer is three lines: host name, boot time and time
		// zone.
		return guestAgent("> query user\n USERNAME   SESSIONNAME   ID  STATE   IDLE TIME  LOGON TIME\n>jdoe       console        1  Active       none  12/12/2026 8:00 AM\n"
				+ "> " + VmCommands.getVmgHostInfoCommand(null).getCommand() + "\nvdi.contoso.local\n12/12/2026 07:55:00\n(UTC+01:00) Berlin\n"
				+ "> " + VmCommands.getVmgUserUpnCommand(null).getCommand() + "\n0x3e7#*#Domain=CONTOSO#*#User=jdoe#*#Kerberos#*#2#*#12/12/2026 08:00:00#*#jdoe@contoso.com\n");
	}

	@Test
	void ahvVmsAreCountedByStateAndChangesBetweenPollsWithTheGuestsUsers() throws Exception
	{
		Path vms = dir.resolve("prism").resolve(VMS);
		Files.createDirectories(vms.getParent());
		// The tokens file holds the Base64 form of the same user and password passed in -user and
		// -password below.
		Files.writeString(dir.resolve("prism/127.0.0.1/tokens"), java.util.Base64.getEncoder().encodeToString("admin:nutanix/4u".getBytes()) + "\n");
		Files.writeString(vms, "{\"entities\":[" + vm("vdi-01", "on", "127.0.0.1") + "," + vm("vdi-02", "off", null) + "," + vm("vdi-03", "suspended", "127.0.0.1") + "]}");
		HttpsServer prism = stubs.HttpsStandIn.start(0, new java.io.File("target/tls/server.p12"), "changeit", dir.resolve("prism").toFile());
		ServerSocket agent = guestWithUser();
		try
		{
			String[] args = { "NutAHVVmStatusTest", "-host", "127.0.0.1", "-port", String.valueOf(prism.getAddress().getPort()), "-rptName", "ahv1",
					"-user", "admin", "-password", "nutanix/4u", "-InsideViewPort", String.valueOf(agent.getLocalPort()) };
			String printed = TestInstall.printed(() -> EgMainAgent.runTest(args));
			// total, powered on, suspended, added, removed, guests with users
			assertTrue(printed.contains("\t3.0\t1.0\t1.0\t0.0\t0.0\t1.0\n"), printed);
			assertTrue(printed.contains("Guests_with_users\nDD\t\tvdi-01~#~(UTC+01:00) Berlin~#~jdoe~#~12/12/2026 07:55:00~#~"), printed);
			// vdi-01 stays, vdi-04 is new, and vdi-02 and vdi-03 are gone, so the next poll with
			// the same arguments should give 2 total, 1 on, 0 suspended, 1 added, 2 removed and 1
			// with users.
			Files.writeString(vms, "{\"entities\":[" + vm("vdi-01", "on", "127.0.0.1") + "," + vm("vdi-04", "off", "10.0.0.34") + "]}");
			printed = TestInstall.printed(() -> EgMainAgent.runTest(args));
			assertTrue(printed.contains("\t2.0\t1.0\t0.0\t1.0\t2.0\t1.0\n"), printed);
			// The added VM is powered off, so its host details are N/A.
			assertTrue(printed.contains("Added_vms\nDD\t\tvdi-04~#~N/A~#~N/A~#~"), printed);
			// (?s) lets ".*" cross lines, so the vdi-01 row may come after other DD rows of
			// PoweredOn_vms.
			assertTrue(printed.matches("(?s).*PoweredOn_vms\n(DD\t\t[^\n]*\n)*DD\t\tvdi-01~#~vdi.contoso.local~#~12/12/2026 07:55:00~#~.*~#~vdi\n.*"), printed);
		}
		finally
		{
			agent.close();
			prism.stop(0);
		}
	}

	@Test
	void hyperVUsersAreCountedByCountryInOneAgentWithItsSettings() throws Exception
	{
		// Each line is name;state;IP;OS, and an Off guest has no IP or OS.
		TestInstall.stubData("powershell/HvVmList.ps1.txt", "vdi-07;Running;127.0.0.1;Windows 10 Enterprise\nvdi-08;Off;;\n");
		Path config = TestInstall.dir().resolve("agent/config");
		// The geo file is named after the report name hv1 and maps the guest IP to a country.
		Files.writeString(config.resolve("hv1_geo.xml"), "<locations><location ip=\"127.0.0.1\" continent=\"Europe\" country=\"Germany\""
				+ " countryCode=\"DE\" region=\"Bavaria\" city=\"Munich\"/></locations>");
		Files.writeString(config.resolve("eg_netscaler_vdi.ini"), "[jdoe@CONTOSO#1]\nvdi-07@127.0.0.1=192.0.2.10\n");
		// readSettings is called after this file is written so the geo setting is loaded before
		// the tests run.
		Files.writeString(config.resolve("eg_tests.ini"), "[AGENT_SETTINGS]\nisCitrixGeoEnabled=true\n");
		ServerSocket agent = guestWithUser();
		try
		{
			EgMainAgent.readSettings();
			// "--" separates two tests run in one agent; VmgGeoTest, second, counts the users that
			// HvGuestStatusTest found.
			java.util.ArrayList tests = EgMainAgent.runTests(new String[] { "HvGuestStatusTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "hv1",
					"-IsVdiServer", "true", "-InsideViewPort", String.valueOf(agent.getLocalPort()), "--", "VmgGeoTest", "-host", "127.0.0.1", "-port", "NULL",
					"-rptName", "hv1" });
			assertEquals(2, tests.size());
			assertEquals("[+Germany]", ((EgTest) tests.get(1)).results.keySet().toString());
			assertEquals("1.0", TestInstall.values((EgTest) tests.get(1), "+Germany")[0]);
		}
		finally
		{
			agent.close();
			TestInstall.dir();
			EgMainAgent.readSettings();
		}
	}

	@Test
	void hyperVGuestsAreCountedWithTheirUsersAndChanges() throws Exception
	{
		TestInstall.stubData("powershell/HvVmList.ps1.txt", "vdi-01;Running;127.0.0.1;Windows 10 Enterprise\nvdi-02;Off;;\nvdi-03;Running;127.0.0.1;Windows Server 2019\n");
		ServerSocket agent = guestWithUser();
		try
		{
			String[] args = { "HvGuestStatusTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "hv1", "-IsVdiServer", "true",
					"-InsideViewPort", String.valueOf(agent.getLocalPort()), "-Report_by_upn", "true" };
			HvGuestStatusTest test = (HvGuestStatusTest) EgMainAgent.runTest(args);
			// total, powered on, added, removed, with users, unused
			assertArrayEquals(new String[] { "3.0", "2.0", "0.0", "0.0", "2.0", "0.0" }, ((EgResultSet) test.results.get("++")).values);
			assertEquals("[jdoe, 127.0.0.1, Windows 10 Enterprise]", test.userLoginGuestOsDt.get("vdi-01").toString());
			// the users' UPNs from the guests' agents
			assertEquals("{contoso\\jdoe=jdoe@contoso.com}", VmgGeoTestBase.samAcUpnHash.get("hv1").toString());
			TestInstall.stubData("powershell/HvVmList.ps1.txt", "vdi-01;Running;127.0.0.1;Windows 10 Enterprise\nvdi-02;Off;;\nvdi-04;Off;;\n");
			// Running the same instance again compares against its first poll: vdi-03 removed and
			// vdi-04 added, giving 3 total, 1 running, 1 added, 1 removed and 1 with users.
			test.executeTest();
			assertArrayEquals(new String[] { "3.0", "1.0", "1.0", "1.0", "1.0", "0.0" }, ((EgResultSet) test.results.get("++")).values);
			assertEquals("{vdi-03=Windows Server 2019}", test.removedGuests.toString());
		}
		finally
		{
			agent.close();
		}
	}

	/**
	 * A group policy record as VmCommands' command prints it: 31 fields, the given ones set.
	 */
	private static String policyRecord(String... fields)
	{
		// Arguments are index/value pairs; a trailing unpaired argument is skipped by i + 1 <
		// length. For example, policyRecord("3", "4001") sets field 3, leaves the other 30 empty
		// and joins all 31 with "~!~".
		String[] record = new String[31];
		java.util.Arrays.fill(record, "");
		for (int i = 0; i + 1 < fields.length; i += 2)
			record[Integer.parseInt(fields[i])] = fields[i + 1];
		return String.join("~!~", record);
	}

	@Test
	void aFreshLogonIsTimedFromTheGuestsEventLogs() throws Exception
	{
		TestInstall.stubData("powershell/HvVmList.ps1.txt", "vdi-01;Running;127.0.0.1;Windows 10 Enterprise\n");
		ServerSocket agent = guestAgent("> query user\n USERNAME   SESSIONNAME   ID  STATE   IDLE TIME  LOGON TIME\n jdoe   rdp-tcp#3   3  Active   none  12/12/2026 9:00 AM\n"
				+ "> " + VmCommands.getVmgAppStreamCommand(null).getCommand() + "\nFalse\n"
				+ "> " + VmCommands.getVmgTermSsnLogonChnlCommand(null).getCommand() + "\n"
				+ "101~!~2026-12-12T09:00:01.2000000Z~!~3~!~CONTOSO\\jdoe~!~4~!~21~!~Session logon succeeded: Source Network Address: 10.1.2.3\n"
				+ "> " + VmCommands.getVmgTermUserlogonEventCommand(null).getCommand() + "\n"
				+ policyRecord("0", "7", "1", "2026-12-12T09:00:02.0000000Z", "3", "4001", "4", "{a1}", "7", "CONTOSO\\jdoe", "19", "false", "20", "true") + "\n"
				+ policyRecord("0", "8", "1", "2026-12-12T09:00:03.0000000Z", "3", "5017", "4", "{a1}", "10", "%%4120", "11", "1200") + "\n"
				+ policyRecord("0", "9", "1", "2026-12-12T09:00:03.5000000Z", "3", "5326", "4", "{a1}", "12", "300") + "\n"
				+ policyRecord("0", "10", "1", "2026-12-12T09:00:07.5000000Z", "3", "8001", "4", "{a1}", "7", "CONTOSO\\jdoe") + "\n"
				+ "> " + VmCommands.getVmgTermUserSecLogCommand(null).getCommand() + "\n"
				+ "201~!~4624~!~jdoe~!~CONTOSO~!~10~!~10.1.2.3~!~2026-12-12T09:00:01.0000000Z\n305~!~4.5\n"
				+ "> " + VmCommands.getVmgTermUsrAuthChnlCommand(null).getCommand() + "\n"
				+ "301~!~1149~!~2026-12-12T09:00:00.5000000Z~!~jdoe~!~CONTOSO~!~10.1.2.3~!~User authentication succeeded\n");
		try
		{
			EgTest test = EgMainAgent.runTest(new String[] { "VmgTermUsrLogOnTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "vdi",
					"-InsideViewPort", String.valueOf(agent.getLocalPort()) });
			// logons, total logon (group policy plus session logon), account logon, session logon
			// (the Security log's second line), group policy, status, impersonation, profile
			// load (5017), domain controller discovery (5326) seconds
			assertArrayEquals(new String[] { "1.0", "10.0", "0.5", "4.5", "5.5", "1.0", "0.0", "1.2", "0.3" },
					java.util.Arrays.copyOf(TestInstall.values(test, "+jdoe_on_vdi-01"), 9));
		}
		finally
		{
			agent.close();
		}
	}

	@Test
	void aReconnectedSessionIsReportedForTheUserOnTheVm() throws Exception
	{
		TestInstall.stubData("powershell/HvVmList.ps1.txt", "vdi-01;Running;127.0.0.1;Windows 10 Enterprise\n");
		ServerSocket agent = guestAgent("> query user\n USERNAME   SESSIONNAME   ID  STATE   IDLE TIME  LOGON TIME\n jdoe   rdp-tcp#3   3  Active   none  12/12/2026 9:00 AM\n"
				+ "> " + VmCommands.getVmgAppStreamCommand(null).getCommand() + "\nFalse\n"
				+ "> " + VmCommands.getVmgTermSsnLogonChnlCommand(null).getCommand() + "\n"
				+ "101~!~2026-12-12T09:00:00.12~!~3~!~CONTOSO\\jdoe~!~4~!~25~!~Session reconnection succeeded: Source Network Address: 10.1.2.3\n");
		try
		{
			EgTest test = EgMainAgent.runTest(new String[] { "VmgTermUsrLogOnTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "vdi",
					"-InsideViewPort", String.valueOf(agent.getLocalPort()) });
			String[] values = ((EgResultSet) test.results.get("+jdoe_on_vdi-01")).values;
			// a reconnection: the first and the twentieth of its 24 measures are 1, the others unknown
			assertEquals(24, values.length);
			assertEquals("1.0", values[0]);
			assertEquals("1.0", values[19]);
			assertEquals("-5.0", values[1]);
		}
		finally
		{
			agent.close();
		}
	}
}
