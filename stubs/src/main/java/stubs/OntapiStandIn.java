package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for a clustered NetApp storage system's ONTAPI interface on 127.0.0.1: it answers
 * volume-get-iter (paged by max-records and tag) and perf-object-get-instances for the object
 * "volume", for one user and password. The volumes come from a data file with a line per
 * volume, "vserver volume uuid counter=rate ...": each named counter grows by its rate every
 * second from the stand-in's start, and the others stay 0.
 * Usage: OntapiStandIn &lt;port&gt; &lt;user&gt; &lt;password&gt; &lt;volumes file&gt;
 */
public class OntapiStandIn
{
	private final List<String[]> volumes = new ArrayList<String[]>();
	private final long started = System.currentTimeMillis() / 1000;
	private final String authorization;

	public OntapiStandIn(String user, String password, File volumeFile) throws Exception
	{
		authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		for (String line : Files.readAllLines(volumeFile.toPath()))
			if (line.trim().length() > 0)
				volumes.add(line.trim().split("\\s+"));
	}

	public static HttpServer start(int port, String user, String password, File volumeFile) throws Exception
	{
		final OntapiStandIn cluster = new OntapiStandIn(user, password, volumeFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/servlets/netapp.servlets.admin.XMLrequest_filer", exchange -> cluster.answer(exchange));
		server.start();
		return server;
	}

	private void answer(HttpExchange exchange) throws java.io.IOException
	{
		String body;
		int status = 200;
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
		{
			status = 401;
			body = "authorization failed";
		}
		else
		{
			try
			{
				Element netapp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
				Element request = (Element) netapp.getElementsByTagName("*").item(0);
				String results;
				// Any query or desired-attributes in the request is ignored: every volume is
				// listed, with only its name and vserver, unlike ONTAPI.
				if (request.getTagName().equals("volume-get-iter"))
					results = volumeList(request);
				else if (request.getTagName().equals("perf-object-get-instances") && "volume".equals(text(request, "objectname")))
					results = volumeCounters(request);
				else
					results = null;
				body = "<?xml version='1.0' encoding='UTF-8'?><netapp version='1.21'>"
						+ (results == null ? "<results status='failed' errno='13005' reason='Unable to find API: " + request.getTagName() + "'/>"
								: "<results status='passed'>" + results + "</results>")
						+ "</netapp>";
			}
			catch (Exception e)
			{
				status = 500;
				body = e.toString();
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		FileHttpServer.reply(exchange, status, bytes);
	}

	private static String text(Element parent, String child)
	{
		NodeList nodes = parent.getElementsByTagName(child);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private String volumeList(Element request)
	{
		// Unlike ONTAPI, where max-records is optional, a request without it fails here with a
		// 500.
		int max = Integer.parseInt(text(request, "max-records"));
		int from = text(request, "tag") == null ? 0 : Integer.parseInt(text(request, "tag"));
		int to = Math.min(volumes.size(), from + max);
		StringBuilder list = new StringBuilder("<attributes-list>");
		for (int i = from; i < to; i++)
			list.append("<volume-attributes><volume-id-attributes><name>").append(volumes.get(i)[1]).append("</name><owning-vserver-name>")
					.append(volumes.get(i)[0]).append("</owning-vserver-name></volume-id-attributes></volume-attributes>");
		list.append("</attributes-list><num-records>").append(to - from).append("</num-records>");
		if (to < volumes.size())
			list.append("<next-tag>").append(to).append("</next-tag>");
		return list.toString();
	}

	private String volumeCounters(Element request)
	{
		long now = System.currentTimeMillis() / 1000;
		Set<String> wanted = new HashSet<String>();
		NodeList names = request.getElementsByTagName("instance");
		for (int i = 0; i < names.getLength(); i++)
			wanted.add(names.item(i).getTextContent());
		NodeList counters = request.getElementsByTagName("counter");
		StringBuilder out = new StringBuilder("<instances>");
		for (String[] volume : volumes)
		{
			if (!wanted.contains(volume[1]))
				continue;
			out.append("<instance-data><name>").append(volume[1]).append("</name><uuid>").append(volume[2]).append("</uuid><counters>");
			for (int c = 0; c < counters.getLength(); c++)
			{
				String counter = counters.item(c).getTextContent();
				long rate = 0;
				for (int i = 3; i < volume.length; i++)
					if (volume[i].startsWith(counter + "="))
						rate = Long.parseLong(volume[i].substring(counter.length() + 1));
				out.append("<counter-data><name>").append(counter).append("</name><value>").append(rate * (now - started))
						.append("</value></counter-data>");
			}
			out.append("</counters></instance-data>");
		}
		return out.append("</instances><timestamp>").append(now).append("</timestamp>").toString();
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
	}
}
