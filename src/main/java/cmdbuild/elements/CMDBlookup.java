package cmdbuild.elements;

import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.LookupBean;
import cmdbuild.db.DBService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Interface to tables LookUpType and LookUp, and to the cards a reference
 * attribute can point to
 */
public class CMDBlookup extends CMDBtemplate
{

	/** Default constructor
	 * @param db
	 */
	public CMDBlookup(DBService db) {
		super(db);
	}

	/** Returns every lookup type (active or not)
	 * @return	A Collection of LookupBean, one a type: getType() is the type name
	 * @throws SQLException
	 */
	public Collection selectLookupTypes() throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;
		LookupBean lb = null;

		// There is no Status filter, so inactive types are listed too.
		String query = "SELECT \"Id\",\"Type\" FROM \"LookUpType\" ORDER BY \"Type\";";

		System.out.println("Query SELECTLOOKUPTYPES=" + query);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				while (rs.next()) {
					lb = new LookupBean();
					lb.setId(rs.getInt(1));
					lb.setType(rs.getString(2));
					result.add(lb);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Creates a new lookup type
	 * @param type	name of the type
	 * @param status	"A" or "active" for an active type
	 * @param user	author
	 * @return boolean: true if successful false otherwise.
	 * @throws SQLException
	 */
	public boolean createLookupType(String type, String status, String user) throws SQLException {
		boolean result = false;
		PreparedStatement ps = null;
		String query = "INSERT INTO \"LookUpType\" (\"Type\",\"Status\",\"User\") VALUES (?,?,?);";

		System.out.println("Query CREATELOOKUPTYPE=" + query + " type=" + type);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setString(1, type);
				ps.setString(2, rowStatus(status));
				ps.setString(3, user);
				result = (ps.executeUpdate() == 1);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(null, ps, c);
		}

		return result;
	}

	/** Returns the active values of the active lookup types, ordered by type,
	 * one LookupBean (id 0, empty description) for a type without values
	 * @return	A Vector of LookupBean grouped by type
	 * @throws SQLException
	 */
	public Vector selectAllLookup() throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;

		// The Status test sits in the join, not in WHERE, so an active type with no active values
		// still yields one row with null value columns. Ordering by Number then Id keeps values in
		// a stable order when numbers repeat.
		String query = "SELECT l.\"Id\",t.\"Type\",l.\"Description\",l.\"IsDefault\" "
				+ "FROM \"LookUpType\" t LEFT JOIN \"LookUp\" l ON l.\"Type\"=t.\"Type\" AND l.\"Status\"='A' "
				+ "WHERE t.\"Status\"='A' "
				+ "ORDER BY t.\"Type\",l.\"Number\",l.\"Id\";";

		System.out.println("Query SELECTALLLOOKUP=" + query);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				while (rs.next()) {
					result.add(setLookupObject(rs));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Returns the active values of one lookup type
	 * @param type	name of the type
	 * @return	A Vector of LookupBean
	 * @throws SQLException
	 */
	public Vector selectLookupByType(String type) throws SQLException {
		Vector types = new Vector();
		types.add(type);
		return selectLookupByTypes(types);
	}

	/** Returns the active values of all the given lookup types
	 * @param types	Vector of type names (String); may be empty
	 * @return	A Vector of LookupBean ordered by type
	 * @throws SQLException
	 */
	public Vector selectLookupByTypes(Vector types) throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;

		// Returning early avoids an empty IN () list, which is invalid SQL, and skips opening a
		// connection.
		if (types == null || types.size() == 0)
			return result;

		// There is one placeholder per type, so three types give "?,?,?". The names are bound
		// later, never concatenated into the SQL.
		String marks = "";
		for (int i = 0; i < types.size(); i++) {
			if (i > 0)
				marks += ",";
			marks += "?";
		}
		String query = "SELECT \"Id\",\"Type\",\"Description\",\"IsDefault\" "
				+ "FROM \"LookUp\" WHERE \"Status\"='A' AND \"Type\" IN (" + marks + ") "
				+ "ORDER BY \"Type\",\"Number\",\"Id\";";

		System.out.println("Query SELECTLOOKUPBYTYPES=" + query + " types=" + types);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				for (int i = 0; i < types.size(); i++) {
					// Parameter indices start at 1. Every element must be a String or the cast
					// fails.
					ps.setString(i + 1, (String) types.elementAt(i));
				}
				rs = ps.executeQuery();
				while (rs.next()) {
					result.add(setLookupObject(rs));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Returns the active cards of a class, the values a reference attribute can take
	 * @param className	the referenced class
	 * @return	A Vector of LookupBean: id the card Id, description its Description,
	 * type the class name
	 * @throws SQLException
	 */
	public Vector selectAllReference(String className) throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;
		LookupBean lb = null;

		// The class name is a quoted identifier, so it is case-sensitive, and embedded double
		// quotes are doubled: a"b becomes "a""b".
		String query = "SELECT \"Id\",\"Description\" FROM \"" + className.replaceAll("\"", "\"\"")
				+ "\" WHERE \"Status\"='A' ORDER BY \"Description\",\"Id\";";

		System.out.println("Query SELECTALLREFERENCE=" + query);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				while (rs.next()) {
					lb = new LookupBean();
					lb.setId(rs.getInt(1));
					lb.setDescription(rs.getString(2) != null ? rs.getString(2) : "");
					// Every bean carries the class name, so callers can tell which class a card
					// came from.
					lb.setType(className);
					result.add(lb);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Returns the values of the lookup types of the lookup attributes
	 * @param attributes	a Vector of AttributeBean
	 * @return	A Vector of LookupBean (see selectLookupByTypes)
	 * @throws SQLException
	 */
	public Vector selectLookupByAttributes(Vector attributes) throws SQLException {
		Vector types = new Vector();
		for (int i = 0; i < attributes.size(); i++) {
			AttributeBean ab = (AttributeBean) attributes.elementAt(i);
			// Each lookup type is collected once, so the IN list gets no repeated placeholders.
			if (ab.getType() == 7 && !types.contains(ab.getLookup()))
				types.add(ab.getLookup());
		}
		return selectLookupByTypes(types);
	}

	/** Returns the cards of the classes that the reference attributes name
	 * @param attributes	a Vector of AttributeBean
	 * @return	A Hashtable: the class name, a Vector of LookupBean (see selectAllReference)
	 * @throws SQLException
	 */
	public Hashtable selectReferences(Vector attributes) throws SQLException {
		Hashtable result = new Hashtable();
		for (int i = 0; i < attributes.size(); i++) {
			AttributeBean ab = (AttributeBean) attributes.elementAt(i);
			// Each referenced class is queried once, each with its own connection. A null
			// reference makes length() throw.
			if (ab.getType() == 8 && ab.getReference().length() > 0 && !result.containsKey(ab.getReference()))
				result.put(ab.getReference(), selectAllReference(ab.getReference()));
		}
		return result;
	}

	/** Fills a LookupBean from a row (Id, Type, Description, IsDefault)
	 * @param rs
	 * @return LookupBean
	 * @throws SQLException
	 */
	private LookupBean setLookupObject(ResultSet rs) throws SQLException {
		LookupBean lb = new LookupBean();
		// getInt and getBoolean return 0 and false for SQL NULL, so an empty type from
		// selectAllLookup gets id 0 and is not default.
		lb.setId(rs.getInt(1));
		lb.setType(rs.getString(2));
		lb.setDescription(rs.getString(3) != null ? rs.getString(3) : "");
		lb.setDefaultValue(rs.getBoolean(4));
		return lb;
	}

}
