package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates a host presents over HTTPS (those of an SSL-inspecting proxy, say): it
 * reads the chain the host sends, without checking it, and adds it to the trust store this JVM
 * uses (the setting javax.net.ssl.trustStore, or the JRE's cacerts), so that connections made
 * after it succeed.
 */
public class InstallCert
{
	/**
	 * @param host the host, with ":port" when it is not 443
	 * @param password the trust store's password; null for the setting
	 *            javax.net.ssl.trustStorePassword, or "changeit"
	 * @param isProxy whether the host is reached through an HTTP proxy
	 * @param proxy the proxy as "host:port", or "none"
	 */
	public static void installCertificates(String host, String password, boolean isProxy, String proxy)
	{
		try
		{
			// A one-element array so the anonymous trust manager can hand the chain back to this
			// method.
			final X509Certificate[][] chain = new X509Certificate[1][];
			TrustManager recorder = new X509TrustManager()
			{
				public void checkClientTrusted(X509Certificate[] certificates, String authType)
				{
				}

				// Records the chain and throws nothing, so the handshake completes whatever the
				// host presents.
				public void checkServerTrusted(X509Certificate[] certificates, String authType)
				{
					chain[0] = certificates;
				}

				public X509Certificate[] getAcceptedIssuers()
				{
					return new X509Certificate[0];
				}
			};
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(null, new TrustManager[] { recorder }, null);
			// Splits at the last colon; with no colon, or one at index 0, port 443 is used. A port
			// that is not a number throws and nothing is added.
			int colon = host.lastIndexOf(':');
			String name = colon > 0 ? host.substring(0, colon) : host;
			int port = colon > 0 ? Integer.parseInt(host.substring(colon + 1)) : 443;
			Socket socket = new Socket();
			// Only a proxy written as "host:port", with the colon after its first character, is
			// used; any other value connects directly.
			if (isProxy && proxy != null && proxy.indexOf(':') > 0)
			{
				int sep = proxy.lastIndexOf(':');
				socket = new Socket(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.substring(0, sep), Integer.parseInt(proxy.substring(sep + 1).trim()))));
			}
			socket.connect(new InetSocketAddress(name, port), 30000);
			// autoClose true closes the plain socket along with the SSL one.
			try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, name, port, true))
			{
				ssl.setSoTimeout(30000);
				ssl.startHandshake();
			}
			// Without a recorded chain the store is neither read nor written.
			if (chain[0] == null)
				return;
			File store = new File(System.getProperty("javax.net.ssl.trustStore",
					System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts"));
			char[] secret = (password != null ? password : System.getProperty("javax.net.ssl.trustStorePassword", "changeit")).toCharArray();
			KeyStore keys = KeyStore.getInstance(store, secret);
			for (int i = 0; i < chain[0].length; i++)
				keys.setCertificateEntry(host + "-" + (i + 1), chain[0][i]);
			// The store is rewritten in place under the same password.
			try (FileOutputStream out = new FileOutputStream(store))
			{
				keys.store(out, secret);
			}
			System.out.println("[InstallCert] " + chain[0].length + " certificates of " + host + " added to " + store);
		}
		catch (Exception e)
		{
			System.out.println("[InstallCert] Certificates of " + host + " not added: " + e);
		}
	}
}
