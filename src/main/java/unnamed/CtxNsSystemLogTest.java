package unnamed;

import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * The NetScaler system-log test, as CtxNsConnectionThread hands it the logged-in NITRO session;
 * its implementation is not part of this build.
 */
public abstract class CtxNsSystemLogTest extends GenericTest
{
	public CtxNsSystemLogTest(String[] args)
	{
		super(args);
	}

	/**
	 * Reads the system log through the logged-in NITRO session passed in here.
	 */
	public abstract void getSystemLog(nitro_service session);
}
