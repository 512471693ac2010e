package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for cloud web services reached over HTTPS by host name (Microsoft's login, Graph, ARM
 * and status hosts, Citrix Cloud's hosts): one HTTPS server on 127.0.0.1 that answers each host
 * from the files of &lt;folder&gt;/&lt;host&gt;, the request's path naming the file (with
 * "?&lt;query&gt;" when such a file exists; a folder's file is "index"). A POST that carries a
 * client id and secret (as form fields client_id and client_secret, or JSON clientId and
 * clientSecret) is answered only when the pair is a line "id secret" of &lt;host&gt;/clients; when it
 * asks for a scope ("https://&lt;resource host&gt;/.default"), the answer's access_token is replaced by
 * a new token issued for that resource. When &lt;host&gt;/tokens exists, other requests must carry in
 * their Authorization header one of its tokens or a token issued for that host. The host names are pointed here with -Djdk.net.hosts.file, and the certificate's CA is
 * trusted with -Djavax.net.ssl.trustStore (stubs/tls/make-certs.sh makes both).
 * Usage: HttpsStandIn &lt;port&gt; &lt;keystore.p12&gt; &lt;password&gt; &lt;folder&gt;
 */
public class HttpsStandIn
{
	// token -> host of the resource it was issued for
	private static java.util.Map<String, String> issued = new java.util.concurrent.ConcurrentHashMap<String, String>();

	public static HttpsServer start(int port, File keystore, String password, final File folder) throws Exception
	{
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore))
		{
			keys.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File folder) throws java.io.IOException
	{
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
		File site = new File(folder, host);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String[] client = client(body, exchange.getRequestHeaders().getFirst("Content-Type"));
		int status = 200;
		String reply = null;
		if (client != null)
		{
			if (!lines(new File(site, "clients")).contains(client[0] + " " + client[1]))
			{
				status = 401;
				reply = "{\"error\":\"invalid_client\",\"error_description\":\"The client id or secret is not valid.\"}";
			}
		}
		else if (new File(site, "tokens").isFile())
		{
			String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
			boolean known = false;
			for (String token : lines(new File(site, "tokens")))
				known |= token.length() > 0 && authorization.contains(token);
			known |= host.equals(issued.get(authorization.replaceFirst("^Bearer ", "")));
			if (!known)
			{
				status = 401;
				reply = "{\"error\":{\"code\":\"InvalidAuthenticationToken\",\"message\":\"Access token is missing or invalid.\"}}";
			}
		}
		if (reply == null)
		{
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getQuery();
			File file = new File(site, path + "?" + query);
			if (query == null || !file.isFile())
				file = new File(site, path);
			if (file.isDirectory())
				file = new File(file, "index");
			if (file.isFile())
				reply = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			else
			{
				status = 404;
				reply = "{\"error\":{\"code\":\"NotFound\",\"message\":\"" + path + "\"}}";
			}
			String scope = client == null ? null : field(body, "scope");
			if (scope != null && scope.startsWith("https://") && reply.contains("\"access_token\""))
			{
				// A random UUID stands in for the token, while Microsoft's login issues JWTs, so
				// no claims can be read from it.
				String token = java.util.UUID.randomUUID().toString();
				// Issued tokens never expire here, whatever lifetime the answer states, unlike
				// real access tokens.
				issued.put(token, java.net.URI.create(scope.split(" ")[0]).getHost().toLowerCase());
				reply = new JSONObject(reply).put("access_token", token).toString();
			}
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.trim().startsWith("<") ? "text/html" : "application/json");
		FileHttpServer.reply(exchange, status, bytes);
	}

	private static java.util.List<String> lines(File file) throws java.io.IOException
	{
		return file.isFile() ? Files.readAllLines(file.toPath()) : new java.util.ArrayList<String>();
	}

	/**
	 * The client id and secret a request carries, or null.
	 */
	private static String[] client(String body, String type) throws java.io.IOException
	{
		if (type != null && type.contains("json") && body.trim().startsWith("{"))
		{
			JSONObject json = new JSONObject(body);
			if (json.has("clientId") && json.has("clientSecret"))
				return new String[] { json.getString("clientId"), json.getString("clientSecret") };
			return null;
		}
		String id = field(body, "client_id"), secret = field(body, "client_secret");
		return id != null && secret != null ? new String[] { id, secret } : null;
	}

	/**
	 * A field of a form body, or null.
	 */
	private static String field(String body, String name) throws java.io.IOException
	{
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name))
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
		}
		return null;
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), new File(args[1]), args[2], new File(args[3]));
	}
}
