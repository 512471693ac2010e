package unnamed;

/**
 * Runs Terminate25UserSession on a thread of its own, trying it at most the given number of
 * times; isDone once it has finished.
 */
public class TerminateVmSessionThread extends Thread
{
	private Terminate25UserSession job;
	private int attempts;
	private volatile boolean done = false;

	public TerminateVmSessionThread(Terminate25UserSession job, int attempts)
	{
		super("TerminateVmSessionThread");
		this.job = job;
		this.attempts = attempts;
		setDaemon(true);
		start();
	}

	public void run()
	{
		// With attempts of zero or less nothing runs. Failures are swallowed and retried at once,
		// with no delay; the first success stops the loop.
		for (int i = 0; i < attempts; i++)
		{
			try
			{
				job.terminate();
				break;
			}
			catch (Exception e)
			{
			}
		}
		// Set whether or not any attempt succeeded.
		done = true;
	}

	public boolean isDone()
	{
		return done;
	}

	public void disconnect()
	{
		job.disconnect();
	}
}
