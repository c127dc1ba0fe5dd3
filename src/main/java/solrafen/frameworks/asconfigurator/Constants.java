/*
 * Names the levels a value can come from, used as Docroot sources and as fallback sources.
 */
package solrafen.frameworks.asconfigurator;

public final class Constants
{
	private Constants()
	{
	}
	
	public static final String SOURCE_USER = "user";
	public static final String SOURCE_GROUP = "group";
	public static final String SOURCE_NODE = "node";
	public static final String SOURCE_DEFAULT = "default";
}
