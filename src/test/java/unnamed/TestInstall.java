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
		Path shipped = Paths.get("002_unnamed/install");
		try (Stream<Path> files = Files.walk(shipped))
		{
			for (Path f : (Iterable<Path>) files::iterator)
			{
				Path to = dir.resolve(shipped.relativize(f).toString());
				if (Files.isDirectory(f))
					Files.createDirectories(to);
				else
					Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return dir;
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
}
