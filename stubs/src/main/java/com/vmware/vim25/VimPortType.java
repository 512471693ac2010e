package com.vmware.vim25;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the vSphere SOAP binding (the JAX-WS VimPortType of VMware's SDK, which no
 * registry serves): the operations the agent calls, each posted to the server's /sdk URL with the
 * JDK's HTTP client (its own, so the JVM's default cookie handler is not used) and XML classes,
 * keeping the session cookie. Answers are read into the data objects
 * of this package by their element names and xsi:type (a type this package lacks is read as its
 * closest class here, or as its text).
 */
public class VimPortType
{
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private URL url;
	private String cookie = null;
	private int timeout;
	private HttpClient client;

	/**
	 * The SDK's VimPortType is a JAX-WS interface; this stub is a class built from the /sdk URL
	 * and a timeout in ms, where 0 or less sets no timeout.
	 */
	public VimPortType(URL url, int timeoutMillis)
	{
		this.url = url;
		this.timeout = timeoutMillis;
		HttpClient.Builder builder = HttpClient.newBuilder();
		this.client = (timeoutMillis > 0 ? builder.connectTimeout(Duration.ofMillis(timeoutMillis)) : builder).build();
	}

	private static String mor(String name, ManagedObjectReference mor)
	{
		return mor == null ? "" : "<" + name + " type=\"" + mor.getType() + "\">" + escape(mor.getValue()) + "</" + name + ">";
	}

	private static String text(String name, String value)
	{
		return value == null ? "" : "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String escape(String value)
	{
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Posts the operation and gives the elements of its answer's returnval; a SOAP fault is
	 * thrown as an exception carrying its text.
	 */
	private List<Element> call(String operation, String body) throws Exception
	{
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsi=\"" + XSI + "\" xmlns=\"urn:vim25\"><soapenv:Body><" + operation + ">" + body + "</" + operation + "></soapenv:Body></soapenv:Envelope>";
		HttpRequest.Builder request = HttpRequest.newBuilder(url.toURI()).header("Content-Type", "text/xml; charset=utf-8").header("SOAPAction", "urn:vim25/6.5")
				.POST(HttpRequest.BodyPublishers.ofString(envelope, StandardCharsets.UTF_8));
		if (timeout > 0)
			request.timeout(Duration.ofMillis(timeout));
		if (cookie != null)
			request.header("Cookie", cookie);
		HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		String setCookie = response.headers().firstValue("Set-Cookie").orElse(null);
		if (setCookie != null)
			cookie = setCookie.split(";", 2)[0];
		byte[] answer = response.body();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer)).getDocumentElement();
		NodeList faults = root.getElementsByTagNameNS("*", "Fault");
		if (faults.getLength() > 0)
			throw new Exception(operation + " fault: " + faults.item(0).getTextContent().trim());
		List<Element> values = new ArrayList<Element>();
		NodeList returns = root.getElementsByTagNameNS("*", "returnval");
		for (int i = 0; i < returns.getLength(); i++)
			values.add((Element) returns.item(i));
		return values;
	}

	private Object one(String operation, String body, Class<?> type) throws Exception
	{
		List<Element> values = call(operation, body);
		return values.isEmpty() ? null : read(values.get(0), type);
	}

	public ServiceContent retrieveServiceContent(ManagedObjectReference serviceInstance) throws Exception
	{
		return (ServiceContent) one("RetrieveServiceContent", mor("_this", serviceInstance), ServiceContent.class);
	}

	/**
	 * Returns nothing in this stub, while the SDK's login returns the UserSession.
	 */
	public void login(ManagedObjectReference sessionManager, String user, String password, String locale) throws Exception
	{
		call("Login", mor("_this", sessionManager) + text("userName", user) + text("password", password) + text("locale", locale));
	}

	public void logout(ManagedObjectReference sessionManager) throws Exception
	{
		call("Logout", mor("_this", sessionManager));
	}

	public XMLGregorianCalendar currentTime(ManagedObjectReference serviceInstance) throws Exception
	{
		return (XMLGregorianCalendar) one("CurrentTime", mor("_this", serviceInstance), XMLGregorianCalendar.class);
	}

	public ManagedObjectReference findByIp(ManagedObjectReference searchIndex, ManagedObjectReference datacenter, String ip, boolean vmSearch) throws Exception
	{
		return (ManagedObjectReference) one("FindByIp", mor("_this", searchIndex) + mor("datacenter", datacenter) + text("ip", ip) + text("vmSearch", "" + vmSearch),
				ManagedObjectReference.class);
	}

	public ManagedObjectReference findByDnsName(ManagedObjectReference searchIndex, ManagedObjectReference datacenter, String name, boolean vmSearch) throws Exception
	{
		return (ManagedObjectReference) one("FindByDnsName", mor("_this", searchIndex) + mor("datacenter", datacenter) + text("dnsName", name)
				+ text("vmSearch", "" + vmSearch), ManagedObjectReference.class);
	}

	public ManagedObjectReference queryDvsByUuid(ManagedObjectReference dvsManager, String uuid) throws Exception
	{
		return (ManagedObjectReference) one("QueryDvsByUuid", mor("_this", dvsManager) + text("uuid", uuid), ManagedObjectReference.class);
	}

	public XMLGregorianCalendar queryDateTime(ManagedObjectReference dateTimeSystem) throws Exception
	{
		return (XMLGregorianCalendar) one("QueryDateTime", mor("_this", dateTimeSystem), XMLGregorianCalendar.class);
	}

	public VsanHostClusterStatus queryHostStatus(ManagedObjectReference vsanSystem) throws Exception
	{
		return (VsanHostClusterStatus) one("QueryHostStatus", mor("_this", vsanSystem), VsanHostClusterStatus.class);
	}

	public List<VsanHostDiskResult> queryDisksForVsan(ManagedObjectReference vsanSystem, List<String> canonicalNames) throws Exception
	{
		StringBuilder body = new StringBuilder(mor("_this", vsanSystem));
		for (int i = 0; canonicalNames != null && i < canonicalNames.size(); i++)
			body.append(text("canonicalName", canonicalNames.get(i)));
		List<VsanHostDiskResult> results = new ArrayList<VsanHostDiskResult>();
		for (Element value : call("QueryDisksForVsan", body.toString()))
			results.add((VsanHostDiskResult) read(value, VsanHostDiskResult.class));
		return results;
	}

	public String queryPhysicalVsanDisks(ManagedObjectReference vsanInternalSystem, List<String> properties) throws Exception
	{
		StringBuilder body = new StringBuilder(mor("_this", vsanInternalSystem));
		for (int i = 0; properties != null && i < properties.size(); i++)
			body.append(text("props", properties.get(i)));
		return (String) one("QueryPhysicalVsanDisks", body.toString(), String.class);
	}

	public void refreshStorageSystem(ManagedObjectReference storageSystem) throws Exception
	{
		call("RefreshStorageSystem", mor("_this", storageSystem));
	}

	public void terminateSession(ManagedObjectReference sessionManager, List<String> sessionIds) throws Exception
	{
		StringBuilder body = new StringBuilder(mor("_this", sessionManager));
		for (String id : sessionIds)
			body.append(text("sessionId", id));
		call("TerminateSession", body.toString());
	}

	public ManagedObjectReference createContainerView(ManagedObjectReference viewManager, ManagedObjectReference container, List<String> types, boolean recursive)
			throws Exception
	{
		StringBuilder body = new StringBuilder(mor("_this", viewManager) + mor("container", container));
		for (String type : types)
			body.append(text("type", type));
		body.append(text("recursive", "" + recursive));
		return (ManagedObjectReference) one("CreateContainerView", body.toString(), ManagedObjectReference.class);
	}

	public void destroyView(ManagedObjectReference view) throws Exception
	{
		call("DestroyView", mor("_this", view));
	}

	/**
	 * The properties (paths) of the objects of a type: the given objects, or those a container
	 * view holds.
	 */
	public List<ObjectContent> retrieveProperties(ManagedObjectReference propertyCollector, String type, List<String> paths, List<ManagedObjectReference> objects,
			ManagedObjectReference containerView) throws Exception
	{
		StringBuilder spec = new StringBuilder("<propSet><type>" + type + "</type>");
		for (String path : paths)
			spec.append(text("pathSet", path));
		spec.append("</propSet>");
		if (containerView != null)
			spec.append("<objectSet>" + mor("obj", containerView) + "<skip>true</skip><selectSet xsi:type=\"TraversalSpec\"><name>view</name>"
					+ "<type>ContainerView</type><path>view</path><skip>false</skip></selectSet></objectSet>");
		for (int i = 0; objects != null && i < objects.size(); i++)
			spec.append("<objectSet>" + mor("obj", objects.get(i)) + "<skip>false</skip></objectSet>");
		List<ObjectContent> contents = new ArrayList<ObjectContent>();
		for (Element value : call("RetrieveProperties", mor("_this", propertyCollector) + "<specSet>" + spec + "</specSet>"))
			contents.add((ObjectContent) read(value, ObjectContent.class));
		return contents;
	}

	/**
	 * An element as an object of the type its xsi:type names, else of the declared type.
	 */
	static Object read(Element element, Class<?> declared) throws Exception
	{
		String xsiType = element.getAttributeNS(XSI, "type");
		if (xsiType.indexOf(':') >= 0)
			xsiType = xsiType.substring(xsiType.indexOf(':') + 1);
		String text = element.getTextContent().trim();
		if (xsiType.length() == 0 && declared == Object.class)
			return text;
		switch (xsiType.length() > 0 ? xsiType : declared.getSimpleName())
		{
			case "string":
			case "String":
				return text;
			case "boolean":
			case "Boolean":
				return Boolean.valueOf(text);
			case "int":
			case "Integer":
				return Integer.valueOf(text);
			case "long":
			case "Long":
				return Long.valueOf(text);
			case "short":
			case "Short":
				return Short.valueOf(text);
			case "dateTime":
			case "XMLGregorianCalendar":
				return DatatypeFactory.newInstance().newXMLGregorianCalendar(text);
			case "ManagedObjectReference":
				ManagedObjectReference mor = new ManagedObjectReference();
				mor.setType(element.getAttribute("type"));
				mor.setValue(text);
				return mor;
			case "HostSystemConnectionState":
				return HostSystemConnectionState.fromValue(text);
			default:
		}
		Class<?> type = classFor(xsiType, declared);
		if (type == null)
			return text;
		Object object = type.getDeclaredConstructor().newInstance();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (!(child instanceof Element))
				continue;
			Field field = field(type, child.getLocalName());
			if (field == null)
				continue;
			field.setAccessible(true);
			if (List.class.isAssignableFrom(field.getType()))
			{
				Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				((List) field.get(object)).add(read((Element) child, item));
			}
			else
			{
				Object value = read((Element) child, field.getType().isPrimitive() ? boxed(field.getType()) : field.getType());
				if (value != null && (field.getType().isInstance(value) || field.getType().isPrimitive()))
					field.set(object, value);
			}
		}
		return object;
	}

	private static Class<?> boxed(Class<?> primitive)
	{
		return primitive == int.class ? Integer.class : primitive == long.class ? Long.class : primitive == short.class ? Short.class : Boolean.class;
	}

	/**
	 * The class of this package for a type: itself, or for the types this package lacks the
	 * class they extend that it has (by their names' endings: "…Hba", "…Disk", "…Volume").
	 */
	private static Class<?> classFor(String xsiType, Class<?> declared)
	{
		if (xsiType.length() > 0)
		{
			try
			{
				return Class.forName("com.vmware.vim25." + xsiType);
			}
			catch (ClassNotFoundException e)
			{
				if (xsiType.endsWith("Hba"))
					return HostHostBusAdapter.class;
				if (xsiType.endsWith("Disk"))
					return HostScsiDisk.class;
				if (xsiType.endsWith("Volume"))
					return HostFileSystemVolume.class;
				if (xsiType.equals("HostActiveDirectoryInfo"))
					return HostActiveDirectoryInfo.class;
			}
		}
		return declared == Object.class || declared.isInterface() ? null : declared;
	}

	private static Field field(Class<?> type, String name)
	{
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (String candidate : new String[] { name, Character.toLowerCase(name.charAt(0)) + name.substring(1) })
			{
				try
				{
					return c.getDeclaredField(candidate);
				}
				catch (NoSuchFieldException e)
				{
				}
			}
		}
		return null;
	}
}
