package com.egurkha.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs the host's commands for the tests. A command line goes through "cmd.exe /c" on Windows
 * and "/bin/sh -c" elsewhere; the lines it prints come back as [stdout lines, stderr lines].
 */
public class EgUtilities
{
	private static final Object psLock = new Object();

	public static EgUtilities createInstance()
	{
		return new EgUtilities();
	}

	public static String getOSName()
	{
		return System.getProperty("os.name");
	}

	private static String[] shell(String command)
	{
		if (getOSName().toLowerCase().startsWith("windows"))
			return new String[] { "cmd.exe", "/c", command };
		return new String[] { "/bin/sh", "-c", command };
	}

	private static Thread reader(final InputStream in, final ArrayList lines)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					BufferedReader r = new BufferedReader(new InputStreamReader(in));
					String line;
					while ((line = r.readLine()) != null)
						lines.add(line);
				}
				catch (Exception e)
				{
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Runs the command and gives [stdout lines, stderr lines]; a command still running after
	 * timeout seconds (0: no limit) is stopped with what it printed so far. A command that cannot
	 * be started gives the reason as its one stderr line.
	 */
	public ArrayList getExecOutputLines(String command, long timeout, String processName, boolean debug)
	{
		return getExecOutputLines(command, timeout, processName, debug, null);
	}

	/**
	 * The same, with input (when not null) written to the command's standard input.
	 */
	public ArrayList getExecOutputLines(String command, long timeout, String processName, boolean debug, String input)
	{
		ArrayList out = new ArrayList();
		ArrayList err = new ArrayList();
		ArrayList result = new ArrayList();
		result.add(out);
		result.add(err);
		try
		{
			Process p = Runtime.getRuntime().exec(shell(command));
			Thread to = reader(p.getInputStream(), out);
			Thread te = reader(p.getErrorStream(), err);
			try (java.io.OutputStream in = p.getOutputStream())
			{
				if (input != null)
					in.write(input.getBytes());
			}
			catch (java.io.IOException e)
			{
				// the command ended without reading its input
			}
			if (timeout > 0 && !p.waitFor(timeout, TimeUnit.SECONDS))
			{
				p.destroyForcibly();
				err.add("Timed out after " + timeout + " seconds: " + processName);
			}
			p.waitFor();
			to.join(2000);
			te.join(2000);
		}
		catch (Exception e)
		{
			err.add(e.toString());
		}
		if (debug)
			System.out.println("[EgUtilities] " + command + " => " + result);
		return result;
	}

	public ArrayList getExecOutputLines(String command, long timeout, String processName)
	{
		return getExecOutputLines(command, timeout, processName, false);
	}

	public ArrayList getExecOutputLines(String command)
	{
		return getExecOutputLines(command, 0, command, false);
	}

	/**
	 * The command's stdout lines.
	 */
	public ArrayList getCommandOutputLines(String command)
	{
		return (ArrayList) getExecOutputLines(command).get(0);
	}

	/**
	 * [stdout lines, stderr lines], each read only when asked for.
	 */
	public ArrayList getCommandOutputLines(String command, boolean readOutput, boolean readErrors)
	{
		ArrayList result = getExecOutputLines(command);
		if (!readOutput)
			((ArrayList) result.get(0)).clear();
		if (!readErrors)
			((ArrayList) result.get(1)).clear();
		return result;
	}

	/**
	 * Runs a PowerShell script with its arguments.
	 */
	public ArrayList getExecOutputLinesForPSCommand(String scriptAndArgs)
	{
		return getExecOutputLines("powershell.exe -InputFormat none -ExecutionPolicy ByPass -File " + scriptAndArgs);
	}

	/**
	 * Runs a whole PowerShell command line, one at a time across the agent.
	 */
	public ArrayList getSyncExecOutputLinesForPSCommand(String command)
	{
		synchronized (psLock)
		{
			return getExecOutputLines(command);
		}
	}

	/**
	 * Runs a command line that starts the agent's run-as helper.
	 */
	public ArrayList getExecOutputLinesFromeGRunas(String command)
	{
		return getExecOutputLines(command);
	}
}
