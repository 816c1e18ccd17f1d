package cmdbuild.elements;

import cmdbuild.collection.DomainBean;
import cmdbuild.collection.RelationBean;
import cmdbuild.db.DBService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Interface to the domains (tables "Map_<name>" inheriting from "Map", with their
 * metadata in the table comment) and to their relations
 */
public class CMDBmap extends CMDBtemplate
{

	/** Prefix of the domain tables */
	private static final String PREFIX = "Map_";

	/** Default constructor
	 * @param db
	 */
	public CMDBmap(DBService db) {
		super(db);
	}

	/** Returns all domains
	 * @return	A Vector of DomainBean ordered by name
	 * @throws SQLException
	 */
	public Vector selectAllDomain() throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;

		// The backslash makes the underscore in 'Map\_%' literal. Unescaped, LIKE reads it as a
		// one-character wildcard, so a child of "Map" named e.g. "MapX" would also be listed.
		// pg_inherits only gives direct children of "Map".
		String query = "SELECT pc.oid::integer,pc.relname,obj_description(pc.oid,'pg_class') "
				+ "FROM pg_inherits i JOIN pg_class pc ON pc.oid=i.inhrelid "
				+ "WHERE i.inhparent='\"Map\"'::regclass AND pc.relname LIKE 'Map\\_%' "
				+ "ORDER BY pc.relname;";

		System.out.println("Query SELECTALLDOMAIN=" + query);

		Connection c = db.getConnection();

		try {
			// With no connection the method returns an empty Vector rather than throwing.
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				while (rs.next()) {
					result.add(setDomainObject(rs));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			// Closes result set, statement and connection, whether the query succeeded or threw.
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Returns a domain by name
	 * @param name	domain name, without the "Map_" prefix
	 * @return	DomainBean, or null when there is no such domain
	 * @throws SQLException
	 */
	public DomainBean selectDomainByName(String name) throws SQLException {
		DomainBean result = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		String query = "SELECT pc.oid::integer,pc.relname,obj_description(pc.oid,'pg_class') "
				+ "FROM pg_inherits i JOIN pg_class pc ON pc.oid=i.inhrelid "
				+ "WHERE i.inhparent='\"Map\"'::regclass AND pc.relname=?;";

		System.out.println("Query SELECTDOMAINBYNAME=" + query + " name=" + name);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				// The caller passes the bare name and the prefix is added here, e.g. "Foo" looks
				// up table Map_Foo. Equality is used, so an underscore in the name is literal. No
				// match leaves result null.
				ps.setString(1, PREFIX + name);
				rs = ps.executeQuery();
				if (rs.next()) {
					result = setDomainObject(rs);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Returns the active relations of a card in every domain, in both directions,
	 * with the card at the other end (active cards only)
	 * @param classId	class of the card (IdClass); 0: any class
	 * @param cardId	Id of the card
	 * @param domainId	only the relations of this domain; 0: all domains
	 * @param limit	at most this many rows; 0: all
	 * @param offset	rows to skip; 0: none
	 * @return	A Vector of RelationBean: idClass1..idObj2 the stored ends, direct true when
	 * the card is end 1, domainDescription the label seen from the card, className,
	 * classDescription, code and description those of the card at the other end
	 * @throws SQLException
	 */
	public Vector selectRelations(int classId, int cardId, int domainId, int limit, int offset) throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;

		// One branch finds the relations where the card is end 1, the other where it is end 2. A
		// relation from a card to itself matches both and comes back twice, once in each
		// direction.
		String cond1 = "idobj1=?";
		String cond2 = "idobj2=?";
		if (classId != 0) {
			cond1 += " AND idclass1=?";
			cond2 += " AND idclass2=?";
		}
		// othclass and othobj are the far end in each branch. The inner join on "Class" with
		// Status 'A' drops relations whose far card is inactive or missing.
		String query = "SELECT r.iddomain,r.domain,r.idclass1,r.idobj1,r.idclass2,r.idobj2,r.status,r.direct,"
				+ "obj_description(r.iddomain,'pg_class'),oc.relname,obj_description(oc.oid,'pg_class'),"
				+ "k.\"Code\",k.\"Description\" "
				+ "FROM (SELECT iddomain,domain,idclass1,idobj1,idclass2,idobj2,status,true AS direct,"
				+ "idclass2 AS othclass,idobj2 AS othobj FROM relations WHERE " + cond1 + " "
				+ "UNION ALL SELECT iddomain,domain,idclass1,idobj1,idclass2,idobj2,status,false,"
				+ "idclass1,idobj1 FROM relations WHERE " + cond2 + ") r "
				+ "JOIN pg_class oc ON oc.oid=r.othclass "
				+ "JOIN \"Class\" k ON k.\"Id\"=r.othobj AND k.\"IdClass\"=r.othclass AND k.\"Status\"='A' "
				+ "WHERE r.status='A'";
		if (domainId != 0)
			query += " AND r.iddomain=?";
		// direct DESC puts the rows where the card is end 1 ahead of the inverse ones within each
		// domain. Description and Id keep the order repeatable, so LIMIT/OFFSET pages line up.
		query += " ORDER BY r.domain,r.direct DESC,k.\"Description\",k.\"Id\"";
		if (limit > 0)
			query += " LIMIT " + limit;
		if (offset > 0)
			query += " OFFSET " + offset;
		query += ";";

		System.out.println("Query SELECTRELATIONS=" + query + " class=" + classId + " card=" + cardId);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				// Values must follow the placeholder order: card and class of the first branch,
				// card and class of the second, then domain. E.g. classId 12 with domainId 0 binds
				// cardId, 12, cardId, 12.
				int i = 1;
				ps.setInt(i++, cardId);
				if (classId != 0)
					ps.setInt(i++, classId);
				ps.setInt(i++, cardId);
				if (classId != 0)
					ps.setInt(i++, classId);
				if (domainId != 0)
					ps.setInt(i++, domainId);
				rs = ps.executeQuery();
				while (rs.next()) {
					result.add(setRelationObject(rs));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Returns the active relations of the cards a fragment names, for the tooltips of a card list
	 * @param whereFragment	condition on idclass1 and idobj1, the class and Id of a listed card,
	 * e.g. (idclass1=12 AND idobj1=5) OR (idclass1=12 AND idobj1=6)
	 * @return	A Vector of RelationBean in both directions: idClass1 and idObj1 are always the
	 * listed card (for a relation where it is end 2 the ends are swapped and direct is false),
	 * className, classDescription, code and description those of the card at the other end
	 * @throws SQLException
	 */
	public Vector selectRelationTips(String whereFragment) throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;

		// A null or blank fragment returns an empty Vector without a query.
		if (whereFragment == null || whereFragment.trim().equals(""))
			return result;

		// The second branch swaps the ends, so idclass1/idobj1 is always the listed card and one
		// condition on them matches both directions. The fragment sits in parentheses so its OR
		// terms stay under the AND with status.
		String query = "SELECT r.iddomain,r.domain,r.idclass1,r.idobj1,r.idclass2,r.idobj2,r.status,r.direct,"
				+ "obj_description(r.iddomain,'pg_class'),oc.relname,obj_description(oc.oid,'pg_class'),"
				+ "k.\"Code\",k.\"Description\" "
				+ "FROM (SELECT iddomain,domain,idclass1,idobj1,idclass2,idobj2,status,true AS direct FROM relations "
				+ "UNION ALL SELECT iddomain,domain,idclass2,idobj2,idclass1,idobj1,status,false FROM relations) r "
				+ "JOIN pg_class oc ON oc.oid=r.idclass2 "
				+ "JOIN \"Class\" k ON k.\"Id\"=r.idobj2 AND k.\"IdClass\"=r.idclass2 AND k.\"Status\"='A' "
				+ "WHERE r.status='A' AND (" + whereFragment + ") "
				+ "ORDER BY r.idclass1,r.idobj1,r.domain;";

		System.out.println("Query SELECTRELATIONTIPS=" + query);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				while (rs.next()) {
					result.add(setRelationObject(rs));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Creates a relation in a domain, unless the same active relation exists
	 * @param domainName	domain name, without the "Map_" prefix
	 * @param class1id	class of the card at end 1 (CLASS1 side)
	 * @param obj1id	Id of the card at end 1
	 * @param class2id	class of the card at end 2 (CLASS2 side)
	 * @param obj2id	Id of the card at end 2
	 * @param user	author
	 * @return boolean: true if a relation was created, false otherwise.
	 * @throws SQLException
	 */
	public boolean insertRelation(String domainName, int class1id, int obj1id, int class2id, int obj2id, String user)
			throws SQLException {
		boolean result = false;
		PreparedStatement ps = null;
		// Table names are mixed case and must be quoted.
		String table = quote(PREFIX + domainName);
		// INSERT ... SELECT with NOT EXISTS writes zero rows when the same active relation is
		// present. Placeholders 6 to 9 repeat 1 to 4 for that check.
		String query = "INSERT INTO " + table
				+ " (\"IdClass1\",\"IdObj1\",\"IdClass2\",\"IdObj2\",\"Status\",\"User\") "
				+ "SELECT ?,?,?,?,'A',? WHERE NOT EXISTS (SELECT 1 FROM " + table
				+ " WHERE \"IdClass1\"=? AND \"IdObj1\"=? AND \"IdClass2\"=? AND \"IdObj2\"=? AND \"Status\"='A');";

		System.out.println("Query INSERTRELATION=" + query + " " + class1id + "/" + obj1id + " -> " + class2id + "/" + obj2id);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setInt(1, class1id);
				ps.setInt(2, obj1id);
				ps.setInt(3, class2id);
				ps.setInt(4, obj2id);
				ps.setString(5, user);
				ps.setInt(6, class1id);
				ps.setInt(7, obj1id);
				ps.setInt(8, class2id);
				ps.setInt(9, obj2id);
				// 1 means created; 0 means an identical active relation already existed.
				result = (ps.executeUpdate() == 1);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(null, ps, c);
		}

		return result;
	}

	/** Points one end of an active relation to another card: end 2 when direct, end 1 otherwise,
	 * unless the relation it would become exists already
	 * @param domainName	domain name, without the "Map_" prefix (it names the table)
	 * @param domainId	domain id (oid of the domain table), only logged
	 * @param direct	true: change end 2, false: change end 1
	 * @param class1id	current end 1 class
	 * @param obj1id	current end 1 card
	 * @param class2id	current end 2 class
	 * @param obj2id	current end 2 card
	 * @param newClassId	class of the new card
	 * @param newObjId	Id of the new card
	 * @param user	author
	 * @return boolean: true if a relation changed, false otherwise.
	 * @throws SQLException
	 */
	public boolean modifyRelation(String domainName, int domainId, boolean direct, int class1id, int obj1id,
			int class2id, int obj2id, int newClassId, int newObjId, String user) throws SQLException {
		boolean result = false;
		PreparedStatement ps = null;
		String table = quote(PREFIX + domainName);
		// Placeholders 1 and 2 are the new end, 3 the user, 4 to 7 the current relation, 8 to 11
		// the relation it would become. BeginDate is reset to now() on change.
		String query = "UPDATE " + table + " SET "
				+ (direct ? "\"IdClass2\"=?,\"IdObj2\"=?" : "\"IdClass1\"=?,\"IdObj1\"=?")
				+ ",\"User\"=?,\"BeginDate\"=now() "
				+ "WHERE \"IdClass1\"=? AND \"IdObj1\"=? AND \"IdClass2\"=? AND \"IdObj2\"=? AND \"Status\"='A' "
				+ "AND NOT EXISTS (SELECT 1 FROM " + table
				+ " WHERE \"IdClass1\"=? AND \"IdObj1\"=? AND \"IdClass2\"=? AND \"IdObj2\"=? AND \"Status\"='A');";

		System.out.println("Query MODIFYRELATION=" + query + " " + class1id + "/" + obj1id + " -> " + class2id + "/" + obj2id
				+ " new " + newClassId + "/" + newObjId + " direct=" + direct + " domain=" + domainId);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setInt(1, newClassId);
				ps.setInt(2, newObjId);
				ps.setString(3, user);
				ps.setInt(4, class1id);
				ps.setInt(5, obj1id);
				ps.setInt(6, class2id);
				ps.setInt(7, obj2id);
				// the relation it would become must not exist already
				ps.setInt(8, direct ? class1id : newClassId);
				ps.setInt(9, direct ? obj1id : newObjId);
				ps.setInt(10, direct ? newClassId : class2id);
				ps.setInt(11, direct ? newObjId : obj2id);
				// Every active row with the four current ends is changed, so the count can exceed
				// one.
				result = (ps.executeUpdate() > 0);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(null, ps, c);
		}

		return result;
	}

	/** Fills a DomainBean from a row (oid, table name, table comment)
	 * @param rs
	 * @return DomainBean
	 * @throws SQLException
	 */
	private DomainBean setDomainObject(ResultSet rs) throws SQLException {
		DomainBean dm = new DomainBean();
		String comment = rs.getString(3);
		// Both queries only return names starting with the prefix: "Map_Foo" gives "Foo".
		String name = rs.getString(2).substring(PREFIX.length());
		dm.setId(rs.getInt(1));
		dm.setName(name);
		dm.setDomainMode(name);
		dm.setDescription(getCommentValue(comment, "DESCR", name));
		dm.setStartClass(getCommentValue(comment, "CLASS1", ""));
		dm.setEndClass(getCommentValue(comment, "CLASS2", ""));
		dm.setDirectDescription(getCommentValue(comment, "DESCRDIR", name));
		dm.setInverseDescription(getCommentValue(comment, "DESCRINV", name));
		// Uppercased and kept only when three characters with a colon in the middle: "1:n" becomes
		// "1:N", "1-N" or "11:N" become "N:N".
		String cardinality = getCommentValue(comment, "CARDINALITY", "N:N").toUpperCase();
		if (cardinality.length() != 3 || cardinality.charAt(1) != ':')
			cardinality = "N:N";
		dm.setCardinality(cardinality);
		// a reference attribute can stand on a domain with one side 1 and the other N
		String masterDetail = getCommentValue(comment, "MASTERDETAIL", "");
		// An explicit MASTERDETAIL wins, and only the exact text "true" counts as true. Otherwise
		// it follows from a 1:N or N:1 cardinality.
		if (masterDetail.equals(""))
			dm.setMasterDetail(cardinality.equals("1:N") || cardinality.equals("N:1"));
		else
			dm.setMasterDetail(masterDetail.equals("true"));
		return dm;
	}

	/** Fills a RelationBean from a row (iddomain, domain, idclass1, idobj1, idclass2, idobj2,
	 * status, direct, domain comment, other class name, other class comment, Code, Description)
	 * @param rs
	 * @return RelationBean
	 * @throws SQLException
	 */
	private RelationBean setRelationObject(ResultSet rs) throws SQLException {
		RelationBean rb = new RelationBean();
		String domain = rs.getString(2);
		// A name without the prefix is kept whole.
		if (domain.startsWith(PREFIX))
			domain = domain.substring(PREFIX.length());
		rb.setDomainId(rs.getInt(1));
		rb.setDomain(domain);
		rb.setIdClass1(rs.getInt(3));
		rb.setIdObj1(rs.getInt(4));
		rb.setIdClass2(rs.getInt(5));
		rb.setIdObj2(rs.getInt(6));
		rb.setStatus(rs.getString(7));
		rb.setDirect(rs.getBoolean(8));
		// Label as seen from the card: DESCRDIR when it is end 1, DESCRINV otherwise, the domain
		// name when missing.
		rb.setDomainDescription(getCommentValue(rs.getString(9), rb.isDirect() ? "DESCRDIR" : "DESCRINV", domain));
		rb.setClassName(rs.getString(10));
		rb.setClassDescription(getCommentValue(rs.getString(11), "DESCR", rs.getString(10)));
		// Null Code or Description become empty strings.
		rb.setCode(rs.getString(12) != null ? rs.getString(12) : "");
		rb.setDescription(rs.getString(13) != null ? rs.getString(13) : "");
		return rb;
	}

	/** Reads a key of a comment 'KEY: value|KEY: value|...'
	 * @param comment	the table comment, may be null
	 * @param key
	 * @param def	value when the key is missing or empty
	 * @return the value, trimmed
	 */
	private String getCommentValue(String comment, String key, String def) {
		// E.g. "DESCR: Foo|CLASS1: Bar" with key CLASS1 gives "Bar". Only the first colon splits
		// key from value, so "DESCR: a:b" gives "a:b". The first matching key wins, keys are
		// case-sensitive, and a value cannot hold "|".
		if (comment == null)
			return def;
		StringTokenizer tok = new StringTokenizer(comment, "|");
		String item = null;
		while (tok.hasMoreTokens()) {
			item = tok.nextToken();
			if (item.indexOf(':') != -1 && item.substring(0, item.indexOf(':')).trim().equals(key)) {
				String value = item.substring(item.indexOf(':') + 1).trim();
				return value.equals("") ? def : value;
			}
		}
		return def;
	}

	/** Quotes a table name: "name", with inner quotes doubled
	 * @param name
	 * @return the quoted name
	 */
	private String quote(String name) {
		// E.g. Map_Foo becomes "Map_Foo", and an inner quote is doubled.
		return "\"" + name.replaceAll("\"", "\"\"") + "\"";
	}
}
