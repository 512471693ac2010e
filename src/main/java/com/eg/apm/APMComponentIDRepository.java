package com.eg.apm;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The monitored application components this agent knows, by their GUID.
 */
public class APMComponentIDRepository
{
	private static final APMComponentIDRepository repository = new APMComponentIDRepository();
	private ConcurrentHashMap componentRepository = new ConcurrentHashMap();

	public static APMComponentIDRepository getRepository()
	{
		return repository;
	}

	public ConcurrentHashMap getComponentRepository()
	{
		return componentRepository;
	}

	public Object getAPMComponent(String guid)
	{
		// A null GUID gives null, since ConcurrentHashMap.get throws on a null key.
		return guid == null ? null : componentRepository.get(guid);
	}
}
