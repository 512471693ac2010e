package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;

/**
 * The agent host helpers: the .NET profiler listener, the Windows session and process readers
 * (through their JNA shapes and the kernel32/psapi stand-in library), and the discovery of KVM
 * and container hosts.
 */
class AgentHostHelpersTest
{
	@Test
	void profilersGetTheSettingsAndTheBroadcasts() throws Exception
	{
		// Port 0 gets a free port, which is released before the listener binds it.
		int port;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		TestInstall.write("agent/config/eg_DotnetServer.ini", "[EG_DOTNET_SERVER_DATA]\nWINDOWS_PORT=" + port + "\n");
		WinServerSocketCreator listener = WinServerSocketCreator.getInstance();
		listener.setSettingsInformation("app1", new WinSettings("app1#threshold=500"));
		// The socket below connects straight away, so the listener must be accepting once this
		// returns.
		new WinBtmTransTest(new String[] { "-host", "127.0.0.1", "-port", "NULL" });
		try (Socket profiler = new Socket("127.0.0.1", port))
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(profiler.getInputStream()));
			// Every message ends in @END_BLOCK@ and a newline, so readLine returns one message.
			assertEquals("app1#threshold=500@END_BLOCK@", in.readLine());
			// Waits up to 5 s (50 × 100 ms) for the client to be listed, or the broadcast could
			// reach nobody.
			for (int i = 0; i < 50 && listener.getServerSocket() != null && !isConnected(listener); i++)
				Thread.sleep(100);
			listener.broadcast("-&eGStop&-");
			assertEquals("-&eGStop&-@END_BLOCK@", in.readLine());
			// closing the listener ends its accept loop instead of spinning on the closed socket
			listener.closeServerSocket(false);
			// Null means the listener closed the connection.
			assertNull(in.readLine());
		}
	}

	private static boolean isConnected(WinServerSocketCreator listener) throws Exception
	{
		// Read by its private field name, so renaming the field breaks this test.
		java.lang.reflect.Field f = WinServerSocketCreator.class.getDeclaredField("clientSocketLister");
		f.setAccessible(true);
		return !((java.util.Vector) f.get(listener)).isEmpty();
	}

	@Test
	void processCountersComeFromTheStandInLibraryLikeProc() throws Exception
	{
		// -1 is the pseudo-handle of the current process.
		WinNT.HANDLE self = new WinNT.HANDLE(Pointer.createConstant(-1));
		Process_Memory_Counters_EX counters = new Process_Memory_Counters_EX();
		assertTrue(CustomPsapi.INSTANCE.GetProcessMemoryInfo(self, counters, counters.size()));
		long rss = 0;
		for (String line : Files.readAllLines(Paths.get("/proc/self/status")))
			if (line.startsWith("VmRSS:"))
				rss = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
		// Allows 10 %, as the resident size moves between the two reads.
		assertEquals(rss, counters.WorkingSetSize.longValue(), rss / 10.0);
		WinDef.DWORDByReference handles = new WinDef.DWORDByReference();
		assertTrue(CustomKernel32.INSTANCE.GetProcessHandleCount(self, handles));
		// Allows 3, since listing the folder opens a descriptor of its own.
		assertEquals(new java.io.File("/proc/self/fd").list().length, handles.getValue().longValue(), 3);
	}

	@Test
	void windowsSessionDetailsNeedWtsapi32()
	{
		// off Windows the library does not load, and the caller gets the linkage error
		Throwable failure = assertThrows(LinkageError.class, WinUserDetails::getAllUserDetails);
		// The library name is in the cause when there is one, else in the error itself.
		assertTrue(String.valueOf(failure.getCause() == null ? failure : failure.getCause()).contains("Wtsapi32"), failure.toString());
	}

	@Test
	void kvmAndContainerHostsAreFoundByTheirDaemons() throws Exception
	{
		AdditionalDiscoveryHelper helper = new AdditionalDiscoveryHelper();
		// Before the daemons start both must be false, so neither may already run on the build
		// host.
		assertFalse(helper.kvmDiscovery());
		assertFalse(helper.dockerDiscovery());
		Path dir = Files.createTempDirectory("daemons");
		Path dockerd = dir.resolve("dockerd");
		Files.writeString(dockerd, "#!/bin/sh\nsleep 30\n");
		dockerd.toFile().setExecutable(true);
		// setsid -f detaches the daemon, so it is stopped by its command line in the finally
		// block.
		new ProcessBuilder("setsid", "-f", "stubs/bin/libvirtd", "-d").start().waitFor();
		Process docker = new ProcessBuilder(dockerd.toString()).start();
		try
		{
			// Gives the processes time to show up in the process list.
			Thread.sleep(300);
			assertTrue(helper.kvmDiscovery());
			assertTrue(helper.dockerDiscovery());
			assertFalse(helper.crioDiscovery());
		}
		finally
		{
			docker.destroy();
			new ProcessBuilder("pkill", "-f", "stubs/bin/libvirtd -d").start().waitFor();
		}
	}
}
