package unnamed;

import java.util.Hashtable;

/**
 * A command a VM guest test runs inside a guest through the guest's agent, and how its output is
 * read: as lines, or (isBoolean) as one truth value, its first line being "True".
 */
public class CommandInfo
{
	private String command;
	private boolean isBoolean;
	private Hashtable dataTypes = new Hashtable();

	public CommandInfo(String command, boolean isBoolean)
	{
		this.command = command;
		this.isBoolean = isBoolean;
	}

	public String getCommand()
	{
		return command;
	}

	public boolean isBoolean()
	{
		return isBoolean;
	}

	/**
	 * The types of the output's fields, for the test's parse.
	 */
	public Hashtable getDataTypes()
	{
		// The live table is returned, not a copy, so fields a caller adds here are seen by every
		// later reader of this CommandInfo.
		return dataTypes;
	}
}
