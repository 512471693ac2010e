package unnamed;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
 * Runs one of the Citrix host's commands and keeps the lines it prints. A helper that lists
 * sessions as "id;session;user" lines (TSClientUserNames.exe) gives its users with their domain
 * ("DOMAIN\\user") only when built for domain names; otherwise the domain is dropped.
 */
public class EgCtxClient
{
	private String command;
	private boolean isDomainName = false;
	private ArrayList lines = new ArrayList();

	public EgCtxClient(String command)
	{
		this.command = command;
	}

	public EgCtxClient(String command, boolean isDomainName)
	{
		this.command = command;
		this.isDomainName = isDomainName;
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
		lines = new ArrayList();
		ArrayList output = EgUtilities.createInstance().getExecOutputLines(command, timeout / 1000, getClass().getSimpleName());
		if (output == null || output.size() < 2 || output.get(0) == null)
			return;
		ArrayList out = (ArrayList) output.get(0);
		for (int i = 0; i < out.size(); i++)
		{
			String line = (String) out.get(i);
			String[] fields = line.split(";", -1);
			if (!isDomainName && fields.length >= 3 && fields[2].indexOf('\\') > 0)
			{
				fields[2] = fields[2].substring(fields[2].indexOf('\\') + 1);
				line = String.join(";", fields);
			}
			lines.add(line);
		}
	}

	public ArrayList getLines()
	{
		return lines;
	}
}
