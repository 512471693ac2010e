package com.eg;

import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

/**
 * The agent's loggers. The tests log through testLogger.
 */
public class AgentLogger
{
	/**
	 * Looked up by the name "testLogger", so logging configuration can route test output by that
	 * name.
	 */
	public static final Logger testLogger = LoggerFactory.getLogger("testLogger");
}
