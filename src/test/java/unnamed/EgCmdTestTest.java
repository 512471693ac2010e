package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EgCmdTestTest
{
	/**
	 * Port NULL and a measurement period of 0 are fixed. Anything in more is appended as the
	 * test's own parameters.
	 */
	private static EgTest run(String script, String... more) throws Exception
	{
		String[] base = { "EgCmdTest", "-host", "127.0.0.1", "-port", "NULL", "-mcount", "2", "-os", "Linux",
				"-scriptFile", script, "-egMeasPeriod", "0" };
		String[] args = new String[base.length + more.length];
		System.arraycopy(base, 0, args, 0, base.length);
		System.arraycopy(more, 0, args, base.length, more.length);
		return EgMainAgent.runTest(args);
	}

	@Test
	void scriptRowsBecomeMeasuresAndDeltasComeFromTheSecondPoll() throws Exception
	{
		// The script adds 3 to a counter file beside itself on every run, so the second poll's
		// delta for mail is 3. The row with too many fields is dropped, which leaves two results.
		TestInstall.write("bin/ic/queue.sh", "#!/bin/sh\nf=$0.count\nn=$(cat $f 2>/dev/null || echo 0); n=$((n+3)); echo $n > $f\n"
				+ "echo \"mail 5 $n\"\necho \"print $# $4\"\necho \"a row with too many fields\"\n");
		EgTest test = run("queue.sh", "-polls", "2", "-methods", "value,delta", "-queued", "9");
		assertEquals(2, test.results.size());
		assertArrayEquals(new String[] { "5.0", "3.0" }, ((EgResultSet) test.results.get("+mail")).values);
		// the script got the four words of the test's own parameters, "-methods value,delta -queued 9", and none of the agent's
		assertArrayEquals(new String[] { "4.0", "0.0" }, ((EgResultSet) test.results.get("+print")).values);
	}

	@Test
	void aScriptOutsideTheIcFolderIsNotRun() throws Exception
	{
		TestInstall.write("bin/outside.sh", "#!/bin/sh\necho 1 2\n");
		// A path that climbs out of bin/ic is refused with an error, and no results are produced.
		EgTest test = run("../outside.sh");
		assertTrue(test.results.isEmpty());
		assertEquals("Script File ../outside.sh not found in bin/ic", test.errorMsg);
	}
}
