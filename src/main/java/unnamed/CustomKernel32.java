package unnamed;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.Library;
import com.sun.jna.win32.W32APIOptions;

/**
 * The kernel32 function EgAgentCoreProcessInfo calls that jna-platform's Kernel32 lacks.
 * It uses the platform's C calling convention, which is the one of 64-bit Windows too.
 */
public interface CustomKernel32 extends Library
{
	/**
	 * Loaded once, when the interface is first used; the default options map strings and Windows
	 * types as jna-platform's own interfaces do.
	 */
	CustomKernel32 INSTANCE = Native.load("kernel32", CustomKernel32.class, W32APIOptions.DEFAULT_OPTIONS);

	/**
	 * Returns false on failure, in which case handleCount is not to be read.
	 */
	boolean GetProcessHandleCount(WinNT.HANDLE process, WinDef.DWORDByReference handleCount);
}
