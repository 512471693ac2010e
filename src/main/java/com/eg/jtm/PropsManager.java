package com.eg.jtm;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The settings the agent's tests hand to a pushing collector: each test's values, in the
 * order of its parameters, by test.
 */
public class PropsManager
{
	private HashMap btmProps = new HashMap();

	public synchronized void handlePropChangesFromTest(ArrayList propsValues, String entity)
	{
		// The values are copied into a new list, so later changes to the caller's list do not
		// reach the stored values. A repeated entity replaces its earlier values.
		btmProps.put(entity, new ArrayList(propsValues));
	}

	public synchronized HashMap getBTMprops()
	{
		return btmProps;
	}
}
