/*
 * Presents editable fields as one dropdown per section, where each item pairs a UIField
 * description with the InheritedField value it edits. Subclasses load descriptors and values and
 * pass them through _absorb_ui_fields, then call finalize, which turns trunk_id fields into trunk
 * choice lists. save_changes validates every item and lets the subclass write its data through
 * save_child_changes. On success it notifies each dropdown of the save.
 */
package solrafen.frameworks.asconfigurator;

import java.util.LinkedList;
import java.util.Vector;

public abstract class UITable extends LinkedList<UIDropdown> {
    private static final long serialVersionUID = 1L;    // (serializable)
    protected Asconfigurator m_ai;
    public String get_name() {return null; }

    public String validate_current() {
        String result = "";
        for (UIDropdown item : this) {
            String validity = item.validate_current(m_ai);
            if (validity!=null) {
                result += validity + System.getProperty("line.separator");
            }
        }
        if (result.length()>0) {return result; }
        return null;
    }

    /**
     * Descriptions without a name or without a matching value are skipped. Marking a value as
     * present in the UI decides how SingleDocroot.unchanged treats it. An existing item with the
     * same type and field name gets the new value instead of a duplicate, so absorbing again
     * refreshes items in place.
     */
    protected void _absorb_ui_fields(String type,UI fields,InheritedFieldSet values) {
        for( UIField field : fields) {
            if (field.m_name!=null) {
                InheritedField value = values.get(field.m_name);
                if (value!=null) {
                    UIDropdown dropdown=null;
                    value.m_present_in_UI=true;
                    for (UIDropdown dropdown_check : this ) {
                        if (dropdown_check.m_name.equals(field.m_section)) {
                            dropdown=dropdown_check;
                            break;
                        }
                    }
                    // display "empty value" strings
                    final String empty_tag="empty_desc:";
                    // Only an empty shown fallback takes the description, read from after
                    // empty_desc: up to the next ";;". Limits "empty_desc:none;;" show none, and
                    // without a closing ";;" nothing is set.
                    if  ((value.m_fallback_shown==null) || (value.m_fallback_shown.length()==0)) {
                        if (field.m_value_limits.contains(empty_tag)) {
                            int s=field.m_value_limits.indexOf(empty_tag);
                            s+=empty_tag.length();
                            int e=field.m_value_limits.indexOf(";;",s);
                            if (e>0) {
                                final String empty_desc=field.m_value_limits.substring(s,e);
                                value.m_fallback_shown=empty_desc;
                            }
                        }
                    }
                    // A section met for the first time gets a new dropdown at the end, so
                    // dropdowns follow the order in which sections first appear.
                    if (dropdown==null) {
                        add(dropdown=new UIDropdown(field.m_section));
                    }
                    boolean found=false;
                    for(UIDropdownItem old_item : dropdown) {
                        if (old_item.m_type.equals(type) && old_item.m_ui.m_name.equals(field.m_name)) {
                            old_item.m_value=value;
                            found=true;
                        }
                    }
                    if (!found) {
                        dropdown.add(new UIDropdownItem(value,field,type));
                    }
                }
            }
        }
    }

    protected UITable(Asconfigurator ai) {
        super();
        m_ai = ai;
    }

    /*
     * does nothing by default
     */
    public void selectFallbackSet(int index) {
    }

    /**
     * @param enforce_domain passed on to save_child_changes
     * @param error_fields receives the validation and save errors
     * @return true on success
     */
    public boolean save_changes(boolean enforce_domain,ErrorFieldList error_fields) {

        // Nothing is saved if any item fails validation; all messages go into one error with code
        // 11. saveNotification runs only after a successful save.
        boolean success=false;
        String validity = validate_current();
        if (validity!=null) {
            error_fields.add(new ErrorField(11, "Bad Settings", validity));
        }
        else {
            success=save_child_changes(enforce_domain,error_fields);
        }
        if (success){
            // notify all dropdowns of the save
            for (UIDropdown dropDown : this ) {
                dropDown.saveNotification();
            }
        }
        return success;
    }

    abstract protected boolean save_child_changes(boolean enforce_domain,ErrorFieldList error_fields);

    public abstract boolean refreshFallbacks(Vector<Integer> available_trunks,ErrorFieldList error_fields);

    /**
     * Each item whose first subtype is trunk_id gets a fresh lookup UIField, shown as a combo-only
     * dropdown. Its choices are Disabled plus each distinct non-null trunk id in list order, and
     * that list is built once and shared by all such fields. The new field keeps the same limits,
     * so its first subtype is still trunk_id and later calls rebuild it again.
     */
    public void update_trunk_lists(Vector<Integer> available_trunks) {
        Vector<String> trunkStrings = null;
        for (UIDropdown entry : this) {
            for (UIDropdownItem item : entry) {
                UIField field = item.m_ui;
                if  (field.m_subtypes!=null) {
                    if ( field.m_subtypes[0].equals("trunk_id")) {
                        UIField new_field = new UIField(
                            "lookup",   // type
                            field.m_name,
                            field.m_value_limits,
                            field.m_label,
                            field.m_help_text,
                            "",         // NO params
                            field.m_section);
                        if (trunkStrings==null) {
                            trunkStrings = new Vector<String>() ;
                            trunkStrings.add("Disabled");
                            for (Integer id : available_trunks) {
                                if (id!=null) {
                                    if (!trunkStrings.contains(id.toString())) {
                                        trunkStrings.add(id.toString());
                                    }
                                }
                            }
                        }
                        new_field.m_choices=trunkStrings;
                        item.m_ui=new_field;
                    }
                }
            }
        }
    }

    /**
     * Takes a parameter, so it overloads rather than overrides Object.finalize and runs only when
     * a subclass calls it.
     */
    protected void finalize(Vector<Integer> available_trunks) {
        update_trunk_lists(available_trunks);
    }

}
