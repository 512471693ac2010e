package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for a web page a test reads (an Impala daemon's "/?json" page, a status page): serves
 * the files of a folder on 127.0.0.1, the request path naming the file ("/" and other folders
 * their "index" file); the query is ignored. Usage: FileHttpServer &lt;port&gt; &lt;folder&gt;
 */
public class FileHttpServer
{
	public static HttpServer start(int port, final File folder) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			// The query is ignored, so unlike Impala, "/?json" and "/" answer alike.
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isDirectory())
				file = new File(file, "index");
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
			reply(exchange, file.isFile() ? 200 : 404, body);
		});
		server.start();
		return server;
	}

	/**
	 * Sends a stand-in's answer: the status, then the whole body.
	 */
	static void reply(HttpExchange exchange, int status, byte[] body) throws java.io.IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
