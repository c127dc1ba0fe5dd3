package solrafen.frameworks.asconfigurator;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Settings keyed by name; submit_self writes them as command rows.
 */
public abstract class InheritedFieldSet extends HashMap<String,InheritedField>
{
	private static final long serialVersionUID = 1L;

	private Vector<String> m_output_header;
	
	@Override
	public void clear()
	{
		super.clear();
		m_output_header = null;
	}
	
	/**
	 * Returns false and changes nothing for an unknown name.
	 */
	public boolean set_item(final String name, final String value)
	{
		InheritedField field = this.get(name);
		if (field != null)
		{
			field.m_value = value;
			return true;
		}
		return false;
	}
	
	/**
	 * Integer.decode accepts decimal, 0x hex and leading-0 octal; any text other than "Disabled"
	 * that is not a number throws NumberFormatException. A matching fallback is replaced by the
	 * default level marked "Disabled".
	 */
	public void purge_if_match(final String field_name, final int value)
	{
		InheritedField field = this.get(field_name);
		if (field != null)
		{
			// purge the field...
			if ((field.m_value != null) && (!field.m_value.equals("Disabled")) && (Integer.decode(field.m_value).intValue() == value))
			{
				field.m_original_value = null;
				field.m_value = null;
				field.markAsChanged();
			}
			// and the fallback values...
			if ((field.m_fallback_value != null) && (!field.m_fallback_value.equals("Disabled")) && (Integer.decode(field.m_fallback_value).intValue() == value))
			{
				field.m_fallback_source = Constants.SOURCE_DEFAULT;
				field.m_fallback_value = "Disabled";
			}
		}
	}
	
	public void set_output_header(String... header)
	{
		m_output_header = new Vector<String>(header.length);
		m_output_header.setSize(header.length);
		for (int i = 0; i < header.length; i++)
		{
			m_output_header.set(i, header[i]);
		}
	}
	
	/**
	 * Submit contents with the m_output_header vector prefixed to each row.
	 * You must instantiate m_output_header before calling this function,
	 * and it should contain null values for elements which will be filled.
	 * IE, for the user set, it should contain {null,login_name,null}
	 * @param outgoing_command
	 * @param check_for_collisions
	 */
	public void submit_contents_with_header(Command outgoing_command, boolean check_for_collisions)
	{
		submit_contents_with_header(outgoing_command,check_for_collisions,false);
	}
		
	/**
	 * Requires set_output_header first, since clear() resets the header to null. Unchanged fields
	 * are skipped unless force_complete. Each row is the header followed by key and value, e.g.
	 * header [set, alice] with quota=5 gives "set","alice","quota","5".
	 */
	public void submit_contents_with_header(Command outgoing_command, boolean check_for_collisions, boolean force_complete)
	{
		// create a command vector with enough room to append key and value
		Vector<String> row = new Vector<String>(m_output_header);
		int key_column = row.size();
		row.add("");
		row.add("");

		Vector<String> assert_line = null;
		if (check_for_collisions)
		{
			assert_line = new Vector<String>();
			assert_line.add("assert_current");
			assert_line.add("");
			assert_line.add("");
			assert_line.add("");
		}
		for (Map.Entry<String,InheritedField> entry: this.entrySet())
		{
			if (!force_complete && entry.getValue().unchanged())
				continue;
			// The assert_current row carrying key, file value and new value precedes the write row
			// for the same key.
			if (check_for_collisions)
			{
				assert_line.set(1, entry.getKey());
				assert_line.set(2, entry.getValue().FileValue());
				assert_line.set(3, entry.getValue().m_value);
				
				outgoing_command.add_line(assert_line);
			}
			row.set(key_column, entry.getKey());
			row.set(key_column + 1, entry.getValue().m_value);
			// add_line copies the fields into new rows, so row and assert_line can be reused
			// across entries.
			outgoing_command.add_line(row);
			
			// Each alternate becomes its own row: header, key, alternate value, then type and
			// parameters for every formula.
			for (AlternateInheritedField alternate: entry.getValue().m_alternates)
			{
				Vector<String> alternate_row = new Vector<String>(m_output_header);
				alternate_row.add(entry.getKey());
				alternate_row.add(alternate.m_value);
				for (FormulaPair formula: alternate.m_formulae)
				{
					alternate_row.add(formula.m_type);
					alternate_row.add(formula.m_parameters);
				}
				
				outgoing_command.add_line(alternate_row);
			}
		}
	}	
	
	public abstract void submit_self(Command outgoing_command, boolean check_for_collisions);
	
	public boolean unchanged()
	{
		for (Map.Entry<String,InheritedField> item: this.entrySet())
		{
			if (!item.getValue().unchanged())
				return false;
		}
		return true;
	}
	
	public void saveNotification()
	{
		for (Map.Entry<String,InheritedField> item: this.entrySet())
		{
			item.getValue().saveNotification();
		}
	}
}
