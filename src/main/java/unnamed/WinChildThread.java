package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The agent's side of one .NET profiler's connection: open() sends the profiler the settings,
 * each as one block ending with "@END_BLOCK@", hands the connection to a process thread, and
 * reads what the profiler sends until it closes the connection or the thread is told to end.
 */
public class WinChildThread extends Thread
{
	private Socket socket;
	private BufferedWriter writer;
	private volatile boolean terminate = false;

	public WinChildThread(Socket socket)
	{
		this.socket = socket;
		setDaemon(true);
	}

	public void open(String threadName, Hashtable settings) throws Exception
	{
		setName(threadName);
		// Kept in a field so broadcast writes to the same stream; UTF-8 matches the reader in
		// run().
		writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
		// Hashtable order decides the order of the blocks, not the order the settings were added
		// in.
		for (Enumeration e = settings.elements(); e.hasMoreElements();)
			writer.write(e.nextElement() + "@END_BLOCK@\n");
		writer.flush();
		// Assigned before start(), so threadMap holds this child before a quick close can call
		// removeConnection.
		WinServerSocketCreator.getInstance().assignToAvailableThread(threadName);
		start();
	}

	public void run()
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			// The flag is checked only before each read; a blocked readLine ends only when the
			// stream ends or fails.
			while (!terminate && (line = in.readLine()) != null)
				if (WinBtmTransTest.debugFlag >= 1)
					System.out.println("[" + getName() + "] " + line);
		}
		catch (Exception e)
		{
			// the connection is gone
		}
		// Reached on a normal end and after an exception, so the connection is unregistered either
		// way.
		WinServerSocketCreator.getInstance().removeConnection(socket, getName());
	}

	public String getThreadName()
	{
		return getName();
	}

	public BufferedWriter getStreamWriter()
	{
		return writer;
	}

	public void setCTTerminateFlag(boolean terminate)
	{
		this.terminate = terminate;
	}
}
