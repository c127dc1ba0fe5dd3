package solrafen.frameworks.asconfigurator;

import java.util.Map;
import java.util.Vector;

/**
 * Wrapper class for the Solrafen Configurator executable.
 * This class provides commands for retrieving, setting, deleting (etc.) data
 * in an Solrafen configuration, and can perform file system checks.
 */
public class Asconfigurator extends CSVDrivenExecutable {
    /**
     * One status per entry reported by check_user_shells.
     */
    public enum as_user_shell_status {
        uss_bad_shell,
        uss_no_shell,
        uss_conf_only
    }

    /**
     * Built on the first lock() and never replaced afterwards. Until then it is null.
     */
    private Docroot m_blank_docroot = null;

    /**
     * The three capability flags are set only in lock(), from the query_capabilities answer.
     */
    private boolean m_check_for_collisions_feature_present = false;
    private boolean m_group_meta_present = false;
    private boolean m_normalize_on_get_present = false;
    /**
     * Default collision check for the save overloads without an explicit flag. It can only become
     * true when value_assert is supported.
     */
    private boolean m_check_for_collisions = false;

    /**
    * Construct an asconfigurator session with no parameters
    *
    * @param   executable_path  Path to the "asconfigurator" executable */

    public Asconfigurator(String executable_path) {
        // The cast picks the varargs constructor with a null array, not an array holding one null
        // element.
        this(executable_path, (String[])null);
    }

    /**
    * Construct an asconfigurator session by specifying the list of parameters to use when
    * launching.
    *
    * @param   executable_path  Path to the "asconfigurator" executable
    * @param   parameters      Parameters to use (can be null) */

    public Asconfigurator(String executable_path, String... parameters) {
        super(executable_path, parameters);
    }

    /**
     * @return The name of the group application to use in get_ui_fields, regarding this server configuration.
     */
    public String get_group_app_name() {
        // The group app is used only when the server reported group_meta during lock(). Before
        // that, this returns JAVA_USER.
        if (m_group_meta_present)
            return "JAVA_GROUP";

        return "JAVA_USER";
    }

    /**
     * Sets the collision check state used on save, if supported by the server.
     * If not supported, get a "false" result
     * @param   state   true if server should perform the collision check
     * @return      true if the collision check using value_assert would be performed on save.
     */
    public boolean set_collision_check(boolean state) {
        // The requested state is stored only when the server reported value_assert during lock().
        // Otherwise the value never leaves false.
        if (m_check_for_collisions_feature_present)
            m_check_for_collisions = state;

        // This returns the state that will actually apply, which can differ from the argument.
        return m_check_for_collisions;
    }

    /**
     * Get a list of field/message pairs describing errors
     *
     * @param   result          Response of submit_command
     * @param   error_fields    ErrorFieldList with parsed line data
     */

    public static void get_error_fields(Response result, ErrorFieldList error_fields) {
        // process all lines in the result starting with "error"
        for (int n = result.find_row(0, "error", "", "", ""); n != -1; n = result.find_row(n+1, "error", "", "", "")) {
            // add the entire result line to the error list
            error_fields.add_line(result.get(n));
        }
    }

    @Override
    public synchronized int lock() {
        int lock_count = super.lock();

        // The default docroot and the server capabilities are fetched once per object, on the
        // first lock that returns a positive count. Because m_blank_docroot is assigned before any
        // query runs, later locks skip this block even if both queries failed. In that case the
        // docroot stays empty and every capability flag stays false.
        if (lock_count > 0 && m_blank_docroot == null) {
            // The docroot exists, possibly empty, before get_uac_spec runs. The null test above is
            // what marks this block as done, so this assignment must stay ahead of the query.
            m_blank_docroot = new Docroot(Constants.SOURCE_DEFAULT);

            Command command = new Command();
            command.add_line("get_uac_spec");

            Response result = submit_command(command);
            command.clear();

            if (result.successful()) {
                for (Vector<String> row: result) {
                    // Each docroot_spec row supplies the field name in column 1 and the default
                    // value in column 3. Column 2 is not read.
                    if (row.elementAt(0).equals("docroot_spec"))
                        m_blank_docroot.put(row.elementAt(1), new DocrootField(null, null, null, null, row.elementAt(3)));
                }
            }

            // The same Command and Response names are reused for the capability query. The command
            // was already cleared above, so only the capability lines are sent.
            result.clear();
            // query which optional features the server supports
            command.add_line("query_capabilities");
            command.add_line("capability", "value_assert");
            command.add_line("capability", "group_meta");
            command.add_line("capability", "normalize_on_get");

            result = submit_command(command);
            command.clear();

            // The flags below are only ever set to true here and are never reset. If the query
            // fails, every optional feature is treated as unsupported: no collision checks, no
            // forbid_aliasing, and the JAVA_USER app name.
            if (result.successful())
                for (Vector<String> row:result)
                    if (row.size() >= 2 && row.elementAt(0) != null && row.elementAt(0).equals("supported")) {
                        if (row.elementAt(1) != null && row.elementAt(1).equals("value_assert"))
                            m_check_for_collisions_feature_present = true;
                        if (row.elementAt(1) != null && row.elementAt(1).equals("group_meta"))
                            m_group_meta_present = true;
                        if (row.elementAt(1) != null && row.elementAt(1).equals("normalize_on_get"))
                            m_normalize_on_get_present = true;
                    }
        }

        return lock_count;
    }

    /**
     * Get the current domain name transfer mode from the config.
     *
     * @return      false if domain names are stripped, true otherwise
    */

    public boolean get_domain_name_mode() {
        Command command = new Command();
        command.add_line("get_specific_xml_field");
        command.add_line("xml_field", "enforce_domain", "winusermanager", "enforce_domain");

        Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            String[] row;
            int n = result.find_row(0, "xml_field", "enforce_domain", "");

            if (n != -1) {
                row = result.get_row(n);
                // The value is false only when it starts with N, n, F, f or 0. A missing row, a
                // null value or a failed command all give true.
                if (row[2] != null && "NnFf0".indexOf(row[2].charAt(0)) >= 0)
                    return false;
            }
        }

        return true;
    }

    /**
     * Alter whether domain name transfer is on or off, depending on the boolean.
     *
     * @param   include_domain  Whether to use add/strip of domain name
     * @param   update_existing_users Do existing users too
     * @param   error_fields      ErrorFieldList representing errors, if any
     * @return      True/False success/failure
     */

    public boolean set_domain_name_mode(boolean include_domain, boolean update_existing_users, ErrorFieldList error_fields) {
        Command command = new Command();

        command.add_line("set_specific_xml_field");
        command.add_line("xml_field", (include_domain ? "yes" : "no"), "winusermanager", "enforce_domain");

        Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            // The existing users are converted only after enforce_domain was written successfully.
            if (update_existing_users) {
                command.add_line("convert_domain_format");
                // retain or strip the domain in existing user names
                command.add_line("retain_domain", (include_domain ? "1" : "0"));

                result = submit_command(command);
                command.clear();
            }
        }

        // result now belongs to whichever command ran last. After a successful conversion step it
        // reflects the conversion, not the first write.
        if (!result.successful())
            get_error_fields(result, error_fields);

        return result.successful();
    }


    /**
     * Get one or more gui settings for the node.  Every setting will have its value overwritten.
     * @param   settings  Map with value for each field coming in and outgoing
     * @return      True/False success/failure
     */

    public boolean get_gui_settings(Map<String, Boolean> settings) {
        Command command = new Command();
        command.add_line("get_specific_xml_field");

        // set all keys to false
        for (Map.Entry<String, Boolean> one_entry: settings.entrySet())
            one_entry.setValue(false);

        // The map must allow Entry.setValue, as used above. All keys go into one command, in the
        // map's iteration order.
        for (String one_setting: settings.keySet())
            command.add_line("xml_field", one_setting, "gui_settings", one_setting);

        Response result = submit_command(command);
        command.clear();

        // Every value was reset to false before sending. A failed command or a setting without a
        // row therefore reads as false, yet the method still returns true when the command
        // succeeded.
        if (result.successful()) {
            for (Map.Entry<String, Boolean> one_entry: settings.entrySet()) {
                int n = result.find_row(0, "xml_field", one_entry.getKey(), "");

                if (n != -1) {
                    String[] row = result.get_row(n);
                    // The value is true only when it starts with Y, y, T, t or 1. Anything else
                    // stays false.
                    if (row[2] != null && "YyTt1".indexOf(row[2].charAt(0)) >= 0)
                        one_entry.setValue(true);
                }
            }

            return true;
        }

        return false;
    }


    /**
     * Set one or more gui settings for the node.
     * @param   settings  Map with value for each field coming in and outgoing
     * @param   error_fields      ErrorFieldList representing errors, if any
     * @return      True/False success/failure
     */

    public boolean set_gui_settings(Map<String, Boolean> settings, ErrorFieldList error_fields) {
        Command command = new Command();
        command.add_line("set_specific_xml_field");

        for (Map.Entry<String, Boolean> one_entry: settings.entrySet())
            command.add_line("xml_field", (one_entry.getValue() ? "yes" : "no"), "gui_settings", one_entry.getKey());

        Response result = submit_command(command);
        command.clear();

        if (!result.successful())
            get_error_fields(result, error_fields);

        return result.successful();
    }

    /**
     * Get the UI fields of one kind.  This is used to prefill GUI dialogs.
     *
     * @param   field_type      Type of field to get data for (user, docroot, trunk, etc.)
     * @param   app_name        Name of the app
     * @param   fields          Outgoing - fields as pairs of 'field_name' and 'field_data'
     * @param  error_fields      Outgoing - list of errors (optional)
     * @return                  Success/failure of get; result is in fields parameter
    */

    private boolean get_ui_fields(String field_type, String app_name, UI fields, ErrorFieldList error_fields) {
        // The command name and the row head are both derived from field_type, e.g. "user" gives
        // "get_user_fields" and "user_field" rows.
        String command_name = "get_" + field_type + "_fields";
        String result_head = field_type + "_field";
        fields.clear();

        if (error_fields != null)
            error_fields.clear();

        Command command = new Command();
        command.add_line(command_name);
        command.add_line("app_name", app_name);

        Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            // Each search starts one past the previous match, so rows are collected in response
            // order and none is visited twice.
            for (int n = result.find_row(0, result_head, "", "", "", "", "", "", ""); n != -1; n = result.find_row(n+1, result_head, "", "", "", "", "", "", "")) {
                String row[] = result.get_row(n);
                fields.add_line(row);
            }
        } else if (error_fields != null) {
            get_error_fields(result, error_fields);
        }

        return result.successful();
    }

    /**
     * Ask the server for the correct home directory based on the user name and the system
     * @param   user_name       User name
     * @param   error_fields    Outgoing - list of errors (optional)
     * @return  The home directory, or null if not found or on failure
    */

    public String get_user_home_dir(String user_name, ErrorFieldList error_fields) {
        if (error_fields != null)
            error_fields.clear();

        Command command = new Command();
        command.add_line("system_info");
        command.add_line("user_home_dir", user_name);

        Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            String row[];
            // The directory is column 2 of the "home_dir" row for this user. null is returned both
            // when the command fails and when no such row exists.
            int n = result.find_row(0, "home_dir", user_name, "");

            if (n != -1) {
                row = result.get_row(n);
                return row[2];
            }
        } else if (error_fields != null) {
            get_error_fields(result, error_fields);
        }

        return null;
    }

    /**
     * Get fields concerning a single user owner. This is used to prefill GUI dialogs
     * for changing user field settings.
     *
     * @param   app_name        Name of the app
     * @param   fields          Outgoing - fields as pairs of 'field_name' and 'field_data'
     * @param  error_fields      Outgoing - list of errors (optional)
     * @return                  Success/failure of get; result is in fields parameter
    */

    public boolean get_user_fields(String app_name, UI fields, ErrorFieldList error_fields) {
        return get_ui_fields("user", app_name, fields, error_fields);
    }

    /**
     * Get fields concerning a single docroot owner. This is used to prefill GUI dialogs
     * for changing docroot settings
     *
     * @param   app_name        Name of the app
     * @param   fields          Outgoing - fields as pairs of 'field_name' and 'field_data'
     * @param  error_fields      Outgoing - list of errors (optional)
     * @return                  Success/failure of get; result is in fields parameter
    */

    public boolean get_docroot_fields(String app_name, UI fields, ErrorFieldList error_fields) {
        return get_ui_fields("docroot", app_name, fields, error_fields);
    }

    /**
     * Get fields concerning a single trunk.  This is used to prefill GUI dialogs
     * for changing trunk settings
     *
     * @param   app_name        Name of the app
     * @param   fields          Outgoing - fields as pairs of 'field_name' and 'field_data'
     * @param  error_fields      Outgoing - list of errors (optional)
     * @return                  Success/failure of get; result is in fields parameter
    */

    public boolean get_trunk_fields(String app_name, UI fields, ErrorFieldList error_fields) {
        return get_ui_fields("trunk", app_name, fields, error_fields);
    }

    /**
     * Get fields used for configuring the database.  This is used to prefill GUI dialogs
     * for changing database settings
     *
     * @param   app_name        Name of the app
     * @param   fields          Outgoing - fields as pairs of 'field_name' and 'field_data'
     * @param  error_fields      Outgoing - list of errors (optional)
     * @return                  Success/failure of get; result is in fields parameter
    */

    public boolean get_database_fields(String app_name, UI fields, ErrorFieldList error_fields) {
        return get_ui_fields("database", app_name, fields, error_fields);
    }

    /**
     * Get fields used for configuring the central server.  This is used to prefill GUI dialogs
     * for changing central server settings
     *
     * @param   app_name        Name of the app
     * @param   fields          Outgoing - fields as pairs of 'field_name' and 'field_data'
     * @param  error_fields      Outgoing - list of errors (optional)
     * @return                  Success/failure of get; result is in fields parameter
    */

    public boolean get_central_server_fields(String app_name, UI fields, ErrorFieldList error_fields) {
        return get_ui_fields("central_server", app_name, fields, error_fields);
    }

    /**
     * Get fields used for configuring HTTP server settings.  This is used to prefill GUI dialogs
     * for changing HTTP server settings
     *
     * @param   app_name        Name of the app
     * @param   fields          Outgoing - fields as pairs of 'field_name' and 'field_data'
     * @param  error_fields      Outgoing - list of errors (optional)
     * @return                  Success/failure of get; result is in fields parameter
    */

    public boolean get_http_server_fields(String app_name, UI fields, ErrorFieldList error_fields) {
        return get_ui_fields("http_server", app_name, fields, error_fields);
    }

    /**
     * Get all data related to a single trunk
     *
     * @param   id            Incoming - trunk ID to query
     * @param   fields        Outgoing - trunk fields data
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of get; result is in fields parameter
    */

    public boolean get_trunk(int id, TrunkFields fields, ErrorFieldList error_fields) {
        String sid = String.valueOf(id);
        fields.clear();

        if (error_fields != null)
            error_fields.clear();

        Command command = new Command();
        command.add_line("get_trunk_data");
        command.add_line("id", sid);

        // leave the trunk ID string out of the result
        command.add_line("option_mask", "!trunk_id_string");

            Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            for (int n = result.find_row(0, "trunk", "", "", "", ""); n != -1; n = result.find_row(n+1, "trunk", "", "", "", "")) {
                String[] row = result.get_row(n);
                // set the trunk name/value pair from this line
                fields.add_line_from_trunk(row);
            }

            // trunk_id is set from the requested id after the rows are read, even when no rows
            // came back. This overrides any trunk_id the rows set.
            fields.set_item("trunk_id", sid);
        } else if (error_fields != null) {
            get_error_fields(result, error_fields);
        }

        return result.successful();
    }

    /**
     * Get all docroot permissions data related to a single user
     *
     * @param  name          Incoming - user name to query
     * @param  fields        Outgoing - user fields data
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of get; result is in fields parameter
    */

    public boolean get_user(String name, UserFields fields, ErrorFieldList error_fields) {
        // default is to forbid aliasing
        return get_user(name, fields, true, error_fields);
    }

    /**
     * Get all docroot permissions data related to a single user, possibly allowing aliasing
     * &lt;BR/&gt;&lt;BR/&gt;
     * Aliasing is only forbidden if the server supports 'normalize_on_get'
     *
     * @param  name          Incoming - user name to query
     * @param  fields        Outgoing - user fields data
     * @param   forbid_aliasing     false means to always return aliases
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of get; result is in fields parameter
    */

    public boolean get_user(String name, UserFields fields, boolean forbid_aliasing, ErrorFieldList error_fields) {
        fields.clear();

        if (error_fields != null)
            error_fields.clear();

        fields.set_owner_type("user");

        Command command = new Command();
        command.add_line("get_user_data");
        command.add_line("user_name", name);

        if (forbid_aliasing && m_normalize_on_get_present)
            command.add_line("forbid_aliasing");

        Response result = submit_command(command);
        command.clear();

        // using the potentially fully formed name
        int n = result.find_row(0, "user", "", "", "", "", "", "", "");

        // The first "user" row of any name decides the name used from here on. Later rows are
        // matched against the server's form of the name, not the string passed in. This lookup
        // runs before the success check, so the name is replaced even when the command failed.
        if (n != -1) {
            String row[] = result.get_row(n);
            name = row[1];
        }

        if (result.successful()) {
            // if the target user does not exist, there will be no entries
            // in the return list
            for (n = result.find_row(0, "user", name, "", "", "", "", "", ""); n != -1; n = result.find_row(n+1, "user", name, "", "", "", "", "", "")) {
                String[] row = result.get_row(n);
                // add (or set) the corresponding user name/value pair from this line
                fields.add_line_from_user(row);
            }

            // A user that does not exist returns no rows but still counts as success. The fields
            // then hold only the name, the owner type and the finalized blank docroot.
            fields.set_item("name", name);
            // m_blank_docroot stays null until lock() has run its setup block at least once.
            fields.finalize_docroot(m_blank_docroot);
        } else if (error_fields != null) {
            get_error_fields(result, error_fields);
        }

        return result.successful();
    }

    /**
     * Get all docroot permissions data related to a single user; disallow domain searching
     * &lt;BR/&gt;&lt;BR/&gt;
     * This is a convenience function for doing a get_user call with the "!$^" prefix in front of the name.
     *
     * @param  name             Incoming - user name to query
     * @param  fields           Outgoing - user fields data
     * @param  error_fields     ErrorFieldList
     * @return                  Success/failure of get; result is in fields parameter
    */

    public boolean get_user_without_domain_search(String name, UserFields fields, ErrorFieldList error_fields) {
        return get_user("!$^" + name, fields, error_fields);
    }

    /**
     * Get all docroot permissions data related to a single group
     *
     * @param  name          Incoming - group name to query
     * @param  fields        Outgoing - group docroot data
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of get; result is in fields parameter
    */


    public boolean get_group(String name, UserFields fields, ErrorFieldList error_fields) {
        // Note the argument order: here the boolean comes last, while in get_user it comes before
        // error_fields.
        return get_group(name, fields, error_fields, true);
    }

    /**
     * Get all docroot permissions data related to a single group
     * &lt;BR/&gt;&lt;BR/&gt;
     * Aliasing is only forbidden if the server supports 'normalize_on_get'
     *
     * @param   name            Incoming - group name to query
     * @param   fields          Outgoing - group docroot data
     * @param   error_fields    ErrorFieldList
     * @param   forbid_aliasing     false means to always return aliases
     * @return                  Success/failure of get; result is in fields parameter
    */

    public boolean get_group(String name, UserFields fields, ErrorFieldList error_fields, boolean forbid_aliasing) {
        fields.clear();

        if (error_fields != null)
            error_fields.clear();

        fields.set_owner_type("group");

        Command command = new Command();
        command.add_line("get_group_data");
        command.add_line("group_name", name);

        if (m_normalize_on_get_present && forbid_aliasing)
            command.add_line("forbid_aliasing");

        Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            // if the target group does not exist, there will be no entries in the return list
            int n = result.find_row(0, "group", "", "", "", "", "");

            if (n != -1) {
                // Unlike get_user, the name is taken from the first "group" row only on success.
                // The first row is found regardless of its name, and only the rows that follow
                // must match it.
                name = result.get_row(n)[1];

                for (; n != -1; n = result.find_row(n+1, "group", name, "", "", "", "")) {
                    String[] row = result.get_row(n);
                    // add (or set) the corresponding group name/value pair from this line
                    fields.add_line_from_group(row);
                }
            }

            fields.set_item("name", name);
            fields.finalize_docroot(m_blank_docroot);
        } else if (error_fields != null) {
            get_error_fields(result, error_fields);
        }

        return result.successful();
    }

    /**
     * Get all docroot permissions data related to the node
     *
     * @param  fields        Outgoing - node docroot data
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of get; result is in fields parameter
    */


    public boolean get_node(UserFields fields, ErrorFieldList error_fields) {
        fields.clear();

        if (error_fields != null)
            error_fields.clear();

        fields.set_owner_type("node");

        Command command = new Command();
        command.add_line("get_node_data");

        Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            // process all lines in the result starting with "node"
            for (int n = result.find_row(0, "node", "", "", ""); n != -1; n = result.find_row(n+1, "node", "", "", "")) {
                String[] row = result.get_row(n);
                // add (or set) the corresponding node name/value pair from this line
                fields.add_line_from_node(row);
            }

            fields.finalize_docroot(m_blank_docroot);
        } else if (error_fields != null) {
            get_error_fields(result, error_fields);
        }

        return result.successful();
    }

    /**
     * Generic function for a table in the config with one table entry
     *
     * @param  type        Type to look for
     * @param  fields        Outgoing - singleton data
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of get; result is in fields parameter
    */

    private boolean get_singleton(String type, SingletonFields fields, ErrorFieldList error_fields) {
        fields.clear();

        if (error_fields != null)
            error_fields.clear();

        Command command = new Command();
        command.add_line("get_" + type + "_data");

        Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            // process all lines in the result starting with the type
            for (int n = result.find_row(0, type, "", "", ""); n != -1; n = result.find_row(n+1, type, "", "", "")) {
                String[] row = result.get_row(n);
                // add (or set) the corresponding name/value pair from this line
                fields.add_line(row);
            }
        } else if (error_fields != null) {
            get_error_fields(result, error_fields);
        }

        return result.successful();
    }

    /**
     * Get all database settings
     *
     * @param  fields        Outgoing - database data
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of get; result is in fields parameter
    */


    public boolean get_database(SingletonFields fields, ErrorFieldList error_fields) {
        return get_singleton("database", fields, error_fields);
    }

    /**
     * Get all central server settings
     *
     * @param  fields        Outgoing - central server data
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of get; result is in fields parameter
    */

    public boolean get_central_server(SingletonFields fields, ErrorFieldList error_fields) {
        return get_singleton("central_server", fields, error_fields);
    }

    /**
     * Get all http server settings
     *
     * @param  fields        Outgoing - http server data
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of get; result is in fields parameter
    */

    public boolean get_http_server(SingletonFields fields, ErrorFieldList error_fields) {
        return get_singleton("http_server", fields, error_fields);
    }

    public boolean get_all(AllData fields, ErrorFieldList error_fields) {
        // The defaults leave users out and include groups.
        return get_all(fields, error_fields, false, true);
    }

    /**
     * Read the entire Solrafen configuration, filtering out user and group data if needed
     *
     * @param  fields            Outgoing - return data in a record parallel to local config
     * @param  error_fields      ErrorFieldList
     * @param   get_users        Retrieve users or not
     * @param   get_groups       Retrieve groups or not
     * @return              Success/failure of get; result is in fields parameter
    */

    public boolean get_all(AllData fields, ErrorFieldList error_fields, boolean get_users, boolean get_groups) {
        fields.clear();

        if (error_fields != null)
            error_fields.clear();

        Command command = new Command();
        command.add_line("get_all");

        // Each exclusion is its own option_mask line. With both flags false, two lines are sent.
        if (!get_users)
            command.add_line("option_mask", "!get_user_data");
        if (!get_groups)
            command.add_line("option_mask", "!get_group_data");

        Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            // process all lines in the result
            for (int n = 0; n < result.size(); n++) {
                String[] row = result.get_row(n);

                // add (or set) the corresponding field name/value pair from this line
                fields.add_line(row);
            }
        } else if (error_fields != null) {
            get_error_fields(result, error_fields);
        }

        // The data is finalized even on failure, so fields is always in finalized form on return.
        fields.finalize(m_blank_docroot);

        return result.successful();
    }

    /**
     * Delete the associated user
     *
     * @param  user_name            Incoming - user name
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of the delete
    */

    public boolean delete_user(String user_name, ErrorFieldList error_fields) {
        if (error_fields != null)
            error_fields.clear();

        Command command = new Command();
        command.add_line("delete_user");
        command.add_line("user_name", user_name);

        Response result = submit_command(command);
        command.clear();

        if (!result.successful() && error_fields != null) {
            get_error_fields(result, error_fields);
        }

        return result.successful();
    }


    /**
     * Delete the associated group
     *
     * @param  group_name       Incoming - group name
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of the delete
    */

    public boolean delete_group(String group_name, ErrorFieldList error_fields) {
        if (error_fields != null)
            error_fields.clear();

        Command command = new Command();
        command.add_line("delete_group");
        command.add_line("group_name", group_name);

        Response result = submit_command(command);
        command.clear();

        if (!result.successful() && error_fields != null)
            get_error_fields(result, error_fields);

        return result.successful();
    }

    /**
     * Delete a trunk
     *
     * @param  id           Incoming - trunk ID
     * @param  error_fields      ErrorFieldList
     * @return              Success/failure of the delete
    */

    public boolean delete_trunk(int id, ErrorFieldList error_fields) {
        if (error_fields != null)
            error_fields.clear();

        Command command = new Command();
        command.add_line("delete_trunk");
        command.add_line("id", String.valueOf(id));

        Response result = submit_command(command);
        command.clear();

        if (!result.successful() && error_fields != null)
            get_error_fields(result, error_fields);

        return result.successful();
    }

    private boolean save_inherited_field_set(InheritedFieldSet fields, boolean check_for_collisions,
            ErrorFieldList error_fields) {
        if (error_fields != null)
            error_fields.clear();

        Command command = new Command();
        // The field set writes its own command lines. This method only sends them and collects
        // errors.
        fields.submit_self(command, check_for_collisions);
        Response result = submit_command(command);
        command.clear();

        if (!result.successful() && error_fields != null)
            get_error_fields(result, error_fields);

        return result.successful();
    }

    public boolean conf_is_writable(ErrorFieldList error_fields) {
        Command command = new Command();

        // Writability is tested by submitting an actual set_node_data that writes AS_NULL to the
        // node's precedence field. The answer is whether the server accepts that write.
        // error_fields is not cleared first, so errors are appended to whatever it already holds.
        command.add_line("set_node_data");
        command.add_line("option_mask", "precedence");
        command.add_line("docroot_mask", "");
        command.add_line("node", "precedence", s_AS_NULL);

        Response result = submit_command(command);
        command.clear();

        if (!result.successful() && error_fields != null)
            get_error_fields(result, error_fields);

        return result.successful();

    }

    /**
     * Takes in a UserFields set of fields (which can have partial_data in it)
     * and updates a single user using them, with the default collision check setting.
     *
     * @param   fields              UserFields set
     * @param   enforce_domain      Whether to change enforce_domain value
     * @param   error_fields        Errors set incoming after first submit call
     * @return                      True means success
     */

    public boolean save_user(UserFields fields, boolean enforce_domain,
            ErrorFieldList error_fields) {
      // The overloads without an explicit flag use the state chosen through set_collision_check.
      // It stays false unless value_assert is supported.
      return save_user(fields, enforce_domain, m_check_for_collisions, error_fields);
    }

    /**
     * Takes in a UserFields set of fields (which can have partial_data in it)
     * and updates a single user using them.  If the docroot changed, the user's
     * existing docroots are deleted first.
     *
     * @param   fields              UserFields set
     * @param   enforce_domain      Whether to change enforce_domain value
     * @param   check_for_collisions     whether to check for collisions
     * @param   error_fields        Errors set incoming after first submit call
     * @return                      True means success
    */

    public boolean save_user(UserFields fields, boolean enforce_domain, boolean check_for_collisions, ErrorFieldList error_fields) {
        boolean result = false;

        if (fields.owner_is("user")) {
            if (!fields.get_single_docroot().unchanged()) {
                String name = fields.get("name").m_value;

                // delete the user's docroots before re-making them
                Command command = new Command();
                // If the single docroot changed, all of the owner's docroots are deleted first
                // (docroot_mask "*") so the save rebuilds them from scratch. The outcome of the
                // delete is ignored. If the save below then fails, the old docroots are already
                // gone.
                command.add_line("delete_user");
                command.add_line("user_name", name);
                command.add_line("option_mask", "");
                command.add_line("docroot_mask", "*");

                    // the result is not important here
                submit_command(command);
            }

            // enforce_domain is stored in the field set before it is submitted, so it goes out in
            // the same command as the other user fields.
            fields.set_enforce_domain(enforce_domain);
            result = save_inherited_field_set(fields, check_for_collisions, error_fields);
        } else if (error_fields != null) {
            // Code 11 is the same code that cross_verify_files and reflect_error treat as
            // non-fatal. The method returns false without contacting the server.
            error_fields.add(new ErrorField(11, "Unexpected Parameter", "Not a user object"));
        }

            return result;
    }

    public boolean save_group(UserFields fields, ErrorFieldList error_fields) {
        return save_group(fields, m_check_for_collisions, error_fields);
    }

    public boolean save_group(UserFields fields, boolean check_for_collisions, ErrorFieldList error_fields) {
        if (fields.owner_is("group")) {
            if (!fields.get_single_docroot().unchanged()) {
                String name = fields.get("name").m_value;

                // delete the group's docroots before re-making them
                Command command = new Command();
                command.add_line("delete_group");
                command.add_line("group_name", name);
                command.add_line("option_mask", "");
                command.add_line("docroot_mask", "*");

                    // the result is not important here
                submit_command(command);
            }

            return save_inherited_field_set(fields, check_for_collisions, error_fields);
        }

        if (error_fields != null) {
            error_fields.add(new ErrorField(11, "Unexpected Parameter", "Not a group object"));
        }

        return false;
    }

    public boolean save_node(UserFields fields, ErrorFieldList error_fields) {
        return save_node(fields, m_check_for_collisions, error_fields);
    }

    public boolean save_node(UserFields fields, boolean check_for_collisions, ErrorFieldList error_fields) {
        if (fields.owner_is("node")) {
            if (!fields.get_single_docroot().unchanged()) {
                // clear the default docroot paths before re-making them
                Command command = new Command();
                // For the node, the default docroot paths are cleared by writing a null value to
                // default/file_system/access/paths before the rebuild. As with users and groups,
                // the result is ignored.
                command.add_line("set_specific_xml_field");
                command.add_line("xml_field", null, "default", "file_system", "access", "paths");
                submit_command(command);
            }

            return save_inherited_field_set(fields, check_for_collisions, error_fields);
        }

        if (error_fields != null) {
            error_fields.add(new ErrorField(11, "Unexpected Parameter", "Not a node object"));
        }

        return false;
    }

    public boolean save_database(SingletonFields fields, ErrorFieldList error_fields) {
        return save_database(fields, m_check_for_collisions, error_fields);
    }

    public boolean save_database(SingletonFields fields, boolean check_for_collisions, ErrorFieldList error_fields) {
        if (fields.type_is("database"))
            return save_inherited_field_set(fields, check_for_collisions, error_fields);

        if (error_fields != null) {
            error_fields.add(new ErrorField(11, "Unexpected Parameter", "Not a database object"));
        }

        return false;
    }

    public boolean save_central_server(SingletonFields fields, ErrorFieldList error_fields) {
        return save_central_server(fields, m_check_for_collisions, error_fields);
    }

    public boolean save_central_server(SingletonFields fields, boolean check_for_collisions, ErrorFieldList error_fields) {
        if (fields.type_is("central_server"))
            return save_inherited_field_set(fields, check_for_collisions, error_fields);

        if (error_fields != null)
            error_fields.add(new ErrorField(11, "Unexpected Parameter", "Not a central server object"));

        return false;

    }

    public boolean save_http_server(SingletonFields fields, ErrorFieldList error_fields) {
        return save_http_server(fields, m_check_for_collisions, error_fields);
    }

    public boolean save_http_server(SingletonFields fields, boolean check_for_collisions, ErrorFieldList error_fields) {
        if (fields.type_is("http_server"))
            return save_inherited_field_set(fields, check_for_collisions, error_fields);

        if (error_fields != null)
            error_fields.add(new ErrorField(11, "Unexpected Parameter", "Not an HTTP server object"));

        return false;
    }

    /**
     * Save the fields of a trunk.
     *
     * @param   fields              Fields representing a trunk
     * @param   error_fields        Errors set incoming after first submit call
    * @return                           True means success
    */

    public boolean save_trunk(TrunkFields fields, ErrorFieldList error_fields) {
        return save_trunk(fields, m_check_for_collisions, error_fields);
    }

    public boolean save_trunk(TrunkFields fields, boolean check_for_collisions, ErrorFieldList error_fields) {
        return save_inherited_field_set(fields, check_for_collisions, error_fields);
    }


    /**
     * Retrieve a list of users from the given source.
     *
     * @param   user_list           Return list of user name pairs
     * @param   source              Root source from which to find users
     * @param   sub_source          Sub-source name (optional)
     * @param   error_fields        Errors set incoming after first submit call
     * @return                      True means success
     */

    public boolean get_user_list(Vector<NamePair> user_list, String source, String sub_source,
            ErrorFieldList error_fields) {
        Command command = new Command();

        user_list.clear();

        if (error_fields != null)
            error_fields.clear();

        command.add_line("get_user_list");

        // When sub_source is null, the source line carries one value instead of two.
        if (sub_source != null)
            command.add_line("source", source, sub_source);
        else
            command.add_line("source", source);

        Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            for (int n = result.find_row(0, "user_name", "", "");
                        n != -1; n = result.find_row(n+1, "user_name", "", "")) {
                String[] row = result.get_row(n);
                // Column 1 and column 2 of each user_name row become the pair, in that order.
                user_list.add(new NamePair(row[1], row[2]));
            }
        } else if (error_fields != null) {
            get_error_fields(result, error_fields);
        }

        return result.successful();
    }

    /**
     * Retrieve a list of groups from the given source
     *
     * @param   group_list          Return list of group names
     * @param   source              Source from which to find groups
     * @param   sub_source          Sub-source name (optional)
     * @param   error_fields      Errors set incoming after first submit call
     * @return                      True means success
     */

    public boolean get_group_list(Vector<String> group_list, String source, String sub_source,
            ErrorFieldList error_fields) {

        Command command = new Command();

        group_list.clear();

        if (error_fields != null)
            error_fields.clear();

        command.add_line("get_group_list");

        if (sub_source != null)
            command.add_line("source", source, sub_source);
        else
            command.add_line("source", source);

        Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            for (int n = result.find_row(0, "group_name", "");
                        n != -1; n = result.find_row(n+1, "group_name", "")) {
                String[] row = result.get_row(n);
                group_list.add(row[1]);
            }
        } else if (error_fields != null) {
            get_error_fields(result, error_fields);
        }

        return result.successful();
    }

    /**
     * Retrieve a list of trunk IDs from the given source
     *
     * @param   trunk_list          Return list of trunk IDs
     * @param   source              Source from which to find trunks
     * @param   error_fields      Errors set incoming after first submit call
     * @return                      True means success
     */

    public boolean get_trunk_list(Vector<Integer> trunk_list, String source, ErrorFieldList error_fields) {

        Command command = new Command();

        trunk_list.clear();

        if (error_fields != null)
            error_fields.clear();

        command.add_line("get_trunk_list");
        command.add_line("source", source);

        Response result = submit_command(command);
        command.clear();

        if (result.successful()) {
            for (int n = result.find_row(0, "trunk_id", "");
                        n != -1; n = result.find_row(n+1, "trunk_id", "")) {
                String[] row = result.get_row(n);
                // A trunk_id that is not a decimal integer throws NumberFormatException, and the
                // trunks collected so far remain in the list.
                trunk_list.add(Integer.parseInt(row[1]));
            }
        } else if (error_fields != null) {
            get_error_fields(result, error_fields);
        }

        return result.successful();
    }

    /**
     * Check the syntax of a general setting
     *
     * @param   type      Type of the setting check to use
     * @param   name      Name of setting to use
     * @param   value     Value to check
     * @param   label     Label that replaces the name in the error text if not null
     * @return                      Any error string (null if success)
     */

    public String check_setting(String type, String name, String value, String label) {
        // A null or "AS_NULL" value is accepted without asking the server.
        if (value == null || value.equals(s_AS_NULL))
            return null;

        if (label != null) {
            // All trailing colons are removed from the label, e.g. "Port::" becomes "Port". A
            // label made only of colons becomes empty.
            while (label.length() > 0 && label.charAt(label.length()-1) == ':')
                label = label.substring(0, label.length()-1);
        }

        Command command = new Command();

        command.add_line("check_settings");
        // The line head is derived from the type, e.g. type "database" sends "database_setting".
        command.add_line(type + "_setting", name, value);

        Response result = submit_command(command);
        command.clear();

        ErrorFieldList error_fields = new ErrorFieldList();

        if (result.successful()) {
            return null;
        } else {
            get_error_fields(result, error_fields);

            // Only the text of the first error is returned. A failure that carries no error rows
            // yields "Unknown error".
            if (error_fields.size() > 0) {
                String error = error_fields.elementAt(0).m_text;
                // Every occurrence of the name is replaced by the label, both taken literally.
                if (label != null)
                    error = error.replace(name, label);
                return error;
            } else {
                return "Unknown error";
            }
        }
    }

    /**
     * Tell the control app to reload some apps
     * @param   error_fields      Errors set incoming after first submit call
     * @param   app_names           List of applications to reload (optional)
     * @return                      boolean True means success
     */

    public boolean AppReload(ErrorFieldList error_fields, String... app_names) {
        Command command = new Command();
        Response result;

        if (error_fields != null)
            error_fields.clear();

        command.add_line("app_reload");

            // With no names given, only the app_reload line is sent.
            for (String one_app: app_names)
                    command.add_line("app", one_app);

        result = submit_command(command);

        if (!result.successful() && error_fields != null)
            get_error_fields(result, error_fields);

        return result.successful();
    }

    /**
     * Tell the control app to restart some apps
     * @param   error_fields      Errors set incoming after first submit call
     * @param   app_names           List of applications to restart (optional)
     * @return                      boolean True means success
     */

    public boolean AppRestart(ErrorFieldList error_fields, String... app_names) {
        Command command = new Command();
        Response result;

        if (error_fields != null)
            error_fields.clear();

        command.add_line("app_restart");

            // With no names given, only the app_restart line is sent.
            for (String one_app: app_names)
                    command.add_line("app", one_app);

            result = submit_command(command);

        if (!result.successful() && error_fields != null)
            get_error_fields(result, error_fields);

        return result.successful();
    }

    /**
     * Confirm critical files to ensure all are still available
     * @param   error_fields      Errors set incoming after first submit call
     * @return                      boolean True means all files verify successfully
     */

    public boolean cross_verify_files(ErrorFieldList error_fields) {
        // A local list is used when the caller passes none, so the code-11 filter below still has
        // errors to inspect.
        ErrorFieldList local_error_fields = (error_fields == null ? new ErrorFieldList() : error_fields);
        Command command = new Command();

        command.add_line("cross_verify_files");
        Response result = submit_command(command);

        boolean rc = result.successful();

        if (!rc) {
            // Errors are appended, not replaced. The loop below checks every entry, including any
            // the caller left in the list, so pass an empty list to have only this call's errors
            // decide the result.
            get_error_fields(result, local_error_fields);
            rc = true;

            // any error other than a parameter error changes the status to false
            for (ErrorField one_error: local_error_fields) {
                // A failure whose errors all have code 11 is reported as success. Any other code
                // makes the result false.
                if (one_error.m_id != 11) {
                    rc = false;
                    break;
                }
            }
        }

        // don't send back any info if we use local_error_fields
        if (rc && error_fields != null)
            error_fields.clear();

        return rc;
    }

    /**
     * Check a user's posix shell configuration to make sure remote operations will be successful
     * @param user_name  User name
     * @param shell_status  Status reported for each entry at end
     * @param error_fields Error fields
     * @return Boolean True means all users had good configurations
     */

    public boolean check_user_shells(String user_name, Map<String, as_user_shell_status> shell_status, ErrorFieldList error_fields) {
        shell_status.clear();
        ErrorFieldList local_error_fields = (error_fields == null ? new ErrorFieldList() : error_fields);
        Command command = new Command();

        command.add_line("cross_verify_files");
        // warn_only asks for a check of the one user's shell configuration rather than a full file
        // verification.
        command.add_line("warn_only", "1");
        command.add_line("user_name", user_name);
        Response result = submit_command(command);

        boolean rc = result.successful();

        if (!rc) {
            get_error_fields(result, local_error_fields);

            // any error other than the ignored kinds changes the status to false
            rc = true;

            for (ErrorField one_error: local_error_fields)
                if (one_error.m_id != 11 && one_error.m_id != 3) {
                    rc = false;
                    break;
                }
        } else {
            for (Vector<String> line: result) {
                // Column 0 gives the status and column 1 the entry it belongs to. A repeated entry
                // keeps its last status, and rows with other heads are ignored.
                if (line.get(0).equals("bad_shell"))
                    shell_status.put(line.get(1), as_user_shell_status.uss_bad_shell);
                else if (line.get(0).equals("no_shell"))
                    shell_status.put(line.get(1), as_user_shell_status.uss_no_shell);
                else if (line.get(0).equals("conf_only"))
                    shell_status.put(line.get(1), as_user_shell_status.uss_conf_only);
            }
        }

        // don't send back any info if we use local_error_fields
        if (rc && error_fields != null)
            error_fields.clear();

        return rc;
    }

    /**
     * Version of regen_ids without warnings
     * @param   updated_users   Users that were updated, change in id
     * @param   missing_users   Users in configuration not found in password file
     * @param   error_fields    Errors, if any
     * @return                      Boolean - True means success (not regen values!)
     */

    public boolean regen_ids(Vector<String> updated_users, Vector<String> missing_users, ErrorFieldList error_fields) {
        return regen_ids(null, updated_users, missing_users, error_fields);
    }

    /**
     * Forcibly re-build the ID numbers in the passwd file, based on current configuration data
     * @param   warnings        Any warnings related to the users database
     * @param   updated_users   Users that were updated, change in id
     * @param   missing_users   Users in configuration not found in password file
     * @param   error_fields    Errors, if any
     * @return                      Boolean - True means success (not regen values!)
     */

    public boolean regen_ids(Vector<String> warnings, Vector<String> updated_users, Vector<String> missing_users, ErrorFieldList error_fields) {
        Command command;
        // Only updated_users is cleared. missing_users and warnings are appended to as passed in.
        updated_users.clear();

        command = new Command();
        command.add_line("update_passwd_file");
        command.add_line("regen_ids", "1");
        Response result = submit_command(command);

        if (!result.successful()) {
            // error_fields is used directly here, without the null check that other methods make.
            get_error_fields(result, error_fields);
        } else {
            String[] row;

            if (missing_users != null)
                for (int n = result.find_row(0, "missing", ""); n != -1; n = result.find_row(n+1, "missing", "")) {
                    row = result.get_row(n);
                    missing_users.add(row[1]);
                }

            if (warnings != null)
                for (int n = result.find_row(0, "update_passwd_file", ""); n != -1; n = result.find_row(n+1, "update_passwd_file", "")) {
                    row = result.get_row(n);
                    warnings.add(row[1]);
                }

            // Rows are read in three separate passes, so each list keeps the server's order for
            // its own head.
            for (int n = result.find_row(0, "updated", ""); n != -1; n = result.find_row(n+1, "updated", "")) {
                row = result.get_row(n);
                updated_users.add(row[1]);
            }
        }

        // The return value is the success of the command, not whether any ID changed. Check
        // updated_users for that.
        return result.successful();
    }

    /**
     * Forcibly re-build the ID numbers in the passwd file.  This calls the other regen_ids, passing null missing users
     * @param   updated_users   Users that were updated, change in id
     * @param   error_fields    Errors, if any
     * @return                      Boolean - True means success (not regen values!)
     */

    public boolean regen_ids(Vector<String> updated_users, ErrorFieldList error_fields) {
        return regen_ids(updated_users, null, error_fields);
    }

   /**
     * Tell the control app to reload certain metadata
     * @param   meta_file_name  File to send up (make sure it is visible to the node!)
     * @param   error_fields      Errors set incoming after first submit call
     * @return                      boolean  True means success
     */

    public boolean load_meta_data(String meta_file_name, ErrorFieldList error_fields) {
        Command command = new Command();

        command.add_line("load_meta_data");
        command.add_line("file_name", meta_file_name);

        Response result = submit_command(command);
        // error_fields is filled without a null check and is not cleared on success.
        boolean rc = result.successful();

        if (!rc)
            get_error_fields(result, error_fields);

        return rc;
    }

    /**
     * Ask the server to reflect <em>p_Text</em> back as an error with the ID <em>p_ID</em>.
     *
     * @param       p_ErrFields     List of error fields (cleared on success if not null)
     * @param       p_ID            Message ID
     * @param       p_Text          Arbitrary text
     * @return	                    Boolean - True means success
     */

    boolean reflect_error(ErrorFieldList p_ErrFields, String p_ID, String p_Text) {
        ErrorFieldList local_error_fields = (p_ErrFields == null ? new ErrorFieldList() : p_ErrFields);

        Command command = new Command();

        command.add_line("reflect_errors");
        // The server echoes back this ID and text as an error, which is then filtered like
        // cross_verify_files: code 11 counts as success.
        command.add_line("error", p_ID, p_Text);

        Response result = submit_command(command);
        boolean rc = result.successful();

        if (!rc) {
            get_error_fields(result, local_error_fields);
            rc = true;

            // any error other than a parameter error changes the status to false
            for (ErrorField one_error: local_error_fields) {
                if (one_error.m_id != 11) {
                    rc = false;
                    break;
                }
            }
        }

        // don't send back any info if we use local_error_fields
        if (rc && p_ErrFields != null)
            p_ErrFields.clear();

        return rc;
    }
}
