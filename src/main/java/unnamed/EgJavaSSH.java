package unnamed;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs commands on a host the agent reaches over SSH (agentless monitoring), with a password
 * login. timeout is in milliseconds.
 */
public class EgJavaSSH
{
	private String host;
	private int port;
	private String user;
	private String password;
	private int timeout;

	public EgJavaSSH(String host, String port, String user, String password, int timeout)
	{
		this.host = host;
		// A null or blank port falls back to the SSH default 22. Any other text must parse as an
		// int, or the constructor throws NumberFormatException.
		this.port = port == null || port.trim().length() == 0 ? 22 : Integer.parseInt(port.trim());
		this.user = user;
		// The password arrives encrypted and is kept decrypted here, so each session can log in
		// with it.
		this.password = EgCrypt.decrypt(password);
		this.timeout = timeout;
	}

	/**
	 * [stdout lines, stderr lines] of the command.
	 */
	public ArrayList executeCommand(String command) throws Exception
	{
		// Each command gets a session of its own, and nothing stays open between calls. The
		// finally block always disconnects the session, even when the channel fails.
		Session session = new JSch().getSession(user, host, port);
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect(timeout);
		try
		{
			ChannelExec channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			BufferedReader out = new BufferedReader(new InputStreamReader(channel.getInputStream()));
			BufferedReader err = new BufferedReader(new InputStreamReader(channel.getErrStream()));
			channel.connect(timeout);
			ArrayList result = new ArrayList();
			// Index 0 holds the stdout lines and index 1 the stderr lines. Each stream is read to
			// its end.
			result.add(readAll(out));
			result.add(readAll(err));
			channel.disconnect();
			return result;
		}
		finally
		{
			session.disconnect();
		}
	}

	private static ArrayList readAll(BufferedReader in) throws Exception
	{
		ArrayList lines = new ArrayList();
		String line;
		while ((line = in.readLine()) != null)
			lines.add(line);
		return lines;
	}
}
