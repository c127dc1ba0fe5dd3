/*
 * Describes one configuration field from a UI descriptor line and works out how the field should
 * be edited. The constructor parses the value limits for a subtype list and a choices list; when
 * the limits have no choices, it takes choices from the params instead. Choices from the limits
 * turn the type into lookup. The final type, the choices and the first subtype then pick the
 * recommended dialog type. Every field except m_choices is final, and UITable.update_trunk_lists
 * replaces m_choices.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

public class UIField {
    public enum recommended_dialog_type {
        rdt_edit_only,
        rdt_edit_plus_combo,
        rdt_combo_only,
        rdt_boolean,
        rdt_browseable_file,
        rdt_browseable_dir,
        rdt_dot_ip,
        rdt_url,
        rdt_edit_uint,
        rdt_string_list,
        rdt_file_or_dir
    }
    public final String m_type;
    public final String m_name;
    public final String m_value_limits; // semicolon-separated settings such as subtype:, choices: and empty_desc:
    public final String m_label;
    public final String m_help_text;
    public final String m_params;
    public final String m_section;
    public final recommended_dialog_type m_rdt;
    /**
     * Holds at most ten entries from the subtype: list, or null when there are none; the first
     * entry selects the dialog type for char_ptr fields.
     */
    public final String[] m_subtypes;

    public Vector<String> m_choices;

    public UIField(String type,String name,String value_limits,String label,String help_text,String params, String section) {
        m_name=name;
        m_value_limits=value_limits;
        m_label=label;
        // Wraps the help text as HTML and turns line breaks into <br>; value_limits and help_text
        // must not be null.
        m_help_text="<html>" + help_text.replaceAll("\n","<br>") + "</html>";
        m_params=params;
        m_section=section;
        m_choices=new Vector<String>();
        int p=0;
        if(value_limits.contains("subtype:")) {
            final int SUBTYPES=10;
            int count=0;
            String[] hold_subtypes=new String[SUBTYPES];
            p=value_limits.indexOf("subtype:") + "subtype:".length();
            int s=p;
            // p scans the text and s marks the start of the current entry. The list ends at an
            // empty entry (two ';' in a row), at the end of the text or after ten entries, and the
            // pending entry is kept only if there is room. For "subtype:file;x;;choices:a" the
            // loop keeps file and x and stops at the second ';' of the pair.
            while (true) {
                // stop at the end, when full, or at an empty entry
                if ((p>=value_limits.length()) || (count>=SUBTYPES) || ((value_limits.charAt(p)==';') && (s==p))) {
                    if (count<SUBTYPES) {
                        if (p>s) {
                            hold_subtypes[count++]=value_limits.substring(s,p);
                        }
                    }
                    if (count>0) {
                        this.m_subtypes=new String[count];
                        for (int i=0;i<count;i++) {
                            this.m_subtypes[i]=hold_subtypes[i];
                        }
                    }
                    else {
                        this.m_subtypes=null;
                    }
                    break;
                }
                // else
                if ((value_limits.charAt(p)!=';')) {
                    p++;
                    continue;
                }
                // else
                if (s!=p) {
                    hold_subtypes[count++]=value_limits.substring(s,p);
                    s=p+1;
                }
                p++;
            }

        }
        else {
            this.m_subtypes=null;
        }

        if (value_limits.contains("choices:")) {
            p=value_limits.indexOf("choices:") + "choices:".length();
            int s=p;
            // Choices are parsed the same way but with no count limit. "choices:on;off;;x" yields
            // on and off, and text that runs to the end adds its last entry after the loop.
            while (true) {
                if ((p>=value_limits.length())) {
                    break;
                }
                // else
                if ((value_limits.charAt(p)!=';')) {
                    p++;
                    continue;
                }
                // else
                if (s==p) {
                    break;
                }
                m_choices.add(value_limits.substring(s,p));
                s=p+1;
                p++;
            }
            if (p>s) {
                m_choices.add(value_limits.substring(s,p));
            }
            // Only choices from the limits change the type, so such a field gets the combo-only
            // dialog below.
            if (m_choices.size()>0) {
                type="lookup";
            }
        }
        else {
            // Choices from params leave the type unchanged.
            if (m_params!=null) {
                // params are "choice:mapping" pairs separated by ';' -- only the first choice for each mapping is kept
                p=0;
                int s=p;
                HashSet<String> known_mappings=new HashSet<String>();
                // s marks the start of the current choice, and at each ':' the mapping runs to the
                // next ';' or the end. For "Yes:1;On:1;No:0" the choices become Yes and No,
                // because On maps to 1 again.
                while (true) {
                    if ((p>=m_params.length())) {
                        break;
                    }
                    // else
                    if ((m_params.charAt(p)==';')) {
                        s=p+1;
                    }
                    else {
                        if (m_params.charAt(p)==':') {
                            int v=m_params.indexOf(';',p);
                            String ival;
                            if (v==-1) {
                                ival=m_params.substring(p+1);
                            }
                            else {
                                ival=m_params.substring(p+1,v);
                            }
                            if (known_mappings.add(ival)) {
                                m_choices.add(m_params.substring(s,p));
                            }
                            s=p+1;
                        }
                    }
                    p++;
                }
            }
        }

        m_type=type;
        // && binds tighter than ||, so the subtype branch below is taken only for char_ptr or
        // trimmed_char_ptr fields that have subtypes. For example, char_ptr with first subtype
        // file yields rdt_browseable_file.
        if (!m_type.equals("trimmed_char_ptr") && !m_type.equals("char_ptr") || (null==this.m_subtypes)) {
            if (m_type.equals("lookup")) {
                m_rdt=recommended_dialog_type.rdt_combo_only;
            }
            else {
                if (m_type.equals("string_list")) {
                    m_rdt=recommended_dialog_type.rdt_string_list;
                }
                else {
                    if (m_type.equals("boolean")) {
                        m_rdt=recommended_dialog_type.rdt_boolean;
                    }
                    else if (m_choices.size()>0) {
                        m_rdt=recommended_dialog_type.rdt_edit_plus_combo;
                    }
                    else {
                        // Any type name containing "u_int" that has no choices gets the unsigned
                        // integer editor.
                        if  (m_type.contains("u_int")) {
                            m_rdt=recommended_dialog_type.rdt_edit_uint;
                        }
                        else {
                            m_rdt=recommended_dialog_type.rdt_edit_only;
                        }
                    }

                }
            }
        }
        else {
            if (this.m_subtypes[0].equals("ip_address")) {
                m_rdt=recommended_dialog_type.rdt_dot_ip;
            }
            else {
                if (this.m_subtypes[0].equals("file")) {
                    m_rdt=recommended_dialog_type.rdt_browseable_file;
                }
                else {
                    if (this.m_subtypes[0].equals("directory") || this.m_subtypes[0].equals("directory_or_uri")) {
                        m_rdt=recommended_dialog_type.rdt_browseable_dir;
                    }
                    else {
                        if (this.m_subtypes[0].equals("file_or_dir")) {
                            m_rdt=recommended_dialog_type.rdt_file_or_dir;
                        }
                        else {
                            if (this.m_subtypes[0].equals("url")) {
                                m_rdt=recommended_dialog_type.rdt_url;
                            }
                            else {
                                // Any other first subtype falls back to a plain edit field.
                                m_rdt=recommended_dialog_type.rdt_edit_only;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Pads text with spaces up to length and never truncates longer text; a null text is appended
     * as "null".
     */
    static String string(String text, int length) {
        StringBuffer sb = new StringBuffer(length);
        sb.append(text);
        while (sb.length()<length){
            sb=sb.append(' ');
        }
        return sb.toString();
    }
    /**
     * Builds one padded line per field; the columns line up only while each value fits its width.
     */
    @Override
    public String toString() {

        return "[" + this.getClass().getSimpleName() + "] "
            + "section: "
            + string(m_section,26)
            + ", name: "
            + string(m_name,60)
            + ", label: "
            + string(m_label,50)
            + ", rdt: "
            + string(m_rdt + " ",22)
            + ", type: "
            + string(m_type,20)
            + ", sub-types: "
            + string(Arrays.toString(m_subtypes),55)
            + ", limits: "
            + string(m_value_limits,45)
            + ", params: "
            + string(m_params,50)
            + ", choices: "
            + string(Arrays.toString(m_choices.toArray(new String[0])),45)
            ;
    }

}
