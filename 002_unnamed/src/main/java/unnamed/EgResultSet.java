package unnamed;

/**
 * One row of a poll's results: where its info stands in the test's infos, and its measure
 * values as the agent reports them.
 */
public class EgResultSet
{
	public int index;
	public String[] values;

	public EgResultSet(int index, String[] values)
	{
		this.index = index;
		this.values = values;
	}
}
