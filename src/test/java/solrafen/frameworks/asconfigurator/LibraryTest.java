/*
 * Calls the Asconfigurator library directly against the stub on a scratch copy of the seed
 * configuration. Before each test the copy is opened and locked through Scratch.open, and after
 * each test the instance is unlocked, so every test works on its own locked configuration. Errors
 * from all calls in a test gather in one ErrorFieldList, so a failing call's error is read as
 * entry 0. Two helpers fetch one user's fields and flatten a user list into login=qualified
 * strings, which lets one list comparison check both names.
 */
package solrafen.frameworks.asconfigurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library calls that the console doesn't reach, against the stub on the seed configuration.
 */
class LibraryTest
{
	/**
	 * Per-test temporary folder; Scratch.copy_seed places the configuration here as conf.csv, the
	 * file that the collision test opens a second time.
	 */
	@TempDir
	Path m_dir;
	/**
	 * Locked in open and unlocked in close for every test.
	 */
	Asconfigurator m_ai;
	/**
	 * JUnit 5 creates a new test instance per test method by default, so each test starts with an
	 * empty list.
	 */
	ErrorFieldList m_errors = new ErrorFieldList();

	@BeforeEach
	void open() throws IOException
	{
		m_ai = Scratch.open(Scratch.copy_seed(m_dir));
	}

	@AfterEach
	void close()
	{
		m_ai.unlock();
	}

	private UserFields user(String name)
	{
		UserFields fields = new UserFields(true);
		// Fails the test at once if the lookup fails, so callers can use the result without
		// checking it.
		assertTrue(m_ai.get_user(name, fields, m_errors));
		return fields;
	}

	private Vector<String> qualified_users(String sub_source)
	{
		Vector<NamePair> users = new Vector<NamePair>();
		// With a null sub_source every user is listed; the tests below pass a group name to get
		// only that group's members.
		assertTrue(m_ai.get_user_list(users, "conf", sub_source, m_errors));
		Vector<String> names = new Vector<String>();
		for (NamePair pair: users)
			names.add(pair.m_login_name + "=" + pair.m_qualified_name);
		return names;
	}

	@Test
	void set_domain_name_mode_converts_existing_users()
	{
		// Called with (false, true), the mode is switched off and existing users are converted:
		// afterwards every qualified name equals its login, including alice's former CORP\alice.
		assertTrue(m_ai.set_domain_name_mode(false, true, m_errors));
		assertFalse(m_ai.get_domain_name_mode());
		assertEquals(Arrays.asList("alice=alice", "bob=bob", "carol=carol", "dave=dave"), qualified_users(null));
	}

	@Test
	void gui_settings_read_and_write()
	{
		// The map is seeded with both keys, and get_gui_settings overwrites their values. Here it
		// reads show_hidden as true and confirm_delete as false, the opposite of the seeded
		// values.
		Map<String, Boolean> settings = new LinkedHashMap<String, Boolean>();
		settings.put("show_hidden", false);
		settings.put("confirm_delete", true);
		assertTrue(m_ai.get_gui_settings(settings));
		assertEquals(Map.of("show_hidden", true, "confirm_delete", false), settings);
		// Only confirm_delete is passed to set_gui_settings, and only that key is checked after
		// the re-read.
		assertTrue(m_ai.set_gui_settings(Map.of("confirm_delete", true), m_errors));
		assertTrue(m_ai.get_gui_settings(settings));
		assertTrue(settings.get("confirm_delete"));
	}

	@Test
	void group_list_and_user_list_of_a_group()
	{
		Vector<String> groups = new Vector<String>();
		assertTrue(m_ai.get_group_list(groups, "conf", null, m_errors));
		assertEquals(Arrays.asList("staff"), groups);
		assertEquals(Arrays.asList("alice=CORP\\alice", "bob=bob"), qualified_users("staff"));
		// Asking for source ldap fails with error id 11, the id that the RulesTest save cases
		// print as Unexpected Parameter.
		assertFalse(m_ai.get_group_list(groups, "ldap", null, m_errors));
		assertEquals(11, m_errors.get(0).m_id);
	}

	@Test
	void domain_search_finds_qualified_users_unless_forbidden()
	{
		// A lookup by the bare name alice finds her domain-qualified entry, CORP\alice, whose
		// user_value is 5.
		UserFields fields = user("alice");
		assertEquals("CORP\\alice", fields.get("name").m_value);
		assertEquals("5", fields.get("user_value").m_value);
		// Without domain search the bare name still returns true, but the qualified entry's
		// user_value is absent. The fully qualified name finds that value again.
		assertTrue(m_ai.get_user_without_domain_search("alice", fields, m_errors));
		assertNull(fields.get("user_value"));
		assertTrue(m_ai.get_user_without_domain_search("CORP\\alice", fields, m_errors));
		assertEquals("5", fields.get("user_value").m_value);
	}

	@Test
	void node_singletons_and_all_data()
	{
		UserFields node = new UserFields(true);
		// The node supplies the top-level values seen as fallbacks elsewhere: max_sessions 50,
		// docroot /usr/share and trunk 1.
		assertTrue(m_ai.get_node(node, m_errors));
		assertEquals("50", node.get("max_sessions").m_value);
		assertEquals("/usr/share", node.get_single_docroot().get("absolute").m_value);
		assertEquals("1", node.get_in_trunk().get("trunk_id").m_value);
		SingletonFields database = new SingletonFields("database");
		assertTrue(m_ai.get_database(database, m_errors));
		assertEquals("postgres", database.get("adapter").m_value);
		// The database port is read from its fallback value, 5432.
		assertEquals("5432", database.get("port").m_fallback_value);
		SingletonFields central = new SingletonFields("central_server");
		assertTrue(m_ai.get_central_server(central, m_errors));
		assertEquals("yes", central.get("enabled").m_value);
		SingletonFields http = new SingletonFields("http_server");
		assertTrue(m_ai.get_http_server(http, m_errors));
		assertEquals("8081", http.get("port").m_value);
		AllData all = new AllData();
		// With both flags true, get_all fills users, groups, trunks and the singletons. Reusing
		// the same AllData with the two-argument call leaves users empty, so that call clears the
		// map and fills no users.
		assertTrue(m_ai.get_all(all, m_errors, true, true));
		assertEquals(4, all.users.size());
		assertEquals("group (staff)", all.users.get("bob").get("max_sessions").m_fallback_source);
		assertEquals("20", all.groups.get("staff").get("max_sessions").m_value);
		assertEquals("Backup", all.trunks.get(2).get("trunk_name").m_value);
		assertEquals("postgres", all.database.get("adapter").m_value);
		assertTrue(m_ai.get_all(all, m_errors));
		assertTrue(all.users.isEmpty());
	}

	@Test
	void collision_check_refuses_a_changed_stored_value()
	{
		// Turns collision checking on before bob is read, so this instance can notice a change to
		// the stored value made after its read.
		assertTrue(m_ai.set_collision_check(true));
		UserFields first = user("bob");
		// A second configurator on the same file changes bob's language to de, saves and unlocks.
		Asconfigurator other = Scratch.open(m_dir.resolve("conf.csv"));
		UserFields second = new UserFields(true);
		assertTrue(other.get_user("bob", second, m_errors));
		second.set_item("language", "de");
		assertTrue(other.save_user(second, false, m_errors));
		other.unlock();
		first.set_item("language", "en");
		// This instance still holds the language it read before that change, so its save is
		// refused. The error names the field, and the stored value stays de.
		assertFalse(m_ai.save_user(first, false, m_errors));
		assertTrue(m_errors.get(0).m_text.contains("language"));
		assertEquals("de", user("bob").get("language").m_value);
	}

	@Test
	void check_user_shells_reports_each_state()
	{
		// One map is reused for every call. alice leaves it empty, while bob, carol and dave each
		// map to the status named beside them.
		Map<String, Asconfigurator.as_user_shell_status> status = new HashMap<String, Asconfigurator.as_user_shell_status>();
		assertTrue(m_ai.check_user_shells("alice", status, m_errors));
		assertTrue(status.isEmpty());
		for (String[] expected: new String[][] {{"bob", "uss_no_shell"}, {"carol", "uss_bad_shell"}, {"dave", "uss_conf_only"}})
		{
			assertTrue(m_ai.check_user_shells(expected[0], status, m_errors));
			assertEquals(expected[1], status.get(expected[0]).name());
		}
	}

	@Test
	void cross_verify_files_finds_a_missing_docroot()
	{
		// The seed passes the cross-check. Once alice's docroot points at a folder that does not
		// exist and is saved, the check fails and its error names that path.
		assertTrue(m_ai.cross_verify_files(m_errors));
		UserFields fields = user("alice");
		// The field is flagged as present in the UI before set_item, the same order the RulesTest
		// docroot case uses.
		fields.get_single_docroot().get("absolute").m_present_in_UI = true;
		fields.get_single_docroot().set_item("absolute", "/no/such/folder");
		assertTrue(m_ai.save_user(fields, false, m_errors));
		assertFalse(m_ai.cross_verify_files(m_errors));
		assertTrue(m_errors.get(0).m_text.contains("/no/such/folder"));
	}

	@Test
	void regen_ids_renumbers_with_warnings()
	{
		Vector<String> warnings = new Vector<String>(), updated = new Vector<String>(), missing = new Vector<String>();
		// The four-list form lists the users whose ids were updated (alice under her qualified
		// name, and bob) and the missing user dave. It also warns about a passwd entry with no
		// configured user. The two-list form called right after reports no further updates.
		assertTrue(m_ai.regen_ids(warnings, updated, missing, m_errors));
		assertEquals(Arrays.asList("CORP\\alice", "bob"), updated);
		assertEquals(Arrays.asList("dave"), missing);
		assertEquals(Arrays.asList("passwd entry olduser has no configured user"), warnings);
		assertTrue(m_ai.regen_ids(updated, m_errors));
		assertTrue(updated.isEmpty());
	}

	@Test
	void app_reload_and_restart_know_the_apps()
	{
		// Reloading web succeeds; restarting web and mail fails with an error that names mail.
		assertTrue(m_ai.AppReload(m_errors, "web"));
		assertFalse(m_ai.AppRestart(m_errors, "web", "mail"));
		assertTrue(m_errors.get(0).m_text.contains("mail"));
	}

	@Test
	void load_meta_data_adds_descriptors() throws IOException
	{
		// The descriptor line adds a u_int32 field quota in section Limits, and the default line
		// gives users the value 100. AS_NULL marks a null cell, as RulesTest shows for the CSV
		// reader.
		Path meta = Files.writeString(m_dir.resolve("meta.csv"), "user_field,u_int32,quota,Quota:,Disk quota,AS_NULL,Limits,\ndefault,user,quota,100\n");
		assertTrue(m_ai.load_meta_data(meta.toString(), m_errors));
		UI fields = new UI();
		assertTrue(m_ai.get_user_fields("JAVA_USER", fields, m_errors));
		assertTrue(fields.stream().anyMatch(field -> field.m_name.equals("quota")));
		// bob has no quota of his own here, so the loaded default shows up as his fallback value.
		assertEquals("100", user("bob").get("quota").m_fallback_value);
		// Loading a meta file that does not exist fails.
		assertFalse(m_ai.load_meta_data(m_dir.resolve("none.csv").toString(), m_errors));
	}

	@Test
	void check_setting_puts_the_label_in_place_of_the_name()
	{
		// When the label Max sessions:: is given, the message begins Max sessions: instead of the
		// key. With a null label the key itself leads, as with host below.
		assertEquals("Max sessions: 'abc' is not an unsigned number", m_ai.check_setting("user", "max_sessions", "abc", "Max sessions::"));
		// A null result means the value passes: a hexadecimal number counts as unsigned, and
		// read_allowed accepts upper-case TRUE.
		assertNull(m_ai.check_setting("user", "max_sessions", "0x1F", null));
		// The last part, 400, is outside 0 to 255, so the value fails the dotted IP check.
		assertEquals("host: '1.2.3.400' is not a dotted IP address", m_ai.check_setting("trunk", "host", "1.2.3.400", null));
		assertNull(m_ai.check_setting("docroot", "read_allowed", "TRUE", null));
	}

	@Test
	void purge_if_match_clears_a_deleted_trunk()
	{
		// The data is loaded before trunk 2 is deleted, so carol's default_trunk still holds 2.
		// purge_if_match clears it to null and marks it changed, so saving carol writes the null
		// back. bob's fallback stays Disabled.
		AllData all = new AllData();
		assertTrue(m_ai.get_all(all, m_errors, true, true));
		assertTrue(m_ai.delete_trunk(2, m_errors));
		all.purge_if_match("default_trunk", 2);
		InheritedField carol = all.users.get("carol").get("default_trunk");
		assertNull(carol.m_value);
		assertFalse(carol.unchanged());
		assertEquals("Disabled", all.users.get("bob").get("default_trunk").m_fallback_value);
		assertTrue(m_ai.save_user(all.users.get("carol"), false, m_errors));
		assertNull(user("carol").get("default_trunk").m_value);
	}

	@Test
	void reflect_error_passes_parameter_errors_only()
	{
		// Id 11 returns true and adds no entry. Id 5 returns false and appends one entry, printed
		// as Reflected Error (5) - broken.
		assertTrue(m_ai.reflect_error(m_errors, "11", "a note"));
		assertTrue(m_errors.isEmpty());
		assertFalse(m_ai.reflect_error(m_errors, "5", "broken"));
		assertEquals("Reflected Error (5) - broken", m_errors.toString());
	}

	@Test
	void packed_list_values_round_trip()
	{
		UserFields fields = user("alice");
		// allowed_hosts is held as one packed string. breakUpList splits it, combineList packs a
		// list, and a save and reload keep all three entries in order.
		assertEquals(Arrays.asList("host1", "host2"), UIDropdownItem.breakUpList(fields.get("allowed_hosts").m_value));
		fields.set_item("allowed_hosts", UIDropdownItem.combineList(new Vector<String>(List.of("a", "b", "c"))));
		assertTrue(m_ai.save_user(fields, false, m_errors));
		assertEquals(Arrays.asList("a", "b", "c"), UIDropdownItem.breakUpList(user("alice").get("allowed_hosts").m_value));
	}

	@Test
	void ui_fields_carry_types_choices_and_grouped_sections()
	{
		// The loop records each change of section, so the expected list also proves that each
		// section's fields come in one unbroken run, in this order.
		UI fields = new UI();
		assertTrue(m_ai.get_user_fields("JAVA_USER", fields, m_errors));
		Map<String, UIField> by_name = new HashMap<String, UIField>();
		Vector<String> sections = new Vector<String>();
		for (UIField field: fields)
		{
			by_name.put(field.m_name, field);
			if (sections.isEmpty() || !sections.lastElement().equals(field.m_section))
				sections.add(field.m_section);
		}
		assertEquals(Arrays.asList("General", "Limits", "Network", "Files", "Trunks"), sections);
		assertEquals("lookup", by_name.get("language").m_type);
		assertEquals(UIField.recommended_dialog_type.rdt_edit_plus_combo, by_name.get("log_level").m_rdt);
		assertEquals(Arrays.asList("quiet", "normal", "verbose"), by_name.get("log_level").m_choices);
		assertEquals(UIField.recommended_dialog_type.rdt_string_list, by_name.get("allowed_hosts").m_rdt);
		assertEquals(UIField.recommended_dialog_type.rdt_dot_ip, by_name.get("bind_address").m_rdt);
		assertEquals("<html>A note on the user</html>", by_name.get("comment").m_help_text);
		// The same UI object is passed to each later call, and its fields are checked by position.
		assertTrue(m_ai.get_docroot_fields("JAVA_USER", fields, m_errors));
		assertEquals(UIField.recommended_dialog_type.rdt_browseable_dir, fields.get(1).m_rdt);
		assertTrue(m_ai.get_trunk_fields("JAVA_TRUNK", fields, m_errors));
		// The trunk field at index 3 has trunk_id as its first subtype, the subtype that RulesTest
		// maps to a plain edit box.
		assertEquals("trunk_id", fields.get(3).m_subtypes[0]);
		assertTrue(m_ai.get_database_fields("JAVA_TOP", fields, m_errors));
		assertEquals(UIField.recommended_dialog_type.rdt_combo_only, fields.get(0).m_rdt);
		assertTrue(m_ai.get_central_server_fields("JAVA_TOP", fields, m_errors));
		assertEquals(UIField.recommended_dialog_type.rdt_url, fields.get(0).m_rdt);
		assertTrue(m_ai.get_http_server_fields("JAVA_TOP", fields, m_errors));
		assertEquals(UIField.recommended_dialog_type.rdt_browseable_dir, fields.get(1).m_rdt);
	}
}
