package netapp.manage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Stand-in for the server class of NetApp's ONTAPI client library (not served by Maven
 * Central), with the members the project calls: it posts each request, wrapped in a
 * &lt;netapp&gt; element, to the storage system over HTTP or HTTPS with the user's credentials,
 * and hands back the content of the &lt;results status="passed"&gt; answer.
 */
public class NaServer
{
	public static final int TRANSPORT_TYPE_HTTP = 0;
	public static final int TRANSPORT_TYPE_HTTPS = 1;

	private String host;
	private int major;
	private int minor;
	private int port = -1;
	private int transport = TRANSPORT_TYPE_HTTP;
	private String user;
	private String password;
	private final int timeout = 60000;

	public NaServer(String host, int major, int minor)
	{
		this.host = host;
		this.major = major;
		this.minor = minor;
	}

	public void setAdminUser(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setTransportType(int transport)
	{
		this.transport = transport;
	}

	public NaElement invokeElem(NaElement request) throws Exception
	{
		String scheme = transport == TRANSPORT_TYPE_HTTPS ? "https" : "http";
		int usedPort = port > 0 ? port : (transport == TRANSPORT_TYPE_HTTPS ? 443 : 80);
		URL url = new URL(scheme + "://" + host + ":" + usedPort + "/servlets/netapp.servlets.admin.XMLrequest_filer");
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "text/xml; charset=\"UTF-8\"");
		if (user != null)
			con.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		String body = "<?xml version='1.0' encoding='utf-8'?><netapp version='" + major + "." + minor
				+ "' xmlns='http://www.netapp.com/filer/admin'>" + request.toXml() + "</netapp>";
		try (OutputStream out = con.getOutputStream())
		{
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		if (con.getResponseCode() != 200)
			throw new Exception("ONTAPI request " + request.getName() + " failed: HTTP " + con.getResponseCode());
		byte[] answer;
		try (InputStream in = con.getInputStream())
		{
			answer = in.readAllBytes();
		}
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(answer)).getDocumentElement();
		Element results = (Element) root.getElementsByTagName("results").item(0);
		// Failures throw a plain Exception here. The library's invokeElem throws
		// NaAPIFailedException when the results status is not passed.
		if (results == null || !"passed".equals(results.getAttribute("status")))
			throw new Exception("ONTAPI request " + request.getName() + " failed: "
					+ (results == null ? "no results" : results.getAttribute("reason")));
		return NaElement.fromXml(results);
	}

	public void close()
	{
	}
}
