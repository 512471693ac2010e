package unnamed;

/**
 * Settings of the agent's testers. The fields of a detailed-diagnosis row are joined with
 * getDDSeparator1().
 */
public class EgTesterInfo
{
	public EgTesterInfo(String component)
	{
	}

	public String getDDSeparator1()
	{
		return "~#~";
	}
}
