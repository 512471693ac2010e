package unnamed;

import java.util.ArrayList;

/**
 * Stand-in for the thread that has the VDI hosts' NetScaler information downloaded when their
 * users change (see CtxNsInfoXDDownload, which downloads nothing here): building it only marks
 * it started.
 */
public class CtxNsInfoXDDownloadThread
{
	public static boolean isThreadStarted = false;
	public static ArrayList previousUsersList = new ArrayList();

	public CtxNsInfoXDDownloadThread()
	{
		isThreadStarted = true;
	}
}
