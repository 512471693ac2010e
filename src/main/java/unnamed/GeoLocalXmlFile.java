package unnamed;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The locations kept on this machine for the client addresses of a monitored host:
 * agent/config/&lt;reporting name&gt;_geo.xml, holding elements &lt;location ip="..."
 * continent="..." country="..." countryCode="..." region="..." city="..." isp="..."
 * latitude="..." longitude="..."/&gt;, each reader taking the fields it reads.
 */
public class GeoLocalXmlFile
{
	private static final String[] FIELDS = { "continent", "region", "city", "isp", "latitude", "longitude" };
	private File file;

	public GeoLocalXmlFile(String reportingName)
	{
		// One file per reporting name, below the install directory.
		file = new File(EgInstallInfo.getInstallDir() + "/agent/config/" + reportingName + "_geo.xml");
	}

	/**
	 * Continent, region, city, ISP, latitude and longitude of the address; empty when the file
	 * does not hold it.
	 */
	public ArrayList getLocation(String address) throws Exception
	{
		return getLocation(address, FIELDS);
	}

	/**
	 * The named fields of the address's location ("-" where one is not set); empty when the file
	 * does not hold it.
	 */
	public ArrayList getLocation(String address, String[] fields) throws Exception
	{
		ArrayList location = new ArrayList();
		// A missing file gives an empty list, not an error; a file that cannot be parsed throws.
		if (!file.isFile())
			return location;
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("location");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element node = (Element) nodes.item(i);
			if (!node.getAttribute("ip").equals(address))
				continue;
			for (int f = 0; f < fields.length; f++)
				location.add(node.hasAttribute(fields[f]) ? node.getAttribute(fields[f]) : "-");
			// Only the first location with this ip is used; later duplicates are ignored.
			break;
		}
		return location;
	}

	/**
	 * Whether the location is the default one, which tells nothing of the address: a location
	 * whose fields are all "-".
	 */
	public boolean isDefault(ArrayList location)
	{
		if (location == null)
			return false;
		for (int i = 0; i < location.size(); i++)
			if (!"-".equals(location.get(i)))
				return false;
		// An empty list means the address was not found, which is kept apart from a default
		// location.
		return !location.isEmpty();
	}
}
