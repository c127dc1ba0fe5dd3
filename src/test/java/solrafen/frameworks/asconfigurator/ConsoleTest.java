/*
 * Drives the interactive console with scripted command lines and checks the text it prints. Before
 * each test a fresh copy of the seed configuration is made in a JUnit temporary folder, so edits
 * saved by one test never reach another. Each test hands its commands to Scratch.console, which
 * runs them in the given order against the stub and returns everything printed as one string. The
 * assertions then look for exact substrings, including the newlines and the "Command:" text that
 * comes before each command's output, so they also check where one reply ends and the next begins.
 */
package solrafen.frameworks.asconfigurator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console's jobs, typed into TestHead.test_interactive against the stub.
 */
class ConsoleTest
{
	/**
	 * JUnit creates this folder for each test and removes it afterwards; it holds the scratch
	 * configuration.
	 */
	@TempDir
	Path m_dir;
	/**
	 * Path of the scratch configuration inside m_dir, set anew before every test.
	 */
	Path m_conf;

	@BeforeEach
	void seed() throws IOException
	{
		m_conf = Scratch.copy_seed(m_dir);
	}

	@Test
	void domain_mode_reads_enforce_domain()
	{
		// The reply to domain_mode must be exactly the line Active, directly after the prompt.
		assertTrue(Scratch.console(m_conf, "domain_mode").contains("Command:\nActive\n"));
	}

	@Test
	void writable_reports_a_writable_conf()
	{
		assertTrue(Scratch.console(m_conf, "writable").contains("Conf is writable"));
	}

	@Test
	void user_list_prints_qualified_names()
	{
		// The names between two prompts must be the whole list in this order, with alice's name
		// carrying the CORP domain prefix and the others bare; the closing Command: rules out any
		// extra name.
		assertTrue(Scratch.console(m_conf, "user_list").contains("Command:\nCORP\\alice\nbob\ncarol\ndave\nCommand:"));
	}

	@Test
	void edit_user_checks_saves_and_shows_fallbacks()
	{
		// One session selects alice and lists her sections. It stores an invalid max_sessions and
		// validates it, then stores a valid value and saves. It sets a docroot path and saves,
		// then reselects alice and reads both values back. Sections and items are named partly by
		// number: section 3 is Limits and item 2 of Docroot is the absolute path, as the listings
		// asserted below show.
		String printed = Scratch.console(m_conf, "select_user,alice", "show_sections", "select_section,Limits",
				"set_item,max_sessions,abc", "validate", "set_item,max_sessions,40", "save",
				"select_section,Docroot", "set_item,absolute,/srv", "save",
				"select_user,alice", "select_section,3", "show_item,max_sessions", "list_items",
				"select_section,Docroot", "show_item,2", "list_items");
		assertTrue(printed.contains("1) Section Docroot\n2) Section General\n3) Section Limits\n"));
		// validate reports the bad value under the item's label, not its key.
		assertTrue(printed.contains("Invalid setting: Max sessions: 'abc' is not an unsigned number"));
		assertTrue(printed.contains("Command:\n40\n"));
		// After the save, alice's own 40 is listed together with the 20 she would otherwise
		// inherit from group staff.
		assertTrue(printed.contains("1) Max sessions: 40\nFallback Value: 20\nFallback Source: group (staff)"));
		assertTrue(printed.contains("Command:\n/srv\n"));
		assertTrue(printed.contains("2) Absolute path: /srv\nFallback Value: /var/tmp\nFallback Source: group (staff)"));
	}

	@Test
	void edit_group_saves()
	{
		String printed = Scratch.console(m_conf, "select_group,staff", "select_section,Limits", "set_item,max_sessions,25",
				"save", "select_group,staff", "select_section,Limits", "list_items");
		// The group's own value is now 25, and its fallback comes from one level up, the node's
		// 50.
		assertTrue(printed.contains("1) Max sessions: 25\nFallback Value: 50\nFallback Source: node"));
	}

	@Test
	void edit_singletons_saves()
	{
		// adapter first gets a value outside its choices, which draws an Invalid setting message,
		// and then a valid one. A second console run reads both settings back, showing that the
		// save reached the file.
		String printed = Scratch.console(m_conf, "select_singletons", "select_section,Database", "set_item,adapter,mysql",
				"set_item,adapter,sqlite", "select_section,HTTP Server", "set_item,port,9090", "save");
		assertTrue(printed.contains("Invalid setting: Adapter: 'mysql' is not one of postgres, sqlite"));
		printed = Scratch.console(m_conf, "select_singletons", "select_section,HTTP Server", "show_item,port",
				"select_section,Database", "show_item,adapter");
		assertTrue(printed.contains("Command:\n9090\n"));
		assertTrue(printed.contains("Command:\nsqlite\n"));
	}

	@Test
	void edit_trunk_offers_trunks_and_saves()
	{
		// Trunk 2 is opened and its Trunk section listed before the rename. The later show_item
		// reopens the trunk and reads the saved name.
		String printed = Scratch.console(m_conf, "select_trunk,2", "select_section,Trunk", "list_items",
				"set_item,trunk_name,Spare", "save", "select_trunk,2", "select_section,1", "show_item,trunk_name");
		// Item 4 is the failover trunk, set to 1 with Disabled as its default fallback. It is
		// offered as a choices-only combo whose options are Disabled and the trunk ids 1 and 2,
		// joined in prose form.
		assertTrue(printed.contains("4) Failover trunk: 1\nFallback Value: Disabled\nFallback Source: default\nEditor type: rdt_combo_only\nChoices: Disabled, 1 and 2"));
		assertTrue(printed.contains("Command:\nSpare\n"));
	}

	@Test
	void refresh_reloads_the_trunk_list()
	{
		// carol's Trunks section is opened, trunk 2 is deleted and refresh reloads. carol still
		// shows default trunk 2, but the choices now list only Disabled and 1.
		String printed = Scratch.console(m_conf, "select_user,carol", "select_section,Trunks", "delete_trunk,2",
				"refresh", "list_items");
		assertTrue(printed.contains("1) Default trunk: 2\nFallback Value: Disabled\nFallback Source: default\nEditor type: rdt_combo_only\nChoices: Disabled and 1\n"));
	}

	@Test
	void delete_commands_remove_entries()
	{
		// Deletes user dave, group staff, trunk 1 and an unknown user, then checks the user list,
		// trunk 2's choices and bob's limits.
		String printed = Scratch.console(m_conf, "delete_user,dave", "delete_group,staff", "delete_trunk,1",
				"delete_user,nobody", "user_list", "select_trunk,2", "select_section,Trunk", "list_items",
				"select_user,bob", "select_section,Limits", "list_items");
		// Deleting an unknown user prints an error text naming that user, and the later commands
		// still run.
		assertTrue(printed.contains("Text: No user named nobody"));
		assertTrue(printed.contains("Command:\nCORP\\alice\nbob\ncarol\nCommand:"));
		assertTrue(printed.contains("Choices: Disabled and 2"));
		// With group staff gone, bob's unset max_sessions falls back to the node's 50.
		assertTrue(printed.contains("1) Max sessions: <Inherited>\nFallback Value: 50\nFallback Source: node"));
	}

	@Test
	void home_dir_prints_the_passwd_home()
	{
		assertTrue(Scratch.console(m_conf, "home_dir,bob").contains("Command:\n/home/bob\n"));
	}

	@Test
	void echo_counts_and_unknown_commands()
	{
		// echo with one argument prints it back, echo with none trips the parameter-count check,
		// and an unknown command gets its own message.
		String printed = Scratch.console(m_conf, "echo,hi", "foo", "echo");
		assertTrue(printed.contains("Command:\nhi\n"));
		assertTrue(printed.contains("Command foo not recognized!"));
		assertTrue(printed.contains("Invalid parameter count"));
	}
}
