package unnamed;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * Connections to an Informix server's sysmaster database, for the Informix tests.
 */
public class InformixDbHelper
{
	private String url;
	private Properties props = new Properties();

	/**
	 * pwd is the encrypted password.
	 */
	public InformixDbHelper(String host, String port, String instance, String user, String pwd)
	{
		// The URL always names the sysmaster database; instance becomes INFORMIXSERVER.
		url = "jdbc:informix-sqli://" + com.eg.IPV6Helper.getValidIPAddress(host) + ":" + port + "/sysmaster:INFORMIXSERVER=" + instance;
		props.put("user", user);
		// Decrypted once here and kept in props for every connection made later.
		props.put("password", EgCrypt.decrypt(pwd));
	}

	/**
	 * A connection, or null when none could be made within 30 seconds.
	 */
	public Connection getConnection()
	{
		return ConnectionManager.newConnection("InformixDbHelper", "com.informix.jdbc.IfxDriver", url, props, false, 30);
	}

	/**
	 * The close helpers accept null and ignore close errors, so they can run one after another in
	 * a finally block.
	 */
	public void closeConn(Connection con)
	{
		try
		{
			if (con != null)
				con.close();
		}
		catch (Exception e)
		{
		}
	}

	public void closeStmt(Statement stmt)
	{
		try
		{
			if (stmt != null)
				stmt.close();
		}
		catch (Exception e)
		{
		}
	}

	public void closeRs(ResultSet rs)
	{
		try
		{
			if (rs != null)
				rs.close();
		}
		catch (Exception e)
		{
		}
	}
}
