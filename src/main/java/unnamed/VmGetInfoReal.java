package unnamed;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ObjectContent;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the virtual machines of an ESX host, from it or its vCenter, for VmGetInfo: the guests (one line
 * "name~#~power state~#~addresses~#~guest OS~#~host" each), and by VM (or datastore, or host)
 * name the values of the properties each getter names. Run as a program (-host -user -pass
 * (encrypted) -ssl -vc -webPort) it prints the guest lines.
 */
public class VmGetInfoReal
{
	/**
	 * Labelled VmGetInfo whatever the caller; every other field is set by the constructor.
	 */
	private ESX3iInfo esx = new ESX3iInfo("VmGetInfo");

	public VmGetInfoReal(String host, String user, String password, boolean ssl, String vc, String webPort)
	{
		esx.setEsxHostIp(host);
		esx.setRootUser(user);
		esx.setRootPassword(password);
		// ssl is stored as the text true or false.
		esx.setSsl("" + ssl);
		// A null or none vc becomes empty, and that empty value is what the queries pass as the
		// vCenter for a direct host.
		esx.setVirtualCenterHostIp(vc == null || vc.equalsIgnoreCase("none") ? "" : vc);
		esx.setWebPort(webPort == null ? "default" : webPort);
	}

	/**
	 * By object name, the property's value (an array as its list), or a list of the values of
	 * several properties; objects of the type that are templates are left out unless asked for.
	 */
	private Hashtable byName(String type, boolean templates, String... properties)
	{
		Hashtable values = new Hashtable();
		Vm25Connection connection = new Vm25Connection();
		try
		{
			if (!connection.getEsxConnection(esx.getSdkUrl(), esx.getRootUser(), esx.getRootPassword()))
				return values;
			// paths holds name, then config.template for virtual machines or name again for other
			// types, then the requested properties. For getVmConfig that is name, config.template,
			// config.hardware.numCPU, config.hardware.memoryMB.
			String[] paths = new String[properties.length + 2];
			paths[0] = "name";
			paths[1] = type.equals("VirtualMachine") ? "config.template" : "name";
			System.arraycopy(properties, 0, paths, 2, properties.length);
			ObjectContent[] contents = new VCHelper(connection).getObjectContent(type, paths, esx.getEsxHostIp(), esx.getVirtualCenterHostIp());
			for (int i = 0; contents != null && i < contents.length; i++)
			{
				Hashtable got = new Hashtable();
				for (DynamicProperty property : contents[i].getPropSet())
					got.put(property.getName(), unwrap(property.getVal()));
				// An object without config.template, or with it false, is kept.
				if (!templates && Boolean.TRUE.equals(got.get("config.template")))
					continue;
				// With no properties each name maps to the object's managed reference.
				if (properties.length == 0)
					values.put(got.get("name"), contents[i].getObj());
				else if (properties.length == 1)
					values.put(got.get("name"), got.containsKey(properties[0]) ? got.get(properties[0]) : "-");
				else
				{
					ArrayList list = new ArrayList();
					for (String property : properties)
						list.add(got.containsKey(property) ? got.get(property) : "-");
					// Names are the keys, so of two objects with the same name only the later one
					// stays.
					values.put(got.get("name"), list);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("[VmGetInfoReal] " + type + ": " + e);
		}
		finally
		{
			// This also runs after the early return above, so the connection is always closed.
			connection.disconnectEsx();
		}
		return values;
	}

	private static Object unwrap(Object value)
	{
		// Only wrapper types named ArrayOf... are unwrapped; any other value, including null, is
		// returned unchanged.
		if (value == null || !value.getClass().getSimpleName().startsWith("ArrayOf"))
			return value;
		try
		{
			// The first public getter returning a List supplies the value. If the call fails, the
			// wrapper itself is returned.
			for (Method m : value.getClass().getMethods())
				if (m.getName().startsWith("get") && List.class.isAssignableFrom(m.getReturnType()))
					return m.invoke(value);
		}
		catch (Exception e)
		{
		}
		return value;
	}

	public ArrayList getGuestInfo()
	{
		ArrayList lines = new ArrayList();
		Hashtable guests = byName("VirtualMachine", false, "runtime.powerState", "guest.ipAddress", "config.guestFullName", "runtime.host");
		for (Object name : guests.keySet())
		{
			ArrayList values = (ArrayList) guests.get(name);
			// A host reference is reduced to its value; - and other values pass through unchanged.
			Object host = values.get(3) instanceof com.vmware.vim25.ManagedObjectReference ? ((com.vmware.vim25.ManagedObjectReference) values.get(3)).getValue() : values.get(3);
			lines.add(name + "~#~" + values.get(0) + "~#~" + values.get(1) + "~#~" + values.get(2) + "~#~" + host);
		}
		return lines;
	}

	public Hashtable getVmRefs()
	{
		return byName("VirtualMachine", false);
	}

	public Hashtable getAllVmRefs()
	{
		return byName("VirtualMachine", true);
	}

	public Hashtable getDataStoreInfo()
	{
		return byName("Datastore", false, "summary.capacity", "summary.freeSpace");
	}

	public Hashtable getVcDataStoreInfo()
	{
		return byName("Datastore", false, "summary.capacity", "summary.freeSpace", "summary.type");
	}

	public Hashtable getDiskInfo()
	{
		return byName("VirtualMachine", false, "summary.storage.committed", "summary.storage.uncommitted");
	}

	public Hashtable getVmConfig()
	{
		return byName("VirtualMachine", false, "config.hardware.numCPU", "config.hardware.memoryMB");
	}

	public Hashtable getVmTempConfig()
	{
		// Templates are included and config.template is the first value, so index 0 of each list
		// marks a template. Machines that are not templates are then dropped.
		Hashtable all = byName("VirtualMachine", true, "config.template", "config.hardware.numCPU", "config.hardware.memoryMB");
		Hashtable templates = new Hashtable();
		for (Object name : all.keySet())
			if (Boolean.TRUE.equals(((ArrayList) all.get(name)).get(0)))
				templates.put(name, all.get(name));
		return templates;
	}

	public Hashtable getVmHardware()
	{
		return byName("VirtualMachine", false, "summary.config.numCpu", "summary.config.memorySizeMB", "summary.config.numEthernetCards", "summary.config.numVirtualDisks");
	}

	public Hashtable getVCVmHardware()
	{
		return getVmHardware();
	}

	public Hashtable getVmConfigParam()
	{
		return byName("VirtualMachine", false, "config.guestId", "config.version");
	}

	public Hashtable getVmSnapShot()
	{
		return byName("VirtualMachine", false, "snapshot.currentSnapshot");
	}

	public Hashtable getVmNetworkDetails()
	{
		return byName("VirtualMachine", false, "network");
	}

	public Hashtable getVmNetDetails()
	{
		return byName("VirtualMachine", false, "guest.ipAddress", "guest.hostName");
	}

	public Hashtable getHostAndVmDetails()
	{
		return byName("HostSystem", false, "vm");
	}

	public Hashtable getVmToolsDetails()
	{
		return byName("VirtualMachine", false, "guest.toolsStatus", "guest.toolsVersion");
	}

	public Hashtable getVmSystemDetails()
	{
		return byName("VirtualMachine", false, "config.guestFullName", "runtime.bootTime");
	}

	public Hashtable getVmVirtualDiskIds()
	{
		return byName("VirtualMachine", false, "layout.disk");
	}

	public Hashtable getVmDiskSpaceDetails()
	{
		return byName("VirtualMachine", false, "summary.storage.committed", "summary.storage.unshared");
	}

	public static void main(String[] args)
	{
		Hashtable options = new Hashtable();
		// Arguments are read as flag and value pairs. An odd last argument is ignored, and a
		// repeated flag keeps its last value.
		for (int i = 0; i + 1 < args.length; i += 2)
			options.put(args[i], args[i + 1]);
		VmGetInfoReal info = new VmGetInfoReal((String) options.get("-host"), (String) options.get("-user"), (String) options.get("-pass"),
				"true".equalsIgnoreCase((String) options.get("-ssl")), (String) options.get("-vc"), (String) options.get("-webPort"));
		for (Object line : info.getGuestInfo())
			System.out.println(line);
		System.exit(0);
	}
}
