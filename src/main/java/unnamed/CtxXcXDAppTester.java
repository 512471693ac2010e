/*
 * Drives the CtxXcXDAppTest instances in an endless cycle: each pass refreshes the test array,
 * runs the tests that are due either in parallel EgThreads or one after another, and turns their
 * results into tab-separated rows. The rows go to the manager at mgrIp and mgrPortNo, first to the
 * app-test table and then, for tests whose Citrix site was detected, a second set to the
 * CtxXcXDSAppTest table. The inherited entity and dbTableName fields are switched before each
 * outputResults call, and each pass ends by sleeping until the next scheduled run or the next
 * measure period.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class CtxXcXDAppTester extends EgTester 
{
    /**
     * Registers under the fixed test name "CtxXcXDAppTest" and keeps the manager address that run
     * later passes to every outputResults call.
     */
    public CtxXcXDAppTester(ThreadGroup tGroup, String name, EgMainAgent pAgent, String mgrIp, String mgrPortNo, Long iv)
    {
        super(tGroup, name, "CtxXcXDAppTest",pAgent);
        this.mgrIp = mgrIp;
        this.mgrPortNo = mgrPortNo;
    }
    
    /**
     * The tests array has to be filled before start(), because run reads it on its first pass.
     */
    public void startTester(String testStrings[], Integer interval)
    {
        measurePeriod = interval.intValue();
        tests = new CtxXcXDAppTest[testStrings.length];
        for(int i=0; i < testStrings.length; i++)
        {
            tests[i] = generateTest(testStrings[i]);
        }

        start();
    }
    
    /**
     * Splits the test string on spaces; StringTokenizer skips empty tokens, so "a  b" becomes just
     * ["a", "b"].
     */
    public EgTest generateTest(String testInfo)
    {
        StringTokenizer st = new StringTokenizer(testInfo," ");
        int len = st.countTokens();
        String info[] = new String[len];
        for(int i=0; i < len; i++)
        {
            info[i] = st.nextToken();
        }

        return new CtxXcXDAppTest(info);
    }
    
    public void run()
    {
        long startTime = -1;
        initializeEgTester();
        int runningTestsCount = 1;
        String mr = null;
        
        // Both table names are looked up once, before the loop, and reused on every pass.
        EgDbInfo dbInfo = new EgDbInfo("agent");
        
        String manrepTableName = dbInfo.getTableForTest(this.entity);
        
        String ciTableName = dbInfo.getTableForTest("CtxXcXDSAppTest");
        
        startTime = System.currentTimeMillis();
        long maxDelay = (long)(1.5 * measurePeriod);
        long minPushDelay = (long)(0.8 * measurePeriod);
        while(true)  //  infinite loop for testing
        {
            boolean fixedTestPeriod = false;
            
            boolean isExternalAgent = parent.isExternalAgent;
            int maxThreads = parent.maxTestThreads;
            ArrayList reportInfo = new ArrayList();
            
            // updateTester may hand back a different array; null is the signal to end this thread.
            tests = updateTester(tests);
            if(tests == null)
            {
                System.out.println("STOPPING CtxXcXDAppTester !");
                return;
            }
            
            Vector activeThreads = new Vector();
            
            // Reset on every pass, so that for external or agentless runs the later sleep can
            // subtract the time this pass took.
            startTime = System.currentTimeMillis();
            boolean isAgentLessTest = false;
            for(int i=0; i < tests.length; i++)
            {
                if(!((EgTest)tests[i]).isValid)
                    continue;

                if(! tests[i].executeNow)
                    continue;

                if(tests[i].fixedTestPeriod == true)
                    fixedTestPeriod = true;
                    
                // Agentless tests take the remote thread limit, remote timeout and disconnect
                // count; the timeout is only overwritten when the test has no default timeout of
                // its own. Once set, isAgentLessTest and maxThreads keep these values for the rest
                // of the pass, so later tests in the same pass are affected too.
                if(tests[i].meAgentless == true)
                {
                    isAgentLessTest = true;
                    ((EgTest)tests[i]).maxThreads = parent.maxRemoteTestThreads;
                    maxThreads = parent.maxRemoteTestThreads;
                    if(tests[i].defaultTimeout <= 0)
                        ((EgTest)tests[i]).timeout = parent.remoteTimeout;
                    tests[i].maxDiscCount = parent.maxDiscCount;
                }
                else
                {
                    ((EgTest)tests[i]).maxThreads = maxThreads;
                    if(tests[i].defaultTimeout <= 0)
                        ((EgTest)tests[i]).timeout = parent.activityTimeout;
                }
                
                // Runs in parallel only with more than one test, more than one allowed thread, and
                // an agentless test or external agent; otherwise the else branch runs the test in
                // this thread.
                if(tests.length > 1 && maxThreads > 1 && (isAgentLessTest == true || isExternalAgent == true) )
                {                            
                    // Waits for a free slot, checking every 500 ms and dropping from the vector
                    // any thread that has run at least its test's timeout; removing an entry here
                    // only frees a slot in the vector.
                    while(activeThreads.size() >= maxThreads)
                    {
                        suspendTesterForPeriod(500);      // suspend thread
                        
                        if(activeThreads.size() > 0)    // if there are currently active threads
                        {
                            for(int p=0; p < activeThreads.size(); p++)
                            {
                                long currentTime = System.currentTimeMillis();
                                
                                EgThread currentThread = null;
                                    
                                try
                                {
                                    currentThread = (EgThread)activeThreads.get(p);
                                }
                                catch(Exception ee)
                                {
                                    continue;
                                }
                                if(currentThread == null)   // thread has terminated but is in the vector
                                    continue;

                                if(currentThread == null)
                                    continue;
                                
                                if ( (currentTime - currentThread.startTime) >= ((EgTest)currentThread.test).timeout ) // if its taking too long to complete
                                {
                                    try
                                    {
                                        synchronized(this)
                                        {
                                            activeThreads.remove(p);
                                            p--;        // because vector will get shifted & lower elements come to p itself
                                        }
                                    }
                                    catch(Exception ee){}
                                }
                            }
                        }
                        
                    }
                    // number of active threads are < maxThreads, so create a new thread
                    
                    EgThread testThread = new EgThread(this, tests[i], activeThreads);
                    // The same vector is handed to each EgThread, so additions are made while
                    // holding this object's lock.
                    synchronized(this)
                    {
                        activeThreads.add(testThread);
                    }                           
                    
                    // A short pause between thread starts.
                    suspendTesterForPeriod(50);    // sleep for 50 msec
                }
                else
                {
                    // thread execution - sequential
                    if(tests[i].executeTest() != true)
                    {
                        if(((EgTest)tests[i]).errorMsg != null)
                            logToErrorFile("ERROR",this.entity,((EgTest)tests[i]).errorMsg);
                    }
                }
            }
            
            // Does not continue until the vector is empty; e.g. with a 60000 ms timeout, a thread
            // started at time t is dropped at the first check at or after t + 60000 if it is still
            // listed.
            while(activeThreads.size() > 0)          // try to join with all remaining threads
            {
                suspendTesterForPeriod(500);      // check once in 1/2 sec
                
                if(activeThreads.size() > 0)    // if there are currently active threads
                {
                    for(int p=0; p < activeThreads.size(); p++)
                    {
                        long currentTime = System.currentTimeMillis();
                        
                        EgThread currentThread = null;
                            
                        try
                        {
                                currentThread = (EgThread)activeThreads.get(p);
                        }
                        catch(Exception ee)
                        {
                        }
                        
                        if(currentThread == null)   // thread has terminated but is in the vector
                            continue;
                        
                        // Uses each test's own timeout, as in the wait for a free slot above.
                        long timeout = ((EgTest)currentThread.test).timeout;
                        if ( currentThread != null && (currentTime - currentThread.startTime) >= timeout ) // if its taking too long to complete
                        {
                            synchronized(this)
                            {
                                activeThreads.remove(p);
                                p--;        // because vector will get shifted & lower elements come to p itself
                            }
                        }
                    }                               
                }                       
            }
            
            // Ends up as the smallest positive nextExecutionTime among valid tests with results,
            // taken before the executeNow check so tests not run this pass still count; e.g.
            // values 0, 5000 and 3000 give 3000, and -1 means none was set.
            long nextExecTime = -1;
            
            ArrayList siData = new ArrayList();
            
            for(int i=0; i < tests.length; i++)
            {
                if(tests[i] == null)
                    continue;
                
                if(((EgTest)tests[i]).results == null)
                    continue;

                if(((EgTest)tests[i]).isValid != true)
                    continue;

                if(nextExecTime < 0)
                {
                    if(tests[i].nextExecutionTime > 0)
                        nextExecTime = tests[i].nextExecutionTime;
                }
                else if(tests[i].nextExecutionTime > 0 && nextExecTime > tests[i].nextExecutionTime)
                    nextExecTime = tests[i].nextExecutionTime;
                
                if(tests[i].executeNow != true)
                    continue;
                
                boolean isConfTest = tests[i].isConfigTest;

                // Each key of the results table gives one report row.
                Enumeration enumn = ((EgTest)tests[i]).results.keys();
                while (enumn.hasMoreElements()) 
                {
                    String processKey = (String)enumn.nextElement();
                    EgResultSet rSet = (EgResultSet)((EgTest)tests[i]).results.get(processKey);
                    // A null answer means the result set cannot be placed, so it is left out of
                    // both reports.
                    String names[] = getSiteAndInfo(rSet.index);
                    if(names == null)
                        continue;
                    
                    // Row layout: reportingName, port, names[0], names[1], measurementHost and
                    // testDateAndTime, followed by one value and state pair per measure, all
                    // separated by tabs.
                    String data = ((EgTest)tests[i]).reportingName + "\t" + ((EgTest)tests[i]).portNo + "\t" + names[0] + "\t" + names[1] + "\t" + tests[i].measurementHost + "\t" + tests[i].testDateAndTime ;
                    for(int index=0; index < rSet.values.length; index++)
                    {
                        if (! isConfTest)
                        {
                            data += "\t" + rSet.values[index] + "\t";
                            // A test listed in noThresholdTests always reports the good state
                            // instead of its threshold result.
                            if (EgMainAgent.noThresholdTests != null && EgMainAgent.noThresholdTests.contains("CtxXcXDAppTest"))
                                data += EgConfigInfo.AG_GOOD_STATE;
                            else
                                data += rSet.thresholds[index].state;
                        }
                        else
                        {
                            // Configuration tests have no thresholds: the value "-1.0" is reported
                            // as unknown, anything else as good.
                            data += "\t" + rSet.values[index] + "\t";
                            if (rSet.values[index].equals("-1.0"))
                                data += EgConfigInfo.AG_UNKNOWN_STATE;
                            else
                                data += EgConfigInfo.AG_GOOD_STATE;
                        }
                    }
                    reportInfo.add(data);
                    
                    // extract site info and add it to ArrayList
                    {
                        // If the site name or port is "none" or the controller host is empty,
                        // continue skips only the site row; the main row has already been added.
                        String ctxSiteName = ((CtxXcXDAppTest)tests[i]).ctxSiteName;
                        String ctxSitePort = ((CtxXcXDAppTest)tests[i]).ctxSitePort;
                        String ctxHostName = ((CtxXcXDAppTest)tests[i]).hostNameOfController;
                        
                        // check if site is detected
                        if(ctxSiteName.equalsIgnoreCase("none") == true || ctxSitePort.equalsIgnoreCase("none") == true || ctxHostName.length() <= 0)  // site not detected
                            continue;
                            
                        {
                            String tmpData = "";
                            
                            // Info "++" or "++*" is kept as is; otherwise the leading character is
                            // replaced by "+host:", e.g. "+App1" with controller "ctrl01" gives
                            // "+ctrl01:App1". The site name fills both the first and the
                            // measurement-host column.
                            if(names[1].equals("++") || names[1].equals("++*"))
                                tmpData = ctxSiteName + "\t" + ctxSitePort + "\t" + names[0] + "\t" + names[1] + "\t" + ctxSiteName + "\t" + tests[i].testDateAndTime;
                            else    // prefix the controller host name to the info
                                tmpData = ctxSiteName + "\t" + ctxSitePort + "\t" + names[0] + "\t" + "+" + ctxHostName + ":" + names[1].substring(1) + "\t" + ctxSiteName + "\t" + tests[i].testDateAndTime;
                            
                            for(int index=0; index < rSet.values.length; index++)
                            {
                                tmpData += "\t" + rSet.values[index] + "\t";
                                // The threshold override here is looked up under the site test's
                                // name, not the app test's.
                                if (EgMainAgent.noThresholdTests != null && EgMainAgent.noThresholdTests.contains("CtxXcXDSAppTest"))
                                    tmpData += EgConfigInfo.AG_GOOD_STATE;
                                else
                                    tmpData += rSet.thresholds[index].state;
                            }
                            
                            siData.add(tmpData);
                        }
                    }
                    
                }
            }
            
            // outputResults is called right after these fields are set, so the table and name have
            // to be switched first.
            dbTableName = manrepTableName;
            entity = "CtxXcXDAppTest";
            String[] arr = new String[reportInfo.size()];
            for(int i=0; i < arr.length; i++)
                arr[i] = (String)reportInfo.get(i);
            outputResults(arr, mgrIp, mgrPortNo);
            
            // Site rows go to the second table with the extra false argument; entity is set back
            // so later uses in this pass, such as error logging, see the app test name.
            if(siData.size() > 0)
            {
                dbTableName = ciTableName;
                entity = "CtxXcXDSAppTest";
                arr = new String[siData.size()];
                for(int i=0; i < arr.length; i++)
                    arr[i] = (String)siData.get(i);
                outputResults(arr, mgrIp, mgrPortNo, false);
                
                entity = "CtxXcXDAppTest";
            }
            
            // With no scheduled time, the sleep is one measure period (or getNextPeriod of it
            // unless a test asked for a fixed period), minus the time this pass took for external
            // or agentless runs, e.g. 300000 - 40000 = 260000 ms. Otherwise it runs until the next
            // scheduled time, capped at one hour.
            long threadJoinPeriod = 0;
            if(nextExecTime < 0)
            {
                long currentTime = System.currentTimeMillis();
                long tvDelay = measurePeriod;
                if(fixedTestPeriod != true)
                    tvDelay = getNextPeriod(measurePeriod);

                if(isExternalAgent  || isAgentLessTest)
                {
                    threadJoinPeriod = tvDelay + startTime - currentTime;
                }
                else
                    threadJoinPeriod = tvDelay;
            }
            else
            {
                threadJoinPeriod = nextExecTime - dateInfo.egetUTCDate();
                if(threadJoinPeriod > EgConfigInfo.msecPerHour)
                    threadJoinPeriod = EgConfigInfo.msecPerHour;
            }
            
            // A negative wait becomes zero, and zero still sleeps 1000 ms so the loop cannot spin
            // without pause.
            if(threadJoinPeriod < 0)
                threadJoinPeriod = 0;
            
            Object x = null;

            ArrayList<String> osPerfProcNames = new ArrayList<String>();
            ArrayList<EgOSPerformanceProcess> elements = new ArrayList<EgOSPerformanceProcess>()	;

            if(threadJoinPeriod > 0)
                suspendTesterForPeriod(threadJoinPeriod);
            else
                suspendTesterForPeriod(1000);
            // Reset at the end so the next pass starts without the agentless flag.
            runningTestsCount = 0;
            isAgentLessTest = false;
        }
    }
}
