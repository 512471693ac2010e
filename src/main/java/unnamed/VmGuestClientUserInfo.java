package unnamed;

import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VmGuestClientUserInfo
{
	private Hashtable samWithUpnHash;
	private Hashtable upnWithSamHash;
	private Hashtable vmWithUserHash;
	private ArrayList vmGuestList;

	public VmGuestClientUserInfo(ArrayList vmGuestList)
	{
		this.samWithUpnHash = new Hashtable();
		this.upnWithSamHash = new Hashtable();
		this.vmWithUserHash = new Hashtable();
		this.vmGuestList = null;

		this.vmGuestList = vmGuestList;
	}

	/**
	 * These getters hand out the live tables. A later setUsersInfo call swaps in new tables, so a
	 * reference taken earlier keeps the old data.
	 */
	public Hashtable getSamInfo()
	{
		return this.samWithUpnHash;
	}

	public Hashtable getUpnInfo()
	{
		return this.upnWithSamHash;
	}

	public Hashtable getVmUserInfo()
	{
		return this.vmWithUserHash;
	}

	/**
	 * Guests that are null, or that have no user lines, are skipped. A VM with no valid IPv4
	 * address still adds its users to the SAM and UPN tables, but adds nothing to the VM table.
	 */
	public void setUsersInfo()
	{
		// The tables are reset first, so an empty or null guest list leaves all three tables empty
		// rather than stale.
		this.samWithUpnHash = new Hashtable();
		this.upnWithSamHash = new Hashtable();
		this.vmWithUserHash = new Hashtable();

		if ((this.vmGuestList == null) || (this.vmGuestList.size() == 0)) {
			return;
		}
		int totalVm = this.vmGuestList.size();

		ArrayList ipList = null;
		ArrayList guestUserInfoList = null;

		String vmName = "";
		String ipAddresses = "";
		String localUser = "";
		String domainUser = "";
		String upnAddress = "";

		ArrayList tokenList = null;
		ArrayList ipTokenList = null;
		try {
			for (int index = 0; index < totalVm; index++)
			{
				VmGuest vg = (VmGuest)this.vmGuestList.get(index);

				if (vg == null) {
					continue;
				}

				guestUserInfoList = vg.getUserInformations();

				if ((guestUserInfoList == null) || (guestUserInfoList.size() == 0)) {
					continue;
				}

				ipList = new ArrayList();
				vmName = vg.getVmName();

				ipAddresses = vg.getIpAddresses();
				// The addresses arrive as one comma-separated string. Tokens that are "-" or empty
				// are skipped, the rest are trimmed, and only those that pass IPV4 validation are
				// kept, so IPv6 entries are dropped.
				StringTokenizer st = new StringTokenizer(ipAddresses, ",");

				int iplen = st.countTokens();
				String ip = "";

				if (iplen > 0)
				{
					int i = 0;
					while (i < iplen)
					{
						ip = st.nextToken();
						if ((ip == null) || (ip.equals("-")) || (ip.length() == 0))
						{
							i++;
							continue;
						}

						ip = ip.trim();

						if (IPV6Helper.validateIPV4(ip))
						{
							ipList.add(ip);
						}

						i++;
					}

				}

				iplen = ipList.size();

				int j = 0;

				int len = guestUserInfoList.size();
				for (int i = 0; i < len; i++)
				{
					String str = (String)guestUserInfoList.get(i);

					if ((str == null) || (str.trim().length() == 0))
					{
						continue;
					}

					// Fields 1 and 2 hold "key=value" domain and user, field 6 the UPN
					tokenList = myTokenizer(str, "#*#");

					int tokenLen = tokenList.size();
					// A line needs at least seven "#*#"-separated fields, because field 6 holds
					// the UPN. Shorter lines are ignored.
					if (tokenLen < 7)
					{
						continue;
					}

					String token1 = (String)tokenList.get(1);
					String token2 = (String)tokenList.get(2);
					String token6 = (String)tokenList.get(6);

					j = token1.indexOf("=");

					String domain = "";
					if (j >= 0) {
						domain = token1.substring(j + 1).trim();
					}

					if (domain.length() == 0) {
						continue;
					}

					j = token2.indexOf("=");

					localUser = "";
					if (j >= 0) {
						localUser = token2.substring(j + 1).trim();
					}

					if (localUser.length() == 0) {
						continue;
					}

					domainUser = domain + "\\" + localUser;
					domainUser = domainUser.toLowerCase();

					upnAddress = token6.trim().toLowerCase();

					// Hashtable.put overwrites, so when the same user or UPN appears again, on
					// this VM or another, the last one wins.
					this.samWithUpnHash.put(domainUser, upnAddress);

					this.upnWithSamHash.put(upnAddress, domainUser);

					for (j = 0; j < iplen; j++) {
						ip = (String)ipList.get(j);

						String vmKeyStr = vmName + "#~#" + ip + "#~#" + domainUser;

						String vmValStr = upnAddress + "@" + ip;

						this.vmWithUserHash.put(vmKeyStr, vmValStr);
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Splits on the whole delimiter string, not on its characters as StringTokenizer would, and
	 * trims each piece. Empty pieces are kept: "a#*##*#b" gives ["a", "", "b"]. A string without
	 * the delimiter gives one token, and null or empty input gives an empty list.
	 */
	private ArrayList myTokenizer(String str, String delims)
	{
		if ((str == null) || (str.length() == 0)) {
			return new ArrayList();
		}
		ArrayList tokens = new ArrayList();
		String currTok = null;
		int startDelim = 0;

		for (int i = str.indexOf(delims); i >= 0; i = str.indexOf(delims, startDelim))
		{
			currTok = str.substring(startDelim, i).trim();

			tokens.add(currTok);

			startDelim = i + delims.length();
		}

		currTok = str.substring(startDelim).trim();

		tokens.add(currTok);

		return tokens;
	}
}
