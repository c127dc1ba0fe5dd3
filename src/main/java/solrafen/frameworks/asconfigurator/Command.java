/*
 * Builds an outgoing command as rows of already-escaped CSV fields, reusing Response's row
 * storage. add_line escapes each argument and appends it as a new row; get_line joins a row with
 * commas for sending.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Vector;

public class Command extends Response
{
	private static final long serialVersionUID = 1L;

	/**
	 * Pads with new rows and "" cells as needed, so writing to row 2 of an empty command first
	 * adds three rows; AS_NULL values are stored as null.
	 */
	protected void add_fields(int _row, int column_start, String... values)
	{
		while (_row >= this.size())
			this.add(new Vector<String>());
		Vector<String> _row_vec = this.get(_row);
		while (column_start + values.length > _row_vec.size())
			_row_vec.add("");
		for (int i = 0; i < values.length; i++)
		{
			if (CSVDrivenExecutable.s_AS_NULL.equals(values[i]))
				_row_vec.set(i + column_start, null);
			else
				_row_vec.set(i + column_start, values[i]);
		}
	}
	
	public void add_line(Vector<String> args)
	{
		// The row index is fixed before the loop so every field lands in one new row; a call with
		// no arguments adds no row.
		int line = this.size();
		for (int i = 0; i < args.size(); i++)
		{
			String escaped = CSVDrivenExecutable.escapeCSV4180Field(args.elementAt(i));
			add_fields(line,i,escaped);
		}
	}
	
	public void add_line(String... args)
	{
		int line = this.size();
		for (int i = 0; i < args.length; i++)
		{
			String escaped = CSVDrivenExecutable.escapeCSV4180Field(args[i]);
			add_fields(line,i,escaped);
		}
	}
	
	/**
	 * Returns null past the end; null cells after the first are written as AS_NULL, so a row of
	 * "a" and null becomes "a",AS_NULL.
	 */
	public String get_line(int index)
	{
		String result;
		if (index >= this.size()) return null;
		String row[] = this.get_row(index);
		result = "";
		if (row.length > 0)
		{
			result = row[0];
			for (int i = 1; i < row.length; i++)
			{
				result += ",";
				if (row[i] != null) result += row[i];
				else result += CSVDrivenExecutable.s_AS_NULL;
			}
		}
		return result;
	}
}
