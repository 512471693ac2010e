package unnamed;

import com.eg.IniFile;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The ICA connections that the NetScaler in front of this XenApp host reports, as kept in
 * agent/config/eg_netscaler.ini: a section "user@domain#client id" per user, whose lines
 * "virtual server@client address=application,..." name the applications opened through that
 * virtual server.
 */
public class GeoNetScalerInfo
{
	/**
	 * One list per application: client id, application, virtual server, client address and
	 * user ("domain\\user").
	 */
	public ArrayList getUserAndIPInfo()
	{
		ArrayList rows = new ArrayList();
		try
		{
			IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_netscaler.ini");
			String[] subjects = ini.getSubjects();
			for (int i = 0; subjects != null && i < subjects.length; i++)
			{
				int hash = subjects[i].indexOf('#'), at = subjects[i].indexOf('@');
				if (hash < 0 || at < 0 || at > hash)
					continue;
				String user = subjects[i].substring(at + 1, hash) + "\\" + subjects[i].substring(0, at);
				String[] vars = ini.getVariables(subjects[i]);
				for (int k = 0; vars != null && k < vars.length; k++)
				{
					// The last '@' splits the line, so a virtual server name containing '@' stays
					// whole, and the client address is what follows it.
					int sep = vars[k].lastIndexOf('@');
					String value = (String) ini.getValue(subjects[i], vars[k]);
					if (sep < 0 || value == null)
						continue;
					// StringTokenizer drops empty tokens, so "a,,b" gives two rows, not three.
					StringTokenizer apps = new StringTokenizer(value, ",");
					while (apps.hasMoreTokens())
					{
						ArrayList row = new ArrayList();
						row.add(subjects[i].substring(hash + 1));
						row.add(apps.nextToken().trim());
						row.add(vars[k].substring(0, sep));
						row.add(vars[k].substring(sep + 1));
						row.add(user);
						rows.add(row);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any error ends the read; the rows collected up to that point are still returned.
			System.out.println("[GeoNetScalerInfo] " + e);
		}
		return rows;
	}

	/**
	 * The users (without their domain) that the NetScaler reports.
	 */
	public ArrayList getUsers()
	{
		ArrayList users = new ArrayList();
		ArrayList rows = getUserAndIPInfo();
		for (int i = 0; i < rows.size(); i++)
		{
			String user = (String) ((ArrayList) rows.get(i)).get(4);
			// The domain is cut off, so the same user name under two domains is listed once.
			user = user.substring(user.indexOf('\\') + 1);
			if (!users.contains(user))
				users.add(user);
		}
		return users;
	}
}
