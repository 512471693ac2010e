package unnamed;

/**
 * The lines a session script of the host prints (CtxXcXASessionDetails.vbs, for one).
 */
public class CtxXcXASessions extends EgCtxClient
{
	public CtxXcXASessions(String command)
	{
		// The command is handed to EgCtxClient unchanged.
		super(command);
	}
}
