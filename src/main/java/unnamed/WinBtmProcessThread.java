package unnamed;

import java.util.Vector;

/**
 * A thread that serves the connections of .NET profilers assigned to it (by their child thread
 * names); it starts itself and runs until it is told to end.
 */
public class WinBtmProcessThread extends Thread
{
	private Vector childThreads = new Vector();
	private volatile boolean terminate = false;

	public WinBtmProcessThread(String name)
	{
		super(name);
		// Daemon, so it never keeps the JVM alive. The constructor already starts it, so calling
		// start() again throws.
		setDaemon(true);
		start();
	}

	public void addChildThread(String childName)
	{
		childThreads.add(childName);
	}

	public void removeChildThread(String childName)
	{
		childThreads.remove(childName);
	}

	public void setTerminateFlag(boolean terminate)
	{
		this.terminate = terminate;
	}

	public void run()
	{
		while (!terminate)
		{
			try
			{
				// The flag is checked once a second, so ending takes up to one second; an
				// interrupt ends it at once.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
