package unnamed;

import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.Hashtable;

import com.eg.org.slf4j.Logger;

/**
 * Reads the reply of a monitored JVM's collector to a pull (see BusinessTransTestBase.queryServer):
 * three serialized objects, the source table (Hashtable by URL pattern), the database table
 * (Hashtable) and the status code (Integer). It starts itself; isDone tells when it has ended.
 */
public class BTMHelperThread extends Thread
{
	/**
	 * Volatile, so the polling thread sees the end of the read.
	 */
	public volatile boolean isDone = false;
	private Socket cliSock;
	private Logger log;
	private String loggerDispStr;
	private ObjectInputStream ois = null;
	private Hashtable sourceTable = new Hashtable();
	private Hashtable dataBaseHT = new Hashtable();
	private int statusCode = -1;
	private boolean isSuccess = false;

	public BTMHelperThread(Socket cliSock, String entity, Logger log, String loggerDispStr)
	{
		super("BTMHelperThread " + entity);
		this.cliSock = cliSock;
		this.log = log;
		this.loggerDispStr = loggerDispStr;
		// Daemon, so a reply that never comes does not keep the JVM alive.
		setDaemon(true);
		// Started here, so callers must not call start() again.
		start();
	}

	public void run()
	{
		try
		{
			ois = new ObjectInputStream(cliSock.getInputStream());
			sourceTable = (Hashtable) ois.readObject();
			dataBaseHT = (Hashtable) ois.readObject();
			statusCode = ((Integer) ois.readObject()).intValue();
			// isSuccess is set only after all three reads. Tables read before a failure stay set.
			isSuccess = true;
		}
		catch (Exception e)
		{
			log.error("{} Error reading the reply of BTM : {}", loggerDispStr, e);
		}
		finally
		{
			// Set in finally, so isDone turns true after success or failure; getIsSuccess tells
			// which.
			isDone = true;
		}
	}

	public Hashtable getsourceTable()
	{
		return sourceTable;
	}

	public Hashtable getDataBaseHT()
	{
		return dataBaseHT;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public boolean getIsSuccess()
	{
		return isSuccess;
	}

	public void closeConnectionResources()
	{
		try
		{
			if (ois != null)
				ois.close();
		}
		catch (Exception e)
		{
			log.error("{} Error closing the reply of BTM : {}", loggerDispStr, e);
		}
	}
}
