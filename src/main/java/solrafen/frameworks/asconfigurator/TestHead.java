/*
 * Exercises the Asconfigurator API, either through single test_ calls or through an interactive
 * command session on standard input. main builds a configurator from an executable path, holds its
 * lock and runs the session, which reads CSV lines and dispatches on the first field. The session
 * keeps two pieces of state: the loaded UITable (a user, group, trunk or the singletons) and one
 * section chosen from it. Item commands act only on that section, and save and validate act on the
 * whole table. Each test_ method builds fresh result objects and an ErrorFieldList, calls one API
 * method, then prints either the result or the collected errors through the shared print helpers.
 */
package solrafen.frameworks.asconfigurator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

// This code is just for testing basic API functionality.  It is not
// intended to be used for anything significant.

public class TestHead
{
    // Test a single front end
    public static void
    main(String[] args)
    {
        // The configurator's path comes from the first argument; the Windows path is the default.
        Asconfigurator  ai = new Asconfigurator((args.length > 0) ? args[0] : "C:\\Program Files (x86)\\Solrafen\\Enterprise Server\\bin\\asconfigurator.exe", (String[])null);
        // The lock is taken before the session starts and released only after test_interactive
        // returns, so every API call made from the command loop runs while it is held.
        ai.lock();
        test_interactive(ai);
        ai.unlock();
    }

    /**
     * Prints the id, id class and text of each ErrorField, with a blank line after each one. A
     * null list prints nothing, so callers can pass a list that was never filled without checking
     * it first.
     */
    public static void
    print_error_messages(ErrorFieldList error_fields)
    {
        if ( error_fields != null)
        {
            for (int i = 0; i < error_fields.size();i++)
            {
                ErrorField  error_field;
                
                error_field = error_fields.elementAt(i);
                System.out.print("ID: ");
                System.out.println(error_field.m_id);
                System.out.print("ID desc: ");
                System.out.println(error_field.m_id_class);
                System.out.print("Text: ");
                System.out.println(error_field.m_text);
                System.out.println("");
            }
        }
    }

    /**
     * Walks the UI's fields in list order and prints type, name, label, help text, params and
     * section for each one. Choices are printed only when the field has at least one.
     */
    public static void
    print_ui(UI  ui)
    {
        ListIterator<UIField>  itr;
        
        itr = ui.listIterator();
        while (itr.hasNext())
        {
            UIField  field;
            
            field = itr.next();
            System.out.print("Type: ");
            System.out.println(field.m_type);
            System.out.print("Name: ");
            System.out.println(field.m_name);
            System.out.print("Label: ");
            System.out.println(field.m_label);
            System.out.print("Help Text: ");
            System.out.println(field.m_help_text);
            System.out.print("Params: ");
            System.out.println(field.m_params);
            System.out.print("Section: ");
            System.out.println(field.m_section);
            if (field.m_choices.size() > 0)
            {
                System.out.print("Choices: ");
                // Joins the choices as an English list: no separator before the first, " and "
                // before the last and ", " before the others. With choices a, b, c this prints "a,
                // b and c". With two it prints "a and b", and with one only "a".
                for (int i = 0; i < field.m_choices.size(); i++)
                {
                    if (i > 0)
                    {
                        if (i == field.m_choices.size() - 1)
                        {
                            System.out.print(" and ");
                        }
                        else
                        {
                            System.out.print(", ");
                        }
                    }
                    System.out.print(field.m_choices.elementAt(i));
                }
                System.out.println();
            }
            System.out.println("");
        }
    }
    
    /**
     * Prints every entry of the set in the order its entry iterator gives them. The key, value,
     * fallback source and fallback value each print "N/A" when null, and a "------" line closes
     * each entry.
     */
    public static void
    print_inherited_field_set(InheritedFieldSet field_set)
    {
        Iterator<Map.Entry<String, InheritedField>>  itr_field;
        
        itr_field = field_set.entrySet().iterator();
        while (itr_field.hasNext())
        {
            Map.Entry<String, InheritedField>  entry;
            InheritedField                     field;
            
            entry = itr_field.next();
            field = entry.getValue();
            System.out.print("Field Name: ");
            System.out.println((entry.getKey() == null) ? "N/A" : entry.getKey());
            System.out.print("Value: ");
            System.out.println((field.m_value == null) ? "N/A" : field.m_value);
            System.out.print("Fallback source: ");
            System.out.println((field.m_fallback_source == null) ? "N/A" : field.m_fallback_source);
            System.out.print("Fallback Value: ");
            System.out.println((field.m_fallback_value == null) ? "N/A" : field.m_fallback_value);
            System.out.println("------");
        }
    }
    
    /**
     * Walks the table on two levels. Each UIDropdown is a section printed by name, and each
     * UIDropdownItem under it is indented with its label, value, dialog type m_rdt, fallback
     * source and fallback value. A null value prints "<Undefined>". The fallbacks are concatenated
     * as they are, so a null one prints as "null" rather than "N/A".
     */
    public static void
    print_ui_table(UITable table)
    {
        Iterator<UIDropdown>  itr = table.iterator();
        while (itr.hasNext())
        {
            UIDropdown  entry = itr.next();
            
            System.out.println("Section " + entry.m_name);
            Iterator<UIDropdownItem>  itr_item = entry.iterator();
            while (itr_item.hasNext())
            {
                UIDropdownItem  item = itr_item.next();
                System.out.println("    " + item.m_ui.m_label);
                System.out.println("        Value: " + ((item.m_value.m_value != null) ? item.m_value.m_value : "<Undefined>"));
                System.out.println("        Dialog Type: " + item.m_ui.m_rdt);
                System.out.println("        Fallback Source: " + item.m_value.m_fallback_source);
                System.out.println("        Fallback Value: " + item.m_value.m_fallback_value);
                if (item.m_ui.m_choices.size() > 0)
                {
                    // The first choice is printed before the loop, and the loop starts at 1 and
                    // puts ", " before middle choices and " and " before the last. This gives the
                    // same text as print_ui: a, b, c becomes "a, b and c".
                    System.out.print("        Choices: " + item.m_ui.m_choices.elementAt(0));
                    for (int i = 1; i < item.m_ui.m_choices.size(); i++)
                    {
                        if (i < item.m_ui.m_choices.size() - 1)
                        {
                            System.out.print(", " + item.m_ui.m_choices.elementAt(i));
                        }
                        else
                        {
                            System.out.print(" and " + item.m_ui.m_choices.elementAt(i));
                        }
                    }
                    System.out.println();
                }
            }
        }
    }
    
    /**
     * UserFields is passed where an InheritedFieldSet is expected, so its own top-level fields
     * print first. The three sub-sets from get_single_docroot, get_in_trunk and get_out_trunk then
     * follow, each under its own heading.
     */
    private static void
    _print_user_fields(UserFields  fields)
    {
        print_inherited_field_set(fields);

        System.out.println("Docroot: ");
        System.out.println("---------------------");
        print_inherited_field_set(fields.get_single_docroot());
        
        System.out.println("In Trunk: ");
        System.out.println("---------------------");
        print_inherited_field_set(fields.get_in_trunk());
        
        System.out.println("Out Trunk: ");
        System.out.println("---------------------");
        print_inherited_field_set(fields.get_out_trunk());
    }
    
    /**
     * Asks for the field layout of app_name as a UI. The UI is printed when the call returns true,
     * and the errors are printed otherwise. The five *_fields methods that follow repeat this with
     * a different getter.
     */
    public static void
    test_get_user_fields(
        String          app_name,
        Asconfigurator  ai
    )
    {
        UI               fields;
        ErrorFieldList  error_fields;
        
        fields = new UI();
        error_fields = new ErrorFieldList();
        
        // The boolean result decides which of the two out-parameters holds something meaningful,
        // so only that one is printed.
        if (ai.get_user_fields(app_name, fields, error_fields))
        {
            print_ui(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_get_docroot_fields(
        String          app_name,
        Asconfigurator  ai
    )
    {
        UI               fields;
        ErrorFieldList  error_fields;
        
        fields = new UI();
        error_fields = new ErrorFieldList();

        if (ai.get_docroot_fields(app_name, fields, error_fields))
        {
            print_ui(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_get_trunk_fields(
        String          app_name,
        Asconfigurator  ai
    )
    {
        UI               fields;
        ErrorFieldList  error_fields;
        
        fields = new UI();
        error_fields = new ErrorFieldList();

        if (ai.get_trunk_fields(app_name, fields, error_fields))
        {
            print_ui(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_get_database_fields(
        String          app_name,
        Asconfigurator  ai
    )
    {
        UI               fields;
        ErrorFieldList  error_fields;
        
        fields = new UI();
        error_fields = new ErrorFieldList();

        if (ai.get_database_fields(app_name, fields, error_fields))
        {
            print_ui(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_get_central_server_fields(
        String          app_name,
        Asconfigurator  ai
    )
    {
        UI               fields;
        ErrorFieldList  error_fields;
        
        fields = new UI();
        error_fields = new ErrorFieldList();

        if (ai.get_central_server_fields(app_name, fields, error_fields))
        {
            print_ui(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }

    public static void
    test_get_http_server_fields(
        String          app_name,
        Asconfigurator  ai
    )
    {
        UI               fields;
        ErrorFieldList  error_fields;
        
        fields = new UI();
        error_fields = new ErrorFieldList();

        if (ai.get_http_server_fields(app_name, fields, error_fields))
        {
            print_ui(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }

    /**
     * Loads one user's values into a UserFields built with true. On success it prints the name, or
     * "N/A" when null, followed by the top-level set and the three sub-sets.
     */
    public static void
    test_get_user_data(
        String           user_name,
        Asconfigurator  ai
    )
    {
        UserFields      fields;
        ErrorFieldList  error_fields;
        
        fields = new UserFields(true);
        error_fields = new ErrorFieldList();
        
        if (ai.get_user(user_name, fields, error_fields))
        {
            System.out.println("User Name: " + ((user_name == null) ? "N/A" : user_name));
            System.out.println("---------------------");
            _print_user_fields(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_get_group_data(
        String           group_name,
        Asconfigurator  ai
    )
    {
        UserFields      fields;
        ErrorFieldList  error_fields;
        
        fields = new UserFields(true);
        error_fields = new ErrorFieldList();
        
        if (ai.get_group(group_name, fields, error_fields))
        {
            System.out.print("Group Name: ");
            System.out.println((group_name == null) ? "N/A" : group_name);
            System.out.println("---------------------");
            _print_user_fields(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    /**
     * Takes no name: get_node fills the same kind of UserFields that users and groups use, so the
     * same printer serves all three.
     */
    public static void
    test_get_node_data(
        Asconfigurator  ai
    )
    {
        UserFields      fields;
        ErrorFieldList  error_fields;
        
        fields = new UserFields(true);
        error_fields = new ErrorFieldList();
        
        if (ai.get_node(fields, error_fields))
        {
            System.out.println("Node");
            System.out.println("---------------------");
            _print_user_fields(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    /**
     * SingletonFields is tagged "database" and printed as one flat set, since it has no sub-sets.
     * The central server and HTTP server methods below differ only in tag, getter and heading.
     */
    public static void
    test_get_database(
        Asconfigurator  ai
    )
    {
        SingletonFields  fields;
        ErrorFieldList   error_fields;
        
        fields = new SingletonFields("database");
        error_fields = new ErrorFieldList();
        
        if (ai.get_database(fields, error_fields))
        {
            System.out.println("Database");
            System.out.println("---------------------");
            print_inherited_field_set(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_get_central_server(
        Asconfigurator  ai
    )
    {
        SingletonFields  fields;
        ErrorFieldList   error_fields;
        
        fields = new SingletonFields("central_server");
        error_fields = new ErrorFieldList();
        
        if (ai.get_central_server(fields, error_fields))
        {
            System.out.println("Central Server");
            System.out.println("---------------------");
            print_inherited_field_set(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_get_http_server(
        Asconfigurator  ai
    )
    {
        SingletonFields  fields;
        ErrorFieldList   error_fields;
        
        fields = new SingletonFields("http_server");
        error_fields = new ErrorFieldList();
        
        if (ai.get_http_server(fields, error_fields))
        {
            System.out.println("HTTP Server");
            System.out.println("---------------------");
            print_inherited_field_set(fields);
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    /**
     * Read, modify, write: get_user fills fields with the stored values, one item is changed, and
     * save_user writes the set back with false as its second argument. Both calls share
     * error_fields, so a failure in either step is printed from the same list.
     */
    public static void
    test_set_user_data(
        Asconfigurator  ai,
        String          name
    )
    {
        UserFields      fields;
        ErrorFieldList  error_fields;
        
        fields = new UserFields(true);
        error_fields = new ErrorFieldList();
        
        if (ai.get_user(name, fields, error_fields))
        {
            // The boolean result of set_item is ignored here. test_mass_setting shows that it
            // returns false for a name that does not apply to the set.
            fields.set_item("user_value", "0x123456");
            if (ai.save_user(fields, false, error_fields))
            {
                System.out.println("Success!");
            }
            else
            {
                print_error_messages(error_fields);
            }
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_set_group_data(
        Asconfigurator  ai,
        String          name
    )
    {
        UserFields      fields;
        ErrorFieldList  error_fields;
        
        fields = new UserFields(true);
        error_fields = new ErrorFieldList();
        
        if (ai.get_group(name, fields, error_fields))
        {
            fields.set_item("user_value", "0x123456");
            // Groups are saved without the extra boolean argument that save_user takes.
            if (ai.save_group(fields, error_fields))
            {
                System.out.println("Success!");
            }
            else
            {
                print_error_messages(error_fields);
            }
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_set_node_data(
        Asconfigurator  ai
    )
    {
        UserFields      fields;
        ErrorFieldList  error_fields;
        
        fields = new UserFields(true);
        error_fields = new ErrorFieldList();
        
        if (ai.get_node(fields, error_fields))
        {
            fields.set_item("user_value", "0x123456");
            if (ai.save_node(fields, error_fields))
            {
                System.out.println("Success!");
            }
            else
            {
                print_error_messages(error_fields);
            }
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    /**
     * Passes source through and null as the third argument, then prints the m_login_name of each
     * NamePair. The interactive user_list command prints m_qualified_name instead and always uses
     * the "conf" source.
     */
    public static void
    test_get_user_list(
        Asconfigurator   ai,
        String           source
    )
    {
        Vector<NamePair> user_list;
        ErrorFieldList   error_fields;
        
        user_list = new Vector<NamePair>();
        error_fields = new ErrorFieldList();
        
        if (ai.get_user_list(user_list, source, null, error_fields))
        {
            for (int i = 0; i < user_list.size(); i++)
            {
                System.out.println("User " + user_list.elementAt(i).m_login_name);
            }
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_get_trunk_list(
        Asconfigurator    ai
    )
    {
        Vector<Integer>  trunk_list;
        ErrorFieldList   error_fields;
        
        trunk_list = new Vector<Integer>();
        error_fields = new ErrorFieldList();
        
        // Trunks are listed as Integer IDs from the "conf" source.
        if (ai.get_trunk_list(trunk_list, "conf", error_fields))
        {
            for (int i = 0; i < trunk_list.size(); i++)
            {
                System.out.println("Trunk ID " + trunk_list.elementAt(i));
            }
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_delete_user(
        Asconfigurator  ai,
        String          name
    )
    {
        ErrorFieldList  error_fields;
        
        error_fields = new ErrorFieldList();
        if (ai.delete_user(name, error_fields))
        {
            System.out.println("Success!");
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_delete_group(
        Asconfigurator  ai,
        String          name
    )
    {
        ErrorFieldList  error_fields;
        
        error_fields = new ErrorFieldList();
        if (ai.delete_group(name, error_fields))
        {
            System.out.println("Success!");
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_check_setting(
        Asconfigurator  ai,
        String          type,
        String          name,
        String          value,
        String          label
    )
    {
        String  result;
        
        // check_setting returns null when the value is accepted, and otherwise returns message
        // text, which is printed as it is.
        result = ai.check_setting(type, name, value, label);
        if (result == null)
        {
            System.out.println("Approved!");
        }
        else
        {
            System.out.println(result);
        }
    }
    
    /**
     * Loads everything once through get_all. For each user it sets name to value, overwrites four
     * docroot items and saves that user. After the loop it changes the database adapter and saves
     * the database.
     */
    public static void
    test_mass_setting(
        Asconfigurator   ai,
        String           name,
        String           value
    )
    {
        AllData                        all_data;
        ErrorFieldList                 error_fields;
        Iterator<Map.Entry<String, UserFields>>  itr_user;
        
        all_data = new AllData();
        error_fields = new ErrorFieldList();
        
        if (ai.get_all(all_data, error_fields))
        {
            itr_user = all_data.users.entrySet().iterator();
            while (itr_user.hasNext())
            {
                Map.Entry<String, UserFields>  entry;
                String                         validity_check;
                
                entry = itr_user.next();
                // None of the check_setting arguments depend on the current entry, so every user
                // gets the same result. Either every user is skipped with the same message, or
                // none is.
                if ((validity_check = ai.check_setting("user", name, value, "User Value:")) != null)
                {
                    System.out.println("Value " + value + " is not a valid value for " + name + ".  " + validity_check);
                    continue;
                }
                // A false result from set_item is only reported. The loop still applies the
                // docroot changes and saves that user.
                if (entry.getValue().set_item(name, value) == false)
                {
                    System.out.println("Entry " + name + " is not valid for users!");
                }
                entry.getValue().get_single_docroot().set_item("absolute", "c:\\fubar");
                entry.getValue().get_single_docroot().set_item("read_allowed", null);
                entry.getValue().get_single_docroot().set_item("write_allowed", "no");
                entry.getValue().get_single_docroot().set_item("dir_allowed", "no");
                // error_fields is not cleared anywhere in this method, so the same list is handed
                // to every user save and to the final database save.
                if (ai.save_user(entry.getValue(), false, error_fields) == true)
                {
                    System.out.println(entry.getKey() + " changed!");
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            // The database change runs after the user loop whatever the individual user saves
            // returned.
            all_data.database.set_item("adapter", "dabapter");
            if (ai.save_database(all_data.database, error_fields) == true)
            {
                System.out.println("Database changed!");
            }
            else
            {
                print_error_messages(error_fields);
            }
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    /**
     * Loads trunk id into TrunkFields, sets trunk_name and saves it. The "Command:" heading
     * printed before the errors tells which of the two steps failed.
     */
    public static void
    test_create_trunk(
        Asconfigurator   ai,
        int              id
    )
    {
        TrunkFields     fields;
        ErrorFieldList  error_fields;
        
        fields = new TrunkFields();
        error_fields = new ErrorFieldList();
        
        if (ai.get_trunk(id, fields, error_fields))
        {
            fields.set_item("trunk_name", "Ralph");
            if (ai.save_trunk(fields, error_fields))
            {
                System.out.println("Success!");
            }
            else
            {
                System.out.println("Command: set_trunk");
                print_error_messages(error_fields);
            }
        }
        else
        {
            System.out.println("Command: get_trunk");
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_ui_table_singletons(
        Asconfigurator   ai
    )
    {
        UITable          table;
        AllData          all_data;
        Vector<Integer>  trunk_list;
        ErrorFieldList   error_fields;
       
        all_data = new AllData();
        error_fields = new ErrorFieldList();
        // A successful get_all is required before the table is built. The trunk list is then
        // fetched with a null error list, so failures in that call are not reported.
        if (ai.get_all(all_data, error_fields))
        {
            trunk_list = new Vector<Integer>();
            ai.get_trunk_list(trunk_list, "conf", null);
            table = new UITableSingletons(ai, all_data, trunk_list, error_fields, "JAVA_TOP");
            // The table constructor reports problems through error_fields, so a non-empty list
            // after construction is treated as failure and the table is not printed.
            if (error_fields.size() > 0)
            {
                print_error_messages(error_fields);
            }
            else
            {
                print_ui_table(table);
            }
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_ui_table_trunk(
        Asconfigurator   ai,
        int              id
    )
    {
        UITable          table;
        AllData          all_data;
        ErrorFieldList   error_fields;
       
        all_data = new AllData();
        error_fields = new ErrorFieldList();
        if (ai.get_all(all_data, error_fields))
        {
            // Builds the trunk table from the ID alone. all_data is fetched here only so that a
            // failing get_all stops the test.
            table = new UITableTrunk(ai, id, error_fields);
            if (error_fields.size() > 0)
            {
                print_error_messages(error_fields);
            }
            else
            {
                print_ui_table(table);
            }
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    public static void
    test_ui_table_user(
        Asconfigurator   ai,
        String           name
    )
    {
        UITable          table;
        AllData          all_data;
        Vector<Integer>  trunk_list;
        ErrorFieldList   error_fields;
       
        all_data = new AllData();
        error_fields = new ErrorFieldList();
        if (ai.get_all(all_data, error_fields))
        {
            trunk_list = new Vector<Integer>();
            ai.get_trunk_list(trunk_list, "conf", null);
            // A user table needs both the name and the current trunk list. Its errors are judged
            // the same way as for the singletons table.
            table = new UITableUser(ai, name, trunk_list, error_fields);
            if (error_fields.size() > 0)
            {
                print_error_messages(error_fields);
            }
            else
            {
                print_ui_table(table);
            }
        }
        else
        {
            print_error_messages(error_fields);
        }
    }
    
    /**
     * Runs the command loop. The trunk list and all_data are loaded once at the start with null
     * error lists. all_data is never reloaded afterwards, so select_singletons always builds from
     * this startup snapshot. refresh reloads only the trunk list.
     */
    public static void
    test_interactive(Asconfigurator  ai)
    {
        BufferedReader                  br;
        ErrorFieldList                  error_fields;
        Vector<Integer>                 trunk_list;
        AllData                         all_data;
        // loaded_item is the table that save, show_sections, select_section, validate and refresh
        // act on. It stays null until one of the select_ commands runs.
        UITable                         loaded_item;
        // selected_section always comes from the current loaded_item. Each select_ command resets
        // it to null, so item commands cannot reach a section of a table that has been replaced.
        UIDropdown                      selected_section;

        br = new BufferedReader(new InputStreamReader(System.in));
        error_fields = new ErrorFieldList();
        trunk_list = new Vector<Integer>();
        all_data = new AllData();
        
        ai.get_trunk_list(trunk_list, "conf", null);
        ai.get_all(all_data, null);
        loaded_item = null;
        selected_section = null;
        
        while (true)
        {
            Vector<String>  command_line;
            
            System.out.println("Command:");
            try
            {
                // Each input line is split into CSV fields: field 0 is the command and the rest
                // are its arguments. An IOException prints its stack trace and ends the session.
                command_line = CSVDrivenExecutable.readCSV4180Line(br);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                break;
            }
            // A line that yields no fields just prompts again.
            if (command_line.size() == 0)
            {
                continue;
            }
            // The list is cleared before each command, because the select_ branches judge success
            // by error_fields being empty. Errors left over from an earlier command would
            // otherwise count as a failure.
            error_fields.clear();
            if (command_line.elementAt(0).equals("domain_mode"))
            {
                // Each command checks the exact field count, including the command itself. A wrong
                // count prints a message and goes back to the prompt without doing anything.
                if (command_line.size() != 1)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                if (ai.get_domain_name_mode() == true)
                {
                    System.out.println("Active");
                }
                else
                {
                    System.out.println("Inactive");
                }
            }
            else if (command_line.elementAt(0).equals("writable"))
            {
                if (command_line.size() != 1)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                // When conf_is_writable returns false, its reasons are in error_fields and are
                // printed under the message.
                if (ai.conf_is_writable(error_fields) == true)
                {
                    System.out.println("Conf is writable");
                }
                else
                {
                    System.out.println("Conf is not writable");
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("user_list"))
            {
                Vector<NamePair>  user_list;
                
                user_list = new Vector<NamePair>();
                if (ai.get_user_list(user_list, "conf", null, error_fields) == true)
                {
                    for (NamePair  one_pair: user_list)
                    {
                        System.out.println(one_pair.m_qualified_name);
                    }
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("select_user"))
            {
                if (command_line.size() != 2)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                // A user table is built from the name in field 1 and the trunk list loaded at
                // startup, or the one from the last refresh. Success is judged only by whether the
                // constructor added errors.
                loaded_item = new UITableUser(ai, command_line.elementAt(1), trunk_list, error_fields);
                selected_section = null;
                if (error_fields.size() == 0)
                {
                    System.out.println("Success!");
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("select_group"))
            {
                if (command_line.size() != 2)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                loaded_item = new UITableGroup(ai, command_line.elementAt(1), trunk_list, error_fields);
                selected_section = null;
                if (error_fields.size() == 0)
                {
                    System.out.println("Success!");
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("select_singletons"))
            {
                if (command_line.size() != 1)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                // The singletons table uses the all_data snapshot taken when the session started.
                loaded_item = new UITableSingletons(ai, all_data, trunk_list, error_fields, "JAVA_TOP");
                selected_section = null;
                if (error_fields.size() == 0)
                {
                    System.out.println("Success!");
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("select_trunk"))
            {
                if (command_line.size() != 2)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                // Field 1 is parsed as the trunk ID.
                loaded_item = new UITableTrunk(ai, Integer.parseInt(command_line.elementAt(1)), error_fields);
                selected_section = null;
                if (error_fields.size() == 0)
                {
                    System.out.println("Success!");
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("save"))
            {
                if (command_line.size() != 1)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                if (loaded_item == null)
                {
                    System.out.println("No item selected");
                    continue;
                }
                // save_changes is called with false and writes the loaded table's changes,
                // including any made through set_item.
                if (loaded_item.save_changes(false, error_fields) == true)
                {
                    System.out.println("Success!");
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("show_sections"))
            {
                // Sections are numbered from 1 in iteration order. select_section accepts these
                // same numbers as positions.
                int                       index = 0;
                
                if (command_line.size() != 1)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                Iterator<UIDropdown>  itr;
                if (loaded_item == null)
                {
                    System.out.println("No item selected");
                    continue;
                }
                itr = loaded_item.iterator();
                while (itr.hasNext())
                {
                    UIDropdown  entry = itr.next();
                            
                    System.out.println(++index + ") Section " + entry.m_name);
                }
            }
            else if (command_line.elementAt(0).equals("select_section"))
            {
                if (command_line.size() != 2)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                int                       index = 0;
                
                // The argument is either a 1-based position or a section name
                if (    (command_line.elementAt(1).length() > 0)
                     && (command_line.elementAt(1).charAt(0) >= '1')
                     && (command_line.elementAt(1).charAt(0) <= '9')
                    )
                {
                    // A first character from 1 to 9 makes the argument a position. Otherwise index
                    // stays 0 and only a name can match.
                    index = Integer.parseInt(command_line.elementAt(1));
                }
                if (loaded_item == null)
                {
                    System.out.println("No item selected");
                    continue;
                }
                Iterator<UIDropdown>  itr;
                itr = loaded_item.iterator();
                // Cleared before the search so that a search that fails leaves no section
                // selected.
                selected_section = null;
                while (itr.hasNext())
                {
                    UIDropdown  entry = itr.next();
                    
                    // Decrement then test: with "2", the first section leaves index at 1 and the
                    // second leaves it at 0, so the second is chosen. With a name, index goes from
                    // 0 to -1 on the first pass and never comes back to 0, so only the name
                    // comparison can match. A position larger than the section count also never
                    // reaches 0, which prints "Not found!".
                    --index;
                    if (    (index == 0)
                         || ((entry.m_name.equals(command_line.elementAt(1))) == true)
                       )
                    {
                        selected_section = entry;
                        System.out.println("Selected");
                        break;
                    }
                }
                if (selected_section == null)
                {
                    System.out.println("Not found!");
                }
            }
            else if (command_line.elementAt(0).equals("list_items"))
            {
                if (command_line.size() != 1)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                Iterator<UIDropdownItem>  itr_item;
                // Items are numbered from 1, the same positions that set_item and show_item
                // accept.
                int                       i = 1;
                
                if (selected_section == null)
                {
                    System.out.println("No section selected");
                    continue;
                }
                itr_item = selected_section.iterator();
                while (itr_item.hasNext())
                {
                    UIDropdownItem  item = itr_item.next();
                        
                    // A null value is shown as "<Inherited>", and the fallback value and its
                    // source are printed on the next lines.
                    System.out.println(i + ") " + item.m_ui.m_label + " " + ((item.m_value.m_value == null) ? "<Inherited>" : item.m_value.m_value));
                    System.out.println("Fallback Value: " + ((item.m_value.m_fallback_value == null) ? "<None>" : item.m_value.m_fallback_value));
                    System.out.println("Fallback Source: " + item.m_value.m_fallback_source);
                    System.out.println("Editor type: " + item.m_ui.m_rdt);
                    if (item.m_ui.m_choices.size() > 0)
                    {
                        System.out.print("Choices: ");
                        // Choices are joined the same way as in print_ui, e.g. "a, b and c".
                        for (int j = 0; j < item.m_ui.m_choices.size(); j++)
                        {
                            if (j > 0)
                            {
                                if (j == item.m_ui.m_choices.size() - 1)
                                {
                                    System.out.print(" and ");
                                }
                                else
                                {
                                    System.out.print(", ");
                                }
                            }
                            System.out.print(item.m_ui.m_choices.elementAt(j));
                        }
                        System.out.println();
                    }
                    if (item.m_ui.m_subtypes != null)
                    {
                        // The subtypes are printed joined by " - ". Element 0 is printed before
                        // the loop, so a non-null array is expected to hold at least one entry.
                        System.out.print("Subtype: " + item.m_ui.m_subtypes[0]);
                        for (int j = 1; j < item.m_ui.m_subtypes.length; j++)
                        {
                            System.out.print(" - " + item.m_ui.m_subtypes[j]);
                        }
                        System.out.println();
                    }
                    System.out.println();
                    i++;
                }
            }
            else if (command_line.elementAt(0).equals("set_item"))
            {
                if (command_line.size() != 3)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                // Uses the same position-or-name lookup as select_section, but matches on the
                // item's m_ui.m_name. The first item that matches is the only one changed.
                int                       index = 0;
                
                if (    (command_line.elementAt(1).length() > 0)
                     && (command_line.elementAt(1).charAt(0) >= '1')
                     && (command_line.elementAt(1).charAt(0) <= '9')
                    )
                {
                    index = Integer.parseInt(command_line.elementAt(1));
                }
                Iterator<UIDropdownItem>  itr_item;
                boolean                   found_one = false;
                if (selected_section == null)
                {
                    System.out.println("No section selected");
                    continue;
                }
                itr_item = selected_section.iterator();
                while (itr_item.hasNext())
                {
                    UIDropdownItem  item = itr_item.next();
                    
                    --index;
                    if (    (index == 0)
                         || ((item.m_ui.m_name.equals(command_line.elementAt(1))) == true)
                       )
                    {
                        // A third field equal to "null" clears the value. Any other text is
                        // validated and then stored.
                        if ((command_line.elementAt(2) == null) || (command_line.elementAt(2).equals("null")))
                        {
                            item.m_value.m_value = null;
                            System.out.println("Cleared");
                        }
                        else
                        {
                            // validate returns null when the text is acceptable and a message
                            // otherwise. The message is only reported, because the assignment
                            // below stores the text either way.
                            String  validity = item.validate(ai, command_line.elementAt(2));
                            if (validity == null)
                            {
                                System.out.println("Set");
                            }
                            else
                            {
                                System.out.println("Invalid setting: " + validity);
                            }
                            // The new value stays on the item inside loaded_item. The save command
                            // is what passes it on through save_changes.
                            item.m_value.m_value = command_line.elementAt(2);
                        }
                        found_one = true;
                        break;
                    }
                }
                if (found_one == false)
                {
                    System.out.println("Not found");
                }
            }
            else if (command_line.elementAt(0).equals("show_item"))
            {
                if (command_line.size() != 2)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                // Uses the same lookup as set_item, but only reads the value.
                int                       index = 0;
                
                if (    (command_line.elementAt(1).length() > 0)
                     && (command_line.elementAt(1).charAt(0) >= '1')
                     && (command_line.elementAt(1).charAt(0) <= '9')
                    )
                {
                    index = Integer.parseInt(command_line.elementAt(1));
                }
                Iterator<UIDropdownItem>  itr_item;
                boolean                   found_one = false;
                if (selected_section == null)
                {
                    System.out.println("No section selected");
                    continue;
                }
                itr_item = selected_section.iterator();
                while (itr_item.hasNext())
                {
                    UIDropdownItem  item = itr_item.next();
                    
                    --index;
                    if (    (index == 0)
                         || ((item.m_ui.m_name.equals(command_line.elementAt(1))) == true)
                       )
                    {
                        if (item.m_value.m_value == null)
                        {
                            System.out.println("<Unset>");
                        }
                        else
                        {
                            System.out.println(item.m_value.m_value);
                            // A leading control character marks a packed list value
                            if ((item.m_value.m_value.length() > 0) && (item.m_value.m_value.charAt(0) < ' '))
                            {
                                // The raw value has already been printed. breakUpList then splits
                                // it into parts, which are printed one per line.
                                Vector<String>  broken_up = UIDropdownItem.breakUpList(item.m_value.m_value);
                            
                                for (String one_item: broken_up)
                                {
                                    System.out.println(one_item);
                                }
                            }
                        }
                        found_one = true;
                        break;
                    }
                }
                if (found_one == false)
                {
                    System.out.println("Not found");
                }
            }
            else if (command_line.elementAt(0).equals("delete_user"))
            {
                if (command_line.size() != 2)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                if (ai.delete_user(command_line.elementAt(1), error_fields) == true)
                {
                    System.out.println("Success!");
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("delete_group"))
            {
                if (command_line.size() != 2)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                if (ai.delete_group(command_line.elementAt(1), error_fields) == true)
                {
                    System.out.println("Success!");
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("delete_trunk"))
            {
                if (command_line.size() != 2)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                // Field 1 is parsed as the ID of the trunk to delete.
                if (ai.delete_trunk(Integer.parseInt(command_line.elementAt(1)), error_fields) == true)
                {
                    System.out.println("Success!");
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("validate"))
            {
                if (command_line.size() != 1)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                if (loaded_item == null)
                {
                    System.out.println("No item selected");
                    continue;
                }
                // Checks the whole loaded table, not just the selected section. A null result
                // means every value passed.
                String  validity = loaded_item.validate_current();
                if (validity == null)
                {
                    System.out.println("Valid!");
                }
                else
                {
                    System.out.println(validity);
                }
            }
            else if (command_line.elementAt(0).equals("refresh"))
            {
                if (command_line.size() != 1)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                // The trunk list is reloaded before the null check, so refresh updates it even
                // when no item is selected. The next select_user or select_group then uses the new
                // list.
                ai.get_trunk_list(trunk_list, "conf", null);
                if (loaded_item == null)
                {
                    System.out.println("No item selected");
                    continue;
                }
                // The reloaded list is passed to refreshFallbacks on the current table.
                if (loaded_item.refreshFallbacks(trunk_list, error_fields) == true)
                {
                    System.out.println("Success!");
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("echo"))
            {
                if (command_line.size() != 2)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                // Prints the one argument as the CSV reader parsed it, which shows how a line was
                // split into fields.
                System.out.println(command_line.elementAt(1));
            }
            else if (command_line.elementAt(0).equals("home_dir"))
            {
                if (command_line.size() != 2)
                {
                    System.out.println("Invalid parameter count");
                    continue;
                }
                // A null return means the lookup failed, and the reasons are in error_fields.
                String  home_dir = ai.get_user_home_dir(command_line.elementAt(1), error_fields);
                if (home_dir != null)
                {
                    System.out.println(home_dir);
                }
                else
                {
                    print_error_messages(error_fields);
                }
            }
            else if (command_line.elementAt(0).equals("quit"))
            {
                // Leaving the loop returns to main, which then releases the lock.
                break;
            }
            else
            {
                // Any other first field is reported and the loop prompts again.
                System.out.println("Command " + command_line.elementAt(0) + " not recognized!");
            }
        }
    }
}
