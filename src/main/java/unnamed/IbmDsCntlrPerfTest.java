/*
 * Collects six controller performance figures from a storage subsystem by running a storage
 * command-line tool through a generated script and parsing the comma-separated statistics file it
 * saves. The constructor builds the command line from the target host, alternate controller
 * addresses and an optional subsystem name. It writes that command once into a .sh or .bat file,
 * chosen by operating system name. Each computeMeasures call runs the script, reads the saved file
 * and reports one six-value list per controller or totals row through addNewMeasure. It also keeps
 * each row's request count in prevIOHsh so the next call can report the change.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/***************************************************************************************
 * 
 * IbmDsCntlrPerfTest collects IO Controller Performance statistics
 * for IBM Storage sub systems
 * 
 ***************************************************************************************/
public class IbmDsCntlrPerfTest extends GenericTest
{
    /**
     * Runs the generated script and the chmod command. It is created in the constructor, so
     * computeMeasures depends on the constructor reaching that point.
     */
    EgUtilities egu;
    /**
     * Directory the script changes into before running the command; the constructor doubles its
     * backslashes.
     */
    String smCLILoc = "";
    String debugFlag = "";
    /**
     * Starts as the AlternateControllerIP parameter and is rewritten into the target part of the
     * command line.
     */
    String subSystemIP = "";
    /**
     * Copy of reportingName that prefixes both the script name and the statistics file name under
     * the install lib directory. This ties the constructor's script to the files computeMeasures
     * reads.
     */
    String rptName = "";
    String processName = "";
    /**
     * Full command line written into the script, also passed as a key when the .bat script runs;
     * it stays empty if the constructor returns early.
     */
    String tmpCmd = "";
    /**
     * Upper-cased OS name. computeMeasures and createBatchFile both test it for the same four
     * Unix-like names, so the script written and the script run match.
     */
    String sys_OS = null;
    String storageName = "";
    
    boolean debug = false;
    
    /** Holds hash of name to io request values */
    private Hashtable prevIOHsh = new Hashtable();
    
    /**
     * Passed to getExecOutputLines; set from the timeout parameter, and 15 when that parameter is
     * empty or not a whole number.
     */
    long timeout = 15;
    
    /**
     * Errors are logged and not rethrown, so the object is still created even when no script was
     * written.
     */
    public IbmDsCntlrPerfTest(String[]args)
    {
        super(args);
        setMeasureCount(6);
        isNewDynamicInfoTest = true;
        try
        {
            
            //READ THE PARAMETERS GIVEN IN THE COMMAND LINE
            smCLILoc     = getValueForParam("SMCliLocation");
            debugFlag    = getValueForParam("debug");
            storageName  = getValueForParam("Storage_Subsystem");
            subSystemIP  = getValueForParam("AlternateControllerIP");
            if(subSystemIP!=null && !subSystemIP.trim().equalsIgnoreCase("none") && subSystemIP.length()!=0)
            {
                StringTokenizer tokenizer = new StringTokenizer(subSystemIP,",");
                String otherControllerIp = "";
                String ipTemp = "";
                while(tokenizer.hasMoreTokens())
                {
                    ipTemp = tokenizer.nextToken();
                    // Leaves the target host out so it is not named twice. Each kept address is
                    // followed by a space, which is trimmed afterwards.
                    if(ipTemp!=null && !ipTemp.trim().equalsIgnoreCase(targetHost))
                    otherControllerIp = otherControllerIp + ipTemp + " ";
                }
                otherControllerIp = otherControllerIp.trim();
                
                // E.g. targetHost a, alternates "a,b" and subsystem name S give "a b -n S";
                // without a usable name the result is "a b".
                if(storageName!=null && !storageName.trim().equalsIgnoreCase("none") && storageName.length()!=0)
                subSystemIP = targetHost + " " + otherControllerIp + " -n " + storageName;
                else
                subSystemIP = targetHost + " " + otherControllerIp;
            }
            else
            subSystemIP  = targetHost;
            
            
            String sVal = getValueForParam("timeout");
            if(sVal==null ||sVal.trim().length()==0)
            {
                timeout = 15;
            }
            else
            {
                try
                {
                    // A value such as "30" sets 30, while "abc" throws and keeps 15.
                    timeout = Long.parseLong(sVal);
                }
                catch (Exception ex)
                {
                    timeout =15;
                }
            }
            
            egu = EgUtilities.createInstance();
            rptName = reportingName;
            
            if(debugFlag == null )
            debug = false;
            // Only "true" or "yes", in any case, turn debug output on.
            if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
            debug = true;
            
            //check for nulls
            if(smCLILoc == null)
            smCLILoc = "";
            
            // Doubles every backslash before the path is written into the script, e.g. C:\SM
            // becomes C:\\SM.
            if(smCLILoc != null)
            smCLILoc = replace(smCLILoc,"\\","\\\\");
            
            if(subSystemIP == null)
            subSystemIP = "";
            
            // Turns any remaining commas into spaces, so each part becomes a separate argument.
            if(subSystemIP.indexOf(",")>0)
            subSystemIP = replace(subSystemIP,","," ");
            
            sys_OS = System.getProperty("os.name");
            // Without an OS name no script is written and tmpCmd stays empty.
            if (sys_OS == null)
            {
                logToErrorFile("Error", "IbmDsCntlrPerfTest.constructor", "Operating System Name not Found");
                return;
            }
            sys_OS = sys_OS.toUpperCase();
            
            // The command sets a monitor interval of 60 with one iteration, then saves the
            // statistics to <install>/lib/<rptName>_CntlPerf.txt. The escaped quotes keep the file
            // path quoted inside the quoted command string.
            StringBuffer tmpCmdBuf = new StringBuffer();
            
            tmpCmdBuf.append("SMcli ");
            tmpCmdBuf.append(subSystemIP + " -c ");
            tmpCmdBuf.append("\"set session performanceMonitorInterval=60 performanceMonitorIterations=1;");
            tmpCmdBuf.append("save storageSubsystem performanceStats ");
            tmpCmdBuf.append("file=\\\"" + EgInstallInfo.getInstallDir() + "/lib/" + rptName + "_CntlPerf.txt\\\";\"");
            
            tmpCmd = tmpCmdBuf.toString();
            // The script is written only here; every later run executes this same file.
            boolean ret = createBatchFile(tmpCmd);
            if(!ret)
            {
                logToErrorFile("Error","IbmDsCntlrPerfTest.execCommand","Batch File not created");
                return;
            }
            if(debug) System.out.println("[IbmDsCntlrPerfTest] Batch File created successfully");
        }
        catch(Exception e)
        {
            logToErrorFile("Exception in the IbmDsCntrlPerfTest class constructor for target ", rptName,
                " Exception: " + e.toString());
            
            e.printStackTrace();
        } //end catch
    } //end IbmDsCntlrPerfTest constructor
    
    /**
     * prevHash is not read; previous counts come from prevIOHsh. The method returns early, leaving
     * prevIOHsh unchanged, when the script output is null, has any error line, or when the
     * statistics file is missing.
     */
    public void computeMeasures(Hashtable prevHash)
    {
        Hashtable ioValHsh = new Hashtable();
        String fileName = "";
        BufferedReader in = null;
        
        ArrayList fArray = null;
        
        String commandKey = tmpCmd;            // command key
        String cmdToExec = EgInstallInfo.getInstallDir() + "/lib/" + rptName +"CntPerf.bat";
        
        // Runs the .bat script unless the OS name contains one of the four Unix-like names, the
        // same test createBatchFile uses to decide which script to write.
        if(sys_OS.indexOf("UNIX") < 0 && sys_OS.indexOf("LINUX") < 0 && sys_OS.indexOf("SOLARIS") < 0 && sys_OS.indexOf("SUNOS") < 0)
        {
            if(debug)
            fArray = egu.getExecOutputLines(cmdToExec, timeout, commandKey, debug);
            else
            fArray = egu.getExecOutputLines(cmdToExec, timeout, commandKey);
        }
        
        else
        {
            String run="",scriptFile="";
            scriptFile = cmdToExec = EgInstallInfo.getInstallDir() + "/lib/" + rptName +"CntPerf.sh";
            // On this path the shell script goes through getCommandOutputLines, and the timeout is
            // not passed.
            fArray = egu.getCommandOutputLines(scriptFile, true, true);
        }
        if(debug)
        {
            System.out.println("[IbmDsCntlrPerfTest]==> Executed getExecuteOutputLines() successfully"+new Date());
        }
        if (fArray == null)
        {
            logToErrorFile("Error","IbmDsCntlrPerfTest.execCommand","Command Output is NULL");
            return;
        }
        
        // The first element is taken as output lines and the second as error lines. Measures come
        // from the saved file rather than from this output.
        ArrayList retLines = (ArrayList) fArray.get(0);
        ArrayList errLines = (ArrayList) fArray.get(1);
        
        if (errLines != null && errLines.size() > 0)
        {
            System.out.println("[IbmDsCntlrPerfTest] Command Execution Failed "+errLines);
            logToErrorFile("Error","IbmDsCntlrPerfTest.execCommand","Command execution error " + errLines);
            return;
        }
        /*****************************************************************
         * Parsing the measures file
         *****************************************************************/
        try
        {
            String line = "";
            String measureName = "";
            double cachHitVal  = -5.0d;
            double minIopsVal  = -5.0d;
            double maxIopsVal  = -5.0d;
            double totalIosVal = -5.0d;
            
            boolean ioModuleFound = false;
            if(!new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName + "_CntlPerf.txt").exists())
            {
                logToErrorFile("Error", "IbmDsCntlrPerfTest.computeMeasures","Measures file not available");
                return;
            }
            fileName = EgInstallInfo.getInstallDir() + "/lib/" + rptName + "_CntlPerf.txt";
            
            in = new BufferedReader(new FileReader(fileName));
            
            // Skips empty lines and lines that are neither controller nor totals rows
            while ((line = in.readLine()) != null)
            {
                // Upper-casing makes the row tests case-insensitive and also upper-cases the
                // reported names.
                line = line.toUpperCase().trim();
                if (debug) System.out.println("[IbmDsCntlrPerfTest].computeMeasures line is " + line);
                if(line.length() == 0) continue;
                
                // From the totals row onward every non-empty line is parsed, whether or not it
                // mentions a controller.
                if(line.indexOf("STORAGE SUBSYSTEM TOTALS") >= 0)
                ioModuleFound = true;
                
                if( !(line.indexOf("CONTROLLER") >= 0 || ioModuleFound))
                continue;
                
                // Quotes become spaces and the name is then trimmed, so a quoted field "CONTROLLER
                // A" is reported as CONTROLLER A.
                if (line.indexOf("\"") > -1) line = replace(line, "\"", " ");
                ArrayList al = new ArrayList();
                
                // Fields in order are: name, request count, cache hit value, two values kept as
                // min and max, one skipped field and a final total. A value that fails to parse
                // adds -5 in its own slot, so a completed row always yields six entries.
                StringTokenizer line1 = new StringTokenizer(line, "," );
                measureName = line1.nextToken().trim();
                try
                {
                    double ioReq = Double.parseDouble(line1.nextToken().trim());
                    // Stored before the delta is taken, so the raw count is kept for the next run
                    // even when there is no previous value.
                    ioValHsh.put(measureName,new Double(ioReq));
                    Double prevValue = (Double)prevIOHsh.get(measureName);
                    if(prevValue == null)
                    al.add(new Double(-5));
                    else
                    {
                        // Difference between runs, not divided by time: e.g. 1600 now and 1000
                        // last time give 600; a lower count gives a negative value that is
                        // reported as it is.
                        double diff = ioReq - prevValue.doubleValue();
                        al.add(new Double(diff));
                    }
                }
                catch(Exception e)
                {
                    al.add(new Double(-5));
                    e.printStackTrace();
                }
                
                try
                {
                    cachHitVal = Double.parseDouble(line1.nextToken().trim());
                    al.add(new Double(cachHitVal));
                }
                catch(Exception e)
                {
                    al.add(new Double(-5));
                    e.printStackTrace();
                }
                
                try
                {
                    // The third measure is 100 minus the cache hit value, e.g. 85 gives 15.
                    al.add(new Double(100 - cachHitVal));
                }
                catch(Exception e)
                {
                    al.add(new Double(-5));
                    e.printStackTrace();
                }
                
                try
                {
                    minIopsVal = Double.parseDouble(line1.nextToken().trim());
                    al.add(new Double(minIopsVal));
                }
                catch(Exception e)
                {
                    al.add(new Double(-5));
                    e.printStackTrace();
                }
                try
                {
                    maxIopsVal = Double.parseDouble(line1.nextToken().trim());
                    al.add(new Double(maxIopsVal));
                }
                catch(Exception e)
                {
                    al.add(new Double(-5));
                    e.printStackTrace();
                }
                
                // Skips the sixth field. This call is outside any inner try, so a row with fewer
                // fields throws to the outer catch and ends the parse of the remaining rows.
                line1.nextToken();
                
                try
                {
                    totalIosVal = Double.parseDouble(line1.nextToken().trim());
                    al.add(new Double(totalIosVal));
                }
                catch(Exception e)
                {
                    al.add(new Double(-5));
                    e.printStackTrace();
                }
                
                if (debug)  System.out.println("[IbmDsCntlrPerfTest].computeMeasures "+measureName+ " ==> "+al);
                addNewMeasure(measureName, al);
            } // while reading each line in the output file for the current target
        } //try for getting measures
        catch (Exception evt)
        {
            evt.printStackTrace();
            logToErrorFile("Error","[IbmDsCntlrPerfTest].computeMeasures",evt.toString());
        }
        finally
        {
            try
            {
                if(in != null)
                in.close();
            }
            catch (IOException eve)
            {
                eve.printStackTrace();
            }
        } //finally (parsing the captured data
        // Runs after the finally block whenever parsing was reached, so rows read before an
        // exception still count as previous values. A row missing from this run is dropped.
        prevIOHsh = (Hashtable)ioValHsh.clone();
    } //end computeMeasures
    
    /*********************************************************************
     * @createBatch:
     * This methods creates a batch file or a script file for running the command
     *********************************************************************/
    private boolean createBatchFile(String cmdString)
    {
        // Returns true only when the script file exists after writing and, on Unix-like systems,
        // chmod reported no error lines; a null command gives false.
        if(cmdString == null) return false;
        boolean batchStatus = false;
        PrintWriter out = null;
        File fd = null;
        String scriptName = "";
        
        try
        {
            if(sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0)
            {
                out = new PrintWriter( new FileWriter(EgInstallInfo.getInstallDir() + "/lib/" + rptName + "CntPerf.sh"));
                
                out.println("\n#!/bin/sh");
                out.println("cd "+ smCLILoc);
                out.println(cmdString );
                ArrayList fArray = null;
                
                // chmod runs while the writer is still open. Error lines from it return false, and
                // the finally block still closes the writer.
                scriptName = "chmod 755 " + EgInstallInfo.getInstallDir() + "/lib/" + rptName + "CntPerf.sh";
                fArray = egu.getExecOutputLines(scriptName);
                if ((fArray != null))
                {
                    ArrayList errLines = (ArrayList) fArray.get(1);
                    if (errLines != null && errLines.size() > 0)
                    {
                        logToErrorFile("Error","IbmDsCntlrPerfTest.execCommand","Shell Script File permission error " + errLines);
                        return false;
                    }
                }
                
                fd = new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName +"CntPerf.sh");
                if(fd.exists())
                batchStatus = true;
                
            }
            else
            {
                // cd /D also switches drive before the command runs.
                out =new PrintWriter( new FileWriter (EgInstallInfo.getInstallDir() + "/lib/" + rptName +"CntPerf.bat"));
                out.println ("cd /D " + smCLILoc );
                out.println (cmdString );
                
                fd = new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName +"CntPerf.bat");
                if(fd.exists())
                batchStatus = true;
                
            }
            // Closes here so the content is flushed before the existence check's result is
            // returned; the finally block closes again.
            out.close();
        }
        catch(Exception e)
        {
            logToErrorFile("Error","IbmDsCntlrPerfTest.getMeasures","Batch file creation problem " + e.toString());
            batchStatus = false;
        }
        finally
        {
            try
            {
                if(out != null)
                out.close();
            }
            catch(Exception ioEx)
            {
                batchStatus = false;
            }
        } //finally
        
        return batchStatus;
    } //end createbatchFile method
    
    /**
     * Replaces every occurrence of from in main with to, searching backwards. E.g.
     * replace("a,b,c", ",", " "): j=5 finds index 3, j=3 finds index 1, j=1 finds none, giving "a
     * b c".
     */
    public static final String replace(String main, String from, String to)
    {
        StringBuffer stringbuffer = new StringBuffer(main);
        int i = from.length();
        int lastIndexVal = 0;
        int j = main.length();
        // replaces from the end so earlier indices stay valid
        while((lastIndexVal = main.lastIndexOf(from, j - 1)) > -1)
        {
            stringbuffer.replace(lastIndexVal, lastIndexVal + i, to);
            j = lastIndexVal;
        }
        return stringbuffer.toString();
    }
    
    /**
     * Runs the test twice, two seconds apart, so the second run has previous request counts and
     * reports differences instead of -5.
     */
    public static void main(String[] args)
    {
        IbmDsCntlrPerfTest testObj = new IbmDsCntlrPerfTest(args);
        testObj.computeMeasures(new Hashtable());
        try
        {
            Thread.currentThread().sleep(2000);
            testObj.computeMeasures(new Hashtable());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
    }
}
