package com.eg.apm;

import java.util.HashMap;
import java.util.Hashtable;

import com.eg.jtm.PropsManager;
import com.eg.jtm.UPDManager;
import com.eg.org.slf4j.Logger;

/**
 * A monitored Java application component (one JVM): how its transactions reach the agent, and
 * the settings and thresholds each test has handed to it. What a pushing collector reports of
 * itself (time zone, CPU and contention support, custom points, session users) is kept here too.
 */
public class JavaAPMComponent
{
	private String id;
	private Status status = Status.NONE;
	private Status heartbeatStatus = Status.NONE;
	private PropsManager propsManager = new PropsManager();
	private UPDManager updManager = new UPDManager();
	private HashMap propsDetails = new HashMap();
	private HashMap thresholdDetails = new HashMap();
	private HashMap commonGUIDConfiguration = new HashMap();
	private HashMap prepareBtmTestConfigs = new HashMap();
	private HashMap prepareThresholdConfigs = new HashMap();
	/**
	 * -1 makes getCommonGUIDProps read the common file on the first pass.
	 */
	private long lastUpdatedTimeOfCommonFile = -1L;
	private String cpuTimeNotSupported = null;
	private String blockedWaitTimeNotSupported = null;
	private String timeZone = null;
	private Hashtable customPointDetails = new Hashtable();
	private HashMap sessionUserMapping = new HashMap();

	public JavaAPMComponent(String id)
	{
		this.id = id;
	}

	public String getID()
	{
		return id;
	}

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public Status getHeartbeatStatus()
	{
		return heartbeatStatus;
	}

	public PropsManager getPropsManager()
	{
		return propsManager;
	}

	public UPDManager getUPDManager()
	{
		return updManager;
	}

	public void setPropsDetails(String entity, HashMap propsData)
	{
		propsDetails.put(entity, propsData);
	}

	public void setThresholdDetails(String entity, HashMap thresholds)
	{
		thresholdDetails.put(entity, thresholds);
	}

	/**
	 * The new settings are merged in, so keys absent from a newer file keep their old values. The
	 * time is the merge time, not the file's, and even an empty map moves it forward.
	 */
	public void setCommonGUIDConfiguration(HashMap props)
	{
		commonGUIDConfiguration.putAll(props);
		lastUpdatedTimeOfCommonFile = System.currentTimeMillis();
	}

	public long getLastUpdatedTimeOfCommonFile()
	{
		return lastUpdatedTimeOfCommonFile;
	}

	/**
	 * True until the test's settings have been prepared for this component once (and again after
	 * the component has restarted).
	 */
	public boolean isPrepareBtmTestConfigs(String entity)
	{
		// A missing entry counts as true, so a new component or a new test is prepared once. Only
		// an explicit false turns preparing off.
		return !Boolean.FALSE.equals(prepareBtmTestConfigs.get(entity));
	}

	public void setPrepareBtmTestConfigs(String entity, boolean prepare)
	{
		prepareBtmTestConfigs.put(entity, Boolean.valueOf(prepare));
	}

	public boolean isPrepareThresholdConfigs(String entity)
	{
		// Same rule as isPrepareBtmTestConfigs: missing means true.
		return !Boolean.FALSE.equals(prepareThresholdConfigs.get(entity));
	}

	public void setPrepareThresholdConfigs(String entity, boolean prepare)
	{
		prepareThresholdConfigs.put(entity, Boolean.valueOf(prepare));
	}

	public String getCPUTimeNotSupported()
	{
		return cpuTimeNotSupported;
	}

	public String getBlockedWaitTimeNotSupported()
	{
		return blockedWaitTimeNotSupported;
	}

	public String getTimeZone()
	{
		return timeZone;
	}

	public Hashtable getCustomPointDetails()
	{
		// Returns the live table, not a copy; changes made by the caller show here.
		return customPointDetails;
	}

	public HashMap getSessionUserMapping()
	{
		return sessionUserMapping;
	}

	public void printAPMRepositoryDetails(Logger log)
	{
		// The five values go in an Object array; the maps print through their toString.
		log.debug("Component {} status {} heartbeat {} props {} thresholds {}", new Object[] { id, status, heartbeatStatus, propsDetails, thresholdDetails });
	}
}
