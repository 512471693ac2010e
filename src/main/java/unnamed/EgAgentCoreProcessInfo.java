/*
 * Reads the current process's id, its working-set memory in megabytes and its open handle count
 * through Windows APIs called via JNA. getProcessInfo returns these as [Integer pid, Long MB, Long
 * handles], with -1 for any value that could not be read, or an empty list if an exception escapes
 * first. main prints one sample and then waits a minute.
 */
package unnamed;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;

import java.util.ArrayList;

public class EgAgentCoreProcessInfo
{
	public EgAgentCoreProcessInfo()
	{
		super();
	}
	
	public ArrayList getProcessInfo()
	{
		ArrayList mylist = new ArrayList();
		
		try
		{
			int k_pid = -1;
			try
			{
				// A failing call leaves the pid at -1, and the memory and handle queries still
				// run.
				k_pid = (int) com.sun.jna.platform.win32.Kernel32.INSTANCE.GetCurrentProcessId();
			}
			catch (Exception exp)
			{
				k_pid = -1;
			}
			
			long k_memory = -1;
			long k_handles = -1;
			
			WinNT.HANDLE hProcess = null;
			// GetCurrentProcess returns a pseudo-handle that refers to the calling process, so
			// nothing has to be opened or closed.
			hProcess = Kernel32.INSTANCE.GetCurrentProcess();
			
			// Get Memory Information
			Process_Memory_Counters_EX Memory = new Process_Memory_Counters_EX();
			boolean flag1 = CustomPsapi.INSTANCE.GetProcessMemoryInfo(hProcess, Memory, Memory.size());
			if(flag1)
			{
				k_memory = Memory.WorkingSetSize.longValue();
				if(k_memory >0)
				{
					// Integer division truncates: 52,428,800 bytes gives 50, and anything under 1
					// MB gives 0.
					k_memory = k_memory/1048576;
				}
			}
			else
			{
				System.out.println("[EgAgentCoreProcessInfo] Memroy Error = "+Native.getLastError());
			}
			
			// Get Handles information
			WinDef.DWORDByReference phandlecount = new WinDef.DWORDByReference();
			boolean flag2 = CustomKernel32.INSTANCE.GetProcessHandleCount(hProcess, phandlecount);
			if(flag2)
			{
				k_handles = phandlecount.getValue().longValue();
			}
			else
			{
				System.out.println("[EgAgentCoreProcessInfo] Handle Count Error = "+Native.getLastError());
			}
			
			// All three values are added only after both queries, so callers can read by position:
			// pid, memory, handles.
			mylist.add(new Integer(k_pid));	
			mylist.add(new Long(k_memory));
			mylist.add(new Long(k_handles));
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
		return mylist;
	}
	
	public static void main(String args[])
	{
		EgAgentCoreProcessInfo obj = new EgAgentCoreProcessInfo();
		ArrayList temp = obj.getProcessInfo();
		System.out.println(temp);
		try
		{
			// Keeps the process alive for one minute after printing.
			Thread.sleep(60000);
		}
		catch (Exception exp){}
	}
}
