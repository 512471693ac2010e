package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * The NetScaler tests against the NITRO stand-in, serving src/test/resources/nitro.
 */
class NetScalerTestsTest
{
	@TempDir
	Path appliance;

	/**
	 * Only these four NITRO files are served. Tests that need another one, such as
	 * stat/cache.json, write it into the same folder.
	 */
	private HttpServer start() throws Exception
	{
		Files.createDirectories(appliance.resolve("stat"));
		Files.createDirectories(appliance.resolve("config"));
		for (String f : new String[] { "stat/systemcpu.json", "config/nsconfig.json", "config/nshardware.json", "config/nsversion.json" })
			Files.copy(Paths.get("src/test/resources/nitro", f), appliance.resolve(f));
		return stubs.NitroStandIn.start(0, "nsroot", "nspw", appliance.toFile());
	}

	private static String[] args(HttpServer nitro)
	{
		return new String[] { "-host", "127.0.0.1:" + nitro.getAddress().getPort(), "-port", "80", "-NetScaler_username", "nsroot",
				"-NetScaler_password", "nspw" };
	}

	/**
	 * Returns the Total_availability diagnosis rows for the "++" descriptor of the test's most
	 * recent poll.
	 */
	private static String diagnosis(CtxNsConnectTest test)
	{
		final StringBuilder rows = new StringBuilder();
		new CtxNsConnectTest_DD("CtxNsConnectTest")
		{
			public void addLine(String line)
			{
				rows.append(line);
			}
		}.Total_availability_dd("CtxNsConnectTest", "Total_availability", "", "", "", "", "++", "", "", null, test);
		return rows.toString();
	}

	@Test
	void applianceDetailsAreDiagnosedUntilALoginFails() throws Exception
	{
		HttpServer nitro = start();
		CtxNsConnectTest test = new CtxNsConnectTest(args(nitro));
		test.executeTest();
		String[] values = ((EgResultSet) test.results.get("++")).values;
		assertEquals("100.0", values[0]);
		assertEquals("100.0", values[4]);
		assertTrue(diagnosis(test).startsWith("NS13.0: Build 85.15.nc~#~10.0.0.5~#~255.255.255.0~#~"), diagnosis(test));
		nitro.stop(0);
		test.executeTest();
		assertEquals("0.0", ((EgResultSet) test.results.get("++")).values[2]);
		assertEquals("", diagnosis(test));
	}

	@Test
	void cacheCountersBecomeIntervalDifferencesAndRatios() throws Exception
	{
		HttpServer nitro = start();
		try
		{
			Path cache = appliance.resolve("stat/cache.json");
			Files.writeString(cache, "{\"errorcode\":0,\"cache\":{\"cachetothits\":\"1000\",\"cachetotrequests\":\"1200\",\"cachetotmisses\":\"200\"}}");
			CtxNsIntCacheTest test = new CtxNsIntCacheTest(args(nitro));
			test.executeTest();
			// Between the two snapshots, hits rise by 150, misses by 50 and requests by 200. These
			// differences are the first three values.
			Files.writeString(cache, "{\"errorcode\":0,\"cache\":{\"cachetothits\":\"1150\",\"cachetotrequests\":\"1400\",\"cachetotmisses\":\"250\"}}");
			Thread.sleep(1000);
			test.executeTest();
			String[] values = ((EgResultSet) test.results.get("++")).values;
			assertEquals("150.0", values[0]);
			assertEquals("50.0", values[1]);
			assertEquals("200.0", values[2]);
		}
		finally
		{
			nitro.stop(0);
		}
	}
}
