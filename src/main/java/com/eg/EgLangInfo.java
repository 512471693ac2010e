package com.eg;

/**
 * Words the agent looks for in the output of the host's commands and counters. The agent runs
 * in English, where each word is the one the code asks for.
 */
public class EgLangInfo
{
	public static String getAgentCommandSearch(String command, String word)
	{
		return word;
	}

	public static String getPerfmonObject(String object)
	{
		return object;
	}

	public static double getDoubleValue(String value)
	{
		// Blanks around the number are allowed; null or non-numeric text throws.
		return Double.parseDouble(value.trim());
	}
}
