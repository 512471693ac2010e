package unnamed;

import com.eg.IniFile;

/**
 * Settings of the agent's testers, from eg_tests.ini. The fields of a detailed-diagnosis row are
 * joined with getDDSeparator1().
 */
public class EgTesterInfo
{
	public EgTesterInfo(String component)
	{
	}

	public String getDDSeparator1()
	{
		// Both the joining of rows and the cleaning of values use this, so they always agree.
		return "~#~";
	}

	/**
	 * The setting in the section of eg_tests.ini; null when it is not set.
	 */
	public String getValueFor(String section, String name)
	{
		// The file is read again on each call.
		return new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini").getValue(section, name);
	}
}
