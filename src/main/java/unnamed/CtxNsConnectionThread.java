/*
 * Runs one NITRO login on its own thread and hands the session to the object that asked for it.
 * The constructor starts the thread; run logs in with certificate and host name checks on, times
 * the login, calls the callback for the caller's type (metrics on success, a clear or default
 * method on failure), logs out and sets done. CtxNsConnectTest polls done to tell completion from
 * a timeout.
 */
package unnamed;

import com.citrix.netscaler.nitro.service.nitro_service;

public class CtxNsConnectionThread extends Thread {

	public nitro_service ns_session = null;
	/**
	 * Set only at the end of a normal run; an exception escaping the outer block leaves it false,
	 * which the caller treats like an unfinished login.
	 */
	public boolean done = false;
	private boolean isLoginDone = false;
	private String targetHost = null;
	private String protocol = null;
	private String netscalerUsername = null;
	private String netscalerPassword = null;
	private Object baseReference = null;
	
	public CtxNsConnectionThread(String targetHost, String protocol, String netscalerUsername, String netscalerPassword, Object baseReference) {
		this.targetHost = targetHost;
		this.protocol = protocol;
		this.netscalerUsername = netscalerUsername;
		this.netscalerPassword = netscalerPassword;
		this.baseReference = baseReference;
		// The thread starts as soon as it is constructed, so callers must not call start again,
		// which Thread would reject.
		start();
	}//end of the constructor.
	
	public void run() {
		
		double loginResponseTime = -5.0;
		try {
			try{
				ns_session = new nitro_service(targetHost, protocol);
				ns_session.set_certvalidation(new Boolean(true));
				ns_session.set_hostnameverification(new Boolean(true));
				if(ns_session != null) {
					long startTime = System.currentTimeMillis();
					ns_session.login(netscalerUsername, netscalerPassword);
					// Login time in seconds, e.g. 1,250 ms becomes 1.25; it stays -5.0 if login
					// throws.
					loginResponseTime = (System.currentTimeMillis() - startTime)/1000.0;
					isLoginDone = true;
				}
			} catch(Exception e){
				try{
					if(ns_session != null)
						ns_session.logout();
				} catch(Exception e1){}
				EgInstallInfo.getStackTraceAsString(e);
				System.out.println("[CtxNsConnectionThread] Exception occured while establish connection to Citrix NetScaler " + e);
				e.printStackTrace();
			}
			
			if(!isLoginDone){
				try{
					if(ns_session != null)
						ns_session.logout();
				} catch(Exception e1){}
			}
			
			// Only the first matching type is served; CtxNsSystemLogTest gets no call on failure,
			// and any other type gets no callback at all.
			if(baseReference instanceof CtxNsTestBase){
				CtxNsTestBase baseMetric = (CtxNsTestBase)baseReference;
				if(isLoginDone){
					baseMetric.setPerformanceMetrics(ns_session);
				} else {
					baseMetric.clearMetrics();
				}
			} else if(baseReference instanceof CtxNsLBTestBase){
				CtxNsLBTestBase baseMetric = (CtxNsLBTestBase)baseReference;
				if(isLoginDone){
					baseMetric.setPerformanceMetrics(ns_session);
				} else {
					baseMetric.clearMetrics();
				}
			} else if (baseReference instanceof CtxNsSSLTestBase){
				CtxNsSSLTestBase baseMetric = (CtxNsSSLTestBase)baseReference;
				if(isLoginDone){
					baseMetric.setPerformanceMetrics(ns_session);
				} else {
					baseMetric.clearMetrics();
				}
			} else if (baseReference instanceof CtxNsConfigTestBase){
				CtxNsConfigTestBase baseMetric = (CtxNsConfigTestBase)baseReference;
				if(isLoginDone){
					baseMetric.setConfigurationMetrics(ns_session);
				} else {
					baseMetric.clearMetrics();
				}
			} else if(baseReference instanceof CtxNsConnectTest) {
				CtxNsConnectTest connTest = (CtxNsConnectTest)baseReference;
				if(isLoginDone){
					connTest.setConnectionStatus(ns_session, loginResponseTime);
				} else {
					connTest.setDefaultValue();
				}
			} else if (baseReference instanceof CtxNsSystemLogTest){
				CtxNsSystemLogTest systemLogTest = (CtxNsSystemLogTest)baseReference;
				if(isLoginDone){
					systemLogTest.getSystemLog(ns_session);
				}
			}
			
			// After a successful login the session is logged out here once the callback returns,
			// whichever type handled it.
			if(isLoginDone){
				try {
					if(ns_session != null) {
						ns_session.logout();
					}
				} catch(Exception e){	}
			}
			
			done = true;
		
		} catch(Exception e) {
			try{
				if(ns_session != null) {
					ns_session.logout();
				}
			} catch(Exception e1){	}
			
			EgInstallInfo.getStackTraceAsString(e);
			System.out.println("[CtxNsConnectionThread] Exception occured while collect the performance metrics of Citrix NetScaler " + e);
			e.printStackTrace();
		}
		
	}//end of the run()function
	
}//end of the class
