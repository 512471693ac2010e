package unnamed;

/**
 * The host's sessions, as "query session" lists them.
 */
public class EgCtxSessions extends EgCtxClient
{
	public EgCtxSessions()
	{
		// Takes whatever command CtxXcXASessionTest.ctxCmd holds when this object is built.
		super(CtxXcXASessionTest.ctxCmd);
	}
}
