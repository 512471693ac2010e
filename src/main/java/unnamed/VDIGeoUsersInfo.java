/*
 * Works out, per group, the user and address details for each user session, and caches the result
 * in a static map shared by all instances. getGeoInfo first expands its input into one entry per
 * IPv4 address through getUniqueVmWithIP. It rereads the static usersHash only when
 * CtxNsInfoXDDownload.lastDownloadTime has changed since the last reread. It then looks up each
 * "hostname@ip" value, using hashExtType as a fallback key. Keys are split with myTokenizer, which
 * treats its delimiter as a literal string.
 */
package unnamed;

import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class VDIGeoUsersInfo {

	/**
	 * Shared table of five-element lists keyed by ini variable name; a reload replaces the whole
	 * table.
	 */
	public static Hashtable usersHash = new Hashtable();
	/**
	 * Per-group results of getGeoInfo; a group's entry is removed when a call has no usable VM
	 * data for it.
	 */
	public static Hashtable geoHash = new Hashtable();
	/**
	 * Lock object held while usersHash and previousDownloadTime are compared and reloaded.
	 */
	public static String gSync = new String("XD_Sync");
	/**
	 * A reload happens whenever lastDownloadTime differs from this value, after which the two are
	 * set equal.
	 */
	public static long previousDownloadTime = System.currentTimeMillis();

	// Maps each user of vmWithIPs to the NetScaler user info found under
	// "<hostname>@<IP>" in usersHash, falling back to the key given by
	// hashExtType. The result is cached in geoHash per groupId.
	public Hashtable getGeoInfo(Hashtable vmWithIPs, Hashtable hashExtType, String groupId )
	{		
		Hashtable prevUinfo = new Hashtable();
		// Empty input also clears the cached result for the group, so the cache holds nothing for
		// it.
		if (vmWithIPs == null || vmWithIPs.size() == 0)
		{
			geoHash.remove(groupId);	 
			return prevUinfo;
		}
		try
		{
			if (hashExtType == null)
				hashExtType = new Hashtable();
			
			boolean containsExt = false;
			if (hashExtType.size() > 0)
				containsExt = true;
			// After expansion, keys are the original key + "#~#" + ip + "#~#" + hostname, and
			// values are "hostname@ip".
			vmWithIPs = getUniqueVmWithIP(vmWithIPs);
			if (vmWithIPs == null || vmWithIPs.size() == 0)
			{
				geoHash.remove(groupId);	 
				return prevUinfo;
			}	
			long currTime;
			synchronized (gSync) {
				currTime = CtxNsInfoXDDownload.lastDownloadTime;
				System.out.println("[VDIGeoUsersInfo] lastDownloadTime " + currTime + " previousDownloadTime " + previousDownloadTime + " at " + new Date());
				// Comparing against the stored time means the ini file is reread at most once per
				// change in download time; updating it under the lock stops other callers from
				// rereading the same download.
				if (previousDownloadTime != currTime) {
					VDIGeoNetScalerInfo obj = new VDIGeoNetScalerInfo();
					usersHash = obj.getUserAndIPInfo();
					previousDownloadTime = currTime;
				}
			}
			if (usersHash == null)
				usersHash = new Hashtable();
			Hashtable userInfo = new Hashtable();
			// Holds the users already mapped, so the first matching address for a user wins;
			// Hashtable enumeration order decides which one that is.
			TreeSet set = new TreeSet();
					
			String IP = new String("");
			String vmname = new String("");;
			String ip_vmname = new String("");;
			String key = new String("");;       //key for vmWithIPs
			String userIPKeys = new String(""); //key for usersHash

			String keyExt = new String("");
			String eugExtType = null;
			int index = 0;

			Enumeration keys = vmWithIPs.keys();
			while (keys.hasMoreElements())
			{
				keyExt = null;
				
				key = (String)keys.nextElement();

				ip_vmname = (String)vmWithIPs.get(key);

				ArrayList al = myTokenizer(key, "#~#");
				if(al != null && al.size() >= 2)
				{
						String user = (String)al.get(0);

						if (user == null || ip_vmname == null)
								continue;

						if(set.contains(user))
								continue;

						ArrayList u = (ArrayList)usersHash.get(ip_vmname);
						if (u == null || u.size() == 0)
						{
								if (containsExt == false)
										continue;
								// The fallback is looked up with the expanded key, so hashExtType
								// must be keyed the same way as the entries built by
								// getUniqueVmWithIP.
								keyExt = (String)hashExtType.get(key);
								if (keyExt != null)
										u = (ArrayList)usersHash.get(keyExt);
								if (u == null || u.size() == 0)
										continue;
						}
								
						userInfo.put(user,u);
						set.add(user);                               
			}	
			}
			
			geoHash.put(groupId, userInfo);
			// The returned table is the same object stored in geoHash, so the caller and the cache
			// share it.
			prevUinfo = (Hashtable)geoHash.get(groupId);
			if (prevUinfo == null)
				prevUinfo = new Hashtable(); 			 
		}
		catch (Exception e) {
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			System.out.println("[VDIGeoUsersInfo] errMsg " + errMsg);
			e.printStackTrace();
			
		}
		return prevUinfo;
	}

	private Hashtable getUniqueVmWithIP(Hashtable inputHash)
	{
		Hashtable ret = new Hashtable();
		try
		{			 
			String userId = "";
			String ip = "";    
			String key = "";
		String newKey = "";
		String value = "";
		String hostname = "";        
		ArrayList l = null;
	  
		    Enumeration keys = inputHash.keys();   
		    while (keys.hasMoreElements()) 
			{
				key = (String)keys.nextElement();
				if (key == null || key.trim().length() == 0)
					continue;
				l = (ArrayList)inputHash.get(key);
				if (l == null || l.size() < 2)
					continue;				
				hostname = (String)l.get(0);
				ip = (String)l.get(1);
				if (hostname == null || hostname.trim().length() == 0 || ip == null || ip.trim().length() == 0)
					continue;
				hostname = hostname.toLowerCase();
				StringTokenizer st = new StringTokenizer(ip, ",");
				while (st.hasMoreTokens())
				{
					ip = st.nextToken();
					if (ip == null)
						continue;
					ip = ip.trim();
					if (ip.length() == 0)
						continue;
					if (IPV6Helper.validateIPV4(ip) == false)
						continue;
					newKey = key + "#~#" + ip + "#~#" + hostname;
					value = hostname+"@"+ip;
					ret.put(newKey, value);
				}
			}
		}
		catch(Exception e)
		{
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			System.out.println("[VDIGeoUsersInfo] errMsg " + errMsg);
			e.printStackTrace();
		}
		return ret;
	}

	// delimiter could be like ,  #  etc, it is not RE. it is the string
	private ArrayList myTokenizer(String s, String delim) {
		if (s == null || s.length() == 0)
			return new ArrayList();
		ArrayList toks = new ArrayList();
		String token = null;
		int startIndex = 0;
		int index = s.indexOf(delim);
		while (index >= 0) {
			token = s.substring(startIndex, index);
			toks.add(token.trim());
			startIndex = index + delim.length();
			index = s.indexOf(delim, startIndex);
		}
		token = s.substring(startIndex);
		toks.add(token.trim());
		return toks;
	}	
}
