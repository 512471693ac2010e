package unnamed;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
 * Runs a storage array's command line on its own thread t, with a timeout in seconds. When it
 * has run, done is set and output holds [stdout lines, stderr lines].
 */
public class HitachiUSPThread implements Runnable
{
	public Thread t;
	public boolean done = false;
	public ArrayList output = new ArrayList();

	private String command;
	private long timeout;
	private String args;
	private boolean debug;

	public HitachiUSPThread(String command, long timeout, String args)
	{
		this(command, timeout, args, false);
	}

	public HitachiUSPThread(String command, long timeout, String args, boolean debug)
	{
		this.command = command;
		this.timeout = timeout;
		this.args = args;
		this.debug = debug;
		// The thread is created but not started; the caller must call t.start().
		t = new Thread(this, "HitachiUSPThread");
	}

	/**
	 * For a command line of a Unix-like system, sysOS; the flag is not the debug switch: this
	 * form prints nothing.
	 */
	public HitachiUSPThread(String command, long timeout, String args, String sysOS, boolean unix)
	{
		this(command, timeout, args, false);
	}

	public void run()
	{
		output = EgUtilities.createInstance().getExecOutputLines(command, timeout, args, debug);
		// Until done is set, output is the empty list from construction; it is then replaced whole
		// by the result.
		done = true;
	}
}
