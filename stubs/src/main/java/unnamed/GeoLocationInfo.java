package unnamed;

import java.util.ArrayList;

/**
 * Stand-in for the agent's client of a geo-location service on the internet, which can't be had
 * here: it knows no address, so the callers take locations from their local file
 * (GeoLocalXmlFile).
 */
public class GeoLocationInfo
{
	private static GeoLocationInfo instance = new GeoLocationInfo();

	public static GeoLocationInfo getInstance()
	{
		return instance;
	}

	public void setIPAddresses(ArrayList addresses)
	{
	}

	/**
	 * Continent, region, city, ISP, latitude and longitude of the address: none here.
	 */
	public ArrayList getGeoLocationDetails(String address)
	{
		return new ArrayList();
	}
}
