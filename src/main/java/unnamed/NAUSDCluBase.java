package unnamed;

import java.util.ArrayList;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

/**
 * The base of the tests that read a clustered NetApp storage system through its ONTAPI XML
 * interface: the cluster's management address is the target host and port (http, or https with
 * -ssl true), logged in as -user with -password (encrypted).
 */
public class NAUSDCluBase extends GenericTest
{
	/** a value that is not available */
	public static final Double NADbl = new Double(-5);

	public NAUSDCluBase(String[] args)
	{
		super(args);
	}

	public NaServer getConnection()
	{
		// The 1 and 21 are the ONTAPI major and minor version passed to NaServer.
		NaServer server = new NaServer(targetHost, 1, 21);
		// Only "true", in any case, selects https. An absent or other value gives http.
		boolean ssl = "true".equalsIgnoreCase(getValueForParam("ssl"));
		server.setTransportType(ssl ? NaServer.TRANSPORT_TYPE_HTTPS : NaServer.TRANSPORT_TYPE_HTTP);
		// A port that is not all digits is ignored, and the transport's default port stays.
		if (portNo != null && portNo.matches("\\d+"))
			server.setPort(Integer.parseInt(portNo));
		server.setAdminUser(getValueForParam("user"), EgCrypt.decrypt(getValueForParam("password")));
		return server;
	}

	public void closeConnection(NaServer server)
	{
		if (server != null)
			server.close();
	}

	/**
	 * The answer to the request, or null when it failed.
	 */
	public NaElement execONTAPI(NaServer server, NaElement request)
	{
		try
		{
			return server.invokeElem(request);
		}
		catch (Exception e)
		{
			logToErrorFile("ERROR", entity, "ONTAPI " + request.getName() + " on " + targetHost + " failed: " + e);
			// Failures are logged, not thrown, so callers must check for null.
			return null;
		}
	}

	/**
	 * The element-wise differences of two polls' values (Doubles; at index 0 the time), NADbl
	 * where either value is not available.
	 */
	public ArrayList getDiffList(ArrayList current, ArrayList previous)
	{
		ArrayList diff = new ArrayList();
		for (int i = 0; i < current.size(); i++)
		{
			double now = ((Double) current.get(i)).doubleValue();
			double before = i < previous.size() ? ((Double) previous.get(i)).doubleValue() : -5;
			// Any negative value, NADbl included, counts as not available. Example: 150 now and
			// 100 before give 50, and -5 now gives NADbl.
			diff.add(now < 0 || before < 0 ? NADbl : new Double(now - before));
		}
		return diff;
	}

	/**
	 * a / b, NADbl when either is not available or b is 0.
	 */
	public Double divide(Object a, Object b)
	{
		double x = ((Double) a).doubleValue();
		double y = ((Double) b).doubleValue();
		// Zero elapsed time gives NADbl. Example: 10 and 4 give 2.5.
		if (x < 0 || y <= 0 || Double.isNaN(x) || Double.isNaN(y))
			return NADbl;
		return new Double(x / y);
	}

	public String findAndReplaceString(String text, String find, String replacement)
	{
		return text.replace(find, replacement);
	}

	/**
	 * Whether the name matches the pattern, where * stands for any text and ? for one character;
	 * letters match without regard to case.
	 */
	public boolean isMatch(String name, String pattern)
	{
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray())
			regex.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
		return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(name).matches();
	}
}
