package unnamed;

import java.util.Vector;

/**
 * Runs EsxHostMap's background refresh (doTheWork) for one key on a thread of its own, and then
 * clears the key's in-flight mark (EsxHostMap.processingRPs) under the key's lock.
 */
public class EsxHostMapRunner extends Thread
{
	private EsxHostMap map;
	private String index;
	private Vector lock;

	public EsxHostMapRunner(ESX3iInfo esx, EsxHostMap map, boolean isBruteNeed, String index, Vector lock)
	{
		super("EsxHostMapRunner-" + index);
		this.map = map;
		this.index = index;
		this.lock = lock;
		setDaemon(true);
		// start is called last, after every field is set, so the new thread never sees them unset;
		// the thread begins as soon as the constructor runs.
		start();
	}

	public void run()
	{
		try
		{
			map.doTheWork();
		}
		finally
		{
			// The in-flight mark is removed even when doTheWork throws.
			synchronized (lock)
			{
				EsxHostMap.processingRPs.remove(index);
			}
		}
	}
}
