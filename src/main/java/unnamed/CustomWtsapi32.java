package unnamed;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APITypeMapper;
import com.sun.jna.win32.W32APIOptions;

/**
 * The Windows Terminal Services functions WinUserDetails calls, from Wtsapi32.dll (which exists
 * on Windows only).
 */
public interface CustomWtsapi32 extends StdCallLibrary
{
	/**
	 * Off Windows the library cannot be loaded, so the first use of this interface throws.
	 */
	CustomWtsapi32 INSTANCE = Native.load("Wtsapi32", CustomWtsapi32.class, W32APIOptions.DEFAULT_OPTIONS);

	/**
	 * On success sessionInfo points to count WTS_SESSION_INFO entries laid out one after another,
	 * memory that WTSFreeMemory releases.
	 */
	boolean WTSEnumerateSessions(WinNT.HANDLE server, int reserved, int version, PointerByReference sessionInfo, IntByReference count);

	/**
	 * The token handle comes back in token; the caller owns it.
	 */
	boolean WTSQueryUserToken(WinDef.ULONG sessionId, WinNT.HANDLEByReference token);

	void WTSFreeMemory(Pointer memory);

	/**
	 * One session as WTSEnumerateSessions lists it.
	 */
	@Structure.FieldOrder({ "sessionId", "pWinStationName", "state" })
	class WTS_SESSION_INFO extends Structure
	{
		public int sessionId;
		// A native string pointer, read through the W32 type mapper with the fields around it.
		public String pWinStationName;
		public int state;

		public WTS_SESSION_INFO()
		{
			super(W32APITypeMapper.DEFAULT);
		}

		public WTS_SESSION_INFO(Pointer memory)
		{
			// Maps the structure onto memory the API returned and copies the fields at once, so
			// that memory must stay allocated until read() returns.
			super(memory, ALIGN_DEFAULT, W32APITypeMapper.DEFAULT);
			read();
		}
	}
}
