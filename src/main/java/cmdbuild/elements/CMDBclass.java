package cmdbuild.elements;

import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.IdBean;
import cmdbuild.collection.InheritsBean;
import cmdbuild.db.DBService;
import cmdbuild.presentation.HTMLasset;
import cmdbuild.presentation.HTMLclass;
import cmdbuild.presentation.HTMLplanner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Interface to the classes (tables inheriting from "Class"), their attributes (columns) and their
 * cards (rows). The metadata of a class is its table comment, the metadata of an attribute its
 * column comment, both in the form 'KEY: value|KEY: value' (see schema.sql).
 */
public class CMDBclass extends CMDBtemplate
{
	/** Root of the class tree */
	public static final String ROOT_CLASS = "Class";

	/** Manager served by CMDBplanner / HTMLplanner */
	public static final String PLANNER_MANAGER = "planner";

	/** Manager served by HTMLasset */
	public static final String ASSET_MANAGER = "asset";

	/** Default manager */
	public static final String CLASS_MANAGER = "class";

	/** Table of the date expiries */
	private static final String PLANNER_TABLE = "Planner";

	/** Keys of a table comment, in writing order */
	private static final String[] CLASS_KEYS = {"DESCR", "SUPERCLASS", "MANAGER", "CATEGORY", "STATUS", "MODE"};

	/** Keys of a column comment, in writing order */
	private static final String[] ATTRIBUTE_KEYS = {"DESCR", "INDEX", "MODE", "STATUS", "BASEDSP", "MANDATORY",
		"LOOKUP", "REFERENCE", "REFERENCEDOM", "REFERENCETYPE", "DATEEXPIRE"};

	/** Columns a card insert or update sets by itself */
	private static final String[] SYSTEM_COLUMNS = {"Id", "IdClass", "Status", "User", "BeginDate"};

	/** Classes of the tree: "Class" and its descendants, with comment and category label */
	private static final String CLASS_QUERY =
		"WITH RECURSIVE tree(oid) AS (SELECT '\"" + ROOT_CLASS + "\"'::regclass::oid"
		+ " UNION SELECT i.inhrelid FROM pg_inherits i JOIN tree t ON i.inhparent = t.oid)"
		+ " SELECT c.oid::integer, c.relname, obj_description(c.oid, 'pg_class'), cat.\"Description\""
		+ " FROM tree t JOIN pg_class c ON c.oid = t.oid"
		+ " LEFT JOIN \"Category\" cat ON cat.\"Id\"::text = substring(obj_description(c.oid, 'pg_class') from 'CATEGORY: *([0-9]+)')"
		+ " WHERE c.relkind = 'r'";

	/** Columns of a table (own and inherited) with the comment of the nearest table that has one */
	private static final String ATTRIBUTE_QUERY =
		"WITH RECURSIVE anc(oid, depth) AS (SELECT c.oid, 0 FROM pg_class c"
		+ " WHERE c.relname = ? AND c.relkind = 'r' AND pg_table_is_visible(c.oid)"
		+ " UNION ALL SELECT i.inhparent, a.depth + 1 FROM pg_inherits i JOIN anc a ON i.inhrelid = a.oid)"
		+ " SELECT a.attname, a.attnum, t.typname, a.atttypmod, pg_get_expr(d.adbin, d.adrelid),"
		+ " (SELECT col_description(x.oid, p.attnum) FROM anc x JOIN pg_attribute p ON p.attrelid = x.oid"
		+ " AND p.attname = a.attname AND NOT p.attisdropped"
		+ " WHERE col_description(x.oid, p.attnum) IS NOT NULL ORDER BY x.depth LIMIT 1)"
		+ " FROM anc b JOIN pg_attribute a ON a.attrelid = b.oid JOIN pg_type t ON t.oid = a.atttypid"
		+ " LEFT JOIN pg_attrdef d ON d.adrelid = a.attrelid AND d.adnum = a.attnum"
		+ " WHERE b.depth = 0 AND a.attnum > 0 AND NOT a.attisdropped";

	/** Bean of the class last read by selectAllAttribute (or carried over by load) */
	private ClassBean bean;

	/** Manager of the class */
	private String classManager;

	/** Presentation of the manager */
	private HTMLclass presentation;

	/** Constructor without database, used by the subclasses' no-arg constructors */
	public CMDBclass()
	{
		// Without a DBService connect() throws on every database call; only the comment and
		// presentation helpers work.
		super(null);
		this.bean = new ClassBean();
	}

	/** Default constructor
	 * @param db
	 */
	public CMDBclass(DBService db)
	{
		super(db);
		this.bean = new ClassBean();
	}

	// ---------------------------------------------------------------- manager and presentation

	/**
	 * Returns the DAO of the manager, carrying over the database, the class bean and the manager,
	 * with the presentation of the manager attached: "planner" gives a CMDBplanner with an
	 * HTMLplanner, "asset" a CMDBclass with an HTMLasset, any other manager a CMDBclass with an
	 * HTMLclass.
	 * @param cmdb the DAO whose state is carried over (this one if null)
	 * @param manager the class manager
	 * @return the DAO for the manager
	 */
	public CMDBclass load(CMDBclass cmdb, String manager)
	{
		if (cmdb == null) cmdb = this;
		CMDBclass loaded = null;
		if (PLANNER_MANAGER.equals(manager))
			loaded = new CMDBplanner(cmdb.db);
		else
			loaded = new CMDBclass(cmdb.db);
		// The bean is shared, not replaced: changes made through either DAO show in both.
		loaded.bean = (cmdb.bean == null) ? new ClassBean() : cmdb.bean;
		loaded.classManager = manager;
		loaded.presentation = newPresentation(manager);
		DEBUG.println("load manager=" + manager + " dao=" + loaded.getClass().getName()
				+ " presentation=" + loaded.presentation.getClass().getName());
		return loaded;
	}

	/**
	 * Builds the presentation object of a manager
	 */
	private static HTMLclass newPresentation(String manager)
	{
		// equals is called on the constant, so a null manager does not throw and falls to
		// HTMLclass like any unknown manager.
		if (PLANNER_MANAGER.equals(manager))
			return new HTMLplanner();
		if (ASSET_MANAGER.equals(manager))
			return new HTMLasset();
		return new HTMLclass();
	}

	/**
	 * @return the presentation of the manager (built from the manager of the class when load was
	 * not called)
	 */
	public HTMLclass getPresentation()
	{
		// Built once: later changes of classManager or of the bean's manager do not replace a
		// presentation already built.
		if (presentation == null) {
			String manager = classManager;
			// An empty classManager counts as unset and falls back to the class's MANAGER; with
			// neither, newPresentation gives a plain HTMLclass.
			if ((manager == null || manager.length() == 0) && bean != null)
				manager = bean.getManager();
			presentation = newPresentation(manager);
		}
		return presentation;
	}

	/**
	 * Records the manager chosen for the class
	 */
	public void setClassManager(String manager)
	{
		this.classManager = manager;
	}

	public String getClassManager()
	{
		return classManager;
	}

	/**
	 * @return the bean of the class last read by selectAllAttribute, never null
	 */
	public ClassBean getBean()
	{
		if (bean == null) bean = new ClassBean();
		return bean;
	}

	// ---------------------------------------------------------------- metadata comments

	/**
	 * Parses a metadata comment 'KEY: value|KEY: value' into a Hashtable key -> value.
	 * @param comment the comment (may be null)
	 * @return the keys and values, never null
	 */
	public static Hashtable parseComment(String comment)
	{
		Hashtable values = new Hashtable();
		if (comment == null) return values;
		// split takes a regex, so "|" must be escaped; unescaped it would split between every
		// character. Example: 'DESCR: Server|MODE: write' gives DESCR -> "Server" and MODE ->
		// "write".
		String[] parts = comment.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			int colon = parts[i].indexOf(':');
			// Parts with no colon, or starting with one (empty key), are skipped. Only the first
			// colon splits, so 'DESCR: a:b' gives "a:b".
			if (colon <= 0) continue;
			String key = parts[i].substring(0, colon).trim();
			String value = parts[i].substring(colon + 1).trim();
			// On a repeated key the first value wins.
			if (key.length() > 0 && !values.containsKey(key))
				values.put(key, value);
		}
		return values;
	}

	/**
	 * Writes a metadata comment: the keys in the given order, skipping empty values ("DESCR" is
	 * always written). A "|" inside a value becomes "/", line breaks become spaces.
	 * @param keys keys in writing order
	 * @param values key -> value
	 * @return the comment text (not quoted)
	 */
	public static String writeComment(String[] keys, Hashtable values)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < keys.length; i++) {
			Object value = values.get(keys[i]);
			String v = (value == null) ? "" : value.toString();
			// parseComment would read a "|" in a value as a key separator, so it is replaced; line
			// breaks are flattened to spaces.
			v = v.replace('|', '/').replace('\r', ' ').replace('\n', ' ').trim();
			// DESCR is written even when empty, so the comment always has at least one key.
			if (v.length() == 0 && !keys[i].equals("DESCR")) continue;
			if (text.length() > 0) text.append("|");
			text.append(keys[i]).append(": ").append(v);
		}
		return text.toString();
	}

	/** Returns the value of a key, or the fallback when the key is missing or empty */
	private static String value(Hashtable values, String key, String fallback)
	{
		// The cast relies on parseComment storing only Strings.
		String v = (String) values.get(key);
		return (v == null || v.length() == 0) ? fallback : v;
	}

	/** Parses an int, 0 when not a number */
	private static int toInt(String text)
	{
		if (text == null) return 0;
		try {
			// Blanks around the number are allowed: " 12 " gives 12, "12a" gives 0.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "noactive" stays, anything else is "active" */
	private static String toStatus(String status)
	{
		return "noactive".equals(status) ? "noactive" : "active";
	}

	/** Empty string for null */
	private static String nn(String text)
	{
		return (text == null) ? "" : text;
	}

	/** Table comment of a class bean */
	private static String classComment(ClassBean cb)
	{
		Hashtable values = new Hashtable();
		// An empty description falls back to the table name.
		values.put("DESCR", nn(cb.getDescription()).length() > 0 ? cb.getDescription() : nn(cb.getName()));
		values.put("SUPERCLASS", cb.isSuperClass() ? "true" : "false");
		values.put("MANAGER", nn(cb.getManager()).length() > 0 ? cb.getManager() : CLASS_MANAGER);
		// Category 0 or less is left out of the comment; toClassBean then reads it back as 0.
		if (cb.getIdCategory() > 0)
			values.put("CATEGORY", String.valueOf(cb.getIdCategory()));
		values.put("STATUS", toStatus(cb.getStatus()));
		// The defaults written here (class manager, active, write) are the ones toClassBean
		// applies to a missing key, so rewriting a comment does not change how the class reads.
		values.put("MODE", nn(cb.getMode()).length() > 0 ? cb.getMode() : "write");
		return writeComment(CLASS_KEYS, values);
	}

	/** Column comment of an attribute bean */
	private static String attributeComment(AttributeBean ab)
	{
		Hashtable values = new Hashtable();
		values.put("DESCR", nn(ab.getDescription()).length() > 0 ? ab.getDescription() : nn(ab.getName()));
		// INDEX is always written, 0 included, because writeComment drops only empty values.
		values.put("INDEX", String.valueOf(ab.getIndex()));
		values.put("MODE", nn(ab.getMode()).length() > 0 ? ab.getMode() : "write");
		values.put("STATUS", toStatus(ab.getStatus()));
		values.put("BASEDSP", "true".equals(ab.getBaseDSP()) ? "true" : "false");
		values.put("MANDATORY", "Y".equals(ab.getMandatory()) ? "Y" : "N");
		// 7 (lookup) and 8 (reference) are the codes toAttributeBean derives from LOOKUP and
		// REFERENCE; any other type writes neither key, so changing the type away from them drops
		// them.
		if (ab.getType() == 7)
			values.put("LOOKUP", nn(ab.getLookup()));
		if (ab.getType() == 8) {
			values.put("REFERENCE", nn(ab.getReference()));
			values.put("REFERENCEDOM", nn(ab.getReferenceDomain()));
			values.put("REFERENCETYPE", nn(ab.getReferenceType()));
		}
		// Written only when true; a missing key reads back as false.
		if (ab.isDateExpire())
			values.put("DATEEXPIRE", "true");
		return writeComment(ATTRIBUTE_KEYS, values);
	}

	// ---------------------------------------------------------------- SQL helpers

	/** Quotes a table or column name, doubling embedded double quotes */
	private static String quoteIdent(String name)
	{
		// Example: my"col becomes "my""col", so the whole name stays one identifier.
		return "\"" + nn(name).replace("\"", "\"\"") + "\"";
	}

	/** Quotes a text for a DDL statement, doubling embedded single quotes */
	private static String quoteLiteral(String text)
	{
		// Used where DDL takes no parameters (COMMENT ON, SET DEFAULT); O'Neil becomes 'O''Neil'.
		return "'" + nn(text).replace("'", "''") + "'";
	}

	/** Opens a connection, or throws when the database can't be reached */
	private Connection connect() throws SQLException
	{
		// getConnection returns null on failure; turning that into an exception lets every caller
		// rely on a non-null connection.
		Connection con = (db == null) ? null : db.getConnection();
		if (con == null)
			throw new SQLException("No database connection");
		return con;
	}

	/** Rolls back, ignoring errors */
	private static void rollback(Connection con)
	{
		try {
			if (con != null) con.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Runs the statements as one transaction (DDL, no parameters) */
	private void executeTransaction(String name, Vector queries) throws SQLException
	{
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			// All statements commit together or none do; DDL is transactional in PostgreSQL, so a
			// failing COMMENT also undoes the CREATE TABLE before it.
			con.setAutoCommit(false);
			for (int i = 0; i < queries.size(); i++) {
				String query = (String) queries.elementAt(i);
				System.out.println("Query " + name + "=" + query);
				stm = con.prepareStatement(query);
				stm.execute();
				// Each statement is closed before the next is prepared; stm is reset so finally
				// does not close it again.
				stm.close();
				stm = null;
			}
			con.commit();
		}
		catch (SQLException ex) { rollback(con); throw ex; }
		finally               { DBService.close(null, stm, con); }
	}

	// ---------------------------------------------------------------- classes

	/**
	 * Reads class rows of CLASS_QUERY
	 * @param where extra condition (may be null)
	 * @param param the parameter of the condition (may be null)
	 * @return Vector of ClassBean, "Class" first then by name
	 */
	private Vector selectClasses(String where, Object param) throws SQLException
	{
		String query = CLASS_QUERY;
		// where is SQL text and may hold at most one "?", which is bound to param.
		if (where != null)
			query = query + " AND " + where;
		// c.relname <> 'Class' is false for the root and false sorts first, so "Class" leads and
		// the rest follow by name.
		query = query + " ORDER BY c.relname <> '" + ROOT_CLASS + "', c.relname";
		DEBUG.println("Query SELECTCLASSES=" + query + " param=" + param);

		Vector classes = new Vector();
		ResultSet rs = null;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			stm = con.prepareStatement(query);
			if (param != null)
				stm.setObject(1, param);
			rs = stm.executeQuery();
			while (rs.next())
				classes.add(toClassBean(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4)));
		}
		catch (SQLException ex) { throw ex; }
		finally               { DBService.close(rs, stm, con); }
		return classes;
	}

	/** Builds a ClassBean from a table and its comment */
	private static ClassBean toClassBean(int oid, String name, String comment, String category)
	{
		Hashtable values = parseComment(comment);
		ClassBean cb = new ClassBean();
		cb.setId(oid);
		cb.setName(name);
		cb.setDescription(value(values, "DESCR", name));
		// Only "true", in any case, makes a superclass; any other value, or none, gives false.
		cb.setSuperClass("true".equalsIgnoreCase(value(values, "SUPERCLASS", "false")));
		cb.setManager(value(values, "MANAGER", CLASS_MANAGER));
		// CATEGORY keeps the id while the label comes from the Category join in CLASS_QUERY; a
		// missing or non-numeric id gives 0 and an empty label.
		cb.setIdCategory(toInt((String) values.get("CATEGORY")));
		cb.setCategory(nn(category));
		cb.setStatus(toStatus(value(values, "STATUS", "active")));
		cb.setMode(value(values, "MODE", "write"));
		return cb;
	}

	/**
	 * All the classes (the descendants of "Class"), by name
	 * @return Vector of ClassBean
	 * @throws SQLException
	 */
	public Vector selectAllClass() throws SQLException
	{
		// The root is excluded; a null where would include it.
		return selectClasses("c.relname <> '" + ROOT_CLASS + "'", null);
	}

	/**
	 * The classes that can be a parent: "Class" and the superclasses
	 * @return Vector of ClassBean, "Class" first
	 * @throws SQLException
	 */
	public Vector selectSuperClasses() throws SQLException
	{
		Vector all = selectClasses(null, null);
		Vector supers = new Vector();
		for (int i = 0; i < all.size(); i++) {
			ClassBean cb = (ClassBean) all.elementAt(i);
			// "Class" is kept only when its own comment says SUPERCLASS: true; nothing here adds
			// it.
			if (cb.isSuperClass())
				supers.add(cb);
		}
		return supers;
	}

	/**
	 * One class by name
	 * @return the ClassBean, null when there is no such class
	 * @throws SQLException
	 */
	public ClassBean selectClassByName(String className) throws SQLException
	{
		Vector v = selectClasses("c.relname = ?", nn(className));
		return v.size() > 0 ? (ClassBean) v.elementAt(0) : null;
	}

	/**
	 * One class by id (the table oid, the "IdClass" of its cards)
	 * @return the ClassBean, an empty one (name "") when there is no such class
	 * @throws SQLException
	 */
	public ClassBean selectClassById(int classId) throws SQLException
	{
		// The oid is cast to integer to compare with the int id, the same cast CLASS_QUERY uses
		// for its first column.
		Vector v = selectClasses("c.oid::integer = ?", Integer.valueOf(classId));
		return v.size() > 0 ? (ClassBean) v.elementAt(0) : new ClassBean();
	}

	/**
	 * The classes with an attribute that refers to a class (the detail classes of its cards)
	 * @return Vector of ClassBean
	 * @throws SQLException
	 */
	public Vector selectReferencingClasses(String className) throws SQLException
	{
		// REFERENCE must be a whole key: at the start of the comment or after "|", ending at "|"
		// or at the end. With className Asset, 'REFERENCE: Asset|...' matches, 'REFERENCE: AssetX'
		// does not, and 'REFERENCEDOM: ...' does not because the colon must follow REFERENCE
		// directly. col_description reads only the comment of c itself; unlike ATTRIBUTE_QUERY it
		// does not look at ancestor tables.
		return selectClasses("EXISTS (SELECT 1 FROM pg_attribute a WHERE a.attrelid = c.oid AND a.attnum > 0 AND NOT a.attisdropped"
				+ " AND col_description(c.oid, a.attnum) ~ ('(^|\\|)REFERENCE: *' || ? || ' *(\\||$)'))", nn(className));
	}

	/** Builds an InheritsBean (child -> parent) */
	private static InheritsBean toInheritsBean(String parent, String parentDescription, String child, String childDescription)
	{
		InheritsBean inh = new InheritsBean();
		inh.setParent(nn(parent));
		inh.setParentDescription(nn(parentDescription));
		inh.setChild(nn(child));
		inh.setChildDescription(nn(childDescription));
		return inh;
	}

	/**
	 * The class tree
	 * @return Vector of InheritsBean (child -> parent), root parent "Class"
	 * @throws SQLException
	 */
	public Vector selectClassTree() throws SQLException
	{
		// Ordered by parent then child so the rows come in the same order on every call.
		String query = "SELECT parent, parentdescription, child, childdescription FROM navigationtree ORDER BY parent, child";
		DEBUG.println("Query SELECTCLASSTREE=" + query);
		Vector tree = new Vector();
		ResultSet rs = null;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			stm = con.prepareStatement(query);
			rs = stm.executeQuery();
			while (rs.next())
				tree.add(toInheritsBean(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
		}
		catch (SQLException ex) { throw ex; }
		finally               { DBService.close(rs, stm, con); }
		return tree;
	}

	/**
	 * The direct parent of a class
	 * @return the InheritsBean, never null: parent "Class" for a top-level (or unknown) class
	 * @throws SQLException
	 */
	public InheritsBean selectSuperClass(String className) throws SQLException
	{
		String query = "SELECT parent, parentdescription, child, childdescription FROM navigationtree WHERE child = ?";
		DEBUG.println("Query SELECTSUPERCLASS=" + query + " child=" + className);
		InheritsBean inh = null;
		ResultSet rs = null;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			stm = con.prepareStatement(query);
			stm.setString(1, nn(className));
			rs = stm.executeQuery();
			if (rs.next())
				inh = toInheritsBean(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
		}
		catch (SQLException ex) { throw ex; }
		finally               { DBService.close(rs, stm, con); }
		if (inh == null)
			inh = toInheritsBean(ROOT_CLASS, "", className, "");
		return inh;
	}

	/**
	 * The names of the classes under a class
	 * @param className the class
	 * @param tree the class tree (Vector of InheritsBean)
	 * @return HashSet of class names
	 */
	private static HashSet descendants(String className, Vector tree)
	{
		// Repeats passes over the edges until one adds nothing, so the rows may come in any order.
		// Example: edges (A,B) and (B,C) listed as (B,C) first: pass one adds B, pass two adds C,
		// pass three adds nothing and stops.
		HashSet descendants = new HashSet();
		HashSet parents = new HashSet();
		parents.add(className);
		boolean added = true;
		while (added) {
			added = false;
			for (Enumeration en = tree.elements(); en.hasMoreElements();) {
				InheritsBean inh = (InheritsBean) en.nextElement();
				// A child already in parents is never added again, so the loop ends even on a
				// cycle, and className itself is never in the result.
				if (parents.contains(inh.getParent()) && !parents.contains(inh.getChild())) {
					parents.add(inh.getChild());
					descendants.add(inh.getChild());
					added = true;
				}
			}
		}
		return descendants;
	}

	/**
	 * The descendants of a class that are not superclasses (the classes that take cards)
	 * @param className the class
	 * @param tree the class tree (Vector of InheritsBean); read when null
	 * @return Vector of ClassBean, by name
	 * @throws SQLException
	 */
	public Vector selectNormalChilds(String className, Vector tree) throws SQLException
	{
		if (tree == null) tree = selectClassTree();
		HashSet descendants = descendants(className, tree);
		Vector childs = new Vector();
		// No descendants means no second query.
		if (descendants.size() == 0) return childs;
		Vector all = selectAllClass();
		for (int i = 0; i < all.size(); i++) {
			ClassBean cb = (ClassBean) all.elementAt(i);
			if (descendants.contains(cb.getName()) && !cb.isSuperClass())
				childs.add(cb);
		}
		return childs;
	}

	/**
	 * Creates a class: a table inheriting from the parent, with "IdClass" defaulting to its own
	 * oid and the metadata in the table comment (one transaction).
	 * @param cb name, description, superclass flag, manager, category id, status, mode
	 * @param parent the parent class ("Class" when null or empty)
	 * @return true if successful
	 * @throws SQLException
	 */
	public boolean createClass(ClassBean cb, String parent) throws SQLException
	{
		if (parent == null || parent.length() == 0) parent = ROOT_CLASS;
		String table = quoteIdent(cb.getName());
		Vector queries = new Vector();
		// The column list is empty: every column comes from the parent.
		queries.add("CREATE TABLE " + table + " () INHERITS (" + quoteIdent(parent) + ")");
		// The default makes rows inserted straight into this table carry its own oid, the id
		// selectClassById takes. Example: for "Server" the default is
		// '"Server"'::regclass::oid::integer.
		queries.add("ALTER TABLE " + table + " ALTER COLUMN \"IdClass\" SET DEFAULT "
				+ quoteLiteral(table) + "::regclass::oid::integer");
		queries.add("COMMENT ON TABLE " + table + " IS " + quoteLiteral(classComment(cb)));
		// One transaction, so a failing step leaves no half-made table.
		executeTransaction("CREATECLASS", queries);
		// Never returns false: every failure is an SQLException.
		return true;
	}

	/**
	 * Modifies a class: renames the table when the bean has another name, and rewrites the table
	 * comment. Empty fields of the bean (description, manager, mode, status, category 0) keep
	 * the stored value.
	 * @param className the current name
	 * @param cb the new values
	 * @return true if successful
	 * @throws SQLException (also when the class doesn't exist)
	 */
	public boolean modifyClass(String className, ClassBean cb) throws SQLException
	{
		ClassBean old = selectClassByName(className);
		if (old == null)
			throw new SQLException("Class " + className + " not found");
		ClassBean merged = new ClassBean(cb);
		if (nn(merged.getName()).length() == 0) merged.setName(old.getName());
		if (nn(merged.getDescription()).length() == 0) merged.setDescription(old.getDescription());
		if (nn(merged.getManager()).length() == 0) merged.setManager(old.getManager());
		if (nn(merged.getMode()).length() == 0) merged.setMode(old.getMode());
		if (nn(merged.getStatus()).length() == 0) merged.setStatus(old.getStatus());
		// Category 0 or less keeps the stored one, so a category can't be removed through this
		// method.
		if (merged.getIdCategory() <= 0) merged.setIdCategory(old.getIdCategory());

		Vector queries = new Vector();
		// The rename comes first so the COMMENT below names the table by its new name; a rename
		// keeps the table oid, so the "IdClass" of existing cards still matches.
		if (!merged.getName().equals(className))
			queries.add("ALTER TABLE " + quoteIdent(className) + " RENAME TO " + quoteIdent(merged.getName()));
		queries.add("COMMENT ON TABLE " + quoteIdent(merged.getName()) + " IS " + quoteLiteral(classComment(merged)));
		executeTransaction("MODIFYCLASS", queries);
		return true;
	}

	/**
	 * Deletes a class: drops its table (it fails when the class has subclasses) and the
	 * privileges on it (one transaction). Reserved classes (MODE: reserved) can't be deleted.
	 * @return true if successful
	 * @throws SQLException
	 */
	public boolean deleteClass(String className) throws SQLException
	{
		ClassBean old = selectClassByName(className);
		if (old == null)
			throw new SQLException("Class " + className + " not found");
		// Checked before any DDL, so a reserved class is left untouched.
		if ("reserved".equals(old.getMode()))
			throw new SQLException("Class " + className + " is reserved");
		Vector queries = new Vector();
		// DROP TABLE without CASCADE fails while subclasses inherit from the table; the rollback
		// then keeps the privileges too.
		queries.add("DROP TABLE " + quoteIdent(className));
		queries.add("DELETE FROM \"Privilege\" WHERE \"IdClass\"=" + old.getId());
		executeTransaction("DELETECLASS", queries);
		return true;
	}

	// ---------------------------------------------------------------- attributes

	/**
	 * Reads the columns of a table (own and inherited), unsorted
	 * @param className the table
	 * @param attrName one column only, or null for all
	 * @param cb the class bean every attribute gets a copy of
	 */
	private Vector selectAttributes(String className, String attrName, ClassBean cb) throws SQLException
	{
		String query = ATTRIBUTE_QUERY;
		if (attrName != null)
			query = query + " AND a.attname = ?";
		query = query + " ORDER BY a.attnum";
		DEBUG.println("Query SELECTATTRIBUTES=" + query + " class=" + className + " attribute=" + attrName);

		Vector attributes = new Vector();
		ResultSet rs = null;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			stm = con.prepareStatement(query);
			// className is matched against relname exactly as given, and only a table visible on
			// the search path.
			stm.setString(1, nn(className));
			if (attrName != null)
				stm.setString(2, attrName);
			rs = stm.executeQuery();
			while (rs.next())
				attributes.add(toAttributeBean(rs.getString(1), rs.getInt(2), rs.getString(3), rs.getInt(4),
						rs.getString(5), rs.getString(6), cb));
		}
		catch (SQLException ex) { throw ex; }
		finally               { DBService.close(rs, stm, con); }
		return attributes;
	}

	/** Builds an AttributeBean from a column and its comment */
	private static AttributeBean toAttributeBean(String name, int attnum, String typname, int typmod,
			String defaultExpr, String comment, ClassBean cb)
	{
		Hashtable values = parseComment(comment);
		AttributeBean ab = new AttributeBean();
		ab.setName(name);
		ab.setDescription(value(values, "DESCR", name));
		ab.setSQLType(typname);
		ab.setDBIndex(attnum);
		ab.setIndex(toInt((String) values.get("INDEX")));
		ab.setMode(value(values, "MODE", "write"));
		ab.setStatus(toStatus(value(values, "STATUS", "active")));
		ab.setBaseDSP("true".equalsIgnoreCase(value(values, "BASEDSP", "false")) ? "true" : "false");
		ab.setMandatory("Y".equalsIgnoreCase(value(values, "MANDATORY", "N")) ? "Y" : "N");
		ab.setLookup(value(values, "LOOKUP", ""));
		ab.setReference(value(values, "REFERENCE", ""));
		ab.setReferenceDomain(value(values, "REFERENCEDOM", ""));
		ab.setReferenceType(value(values, "REFERENCETYPE", ""));
		ab.setDateExpire("true".equalsIgnoreCase(value(values, "DATEEXPIRE", "false")));
		ab.setDefaultValue(parseDefault(defaultExpr));
		ab.setComment("");

		// LOOKUP and REFERENCE override the SQL type: an integer column with a LOOKUP key is type
		// 7, with REFERENCE 8; LOOKUP wins when both are present.
		if (ab.getLookup().length() > 0)
			ab.setType(7);
		else if (ab.getReference().length() > 0)
			ab.setType(8);
		else
			ab.setType(typeCode(typname));

		// typmod includes a 4-byte header: varchar(50) has typmod 54, so length 50; -1 (no limit)
		// fails the test and leaves the length unset.
		if ((typname.equals("varchar") || typname.equals("bpchar")) && typmod >= 4) {
			ab.setLength(typmod - 4);
		} else if (typname.equals("numeric") && typmod >= 4) {
			// numeric(10,2) has typmod ((10 << 16) | 2) + 4 = 655366; removing the 4 and splitting
			// the halves gives precision 10 and scale 2, stored as "10.2".
			int precision = ((typmod - 4) >> 16) & 0xffff;
			int scale = (typmod - 4) & 0xffff;
			ab.setLength(precision);
			ab.setExtraInput(precision + "." + scale);
		}
		ab.setClassBean(new ClassBean(cb));
		return ab;
	}

	/** Type code of a PostgreSQL type name (0 when it has none) */
	private static int typeCode(String typname)
	{
		// 7 and 8 never come from here; they depend on the comment keys.
		if (typname == null) return 0;
		if (typname.equals("bool")) return 1;
		if (typname.equals("int2") || typname.equals("int4") || typname.equals("int8")) return 2;
		if (typname.equals("numeric")) return 3;
		if (typname.equals("float4") || typname.equals("float8")) return 4;
		if (typname.equals("date")) return 5;
		if (typname.equals("timestamp") || typname.equals("timestamptz")) return 6;
		if (typname.equals("text")) return 9;
		if (typname.equals("varchar") || typname.equals("bpchar")) return 10;
		return 0;
	}

	/**
	 * SQL type of an attribute bean, from its type code: 3 uses the precision "p.s" of
	 * extraInput, 10 the length (or extraInput when the length is 0)
	 */
	private static String sqlTypeFor(AttributeBean ab)
	{
		switch (ab.getType()) {
		case 1: return "boolean";
		case 2: return "integer";
		case 3: {
			// A comma is accepted as decimal separator: "10,2" gives numeric(10,2), "8" gives
			// numeric(8), anything else plain numeric.
			String p = nn(ab.getExtraInput()).trim().replace(',', '.');
			if (p.matches("[0-9]+\\.[0-9]+"))
				return "numeric(" + p.substring(0, p.indexOf('.')) + "," + p.substring(p.indexOf('.') + 1) + ")";
			if (p.matches("[0-9]+"))
				return "numeric(" + p + ")";
			return "numeric";
		}
		case 4: return "double precision";
		case 5: return "date";
		case 6: return "timestamp";
		case 7: return "integer";
		case 8: return "integer";
		case 9: return "text";
		case 10: {
			int length = ab.getLength();
			// Length 0 falls back to extraInput, e.g. "40" gives varchar(40); with neither the
			// column is an unbounded varchar.
			if (length <= 0) length = toInt(ab.getExtraInput());
			return (length > 0) ? "varchar(" + length + ")" : "varchar";
		}
		default: {
			String t = nn(ab.getSQLType()).trim();
			// The stored type goes into the DDL unquoted, so it is reused only when it holds just
			// letters, digits, spaces, parentheses and commas; otherwise text.
			return t.matches("[A-Za-z0-9 (),]+") ? t : "text";
		}
		}
	}

	/** Text of a column default expression: the literal without quotes and cast */
	private static String parseDefault(String expr)
	{
		if (expr == null) return "";
		String e = expr.trim();
		// A quoted literal with an optional cast: 'It''s'::text gives It's. DOTALL lets a literal
		// span several lines.
		Matcher m = Pattern.compile("^'((?:[^']|'')*)'(::.*)?$", Pattern.DOTALL).matcher(e);
		if (m.matches())
			return m.group(1).replace("''", "'");
		// A number with optional parentheses and cast: (-5)::numeric gives -5.
		m = Pattern.compile("^\\(?(-?[0-9]+(\\.[0-9]+)?)\\)?(::.*)?$").matcher(e);
		if (m.matches())
			return m.group(1);
		// Any other expression, such as now(), is returned as written.
		return e;
	}

	/** Sorts attributes by index, then by column position */
	private static void sortAttributes(Vector attributes)
	{
		Collections.sort(attributes, new Comparator() {
			public int compare(Object o1, Object o2) {
				AttributeBean a1 = (AttributeBean) o1;
				AttributeBean a2 = (AttributeBean) o2;
				// Ties on index fall back to column position, so attributes with the same INDEX
				// keep table order; attributes with no INDEX read as 0 and come first.
				if (a1.getIndex() != a2.getIndex())
					return (a1.getIndex() < a2.getIndex()) ? -1 : 1;
				return (a1.getDBIndex() < a2.getDBIndex()) ? -1 : ((a1.getDBIndex() == a2.getDBIndex()) ? 0 : 1);
			}
		});
	}

	/**
	 * The attributes of a class, own and inherited, in index order. Every attribute carries the
	 * bean of the class, which getBean returns afterwards.
	 * @param className the class
	 * @param mode "all" for every column, "rw" (or any other) leaves out the system columns (MODE: reserved)
	 * @return Vector of AttributeBean
	 * @throws SQLException
	 */
	public Vector selectAllAttribute(String className, String mode) throws SQLException
	{
		ClassBean cb = selectClassByName(className);
		if (cb == null) {
			cb = new ClassBean();
			cb.setName(nn(className));
			cb.setDescription(nn(className));
		}
		// Set even when the class doesn't exist, so getBean then returns a bean holding only the
		// name.
		this.bean = cb;
		Vector all = selectAttributes(className, null, cb);
		Vector attributes = new Vector();
		for (int i = 0; i < all.size(); i++) {
			AttributeBean ab = (AttributeBean) all.elementAt(i);
			if ("all".equals(mode) || !"reserved".equals(ab.getMode()))
				attributes.add(ab);
		}
		// Sorted after filtering, on the attributes actually returned.
		sortAttributes(attributes);
		return attributes;
	}

	/**
	 * One attribute of a class
	 * @return the AttributeBean, null when there is no such column
	 * @throws SQLException
	 */
	public AttributeBean selectAttributeByName(String className, String attrName) throws SQLException
	{
		ClassBean cb = selectClassByName(className);
		if (cb == null) {
			cb = new ClassBean();
			cb.setName(nn(className));
		}
		Vector v = selectAttributes(className, nn(attrName), cb);
		return v.size() > 0 ? (AttributeBean) v.elementAt(0) : null;
	}

	/**
	 * Writes the metadata of an attribute (description, index, mode, status, list display,
	 * mandatory, lookup, reference, date expiry) into the column comment of this class. The type
	 * of the column is not changed.
	 * @return true if successful
	 * @throws SQLException
	 */
	public boolean modifyAttributeComment(String className, String attrName, AttributeBean ab) throws SQLException
	{
		Vector queries = new Vector();
		// Comments belong to one table: this one is written on className only, while subclasses
		// without their own comment on the column read it through ATTRIBUTE_QUERY.
		queries.add("COMMENT ON COLUMN " + quoteIdent(className) + "." + quoteIdent(attrName)
				+ " IS " + quoteLiteral(attributeComment(ab)));
		executeTransaction("MODIFYATTRIBUTECOMMENT", queries);
		return true;
	}

	/**
	 * Creates an attribute: the column with the SQL type of the type code, its default and its
	 * comment (one transaction). An index of 0 or less puts it after the other attributes of the
	 * class, of the classes above it and of the classes under it.
	 * @return true if successful
	 * @throws SQLException
	 */
	public boolean createAttribute(String className, AttributeBean ab) throws SQLException
	{
		AttributeBean nb = new AttributeBean(ab);
		// Example: when the highest INDEX among the class, the classes above it and the classes
		// under it is 7, the new attribute gets 8, so it does not reuse an index already taken in
		// a subclass.
		if (nb.getIndex() <= 0) {
			// Side effect: selectAllAttribute replaces this DAO's bean with the class read here.
			Vector all = selectAllAttribute(className, "all");
			// Subclass attributes are read with an empty ClassBean; only their INDEX is used.
			for (Iterator it = descendants(className, selectClassTree()).iterator(); it.hasNext();)
				all.addAll(selectAttributes((String) it.next(), null, new ClassBean()));
			int max = 0;
			for (int i = 0; i < all.size(); i++)
				max = Math.max(max, ((AttributeBean) all.elementAt(i)).getIndex());
			nb.setIndex(max + 1);
		}
		String table = quoteIdent(className);
		String column = quoteIdent(nb.getName());
		Vector queries = new Vector();
		// The column is added to className only; PostgreSQL adds it to every subclass as well.
		queries.add("ALTER TABLE " + table + " ADD COLUMN " + column + " " + sqlTypeFor(nb));
		// The default is always written as a quoted literal that PostgreSQL converts to the column
		// type, so "12" works for an integer column.
		if (nn(nb.getDefaultValue()).length() > 0)
			queries.add("ALTER TABLE " + table + " ALTER COLUMN " + column + " SET DEFAULT " + quoteLiteral(nb.getDefaultValue()));
		queries.add("COMMENT ON COLUMN " + table + "." + column + " IS " + quoteLiteral(attributeComment(nb)));
		executeTransaction("CREATEATTRIBUTE", queries);
		return true;
	}

	/**
	 * Modifies an attribute: renames the column when the bean has another name, changes its type
	 * when the SQL type of the bean differs, sets or drops its default and rewrites its comment
	 * (one transaction). An index of 0 or less keeps the stored index.
	 * @param className the class
	 * @param attrName the current name of the attribute
	 * @param ab the new values
	 * @return true if successful
	 * @throws SQLException (also when the attribute doesn't exist)
	 */
	public boolean modifyAttribute(String className, String attrName, AttributeBean ab) throws SQLException
	{
		AttributeBean old = selectAttributeByName(className, attrName);
		if (old == null)
			throw new SQLException("Attribute " + className + "." + attrName + " not found");
		AttributeBean nb = new AttributeBean(ab);
		if (nn(nb.getName()).length() == 0) nb.setName(attrName);
		// Only name, index and mode fall back to the stored values; description, status and the
		// other comment keys are written from ab as given.
		if (nb.getIndex() <= 0) nb.setIndex(old.getIndex());
		if (nn(nb.getMode()).length() == 0) nb.setMode(old.getMode());

		String table = quoteIdent(className);
		String column = quoteIdent(nb.getName());
		Vector queries = new Vector();
		// The rename comes first: the type, default and comment statements below name the column
		// by its new name.
		if (!nb.getName().equals(attrName))
			queries.add("ALTER TABLE " + table + " RENAME COLUMN " + quoteIdent(attrName) + " TO " + column);
		String newType = sqlTypeFor(nb);
		// Comparing the generated type text skips the rewrite when nothing changed; the USING cast
		// converts the stored values, and one that does not convert fails the whole transaction.
		if (!newType.equals(sqlTypeFor(old)))
			queries.add("ALTER TABLE " + table + " ALTER COLUMN " + column + " TYPE " + newType
					+ " USING " + column + "::" + newType);
		if (!nn(nb.getDefaultValue()).equals(nn(old.getDefaultValue()))) {
			if (nn(nb.getDefaultValue()).length() > 0)
				queries.add("ALTER TABLE " + table + " ALTER COLUMN " + column + " SET DEFAULT " + quoteLiteral(nb.getDefaultValue()));
			else
				queries.add("ALTER TABLE " + table + " ALTER COLUMN " + column + " DROP DEFAULT");
		}
		queries.add("COMMENT ON COLUMN " + table + "." + column + " IS " + quoteLiteral(attributeComment(nb)));
		executeTransaction("MODIFYATTRIBUTE", queries);
		return true;
	}

	/**
	 * @return true when the class (with its subclasses) has no active card
	 * @throws SQLException
	 */
	public boolean isEmpty(String className) throws SQLException
	{
		// Reading a parent table also reads its subclasses' rows, so an active card in any
		// subclass makes the class not empty.
		String query = "SELECT 1 FROM " + quoteIdent(className) + " WHERE \"Status\"='A' LIMIT 1";
		DEBUG.println("Query ISEMPTY=" + query);
		boolean empty = true;
		ResultSet rs = null;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			stm = con.prepareStatement(query);
			rs = stm.executeQuery();
			empty = !rs.next();
		}
		catch (SQLException ex) { throw ex; }
		finally               { DBService.close(rs, stm, con); }
		return empty;
	}

	/**
	 * Drops the column of an attribute (it fails for an inherited column)
	 * @return true if successful
	 * @throws SQLException
	 */
	public boolean deleteAttribute(String className, String attrName) throws SQLException
	{
		Vector queries = new Vector();
		// In PostgreSQL the drop also removes the column from the subclasses that inherit it.
		queries.add("ALTER TABLE " + quoteIdent(className) + " DROP COLUMN " + quoteIdent(attrName));
		executeTransaction("DELETEATTRIBUTE", queries);
		return true;
	}

	// ---------------------------------------------------------------- cards

	/** The query ordered by "Id" unless it has its own ORDER BY, without a trailing ";" */
	private static String ordered(String query)
	{
		String q = nn(query).trim();
		// Trailing ";" are stripped because ORDER BY, LIMIT and OFFSET are appended after.
		// Example: 'SELECT "Id" FROM "Asset";' becomes 'SELECT "Id" FROM "Asset" ORDER BY "Id"'.
		while (q.endsWith(";"))
			q = q.substring(0, q.length() - 1).trim();
		// ORDER BY anywhere, even inside a subquery, counts as ordered and nothing is appended.
		if (!Pattern.compile("\\border\\s+by\\b", Pattern.CASE_INSENSITIVE).matcher(q).find())
			q = q + " ORDER BY \"Id\"";
		return q;
	}

	/**
	 * Runs a query whose first column is a card "Id" (ordered like selectCards)
	 * @param query e.g. SELECT "Id" FROM "Asset" WHERE "Status"='A'
	 * @return Vector of IdBean; element n-1 is card n
	 * @throws SQLException
	 */
	public Vector selectCardsId(String query) throws SQLException
	{
		// Ordered the same way as selectCards with the same query, so card n here is row n of the
		// pages.
		query = ordered(query);
		System.out.println("Query SELECTCARDSID=" + query);
		Vector ids = new Vector();
		ResultSet rs = null;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			stm = con.prepareStatement(query);
			rs = stm.executeQuery();
			while (rs.next()) {
				IdBean ib = new IdBean();
				ib.setId(rs.getInt(1));
				ids.add(ib);
			}
		}
		catch (SQLException ex) { throw ex; }
		finally               { DBService.close(rs, stm, con); }
		return ids;
	}

	/**
	 * One page of cards
	 * @param selectVector the AttributeBeans of the columns of the query, in order
	 * @param query e.g. SELECT "Id", "IdClass", "Code" FROM "Asset" WHERE "Status"='A'
	 * (ORDER BY "Id" is appended unless it orders)
	 * @param limit rows per page (0: all)
	 * @param offset rows to skip
	 * @return Vector of Vector of AssetBean; the ClassBean of each AssetBean is the class of the
	 * row's "IdClass" when the query has that column
	 * @throws SQLException
	 */
	public Vector selectCards(Vector selectVector, String query, int limit, int offset) throws SQLException
	{
		query = ordered(query);
		// 0 means no LIMIT and offset 0 adds nothing. Example: limit 20 with offset 40 reads the
		// third page.
		if (limit != 0)
			query = query + " LIMIT " + limit;
		if (offset != 0)
			query = query + " OFFSET " + offset;
		return runCardsQuery(selectVector, query, new Vector());
	}

	/**
	 * One page of the active cards of a class
	 * @param className the class
	 * @param selectVector the AttributeBeans of the columns to read
	 * @param limit rows per page (0: all)
	 * @param offset rows to skip
	 * @return Vector of Vector of AssetBean
	 * @throws SQLException
	 */
	public Vector selectCards(String className, Vector selectVector, int limit, int offset) throws SQLException
	{
		String query = "";
		for (Enumeration en = selectVector.elements(); en.hasMoreElements();) {
			AttributeBean ab = (AttributeBean) en.nextElement();
			query = query + (query.length() == 0 ? "SELECT " : ", ") + quoteIdent(ab.getName());
		}
		// The class table includes the rows of its subclasses; with "IdClass" among the columns
		// each row gets its own class.
		query = query + " FROM " + quoteIdent(className) + " WHERE \"Status\"='A' ORDER BY \"Id\"";
		if (limit != 0)
			query = query + " LIMIT " + limit;
		if (offset != 0)
			query = query + " OFFSET " + offset;
		return runCardsQuery(selectVector, query, new Vector());
	}

	/**
	 * The active cards of a class whose reference attributes to another class hold one card: the
	 * detail cards of a master card
	 * @param className the detail class
	 * @param masterClass the class that the reference attributes name
	 * @param masterId the "Id" of the master card
	 * @return Vector of Vector of AssetBean: "Id", "IdClass", "Code", "Description"
	 * @throws SQLException
	 */
	public Vector selectDetailCards(String className, String masterClass, int masterId) throws SQLException
	{
		String[] columns = {"Id", "IdClass", "Code", "Description"};
		Vector selectVector = new Vector();
		String query = "";
		for (int i = 0; i < columns.length; i++) {
			AttributeBean ab = new AttributeBean();
			ab.setName(columns[i]);
			selectVector.add(ab);
			query = query + (i == 0 ? "SELECT " : ", ") + quoteIdent(columns[i]);
		}
		String where = "";
		Vector params = new Vector();
		Vector attributes = selectAttributes(className, null, new ClassBean());
		for (int i = 0; i < attributes.size(); i++) {
			AttributeBean ab = (AttributeBean) attributes.elementAt(i);
			// Every reference attribute naming masterClass is OR-ed with its own placeholder, all
			// bound to masterId. Example: two such attributes a and b give ("a"=? OR "b"=?) with
			// masterId bound twice.
			if (ab.getType() == 8 && ab.getReference().equals(masterClass)) {
				where = where + (where.length() == 0 ? "" : " OR ") + quoteIdent(ab.getName()) + "=?";
				params.add(Integer.valueOf(masterId));
			}
		}
		// No attribute refers to masterClass: no query runs.
		if (where.length() == 0)
			return new Vector();
		query = query + " FROM " + quoteIdent(className) + " WHERE \"Status\"='A' AND (" + where + ") ORDER BY \"Id\"";
		return runCardsQuery(selectVector, query, params);
	}

	/** Runs a card query with its parameters: one Vector of AssetBean per row */
	private Vector runCardsQuery(Vector selectVector, String query, Vector params) throws SQLException
	{
		System.out.println("Query SELECTCARDS=" + query + " params=" + params);
		// -1 means the query has no "IdClass" column, and cells keep the class of their
		// AttributeBean.
		int idClassColumn = -1;
		for (int i = 0; i < selectVector.size(); i++) {
			if ("IdClass".equals(((AttributeBean) selectVector.elementAt(i)).getName())) {
				idClassColumn = i;
				break;
			}
		}

		Vector rows = new Vector();
		ResultSet rs = null;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			stm = con.prepareStatement(query);
			for (int i = 0; i < params.size(); i++)
				stm.setObject(i + 1, params.elementAt(i));
			rs = stm.executeQuery();
			while (rs.next()) {
				Vector row = new Vector();
				for (int i = 0; i < selectVector.size(); i++) {
					AssetBean as = new AssetBean((AttributeBean) selectVector.elementAt(i));
					// Every value is read as text, whatever the column type.
					as.setValue(rs.getString(i + 1));
					row.add(as);
				}
				rows.add(row);
			}
		}
		catch (SQLException ex) { throw ex; }
		finally               { DBService.close(rs, stm, con); }

		// the ClassBean of each cell is the class of its row
		if (idClassColumn >= 0 && rows.size() > 0) {
			// The classes are read once for all rows, and only when some row was returned.
			Hashtable classes = new Hashtable();
			Vector all = selectClasses(null, null);
			for (int i = 0; i < all.size(); i++) {
				ClassBean cb = (ClassBean) all.elementAt(i);
				classes.put(Integer.valueOf(cb.getId()), cb);
			}
			for (int r = 0; r < rows.size(); r++) {
				Vector row = (Vector) rows.elementAt(r);
				int idClass = toInt(((AssetBean) row.elementAt(idClassColumn)).getValue());
				ClassBean rowClass = (ClassBean) classes.get(Integer.valueOf(idClass));
				for (int i = 0; i < row.size(); i++) {
					AssetBean as = (AssetBean) row.elementAt(i);
					// A class not found keeps the cell's own ClassBean, with only its id set to
					// the row's "IdClass".
					if (rowClass != null)
						as.setClassBean(new ClassBean(rowClass));
					else
						as.getClassBean().setId(idClass);
				}
			}
		}
		return rows;
	}

	/**
	 * One card: one AssetBean per attribute, with a null value when no active card has the id
	 * @param className the class
	 * @param id the card "Id"
	 * @param attributeVector the AttributeBeans to read
	 * @return Vector of AssetBean (the ClassBean id is the card's "IdClass")
	 * @throws SQLException
	 */
	public Vector selectCard(String className, int id, Vector attributeVector) throws SQLException
	{
		Vector card = new Vector();
		if (attributeVector == null) return card;
		for (int i = 0; i < attributeVector.size(); i++)
			card.add(new AssetBean((AttributeBean) attributeVector.elementAt(i)));
		if (card.size() == 0 || id == 0) return card;

		String query = "SELECT ";
		for (int i = 0; i < card.size(); i++)
			query = query + quoteIdent(((AssetBean) card.elementAt(i)).getName()) + ", ";
		// "IdClass" is appended as the last column and read at card.size() + 1.
		query = query + "\"IdClass\" FROM " + quoteIdent(className) + " WHERE \"Id\"=? AND \"Status\"='A'";
		System.out.println("Query SELECTCARD=" + query + " id=" + id);

		ResultSet rs = null;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			stm = con.prepareStatement(query);
			stm.setInt(1, id);
			rs = stm.executeQuery();
			// With no active card for the id every value stays unset, but the Vector still has one
			// bean per attribute.
			if (rs.next()) {
				int idClass = rs.getInt(card.size() + 1);
				for (int i = 0; i < card.size(); i++) {
					AssetBean as = (AssetBean) card.elementAt(i);
					as.setValue(rs.getString(i + 1));
					as.getClassBean().setId(idClass);
				}
			}
		}
		catch (SQLException ex) { throw ex; }
		finally               { DBService.close(rs, stm, con); }
		return card;
	}

	/**
	 * @return the notes of a card, null when it has none
	 * @throws SQLException
	 */
	public String getCardNotes(String className, int id) throws SQLException
	{
		// Status is not checked, so the notes of a deleted card are still read.
		String query = "SELECT \"Notes\" FROM " + quoteIdent(className) + " WHERE \"Id\"=?";
		DEBUG.println("Query GETCARDNOTES=" + query + " id=" + id);
		String notes = null;
		ResultSet rs = null;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			stm = con.prepareStatement(query);
			stm.setInt(1, id);
			rs = stm.executeQuery();
			if (rs.next())
				notes = rs.getString(1);
		}
		catch (SQLException ex) { throw ex; }
		finally               { DBService.close(rs, stm, con); }
		return notes;
	}

	/**
	 * Writes the notes of an active card
	 * @return true if a card was updated
	 * @throws SQLException
	 */
	public boolean modifyCardNotes(String className, int id, String notes, String user) throws SQLException
	{
		String query = "UPDATE " + quoteIdent(className) + " SET \"Notes\"=?, \"User\"=? WHERE \"Id\"=? AND \"Status\"='A'";
		System.out.println("Query MODIFYCARDNOTES=" + query + " id=" + id);
		int n = 0;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			stm = con.prepareStatement(query);
			// An empty text is stored as NULL, so an empty modify does the same as
			// deleteCardNotes.
			if (notes == null || notes.length() == 0)
				stm.setNull(1, java.sql.Types.VARCHAR);
			else
				stm.setString(1, notes);
			stm.setString(2, user);
			stm.setInt(3, id);
			n = stm.executeUpdate();
		}
		catch (SQLException ex) { throw ex; }
		finally               { DBService.close(null, stm, con); }
		return n > 0;
	}

	/**
	 * Removes the notes of an active card
	 * @return true if a card was updated
	 * @throws SQLException
	 */
	public boolean deleteCardNotes(String className, int id, String user) throws SQLException
	{
		return modifyCardNotes(className, id, null, user);
	}

	/** What a card write needs to know of its class */
	private static class CardTable
	{
		String name;
		int oid;
		/** column name -> PostgreSQL type name */
		Hashtable types = new Hashtable();
		/** date expiry attributes, in index order */
		Vector dateExpire = new Vector();
	}

	/** Reads the class, its column types and its date expiry attributes */
	private CardTable cardTable(String className) throws SQLException
	{
		ClassBean cb = selectClassByName(className);
		if (cb == null)
			throw new SQLException("Class " + className + " not found");
		CardTable table = new CardTable();
		table.name = className;
		table.oid = cb.getId();
		Vector attributes = selectAttributes(className, null, cb);
		sortAttributes(attributes);
		for (int i = 0; i < attributes.size(); i++) {
			AttributeBean ab = (AttributeBean) attributes.elementAt(i);
			table.types.put(ab.getName(), ab.getSQLType());
			// DATEEXPIRE counts only on date (5) and timestamp (6) attributes; on any other type
			// it is ignored.
			if (ab.isDateExpire() && (ab.getType() == 5 || ab.getType() == 6))
				table.dateExpire.add(ab.getName());
		}
		return table;
	}

	/** The settable columns of a card: name -> value ("" becomes null), first bean of a name wins */
	private static Vector cardValues(CardTable table, Vector assets, Vector names)
	{
		Vector values = new Vector();
		HashSet system = new HashSet();
		for (int i = 0; i < SYSTEM_COLUMNS.length; i++)
			system.add(SYSTEM_COLUMNS[i]);
		if (assets == null) return values;
		for (Enumeration en = assets.elements(); en.hasMoreElements();) {
			AssetBean as = (AssetBean) en.nextElement();
			String name = as.getName();
			// Skipped: unnamed beans, system columns (insertCard and modifyCard set those
			// themselves), beans marked to delete, names that are not columns of the class, and
			// repeated names.
			if (name == null || system.contains(name) || as.isToDelete()
					|| !table.types.containsKey(name) || names.contains(name))
				continue;
			// names grows in step with values, so position i of both is the same column.
			names.add(name);
			String value = as.getValue();
			// Empty text becomes NULL, so a cleared field clears the column.
			values.add((value == null || value.length() == 0) ? null : value);
		}
		return values;
	}

	/** Inserts one card on the connection, returns its "Id" */
	private int insertCard(Connection con, CardTable table, Vector assets, String user) throws SQLException
	{
		Vector names = new Vector();
		Vector values = cardValues(table, assets, names);
		String columns = "";
		String marks = "";
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			columns = columns + quoteIdent(name) + ", ";
			// Each value is sent as text and cast to the column's PostgreSQL type name. Example:
			// for an int4 column the mark is CAST(? AS "int4").
			marks = marks + "CAST(? AS " + quoteIdent((String) table.types.get(name)) + "), ";
		}
		// "IdClass", Status 'A' and "User" are always set here; RETURNING gives the "Id" assigned
		// by the table.
		String query = "INSERT INTO " + quoteIdent(table.name) + " (" + columns + "\"IdClass\", \"Status\", \"User\")"
				+ " VALUES (" + marks + "?, 'A', ?) RETURNING \"Id\"";
		System.out.println("Query INSERTCARD=" + query + " values=" + values);
		int id = 0;
		ResultSet rs = null;
		PreparedStatement stm = null;
		try {
			stm = con.prepareStatement(query);
			int p = 1;
			for (int i = 0; i < values.size(); i++)
				stm.setString(p++, (String) values.elementAt(i));
			stm.setInt(p++, table.oid);
			stm.setString(p++, user);
			// executeQuery rather than executeUpdate, because RETURNING produces a result row.
			rs = stm.executeQuery();
			if (rs.next())
				id = rs.getInt(1);
		}
		finally { DBService.close(rs, stm, null); }
		// Same connection, so the Planner rows commit or roll back together with the card.
		syncPlanner(con, table, id, user);
		return id;
	}

	/**
	 * Rebuilds the Planner rows of a card: one per date expiry attribute with a value, with the
	 * card's "IdClass", "Code", "Description" and "Id" ("ActualId"), the date as "Expiration" and
	 * as first "Warning" (CMDBplanner.modifyDateWarning moves the warning).
	 */
	private void syncPlanner(Connection con, CardTable table, int id, String user) throws SQLException
	{
		// Cards of the Planner class itself get no Planner rows.
		if (PLANNER_TABLE.equals(table.name)) return;
		PreparedStatement stm = null;
		try {
			// Delete first, then insert from the card's current values, so a cleared or changed
			// date leaves no old row behind.
			String query = "DELETE FROM \"" + PLANNER_TABLE + "\" WHERE \"ActualId\"=?";
			DEBUG.println("Query SYNCPLANNER=" + query + " id=" + id);
			stm = con.prepareStatement(query);
			stm.setInt(1, id);
			stm.executeUpdate();
			stm.close();
			stm = null;
			for (int i = 0; i < table.dateExpire.size(); i++) {
				String column = quoteIdent((String) table.dateExpire.elementAt(i));
				// The INSERT ... SELECT reads the card just written on this connection, so it sees
				// the new values before commit; a null date inserts nothing.
				query = "INSERT INTO \"" + PLANNER_TABLE + "\" (\"IdClass\", \"Code\", \"Description\", \"ActualId\", \"Expiration\", \"Warning\", \"User\")"
						+ " SELECT \"IdClass\", \"Code\", \"Description\", \"Id\", " + column + ", " + column + ", ?"
						+ " FROM " + quoteIdent(table.name) + " WHERE \"Id\"=? AND \"Status\"='A' AND " + column + " IS NOT NULL";
				DEBUG.println("Query SYNCPLANNER=" + query + " id=" + id);
				stm = con.prepareStatement(query);
				stm.setString(1, user);
				stm.setInt(2, id);
				stm.executeUpdate();
				stm.close();
				stm = null;
			}
		}
		finally { DBService.close(null, stm, null); }
	}

	/**
	 * Creates a card: "IdClass" is the class's oid, "Id" comes from the sequence, "Status" is 'A'.
	 * Beans whose name is not a column of the class, or a system column, are skipped; an empty
	 * value is stored as null. The Planner rows of its date expiry attributes are written too.
	 * @param className the class (not a superclass)
	 * @param assets Vector of AssetBean (name, value as text)
	 * @param user the user writing the card
	 * @return the "Id" of the new card
	 * @throws SQLException
	 */
	public int createCard(String className, Vector assets, String user) throws SQLException
	{
		CardTable table = cardTable(className);
		int id = 0;
		Connection con = connect();
		try {
			con.setAutoCommit(false);
			id = insertCard(con, table, assets, user);
			con.commit();
		}
		catch (SQLException ex) { rollback(con); throw ex; }
		finally               { DBService.close(null, null, con); }
		return id;
	}

	/**
	 * Creates many cards in one transaction (the import): all of them or none.
	 * @param className the class
	 * @param rows Vector of Vector of AssetBean
	 * @param user the user writing the cards
	 * @return true if successful
	 * @throws SQLException
	 */
	public boolean createCardBatch(String className, Vector rows, String user) throws SQLException
	{
		CardTable table = cardTable(className);
		Connection con = connect();
		try {
			con.setAutoCommit(false);
			// One failing row rolls back every row inserted before it.
			for (int i = 0; i < rows.size(); i++)
				insertCard(con, table, (Vector) rows.elementAt(i), user);
			con.commit();
		}
		catch (SQLException ex) { rollback(con); throw ex; }
		finally               { DBService.close(null, null, con); }
		System.out.println("CREATECARDBATCH " + rows.size() + " cards in " + className);
		return true;
	}

	/**
	 * Modifies an active card: the columns named by the beans (as createCard), and "User"; the
	 * Planner rows of the card are rebuilt.
	 * @return true if a card was updated
	 * @throws SQLException
	 */
	public boolean modifyCard(String className, int id, Vector assets, String user) throws SQLException
	{
		CardTable table = cardTable(className);
		Vector names = new Vector();
		Vector values = cardValues(table, assets, names);
		String sets = "";
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			sets = sets + quoteIdent(name) + "=CAST(? AS " + quoteIdent((String) table.types.get(name)) + "), ";
		}
		// With no settable bean the update still sets "User".
		String query = "UPDATE " + quoteIdent(className) + " SET " + sets + "\"User\"=? WHERE \"Id\"=? AND \"Status\"='A'";
		System.out.println("Query MODIFYCARD=" + query + " values=" + values + " id=" + id);
		int n = 0;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			con.setAutoCommit(false);
			stm = con.prepareStatement(query);
			int p = 1;
			for (int i = 0; i < values.size(); i++)
				stm.setString(p++, (String) values.elementAt(i));
			stm.setString(p++, user);
			stm.setInt(p++, id);
			n = stm.executeUpdate();
			// Planner rows are rebuilt only when a card was updated, so an unknown or already
			// deleted id changes nothing.
			if (n > 0)
				syncPlanner(con, table, id, user);
			con.commit();
		}
		catch (SQLException ex) { rollback(con); throw ex; }
		finally               { DBService.close(null, stm, con); }
		return n > 0;
	}

	/**
	 * Deletes a card: its "Status" becomes 'N', its relations too, and its Planner rows are
	 * removed (one transaction).
	 * @return true if a card was deleted
	 * @throws SQLException
	 */
	public boolean deleteCard(String className, int id, String user) throws SQLException
	{
		String query = "UPDATE " + quoteIdent(className) + " SET \"Status\"='N', \"User\"=? WHERE \"Id\"=? AND \"Status\"='A'";
		// Relations are matched by card id only, on either end, without looking at the class.
		String relations = "UPDATE \"Map\" SET \"Status\"='N', \"User\"=? WHERE \"Status\"='A' AND (\"IdObj1\"=? OR \"IdObj2\"=?)";
		String planner = "DELETE FROM \"" + PLANNER_TABLE + "\" WHERE \"ActualId\"=?";
		System.out.println("Query DELETECARD=" + query + " id=" + id);
		int n = 0;
		PreparedStatement stm = null;
		Connection con = connect();
		try {
			con.setAutoCommit(false);
			stm = con.prepareStatement(query);
			stm.setString(1, user);
			stm.setInt(2, id);
			n = stm.executeUpdate();
			stm.close();
			// Relations and Planner rows are touched only when an active card was actually
			// deleted.
			if (n > 0) {
				stm = con.prepareStatement(relations);
				stm.setString(1, user);
				stm.setInt(2, id);
				stm.setInt(3, id);
				stm.executeUpdate();
				stm.close();
				if (!PLANNER_TABLE.equals(className)) {
					stm = con.prepareStatement(planner);
					stm.setInt(1, id);
					stm.executeUpdate();
				}
			}
			con.commit();
		}
		catch (SQLException ex) { rollback(con); throw ex; }
		finally               { DBService.close(null, stm, con); }
		return n > 0;
	}
}
