package com.vmware.vim25;

/**
 * vSphere enumeration HostSystemConnectionState (stand-in).
 */
public enum HostSystemConnectionState
{
	CONNECTED("connected"), NOT_RESPONDING("notResponding"), DISCONNECTED("disconnected");

	private final String value;

	HostSystemConnectionState(String value)
	{
		this.value = value;
	}

	public String value()
	{
		return value;
	}

	public static HostSystemConnectionState fromValue(String value)
	{
		for (HostSystemConnectionState state : values())
			if (state.value.equals(value))
				return state;
		throw new IllegalArgumentException(value);
	}
}
