package com.eg.apm;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import com.eg.jtm.BTMConstants;

/**
 * The props files of the monitored components (see BTMConfigWriter), and the settings all the
 * JVMs of a host share: &lt;folder&gt;/common_&lt;component id&gt;.props.
 */
public class APMConfigUtils
{
	private static final APMConfigUtils instance = new APMConfigUtils();

	public static APMConfigUtils getInstance()
	{
		return instance;
	}

	/**
	 * The shared settings of the component, when their file has changed since lastUpdatedTime (-1:
	 * always); empty otherwise.
	 */
	public HashMap getCommonGUIDProps(String componentId, long lastUpdatedTime, APMLanguage language)
	{
		File file = new File(BTMConstants.BTM_CONFIG_DIR_PATH, "common_" + componentId + ".props");
		HashMap props = new HashMap();
		// A missing file, or one not modified strictly after lastUpdatedTime, gives an empty map.
		// An empty file gives one too.
		if (file.isFile() && (lastUpdatedTime < 0 || file.lastModified() > lastUpdatedTime))
			props.putAll(BTMConfigWriter.load(file));
		return props;
	}

	/**
	 * Writes the test's "stalled/slow" thresholds by URL pattern into the component's props file.
	 */
	public void storeThreshToGuidProps(Hashtable thresholds, String entity, String guid, String nodeId)
	{
		File file = new File(BTMConstants.BTM_CONFIG_DIR_PATH, guid + ".props");
		// Keys the thresholds name are overwritten; every other entry of the file is kept.
		Properties props = BTMConfigWriter.load(file);
		for (Iterator entries = thresholds.entrySet().iterator(); entries.hasNext();)
		{
			Map.Entry entry = (Map.Entry) entries.next();
			props.setProperty(entity + "." + entry.getKey(), String.valueOf(entry.getValue()));
		}
		// Written as <entity>.<pattern>=<threshold>, the form clearThresholdData removes by
		// prefix.
		BTMConfigWriter.save(file, props, nodeId);
	}
}
