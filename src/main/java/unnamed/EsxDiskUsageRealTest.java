package unnamed;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The datastores of an ESX host, read from it or its vCenter (VmEsx3iBase): per datastore, total, free and used
 * space (GB), percent full and (as a fifth measure) its block size, -5 as vSphere's summary does
 * not give it; htStorageVmDetails holds each datastore's VMs. Run as a program with the test's
 * parameters, it prints "Result:name~#~total~#~free~#~used~#~percent" and
 * "DataStoreVmNames:name~#~vm~#~..." lines.
 */
public class EsxDiskUsageRealTest extends VmEsx3iBase
{
	public Hashtable htStorageVmDetails = new Hashtable();
	/**
	 * Bytes per gigabyte in the 1024-based sense, 1073741824.
	 */
	private static final double GB = 1024.0 * 1024 * 1024;

	public EsxDiskUsageRealTest(String[] args)
	{
		super(args);
		// Four measures unless more were configured. A fifth measure adds the block size
		// placeholder.
		setMeasureCount(measureCount > 0 ? measureCount : 4);
	}

	public void computeMeasures(Hashtable params)
	{
		realComputeMeasures(params);
	}

	public void realComputeMeasures(Hashtable params)
	{
		// Reset before connecting, so a failed connection leaves no datastores from an earlier
		// run.
		htStorageVmDetails = new Hashtable();
		if (!connect())
			return;
		try
		{
			ObjectContent[] stores = vcHelper.getObjectContent("Datastore", new String[] { "name", "summary.capacity", "summary.freeSpace", "vm" },
					targetHost, esx.getVirtualCenterHostIp());
			for (int i = 0; stores != null && i < stores.length; i++)
			{
				String name = null;
				double capacity = 0, free = 0;
				Vector vms = new Vector();
				for (DynamicProperty property : stores[i].getPropSet())
				{
					if (property.getName().equals("name"))
						name = (String) property.getVal();
					else if (property.getName().equals("summary.capacity"))
						capacity = ((Long) property.getVal()).doubleValue();
					else if (property.getName().equals("summary.freeSpace"))
						free = ((Long) property.getVal()).doubleValue();
					else if (property.getName().equals("vm"))
						for (ManagedObjectReference vm : ((com.vmware.vim25.ArrayOfManagedObjectReference) property.getVal()).getManagedObjectReference())
							vms.add(vcHelper.getDynamicProperty(vm, "name"));
				}
				// A datastore whose name was not returned is skipped entirely, with no measures
				// and no VM list.
				if (name == null)
					continue;
				ArrayList values = new ArrayList();
				values.add(new Double(round(capacity / GB, 2)));
				values.add(new Double(round(free / GB, 2)));
				values.add(new Double(round((capacity - free) / GB, 2)));
				// Percent full is computed from raw bytes. For example, 200 GB total and 50 GB
				// free give 75.0. Zero capacity gives 0 instead of a division by zero.
				values.add(new Double(capacity > 0 ? Double.parseDouble(round(100 * (capacity - free) / capacity, 2)) : 0));
				if (measureCount > 4)
					values.add(new Double(-5));
				addNewMeasure(name, values);
				htStorageVmDetails.put(name, vms);
			}
		}
		finally
		{
			// Runs on every exit, including an exception from the property reads.
			disconnect();
		}
	}

	public static void main(String[] args)
	{
		EsxDiskUsageRealTest test = new EsxDiskUsageRealTest(args);
		test.executeTest();
		for (Enumeration e = test.results.keys(); e.hasMoreElements();)
		{
			String info = (String) e.nextElement();
			// The first character of each result key is dropped before printing.
			StringBuilder line = new StringBuilder("Result:" + info.substring(1));
			for (String value : ((EgResultSet) test.results.get(info)).values)
				line.append("~#~").append(value);
			System.out.println(line);
		}
		for (Enumeration e = test.htStorageVmDetails.keys(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			StringBuilder line = new StringBuilder("DataStoreVmNames:" + name);
			for (Object vm : (List) test.htStorageVmDetails.get(name))
				line.append("~#~").append(vm);
			System.out.println(line);
		}
		// Ends the JVM even if non-daemon threads are still running, so the parent sees the
		// process finish.
		System.exit(0);
	}
}
