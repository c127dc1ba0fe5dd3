/*
 * Shows the node-wide settings from AllData in one table: node user fields, node docroot,
 * database, central server and, when available, HTTP server. The descriptor loads are nested, so a
 * failure leaves every later section unloaded and unabsorbed, with the reason in error_fields.
 * HTTP server descriptors are optional: they are loaded with no error list and absorbed only on
 * success. There is nothing to refresh, and saving writes back each block that reports changes.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Vector;

public class UITableSingletons extends UITable {

    private static final long serialVersionUID = 1L;    // (serializable)
    private UI m_node_fields;
    private UI m_docroot_fields;
    private UI m_database_fields;
    private UI m_central_server_fields;
    private UI m_http_fields;

    private AllData m_all_data;

    public UITableSingletons(Asconfigurator ai,AllData all_data,Vector<Integer> trunk_list,ErrorFieldList error_fields,String app_name) {
        super(ai);
        m_all_data=all_data;
        if (null!=error_fields) {
            error_fields.clear();
        }
        if (m_ai.get_user_fields(app_name, m_node_fields=new UI(),error_fields)) {
            if (m_ai.get_docroot_fields(app_name, m_docroot_fields=new UI(),error_fields)) {
                if (m_ai.get_database_fields(app_name, m_database_fields=new UI(),error_fields)) {
                    if (m_ai.get_central_server_fields(app_name,m_central_server_fields=new UI(),error_fields)) {
                        _absorb_ui_fields("docroot",m_docroot_fields,all_data.node.get_single_docroot());
                        _absorb_ui_fields("user",m_node_fields,all_data.node);
                        _absorb_ui_fields("database",m_database_fields,all_data.database);
                        _absorb_ui_fields("central_server",m_central_server_fields,all_data.central_server);
                        if (m_ai.get_http_server_fields(app_name,m_http_fields=new UI(),null)) {
                            _absorb_ui_fields("http_server",m_http_fields,all_data.http_server);
                        }
                        finalize(trunk_list);
                    }
                }
            }
        }
    }
    
    /* (non-Javadoc)
     * @see solrafen.frameworks.asconfigurator.UITable#refreshFallbacks()
     */
    @Override
    public boolean refreshFallbacks(Vector<Integer> trunk_list,ErrorFieldList error_fields) {
        // No fallbacks are reloaded; this table always reports success.
        return true;
    }

    /* (non-Javadoc)
     * @see solrafen.frameworks.asconfigurator.UITable#save_child_changes()
     */
    @Override
    protected boolean save_child_changes(boolean enforce_config,ErrorFieldList error_fields) {
        // Each block is saved only when its unchanged() returns false. && stops at the first
        // failed save and leaves later blocks unsaved, and all four blocks are checked even when
        // their UI did not load.
        return ((m_all_data.node.unchanged() || m_ai.save_node(m_all_data.node,error_fields))
                && (m_all_data.database.unchanged() || m_ai.save_database(m_all_data.database,error_fields))
                && (m_all_data.central_server.unchanged() || m_ai.save_central_server(m_all_data.central_server,error_fields))
                && (m_all_data.http_server.unchanged() || m_ai.save_http_server(m_all_data.http_server,error_fields))
                );
    }

}
