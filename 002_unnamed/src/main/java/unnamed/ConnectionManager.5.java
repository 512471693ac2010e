package unnamed;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Keeps per-target Data Guard state in static tables keyed by "monitorName:sid", so all callers in
 * the JVM share one cache per monitored database.
 */
public class ConnectionManager {
    /**
     * Holds the last collection time in milliseconds for each key, stored as a Long.
     */
    private static Hashtable lastTimeHash = new Hashtable();
    /**
     * Global lock that guards creation of the per-key lock strings in syncHash and of dgAvailHash.
     */
    private static String orcldgsync = new String("orcldgsync");
    private static Hashtable dataGuardHash = new Hashtable();
    /**
     * Five minutes in milliseconds, 300000. Collections are spaced at 90% of this, 270000 ms, so a
     * poll that fires a little early still collects.
     */
    private static long measureCalcPeriod = 5 * 60 * 1000;
    /**
     * Each value is a list: index 0 is the Integer major version, index 1 a "true"/other string,
     * and index 2 a "true"/other string that is read only when the version is 12 or higher.
     */
    private static Hashtable dgVersionHash = new Hashtable();
    /**
     * Caches "yes" or "no" per key. Once a value is stored here, the availability check returns it
     * without querying again.
     */
    private static Hashtable dgAvailHash = new Hashtable();
    /**
     * Maps each key to the String object that callers lock on, so different databases can be
     * collected in parallel.
     */
    private static HashMap syncHash = new HashMap();

    /**
     * Returns the whole shared dataGuardHash, not just this target's entry. Each value is a list
     * of guard_status, db_unique_name, database_role and open_mode from v$database. A query runs
     * at most once per 270000 ms per key; calls in between return the cached table unchanged.
     */
    public static Hashtable getDataGuardStatus(String calledFor, String targetHost, String port, String sid,
            String monId, String password, boolean targetIsOraSolaris, String monitorName, Hashtable monParams) {
        System.out.println(calledFor + ":Inside the getDataGuardStatus():: targetHost:" + targetHost
                + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                + new Date());
        String orclDgState = "";
        String monIdSid = monitorName + ":" + sid;
        int collectFlag = 0;
        // A key with no cached status always goes on to collect, and no time check is done.
        if (!dataGuardHash.containsKey(monitorName + ":" + sid)) {
            collectFlag = 1;
        } else {
            long lastTime = getLastExectionTime(monitorName + ":" + sid);
            long nowTime = System.currentTimeMillis();
            // For example, with a last time of 1000 and a current time of 271000, the difference
            // is 270000, which meets the limit, so a collection runs.
            if (((nowTime - lastTime)) >= (long) (0.9 * measureCalcPeriod)) {
                collectFlag = 1;
                setLastExectionTime(monitorName + ":" + sid, nowTime);
            }
        }
        // The interval has not elapsed, so the cached table is returned without taking the per-key
        // lock.
        if (collectFlag == 0) {
            return dataGuardHash;
        }
        // Locks the per-key object that checkDataguardAvailability registers in syncHash. That
        // serialises collection for one database while leaving other databases free.
        synchronized ((String) syncHash.get(monIdSid)) {
            System.out.println(calledFor + ":dataGuardHash" + dataGuardHash + " :: targetHost:" + targetHost
                    + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                    + new Date());
            // The first call for a key only registers it with time 0, so the difference computed
            // below equals the current time and exceeds maxTime.
            setLastExectionTime(monitorName + ":" + sid, System.currentTimeMillis());
            long lastTime = getLastExectionTime(monitorName + ":" + sid);
            long nowTime = System.currentTimeMillis();
            long diff = (nowTime - lastTime);
            long maxTime = (long) (0.9 * measureCalcPeriod);
            System.out.println(calledFor + ":lastTime" + lastTime + " :: targetHost:" + targetHost
                    + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                    + new Date());
            System.out.println(calledFor + ":now" + nowTime + " :: targetHost:" + targetHost + "  reportingName :"
                    + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
            System.out.println(calledFor + ":diff" + diff + " :: targetHost:" + targetHost + "  reportingName :"
                    + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
            System.out.println(calledFor + ":measureCalcPeriod" + measureCalcPeriod + " :: targetHost:"
                    + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                    + ":Current time::" + new Date());
            System.out.println(calledFor + ":maxTime" + maxTime + " :: targetHost:" + targetHost + "  reportingName :"
                    + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
            boolean isCollectData = false;
            if (diff >= maxTime) {
                isCollectData = true;
                setLastExectionTime(monitorName + ":" + sid, nowTime);
            }
            System.out.println(calledFor + ":isCollectData" + isCollectData + " :: targetHost:" + targetHost
                    + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                    + new Date());
            if (isCollectData) {
                Connection con = null;
                Statement stmt = null;
                ResultSet rs = null;
                try {
                    int multiInst = 0;
                    int removeOraPPForRawCon = 0;
                    int containerFlag = 0;
                    Properties p = new Properties();
                    p.put("user", monId);
                    p.put("password", password);
                    // The version list is read from dgVersionHash and is not fetched here. It is
                    // filled by checkDataguardAvailability, so that check must have run for this
                    // key first.
                    ArrayList oraVersList = (ArrayList) dgVersionHash.get(monitorName + ":" + sid);
                    int oraVer = (Integer) oraVersList.get(0);
                    String exceptionProps = (String) oraVersList.get(1);
                    // The flag at index 2 is read only for version 12 or later, so for older
                    // versions the list may hold just two entries.
                    if (oraVer >= 12) {
                        containerFlag = 1;
                        if (((String) oraVersList.get(2)).equalsIgnoreCase("true")) {
                            multiInst = 1;
                        }
                    }
                    if (exceptionProps.equalsIgnoreCase("true")) {
                        removeOraPPForRawCon = 1;
                    }

                    // The service-style connection is used only for a multi-instance target whose
                    // flag at index 1 is not "true". Every other case uses a plain connection with
                    // user and password properties.
                    if (multiInst != 0 && removeOraPPForRawCon == 0) {
                        con = getOraServiceConn(calledFor, targetHost, port, sid, monId, password,
                                targetIsOraSolaris, monParams);
                    } else {
                        con = getConnection(calledFor, targetHost, port, sid, p, targetIsOraSolaris, monParams);
                    }
                    // The stale entry is removed so callers do not report an old status for a
                    // database that cannot be reached.
                    if (con == null) {
                        if (dataGuardHash.containsKey(monitorName + ":" + sid)) {
                            dataGuardHash.remove(monitorName + ":" + sid);
                        }
                        logToErrorFile("ERROR: ", monitorName + ":" + sid,
                                " Oracle connection  is null for host " + targetHost);
                        return dataGuardHash;
                    }
                    try {
                        stmt = con.createStatement();
                    } catch (Exception exinstStmt) {
                        exinstStmt.printStackTrace();
                        closeConn(con);
                    }
                    rs = stmt.executeQuery("select guard_status,db_unique_name, database_role, open_mode"
                            + " from v$database");
                    // Each row overwrites the same key, so if more than one row comes back, the
                    // last one is kept.
                    while (rs.next()) {
                        String guard_status = rs.getString(1);
                        String db_unique_name = rs.getString(2);
                        String database_role = rs.getString(3);
                        String open_mode = rs.getString(4);
                        ArrayList openRecDetailList = new ArrayList();
                        openRecDetailList.add(guard_status);
                        openRecDetailList.add(db_unique_name);
                        openRecDetailList.add(database_role);
                        openRecDetailList.add(open_mode);
                        dataGuardHash.put(monitorName + ":" + sid, openRecDetailList);
                        System.out.println(calledFor + ":dataGuardHash::" + dataGuardHash + ": targetHost:"
                                + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                                + ":Current time::" + new Date());
                    }
                    closeRs(rs);
                    closeStmt(stmt);
                    closeConn(con);
                    // The stored time is refreshed after the query finishes, so the next 270000 ms
                    // window starts from the end of the collection.
                    long nowTime1 = System.currentTimeMillis();
                    setLastExectionTime(monitorName + ":" + sid, nowTime1);
                } catch (Exception ee) {
                    ee.printStackTrace();
                    closeRs(rs);
                    closeStmt(stmt);
                    closeConn(con);
                }
            }
        }
        System.out.println(calledFor + ": dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost
                + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                + new Date());
        System.out.println(calledFor + ":End of the getDataGuardStatus():: targetHost:" + targetHost
                + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                + new Date());
        return dataGuardHash;
    }

    // A key seen for the first time is only registered, with time 0.
    private static void setLastExectionTime(String monIdSid, long exetime) {
        if (lastTimeHash.containsKey(monIdSid)) {
            lastTimeHash.put(monIdSid, new Long(exetime));
        } else {
            lastTimeHash.put(monIdSid, new Long(0));
        }
        return;
    }

    /**
     * Unboxes the stored Long for the key.
     */
    private static long getLastExectionTime(String monIdSid) {
        long lastTime = (Long) lastTimeHash.get(monIdSid);
        return lastTime;
    }

    /**
     * Reports whether log_archive_config contains "dg_config". The result is computed once per key
     * and then served from dgAvailHash.
     */
    public static boolean checkDataguardAvailability(String calledFor, String targetHost, String port, String sid,
            String monId, String password, boolean targetIsOraSolaris, String monitorName) {
        System.out.println(calledFor + ":Inside the checkDataguardAvailability():: targetHost:"
                + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                + ":Current time::" + new Date());
        String orclDgState = "";
        String monIdSid = monitorName + ":" + sid;

        String orclDgStateNo = "no";
        orclDgState = orclDgStateNo;
        // The per-key lock object is created under the global lock, with a second look inside so
        // that two threads racing here register only one entry.
        String SyncIndex = (String) syncHash.get(monIdSid);
        if (SyncIndex == null || SyncIndex.trim().length() == 0) {
            synchronized (orcldgsync) {
                SyncIndex = (String) syncHash.get(monIdSid);
                if (SyncIndex == null || SyncIndex.trim().length() == 0) {
                    SyncIndex = new String(monIdSid);
                    syncHash.put(monIdSid, monIdSid);
                }
            }
        }
        if (dgAvailHash == null) {
            synchronized (orcldgsync) {
                if (dgAvailHash == null) {
                    dgAvailHash = new Hashtable();
                }
            }
        }
        // Fast path outside the per-key lock. A value already cached answers at once.
        orclDgState = (String) dgAvailHash.get(monitorName + ":" + sid);
        System.out.println(calledFor + ":dgAvailHash::" + dgAvailHash + " targetHost:" + targetHost
                + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                + new Date());
        if (orclDgState != null) {
            System.out.println(calledFor + ":Data already collected for :" + monitorName + ":" + sid
                    + " ::orclDgState::" + orclDgState + " targetHost:" + targetHost + "  reportingName :"
                    + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
            // Any cached value other than "yes", compared case-insensitively, counts as
            // unavailable.
            if (orclDgState.equalsIgnoreCase("yes")) {
                return true;
            } else {
                return false;
            }
        }
        // The cache is read again inside the lock because another thread may have finished
        // collecting while this one waited.
        synchronized (SyncIndex) {
            orclDgState = (String) dgAvailHash.get(monitorName + ":" + sid);
            System.out.println(calledFor + ":dgAvailHash::" + dgAvailHash + " targetHost:" + targetHost
                    + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                    + new Date());
            if (orclDgState != null) {
                System.out.println(calledFor + ":Data already collected for :" + monitorName + ":" + sid
                        + " ::orclDgState::" + orclDgState + " targetHost:" + targetHost + "  reportingName :"
                        + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
                if (orclDgState.equalsIgnoreCase("yes")) {
                    return true;
                } else {
                    return false;
                }
            }

            System.out.println(calledFor + ":collecting the dataguard availability measures:: targetHost:"
                    + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                    + ":Current time::" + new Date());

            Connection con = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                int multiInst = 0;
                int removeOraPPForRawCon = 0;
                int containerFlag = 0;
                Properties p = new Properties();
                p.put("user", monId);
                p.put("password", password);
                System.out.println(calledFor + ":dgVersionHash::" + dgVersionHash + " targetHost:"
                        + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                        + ":Current time::" + new Date());
                ArrayList oraVersList = (ArrayList) dgVersionHash.get(monitorName + ":" + sid);
                System.out.println(calledFor + ":oraVersList::" + oraVersList + " targetHost:" + targetHost
                        + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                        + ":Current time::" + new Date());
                // The version details are fetched and cached on first use, and later calls reuse
                // them. getDataGuardStatus depends on this entry being present.
                if (oraVersList == null || oraVersList.size() == 0) {
                    oraVersList = new ArrayList();
                    oraVersList = checkOracleVersion(calledFor, targetHost, port, sid, monId, password,
                            targetIsOraSolaris);
                    System.out.println(calledFor + ":versionList::" + oraVersList + " targetHost:"
                            + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :"
                            + sid + ":Current time::" + new Date());
                    if (oraVersList != null && oraVersList.size() > 0) {
                        int oraVer = (Integer) oraVersList.get(0);
                        String exceptionProps = (String) oraVersList.get(1);
                        if (exceptionProps.equalsIgnoreCase("true")) {
                            removeOraPPForRawCon = 1;
                        }
                        if (oraVer >= 12) {
                            containerFlag = 1;
                            if (((String) oraVersList.get(2)).equalsIgnoreCase("true")) {
                                multiInst = 1;
                            }
                        }
                    }
                    // The result is stored even when it is null or empty.
                    dgVersionHash.put(monitorName + ":" + sid, oraVersList);
                } else {
                    int oraVer = (Integer) oraVersList.get(0);
                    String exceptionProps = (String) oraVersList.get(1);
                    if (exceptionProps.equalsIgnoreCase("true")) {
                        removeOraPPForRawCon = 1;
                    }
                    if (oraVer >= 12) {
                        containerFlag = 1;
                        if (((String) oraVersList.get(2)).equalsIgnoreCase("true")) {
                            multiInst = 1;
                        }
                    }
                }

                // Same connection choice as in getDataGuardStatus: a service connection only for a
                // multi-instance target whose index-1 flag is not "true".
                if (multiInst != 0 && removeOraPPForRawCon == 0) {
                    con = getOraServiceConn(calledFor, targetHost, port, sid, monId, password,
                            targetIsOraSolaris);
                } else {
                    con = getConnection(calledFor, targetHost, port, sid, p, targetIsOraSolaris);
                }
                // A failed connection caches nothing, so the next call tries again.
                if (con == null) {
                    logToErrorFile("ERROR: ", monitorName + ":" + sid,
                            " Oracle connection  is null for host " + targetHost);
                    System.out.println(calledFor + ":Connection is null targetHost:" + targetHost
                            + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                            + ":Current time::" + new Date());
                    System.out.println(calledFor + ":End of the checkDataguardAvailability() orclDgState::"
                            + orclDgState + " targetHost:" + targetHost + "  reportingName :" + monitorName
                            + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
                    return false;
                }
                try {
                    stmt = con.createStatement();
                } catch (Exception exinstStmt) {
                    exinstStmt.printStackTrace();
                    closeConn(con);
                }
                // lower(name) makes the parameter-name match independent of case.
                rs = stmt.executeQuery("select name,value from v$parameter where lower(name)='log_archive_config'");

                while (rs.next()) {
                    String name = rs.getString(1);
                    String archiveConfig = rs.getString(2);
                    // A null or blank value means no Data Guard configuration.
                    if (archiveConfig != null && archiveConfig.trim().length() > 0) {
                        // The value is lower-cased before the search, so "DG_CONFIG" also matches.
                        archiveConfig = archiveConfig.toLowerCase().trim();
                        if (archiveConfig.indexOf("dg_config") > -1) {
                            orclDgState = "yes";
                        } else {
                            orclDgState = "no";
                        }
                    } else {
                        orclDgState = "no";
                    }

                    System.out.println("archiveValue====>" + archiveConfig + ",orclDgState===>" + orclDgState);
                }
                // Caches the result with no expiry, so later calls never query again for this key.
                dgAvailHash.put(monitorName + ":" + sid, orclDgState);
                System.out.println("Solution rptName:" + monitorName + ":" + sid + " ::orclDgState::"
                        + orclDgState);

                closeRs(rs);
                closeStmt(stmt);
                closeConn(con);
            } catch (Exception ee) {
                ee.printStackTrace();
                closeRs(rs);
                closeStmt(stmt);
                closeConn(con);
                // Whatever state was reached before the failure is cached, and the call still
                // returns false.
                if (orclDgState != null) {
                    dgAvailHash.put(monitorName + ":" + sid, orclDgState);
                }
                logToErrorFile("ERROR: ", monitorName + ":" + sid,
                        " Executing dataguard availability " + targetHost);
                return false;
            }
            System.out.println(calledFor + ":End of the checkDataguardAvailability() orclDgState::"
                    + orclDgState + " targetHost:" + targetHost + "  reportingName :" + monitorName + " Port :"
                    + port + " SID :" + sid + ":Current time::" + new Date());
            if (orclDgState.equalsIgnoreCase("yes")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same check as the overload above, except that monParams is passed on to the version lookup
     * and to both connection helpers.
     */
    public static boolean checkDataguardAvailability(String calledFor, String targetHost, String port, String sid,
            String monId, String password, boolean targetIsOraSolaris, String monitorName, Hashtable monParams) {
        System.out.println(calledFor + ":Inside the checkDataguardAvailability():: targetHost:"
                + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                + ":Current time::" + new Date());
        String orclDgState = "";
        String monIdSid = monitorName + ":" + sid;

        String orclDgStateNo = "no";
        orclDgState = orclDgStateNo;
        // The per-key lock object is created under the global lock, with a second look inside.
        String SyncIndex = (String) syncHash.get(monIdSid);
        if (SyncIndex == null || SyncIndex.trim().length() == 0) {
            synchronized (orcldgsync) {
                SyncIndex = (String) syncHash.get(monIdSid);
                if (SyncIndex == null || SyncIndex.trim().length() == 0) {
                    SyncIndex = new String(monIdSid);
                    syncHash.put(monIdSid, monIdSid);
                }
            }
        }
        if (dgAvailHash == null) {
            synchronized (orcldgsync) {
                if (dgAvailHash == null) {
                    dgAvailHash = new Hashtable();
                }
            }
        }
        // Fast path: a value already cached is returned without locking.
        orclDgState = (String) dgAvailHash.get(monitorName + ":" + sid);
        System.out.println(calledFor + ":dgAvailHash::" + dgAvailHash + " targetHost:" + targetHost
                + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                + new Date());
        if (orclDgState != null) {
            System.out.println(calledFor + ":Data already collected for :" + monitorName + ":" + sid
                    + " ::orclDgState::" + orclDgState + " targetHost:" + targetHost + "  reportingName :"
                    + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
            if (orclDgState.equalsIgnoreCase("yes")) {
                return true;
            } else {
                return false;
            }
        }
        // Checks the cache again inside the per-key lock so that only one thread queries the
        // database.
        synchronized (SyncIndex) {
            orclDgState = (String) dgAvailHash.get(monitorName + ":" + sid);
            System.out.println(calledFor + ":dgAvailHash::" + dgAvailHash + " targetHost:" + targetHost
                    + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid + ":Current time::"
                    + new Date());
            if (orclDgState != null) {
                System.out.println(calledFor + ":Data already collected for :" + monitorName + ":" + sid
                        + " ::orclDgState::" + orclDgState + " targetHost:" + targetHost + "  reportingName :"
                        + monitorName + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
                if (orclDgState.equalsIgnoreCase("yes")) {
                    return true;
                } else {
                    return false;
                }
            }

            System.out.println(calledFor + ":collecting the dataguard availability measures:: targetHost:"
                    + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                    + ":Current time::" + new Date());

            Connection con = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                int multiInst = 0;
                int removeOraPPForRawCon = 0;
                int containerFlag = 0;
                Properties p = new Properties();
                p.put("user", monId);
                p.put("password", password);
                System.out.println(calledFor + ":dgVersionHash::" + dgVersionHash + " targetHost:"
                        + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                        + ":Current time::" + new Date());
                ArrayList oraVersList = (ArrayList) dgVersionHash.get(monitorName + ":" + sid);
                System.out.println(calledFor + ":oraVersList::" + oraVersList + " targetHost:" + targetHost
                        + "  reportingName :" + monitorName + " Port :" + port + " SID :" + sid
                        + ":Current time::" + new Date());
                // The version details are fetched on first use, passing monParams, and then cached
                // for this key.
                if (oraVersList == null || oraVersList.size() == 0) {
                    oraVersList = new ArrayList();
                    oraVersList = checkOracleVersion(calledFor, targetHost, port, sid, monId, password,
                            targetIsOraSolaris, monParams);
                    System.out.println(calledFor + ":versionList::" + oraVersList + " targetHost:"
                            + targetHost + "  reportingName :" + monitorName + " Port :" + port + " SID :"
                            + sid + ":Current time::" + new Date());
                    if (oraVersList != null && oraVersList.size() > 0) {
                        int oraVer = (Integer) oraVersList.get(0);
                        String exceptionProps = (String) oraVersList.get(1);
                        if (exceptionProps.equalsIgnoreCase("true")) {
                            removeOraPPForRawCon = 1;
                        }
                        if (oraVer >= 12) {
                            containerFlag = 1;
                            if (((String) oraVersList.get(2)).equalsIgnoreCase("true")) {
                                multiInst = 1;
                            }
                        }
                    }
                    dgVersionHash.put(monitorName + ":" + sid, oraVersList);
                } else {
                    int oraVer = (Integer) oraVersList.get(0);
                    String exceptionProps = (String) oraVersList.get(1);
                    if (exceptionProps.equalsIgnoreCase("true")) {
                        removeOraPPForRawCon = 1;
                    }
                    if (oraVer >= 12) {
                        containerFlag = 1;
                        if (((String) oraVersList.get(2)).equalsIgnoreCase("true")) {
                            multiInst = 1;
                        }
                    }
                }

                // A service connection is used only for a multi-instance target whose index-1 flag
                // is not "true".
                if (multiInst != 0 && removeOraPPForRawCon == 0) {
                    con = getOraServiceConn(calledFor, targetHost, port, sid, monId, password,
                            targetIsOraSolaris, monParams);
                } else {
                    con = getConnection(calledFor, targetHost, port, sid, p, targetIsOraSolaris, monParams);
                }
                // Nothing is cached on a failed connection, so the next call tries again.
                if (con == null) {
                    logToErrorFile("ERROR: ", monitorName + ":" + sid,
                            " Oracle connection  is null for host " + targetHost);
                    printOut("Connection is null for targetHost: " + targetHost + "  reportingName :"
                            + monitorName + " Port :" + port + " SID :" + sid);
                    System.out.println(calledFor + ":End of the checkDataguardAvailability() orclDgState::"
                            + orclDgState + " targetHost:" + targetHost + "  reportingName :" + monitorName
                            + " Port :" + port + " SID :" + sid + ":Current time::" + new Date());
                    return false;
                }
                try {
                    stmt = con.createStatement();
                } catch (Exception exinstStmt) {
                    exinstStmt.printStackTrace();
                    closeConn(con);
                }
                rs = stmt.executeQuery("select name,value from v$parameter where lower(name)='log_archive_config'");

                while (rs.next()) {
                    String name = rs.getString(1);
                    String archiveConfig = rs.getString(2);
                    // A null or blank value yields "no". Otherwise the value is lower-cased and
                    // searched for "dg_config".
                    if (archiveConfig != null && archiveConfig.trim().length() > 0) {
                        archiveConfig = archiveConfig.toLowerCase().trim();
                        if (archiveConfig.indexOf("dg_config") > -1) {
                            orclDgState = "yes";
                        } else {
                            orclDgState = "no";
                        }
                    } else {
                        orclDgState = "no";
                    }

                    System.out.println("archiveValue====>" + archiveConfig + ",orclDgState===>" + orclDgState);
                }
                // Caches the result for this key with no expiry.
                dgAvailHash.put(monitorName + ":" + sid, orclDgState);
                System.out.println("Solution rptName:" + monitorName + ":" + sid + " ::orclDgState::"
                        + orclDgState);

                closeRs(rs);
                closeStmt(stmt);
                closeConn(con);
            } catch (Exception ee) {
                ee.printStackTrace();
                closeRs(rs);
                closeStmt(stmt);
                closeConn(con);
                // Caches the partial state if there is one, then returns false.
                if (orclDgState != null) {
                    dgAvailHash.put(monitorName + ":" + sid, orclDgState);
                }
                logToErrorFile("ERROR: ", monitorName + ":" + sid,
                        " Executing dataguard availability " + targetHost);
                return false;
            }
            System.out.println(calledFor + ":End of the checkDataguardAvailability() orclDgState::"
                    + orclDgState + " targetHost:" + targetHost + "  reportingName :" + monitorName + " Port :"
                    + port + " SID :" + sid + ":Current time::" + new Date());
            if (orclDgState.equalsIgnoreCase("yes")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the cached version list for the key, or null when none has been stored yet.
     */
    public static ArrayList getOracleVersionDetail(String monIdSid) {
        if (dgVersionHash != null && dgVersionHash.containsKey(monIdSid)) {
            return (ArrayList) dgVersionHash.get(monIdSid);
        }
        return null;
    }

}
