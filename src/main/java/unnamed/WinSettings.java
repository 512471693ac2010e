package unnamed;

/**
 * The settings the .NET profilers of one application (its class ID) get from the agent, as the
 * text the agent sends them.
 */
public class WinSettings
{
	private String text;

	public WinSettings(String text)
	{
		this.text = text;
	}

	/**
	 * Returns the stored text unchanged, which is null when constructed with null.
	 */
	public String toString()
	{
		return text;
	}
}
