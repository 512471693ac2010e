package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class NetCluVolPerfTestTest
{
	@TempDir
	Path dir;

	@Test
	void volumeRatesAndLatenciesComeFromTwoPolls() throws Exception
	{
		Path volumes = dir.resolve("volumes");
		// Each line is SVM, volume, UUID, then counter=value pairs. Results are keyed "+volume
		// [UUID]".
		Files.writeString(volumes, "svm1 vol1 11-aa total_ops=70 read_ops=50 write_ops=20 read_latency=50000 write_latency=60000 read_data=2097152\n"
				+ "svm1 vol2 22-bb read_ops=5\n"
				+ "svm2 scratch 33-cc read_ops=9\n");
		HttpServer cluster = stubs.OntapiStandIn.start(0, "admin", "netapp1", volumes.toFile());
		try
		{
			// Two records per call against three volumes forces more than one request. The pattern
			// svm2/scr* excludes scratch, which leaves two results.
			EgTest test = EgMainAgent.runTest(new String[] { "NetCluVolPerfTest", "-host", "127.0.0.1", "-port",
					String.valueOf(cluster.getAddress().getPort()), "-user", "admin", "-password", EgCrypt.encrypt("netapp1"),
					"-records_per_call", "2", "-exclude_volume", "svm2/scr*", "-polls", "2", "-egMeasPeriod", "1" });
			assertEquals(2, test.results.size(), test.results.keySet().toString());
			String[] vol1 = ((EgResultSet) test.results.get("+vol1 [11-aa]")).values;
			assertEquals("70.0", vol1[0]);  // total IOPS: read + write + other
			assertEquals("50.0", vol1[1]);  // read rate
			assertEquals("20.0", vol1[2]);  // write rate
			// The read latency counter of 50000 over 50 reads is 1000 per read, shown as 1.0 ms.
			// Writes give 60000 over 20, shown as 3.0.
			assertEquals("1.0", vol1[4]);   // read latency, ms per read
			assertEquals("3.0", vol1[5]);   // write latency, ms per write
			// The 2097152 bytes of read data are 2 MB.
			assertEquals("2.0", vol1[6]);   // read MB/s
			assertEquals("5.0", ((EgResultSet) test.results.get("+vol2 [22-bb]")).values[1]);
		}
		finally
		{
			cluster.stop(0);
		}
	}
}
