package unnamed;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Whether a web page answers, and how fast: a GET of the parameter url (with -timeout seconds,
 * 30 by default) reports availability (100 for an answer below 400, else 0), the response time
 * in seconds and the HTTP status code.
 */
public class HttpTest extends GenericTest
{
	private String url;
	private int timeout = 30;

	public HttpTest(String[] args)
	{
		super(args);
		setMeasureCount(3);
		url = getValueForParam("url");
		// A non-numeric timeout throws NumberFormatException out of the constructor.
		if (getValueForParam("timeout") != null)
			timeout = Integer.parseInt(getValueForParam("timeout").trim());
	}

	public void computeMeasures(Hashtable params)
	{
		double availability = 0;
		double responseTime = -5;
		double code = -5;
		long start = System.currentTimeMillis();
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(timeout * 1000);
			con.setReadTimeout(timeout * 1000);
			code = con.getResponseCode();
			// At status 400 and above the body is read from the error stream, so the timing
			// includes the full body in both cases.
			try (InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream())
			{
				if (in != null)
					in.readAllBytes();
			}
			responseTime = (System.currentTimeMillis() - start) / 1000.0;
			availability = code < 400 ? 100 : 0;
		}
		catch (Exception e)
		{
			// On failure, availability stays 0 while response time and code stay -5.
			logToErrorFile("ERROR", entity, url + ": " + e);
		}
		ArrayList values = new ArrayList();
		values.add(new Double(availability));
		values.add(new Double(responseTime));
		values.add(new Double(code));
		addNewMeasure(values);
	}
}
