package unnamed;

/**
 * The host's user sessions, as "query user" lists them.
 */
public class EgCtxUsers extends EgCtxClient
{
	public EgCtxUsers()
	{
		// Nothing runs until execute() is called; until then the lines are empty.
		super("query user");
	}
}
