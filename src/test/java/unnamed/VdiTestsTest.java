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
			String printed = TestInstall.printed(() -> VmRequestThread.main(new String[] { "127.0.0.1", String.valueOf(agent.getLocalPort()), "hostname", "5000" }));
			assertTrue(printed.contains("[VmRequestThread] output [VDI-07]"), printed);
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

	private static final String VMS = "127.0.0.1/PrismGateway/services/rest/v2.0/vms/?include_vm_nic_config=true";

	private static String vm(String name, String state, String ip)
	{
		return "{\"name\":\"" + name + "\",\"power_state\":\"" + state + "\",\"vm_nics\":[" + (ip == null ? "" : "{\"ip_address\":\"" + ip + "\"}") + "]}";
	}

	@Test
	void ahvVmsAreCountedByStateAndChangesBetweenPolls() throws Exception
	{
		Path vms = dir.resolve("prism").resolve(VMS);
		Files.createDirectories(vms.getParent());
		Files.writeString(dir.resolve("prism/127.0.0.1/tokens"), java.util.Base64.getEncoder().encodeToString("admin:nutanix/4u".getBytes()) + "\n");
		Files.writeString(vms, "{\"entities\":[" + vm("vdi-01", "on", "10.0.0.31") + "," + vm("vdi-02", "off", null) + "," + vm("vdi-03", "suspended", "10.0.0.33") + "]}");
		HttpsServer prism = stubs.HttpsStandIn.start(0, new java.io.File("target/tls/server.p12"), "changeit", dir.resolve("prism").toFile());
		try
		{
			String[] args = { "NutAHVVmStatusTest", "-host", "127.0.0.1", "-port", String.valueOf(prism.getAddress().getPort()), "-rptName", "ahv1",
					"-user", "admin", "-password", EgCrypt.encrypt("nutanix/4u") };
			EgTest test = EgMainAgent.runTest(args);
			// total, powered on, suspended, added, removed, guests with users
			assertArrayEquals(new String[] { "3.0", "1.0", "1.0", "0.0", "0.0", "-5.0" }, ((EgResultSet) test.results.get("++")).values);
			Files.writeString(vms, "{\"entities\":[" + vm("vdi-01", "on", "10.0.0.31") + "," + vm("vdi-04", "on", "10.0.0.34") + "]}");
			String printed = TestInstall.printed(() -> EgMainAgent.runTest(args));
			assertTrue(printed.contains("\t2.0\t2.0\t0.0\t1.0\t2.0\t-5.0\n"), printed);
			assertTrue(printed.contains("Added_vms\nDD\t\tvdi-04~#~10.0.0.34~#~N/A~#~"), printed);
			assertTrue(printed.matches("(?s).*Removed_vms\n(DD\t\t[^\n]*\n)*DD\t\tvdi-02~#~N/A~#~N/A~#~.*"), printed);
		}
		finally
		{
			prism.stop(0);
		}
	}

	@Test
	void vdiUsersAreGroupedByTheCountryTheirConnectionLeadsTo() throws Exception
	{
		TestInstall.write("agent/config/vdihost_geo.xml", "<locations><location ip=\"10.0.0.31\" continent=\"Germany\" region=\"DE\" city=\"Bavaria\"/>"
				+ "<location ip=\"10.0.0.32\" continent=\"France\" region=\"FR\" city=\"Normandy\"/></locations>");
		// (TestInstall.write lays out the install folder afresh: the shipped ini goes first)
		TestInstall.write("agent/config/eg_netscaler_vdi.ini", "[jdoe@CONTOSO#1]\nvdi-07@10.0.0.31=192.0.2.10\n[asmith@CONTOSO#2]\nvdi-08@10.0.0.32=192.0.2.10\n");
		java.util.Hashtable users = new java.util.Hashtable();
		users.put("jdoe", new java.util.ArrayList(java.util.List.of("VDI-07", "10.0.0.31")));
		users.put("asmith", new java.util.ArrayList(java.util.List.of("VDI-08", "10.0.0.32")));
		users.put("bob", new java.util.ArrayList(java.util.List.of("VDI-09", "10.0.0.33")));
		VmgGeoTestBase.loggedInUsersHash.put("vdihost", users);
		VmgGeoTestBase.loggedInUsersLastUpdateTimeHash.put("vdihost", Long.valueOf(System.currentTimeMillis()));
		EgMainAgent.isCitrixGeoEnabled = true;
		try
		{
			EgTest test = EgMainAgent.runTest(new String[] { "VmgGeoTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "vdihost" });
			// bob's VM has no NetScaler connection, so it is not located
			assertEquals("[+France, +Germany]", new java.util.TreeSet(test.results.keySet()).toString());
			assertEquals("1.0", ((EgResultSet) test.results.get("+Germany")).values[0]);
		}
		finally
		{
			EgMainAgent.isCitrixGeoEnabled = false;
		}
	}

	@Test
	void hyperVGuestsAreCountedWithTheirUsersAndChanges() throws Exception
	{
		Path vms = java.nio.file.Paths.get(System.getenv("EG_STUB_DATA"), "powershell", "HvVmList.ps1.txt");
		Files.createDirectories(vms.getParent());
		Files.writeString(vms, "vdi-01;Running;127.0.0.1;Windows 10 Enterprise\nvdi-02;Off;;\nvdi-03;Running;127.0.0.1;Windows Server 2019\n");
		ServerSocket agent = guestAgent("> query user\n USERNAME   SESSIONNAME   ID  STATE   IDLE TIME  LOGON TIME\n>jdoe       console        1  Active       none  12/12/2026 8:00 AM\n");
		try
		{
			String[] args = { "HvGuestStatusTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "hv1", "-IsVdiServer", "true",
					"-InsideViewPort", String.valueOf(agent.getLocalPort()) };
			HvGuestStatusTest test = (HvGuestStatusTest) EgMainAgent.runTest(args);
			// total, powered on, added, removed, with users, unused
			assertArrayEquals(new String[] { "3.0", "2.0", "0.0", "0.0", "2.0", "0.0" }, ((EgResultSet) test.results.get("++")).values);
			assertEquals("[jdoe, 127.0.0.1, Windows 10 Enterprise]", test.userLoginGuestOsDt.get("vdi-01").toString());
			Files.writeString(vms, "vdi-01;Running;127.0.0.1;Windows 10 Enterprise\nvdi-02;Off;;\nvdi-04;Off;;\n");
			test.executeTest();
			assertArrayEquals(new String[] { "3.0", "1.0", "1.0", "1.0", "1.0", "0.0" }, ((EgResultSet) test.results.get("++")).values);
			assertEquals("{vdi-03=Windows Server 2019}", test.removedGuests.toString());
		}
		finally
		{
			agent.close();
		}
	}

	@Test
	void aReconnectedSessionIsReportedForTheUserOnTheVm() throws Exception
	{
		Path vms = java.nio.file.Paths.get(System.getenv("EG_STUB_DATA"), "powershell", "HvVmList.ps1.txt");
		Files.createDirectories(vms.getParent());
		Files.writeString(vms, "vdi-01;Running;127.0.0.1;Windows 10 Enterprise\n");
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
