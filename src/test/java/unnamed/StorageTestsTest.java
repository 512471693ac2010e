package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The storage and Solaris tests against the command stand-ins of stubs/bin.
 */
class StorageTestsTest
{
	@TempDir
	Path evaPerf;

	private EgTest run(String test, String... more) throws Exception
	{
		TestInstall.dir();
		// Every run restores the shipped files and makes sure lib exists.
		Files.createDirectories(TestInstall.dir().resolve("lib"));
		String[] base = { test, "-host", "127.0.0.1", "-port", "NULL", "-rptName", "eva1", "-EvaPerfLocation", evaPerf.toString(),
				"-ArrayName", "EVA1" };
		// The test's own arguments follow the common ones.
		String[] args = new String[base.length + more.length];
		System.arraycopy(base, 0, args, 0, base.length);
		System.arraycopy(more, 0, args, base.length, more.length);
		return EgMainAgent.runTest(args);
	}

	private static String[] row(EgTest test, String descriptor)
	{
		// A null descriptor asks for the "++" row, the one without a descriptor.
		EgResultSet row = (EgResultSet) test.results.get(descriptor == null ? "++" : "+" + descriptor);
		assertNotNull(row, descriptor + " in " + test.results.keySet());
		return row.values;
	}

	@Test
	void evaArrayStatusRowsFollowTheSeparator() throws Exception
	{
		TestInstall.stubData("evaperf/EVA1_as.txt", "12.5 3\n");
		// another array's rows, which a test of EVA1 does not ask for
		TestInstall.stubData("evaperf/EVA2_as.txt", "99.0 9\n");
		assertArrayEquals(new String[] { "12.5", "3.0" }, row(run("HpEvaArrStsTest"), null));
	}

	@Test
	void evaDiskGroupsAreReportedByName() throws Exception
	{
		TestInstall.stubData("evaperf/EVA1_pdg.txt", "DG1 10 vraid5 20 30 40 50 60 70 80 EVA1\n");
		// Fields 4 to 6 (20, 30, 40) each pair with the field three later (50, 60, 70), then come
		// the second (10) and tenth (80); vraid5 and EVA1 are not values.
		assertArrayEquals(new String[] { "20.0", "50.0", "30.0", "60.0", "40.0", "70.0", "10.0", "80.0" },
				row(run("HpEvaDGTest"), "DG1"));
	}

	@Test
	void evaHostPortsTakeTheirAliasFromDiscovery() throws Exception
	{
		// Fields 2 to 4 pair with fields 5 to 7, then the eighth: 1, 4, 2, 5, 3, 6, 7.
		TestInstall.stubData("evaperf/EVA1_hps.txt", "FP1 1 2 3 4 5 6 7 5000-1FE1-5000-A8C8 0 web01\n");
		// The port's WWN 5000-1FE1-5000-A8C8 appears here as 50001FE1 5000A8C8, under port 0 of
		// Controller A, after web01.
		TestInstall.stubData("sssu/EVA1_host.txt", "Controller A\nport 0\nweb01\n50001FE1 5000A8C8\n");
		TestInstall.stubData("sssu/EVA1_controller.txt", "");
		assertArrayEquals(new String[] { "1.0", "4.0", "2.0", "5.0", "3.0", "6.0", "7.0" },
				row(run("HpEvaHPortTrTest", "-SSSULocation", "stubs/bin", "-username", "admin", "-password", EgCrypt.encrypt("pw")),
						"web01_Controller A"));
	}

	@Test
	void evaHostConnectionsTakeTheControllerNameOrKeepTheirWwn() throws Exception
	{
		TestInstall.stubData("evaperf/EVA1_hc.txt", "hostA 50 100 200 WWN-A desc-a\nhostB 50 300 400 WWN-B desc-b\n");
		// the list ends with an incomplete entry: the search must stop at its end
		TestInstall.stubData("sssu/EVA1_controller.txt", "ctrl-one\nWWN-A\nok\nctrl-two\n");
		TestInstall.stubData("sssu/EVA1_host.txt", "");
		EgTest test = run("HpEvaHostTest", "-SSSULocation", "stubs/bin", "-username", "admin", "-password", EgCrypt.encrypt("pw"));
		// WWN-A is listed after ctrl-one, so that name replaces it; WWN-B is not listed and stays
		// as the descriptor.
		assertArrayEquals(new String[] { "100.0", "200.0" }, row(test, "ctrl-one"));
		assertArrayEquals(new String[] { "300.0", "400.0" }, row(test, "WWN-B"));
	}

	@Test
	void evaControllersWithoutDiscoveryAreNamedBySystemAndUnit() throws Exception
	{
		TestInstall.stubData("evaperf/EVA1_cs.txt", "512 7 SYS1 CTRL-9 LU2\n");
		// The name joins the third and fifth fields; CTRL-9 is not used.
		assertArrayEquals(new String[] { "512.0", "7.0" }, row(run("HpEvaProcTest"), "SYS1_LU2"));
	}

	@Test
	void evaVirtualDiskGroupsAreNamedByControllerAndPort() throws Exception
	{
		TestInstall.stubData("evaperf/EVA1_vdg.txt", "VD1 1 2 3 4 5 6 7 8 9 x y z CA P1\n");
		// x, y and z are skipped; the name joins the first field with the last two.
		assertArrayEquals(new String[] { "1.0", "2.0", "3.0", "4.0", "5.0", "6.0", "7.0", "8.0", "9.0" },
				row(run("HpEvaVDiskGrpTest"), "VD1_CA_P1"));
	}

	@Test
	void dsControllerStatisticsGiveIoDifferencesFromTheSecondPoll() throws Exception
	{
		TestInstall.stubData("SMcli/performanceStats.csv", "\"Performance Monitor Statistics\"\n"
				+ "\"CONTROLLER IN SLOT A\",1000,80.0,10,20,0,5000\n\"STORAGE SUBSYSTEM TOTALS\",3000,75.0,30,40,0,9000\n");
		// Two polls with no wait read the same file, so the first value, 1000 minus 1000, is 0.
		EgTest test = run("IbmDsCntlrPerfTest", "-Storage_Subsystem", "DS1", "-polls", "2", "-egMeasPeriod", "0");
		assertArrayEquals(new String[] { "0.0", "80.0", "20.0", "10.0", "20.0", "5000.0" }, row(test, "CONTROLLER IN SLOT A"));
		// One row for the controller and one for the totals; the quoted title line gives none.
		assertEquals(2, test.results.size());
	}

	@Test
	void dsLogicalDrivesAreReadFromTheSavedStatistics() throws Exception
	{
		TestInstall.stubData("SMcli/performanceStats.csv", "\"CONTROLLER IN SLOT A\",1,1,1,1,0,1\n"
				+ "\"Logical Drive Data1\",500,60.0,11,22,0,700\n");
		// The descriptor comes back upper-cased.
		String[] values = row(run("IbmDsLdevPerfTest", "-Storage_Subsystem", "DS1"), "LOGICAL DRIVE DATA1");
		// A single poll has no earlier value, so the first measure is -5.0.
		assertEquals("-5.0", values[0]);
		assertEquals("60.0", values[1]);
	}

	@Test
	void clariionAgentDetailsBecomeSixteenStrings() throws Exception
	{
		TestInstall.stubData("naviseccli/getagent.txt", "Agent Rev:           7.33.1 (0.38)\nName:                K10\nDesc:\n"
				+ "Node:                A-APM00123\nPhysical Node:       K10\nSignature:           3161306\nPeer Signature:      3160844\n"
				+ "Revision:            5.33.000.5.034\nSCSI Id:             0\nModel:               CX4-480\nModel Type:          Rackmount\n"
				+ "Prom Rev:            4.00.00\nSP Memory:           8192\nSerial No:           APM00123\nSP Identifier:       A\nCabinet:             SPE5\n");
		EgTest[] test = new EgTest[1];
		// The password is given plain and must not show in anything the run prints.
		String printed = TestInstall.printed(() -> test[0] = run("ClariionAgentTest_cf", "-Clariion_IP", "127.0.0.1", "-username", "admin",
				"-password", "Navi-s3cret", "-NavisecCLIPath", "stubs/bin", "-timeout", "20"));
		assertFalse(printed.contains("Navi-s3cret"), printed);
		// The empty Desc: line becomes "-".
		assertArrayEquals(new String[] { "7.33.1 (0.38)", "K10", "-", "A-APM00123", "K10", "3161306", "3160844", "5.33.000.5.034",
				"0", "CX4-480", "Rackmount", "4.00.00", "8192", "APM00123", "A", "SPE5" }, row(test[0], null));
	}

	@Test
	void solarisAggregationMembersAreReadOverSsh() throws Exception
	{
		TestInstall.stubData("dladm/show-aggr.txt", "key: 1 (0x0001) policy: L4      address: 0:3:ba:7:84:5e (auto)\n"
				+ "           device       address                 speed           duplex  link    state\n"
				+ "           bge0         0:3:ba:7:84:5e          1000  Mbps      full    up      attached\n"
				+ "           bge1         0:3:ba:7:84:5f          0     Mbps      unknown down    standby\n");
		SshServer ssh = stubs.SshStandIn.start(0, "monitor", "secret");
		try
		{
			EgTest test = run("EthernetAggrTest", "-agentless", "true", "-alprotocol", "ssh", "-alos", "SOLARIS", "-aluser", "monitor",
					"-alpassword", EgCrypt.encrypt("secret"), "-sshPort", String.valueOf(ssh.getPort()));
			// The up, attached member reports 0.0 and the down, standby one 1.0.
			assertArrayEquals(new String[] { "0.0" }, row(test, "key 1 :bge0"));
			assertArrayEquals(new String[] { "1.0" }, row(test, "key 1 :bge1"));
		}
		finally
		{
			ssh.stop();
		}
	}
}
