import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plays the installer on an install folder: the helper's hooks around the new eg_agent.jar.
 */
class UpgradeHelperTest
{
	@TempDir
	Path install;

	/**
	 * Entries come as name and content pairs, so an odd count fails at entries[i + 1]; the
	 * manifest goes in first.
	 */
	private void jar(String path, String... entries) throws Exception
	{
		Manifest m = new Manifest();
		m.getMainAttributes().putValue("Manifest-Version", "1.0");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(install.resolve(path).toFile()), m))
		{
			for (int i = 0; i < entries.length; i += 2)
			{
				out.putNextEntry(new JarEntry(entries[i]));
				out.write(entries[i + 1].getBytes());
				out.closeEntry();
			}
		}
	}

	private static String entry(JarFile jar, String name) throws Exception
	{
		// A name missing from the jar throws here instead of yielding an empty string, so a
		// dropped entry fails the test.
		return new String(jar.getInputStream(jar.getEntry(name)).readAllBytes());
	}

	@Test
	void mergedJarKeepsOldOnlyEntriesAndConfigsAreRewritten() throws Exception
	{
		Path apm = Files.createDirectories(install.resolve("lib/apm/Java/default"));
		jar("lib/eg_agent.jar", "MyIcTest.class", "ic", "Shared.class", "old");
		Files.writeString(apm.resolve("config.props"), "IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_RESPONSE_CODE=404,500\nBTM_VERSION=v720\n");
		Files.writeString(apm.resolve("config.props_latest"), "IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_RESPONSE_CODE=None\n"
				+ "IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_EXTERNAL_URL=None\nBTM_VERSION=v0\nNEW_KEY=1\n");
		Files.writeString(apm.resolve("exclude.props"), "include.package=old\nkeep.me=yes\n");
		// An empty jar in agent/lib is enough for it to be listed in the rewritten Class-Path.
		Files.writeString(Files.createDirectories(install.resolve("agent/lib")).resolve("a.jar"), "");

		UpgradeHelper helper = new ega_win2008_728_1I(install.toString() + File.separator);
		// The installer's order: the old jar is in place at filePreProcessing and is replaced only
		// before filePostProcessing, which merges the two.
		helper.preInstallProcessing();
		helper.filePreProcessing("lib/eg_agent.jar");
		jar("lib/eg_agent.jar", "Shared.class", "new", "NewTest.class", "n");
		helper.filePostProcessing("lib/eg_agent.jar");
		helper.postInstallProcessing();

		try (JarFile merged = new JarFile(install.resolve("lib/eg_agent.jar").toFile()))
		{
			// Kept only from the old jar; Shared.class takes the new content and NewTest.class is
			// added.
			assertEquals("ic", entry(merged, "MyIcTest.class"));
			assertEquals("new", entry(merged, "Shared.class"));
			assertEquals("n", entry(merged, "NewTest.class"));
		}
		assertFalse(Files.exists(install.resolve("lib/eg_agent_old.jar")));
		assertTrue(Files.exists(install.resolve("lib/eg_agent_ega_win2008_728_1I")));
		// The old value 404,500 wins over None, the new keys are added, and BTM_VERSION becomes
		// v728 from neither file.
		assertEquals("IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_RESPONSE_CODE=404,500\nIGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_EXTERNAL_URL=None\n"
				+ "BTM_VERSION=v728\nNEW_KEY=1\n", Files.readString(apm.resolve("config.props")));
		String exclude = Files.readString(apm.resolve("exclude.props"));
		assertTrue(exclude.startsWith("include.package=com/sap/mw/jco/*|"));
		assertTrue(exclude.endsWith("\nkeep.me=yes\n"));
		Manifest manifest = new Manifest(Files.newInputStream(install.resolve("lib/manifest.txt")));
		// Paths relative to lib/, space separated, with ngdbc.jar after the jars found.
		assertEquals("../agent/lib/a.jar ../agent/lib/ngdbc.jar", manifest.getMainAttributes().getValue("Class-Path"));
	}
}
