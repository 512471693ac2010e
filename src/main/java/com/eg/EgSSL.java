package com.eg;

import javax.net.ssl.SSLContext;

/**
 * The agent's SSL support for the connections its tests make.
 */
public class EgSSL
{
	private static final EgSSL instance = new EgSSL();

	public static EgSSL getInstance()
	{
		return instance;
	}

	/**
	 * Makes sure the JVM's default TLS context is set up before a test adjusts it.
	 */
	public static void enableSSL() throws Exception
	{
		// Only the lookup matters; it throws when no default context can be built.
		SSLContext.getDefault();
	}
}
