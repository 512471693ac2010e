/*
 * Turns server status memory figures into eight measures per status entry. computeMeasures runs
 * collectMetrics, reads the nested "serverStatus" table back from getData(), and for each inner
 * entry reads its "mem" and "extra_info" lists. It scales the values down, derives resident and
 * external percentages and passes one eight-value list per entry to addNewMeasure. On the first
 * complete run it reads the version and storage engine to decide whether mapped memory stands in
 * for virtual memory. A page-fault value per entry key is kept in prevValueHT_WRAP across calls,
 * and -5.0 is the default for any value not computed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MongoMemoryTest extends MongoDBBase {

    /**
     * Stays true until a call finishes its whole loop, so a call that returns early repeats
     * version and engine detection next time.
     */
    private boolean isFirstTime = true;
    /**
     * Major.minor version parsed from the status "version" string, for example "3.6.8" gives 3.6.
     */
    private double versionNumber = 1.0;
    private String engineType = "";
    /**
     * Set once the version is at least 3.0 and the engine is MMAPv1, and from then on never
     * cleared.
     */
    private boolean isMMAPEngineType = false;
    double prevPageFaults = -5.0;
    /**
     * Maps each inner status key to the table that holds its "prevPageFaults" value.
     */
    private Hashtable prevValueHT_WRAP = new Hashtable();
    private Hashtable prevValueHT = new Hashtable();

    public static void main(String[] args) {
        // Runs a single collection cycle with an empty runtime parameter table.
        MongoMemoryTest mongoMemoryTest = new MongoMemoryTest(args);
        mongoMemoryTest.computeMeasures(new Hashtable());
    }
    
    public MongoMemoryTest(String[] args) {
        super(args);
        // Eight matches the number of values each measure list below holds.
        setMeasureCount(8);
    }
       
    @Override
    public void computeMeasures(Hashtable runTimeParamHash) {
        String methodName = methodNameTemplate("computeMeasures");

        try {
            // Collect the metrics, then read them back through getData().
            collectMetrics();

            Hashtable metricHash = getData();
            // A null result returns before isFirstTime is cleared, so detection runs again on the
            // next call.
            if (metricHash == null) {
                printOut(methodName + "After call getData() method ::: metricHash.size : 0 metricHash : null");
                return;
            }

            printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
            Hashtable serverStatusHash = (Hashtable) metricHash.get("serverStatus");
            // A missing or empty "serverStatus" table also returns early, leaving isFirstTime set.
            if (serverStatusHash == null || serverStatusHash.size() == 0) {
                return;
            } else {

                Set ssHashKeySet = serverStatusHash.keySet();
                Iterator ssHashKeySetIT = ssHashKeySet.iterator();

                while (ssHashKeySetIT.hasNext()) {
                    String ssHashKey = (String) ssHashKeySetIT.next();
                    Hashtable ssHash = (Hashtable) serverStatusHash.get(ssHashKey);

                    Set ssHashKeySet1 = ssHash.keySet();
                    Iterator ssHashKeySetIT1 = ssHashKeySet1.iterator();

                    // Each value in the inner table is itself a Hashtable of status fields, such
                    // as "version", "mem" and "extra_info".
                    while (ssHashKeySetIT1.hasNext()) {
                        String ssHashKey1 = (String) ssHashKeySetIT1.next();
                        Hashtable ssHash1 = (Hashtable) ssHash.get(ssHashKey1);

                        // Restores the saved page-fault table for this key from an earlier call.
                        if (!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(ssHashKey1)) {
                            prevValueHT = (Hashtable) prevValueHT_WRAP.get(ssHashKey1);
                            prevPageFaults = (Double) prevValueHT.get("prevPageFaults");
                        }


                        if (this.isFirstTime) {
                            if (ssHash1.containsKey("version")) {
                                String versionString = (String) ssHash1.get("version");

                                this.engineType = (String) ssHash1.get("storageEngine");

                                if (versionString != null && versionString.length() > 0) {
                                    // Keeps the text before the last dot, so "4.0.3" becomes
                                    // "4.0"; a version with no dot makes substring throw, and the
                                    // outer catch logs it.
                                    String verString = versionString.substring(0, versionString.lastIndexOf("."));

                                    try {
                                        versionNumber = Double.parseDouble(verString);
                                    } catch (Exception e) {
                                        this.isFirstTime = true;
                                        return;
                                    }
                                }

                                // For example, version 3.4 with engine "mmapv1" (case is ignored)
                                // switches to mapped-memory mode.
                                if ((versionNumber >= 3.0) && (this.engineType != null && this.engineType.equalsIgnoreCase("MMAPv1"))) {
                                    isMMAPEngineType = true;
                                }

                            } else {
                                // An entry without "version" ends the call, and detection is
                                // retried later.
                                this.isFirstTime = true;
                                return;
                            }
                        }

                        ArrayList memoryList = (ArrayList) ssHash1.get("mem");
                        System.out.println(entity + " memoryList :" + memoryList);

                        ArrayList heapUsageList = (ArrayList) ssHash1.get("extra_info");
                        System.out.println(entity + " heapUsageList :" + heapUsageList);

                        double memResident = 0.0;
                        double memVirtual = 0.0;
                        // The mapped and percentage values keep -5.0 unless the branches below
                        // assign them.
                        double memMapped = -5.0;
                        double memMappedWithJournal = -5.0;
                        double memPercentResToTot = -5.0;
                        double memPercentExtToTot = -5.0;


                        double memTot = 0.0;
                        double memExt = 0.0;
                        double memRes = 0.0;

                        if (memoryList != null && memoryList.size() > 0) {
                            // Reads index 1 as resident and index 2 as total memory, so the list
                            // needs at least three elements; a shorter one throws, and the outer
                            // catch logs it.
                            memRes = getDoubleValue(String.valueOf(memoryList.get(1)));
                            memTot = getDoubleValue(String.valueOf(memoryList.get(2)));

                            if (isMMAPEngineType) {
                                // Mapped values are read from indexes 4 and 5 only when the list
                                // has exactly six elements.
                                if (memoryList.size() == 6) {
                                    memMapped = getDoubleValue(String.valueOf(memoryList.get(4)));
                                    memMappedWithJournal = getDoubleValue(String.valueOf(memoryList.get(5)));
                                }
                            }

                            // Only positive values are divided by 1024, so -5.0 defaults pass
                            // through unchanged; for example, 2048 becomes 2.0.
                            if (memRes > 0) {
                                memRes /= 1024;
                            }
                            if (memTot > 0) {
                                memTot /= 1024;
                            }
                            if (memMapped > 0) {
                                memMapped /= 1024;
                            }
                            if (memMappedWithJournal > 0) {
                                memMappedWithJournal /= 1024;
                            }

                            // In MMAP mode, virtual means mapped memory; otherwise it means total
                            // memory, and the journal value is reset to -5.0.
                            if (isMMAPEngineType) {
                                memResident = memRes;
                                memVirtual = memMapped;

                            } else {
                                memResident = memRes;
                                memVirtual = memTot;
                                memMappedWithJournal = -5.0;
                            }

                            // External memory stays 0 unless virtual exceeds resident.
                            if (memVirtual > memResident) {
                                memExt = memVirtual - memResident;
                            }
                            // For example, resident 2 and virtual 8 give 25% resident and 75%
                            // external (6 of 8). A zero virtual value yields NaN or Infinity from
                            // the double division. Only the external percentage is capped at 100.
                            memPercentResToTot = (memResident / memVirtual) * 100;
                            memPercentExtToTot = (memExt / memVirtual) * 100;
                            if (memPercentExtToTot > 100) {
                                memPercentExtToTot = 100;
                            }
                        }

                        double heapUsage = -5.0;
                        double currPageFaults = -5.0;

                        if (heapUsageList != null && heapUsageList.size() > 0) {
                            // Heap usage is read only when the list has exactly two elements, and
                            // it is taken from the first one.
                            if (heapUsageList.size() == 2) {
                                currPageFaults = -5.0;
                                heapUsage = getDoubleValue(String.valueOf(heapUsageList.get(0)));
                            }
                        }

                        if (heapUsage > 0) {
                            // Divides by 2^30 (1073741824), so 2147483648 becomes 2.0.
                            heapUsage = heapUsage / 1073741824;
                        }

                        // currPageFaults is -5.0 on every path here, so that is the value saved
                        // for the key.
                        prevPageFaults = currPageFaults;

                        prevValueHT.put("prevPageFaults", new Double(prevPageFaults));
                        prevValueHT_WRAP.put(ssHashKey1, prevValueHT);

                        // The order is fixed: virtual, external, resident, resident %, mapped with
                        // journal, heap, a constant -5.0, external %.
                        ArrayList measureList = new ArrayList();

                        measureList.add(new Double(memVirtual));
                        measureList.add(new Double(memExt));
                        measureList.add(new Double(memResident));
                        measureList.add(new Double(memPercentResToTot));
                        measureList.add(new Double(memMappedWithJournal));
                        measureList.add(new Double(heapUsage));
                        measureList.add(new Double(-5.0));
                        measureList.add(new Double(memPercentExtToTot));

                        printOut(methodName + " Descriptor :: none , measureList :: " + measureList);

                        // Call addNewmeasure API to store all these measures.
                        addNewMeasure(measureList);
                    }
                }
            }

            // Reached only when every entry was processed without an early return or exception.
            this.isFirstTime = false;
        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoMemoryTest Exception while getting memory measures. ", e);
        }
    }

    /**
     * Parses the text as a double and returns -5.0 when parsing fails; String.valueOf of a null
     * element gives "null", which also ends at -5.0.
     */
    private double getDoubleValue(String strDouble) {
        String methodName = methodNameTemplate("getDoubleValue");

        double dblValue = -5.0;
        try {
            dblValue = Double.parseDouble(strDouble);
        } catch (Exception e) {
            printOutStackTrace(methodName + " MongoMemoryTest Exception while get double value. ", e);
        }

        return dblValue;
    }
}
