package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * The service tests against their stand-ins: the Zoom status page, AWS and Solace's SEMP.
 */
class ServiceTestsTest
{
	@TempDir
	Path dir;

	/**
	 * Rows are keyed by "+" and the descriptor; TestInstall.values fails listing the keys present
	 * when the row is missing.
	 */
	private static String[] values(EgTest test, String descriptor)
	{
		return TestInstall.values(test, "+" + descriptor);
	}

	@Test
	void zoomComponentsAreRatedByTheIniAndIncidentsCounted() throws Exception
	{
		// Restores the install folder's shipped files before the run, undoing what earlier tests
		// changed there.
		TestInstall.dir();
		// Port 0 lets the system pick a free port; the URL below reads it back from the server.
		HttpServer page = stubs.FileHttpServer.start(0, Paths.get("src/test/resources/zoom").toFile());
		try
		{
			EgTest test = EgMainAgent.runTest(new String[] { "ZoomServStatusTest", "-host", "127.0.0.1", "-port", "NULL",
					"-rptName", "zoom", "-mcount", "4", "-Status_URL", "http://127.0.0.1:" + page.getAddress().getPort() + "/" });
			assertArrayEquals(new String[] { "4.0", "-5.0", "-5.0", "-5.0" }, values(test, "Zoom Website!Zoom Website"));
			assertEquals("3.0", values(test, "Zoom Meetings!Web Client")[0]);
			assertEquals("2.0", values(test, "Zoom Meetings!Audio")[0]);
			// one scheduled maintenance, no new resolved incident, one unresolved
			assertArrayEquals(new String[] { "-5.0", "1.0", "0.0", "1.0" }, values(test, "Summary"));
		}
		finally
		{
			page.stop(0);
		}
	}

	@Test
	void workSpacesAreCountedPerDirectoryFromCloudWatch() throws Exception
	{
		HttpServer aws = stubs.AwsStandIn.start(0, Paths.get("src/test/resources/aws.json").toFile());
		// Read by the test for its endpoint, so its calls reach the local server on the chosen
		// port.
		System.setProperty("eg.aws.endpoint", "http://127.0.0.1:" + aws.getAddress().getPort());
		try
		{
			EgTest test = EgMainAgent.runTest(new String[] { "AWSWrkSpDesktopTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "aws",
					"-mcount", "14", "-AWS_Access_Key", "AKIAEG", "-AWS_Secret_Key", EgCrypt.encrypt("secret") });
			// healthy, available, unhealthy, attempts, successes, failures, disconnects, users, new users,
			// disconnected, stopped, maintenance, slow launches, high latency
			assertArrayEquals(new String[] { "2.0", "1.0", "1.0", "3.0", "2.0", "1.0", "0.0", "1.0", "1.0", "1.0", "0.0", "0.0", "1.0", "0.0" },
					values(test, "d-1"));
		}
		finally
		{
			// Cleared before the server stops, so no later test is sent to a port nothing listens
			// on.
			System.clearProperty("eg.aws.endpoint");
			aws.stop(0);
		}
	}

	private HttpServer router(String state) throws Exception
	{
		Path file = dir.resolve("router.properties");
		Files.writeString(file, state);
		// The server is handed the file, not its text, so rewriting the file changes later answers
		// without a restart.
		return stubs.SempStandIn.start(0, "admin", "semp", file.toFile());
	}

	private static EgTest solace(String test, HttpServer router) throws Exception
	{
		return EgMainAgent.runTest(new String[] { test, "-host", "127.0.0.1", "-port", String.valueOf(router.getAddress().getPort()),
				"-rptName", "pair", "-username", "admin", "-password", EgCrypt.encrypt("semp"), "-ssl", "false" });
	}

	/**
	 * One node Primary-Active, the other Backup-StandBy, both config-sync Up; tests replace the
	 * state strings to change it.
	 */
	private static final String PAIR = "redundancy.config-status=Enabled\nredundancy.redundancy-status=Up\nredundancy.redundancy-mode=Active/Standby\n"
			+ "primary.router-name=nodeA\nprimary.ha-state=Primary-Active\nprimary.ad-state=Primary-AD-Active\nprimary.message-spool-status=AD-Active\n"
			+ "primary.config-sync-status=Up\nprimary.config-sync-last-result=Success\n"
			+ "backup.router-name=nodeB\nbackup.ha-state=Backup-StandBy\nbackup.ad-state=Backup-AD-Standby\nbackup.message-spool-status=AD-Standby\n"
			+ "backup.config-sync-status=Up\nbackup.config-sync-last-result=Success\n";

	@Test
	void solaceBridgeCountsAndUsageComeFromSemp() throws Exception
	{
		HttpServer router = router("bridges.num-local-bridges=2\nbridges.max-num-local-bridges=8\nbridges.num-remote-bridges=1\n"
				+ "bridges.max-num-remote-bridges=4\nbridges.num-total-bridges=3\nbridges.max-num-total-bridges=12\n"
				+ "bridges.num-total-remote-bridge-subscriptions=5\nbridges.max-num-total-remote-bridge-subscriptions=50\n");
		try
		{
			String[] values = ((EgResultSet) solace("SolaceBridgesTest", router).results.get("++")).values;
			// Usage is count over maximum: 2/8, 1/4 and 3/12 give 25 %, 5/50 gives 10 %.
			assertArrayEquals(new String[] { "2.0", "8.0", "25.0", "1.0", "4.0", "25.0", "3.0", "12.0", "25.0", "5.0", "50.0", "10.0" }, values);
		}
		finally
		{
			router.stop(0);
		}
	}

	@Test
	void solacePairHealthAndItsDiagnosis() throws Exception
	{
		HttpServer router = router(PAIR);
		try
		{
			SolaceCluHealthTest test = (SolaceCluHealthTest) solace("SolaceCluHealthTest", router);
			assertArrayEquals(new String[] { "2.0", "3.0", "3.0", "3.0" }, ((EgResultSet) test.results.get("++")).values);
			final StringBuilder rows = new StringBuilder();
			// addLine is overridden to collect each diagnosis line, each ended with '|'.
			new SolaceCluHealthTest_DD("SolaceCluHealthTest")
			{
				public void addLine(String line)
				{
					rows.append(line).append('|');
				}
			}.Cluster_reduncy_health_dd("SolaceCluHealthTest", "", "", "", "", "", "++", "", "", null, test);
			assertEquals("Primary-Active~!~Backup-StandBy~!~-~!~-~!~-~!~-|", rows.toString());
			// both nodes shut down: no node is live
			Files.writeString(dir.resolve("router.properties"), PAIR.replace("Primary-Active", "Shutdown").replace("Backup-StandBy", "Shutdown"));
			// A fresh run is needed: the earlier test's results do not follow the rewritten file.
			assertEquals("0.0", ((EgResultSet) solace("SolaceCluHealthTest", router).results.get("++")).values[0]);
		}
		finally
		{
			router.stop(0);
		}
	}

	@Test
	void solaceNodesAreReportedAndDiagnosedByTheirDescriptor() throws Exception
	{
		HttpServer router = router(PAIR);
		try
		{
			SolaceCluNdHlthTest test = (SolaceCluNdHlthTest) solace("SolaceCluNdHlthTest", router);
			assertArrayEquals(new String[] { "1.0", "2.0", "1.0", "2.0" }, values(test, "nodeA"));
			assertEquals("5.0", values(test, "nodeB")[1]);
			final StringBuilder rows = new StringBuilder();
			new SolaceCluNdHlthTest_DD("SolaceCluNdHlthTest")
			{
				public void addLine(String line)
				{
					rows.append(line).append('|');
				}
			}.Node_health_dd("SolaceCluNdHlthTest", "Node_health", "127.0.0.1", "pair", "", "", "+nodeB", "", "", null, test);
			assertEquals("nodeB~!~Backup~!~Backup-StandBy~!~Active/Standby~!~Enabled~!~Up~!~-~!~-~!~-~!~-|", rows.toString());
		}
		finally
		{
			router.stop(0);
		}
	}
}
