/*
 * Runs one TCP listener whose accept loop, on a background thread, wraps each client socket in a
 * WinChildThread and keeps socket and wrapper in two parallel vectors, so broadcast can write to
 * every connected client. Per-session settings and descriptor thresholds live in tables reached
 * through the getInstance singleton. assignToAvailableThread maps each child key to a
 * WinBtmProcessThread, one per child up to a limit and shared or replaced beyond it.
 * removeConnection undoes that mapping and stops process threads that serve no child.
 * createServerSocket must run before run, which reads the listener it opens.
 */
package unnamed;

import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;
import com.eg.IniFile;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WinServerSocketCreator extends Thread {
    /**
     * Opened by createServerSocket; closing it makes the blocked accept in run throw, which ends
     * the accept loop.
     */
    private ServerSocket listener;
    private Thread thread;
    /**
     * Read by run once its accept loop fails: true reopens the listener through
     * createServerSocket, false lets the thread end.
     */
    private boolean restartServer = true;
    private static WinServerSocketCreator instance = null;
    private static String sync = new String("sync");//lock object used while creating the instance
    private Hashtable threadMap = new Hashtable();//key -> child thread name, value -> process thread obj

    private static Hashtable settingsHash;
    /**
     * Maps each generated child thread name to its WinChildThread so removeConnection can flag it
     * by name; being static, it is not reset when a new instance is built.
     */
    private static Hashtable childThreadObjHash = new Hashtable();
    /**
     * Kept in step with clientStreamListener: entry i here is the socket served by the wrapper at
     * entry i there, which broadcast and removeConnection both rely on.
     */
    private Vector clientSocketLister;
    private Vector clientStreamListener;
    private Hashtable descriptorThresholdsHash;//<session_id, Hashtable{key = name, value = threshold_value}>

    private static String syncString = new String("WinBtm");
    private static String clientSync = new String("ClientSocket");

    private Vector processThreadList = new Vector();
    /**
     * Up to this many process threads are created, one per child key; past it, dead ones are
     * replaced or live ones shared. processThreadCount supplies the numeric suffix of each new
     * process thread name.
     */
    private int processThreadLimit = 50;
    private int processThreadCount = 1;
    private static int droneCount = 1;

    // Singleton
    private WinServerSocketCreator() {
        listener = null;
        // settingsHash is static yet re-created here, so an instance built after removeInstance
        // starts with empty settings.
        settingsHash = new Hashtable();
        descriptorThresholdsHash = new Hashtable();
        clientSocketLister = new Vector();
        clientStreamListener = new Vector();
    }

    public static WinServerSocketCreator getInstance() {
        if (instance == null) {
            synchronized (sync) {
                if (instance == null)
                    instance = new WinServerSocketCreator();
            }
        }
        return instance;
    }

    public static void removeInstance() {
        // Only clears the static reference; an open listener and its accept thread keep running,
        // and the next getInstance builds a fresh object.
        instance = null;
    }

    public void setSettingsInformation(String classID, WinSettings settingsObj ) {
        if (classID == null)
            return;
        settingsHash.put(classID, settingsObj);
    }

    public WinSettings getSettingsInformation(String classID) {
        WinSettings spSettings = null;
        // A null or empty ID returns null without a lookup, the same result as an unknown ID.
        if (classID != null && classID.length() > 0) {
            spSettings = (WinSettings) settingsHash.get(classID);
        }
        return spSettings;
    }

    //settingsHash which holds all the settings objects
    public Hashtable getAllSettings() {
        // Returns the live table rather than a copy, so a caller holding it sees settings added or
        // removed later.
        return settingsHash;
    }

    private void removeConfigSettings(String classID) {
        try {
            if (settingsHash == null)
                settingsHash = new Hashtable();
            settingsHash.remove(classID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean createServerSocket() {
        boolean status = true;
        try {
                int port = 14004;
                int makeBacklog = 10;
                int timeout = 0;//default value
                IniFile eg_Profiler_INIFile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_DotnetServer.ini",false);
                String portConfig = eg_Profiler_INIFile.getValue("EG_DOTNET_SERVER_DATA", "WINDOWS_PORT");
                String makebacklog = eg_Profiler_INIFile.getValue("SERVER_SOCKET_SETTINGS","BACKLOG");
                String timeOut = eg_Profiler_INIFile.getValue("SERVER_SOCKET_SETTINGS","TIME_OUT");


                // A value that is missing (null throws on trim) or not a number falls back to the
                // number in its catch, so port 14003 is used whenever WINDOWS_PORT cannot be
                // parsed.
                try{
                   port = Integer.parseInt(portConfig.trim());
                   if(WinBtmTransTest.debugFlag >= 1)
                   System.out.println("[WinServerSocketCreator] createServerSocket() serverPort: "+port);
                }catch(Exception e){
                   port = 14003;
                }

                try{
                   makeBacklog = Integer.parseInt(makebacklog.trim());
                }catch(Exception e){
                   makeBacklog = 10;
                }

                try{
                   timeout = Integer.parseInt(timeOut.trim());
                }catch(Exception e){
                   timeout = 0;
                }

            listener = new ServerSocket(port, makeBacklog);
            // A timeout of 0 makes accept wait indefinitely; a positive value makes accept throw
            // SocketTimeoutException, which run handles like any other failure by closing and
            // reopening the listener.
            listener.setSoTimeout(timeout);
            // The accept loop runs on a new plain Thread with this object as its Runnable; every
            // successful call, including the one run makes after a failure, starts one more such
            // thread.
            thread = new Thread(this);
            thread.start();
        } catch (SocketException se) {
            logToErrorFile("Error", "[WinServerSocketCreator]", EgInstallInfo.getStackTraceAsString(se));
            status = false;
        } catch (IOException ie) {
            logToErrorFile("Error", "[WinServerSocketCreator]", EgInstallInfo.getStackTraceAsString(ie));
            status = false;
        } catch (Exception e) {
            logToErrorFile("Error", "[WinServerSocketCreator]", EgInstallInfo.getStackTraceAsString(e));
            status = false;
        }
        return status;
    }

    public ServerSocket getServerSocket() {
        return listener;
    }

    public void run() {
        Socket client_sock = null;
        String threadName = "";
        try {
            int count = droneCount;
            while (true) {
                try {
                    // Reads the listener through the singleton, so this relies on
                    // createServerSocket having set it on the same instance.
                    client_sock = getInstance().getServerSocket().accept();
                } catch (SocketException se) {
                    throw se;
                }
                WinChildThread winChildThrdObj = new WinChildThread(client_sock);

                // count starts from droneCount, so a thread started after a restart continues the
                // numbering instead of reusing names of clients that are still connected.
                threadName = "eGDrones_" + count;

                childThreadObjHash.put(threadName, winChildThrdObj);

                // setting the wrapper obj and socket in client socket lister and clientStreamListener 
                // This vector will be used by the broadcasting the message to client
                setConnection(client_sock, winChildThrdObj);

                winChildThrdObj.open(threadName, this.getAllSettings());
                count++;
                droneCount = count;
                // Cleared so the error path below closes only a socket that was accepted but not
                // yet handed to a child thread.
                client_sock = null;
            }
        } catch (Exception e) {
            // The listener and any pending client socket are closed before the restart check; when
            // restartServer is true a new listener and accept thread replace this one, and this
            // thread then ends.
            try {
                logToErrorFile("Error", "WinServerSocketCreator", EgInstallInfo.getStackTraceAsString(e));
                listener.close();
                if (client_sock != null)
                    client_sock.close();
                if (restartServer) {
                    logToErrorFile("Error", "WinServerSocketCreator", "Attempting to recreate the server socket..");
                    getInstance().createServerSocket();
                }
            } catch (IOException ie) {
                logToErrorFile("Error", "WinServerSocketCreator : Exception is caught while closing the server socket ", EgInstallInfo.getStackTraceAsString(ie));
            }
        }
    }//run ends

    public void broadcast(String msg) {
        Socket sock = null;
        WinChildThread childThrd = null;
        BufferedWriter writer = null;
        try {
            int len = clientSocketLister.size();
            if (len == 0) {
                System.out.println("WinServerSocketCreator : No client socket is received......");
                return;
            }
            // Each message goes out with the end marker exactly once and a trailing newline; a
            // message already ending in the marker is not given a second one.
            if (!msg.endsWith("@END_BLOCK@")) {
                msg = msg + "@END_BLOCK@";
            }
            // Because the try wraps the whole loop, the first failing write ends the broadcast and
            // clients later in the list do not get this message.
            for (int i  = 0; i < len; i++) {
                sock = (Socket) clientSocketLister.get(i);
                childThrd = (WinChildThread) clientStreamListener.get(i);
                if (sock == null) {
                    System.err.println("[WinServerSocketCreator] client_sock is null for childThread ---> " + childThrd.getThreadName());
                }

                writer = (BufferedWriter) childThrd.getStreamWriter();
                if (writer == null) {
                    System.err.println("[WinServerSocketCreator] writer is null for childThread ---> " + childThrd.getThreadName());
                }

                writer.write(msg +"\n");
                writer.flush();
            }
        } catch (IOException io) {
            System.out.println("WinServerSocketCreator: IO Exception caught while BroadCasting data to profiler");
            logToErrorFile("Error", "WinServerSocketCreator", EgInstallInfo.getStackTraceAsString(io));
        } catch (Exception e) {
            System.out.println("WinServerSocketCreator: Exception caught while BroadCasting data to profiler");
            logToErrorFile("Error", "WinServerSocketCreator", EgInstallInfo.getStackTraceAsString(e));
        }
    }

    //adding the wrapper obj and socket in client socket lister clientStreamListener resp
    public void setConnection(Socket clientSock, WinChildThread spChdTr) {
        // Each argument is added only if non-null; run always passes both, which keeps the two
        // vectors the same length.
        if (clientSock != null)
            clientSocketLister.add(clientSock);
        if (spChdTr != null)
            clientStreamListener.add(spChdTr);
    }

    public void assignToAvailableThread(String CTKey) {
        try{
            // The size check and slot updates all happen under the syncString lock, so concurrent
            // callers cannot fill the same slot or take the same name suffix.
            synchronized(syncString) {
                WinBtmProcessThread thrdObj = null;
                int processThrdListSize = processThreadList.size();
                //once the limit is reached, dead threads are replaced, otherwise the child thread is shared
                if(processThrdListSize >= processThreadLimit){
                    boolean added_Flag = false;
                    for(int i = 0; i < processThrdListSize; i++){
                        WinBtmProcessThread procThrd = (WinBtmProcessThread)processThreadList.get(i);
                        if(procThrd == null || !procThrd.isAlive()){
                            // A null or dead slot is refilled in place, so the list keeps its size
                            // and the new thread starts with this child key.
                            String btmThrdName = "eGProcessThrd_"+ processThreadCount;
                            processThreadCount++;
                            WinBtmProcessThread btmThrd = new WinBtmProcessThread(btmThrdName);
                            processThreadList.set(i,btmThrd);
                            btmThrd.addChildThread(CTKey);
                            thrdObj = btmThrd;
                            added_Flag = true;
                            break;//only one replacement thread is needed for this child thread
                        }
                    }//for list of obj

                    if(!added_Flag){
                        //allocate according to inc and dec method taking mod
                        int clientIndex = clientSocketLister.size()%processThreadLimit;

                        if((clientIndex+1) > processThreadList.size())
                            clientIndex = 0;//if the mod value is out of range reset to zero

                        WinBtmProcessThread btmThrd = (WinBtmProcessThread) processThreadList.get(clientIndex);
                        btmThrd.addChildThread(CTKey);
                        thrdObj = btmThrd;
                    }
                }else{//if below the limit create new thrd and set the ctObj initially at the time of creation
                    String btmThrdName = "eG_ProcessThrd_"+ processThreadCount;
                    processThreadCount++;
                    WinBtmProcessThread btmThrd = new WinBtmProcessThread(btmThrdName);
                    processThreadList.add(btmThrd);
                    btmThrd.addChildThread(CTKey);
                    thrdObj = btmThrd;
                }
                // Recorded on every branch so removeConnection can find the process thread serving
                // this child key.
                threadMap.put(CTKey, thrdObj);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //when the child thread is terminated this method is called to remove the unwanted threads from the process thread vector
    // this is called from removeConnection() of this class
    private void updateProcessThrdList(){
        try{
            if(processThreadList == null)
                processThreadList = new Vector();

            // Works on a copy so the set of unused threads can be worked out without touching the
            // live list until the final removeAll.
            Vector copyProcThrd = (Vector)processThreadList.clone();

            if(copyProcThrd == null || copyProcThrd.size() == 0)
                return;
            
            if(threadMap == null)
                threadMap = new Hashtable();

            Hashtable clonedThreadMap = (Hashtable)threadMap.clone();//cloned to avoid concurrent modification while iterating
            if(clonedThreadMap != null && clonedThreadMap.size() > 0){
                // Removing every process thread still mapped to some child leaves only those
                // serving none. Example: list [P1, P2, P3] with map {A -> P1, B -> P1} leaves P2
                // and P3, which are flagged to stop and dropped from the live list.
                for(Object tObj : clonedThreadMap.values())
                copyProcThrd.remove(tObj);
            }

            if(copyProcThrd.size() == 0)
                return;

            int size = copyProcThrd.size();
            for(int i = 0; i < size; i++){
                WinBtmProcessThread pThrd = (WinBtmProcessThread)copyProcThrd.get(i);
                if(pThrd != null && pThrd.isAlive()){
                    pThrd.setTerminateFlag(true);
                }
            }
            processThreadList.removeAll(copyProcThrd);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //Error logging
    private void logToErrorFile(String type, String stringName, String log) {
        // Appends one line of time, type, name, " : " and message to the agent error file, opening
        // it in append mode and closing it on every call. A null message writes nothing, and a
        // file that cannot be opened is reported on standard error only.
        EgConfigInfo egi = new EgConfigInfo("agent");
        EgDateInfo dateInfo = new EgDateInfo();
        if (log == null)
            return;
        String currentTime = dateInfo.egetDate();
        PrintWriter egErrFile = null;

        try {
            egErrFile = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile, true));
        } catch (Exception e) {
            System.err.println("WinServerSocketCreator Cannot open log file ");
            return;
        }

        egErrFile.println(new String(currentTime + " " + type + " " + stringName + " : " + log));

        try {
            if (egErrFile != null) {
                egErrFile.close();
                egErrFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //set the threshold for component specified by the session Id
    public void setDescriptorThreshold(String sessionID, Hashtable thresholdHashTbl) {
        if (sessionID == null)
            return;
        try {
            // Merges into the session's existing table: keys already there are overwritten and
            // others kept. Blank keys and blank values are skipped and kept values trimmed, so
            // {a=5} merged with {a=" 7 ", b=""} gives {a=7}.
            Hashtable existingTable = (Hashtable) descriptorThresholdsHash.get(sessionID);

            if (existingTable == null) {
                existingTable = new Hashtable();
            }
            //copying threshold from parameter hashtable to existing table
            for (Enumeration keys = thresholdHashTbl.keys(); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                if (key == null || key.trim().length() == 0)
                    continue;
                String value = (String) thresholdHashTbl.get(key);
                if (value == null || value.trim().length() == 0)
                    continue;
                existingTable.put(key, value.trim());
            }

            // setting the thresholds at the parent level
            descriptorThresholdsHash.put(sessionID, existingTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeDescriptorThreshold(String sessionID, String com) {
        try {
            // Hashtable rejects a null key, so a null sessionID throws here and the exception is
            // only logged.
            Hashtable existingTable = (Hashtable) descriptorThresholdsHash.get(sessionID);
            if (existingTable == null || existingTable.size() == 0)
                return;
            existingTable.remove(com);

            descriptorThresholdsHash.put(sessionID, existingTable);
        } catch (Exception e) {
            logToErrorFile("ERROR", "WinServerSocketCreator", EgInstallInfo.getStackTraceAsString(e));
        }
    }


        //gets the threshold for the component specified by the session Id
    public String getDescriptorThreshold(String sessionID, String com) {
        if (sessionID == null)
            return null;
        // An unknown session gives null, as does a component with no threshold in a known session.
        Object obj = descriptorThresholdsHash.get(sessionID);
        if (obj == null)
            return null;
        Hashtable table = (Hashtable) obj;
        return (String) table.get(com);
    }


    //gets all the thresholds, keyed by session Id
    public Hashtable getAllDescriptorThreshold() {
        return descriptorThresholdsHash;
    }

    //removes the settings and thresholds of the given session and notifies the clients
    public void removeSettings(String sessionID) {
        if (sessionID == null)
            return;
        // Clients are told before the local entries go, and the message is sent even when the
        // session had nothing stored.
        broadcast("-&eGRemove&-#" + sessionID);//broadcasting the removal to all the clients
        settingsHash.remove(sessionID);
        descriptorThresholdsHash.remove(sessionID);//removing all the tresholds for the session
    }

    //As the CT terminated it will be removed from the client sock lister and client stream listener
    public void removeConnection(Socket sock, String CT) {
        if (sock == null || CT == null)
            return;
        // The wrapper is flagged to stop first; the socket's index then selects the matching
        // wrapper entry to remove, keeping the two broadcast vectors aligned.
        WinChildThread childThrd = (WinChildThread) childThreadObjHash.get(CT);
        if(childThrd != null)
            childThrd.setCTTerminateFlag(true);
        //removing from client sock lister
        if (sock != null) {
            int index = clientSocketLister.indexOf(sock);
            if (index >= 0) {
                clientStreamListener.remove(index);
            }
            clientSocketLister.remove(sock);
        }
        if(threadMap != null){
            WinBtmProcessThread ptObj = (WinBtmProcessThread)threadMap.get(CT);
            if(ptObj != null && ptObj.isAlive()){
                //removes the CT from the process thread without terminating it; it was flagged for termination above
                ptObj.removeChildThread(CT);
            }
            // The mapping is removed before updateProcessThrdList runs, so a process thread whose
            // only child was CT counts as unused and is stopped there.
            threadMap.remove(CT);
        }
        if(childThreadObjHash != null)
            childThreadObjHash.remove(CT);
        //drop process threads which no longer serve any child thread
        updateProcessThrdList();
    }

    public void closeServerSocket(boolean restartSSC) {
        try {
            int len = clientSocketLister.size();
            for (int i  = 0; i < len; i++) {
                Socket clientSock = (Socket) clientSocketLister.get(i);
                clientSock.close();
            }

            // Set before the listener is closed because closing makes run's accept throw, and run
            // reads this flag in its error path to decide whether to reopen.
            restartServer = restartSSC;
            if (listener != null)
                listener.close();
        }
        catch (IOException ie) {
            logToErrorFile("Error", "WinServerSocketCreator : CloseServerSocket() ", EgInstallInfo.getStackTraceAsString(ie));

        }
    }
}
