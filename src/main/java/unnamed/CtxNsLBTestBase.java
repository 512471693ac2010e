package unnamed;

import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * The base of a family of NetScaler tests, as CtxNsConnectionThread hands it the logged-in
 * NITRO session; no test of the family is part of this build.
 */
public abstract class CtxNsLBTestBase extends GenericTest
{
	public CtxNsLBTestBase(String[] args)
	{
		super(args);
	}

	/**
	 * Implementations read their statistics through the logged-in NITRO session passed in here.
	 */
	public abstract void setPerformanceMetrics(nitro_service session);

	public abstract void clearMetrics();
}
