package unnamed;

/**
 * A measure's state against its thresholds.
 */
public class Threshold
{
	public String state = EgConfigInfo.AG_GOOD_STATE;
	/** the upper bounds set for the measure, by level; none is set */
	private double[] upperBound = new double[0];

	/**
	 * Returns the array itself, which is empty, not a copy.
	 */
	public double[] getUpperBound()
	{
		return upperBound;
	}
}
