/*
 * Groups the dropdown items of one section under its name and applies save notification and
 * validation to each item in turn.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Vector;

public class UIDropdown extends Vector<UIDropdownItem> {
    private static final long serialVersionUID = 1L;	// (serializable)
    public String m_name;

    public UIDropdown(String name) {
        m_name=name;
    }

    /**
     * True if any item's value has m_linked set, as SingleDocroot.set_item_inherited_value does.
     */
    public boolean linkedOverride() {
        for (UIDropdownItem item : this) {
            if (item.m_value.m_linked !=null) {
                return true;
            }
        }
        return false;
    }

    public void saveNotification() {
        for (UIDropdownItem item : this) {
            item.saveNotification();
        }
    }

    /**
     * Joins every non-null item message, each followed by the line separator, and returns null
     * when there are none.
     */
    public String validate_current(Asconfigurator ai) {
        String result = "";
        for (UIDropdownItem item : this) {
            String validity = item.validate_current(ai);
            if (validity!=null) {
                result += validity + System.getProperty("line.separator");
            }
        }
        if (result.length()>0) {return result; }
        return null;
    }
}
