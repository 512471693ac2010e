package unnamed;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs commands on a host the agent reaches over SSH (agentless monitoring), with a password
 * login, checking the host's key against ~/.ssh/known_hosts. timeout is in milliseconds.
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
		this.port = port == null || port.trim().length() == 0 ? 22 : Integer.parseInt(port.trim());
		this.user = user;
		this.password = EgCrypt.decrypt(password);
		this.timeout = timeout;
	}

	/**
	 * [stdout lines, stderr lines] of the command.
	 */
	public ArrayList executeCommand(String command) throws Exception
	{
		JSch jsch = new JSch();
		// The host keys ssh keeps for this user: a host met before must show the key it showed
		// then, and only a host with no key there yet gets its key added (the prompts below
		// answer yes to that alone).
		jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
		HostKey[] known = jsch.getHostKeyRepository().getHostKey(port == 22 ? host : "[" + host + "]:" + port, null);
		final boolean isNewHost = known == null || known.length == 0;
		Session session = jsch.getSession(user, host, port);
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "ask");
		session.setUserInfo(new UserInfo()
		{
			public String getPassphrase()
			{
				return null;
			}

			public String getPassword()
			{
				return null;
			}

			public boolean promptPassword(String message)
			{
				return false;
			}

			public boolean promptPassphrase(String message)
			{
				return false;
			}

			public boolean promptYesNo(String message)
			{
				return isNewHost;
			}

			public void showMessage(String message)
			{
				System.out.println("[EgJavaSSH] " + message);
			}
		});
		session.connect(timeout);
		try
		{
			ChannelExec channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			BufferedReader out = new BufferedReader(new InputStreamReader(channel.getInputStream()));
			BufferedReader err = new BufferedReader(new InputStreamReader(channel.getErrStream()));
			channel.connect(timeout);
			ArrayList result = new ArrayList();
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
