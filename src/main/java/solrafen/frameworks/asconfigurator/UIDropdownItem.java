/*
 * Ties one field value to its UI description and a settings type so Asconfigurator.check_setting
 * can validate it. Also provides helpers that split and join lists prefixed by a separator.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Vector;

public class UIDropdownItem {
    public InheritedField m_value;
    public UIField m_ui;
    public String m_type;

    public UIDropdownItem(InheritedField value,UIField ui, String type) {
        m_value = value;
        m_ui = ui;
        m_type = type;
    }
    /**
     * Checks a candidate only when it is non-null and differs from FileValue(); otherwise it
     * returns null without calling check_setting.
     */
    public String validate(Asconfigurator ai,String value) {
        if (value!=null) {
            if (!value.equals(m_value.FileValue())) {
                return ai.check_setting(m_type,m_ui.m_name,value,m_ui.m_label);
            }
        }
        return null;
    }
    public String validate_current(Asconfigurator ai) {
        if (!m_value.unchanged()) {
            return ai.check_setting(m_type,m_ui.m_name,m_value.m_value,m_ui.m_label);
        }
        return null;
    }

    public void saveNotification() {
        m_value.saveNotification();
    }

    // the first character of the value is the separator
    public static Vector<String> breakUpList(String value) {
        Vector<String> result = new Vector<String>();
        if (value!=null) {
            if (value.length()>0) {
                final int separator = value.charAt(0);
                int s = 1;
                // For ",a,b" the separator is ',', the loop adds "a" and the tail adds "b".
                // Likewise ",a,,b" yields a, an empty string and b, and a lone "," yields one
                // empty string.
                while (true) {
                    int o = value.indexOf(separator,s);
                    if (o==-1) {
                        break;
                    }
                    result.add(value.substring(s,o));
                    s=o+1;
                }
                result.add(value.substring(s));
            }
        }
        return result;
    }
    /**
     * Prefixes each member with the \036 character, which breakUpList then reads back as the
     * separator. The round trip holds as long as no member contains that character, and an empty
     * or null list gives an empty string.
     */
    public static String combineList(Vector<String> list) {
        String value="";
        if (list!=null) {
            for (String member : list) {
                value+="\036" + member;
            }
        }
        return value;
    }
}
