package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The install folder the tests run in (the setting eg.install.dir: the one the build lays out),
 * its shipped files restored.
 */
class TestInstall
{
	/**
	 * Every call overwrites the shipped files with their originals; files earlier tests added
	 * stay.
	 */
	static Path dir() throws IOException
	{
		Path dir = Paths.get(System.getProperty("eg.install.dir"));
		copy(Paths.get("src/main/install"), dir);
		return dir;
	}

	/**
	 * Copies the folder's tree into another, replacing the files there.
	 */
	static void copy(Path from, Path into) throws IOException
	{
		try (Stream<Path> files = Files.walk(from))
		{
			// Files.walk starts with from itself and lists a folder before its contents, so each
			// directory exists before files are copied into it.
			for (Path f : (Iterable<Path>) files::iterator)
			{
				// Resolving the string, not the Path, lets from and into lie on different file
				// systems.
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
		// Marked executable so scripts written this way can be run.
		file.toFile().setExecutable(true);
		return file;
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
		// Auto-flush, so everything printed reaches the buffer before it is read.
		System.setOut(new java.io.PrintStream(printed, true));
		try
		{
			run.run();
		}
		finally
		{
			// Restored even when the run throws.
			System.setOut(out);
		}
		// Decoded with the platform's default charset.
		return printed.toString();
	}
}
