package unnamed;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
 * Runs one of the Citrix host's commands and keeps the lines it prints, as printed: a helper that
 * lists sessions as "id;session;user" lines (TSClientUserNames.exe) gives its users with their
 * domain ("DOMAIN\\user"), which the callers that report without it drop themselves.
 */
public class EgCtxClient
{
	private String command;
	private ArrayList lines = new ArrayList();

	public EgCtxClient(String command)
	{
		this.command = command;
	}

	/**
	 * isDomainName has no effect; the lines come back as the command printed them.
	 */
	public EgCtxClient(String command, boolean isDomainName)
	{
		this(command);
	}

	public void execute()
	{
		execute(EgConfigInfo.msecPerMin);
	}

	/**
	 * Runs the command, waiting at most timeout milliseconds.
	 */
	public void execute(long timeout)
	{
		// A new list on every run, so a list returned earlier keeps its lines.
		lines = new ArrayList();
		// The timeout goes in whole seconds: 1500 ms gives 1, and anything under 1000 ms gives 0.
		ArrayList output = EgUtilities.createInstance().getExecOutputLines(command, timeout / 1000, getClass().getSimpleName());
		// If the run fails or prints nothing, the lines stay empty, never null.
		if (output == null || output.size() < 2 || output.get(0) == null)
			return;
		ArrayList out = (ArrayList) output.get(0);
		lines.addAll(out);
	}

	public ArrayList getLines()
	{
		return lines;
	}
}
