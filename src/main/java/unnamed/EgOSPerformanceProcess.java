package unnamed;

/**
 * A process whose performance the agent's host tests report.
 */
public class EgOSPerformanceProcess
{
}
