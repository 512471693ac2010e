package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Stand-in for the agent's remote command service on Windows hosts (an agentless test copies
 * its scripts to the host and runs commands there). No Windows host can be had here: the
 * "remote" host is this machine, its folder for copied files is EgInstallInfo's
 * getXCmdRemoteDirectory(), and its commands run through EgUtilities, on the stand-ins of
 * stubs/bin.
 */
public class XCmdGeneric
{
	private String host;

	public XCmdGeneric(String host)
	{
		this.host = host;
	}

	public boolean checkForExeOnRemote(String fileName)
	{
		return new File(EgInstallInfo.getXCmdRemoteDirectory(), fileName).isFile();
	}

	public boolean copyExeToRemote(String path, boolean overwrite)
	{
		try
		{
			File from = new File(path);
			File to = new File(EgInstallInfo.getXCmdRemoteDirectory(), from.getName());
			if (!from.getCanonicalFile().equals(to.getCanonicalFile()) && (overwrite || !to.exists()))
				Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * [stdout lines, stderr lines] of the command run on the host.
	 */
	public ArrayList executeRemoteCommand(String command)
	{
		return EgUtilities.createInstance().getExecOutputLines(command);
	}
}
