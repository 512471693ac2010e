/*
 * Checks whether the configured ESX or vCenter web service accepts a login, and how long the check
 * takes; each run reports two values. computeMeasures calls isConnectedToEsx. That method builds
 * the /sdk/vimService URL and logs in through a Vm25Connection. When isConnectedThroughVC is set,
 * it also finds this test's target host in the vCenter inventory and reads its
 * runtime.connectionState. If the login fails, isIPReachable (ping) and isSpecificPortReachable
 * (TCP socket) narrow down the cause, and the result goes into validationErrorMessage.
 * isConnectedToEsx writes respTime and computeMeasures reads it right afterwards, so the two calls
 * must run in that order.
 */
package unnamed;

import com.eg.IPV6Helper;
import com.egurkha.util.EgUtilities;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;

import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class EsxConnectionTest extends VmEsx3iBase {

	/**
	 * Two values per run, added in the same order by computeMeasures: availability first, then
	 * response time.
	 */
	int measureCount = 2;
	
	/**
	 * Response time in seconds of the latest attempt; -5 is the value this class uses when there
	 * is no data.
	 */
	private double respTime = -5;

    /**
     * Turns millisecond differences into seconds, e.g. 1250 ms / 1000 = 1.25.
     */
    public final double SECS = 1000;

    /**
     * Explains the latest failure; freeTest and computeMeasures reset it to "", and
     * isConnectedToEsx fills it.
     */
    public String validationErrorMessage = null;

    /**
     * Connection of the attempt in progress; every return path of isConnectedToEsx sets it back to
     * null.
     */
    Vm25Connection vc;


    public EsxConnectionTest (String[] args ) {
		super(args);
		setMeasureCount(measureCount);
	}
	
	public void freeTest() {
        validationErrorMessage = "";
	}
	
	/*
	  * Refreshes the data associated with this test instance.
	  */
	public void computeMeasures(Hashtable htCmdInfo)
	{
        // Clears the previous run's message so a success does not carry an old reason forward.
        validationErrorMessage = "";
		boolean isConnection = isConnectedToEsx();
		
	
	 ArrayList values = new ArrayList();
	 
	 // A failure reports 0 and -5; a success reports 100 and the respTime just measured by
	 // isConnectedToEsx.
	 if(!isConnection){
		 values.add(new Double(0));
		 values.add(new Double(-5));
	 }else{
		 values.add(new Double(100));
		 values.add(new Double(respTime));
	 }
	 addNewMeasure(values);
	}
	
	 /**
     * returns true if the connection to server is successful else returns false
     * @return boolean
     */
    public boolean isConnectedToEsx() {

		// Declared outside the try so the catch block can print the URL that failed.
		String serverUrlStr= "";
        try {
        	String esxHostIP = esx.getEsxHostIp();
        	String vcHostIP = esx.getVirtualCenterHostIp();
        	String webPort = esx.getWebPort();
        	
        	boolean isConnectedThrough_VC = isConnectedThroughVC;
        	
        	// A blank port becomes "default", which leaves the port out of the URL so the scheme's
        	// own port is used.
        	if(webPort == null || webPort.length() == 0){
        		
        		webPort = "default";
        	}
        	
             String usedHostIP = esxHostIP;
            	if(vcHostIP != null && vcHostIP.length() > 0){
            		usedHostIP = vcHostIP;        		
            	}
            	if(esx.isSsl()){
            		
	            	if(webPort.equalsIgnoreCase("default")){
	            		serverUrlStr = "https://"+usedHostIP+"/sdk/vimService";
	            	}
	            	else{
	            		serverUrlStr = "https://"+usedHostIP+":"+webPort+"/sdk/vimService";
	            	}
        		}
            	else{
            		
	            	if(webPort.equalsIgnoreCase("default")){
	            		serverUrlStr = "http://"+usedHostIP+"/sdk/vimService";
	            	}
	            	else{
	            		serverUrlStr = "http://"+usedHostIP+":"+webPort+"/sdk/vimService";
	            	}
        		} 
            URL serverUrl = new URL(serverUrlStr);
            // The clock starts before login and stops at the end, so in vCenter mode the time also
            // covers the host lookup and the state read.
            long startTime = System.currentTimeMillis();
            vc = new Vm25Connection();
            boolean isConnected = vc.getEsxConnection(serverUrl, esx.getRootUser(), esx.getRootPassword());

            // Causes are tried in order: no ping reply, then a closed port, else the connection's
            // own validateMsg; the two helpers pick their own host from isConnectedThroughVC.
            if (!isConnected ) {
            if ( ! isIPReachable() ){
                if ( isConnectedThrough_VC) {
                    validationErrorMessage = "vCenter  IP/Name " +usedHostIP +" is invalid or vCenter  IP/Name is unreachable";
                }
                else
                    validationErrorMessage = "vSphere  IP/Name " +usedHostIP +" is invalid or vSphere  IP/Name is unreachable";
            } else if ( !isSpecificPortReachable(webPort )) {
                if ( isConnectedThrough_VC )
                    validationErrorMessage = "vCenter Webport " +webPort +" is incorrect";
                else
                    validationErrorMessage = "vSphere Webport "+webPort +" is incorrect";
            } else { 
                 validationErrorMessage = vc.validateMsg;
                 if ( isConnectedThrough_VC)
                     validationErrorMessage = "vCenter connectivity is failed because " +validationErrorMessage;
                 else
                     validationErrorMessage = "vSphere connectivity is failed because " +validationErrorMessage;
            	
            }
            }
        
         // Through vCenter a login alone is not enough; the target host must be found in the
         // inventory and be in the connected state.
         if ( isConnectedThrough_VC && isConnected ) {
             Object serverContentObj  = null;
             VCHelper vcHelper = new VCHelper(vc);

             if ( vcHelper == null || vcHelper.getServiceContent() == null )  {
            } else {
                  // The SearchIndex reference is the root that the findByIp and findByDnsName
                  // lookups below search from.
                  ManagedObjectReference rootMor = vcHelper.getServiceContent().getSearchIndex();

                ManagedObjectReference hostMOR = null;
                if ( rootMor != null ) {
               try {
                
               if(vcHelper != null && vcHelper.getService()!= null){
	        		String eGurkhaHostName = this.targetHost;
	        		boolean isIPAddress = isIpAddress(eGurkhaHostName);
	        		boolean isIPv6Address = false;
	        		boolean isEGurkhaHostNameValid =  false;
	        		
	        		String IPv6Name = null;
	        		String hostNameForEgId = null;
	        		String ipaddressForEgId = null;

	        		// A target that isIpAddress rejects is tested as an IPv6 literal and turned
	        		// into a host name; any other non-IP value is taken as a host name as it
	        		// stands.
	        		if(!isIPAddress){
	        			isIPv6Address = IPV6Helper.validateIPV6(eGurkhaHostName);
	        			if(isIPv6Address){
	        				IPv6Name = IPV6Helper.getHostnameForIPV6(eGurkhaHostName);
	        				if(IPv6Name == null)
	        					System.out.println(" EsxConnectionTest cant able to find Hostname for " +eGurkhaHostName+"\tso getvSphereHostMoRef method returns  null");
	        			}else{
	        				try{
	        					
	        					isEGurkhaHostNameValid = true;
	        				}catch(Exception exe){
	        					System.out.println(" EsxConnectionTest exception in getvSphereHostMoRef ");
	        					exe.printStackTrace();
	        				}
	        			}
	        		}

	        		// If the IPv6 name lookup returned null, hostNameForEgId stays null, no lookup
	        		// runs and hostMOR stays null.
	        		if(isIPv6Address){
	        			hostNameForEgId = IPv6Name;
	        		}else if(isEGurkhaHostNameValid){
	        			isIPAddress = isIpAddress(eGurkhaHostName);
	        			if(!isIPAddress)
	        				hostNameForEgId = eGurkhaHostName;
	        		}

	        		if(isIPAddress){
	        			try{
	        				// Lookup exceptions are swallowed; hostMOR stays null and the "not
	        				// managed" message below is used.
	        				hostMOR = vcHelper.getService().findByIp(rootMor, null,eGurkhaHostName, false);
						}catch(Exception exx){

						}
	        		}else if(hostNameForEgId != null){
	        			// The trailing dot is dropped and the name is lower-cased, e.g.
	        			// "Host1.Example." becomes "host1.example".
	        			if(hostNameForEgId.endsWith("."))
	        				hostNameForEgId = hostNameForEgId.substring(0, hostNameForEgId.length()-1);

	        			if(vcHelper != null && vcHelper.getService()!= null){
		        			try{
		        				hostMOR = vcHelper.getService().findByDnsName(rootMor, null, hostNameForEgId.toLowerCase(), false);
							}catch(Exception exx){

							}
	        			}
	        			// When the DNS-name lookup finds nothing, the name is resolved to an
	        			// address and searched again by IP.
	        			if(hostMOR == null){
	        				ipaddressForEgId = IPV6Helper.getValidIPForHostName(hostNameForEgId);
	        				if(ipaddressForEgId != null && ipaddressForEgId.length( )> 0){
	        					if(vcHelper != null && vcHelper.getService()!= null){
		        					try{
			        					hostMOR = vcHelper.getService().findByIp(rootMor, null,ipaddressForEgId, false);
									}catch(Exception exx){
									}
	        					}
	        				}
	        			}
	        		}
               }
                  
                } catch (Exception z) {
	               z.printStackTrace();
                }
              }
          	// A host that was not found counts as a failure, and the vCenter session is closed.
          	if ( hostMOR == null ) {
          	    validationErrorMessage = "This host " +this.targetHost  + " is not managed in this configured vCenter " +vcHostIP;
          	    isConnected = false;
          	    vc.disconnectEsx();
          	}  else {
			  	   // Only runtime.connectionState of the found HostSystem is fetched.
			  	   String objectType =  "HostSystem";
                    String[] selectedProperties = new String[1];
                    selectedProperties[0] = "runtime.connectionState";
                    ManagedObjectReference[] mors = new ManagedObjectReference[1];
                    mors[0] = hostMOR;
                    
                    ObjectContent[] objectContent = null;
                    if ( vcHelper != null ) {
                        objectContent = vcHelper.getObjectContentForSpecifiedMorefs(objectType, mors, selectedProperties);
                    }

                    String connectionState = null;
                    if ( objectContent != null && objectContent.length > 0 ) {
                        List dynamicPropertyList = null;

                        for (int ii=0; ii< objectContent.length; ii++) {
                            dynamicPropertyList = objectContent[ii].getPropSet();
                            if ( dynamicPropertyList != null ) {
                                int cnt1 = dynamicPropertyList.size();
                                for (int i=0; i< cnt1; i++ ) {
                                    String propertyName = ((DynamicProperty) dynamicPropertyList.get(i)).getName();
                                    // Names are matched trimmed and ignoring case; if several
                                    // entries match, the last non-null value wins.
                                    if ( propertyName != null && propertyName.trim().equalsIgnoreCase(selectedProperties[0]) ) {
                                        HostSystemConnectionState valObj = (HostSystemConnectionState)((DynamicProperty)dynamicPropertyList.get(i)).getVal();
                                       if ( valObj != null ) {
                                           // The enum's string form is compared with "connected"
                                           // below.
                                           connectionState = ("" + valObj ).trim();
                                       }

                                    }

                                }
                            }
                        }
                    }
                    if ( connectionState != null && connectionState.equalsIgnoreCase("connected")) {
                        isConnected = true;
                    } else {
                        isConnected = false;
                        vc.disconnectEsx();
                        // When the property was missing, connectionState is null and the message
                        // reads "in null state".
                        validationErrorMessage = "Host " +this.targetHost  + " is in " +connectionState+" state in vCenter " +vcHostIP;
                    }
                }
            }
        }

            // An exception skips this step, so respTime keeps its previous value; computeMeasures
            // still reports -5 because the result is false.
            long endTime = System.currentTimeMillis();
            respTime = (endTime-startTime)/SECS;
            if ( !isConnected ) {
                vc = null;
                vcHelper = null;
                return false;
            } else {
                // Even a successful probe is closed at once; no session is kept between runs.
                vc.disconnectEsx();
                vc = null;
                vcHelper = null;
                return true;
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL from a bad host or port, counts as a failed
            // connection.
            System.out.println("Error in establishing connection to server [" +serverUrlStr +"]");
            e.printStackTrace();
            if (vc != null)
                vc.disconnectEsx();
            vc = null;
            vcHelper = null;
            return false;
        }

    }
    /**
     * Pings the vCenter address (when isConnectedThroughVC) or the ESX address with the bundled
     * nfping on Windows, or fping or fping6 on the listed Unix systems, and scans the output.
     */
    public boolean isIPReachable() {
        try {

            EgUtilities eg_util =  EgUtilities.createInstance();
            ArrayList arr = null;
            boolean retv = false;
            String pingCmd = "";
            String opsys = eg_util.getOSName().toLowerCase();
           	String esxHostIP = esx.getEsxHostIp();
        	String vcHostIP = esx.getVirtualCenterHostIp();

        	boolean isConnectedThrough_VC = isConnectedThroughVC;
            String usedHostIP = "";
           if(isConnectedThrough_VC)
	           usedHostIP = vcHostIP;
           else
        	   usedHostIP = esxHostIP;
            
            // Any OS name that starts with or contains "win", or starts with "microsoft", counts
            // as Windows.
            if (opsys != null && (opsys.startsWith("win") || opsys.startsWith("microsoft") || opsys.indexOf("win")>0)  )  {    // Microsoft Windows
                pingCmd = "cmd.exe /c  "+  EgInstallInfo.getInstallDir()+"/bin/nfping "+usedHostIP;
            }
            else if (opsys != null && (( opsys.indexOf("linux") > -1 || opsys.indexOf("sunos") > -1) || opsys.indexOf("hpux") > -1 || opsys.indexOf("aix")>-1 || opsys.indexOf("osf1")>-1 )) {
			  if(IPV6Helper.validateIPV6(usedHostIP)){
				pingCmd = EgInstallInfo.getInstallDir()+"/bin/fping6 "+usedHostIP;
			  }else {
				pingCmd = EgInstallInfo.getInstallDir()+"/bin/fping "+usedHostIP;
			  }
            }
            arr = eg_util.getExecOutputLines(pingCmd);
            // Element 0 of the exec result holds the output lines; a missing or empty result means
            // unreachable.
            if ( arr == null || arr.isEmpty() ) return retv;
            ArrayList   list1 = (ArrayList)arr.get(0);
            if ( list1 == null || list1.isEmpty()) return retv;
            int sz1 = list1.size();
            String line1 = "";
            for (int i=0; i < sz1; i++ ) {
                line1 = (String)list1.get(i);
                line1 = line1.toLowerCase();
                if ( line1 == null || line1.length() <= 0 ) continue;
                // A line such as "host1 is alive" or "Reply from ..." counts as a reply; "alive"
                // at position 0 does not match, because indexOf must be above 0.
                if ( line1.indexOf("alive") > 0 || line1.startsWith("reply")) {
                    return  true;
                }
            }
            return retv;
        } catch ( Exception e ) {
            return false;
        }
    }
    /**
     * Opens and closes a TCP socket. The port comes from esx.getWebPort(): the parsed number, or
     * 443 when it is null, "none" or not numeric (e.g. "default").
     */
    public boolean isSpecificPortReachable(String wport) {
       	String esxHostIP = esx.getEsxHostIp();
    	String vcHostIP = esx.getVirtualCenterHostIp();
    	boolean isConnectedThrough_VC = isConnectedThroughVC;
    	String wp = esx.getWebPort();
    	int port = 443;
    	if(wp != null && !wp.equalsIgnoreCase("none"))
    	{
    		try{
    			port = Integer.parseInt(wp);
    		}catch(Exception exx){}
    	}
        String usedHostIP = "";
       if(isConnectedThrough_VC)
           usedHostIP = vcHostIP;
       else
    	   usedHostIP = esxHostIP;
       Socket skt = null;
        try {
 
            skt = new Socket(usedHostIP,port);
            return true;
        }
        catch(Exception e){
            return false;
        } finally {
            // The socket is only a probe and is closed in every case; errors on close are ignored.
            if (skt != null) try { skt.close(); } catch (Exception ee) { }
        }
    }
    /*
     * Executes the test as a standalone program.
     */
    public static void main(String[] args)
    {
    	// Runs a single measurement with an empty command table.
    	EsxConnectionTest test = new EsxConnectionTest(args);
		Hashtable htCmdInfo = new Hashtable();
		test.computeMeasures(htCmdInfo);
    }
}
