package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The database tests against the servers stubs/db/start.sh starts: PostgreSQL on 55432, MariaDB
 * on 53306 (user eguser, password egpass, database egdb).
 */
class DatabaseTestsTest
{
	/**
	 * The password goes in encrypted with EgCrypt, and the test has to decrypt it before
	 * connecting. Any extra arguments follow -query.
	 */
	private static String[] sql(String type, String driver, String port, String mcount, String query, String... more)
	{
		ArrayList args = new ArrayList(java.util.List.of("EgSqlTest", "-host", "127.0.0.1", "-port", port, "-mcount", mcount,
				"-driver", driver, "-dbhost", "127.0.0.1", "-dbport", port, "-type", type, "-user", "eguser",
				"-password", EgCrypt.encrypt("egpass"), "-database", "egdb", "-query", query));
		args.addAll(java.util.List.of(more));
		return (String[]) args.toArray(new String[0]);
	}

	@Test
	void sqlTestOnPostgresFillsPlaceholdersAndTakesTheFirstColumnAsDescriptor() throws Exception
	{
		// The test replaces <<db>> with the -db value. The first column becomes the descriptor
		// "+egdb", and the other two become the measures: 2 and length('egdb') = 4. The measure
		// count of 2 must match those two columns.
		EgTest test = EgMainAgent.runTest(sql("PostGres", "org.postgresql.Driver", "55432", "2",
				"select datname, 2, length(datname) from pg_database where datname = '<<db>>'", "-db", "egdb"));
		assertNull(test.errorMsg);
		assertArrayEquals(new String[] { "2.0", "4.0" }, ((EgResultSet) test.results.get("+egdb")).values);
	}

	@Test
	void sqlTestOnMariaDbConnectsAsTheGivenUser() throws Exception
	{
		// A single column gives a single measure with no descriptor column, so the row sits under
		// "++".
		EgTest test = EgMainAgent.runTest(sql("MySql", "com.mysql.cj.jdbc.Driver", "53306", "1",
				"select count(*) from information_schema.schemata where schema_name = current_user() or schema_name = 'egdb'"));
		assertNull(test.errorMsg);
		assertArrayEquals(new String[] { "1.0" }, ((EgResultSet) test.results.get("++")).values);
	}

	@Test
	void sqlTestReportsAWrongColumnCountAndAMissingDriver() throws Exception
	{
		// Asking for 3 measures from a one-column query is an error that leaves no results.
		EgTest test = EgMainAgent.runTest(sql("PostGres", "org.postgresql.Driver", "55432", "3", "select 1"));
		assertEquals("Incorrect number of measures", test.errorMsg);
		assertTrue(test.results.isEmpty());
		// the error found while the test was built is the poll's
		ArrayList noDriver = new ArrayList(java.util.List.of(sql("PostGres", "org.postgresql.Driver", "55432", "1", "select 1")));
		// Indexes 7 and 8 are "-driver" and its value, so this strips the driver from the
		// arguments.
		noDriver.subList(7, 9).clear();
		assertEquals("Driver not defined", EgMainAgent.runTest((String[]) noDriver.toArray(new String[0])).errorMsg);
	}

	@Test
	void pgHelperReadsDatabasesVersionAndReplication()
	{
		PgHelper helper = new PgHelper(new String[] { "-host", "127.0.0.1", "-port", "55432" });
		Properties props = new Properties();
		props.put("user", "eguser");
		props.put("password", "egpass");
		String url = "jdbc:postgresql://127.0.0.1:55432/egdb";
		assertTrue(helper.getDBName("org.postgresql.Driver", props, url).contains("egdb"));
		assertTrue(helper.getDBVersion("org.postgresql.Driver", props, url).matches("\\d+\\.\\d+"));
		Hashtable repl = helper.collectReplicationDetails("org.postgresql.Driver", props, url);
		assertEquals("NO", repl.get("isReplicationEnabled"));
		assertEquals("NO", repl.get("isMaster"));
	}

	@Test
	void informixSessionTestTriesTheServerAndReportsNoConnection() throws Exception
	{
		// Port 1 is expected to refuse the connection.
		EgTest test = EgMainAgent.runTest(new String[] { "IfxSessionTest", "-host", "127.0.0.1", "-port", "1",
				"-instance", "ol_eg", "-user", "informix", "-password", EgCrypt.encrypt("x") });
		assertEquals("No connection to the Informix server 127.0.0.1:1", test.errorMsg);
	}
}
