package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The install folder the tests run in (the setting eg.install.dir), filled with the install
 * files the project ships.
 */
class TestInstall
{
	static Path dir() throws IOException
	{
		Path dir = Paths.get(System.getProperty("eg.install.dir"));
		copy(Paths.get("002_unnamed/install"), dir);
		return dir;
	}

	/**
	 * Copies the folder's tree into another, replacing the files there.
	 */
	static void copy(Path from, Path into) throws IOException
	{
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path f : (Iterable<Path>) files::iterator)
			{
				Path to = into.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f))
					Files.createDirectories(to);
				else
					Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * Writes a data file of the stand-ins in stubs/bin, under EG_STUB_DATA.
	 */
	static void stubData(String relative, String text) throws IOException
	{
		Path file = Paths.get(System.getenv("EG_STUB_DATA"), relative);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	static Path write(String relative, String text) throws IOException
	{
		Path file = dir().resolve(relative);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
		file.toFile().setExecutable(true);
		return file;
	}

	/**
	 * Lays out what the agent's child JVMs need in the install folder: jre/bin/java, and
	 * lib/eg_agent.jar with the build's classes, whose manifest names lib/Azure/slf4j-api.jar and
	 * azure-json.jar, which go there with msal4j.jar.
	 */
	static void agentJar() throws IOException
	{
		Path install = dir();
		Path azure = install.resolve("lib/Azure");
		Files.createDirectories(azure);
		for (String jar : System.getProperty("java.class.path").split(java.io.File.pathSeparator))
			for (String name : new String[] { "msal4j", "slf4j-api", "azure-json" })
				if (Paths.get(jar).getFileName().toString().startsWith(name + "-"))
					Files.copy(Paths.get(jar), azure.resolve(name + ".jar"), StandardCopyOption.REPLACE_EXISTING);
		java.util.jar.Manifest manifest = new java.util.jar.Manifest();
		manifest.getMainAttributes().put(java.util.jar.Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(java.util.jar.Attributes.Name.CLASS_PATH, "Azure/slf4j-api.jar Azure/azure-json.jar");
		Path classes = Paths.get("target/classes");
		try (java.util.jar.JarOutputStream jar = new java.util.jar.JarOutputStream(Files.newOutputStream(install.resolve("lib/eg_agent.jar")), manifest);
				Stream<Path> files = Files.walk(classes))
		{
			for (Path f : (Iterable<Path>) files::iterator)
				if (Files.isRegularFile(f))
				{
					jar.putNextEntry(new java.util.jar.JarEntry(classes.relativize(f).toString().replace(java.io.File.separatorChar, '/')));
					jar.write(Files.readAllBytes(f));
				}
		}
		Path java = install.resolve("jre/bin/java");
		Files.createDirectories(java.getParent());
		Files.deleteIfExists(java);
		Files.createSymbolicLink(java, Paths.get(System.getProperty("java.home"), "bin", "java"));
	}

	/**
	 * The values of the test's row with that info, which must be there.
	 */
	static String[] values(EgTest test, String info)
	{
		EgResultSet row = (EgResultSet) test.results.get(info);
		org.junit.jupiter.api.Assertions.assertNotNull(row, info + " in " + test.results.keySet());
		return row.values;
	}

	interface Run
	{
		void run() throws Exception;
	}

	/**
	 * What the code printed to standard output while it ran.
	 */
	static String printed(Run run) throws Exception
	{
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(printed, true));
		try
		{
			run.run();
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}
}
