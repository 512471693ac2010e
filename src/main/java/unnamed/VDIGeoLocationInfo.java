package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Locates the users of a VDI host's sessions: for each user's NetScaler connection (as
 * VDIGeoUsersInfo gives it: domain, user, client address, NetScaler address, virtual server),
 * the client address is looked up with GeoLocationInfo (whose record VmgGeoTestBase reads as
 * country, country code, region, region code, city, zip), then in the host's local file
 * (GeoLocalXmlFile).
 */
public class VDIGeoLocationInfo
{
	private String reportingName;

	public VDIGeoLocationInfo(String reportingName)
	{
		this.reportingName = reportingName;
	}

	/**
	 * By user: client address, NetScaler address, virtual server, domain, user, and the location
	 * as VmgGeoTestBase reads it: country, country code, region, city, latitude, longitude ("-"
	 * when unknown).
	 */
	public Hashtable getGeoDetails(Hashtable users)
	{
		Hashtable details = new Hashtable();
		GeoLocalXmlFile file = new GeoLocalXmlFile(reportingName);
		for (Enumeration keys = users.keys(); keys.hasMoreElements();)
		{
			Object user = keys.nextElement();
			ArrayList connection = (ArrayList) users.get(user);
			// Fields 0 to 4 of the connection are read below, so a missing or shorter entry leaves
			// that user out of the result.
			if (connection == null || connection.size() < 5)
				continue;
			String address = (String) connection.get(2);
			ArrayList location = GeoLocationInfo.getInstance().getGeoLocationDetails(address);
			try
			{
				// The first record is reordered: indices 0, 1, 2 and 4 give country, code, region
				// and city. It has no coordinates, so both are "-". Only a missing or short record
				// falls back to the local file.
				if (location != null && location.size() >= 6)
					location = new ArrayList(java.util.Arrays.asList(location.get(0), location.get(1), location.get(2), location.get(4), "-", "-"));
				else
					location = file.getLocation(address, new String[] { "country", "countryCode", "region", "city", "latitude", "longitude" });
			}
			catch (Exception e)
			{
				// A failure in either lookup leaves all six location fields as "-".
				location = null;
			}
			ArrayList row = new ArrayList();
			row.add(address);
			row.add(connection.get(3));
			row.add(connection.get(4));
			row.add(connection.get(0));
			row.add(connection.get(1));
			// Every row has 11 fields: five from the connection, then six for the location.
			for (int i = 0; i < 6; i++)
				row.add(location != null && location.size() >= 6 ? location.get(i) : "-");
			details.put(user, row);
		}
		return details;
	}
}
