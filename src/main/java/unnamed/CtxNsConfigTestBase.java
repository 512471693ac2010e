package unnamed;

import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * The base of the NetScaler configuration tests, as CtxNsConnectionThread hands it the
 * logged-in NITRO session; no test of the family is part of this build.
 */
public abstract class CtxNsConfigTestBase extends GenericTest
{
	public CtxNsConfigTestBase(String[] args)
	{
		super(args);
	}

	/**
	 * The connection thread calls setConfigurationMetrics only after a successful login and calls
	 * clearMetrics when login fails.
	 */
	public abstract void setConfigurationMetrics(nitro_service session);

	public abstract void clearMetrics();
}
