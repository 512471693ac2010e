package com.eg.apm;

/**
 * The language of a monitored application.
 */
public enum APMLanguage
{
	/**
	 * JAVA is the one value, matching JavaAPMComponent.
	 */
	JAVA
}
