package unnamed;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the JVM's requests for HTTP credentials with the ones a test sets.
 */
public class ReportAuthenticator extends Authenticator
{
	private String user;
	private String password;

	public void setCredentials(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication()
	{
		// The same credentials go to every request, whatever host or scheme asks. Before
		// setCredentials is called, password is null and this throws NullPointerException.
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
