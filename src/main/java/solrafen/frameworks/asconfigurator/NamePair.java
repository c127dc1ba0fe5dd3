/*
 * Pairs a login name with a qualified name; both fields are mutable and the constructor accepts
 * null.
 */
package solrafen.frameworks.asconfigurator;

public class NamePair
{
	public String m_login_name;
	public String m_qualified_name;
	
	NamePair(String login_name, String qualified_name)
	{
		this.m_login_name = login_name;
		this.m_qualified_name = qualified_name;
	}
	
	@Override
	public String toString()
	{
		return "[NamePair, login: " + m_login_name + ", qualified-name: " + m_qualified_name + "]";
	}
}
