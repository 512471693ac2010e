package stubs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for an HTTP proxy that asks for a login (the proxy the Azure tests may be set to go
 * through): it tunnels a CONNECT request that carries the login "user:password" as Basic
 * Proxy-Authorization to the host and port it names (resolved as this JVM resolves names, so the
 * stand-in's hosts file applies), and answers any other request 407, on the same connection.
 * Usage: ProxyStandIn &lt;port&gt; &lt;user:password&gt;
 */
public class ProxyStandIn
{
	public static ServerSocket start(int port, final String login) throws Exception
	{
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		final String expected = "basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8));
		Thread accept = new Thread("ProxyStandIn")
		{
			public void run()
			{
				while (!server.isClosed())
				{
					try
					{
						final Socket client = server.accept();
						new Thread(() -> answer(client, expected)).start();
					}
					catch (Exception e)
					{
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	private static void answer(Socket client, String expected)
	{
		try (Socket c = client)
		{
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			String head;
			while ((head = head(in)) != null)
			{
				boolean allowed = false;
				for (String line : head.split("\r\n"))
					allowed |= line.toLowerCase().startsWith("proxy-authorization:") && line.substring(20).trim().equalsIgnoreCase(expected);
				String[] request = head.split(" ");
				if (!allowed || !request[0].equals("CONNECT"))
				{
					out.write("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					continue;
				}
				int colon = request[1].lastIndexOf(':');
				try (Socket target = new Socket(request[1].substring(0, colon), Integer.parseInt(request[1].substring(colon + 1))))
				{
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					Thread up = new Thread(() -> {
						try
						{
							in.transferTo(target.getOutputStream());
							target.shutdownOutput();
						}
						catch (Exception e)
						{
						}
					});
					up.start();
					target.getInputStream().transferTo(out);
				}
				return;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * A request's head, up to its empty line, or null at the end of the connection.
	 */
	private static String head(InputStream in) throws Exception
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0)
		{
			head.write(b);
			String text = head.toString(StandardCharsets.US_ASCII);
			if (text.endsWith("\r\n\r\n"))
				return text;
		}
		return null;
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), args[1]);
		Thread.currentThread().join();
	}
}
