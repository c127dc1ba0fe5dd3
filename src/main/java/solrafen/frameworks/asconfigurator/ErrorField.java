/*
 * Immutable error entry made of a numeric id, a class and a text; id 5, class Internal Error and
 * text X render as Internal Error (5) - X.
 */
package solrafen.frameworks.asconfigurator;

public class ErrorField
{
	public final int m_id;
	public final String m_id_class;
	public final String m_text;
	
	public ErrorField(final int id, final String id_class, final String text)
	{
		m_id = id;
		m_id_class = id_class;
		m_text = text;
	}
	
	@Override
	public String toString()
	{
		return m_id_class + " (" + m_id + ") - " + m_text;
	}
}
