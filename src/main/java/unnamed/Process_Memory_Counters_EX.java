package unnamed;

import com.sun.jna.Structure;
import com.sun.jna.platform.win32.BaseTSD;

/**
 * A process's memory counters, as GetProcessMemoryInfo fills them (PROCESS_MEMORY_COUNTERS_EX).
 */
@Structure.FieldOrder({ "cb", "PageFaultCount", "PeakWorkingSetSize", "WorkingSetSize", "QuotaPeakPagedPoolUsage", "QuotaPagedPoolUsage",
		"QuotaPeakNonPagedPoolUsage", "QuotaNonPagedPoolUsage", "PagefileUsage", "PeakPagefileUsage", "PrivateUsage" })
public class Process_Memory_Counters_EX extends Structure
{
	// Must hold the structure's own size, which the constructor sets. The FieldOrder list has to
	// follow the native layout exactly.
	public int cb;
	public int PageFaultCount;
	// SIZE_T follows the pointer width, so size() differs between 32-bit and 64-bit JVMs.
	public BaseTSD.SIZE_T PeakWorkingSetSize;
	public BaseTSD.SIZE_T WorkingSetSize;
	public BaseTSD.SIZE_T QuotaPeakPagedPoolUsage;
	public BaseTSD.SIZE_T QuotaPagedPoolUsage;
	public BaseTSD.SIZE_T QuotaPeakNonPagedPoolUsage;
	public BaseTSD.SIZE_T QuotaNonPagedPoolUsage;
	public BaseTSD.SIZE_T PagefileUsage;
	public BaseTSD.SIZE_T PeakPagefileUsage;
	public BaseTSD.SIZE_T PrivateUsage;

	public Process_Memory_Counters_EX()
	{
		cb = size();
	}
}
