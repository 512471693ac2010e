package com.eg.apm;

/**
 * The watcher of the components whose collectors push to the agent. The listener those
 * collectors push to is not part of this build, so the watcher has nothing to watch: the tests
 * only make sure that it is registered.
 */
public class ComponentWatcherTracker
{
	private static ComponentWatcherTracker watcher = null;

	/**
	 * True when no watcher was registered; with create, one is registered then.
	 */
	public static synchronized boolean isWatcherNull(boolean create)
	{
		// The check and the registration run under one lock, so only one caller with create ever
		// gets true.
		boolean isNull = watcher == null;
		if (isNull && create)
			watcher = new ComponentWatcherTracker();
		return isNull;
	}
}
