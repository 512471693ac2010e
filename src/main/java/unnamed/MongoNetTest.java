/*
 * Checks connectivity to every replica-set member and records seven measures per node.
 * computeMeasures takes a "rsSetNodesHash" table from getClusterStatus, which maps each set to its
 * nodes' "host:port" strings. For each node it builds a client with genURIString and
 * getDBClientNew and opens then closes a session to check that the client works. A working client
 * goes to getConnectivity, which times a ping run over the collection names and a document count,
 * then is closed. A failed client produces a default list with reachable 0 and all other values
 * -5.0. Stack traces from client failures pile up in mongoNetDDList until freeTest replaces it.
 */
package unnamed;

import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.bson.Document;

public class MongoNetTest extends MongoDBBase {

    /**
     * Gathers the stack-trace text of each node whose client creation or session probe failed.
     */
    public ArrayList mongoNetDDList = new ArrayList();

    public static void main(String[] args) {
        MongoNetTest mongoNetTest = new MongoNetTest(args);
        mongoNetTest.computeMeasures(new Hashtable());
    }
      
    public MongoNetTest(String[] args) {
        super(args);
        // Passes the inherited measureCount field back to the base class.
        setMeasureCount(measureCount);
    }

    @Override
    public void computeMeasures(Hashtable runTimeParamHash) {

        String methodName = methodNameTemplate("computeMeasures");

        MongoClient mongoClient = null;

        Hashtable rsSetNodesHash = new Hashtable();

        Hashtable metricHash = new Hashtable();
        try {
            // If this throws, metricHash stays the empty table, and the else branch below logs the
            // problem.
            metricHash = getClusterStatus(dbName, targetHost, portNo, externalIP, externalPort, externalUser, externalPWD);
        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoNetTest Exception while getting server available for targetHost :" + targetHost
                    + " Exception is :", e);
        }

        printOut(methodName + "After call getClusterStatus() method ::: rsSetNodesHash.size : " + rsSetNodesHash.size() + " rsSetNodesHash : " + rsSetNodesHash);
        try {
            if (metricHash != null && metricHash.containsKey("rsSetNodesHash")) {

                printOut(methodName + " rsSetNodesHash(After call getClusterStatus()) : " + rsSetNodesHash);

                rsSetNodesHash = (Hashtable) metricHash.get("rsSetNodesHash");

                // An empty node table ends the call without producing any measures.
                if (rsSetNodesHash.isEmpty()) {
                    return;
                }

                Hashtable rSetHash = new Hashtable();
                Hashtable nHash = new Hashtable();

                Set rsSetHashKeySet = rsSetNodesHash.keySet();
                Iterator rsSetHashKeySetIT = rsSetHashKeySet.iterator();

                // The inner loop takes a new iterator into the same variable and uses it up, so
                // this outer loop body runs only once.
                while (rsSetHashKeySetIT.hasNext()) {

                    rsSetHashKeySet = rsSetNodesHash.keySet();
                    rsSetHashKeySetIT = rsSetHashKeySet.iterator();

                    while (rsSetHashKeySetIT.hasNext()) {
                        String rsSetKey = (String) rsSetHashKeySetIT.next();
                        Hashtable nodesHash = (Hashtable) rsSetNodesHash.get(rsSetKey);
                        rSetHash = new Hashtable();
                        nHash = new Hashtable();
                        Set nHashKeySet = nodesHash.keySet();
                        Iterator nHashKeySetIT = nHashKeySet.iterator();

                        while (nHashKeySetIT.hasNext()) {

                            String nHashKey = (String) nHashKeySetIT.next();

                            String nodeIP_PORT = (String) nodesHash.get(nHashKey);

                            // Expects "host:port"; a value without a colon throws here, and the
                            // outer catch ends processing of all remaining nodes.
                            String nodeIP = nodeIP_PORT.split(":")[0];
                            String nodePort = nodeIP_PORT.split(":")[1];

                            try {
                                String uriString = genURIString(dbName, nodeIP, nodePort);
                                mongoClient = getDBClientNew(nodeIP + ":" + nodePort, uriString);
                                // Starting and closing a session makes an unreachable node fail
                                // here, so the catch closes the client and leaves it null.
                                ClientSession s = mongoClient.startSession();
                                s.close();
                            } catch (Exception e1) {

                                if (mongoClient != null) {
                                    mongoClient.close();
                                    mongoClient = null;
                                }

                                String err = EgInstallInfo.getStackTraceAsString(e1).toString();
                                mongoNetDDList.add(err);

                                printOutStackTrace(methodName + " MongoNetTest Exception while create MongoDB Client for nodeIP :" + nodeIP, e1);
                            }

                            try {
                                // The client is non-null only when creation and the session probe
                                // both succeeded for this node.
                                if (mongoClient != null) {
                                    ArrayList measureList = getConnectivity(mongoClient, dbName);

                                    printOut(methodName + "DESCRIPTOR : none, srvConvityArr :: " + measureList);

                                    // Close the client..                                       
                                    if (mongoClient != null) {
                                        // Clearing the client to null keeps the next node from
                                        // reusing it.
                                        mongoClient.close();
                                        mongoClient = null;
                                    }

                                    // Call addNewmeasure API to store all these measures.
                                    addNewMeasure(measureList);
                                } else {
                                    // Defaults used when no client exists: reachable 0, all other
                                    // measures -5.0, in the same seven-value order that
                                    // getConnectivity uses.
                                    double reachable = 0.0;
                                    double respSec = -5.0;
                                    double mongoDbStatus = -5.0;
                                    double pingRespSec = -5.0;
                                    double mongoColStatus = -5.0;
                                    double mongoColRespSec = -5.0;
                                    double mongoColCount = -5.0;

                                    ArrayList measureList = new ArrayList();
                                    measureList.add(new Double(reachable));
                                    measureList.add(new Double(respSec));
                                    measureList.add(new Double(mongoDbStatus));
                                    measureList.add(new Double(pingRespSec));
                                    measureList.add(new Double(mongoColStatus));
                                    measureList.add(new Double(mongoColRespSec));
                                    measureList.add(new Double(mongoColCount));

                                    printOut(methodName + "DESCRIPTOR : none, measureList :: " + measureList);

                                    // Call addNewmeasure API to store all these measures.
                                    addNewMeasure(measureList);
                                }
                            } catch (Exception e2) {
                                printOutStackTrace(methodName + " MongoNetTest Exception while getting server connectivity for nodeIP :" + nodeIP
                                        + " Exception is :", e2);
                            }
                        }
                    }
                }
            } else {
                printOut(methodName + " rsSetNodesHash is empty :: rsSetNodesHash : " + rsSetNodesHash);
                printOut(methodName + " Please check getClusterStatus() method was generate cluster nodes.");
            }
        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoNetTest Exception while getting server connectivity. ", e);
        }
    }

    /**
     * Opens the database and lists its collection names, then runs a ping command on each name
     * until one returns a non-empty reply. It then counts the documents in the last collection
     * name it visited. Times are taken in milliseconds and converted to seconds, and the method
     * returns the seven measures in a fixed order.
     */
    private ArrayList getConnectivity(MongoClient mongoClient_P, String dbName_P) {
        String methodName = methodNameTemplate("getConnectivity");

        double reachable = 0.0;
        double respSec = -5.00;
        double mongoDbStatus = -5.00;
        double pingRespSecond = -5.00;
        double mongoColStatus = -5.00;
        double mongoColRespSec = -5.00;
        double mongoColCount = -5.00;

        double startTime1 = -5.00;
        double endTime1 = -5.00;
        double startTime2 = -5.00;
        double endTime2 = -5.00;
        double endTime3 = -5.00;
        long mongoColCountLong = 0l;
        String dbCollectionName = "";

        ArrayList measureList = new ArrayList();
        ArrayList errMsgArr = new ArrayList();

        try {
            // The start time covers getting the database, listing names and pinging, and it also
            // serves as the start of the total response time.
            startTime1 = System.currentTimeMillis();
            MongoDatabase database = mongoClient_P.getDatabase(dbName_P);

            String errorMsg = "";
            try {
                MongoIterable mongoCollectionNames = database.listCollectionNames();

                if (mongoCollectionNames != null) {
                    Iterator iterator = mongoCollectionNames.iterator();
                    while (iterator.hasNext()) {
                        // dbCollectionName ends as the last name visited; with no collections it
                        // stays empty.
                        dbCollectionName = (String) iterator.next();
                        Document doc = database.runCommand(new Document("ping", dbCollectionName));
                        if (!doc.isEmpty()) {
                            mongoDbStatus = 100.00;
                            pingRespSecond = -5.00;
                            break;
                        }
                    }

                    // The status becomes 100 once listing succeeds, whether or not any ping
                    // returned a reply.
                    mongoDbStatus = 100.00;
                } else {
                    mongoDbStatus = 100.00;
                    pingRespSecond = -5.00;
                    errorMsg = "There is no collection for " + dbName_P;
                }

            } catch (Exception e) {
                // Any failure while listing or pinging marks the database as down and records the
                // stack trace.
                mongoDbStatus = 0.00;
                pingRespSecond = -5.00;
                String err = EgInstallInfo.getStackTraceAsString(e).toString();
                errMsgArr.add(err);
                printOutStackTrace(methodName + " MongoNetTest Exception occured in getConnectivity()", e);
                if (database != null) {
                    database = null;
                }
            }

            try {
                endTime1 = System.currentTimeMillis();

                if (mongoDbStatus == 100.00) {
                    reachable = 100.0;
                    // Elapsed milliseconds divided by 1000 as a double, so 1500 ms gives 1.5
                    // seconds.
                    pingRespSecond = (endTime1 - startTime1) / 1000;
                } else {
                    reachable = 0;
                }

                startTime2 = System.currentTimeMillis();
                // The count runs only when the database answered and the collection name is not
                // "none" (case is ignored).
                if (mongoDbStatus == 100.00 && !dbCollectionName.equalsIgnoreCase("none")) {
                    MongoCollection mongoColl = database.getCollection(dbCollectionName);
                    mongoColl.find();

                    try {
                        if (mongoColl != null) {
                            mongoColStatus = 100;
                            mongoColCount = 0;
                            // The count stores the number of documents, and the time since
                            // startTime2 becomes the collection response time.
                            mongoColCountLong = mongoColl.countDocuments();
                            mongoColCount = mongoColCountLong;
                            endTime2 = System.currentTimeMillis();

                            if (mongoColStatus == 100.00) {
                                mongoColRespSec = (endTime2 - startTime2) / 1000;
                            }
                        }
                    } catch (Exception e) {
                        // A count failure marks the collection as down but leaves the other
                        // measures as they are.
                        mongoColStatus = 0;
                        printOutStackTrace(methodName + " MongoNetTest Exception while getting mongoColl for targetHost :" + targetHost, e);
                    }
                }
            } catch (Exception e) {
                String err = EgInstallInfo.getStackTraceAsString(e).toString();
                errMsgArr.add(err);

                logToErrorFile("INFO :", entity, "Exception occured in  targetHost " + targetHost + " Error::" + err + " reportingName :" + this.reportingName);
            }

            //Add actual response time
            if (reachable == 100.0) {
                endTime3 = System.currentTimeMillis();
                // Total time from the first start, for example 2300 ms gives 2.3 seconds, and it
                // is set only when the database was reachable.
                respSec = (endTime3 - startTime1) / 1000;
            }

            // The order is reachable, response seconds, database status, ping seconds, collection
            // status, collection seconds, document count.
            measureList.add(new Double(reachable));
            measureList.add(new Double(respSec));
            measureList.add(new Double(mongoDbStatus));
            measureList.add(new Double(pingRespSecond));
            measureList.add(new Double(mongoColStatus));
            measureList.add(new Double(mongoColRespSec));
            measureList.add(new Double(mongoColCount));
        } catch (Exception e) {
            // An exception before the adds returns an empty list, which the caller still passes to
            // addNewMeasure.
            printOutStackTrace(methodName + " MongoNetTest Exception while getting server connectivity for targetHost :" + targetHost, e);
        }

        return measureList;
    }

    @Override
    public void freeTest() {
        mongoNetDDList = new ArrayList();
    }
}
