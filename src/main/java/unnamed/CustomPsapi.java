package unnamed;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.Library;
import com.sun.jna.win32.W32APIOptions;

/**
 * The psapi function EgAgentCoreProcessInfo calls, filling the extended memory counters.
 * It uses the platform's C calling convention, which is the one of 64-bit Windows too.
 */
public interface CustomPsapi extends Library
{
	CustomPsapi INSTANCE = Native.load("psapi", CustomPsapi.class, W32APIOptions.DEFAULT_OPTIONS);

	/**
	 * size is the byte size of counters, which the API takes as the buffer length it may fill.
	 */
	boolean GetProcessMemoryInfo(WinNT.HANDLE process, Process_Memory_Counters_EX counters, int size);
}
