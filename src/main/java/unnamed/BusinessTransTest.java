package unnamed;

import java.util.Hashtable;

/**
 * The business transactions of a monitored Java application, by URL pattern. The application's
 * collector is handed the slow and stalled thresholds (ms).
 */
public class BusinessTransTest extends BusinessTransTestBase
{
	/**
	 * The order matters: these values follow "BTM" and the entity in the props list sent to BTM.
	 */
	private static final String[] props = { "Slow_URL_Threshold", "Stalled_URL_Threshold" };

	public BusinessTransTest(String[] args)
	{
		super(args);
	}

	public void computeMeasures(Hashtable htResults)
	{
		computeMeasures(htResults, props);
	}
}
