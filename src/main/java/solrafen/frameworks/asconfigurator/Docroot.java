package solrafen.frameworks.asconfigurator;

import java.util.HashMap;

/**
 * Field name to its per-level values; m_source is fixed by the row that created it.
 */
public class Docroot extends HashMap<String,DocrootField>
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * m_source refers to the level from which this Docroot comes: node, group, user
	 */
	public final String m_source;
	
	public Docroot(final String source)
	{
		m_source = source;
	}
}
