package unnamed;

import com.citrix.netscaler.nitro.resource.stat.cache.cache_stats;
import com.citrix.netscaler.nitro.service.nitro_service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The base of the tests that read a NetScaler appliance's statistics through its NITRO API:
 * the appliance is the target host (host:port), logged in to as -NetScaler_username with
 * -NetScaler_password, over https with -ssl true.
 */
public class CtxNsTestBase extends GenericTest
{
	/** the integrated-cache statistics of the last poll, by reporting name */
	protected Hashtable cacheHash = new Hashtable();
	private String user;
	private String password;
	private String protocol;

	public CtxNsTestBase(String[] args)
	{
		super(args);
		user = getValueForParam("NetScaler_username");
		password = getValueForParam("NetScaler_password");
		String ssl = getValueForParam("ssl");
		// Only "true" or "yes", in any case, selects https. Anything else, including a missing
		// parameter, uses http.
		protocol = "true".equalsIgnoreCase(ssl) || "yes".equalsIgnoreCase(ssl) ? "https" : "http";
	}

	/**
	 * Logs in on a CtxNsConnectionThread and waits for it as long as the agent's NITRO timeout
	 * allows.
	 */
	public void collectMetrics()
	{
		CtxNsConnectionThread connection = new CtxNsConnectionThread(targetHost, protocol, user, password, this);
		try
		{
			// join takes milliseconds, so the timeout in seconds is multiplied by 1000 as a long.
			// An interrupt ends the wait early and falls through to the done check below.
			connection.join(CtxNsConnectTest.NITRO_API_TIMEOUT * 1000L);
		}
		catch (InterruptedException e)
		{
		}
		// A connection that has not set done within the wait is interrupted and logged as timed
		// out.
		if (!connection.done)
		{
			connection.interrupt();
			logToErrorFile("ERROR", entity, "NITRO request to " + targetHost + " timed out");
		}
	}

	/**
	 * Keeps the appliance's integrated-cache statistics, in the order the cache test reads them.
	 */
	public void setPerformanceMetrics(nitro_service session)
	{
		try
		{
			cache_stats s = cache_stats.get(session);
			ArrayList v = new ArrayList();
			// The order of this array fixes each value's position in the list kept under
			// reportingName. Readers index by position, so entries must not be moved or removed.
			Long[] values = { s.get_cachetothits(), s.get_cachetotmisses(), s.get_cachetotrequests(), s.get_cacherequestsrate(),
					s.get_cachetotnon304hits(), s.get_cachetot304hits(), s.get_cachehitsrate(), s.get_cachetotresponsebytes(),
					s.get_cachebytesserved(), s.get_cachepercentbytehit(), s.get_cachecompressedbytesserved(),
					s.get_cachetotstoreablemisses(), s.get_cachetotnonstoreablemisses(), s.get_cachetotrevalidationmiss(),
					s.get_cachetotsuccessfulrevalidation(), s.get_cachetotfulltoconditionalrequest(), s.get_cachepercentstoreablemiss(),
					s.get_cachepercentsuccessfulrevalidation(), s.get_cachetotexpireatlastbyte(), s.get_cachetotflashcachemisses(),
					s.get_cachetotflashcachehits(), s.get_cachetotparameterizedinvalidationrequests(),
					s.get_cachetotnonparameterizedinvalidationrequests(), s.get_cachetotinvalidationrequests(),
					s.get_cachetotparameterizedrequests(), s.get_cachetotparameterizednon304hits(), s.get_cachetotparameterized304hits(),
					s.get_cachetotparameterizedhits(), s.get_cacheparameterizedrequestsrate(), s.get_cachetotpetrequests(),
					s.get_cachetotpethits(), s.get_cachepetrequestsrate(), s.get_cachemaxmemorykb(), s.get_cacheutilizedmemorykb(),
					s.get_cachemaxmemoryactivekb(), s.get_cacheutilizedmemorykb(), s.get_cacheerrmemalloc(), s.get_cache64maxmemorykb(),
					s.get_cachenumcached(), s.get_cachenummarker(), s.get_cachecurhits(), s.get_cachecurmisses() };
			for (int i = 0; i < values.length; i++)
				v.add(values[i]);
			// Replaces the previous poll's list for this reporting name.
			cacheHash.put(reportingName, v);
		}
		catch (Exception e)
		{
			logToErrorFile("ERROR", entity, "NITRO cache statistics of " + targetHost + ": " + e);
			// Any failure removes the entry, so no statistics from an earlier poll stay behind.
			clearMetrics();
		}
	}

	public void clearMetrics()
	{
		cacheHash.remove(reportingName);
	}

	/**
	 * value rounded to the given number of decimals.
	 */
	public double getParseDoubleValue(double value, int decimals)
	{
		// NaN and the infinities are returned unchanged, because new BigDecimal(double) throws for
		// them.
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		// The exact binary value is rounded, so getParseDoubleValue(3.14159, 2) gives 3.14. A
		// value such as 2.675 is stored just below 2.675 and gives 2.67.
		return new BigDecimal(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
