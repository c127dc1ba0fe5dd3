/*
 * Holds one level's docroot settings as InheritedFields keyed by name, each with its own value
 * plus an inherited fallback value and source. The absorb methods copy one column of a
 * DocrootField map in, either as own values or as fallbacks. Node fallbacks never replace group
 * ones, and defaults replace no fallback at all, so calling group, then node, then default gives
 * group priority over node and node over default. Once any field holds its own value, the set
 * methods copy fallbacks into every empty one.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Map;

public class SingleDocroot extends InheritedFieldSet {
    private static final long serialVersionUID = 1L;

    public SingleDocroot() {
    }
    
    /**
     * A key seen for the first time is only added, with the default source and default_val stored
     * alongside, and the fill pass runs only for a key that already existed. That pass does not
     * check whether other fields hold values, so setting an existing key to null leaves it holding
     * its fallback value.
     */
    public void set_item_base_value(String key,String val,String default_val) {
        InheritedField field = get(key);
        if (field==null) {
            put(key,field=new InheritedField(val, Constants.SOURCE_DEFAULT, default_val));
        }
        else {
            field.m_value=val;
            field.saveNotification();
            // docroot gets special processing, any empty value takes its fallback value
            for (Map.Entry<String, InheritedField> entry : entrySet() ) {
                if (entry.getValue().m_value==null) {
                    entry.getValue().m_value=entry.getValue().m_fallback_value;
                }
            }

        }
    }
    /**
     * A non-null val becomes the fallback value and the shown text under the given source. A null
     * val uses default_val under the default source and leaves the shown text as it was.
     */
    public void set_item_inherited_value(String source,String key,String val,String default_val) {
        InheritedField field=get(key);
        if (field==null) {
            put(key,field=new InheritedField(null,source,val));
        }
        if (val!=null) {
            field.m_fallback_source=source;
            field.m_fallback_value=val;
            field.m_fallback_shown=val;
        }
        else {
            field.m_fallback_source=Constants.SOURCE_DEFAULT;
            field.m_fallback_value=default_val;
        }
        // UIDropdown.linkedOverride tests for this link through a non-null m_linked.
        field.m_linked=this;
        boolean overridden = false;
        // docroot gets special processing, once any value is set, every empty value takes its fallback value
        for (Map.Entry<String, InheritedField> entry : entrySet() ) {
            if (entry.getValue().m_value!=null) {
                overridden = true;
                break;
            }
        }
        // Unlike set_item_base_value, fallbacks are copied only when some field already has its
        // own value, so a set with no own values keeps them all null.
        if (overridden) {
            for (Map.Entry<String, InheritedField> entry : entrySet() ) {
                if (entry.getValue().m_value==null) {
                    entry.getValue().m_value=entry.getValue().m_fallback_value;
                }
            }
        }
    }

    /**
     * User values become own values; default_val only matters for keys not yet present.
     */
    public void absorb_user_docroot(Map<String,DocrootField> docroot) {
        for (Map.Entry<String, DocrootField> field : docroot.entrySet()) {
            set_item_base_value(field.getKey(),field.getValue().m_user_value,field.getValue().m_default_value);
        }    
    }

    /**
     * The source reads "group (" followed by m_group_source, and absorb_node_docroot tests for
     * that prefix.
     */
    public void absorb_group_docroot(Map<String,DocrootField> docroot) {
        for (Map.Entry<String, DocrootField> field : docroot.entrySet()) {
            set_item_inherited_value("group (" + field.getValue().m_group_source + ")", field.getKey(),field.getValue().m_group_value,field.getValue().m_default_value);
        }    
    }

    public void absorb_group_docroot_for_group(Map<String,DocrootField> docroot) {
        for (Map.Entry<String, DocrootField> field : docroot.entrySet()) {
            set_item_base_value(field.getKey(),field.getValue().m_group_value,field.getValue().m_default_value);
        }    
    }

    /**
     * A key that already has a group fallback keeps it. Every other key, including one with a node
     * or default fallback, takes the node value, or the default when the node value is null.
     */
    public void absorb_node_docroot(Map<String,DocrootField> docroot) {
        for (Map.Entry<String, DocrootField> field : docroot.entrySet()) {
            InheritedField item = get(field.getKey());
            boolean keeper=true;
            if (item!=null) {
                if (item.m_fallback_source!=null) {
                    if (item.m_fallback_source.startsWith("group")) {
                        keeper=false;
                    }
                }
            }
            if (keeper) {
                set_item_inherited_value(Constants.SOURCE_NODE, field.getKey(),field.getValue().m_node_value,field.getValue().m_default_value);
            }
        }
    }

    public void absorb_node_docroot_for_node(Map<String,DocrootField> docroot) {
        for (Map.Entry<String, DocrootField> field : docroot.entrySet()) {
            set_item_base_value(field.getKey(),field.getValue().m_node_value,field.getValue().m_default_value);
        }        
    }

    /**
     * Only keys with no fallback source yet take the default, so it never replaces an earlier
     * group or node fallback.
     */
    public void absorb_default_docroot(Map<String,DocrootField> docroot) {
        for (Map.Entry<String, DocrootField> field : docroot.entrySet()) {
            boolean keeper=true;
            InheritedField item = get(field.getKey());
            if (item!=null) {
                if (item.m_fallback_source!=null) {
                    keeper=false;
                }
            }
            if (keeper) {
                set_item_inherited_value(Constants.SOURCE_DEFAULT, field.getKey(),field.getValue().m_default_value,field.getValue().m_default_value);
            }
        }        
    }

    @Override
    public void submit_self(Command outgoing_command,boolean check_for_collisions) {
        // Fails when assertions are enabled and otherwise does nothing.
        assert(false);
    }
    
    @Override
    public void submit_contents_with_header(Command outgoing_command,boolean check_for_collisions,boolean force_complete) {
        // mark the changed fields before submitting
        unchanged();
        // The result of unchanged() is ignored here; only its marking of the fields matters.
        super.submit_contents_with_header(outgoing_command,check_for_collisions,force_complete);


    }

    /**
     * Only fields with m_present_in_UI, which UITable._absorb_ui_fields sets, are compared. If any
     * of them changed, every field is marked changed, and fields outside the UI lose their own
     * value first. If none changed, every field gets saveNotification.
     */
    @Override
    public boolean unchanged() {
        boolean rc=true;
        for (Map.Entry<String, InheritedField> item : entrySet() ) {
            if (item.getValue().m_present_in_UI) {
                if (!item.getValue().unchanged()) {
                    rc=false;
                    break;
                }
            }
        }

        for (Map.Entry<String, InheritedField> item : entrySet() ) {
            if (!rc) {
                if (item.getValue().m_present_in_UI) {
                    item.getValue().markAsChanged();
                }
                else {
                    item.getValue().m_value= null;
                    item.getValue().markAsChanged();
                }
            }
            else {
                // nothing changed: reset every field to its saved state
                item.getValue().saveNotification();
            }
        }
        return rc;
    }
    
}
