package com.eg.apm;

import java.util.Hashtable;

/**
 * The watchers that take snapshots of a pushing component, one per component GUID. Like
 * ComponentWatcherTracker, they are only registered in this build.
 */
public class SnapShotTakerWatcher
{
	private static Hashtable watchers = new Hashtable();

	/**
	 * True when no watcher was registered for the component; with create, one is registered then.
	 */
	public static synchronized boolean isWatcherNull(boolean create, String guid)
	{
		// A null GUID always counts as no watcher and registers nothing, since Hashtable rejects
		// null keys.
		if (guid == null)
			return true;
		boolean isNull = !watchers.containsKey(guid);
		if (isNull && create)
			watchers.put(guid, new SnapShotTakerWatcher());
		return isNull;
	}
}
