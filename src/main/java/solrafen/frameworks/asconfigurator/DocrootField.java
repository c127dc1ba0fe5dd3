/*
 * Immutable record of one docroot setting at each level: user value, group source and value, node
 * value and default. The DocrootList method that builds it decides which ones are null.
 */
package solrafen.frameworks.asconfigurator;

public class DocrootField
{
	public final String m_user_value;
	public final String m_group_source;
	public final String m_group_value;
	public final String m_node_value;
	public final String m_default_value;
	
	public DocrootField(String user_value, String group_source, String group_value, String node_value, String default_value)
	{
		m_user_value = user_value;
		m_group_source = group_source;
		m_group_value = group_value;
		m_node_value = node_value;
		m_default_value = default_value;
	}
}
