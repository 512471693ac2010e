/*
 * Builds a command that runs VmGetInfoReal in its own JVM, or calls a VmGetInfoReal held in this
 * object, and returns guest, VM, datastore, disk, network, snapshot and configuration data. Only
 * getGuestInfo can use the separate JVM. It does so when the EgMainAgent flag for this agent mode
 * is set and the host, user, vc and webPort values contain no whitespace. The lines printed by
 * that child process become the result. Every other getter, and getGuestInfo when those checks
 * fail, calls the matching method on the delegate.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

class VmGetInfo
{
	protected String host;
	protected String userName;
	protected String password;
	protected boolean isSsl;
	protected String strVirtualCenterIp;
	protected boolean meAgentless;
	protected String strWebPort;
	ArrayList guestDetails;
	/**
	 * Delegate that receives all in-process calls. It is built in the constructor, and each getter
	 * rebuilds it from the stored connection fields if it is null.
	 */
	VmGetInfoReal vm;

	/**
	 * Stores the connection settings and creates the delegate right away from the same values. The
	 * child-process path in getGuestInfo reuses these fields when it builds its command line.
	 */
	public VmGetInfo(String host, String userName, String password, boolean isSsl, String vc, boolean meAgentless, String strWebPort)
	{
		this.guestDetails = new ArrayList();
		this.vm = null;
		this.host = "";
		this.userName = "";
		this.password = "";
		this.isSsl = false;
		this.strVirtualCenterIp = "";
		this.strWebPort = "default";
		this.host = host;
		this.userName = userName;
		this.password = password;
		this.isSsl = isSsl;
		this.strVirtualCenterIp = vc;
		this.meAgentless = meAgentless;
		this.strWebPort = strWebPort;

		this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, strWebPort);
	}

	public ArrayList getGuestInfo()
	{
		// The agent mode decides which EgMainAgent switch applies: agentless instances read
		// isVmwareExecForAgentless, and the others read isVmwareExecForInternalAgent.
		boolean IS_VMWARE_EXEC = false;
		if ((this.meAgentless) && (EgMainAgent.isVmwareExecForAgentless)) {
			IS_VMWARE_EXEC = true;
		}
		else if ((!this.meAgentless) && (EgMainAgent.isVmwareExecForInternalAgent)) {
			IS_VMWARE_EXEC = true;
		}

		// Collect the guest details in a separate JVM running VmGetInfoReal,
		// as long as each value passes on its command line as one argument
		if ((IS_VMWARE_EXEC) && (isSingleArgument(this.host)) && (isSingleArgument(this.userName))
				&& (isSingleArgument(this.strVirtualCenterIp)) && (isSingleArgument(this.strWebPort)))
		{
			String eUtilsCmd = "";
			String eGurkhaHome = EgInstallInfo.getInstallDir();
			String OS_TYPE = System.getProperty("os.name").toLowerCase();
			String JAVA_VERSION = System.getProperty("java.version");
			// This is a lexicographic string comparison. "1.5.0" is longer than "1.5" with an
			// equal prefix, so it counts as above. Exactly "1.5", or anything sorting below it
			// such as "1.4.2", does not count.
			boolean isJava15OrabOve = JAVA_VERSION.compareTo("1.5") > 0;

			String JAVA_OPTS = null;
			boolean IS_WINDOWS = false;

			// Any os.name that contains "win" or "microsoft", in lower case, is treated as
			// Windows. Windows gets the ';' classpath separator and NUL as the dump sink.
			if ((OS_TYPE != null) && ((OS_TYPE.startsWith("win")) || (OS_TYPE.indexOf("win") >= 0) || (OS_TYPE.indexOf("microsoft") >= 0))) {
				IS_WINDOWS = true;
			}
			String OS_CLASSPATH_SEPERATOR;
			if (IS_WINDOWS)
				OS_CLASSPATH_SEPERATOR = ";";
			else {
				OS_CLASSPATH_SEPERATOR = ":";
			}

			// These are also lexicographic comparisons. "11.0.2" beats "10.0" at the second
			// character and gets CreateCoredumpOnCrash off. "1.8.0" fails against "10.0" because
			// '.' sorts before '0', but beats "1.7", so it gets CreateMinidumpOnCrash off. "1.6.0"
			// only beats "1.6", so it gets just the error and heap dump paths. Anything below that
			// gets no extra options.
			if (JAVA_VERSION.compareTo("10.0") > 0)
			{
				JAVA_OPTS = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
				if (IS_WINDOWS)
					JAVA_OPTS = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
			}
			else if (JAVA_VERSION.compareTo("1.7") > 0)
			{
				JAVA_OPTS = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
				if (IS_WINDOWS)
					JAVA_OPTS = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
			else if (JAVA_VERSION.compareTo("1.6") > 0)
			{
				JAVA_OPTS = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
				if (IS_WINDOWS)
					JAVA_OPTS = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
			}
			// The launcher is the bundled jre/bin/java under the install directory, followed by
			// any JVM options chosen above.
			String strJavaLoc = "java";
			if (JAVA_OPTS != null)
				strJavaLoc = strJavaLoc + " " + JAVA_OPTS;
			String vimJarLoc = "";
			// On AIX the -client flag is never added, whatever the Java version.
			if (OS_TYPE.indexOf("aix") >= 0)
			{
				// Each value follows its flag after a single space, which is why getGuestInfo
				// first checks for whitespace. The password is passed through EgCrypt.encrypt and
				// is not part of that check.
				vimJarLoc = eGurkhaHome + "/jre/bin/" + strJavaLoc + " -cp " + eGurkhaHome + "/lib/vim.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/eg_agent.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/jaxrpc.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/wsdl4j-a.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/saaj.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/axis-a.jar unnamed.VmGetInfoReal -host " + this.host + " -user " + this.userName + " -pass " + EgCrypt.encrypt(this.password) + " -ssl " + this.isSsl + " -vc " + this.strVirtualCenterIp + " -webPort " + this.strWebPort;
			}
			else if (isJava15OrabOve) {
				// The -client flag is left out only on Windows when jre/bin/client is missing.
				// Every non-Windows JVM at this level gets -client.
				boolean bClient = true;
				File fClient = new File(EgInstallInfo.getInstallDir() + "/jre/bin/client");
				if (!fClient.exists()) {
					bClient = false;
				}

				if ((IS_WINDOWS) && (!bClient)) {
					vimJarLoc = eGurkhaHome + "/jre/bin/" + strJavaLoc + " -cp " + eGurkhaHome + "/lib/vim.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/eg_agent.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/jaxrpc.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/wsdl4j-a.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/saaj.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/axis-a.jar unnamed.VmGetInfoReal -host " + this.host + " -user " + this.userName + " -pass " + EgCrypt.encrypt(this.password) + " -ssl " + this.isSsl + " -vc " + this.strVirtualCenterIp + " -webPort " + this.strWebPort;
				}
				else
				{
					vimJarLoc = eGurkhaHome + "/jre/bin/" + strJavaLoc + " -client -cp " + eGurkhaHome + "/lib/vim.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/eg_agent.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/jaxrpc.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/wsdl4j-a.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/saaj.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/axis-a.jar unnamed.VmGetInfoReal -host " + this.host + " -user " + this.userName + " -pass " + EgCrypt.encrypt(this.password) + " -ssl " + this.isSsl + " -vc " + this.strVirtualCenterIp + " -webPort " + this.strWebPort;
				}
			}
			else
			{
				vimJarLoc = eGurkhaHome + "/jre/bin/" + strJavaLoc + " -cp " + eGurkhaHome + "/lib/vim.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/eg_agent.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/jaxrpc.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/wsdl4j-a.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/saaj.jar" + OS_CLASSPATH_SEPERATOR + eGurkhaHome + "/lib/axis-a.jar unnamed.VmGetInfoReal -host " + this.host + " -user " + this.userName + " -pass " + EgCrypt.encrypt(this.password) + " -ssl " + this.isSsl + " -vc " + this.strVirtualCenterIp + " -webPort " + this.strWebPort;
			}

			// A null from executeCommand is returned as is. A failed child run does not fall back
			// to the in-process delegate.
			return executeCommand(vimJarLoc);
		}

		// The feature flag is off, or one of the checked values contains whitespace, so guest info
		// is collected in this JVM.
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getGuestInfo();
	}

	/**
	 * This getter and each one after it follow the same pattern: they make sure the delegate
	 * exists, then return its result unchanged.
	 */
	public Hashtable getVmRefs()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getVmRefs();
	}

	public Hashtable getAllVmRefs()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getAllVmRefs();
	}

	public Hashtable getDataStoreInfo()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getDataStoreInfo();
	}

	public Hashtable getVcDataStoreInfo()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getVcDataStoreInfo();
	}

	public Hashtable getDiskInfo()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getDiskInfo();
	}

	public Hashtable getVmConfig()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getVmConfig();
	}

	public Hashtable getVmTempConfig()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getVmTempConfig();
	}

	public Hashtable getVmHardware()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getVmHardware();
	}

	public Hashtable getVCVmHardware()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getVCVmHardware();
	}

	public Hashtable getVmConfigParam()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getVmConfigParam();
	}

	public Hashtable getVmSnapShot()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getVmSnapShot();
	}

	public Hashtable getVmNetworkDetails()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getVmNetworkDetails();
	}

	public Hashtable getVmNetDetails()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getVmNetDetails();
	}

	public Hashtable getHostAndVmDetails()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}
		return this.vm.getHostAndVmDetails();
	}

	public Hashtable getVmToolsDetails()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}

		return this.vm.getVmToolsDetails();
	}

	public Hashtable getVmSystemDetails()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}

		return this.vm.getVmSystemDetails();
	}

	public Hashtable getVmVirtualDiskIds()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}

		return this.vm.getVmVirtualDiskIds();
	}

	public Hashtable getVmDiskSpaceDetails()
	{
		if (this.vm == null) {
			this.vm = new VmGetInfoReal(this.host, this.userName, this.password, this.isSsl, this.strVirtualCenterIp, this.strWebPort);
		}

		return this.vm.getVmDiskSpaceDetails();
	}

	/**
	 * Returns true for null and for any string without whitespace. For example, "esx01" passes and
	 * "my host" fails, because a space would split the value into two command-line arguments.
	 */
	private static boolean isSingleArgument(String value)
	{
		if (value == null) {
			return true;
		}
		for (int i = 0; i < value.length(); i++) {
			if (Character.isWhitespace(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs the command through EgUtilities and returns the first element of the response, which is
	 * cast to the list of output lines. It returns null and prints a message when the response has
	 * fewer than two elements, or when that first list is null or empty.
	 */
	private ArrayList executeCommand(String strCommand)
	{
		ArrayList finalProcOut = null;
		EgUtilities utils = EgUtilities.createInstance();
		ArrayList alResponse = utils.getExecOutputLines(strCommand);

		// At least two elements are needed before element 0 is used. A shorter or null response is
		// treated as a failed run.
		if ((alResponse == null) || (alResponse.size() < 2))
		{
			System.out.println(strCommand + "command failed to execute");
			return null;
		}

		ArrayList procOut = (ArrayList)alResponse.get(0);

		if ((procOut == null) || (procOut.size() <= 0))
		{
			System.out.println("The command  " + strCommand + " is not in expected format");
			return null;
		}
		finalProcOut = procOut;

		return finalProcOut;
	}

	/**
	 * Runs a single guest-info query in agentless mode over SSL with the default web port and
	 * prints the list, or null on failure.
	 */
	public static void main(String[] args) {
		VmGetInfo vm = new VmGetInfo("192.168.10.181", "sampleuser", "<password>", true, "192.168.10.162", true, "default");
		System.out.println(vm.getGuestInfo());
	}
}
