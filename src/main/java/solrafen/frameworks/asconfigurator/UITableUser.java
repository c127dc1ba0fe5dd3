/*
 * Builds the editable table for one user from three chained fetches: user field definitions,
 * docroot field definitions and the user's own data. The docroot fields are filled from the user's
 * single docroot. refreshFallbacks re-reads the user by the stored name into a fresh data object
 * and re-merges it with the UI definitions kept from construction. Saving is skipped for unchanged
 * data and otherwise passes enforce_domain on to the backend.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Vector;

public class UITableUser extends UITable {

  private static final long serialVersionUID = 1L;
  private UserFields m_user_data;
  private String m_user_name;
  private UI m_user_ui, m_docroot_ui;

  public UITableUser (Asconfigurator ai, String name, Vector <Integer> trunk_list, ErrorFieldList error_fields) {
    super(ai);

    String app_name = "JAVA_USER";
    if (error_fields != null) { error_fields.clear(); }

    // Kept so refreshFallbacks can fetch the same user again.
    m_user_name = name;

    // Each fetch runs only if the one before succeeded; m_user_data is assigned only when the
    // third call is reached, so it stays null if either definition fetch fails.
    if (m_ai.get_user_fields(app_name, (m_user_ui = new UI()), error_fields) &&
        m_ai.get_docroot_fields(app_name, (m_docroot_ui = new UI()), error_fields) &&
        m_ai.get_user(name, (m_user_data = new UserFields(true)), error_fields)) {
      _absorb_ui_fields("docroot", m_docroot_ui, m_user_data.get_single_docroot());
      _absorb_ui_fields("user", m_user_ui, m_user_data);
      finalize(trunk_list);
    }

  }

  public boolean refreshFallbacks (Vector<Integer> trunk_list, ErrorFieldList error_fields) {
    boolean result = false;

    // The new object is stored before the fetch, so on failure m_user_data holds a fresh object
    // rather than the previous data.
    if (m_ai.get_user(m_user_name, (m_user_data = new UserFields(true)), error_fields)) {
      _absorb_ui_fields("user", m_user_ui, m_user_data);
      _absorb_ui_fields("docroot", m_docroot_ui, m_user_data.get_single_docroot());
      finalize(trunk_list);
      result = true;
    }
    return result;
  }

  protected boolean save_child_changes (boolean enforce_domain, ErrorFieldList error_fields) {
    boolean result = false;

    if (m_user_data != null) {
      // Unchanged data counts as success; save_user is called only when something changed.
      result = (m_user_data.unchanged() || m_ai.save_user(m_user_data, enforce_domain, error_fields));
    } else {
      error_fields.add(new ErrorField(4, "Missing Data", "No user data to save"));
    }
    return result;
  }
}
