package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import stubs.BtmCollectorStandIn;

class BusinessTransTestTest
{
	private static void request(int port, String path) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Statuses of 400 and up are read from the error stream, as getInputStream throws for
		// them.
		try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream())
		{
			// Reading the whole body makes the request complete before the next one starts.
			in.readAllBytes();
		}
	}

	@Test
	void transactionsArePulledFromTheCollectorByPattern() throws Exception
	{
		// Port 0 lets both ports be chosen free.
		BtmCollectorStandIn application = new BtmCollectorStandIn(0, 0);
		try
		{
			int port = application.appPort();
			request(port, "/shop/cart");
			request(port, "/shop/pay?sleep=400");
			request(port, "/shop/order?status=500");
			// The inner call is counted too: five requests and the inner one make the six
			// transactions below.
			request(port, "/api/v1?call=" + java.net.URLEncoder.encode("http://127.0.0.1:" + port + "/api/inner", "UTF-8"));
			request(port, "/api/report?sleep=700");
			BusinessTransTestBase test = (BusinessTransTestBase) EgMainAgent.runTest(new String[] { "BusinessTransTest", "-host", "127.0.0.1",
					"-port", "8080", "-BTM_Port", String.valueOf(application.btmPort()), "-mcount", "32", "-egMeasPeriod", "60",
					"-Slow_URL_Threshold", "300", "-Stalled_URL_Threshold", "600" });
			String[] summary = TestInstall.values(test, "+Summary");
			assertEquals("6.0", summary[0]);  // all transactions
			assertEquals("1.0", summary[2]);  // slow
			assertEquals("1.0", summary[4]);  // stalled
			assertEquals("1.0", summary[6]);  // error
			// 6 transactions in a 60 s period give 6 per minute.
			assertEquals("6.0", summary[26]); // per minute, in a 60 s period
			String[] shop = TestInstall.values(test, "+/shop/*");
			assertEquals("3.0", shop[0]);
			// One of the three /shop requests is neither slow nor in error: 1 / 3 = 33.3333 %.
			assertEquals("33.3333", shop[19]); // healthy %
			assertEquals("1.0", TestInstall.values(test, "+/api/*")[4]);

			ArrayList slow = (ArrayList) test.getSlowURLDetails("/shop/*").get(0);
			assertEquals("/shop/pay", slow.get(6));
			assertEquals("sleep=400", slow.get(14));
			assertEquals("200", slow.get(27));
			assertEquals("500", ((ArrayList) test.getErrorURLDetails("/shop/*").get(0)).get(27));
			assertEquals("/api/report", ((ArrayList) test.getStalledURLDetails("/api/*").get(0)).get(6));
			// the call the /api/v1 request made, from its call tree
			String calls = test.getExternalCallDetails("/api/*").toString();
			assertTrue(calls.contains("HTTP#=#0.0#=#") && calls.contains("/api/inner#=#GET"), calls);
			// the next poll: the thresholds were sent with the first pull only
			request(port, "/shop/pay?sleep=400");
			request(port, "/api/report?sleep=700");
			test.executeTest();
			summary = TestInstall.values(test, "+Summary");
			assertEquals("1.0", summary[2]);
			assertEquals("1.0", summary[4]);
		}
		finally
		{
			application.stop();
		}
	}

	@Test
	void databaseUrlsAreReportedWithoutTheirPasswords() throws Exception
	{
		BusinessTransTestBase test = new BusinessTransTest(new String[] { "-host", "127.0.0.1", "-port", "8080" });
		// The password value is masked and its key comes back lower case.
		assertEquals("jdbc:oracle:thin:@db1;password=$$$$;user=u", test.DataBaseInfo("jdbc:oracle:thin:@db1;PASSWORD=secret;user=u").get("SERVERNAME"));
		// a named instance in the place of the port is reported with the server
		Hashtable named = test.DataBaseInfo("jdbc:sqlserver://db2:inst1/x");
		assertEquals("db2\\inst1", named.get("SERVERNAME"));
		assertEquals("-", named.get("PORTNUMBER"));
	}
}
