package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsServer;

/**
 * CtxCloudHelper's main against the HTTPS stand-in of the Citrix Cloud hosts (port 443, named by
 * the build's hosts file).
 */
class CtxCloudHelperTest
{
	@TempDir
	Path dir;

	private String main(String customer, String secret) throws Exception
	{
		Path csv = dir.resolve("secureclient.csv");
		Files.writeString(csv, "ID,Secret\n" + customer + ",c1," + secret + "\n");
		HttpsServer cloud = stubs.HttpsStandIn.start(443, new File("target/tls/server.p12"), "changeit", new File("src/test/resources/citrixcloud"));
		try
		{
			return TestInstall.printed(() -> CtxCloudHelper.main(new String[] { customer, csv.toString(), "api-us.cloud.com", "false", "none", "none", "false" }));
		}
		finally
		{
			cloud.stop(0);
		}
	}

	/**
	 * Returns the trimmed rest of the first printed line that begins with start, and fails the
	 * test if no line does. Because the first match wins, a prefix must not also begin an earlier
	 * line.
	 */
	private static String line(String printed, String start)
	{
		for (String line : printed.split("\n"))
			if (line.startsWith(start))
				return line.substring(start.length()).trim();
		return fail(start + " not in " + printed);
	}

	@Test
	void servicesConnectorsAndLicencesOfTheCustomerAreListed() throws Exception
	{
		String printed = main("cust1", "ctx-secret");
		assertEquals("\"ctx-token\"", line(printed, "Access Token"));
		String services = line(printed, "Subscribed Services");
		assertTrue(services.contains("Virtual Apps and Desktops=[Virtual Apps and Desktops, Production, Paid, 100, 200]"), services);
		assertTrue(services.contains("Gateway=[Gateway, Trial, Trial, 0, 20]"), services);
		assertFalse(services.contains("Workspace Environment Management"), services);
		assertEquals("us.citrixworkspacesapi.net", line(printed, "Provider Location"));
		assertEquals("{rl1=Main Office}", line(printed, "Resource Location"));
		assertTrue(line(printed, "Open Tickets").startsWith("[[78001, Open, Connector offline, admin@contoso.com, 1796115600000, 1796202000000,"), printed);
		String connectors = line(printed, "Edge Servers");
		assertTrue(connectors.contains("Main Office:cc1.contoso.local=[e1, cc1.contoso.local, Main Office, 14.1, 14.2, Upgrading, false, false, Windows, Connected, Warning, [[EdgeServer, a1, Time skew, Warning, The clock is 4 minutes off, -, false, 1797062400000]]]"), connectors);
		assertTrue(connectors.contains("Main Office:cc2.contoso.local=[e2, cc2.contoso.local, Main Office, 14.2, 14.2, Current, false, false, Windows, Connected, Good, []]"), connectors);
		// total, available, remaining, user used and released, device used and released, days to expiry, expiring, product
		assertEquals("[80, 100, 20, 60, 5, 20, 1, 45, 100, Virtual Apps and Desktops]", line(printed, "Cloud License Usage"));
		// In the usage row above, the remaining 20 is the available 100 less the total 80.
		assertEquals("[42, 42.0, 75, 75.0, 10, 10.0, 18, 18.0, Virtual Apps and Desktops, 2026-12-12T00:00:00Z]", line(printed, "Cloud Active License Usage"));
		assertEquals("[[u1, Alice, contoso, 1767600000000, 1782838800000]]", line(printed, "Cloud User Licenses"));
		// Per-connector rows are keyed as resource location name, a colon, then the connector's
		// FQDN.
		assertTrue(line(printed, "CPU Usage").contains("Main Office:cc1.contoso.local={Summary=12.5}"), printed);
		// total, used and available GB, used %
		assertTrue(line(printed, "Memory Usage").contains("Main Office:cc2.contoso.local=[16.0, 12.0, 4.0, 75.0]"), printed);
		assertTrue(line(printed, "Network Usage").contains("={eth0=10.0}"), printed);
		// Disk follows the memory layout: 75 of 100 GB used leaves 25 free, which is 75%. Memory's
		// 12 of 16 GB is likewise 75%.
		assertTrue(line(printed, "Disk Usage").contains("={C:=[100.0, 75.0, 25.0, 75.0]}"), printed);
	}

	@Test
	void aWrongSecretGetsNoTokenAndStops() throws Exception
	{
		String printed = main("cust2", "wrong");
		// With a refused secret the token prints as null and main stops before listing anything
		// else.
		assertEquals("null", line(printed, "Access Token"));
		assertFalse(printed.contains("Subscribed Services"), printed);
	}
}
