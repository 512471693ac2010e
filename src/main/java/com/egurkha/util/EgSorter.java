package com.egurkha.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts a table: an ArrayList of rows, each an ArrayList of the given number of columns.
 */
public class EgSorter
{
	private ArrayList rows;
	private int columns;

	public EgSorter(ArrayList rows, int columns)
	{
		this.rows = rows;
		this.columns = columns;
	}

	/**
	 * A copy of the rows sorted on a column (counted from 1) whose values are of the type
	 * "Double" or "String", in the order "asc" or "desc"; rows without that column come last.
	 */
	public ArrayList sort(final int column, final String type, String order)
	{
		// Sorting a copy leaves the caller's row order untouched, though both lists share the same
		// row objects.
		ArrayList sorted = new ArrayList(rows);
		final int sign = order.equalsIgnoreCase("desc") ? -1 : 1;
		Collections.sort(sorted, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				Object x = value((ArrayList) a, column), y = value((ArrayList) b, column);
				// Missing values sort after present ones in both orders, because sign is not
				// applied here.
				if (x == null || y == null)
					return x == null ? (y == null ? 0 : 1) : -1;
				if (type.equalsIgnoreCase("Double"))
					return sign * Double.compare(Double.parseDouble(x.toString()), Double.parseDouble(y.toString()));
				return sign * x.toString().compareTo(y.toString());
			}
		});
		return sorted;
	}

	private Object value(ArrayList row, int column)
	{
		// column counts from 1, so column 1 reads index 0. A column beyond the declared count
		// reads as missing even when the row has it.
		return row == null || column > columns || row.size() < column ? null : row.get(column - 1);
	}
}
