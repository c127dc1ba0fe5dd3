/*
 * Adds formula pairs to an inherited field; submit_contents_with_header writes each pair's type
 * and parameters after the alternate's value.
 */
package solrafen.frameworks.asconfigurator;

public class AlternateInheritedField extends InheritedField 
{
	public FormulaPair[] m_formulae;

	public AlternateInheritedField(FormulaPair[] formulae, String value,
			String fallback_source, String fallback_value)
	{
		super(value, fallback_source, fallback_value);
		m_formulae = formulae;
	}
}
