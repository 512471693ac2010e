package unnamed;

import java.util.Vector;

/**
 * Runs one poll of a test on a thread of its own for a tester, and leaves the tester's list of
 * active threads when it is done.
 */
public class EgThread extends Thread
{
	public EgTest test;
	public long startTime;
	private EgTester tester;
	private Vector active;

	public EgThread(EgTester tester, EgTest test, Vector active)
	{
		super(tester.getThreadGroup(), tester.getName() + "-" + test.entity);
		this.tester = tester;
		this.test = test;
		this.active = active;
		startTime = System.currentTimeMillis();
		// A daemon, so a poll still running does not keep the agent from exiting.
		setDaemon(true);
		// Started here, so startTime is taken just before the poll begins.
		start();
	}

	public void run()
	{
		if (!test.executeTest() && test.errorMsg != null)
			tester.logToErrorFile("ERROR", tester.entity, test.errorMsg);
		// The active list is changed under the tester's lock.
		synchronized (tester)
		{
			active.remove(this);
		}
	}
}
