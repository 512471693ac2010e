package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.eg.EgCrypt;

/**
 * Stand-in for the agent that runs inside a virtual machine and runs the commands the agent
 * outside sends it (VmRequestThread), in its text mode: it reads one line, "eGurkha:", the
 * encrypted address, ":" and the quoted command (the whole line oldencrypted or not), answers
 * the command's output lines one at a time, each encrypted, and closes the connection; a line
 * without that header gets "Not Authenticated", an unknown command "Failed". The outputs come
 * from a data file of blocks: a line "&gt; command", then its output lines.
 * Usage: VmAgentStandIn &lt;port&gt; &lt;data file&gt;
 */
public class VmAgentStandIn
{
	public static ServerSocket start(int port, final File data) throws Exception
	{
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("VmAgentStandIn")
		{
			public void run()
			{
				while (!server.isClosed())
				{
					try (Socket client = server.accept())
					{
						answer(client, data);
					}
					catch (Exception e)
					{
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	private static void answer(Socket client, File data) throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8));
		String request = EgCrypt.decrypt(in.readLine());
		List<String> reply = new ArrayList<String>();
		int colon = request == null ? -1 : request.indexOf(':', "eGurkha:".length());
		if (request == null || !request.startsWith("eGurkha:") || colon < 0)
			reply.add("Not Authenticated");
		else
		{
			String command = request.substring(colon + 1).trim();
			if (command.startsWith("\"") && command.endsWith("\"") && command.length() > 1)
				command = command.substring(1, command.length() - 1);
			boolean found = false, inBlock = false;
			for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8))
			{
				if (line.startsWith("> "))
				{
					inBlock = line.substring(2).equals(command);
					found |= inBlock;
				}
				else if (inBlock)
					reply.add(line);
			}
			if (!found)
				reply.add("Failed");
		}
		for (String line : reply)
			out.println(EgCrypt.encrypt(line));
		out.flush();
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
		Thread.currentThread().join();
	}
}
