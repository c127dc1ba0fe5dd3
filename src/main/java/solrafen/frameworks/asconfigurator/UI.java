/*
 * Keeps UI field descriptions in display order, with the fields of each section kept together.
 */
package solrafen.frameworks.asconfigurator;

import java.util.LinkedList;
import java.util.ListIterator;

public class UI extends LinkedList<UIField> {
    private static final long serialVersionUID = 1L;	// (serializable)

    /**
     * A new field goes after the last member of the first run of its section, or at the end when
     * its section is new or comes last. With sections A, A, B, adding an A field stops at B and
     * inserts at index 2, which gives A, A, A, B.
     */
    protected void add_line(String[] input) {
        // index
        //  1   ui_type
        //  2   ui_name
        //  3   ui_label
        //  4   ui_help_text
        //  5   ui_params
        //  6   config_section
        //  7   ui_value_limits
        ListIterator<UIField> itr = listIterator();
        boolean among_friends=false;
        int insert_at=size();
        while (itr.hasNext()) {
            UIField field = itr.next();
            if (!among_friends) {
                if (field.m_section.equals(input[6])) {
                    among_friends=true;
                }
            }
            else {
                if (!field.m_section.equals(input[6])) {
                    // insert before the first field of the next section
                    insert_at=itr.previousIndex();
                    break;
                }
            }
        }
        add(insert_at,new UIField(input[1],input[2],input[7],input[3],input[4],input[5],input[6]));
    }

}
