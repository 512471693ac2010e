package unnamed;

/**
 * One row of a poll's results: where its site and info stand in the agent's table
 * (EgTester.getSiteAndInfo), its measure values as the agent reports them, and their states
 * against the thresholds (this agent has none set: each is good).
 */
public class EgResultSet
{
	public int index;
	public String[] values;
	public Threshold[] thresholds;

	public EgResultSet(int index, String[] values)
	{
		this.index = index;
		this.values = values;
		// There is one Threshold per value, so thresholds[i] is the state of values[i].
		thresholds = new Threshold[values.length];
		for (int i = 0; i < values.length; i++)
			thresholds[i] = new Threshold();
	}
}
