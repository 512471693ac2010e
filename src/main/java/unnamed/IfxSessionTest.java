package unnamed;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Sessions of an Informix server: the current sessions and the sessions waiting, from
 * sysmaster. Parameters: instance (the INFORMIXSERVER name), user, password (encrypted) and
 * ddrowcount (the most rows a detailed diagnosis lists, 10 by default).
 */
public class IfxSessionTest extends GenericTest
{
	public String instance;
	public String user;
	public String pwd;
	public int ifxSesDDRowCount = 10;

	/**
	 * ddrowcount is parsed with Integer.parseInt, so a non-numeric value throws out of the
	 * constructor.
	 */
	public IfxSessionTest(String[] args)
	{
		super(args);
		setMeasureCount(2);
		instance = getValueForParam("instance");
		user = getValueForParam("user");
		pwd = getValueForParam("password");
		if (getValueForParam("ddrowcount") != null)
			ifxSesDDRowCount = Integer.parseInt(getValueForParam("ddrowcount").trim());
	}

	public void computeMeasures(Hashtable params)
	{
		InformixDbHelper helper = new InformixDbHelper(targetHost, portNo, instance, user, pwd);
		Connection con = helper.getConnection();
		if (con == null)
		{
			setErrorMessage("No connection to the Informix server " + targetHost + ":" + portNo);
			return;
		}
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = con.createStatement();
			ArrayList values = new ArrayList();
			// Values are added in this order: total sessions, then waiting sessions. DISTINCT sid
			// counts a session once, however many rows it has in sysseswts.
			String[] counts = { "SELECT count(*) FROM syssessions", "SELECT count(DISTINCT sid) FROM sysseswts" };
			for (int i = 0; i < counts.length; i++)
			{
				rs = stmt.executeQuery(counts[i]);
				// A query that returns no row gives -5.
				values.add(new Double(rs.next() ? rs.getDouble(1) : -5));
				helper.closeRs(rs);
			}
			// Both values go into one unnamed row, matching setMeasureCount(2). The row is added
			// only after both queries succeed.
			addNewMeasure(values);
		}
		catch (Exception e)
		{
			setErrorMessage("Informix sessions query failed: " + e);
		}
		finally
		{
			helper.closeRs(rs);
			helper.closeStmt(stmt);
			helper.closeConn(con);
		}
	}
}
