package solrafen.frameworks.asconfigurator;

import java.util.Vector;

public class UITableGroup extends UITable {
    private static final long serialVersionUID = 1L; // (serializable)
    private UserFields m_group_data;
    private String m_group_name;
    private UI m_group_ui;
    private UI m_docroot_ui;
    /**
     * @param ai the asconfigurator object
     * @param name the group name
     * @param trunk_list the available trunks
     * @param error_fields the errors to display after loading the object
     */
    public UITableGroup(Asconfigurator ai,String name,Vector<Integer> trunk_list,ErrorFieldList error_fields) {
        // error_fields is cleared first when given. Each loading step runs only if the previous
        // one succeeded, so a failure leaves the table partly filled with the errors recorded.
        super(ai);
        String app_name = ai.get_group_app_name(); 
        if (null!=error_fields) {
            error_fields.clear();
        }
        m_group_name=name;
        /* load the UI descriptor file */
        if (m_ai.get_user_fields(app_name,m_group_ui=new UI(),error_fields)) {
            if (m_ai.get_docroot_fields(app_name,m_docroot_ui=new UI(),error_fields)) {
                /* create an object for holding the field values */
                /* load the group's values into the object just created */
                if (m_ai.get_group(name,m_group_data=new UserFields(true),error_fields,false)) {
                    // use the name as stored in the group data
                    m_group_name=m_group_data.get("name").m_value;
                    _absorb_ui_fields("docroot",m_docroot_ui,m_group_data.get_single_docroot());
                    _absorb_ui_fields("user",m_group_ui,m_group_data);
                    finalize(trunk_list);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see solrafen.frameworks.asconfigurator.UITable#get_name()
     */
    @Override
    public String get_name() {
        return m_group_name;
    }

    @Override
    public boolean refreshFallbacks(Vector<Integer> trunk_list,ErrorFieldList error_fields) {
        // Values are reloaded into a new object, and _absorb_ui_fields rebinds the existing items
        // to it.
        if (m_ai.get_group(m_group_name, m_group_data=new UserFields(true),error_fields)) {
            _absorb_ui_fields("user",m_group_ui,m_group_data);
            _absorb_ui_fields("docroot",m_docroot_ui,m_group_data.get_single_docroot());
            finalize(trunk_list);
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see solrafen.frameworks.asconfigurator.UITable#save_child_changes()
     */
    @Override
    protected boolean save_child_changes(boolean enforce_config,ErrorFieldList error_fields) {
        if (m_group_data!=null) {
            // save_group is called only when unchanged() returns false.
            return (
                    m_group_data.unchanged()
                    || m_ai.save_group(m_group_data,error_fields)
                    );
        }
        error_fields.add(new ErrorField(4,"Missing Data","No group data to save"));
        return false;
    }

}
