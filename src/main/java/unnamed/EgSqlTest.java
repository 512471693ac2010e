/*
 * Runs a configured SQL query or stored procedure against an Oracle, MsSql, Sybase, MySql,
 * PostGres, DB2 or custom-URL database and turns the returned rows into measures. The constructor
 * reads connection settings from the inherited params table, checks them in a fixed order and
 * builds a JDBC URL for the chosen type; a missing setting records an error and ends construction
 * early, leaving later fields unset. computeMeasures then fills <<key>> placeholders through
 * translateSql, opens a connection through connect, runs the statement and passes each row to the
 * inherited measure methods, closing the result set, statement and connection afterwards.
 * Diagnostics go through printOut and the put*MessageToLogfile methods, which write to standard
 * output, the error log and a debug log file that rolls over at a size limit.
 */
package unnamed;

import com.eg.IPV6Helper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Fields and methods it uses but does not declare, such as params, entity, reportingName,
 * isConfigTest, measureCount and isDescriptorBased, come from EgSmartTest.
 */
public class EgSqlTest extends EgSmartTest {
    // For My SQL
    private String verifyCA;
    /**
     * Truststore path; connect replaces it with the install directory's jre/lib/security/cacerts
     * path when MySql SSL and CA verification are both on.
     */
    private String trustCertificate;
    /**
     * Encrypted truststore password taken from truststore_password; connect overwrites the field
     * with its decrypted form before handing it to the driver.
     */
    private String trustCertificatePassword;
    /**
     * Client keystore path; connect sets it alongside trustCertificate, pointing at
     * jre/lib/security/keystore under the install directory.
     */
    private String keyCertificate;
    private String keyCertificatePassword;
    /**
     * Raw allow_public_key value; only its trimmed, case-insensitive match against true, y or yes
     * matters.
     */
    private String allowPublicKey;
    /**
     * The three flags below are set only in the MySql branch of the constructor, from verify_ca,
     * allow_public_key and ssl, when the trimmed value is true, y or yes in any case.
     */
    private boolean isVerifyCA;
    private boolean isAllowPublicKey;
    private boolean isSSL;

    private String driver;
    private String url;
    private String dbhost;
    private String dbport;
    private String sid;
    private String user;
    private String password;
    /**
     * Database type; it is compared case-sensitively with Oracle, MsSql, Sybase, PostGres and DB2,
     * but case-insensitively with MySql, so "mysql" and "MYSQL" both select the MySql branch.
     */
    private String type;
    private String database;
    private String query;
    /**
     * Stays "none" unless the MsSql branch reads a non-empty domain; any other value makes connect
     * send domain and useNTLMv2 properties with the credentials.
     */
    private String domain;
    /**
     * The values "default", "none" or empty mean the MsSql URL uses the port instead of a named
     * instance.
     */
    private String instance;
    /**
     * Raw SSL setting; MsSql accepts only "true" in any case, while MySql also accepts y and yes.
     */
    private String ssl;
    /**
     * Oracle-only setting that is checked just for being non-empty; when it is, the sid is passed
     * to setSid.
     */
    private String info;
    /**
     * Connection, statements and result set are held as fields so the finally block in
     * computeMeasures can close whatever was opened before an exception.
     */
    private Connection conn;
    private Statement stmt;
    private CallableStatement cstmt;
    private ResultSet rs;
    private ResultSetMetaData rsmd;
    /**
     * MsSql only: true when isntlmv2 is true or yes after trimming, sent to the driver as the
     * useNTLMv2 property.
     */
    private boolean isNTLMv2 = false;
    /**
     * Oracle service name from the servicename parameter; it stays empty for every other type.
     */
    private String serviceName = "";

    String logMessage;
    String strLogSizeLimitInMB;
    /**
     * Set in the constructor from entity and reportingName; DEBUG_LOG_LOCATION is the full path of
     * the debug log file that debugLogToFile appends to.
     */
    String TEST_NAME, LOG_FILE_NAME, INI_ENTRY_FOR_LOG_FILE_SIZE, DEBUG_LOG_LOCATION;

    private static final String DEBUG = "DEBUG";
    /**
     * ERROR, INFO, CRITICAL and WARNING are padded with spaces to nine characters; DEBUG is not.
     */
    private static final String ERROR = "ERROR    ";
    private static final String INFO = "INFO     ";
    private static final String CRITICAL = "CRITICAL ";
    private static final String WARNING = "WARNING  ";
    private static final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    /**
     * Gives the timestamp at the start of every log line, for example 05/03/2024 14:07:09.250
     * style day/month/year with milliseconds.
     */
    private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    private static final double MB_TO_BYTES = 1024 * 1024;
    private static final double DEBUG_LOG_FILE_SIZE_IN_MB = 10;
    /**
     * Holds 10 × 1048576 = 10485760, which debugLogToFile compares directly with the file length
     * in bytes, so the debug log rolls over at 10 MB; a value of zero or less turns debug file
     * logging off.
     */
    private double debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;

    public EgSqlTest(String args[]) {
        super(args);
        logMessage = "";
        strLogSizeLimitInMB = null;
        TEST_NAME = "";
        LOG_FILE_NAME = "";
        INI_ENTRY_FOR_LOG_FILE_SIZE = "";
        DEBUG_LOG_LOCATION = "";
        verifyCA = "";
        trustCertificate = "";
        trustCertificatePassword = "";
        keyCertificate = "";
        keyCertificatePassword = "";
        allowPublicKey = null;
        isVerifyCA = false;
        isAllowPublicKey = false;
        this.isSSL = false;

        // Defaults that connect and the MsSql branch rely on when the matching parameters are
        // absent or empty.
        domain = "none";
        instance = "default";
        ssl = "false";
        String methodName = methodNameTemplate("Constructor");
        Hashtable params = this.params;
        // For example entity "db1" and reportingName "q" give TEST_NAME "db1_q" and a debug log at
        // <install>/agent/logs/db1_qLog.
        TEST_NAME = entity + "_" + reportingName;
        LOG_FILE_NAME = TEST_NAME + "Log";
        INI_ENTRY_FOR_LOG_FILE_SIZE = TEST_NAME + "LogSizeLimitInMB";
        DEBUG_LOG_LOCATION = (new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("/agent/logs/")
                .append(LOG_FILE_NAME).toString();
        printOut((new StringBuilder()).append(methodName).append(" paramList :").append(params).toString());

        // Required settings are checked in this order; the first one missing sets the error and
        // returns, so later fields such as url stay null and connect cannot build a connection.
        if (!params.containsKey("driver")) {
            setErrorMessage("Driver not defined");
            return;
        }
        driver = (String) params.get("driver");
        if (!params.containsKey("dbhost")) {
            setErrorMessage("DB Host not defined");
            return;
        }
        dbhost = (String) params.get("dbhost");
        if (!params.containsKey("dbport")) {
            setErrorMessage("DB Port not defined");
            return;
        }
        dbport = (String) params.get("dbport");
        if (!params.containsKey("type")) {
            setErrorMessage("Db Type not defined");
            return;
        }
        type = (String) params.get("type");
        // MySql is the only type for which user is optional here; its branch below reads user
        // without checking for it.
        if (!type.equalsIgnoreCase("mysql")) {
            if (!params.containsKey("user")) {
                setErrorMessage("User not defined");
                return;
            }
            user = (String) params.get("user");
        }
        if (!params.containsKey("password")) {
            setErrorMessage("Password not defined");
            return;
        }
        password = (String) params.get("password");
        // The host is normalised by IPV6Helper before it is placed into any URL built below.
        dbhost = IPV6Helper.getValidIPAddress(dbhost);
        // Oracle URL choice: an explicit service name wins; otherwise the database version and
        // network level decide between the service form host:port/sid and the SID form
        // host:port:sid.
        if (type.equals("Oracle")) {
            if (!params.containsKey("sid")) {
                setErrorMessage("SID not defined");
                return;
            }
            sid = (String) params.get("sid");
            serviceName = (String) params.get("servicename");
            boolean serviceNameDefined;
            // A service name counts as defined only when it is non-null, not blank, and not the
            // words NULL or none in any case.
            serviceNameDefined = serviceName != null && serviceName.trim().length() != 0 && !serviceName.equalsIgnoreCase("NULL") && !serviceName.equalsIgnoreCase("none");
            if (serviceNameDefined)
                url = (new StringBuilder()).append("jdbc:oracle:thin:@").append(dbhost).append(":").append(dbport).append("/").append(serviceName).toString();
            else {
                boolean isCluster = false;
                boolean isNwLevel12 = false;
                boolean isVerion12orLater = false;
                // The returned list is read positionally: index 0 is the version as an Integer,
                // index 1 the cluster flag and index 2 the level-12 flag, both as strings.
                ArrayList<Object> dbInfo = ConnectionManager.checkOracleVersion(entity, dbhost, dbport, sid, user, password, debug);
                // A null list or one with fewer than three entries leaves all flags false, which
                // falls through to the SID form of the URL.
                if (dbInfo != null && dbInfo.size() > 2) {
                    int version = ((Integer) dbInfo.get(0)).intValue();
                    String ifCluster = (String) dbInfo.get(1);
                    if (ifCluster.equalsIgnoreCase("true"))
                        isCluster = true;
                    if (version >= 12) {
                        isVerion12orLater = true;
                        String ifLevelIs12 = (String) dbInfo.get(2);
                        if (ifLevelIs12.equalsIgnoreCase("true"))
                            isNwLevel12 = true;
                    }
                }
                // For example version 12, cluster "false" and level flag "true" give
                // host:port/sid, while version 11 or any cluster gives host:port:sid.
                boolean useServiceName = (isVerion12orLater && isNwLevel12 && !isCluster) ? true : false;
                if (useServiceName)
                    url = (new StringBuilder()).append("jdbc:oracle:thin:@").append(dbhost).append(":").append(dbport).append("/").append(sid).toString();
                else
                    url = (new StringBuilder()).append("jdbc:oracle:thin:@").append(dbhost).append(":").append(dbport).append(":").append(sid).toString();
            }
            // Read after the URL is built; it only triggers setSid and does not change the URL.
            info = (String) params.get("info");
            if (info != null && info.length() > 0)
                setSid(sid);
        } else
            if (type.equals("MsSql")) {
                if (!params.containsKey("database")) {
                    setErrorMessage("Database not defined");
                    return;
                }
                if (!params.containsKey("instance")) {
                    setErrorMessage("Instance not defined");
                    return;
                }
                database = (String) params.get("database");
                domain = (String) params.get("domain");
                instance = (String) params.get("instance");
                ssl = (String) params.get("ssl");
                String isntlmv2 = (String) params.get("isntlmv2");
                // Anything other than true or yes, including absent, leaves NTLMv2 off.
                if (isntlmv2 != null && (isntlmv2.trim().equalsIgnoreCase("true") || isntlmv2.trim().equalsIgnoreCase("yes")))
                    isNTLMv2 = true;
                else
                    isNTLMv2 = false;
                // Null or empty domain is reset to "none" so connect takes the non-domain path.
                if (domain == null || domain.length() == 0)
                    domain = "none";
                if (ssl == null || ssl.length() == 0)
                    ssl = "false";
                url = (new StringBuilder()).append("jdbc:jtds:sqlserver://").append(dbhost).append(":").append(dbport).append("/").append(database).toString();
                // With a named instance the port is dropped, for example
                // host/sales;instance=SQLEXP, otherwise host:1433/sales.
                if (instance == null || instance.length() == 0 || instance.equalsIgnoreCase("default") || instance.equalsIgnoreCase("none"))
                    url = (new StringBuilder()).append("jdbc:jtds:sqlserver://").append(dbhost).append(":").append(dbport).append("/").append(database).toString();
                else
                    url = (new StringBuilder()).append("jdbc:jtds:sqlserver://").append(dbhost).append("/").append(database).append(";instance=").append(instance).toString();
                // Appends ;ssl=request to whichever URL form was chosen.
                if ("true".equalsIgnoreCase(ssl))
                    url = (new StringBuilder()).append(url).append(";ssl=request").toString();
            } else
                if (type.equals("Sybase")) {
                    if (!params.containsKey("database")) {
                        setErrorMessage("Database not defined");
                        return;
                    }
                    database = (String) params.get("database");
                    url = (new StringBuilder()).append("jdbc:sybase:Tds:").append(dbhost).append(":").append(dbport).append("/").append(database).toString();
                } else
                    if (type.equalsIgnoreCase("MySql")) {
                        if (!params.containsKey("database")) {
                            setErrorMessage("Database not defined");
                            return;
                        }
                        database = (String) params.get("database");
                        user = (String) params.get("user");
                        verifyCA = (String) params.get("verify_ca"); // similar to isVerifyCA
                        trustCertificatePassword = (String) params.get("truststore_password");
                        keyCertificatePassword = (String) params.get("keystore_password");
                        allowPublicKey = (String) params.get("allow_public_key");// similar to isAllowPublicKey
                        ssl = (String) params.get("ssl");
                        // Flags accept true, y or yes after trimming, in any case; null or other
                        // values leave them false.
                        if (allowPublicKey != null && (allowPublicKey.trim().equalsIgnoreCase("true") || allowPublicKey.trim().equalsIgnoreCase("y") || allowPublicKey.trim().equalsIgnoreCase("yes"))) {
                            isAllowPublicKey = true;
                        }
                        if (verifyCA != null && (verifyCA.trim().equalsIgnoreCase("true") || verifyCA.trim().equalsIgnoreCase("y") || verifyCA.trim().equalsIgnoreCase("yes"))) {
                            isVerifyCA = true;
                        }
                        if (ssl != null && (ssl.trim().equalsIgnoreCase("true") || ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes")))
                            this.isSSL = true;
                        if (isSSL) {
                            if (isVerifyCA)
                                url = (new StringBuilder()).append("jdbc:mysql://").append(dbhost).append(":").append(dbport).append("/").append(database).append("?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC").toString();
                            else
                                url = (new StringBuilder()).append("jdbc:mysql://").append(dbhost).append(":").append(dbport).append("/").append(database).append("?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC").toString();
                        } else
                            url = (new StringBuilder()).append("jdbc:mysql://").append(dbhost).append(":").append(dbport).append("/").append(database).append("?useSSL=false&serverTimezone=UTC").toString();
                        // allowPublicKeyRetrieval is always stated explicitly, as true or false.
                        if (isAllowPublicKey) {
                            url = url + "&allowPublicKeyRetrieval=true";
                        }
                        else{
                            url = url + "&allowPublicKeyRetrieval=false";
                        }


                        printOut((new StringBuilder()).append(methodName).append(" url :").append(url).toString());
                    } else
                        if (type.equals("PostGres")) {

                            if (!params.containsKey("database")) {
                                setErrorMessage("Database not defined");
                                return;
                            }
                            database = (String) params.get("database");
                            url = (new StringBuilder()).append("jdbc:postgresql://").append(dbhost).append(":").append(dbport).append("/").append(database).toString();
                        } else
                            if (type.equals("DB2")) {
                                if (!params.containsKey("database")) {
                                    setErrorMessage("Database not defined");
                                    return;
                                }
                                database = (String) params.get("database");
                                url = (new StringBuilder()).append("jdbc:db2://").append(dbhost).append(":").append(dbport).append("/").append(database).toString();

                            } else {
                                // Any type not matched above must supply a complete JDBC URL
                                // through the url parameter.
                                if (!params.containsKey("url")) {
                                    setErrorMessage("URL not defined");
                                    return;
                                }
                                url = (String) params.get("url");
                            }
    }

    /**
     * Replaces each <<key>> in sql with the string stored under key in htable and returns the
     * result, or sql itself when it has no "<<". A <<<key>> form keeps one literal "<" before the
     * value. For example "select * from t where id=<<ID>> and x=1" with ID mapped to 5 gives
     * "select * from t where id=5 and x=1". If any key has no value the whole result is the empty
     * string, which computeMeasures then reports as an undefined query.
     */
    public String translateSql(String sql, Hashtable htable) {
        StringBuffer finSQL = new StringBuffer();
        int start = 0;
        int end = 0;
        String key = "";
        String value = "";

        if (sql.indexOf("<<") != -1) {
            while (sql.indexOf("<<", start) != -1) {
                // True only when the next "<<" is the start of "<<<": the text up to and including
                // the first "<" is copied, and the key starts three characters later.
                if (sql.indexOf("<<<", start) == sql.indexOf("<<", start)) {
                    finSQL =
                        finSQL.append(sql.substring(start,
                                                    sql.indexOf("<<", start) +
                                                    1));
                    // The key runs up to the first ">>" found from start, so each placeholder must
                    // be closed before the next one opens.
                    key =
                            sql.substring(sql.indexOf("<<<", start) + 3, sql.indexOf(">>",
                                                                                      start));
                } else {
                    finSQL =
                            finSQL.append(sql.substring(start, sql.indexOf("<<", start)));
                    key =
                            sql.substring(sql.indexOf("<<", start) + 2, sql.indexOf(">>",
                                                                                     start));
                }
                // A missing value abandons the translation entirely instead of leaving the
                // placeholder in place.
                if (htable.get(key) == null)
                    return "";
                value = (String) htable.get(key);
                finSQL = finSQL.append(value);
                // Moves past the closing ">>" of the placeholder just handled, ready to search for
                // the next one.
                start = sql.indexOf(">>", sql.indexOf("<<", start)) + 2;
                // Trailing text after the last placeholder is copied once, when no further "<<"
                // remains.
                if (sql.indexOf("<<", start) == -1) {
                    finSQL = finSQL.append(sql.substring(start));
                }
            }
            return finSQL.toString();
        } else
            return sql;
    }

    /**
     * Runs the configured query and records one set of measures, or one per descriptor row. SELECT
     * and WITH queries run as plain statements; anything else is treated as a procedure call whose
     * form depends on the database type. The column count decides whether the first column is a
     * descriptor, and each row's values go through processMeasures before addNewMeasure. Errors
     * are reported through setErrorMessage and the log, and all JDBC objects are closed in the
     * finally block.
     */
    @Override
    public void computeMeasures(Hashtable htable) {
        if (!loadMethods()) {
            return;
        }
        query = getQuery().trim();

        // Placeholders are filled from the htable passed in; a missing key turns the query into an
        // empty string and leads to the "Query not defined" error below.
        query = translateSql(query, htable);
        boolean isQuerySelect = false;
        String firstSixChar = "";
        String firstFourChar = "";
        // Queries shorter than six characters leave both prefixes empty, so they never count as
        // SELECT or WITH and go down the procedure-call path.
        if (query.length() >= 6) {
            firstSixChar = query.substring(0, 6);
            firstFourChar = query.substring(0, 4);
        }
        if (firstSixChar.equalsIgnoreCase("select"))
            isQuerySelect = true;
        else if (firstFourChar.equalsIgnoreCase("with"))
            isQuerySelect = true;
        if (query == null || query.length() == 0) {
            setErrorMessage("Query not defined");
            return;
        }
        String methodName = methodNameTemplate("computeMeasures");
        printOut((new StringBuilder()).append(methodName).append(" query :").append(query).toString());
        // connect reports its own errors, so a null connection just ends the run.
        conn = connect();
        if (conn == null)
            return;
        int index = 0;
        int columnCount = 0;
        String descriptor = null;
        try {
            if (isQuerySelect) {
                stmt = conn.createStatement();
                rs = stmt.executeQuery(query);
            } else
                if (type.equals("MsSql")) {
                    String callableQuery = (new StringBuilder()).append("{call ").append(query).append(" }").toString();
                    cstmt = conn.prepareCall(callableQuery);
                    rs = cstmt.executeQuery();
                } else
                    if (type.equals("Oracle")) {
                        // Oracle calls are treated as functions returning a cursor: the query
                        // becomes "{ call ? := pkg.fn(1) }" and parameter 1 is registered as a
                        // cursor whose result set is read after execution.
                        String callableQuery = (new StringBuilder()).append("{ call ? := ").append(query).append(" }").toString();
                        cstmt = conn.prepareCall(callableQuery);
                        cstmt.registerOutParameter(1, oracle.jdbc.OracleTypes.CURSOR);
                        cstmt.execute();
                        rs = (ResultSet) cstmt.getObject(1);
                    } else
                        if (type.equals("Sybase")) {
                            // a Sybase procedure runs as a plain statement that returns its rows
                            stmt = conn.createStatement();
                            rs = stmt.executeQuery(query);
                        } else {
                            // PostGres, DB2, MySql and custom-URL types support only SELECT or
                            // WITH queries; any other statement ends here.
                            setErrorMessage("You have provided an unsupported query statement (select)"
                                                + " or you have chosen an unsupported database type");
                            return;
                        }
            // Metadata gives the column count that decides how rows are mapped to measures.
            rsmd = rs.getMetaData();
            columnCount = rsmd.getColumnCount();
            printOut((new StringBuilder()).append(methodName).append(" columnCount :").append(columnCount).toString());
            // For example with measureCount 3, three columns mean plain measures and four columns
            // mean the first is a descriptor; any other count is an error. Config tests skip this
            // check.
            if (!isConfigTest)
                if (columnCount == measureCount)
                    isDescriptorBased = false;
                else
                    if (columnCount == measureCount + 1)
                        isDescriptorBased = true;
                    else {
                        setErrorMessage("Incorrect number of measures");
                        return;
                    }
            // Checked again after the descriptor mode is decided, and a failure stops before any
            // row is read.
            if (!loadMethods()) {
                return;
            }
            ArrayList al = null;
            // Descriptor-based results add one entry per row; otherwise only the first row is used
            // and the loop breaks after it.
            while (rs.next()) {
                al = new ArrayList<Object>();
                for (int i = 1; i <= columnCount; i++) {
                    // Column 1 is the descriptor in descriptor mode and is never added to the
                    // value list; a null or empty descriptor aborts the whole run.
                    if (isDescriptorBased && i == 1) {
                        descriptor = rs.getString(i);
                        if (descriptor == null || descriptor.length() == 0) {
                            setErrorMessage((new StringBuilder()).append("Error executing query : ").append(" Invalid Descriptor  : ").append(descriptor).toString());
                            return;
                        }
                    } else
                        if (!isConfigTest)
                            al.add(new Double(rs.getDouble(i)));
                        else
                            al.add(rs.getString(i));

                } // for()

                // Measure tests convert every value with getDouble, so a SQL NULL becomes 0.0,
                // while config tests keep the raw strings.
                if (isDescriptorBased) {
                    if (!isConfigTest)
                        al = processMeasures(descriptor, al);
                    // An empty or null list after processing stops the run without an error
                    // message.
                    if (al == null || al.size() == 0)
                        return;
                    if (!isConfigTest)
                        addNewMeasure(descriptor, al);
                    else
                        addNewMeasure(descriptor, al, true);
                } else {
                    if (!isConfigTest)
                        al = processMeasures(al);
                    if (al == null || al.size() == 0)
                        return;
                    if (!isConfigTest)
                        addNewMeasure(al);
                    else
                        addNewMeasure(al, true);
                    // Without a descriptor only one set of measures can be reported, so rows after
                    // the first are ignored.
                    break;
                }
            } //while(rs.next())

            printOut((new StringBuilder()).append(methodName).append(" al :").append(al).toString());
            // Resources are closed here on success and again in finally; the close helpers skip
            // null objects and ignore exceptions.
            closeRs(rs);
            if (isQuerySelect)
                closeStmt(stmt);
            else
                closeCallableStmt(cstmt);
            closeConn(conn);
        } catch (Exception e) {
            e.printStackTrace();
            setErrorMessage((new StringBuilder()).append("Error executing query : ").append(e.toString()).toString());
            printOutStackTrace(" Exception while executing computeMeasures..", e);
        } finally {
            closeRs(rs);
            closeStmt(stmt);
            closeCallableStmt(cstmt);
            closeConn(conn);
        }
    }

    /**
     * The four close helpers below share one pattern: close the object if it is not null and
     * swallow any exception so cleanup never throws.
     */
    private void closeCallableStmt(CallableStatement cstmt) {
        if (cstmt != null)
            try {
                cstmt.close();
                cstmt = null;
            } catch (Exception exception) {
            }
    }

    private void closeStmt(Statement stmt) {
        if (stmt != null)
            try {
                stmt.close();
                stmt = null;
            } catch (Exception exception) {
            }
    }

    private void closeRs(ResultSet rs) {
        if (rs != null)
            try {
                rs.close();
                rs = null;
            } catch (Exception exception) {
            }
    }

    private void closeConn(Connection conn) {
        if (conn != null)
            try {
                conn.close();
                conn = null;
            } catch (Exception exception) {
            }
    }

    /**
     * Opens a JDBC connection with url and a Properties set built from the decrypted password. A
     * domain other than "none" adds Windows domain and NTLMv2 properties; otherwise MySql with SSL
     * and CA verification adds truststore and optional client keystore properties from the install
     * directory. Returns null after recording the error when loading the driver or connecting
     * fails.
     */
    private Connection connect() {
        try {
            printOut((new StringBuilder()).append(" Inside Connect() :user :").append(user).toString());
            Class.forName(driver);
            Properties info = new Properties();
            // Only MsSql can change domain from "none", so this path is the MsSql domain-login
            // path.
            if (!domain.equalsIgnoreCase("none")) {
                info.put("user", user);
                info.put("password", com.eg.EgCrypt.decrypt(password));
                info.put("domain", domain);
                // The boolean is turned into the text "true" or "false" for the driver property.
                info.put("useNTLMv2", (new StringBuilder()).append(isNTLMv2).append("").toString());
            } else {
                info.put("user", user);
                info.put("password", com.eg.EgCrypt.decrypt(password));
                // Keystore settings are added only when both SSL and CA verification are on; SSL
                // without verification sends just user and password.
                if (type.equalsIgnoreCase("MySQL")) {
                    if (isSSL && isVerifyCA) {
                        // The keystore paths are chosen by OS name; if the name contains none of
                        // win, nix, nux or aix, both paths keep the empty strings set in the
                        // constructor.
                        String OS = System.getProperty("os.name").toLowerCase();
                        if (OS.indexOf("win") > -1) {
                            trustCertificate = (new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("\\jre\\lib\\security\\cacerts").toString();
                            keyCertificate = (new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("\\jre\\lib\\security\\keystore").toString();
                        } else if (OS.indexOf("nix") > -1 || OS.indexOf("nux") > -1 || OS.indexOf("aix") > -1) {
                            trustCertificate =
                                    (new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("/jre/lib/security/cacerts").toString();
                            keyCertificate =
                                    (new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("/jre/lib/security/keystore").toString();
                        }
                        // null, "none" or "NULL" become an empty string; the truststore cases are
                        // also written to the error log with host, reporting name and port.
                        if (trustCertificate == null || trustCertificate.equalsIgnoreCase("none") ||
                            trustCertificate.equalsIgnoreCase("NULL")) {
                            trustCertificate = "";
                            logToErrorFile("Error : ",
                                         (new StringBuilder()).append(entity).append("trustCertificate key file is null or empty." +
                                                                                     "").toString(),
                                         (new StringBuilder()).append("targetHost :").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).toString());
                        }

                        if (trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") ||
                            trustCertificatePassword.equalsIgnoreCase("NULL")) {
                            trustCertificatePassword = "";
                            logToErrorFile("Error : ",
                                         (new StringBuilder()).append(entity).append("trustCertificatePassword is null or empty." +
                                                                                     "").toString(),
                                         (new StringBuilder()).append("targetHost :").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).toString());
                        }
                        if (keyCertificate == null || keyCertificate.equalsIgnoreCase("none") ||
                            keyCertificate.equalsIgnoreCase("NULL")) {
                            keyCertificate ="";
                        }
                        if (keyCertificatePassword == null ||
                            keyCertificatePassword.equalsIgnoreCase("none") ||
                            keyCertificatePassword.equalsIgnoreCase("NULL")) {
                            keyCertificatePassword = "";
                        }
                        // The truststore password is always passed through decrypt, even when it
                        // was reset to an empty string above.
                        trustCertificatePassword =
                                com.eg.EgCrypt.decrypt(trustCertificatePassword);
                        info.setProperty("trustCertificateKeyStoreUrl",
                                         "file:" + trustCertificate);
                        info.setProperty("trustCertificateKeyStorePassword",
                                         trustCertificatePassword);
                        // Client keystore properties are sent only when a non-blank keystore
                        // password exists; otherwise the driver gets just the truststore.
                        if(keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0 && keyCertificate != null) {
                            keyCertificatePassword =
                                    com.eg.EgCrypt.decrypt(keyCertificatePassword);
                            info.setProperty("clientCertificateKeyStoreUrl",
                                             "file:" + keyCertificate);
                            info.setProperty("clientCertificateKeyStorePassword",
                                             keyCertificatePassword);
                        }
                    }
                }
            }
            System.out.println(" EgSqlTest :" + url +
                                 " targetHost :" + targetHost +
                                 " port :" + portNo);
            // Only the property names are logged, the values hold decrypted passwords.
            printOut(" Inside Connect(), url :" + url +
                                 " properties :" + info.keySet());
            // The driver class loaded by Class.forName above must accept this url for the
            // connection to open.
            Connection conn = DriverManager.getConnection(url, info);
            printOut(" Inside Connect(), Connection established Successfully.");
            return conn;
        } catch (Exception e) {
            e.printStackTrace();
            setErrorMessage((new StringBuilder()).append(e.toString()).toString());
            printOutStackTrace(" Exception occured while establishing connection..", e);
        }
        // Reached only after an exception, so callers treat null as a failed connection whose
        // reason is already recorded.
        return null;
    }

    /**
     * Wraps a method name in the bracketed prefix used at the start of log lines, for example
     * "[computeMeasures] :".
     */
    protected String methodNameTemplate(String methodName) {
        return (new StringBuilder()).append("[").append(methodName).append("] :").toString();
    }

    /**
     * Writes the message to the debug log file and also prints it, with the same timestamp,
     * reporting name, entity and DEBUG level, to standard output.
     */
    public void printOut(final String strLogMessage) {
        printOut(strLogMessage, true);
        System.out.println((new StringBuilder()).append(" >> [ ").append(MY_SDF.format(new Date())).append(" ] : [ ").append(reportingName).append(" ] : [ ").append(entity).append(" ] : [ ").append(DEBUG).append(" ] : >> ").append(strLogMessage).toString());
    }

    /**
     * Appends a DEBUG line to the debug log file only, and only when the size limit is positive.
     */
    public void printOut(final String strLogMessage, boolean isDebug) {
        // THIS FUNCTION WILL WRITE LOG DATA TO A  LOG FILE.
        if(debugLogSizeLimitInMB > 0) {
        	debugLogToFile((new StringBuilder()).append(">> [ ").append(MY_SDF.format(new Date())).append(" ] : [ ").append(reportingName).append(" ] : [ ").append(entity).append(" ] : [ ").append(DEBUG).append(" ] : >> ").append(strLogMessage).toString(), debugLogSizeLimitInMB);
        }
    }

    /**
     * Sends an ERROR line to three places: standard output, the error log through logToErrorFile,
     * and the debug log file when its limit is positive.
     */
    public void putErrorMessageToLogfile(final String strLogMessage) {
    	System.out.println((new StringBuilder()).append(" >> [ ").append(MY_SDF.format(new Date())).append(" ] : [ ").append(reportingName).append(" ] : [ ").append(entity).append(" ] : [ ").append(ERROR).append(" ] : >> ").append(strLogMessage).toString());
    	logToErrorFile("ERROR :", (new StringBuilder()).append(reportingName).append(" : ").append(entity).append("").toString(), (new StringBuilder()).append("").append(strLogMessage).append("").toString());
        if(debugLogSizeLimitInMB > 0) {
        	debugLogToFile((new StringBuilder()).append(">> [ ").append(MY_SDF.format(new Date())).append(" ] : [ ").append(reportingName).append(" ] : [ ").append(entity).append(" ] : [ ").append(ERROR).append(" ] : >> ").append(strLogMessage).toString(), debugLogSizeLimitInMB);
        }
    }

    /**
     * Same three outputs as putErrorMessageToLogfile, tagged with the INFO level.
     */
    public void putInfoMessageToLogfile(final String strLogMessage) {
        System.out.println((new StringBuilder()).append(" >> [ ").append(MY_SDF.format(new Date())).append(" ] : [ ").append(reportingName).append(" ] : [ ").append(entity).append(" ] : [ ").append(INFO).append(" ] : >> ").append(strLogMessage).toString());
        logToErrorFile("INFO :", (new StringBuilder()).append(reportingName).append(" : ").append(entity).append("").toString(), (new StringBuilder()).append("").append(strLogMessage).append("").toString());
        if(debugLogSizeLimitInMB > 0) {
        	debugLogToFile((new StringBuilder()).append(">> [ ").append(MY_SDF.format(new Date())).append(" ] : [ ").append(reportingName).append(" ] : [ ").append(entity).append(" ] : [ ").append(INFO).append(" ] : >> ").append(strLogMessage).toString(), debugLogSizeLimitInMB);
        }
    }

    /**
     * Same three outputs as putErrorMessageToLogfile, tagged with the WARNING level.
     */
    public void putWarningMessageToLogfile(final String strLogMessage) {
    	System.out.println((new StringBuilder()).append(" >> [ ").append(MY_SDF.format(new Date())).append(" ] : [ ").append(reportingName).append(" ] : [ ").append(entity).append(" ] : [ ").append(WARNING).append(" ] : >> ").append(strLogMessage).toString());
    	logToErrorFile("WARNING :", (new StringBuilder()).append(reportingName).append(" : ").append(entity).append("").toString(), (new StringBuilder()).append("").append(strLogMessage).append("").toString());
        if(debugLogSizeLimitInMB > 0) {
            debugLogToFile((new StringBuilder()).append(">> [ ").append(MY_SDF.format(new Date())).append(" ] : [ ").append(reportingName).append(" ] : [ ").append(entity).append(" ] : [ ").append(WARNING).append(" ] : >> ").append(strLogMessage).toString(), debugLogSizeLimitInMB);
        }
    }

    /**
     * Captures the full stack trace of e as text and logs it as an error prefixed by the given
     * description; if capturing fails only e.toString() is logged.
     */
    public void printOutStackTrace(final String textBeforeException, final Exception e) {
        String cs = (new StringBuilder()).append("[StackTrace] :").append(textBeforeException).append(" :").toString();
        String message = null;
        try {
            StringWriter swriter = new StringWriter();
            PrintWriter writer = new PrintWriter(swriter);
            // The trace is written into a StringWriter so it can be passed as a single log
            // message.
            e.printStackTrace(writer);
            message = swriter.toString();
            writer.close();
            swriter = null;
        } catch (Exception e1) {
            message = e.toString();
        }
        putErrorMessageToLogfile(cs + message);
    }

    /**
     * Appends one line to the debug log at DEBUG_LOG_LOCATION. When the file has reached the byte
     * limit, any existing ".1" file is deleted and the current log is renamed to it, so at most
     * two files are kept. If the log cannot be opened for writing the message is dropped silently.
     */
    public void debugLogToFile(final String strMessage, final double debugLogFileSizeLimitInMB) {
        // Once the size limit is reached, the current log is rolled over to a ".1" file, replacing any previous one.
        try {
            final String LOG_FILE = DEBUG_LOG_LOCATION;
            File fileTemp = null;
            PrintWriter outPrWriter = null;
            fileTemp = new File(LOG_FILE);
            // The limit is compared with File.length, which is in bytes, so 10485760 triggers
            // rollover at 10 MB.
            if (fileTemp.exists() && fileTemp.length() >= debugLogFileSizeLimitInMB) {
                final String DEBUG_ROLLING_LOG_LOCATION = (new StringBuilder()).append(DEBUG_LOG_LOCATION).append(".1").toString();
                fileTemp = new File(DEBUG_ROLLING_LOG_LOCATION);
                if(fileTemp.exists()) {
                    fileTemp.delete();
                }
                EgInstallInfo.fileRename(LOG_FILE, DEBUG_ROLLING_LOG_LOCATION);
            }
            try {
                // FileWriter opens in append mode, creating the file if it does not exist after a
                // rollover.
                outPrWriter = new PrintWriter(new FileWriter(LOG_FILE, true));
            } catch (Exception exception_1_) {
                if (outPrWriter != null)
                    outPrWriter.close();
                outPrWriter = null;
                return;
            }
            outPrWriter.println(strMessage);
            outPrWriter.close();
        } catch (Exception e) {
            // Other failures are logged by calling this method again with the exception text.
            debugLogToFile((new StringBuilder()).append("[debugLogToFile] : Exception is : ").append(e.toString()).toString(), debugLogFileSizeLimitInMB);
        }
    }
}
