/*
 * Polls each Azure and Intune agent test through EgMainAgent.runTest against one HTTPS server that
 * is started once for the class and serves a temporary copy of the test resources, with file paths
 * named after host, path and query. Each test adds its own arguments to a shared set (tenant,
 * client id, encrypted client password). It then checks the tab-separated values either in the
 * returned EgTest's results or in the RESULT and DD lines the agent printed. The static server and
 * data folder are shared by every test, so a test must not change the files that another test
 * reads.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

/**
 * The Azure and Intune tests against the HTTPS stand-in of Microsoft's login, Graph, ARM and
 * status hosts (port 443, so the build runs as root). The tests get their tokens as the agent
 * does, from GetAccessTokenForAAD in a JVM of their own, started from the install folder's
 * jre/bin/java with lib/eg_agent.jar and lib/Azure/msal4j.jar.
 */
class AzureTestsTest
{
	static HttpsServer cloud;
	static Path data;

	@BeforeAll
	static void start() throws Exception
	{
		// The resources are copied to a temporary folder so the pages written below never touch
		// the source tree.
		data = Files.createTempDirectory("azure");
		TestInstall.copy(Paths.get("src/test/resources/azure"), data);
		// an Intune trusted root profile carrying the stand-in's own CA certificate
		String ca = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("target/tls/ca.crt")));
		// The first page has an @odata.nextLink, so a test passes only if the agent follows it to
		// the second file, which is written at the path and query the link names.
		Files.writeString(data.resolve("graph.microsoft.com/beta/deviceManagement/deviceConfigurations"),
				"{\"value\":[{\"@odata.type\":\"#microsoft.graph.windows81TrustedRootCertificate\",\"displayName\":\"Test CA\","
						+ "\"destinationStore\":\"computerCertStoreRoot\",\"trustedRootCertificate\":\"" + ca + "\"},"
						+ "{\"@odata.type\":\"#microsoft.graph.windows10GeneralConfiguration\",\"displayName\":\"General\"}],"
						+ "\"@odata.nextLink\":\"https://graph.microsoft.com/beta/deviceManagement/deviceConfigurations?$skiptoken=p2\"}");
		Files.writeString(data.resolve("graph.microsoft.com/beta/deviceManagement/deviceConfigurations?$skiptoken=p2"),
				"{\"value\":[{\"@odata.type\":\"#microsoft.graph.androidWorkProfileTrustedRootCertificate\",\"displayName\":\"Work CA\","
						+ "\"trustedRootCertificate\":\"" + ca + "\"}]}");
		// Port 443 is used because the agent calls the real host names on the default HTTPS port.
		cloud = stubs.HttpsStandIn.start(443, new File("target/tls/server.p12"), "changeit", data.toFile());
	}

	@AfterAll
	static void stop()
	{
		cloud.stop(0);
	}

	/**
	 * Base arguments shared by every test; the password is encrypted with EgCrypt, as the agent's
	 * own configuration would hold it.
	 */
	private static EgTest run(String test, String... more) throws Exception
	{
		String[] args = new String[] { test, "-host", "graph.microsoft.com", "-port", "NULL", "-rptName", "azure", "-tenant_id", "tenant1",
				"-client_id", "app1", "-client_password", EgCrypt.encrypt("s3cret") };
		// copyOf pads with nulls, which the arraycopy then fills: 13 base arguments plus 4 extra
		// give a 17-element array, extras last.
		String[] all = java.util.Arrays.copyOf(args, args.length + more.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return EgMainAgent.runTest(all);
	}

	/**
	 * What the agent prints for a poll of the test, its diagnosis included.
	 */
	private static String output(String test, String... more) throws Exception
	{
		return TestInstall.printed(() -> run(test, more));
	}

	/**
	 * The values the agent printed for the row info ("+descriptor", or "++"), tab separated.
	 */
	private static String values(String printed, String info)
	{
		// A RESULT line is split into at most 7 fields so the seventh keeps all of its
		// tab-separated values, e.g. "RESULT\ta\tb\tc\t+Sales\td\t1.0\t2.0" gives "1.0\t2.0" for
		// info "+Sales". The length check skips shorter lines, and fail throws, so its return
		// value is never used.
		for (String line : printed.split("\n"))
		{
			String[] fields = line.split("\t", 7);
			if (fields[0].equals("RESULT") && fields.length == 7 && fields[4].equals(info))
				return fields[6].trim();
		}
		return fail(info + " not in " + printed);
	}

	private static String values(EgTest test, String info)
	{
		// Joins with tabs so both overloads give values in the same form for the same assertions.
		return String.join("\t", TestInstall.values(test, info));
	}

	@Test
	void auditLogActivitiesAreCountedByCategoryAndStatusAcrossPages() throws Exception
	{
		String printed = output("AzrADAuditTest", "-mcount", "6", "-Show_successful_DD", "true");
		// success, failure, timeout, unknown, other, total
		assertEquals("1.0\t1.0\t0.0\t0.0\t-5.0\t2.0", values(printed, "+UserManagement"));
		assertEquals("1.0\t0.0\t0.0\t0.0\t-5.0\t1.0", values(printed, "+GroupManagement"));
		// Summary adds the categories: success 1+1=2, failure 1+0=1, total 2+1=3.
		assertEquals("2.0\t1.0\t0.0\t0.0\t0.0\t3.0", values(printed, "+Summary"));
		// A diagnosis line follows the measure name on the next line, with its fields separated by
		// ~!~.
		assertTrue(printed.contains("+UserManagement\tFailure_count\nDD\t\tfailure~!~12/12/2026 10:02:00~!~Core Directory~!~Update user~!~"), printed);
	}

	@Test
	void groupsOfBothPagesAreTypedAndTheirMembersCounted() throws Exception
	{
		EgTest test = run("AzrADGroupTest", "-mcount", "7");
		assertEquals("1.0\t1.0\t0.0\t3.0\t1.0\t1.0\t0.0", values(test, "+Sales"));
		assertEquals("1.0\t4.0\t1.0\t0.0\t0.0\t0.0\t1.0", values(test, "+Admins"));
	}

	@Test
	void statusPageCellsOfTheChosenRegionsAreRated() throws Exception
	{
		EgTest test = run("AzrInfrstrcStsTest", "-mcount", "4", "-regions", "East US", "-show_dd_for_warning", "true");
		// good, information, warning, critical
		assertEquals("3.0\t0.0\t1.0\t0.0", values(test, "++"));
		// The warning rows are kept under the report name "azure" given in run.
		assertEquals("[Storage~!~East US~!~EAST US~!~Warning Storage in East US is degraded.</br> Next update in 1 hour.</br> ]",
				String.valueOf(((AzrInfrstrcStsTest) test).ddWarningData.get("azure")));
	}

	@Test
	void logAnalyticsTablesAreSummedPerSubscriptionAndResourceGroup() throws Exception
	{
		// size in MB, entries, billable
		assertEquals("3.0\t1500.0\t1.0", values(run("AzrLogAnltcTest", "-mcount", "3"), "+sub1:rg1"));
	}

	@Test
	void resourceProvidersOfBothPagesAreCountedByState() throws Exception
	{
		// total, registered, not registered, registering, unregistered, unregistering
		assertEquals("5.0\t2.0\t1.0\t1.0\t1.0\t0.0", values(run("AzrProviderTest", "-mcount", "6"), "++"));
	}

	@Test
	void androidEnrollmentProfilesWithATokenAreRated() throws Exception
	{
		EgTest test = run("AzrIntAndroidTest", "-mcount", "5");
		// The second value is matched by pattern only, so the assertion does not hinge on its
		// exact number.
		assertTrue(values(test, "+Kiosks").matches("0\\.0\t\\d+\\.0\t0\\.0\t0\\.0\t12\\.0"), values(test, "+Kiosks"));
		assertEquals("4.0\t0.0\t1.0\t0.0\t4.0", values(test, "+Staff"));
		// A profile with no token gets no row at all.
		assertNull(test.results.get("+Unused"));
	}

	@Test
	void expiredApplePushCertificateIsDiagnosed() throws Exception
	{
		String printed = output("AzrIntApCertTest", "-mcount", "2");
		assertEquals("4.0\t0.0", values(printed, "++"));
		assertTrue(printed.contains("certStatus\nDD\t\tmdm@contoso.com~!~4F2A~!~2019-06-01T00:00:00Z\n"), printed);
	}

	@Test
	void appleEnrollmentTokensOfBothPagesAreRated() throws Exception
	{
		String printed = output("AzrIntApEnrolTest", "-mcount", "5");
		assertTrue(values(printed, "+DEP-1").matches("0\\.0\t\\d+\\.0\t1\\.0\t40\\.0\t0\\.0"), printed);
		assertEquals("4.0\t0.0\t2.0\t7.0\t3.0", values(printed, "+School"));
		assertTrue(printed.contains("+School\ttokenStatus\nDD\t\tasm@contoso.com~!~2026-12-01T00:00:00Z~!~2026-11-01T00:00:00Z\n"), printed);
	}

	@Test
	void vppTokensAreRatedByExpiryStateSyncAndAccount() throws Exception
	{
		String printed = output("AzrIntApVPPTest", "-mcount", "5");
		assertTrue(values(printed, "+vpp1").matches("0\\.0\t\\d+\\.0\t1\\.0\t2\\.0\t0\\.0"), printed);
		assertEquals("4.0\t0.0\t4.0\t3.0\t1.0", values(printed, "+vpp2"));
		assertTrue(printed.contains("+vpp2\ttokenStatus\nDD\t\tContoso School~!~edu@contoso.com~!~2020-01-01T00:00:00Z~!~2019-11-01T00:00:00Z\n"), printed);
	}

	@Test
	void trustedRootProfileInPemIsReadFromItsCertificate() throws Exception
	{
		String printed = output("AzrIntCertTest", "-mcount", "2");
		// the stand-in's CA is valid for ten years
		assertTrue(values(printed, "+Test CA").matches("0\\.0\t36\\d\\d\\.0"), printed);
		assertTrue(printed.contains("certStatus\nDD\t\tcomputerCertStoreRoot~!~"), printed);
		// the profile of the second page
		assertTrue(values(printed, "+Work CA").matches("0\\.0\t36\\d\\d\\.0"), printed);
	}

	@Test
	void theTokenAndTheMeasuresComeThroughAProxyThatAsksForItsLogin() throws Exception
	{
		// The proxy listens on a free port and answers 407 to anything but a CONNECT carrying
		// Basic "puser:ppass". A value here therefore shows that both the token request and the
		// measure requests sent the proxy login through the tunnel.
		try (java.net.ServerSocket proxy = stubs.ProxyStandIn.start(0, "puser:ppass"))
		{
			EgTest test = run("AzrIntConnTest", "-mcount", "1", "-rptName", "proxied", "-proxyHost", "127.0.0.1", "-proxyPort",
					String.valueOf(proxy.getLocalPort()), "-proxyUsername", "puser", "-proxyPassword", "ppass");
			assertEquals("1.0", values(test, "+NDES-1"));
		}
	}

	@Test
	void ndesConnectorsAreRatedByState() throws Exception
	{
		String printed = output("AzrIntConnTest", "-mcount", "1");
		assertEquals("1.0", values(printed, "+NDES-1"));
		assertEquals("2.0", values(printed, "+NDES-2"));
		assertTrue(printed.contains("+NDES-2\tstatus\nDD\t\t2026-10-01T10:00:00Z~!~6.1\n"), printed);
	}

	@Test
	void adminCenterPageIsReachable() throws Exception
	{
		EgTest test = run("AzrIntAdmCtrTest", "-url", "https://status.azure.com/en-us/status");
		// The middle value varies from run to run, so only its form is checked.
		assertTrue(values(test, "++").matches("100\\.0\t[\\d.]+\t200\\.0"), values(test, "++"));
	}

	@Test
	void aWrongClientSecretGetsNoTokenAndNoMeasures() throws Exception
	{
		// The arguments are built here because run always encrypts the right password; "other" is
		// passed as it stands.
		EgTest test = EgMainAgent.runTest(new String[] { "AzrIntConnTest", "-host", "graph.microsoft.com", "-port", "NULL", "-rptName",
				"wrong", "-tenant_id", "tenant1", "-client_id", "app1", "-client_password", "other", "-mcount", "1" });
		assertTrue(test.results.isEmpty(), test.results.toString());
		// The token endpoint's refusal reaches the agent's error log, not the results.
		assertTrue(Files.readString(TestInstall.dir().resolve("agent/logs/error_log")).contains("The client id or secret is not valid."));
	}
}
