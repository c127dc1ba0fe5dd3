package solrafen.frameworks.asconfigurator;

import java.util.Vector;

/**
 * A setting value with the inherited fallback shown when it is unset, tracked against the value
 * last saved to the file.
 */
public class InheritedField
{
	public Vector<AlternateInheritedField> m_alternates;
	// m_value is actual value or null
	public String m_value;
	// m_fallback_source is the level the fallback comes from, e.g. "user", "group", "default"
	public String m_fallback_source;
	// m_fallback_value is the value of the fallback
	public String m_fallback_value;
	// originally-shown fallback
	public String m_fallback_shown;
	// m_original_value is the value the field was initialized with
	public String m_original_value;
	// m_file_value is the value last known to be in the file
	private String m_file_value;
	// m_linked provides a notice that two different representations of the same thing must sync-up
	public InheritedFieldSet m_linked;
	// m_present_in_UI marks whether the field is shown in the UI
	public boolean m_present_in_UI;
	
	public InheritedField(final String value, final String fallback_source, final String fallback_value)
	{
		initialize(value, fallback_source, fallback_value);
		m_alternates = new Vector<AlternateInheritedField>();
		m_present_in_UI = false;
	}
	
	public void initialize(final String value, final String fallback_source, final String fallback_value)
	{
		m_original_value = value;
		m_value = value;
		m_file_value = value;
		m_fallback_source = fallback_source;
		m_fallback_value = fallback_value; 
		m_fallback_shown = fallback_value; 
	}
	
	/**
	 * True when m_value matches the file value, treating two nulls as equal.
	 */
	public boolean unchanged()
	{
		if (m_file_value == null) 
			return (m_value == null);
		return m_file_value.equals(m_value);
	}
	
	/**
	 * Sets the file value to something that differs from m_value ("" for null, null otherwise), so
	 * unchanged() reports false until m_value changes.
	 */
	public void markAsChanged()
	{
		if (m_value == null)
			m_file_value = "";
		else
			m_file_value = null;
	}
	
	public final String FileValue()
	{
		return m_file_value;
	}
	
	/**
	 * Call after a successful write so the current value becomes the file value.
	 */
	public void saveNotification()
	{
		m_file_value = m_value;
	}
	
	@Override
	public String toString()
	{
		return "[" + this.getClass().getSimpleName() + "] value: " 
			+ UIField.string(m_value,26) + ", in-UI: " 
			+ UIField.string("" + m_present_in_UI,8) + ", original-val: " 
			+ UIField.string(m_original_value,60) + ", file-value: " 
			+ UIField.string(m_file_value,50) + ", fallback source: " 
			+ UIField.string(m_fallback_source+" ",22) + ", fallback value: " 
			+ UIField.string(m_fallback_value,20) + ", fallback shown: " 
			+ UIField.string("" + m_fallback_shown,55) + ", linked: >>>> " + m_linked + ", alternates: " 
			+ UIField.string("" + m_alternates.size(),35);
	}
}
