/*
 * Holds the inherited field set for a user, group or node, where each field carries its own value
 * plus the value and source it falls back to. The add_line_from_* methods parse rows from each
 * level, send docroot, in_trunk and out_trunk rows to their own collections and post every other
 * row as a field, with extra formula pairs stored as alternates. finalize_docroot then picks the
 * docroot shown at the root into single_docroot, and submit_self writes the changed data into an
 * outgoing command.
 */
package solrafen.frameworks.asconfigurator;

import java.util.Map;

public class UserFields extends InheritedFieldSet {

  /**
   * Set by whichever add_line_from_* method ran last and null before that; submit_self needs it
   * set.
   */
  private String m_owner_type;
  /**
   * When false, unchanged ignores the single docroot.
   */
  private boolean m_use_single_docroot;
  private static final long serialVersionUID = 1L;

  private SingleDocroot single_docroot;
  private DocrootList docroot_list;
  private TrunkFields in_trunk;
  private TrunkFields out_trunk;
  private boolean m_enforce_domain;

  public UserFields (boolean use_single_docroot) {
    m_use_single_docroot = use_single_docroot;
    // Shared with clear so a cleared object matches a new one; m_use_single_docroot is kept across
    // clears.
    initialize();
  }

  private void initialize () {

    m_owner_type = null;
    single_docroot = new SingleDocroot();
    docroot_list = new DocrootList();
    in_trunk = new TrunkFields();
    out_trunk = new TrunkFields();
    m_enforce_domain = false;
  }

  public void clear () {
    // Inherited fields are cleared first, then the owner type, enforce flag and sub-collections
    // are reset.
    super.clear();
    initialize();
  }

  public void set_enforce_domain (boolean enforce_domain) {
    m_enforce_domain = enforce_domain;
  }

  public void set_owner_type (String owner_type) {
    m_owner_type = owner_type;
  }

  public boolean owner_is (String owner_type) {
    boolean result = false;
    if (m_owner_type != null) {
      result = m_owner_type.equals(owner_type);
    }
    return result;
  }

  /**
   * Creates a default field when the name is new. If input holds entries past offset they are read
   * as pairs, and the value becomes an alternate guarded by those formulae instead of replacing
   * the base value; for example offset 8 with length 12 gives two pairs, from indices 8 and 9 and
   * from 10 and 11, while length 8 just initializes the field.
   */
  private void post_value (int offset, String name, String value, String fallback_source, String fallback_value, String[] input) {
    InheritedField field;

    if ((field = this.get(name)) == null) {
      field = new InheritedField(null, Constants.SOURCE_DEFAULT, null);
      this.put(name, field);
    }

    if (input.length > offset) {
      FormulaPair[] formulae;
      formulae = new FormulaPair[(input.length - offset) / 2];
      for (int i=0 ; (i + offset) < input.length ; i += 2) {
        formulae[i / 2] = new FormulaPair(input[i + offset], input[i + offset + 1]);
      }
      field.m_alternates.add(new AlternateInheritedField(formulae, value, fallback_source, fallback_value));
    } else {
      field.initialize(value, fallback_source, fallback_value);
    }
  }

  public void add_line_from_user (String[] input) {
    m_owner_type = "user";
    // With these plain words, matches works as a whole-string equality test.
    if (input[2].matches("docroot")) { docroot_list.add_line_from_user(input); }
    else if (input[2].matches("in_trunk")) { in_trunk.add_line_from_user(input); }
    else if (input[2].matches("out_trunk")) { out_trunk.add_line_from_user(input); }
    else {
      // User rows hold name at 2, value at 3, group label at 4, group value at 5, node value at 6,
      // default at 7 and formula pairs from 8; the first non-null of group, then node, becomes the
      // fallback, otherwise the default.
      String fallback_source, fallback_value;

      if (input[5] != null) {
        fallback_value = input[5];
        fallback_source = "group (" + input[4] + ")";
      } else if (input[6] != null) {
        fallback_value = input[6];
        fallback_source = Constants.SOURCE_NODE;
      } else {
        fallback_value = input[7];
        fallback_source = Constants.SOURCE_DEFAULT;
      }
      post_value(8, input[2], input[3], fallback_source, fallback_value, input);
    }
  }

  public void add_line_from_group (String[] input) {
    m_owner_type = "group";
    if (input[2].matches("docroot")) { docroot_list.add_line_from_group(input); }
    else if (input[2].matches("in_trunk")) { in_trunk.add_line_from_group(input); }
    else if (input[2].matches("out_trunk")) { out_trunk.add_line_from_group(input); }
    else {
      String fallback_source, fallback_value;

      // Group rows hold node value at 4 and default at 5, with formula pairs from 6.
      if (input[4] != null) {
        fallback_value = input[4];
        fallback_source = Constants.SOURCE_NODE;
      } else {
        fallback_value = input[5];
        fallback_source = Constants.SOURCE_DEFAULT;
      }
      post_value(6, input[2], input[3], fallback_source, fallback_value, input);
    }
  }

  public void add_line_from_node (String[] input) {
    m_owner_type = "node";
    if (input[1].matches("docroot")) { docroot_list.add_line_from_node(input); }
    else if (input[1].matches("in_trunk")) { in_trunk.add_line_from_node(input); }
    else if (input[1].matches("out_trunk")) { out_trunk.add_line_from_node(input); }
    else {
      // Node rows hold name at 1, value at 2 and default at 3, with formula pairs from 4; the
      // fallback is always the default.
      post_value(4, input[1], input[2], Constants.SOURCE_DEFAULT, input[3], input);
    }
  }

  public void add_line_from_default (String[] input) {
    // Replaces any existing entry with a plain value that has no fallback, and leaves the owner
    // type unchanged.
    this.put(input[1], new InheritedField(input[2], null, null));
  }

  private boolean is_root_show_as_string (String path) {
    // Null, "" and "/" all count as the root.
    return ((path == null) || path.equals("") || path.equals("/"));
  }

  /**
   * Entries lacking show_as or absolute are skipped. For the rest, the highest level open to the
   * owner whose absolute is set and whose show_as is root wins: a user checks user, then group,
   * then node; a group checks group, then node; a node checks only node. Each matching entry is
   * passed to single_docroot in map order.
   */
  public void finalize_docroot (Docroot blank_docroot) {
    DocrootField show_as_field, absolute_field;

    if (blank_docroot != null) { single_docroot.absorb_default_docroot(blank_docroot); }

    for (Map.Entry<String, Docroot> item: docroot_list.entrySet()) {

      show_as_field = item.getValue().get("show_as");
      absolute_field = item.getValue().get("absolute");

      if ((show_as_field != null) && (absolute_field != null)) {
        if (owner_is("user")) {
          if ((absolute_field.m_user_value != null) && is_root_show_as_string(show_as_field.m_user_value)) {
            single_docroot.absorb_user_docroot(item.getValue());
          } else if ((absolute_field.m_group_value != null) && is_root_show_as_string(show_as_field.m_group_value)) {
            single_docroot.absorb_group_docroot(item.getValue());
          } else if ((absolute_field.m_node_value != null) && is_root_show_as_string(show_as_field.m_node_value)) {
            single_docroot.absorb_node_docroot(item.getValue());
          }
        } else if (owner_is("group")) {
          if ((absolute_field.m_group_value != null) && is_root_show_as_string(show_as_field.m_group_value)) {
            single_docroot.absorb_group_docroot_for_group(item.getValue());
          } else if ((absolute_field.m_node_value != null) && is_root_show_as_string(show_as_field.m_node_value)) {
            single_docroot.absorb_node_docroot(item.getValue());
          }
        } else if (owner_is("node")) {
          if ((absolute_field.m_node_value != null) && is_root_show_as_string(show_as_field.m_node_value)) {
            single_docroot.absorb_node_docroot_for_node(item.getValue());
          }
        }
      }
    }
  }

  public SingleDocroot get_single_docroot() {
    return single_docroot;
  }

  public DocrootList get_docroot_fields() {
    return docroot_list;
  }

  final TrunkFields get_in_trunk() {
    return in_trunk;
  }

  final TrunkFields get_out_trunk() {
    return out_trunk;
  }

  public boolean unchanged() {
    // True only when the base set is unchanged and, in single-docroot mode, the single docroot is
    // unchanged too.
    boolean unchanged = false;
    if (super.unchanged()) {
      if (!m_use_single_docroot || single_docroot.unchanged()) { unchanged = true; }
    }
    return unchanged;
  }

  public void saveNotification() {
    super.saveNotification();
    single_docroot.saveNotification();
  }

  public void submit_self (Command outgoing_command, boolean check_for_collisions) {

    // Needs a "name" field to be present.
    String name = this.get("name").m_value;

    // For example owner "user" gives "set_user_data", followed by user_name and enforce_domain as
    // "1" or "0".
    outgoing_command.add_line("set_" + m_owner_type + "_data");

    if (m_owner_type.equals("user")) {
      outgoing_command.add_line("user_name", name);
      outgoing_command.add_line("enforce_domain", (m_enforce_domain ? "1" : "0"));
      set_output_header("user", name);
    } else if (m_owner_type.equals("group")) {
      outgoing_command.add_line("group_name", name);
      set_output_header("group", name);
    } else if (m_owner_type.equals("node")) {
      set_output_header("node");
    }

    submit_contents_with_header(outgoing_command, check_for_collisions);

    if (m_use_single_docroot) {
      // The docroot section is sent only when it changed; user and group headers carry the name, a
      // node header does not.
      if (!single_docroot.unchanged()) {
        if (m_owner_type.equals("user") || m_owner_type.equals("group")) {
          single_docroot.set_output_header(m_owner_type, name, "docroot", "1");
        } else {
          single_docroot.set_output_header(m_owner_type, "docroot", "1");
        }
        single_docroot.submit_contents_with_header(outgoing_command, false, true);
      }
    } else {
      assert(false); // multiple docroot case not yet written;
    }
  }
}
