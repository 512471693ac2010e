package stubs;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;

/**
 * Stand-in for a Unix host that agentless tests reach over SSH (a Solaris server): the served
 * SSH server of Apache MINA SSHD on 127.0.0.1, which accepts one user and password and runs
 * each command with /bin/sh on this machine, so the stand-in commands of stubs/bin (dladm)
 * answer when they come first on PATH. Usage: SshStandIn &lt;port&gt; &lt;user&gt; &lt;password&gt;
 */
public class SshStandIn
{
	public static SshServer start(int port, final String user, final String password) throws Exception
	{
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		// one host key kept across starts, as a host keeps its own
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "ssh-stand-in.hostkey")));
		server.setPasswordAuthenticator((u, p, session) -> u.equals(user) && p.equals(password));
		server.setCommandFactory(new ProcessShellCommandFactory());
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), args[1], args[2]);
		Thread.currentThread().join();
	}
}
