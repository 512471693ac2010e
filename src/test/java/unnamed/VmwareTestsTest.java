package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The VMware jobs against the vSphere stand-in (govmomi's simulator, built by the build into
 * target/vcsim): a vCenter with its ESX hosts, their datastores and VMs.
 */
class VmwareTestsTest
{
	/**
	 * One simulator process serves every test in the class, so the tests share its state.
	 */
	static Process vcsim;
	static int port;

	@BeforeAll
	static void start() throws Exception
	{
		// The path is relative to the working directory. Merging stderr into stdout makes the
		// first line read below come from either stream.
		vcsim = new ProcessBuilder("target/vcsim/vcsim").redirectErrorStream(true).start();
		// The first line of output must be the simulator's URL. If nothing is printed, readLine
		// blocks; if the line is not a URL, every test fails in setup.
		String url = new BufferedReader(new InputStreamReader(vcsim.getInputStream())).readLine();
		port = new URL(url).getPort();
	}

	@AfterAll
	static void stop()
	{
		vcsim.destroy();
	}

	/**
	 * The result is the test name followed by 14 fixed option words, with "more" appended after
	 * them. Callers depend on these positions: index 2 is the host value, and the last element is
	 * the webPort value only when "more" is empty.
	 */
	static String[] args(String test, String... more)
	{
		String[] base = { test, "-host", "127.0.0.1", "-port", "NULL", "-rptName", "vc1", "-Esx_user", "user", "-Esx_password", EgCrypt.encrypt("pass"),
				"-ssl", "false", "-webPort", String.valueOf(port) };
		String[] all = java.util.Arrays.copyOf(base, base.length + more.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	/**
	 * A datastore's measures hold together: used is total less free, percent full is used of
	 * total (the simulator's datastores take their sizes from this machine's disk).
	 */
	private static void assertDatastore(String values)
	{
		// Exactly four space-separated numbers are expected. For example, "100 40 60 60.0" passes.
		String[] v = values.split(" ");
		assertEquals(4, v.length, values);
		double total = Double.parseDouble(v[0]), free = Double.parseDouble(v[1]), used = Double.parseDouble(v[2]);
		// The 0.02 tolerance allows for rounding of the three GB figures.
		assertTrue(total > 0 && Math.abs(total - free - used) < 0.02, values);
		assertEquals(100 * used / total, Double.parseDouble(v[3]), 0.05, values);
	}

	private static String values(EgTest test, String info)
	{
		return String.join(" ", TestInstall.values(test, info));
	}

	@Test
	void theHostAnswersDirectlyAndThroughItsVCenter() throws Exception
	{
		assertTrue(values(EgMainAgent.runTest(args("EsxConnectionTest")), "++").startsWith("100.0 "));
		EsxConnectionTest test = (EsxConnectionTest) EgMainAgent.runTest(args("EsxConnectionTest", "-vc", "127.0.0.1"));
		// the vCenter finds the host by its address
		assertTrue(values(test, "++").startsWith("100.0 "), test.validationErrorMessage);
		String[] down = args("EsxConnectionTest");
		// With no extra options, the last element is the webPort value. Port 1 makes the
		// connection fail.
		down[down.length - 1] = "1";
		assertEquals("0.0 -5.0", values(EgMainAgent.runTest(down), "++"));
	}

	@Test
	void hostDetailsAreCachedPerServer() throws Exception
	{
		ESX3iInfo esx = new ESX3iInfo("vc1");
		esx.setVirtualCenterHostIp("127.0.0.1");
		esx.setRootUser("user");
		esx.setRootPassword(EgCrypt.encrypt("pass"));
		esx.setSsl("false");
		esx.setWebPort(String.valueOf(port));
		assertTrue(new EsxHostMap().updateEsxMap(esx, true));
		// The maps are keyed by the vCenter's address.
		java.util.Hashtable hosts = (java.util.Hashtable) EsxHostMap.nameIpMap.get("127.0.0.1");
		// The keys are sorted so that the check does not depend on Hashtable order.
		assertEquals("[DC0_C0_H0, DC0_C0_H1, DC0_C0_H2, DC0_H0]", new java.util.TreeSet(hosts.keySet()).toString());
		assertEquals("[127.0.0.1, localhost, DC0_H0, localhost.localdomain]", hosts.get("DC0_H0").toString());
		// cpu MHz, cores, console reservation, threads, packages
		assertEquals("[2294, 2, -5, -5, 2]", ((java.util.Hashtable) EsxHostMap.nameHwMap.get("127.0.0.1")).get("DC0_H0").toString());
		assertEquals("{vmhba1=3.0, vmhba0=3.0, vmhba64=3.0}", ((java.util.Hashtable) EsxHostMap.hostHbas.get("127.0.0.1")).get("DC0_H0").toString());
	}

	@Test
	void datastoresAreMeasuredInProcessAndInAJvmOfTheirOwn() throws Exception
	{
		EsxDiskUsageTest test = (EsxDiskUsageTest) EgMainAgent.runTest(args("EsxDiskUsageTest", "-mcount", "4"));
		// total, free and used GB, percent full
		assertDatastore(values(test, "+LocalDS_0"));
		assertEquals(4, ((java.util.List) test.htStorageVmDetails.get("LocalDS_0")).size());
		// This is a static flag, reset in the finally block so the tests that run after this one
		// take the in-process path.
		EgMainAgent.isVmwareExecForInternalAgent = true;
		try
		{
			test = (EsxDiskUsageTest) EgMainAgent.runTest(args("EsxDiskUsageTest", "-mcount", "4"));
			assertDatastore(values(test, "+LocalDS_0"));
			assertEquals("[DC0_H0_VM0, DC0_H0_VM1, DC0_C0_RP0_VM0, DC0_C0_RP0_VM1]", test.htStorageVmDetails.get("LocalDS_0").toString());
			java.util.List guests = new VmGetInfo("127.0.0.1", "user", EgCrypt.encrypt("pass"), false, "none", false, String.valueOf(port)).getGuestInfo();
			assertTrue(guests.contains("DC0_H0_VM0~#~poweredOn~#~-~#~otherGuest~#~host-21"), String.valueOf(guests));
		}
		finally
		{
			EgMainAgent.isVmwareExecForInternalAgent = false;
		}
	}

	@Test
	void throughAVCenterOnlyTheNamedHostIsRead() throws Exception
	{
		String[] unknown = args("EsxDiskUsageTest", "-mcount", "4", "-vc", "127.0.0.1");
		// The host value is swapped for an address no simulated host has, so the test yields no
		// results.
		unknown[2] = "10.99.99.99";
		assertTrue(EgMainAgent.runTest(unknown).results.isEmpty());
		java.util.List guests = new VmGetInfo("127.0.0.1", "user", EgCrypt.encrypt("pass"), false, "127.0.0.1", false, String.valueOf(port)).getGuestInfo();
		// the VMs of the one host the vCenter finds at that address (the simulator's hosts share it), not all four
		assertTrue(guests.size() < 4, String.valueOf(guests));
		// The greedy match strips everything up to the last "~#~", which leaves each guest's final
		// field (for example "host-21"). At most one distinct value means every guest comes from a
		// single host.
		assertTrue(guests.stream().map(g -> g.toString().replaceFirst(".*~#~", "")).distinct().count() <= 1, String.valueOf(guests));
	}

	@Test
	void theGuestsAndTheirDetailsAreListed() throws Exception
	{
		VmGetInfo info = new VmGetInfo("127.0.0.1", "user", EgCrypt.encrypt("pass"), false, "none", false, String.valueOf(port));
		assertEquals(4, info.getGuestInfo().size());
		// CPUs and memory (MB)
		assertEquals("[1, 32]", info.getVmConfig().get("DC0_H0_VM0").toString());
	}

	@Test
	void datastoresAreRefreshedThroughAJvmOfTheirOwn() throws Exception
	{
		URL url = new URL("http://127.0.0.1:" + port + "/sdk");
		RefreshDataStore.addDataStore(url, "user", EgCrypt.encrypt("pass"));
		// A newly added datastore URL is due at once, with a next run time of 0.
		assertEquals(Long.valueOf(0), RefreshDataStore.Hash_nextRunTime.get(url));
		// the refresh the thread runs when it is due (its first is half an hour after it starts)
		java.lang.reflect.Method run = RefreshDataStore.class.getDeclaredMethod("runExac", URL.class, String.class, String.class);
		run.setAccessible(true);
		assertEquals(Boolean.TRUE, run.invoke(RefreshDataStore.getInstance(), url, "user", "pass"));
	}

	@Test
	void aFreedConnectionIsReused() throws Exception
	{
		URL url = new URL("http://127.0.0.1:" + port + "/sdk/vimService");
		Vm25Connection first = Vm25ConnectionPool.getConnection(url, "user", EgCrypt.encrypt("pass"));
		assertNotNull(first);
		// The freed connection goes back to the pool under the same URL, so the next request for
		// that URL gets the same instance.
		Vm25ConnectionPool.freeConnection(url, first);
		assertSame(first, Vm25ConnectionPool.getConnection(url, "user", EgCrypt.encrypt("pass")));
	}
}
