package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The VDI users of a host grouped by country (VmgGeoTestBase): per country, the sessions located
 * there.
 */
public class VmgGeoTest extends VmgGeoTestBase
{
	public VmgGeoTest(String[] args)
	{
		super(args);
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params)
	{
		collectMetrics();
		Hashtable countries = (Hashtable) countryDetailsHash.get(reportingName);
		// With no countries for reportingName an empty enumeration is used, so no measures are
		// added.
		for (Enumeration names = countries == null ? new Hashtable().keys() : countries.keys(); names.hasMoreElements();)
		{
			String country = (String) names.nextElement();
			ArrayList values = new ArrayList();
			// The one value is the number of sessions listed for the country.
			values.add(new Double(((ArrayList) countries.get(country)).size()));
			addNewMeasure(country, values);
		}
	}
}
