/*
 * Ordered map from docroot name to Docroot, filled from parsed rows whose column layout depends on
 * the level. User and group rows carry the docroot name in column 3 and the field name in column
 * 4, node rows in columns 2 and 3, and levels a row lacks are stored as null. Insertion order is
 * kept so docroots can be fetched by position.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocrootList extends LinkedHashMap<String,Docroot>
{
	private static final long serialVersionUID = 1L;

	public void add_line_from_user(String[] input)
	{
		Docroot docroot = this.get(input[3]);
		if (docroot == null)
		{
			// A docroot's source is set by whichever row first creates it; later rows of another
			// level only add fields to it.
			this.put(input[3], docroot = new Docroot(Constants.SOURCE_USER));
		}
		// A repeated field name replaces the earlier DocrootField.
		docroot.put(input[4], new DocrootField(input[5], input[6], input[7], input[8], input[9]));		
	}
	
	public void add_line_from_group(String[] input)
	{
		Docroot docroot = this.get(input[3]);
		if (docroot == null)
		{
			this.put(input[3], docroot = new Docroot(Constants.SOURCE_GROUP));
		}
		docroot.put(input[4], new DocrootField(null, null, input[5], input[6], input[7]));		
	}
	
	public void add_line_from_node(String[] input)
	{
		Docroot docroot = this.get(input[2]);
		if (docroot == null)
		{
			this.put(input[2], docroot = new Docroot(Constants.SOURCE_NODE));
		}
		docroot.put(input[3], new DocrootField(null, null, null, input[4], input[5]));		
	}
	
	/**
	 * Steps the iterator index times and returns the next value, so index 1 of three docroots
	 * gives the second one inserted; an index of size or more gives null.
	 */
	public final Map<String,DocrootField> get_docroot_by_index(final int index)
	{
		Map<String,DocrootField> result = null;
		if (index < this.size())
		{
			Iterator<Map.Entry<String,Docroot>> itr = this.entrySet().iterator();
			int current = index;
			while (current-- > 0)
			{
				if (itr.hasNext()) itr.next(); 
			}
			if (itr.hasNext()) result = itr.next().getValue();
		}
		return result;
	}
}
