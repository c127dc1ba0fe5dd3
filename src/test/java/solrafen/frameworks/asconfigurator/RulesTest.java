/*
 * Checks the rules under the library's jobs without a working configurator. Most tests build value
 * objects directly: field descriptors parsed from value-limit strings, UI section grouping, CSV
 * writing and reading with AS_NULL, change tracking in InheritedField, and the layering of docroot
 * fallbacks. The last two tests create an Asconfigurator without locking it. One uses the stub and
 * shows that saves of the wrong kind of object are refused. The other uses a program path that
 * cannot be launched and shows how each call fails.
 */
package solrafen.frameworks.asconfigurator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on, without a configurator.
 */
class RulesTest
{
	/**
	 * Fixes name f, label F:, a two-line help text and section S, so each case varies only the
	 * type, limits and params.
	 */
	private static UIField field(String type, String value_limits, String params)
	{
		return new UIField(type, "f", value_limits, "F:", "line one\nline two", params, "S");
	}

	@Test
	void ui_field_reads_value_limits()
	{
		// value_limits holds key:value parts, each ended by ;; with ; between list items inside a
		// part. Here subtype yields ip_address and v4, and the empty_desc part stays out of
		// m_subtypes.
		UIField subtypes = field("char_ptr", "subtype:ip_address;v4;;empty_desc:none;;", null);
		assertArrayEquals(new String[] {"ip_address", "v4"}, subtypes.m_subtypes);
		assertEquals(UIField.recommended_dialog_type.rdt_dot_ip, subtypes.m_rdt);
		// Help text becomes HTML, with each newline turned into <br>.
		assertEquals("<html>line one<br>line two</html>", subtypes.m_help_text);
		// Params a:1;b:2;c:1 yield only the choices a and b; c, whose value 1 repeats a's, does
		// not appear.
		UIField with_params = field("trimmed_char_ptr", "subtype:file_or_dir;;", "a:1;b:2;c:1");
		assertEquals(Arrays.asList("a", "b"), with_params.m_choices);
		assertEquals(UIField.recommended_dialog_type.rdt_file_or_dir, with_params.m_rdt);
		// A choices part turns the u_int32 field into type lookup with a choices-only combo, even
		// though a url subtype is also given.
		UIField choices = field("u_int32", "choices:yes;no;;subtype:url;;", "x:1");
		assertEquals("lookup", choices.m_type);
		assertEquals(Arrays.asList("yes", "no"), choices.m_choices);
		assertEquals(UIField.recommended_dialog_type.rdt_combo_only, choices.m_rdt);
		// A u_int16 without params gets an unsigned edit box; with params it gets an edit box plus
		// combo.
		assertEquals(UIField.recommended_dialog_type.rdt_edit_uint, field("u_int16", "", null).m_rdt);
		assertEquals(UIField.recommended_dialog_type.rdt_edit_plus_combo, field("u_int16", "", "low:1").m_rdt);
		// directory_or_uri maps to a browseable folder, and trunk_id maps to a plain edit box.
		assertEquals(UIField.recommended_dialog_type.rdt_browseable_dir, field("char_ptr", "subtype:directory_or_uri;;", null).m_rdt);
		assertEquals(UIField.recommended_dialog_type.rdt_edit_only, field("char_ptr", "subtype:trunk_id;;", null).m_rdt);
	}

	@Test
	void ui_keeps_a_section_together()
	{
		UI ui = new UI();
		// Fields arrive in section order A, B, A, C, B. Iteration must group them by section, with
		// sections in order of first appearance and fields in insertion order within each section.
		for (String[] one: new String[][] {{"a1", "A"}, {"b1", "B"}, {"a2", "A"}, {"c1", "C"}, {"b2", "B"}})
			ui.add_line(new String[] {"user_field", "char_ptr", one[0], "L", "", null, one[1], ""});
		Vector<String> names = new Vector<String>();
		for (UIField one: ui)
			names.add(one.m_name);
		assertEquals(Arrays.asList("a1", "a2", "b1", "b2", "c1"), names);
	}

	@Test
	void csv_quoting_and_as_null_both_ways() throws IOException
	{
		Command command = new Command();
		// A null cell is written as bare AS_NULL, and every other cell is quoted. Inner quotes are
		// doubled, so say "hi" becomes "say ""hi""", and the comma in a,b stays inside its quotes.
		command.add_line("set", null, "say \"hi\"", "a,b");
		assertEquals("\"set\",AS_NULL,\"say \"\"hi\"\"\",\"a,b\"", command.get_line(0));
		// Only one line was added, so index 1 returns null.
		assertNull(command.get_line(1));
		// On reading, a quoted cell may span a newline, which comes back as the platform line
		// separator, and a quoted "AS_NULL" still reads as null. The blank line and then the end
		// of input each give an empty list.
		BufferedReader input = new BufferedReader(new StringReader(command.get_line(0) + "\nx,\"two\nlines\",\"AS_NULL\"\n\n"));
		assertEquals(Arrays.asList("set", null, "say \"hi\"", "a,b"), CSVDrivenExecutable.readCSV4180Line(input));
		assertEquals(Arrays.asList("x", "two" + System.getProperty("line.separator") + "lines", null), CSVDrivenExecutable.readCSV4180Line(input));
		assertTrue(CSVDrivenExecutable.readCSV4180Line(input).isEmpty());
		assertTrue(CSVDrivenExecutable.readCSV4180Line(input).isEmpty());
	}

	@Test
	void inherited_field_tracks_changes_against_the_file()
	{
		// A new field counts as unchanged, and editing m_value makes it changed. saveNotification
		// makes 6 the file value again, and markAsChanged forces the changed state even when the
		// value matches. m_original_value keeps 5 throughout.
		InheritedField field = new InheritedField("5", "default", "10");
		assertTrue(field.unchanged());
		field.m_value = "6";
		assertFalse(field.unchanged());
		field.saveNotification();
		assertTrue(field.unchanged());
		assertEquals("6", field.FileValue());
		field.markAsChanged();
		assertFalse(field.unchanged());
		// markAsChanged also marks a field with a null value as changed.
		InheritedField unset = new InheritedField(null, "node", "3");
		unset.markAsChanged();
		assertFalse(unset.unchanged());
		assertEquals("5", field.m_original_value);
	}

	private static Map<String, DocrootField> docroot(String absolute_value, String read_value)
	{
		Docroot result = new Docroot("test");
		result.put("absolute", new DocrootField(absolute_value, "staff", absolute_value, absolute_value, null));
		result.put("read_allowed", new DocrootField(read_value, "staff", read_value, read_value, "yes"));
		return result;
	}

	@Test
	void single_docroot_fallbacks_and_changes()
	{
		SingleDocroot single = new SingleDocroot();
		// Layers are absorbed in the order default, group, node, user. absolute falls back to the
		// group's /group although the node has /node. read_allowed, null in the group layer, falls
		// back to the node's no rather than the default's yes, so a group value outranks the
		// node's and the node's outranks the default.
		single.absorb_default_docroot(docroot(null, "yes"));
		single.absorb_group_docroot(docroot("/group", null));
		single.absorb_node_docroot(docroot("/node", "no"));
		assertEquals("group (staff)", single.get("absolute").m_fallback_source);
		assertEquals("/group", single.get("absolute").m_fallback_value);
		assertEquals("node", single.get("read_allowed").m_fallback_source);
		assertNull(single.get("absolute").m_value);
		// The user layer supplies absolute's own value /mine. read_allowed, null in that layer,
		// still reads no as its value.
		single.absorb_user_docroot(docroot("/mine", null));
		assertEquals("/mine", single.get("absolute").m_value);
		assertEquals("no", single.get("read_allowed").m_value);
		// Once absolute is flagged as shown in the UI and changed, the docroot counts as changed,
		// and read_allowed's value then reads null.
		single.get("absolute").m_present_in_UI = true;
		single.set_item("absolute", "/other");
		assertFalse(single.unchanged());
		assertNull(single.get("read_allowed").m_value);
	}

	@Test
	void saves_refuse_objects_of_another_kind()
	{
		ErrorFieldList errors = new ErrorFieldList();
		UserFields group = new UserFields(true);
		group.set_owner_type("group");
		// Uses the stub without locking it. Each save given the wrong kind of object returns false
		// and adds one entry, with error 11 and a text naming the expected kind.
		Asconfigurator ai = new Asconfigurator(Scratch.STUB);
		assertFalse(ai.save_user(group, false, errors));
		assertFalse(ai.save_node(group, errors));
		assertFalse(ai.save_database(new SingletonFields("http_server"), errors));
		assertEquals("Unexpected Parameter (11) - Not a user object", errors.get(0).toString());
		assertEquals("Not a node object", errors.get(1).m_text);
		assertEquals("Not a database object", errors.get(2).m_text);
	}

	@Test
	void a_configurator_that_cannot_be_launched_fails_each_call()
	{
		ErrorFieldList errors = new ErrorFieldList();
		// With a program path that cannot be run, lock returns 0. A call needing the program
		// returns null and logs error 5 with an Unable to launch text. get_domain_name_mode reads
		// true and set_collision_check returns false.
		Asconfigurator ai = new Asconfigurator("/no/such/asconfigurator");
		assertEquals(0, ai.lock());
		assertNull(ai.get_user_home_dir("bob", errors));
		assertEquals(5, errors.get(0).m_id);
		assertTrue(errors.get(0).m_text.contains("Unable to launch"));
		assertTrue(ai.get_domain_name_mode());
		assertFalse(ai.set_collision_check(true));
	}
}
