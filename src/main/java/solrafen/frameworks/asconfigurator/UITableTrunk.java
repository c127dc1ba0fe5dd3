/*
 * Builds the editable table for one trunk by loading the trunk field definitions for the
 * "JAVA_TRUNK" application and then the trunk's data by id, merging the two, and finishing the
 * table with the list of configured trunks. When saving, a trunk whose data has not changed counts
 * as saved without calling the backend.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Vector;

public class UITableTrunk extends UITable {

  private static final long serialVersionUID = 1L;
  private TrunkFields m_trunk_data;

  public UITableTrunk (Asconfigurator ai, int id, ErrorFieldList error_fields) {
    super(ai);

    String app_name = "JAVA_TRUNK";
    // Clearing first means the list afterwards holds only errors from this construction.
    if (error_fields != null) { error_fields.clear(); }

    UI trunk_ui;

    // The calls short-circuit: the trunk is fetched only if the field definitions loaded, so
    // m_trunk_data stays null when the first call fails, and a later save then reports missing
    // data.
    if (m_ai.get_trunk_fields(app_name, (trunk_ui = new UI()), error_fields) &&
        m_ai.get_trunk(id, (m_trunk_data = new TrunkFields()), error_fields)) {
      _absorb_ui_fields("trunk", trunk_ui, m_trunk_data);
      // trunk-id fields offer the configured trunks
      Vector<Integer> trunk_list = new Vector<Integer>();
      m_ai.get_trunk_list(trunk_list, "conf", null);
      finalize(trunk_list);
    }
  }

  public boolean refreshFallbacks (Vector<Integer> trunk_list, ErrorFieldList error_fields) {
    // Reloads nothing and always reports success.
    return true;
  }

  protected boolean save_child_changes (boolean enforce_domain, ErrorFieldList error_fields) {
    boolean result = false;

    if (m_trunk_data != null) {
      // save_trunk runs only when something changed.
      result = (m_trunk_data.unchanged() || m_ai.save_trunk(m_trunk_data, error_fields));
    } else {
      error_fields.add(new ErrorField(4, "Missing Data", "No trunk data to save"));
    }
    return result;
  }
}
