/*
 * Probes a PostgreSQL server over JDBC for its database names, its major.minor version, and
 * whether it takes part in streaming replication as primary or standby. Each public method loads
 * the driver class by name, opens its own connection from the given URL and properties, runs its
 * queries or metadata calls, and closes everything in a finally block, so the calls share no
 * connection and may run in any order. Failures are logged through logToErrorFile with targetHost,
 * reportingName and portNo, which come from GenericTest, and the method returns null instead of
 * throwing. main builds an instance from the command-line arguments and calls computeMeasures.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class PgHelper extends GenericTest {
    /**
     * SQL run by getDBName, assigned once in the constructor.
     */
    private String query = "";
    /**
     * Stays empty here; it is only read into getDBVersion's log text.
     */
    private String versionQry = "";
    protected static Hashtable postGresReplDetHash = new Hashtable();
    private static Hashtable syncHash = new Hashtable();
    private static final String syncString = new String("postgresReplSync");


    public PgHelper(String reportName[]) {
        super(reportName);
        // One row per database in pg_stat_database; getDBName reads the name by column index 1,
        // not by the alias.
        query = "select datname database_name from pg_stat_database";
    }

    //Getting DBname
    public ArrayList getDBName(String driverName, Properties prop, String jdbcUrl) {
        // Gives trimmed, non-blank names in result order, an empty list when no row has a name,
        // and null when the connection, statement or query fails.
        ArrayList dbList = new ArrayList();
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            Class.forName(driverName);
            try {
                // A failed connect is only printed, leaving con null so the else branch logs and
                // returns null.
                con = DriverManager.getConnection(jdbcUrl, prop);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (con != null) {
                try {
                    stmt = con.createStatement();
                } catch (Exception ex) {
                    closeST(stmt);
                    closeConn(con);
                    logToErrorFile("[PgHelper]", " getDBName()", "Failed to create statement targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
                    return null;
                }
                // An exception from the query or iteration is caught below, logged, and turns the
                // result into null.
                rs = stmt.executeQuery(query);
                while (rs.next()) {
                    String dbName = rs.getString(1);
                    if (dbName != null && dbName.trim().length() > 0) {
                        dbList.add(dbName.trim());
                    }
                }
                // Closing here and again in finally is harmless, since JDBC close on an already
                // closed object does nothing.
                closeRS(rs);
                closeST(stmt);
                closeConn(con);
            } else {
                logToErrorFile("[PgHelper]", " getDBName()", "Connection is null targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
                return null;
            }
            return dbList;
        } catch (Exception e) {
            logToErrorFile("[PgHelper]", " getDBName() Exception occured targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo, e.toString());
            return null;
        } finally {
            try {
                closeRS(rs);
                closeST(stmt);
                closeConn(con);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    // Read Database version.
    public String getDBVersion(String driverName, Properties prop, String jdbcUrl) {
        String dbVersion = "";
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Fallback returned when the driver reports a blank product version string.
        String dbVersion9_2_AndAbove = "8.0";
        try {
            Class.forName(driverName);
            try {
                con = DriverManager.getConnection(jdbcUrl, prop);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (con != null) {
                DatabaseMetaData dbMetData = con.getMetaData();
                String dbName = dbMetData.getDatabaseProductVersion();
                int majVersion = dbMetData.getDatabaseMajorVersion();
                int minVersion = dbMetData.getDatabaseMinorVersion();
                System.out.println(" PgHelper dbVersion  -----:" + dbName);
                System.out.println(" PgHelper majorVersion  -----:" + majVersion);
                System.out.println(" PgHelper minorVersion  -----:" + minVersion);
                // The product string is only tested for blankness; when blank the method returns
                // "8.0" rather than the numbers read above.
                if (dbName == null || dbName.trim().length() == 0) {
                    //lets assume that the postgres version is 9.2 and above...
                    logToErrorFile("PgHelper:", "Query  :" + versionQry + " returning null ", "Hence assuming that this Postgress server " + reportingName + " is 9.2 and above version ");
                    dbVersion9_2_AndAbove = "8.0";
                    return dbVersion9_2_AndAbove;
                }
                // Built from the numeric major and minor parts, so the patch level is dropped:
                // major 9 and minor 6 give "9.6".
                String tempVersion = majVersion + "." + minVersion;
                System.out.println(" PgHelper Version String  -----:" + tempVersion);
                return tempVersion;
            } else {
                logToErrorFile("[PgHelper]", " getDBVersion()", "Connection is null targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
                // Null here and in the catch lets callers tell a failed probe from a real version
                // string.
                return null;
            }
        } catch (Exception e) {
            logToErrorFile("[PgHelper]", " getDBVersion() Exception occured targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo, e.toString());
            return null;
        } finally {
            try {
                closeRS(rs);
                closeST(stmt);
                closeConn(con);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Returns a table whose keys isReplicationEnabled and isMaster each hold "YES" or "NO", or
     * null on any connection, statement or query failure. A positive pg_stat_replication row count
     * means standbys are attached, so the server counts as master; failing that, pg_is_in_recovery
     * being true marks a standby; otherwise both stay "NO".
     */
    public Hashtable collectReplicationDetails(String driverName, Properties prop, String jdbcUrl) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String repQry = "select count(*) from pg_stat_replication";
        String recoveryQry = "select  pg_is_in_recovery()";
        Hashtable replDetHash = new Hashtable();
        try {
            Class.forName(driverName);
            try {
                conn = DriverManager.getConnection(jdbcUrl, prop);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (conn != null) {
                try {
                    stmt = conn.createStatement();
                } catch (Exception e) {
                    closeST(stmt);
                    closeConn(conn);
                    logToErrorFile("Error :", entity + " collectReplicationDetails() Failed to Create Statement " + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo, e.toString());
                    e.printStackTrace();
                    return null;
                }
                boolean isRepQryGotRslt = false;
                boolean isStandBy = false;
                String isReplicationEnabled = "NO";
                String isMaster = "NO";
                System.out.println(entity + ":repQuery::" + repQry + " :pgsqlURL:" + jdbcUrl);
                double count = 0;
                rs = stmt.executeQuery(repQry);
                while (rs.next()) {
                    String countStr = rs.getString(1);
                    try {
                        // An unparsable or null count keeps the earlier value, initially 0, so it
                        // reads as no replication.
                        count = Double.parseDouble(countStr);
                    } catch (Exception e) {
                    }
                    if (count > 0) {
                        isRepQryGotRslt = true;
                    }
                }
                // The first result set is closed before the same statement runs the second query.
                closeRS(rs);
                System.out.println(entity + ":recoveryQuery::" + recoveryQry + " :pgsqlURL:" + jdbcUrl);
                rs = stmt.executeQuery(recoveryQry);
                while (rs.next()) {
                    String val = rs.getString(1);
                    System.out.println(entity + ":state::" + val + " :pgsqlURL:" + jdbcUrl);
                    if (val != null && val.trim().length() > 0) {
                        String state = val.trim();
                        // Both the full word and the single-letter form of a true boolean are
                        // accepted.
                        if (state.equalsIgnoreCase("true") || state.equalsIgnoreCase("t")) {
                            isStandBy = true;
                        }
                    }
                }
                System.out.println(entity + ":isRepQryGotRslt::" + isRepQryGotRslt + " :pgsqlURL:" + jdbcUrl);
                System.out.println(entity + ":isStandBy::" + isStandBy + " :pgsqlURL:" + jdbcUrl);
                //Rep qry got result means master, otherwise standby means slave
                if (isRepQryGotRslt) {
                    isReplicationEnabled = "YES";
                    isMaster = "YES";
                } else if (isStandBy) {
                    isReplicationEnabled = "YES";
                    isMaster = "NO";
                }
                // Both keys are always set on success, so callers need not handle missing entries.
                replDetHash.put("isReplicationEnabled", isReplicationEnabled);
                replDetHash.put("isMaster", isMaster);
                System.out.println(entity + ":replDetHash::" + replDetHash + " :pgsqlURL:" + jdbcUrl);
            } else {
                logToErrorFile("[PgHelper]", " collectReplicationDetails()", "Connection is null targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
                return null;
            }
            return replDetHash;
        } catch (Exception ex) {
            logToErrorFile("[PgHelper]", " collectReplicationDetails() Exception occured targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo, ex.toString());
            return null;
        } finally {
            try {
                closeRS(rs);
                closeST(stmt);
                closeConn(conn);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Closes the result set if present and swallows any error; assigning null only clears the
     * parameter, so the caller's variable still holds the closed object.
     */
    void closeRS(ResultSet rs) {
        try {
            if (rs != null)
                rs.close();
            rs = null;
        } catch (Exception ex) {
            rs = null;
        }
    }

    /**
     * Same pattern for statements: null is skipped, close errors are ignored.
     */
    void closeST(Statement stmt) {
        try {
            if (stmt != null)
                stmt.close();
            stmt = null;
        } catch (Exception ex) {
            stmt = null;
        }
    }

    /**
     * Same pattern for connections; this is what lets finally blocks repeat closes done earlier.
     */
    void closeConn(Connection conn) {
        try {
            if (conn != null)
                conn.close();
            conn = null;
        } catch (Exception ex) {
            conn = null;
        }
    }


    /**
     * The arguments become the report name passed to the GenericTest constructor.
     */
    public static void main(String args[]) {
        PgHelper ps = new PgHelper(args);
        Hashtable result = new Hashtable();
        // Starts the measurement with an empty result table.
        ps.computeMeasures(result);
    }
}
