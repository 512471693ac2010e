package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import stubs.MongoStandIn;

/**
 * The MongoDB tests against the in-JVM stand-in: a replica set of two members on 127.0.0.1, the
 * second one primary at the start.
 */
class MongoTestsTest
{
	static MongoStandIn mongo;
	static int target, other;

	@BeforeAll
	static void start() throws Exception
	{
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0))
		{
			other = a.getLocalPort();
			target = b.getLocalPort();
		}
		mongo = new MongoStandIn(List.of(other, target));
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + target))
		{
			// The three documents seeded here are the 3.0 that MongoNetTest counts.
			client.getDatabase("egdb").getCollection("orders").insertMany(List.of(new Document("n", 1), new Document("n", 2), new Document("n", 3)));
		}
	}

	@AfterAll
	static void stop()
	{
		mongo.shutdown();
	}

	private static EgTest run(String test, String polls) throws Exception
	{
		return EgMainAgent.runTest(new String[] { test, "-host", "127.0.0.1", "-port", String.valueOf(target), "-dbName", "egdb",
				"-polls", polls, "-egMeasPeriod", "1" });
	}

	private static double[] values(EgTest test)
	{
		// Every Mongo test here reports a single row under the "++" descriptor.
		String[] row = ((EgResultSet) test.results.get("++")).values;
		double[] values = new double[row.length];
		for (int i = 0; i < row.length; i++)
			values[i] = Double.parseDouble(row[i]);
		return values;
	}

	@Test
	void memoryComesFromServerStatus() throws Exception
	{
		double[] memory = values(run("MongoMemoryTest", "1"));
		// virtual = extra + resident, the resident share in percent
		assertEquals(memory[0], memory[1] + memory[2], 0.0001);
		assertEquals(100 * memory[2] / memory[0], memory[3], 0.0001);
		// -5.0 is the value reported for a measure that is not available, as in the SQL Server
		// test's missing lock memory.
		assertEquals(-5.0, memory[4]);
	}

	@Test
	void eachReplicaSetNodeIsReachedAndItsCollectionCounted() throws Exception
	{
		double[] net = values(run("MongoNetTest", "1"));
		assertEquals(100.0, net[0]);
		assertEquals(100.0, net[2]);
		assertEquals(100.0, net[4]);
		assertEquals(3.0, net[6]);
	}

	@Test
	void replicatedOperationsAreCountedByTypeFromTheSecondPoll() throws Exception
	{
		// With -polls 1 this run only sets the baseline. The load below must happen before the
		// second executeTest so that it shows as a rate.
		EgTest test = run("MongoRepWorkldTest", "1");
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + target))
		{
			java.util.List more = new java.util.ArrayList();
			for (int i = 0; i < 300; i++)
				more.add(new Document("n", i));
			client.getDatabase("egdb").getCollection("load").insertMany(more);
			client.getDatabase("egdb").getCollection("load").find(new Document("n", 7)).first();
		}
		test.executeTest();
		// inserted documents, queries, updates, deletes per second since the first poll
		double seconds = Math.max(1, test.timeSinceLastTest);
		assertArrayEquals(new double[] { 300 / seconds, 1 / seconds, 0, 0 }, java.util.Arrays.copyOf(values(test), 4), 0.0001);
	}

	@Test
	void aSwitchOfPrimaryIsSeenBetweenPollsAndDiagnosed() throws Exception
	{
		MongoRepStatusTest test = new MongoRepStatusTest(new String[] { "-host", "127.0.0.1", "-port", String.valueOf(target), "-dbName", "egdb" });
		test.executeTest();
		// the first poll has no previous state: health, state (secondary), no switch flag
		assertArrayEquals(new double[] { 1, 2, -5 }, java.util.Arrays.copyOf(values(test), 3));
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + target))
		{
			// replSetStepDown makes the current primary give up the role for 60 seconds, so the
			// second poll sees a different primary.
			client.getDatabase("admin").runCommand(new Document("replSetStepDown", 60));
		}
		test.executeTest();
		double[] after = values(test);
		assertEquals(1.0, after[1]);
		assertEquals(1.0, after[2]);
		assertEquals(1.0, after[5]);
		final StringBuilder rows = new StringBuilder();
		// Overriding addLine collects the diagnosis rows that Is_primary_switched_dd produces for
		// this test's last poll.
		new MongoRepStatusTest_DD("MongoRepStatusTest")
		{
			public void addLine(String line)
			{
				rows.append(line);
			}
		}.Is_primary_switched_dd("MongoRepStatusTest", "Is_primary_switched", "127.0.0.1", "127.0.0.1", "", "", "++", "", "", null, test);
		// The row begins with the replica set name and the member's host:port.
		assertTrue(rows.toString().startsWith("~#~rs0/127.0.0.1:" + target + "~#~"), rows.toString());
	}
}
