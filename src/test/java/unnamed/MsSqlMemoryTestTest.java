package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * MsSqlMemoryTest's SQL path against the SQL Server stand-in, seeded by
 * src/test/resources/mssql.sql.
 */
class MsSqlMemoryTestTest
{
	/**
	 * Each password gets its own report name. -usePerfmon false selects the SQL path, and 9
	 * measures match the nine counters asserted below.
	 */
	private static EgTest run(ServerSocket server, String password) throws Exception
	{
		return EgMainAgent.runTest(new String[] { "MsSqlMemoryTest", "-host", "127.0.0.1", "-port", String.valueOf(server.getLocalPort()),
				"-rptName", "sql" + password, "-mcount", "9", "-usePerfmon", "false", "-user", "sa", "-password", password });
	}

	@Test
	void memoryCountersAreReportedInMegabytesAndMissingOnesAsUnknown() throws Exception
	{
		ServerSocket server = stubs.TdsStandIn.start(0, "sa", "Str0ng!pw", new File("src/test/resources/mssql.sql"));
		try
		{
			EgTest test = run(server, "Str0ng!pw");
			// total, target, cache, optimizer, maximum workspace, lock (missing), granted workspace,
			// connection memory (MB) and grants pending
			assertArrayEquals(new String[] { "2048.0", "4096.0", "50.0", "3.0", "1536.0", "-5.0", "10.0", "4.0", "1.0" },
					((EgResultSet) test.results.get("++")).values);
			// the pending grant with its session and text
			String grant = ((MsSqlMemoryTest) test).ddArrayList.toString();
			// The diagnosis fields are joined by ~#~: session, login, host, program, then the
			// grant size and the query text.
			assertTrue(grant.contains("55~#~sa~#~report~#~app1~#~") && grant.contains("~#~1500~#~select * from egdb.orders order by total~#~"), grant);
		}
		finally
		{
			server.close();
		}
	}

	@Test
	void aRefusedLoginReportsNothing() throws Exception
	{
		ServerSocket server = stubs.TdsStandIn.start(0, "sa", "Str0ng!pw", new File("src/test/resources/mssql.sql"));
		try
		{
			// A refused login produces no row at all, not a row of unknowns.
			assertTrue(run(server, "wrong").results.isEmpty());
		}
		finally
		{
			server.close();
		}
	}
}
