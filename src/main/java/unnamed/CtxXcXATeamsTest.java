/*
 * Collects four numbers about Microsoft Teams on a Windows host and adds them as one row through
 * addNewMeasure: whether Teams is installed, whether the media engine is listening, the Teams
 * redirection registry setting, and how many WebRTC session lines carry a non-zero address.
 * computeMeasures first runs a VBScript through cscript and keeps its output lines in the shared
 * outList, which isMSTeamsInstalled and getWebRTCSessions then read, so executeScript has to run
 * before them. getMSTeamsOptimized and isMSMediaEngineEnabled run their own commands instead. A
 * value of -5 stands for unknown throughout.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxXcXATeamsTest extends GenericTest  
{
    /**
     * Receives the trimmed Teams version text found by isMSTeamsInstalled; it is emptied again by
     * freeTest and at the start of every computeMeasures call.
     */
    public ArrayList ddList = new ArrayList();
    
    /**
     * Output lines of the latest script run, written by executeScript and read by
     * isMSTeamsInstalled and getWebRTCSessions; null or empty makes both parsers report nothing
     * found.
     */
    private ArrayList outList = null;
    /**
     * Holds the last registry result that getMSTeamsOptimized found (1 or 2) so that later calls
     * with no readable answer repeat it; until one read succeeds it stays at the unknown marker
     * -5.
     */
    private double defaultTeamsOptimized = -5;
    
    public CtxXcXATeamsTest(String info[])
    {
          super (info) ;
          this.setMeasureCount(this.measureCount);
          isNewDynamicInfoTest = true;
    }
    
    public void freeTest()
    {
        ddList = new ArrayList();
    }
    
    /**
     * Both branches add the four values in the same order (installed, media engine, optimized,
     * sessions) so positions in the row always mean the same thing; an exception anywhere is
     * logged with its stack trace and no row is added for that run.
     */
    public void computeMeasures(Hashtable dynaInfo)
    {
        try
        {
            // Agentless runs add no measure at all.
            if (this.meAgentless == true)
                return;
              
            ddList = new ArrayList();
            
            double teamsInstalled = -5.0;
            double teamsOptimized = -5.0;
            double meEnabled = -5.0;
            double webrtcSessions = -5.0;
            
            
            // Must come before isMSTeamsInstalled and getWebRTCSessions, because both only look at
            // the outList this call fills.
            executeScript();
            
            // first check if MS Teams is installed
            if (isMSTeamsInstalled() == false)
            {
                // report Teams as not installed, the other values stay unknown
                teamsInstalled = 0;
            	// Without Teams the row is 0, -5, -5, -5: the other checks are not even attempted.
            	ArrayList measure = new ArrayList();
            	measure.add(new Double(teamsInstalled));
            	measure.add(new Double(meEnabled));
            	measure.add(new Double(teamsOptimized));
            	measure.add(new Double(webrtcSessions));
            	this.addNewMeasure(measure);
            	return;
            }
            
            // if teams is installed, then check for media engine is enabled or not
            teamsInstalled = 1;
            // A local TCP connection to port 9002 counts as the media engine being enabled (1),
            // otherwise 0.
            if (isMSMediaEngineEnabled() == true)
                meEnabled = 1;
            else
                meEnabled = 0;
            
            // check for MS Teams optimized registry entry
            teamsOptimized = getMSTeamsOptimized();
            
            // get the webrtc sessions info for every active sessions
            ArrayList result = getWebRTCSessions();
            if (result != null && result.size() >= 2)
            {
                webrtcSessions = ((Double)result.get(1)).doubleValue(); 
            }
            
            
            ArrayList measure = new ArrayList();
            measure.add(new Double(teamsInstalled));
            measure.add(new Double(meEnabled));
            measure.add(new Double(teamsOptimized));
            measure.add(new Double(webrtcSessions));
            this.addNewMeasure(measure);
        }
        catch (Exception e)
        {
            String exc = EgInstallInfo.getStackTraceAsString(e) ;
            logToErrorFile("ERROR", this.entity , exc);
        }
        
    }
    
    /**
     * The result of getExecOutputLines is used as a list whose first element is itself the list of
     * output lines, hence the size check of at least two before unwrapping; exceptions are
     * swallowed.
     */
    private void executeScript() // call the script that reports the Teams installation and WebRTC sessions
    {
        try
        {
          String cmdStr = "cscript.exe //Nologo " + EgInstallInfo.getInstallDir() + "/lib/CtxXcXATeams.vbs";
          outList = (ArrayList) EgUtilities.createInstance().getExecOutputLines(cmdStr);
          if (outList == null || outList.size() < 2)
          {
              return;
          }
              
          // Replaces the whole exec result with just its first element, the output lines the
          // parsers expect.
          outList = (ArrayList)outList.get(0);
          if(outList == null || outList.size() == 0)
          {
              return;
          }
        }
        catch(Exception e)
        {}
    }
    
    /**
     * Returns true on the first line starting with "DisplayVersion:" whose remainder is not blank,
     * and adds that trimmed remainder to ddList, e.g. "DisplayVersion: 1.4.0" adds "1.4.0"; lines
     * with an empty value are passed over and the search goes on.
     */
    private boolean isMSTeamsInstalled() // look through the script output for the installed Teams version
    {
        boolean ret = false;
        try
        {
            if (outList == null || outList.size() == 0)
                return ret;
            
            int numLines = outList.size();
            for (int i=0;i<numLines;i++)
            {
                String line = (String)outList.get(i);
                if (line != null && line.startsWith("DisplayVersion:") == true)
                {
                    String temp = line.substring(line.indexOf(":") + 1); // get the remaining part which is after ':'
                    if (temp.trim().length() > 0)
                    {
                        ret = true;
                        ddList.add(temp.trim());
                        return ret;
                    }
                }
            }
        }
        catch(Exception e)
        {}
        return ret;
    }
    
 // get the information from the registry, whether it is optimized or not
    private double getMSTeamsOptimized()
    {
    	double ret = -5.0;
    	
    	try
    	{
    		// get the session ids for the user logged onto the server
            ArrayList sessionIds = getSessionId();
            // With no session ret stays -5 and the fallback at the end returns the remembered
            // value.
            if (sessionIds != null && sessionIds.size() > 0)
            {
                String sessionId = (String)sessionIds.get(0);
                
                EgUtilities eu = EgUtilities.createInstance();
                // now query the MSTeamsRedirSupport key value from the registry
                String cmd1 = EgInstallInfo.getInstallDir() + "/lib/RunCmdInSession.exe 1 " + sessionId;
                String cmd2 = "REG QUERY \"HKCU\\SOFTWARE\\Citrix\\HDXMediaStream\" /v MSTeamsRedirSupport";
                ArrayList data = eu.getExecOutputLines(cmd1 + " " + cmd2);

                if(data == null || data.size() < 2)
                    return defaultTeamsOptimized;
                    
                ArrayList out = (ArrayList)data.get(0);
                if(out == null || out.size() == 0)
                    return defaultTeamsOptimized;
                    
                int len = out.size();
                for(int i=0; i < len; i++)
                {
                    String line = (String)out.get(i);
                    if(line == null || line.trim().length() == 0)
                        continue;
                    
                    String lineCopy = line;
                    // Lower-casing lets the key name and the hex text match whatever case REG
                    // prints.
                    lineCopy = lineCopy.toLowerCase();
                    if (lineCopy.indexOf("msteamsredirsupport") > -1)
                    {
                        if (lineCopy.indexOf("0x1") > -1 )
                            ret = 1;
                        else if (lineCopy.indexOf("0x0") > -1 )
                            ret = 2;
                        
                        // Remembered so that a later call whose query yields nothing reports this
                        // same value.
                        defaultTeamsOptimized = ret;
                    }
                }
            }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	// Any negative result means nothing was found on this call, so the last known value (or
    	// -5) is used.
    	if (ret < 0)
    		ret = defaultTeamsOptimized;
    	
    	return ret;
    	
    }
    
    /**
     * Counts "WebRTCSessions:" lines whose text after the colon has at least two ';'-separated
     * tokens, taken as pid and address; total counts every such line with a non-blank address,
     * active only those whose address is not 0.0.0.0. The result always starts with total then
     * active, also when outList is empty (0, 0).
     */
    private ArrayList getWebRTCSessions()
    {
    	double total = 0;
    	double active = 0;
    	ArrayList ret = new ArrayList();
    	
        try
        {
            if (outList == null || outList.size() == 0)
            {
                ret.add(new Double(total));
                ret.add(new Double(active));
            	return ret;
            }
            
            int index = -1;
            Object obj = null;;
            
            // count the WebRTC session lines and those with a real address
            int numLines = outList.size();
            for (int i=0;i<numLines;i++)
            {
                String line = (String)outList.get(i);
                if (line != null && line.startsWith("WebRTCSessions:") == true)
                {
                    // The labelled block lets a blank address skip counting for this one line
                    // without leaving the for loop.
                    result:
                    {
                        String temp = line.substring(line.indexOf(":") + 1); // get the remaining part which is after ':'
                        StringTokenizer st = new StringTokenizer(temp, ";");
                        if(st.countTokens() >= 2)
                        {
                            String pid = st.nextToken();
                            String ip4Addr = st.nextToken();

                            if (ip4Addr.trim().length() == 0)
                                break result;
                            
                            total++;
                            if(ip4Addr.equalsIgnoreCase("0.0.0.0") == false)
                                active++;
                        }
                    }
                }
            }
        }
        catch(Exception e){}
        
        ret.add(new Double(total));
        ret.add(new Double(active));
        return ret;
    }
    
 // method to get the session ids for the server
    private ArrayList getSessionId()
	{
		// Runs TSClientUserNames.exe for localhost and keeps the first field of each output line
		// split on ';' that has at least three fields and where neither the second nor the third
		// field is "-"; e.g. "2;user1;ica-cgp#1" yields "2". Lines are lower-cased first, so the
		// "-" checks and the ids ignore case.
		ArrayList ret = new ArrayList();
		ArrayList out = new ArrayList();
		
		// Agentless runs get no session ids, which makes getMSTeamsOptimized fall back to its
		// remembered value.
		if(meAgentless == true)
			return ret;
		
		String cmd = EgInstallInfo.getInstallDir() + "/lib/TSClientUserNames.exe localhost"	;
		EgCtxClient ctxService = new EgCtxClient(cmd);
        ctxService.execute(EgConfigInfo.msecPerMin); 
        
        out = ctxService.getLines();
		if(out == null || out.size() == 0)
			return ret;
		
		int len = out.size();
		for(int i=0; i < len; i++)
		{
			String line = (String)out.get(i);
			if(line == null || line.trim().length() == 0)
				continue;
			
			line = line.trim();
			line = line.toLowerCase();
			StringTokenizer st = new StringTokenizer(line, ";");
			if(st.countTokens() < 3) // if there is no session info
			{
				continue;
			}
				
			String id = st.nextToken();
			String user = st.nextToken();
			String session = st.nextToken();
			if(id == null || id.trim().length() == 0 || user.equals("-") || session.equals("-"))
			{
				continue;
			}
			
			// the first token is the session id
			ret.add(id.trim());
		}
    	 
		return ret;
	}

    
        
        private boolean isMSMediaEngineEnabled()
        {
            boolean ret = false;
            try
            {
                EgUtilities eu = EgUtilities.createInstance();
                String cmd = "netstat -an | find \"9002\"";
                ArrayList data = eu.getExecOutputLines(cmd);
                if(data == null || data.size() < 2)
                    return ret;
                    
                ArrayList out = (ArrayList)data.get(0);
                if(out == null || out.size() == 0)
                    return ret;
                    
                int len = out.size();
                for(int i=0; i < len; i++)
                {
                    String line = (String)out.get(i);
                    if(line == null || line.trim().length() == 0)
                        continue;
                    
                    line = line.trim();
                    StringTokenizer st = new StringTokenizer(line);
                    if(st.countTokens() < 4)
                        continue;
                    
                    String protocol = st.nextToken().trim();
                    String forigin = st.nextToken().trim();
                    String forign = st.nextToken().trim();
                    String state = st.nextToken().trim();
                    
                    if (protocol.startsWith("TCP") == true && forign.equalsIgnoreCase("127.0.0.1:9002") == true)
                    {
                        ret = true;
                        return ret;
                    }
                }
            }
            catch(Exception e)
            {
            }
            
            return ret;
        }
}
