package com.eg.apm;

/**
 * How the agent gets a monitored JVM's transactions: not yet known (NONE), pushed by the
 * collector inside the JVM (MANAGED_OFFLOAD) or pulled from it (MANAGED_NON_OFFLOAD); and, for a
 * pushing collector, whether its heartbeats arrive (HEART_BEATING).
 */
public enum Status
{
	/**
	 * Both statuses of JavaAPMComponent start at NONE.
	 */
	NONE, MANAGED_OFFLOAD, MANAGED_NON_OFFLOAD, HEART_BEATING
}
