package unnamed;

/**
 * A guest's operating system: its name, and for a Windows server whether it has the Desktop
 * Experience.
 */
public class VmGuestOsInfo
{
	private String osName;
	private boolean desktopExperienceEnabled;

	/**
	 * Both values are fixed here; the class has no setters.
	 */
	public VmGuestOsInfo(String osName, boolean desktopExperienceEnabled)
	{
		this.osName = osName;
		this.desktopExperienceEnabled = desktopExperienceEnabled;
	}

	public String getOsName()
	{
		return osName;
	}

	public boolean getDesktopExperienceEnabled()
	{
		return desktopExperienceEnabled;
	}
}
