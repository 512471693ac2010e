package com.eg.jtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One call in a transaction's call tree, as a collector inside the monitored JVM records it: its
 * id, type (the root's is the transaction's: "THREAD" for a thread, else a web request; a call's
 * is "SQL", "HTTP", "EXCEPTION" ...), class, method and descriptor, execution time (ms), the ids
 * of its children and its properties. A root also carries the transaction's GUID and node order
 * ("GUID#~#node order") and "URL @ time of invocation"; its property CHILD_MAP maps the ids of
 * all the calls below it to their MethodInfo.
 */
public class MethodInfo implements Serializable
{
	/**
	 * A serialized MethodInfo is read only when this value matches on the writing and reading
	 * sides. Changing it breaks that exchange.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String type;
	private String className;
	private String methodName;
	private String desc;
	private long executionTime;
	private String guidString;
	private String rawURL;
	/**
	 * Holds ids (Long), not MethodInfo objects; the root's CHILD_MAP resolves them.
	 */
	private ArrayList childMinfos = new ArrayList();
	/**
	 * For the object to serialize, the values put here must be Serializable too.
	 */
	private Map properties = new HashMap();

	public MethodInfo(long id, String type, String className, String methodName, String desc, long executionTime, String guidString, String rawURL)
	{
		this.id = id;
		this.type = type;
		this.className = className;
		this.methodName = methodName;
		this.desc = desc;
		this.executionTime = executionTime;
		this.guidString = guidString;
		this.rawURL = rawURL;
	}

	public long getId()
	{
		return id;
	}

	public String getType()
	{
		return type;
	}

	public String getClassName()
	{
		return className;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public String getDesc()
	{
		return desc;
	}

	public long getExecutionTime()
	{
		return executionTime;
	}

	public String getGuidString()
	{
		return guidString;
	}

	public String getRawURL()
	{
		return rawURL;
	}

	/** the ids (Long) of the calls made from this one */
	public List getChildMinfos()
	{
		// The live list, not a copy.
		return childMinfos;
	}

	public Map getProperties()
	{
		return properties;
	}

	public void setProperties(Map properties)
	{
		// The given map is stored as is, not copied.
		this.properties = properties;
	}
}
