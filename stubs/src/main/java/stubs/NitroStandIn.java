package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for a NetScaler appliance's NITRO API on 127.0.0.1: a login (POST of
 * object={"login":{...}} to /nitro/v1/config/) with the one user and password it is given
 * answers a session id, which the following requests must carry in their "sessionid" cookie;
 * GET /nitro/v1/&lt;stat|config&gt;/&lt;resource&gt; answers the file
 * &lt;folder&gt;/&lt;stat|config&gt;/&lt;resource&gt;.json that the run provides.
 * Usage: NitroStandIn &lt;port&gt; &lt;user&gt; &lt;password&gt; &lt;folder&gt;
 */
public class NitroStandIn
{
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
	private final String user;
	private final String password;
	private final File folder;

	private NitroStandIn(String user, String password, File folder)
	{
		this.user = user;
		this.password = password;
		this.folder = folder;
	}

	public static HttpServer start(int port, String user, String password, File folder) throws Exception
	{
		final NitroStandIn appliance = new NitroStandIn(user, password, folder);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/nitro/v1/", exchange -> appliance.answer(exchange));
		server.start();
		return server;
	}

	private void answer(HttpExchange exchange) throws java.io.IOException
	{
		int status;
		String body;
		if (exchange.getRequestMethod().equals("POST"))
		{
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject request = new JSONObject(URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8"));
			JSONObject login = request.optJSONObject("login");
			if (login != null && user.equals(login.optString("username")) && password.equals(login.optString("password")))
			{
				String session = UUID.randomUUID().toString();
				// Sessions never time out here and the login's timeout field is ignored, unlike
				// the appliance.
				sessions.add(session);
				status = 201;
				body = "{\"errorcode\":0,\"message\":\"Done\",\"sessionid\":\"" + session + "\"}";
			}
			else if (request.has("logout"))
			{
				sessions.remove(request.optString("sessionid"));
				status = 201;
				body = "{\"errorcode\":0,\"message\":\"Done\"}";
			}
			else
			{
				status = 401;
				body = "{\"errorcode\":354,\"message\":\"Invalid username or password\",\"severity\":\"ERROR\"}";
			}
		}
		else
		{
			String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
			File file = new File(folder, exchange.getRequestURI().getPath().substring("/nitro/v1/".length()) + ".json");
			if (!cookie.startsWith("sessionid=") || !sessions.contains(cookie.substring("sessionid=".length())))
			{
				status = 401;
				body = "{\"errorcode\":444,\"message\":\"Invalid session\",\"severity\":\"ERROR\"}";
			}
			else if (file.isFile())
			{
				status = 200;
				body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
			else
			{
				status = 404;
				body = "{\"errorcode\":258,\"message\":\"No such resource\",\"severity\":\"ERROR\"}";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		FileHttpServer.reply(exchange, status, bytes);
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
	}
}
