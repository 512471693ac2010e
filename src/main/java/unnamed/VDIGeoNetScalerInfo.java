/*
 * Reads an ini file under the install directory's agent/config folder and turns its sections and
 * variables into a lookup table of user and address details. Each section name is split into a
 * user name, domain and key around "#" and "@". Each variable name is split at its last "@", and
 * its comma-separated value supplies the fourth list entry. Any exception is printed, and whatever
 * was gathered up to that point is returned.
 */
package unnamed;

import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VDIGeoNetScalerInfo {

	public Hashtable getUserAndIPInfo()
	{
		Hashtable hash = new Hashtable();
		try
		{	
			String iniLoc = EgInstallInfo.getInstallDir() +  "/agent/config/eg_netscaler_vdi.ini";
			IniFile ini = new IniFile(iniLoc);			
			if (ini == null)
				return hash;
			String[] subjs = ini.getSubjects();
			if (subjs == null || subjs.length ==0)
				return hash;			
			String name, domain, ip, subj, beName, key;
			int offset1, offset2;
			int ind;
			for (int i=0; i<subjs.length; i++)
			{
				subj = subjs[i];
				if (subj == null)
					continue;
				ind = subj.indexOf("#");
				if (ind == -1)
					continue;
				beName = subj.substring(0, ind);
				key = subj.substring(ind+1);
				ind = beName.indexOf("@");
				name = beName.substring(0, ind);
				domain = beName.substring(ind+1);
				String[] vars = ini.getVariables(subj);
				if (vars == null || vars.length == 0)
					continue;
				String var, value;
				ArrayList l;
				int tokCount;
				String token;
				for (int k=0; k<vars.length; k++)
				{
					var = vars[k];
					if (var == null)
						continue;
					// Splitting at the last "@" lets the front part contain "@" itself; the
					// variable's own parts replace the section's key and beName in the lists
					// below, while name and domain still come from the section.
					ind = var.lastIndexOf("@");
					if (ind < 0)
						continue;
					beName = var.substring(0, ind);
					key = var.substring(ind+1);
					value = (String)ini.getValue(subj, var);
					if (value == null)
						continue;
					StringTokenizer tok = new StringTokenizer(value, ",");
					tokCount  = tok.countTokens();
					for (int j=0; j<tokCount; j++)
					{
						token = tok.nextToken();
						l = new ArrayList();
						l.add(domain);	// 0 - uDomain
						l.add(name);	// 1 - uName
						l.add(key);		// 2 - key (clientip)
						l.add(token);	// 3 - snip
						l.add(beName);	// 4 - vsDev
						// Lists are keyed by the full variable name, so a later put for the same
						// name replaces the earlier list.
						hash.put(var, l);
					}
				}					
			}
		}
		catch (Exception e)
		{
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			System.out.println("[VDIGeoNetScalerInfo] errMsg " + errMsg);
			e.printStackTrace();
		}
		return hash;
	}
	
	/**
	 * Builds the table once from the current install's file and prints it.
	 */
	public static void main(String[] args)
	{
		VDIGeoNetScalerInfo obj = new VDIGeoNetScalerInfo();
		Hashtable hash = obj.getUserAndIPInfo();
		System.out.println("usersHash " + hash);
	}
}
