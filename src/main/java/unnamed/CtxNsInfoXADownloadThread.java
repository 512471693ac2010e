/*
 * Runs a background thread that checks for changes after each refreshTime wait. Each check
 * rebuilds the list of current sessions from EgCtxUsers output and compares it with the snapshot
 * from the previous check. It also compares the users reported by GeoNetScalerInfo with the
 * clients and with the previous NetScaler list. When isDiffInSession reports any change, run
 * creates a CtxNsInfoXADownload and calls getNetScalerInfo. The static flag isThreadStarted,
 * guarded by the synch lock, lets callers construct the class many times while only a construction
 * that finds the flag false starts a thread. The static snapshot lists are shared by all instances
 * and replaced after every comparison.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Background thread that refreshes the NetScaler information used for XA reporting
 * whenever the current user sessions differ from the previously seen ones.
 */
public class CtxNsInfoXADownloadThread extends Thread
{
	/**
	 * Lock for isThreadStarted; new String gives a distinct object, so this monitor is not shared
	 * with an interned literal elsewhere.
	 */
	private static String synch = new String("gk");
	/**
	 * Starts at zero, so the elapsed-time check in run always passes on the first loop pass.
	 */
	private static long previousRunTime = 0;
	private static long currentTime = System.currentTimeMillis();
	/**
	 * Four times EgConfigInfo.msecPerMin. It is both the minimum gap between checks and the length
	 * of each sleep.
	 */
	private static long refreshTime = 4 * EgConfigInfo.msecPerMin;
	/**
	 * Keys of the form clientName#userName#user from the last comparison. Being public and static,
	 * every instance sees the same list.
	 */
	public static ArrayList previousUsersList = new ArrayList();
	/**
	 * NetScaler user list from the last comparison, checked against the next fetch for users that
	 * disappeared.
	 */
	public static ArrayList previousNetScalerUsersList = new ArrayList();
	/**
	 * Set before start() and cleared only when run leaves through an exception, so a later
	 * construction can start a new thread.
	 */
	public static boolean isThreadStarted = false;
		
	/**
	 * Tests the flag once without the lock and again inside it, so two constructions racing past
	 * the first test cannot both call start().
	 */
	public CtxNsInfoXADownloadThread ()
	{
		//look for this thread only one time, and if its not there, start it
		if (isThreadStarted) return;
		else
		{
			synchronized (synch)
			{
				if (!isThreadStarted)
				{
					isThreadStarted = true;					
					start();
				}
			}
		}
	}
	
	/**
	 * Loops without end, running a check whenever refreshTime has passed since the last one, then
	 * sleeping refreshTime. Failures inside a check are swallowed so the loop keeps going.
	 */
	public void run ()
	{
		boolean diffInSession = false;
		
		try	
		{
			isThreadStarted = true;
			
			while(true)
			{
				synchronized (synch)
				{
					isThreadStarted = true;					
				}	
				
				currentTime = System.currentTimeMillis();
				
				// Because the sleep below equals refreshTime, this is normally true on every pass
				// after the first as well.
				if ((currentTime - previousRunTime) >= refreshTime)
				{						
					try
					{
						diffInSession = isDiffInSession();
						
						if (diffInSession)
						{
							System.out.println("[CtxNsInfoXADownloadThread] Going to download/refresh eg_netscaler.ini for XA and Local XML file at " + new Date());
							
							CtxNsInfoXADownload ctxNsInfoXADownload = new CtxNsInfoXADownload();
						    ctxNsInfoXADownload.getNetScalerInfo();  				
						}
					}
					catch (Exception e)
					{
					}					
					
					// Time is read again after the work, so the next gap is measured from when
					// this check finished.
					currentTime = System.currentTimeMillis();
					previousRunTime = currentTime;
				}
				
				try
				{
					Thread.sleep(refreshTime);
				}
				catch(Exception e){}
			}
		}
		catch(Exception e)
		{
			synchronized (synch)
			{
				// Clearing the flag lets the next construction start a replacement thread.
				isThreadStarted = false;
			}
			
			System.out.println("[CtxNsInfoXADownloadThread] exception occurred " + e);
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns true when the parsed session keys differ from previousUsersList, when a current
	 * client is missing from the NetScaler users, or when a previously seen NetScaler user is
	 * gone. Both snapshots are replaced before returning, even after an exception.
	 */
	private boolean isDiffInSession ()
	{
		boolean isDifference = false;
		
		ArrayList currentClientNameUserList = new ArrayList();
		ArrayList currentClientList = new ArrayList();
		ArrayList netScalerUsersList = new ArrayList();
		
		try 
		{
			EgCtxUsers egCtxUsers = new EgCtxUsers ();
			egCtxUsers.execute();
			ArrayList linesList = egCtxUsers.getLines();
			
			String data;
			int totLines = 0;
			String clientName = null;
			int index = 0;
			StringTokenizer strTok = null;	
			
			if (linesList != null)
				totLines = linesList.size();
						
			for(int i=0; i<totLines; i++)
			{
				data = (String) linesList.get(i);
				
				if (data == null || data.trim().length() == 0)
					continue;

				data = data.trim();				
				
				// Lines without '#' are dropped; the first token containing '#' becomes userName
				// below.
				index = data.indexOf("#");
							
				if (index < 0)
					continue;					
						
				//NOTE: removing the greater than
				if(data.startsWith(">"))
					data = data.substring(1);
			
				// Splits on whitespace, so a client name with spaces arrives as several tokens.
				strTok = new StringTokenizer(data);
				
				if (strTok.countTokens() < 4)
					continue;
				
				clientName = (String) strTok.nextToken();
							
				String userName = (String) strTok.nextToken().trim();
				
				// Tokens before the first one containing '#' are joined back into the client name.
				// Example: "PC 01 ICA-tcp#3 user1 2 Active" gives clientName "PC 01", userName
				// "ICA-tcp#3", user "user1", key "PC 01#ICA-tcp#3#user1".
				while (userName.indexOf("#")<0 && strTok.hasMoreTokens())
				{
					clientName += " " + userName;
					userName = (String) strTok.nextToken().trim();				
				}
				
				//Check for RDP
				if (userName.toLowerCase().startsWith("rdp"))
					continue;
								
				// Requires the user token plus one more. If the only '#' was in the client name,
				// the loop above used up every token and the line is dropped here.
				if (strTok.countTokens() < 2)
					continue;
			
				String user = (String) strTok.nextToken();
				
				currentClientNameUserList.add(clientName + "#" + userName + "#" + user);
				currentClientList.add(clientName);
			}
			
			int size1 = 0;
			int size2 = 0;
			
			if (currentClientNameUserList != null)
				size1 = currentClientNameUserList.size();
			
			if (previousUsersList != null)
				size2 = previousUsersList.size();
			
			// Different counts mean a change. Equal counts are checked for containment both ways,
			// because duplicates could let a one-way check pass.
			if (size1 != size2)
			    isDifference = true;
			else if (size1 == size2)
			{
				String temp;
				boolean diffFound = false;
				
				for(int i=0; i<size1; i++)
				{
					temp = (String) currentClientNameUserList.get(i);
					
					if (!previousUsersList.contains(temp))
					{
						diffFound = true;
					    isDifference = true;
					    break; //break this loop
					}
				}
				
				if (!diffFound)
					for(int i=0; i<size2; i++)
					{
						temp = (String) previousUsersList.get(i);
						
						if (!currentClientNameUserList.contains(temp))
						{
						    isDifference = true;
						    break; //break this loop
						}
					}					
			}			
			
			//Compare the clients of the current sessions with the users known from the NetScaler info;
			//any mismatch means the NetScaler info has to be refreshed
			GeoNetScalerInfo geoNetScalerInfo = new GeoNetScalerInfo();
			
			// A null result becomes an empty list so the size and contains checks below cannot
			// fail on null.
			netScalerUsersList = geoNetScalerInfo.getUsers();
			
			if (netScalerUsersList == null)
				netScalerUsersList = new ArrayList();
			
			if (previousNetScalerUsersList == null)
				previousNetScalerUsersList = new ArrayList();
			
			//if there are no NetScaler users but clients are there then call for NS
			if (!isDifference)
			{
				if (netScalerUsersList.size() == 0 && currentClientList.size() > 0)
					isDifference = true;
				else
				{				
					// Blank client names are ignored; any other client not in the NetScaler list
					// counts as a change.
					for(int i=0, size=currentClientList.size(); i<size; i++)
					{
						String cl = (String) currentClientList.get(i);
					
						if (cl != null && cl.trim().length() != 0)
						{
							if (!netScalerUsersList.contains(cl))
							{							
								isDifference = true;
								break;
							}
						}
					}
				}
			}
			
			if (!isDifference)
			{
				//if previous is size zero and clients are there then call for NS
				if (previousNetScalerUsersList.size() == 0 && currentClientList.size() > 0)
					isDifference = true;
				else
				{				
					// A previously seen non-blank NetScaler user missing from the current fetch
					// counts as a change.
					for(int i=0, size=previousNetScalerUsersList.size(); i<size; i++)
					{
						String cl = (String) previousNetScalerUsersList.get(i);
					
						if (cl != null && cl.trim().length() != 0)
						{
							if (!netScalerUsersList.contains(cl))
							{							
								isDifference = true;
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("[CtxNsInfoXADownloadThread] exception occurred " + e);
			e.printStackTrace();
		}		
		
		// Runs after the catch, so a failed check still overwrites both snapshots with whatever
		// was gathered. ArrayList.clone makes shallow copies detached from the local lists.
		previousUsersList = (ArrayList) currentClientNameUserList.clone();
		previousNetScalerUsersList = (ArrayList) netScalerUsersList.clone();
		
		return isDifference;		
	}
	
}
