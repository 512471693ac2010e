package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The Office 365, Exchange Online and AirWatch tests, whose PowerShell scripts the powershell.exe
 * stand-in of stubs/bin answers from the data under EG_STUB_DATA.
 */
class PowerShellTestsTest
{
	@Test
	void failedLoginsAreCountedWithAndWithoutSignedScripts() throws Exception
	{
		TestInstall.dir();
		TestInstall.stubData("powershell/O365InitialDomain.ps1.txt", "contoso.onmicrosoft.com\n");
		// The lines are name~value pairs. A #dd line is a diagnosis entry and the Last Read Date
		// line is not a measure, so only two values result.
		TestInstall.stubData("powershell/O365Failedlogs.ps1.txt", "UserLoggedIn~12\nUserLoginFailed~3\n#ddLoginFailed bob@contoso.com~10.0.0.9\n"
				+ "Last Read Date~2026-12-01\n");
		String[] args = { "O365FailedLoginTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "o365", "-mcount", "2",
				"-O365_User_Name", "admin@contoso.com", "-O365_Password", EgCrypt.encrypt("pw") };
		assertArrayEquals(new String[] { "12.0", "3.0" }, TestInstall.values(EgMainAgent.runTest(args), "++"));
		// The flag is static and shared by every test, so each test that sets it clears it again
		// in finally.
		EgMainAgent.isPSSignedScriptEnabled = true;
		try
		{
			assertArrayEquals(new String[] { "12.0", "3.0" }, TestInstall.values(EgMainAgent.runTest(args), "++"));
		}
		finally
		{
			EgMainAgent.isPSSignedScriptEnabled = false;
		}
	}

	@Test
	void transportRulesAndTheirSummaryAreReported() throws Exception
	{
		TestInstall.stubData("powershell/O365InitialDomain.ps1.txt", "contoso.onmicrosoft.com\n");
		TestInstall.stubData("powershell/EXOMailProtectionCSV.ps1.txt", "");
		// Each record ends with <!>. The #Measure row gives the rule's five values under "+Block
		// EXE", and the #Summary row fills "+Summary".
		TestInstall.stubData("powershell/EXORuleDetails.ps1.txt", "#Measure~Block EXE~4~1~0~2~7<!>\n"
				+ "DDIndound#~#Block EXE#~#mail from a@b.com<!>\n#Summary~1~4~1~0~2<!>\n");
		EgTest test = EgMainAgent.runTest(new String[] { "EXOTranRuleTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "exo",
				"-mcount", "5", "-O365_User_Name", "admin@contoso.com", "-O365_Password", EgCrypt.encrypt("pw") });
		assertArrayEquals(new String[] { "4.0", "1.0", "0.0", "2.0", "7.0" }, TestInstall.values(test, "+Block EXE"));
		assertArrayEquals(new String[] { "1.0", "4.0", "1.0", "0.0", "2.0" }, TestInstall.values(test, "+Summary"));
	}

	@Test
	void apnsCertificatesReportTheDaysToExpiry() throws Exception
	{
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The extra hour keeps the whole-day count at 30, rather than 29, while the test runs. The
		// expired date below is likewise 10 days and an hour back, which gives -10.
		String expires = utc.format(new Date(System.currentTimeMillis() + 30L * 86400000 + 3600000));
		String expired = utc.format(new Date(System.currentTimeMillis() - 10L * 86400000 - 3600000));
		// Fields are split on ~. cert-2 has an empty description between two adjacent separators.
		TestInstall.stubData("powershell/AirWatchAPNsCerts.ps1.txt", "DD~cert-1~APNs~Apple push~Active~Global~Apple CA~2025-01-01T00:00:00Z~"
				+ expires + "~AB12~570\nDD~cert-2~Old APNs~~Active~Global~Apple CA~2024-01-01T00:00:00Z~" + expired + "~CD34~570\n");
		EgMainAgent.isPSSignedScriptEnabled = true;
		try
		{
			EgTest test = EgMainAgent.runTest(new String[] { "AirWatchAPICertTest", "-host", "127.0.0.1", "-port", "NULL", "-rptName", "aw",
					"-mcount", "1", "-User_Name", "admin", "-Password", EgCrypt.encrypt("pw"), "-Tenant_API_Key", "KEY1" });
			assertArrayEquals(new String[] { "30.0" }, TestInstall.values(test, "+cert-1"));
			// an empty description keeps the fields in place, and an expired certificate counts down
			assertArrayEquals(new String[] { "-10.0" }, TestInstall.values(test, "+cert-2"));
		}
		finally
		{
			EgMainAgent.isPSSignedScriptEnabled = false;
		}
	}
}
