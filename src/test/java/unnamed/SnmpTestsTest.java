package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The SNMP tests against Debian's snmpd serving the devices' tables from devices.walk.
 */
class SnmpTestsTest
{
	@TempDir
	static Path dir;
	static Path walk;
	static String port;

	@BeforeAll
	static void startAgent() throws Exception
	{
		// Binding port 0 finds a free UDP port; the socket is closed at once so snmpd can take it.
		try (DatagramSocket free = new DatagramSocket(0))
		{
			port = String.valueOf(free.getLocalPort());
		}
		walk = dir.resolve("devices.walk");
		// A copy, so the rate test can rewrite counters without touching the resource file.
		Files.copy(Paths.get("src/test/resources/devices.walk"), walk);
		Process start = new ProcessBuilder("stubs/snmp/start.sh", port, walk.toString(), dir.toString()).start();
		// Output is drained before waitFor, so the script cannot block on a full pipe.
		start.getInputStream().readAllBytes();
		assertEquals(0, start.waitFor());
	}

	@AfterAll
	static void stopAgent() throws Exception
	{
		// Matching the command line by this class's snmpd.conf path stops only the agent it
		// started.
		new ProcessBuilder("pkill", "-f", dir.resolve("snmpd.conf").toString()).start().waitFor();
	}

	private static EgTest run(String test, String version) throws Exception
	{
		return EgMainAgent.runTest(new String[] { test, "-host", "127.0.0.1", "-port", "NULL", "-snmpPort", port,
				"-snmpversion", version, "-snmpCommunity", "public" });
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"JnxBufferTest|FPC: EX4200 @ 0/*/*|37.0|v1",
			"JnxFirewallTest|edge-filter|5000.0 10.0|v2c",
			"JnxMemUsageTest|Routing Engine 0|2048.0|v1",
			"JnxNATRuleTest|rule-a|11.0 22.0|v2c",
			"JnxNATSourceTest|pool-a|4.0 5.0|v2c",
			"JnxNATStatsTest|pool-a|3.0 4.0 5.0|v2c",
			"JexCpuUsageTest|FPC: EX4200 @ 0/*/*|17.0|v1",
			"JexMemoryTest|Routing Engine 0|2048.0 12.0 200.0|v1",
			"JexRedundentTest|Routing Engine 0|2.0|v1",
			"JexTempTest|FPC: EX4200 @ 0/*/*|41.0|v1",
			"JexUptimeTest|FPC: EX4200 @ 0/*/*|60.0|v1",
			"IBMIMMFanTest|Fan 1|100.0 75.0|v1",
			"IBMIMMHardDiskTest|Drive 0|0.0|v1",
			"IBMIMMMemoryTest|DIMM 1|100.0 16.0|v1",
			"IBMIMMPowerTest|Power Supply 1|1.0|v1",
			"IBMIMMProcessorTest|CPU 1|100.0|v1",
			"IBMIMMTempTest|Ambient Temp|24.0 100.0|v1",
			"HwPowerSupplyTest|chasis1_PS2_PS 2 Status|0.0 1.0 7500.0|v1",
			"HwProcessorTest|chasis1_Processor1_Intel Xeon|0.0 2.0 2400.0|v1" })
	void eachTestReportsItsTableRows(String test, String descriptor, String values, String version) throws Exception
	{
		// Counter64 columns need v2c
		EgTest result = run(test, version);
		// Expected values are space-separated; the test name labels a failure.
		assertArrayEquals(values.split(" "), ((EgResultSet) result.results.get("+" + descriptor)).values, test);
	}

	@Test
	void rowsThatFailTheTestsFiltersAreLeftOut() throws Exception
	{
		// the routing engine's temperature and uptime are 0
		assertEquals(1, run("JexTempTest", "v2c").results.size());
		assertEquals(1, run("JexUptimeTest", "v2c").results.size());
	}

	@Test
	void diagnosisListsTheDetailColumnsOfTheRow() throws Exception
	{
		final StringBuilder rows = new StringBuilder();
		new IBMIMMMemoryTest_DD("IBMIMMMemoryTest")
		{
			public void addLine(String line)
			{
				// Each diagnosis line ends with '|'; its fields are joined by ~#~.
				rows.append(line).append('|');
			}
		}.Status_dd("IBMIMMMemoryTest", "Status", "127.0.0.1", "127.0.0.1", "NULL", "", "+DIMM 1", "", "", null, run("IBMIMMMemoryTest", "v2c"));
		new IBMIMMPowerTest_DD("IBMIMMPowerTest")
		{
			public void addLine(String line)
			{
				rows.append(line).append('|');
			}
		}.Status_dd("IBMIMMPowerTest", "Status", "127.0.0.1", "127.0.0.1", "NULL", "", "+Power Supply 1", "", "", null, run("IBMIMMPowerTest", "v2c"));
		assertEquals("DDR4~#~Samsung~#~M393A2K40~#~1234|IBM~#~94Y8071~#~K1234|", rows.toString());
	}

	@Test
	void dnsZoneCountersBecomeRatesFromTheSecondPoll() throws Exception
	{
		EgTest test = new IbDNSZoneTest(new String[] { "-host", "127.0.0.1", "-port", "NULL", "-snmpPort", port,
				"-snmpVersion", "v2c", "-snmpCommunity", "public" });
		test.executeTest();
		// The first poll has no earlier counters to subtract from, so it gives no row or -5.0.
		assertTrue(test.results.isEmpty() || ((EgResultSet) test.results.get("+example.com")).values[0].equals("-5.0"));
		String grown = Files.readString(walk).replace("counter64 200", "counter64 260").replace("counter64 300", "counter64 420");
		// Over a second passes between the polls, so timeSinceLastTest is at least 1.
		Thread.sleep(1100);
		Files.writeString(walk, grown);
		test.executeTest();
		String[] rates = ((EgResultSet) test.results.get("+example.com")).values;
		double seconds = Math.max(1, test.timeSinceLastTest);
		// The counters rose by 260 - 200 = 60 and 420 - 300 = 120; rates are these over the
		// seconds between polls.
		assertEquals(60 / seconds, Double.parseDouble(rates[1]), 0.001);
		assertEquals(120 / seconds, Double.parseDouble(rates[2]), 0.001);
		assertEquals(0.0, Double.parseDouble(rates[0]), 0.001);
	}
}
