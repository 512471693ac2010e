import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.Collections;

/**
 * Gets an application's access token for an Azure resource, in its own JVM (the Azure tests
 * start it): GetAccessTokenForAAD &lt;tenant&gt; &lt;client id&gt; &lt;login URL&gt; &lt;resource URL&gt;
 * [&lt;proxy host&gt; &lt;proxy port&gt; &lt;proxy user&gt;]. The client secret and, with a proxy, the
 * proxy password come as the lines of its standard input, so that no process list shows them.
 * It prints "AccessToken:&lt;token&gt;#~#&lt;milliseconds it is valid&gt;", or "AccessToken error
 * message:" and the reason.
 */
public class GetAccessTokenForAAD
{
	public static void main(String[] args)
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String secret = com.eg.EgCrypt.decrypt(in.readLine());
			String login = args[2].endsWith("/") ? args[2] : args[2] + "/";
			ConfidentialClientApplication.Builder app = ConfidentialClientApplication.builder(args[1], ClientCredentialFactory.createFromSecret(secret))
					.authority(login + args[0] + "/");
			if (args.length >= 6 && !args[4].equalsIgnoreCase("none"))
				app.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(args[4], Integer.parseInt(args[5]))));
			if (args.length >= 7 && !args[6].equalsIgnoreCase("none"))
			{
				final PasswordAuthentication proxyLogin = new PasswordAuthentication(args[6], String.valueOf(in.readLine()).toCharArray());
				// the proxy's login, also for the tunnel to an HTTPS host (Basic is off there by default)
				System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
				Authenticator.setDefault(new Authenticator()
				{
					protected PasswordAuthentication getPasswordAuthentication()
					{
						return getRequestorType() == RequestorType.PROXY ? proxyLogin : null;
					}
				});
			}
			String resource = args[3].endsWith("/") ? args[3] : args[3] + "/";
			IAuthenticationResult result = app.build().acquireToken(ClientCredentialParameters.builder(Collections.singleton(resource + ".default")).build()).get();
			System.out.println("AccessToken:" + result.accessToken() + "#~#" + (result.expiresOnDate().getTime() - System.currentTimeMillis()));
		}
		catch (Throwable e)
		{
			Throwable cause = e.getCause() == null ? e : e.getCause();
			System.out.println("AccessToken error message:" + cause.getMessage());
		}
		System.exit(0);
	}
}
