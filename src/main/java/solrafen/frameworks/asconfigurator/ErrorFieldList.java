/*
 * Builds error entries from response rows laid out as tag, id, class and text; column 0 is
 * ignored, and a non-numeric id throws NumberFormatException.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Vector;

public class ErrorFieldList extends Vector<ErrorField>
{
	private static final long serialVersionUID = 1L;

	public void add_line(Vector<String> input)
	{
		this.add(new ErrorField(Integer.parseInt(input.elementAt(1)),input.elementAt(2),input.elementAt(3)));
	}
		
	public void add_line(String[] input)
	{
		this.add(new ErrorField(Integer.parseInt(input[1]),input[2],input[3]));
	}
	
	@Override
	public synchronized String toString()
	{
		String error = "";
		for (ErrorField error_field: this)
		{
			error += error_field.toString() + System.getProperty("line.separator");
		}
		
		// Entries are joined with line separators, and trim drops the trailing one.
		return error.trim();
	}
}
