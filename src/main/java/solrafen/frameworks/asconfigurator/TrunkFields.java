/*
 * Collects the settings of one trunk from input lines of several layouts and writes them back as a
 * set_trunk_data command. Each add_line variant reads key, value and default from its own column
 * positions; a user line, for example, has key at index 3, value at 4 and default at 7.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Map;

public class TrunkFields extends InheritedFieldSet {
    private static final long serialVersionUID = 1L;	// (serializable)
    public void add_line_from_trunk(String[] input) {
        put(input[2],new InheritedField(input[3],Constants.SOURCE_DEFAULT,input[4]));
    }
    public void add_line_from_user(String[] input) {
        put(input[3],new InheritedField(input[4],Constants.SOURCE_DEFAULT,input[7]));
    }
    public void add_line_from_group(String[] input) {
        put(input[3],new InheritedField(input[4],Constants.SOURCE_DEFAULT,input[6]));
    }
    public void add_line_from_node(String[] input) {
        put(input[2],new InheritedField(input[3],Constants.SOURCE_DEFAULT,input[4]));
    }
    @Override
    public void submit_self(Command outgoing_command,boolean check_for_collisions) {
        outgoing_command.add_line("set_trunk_data");

        // Requires a trunk_id entry. Its value becomes the id line and is repeated on every trunk
        // line, and the loop also writes trunk_id itself.
        String id = get("trunk_id").m_value;
        outgoing_command.add_line("id",id);
        for (Map.Entry<String, InheritedField> entry : entrySet() ) {
                outgoing_command.add_line("trunk", id, entry.getKey(), entry.getValue().m_value);
        }
    }
}
