package unnamed;

/**
 * A measure's state against its thresholds.
 */
public class Threshold
{
	public String state = EgConfigInfo.AG_GOOD_STATE;
}
