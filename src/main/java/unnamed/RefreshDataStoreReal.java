package unnamed;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;

import java.net.URL;

/**
 * Has a vSphere server refresh what it knows of its datastores: each host's storage system is
 * refreshed (RefreshStorageSystem). It is a program that RefreshDataStore runs: -url -user -pass
 * (encrypted); it prints "Status:true" when every refresh succeeded, else "Status:false".
 */
public class RefreshDataStoreReal
{
	/**
	 * Returns false when the connection fails, when there is no host list, or when any refresh
	 * throws. Once connected, the connection is always closed.
	 */
	public static boolean refresh(URL url, String user, String password)
	{
		Vm25Connection connection = new Vm25Connection();
		if (!connection.getEsxConnection(url, user, password))
			return false;
		try
		{
			ObjectContent[] hosts = new VCHelper(connection).getObjectContent("HostSystem", new String[] { "configManager.storageSystem" });
			if (hosts == null)
				return false;
			for (ObjectContent host : hosts)
				connection.service.refreshStorageSystem((ManagedObjectReference) host.getPropSet().get(0).getVal());
			return true;
		}
		catch (Exception e)
		{
			System.out.println("[RefreshDataStoreReal] " + e);
			return false;
		}
		finally
		{
			connection.disconnectEsx();
		}
	}

	public static void main(String[] args) throws Exception
	{
		String url = null, user = null, password = null;
		// Flags are read in pairs. Unknown flags and an unpaired last argument are ignored.
		// Without -url, new URL throws and no Status line is printed.
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			if (args[i].equals("-url"))
				url = args[i + 1];
			else if (args[i].equals("-user"))
				user = args[i + 1];
			else if (args[i].equals("-pass"))
				password = args[i + 1];
		}
		System.out.println("Status:" + refresh(new URL(url), user, password));
		// Ends the process even if non-daemon threads are still running.
		System.exit(0);
	}
}
