package unnamed;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Reads a vSphere server through a session (Vm25Connection): its service and content, its
 * version, and the properties of its managed objects.
 */
public class VCHelper
{
	private Vm25Connection connection;

	public VCHelper(Vm25Connection connection)
	{
		this.connection = connection;
	}

	public VimPortType getService()
	{
		return connection == null ? null : connection.service;
	}

	public ServiceContent getServiceContent()
	{
		return connection == null ? null : connection.serviceContent;
	}

	public void lock(String who)
	{
		connection.lock(who);
	}

	public void unlock(String who)
	{
		connection.unlock(who);
	}

	/**
	 * The server's version ("6.5.0"), if the session still answers; null otherwise.
	 */
	public String getVersion()
	{
		try
		{
			// This serves as a liveness check; a dead session throws, and the method returns null.
			getCurrentVCTime(true);
			return getServiceContent().getAbout().getVersion();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The server's clock.
	 */
	public XMLGregorianCalendar getCurrentVCTime(boolean serverTime) throws Exception
	{
		ManagedObjectReference instance = new ManagedObjectReference();
		// "ServiceInstance" is the root object of the vSphere API.
		instance.setType("ServiceInstance");
		instance.setValue("ServiceInstance");
		return getService().currentTime(instance);
	}

	/**
	 * The properties of every object of a type on the server.
	 */
	public ObjectContent[] getObjectContent(String type, String[] properties)
	{
		try
		{
			ServiceContent content = getServiceContent();
			// The recursive view from the root folder takes in objects in nested folders too.
			ManagedObjectReference view = getService().createContainerView(content.getViewManager(), content.getRootFolder(), Arrays.asList(type), true);
			try
			{
				return getService().retrieveProperties(content.getPropertyCollector(), type, Arrays.asList(properties), null, view).toArray(new ObjectContent[0]);
			}
			finally
			{
				// Destroyed in finally so views do not pile up on the server.
				getService().destroyView(view);
			}
		}
		catch (Exception e)
		{
			System.out.println("[VCHelper] " + type + ": " + e);
			// Failure gives null, unlike the empty array returned for a host with no objects.
			return null;
		}
	}

	/**
	 * The properties of the objects of a type that belong to the ESX host (its "vm" or
	 * "datastore" objects, or the host itself), which the search index of its vCenter vc finds as
	 * EsxHostMap finds it; read from the host itself (no vc), those of every object of the type.
	 */
	public ObjectContent[] getObjectContent(String type, String[] properties, String host, String vc)
	{
		// An empty vc or "none" means the host is read directly.
		if (vc == null || vc.length() == 0 || vc.equalsIgnoreCase("none"))
			return getObjectContent(type, properties);
		EsxHostMap map = new EsxHostMap();
		map.vcHelper = this;
		ManagedObjectReference hostMor = map.getvSphereHostMoRef(host, vc);
		// HostSystem maps to the host itself and Datastore to its "datastore" property. Any other
		// type reads the host's "vm" property.
		List refs = hostMor == null ? null : type.equals("HostSystem") ? Arrays.asList(hostMor)
				: (List) getDynamicProperty(hostMor, type.equals("Datastore") ? "datastore" : "vm");
		// An unknown host or no references gives an empty array, not null.
		if (refs == null || refs.isEmpty())
			return new ObjectContent[0];
		return getObjectContentForSpecifiedMorefs(type, (ManagedObjectReference[]) refs.toArray(new ManagedObjectReference[0]), properties);
	}

	/**
	 * The properties of the given objects of a type.
	 */
	public ObjectContent[] getObjectContentForSpecifiedMorefs(String type, ManagedObjectReference[] objects, String[] properties)
	{
		try
		{
			return getService().retrieveProperties(getServiceContent().getPropertyCollector(), type, Arrays.asList(properties), Arrays.asList(objects), null)
					.toArray(new ObjectContent[0]);
		}
		catch (Exception e)
		{
			System.out.println("[VCHelper] " + type + ": " + e);
			return null;
		}
	}

	/**
	 * One property of an object; an array type (ArrayOf…) is given as its list. Null when it
	 * cannot be read.
	 */
	public Object getDynamicProperty(ManagedObjectReference object, String property)
	{
		ObjectContent[] contents = getObjectContentForSpecifiedMorefs(object.getType(), new ManagedObjectReference[] { object }, new String[] { property });
		// A failed read or a missing property gives null.
		if (contents == null || contents.length == 0 || contents[0].getPropSet().isEmpty())
			return null;
		Object value = contents[0].getPropSet().get(0).getVal();
		if (value != null && value.getClass().getSimpleName().startsWith("ArrayOf"))
		{
			try
			{
				// The first public method is the fallback. Any later getter that returns a List
				// replaces it, so the last such getter is the one invoked.
				Method list = value.getClass().getMethods()[0];
				for (Method m : value.getClass().getMethods())
					if (m.getName().startsWith("get") && List.class.isAssignableFrom(m.getReturnType()))
						list = m;
				return list.invoke(value);
			}
			catch (Exception e)
			{
				// A reflection failure gives an empty list, not null.
				return new ArrayList();
			}
		}
		return value;
	}
}
