package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Opens one JDBC connection on its own thread, so that ConnectionManager.runThread can give up
 * on a server that does not answer in time. When run() ends, status is 1 and connection is set,
 * or status is -1 with the failure in excpn and errMsg.
 */
public class DBConnectionThread extends Thread
{
	public Connection connection = null;
	public Exception excpn = null;
	public String errMsg = null;
	/**
	 * 0 while run() is still going, 1 when connected, -1 when failed.
	 */
	public int status = 0;

	private String driver;
	private String url;
	private Properties prop;
	private boolean debug;
	private int timeout;
	private Hashtable extraProps;

	public DBConnectionThread(String testName, String driver, String url, Properties prop, boolean debug)
	{
		this(testName, driver, url, prop, debug, 0, false, null);
	}

	public DBConnectionThread(String testName, String driver, String url, Properties prop, boolean debug, boolean useExtra, Hashtable extraProps)
	{
		this(testName, driver, url, prop, debug, 0, useExtra, extraProps);
	}

	public DBConnectionThread(String testName, String driver, String url, Properties prop, boolean debug, int timeout)
	{
		this(testName, driver, url, prop, debug, timeout, false, null);
	}

	/**
	 * timeout is the login timeout in seconds (0: the driver's own); with useExtra, the entries
	 * of extraProps are added to the connection properties.
	 */
	public DBConnectionThread(String testName, String driver, String url, Properties prop, boolean debug, int timeout, boolean useExtra, Hashtable extraProps)
	{
		super("DBConnectionThread-" + testName);
		// A daemon thread does not keep the JVM alive if the connection hangs after the waiter has
		// given up.
		setDaemon(true);
		this.driver = driver;
		this.url = url;
		this.prop = prop;
		this.debug = debug;
		this.timeout = timeout;
		this.extraProps = useExtra ? extraProps : null;
	}

	public void run()
	{
		try
		{
			Class.forName(driver);
			Properties props = new Properties();
			if (prop != null)
				props.putAll(prop);
			if (extraProps != null)
				props.putAll(extraProps);
			if (timeout > 0)
				DriverManager.setLoginTimeout(timeout);
			if (debug)
				System.out.println("[DBConnectionThread] connecting to " + url);
			connection = DriverManager.getConnection(url, props);
			// status changes last, only after connection is set.
			status = 1;
		}
		catch (Exception e)
		{
			// Catches both a driver class that cannot be loaded and a failed connection.
			excpn = e;
			errMsg = e.toString();
			status = -1;
		}
	}
}
