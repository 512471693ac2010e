package unnamed;

/**
 * Settings common to the agent's threads.
 */
public class EgAgentCommon
{
	/** the shortest sleep, in milliseconds, a waiting thread takes */
	public static long minimumSleep = 10;
}
