/*
 * Reports datastore capacity measures, either in this process through the inherited
 * realComputeMeasures or by starting EsxDiskUsageRealTest in a separate JVM and parsing what it
 * prints. computeMeasures picks the path from the agent type and EgMainAgent's exec flags. runExec
 * rebuilds the constructor arguments with the password encrypted, then builds a java command with
 * the bundled jars and JVM options for the running Java version. It runs the command through
 * executeCommand and turns "Result:" lines into one measure list per datastore and
 * "DataStoreVmNames:" lines into htStorageVmDetails.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class EsxDiskUsageTest extends EsxDiskUsageRealTest {

    /**
     * Constructor arguments, kept so runExec can pass them on to the child process.
     */
    String[] argsArray = null;

	public EsxDiskUsageTest (String[] args) {
		super(args);
        argsArray = new String[args.length];
        argsArray = args;
        needAgentlessDD = true;
	}

	
    /**
     * Refreshes the data associated with this test instance.
     */
    public void computeMeasures(Hashtable htCmdInfo) {
        boolean isVmwareExecForAgentless = false;
        // The exec path is used when the flag for this agent type is set: isVmwareExecForAgentless
        // when agentless, isVmwareExecForInternalAgent otherwise.
        if ( meAgentless && EgMainAgent.isVmwareExecForAgentless )
            isVmwareExecForAgentless = true;
        else if (!meAgentless && EgMainAgent.isVmwareExecForInternalAgent )
            isVmwareExecForAgentless = true;
        if (isVmwareExecForAgentless)
            runExec();
        else
            runAPI(htCmdInfo);
    }
	 /**
     * Computes values of the required measures and sets them to an array list.
     */
    public void runExec()
    {
        String arguments = "";
        if ( argsArray != null ) {
            String argVal = "";
            int noOfArgs = argsArray.length;
            // Arguments are joined with spaces, and the value after -Esx_password is replaced by
            // its EgCrypt.encrypt form, e.g. -host h1 -Esx_password pw becomes "-host h1
            // -Esx_password <encrypted> ".
            for (int n=0; n< noOfArgs; n++) {
                if (argsArray[n].equals("-Esx_password")) {
                    arguments += argsArray[n]+ " ";
                  n++;
                  if (n<noOfArgs) {
                     argVal = argsArray[n];
                     arguments += EgCrypt.encrypt(argVal) + " ";
                  }
                } else if ( n < noOfArgs-1 )  {
                    arguments += argsArray[n] + " ";
                } else {
                    arguments += argsArray[n];
                }
            }
        }

        String command = EgInstallInfo.getInstallDir();
        String classpathOption = "";
        String osName = ((String)System.getProperty("os.name")).toLowerCase();
        String jvmVersion = (String)System.getProperty("java.version");
        String jvmOptionStr = null;
        // Versions are compared as strings, e.g. "1.8.0_292".compareTo("1.5") > 0, and "11.0.2" >
        // "1.5" because '1' sorts after '.'.
        boolean isJava_150_plus = (jvmVersion.compareTo("1.5") > 0) ? true : false;
        String osArch = ( (String)System.getProperty("os.arch"));
        boolean isWin = false;
        if ( osName != null && (osName.startsWith("win") || osName.indexOf("win")>=0 ||osName.indexOf("microsoft")>=0)   ) {    // Microsoft Windows
            isWin = true;
        }
        // The path separator is ";" on Windows and ":" elsewhere.
        classpathOption = isWin ? ";" : ":";

        // "11.0.2" > "10.0" picks the CreateCoredumpOnCrash options, while "1.8.0" < "10.0" but >
        // "1.7" picks the Minidump ones; each set sends error and heap dump files to the null
        // device.
        if ( jvmVersion.compareTo("10.0")>0 ) {
            jvmOptionStr = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
            if ( isWin)
                jvmOptionStr = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
        } else if ( jvmVersion.compareTo("1.7")>0 ) {
            jvmOptionStr = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
            if ( isWin)
                jvmOptionStr = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
        } else if ( jvmVersion.compareTo("1.6")> 0 ) {
            jvmOptionStr = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
            if ( isWin)
                jvmOptionStr = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
        }
        String javaStr = "java ";
        // When no version branch matched, no JVM options are added and the separator becomes ":"
        // on every OS.
        if ( jvmOptionStr != null ) {
            javaStr += jvmOptionStr+" ";
        } else
            classpathOption = ":";

        String fileSeparator = "";
        boolean existsClient = true;
        // On Windows, -client is only passed when the jre/bin/client directory exists.
        if ( new File(EgInstallInfo.getInstallDir() +"/jre/bin/client").exists() != true)
            existsClient = false;

        // All branches use the same six jars and main class; they differ only in whether -client
        // is passed, and AIX never gets it.
        if ( osName.indexOf("aix") >= 0 ) {
            command += "/jre/bin/" +javaStr+ "-cp "+EgInstallInfo.getInstallDir()+"/lib/vim.jar"+ classpathOption +EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar"+ classpathOption
                            + EgInstallInfo.getInstallDir()+"/lib/jaxrpc.jar"+ classpathOption +EgInstallInfo.getInstallDir() + "/lib/wsdl4j-a.jar" + classpathOption
                            + EgInstallInfo.getInstallDir() + "/lib/saaj.jar" + classpathOption + EgInstallInfo.getInstallDir()
                            + "/lib/axis-a.jar unnamed.EsxDiskUsageRealTest "+ arguments;
        } else if ( isJava_150_plus ) {
            if ( isWin == false || existsClient ) {
                 command += "/jre/bin/" +javaStr+"-client -cp "+EgInstallInfo.getInstallDir()+"/lib/vim.jar"+ classpathOption +EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar"+ classpathOption
                            + EgInstallInfo.getInstallDir()+"/lib/jaxrpc.jar"+ classpathOption +EgInstallInfo.getInstallDir() + "/lib/wsdl4j-a.jar" + classpathOption
                            + EgInstallInfo.getInstallDir() + "/lib/saaj.jar" + classpathOption + EgInstallInfo.getInstallDir()
                            + "/lib/axis-a.jar unnamed.EsxDiskUsageRealTest "+ arguments;
               } else  {
                   command += "/jre/bin/" +javaStr+ "-cp "+EgInstallInfo.getInstallDir()+"/lib/vim.jar"+ classpathOption +EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar"+ classpathOption
                             + EgInstallInfo.getInstallDir()+"/lib/jaxrpc.jar"+ classpathOption +EgInstallInfo.getInstallDir() + "/lib/wsdl4j-a.jar" + classpathOption
                            + EgInstallInfo.getInstallDir() + "/lib/saaj.jar" + classpathOption + EgInstallInfo.getInstallDir()
                            + "/lib/axis-a.jar unnamed.EsxDiskUsageRealTest "+ arguments;
            }
        } else {
            command += "/jre/bin/" +javaStr+ "-cp "+EgInstallInfo.getInstallDir()+"/lib/vim.jar"+ classpathOption +EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar"+ classpathOption
                             + EgInstallInfo.getInstallDir()+"/lib/jaxrpc.jar"+ classpathOption +EgInstallInfo.getInstallDir() + "/lib/wsdl4j-a.jar" + classpathOption
                             + EgInstallInfo.getInstallDir() + "/lib/saaj.jar" + classpathOption + EgInstallInfo.getInstallDir()
                             + "/lib/axis-a.jar unnamed.EsxDiskUsageRealTest "+ arguments;
       }

        // executeCommand returns null on failure, which leaves the previous htStorageVmDetails in
        // place.
        ArrayList txtOutput = executeCommand(command);

        if (txtOutput != null) {
            Hashtable htTmp = new Hashtable();
            // Replaced on each successful run so that datastores which are gone do not remain.
            htStorageVmDetails = new Hashtable();
            int sz = txtOutput.size();
            for (int i=0 ; i<sz; i++) {
                String line = (String)txtOutput.get(i);
                if (line.startsWith("Result:")) {
                        line =replace(line, "Result:", "");
                        // StringTokenizer splits on each '~' and '#' character separately, so
                        // empty fields collapse; "ds1~#~500~#~200~#~300~#~60" gives ds1, 500, 200,
                        // 300, 60, with block size -5.
                        StringTokenizer stk = new StringTokenizer(line, "~#~");
                        int cnt = stk.countTokens();
                        // Lines with fewer than five fields are skipped; a non-numeric field
                        // throws NumberFormatException out of runExec.
                        if(cnt >= 5){
                          String  dataStorName = stk.nextToken();
                            double totalSpace = Double.parseDouble(stk.nextToken().trim());
                            double freeSpace = Double.parseDouble(stk.nextToken().trim());
                            double usedSpace = Double.parseDouble(stk.nextToken().trim());
                            double fullnessPercentage = Double.parseDouble(stk.nextToken().trim());
                            double blockSizeField = -5;
                            if(cnt >= 6)
                               blockSizeField = Double.parseDouble(stk.nextToken().trim());
                            ArrayList value1 = new ArrayList(measureCount);
                            value1.add(new Double(totalSpace));
                            value1.add(new Double(freeSpace));
                            value1.add(new Double(usedSpace));
                            value1.add(new Double(fullnessPercentage));
                            // The block size is added only when measureCount is above 4, so the
                            // list always has measureCount values.
                            if( measureCount > 4)
                                value1.add(new Double(blockSizeField));
                            // A repeated datastore name replaces the earlier values.
                            htTmp.put(dataStorName, value1);
                        }
                 } else if (line.startsWith("DataStoreVmNames:")) {
                        line =replace(line, "DataStoreVmNames:", "");
                        // "ds1~#~vm1~#~vm2" maps ds1 to [vm1, vm2]; the first field is the
                        // datastore name.
                        StringTokenizer stk = new StringTokenizer(line, "~#~");
                        int cnt = stk.countTokens();
                        if(cnt > 0){
                          String  dataStorName = "";
                          Vector vmnamesList = new Vector();
                           for(int k = 0 ; k< cnt ; k++){
                              if(k == 0)
                                dataStorName = stk.nextToken();
                               else
                                vmnamesList.add(stk.nextToken());
                          }
                           htStorageVmDetails.put(dataStorName, vmnamesList);
                        }
                 }

            }
           // Measures are added only after all lines are parsed, one per datastore, in the
           // Hashtable's key order.
           if (htTmp != null && htTmp.size() > 0 ) {
               Enumeration tmpen = htTmp.keys();
               String vmName = null;
               while ( tmpen.hasMoreElements() ) {
                   vmName = (String)tmpen.nextElement();
                   this.addNewMeasure(vmName, (ArrayList)htTmp.get(vmName));
            }
        }
      }
    }
    /**
     * Needs at least two elements from getExecOutputLines and returns the first one (the output
     * lines); otherwise null.
     */
    private ArrayList executeCommand(String commandStr) {
		EgUtilities egUtilities = EgUtilities.createInstance();
		ArrayList al = egUtilities.getExecOutputLines(commandStr);
		ArrayList result = new ArrayList();

		if ((al == null) || (al.size() < 2)) {
			System.out.println(commandStr+"command failed to execute");
			return null;
		} 
		result = (ArrayList) al.get(0);
		if ((result == null) || (result.size() <= 0)) {
			System.out.println("The command "+" "+commandStr+" "+"is not in expected format" );
			return null;
		}
		return result;
	}

    public void runAPI(Hashtable htCmdInfo){
    	// The in-process path passes straight to the inherited implementation.
    	realComputeMeasures(htCmdInfo);
	}

     /**
      * Replaces each occurrence of key from left to right without rescanning inserted text, e.g.
      * replace("Result:a", "Result:", "") gives "a".
      */
     protected String replace(final String source, final String key, final String value) {
        final StringBuffer result = new StringBuffer();
        String tmpSource = source;
        while( tmpSource.indexOf(key) > -1 ) {
            result.append( tmpSource.substring(0, tmpSource.indexOf(key)) + value );
            tmpSource = tmpSource.substring( tmpSource.indexOf(key)+key.length(), tmpSource.length() );
        }
        if ( tmpSource.length() > 0 )
            result.append( tmpSource );
        return result.toString();
    }
}
