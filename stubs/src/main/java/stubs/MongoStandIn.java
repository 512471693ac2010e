package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;

import io.netty.channel.Channel;

import java.util.ArrayList;
import java.time.Instant;
import java.util.List;

/**
 * Stand-in for a MongoDB replica set: the served in-memory server (mongo-java-server) on
 * 127.0.0.1, one port per member, all answering from the same data. It adds to serverStatus the
 * storage engine, memory figures, and replicated-operation counters: the operations it has
 * handled, by type (documents inserted, queries, update and delete statements, getMores, other
 * commands); it answers replSetGetStatus for the set "rs0" whose first member is the primary
 * (replSetStepDown hands that role to the next member and dates the election), each member
 * giving its own state, and advertises sessions in its hello answer. Usage: MongoStandIn &lt;port&gt; [&lt;port&gt; ...]
 */
public class MongoStandIn extends MemoryBackend
{
	private final List<Integer> ports;
	private final long started = System.currentTimeMillis();
	private volatile int primary = 0;
	private long elected = started;
	// insert, query, update, delete, getmore, command
	private final long[] operations = new long[6];
	private final List<MongoServer> servers = new ArrayList<MongoServer>();

	public MongoStandIn(List<Integer> ports)
	{
		this.ports = ports;
		for (int port : ports)
		{
			MongoServer server = new MongoServer(this);
			server.bind("127.0.0.1", port);
			servers.add(server);
		}
	}

	public void shutdown()
	{
		for (MongoServer server : servers)
			server.shutdownNow();
	}

	@Override
	public synchronized Document handleCommand(Channel channel, String database, String command, Document query)
	{
		String[] types = { "insert", "find", "update", "delete", "getMore" };
		String[] lists = { "documents", null, "updates", "deletes", null };
		int type = java.util.Arrays.asList(types).indexOf(command);
		operations[type < 0 ? 5 : type] += type < 0 || lists[type] == null || !(query.get(lists[type]) instanceof List) ? 1
				: ((List) query.get(lists[type])).size();
		if (command.equalsIgnoreCase("replSetGetStatus"))
			return replicaSetStatus(((java.net.InetSocketAddress) channel.localAddress()).getPort());
		// Accepted on any member and database, unlike MongoDB, which refuses a step-down except on
		// the primary through admin.
		if (command.equalsIgnoreCase("replSetStepDown"))
		{
			primary = (primary + 1) % ports.size();
			elected = System.currentTimeMillis();
			return new Document("ok", 1.0);
		}
		Document answer = super.handleCommand(channel, database, command, query);
		if (command.equalsIgnoreCase("hello") || command.equalsIgnoreCase("isMaster"))
			answer.put("logicalSessionTimeoutMinutes", 30);
		return answer;
	}

	@Override
	public synchronized Document getServerStatus()
	{
		Document status = super.getServerStatus();
		Runtime jvm = Runtime.getRuntime();
		long usedMb = (jvm.totalMemory() - jvm.freeMemory()) >> 20;
		status.put("storageEngine", new Document("name", "memory"));
		Document mem = new Document("bits", 64);
		// This is the JVM's used heap in MiB, not the process's resident memory that MongoDB
		// reports.
		mem.put("resident", usedMb);
		mem.put("virtual", jvm.totalMemory() >> 20);
		mem.put("supported", true);
		status.put("mem", mem);
		Document extra = new Document("heap_usage_bytes", jvm.totalMemory() - jvm.freeMemory());
		extra.put("page_faults", 0);
		status.put("extra_info", extra);
		Document repl = new Document("insert", operations[0]);
		repl.put("query", operations[1]);
		repl.put("update", operations[2]);
		repl.put("delete", operations[3]);
		repl.put("getmore", operations[4]);
		repl.put("command", operations[5]);
		status.put("opcountersRepl", repl);
		return status;
	}

	/**
	 * The set's status as the member on that port sees it.
	 */
	private Document replicaSetStatus(int port)
	{
		Instant now = Instant.now();
		List<Document> members = new ArrayList<Document>();
		for (int i = 0; i < ports.size(); i++)
		{
			Document member = new Document("_id", i);
			member.put("name", "127.0.0.1:" + ports.get(i));
			member.put("health", 1.0);
			member.put("state", i == primary ? 1 : 2);
			member.put("stateStr", i == primary ? "PRIMARY" : "SECONDARY");
			member.put("uptime", (int) ((now.toEpochMilli() - started) / 1000));
			member.put("optimeDate", now);
			if (i == primary)
				member.put("electionDate", Instant.ofEpochMilli(elected));
			else
			{
				member.put("lastHeartbeat", now.minusMillis(2000));
				member.put("lastHeartbeatRecv", now.minusMillis(1000));
			}
			members.add(member);
		}
		Document status = new Document("set", "rs0");
		status.put("date", now);
		status.put("myState", ports.indexOf(port) == primary ? 1 : 2);
		status.put("members", members);
		status.put("ok", 1.0);
		return status;
	}

	public static void main(String[] args)
	{
		List<Integer> ports = new ArrayList<Integer>();
		for (String port : args)
			ports.add(Integer.valueOf(port));
		new MongoStandIn(ports);
	}
}
