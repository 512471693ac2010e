package unnamed;

/**
 * The test of the .NET business transactions that the agent's profilers report: running it
 * starts the listener that the profilers connect to. debugFlag (the test's -debug level) makes
 * the listener print what it does.
 */
public class WinBtmTransTest extends GenericTest
{
	public static int debugFlag = 0;

	public WinBtmTransTest(String[] args)
	{
		super(args);
		// Only all-digit values change debugFlag. It is static, so the last test built sets it for
		// every listener.
		if (getValueForParam("debug") != null && getValueForParam("debug").matches("\\d+"))
			debugFlag = Integer.parseInt(getValueForParam("debug"));
		WinServerSocketCreator creator = WinServerSocketCreator.getInstance();
		// Locking the singleton makes two tests built at the same time bind the port only once.
		synchronized (creator)
		{
			if (creator.getServerSocket() == null)
				creator.createServerSocket();
		}
	}
}
