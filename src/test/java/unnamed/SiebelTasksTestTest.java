package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SiebelTasksTest against the srvrmgr stand-in, run from a Siebel folder the test makes.
 */
class SiebelTasksTestTest
{
	@TempDir
	Path siebel;

	@Test
	void tasksAreCountedPerComponentWithTheirLimits() throws Exception
	{
		Files.createDirectories(Paths.get("/opt/egurkha/tmp"));
		Files.createDirectories(siebel.resolve("bin"));
		Files.createDirectories(siebel.resolve("data"));
		// The test runs srvrmgr from the bin folder under -siebelpath.
		Files.copy(Paths.get("stubs/siebel/bin/srvrmgr"), siebel.resolve("bin/srvrmgr"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The start lies ten minutes back, outside the 300-second -egMeasPeriod; the end, one
		// minute back, inside it.
		String started = f.format(new Date(System.currentTimeMillis() - 600000));
		String ended = f.format(new Date(System.currentTimeMillis() - 60000));
		// The 2020 task ended long before the period, so CallCenter counts only one completed
		// task.
		Files.writeString(siebel.resolve("data/tasks.csv"), "CallCenter," + "Running,Interactive," + started + ",,101\n"
				+ "CallCenter,Completed,Interactive," + started + "," + ended + ",100\n"
				+ "CallCenter,Completed,Interactive,2020-01-01 09:00:00,2020-01-01 09:30:00,99\n"
				+ "WorkMon,Exited with error,Background," + started + "," + ended + ",90\n");
		// the row with only two fields is skipped, and the rows after it are still read
		Files.writeString(siebel.resolve("data/comps.csv"), "Broken,7\nCallCenter,20,4\nWorkMon,5,1\n");

		EgTest test = EgMainAgent.runTest(new String[] { "SiebelTasksTest", "-host", "127.0.0.1", "-port", "2321",
				"-siebelpath", siebel.toString(), "-gateway", "gw", "-enterprise", "ent", "-servername", "app1",
				"-user", "sadmin", "-password", EgCrypt.encrypt("secret"), "-egMeasPeriod", "300" });
		// running, completed, completed with error, max tasks, usage %
		assertArrayEquals(new String[] { "1.0", "1.0", "0.0", "20.0", "20.0" }, ((EgResultSet) test.results.get("+CallCenter")).values);
		// Usage is comps.csv's third column over its second: 4 of 20 and 1 of 5 both give 20 %.
		assertArrayEquals(new String[] { "0.0", "0.0", "1.0", "5.0", "20.0" }, ((EgResultSet) test.results.get("+WorkMon")).values);
	}
}
