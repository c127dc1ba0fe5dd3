/*
 * Holds the fields of one configuration block named by its type string. add_line keeps only input
 * lines that match that type. submit_self writes a "set_<type>_data" line and an empty option_mask
 * line, sets the type as the output header and submits the contents.
 */
package solrafen.frameworks.asconfigurator;

public class SingletonFields extends InheritedFieldSet {
    private static final long serialVersionUID = 1L;
    private final String m_type;

    public SingletonFields(String type) {
        this.m_type = type;
    }

    /**
     * @return whether this set has the given type
     */
    public boolean type_is(String type) {
        if (m_type!=null) {
            return m_type.equals(type);
        }
        return false;
    }

    /**
     * The parts are type, key, value and default; lines of any other length or type are skipped
     * without error.
     */
    public void add_line(String[] input) {
        if (input.length==4) {
            if (input[0].equals(m_type)) {
                put(input[1],new InheritedField(input[2],Constants.SOURCE_DEFAULT,input[3]));
            }
        }
    }

    @Override
    public void submit_self(Command outgoing_command,boolean check_for_collisions) {
        outgoing_command.add_line("set_"+m_type+"_data");
        outgoing_command.add_line("option_mask","");
        set_output_header(m_type);
        submit_contents_with_header(outgoing_command,check_for_collisions);
    }
}
