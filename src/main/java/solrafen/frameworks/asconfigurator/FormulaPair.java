/*
 * Type and parameters of one formula, written as two adjacent columns of an alternate row.
 */
package solrafen.frameworks.asconfigurator;

public class FormulaPair
{
	String m_type;
	String m_parameters;
	
	FormulaPair(String type, String parameters)
	{
		this.m_type = type;
		this.m_parameters = parameters;
	}
}
