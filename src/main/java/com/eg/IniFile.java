package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A "[section]" / "key=value" file. Section and key names are matched without regard to case;
 * lines that are not key=value (comments, plain lines) are kept as they are.
 */
public class IniFile
{
	private String fileName;
	private boolean create;
	// each section: its name, then its lines
	private ArrayList sections = new ArrayList();

	public IniFile(String fileName)
	{
		this(fileName, false);
	}

	/**
	 * With create set, saveFile writes the file even when it did not exist.
	 */
	public IniFile(String fileName, boolean create)
	{
		// Without create, saveFile refuses to write a file that did not exist.
		this.fileName = fileName;
		this.create = create;
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new FileReader(fileName));
			ArrayList current = null;
			String line;
			while ((line = in.readLine()) != null)
			{
				String t = line.trim();
				// Section names are trimmed. Lines before the first section and blank lines are
				// dropped, so saveFile does not write them back.
				if (t.startsWith("[") && t.endsWith("]"))
				{
					current = new ArrayList();
					current.add(t.substring(1, t.length() - 1).trim());
					sections.add(current);
				}
				else if (current != null && t.length() > 0)
					current.add(line);
			}
		}
		catch (Exception e)
		{
			// a missing file reads as empty
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * When a file repeats a section name, the first section of that name wins.
	 */
	private ArrayList getSection(String subject)
	{
		for (int i = 0; i < sections.size(); i++)
		{
			ArrayList section = (ArrayList) sections.get(i);
			if (((String) section.get(0)).equalsIgnoreCase(subject))
				return section;
		}
		return null;
	}

	/**
	 * Null for a line without '='. The key is the text before the first '=', trimmed.
	 */
	private static String keyOf(String line)
	{
		int eq = line.indexOf('=');
		return eq < 0 ? null : line.substring(0, eq).trim();
	}

	public String getValue(String subject, String variable)
	{
		ArrayList section = getSection(subject);
		if (section == null)
			return null;
		for (int i = 1; i < section.size(); i++)
		{
			String line = (String) section.get(i);
			// The value is everything after the first '=', trimmed, so "a = x=y" gives "x=y".
			if (variable.equalsIgnoreCase(keyOf(line)))
				return line.substring(line.indexOf('=') + 1).trim();
		}
		return null;
	}

	/**
	 * A missing section is appended at the end. An existing key keeps its place but is rewritten
	 * as variable=value, which drops its old spacing and case.
	 */
	public void setValue(String subject, String variable, String value)
	{
		ArrayList section = getSection(subject);
		if (section == null)
		{
			section = new ArrayList();
			section.add(subject);
			sections.add(section);
		}
		for (int i = 1; i < section.size(); i++)
		{
			if (variable.equalsIgnoreCase(keyOf((String) section.get(i))))
			{
				section.set(i, variable + "=" + value);
				return;
			}
		}
		section.add(variable + "=" + value);
	}

	public String[] getSubjects()
	{
		String[] names = new String[sections.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = (String) ((ArrayList) sections.get(i)).get(0);
		return names;
	}

	public String[] getLinesUnderSubject(String subject)
	{
		ArrayList section = getSection(subject);
		if (section == null)
			return null;
		// A copy of the section's lines, comments included; the name at index 0 is left out.
		return (String[]) section.subList(1, section.size()).toArray(new String[0]);
	}

	/**
	 * The keys of the section's key=value lines.
	 */
	public String[] getVariables(String subject)
	{
		ArrayList section = getSection(subject);
		if (section == null)
			return null;
		ArrayList keys = new ArrayList();
		for (int i = 1; i < section.size(); i++)
		{
			String key = keyOf((String) section.get(i));
			if (key != null)
				keys.add(key);
		}
		return (String[]) keys.toArray(new String[0]);
	}

	public boolean saveFile()
	{
		// Without create, a file that was missing when read, or deleted since, is not created.
		if (!create && !new File(fileName).exists())
			return false;
		PrintWriter out = null;
		try
		{
			// Rewrites the whole file from memory, in section order.
			out = new PrintWriter(new FileWriter(fileName));
			for (int i = 0; i < sections.size(); i++)
			{
				ArrayList section = (ArrayList) sections.get(i);
				out.println("[" + section.get(0) + "]");
				for (int j = 1; j < section.size(); j++)
					out.println(section.get(j));
			}
			// PrintWriter does not throw on write errors, so true means only that the file could
			// be opened.
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (out != null)
				out.close();
		}
	}
}
