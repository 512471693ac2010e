package unnamed;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A session with a vSphere server (an ESX host or a vCenter): its SOAP service at the server's
 * /sdk, the service content, when it was opened (startTime), whether a call on it timed out
 * (isAnyTimeout), why it failed (validateMsg), and who holds it (lock, unlock).
 */
public class Vm25Connection
{
	public VimPortType service = null;
	public ServiceContent serviceContent = null;
	public long startTime = 0;
	public boolean isAnyTimeout = false;
	public String validateMsg = "";
	private ReentrantLock holder = new ReentrantLock();

	/**
	 * Logs in (the password may be encrypted); false, with validateMsg, when that fails.
	 */
	public boolean getEsxConnection(URL url, String user, String password)
	{
		try
		{
			// Only the scheme, host and port of the given URL are kept, and the path is always
			// /sdk.
			VimPortType port = new VimPortType(new URL(url.getProtocol(), url.getHost(), url.getPort(), "/sdk"), EgMainAgent.vmAgentRequestTimeout);
			ManagedObjectReference instance = new ManagedObjectReference();
			instance.setType("ServiceInstance");
			instance.setValue("ServiceInstance");
			ServiceContent content = port.retrieveServiceContent(instance);
			port.login(content.getSessionManager(), user, EgCrypt.decrypt(password), null);
			// The fields change only after login succeeds, so a failed call leaves an earlier
			// session's values in place.
			service = port;
			serviceContent = content;
			startTime = System.currentTimeMillis();
			return true;
		}
		catch (Exception e)
		{
			// Some exceptions carry no message, so toString is used and validateMsg is never set
			// to null.
			validateMsg = e.getMessage() == null ? e.toString() : e.getMessage();
			return false;
		}
	}

	public void disconnectEsx()
	{
		try
		{
			if (service != null && serviceContent != null)
				service.logout(serviceContent.getSessionManager());
		}
		catch (Exception e)
		{
		}
		// Cleared even when logout throws, so the object never keeps a session it tried to end.
		service = null;
		serviceContent = null;
	}

	public void lock(String who)
	{
		holder.lock();
	}

	public void unlock(String who)
	{
		// An unlock from a thread not holding the lock does nothing, instead of throwing
		// IllegalMonitorStateException.
		if (holder.isHeldByCurrentThread())
			holder.unlock();
	}
}
