package com.eg.jtm;

import java.util.Hashtable;

/**
 * The measures a pushing collector has delivered for each test, until the test takes them. The
 * listener those collectors push to is not part of this build, so nothing is delivered here.
 */
public class UPDManager
{
	private Hashtable measures = new Hashtable();

	/**
	 * The test's pattern table (see BusinessTransTestBase.computeBTMData); with keep false it is
	 * taken away. Empty when nothing was delivered.
	 */
	public synchronized Hashtable getMeasures(boolean keep, String entity)
	{
		// With keep true the table stays for the next call. In either case a test with no table
		// gets a fresh empty one, and that empty table is not stored.
		Hashtable table = (Hashtable) (keep ? measures.get(entity) : measures.remove(entity));
		return table == null ? new Hashtable() : table;
	}
}
