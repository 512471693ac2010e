package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class ImpProcConfTest_cfTest
{
	@TempDir
	Path pages;

	@Test
	void processStateLabelsBecomeStringMeasures() throws Exception
	{
		Files.writeString(pages.resolve("index"), "{\"process_state_info\": \"Process ID: 77\\nRead: 4096\\nWrite: 512\\n"
				+ "Read I/O: 12 MB\\nHierarchy: cpu\\nProcess Priority: 20\\n\"}");
		HttpServer daemon = stubs.FileHttpServer.start(0, pages.toFile());
		try
		{
			String port = String.valueOf(daemon.getAddress().getPort());
			EgTest test = EgMainAgent.runTest(new String[] { "ImpProcConfTest_cf", "-host", "127.0.0.1", "-port", port, "-mcount", "1" });
			String host = "+127.0.0.1:" + port;
			assertEquals(6, test.results.size());
			assertEquals("4096", ((EgResultSet) test.results.get(host + "#Data Read")).values[0]);
			assertEquals("12MB", ((EgResultSet) test.results.get(host + "#Process State_Read I/O")).values[0]);
			assertEquals("20", ((EgResultSet) test.results.get(host + "#Schedule_Process Priority")).values[0]);
		}
		finally
		{
			daemon.stop(0);
		}
	}

	@Test
	void aDaemonAddressWithoutPortIsReportedAsDown() throws Exception
	{
		// With port NULL no request is made. The single value under "++" is "-", and no error is
		// set.
		EgTest test = EgMainAgent.runTest(new String[] { "ImpProcConfTest_cf", "-host", "127.0.0.1", "-port", "NULL", "-mcount", "1" });
		assertNull(test.errorMsg);
		assertArrayEquals(new String[] { "-" }, ((EgResultSet) test.results.get("++")).values);
	}
}
