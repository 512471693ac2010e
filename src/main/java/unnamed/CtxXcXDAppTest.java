package unnamed;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The applications running in the host's Citrix (ICA) sessions, from "query process *": per
 * application (its image), the processes and the users running it. The Citrix site the host
 * belongs to (ctxSiteName) and its delivery controller (hostNameOfController) come from
 * CtxXcXAInfo.vbs (BrokerSiteName or FarmName, RegisteredDdcFqdn), the site's port
 * (ctxSitePort) is the test's; they stay "none" and "" while no site is found.
 * CtxXcXDAppTester runs it.
 */
public class CtxXcXDAppTest extends GenericTest
{
	public String ctxSiteName = "none";
	public String ctxSitePort = "none";
	public String hostNameOfController = "";

	public CtxXcXDAppTest(String[] args)
	{
		super(args);
		// There are two measures per application, in this order: the process count, then the
		// number of distinct users.
		setMeasureCount(2);
	}

	public void computeMeasures(Hashtable params)
	{
		EgUtilities utilities = EgUtilities.createInstance();
		ArrayList info = utilities.getExecOutputLines("cscript.exe " + EgMainAgent.strCScriptOptionalParamters + " " + EgInstallInfo.getInstallDir() + "/lib/CtxXcXAInfo.vbs");
		ArrayList lines = (ArrayList) info.get(0);
		for (int i = 0; i < lines.size(); i++)
		{
			String line = ((String) lines.get(i)).trim();
			// Without '=', indexOf gives -1, so value is the whole line; the check below skips
			// such lines.
			String value = line.substring(line.indexOf('=') + 1).trim();
			if (line.indexOf('=') < 0 || value.length() == 0)
				continue;
			// BrokerSiteName always wins; FarmName is used only while no site name has been set.
			if (line.indexOf("BrokerSiteName=") >= 0 || (line.indexOf("FarmName=") >= 0 && ctxSiteName.equals("none")))
				ctxSiteName = value;
			else if (line.indexOf("RegisteredDdcFqdn=") >= 0)
				hostNameOfController = value;
		}
		if (!ctxSiteName.equals("none"))
			ctxSitePort = portNo;
		Hashtable processes = new Hashtable(), users = new Hashtable();
		ArrayList apps = new ArrayList();
		lines = (ArrayList) utilities.getExecOutputLines("query process *").get(0);
		for (int i = 0; i < lines.size(); i++)
		{
			// Each '>' becomes a space, so it never forms or joins a token.
			StringTokenizer st = new StringTokenizer(((String) lines.get(i)).replace('>', ' '));
			if (st.countTokens() < 5)
				continue;
			// The columns taken are user, session, two skipped fields, then the image.
			String user = st.nextToken(), session = st.nextToken();
			st.nextToken();
			st.nextToken();
			// Lower-cased so that images differing only in case count as one application.
			String image = st.nextToken().toLowerCase();
			if (!session.toLowerCase().startsWith("ica-"))
				continue;
			if (!apps.contains(image))
			{
				apps.add(image);
				processes.put(image, Integer.valueOf(0));
				users.put(image, new ArrayList());
			}
			processes.put(image, Integer.valueOf(((Integer) processes.get(image)).intValue() + 1));
			if (!((ArrayList) users.get(image)).contains(user))
				((ArrayList) users.get(image)).add(user);
		}
		for (int i = 0; i < apps.size(); i++)
		{
			ArrayList values = new ArrayList();
			values.add(new Double(((Integer) processes.get(apps.get(i))).intValue()));
			values.add(new Double(((ArrayList) users.get(apps.get(i))).size()));
			addNewMeasure((String) apps.get(i), values);
		}
	}
}
