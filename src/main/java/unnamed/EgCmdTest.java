/*
 * Each computeMeasures call checks the scriptFile parameter, builds a command line from the other
 * test arguments, and picks how to launch the script from the agent's OS and the script's
 * extension. It then parses the returned lines into measures. On Windows it first re-grants read
 * and execute rights through icacls when this instance has not done so yet or the script's
 * modification time has changed. Tokens are split by separators from eg_tests.ini. A line with one
 * more token than measureCount is keyed by its first token; otherwise it forms a single unkeyed
 * row. The scriptType flag routes cscript and PowerShell output to a parse that filters banner
 * lines, and the flag is cleared once that parse starts.
 */
package unnamed;

import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Runs a script from the agent's bin/ic directory and reads
 * the measures from the lines the script prints to standard out.
 */
public class EgCmdTest extends EgSmartTest
{
    /**
     * A name relative to bin/ic; any text after the first comma is removed before use.
     */
    private String scriptFile;
    private EgUtilities egutil = EgUtilities.createInstance();

    /**
     * The raw arguments as name/value pairs, e.g. {"-host","h1","-limit","5"}; non-standard pairs
     * are forwarded to the script.
     */
    String[] realArgs = null;
    /**
     * Set only when a .vbs or .ps1 script runs; it selects the parse that drops banner lines and
     * splits on VbPsScriptSeparator.
     */
    boolean scriptType = false;
    
    /**
     * Together with lastScriptModifiedTime, this limits icacls to the first Windows run and to
     * runs after the script file's timestamp changes.
     */
    private boolean isIcaclsDone = false;
    private long lastScriptModifiedTime = 0;

    public EgCmdTest(String[] args)
    {
    	super( args );
        realArgs = args;
    }

    public void computeMeasures( Hashtable host_ht )
    {
        if( !loadMethods() )
        	return;
		
		IniFile iniFileReader = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		// An empty separator value makes the parsers below split on whitespace.
		String otherScriptSeparator = iniFileReader.getValue("AGENT_SETTINGS", "OtherScriptSeparator");
		String vbPSScriptSeparator = iniFileReader.getValue("AGENT_SETTINGS", "VbPsScriptSeparator");
		
        ArrayList measureListRead = null;
        
        if( !host_ht.containsKey("scriptFile") )
        {
            setErrorMessage( "Script File not defined" );
            return;
        }
        if( !getOs( host_ht ) )
        	return;

        scriptFile = (String) host_ht.get("scriptFile");
        // For example, "disk.sh,extra" becomes "disk.sh".
        int index = scriptFile.indexOf(",");
        if(index>=0)
        	scriptFile = scriptFile.substring(0, index);

        // Runs before any command is built, so a name that resolves outside bin/ic never reaches a
        // command line.
        if( !isScriptInIcDir(scriptFile) )
        {
            setErrorMessage( "Script File " + scriptFile + " not found in bin/ic" );
            return;
        }
		
		String command = "";
		
		// pass every test argument except the standard ones on to the script
        if (realArgs != null && realArgs.length > 0)
        {
            // Steps through name/value pairs. A recognised standard name skips its value, and
            // every other name is forwarded as "-name value ". For example,
            // {"-host","h1","-limit","5"} gives "-limit 5 ".
            for(int j=0; j<realArgs.length; j++)
            {
                String temp1 = (String)realArgs[j];
                
                // The leading dash is stripped so "-Port" and "port" match alike; it is added back
                // when the name is forwarded.
                if(temp1.startsWith("-"))
                    temp1 = temp1.substring(1);
                
                if(temp1.equalsIgnoreCase("host") || temp1.equalsIgnoreCase("port") || 
                   temp1.equalsIgnoreCase("mcount") || temp1.equalsIgnoreCase("os") || 
                   temp1.equalsIgnoreCase("egMeasHost") || temp1.equalsIgnoreCase("scriptFile") || 
                   temp1.equalsIgnoreCase("egMeasPeriod") || temp1.equalsIgnoreCase("trgtHost") ||
                   temp1.equalsIgnoreCase("rptName"))
                {
                    j++;
                    continue;
                }
                
                String temp2 = (String)realArgs[j+1];
                
                // A null value stops forwarding, so later pairs are left out.
                if(temp2==null)
                    break;
                
                command += "-" + temp1 + " " + temp2 + " ";
                j++;
            }
        }
		
		ArrayList output = null;
		String result = "", key = null;
		int isWindows = 0;
		
		String localOSName = java.lang.System.getProperties().getProperty("os.name");
		System.out.println("[EgCmdTest] localOSName " + localOSName);
		// Any os.name containing "win" in any case counts as Windows.
		if(localOSName!=null && localOSName.toLowerCase().indexOf("win") >= 0)
			isWindows = 1;

		if(isWindows == 0)
		{
			System.out.println("[EgCmdTest] Agent running on Unix OS and scriptFile is : "+scriptFile);
			
			// Windows-only script types are skipped on Unix without setting an error message, so
			// the run produces no measures.
			if(scriptFile.endsWith(".vbs") || scriptFile.endsWith(".ps1") || scriptFile.endsWith(".bat"))
			{
				System.out.println("[EgCmdTest] Script file releated to Windows OS. So return!");
				return;
			}
			
			// On Unix the script is launched directly by its path, so it has to be executable by
			// itself.
			command = EgInstallInfo.getInstallDir() + "/bin/ic/"+scriptFile + " " + command;
			output = egutil.getExecOutputLines(command);
			System.out.println("Executing CmdTest: "+command	);
			System.out.println("CmdTest Unix output : "+output);
		}
		else if(isWindows == 1)
		{
			System.out.println("[EgCmdTest] Agent running on Windows OS and scriptFile is : "+scriptFile);
			
			// Unix shell scripts are likewise skipped on Windows without an error message.
			if(scriptFile.endsWith(".sh") || scriptFile.endsWith(".csh") || scriptFile.endsWith(".ksh") || scriptFile.endsWith(".bash"))
			{
				System.out.println("[EgCmdTest] Script file releated to Unix OS. So return!");
				return;
			}
			
			boolean executeIcaclsFlag = false;
			try
			{
				long dateDiff = 0;
				File scriptFileObj = new File(EgInstallInfo.getInstallDir() + "/bin/ic/" + scriptFile);
				if(scriptFileObj != null && scriptFileObj.exists())
				{
					long fileTime = scriptFileObj.lastModified();
					// The new timestamp is stored before icacls runs. executeIcacls catches its
					// own errors, so isIcaclsDone becomes true even if icacls fails, and it runs
					// again only after the file changes.
					if(!isIcaclsDone || lastScriptModifiedTime != fileTime)
					{
						executeIcaclsFlag = true;
						lastScriptModifiedTime = fileTime;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			System.out.println("[EgCmdTest] Execute icacls " + executeIcaclsFlag + " for " + scriptFile + " at " + new Date());
			
			if(executeIcaclsFlag)
			{
				executeIcacls(scriptFile);
				
				isIcaclsDone = true;
			}
			
			if(scriptFile.endsWith(".vbs"))
			{
				command = "cscript.exe "+ EgInstallInfo.getInstallDir() +"/bin/ic/"+scriptFile + " " + command;
				System.out.println("Executing CmdTest: "+command);
				scriptType = true;
				output = egutil.getExecOutputLines(command);
				System.out.println("CmdTest vbs output : "+output);
			}
			else if(scriptFile.endsWith(".ps1"))
			{
				String privilegedMode = null;
				boolean privilegedModeEnabled = false;
				
				String egRunAsCmd = null;
				
				// privileged_mode takes priority; use_egrunas is read only when privileged_mode is
				// absent, not when it is "none".
				privilegedMode = (String) host_ht.get("privileged_mode");
				
				if (privilegedMode == null)
					privilegedMode = (String) host_ht.get("use_egrunas");       // fall back to use_egrunas

				if(privilegedMode != null && !privilegedMode.equalsIgnoreCase("none"))
				{
					// Only "true" or "yes", in any case, turn privileged mode on; every other
					// value runs PowerShell normally.
					if(privilegedMode.equalsIgnoreCase("true") || privilegedMode.equalsIgnoreCase("yes"))
					{
						privilegedModeEnabled = true;
					}
				}

				if(privilegedModeEnabled)
				{
					//privileged_mode is enbaled so need to execute PowerShell Script with the help of eGRunAS.exe
					
					String userName = (String)host_ht.get("username");
					String passWord = (String)host_ht.get("password");
					String domainName = (String)host_ht.get("domain");
					
					if (userName ==null)
					    userName="";
					if (passWord ==null)
					    passWord="";
					if (domainName ==null)
					    domainName="";
					
					userName = userName.trim();
					passWord = passWord.trim();  
					domainName = domainName.trim();
					
					// A blank or "none" user name falls back to the agent's own account even when
					// privileged mode is on.
					if(userName.trim().length()>0 && !userName.equalsIgnoreCase("none"))
					{
						String ExecutionPolicy = "ByPass";
						// Signed-script mode selects the RemoteSigned execution policy instead of
						// ByPass.
						if(EgMainAgent.isPSSignedScriptEnabled==true)
							ExecutionPolicy = "RemoteSigned";
						// The password travels encrypted by EgCrypt.oldencrypt; the masked copy
						// below is the only form written to the log.
						egRunAsCmd = EgInstallInfo.getInstallDir() +"/bin/eGRunAS.exe "+userName+" "+ EgCrypt.oldencrypt(passWord) +" " + domainName + " powershell.exe -InputFormat none -ExecutionPolicy "+ ExecutionPolicy +" -command ";
						// the password is kept out of the log lines
						String maskedRunAsCmd = EgInstallInfo.getInstallDir() +"/bin/eGRunAS.exe "+userName+" ******** " + domainName + " powershell.exe -InputFormat none -ExecutionPolicy "+ ExecutionPolicy +" -command ";
						System.out.println("CmdTest egRunAsCmd : "+maskedRunAsCmd);
						
						command = EgInstallInfo.getInstallDir() + "/bin/ic/" + scriptFile + " " + command;
						System.out.println("CmdTest cmd : "+command);
						// The whole script path and its arguments go inside one pair of double
						// quotes, so PowerShell receives them as a single -command argument.
						String execCmd = egRunAsCmd + "\"" + command + "\"";
						scriptType = true;
						System.out.println("Executing CmdTest execCmd : "+maskedRunAsCmd + "\"" + command + "\"");	
						output = egutil.getExecOutputLinesFromeGRunas(execCmd);
						System.out.println("CmdTest PowerShell output from eGRunAS : "+output);
					}
					else
					{
						//User name is not provided so need to execute using agent's user name
						command = EgInstallInfo.getInstallDir() + "/bin/ic/" + scriptFile + " " + command;
						scriptType = true;
						System.out.println("Executing CmdTest: "+command);
						output = egutil.getExecOutputLinesForPSCommand(command);
						System.out.println("CmdTest PowerShell output : "+output);
					}
				}
				else
				{
					//privileged_mode is disabled. so normal execution using powershell.exe
					command = EgInstallInfo.getInstallDir() + "/bin/ic/" + scriptFile + " " + command;
					scriptType = true;
					System.out.println("Executing CmdTest: "+command);
					output = egutil.getExecOutputLinesForPSCommand(command);
					System.out.println("CmdTest PowerShell output : "+output);
				}
			}
			else
			{
				// Every other extension, including .bat, .cmd and names without an extension, runs
				// through cmd.exe /c.
				command = "cmd.exe /c "+ EgInstallInfo.getInstallDir() +"/bin/ic/"+scriptFile + " " + command;  
				System.out.println("Executing CmdTest: "+command);	
				output = egutil.getExecOutputLines(command);  
				System.out.println("CmdTest output : "+output);
			}
		}
		else
		{
			setErrorMessage("Unexpected Operating System entry");
			return;
		}

		// Fewer than two result elements counts as a failure. Element 0 holds the lines that are
		// parsed, and element 1 is read into lastRow.
		if( output == null || output.size() < 2 )
		{   System.out.println("Failed to run"+command);
			setErrorMessage("Error executing script/batch file " + scriptFile + ". Reason: " + output);
			return;
		}

        try
        {
            ArrayList firstRow = null;
            ArrayList middleRow = null;
            ArrayList lastRow = null;
            ArrayList lastColumn = null;
            ArrayList values = null;
            StringBuilder resultInXML = null;
            int start_index = 0;
            String UtilStr = null;
            try
            {
                firstRow = (ArrayList)output.get(0);
                lastRow = (ArrayList)output.get(1);
            }
            catch(Exception e)
            {
                setErrorMessage( "Error executing script/batch : " + scriptFile + ". Reason: " + e.toString() );
                return;
            }
            
            // Unix and cmd.exe output is parsed here with OtherScriptSeparator.
            if(!scriptType)
            {
				if(firstRow!=null && firstRow.size() > 0)
				{
					String tmpStr = "", tempStr = "";
					
					int tmp1 = firstRow.size();
					for(int j = 0; j <tmp1; j++)
					{
						tmpStr = (String) firstRow.get(j);
						tempStr = tmpStr.trim();
						
						StringTokenizer st;
						// 34 is the code of '"'. A line containing a double quote is split on
						// quote characters instead of the configured separator.
						if (tmpStr.indexOf(34) > -1)
							st = new StringTokenizer(tempStr, "\"");
						else if (otherScriptSeparator.equals(""))
							st = new StringTokenizer(tempStr);
						else
							st = new StringTokenizer(tempStr, otherScriptSeparator);

						// Non-config tests skip lines whose token count is neither measureCount
						// nor measureCount+1. With measureCount 3, "C: 10 20 30" is keyed by "C:",
						// "10 20 30" is unkeyed, and "10 20" is skipped.
						if(!isConfigTest && (st.countTokens()<measureCount || st.countTokens()>measureCount+1))
							continue;

						String key1 = null;
						if(!isConfigTest)
						{
							if(st.countTokens()>measureCount)
								key1 = st.nextToken().trim();
						}
						else if(isDescriptorBased)
						{
							key1 = st.nextToken().trim();
						}
						values = new ArrayList();
						
						// An unkeyed line, or one keyed "NONE", is reported as the test's only row
						// and ends the call, so no later line is read.
						if (key1 == null || key1.equalsIgnoreCase("NONE"))
						{
							while(st.hasMoreTokens())
							{
								try
								{
									if(isConfigTest)
									{
										values.add(st.nextToken().trim());
									}
									else
									{
										// A non-numeric token becomes -1 and sets the error
										// message, and the rest of the line is still parsed.
										values.add(new Double(st.nextToken().trim()));
									}
								}
								catch(Exception e)
								{
									setErrorMessage( "Error parsing measure from script/batch file : " + scriptFile );
									values.add(new Double(-1));
								}
							}
							
							// A null or empty result from processMeasures ends the call without
							// adding the row.
							values = processMeasures(values);
							if(values == null || values.size() == 0)
								return;
							
							addNewMeasure(values);
							
                            return;
						}
						else
						{
							while (st.hasMoreTokens())
							{
								try
								{
									if(!isConfigTest)
									{
										values.add(new Double(st.nextToken().trim()));
									}
									else
									{
										String temp = st.nextToken().trim();
										// Blank tokens are dropped in config tests, so a keyed row
										// can hold fewer values than it had tokens.
										if(temp!=null && temp.trim().length()>0)
										{
											values.add(temp.trim());
										}
									}
								}
								catch (Exception e)
								{
									setErrorMessage("Error parsing measure from script/batch file : " + scriptFile);
									values.add(new Double(-1)); // Add a special value to indicate that there was error processing that value
								}
							}
							
							if(!isConfigTest)
								values	= processMeasures(key1,values);
							
							if(values == null || values.size() == 0)
								return;
								
							addNewMeasure(key1, values);
						}
					}
				}
            }
            else
            {
                values = firstRow;
				
				ArrayList NewFirstRow = new ArrayList();
				
				String output_str="";
				String UtilStr1="";
				int tmp = values.size();
				for(int i=0; i<tmp; i++)
				{
					output_str= (String) values.get(i);
					System.out.println(output_str);
					UtilStr1 = output_str.trim();
				
					if(UtilStr1.startsWith("Microsoft") || UtilStr1.startsWith("Copyright") || UtilStr1.startsWith(" ") || UtilStr1.startsWith("--"))
					{
						continue;
					}
					else
					{
						NewFirstRow.add(UtilStr1);    
					}                      
				}
            
                // Cleared here so that a later run of a non-vbs, non-ps1 script takes the other
                // parse.
                scriptType=false;
                
                if(NewFirstRow != null && NewFirstRow.size() > 0)
                {
                    String tmpStr = "", tempStr = "";
                    int tmp1 = NewFirstRow.size();
                    for(int j = 0; j < tmp1; j++)
                    {
						String tmpStr1 = (String) NewFirstRow.get(j);
						tempStr = tmpStr1.trim();
						
						StringTokenizer st;
						// Unlike the other parse, quote characters get no special handling here.
						if (vbPSScriptSeparator.equals(""))
							st = new StringTokenizer(tempStr);
						else
							st = new StringTokenizer(tempStr, vbPSScriptSeparator);

						if(!isConfigTest && (st.countTokens()<measureCount || st.countTokens()>measureCount+1))
							continue;

                        String key1 = null;
                        if(!isConfigTest)
                        {
                            if(st.countTokens()>measureCount)
                                key1 = st.nextToken().trim();
                        }
                        else if(isDescriptorBased)
                        {
                            key1 = st.nextToken().trim();
                        }
                        values = new ArrayList();
                        if (key1 == null || key1.equalsIgnoreCase("NONE"))
                        {
                            while (st.hasMoreTokens())
                            {
                                try
                                {
									if(isConfigTest)
                                    {
                                        values.add(st.nextToken().trim());
                                    }
                                    else
                                    {
                                        values.add(new Double(st.nextToken().trim()));
                                    }
                                }
                                catch(Exception e)
                                {
                                    setErrorMessage( "Error parsing measure from script/batch file : " + scriptFile );
                                    values.add(new Double(-1));
                                }
                            }
                            values = processMeasures(values);
                            if(values == null || values.size() == 0)
                                return;
                            addNewMeasure(values);
                            return;
                        }
						else
                        {
                            while (st.hasMoreTokens())
                            {
                                try
                                {
                                    if(!isConfigTest)
                                    {
                                        values.add(new Double(st.nextToken().trim()));
                                    }
                                    else
                                    {
                                        String temp = st.nextToken().trim();
                                        if(temp.length()>0)
                                            values.add(temp);
                                    }
                                }
                                catch(Exception e)
                                {
                                    setErrorMessage( "Error parsing measure from script/batch file : " + scriptFile );
                                    values.add(new Double(-1));
                                }
                            }
							
							if(!isConfigTest)
								values = processMeasures(key1,values);
							
                            if(values == null || values.size() == 0)
                                return;
							
                            addNewMeasure(key1, values);
                        }
                    }
                }
            }
        }
        catch( Exception e )
        {
            setErrorMessage( "Error executing script/batch : " + scriptFile + ". Reason: " + e.toString() );
        }

    }
    
    private boolean isScriptInIcDir(String name)
    {
        try
        {
            File base = new File(EgInstallInfo.getInstallDir() + "/bin/ic").getCanonicalFile();
            File file = new File(base, name).getCanonicalFile();
            // Canonical paths resolve ".." and links, so a name such as "../x.sh" that lands
            // outside bin/ic is rejected. The target must be a regular file, and any I/O error
            // counts as not found.
            return file.isFile() && file.toPath().startsWith(base.toPath());
        }
        catch(IOException e)
        {
            return false;
        }
    }

    private void executeIcacls(String scriptFile)
    {
        try
        {
            String scriptFilePath = EgInstallInfo.getInstallDir() +"/bin/ic/"+ scriptFile;
            // Grants read and execute to the two well-known SIDs. The second command uses
            // /grant:r, which replaces existing explicit grants for that SID instead of adding to
            // them. Only the output is logged; the results are not checked.
            String icaclsCmd1 = "icacls "+scriptFilePath+" /grant \"*S-1-5-32-545\":(RX)";
            String icaclsCmd2 = "icacls "+scriptFilePath+" /grant:r \"*S-1-5-11\":(RX)";
            ArrayList o1 = egutil.getExecOutputLines(icaclsCmd1);  
            System.out.println("[EgCmdTest] icaclsCmd1 "+o1+" for "+scriptFile+" at "+new Date());
            ArrayList o2 = egutil.getExecOutputLines(icaclsCmd2);  
            System.out.println("[EgCmdTest] icaclsCmd2 "+o2+" for "+scriptFile+" at "+new Date());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
