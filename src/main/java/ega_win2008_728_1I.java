/*
 * Upgrades an installed agent in place through the UpgradeHelper hooks, with every path built from
 * egInstallDir and progress and errors appended to autoupgrade.log. filePreProcessing runs for
 * each file before it is replaced. For eg_agent.jar it copies the current jar to eg_agent_old.jar
 * and to a second backup. For certain helper executables it kills their running processes.
 * filePostProcessing then rebuilds eg_agent.jar from the new jar plus entries kept from
 * eg_agent_old.jar, so it needs the pre-processing backup to exist. postInstallProcessing rewrites
 * the APM property files, builds and applies a manifest class path, sets folder permissions,
 * removes obsolete binaries, moves ChromeDriver files when no logon-simulator test is configured,
 * and finally deletes this helper's own class file.
 */
import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.egurkha.util.EgUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class ega_win2008_728_1I implements UpgradeHelper {

	private boolean languageSupport = false;
	/**
	 * Nothing in this class assigns this flag, so it stays false, and updateEgAgentJar keeps every
	 * old-jar entry whose name the new jar lacks.
	 */
	private boolean isItAFullPackage = false;
	private String langIniFile = null;

	private String egAgentLangPtr = null;

	/**
	 * Install root, used as a prefix with no separator added, so it must end with a separator for
	 * paths such as egInstallDir + "lib" to resolve.
	 */
	private String egInstallDir = null;
	/**
	 * Log file written by writeToAgentAutoUpgradeLog, rotated to a ".1" file once it reaches
	 * 1,000,000 bytes.
	 */
	private String egAgentAutoUpgradeOut = null;
	public static final String fileSeparator = System.getProperty("file.separator");

	/**
	 * With p_EgInstallDir "D:\inst\" on Windows, the log path becomes
	 * "D:\inst\agent\logs\autoupgrade.log".
	 */
	public ega_win2008_728_1I(String p_EgInstallDir) {
		egInstallDir = p_EgInstallDir;
		egAgentAutoUpgradeOut = egInstallDir + "agent" + fileSeparator + "logs" + fileSeparator + "autoupgrade.log";
		egAgentLangPtr = egInstallDir + "agent" + fileSeparator + "config" + fileSeparator;

	}

	/**
	 * Nothing needs preparing before files are copied, so this hook is empty.
	 */
	public void preInstallProcessing() {

	}

	/**
	 * Only the last name component of the relative path is compared, so a file with that name in
	 * any subdirectory triggers the same handling.
	 */
	public void filePreProcessing(String file) {
		File inputFile = new File(egInstallDir + file);
		String fileName = inputFile.getName();
		if (fileName.equals("eg_agent.jar")) {
			// Both backups are made from the jar still in place, before it is overwritten;
			// eg_agent_old.jar is the one that updateEgAgentJar later merges from.
			saveExistingAgentJar();
			saveExistingAgentJarVersion();
		}

		if (fileName.equals("BrowserUtil.exe") || fileName.equals("AppLaunch.exe")
				|| fileName.equals("CtxDirectorDynData.exe") || fileName.equals("CtxDirectorStaData.exe")
				|| fileName.equals("InSessionHelper.exe") || fileName.equals("ProcessStarter.exe")
				|| fileName.equals("AppPid.exe")) {
			// A running executable cannot be overwritten on Windows, so every process with that
			// image name is killed before its file is replaced.
			killProcesses(fileName);
		}
	}

	/**
	 * Runs after the new eg_agent.jar is in place and merges the entries saved in eg_agent_old.jar
	 * back into it.
	 */
	public void filePostProcessing(String file) {
		File inputFile =new File(egInstallDir + file);
		String fileName = inputFile.getName();
		if (fileName.equals("eg_agent.jar")) {
			updateEgAgentJar();
		}
	}

	/**
	 * Tries the shell copy first and falls back to a byte-by-byte Java copy only when
	 * atomicFileCopy reports failure. Returns true if either copy succeeds, and false only when
	 * the fallback throws.
	 */
	private boolean saveExistingAgentJar() {
		String originalFile = egInstallDir + "lib" + fileSeparator + "eg_agent.jar";
		String backUpFile = egInstallDir + "lib" + fileSeparator + "eg_agent_old.jar";
		if (!atomicFileCopy(egInstallDir + "lib" + fileSeparator + "eg_agent.jar",
				egInstallDir + "lib" + fileSeparator + "eg_agent_old.jar")) {
			FileInputStream inStream = null;
			FileOutputStream outStream = null;
			BufferedReader br = null;
			int i = 0;
			try {
				inStream = new FileInputStream(originalFile);
				File f = new File(backUpFile);
				// A stale backup is deleted before the copy. A failed delete is only printed,
				// because the FileOutputStream below truncates the file anyway.
				try {
					if (f.exists())
						f.delete();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				outStream = new FileOutputStream(backUpFile);
				while ((i = inStream.read()) != -1) {
					outStream.write(i);
				}
				outStream.close();
				inStream.close();
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					if (outStream != null)
						outStream.close();
					if (inStream != null)
						inStream.close();
				} catch (Exception e) {
				}
				writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "saveExistingAgentJar()",
						"      Could not rename the existing eg_agent.jar");
				writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "saveExistingAgentJar()",
						"All IC tests will be lost ");
				return false;
			}
		}
		return true;
	}

	/**
	 * Same copy-with-fallback as saveExistingAgentJar, but the target is a backup named after this
	 * helper class, which the merge does not touch and later steps do not delete.
	 */
	private boolean saveExistingAgentJarVersion() {
		String originalFile = egInstallDir + "lib" + fileSeparator + "eg_agent.jar";
		String backUpFile = egInstallDir + "lib" + fileSeparator + "eg_agent_ega_win2008_728_1I";
		if (!atomicFileCopy(egInstallDir + "lib" + fileSeparator + "eg_agent.jar",
				egInstallDir + "lib" + fileSeparator + "eg_agent_ega_win2008_728_1I")) {
			FileInputStream inStream = null;
			FileOutputStream outStream = null;
			BufferedReader br = null;
			int i = 0;
			try {
				inStream = new FileInputStream(originalFile);
				File f = new File(backUpFile);
				try {
					if (f.exists())
						f.delete();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				outStream = new FileOutputStream(backUpFile);
				while ((i = inStream.read()) != -1) {
					outStream.write(i);
				}
				outStream.close();
				inStream.close();
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					if (outStream != null)
						outStream.close();
					if (inStream != null)
						inStream.close();
				} catch (Exception e) {
				}
				writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "saveExistingAgentJarVersion()",
						"      Could not rename the existing eg_agent.jar");
				writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "saveExistingAgentJarVersion()",
						"All IC tests will be lost ");
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves file to file + ".old". An existing ".old" copy is deleted first so the rename does not
	 * collide with it. A failed rename is logged with a request to update the file by hand.
	 */
	private void backupTheFile(String file) {
		File oldFile = new File(file + ".old");
		File currentFile = new File(file);
		File newFileName = new File(file + ".old");
		if (oldFile.exists()) {
			oldFile.delete();
		}
		if (currentFile.renameTo(newFileName)) {
			writeToAgentAutoUpgradeLog("", "", "Has been renamed to " + newFileName.toString());
		} else {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "backupTheFile()",
					"Could not rename existing " + currentFile);
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "backupTheFile()",
					"Please manually update the file " + currentFile);
		}
	}

	/**
	 * Appends one line per call and is synchronized, so concurrent callers on this instance do not
	 * interleave. The line is loglevel, a space, then args and logline with no separator between
	 * them; for example ("ERROR", "X :m()", "msg") writes "ERROR X :m()msg". If the file cannot be
	 * opened, the message goes to stderr and the line is dropped.
	 */
	private synchronized void writeToAgentAutoUpgradeLog(String loglevel, String args, String logline) {
		String logLevel = new EgDateInfo().egetDate();
		new EgConfigInfo("agent");
		File file = new File(egAgentAutoUpgradeOut);
		if (file.exists()) {
			long i = file.length();
			// Rotation happens before the append: a file at or above 1,000,000 bytes is handed to
			// EgInstallInfo.fileRename with the ".1" name, and this call then writes into a fresh
			// file.
			if (i >= 1000000L) {
				EgInstallInfo.fileRename(egAgentAutoUpgradeOut, egAgentAutoUpgradeOut + ".1");
			}
		}
		PrintWriter dStream;
		try {
			dStream = new PrintWriter(new FileWriter(egAgentAutoUpgradeOut, true));
		} catch (Exception ex) {
			System.err.println("writeToAgentAutoUpgradeLog: Cannot open log file ");
			return;
		}
		dStream.println(new String(loglevel + " " + args + logline));
		dStream.close();
	}

	/**
	 * Builds eg_agent_tmp.jar from selected entries of eg_agent_old.jar followed by every entry of
	 * the new eg_agent.jar. It then deletes eg_agent_old.jar and copies the temp jar over
	 * eg_agent.jar. For example, an old jar with A.class and T_ex.class and a new jar with A.class
	 * and B.class yields T_ex.class, A.class and B.class, with A.class taken from the new jar.
	 * Returns true only when the final copy completes; every error path returns false.
	 */
	private boolean updateEgAgentJar() {
		try {
			File newEGAGENTJAR = new File(egInstallDir + "lib" + fileSeparator + "eg_agent_tmp.jar");
			File oldAgentJar = null;

			if (!newEGAGENTJAR.exists()) {
				newEGAGENTJAR.createNewFile();
			}

			// Without the backup there is nothing to merge, so the new jar is left untouched.
			if (!(oldAgentJar = new File(egInstallDir + "lib" + fileSeparator + "eg_agent_old.jar")).exists()) {
				writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "updateEgAgentJar()",
						"  eg_agent_old.jar does not exist");
				return false;
			}

			Manifest m = null;
			JarFile agntJar = null;
			// The merged jar is given the old jar's manifest. If it cannot be read, the error is
			// logged and the jar is written without one.
			try {
				agntJar = new JarFile(new File(egInstallDir + "lib" + fileSeparator + "eg_agent_old.jar"));
				m = agntJar.getManifest();
			} catch (Exception eee) {
				writeToAgentAutoUpgradeLog("ERROR", "AgentPackageInstaller:" + "addICTestsToAgentJar()", "" + eee);
				eee.printStackTrace();
			} finally {
				try {
					if (agntJar != null) {
						agntJar.close();
						agntJar = null;
					}
				} catch (Exception e) {
				}
			}

			JarInputStream newJarStream = new JarInputStream(
					new FileInputStream(egInstallDir + "lib" + fileSeparator + "eg_agent.jar"));
			JarEntry newJarEntry = null;

			// Used as a set of entry names from the new jar, to decide which old entries it does
			// not already supply.
			Hashtable<String, String> newJarFileNames = new Hashtable<String, String>();
			while (true) {
				newJarEntry = newJarStream.getNextJarEntry();
				if (newJarEntry == null) {
					break;
				}
				newJarFileNames.put(newJarEntry.getName(), newJarEntry.getName());
				// Only the names are needed here, so each entry's data is skipped.
				newJarStream.closeEntry();

			}
			newJarStream.close();

			JarInputStream oldJarStream = new JarInputStream(
					new FileInputStream(egInstallDir + "lib" + fileSeparator + "eg_agent_old.jar"));
			JarEntry oldJarEntry = null;

			JarOutputStream jarOutStream;
			// When a manifest is passed, JarOutputStream writes it as the first entry itself.
			if (m != null) {
				jarOutStream = new JarOutputStream(
						new FileOutputStream(egInstallDir + "lib" + fileSeparator + "eg_agent_tmp.jar"), m);
			} else {
				jarOutStream = new JarOutputStream(
						new FileOutputStream(egInstallDir + "lib" + fileSeparator + "eg_agent_tmp.jar"));
			}

			while (true) {
				oldJarEntry = oldJarStream.getNextJarEntry();
				if (oldJarEntry == null) {
					break;
				}

				String fileNames = oldJarEntry.getName();

				// Normal mode copies old entries absent from the new jar, so no name is written
				// twice. Full-package mode copies only names ending in "_ex.class".
				if ((isItAFullPackage && fileNames.endsWith("_ex.class"))
						|| (!isItAFullPackage && newJarFileNames.get(fileNames) == null)) {
					JarEntry jarEntry = new JarEntry(fileNames);
					// The manifest was already written by the constructor above, so a MANIFEST.MF
					// entry from the old stream is skipped to avoid a second copy.
					if (m != null && jarEntry.getName().equals("META-INF/MANIFEST.MF")) {
						continue;
					}
					jarOutStream.putNextEntry(jarEntry);
					byte[] buf = new byte[1024];
					// Copies the current entry's bytes in 1024-byte chunks; read returns -1 at the
					// end of that entry, not at the end of the archive.
					for (int iii = 0; (iii = oldJarStream.read(buf, 0, buf.length)) != -1;) {
						jarOutStream.write(buf, 0, iii);
					}
					oldJarStream.closeEntry();
					jarOutStream.closeEntry();
				}
			}

			oldJarStream.close();

			JarEntry oldJarEntry2 = null;

			File oldJar = new File(egInstallDir + "lib" + fileSeparator + "eg_agent.jar");

			// Second pass over the new jar. JarInputStream does not return a manifest at the start
			// of the archive as an entry, so only the new jar's other entries are appended after
			// the kept old ones.
			oldJarStream = new JarInputStream(
					new FileInputStream(egInstallDir + "lib" + fileSeparator + "eg_agent.jar"));

			oldJarEntry2 = null;
			while (true) {
				oldJarEntry2 = oldJarStream.getNextJarEntry();
				if (oldJarEntry2 == null) {
					break;
				}
				String fileNames = oldJarEntry2.getName();

				JarEntry jarEntry = new JarEntry(fileNames);
				jarOutStream.putNextEntry(jarEntry);
				byte[] buf = new byte[1024];
				for (int iii = 0; (iii = oldJarStream.read(buf, 0, buf.length)) != -1;) {
					jarOutStream.write(buf, 0, iii);
				}
				oldJarStream.closeEntry();
				jarOutStream.closeEntry();
			}

			oldJarStream.close();
			jarOutStream.close();

			// Logs the boolean result of the delete. The backup is removed before the copy below,
			// so if that copy fails the saved entries survive only in eg_agent_tmp.jar.
			writeToAgentAutoUpgradeLog("", "", "deleting eg_agent_old.jar file....." + oldAgentJar.delete());

			FileInputStream inStream = null;
			FileOutputStream outStream = null;
			BufferedReader br = null;
			int i = 0;
			try {
				// Copies byte by byte rather than renaming. The target is deleted first, and the
				// temp jar is removed only after the copy has finished.
				inStream = new FileInputStream(newEGAGENTJAR.toString());
				File f = new File(oldJar.toString());
				try {
					if (f.exists())
						f.delete();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				outStream = new FileOutputStream(oldJar);
				while ((i = inStream.read()) != -1) {
					outStream.write(i);
				}
				outStream.close();
				inStream.close();
				if (newEGAGENTJAR.exists())
					newEGAGENTJAR.delete();
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					if (outStream != null)
						outStream.close();
					if (inStream != null)
						inStream.close();
				} catch (Exception e) {
				}
				writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "updateEgAgentJar()",
						"Could not rename existing " + newEGAGENTJAR);
				writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "updateEgAgentJar()",
						"Please manually update the file " + newEGAGENTJAR);
				return false;
			}
		} catch (InterruptedIOException iioexc) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "updateEgAgentJar()", iioexc.toString());
		} catch (FileNotFoundException fnfe) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "updateEgAgentJar()", fnfe.toString());
			return false;
		} catch (IOException ioexc) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "updateEgAgentJar()", ioexc.toString());
			return false;
		} catch (Exception e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "updateEgAgentJar()", e.toString());
			return false;
		}
		return false;
	}

	/**
	 * Returns null when the file does not exist and an empty list when reading throws. Otherwise
	 * it returns the lines in file order, read with the platform default charset, with only
	 * zero-length lines dropped; a line of spaces is kept.
	 */
	public ArrayList readFile(String fileName) {
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		ArrayList fileDataArr = new ArrayList();
		try {
			File ff = new File(fileName);
			if (!ff.exists())
				return null;
			inputStreamReader = new InputStreamReader(new FileInputStream(fileName));
			bufferedReader = new BufferedReader(inputStreamReader);
			String s = null;
			for (s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
				if (s.equals("") || s.length() <= 0) {
					continue;
				}
				fileDataArr.add(s);
			}

			if (bufferedReader != null)
				bufferedReader.close();
			if (inputStreamReader != null)
				inputStreamReader.close();
		}

		catch (Exception e) {
			e.printStackTrace();
			return new ArrayList();
		}

		return fileDataArr;
	}

	/**
	 * Overwrites fileName in UTF-8 with one element per line, each ended by
	 * BufferedWriter.newLine. A null or empty list returns false before the file is opened, so an
	 * existing file is then left as it was. Every element must be a String or the cast throws and
	 * false is returned.
	 */
	public boolean store(String fileName, ArrayList arrayList) {
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter bufferedWriterWriter = null;
		try {
			if (arrayList == null || arrayList.size() == 0)
				return false;
			outputStreamWriter = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
			bufferedWriterWriter = new BufferedWriter(outputStreamWriter);
			for (int i = 0; i < arrayList.size(); i++) {
				String str = (String) arrayList.get(i);
				bufferedWriterWriter.write(str, 0, str.length());
				bufferedWriterWriter.newLine();
			}
			if (bufferedWriterWriter != null)
				bufferedWriterWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns null only when the OS name neither starts with "WINDOWS" nor contains "VISTA",
	 * "2008" or "2012". Otherwise it runs AppPid.vbs through cscript and collects numeric IDs from
	 * output lines that contain appName, compared case-insensitively. For example, appName
	 * "app.exe" and the line "C:\X\APP.EXE~1234" add "1234".
	 */
	public ArrayList getPid(String appName) {
		String pidVal = "";

		String s_OS = getOSName().toUpperCase();
		String procStr = appName.toUpperCase();

		writeToAgentAutoUpgradeLog("Upgrade", "getPid() ===> Return s_OS ===>", s_OS.toString());

		if (!s_OS.startsWith("WINDOWS")
				&& (s_OS.indexOf("VISTA") < 0 && s_OS.indexOf("2008") < 0 && s_OS.indexOf("2012") < 0)) {
			return null;
		}

		ArrayList results = getCommandOutputLines("cscript " + EgInstallInfo.getInstallDir() + "/lib/AppPid.vbs");

		writeToAgentAutoUpgradeLog("Upgrade", "getPid() ===> Return pidVal ===>", results.toString());
		if (results == null)
			return null;
		int sizeR = results.size();
		String nxtLine = null;
		int pos = 0;
		ArrayList al = new ArrayList();

		for (int p = 0; p < sizeR; p++) {
			nxtLine = (String) results.get(p);
			if (nxtLine == null)
				continue;
			nxtLine = nxtLine.trim().toUpperCase();
			if (nxtLine.indexOf(procStr) >= 0) {
				if (s_OS.startsWith("WINDOWS") || s_OS.indexOf("VISTA") >= 0 || s_OS.indexOf("2008") >= 0
						|| s_OS.indexOf("2012") >= 0) {
					// The PID follows the last '~' on each matching line
					pos = nxtLine.lastIndexOf('~');
					// A '~' at index 0 is ignored, and a line ending in '~' yields an empty tag
					// that fails the parse below and is skipped.
					if (pos > 0) {
						try {
							String tag = nxtLine.substring(pos + 1);
							tag.trim();
							// If the tag is a number, the parsing will succeed
							// If parsing fails, we do not add the PID to the output string
							long templ = Long.parseLong(tag);
							al.add(tag);
						} catch (Exception ex) {
							continue;
						}
					}
				}
			}
		}
		writeToAgentAutoUpgradeLog("Upgrade", "getPid() ===> Return pidVal ===>", al.toString());
		return al;
	}

	/**
	 * taskkill with /im matches by image name, /f forces termination and /t also ends child
	 * processes. The output is read and discarded, and "PROCESS KILLED" is logged whether or not
	 * any process matched.
	 */
	public void killProcesses(String appName) {
		if (appName == null || appName.length() == 0) {
			return;
		}

		String pidVal = "";
		writeToAgentAutoUpgradeLog("Upgrade", "killProcesses() Going to kill ", appName);

		String command = "taskkill /im " + appName + " /f /t";

		ArrayList resultList = new ArrayList();

		try {
			resultList = getCommandOutputLines(command);
		} catch (Exception ex) {
			// continue
		}

		writeToAgentAutoUpgradeLog("Upgrade", "killProcesses() PROCESS KILLED", "");

		return;
	}

	public String getOSName() {
		return System.getProperty("os.name");
	}

	/**
	 * Runs the command with Runtime.exec, which does not go through a shell, and collects its
	 * standard output line by line until the stream ends; standard error is not read. Errors are
	 * logged, and the lines gathered so far are returned, so the result is never null.
	 */
	public ArrayList getCommandOutputLines(String command) {
		Runtime r = null;
		Process p = null;
		BufferedReader in = null;
		ArrayList inputLines = new ArrayList();

		try {

			r = Runtime.getRuntime();
			writeToAgentAutoUpgradeLog("", "", "to execute the command " + command);
			p = r.exec(command);
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String nxtLine = null;
			while ((nxtLine = in.readLine()) != null) {
				inputLines.add(nxtLine);
			}
			in.close();
			in = null;

		} catch (IOException ioe) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "getCommandOutputLines()", ioe.toString());
		} catch (Exception objException) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I :" + "getCommandOutputLines()",
					objException.toString());
		} // End of Catch.
		finally {
			try {
				if (in != null)
					in.close();
				if (r != null)
					r = null;
				if (p != null)
					p = null;
			} catch (Exception ignore) {
			}
		}

		return inputLines;
	}

	/**
	 * Steps run in a fixed order. The property files are rewritten first. manifest.txt must be
	 * written by updateManifest before the jar tool reads it. The helper's own class file is
	 * deleted last. Each step handles its own errors, so one failure does not stop the rest.
	 */
	public void postInstallProcessing() {

		updateBTMConfigFile();
		updateBTMExcludeConfigFile();

		updateManifest();
		// The jar tool's u, v, f and m options update eg_agent_manifest.jar in place, merging
		// manifest.txt into its manifest.
		executeCommand_debugFile(
				"cmd.exe /c " + egInstallDir + "/jre/bin/jar -uvfm  " + egInstallDir + "/lib/eg_agent_manifest.jar "
						+ egInstallDir + "/lib/manifest.txt");

		// icacls /grant:r replaces any existing grant for the well-known Authenticated Users SID
		// with read and execute, and /T applies it to every file and folder below.
		executeCommand_debugFile(
				"cmd.exe /c icacls " + egInstallDir + "\\lib\\apm\\Java\\default /grant:r \"*S-1-5-11\":(RX) /T");

		try {

			// Binaries listed here are removed if present; failing to delete them is not treated
			// as an error.
			ArrayList al = new ArrayList();
			al.add(egInstallDir + "\\bin\\eGKill.exe");
			al.add(egInstallDir + "\\bin\\Process.exe");
			al.add(egInstallDir + "\\bin\\processkill.exe");
			al.add(egInstallDir + "\\bin\\wait.exe");
			al.add(egInstallDir + "\\lib\\wait.exe");

			for (int i = 0; i < al.size(); i++) {
				String fileName = (String) al.get(i);
				File f = new File(fileName);
				if (f.exists())
					f.delete();
			}
		} catch (Exception ex) {
			// suppress the error. If we get an error we will not delete the files
		}

		writeToAgentAutoUpgradeLog("Upgrade", "===> UpdateVersion.vbs===>",
				getCommandOutputLines("cscript " + EgInstallInfo.getInstallDir() + "/lib/UpdateVersion.vbs").toString());
		// When no logon-simulator test is configured, the ChromeDriver files staged in each
		// LatestChromeDriver folder are copied one level up and the staging folder is removed.
		boolean lsFlag = copyLogonSimulatorFiles();
		if (!lsFlag) {
			String sourcePath = egInstallDir + fileSeparator + "lib" + fileSeparator + "LatestChromeDriver";
			String destinationPath = egInstallDir + fileSeparator + "lib";
			copyFiles(sourcePath, destinationPath);
			deleteDir(new File(sourcePath));

			sourcePath = egInstallDir + fileSeparator + "lib" + fileSeparator + "\\Synthetic\\LatestChromeDriver";
			destinationPath = egInstallDir + fileSeparator + "lib\\Synthetic";
			copyFiles(sourcePath, destinationPath);
			deleteDir(new File(sourcePath));
		}

		String sha = "A4EFE8611F9ED0917DF9FD534FD56699EB0017CF6F7A639BC64DC71EEFFBC4C0";

		writeToAgentAutoUpgradeLog("", "writeToAgentAutoUpgradeLog", "Going to delete the helper class");
		// The class is already loaded, so deleting its file does not affect the rest of this call.
		String tmpStr = egInstallDir + "/ega_win2008_728_1I.class";
		File tmpFile = new File(tmpStr);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		writeToAgentAutoUpgradeLog("", "writeToAgentAutoUpgradeLog", "Helper class deleted successfully");

	}

	/**
	 * If manager/tomcat exists, the staged lib/TempFile folder is only discarded. Otherwise its
	 * contents are copied into lib first. Any exception is swallowed.
	 */
	private void replaceTempFiles() {
		try {
			File tempFile = new File(egInstallDir + "/manager/tomcat");
			if (tempFile.exists()) {
				tempFile = new File(egInstallDir + "/lib/TempFile");
				if (tempFile.exists()) {
					deleteDir(tempFile);
				}
			} else {
				copyFiles(egInstallDir + "/lib/TempFile", egInstallDir + "/lib");
				deleteDir(new File(egInstallDir + "/lib/TempFile"));
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Writes lib/manifest.txt holding a single Class-Path attribute that lists every .jar and .zip
	 * under agent/lib as "../agent/lib/..." relative paths, followed by ngdbc.jar.
	 */
	private void updateManifest() {
		String agentName = "agent";
		String agentLibName = "eg_agent.jar";
		String userPfKeyEncJar = "../" + agentName + "/lib/";
		String agentAbsolutePath = egInstallDir + "/lib/";
		String classpath = "";
		OutputStreamWriter outputStreamWriter = null;
		try {
			classpath = buildClassPath(userPfKeyEncJar, egInstallDir + "/agent/lib/", classpath);
			// buildClassPath returns " a\r\n  b\r\n " for two jars a and b. Trimming drops the
			// leading space and the trailing break, and "\r\n  " is then added before ngdbc.jar.
			// Each continuation line therefore starts with two spaces: one marks the manifest
			// continuation, the other separates the value from the previous path.
			classpath = classpath.trim();
			if (classpath.length() > 0)
				classpath = classpath + "\r\n  ";

			String fnTmp = classpath + "../agent/lib/ngdbc.jar";
			try {
				outputStreamWriter = new OutputStreamWriter(new FileOutputStream(agentAbsolutePath + "manifest.txt"),
						"UTF-8");
				// The closing "\r\n" matters because the jar tool ignores a final manifest line
				// that has no line ending.
				outputStreamWriter.write("Class-Path: " + fnTmp + "\r\n");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (outputStreamWriter != null)
						outputStreamWriter.close();
				} catch (Exception e)
		    {
			// Nothing to do
		    }
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (outputStreamWriter != null)
					outputStreamWriter.close();
			} catch (Exception e)
	    {
		    // Nothing to do
	    }
		}
	}

	/**
	 * Walks dirPath depth first and appends " " + relative path + "\r\n " for each .jar or .zip
	 * file, matching the extension case-insensitively. relPath and dirPath must name the same
	 * folder and each must end with "/", since child names are appended directly. Entry order
	 * follows listFiles, which is unspecified. An unreadable or missing directory adds nothing.
	 */
	public String buildClassPath(String relPath, String dirPath, String classpath) {

		File file = new File(dirPath);
		File children[] = file.listFiles();
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isFile()) {
					String fileName = children[i].getName();
					String filePath = children[i].getAbsolutePath();
					String tmpPath = fileName.toLowerCase();
					if (tmpPath.endsWith(".jar") || tmpPath.endsWith(".zip")) {
						String fnTmp = "";
						if (relPath.endsWith("/")) {
							fnTmp = relPath + fileName;
						} else {
							fnTmp = relPath + "/" + fileName;
						}
						if (children[i].isFile()) {
							classpath = classpath + " " + fnTmp + "\r\n ";
						}
					}
				} else if (children[i].isDirectory()) {
					String fileName = children[i].getName();

					if (!fileName.endsWith("/")) {
						fileName = fileName + "/";
					}
					classpath = buildClassPath(relPath + fileName, dirPath + fileName, classpath);
				}
			}
		}

		return classpath;
	}

	/**
	 * Replaces every non-overlapping literal occurrence, scanning left to right; for example,
	 * ("C:/a/b", "/", "\") gives "C:\a\b". A null argument or an empty pattern returns inputStr
	 * unchanged, which also prevents an endless loop, since an empty pattern would match at the
	 * same index forever.
	 */
	public String replace(String inputStr, String pattern, String replaceWith) {
		if (inputStr != null && pattern != null && pattern.length() != 0 && replaceWith != null) {
			String strTemp = inputStr;
			int startIndex = 0;
			int tempIndex = strTemp.indexOf(pattern, startIndex);
			if (tempIndex < 0)
				return inputStr;
			int tmpPatternLength = pattern.length();
			int dif = replaceWith.length() - tmpPatternLength;
			if (dif < 0)
				dif = 0;
			// Reserves room for up to 16 growing replacements; more simply make the builder
			// expand.
			StringBuilder sb = new StringBuilder(inputStr.length() + 16 * dif);
			while (tempIndex >= 0) {
				sb.append(inputStr, startIndex, tempIndex).append(replaceWith);
				startIndex = tempIndex + tmpPatternLength;
				tempIndex = strTemp.indexOf(pattern, startIndex);
			}
			sb.append(inputStr, startIndex, inputStr.length());
			return sb.toString();
		} else {
			return inputStr;
		}
	}

	/**
	 * Recursively copies sourcePath's contents into destinationPath, creating subfolders and
	 * overwriting files of the same name. A failure on one file is logged and the loop continues.
	 * A missing source makes listFiles return null, so nothing is copied and the result is still
	 * true.
	 */
	public boolean copyFiles(String sourcePath, String destinationPath) {
		try {

			File files[];
			files = new File(sourcePath).listFiles();

			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					writeToAgentAutoUpgradeLog("", "", "--------------------");
					if (files[i].isDirectory()) {
						createDirIfNeeded(destinationPath + fileSeparator + files[i].getName());
						copyFiles(sourcePath + fileSeparator + files[i].getName(),
								destinationPath + fileSeparator + files[i].getName());
					} else {
						BufferedOutputStream bos = null;
						BufferedInputStream bis = null;
						int tmpInt;
						try {
							File tmpFile = new File(destinationPath + fileSeparator + files[i].getName());
							writeToAgentAutoUpgradeLog("", "", destinationPath + fileSeparator + files[i].getName());
							if (!tmpFile.exists()) {
								tmpFile.createNewFile();
							}
							bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
							bis = new BufferedInputStream(new FileInputStream(sourcePath + fileSeparator+ files[i].getName()));

							byte buf[] = new byte[1024];
							tmpInt = 0;
							while ((tmpInt = bis.read(buf, 0, buf.length)) != -1) {
								bos.write(buf, 0, tmpInt);
							}

							bos.flush();
							bos.close();
							bis.close();
							writeToAgentAutoUpgradeLog("", "",
									destinationPath + fileSeparator + files[i].getName() + " has been copied");
						} catch (Exception ex) {
							writeToAgentAutoUpgradeLog("Error", "", ex.getMessage());
						}
					}
				}
			}
			return true;
		} catch (Exception ex) {
			writeToAgentAutoUpgradeLog("Error", "", ex.getMessage());
			return false;
		}

	}

	/**
	 * java -version prints to standard error, so that stream is scanned. The result is "64bit"
	 * when a line starting with "Java HotSpot" or "OpenJDK" contains "64-Bit", which reports the
	 * bundled JVM's width. The default and any failure give "32bit".
	 */
	public String getOSInfo() {
		// getting OS INfo
		Runtime r = null;
		Process p = null;
		BufferedReader in = null;
		String nxtLine = null;

		String osInfo = "32bit";
		try {

			r = Runtime.getRuntime();

			p = r.exec("cmd.exe /c " + egInstallDir + "/jre/bin/java -version");

			in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			while ((nxtLine = in.readLine()) != null) {
				if ((nxtLine.startsWith("Java HotSpot") && nxtLine.indexOf("64-Bit") > -1)
						|| (nxtLine.startsWith("OpenJDK") && nxtLine.indexOf("64-Bit") > -1)) {
					osInfo = "64bit";
					break;
				}
			}
		} catch (Exception E) {
			osInfo = "32bit";
		} finally {
			try {
				if (in != null)
					in.close();
				if (p != null)
					p = null;
				if (r != null)
					r = null;
			} catch (Exception ignore) {
			}
		}

		return osInfo;

	}

	/**
	 * mkdirs also creates missing parents. An existing path returns true even if it is a plain
	 * file.
	 */
	public boolean createDirIfNeeded(String dirpath) {
		File dirToCheck = new File(dirpath);
		if (!dirToCheck.exists()) {
			return dirToCheck.mkdirs();
		} else {
			return true;
		}
	}

	/**
	 * Deletes children before their parent, and stops at the first failed delete with false,
	 * leaving the remaining entries in place. A null or missing path counts as success.
	 */
	public boolean deleteDir(File dir) {
		if (dir != null && dir.exists()) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
			return dir.delete();
		} else {
			return true;
		}
	}

	private void executeCommand1(String command) {

		try {
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
			int eachValue = 0;
			writeToAgentAutoUpgradeLog("INFO", "command  ", command);
			writeToAgentAutoUpgradeLog("INFO", "exit value ", String.valueOf(eachValue));
			if (eachValue != 0) {
				writeToAgentAutoUpgradeLog("", "", "Unable to execute the command " + command);
				return;
			}
		} catch (IOException e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I:" + "executeCommand1()",
					e.toString());
		} catch (Exception e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I:" + "executeCommand1()",
					e.toString());
		}

	}

	/**
	 * useWinCopy is fixed at true, so only the Windows "copy /Y" branch runs. Slashes are turned
	 * into backslashes because cmd treats "/" as a switch prefix. The result from
	 * getExecOutputLines is read as a list whose second element is a list of lines, and the copy
	 * counts as successful only when that list exists and is empty.
	 */
	public boolean atomicFileCopy(String from_File, String to_File) {
		try {

			EgUtilities eu = EgUtilities.createInstance();
			boolean useWinCopy = true;

			ArrayList al = null;
			if (useWinCopy) {

				String command = "copy /Y ";
				String from_File_To_Add = replace(from_File, "/", "\\");
				String to_File_To_Add = replace(to_File, "/", "\\");

				command = command + from_File_To_Add + " " + to_File_To_Add;

				writeToAgentAutoUpgradeLog("", "", "COPY cmd is " + command);

				al = eu.getExecOutputLines(command);

				System.out.println("AFTER COPY - al is " + al);

				if (al != null && al.size() >= 2) {

					ArrayList eroL = (ArrayList) al.get(1);
					if (eroL != null && eroL.size() <= 0) {
						return true;// means all was well.. and copy was O.K.
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {

				String command = "nohup cp ";
				command = command + from_File + " " + to_File;

				writeToAgentAutoUpgradeLog("", "", command);

				al = eu.getExecOutputLines(command);

				System.out.println("AFTER COPY - al is " + al);

				if (al != null && al.size() >= 2) {

					ArrayList eroL = (ArrayList) al.get(1);
					if (eroL != null && eroL.size() <= 0) {
						return true;// means all was well.. and copy was O.K.
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Plain byte-by-byte copy of eg_util.jar to a helper-named backup, deleting any previous
	 * backup first. Returns false if the source cannot be opened or the copy throws.
	 */
	private boolean saveExistingUtilJarVersion() {
		String originalFile = egInstallDir + "lib" + fileSeparator + "eg_util.jar";
		String backUpFile = egInstallDir + "lib" + fileSeparator + "eg_util_jar_ega_win2008_728_1I_backup";
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		BufferedReader br = null;
		int i = 0;
		try {
			inStream = new FileInputStream(originalFile);
			File f = new File(backUpFile);
			try {
				if (f.exists())
					f.delete();
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			outStream = new FileOutputStream(backUpFile);
			while ((i = inStream.read()) != -1) {
				outStream.write(i);
			}
			outStream.close();
			inStream.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (outStream != null)
					outStream.close();
				if (inStream != null)
					inStream.close();
			} catch (Exception e) {
				// Nothing to do
			}
			return false;
		}

	}

	/**
	 * Always truncates or creates strFile first, so a null or empty list leaves an empty file and
	 * still returns true. Lines are written in the platform default charset.
	 */
	private boolean writeFilePath(String strFile, ArrayList alWrite) {

		BufferedWriter br = null;
		String strLine = "";
		try {

			br = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(strFile)));

			try {
				if (alWrite != null && alWrite.size() > 0) {
					for (int i = 0; i < alWrite.size(); i++) {
						br.write((String) alWrite.get(i));
						br.newLine();
					}
					alWrite = null;
				}
			} finally {
				br.close();
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Cant able to write file...." + ex);
			return false;
		}
	}

	/**
	 * Executes native command without waiting for it to finish
	 */
	private void executeCommandWithOutWait(String cmd) {

		String s = "";
		try {
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(cmd);
		} catch (Exception e) {
			e.printStackTrace();
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_719_41I:" + "executeCommand()", e.toString());
		}

	}

	/**
	 * Executes native command and waits for it to finish
	 */
	private void executeCommand(String cmd) {

		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(cmd);
			// waitFor blocks until the process ends, so exitValue is read only after it has
			// finished; a non-zero code is logged.
			process.waitFor();
			int eachValue = process.exitValue();
			if (eachValue != 0) {
				writeToAgentAutoUpgradeLog("", "", "Unable to execute the command " + cmd);
				return;
			}
		} catch (IOException e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I:" + "executeCommand()",
					e.toString());
		} catch (InterruptedException e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I:" + "executeCommand()",
					e.toString());
		} catch (Exception e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I:" + "executeCommand()",
					e.toString());
		}

	}

	/**
	 * Edits KillAgentExecProcesses.bat so a WinSessionActive kill line follows the
	 * OpenHardwareMonitor one. For example, [A, exf, B] becomes [A, exf, OpenHardwareMonitor,
	 * WinSessionActive, B], and [exf, OpenHardwareMonitor] becomes [exf, OpenHardwareMonitor,
	 * WinSessionActive]. The presence checks use exact-case indexOf, while the line matches ignore
	 * case.
	 */
	public void updateKillProcess() {
		try {
			ArrayList readArr = readFile(egInstallDir + "bin\\KillAgentExecProcesses.bat");
			if (readArr != null && readArr.size() > 0) {
				// An existing WinSessionActive line means the file was already edited, so a second
				// run leaves it unchanged.
				if (readArr.indexOf("TASKKILL.EXE /F /T /IM WinSessionActive.exe") != -1) {
					return;
				}
				ArrayList newAl = new ArrayList();
				String readStr = "";
				for (int k = 0; k < readArr.size(); k++) {
					readStr = (String) readArr.get(k);
					if (readStr != null && readStr.equalsIgnoreCase("TASKKILL.EXE /F /T /IM exf.exe")) {
						if (readArr.indexOf("TASKKILL.EXE /F /T /IM OpenHardwareMonitor.exe") == -1) {
							newAl.add(readStr);
							newAl.add("TASKKILL.EXE /F /T /IM OpenHardwareMonitor.exe");
							readStr = "TASKKILL.EXE /F /T /IM WinSessionActive.exe";
						}
					}
					if (readStr != null && readStr.equalsIgnoreCase("TASKKILL.EXE /F /T /IM OpenHardwareMonitor.exe")) {
						newAl.add(readStr);
						readStr = "TASKKILL.EXE /F /T /IM WinSessionActive.exe";
					}
					newAl.add(readStr);
				}
				store(egInstallDir + "bin\\KillAgentExecProcesses.bat", newAl);
			}
		} catch (Exception e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2012_722_1I:" + "updateKillProcess()", "" + e);
		}
	}

	/**
	 * Copies nothing. It returns true as soon as eg_agents.ini has a line starting with one of the
	 * seven logon-simulator test prefixes. A missing file or a read error gives false.
	 */
	public boolean copyLogonSimulatorFiles() {
		boolean copyFlag = false;
		try {
			ArrayList readArr = readFile(egInstallDir + "agent\\config\\eg_agents.ini");
			if (readArr != null && readArr.size() > 0) {
				for (int k = 0; k < readArr.size(); k++) {
					String readStr = (String) readArr.get(k);
					if (readStr != null && (readStr.startsWith("CtxXcXALogonSimTest:")
							|| readStr.startsWith("HrznLogonSimTest:") || readStr.startsWith("AWSLogonSimTest:")
							|| readStr.startsWith("XchgLogonSimTest:")|| readStr.startsWith("GenericLogonSimTest:")
							|| readStr.startsWith("HrznWLogonSimTest:") || readStr.startsWith("WVDLogonSimTest:"))) {
						copyFlag = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			// Nothing to do for now
		}
		return copyFlag;
	}

	/**
	 * Carries two settings from the current config.props into the shipped config.props_latest,
	 * sets BTM_VERSION to v728, and writes the result over config.props. For example, an old
	 * "...RESPONSE_CODE=404" turns the latest file's "...RESPONSE_CODE=" into
	 * "...RESPONSE_CODE=404". A key missing from the old file is written as "None". If
	 * config.props_latest is absent, the list stays empty and store leaves config.props unchanged.
	 */
	private void updateBTMConfigFile() {
		try {
			String OHCV = "None";
			String ohcv = "None";
			String configPath = egInstallDir + "/lib/apm/Java/default/config.props";
			File file = new File(configPath);
			if (file.exists()) {
				ArrayList readArr = readFile(configPath);
				if (readArr != null && readArr.size() > 0) {
					for (int k = 0; k < readArr.size(); k++) {
						String readStr = (String) readArr.get(k);
						if (readStr != null
								&& readStr.startsWith("IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_RESPONSE_CODE")
								&& readStr.indexOf("=") > -1) {
							// If a key appears more than once, the last occurrence wins, since the
							// loop keeps overwriting the value.
							OHCV = readStr.substring(readStr.indexOf("=") + 1);
						}

						if (readStr != null
								&& readStr.startsWith("IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_EXTERNAL_URL")
								&& readStr.indexOf("=") > -1) {
							ohcv = readStr.substring(readStr.indexOf("=") + 1);
						}
					}
				}
			}

			String latestConfigPath = egInstallDir + "lib/apm/Java/default/config.props_latest";
			file = new File(latestConfigPath);
			ArrayList writeArr = new ArrayList();
			if (file.exists()) {
				ArrayList readArr = readFile(latestConfigPath);
				if (readArr != null && readArr.size() > 0) {
					for (int k = 0; k < readArr.size(); k++) {
						String readStr = (String) readArr.get(k);

						if (readStr != null
								&& readStr.startsWith("IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_RESPONSE_CODE")) {
							if (readStr.indexOf("=") > -1) {
								// Keeps the key and "=" from the latest file and replaces only the
								// value.
								readStr = readStr.substring(0, readStr.indexOf("=") + 1) + OHCV;
							}
						} else if (readStr != null
								&& readStr.startsWith("IGNORE_OUTBOUND_HTTP_CALLS_AS_ERROR_FOR_EXTERNAL_URL")) {
							if (readStr.indexOf("=") > -1) {
								readStr = readStr.substring(0, readStr.indexOf("=") + 1) + ohcv;
							}
						}

						if (readStr != null && readStr.startsWith("BTM_VERSION=")) {
							if (readStr.indexOf("=") > -1) {
								readStr = readStr.substring(0, readStr.indexOf("=") + 1) + "v728";
							}
						}
						writeArr.add(readStr);
					}
				}
			}

			store(configPath, writeArr);

		} catch (Exception e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I:" + "updateBTMConfigFile()",
					"" + e.toString());
		}
	}

	/**
	 * Replaces the whole line for each of four keys in exclude.props with a fixed value and keeps
	 * every other line in order. A missing file leaves nothing to write, and store then does not
	 * touch the file.
	 */
	private void updateBTMExcludeConfigFile() {
		try {
			String OHCV = "None";
			String ohcv = "None";
			String configPath = egInstallDir + "/lib/apm/Java/default/exclude.props";
			String configPath2 = egInstallDir + "lib/apm/Java/default/exclude.props";
			File file = new File(configPath2);
			ArrayList writeArr = new ArrayList();
			if (file.exists()) {
				ArrayList readArr = readFile(configPath2);
				if (readArr != null && readArr.size() > 0) {
					for (int k = 0; k < readArr.size(); k++) {
						String readStr = (String) readArr.get(k);
						
						if(readStr != null && readStr.startsWith("exclude.package.STARTSWITH=")) {
							readStr = "exclude.package.STARTSWITH=sun/*|com/sun/jmx/remote/*|org/slf4j/*|com/eg/jtm/*|com/eg/jvmmonitor/*|com/eg/agent/*|com/eg/ch/*|com/eg/org/*|org/apache/catalina/*|org/apache/naming/*|org/apache/tomcat/util/*|org/apache/commons/dbcp/Delegating/*|org/apache/coyote/*|org/apache/log4j/*|org/apache/juli/*|ognl/*|org/springframework/web/servlet/view/*|org/springframework/transaction/*|org/springframework/aop/*|org/springframework/validation/*|org/springframework/core/*|org/springframework/format/*|org/jboss/logmanager/*|ch/qos/logback/*|org/slf4j/*|weblogic/*|com/bea/*|com/weblogic/*|org/eclipse/*|javax/*|java/*|org/apache/felix/*|com/sun/enterprise/*|org/glassfish/*|org/jvnet/*|org/aspectj/*|com/ibm/ws/naming/*|com/ibm/ws/rsadapter/*|com/ibm/ejs/j2c/*|redis/clients/*|com/mongodb/*|org/mule/*|jdk/internal/reflect/*|org/springframework/boot/loader/*|jdk/vm/*|com/fasterxml/*|org/hibernate/*|org/xnio/*|org/infinispan/*|org/wildfly/*|org/omg/CORBA/*|org/apache/xerces/*|org/jboss/*|org/springframework/beans/*|org/springframework/utils/*|com/hazelcast/*|com/sun/common/util/logging/*|fish/payara/*|org/bouncycastle/*";
						}
						
						if(readStr != null && readStr.startsWith("include.package=")) {
							readStr = "include.package=com/sap/mw/jco/*|org/eclipse/jetty/server/*|org/mule/processor/*|org/mule/transport/*|org/apache/ibatis/executor/statement/*|com/eg/agent/wrapper/*|coldfusion/server/*";
						}
						
						if(readStr != null && readStr.startsWith("jdbc.driver.STARTSWITH=")) {
							readStr = "jdbc.driver.STARTSWITH=com/ibm/db2/jcc/|org/postgresql/|com/mchange/v2/c3p0/|com/ibm/as400/access/|org/sqlite/|coldfusion/sql/|coldfusion/server/j2ee/";
						}
						
						if(readStr != null && readStr.startsWith("include.class=")){
							readStr = "include.class=java/lang/Runtime|java/lang/ProcessImpl|java/lang/ProcessBuilder|java/lang/Thread|org/apache/catalina/servlets/DefaultServlet|weblogic/net/http/HttpURLConnection|org/apache/http/impl/client/CloseableHttpClient|org/apache/commons/httpclient/HttpMethodDirector|sun/rmi/transport/StreamRemoteCall|javax/mail/Transport|com/sun/jndi/ldap/LdapClient|com/sun/jndi/ldap/LdapClientFactory|com/sun/jndi/ldap/LdapNamingEnumeration|javax/naming/directory/InitialDirContext|weblogic/rmi/internal/BasicRemoteRef|weblogic/rmi/internal/activation/ActivatableRemoteRef|org/apache/catalina/connector/Response|org/eclipse/jetty/servlet/DefaultServlet|weblogic/servlet/JSPServlet|weblogic/wsee/server/servlet/BaseWSServlet|weblogic/servlet/internal/ServletResponseImpl|javax/faces/webapp/FacesServlet|oracle/jdbc/driver/ClosedConnection|oracle/jdbc/driver/LogicalConnection|oracle/jdbc/driver/OracleCallableStatement|oracle/jdbc/driver/OracleCallableStatementWrapper|oracle/jdbc/driver/OracleClosedStatement|oracle/jdbc/driver/OracleConnection|oracle/jdbc/driver/OracleOCIConnection|oracle/jdbc/driver/OraclePreparedStatement|oracle/jdbc/driver/OraclePreparedStatementWrapper|oracle/jdbc/driver/PhysicalConnection|oracle/jdbc/driver/T2CCallableStatement|oracle/jdbc/driver/T2CConnection|oracle/jdbc/driver/T2CPreparedStatement|oracle/jdbc/driver/T2CStatement|oracle/jdbc/driver/T4CCallableStatement|oracle/jdbc/driver/T4CConnection|oracle/jdbc/driver/T4CPreparedStatement|oracle/jdbc/driver/T4CStatement|oracle/jdbc/driver/OracleStatement|redis/clients/jedis/Connection|com/mongodb/DBCollection|org/mule/transport/AbstractTransportMessageProcessTemplate|org/apache/activemq/transport/tcp/TcpTransport|java/io/PrintWriter|java/io/OutputStream|org/apache/catalina/connector/CoyoteWriter|org/apache/catalina/connector/CoyoteOutputStream|org/apache/catalina/core/ApplicationDispatcher|javax/servlet/ServletOutputStream|org/glassfish/jersey/servlet/ServletContainer|org/springframework/ws/transport/http/MessageDispatcherServlet|weblogic/wsee/jaxws/JAXWSWebAppServlet|weblogic/wsee/jaxws/JAXWSServlet|weblogic/servlet/http/AbstractAsyncServlet|org/apache/catalina/core/AsyncContextImpl|java/lang/invoke/InnerClassLambdaMetafactory|jdk/internal/misc/Unsafe|javax/naming/InitialContext";
						}
						
						writeArr.add(readStr);
					}
				}
			}

			store(configPath, writeArr);

		} catch (Exception e) {
			writeToAgentAutoUpgradeLog("ERROR", "ega_win2008_728_1I:" + "updateBTMConfigFile()",
					"" + e.toString());
		}
	}

	private void executeCommand_debugFile(String cmd) {

		try {
			writeToAgentAutoUpgradeLog("", "", "command __________" + cmd);
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(cmd);
			// Each standard-output line is logged as it arrives; reading stops when the process
			// closes the stream.
			DataInputStream input = new DataInputStream(process.getInputStream());
			String line = "";
			while ((line = input.readLine()) != null) {
				writeToAgentAutoUpgradeLog("", "", "Line __________" + line);
			}
			// exitValue throws IllegalThreadStateException if the process has not yet exited; the
			// catch below logs it.
			int eachValue = process.exitValue();
			if (eachValue != 0) {
				writeToAgentAutoUpgradeLog("", "", "Unable to execute the command " + cmd);
				return;
			}
		} catch (IOException e) {
			writeToAgentAutoUpgradeLog("ERROR", ":" + "executeCommand()",
					e.toString());
		} catch (Exception e) {
			writeToAgentAutoUpgradeLog("ERROR", ":" + "executeCommand()",
					e.toString());
		}

	}

}
