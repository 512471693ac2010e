package unnamed;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.UserSession;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Ends the sessions a user left open on a vSphere server (say, by an agent stopped before it
 * logged out), so that they do not count against the server's limit: it logs in, and terminates
 * the user's sessions other than its own.
 */
public class Terminate25UserSession
{
	private URL url;
	private String user;
	private String password;
	private Vm25Connection connection = null;

	public Terminate25UserSession(URL url, String user, String password)
	{
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public void terminate() throws Exception
	{
		connection = new Vm25Connection();
		// A failed login throws with the connection's message before any session is touched.
		if (!connection.getEsxConnection(url, user, password))
			throw new Exception(connection.validateMsg);
		try
		{
			VCHelper helper = new VCHelper(connection);
			ManagedObjectReference manager = connection.serviceContent.getSessionManager();
			// The current session is this login, which is left out so it is not terminated by its
			// own call.
			UserSession current = (UserSession) helper.getDynamicProperty(manager, "currentSession");
			List sessions = (List) helper.getDynamicProperty(manager, "sessionList");
			List<String> stale = new ArrayList<String>();
			for (int i = 0; sessions != null && i < sessions.size(); i++)
			{
				UserSession session = (UserSession) sessions.get(i);
				// User names match case-insensitively. With no current session, every session of
				// the user is selected.
				if (user.equalsIgnoreCase(session.getUserName()) && (current == null || !session.getKey().equals(current.getKey())))
					stale.add(session.getKey());
			}
			// The server is not called with an empty list.
			if (!stale.isEmpty())
				connection.service.terminateSession(manager, stale);
		}
		finally
		{
			// Disconnects whether the termination succeeded or failed.
			disconnect();
		}
	}

	public void disconnect()
	{
		if (connection != null)
			connection.disconnectEsx();
	}
}
