package com.eg.jtm;

import com.eg.EgInstallInfo;

/**
 * BTM_CONFIG_DIR_PATH is fixed when the class loads, from eg.install.dir at that time.
 */
public class BTMConstants
{
	/** where the agent keeps the props files of the monitored components, one per GUID */
	public static final String BTM_CONFIG_DIR_PATH = EgInstallInfo.getInstallDir() + "/agent/config/btm";
}
