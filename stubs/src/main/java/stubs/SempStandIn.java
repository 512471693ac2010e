package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in for a Solace message router's SEMP interface on 127.0.0.1 (POST /SEMP, Basic
 * authentication with one user and password). It answers &lt;rpc&gt;&lt;show&gt; requests for
 * bridge, redundancy and config-sync from a router state file of properties, read at each
 * request: "bridges.&lt;element&gt;" for the bridge counts, "redundancy.&lt;element&gt;" for the
 * pair's settings, and "primary.&lt;element&gt;" and "backup.&lt;element&gt;" for each node
 * (those starting with "config-sync-" for the config-sync answer).
 * Usage: SempStandIn &lt;port&gt; &lt;user&gt; &lt;password&gt; &lt;state file&gt;
 */
public class SempStandIn
{
	public static HttpServer start(int port, String user, String password, final File state) throws Exception
	{
		final String authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/SEMP", exchange -> answer(exchange, authorization, state));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String authorization, File stateFile) throws java.io.IOException
	{
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Properties state = new Properties();
		try (FileReader in = new FileReader(stateFile))
		{
			state.load(in);
		}
		int status = 200;
		String show;
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
		{
			status = 401;
			show = null;
		}
		else if (request.contains("<bridge>"))
			show = "<bridge><bridges>" + elements(state, "bridges.", "") + "</bridges></bridge>";
		else if (request.contains("<redundancy/>"))
			show = "<redundancy>" + elements(state, "redundancy.", "") + node(state, "primary", "Primary", false) + node(state, "backup", "Backup", false)
					+ "</redundancy>";
		else if (request.contains("<config-sync/>"))
			show = "<config-sync>" + node(state, "primary", "Primary", true) + node(state, "backup", "Backup", true) + "</config-sync>";
		else
			show = null;
		String body = status == 401 ? "Unauthorized" : show == null
				? "<rpc-reply><parse-error>schema validation error</parse-error></rpc-reply>"
				: "<rpc-reply semp-version=\"soltr/9_0\"><rpc><show>" + show + "</show></rpc><execute-result code=\"ok\"/></rpc-reply>";
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		FileHttpServer.reply(exchange, status, bytes);
	}

	private static String node(Properties state, String prefix, String role, boolean configSync)
	{
		String name = "<router-name>" + state.getProperty(prefix + ".router-name", "") + "</router-name>";
		if (configSync)
			return "<node><role>" + role + "</role>" + name + elements(state, prefix + ".config-sync-", "") + "</node>";
		return "<node><role>" + role + "</role>" + elements(state, prefix + ".", "config-sync-") + "</node>";
	}

	private static String elements(Properties state, String prefix, String skip)
	{
		StringBuilder xml = new StringBuilder();
		for (String key : new TreeSet<String>(state.stringPropertyNames()))
		{
			String element = key.substring(Math.min(key.length(), prefix.length()));
			if (key.startsWith(prefix) && (skip.length() == 0 || !element.startsWith(skip)))
				xml.append('<').append(element).append('>').append(state.getProperty(key)).append("</").append(element).append('>');
		}
		return xml.toString();
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
	}
}
