package com.eg.apm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Writes the props files of the monitored components: &lt;folder&gt;/&lt;GUID&gt;.props, whose
 * entries &lt;test&gt;.&lt;URL pattern&gt; hold the "stalled/slow" thresholds of a test's
 * patterns.
 */
public class BTMConfigWriter
{
	private static final BTMConfigWriter instance = new BTMConfigWriter();

	public static BTMConfigWriter getInstance()
	{
		return instance;
	}

	/**
	 * load and save lock on the class, so within this JVM a save is never interleaved with another
	 * load or save. A missing or unreadable file loads as empty.
	 */
	static synchronized Properties load(File file)
	{
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(file))
		{
			props.load(in);
		}
		catch (Exception e)
		{
			// a component without a props file yet
		}
		return props;
	}

	static synchronized void save(File file, Properties props, String nodeId)
	{
		// Creates the props folder on the first save.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			props.store(out, "node " + nodeId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Removes the test's thresholds from the component's props file.
	 */
	public void clearThresholdData(String entity, String folder, String guid, String nodeId)
	{
		File file = new File(folder, guid + ".props");
		Properties props = load(file);
		// Only keys that start with the entity plus '.' are removed, so clearing test "a" leaves
		// "ab.x".
		for (Iterator keys = props.keySet().iterator(); keys.hasNext();)
			if (((String) keys.next()).startsWith(entity + "."))
				keys.remove();
		// The file is rewritten even when nothing was removed.
		save(file, props, nodeId);
	}
}
