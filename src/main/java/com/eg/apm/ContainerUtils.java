package com.eg.apm;

import java.io.File;
import java.nio.file.Files;

/**
 * Which container runtimes run on this Linux host, by the names of the running processes.
 */
public class ContainerUtils
{
	private static boolean isRunning(String processName)
	{
		// Without /proc, listFiles gives null and every runtime reads as not running.
		File[] processes = new File("/proc").listFiles();
		for (int i = 0; processes != null && i < processes.length; i++)
		{
			try
			{
				// Only numeric /proc entries are processes. comm holds the name as the kernel cuts
				// it to 15 characters.
				if (processes[i].getName().matches("\\d+")
						&& new String(Files.readAllBytes(new File(processes[i], "comm").toPath())).trim().equals(processName))
					return true;
			}
			catch (Exception e)
			{
				// the process has ended
			}
		}
		return false;
	}

	public static boolean isDockerDaemonRunning()
	{
		return isRunning("dockerd");
	}

	public static boolean isCrioDaemonRunning()
	{
		return isRunning("crio");
	}

	public static boolean isPodmanDaemonRunning()
	{
		return isRunning("podman");
	}
}
