package cmdbuild.elements;

import cmdbuild.collection.SecurityBean;
import cmdbuild.db.DBService;
import cmdbuild.utils.SecurityDescriptor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Interface to tables Role (the groups) and Privilege (their rights on classes)
 */
public class CMDBgroup extends CMDBtemplate
{

	/** Default constructor
	 * @param db
	 */
	public CMDBgroup(DBService db) {
		super(db);
	}

	/** Returns the active groups
	 * @return	A Vector of SecurityBean, one a group: group name, group id,
	 * description, administrator flag, status
	 * @throws SQLException
	 */
	public Vector selectAllGroup() throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;
		SecurityBean sb = null;

		// Only rows with Status 'A' are returned, sorted by Code, so inactive groups never appear.
		String query = "SELECT \"Id\",\"Code\",\"Description\",\"Administrator\",\"Status\" "
				+ "FROM \"Role\" WHERE \"Status\"='A' ORDER BY \"Code\";";

		System.out.println("Query SELECTALLGROUP=" + query);

		Connection c = db.getConnection();

		try {
			// Without a connection nothing is queried, and an empty Vector is returned rather than
			// an exception.
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				while (rs.next()) {
					sb = new SecurityBean();
					sb.setGroupId(rs.getInt(1));
					sb.setGroup(rs.getString(2));
					sb.setDescription(rs.getString(3));
					sb.setAdministrator(rs.getBoolean(4));
					sb.setStatus(rs.getString(5));
					result.add(sb);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Creates a new group
	 * @param name	group name (unique)
	 * @param administrator	true for a group of administrators
	 * @param user	author
	 * @return boolean: true if successful false otherwise.
	 * @throws SQLException
	 */
	public boolean createGroup(String name, boolean administrator, String user) throws SQLException {
		boolean result = false;
		PreparedStatement ps = null;
		String query = "INSERT INTO \"Role\" (\"Code\",\"Description\",\"Administrator\",\"Status\",\"User\") "
				+ "VALUES (?,?,?,'A',?);";

		System.out.println("Query CREATEGROUP=" + query + " name=" + name + " administrator=" + administrator);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setString(1, name);
				// The name fills both Code and Description, so a new group starts with its
				// description equal to its name.
				ps.setString(2, name);
				ps.setBoolean(3, administrator);
				ps.setString(4, user);
				result = (ps.executeUpdate() == 1);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(null, ps, c);
		}

		return result;
	}

	/** Adds the privilege of a group on a class, or changes it when the group
	 * already has one on that class
	 * @param sb	SecurityBean with group id, class id (0: all classes) and mode ("r", "w", "a")
	 * @param user	author
	 * @return boolean: true if successful false otherwise.
	 * @throws SQLException
	 */
	public boolean addPolicy(SecurityBean sb, String user) throws SQLException {
		boolean result = false;
		PreparedStatement ps = null;
		// The UPDATE has no Status filter, so it also reactivates a withdrawn privilege and
		// restarts its BeginDate. The INSERT runs only when no row matched.
		String update = "UPDATE \"Privilege\" SET \"Mode\"=?,\"Status\"='A',\"User\"=?,\"BeginDate\"=now() "
				+ "WHERE \"IdRole\"=? AND \"IdClass\"=?;";
		String insert = "INSERT INTO \"Privilege\" (\"IdRole\",\"IdClass\",\"Mode\",\"Status\",\"User\") "
				+ "VALUES (?,?,?,'A',?);";

		System.out.println("Query ADDPOLICY=" + update + " group=" + sb.getGroupId()
				+ " class=" + sb.getClassId() + " mode=" + sb.getMode());

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(update);
				ps.setString(1, sb.getMode());
				ps.setString(2, user);
				ps.setInt(3, sb.getGroupId());
				ps.setInt(4, sb.getClassId());
				int r = ps.executeUpdate();
				// The first statement is closed and cleared before ps is reused, so the finally
				// block closes only the statement still open.
				ps.close();
				ps = null;
				if (r == 0) {
					System.out.println("Query ADDPOLICY=" + insert);
					ps = c.prepareStatement(insert);
					ps.setInt(1, sb.getGroupId());
					ps.setInt(2, sb.getClassId());
					ps.setString(3, sb.getMode());
					ps.setString(4, user);
					r = ps.executeUpdate();
				}
				// If several rows share the same group and class, the update changes them all, but
				// r exceeds 1 and false is returned.
				result = (r == 1);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(null, ps, c);
		}

		return result;
	}

	/** Returns the active privileges of a group as levels
	 * ("Mode" r: 1 read, w: 2 write, a: 3 write and relations)
	 * @param groupId	group Id
	 * @return	A Hashtable class name -> Integer level; key "*" for all classes (IdClass 0)
	 * @throws SQLException
	 */
	public Hashtable selectPrivileges(int groupId) throws SQLException {
		Hashtable result = new Hashtable();
		ResultSet rs = null;
		PreparedStatement ps = null;

		// IdClass 0 finds no pg_class row, so its relname is null. Rows whose class is gone from
		// pg_class also come back with a null name.
		String query = "SELECT p.\"IdClass\",pc.relname,p.\"Mode\" FROM \"Privilege\" p "
				+ "LEFT JOIN pg_class pc ON pc.oid=p.\"IdClass\" "
				+ "WHERE p.\"IdRole\"=? AND p.\"Status\"='A';";

		System.out.println("Query SELECTPRIVILEGES=" + query + " group=" + groupId);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setInt(1, groupId);
				rs = ps.executeQuery();
				while (rs.next()) {
					String name = (rs.getInt(1) == 0) ? SecurityDescriptor.ALL_CLASSES : rs.getString(2);
					String mode = rs.getString(3);
					int level = 0;
					// Only the first letter counts, in any case: "Write" gives 2 and "A" gives 3.
					// Null or other modes give 0.
					if (mode != null && mode.toLowerCase().startsWith("r"))
						level = 1;
					else if (mode != null && mode.toLowerCase().startsWith("w"))
						level = 2;
					else if (mode != null && mode.toLowerCase().startsWith("a"))
						level = 3;
					// Hashtable rejects null keys, so nameless rows and level-0 modes are dropped.
					// A later row for the same name overwrites an earlier one.
					if (name != null && level > 0)
						result.put(name, Integer.valueOf(level));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}
}
