package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Worker thread that sends one command to the in-guest agent at IPAddress:serverPort and collects
 * its output in outResult; isDone turns true once the thread has finished or decided not to run.
 */
public class VmRequestThread extends Thread {
  private long startTime = System.currentTimeMillis();
  private boolean isRC = false;
  private static boolean isDebugEnabled = false;
  private int serverPort = 60001;
  private String messageHeader = "eGurkha:";
  
  public String IPAddress = null; 
  
  private String command = ""; 
  
  // output read from the object stream by the reader thread
  Object obj = null;

  private static long lastUpdatedTime = 0;
  /**
   * A private String instance, so only this class can synchronize on it; it guards ipVmAgentTable
   * and vmAndReportingTimeTable updates that must stay together.
   */
  private static String lock = new String("lock");
  
  /**
   * Holds the agent keys whose reader-based first read is in progress, so a concurrent request for
   * the same agent does not also try the reader path with no known mode.
   */
  public static Hashtable stuckHash = new Hashtable();

  private static final long SEVEN_DAYS = 1000L * 60 * 60 * 24 * 7;

  private static final long ONE_DAY = 1000L * 60 * 60 * 24;

  /**
   * Maps "reportingName:vmName" to "useReader" or "useStream", recording how that agent sends its
   * output; a missing key means the mode is still unknown.
   */
  public static Hashtable<String, String> ipVmAgentTable = new Hashtable<String, String>();

  /**
   * Maps the same keys to the last time the agent was contacted; entries older than SEVEN_DAYS are
   * purged from both tables.
   */
  private static Hashtable<String, Long> vmAndReportingTimeTable = new Hashtable<String, Long>();

  private BufferedReader serverToClientReader = null;

  private ObjectInputStream serverToClient = null;

  private PrintWriter clientToServer = null;

   public VmGuest vmg = null;

  public VsGuest vsg = null;

  public boolean isConnected = false;
  
  public boolean isDone = false;
  
  public ArrayList outResult = null;

      private Socket client;

      /**
       * In milliseconds; the reads wait 75% of it, and hasToKill allows six times it before the
       * thread is considered stuck.
       */
      public int timeout = EgMainAgent.vmAgentRequestTimeout;
      
      private String strCommand;

      // default recheck time between success and failure is 15 minutes
      public static long recheckTimeOut = com.eg.EgConfigInfo.msecPerMin * 15;
      
      public static Hashtable vmNameIpTable = new Hashtable();
      
      // if a target soccessfully returns the output, put it in this table
      // then we don't need to check for recheckTimeOut
      // because even if any of the working target temporarily fails
      // it still returns - because, its already working
      // no use in checking again
      // so put it in workingIps and if we don't find it in workingIps
      // check only then whether we need to throw exception or return output
      public static Hashtable workingIps = new Hashtable();
      
      // this is the failed targets table
      public static Hashtable failedTargets = new Hashtable();
  
      public static Hashtable errorMsg = new Hashtable();
      
      // the thread has to be killed once it has run longer than six times the timeout
      public boolean hasToKill() {
        // With a 30000 ms timeout the limit is 180000 ms, or 540000 ms for the update test.
        int factorMulti = 6;
        int vmAgentRequestTimeout = factorMulti * timeout;
        long currentTime = System.currentTimeMillis();      
        boolean b = false;
        
        // Matched case-insensitively anywhere in the command, so any path ending in this script
        // gets the longer limit.
        if ( strCommand.toLowerCase().indexOf("vmgwinupdatetest.vbs") != -1 ) {
          // the update test is allowed eighteen times the timeout; run has already multiplied timeout by eighteen
          vmAgentRequestTimeout = timeout;
        }
        
        // startTime is reset at each stage of run, so this measures time since the last stage
        // began, not since the thread was created.
        if ( (currentTime - startTime) > vmAgentRequestTimeout ) {
          b = true;
        }        
        return b;
      }

      /**
       * Manual test entry point: the constructor starts the thread itself, so main sets the
       * timeout and debug first, waits at most the timeout and prints whether it has finished and
       * what the agent answered.
       */
      public static void main(String[] args){
        
        if ( args.length < 4 ) {
          System.out.println("Usage   : java VmRequestThread <IPAddress> <Port> <Command> <Timeout>");
          System.out.println("Example : java VmRequestThread 192.168.10.20 60001 ipconfig 30000");
          return;
        }
        
        String ipAddress = args[0];
        long insideViewPort = Long.parseLong(args[1]);
        String command = args[2];
        
        long timeout = Long.parseLong(args[3]);
                
        VmGuest vm = new VmGuest("Test");
        
        vm.setVmName("TestVM");
        vm.setIpAddresses(ipAddress);
        
        System.out.println( "[VmRequestThread] start at " + new Date());
        isDebugEnabled = true;
        EgMainAgent.vmAgentRequestTimeout = (int)timeout;
        // Passing a long port selects the long-port VmGuest constructor.
        VmRequestThread thread = new VmRequestThread( ipAddress, insideViewPort, command, vm);            
        
        try {
          thread.join( timeout);
        }catch( Exception ex){
          
        }
        
        System.out.println( "[VmRequestThread] " +  thread.isDone + " completed at " + new Date());
        System.out.println( "[VmRequestThread] output " + thread.outResult);
        
      }
      /**
       * Starts the thread immediately unless the target failed within recheckTimeOut and has had
       * no success in that time; in that case isDone is set and nothing runs.
       */
      public VmRequestThread( String IPAddress, long vmGuestInsideViewPort, String command, VmGuest vmg) {
        startTime = System.currentTimeMillis();
        
        isRC = vmg.isRC;
        this.IPAddress = IPAddress;
        this.serverPort = (int) vmGuestInsideViewPort;
        this.strCommand = command;
        this.vmg = vmg;
      
        String target = IPAddress + ":" + vmGuestInsideViewPort;
        
        // isDebugEnabled is set only by main, before it builds the thread.
        if ( isDebugEnabled ) {
          System.out.println("[VmRequestThread] long " + target + " cmd =" + command + " " + new Date());
          System.out.println("[VmRequestThread] long failedTargets =" + failedTargets + " " + new Date());
          System.out.println("[VmRequestThread] long workingIps =" + workingIps + " " + new Date());
        }

        Long t = (Long)failedTargets.get( target);
        boolean work = false;
        
        // if the target already failed, dont' do it again
        // but if the recheck timeout has passed, check again whether it works
        if ( t != null ) {
          // With the default 15 minutes, a target that failed 16 minutes ago is tried again and
          // its failure entry is dropped.
          if ( (System.currentTimeMillis() - t.longValue()) > recheckTimeOut) {
            // remove the dead target
            failedTargets.remove( target); 
            work = true;
          }else{          
            // a recent success in the working IPs gives the target another chance
            Long w = (Long)workingIps.get( target);
            // A success newer than the failure window overrides the failure, so a target that
            // works most of the time is not blocked by one error.
            if ( w != null && (System.currentTimeMillis() - w.longValue()) < recheckTimeOut) {
              failedTargets.remove( target); 
              work = true;                
            }
          }
        }else{
          work = true;
        }
        
        if ( isDebugEnabled ) {
          System.out.println("[VmRequestThread] long " + target + "\tcmd =" + command + " work " + work + " " + new Date() + " " + System.currentTimeMillis());
        }
        
        if ( work ) {
          start();
        }else{
          isDone = true;
        }
      }
      
      
      
      /**
       * Same as the long-port constructor, taking the port as an int.
       */
      public VmRequestThread( String IPAddress, int vmGuestInsideViewPort, String command, VmGuest vmg) {
        startTime = System.currentTimeMillis();
        
        isRC = vmg.isRC;
        this.IPAddress = IPAddress;
        this.serverPort = vmGuestInsideViewPort;
        this.strCommand = command;
        this.vmg = vmg;
      
        String target = IPAddress + ":" + vmGuestInsideViewPort;
        
        if ( isDebugEnabled ) {
          System.out.println("[VmRequestThread] int 11 " + target + "\tcmd =" + command + " " + new Date());
          System.out.println("[VmRequestThread] int 11 failedTargets =" + failedTargets + " " + new Date());
          System.out.println("[VmRequestThread] int 11 workingIps =" + workingIps + " " + new Date());
        }

        Long t = (Long)failedTargets.get( target);
        boolean work = false;
        
        // if the target already failed, dont' do it again
        // but if the recheck timeout has passed, check again whether it works
        if ( t != null ) {
          if ( (System.currentTimeMillis() - t.longValue()) > recheckTimeOut) {
            // remove the dead target
            failedTargets.remove( target); 
            work = true;
          }else{          
            // a recent success in the working IPs gives the target another chance
            Long w = (Long)workingIps.get( target);
            if ( w != null && (System.currentTimeMillis() - w.longValue()) < recheckTimeOut) {
              failedTargets.remove( target); 
              work = true;                
            }
          }
        }else{
          work = true;
        }
        
        if ( isDebugEnabled ) {
          System.out.println("[VmRequestThread] int 11 " + target + "\tcmd =" + command + " work " + work + " " + new Date() + " " + System.currentTimeMillis());
        }
        
        if ( work ) {
          start();
        }else{
          isDone = true;
        }
      }
            
      /**
       * Variant for a VsGuest. The vsg argument is stored in this.vsg, and in this.vmg, which run
       * and the helpers read.
       */
      public VmRequestThread( String IPAddress, long vmGuestInsideViewPort, String command,  VsGuest vsg) {
        startTime = System.currentTimeMillis();
        
        isRC = vsg.isRC;
        this.IPAddress = IPAddress;
        this.serverPort = (int) vmGuestInsideViewPort;
        this.strCommand = command;
        this.vsg = vsg;
        this.vmg = vsg;
      
        String target = IPAddress + ":" + vmGuestInsideViewPort;
        
        Long t = (Long)failedTargets.get( target);
        boolean work = false;
        
        // if the target already failed, dont' do it again
        // but if the recheck timeout has passed, check again whether it works
        if ( t != null ) {
          if ( (System.currentTimeMillis() - t.longValue()) > recheckTimeOut) {
            // remove the dead target
            failedTargets.remove( target); 
            work = true;
          }else{
            // a recent success in the working IPs gives the target another chance
            Long w = (Long)workingIps.get( target);
            if ( w != null && (System.currentTimeMillis() - w.longValue()) < recheckTimeOut ) {
                failedTargets.remove( target);
                work = true;
            }
          }
        }else{
          work = true;
        }
        
        if ( work ) {
          start();
        }else{
          isDone = true;
        }
      }
      
      
      
      public VmRequestThread( String IPAddress, int vmGuestInsideViewPort, String command,  VsGuest vsg) {
        startTime = System.currentTimeMillis();
        
        isRC = vsg.isRC;
        this.IPAddress = IPAddress;
        this.serverPort = vmGuestInsideViewPort;
        this.strCommand = command;
        this.vsg = vsg;
        this.vmg = vsg;
      
        String target = IPAddress + ":" + vmGuestInsideViewPort;
        
        Long t = (Long)failedTargets.get( target);
        boolean work = false;
        
        // if the target already failed, dont' do it again
        // but if the recheck timeout has passed, check again whether it works
        if ( t != null ) {
          if ( (System.currentTimeMillis() - t.longValue()) > recheckTimeOut) {
            // remove the dead target
            failedTargets.remove( target); 
            work = true;
          }else{
            // a recent success in the working IPs gives the target another chance
            Long w = (Long)workingIps.get( target);
            if ( w != null && (System.currentTimeMillis() - w.longValue()) < recheckTimeOut ) {
              failedTargets.remove( target); 
              work = true;                
            }
          }
        }else{
          work = true;
        }
        
        if ( work ) {
          start();
        }else{
          isDone = true;
        }
      }
      
      

      /**
       * Re-checks the failure state because time may have passed since construction, then makes up
       * to three attempts: connect, open streams, send, read. It stops at the first non-null
       * output or at a connection or stream failure.
       */
      public void run(){

        startTime = System.currentTimeMillis();
        
        String target = IPAddress + ":" + serverPort;

        Long t = (Long)failedTargets.get( target);
        
        // for the update test, increase the timeout 18 times
        if ( strCommand.toLowerCase().indexOf("vmgwinupdatetest.vbs") != -1 ) {
          // Multiplies the field itself, so reads in this run wait 75% of eighteen times the
          // original timeout.
          timeout*=18;
        }
        
        boolean work = false;
        
        
        // if the target already failed, dont' do it again
        // but if the recheck timeout has passed, check again whether it works
        if ( t != null ) {
          if ( (System.currentTimeMillis() - t.longValue()) > recheckTimeOut) {
            // remove the dead target
            failedTargets.remove( target); 
            work = true;
          }else{            
            // a recent success in the working IPs gives the target another chance
            Long w = (Long)workingIps.get( target);
            if ( w != null && (System.currentTimeMillis() - w.longValue()) < recheckTimeOut ) {
              failedTargets.remove( target);
              work = true;
            }
          }
        }else{
          work = true;
        }
        
        if ( !work ) {
          isDone = true;
          if ( isDebugEnabled ) {
            System.out.println("[VmRequestThread] failedTargets contains " + target+"\tso return " + new Date() );
          }
          return;
        }

        // Each stage resets startTime so hasToKill measures only how long the current stage has
        // been running.
        startTime = System.currentTimeMillis();
                
        // try up to three times until the output is returned
        int numberOfRetry = 3;
        
        try {
          
          for( int i = 0; i < numberOfRetry; i++ ){

            work = false;
            
            // Checked again on every retry because a failed read in the previous attempt may have
            // added this target to failedTargets.
            t = (Long)failedTargets.get( target);
            
            // if the target already failed, dont' do it again
            // but if the recheck timeout has passed, check again whether it works
            if ( t != null ) {
              if ( (System.currentTimeMillis() - t.longValue()) > recheckTimeOut) {
                // remove the dead target
                failedTargets.remove( target); 
                work = true;
              }else{                
                // a recent success in the working IPs gives the target another chance
                Long w = (Long)workingIps.get( target);
                if ( w != null && (System.currentTimeMillis() - w.longValue()) < recheckTimeOut ) {
                  failedTargets.remove( target); 
                  work = true;
                }
              }
            }else{
              work = true;
            }
            
            if ( !work ) {
              isDone = true;
              if ( isDebugEnabled ) {
                System.out.println("[VmRequestThread] 1111 failedTargets contains " + target+"\tso return " + new Date() );
              }
              
              return;
            }
            
            startTime = System.currentTimeMillis();
            
            if ( isDebugEnabled ) {
              System.out.println("[VmRequestThread] Start " + strCommand+" " + new Date(startTime) );
              System.out.println("[VmRequestThread] "+target+" Start " + strCommand+" " + new Date(startTime) );
            }
            
            // Runs the purge at most once a day, and only when something has been recorded.
            // lastUpdatedTime is static and is read outside the lock, so two threads may both
            // enter this block.
            if ( ( System.currentTimeMillis() - lastUpdatedTime) > ONE_DAY && vmAndReportingTimeTable.size() > 0) {
              // at least after each day check, we check whether we need to delete
              // the hashtable - if the vm is not reported for last 7 days
              lastUpdatedTime = System.currentTimeMillis();        
              boolean toPurge = false;        
              ArrayList longArr = new ArrayList();
              longArr.addAll(vmAndReportingTimeTable.values());
              // Sorting the recorded times puts the oldest first, so one comparison tells whether
              // any entry has reached seven days.
              Collections.sort(longArr);
              
              Long smallestValue = (Long) longArr.get(0);        

              if ( smallestValue != null ) {
                long diff = System.currentTimeMillis() - smallestValue;
                // For example, an entry last seen 8 days ago gives diff = 691200000 ms, which is
                // at least SEVEN_DAYS (604800000), so a purge runs.
                if ( diff > 0 && diff >= SEVEN_DAYS) {
                  toPurge = true;
                }
              }
              
              if ( toPurge ) {

                synchronized(lock) {
                  // only one can process -
                  
                  ArrayList<String> delList = new ArrayList<String>();
                  
                  // Iterates ipVmAgentTable keys, so an agent with a recorded time but no mode
                  // entry is never purged here.
                  Set<String> names = ipVmAgentTable.keySet();
                  
                  Iterator<String> keysIter = names.iterator();
                  
                  long diff = 0;
                  
                  // collect the VMs that have not reported for the last 7 days
                  while( keysIter.hasNext() ) {
                    String name = keysIter.next();                            
                    Long lastReportedTime = vmAndReportingTimeTable.get( name);
                    
                    diff = 0;
                    
                    // A key with no recorded time keeps diff 0 and is not deleted.
                    if ( lastReportedTime != null ) {
                      diff = System.currentTimeMillis() - lastReportedTime.longValue();
                    }
                    
                    // if the vm is not reported for last 7 days, delete it
                    // from the ipVMagentTable as well
                    if ( diff >= SEVEN_DAYS ) {
                      delList.add(name);
                    }
                  }
                  
                  // Removal is done after the scan because the tables cannot be changed while
                  // their key set is being iterated.
                  if ( !delList.isEmpty() ) {
                    
                    keysIter = delList.iterator();
                    while( keysIter.hasNext() ) {
                      String name = keysIter.next();
                    
                      vmAndReportingTimeTable.remove(name);
                      ipVmAgentTable.remove(name);
                    }
                    
                    delList.clear();
                  }
                }
              }
                
              lastUpdatedTime = System.currentTimeMillis();
            }      

            // The string is only used for logging; connectToInsideView returns the same value.
            String reportingName = vmg.reportingName + "#~#" + vmg.getVmName().trim() + "#~#" + vmg.getIpAddresses();

            if ( isDebugEnabled ) {
              System.out.println("[VmRequestThread] To connect to Inside View of " + reportingName + " " + new Date() );
            }

            reportingName = connectToInsideView();

            if ( isDebugEnabled ) {
              System.out.println("[VmRequestThread] After connect to Inside View of " + reportingName + " " + new Date() );
            }

            startTime = System.currentTimeMillis();

            if ( !isConnected ) {
              // no need to proceed
              // because the connection itself is not yet done
              isDone = true;
              if ( isDebugEnabled ) {
                System.out.println("[VmRequestThread] not connected to Inside View - done for myvar " + reportingName + " " + new Date() );
              }
              closeAll();
              break;
            }

            // open the streams 
            startTime = System.currentTimeMillis();

            if ( isDebugEnabled ) {
              System.out.println("[VmRequestThread] to open streams myvar " + reportingName + " " + new Date() );
            }

            boolean ready = openStreams();

            if ( !ready ) {
              isDone = true;
              // Recorded as failed so the next check of the failure state ends the thread before
              // another attempt.
              failedTargets.put( IPAddress + ":" + serverPort, new Long(System.currentTimeMillis()));
              if ( isDebugEnabled ) {
                System.out.println("[VmRequestThread] End - not open - done " + strCommand + " " + new Date(startTime) + " " + new Date() );
              }
              closeAll();
              break;
            }

            if ( isDebugEnabled ) {
              System.out.println("[VmRequestThread] After open streams myvar " + reportingName + " " + new Date() );
            }

            // send command now
            startTime = System.currentTimeMillis();
            
            long time = -1;
            if ( isDebugEnabled ) {
              time = System.currentTimeMillis();
            }

            // send command
            sendCommand(strCommand);

            if ( isDebugEnabled ) {
              System.out.println("[VmRequestThread] After send command " + strCommand +" to myvar " + reportingName + " " + new Date() );
            }
            startTime = System.currentTimeMillis();            

            // whether to use stream or object
            String vmAgentVersion = (vmg.reportingName+":"+vmg.getVmName()).trim();

            String val = null;
            
            synchronized( lock ) {
              // check in ipVmAgentTable how this vm agent sends its output
              val = (String)ipVmAgentTable.get(vmAgentVersion);
              // note the time this vm was last seen
              vmAndReportingTimeTable.put( vmAgentVersion, System.currentTimeMillis());
            }
            
            if ( isDebugEnabled ) {
              System.out.println("[VmRequestThread] vmAgentVersion is " + val +" for myvar " + reportingName + " " + new Date());
            }
            
            // if this is the first time and no entry in the table,
            // or the agent is known to send lines, read using the reader
            if ( ( val == null && !stuckHash.containsKey( vmAgentVersion)) || (val != null && val.equals("useReader"))) {
              // Marks this agent as being probed; removed as soon as the reader returns, whatever
              // the result.
              stuckHash.put( vmAgentVersion, vmAgentVersion);
              // getting output using receiveOutputUsingReader
              outResult = receiveOutputUsingReader();
              stuckHash.remove( vmAgentVersion);
  
              // a null result means the agent sends objects or the read failed
              if ( outResult == null ) {
                synchronized( lock ) {
                  val = (String)ipVmAgentTable.get(vmAgentVersion);
                  // just put the time so that it won't hurt us for a week
                  vmAndReportingTimeTable.put( vmAgentVersion, System.currentTimeMillis());
                }
                
                if ( isDebugEnabled ) {
                  System.out.println("[VmRequestThread] vmAgentVersion changed to " + val +" for myvar " + reportingName + " " + new Date());
                }
                
                // The reader saw a serialized header and recorded "useStream". Since the stream
                // bytes were already read as text, a new connection and a resend of the command
                // are needed before the object can be read.
                if ( val != null && !val.equals("useReader")) {
                  // the agent sends objects
                  // so connect a second time
                  // and read the output as an object
                  closeAll();
                  // openStreams now sees "useStream" and creates the ObjectInputStream on the new
                  // socket.
                  reportingName = connectToInsideView();
                  if ( isDebugEnabled ) {
                    System.out.println("[VmRequestThread] after 2nd connect to inside view for myvar " + reportingName + " " + new Date() );
                  }
                  
                  if ( !isConnected ) {
                    // not connected
                    // again a failure
                    isDone = true;
                    closeAll();
                    break;
                  }
                  
                  if ( openStreams()) {
                    if ( isDebugEnabled ) {
                      System.out.println("[VmRequestThread] after 2nd openStreams for myvar " + reportingName + " " + new Date() );
                    }
                    
                    // send command second time
                    sendCommand(strCommand);
                    if ( isDebugEnabled ) {
                      System.out.println("[VmRequestThread] after 2nd sendCommand for myvar " + reportingName + " " + new Date() );
                    }

                    outResult = receiveOutput();
                    if ( isDebugEnabled ) {
                      System.out.println("[VmRequestThread] after 2nd receiveOutput for myvar " + reportingName + " " + new Date() + " OUT is " + outResult );
                    }
                  }
                }
              }
            }else{
              // alread version is found
              if ( isDebugEnabled ) {
                System.out.println("[VmRequestThread] receiving object output for myvar " + reportingName + " " + new Date() );
              }
              outResult = receiveOutput();
            }

            startTime = System.currentTimeMillis();

            closeAll();

            startTime = System.currentTimeMillis();

            if ( isDebugEnabled ) {
              System.out.println("[VmRequestThread] Time taken for receiveOutput " + target + " " + (System.currentTimeMillis() - time));                
              System.out.println("[VmRequestThread] Took " + IPAddress + " " + serverPort + " " + strCommand);
              System.out.println("[VmRequestThread] End - done " + strCommand +" for " + IPAddress + " " + serverPort + " " + new Date(startTime) + " " + new Date() );
              System.out.println( IPAddress + ":" + serverPort + " [VmRequestThread] OutResult for " + strCommand + " " + outResult);
            }

            // check for result
            // if result not found, retry again
            if ( outResult != null ) {
              // no need to proceed                
              isDone = true;
              // A recorded success lets this target keep being tried for recheckTimeOut even after
              // a later failure.
              workingIps.put( IPAddress + ":" + serverPort, new Long(System.currentTimeMillis()));
              break;
            }else{
              // wait a little longer before each retry
              try {
                Thread currentThread = Thread.currentThread();            
                // Back-off of 0 ms, then 1000 ms, then 2000 ms. A null output is not recorded as a
                // failure here, so all three attempts run.
                currentThread.sleep( 1000*i);
              }catch( Exception ex){

              }
            }
          }// retry for
        }catch( Exception e){
          if ( isDebugEnabled ) {
            e.printStackTrace();
          }
          // Any unexpected exception, including one from the tables or the agent data, blocks this
          // target for recheckTimeOut.
          failedTargets.put( IPAddress + ":" + serverPort, new Long(System.currentTimeMillis()));

          // allow to proceed and end the thread
          isDone = true;

          try {
          closeAll();
          }catch( Exception ex){
            
          }
        }        
        isDone = true;
      }
      
      /**
       * Opens the socket and marks isConnected. On failure it records the error and the failed
       * target. Either way it returns the "reportingName#~#vmName#~#ips" key used in errorMsg.
       */
      private String connectToInsideView() {
        String vmName = vmg.getVmName();
        String str = vmName;

        String reportingName = vmg.reportingName + "#~#" + vmName.trim() + "#~#" + vmg.getIpAddresses();
        String returnStr = reportingName;

        long time = -1;
        if ( isDebugEnabled ) {
          time = System.currentTimeMillis();
        }

        try {

          // half of the timeout, at least one second
          int tmpTimeOut = timeout / 2;

          if ( tmpTimeOut < 1000 ) {
            tmpTimeOut = 1000;
          }

          // no read timeout is set on the socket
          tmpTimeOut = 0;

          // connect
          client = new Socket( IPAddress, serverPort);
          // A timeout of 0 means no read timeout, so a read with no data blocks until the peer
          // closes; the 75% wait loops in the readers are the only bound.
          client.setSoTimeout(tmpTimeOut);
          
          // remove the error message after successful connection
          errorMsg.remove(reportingName);
          
          if ( vmg.reportingName != null && str != null && str.length() > 0 && IPAddress != null ) {

            str.split(" ");
            // Stored lower-cased, for example "r1:vm a", so lookups in vmNameIpTable must
            // lower-case their key too.
            String key = (vmg.reportingName + ":" + str).toLowerCase();
            
            if ( isDebugEnabled ) {
              System.out.println("[VmRequestThread] key  is "+key);
            }
            
            // for VM as well, put the name into the table
            vmNameIpTable.put( key, IPAddress);

          }


          isConnected = true;
          if ( isDebugEnabled ) {
            System.out.println("[VmRequestThread] isConnected is "+isConnected + " to " + returnStr );
          }
        }catch (Exception e) {
          
          if ( isDebugEnabled ) {
            e.printStackTrace();
          }
          System.err.println("[VmRequestThread] Error connecting to " + IPAddress + " of " + returnStr + " at "+new Date() + " " + e.toString());
          errorMsg.put( returnStr, e.toString());
          isConnected = false;
          failedTargets.put( IPAddress + ":" + serverPort, new Long(System.currentTimeMillis()));
        }finally {

          if ( isDebugEnabled ) {
            long time1 = System.currentTimeMillis();
            System.out.println("[VmRequestThread] Connect took " + (time1 - time) + " " + returnStr + " isConnected " + isConnected);
          }

        }

        return returnStr;
      } // end of connectToInsideView( method )

      /**
       * Creates the UTF-8 writer, then either a line reader or an ObjectInputStream depending on
       * the recorded mode. An unknown mode uses the reader, which is how the mode is discovered.
       */
      private boolean openStreams() {
        // opens the writer, and a reader or an object stream
        // depending on what is known about the vm agent
        boolean ready = false;

        String returnStr = vmg.reportingName + "#~#" + vmg.getVmName().trim() + "#~#" + vmg.getIpAddresses();

        long time = -1;
        if ( isDebugEnabled ) {
          time = System.currentTimeMillis();
        }

        try {
          if ( isConnected ) {
            clientToServer = new PrintWriter(new BufferedWriter( new OutputStreamWriter( client.getOutputStream(), "UTF-8")));

            String vmAgentVersion = (vmg.reportingName+":"+vmg.getVmName()).trim();

            String val = null;
            
            synchronized( lock ) {
              // check in ipVmAgentTable how this vm agent sends its output
              val = (String)ipVmAgentTable.get(vmAgentVersion);
              // note the time this vm was last seen
              vmAndReportingTimeTable.put( vmAgentVersion, System.currentTimeMillis());
            }
            

            // Flushing before creating the ObjectInputStream matters: its constructor blocks until
            // the agent's stream header arrives.
            clientToServer.flush();
            
            // key is not there, or the agent sends lines:
            // read using the reader, else use the object stream
            if ( val == null  || val.equals("useReader")) {
              serverToClientReader = new BufferedReader(new InputStreamReader( client.getInputStream(), "UTF-8"));
            }else {
              // Blocks reading the serialization header from the agent; with no socket timeout
              // this waits as long as the agent sends nothing.
              serverToClient = new ObjectInputStream(client.getInputStream());
              // the agent output is a String, a byte[] or ArrayLists of these
              serverToClient.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;java.util.ArrayList;[B;!*"));
            }
		
            // remove the error message after successful connection
            errorMsg.remove(returnStr);

            if ( isDebugEnabled ) {
              long time1 = System.currentTimeMillis();
              System.out.println("[VmRequestThread] Open1 took " + (time1 - time) + " " + returnStr + " isConnected " + isConnected);
            }
            ready = true;
          }
        }catch ( Exception e) {
          
          System.out.println("[VmRequestThread] error happened for command "+strCommand);
          if ( isDebugEnabled ) {
            e.printStackTrace();
          }
          errorMsg.put( returnStr, e.toString());
        }

        if ( !ready && isDebugEnabled ) {
          long time1 = System.currentTimeMillis();
          System.out.println("[VmRequestThread] Open2 took " + (time1 - time) + " " + returnStr + " isConnected " + isConnected);
        }

        return ready;
      }// end of method open streams
      
      /**
       * Message format: header, encrypted IP, ":", then the command wrapped in double quotes, with
       * the whole line optionally encrypted again. Errors are logged in errorMsg but not thrown,
       * so the caller goes on to read.
       */
      private void sendCommand( String strCommand) {                
        String returnStr = vmg.reportingName+"#~#"+vmg.getVmName().trim()+"#~#"+vmg.getIpAddresses();
          try {
            if ( isConnected) {
              
              strCommand = '"' + strCommand + '"';
              // encrypt ip address as well
              String tmpStr = messageHeader + EgCrypt.encrypt(IPAddress) +":"+ strCommand;

              if ( VmInfo.isToEncryptVmAgentData ) {
                // use vm agent's encryption
                tmpStr = EgCrypt.oldencrypt( tmpStr);
              }

              // send command to VM Agent via client
              clientToServer.println( tmpStr);
              clientToServer.flush();

              // remove the error message after successful connection
              errorMsg.remove(returnStr);
            }
          }catch( Exception ex){
            errorMsg.put( returnStr, ex.toString());
            if ( isDebugEnabled ) {
              ex.printStackTrace();
            }
          }
        }
      
        /**
         * Returns the agent's lines without banner and status lines; null if the agent turns out
         * to send objects or the read fails. The first line decides the agent's recorded mode.
         */
        private ArrayList receiveOutputUsingReader() {
          ArrayList finalResult = new ArrayList();
          String reportingName = vmg.reportingName + "#~#" + vmg.getVmName().trim() + "#~#" + vmg.getIpAddresses();
          if (isConnected) {
            try {
              ArrayList results = new ArrayList();
              String str = null;
              
              long TO = 10;
              long receivedThreshold = TO;
              
              // Polls ready() every 10 ms for up to 75% of timeout, for example 22500 ms with
              // 30000. readLine is still called after that and can block past this wait.
              long waitTime = (long)(timeout*0.75);
              long time = 0;
              
              while (time < waitTime) {
                if ( !serverToClientReader.ready()) {
                  try {
                    Thread.currentThread().sleep( receivedThreshold);
                  }catch( Exception e){

                  }
                  time+=receivedThreshold;
                }else{
                  break;
                }
              }
              

              while ((str = serverToClientReader.readLine()) != null) {
                str = EgCrypt.decrypt(str);
                
                // the agent sends objects, so the reader cannot be used
                if ( str.indexOf("java.util.ArrayList") > -1 ) {
                  String vmAgentVersion = (vmg.reportingName + ":" + vmg.getVmName()).trim();
                  
                  synchronized( lock ) {
                    
                    ipVmAgentTable.put(vmAgentVersion, "useStream");                    
                    vmAndReportingTimeTable.put( vmAgentVersion, System.currentTimeMillis());
                    return null;
                  }                  
                }else{
                  // the agent sends lines, so put it into the table or change its time if it is present already
                  String vmAgentVersion = (vmg.reportingName + ":" + vmg.getVmName()).trim();
                  
                  synchronized( lock ) {
                    ipVmAgentTable.put(vmAgentVersion, "useReader");
                    // keeping track of when this vm has last reported
                    vmAndReportingTimeTable.put( vmAgentVersion, System.currentTimeMillis());
                  }                  
                }
                
                // Keeps non-blank lines that carry none of the banner or status markers. "Not
                // Authenticated" always enters so the next check can stop the read.
                if ( str.startsWith("Not Authenticated") || ((str.indexOf("Microsoft Corp") < 0) && (str.indexOf("Script Host") < 0) && (str.indexOf("Ok") < 0) && (str.indexOf("EgDone") < 0) && (str.trim().length() > 0))) {
                  // On a failure or authentication line, reading stops and that line is not added,
                  // so the result holds only the lines before it.
                  if ((str.equalsIgnoreCase("Failed") || (str.startsWith("Not Authenticated")) || (str.indexOf("Access is denied") >= 0))) {
                    break;
                  }
                  results.add(str);
                }
              }

              errorMsg.remove(reportingName);

              finalResult = results;
            }catch (Exception e) {

              errorMsg.put( reportingName, e.toString());
              System.err.println("Can't connect to " + IPAddress + " and the command is " + strCommand + " TIMEOUT " + timeout + " date " + new Date());

              if ( isDebugEnabled ) {
                e.printStackTrace();
              }

              // rather add the failed target
              // that we no longer process this IP Address
              failedTargets.put( IPAddress + ":" + serverPort, new Long(System.currentTimeMillis()));
              finalResult = null;
           }
        }
        return finalResult;
      }
      
      /**
       * Reads one object with a bounded wait and turns it into a list of lines. Returns an empty
       * list if nothing arrived in time and null on an exception.
       */
      private ArrayList receiveOutput() {
        ArrayList arr = new ArrayList();

        String returnStr = vmg.reportingName + "#~#" + vmg.getVmName().trim() + "#~#" + vmg.getIpAddresses();

        if (isConnected) {
          try {

            // wait for timeout time
            long TO = 10;
            long receivedThreshold = TO;

            long waitTime = (long) ( timeout * 0.75);
            long time = 0;

            // read the object in a separate thread, so that the wait is bounded
            Thread thr = new Thread( new Runnable(){
              public void run() {
                try {
                  obj = serverToClient.readObject();
                  
                  if ( obj == null ) {
                    // A null object is mapped to the encrypted "Failed" string so the poll loop
                    // ends and the String branch handles it.
                    obj = EgCrypt.oldencrypt("Failed");
                  }

                  if ( isDebugEnabled ) {
                    System.out.println("[VmRequestThread] obj is " + obj);
                  }
                }catch( Exception ex) {
                  ex.printStackTrace();
                  System.out.println("Error in read object");
                }
              }
            });
            
            thr.start();
            
            // obj is a field and is not reset between attempts, so a value left from an earlier
            // read ends this wait at once.
            while (obj == null && time < waitTime ) {

              try {
                Thread currentThread = Thread.currentThread();
                currentThread.sleep( receivedThreshold);
              } catch( Exception e){
                e.printStackTrace();

              }
              time+= receivedThreshold;
            }

            // The RC form keeps "Failed" followed by the error lines. The other form drops
            // failures and uses only the normal lines.
            if ( isRC ) {
              // RC plugin needed it this way
              if ( obj instanceof String ) {
                arr.add( EgCrypt.decrypt((String)obj));
              }else if ( obj instanceof ArrayList ) {
                ArrayList arrayListObj = (ArrayList)obj;
                // The ArrayList is expected to hold the normal lines at index 0 and the error
                // lines at index 1; a shorter list throws here.
                ArrayList normal = (ArrayList)arrayListObj.get(0);
                ArrayList err = (ArrayList)arrayListObj.get(1);
                int errLen = err.size();
                if ( errLen > 0 ){
                  arr.add("Failed");
                  for ( int j= 0; j < errLen; j++){
                    arr.add(err.get(j));
                  }
                }else{
                for ( int i = 0; i < normal.size(); i++){

                  String cmdOutputLine = (String)normal.get(i);
                  cmdOutputLine = cmdOutputLine.trim();
                  // removing this output of wmic here
                  if ( cmdOutputLine.startsWith("Microsoft (R)") || cmdOutputLine.startsWith("Copyright (C)") || cmdOutputLine.startsWith("#EG_SCRIPT") || cmdOutputLine.length() == 0) {
                    continue;
                  }

                  arr.add(cmdOutputLine);
                }
                }
              }else if ( obj instanceof byte[] ) {
                // byte[] output is passed on as is
                arr.add(obj);
              }
            }else {
              // other callers need it this way
              if ( obj instanceof String ) {
                String str = EgCrypt.decrypt((String)obj);
                if ( ! str.equals("Failed") ) {
                  arr.add(str);
                }
              }else if ( obj instanceof ArrayList ) {
                ArrayList arrayListObj = (ArrayList) obj;
                ArrayList normal = (ArrayList) arrayListObj.get(0);
                for ( int i = 0; i < normal.size(); i++ ) {
                  String existingStr = (String) normal.get(i);
                  // check whether the value is not "Microsoft Corp" "Script Host" "Ok" "EgDone"
                  // if so, add to arr
                  if ( existingStr.startsWith("Not Authenticated") || ((existingStr.indexOf("Microsoft Corp") < 0) && (existingStr.indexOf("Script Host") < 0) && (existingStr.indexOf("Ok") < 0) && (existingStr.indexOf("EgDone") < 0) && (existingStr.trim().length() > 0))) {
                    // As in the reader path, an authentication or access failure ends the list at
                    // that point.
                    if ((existingStr.startsWith("Not Authenticated")) || (existingStr.indexOf("Access is denied") >= 0)) {
                      break;
                    }
                    arr.add(existingStr);
                  }
                }
              }
            }

            errorMsg.remove( returnStr);

            if ( isDebugEnabled ) {
              System.out.println("[VmRequestThread] final output is " + arr);
            }

          }catch (Exception e) {

            errorMsg.put( returnStr, e.toString());
            System.err.println("Can't connect to " + IPAddress + " and the command is " + strCommand + " TIMEOUT " + timeout + " date " + new Date());

            if ( isDebugEnabled ) {
              e.printStackTrace();
            }

            // rather add the failed target
            // that we no longer process this IP Address
            failedTargets.put( IPAddress + ":" + serverPort, new Long(System.currentTimeMillis()));
            arr = null;
          }
        }
        return arr;
      }

  /**
   * Closes each resource on its own and ignores errors, so one failed close does not leave the
   * others open. The fields are not cleared, so a later reconnect replaces them.
   */
  private void closeAll() throws Exception {    
    if (clientToServer != null) {
      try {
        clientToServer.close();
      } catch (Exception e) {
      }
    }

    if (serverToClient != null) {
      try {
        serverToClient.close();
      } catch (Exception e) {
      }
    }

    if (client != null) {
      try {
        client.close();
      }catch( Exception e){
        
      }
    }
    
    if (serverToClientReader != null ) {
        try {        
          serverToClientReader.close();
        }catch( Exception e){
          
        }
    }    
  }
}
