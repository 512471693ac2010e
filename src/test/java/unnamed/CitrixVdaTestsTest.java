package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Citrix VDA tests on the stand-in of a Windows host's commands (stubs/bin/winhost), with
 * the data of src/test/resources/winhost.
 */
class CitrixVdaTestsTest
{
	private Path data;

	@BeforeEach
	void host() throws Exception
	{
		Path lib = TestInstall.dir().resolve("lib");
		Files.createDirectories(lib);
		for (String exe : new String[] { "TSClientUserNames.exe", "RunCmdInSession.exe" })
		{
			// createSymbolicLink fails on an existing file, hence the delete first.
			Files.deleteIfExists(lib.resolve(exe));
			// Both names point at the same script; an absolute target keeps the link from
			// resolving against lib.
			Files.createSymbolicLink(lib.resolve(exe), Paths.get("stubs/bin/winhost").toAbsolutePath());
		}
		// EG_STUB_DATA must be set, or the path cannot be built.
		data = Paths.get(System.getenv("EG_STUB_DATA"), "winhost");
		Files.createDirectories(data);
		// Cleared so each test sees only the commands it caused.
		Files.deleteIfExists(data.resolve("calls.log"));
		try (Stream<Path> files = Files.list(Paths.get("src/test/resources/winhost")))
		{
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, data.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private String calls() throws Exception
	{
		// No log means no command ran.
		return Files.exists(data.resolve("calls.log")) ? Files.readString(data.resolve("calls.log")) : "";
	}

	private static String values(EgTest test)
	{
		return String.join(" ", TestInstall.values(test, "++"));
	}

	@Test
	void vdaRegistrationCatalogAndFlagsAreRead() throws Exception
	{
		EgTest test = EgMainAgent.runTest(new String[] { "CtxXcXAInfoTest", "-host", "127.0.0.1", "-port", "NULL", "-mcount", "9" });
		// master image, provisioned, virtual, assigned, changes persist, image out of date, licensed, HA mode, registered
		assertEquals("0.0 1.0 1.0 1.0 0.0 0.0 1.0 0.0 2.0", values(test));
		assertEquals("[Shared, SiteA, Group1, Catalog1, ddc1.contoso.local, -, lic1.contoso.local, -, -, -, -, -, -, -]",
				((CtxXcXAInfoTest) test).ddList.toString());
		assertFalse(calls().contains("shutdown"));
	}

	@Test
	void anUnregisteredVdaIsRestartedWhenThatIsAllowed() throws Exception
	{
		Files.writeString(data.resolve("CtxXcXAInfo.vbs.txt"), "VDA.IsRegistered=0\n");
		EgTest test = EgMainAgent.runTest(new String[] { "CtxXcXAInfoTest", "-host", "127.0.0.1", "-port", "NULL", "-mcount", "9",
				"-Automated_action_enabled", "true", "-Restart_machine_when_unregistered", "true", "-Automated_action_duration_mins", "0" });
		assertTrue(values(test).endsWith(" 1.0"), values(test));
		assertTrue(calls().contains("shutdown /r /f /c Machine is in Unregistered state"), calls());
	}

	@Test
	void servicesAreRestartedTwiceBeforeTheMachine() throws Exception
	{
		Files.writeString(data.resolve("CtxXcXAInfo.vbs.txt"), "VDA.IsRegistered=0\n");
		EgTest test = EgMainAgent.runTest(new String[] { "CtxXcXAInfoTest", "-host", "127.0.0.1", "-port", "NULL", "-mcount", "9",
				"-Automated_action_enabled", "true", "-Restart_citrix_services_when_unregistered", "true",
				"-Restart_machine_when_unregistered", "true", "-Automated_action_duration_mins", "0" });
		// runTest made poll 1; polls 2 and 3 restart the services, and no shutdown may come before
		// the third.
		for (int poll = 2; poll <= 3; poll++)
		{
			Thread.sleep(300);
			// The action runs on a thread of its own, so its end is awaited before the log is
			// checked.
			while (CtxXcXAInfoThreadTest.isRunning)
				Thread.sleep(100);
			assertFalse(calls().contains("shutdown"), calls());
			test.executeTest();
		}
		assertTrue(calls().contains("shutdown /r /f /c Machine is in Unregistered state"), calls());
	}

	@Test
	void sessionsAreCountedByStateAndDisconnectedOnesLoggedOff() throws Exception
	{
		String[] args = { "CtxXcXASessionTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "vda1", "-mcount", "12", "-egMeasPeriod", "10",
				"-autmtd_actn_enbld_ctxssn", "true", "-Disconnected_sessions_action_enabled", "true",
				"-Disconnected_session_time_limit_in_minutes", "30", "-Disconnected_session_action", "Logoff", "-Report_by_upn", "true" };
		final EgTest[] test = new EgTest[1];
		String printed = TestInstall.printed(() -> test[0] = EgMainAgent.runTest(args));
		// Stops the test's background work before the checks.
		test[0].stopTest();
		// active, idle, connected, queued, disconnected, listening, shadowed, down, initializing,
		// desktop, mobile, automation completed
		assertEquals("2.0 0.0 0.0 0.0 1.0 1.0 0.0 1.0 0.0 1.0 1.0 4.0", values(test[0]));
		// Only the session disconnected beyond 30 minutes is logged off.
		assertTrue(calls().contains("logoff.exe /V 4"), calls());
		assertFalse(calls().contains("logoff.exe /V 2"), calls());
		assertTrue(printed.contains("DD\t\tasmith~#~ica-cgp#1~#~3~#~Active~#~5~#~12/12/2026 9:10 AM~#~phone22~#~10.0.0.22~#~ios~#~22.1~#~iPhone~#~Mobile~#~"), printed);
		assertTrue(printed.contains("Down_sessions\nDD\t\t-~#~-~#~7~#~down~#~"), printed);
		assertTrue(printed.contains("Automation_Status\nDD\t\t") && printed.contains("~!~Logging off session ID 4~!~"), printed);
	}

	@Test
	void usersAreReportedWithTheirDomainWhenAskedFor() throws Exception
	{
		String printed = TestInstall.printed(() -> EgMainAgent.runTest(new String[] { "CtxXcXASessionTest", "-host", "127.0.0.1", "-port", "NULL",
				"-mcount", "9", "-Report_by_domain_name", "true" }));
		assertTrue(printed.contains("DD\t\tcontoso\\jdoe~#~ica-cgp#0~#~"), printed);
	}

	@Test
	void noSessionOutputReportsUnknownCounts() throws Exception
	{
		Files.delete(data.resolve("query-session.txt"));
		EgTest test = EgMainAgent.runTest(new String[] { "CtxXcXASessionTest", "-host", "127.0.0.1", "-port", "NULL", "-mcount", "9" });
		// Without the session output every one of the nine measures is -5.0.
		assertEquals("-5.0 -5.0 -5.0 -5.0 -5.0 -5.0 -5.0 -5.0 -5.0", values(test));
	}

	@Test
	void teamsOptimizationAndWebRtcSessionsAreFound() throws Exception
	{
		EgTest test = EgMainAgent.runTest(new String[] { "CtxXcXATeamsTest", "-host", "127.0.0.1", "-port", "NULL", "-mcount", "4" });
		// installed, media engine, optimized, active WebRTC sessions
		assertEquals("1.0 1.0 1.0 1.0", values(test));
		assertTrue(calls().contains("REG QUERY HKCU\\SOFTWARE\\Citrix\\HDXMediaStream /v MSTeamsRedirSupport"), calls());
	}

	@Test
	void testerReportsApplicationsForTheHostAndItsSite() throws Exception
	{
		// join waits until the tester's polls are done.
		String printed = TestInstall.printed(() -> EgMainAgent.runTester(new String[] { "CtxXcXDAppTester", "-host", "127.0.0.1", "-port", "80",
				"-rptName", "vda1", "-egMeasHost", "agent1", "-egMeasPeriod", "1", "-polls", "1" }).join());
		// processes and users per application, each with its state
		assertTrue(printed.matches("(?s).*RESULT\tCtxXcXDAppTest\tvda1\t80\t127.0.0.1\t\\+winword.exe\tagent1\t[^\t]+\t2.0\tgood\t2.0\tgood\n.*"), printed);
		assertTrue(printed.matches("(?s).*RESULT\tCtxXcXDSAppTest\tSiteA\t80\t127.0.0.1\t\\+ddc1.contoso.local:excel.exe\tSiteA\t[^\t]+\t1.0\tgood\t1.0\tgood\n.*"), printed);
	}

	@Test
	void geoEnabledSessionsAreLocatedFromTheNetScalersConnections() throws Exception
	{
		// Maps a user's session and client to a server and address, whose place the geo file
		// gives.
		TestInstall.write("agent/config/eg_netscaler.ini", "[jdoe@CONTOSO#c1]\nvs1@203.0.113.5=Word\n");
		TestInstall.write("agent/config/vda1_geo.xml", "<locations><location ip=\"203.0.113.5\" continent=\"Europe\" region=\"Bavaria\""
				+ " city=\"Munich\" isp=\"ExampleNet\" latitude=\"48.1\" longitude=\"11.6\"/></locations>");
		// A static flag, reset in finally so that no other test sees it set.
		EgMainAgent.isCitrixGeoEnabled = true;
		try
		{
			String printed = TestInstall.printed(() -> EgMainAgent.runTest(new String[] { "CtxXcXASessionTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "vda1", "-mcount", "9" }));
			assertTrue(printed.contains("~#~c1~#~Word~#~vs1~#~203.0.113.5~#~Europe~#~Bavaria~#~Munich~#~ExampleNet~#~48.1~#~11.6~#~"), printed);
			// the sessions differ from those seen before: the NetScaler information is asked for again
			for (int i = 0; i < 50 && CtxNsInfoXADownload.calls == 0; i++)
				Thread.sleep(100);
			assertEquals(1, CtxNsInfoXADownload.calls);
		}
		finally
		{
			EgMainAgent.isCitrixGeoEnabled = false;
		}
	}
}
