package unnamed;

/**
 * The code names com.eg.EgConfigInfo both by its full name and by its simple name in this
 * package.
 */
public class EgConfigInfo extends com.eg.EgConfigInfo
{
	/**
	 * Passes component on to com.eg.EgConfigInfo unchanged.
	 */
	public EgConfigInfo(String component)
	{
		super(component);
	}
}
