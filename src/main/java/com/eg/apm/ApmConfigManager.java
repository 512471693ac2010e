package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;

/**
 * The agent's APM settings, from the APM_SETTINGS section of eg_tests.ini (both off when
 * absent).
 */
public class ApmConfigManager
{
	private static final ApmConfigManager instance = new ApmConfigManager();

	public static ApmConfigManager getInstance()
	{
		return instance;
	}

	private boolean isEnabled(String name)
	{
		// The file is read again on every call, so a change takes effect without a restart. A
		// missing file, section or key means off.
		String value = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini").getValue("APM_SETTINGS", name);
		// Only "true", in any case and with blanks around it, turns a setting on.
		return value != null && value.trim().equalsIgnoreCase("true");
	}

	/** whether a test's slow and stalled thresholds come from its global All_urls_avg_time threshold */
	public boolean isReadBTMThresholdFromGlobalThresholdEnabled()
	{
		return isEnabled("ReadBTMThresholdFromGlobalThreshold");
	}

	/** whether the thresholds of the URL patterns are written to the component's GUID props file */
	public boolean isThresholdWriteEnabledToGuidProps()
	{
		return isEnabled("WriteThresholdToGuidProps");
	}
}
