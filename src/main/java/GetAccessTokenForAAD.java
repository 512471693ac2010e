import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Collections;

/**
 * Gets an application's access token for an Azure resource, in its own JVM (the Azure tests
 * start it): GetAccessTokenForAAD &lt;tenant&gt; &lt;client id&gt; &lt;client secret&gt;
 * &lt;login URL&gt; &lt;resource URL&gt; [&lt;proxy host&gt; &lt;proxy port&gt; &lt;proxy user&gt;
 * &lt;proxy password&gt;]. It prints "AccessToken:&lt;token&gt;#~#&lt;milliseconds it is valid&gt;",
 * or "AccessToken error message:" and the reason.
 */
public class GetAccessTokenForAAD
{
	public static void main(String[] args)
	{
		try
		{
			// The secret may arrive plain, as "{EG}..." or as "{EG0}..."; decrypt returns plain
			// text unchanged, so either form works here.
			String secret = com.eg.EgCrypt.decrypt(args[2]);
			// A trailing slash is added only when missing, so "login" and "login/" both give the
			// authority login/tenant/.
			String login = args[3].endsWith("/") ? args[3] : args[3] + "/";
			ConfidentialClientApplication.Builder app = ConfidentialClientApplication.builder(args[1], ClientCredentialFactory.createFromSecret(secret))
					.authority(login + args[0] + "/");
			// A proxy is set only when at least seven arguments are given and the host is not
			// "none", in any case.
			if (args.length >= 7 && !args[5].equalsIgnoreCase("none"))
				app.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(args[5], Integer.parseInt(args[6]))));
			String resource = args[4].endsWith("/") ? args[4] : args[4] + "/";
			// The scope is the resource URL plus ".default" after one slash, so "r" and "r/" both
			// ask for "r/.default"; get() blocks until MSAL answers.
			IAuthenticationResult result = app.build().acquireToken(ClientCredentialParameters.builder(Collections.singleton(resource + ".default")).build()).get();
			// Milliseconds from now until the token expires.
			System.out.println("AccessToken:" + result.accessToken() + "#~#" + (result.expiresOnDate().getTime() - System.currentTimeMillis()));
		}
		catch (Throwable e)
		{
			// Failures from get() come wrapped in an ExecutionException; the inner cause carries
			// the readable message.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			System.out.println("AccessToken error message:" + cause.getMessage());
		}
		// The exit status is 0 on both paths; only the printed line tells success from failure.
		System.exit(0);
	}
}
