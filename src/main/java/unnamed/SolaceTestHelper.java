package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Sends one SEMP request on its own thread, which it starts itself: it writes the request's XML
 * to the connection and keeps the reply in xmlOutputStr ("" when it failed); done tells that
 * it has finished.
 */
public class SolaceTestHelper extends Thread
{
	/**
	 * Volatile so a polling thread sees the flag. xmlOutputStr is written before done, so once
	 * done reads true the reply is visible too.
	 */
	public volatile boolean done = false;
	public String xmlOutputStr = "";
	private HttpURLConnection connection;
	private String xml;

	public SolaceTestHelper(HttpURLConnection connection, String xml)
	{
		this.connection = connection;
		this.xml = xml;
		// As a daemon, a hung request cannot keep the JVM alive.
		setDaemon(true);
		// The request starts before the constructor returns; callers poll done.
		start();
	}

	public void run()
	{
		try
		{
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(xml.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream())
			{
				xmlOutputStr = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		catch (Exception e)
		{
			System.err.println("[SolaceTestHelper] " + connection.getURL() + ": " + e);
		}
		// Set after a failure too, with xmlOutputStr left at "".
		done = true;
	}
}
