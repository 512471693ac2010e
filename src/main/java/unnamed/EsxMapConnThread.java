package unnamed;

/**
 * One collection run of EsxHostMap on a thread of its own: a session with the host's server,
 * the host details read into the map's tables, the session given back. done is set at the end,
 * status when the session could be had.
 */
public class EsxMapConnThread extends Thread
{
	public boolean done = false;
	public boolean status = false;
	private ESX3iInfo esx;
	private EsxHostMap map;

	public EsxMapConnThread(ESX3iInfo esx, EsxHostMap map, boolean fromRunner)
	{
		super("EsxMapConnThread-" + esx.reportingName);
		this.esx = esx;
		this.map = map;
		setDaemon(true);
		start();
	}

	public void run()
	{
		boolean connected = false;
		try
		{
			status = map.getEsxConnection(esx.getSdkUrl(), esx.getRootUser(), esx.getRootPassword());
			// connected is kept apart from status because the catch resets status to false. A
			// session opened before toMonitorVmPerformance throws is still given back below.
			connected = status;
			if (status)
				map.toMonitorVmPerformance(false);
		}
		catch (Exception e)
		{
			status = false;
		}
		finally
		{
			if (connected)
				map.disconnectEsx();
			// Set in finally, so done becomes true on every path, including a thrown exception.
			done = true;
		}
	}
}
