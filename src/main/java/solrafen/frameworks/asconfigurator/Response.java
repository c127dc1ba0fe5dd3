/*
 * Table of CSV rows, whose first row holds a status such as "success" or "in_progress"; successful
 * checks only that first cell. find_row scans from start for a row whose leading cells match the
 * template, with empty template entries as wildcards, so find_row(0, "error", "") finds the first
 * error row with at least two cells; it returns -1 when nothing matches.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Vector;

public class Response extends Vector<Vector<String>>
{
	private static final long serialVersionUID = 1L;

	public boolean successful()
	{
		if ((size() > 0 ) && (this.elementAt(0).size() > 0))
			return this.elementAt(0).elementAt(0).equals("success");
		return false;
	}
	
	public String[] get_row(int row)
	{
		// Returns null past the end; otherwise copies the row into a new array.
		if (row >= this.size()) return null;
		String result[] = new String[this.get(row).size()];
		for (int i = 0; i < this.get(row).size(); i++)
		{
			result[i] = this.get(row).get(i);
		}
		return result;
	}
	
	public int find_row(final int start, String... template)
	{
		for (int i = start; i < this.size(); i++)
		{
			if (this.get(i).size() >= template.length)
			{
				int j;
				for (j = 0; j < template.length; j++)
				{
					if (template[j].length() > 0)
						if (!(this.get(i).elementAt(j).equals(template[j])))
							break;
				}
				if (j >= template.length) return i;
			}
		}
		return -1;
	}
}
