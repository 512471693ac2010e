package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The VDI jobs: commands run inside guests through their agent (VmRequestThread, against the
 * in-guest agent stand-in).
 */
class VdiTestsTest
{
	@TempDir
	Path dir;

	private static String printed(Runnable run)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			run.run();
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}

	private ServerSocket guestAgent(String data) throws Exception
	{
		Path file = dir.resolve("guest.txt");
		Files.writeString(file, data);
		return stubs.VmAgentStandIn.start(0, file.toFile());
	}

	@Test
	void aCommandRunsInsideTheGuestThroughItsAgent() throws Exception
	{
		ServerSocket agent = guestAgent("> hostname\nVDI-07\n> whoami\ncontoso\\jdoe\n");
		try
		{
			String printed = printed(() -> VmRequestThread.main(new String[] { "127.0.0.1", String.valueOf(agent.getLocalPort()), "hostname", "5000" }));
			assertTrue(printed.contains("[VmRequestThread] output [VDI-07]"), printed);
			// agents that expect the whole request encrypted
			VmInfo.isToEncryptVmAgentData = true;
			printed = printed(() -> VmRequestThread.main(new String[] { "127.0.0.1", String.valueOf(agent.getLocalPort()), "whoami", "5000" }));
			assertTrue(printed.contains("[VmRequestThread] output [contoso\\jdoe]"), printed);
		}
		finally
		{
			VmInfo.isToEncryptVmAgentData = false;
			agent.close();
		}
	}
}
