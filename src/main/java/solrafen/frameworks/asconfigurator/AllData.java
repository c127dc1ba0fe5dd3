/*
 * Collects parsed configuration rows into per-category holders: users and groups keyed by their
 * second column, one node holder, trunks keyed by an integer id, and three named singleton
 * sections. add_line routes each row by its first column, and rows whose first column matches no
 * category are ignored. After loading, finalize hands a blank docroot to every user, every group
 * and the node, and purge_if_match clears a matching numeric field across the same three.
 */
package solrafen.frameworks.asconfigurator;

import java.util.HashMap;
import java.util.Map;

public class AllData
{
	public Map<String,UserFields> users;
	public Map<String,UserFields> groups;
	public UserFields node;
	public Map<Integer,TrunkFields> trunks;
	public SingletonFields database;
	public SingletonFields central_server;
	public SingletonFields http_server;
	
	public AllData()
	{
		users = new HashMap<String,UserFields>();
		groups = new HashMap<String,UserFields>();
		// The node holder is created once and kept for the object's life; clear calls its clear
		// rather than replacing it.
		node = new UserFields(true);
		trunks = new HashMap<Integer,TrunkFields>();
		database = new SingletonFields("database");
		central_server = new SingletonFields("central_server");
		http_server = new SingletonFields("http_server");
	}
	
	public void clear()
	{
		users.clear();
		groups.clear();
		node.clear();
		trunks.clear();
		database.clear();
		central_server.clear();
		http_server.clear();
	}
	
	public void add_line(String[] line)
	{
		// line must have at least one element and a non-null first column, or this comparison
		// throws.
		if (line[0].equals("user"))
		{
			UserFields user = users.get(line[1]);
			// Get-then-put creates a holder the first time a name appears, so later rows with the
			// same name accumulate into that one object.
			if (user == null) users.put(line[1], user = new UserFields(true));
			user.add_line_from_user(line);
		}
		else if (line[0].equals("group"))
		{
			UserFields group = groups.get(line[1]);
			if (group == null) groups.put(line[1], group = new UserFields(true));
			group.add_line_from_group(line);
		}
		else if (line[0].equals("node"))
		{
			node.add_line_from_node(line);
		}
		else if (line[0].equals("trunk"))
		{
			// line[1] is parsed on both lookup and insert; a non-numeric id throws
			// NumberFormatException before anything is stored, and "7" and "07" both land under
			// key 7.
			TrunkFields trunk = trunks.get(Integer.parseInt(line[1]));
			if (trunk == null) trunks.put(Integer.parseInt(line[1]), trunk = new TrunkFields());
			trunk.add_line_from_trunk(line);
		}
		else if (line[0].equals("database"))
		{
			database.add_line(line);
		}
		else if (line[0].equals("central_server"))
		{
			central_server.add_line(line);
		}
		else if (line[0].equals("http_server"))
		{
			http_server.add_line(line);
		}
	}
	
	/**
	 * This takes an argument, so it overloads rather than overrides Object.finalize; trunks and
	 * the singleton sections are not given the docroot.
	 */
	public void finalize(Docroot blank_docroot)
	{
		for (Map.Entry<String,UserFields> one_user: users.entrySet())
		{
			one_user.getValue().finalize_docroot(blank_docroot);
		}
		for (Map.Entry<String,UserFields> one_group: groups.entrySet())
		{
			one_group.getValue().finalize_docroot(blank_docroot);
		}
		node.finalize_docroot(blank_docroot);
	}
	
	public void purge_if_match(String field_name, int value)
	{
		for (Map.Entry<String,UserFields> one_user: users.entrySet())
		{
			one_user.getValue().purge_if_match(field_name, value);
		}
		for (Map.Entry<String,UserFields> one_group: groups.entrySet())
		{
			one_group.getValue().purge_if_match(field_name, value);
		}
		node.purge_if_match(field_name, value);
	}
}
