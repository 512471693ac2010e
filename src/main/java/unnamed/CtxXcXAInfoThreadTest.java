package unnamed;

import com.egurkha.util.EgUtilities;

/**
 * Restarts the host's Citrix services (those whose display name starts with "Citrix"), once,
 * on a thread of its own; isRunning is true meanwhile.
 */
public class CtxXcXAInfoThreadTest extends Thread
{
	public static boolean isRunning = false;

	public void run()
	{
		// isRunning is static, so one running restart blocks new restarts from every
		// CtxXcXAInfoTest instance.
		isRunning = true;
		try
		{
			EgUtilities.createInstance().getExecOutputLines("powershell.exe -InputFormat none -Command \"Get-Service -DisplayName 'Citrix*' | Restart-Service -Force\"");
		}
		finally
		{
			// The flag is cleared even when the command throws, so later polls can start a restart
			// again.
			isRunning = false;
		}
	}
}
