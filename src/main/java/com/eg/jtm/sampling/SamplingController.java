package com.eg.jtm.sampling;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The stack samples a collector took during slow transactions, with the frame they start from,
 * by transaction GUID and node order.
 */
public class SamplingController
{
	/**
	 * One instance is shared across the agent, and getInstance always returns it.
	 */
	private static final SamplingController instance = new SamplingController();
	private Hashtable samples = new Hashtable();

	public static SamplingController getInstance()
	{
		return instance;
	}

	public synchronized void addSamplingData(ArrayList stackSamples, String stackBase, String guid, String nodeOrder)
	{
		// The key joins the GUID and node order with "#~#". A second call for the same pair
		// replaces the earlier samples and stack base.
		samples.put(guid + "#~#" + nodeOrder, new Object[] { stackSamples, stackBase });
	}
}
