package cmdbuild.elements;

import cmdbuild.collection.SecurityBean;
import cmdbuild.db.DBService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Interface to tables User and UserRole: the users and the groups they belong to
 */
public class CMDBuser extends CMDBtemplate
{

	/** Columns read by the policy selects, in the order setPolicyObject reads them */
	private static final String COLUMNS = "u.\"Id\",u.\"Username\",u.\"Description\",u.\"Password\",u.\"Status\","
			+ "r.\"Id\",r.\"Code\",r.\"Administrator\" ";

	/** Default constructor
	 * @param db
	 */
	public CMDBuser(DBService db) {
		super(db);
	}

	/** Returns the policies of a user: one row for each active group the user belongs to,
	 * administrator groups first
	 * @param username
	 * @return	A Vector of SecurityBean (empty for an unknown user or one without groups)
	 * @throws SQLException
	 */
	public Vector selectPolicyByUsername(String username) throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;

		// Inner joins drop users without an active group, so an unknown user and a user with no
		// groups both give an empty Vector.
		String query = "SELECT " + COLUMNS
				+ "FROM \"User\" u JOIN \"UserRole\" ur ON ur.\"IdUser\"=u.\"Id\" "
				+ "JOIN \"Role\" r ON r.\"Id\"=ur.\"IdRole\" AND r.\"Status\"='A' "
				+ "WHERE u.\"Username\"=? ORDER BY r.\"Administrator\" DESC,r.\"Code\";";

		System.out.println("Query SELECTPOLICYBYUSERNAME=" + query + " username=" + username);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setString(1, username);
				rs = ps.executeQuery();
				while (rs.next()) {
					result.add(setPolicyObject(rs));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Returns the policies of all users: one row for each user and active group,
	 * one row (group "", group id 0) for a user without groups
	 * @return	A Vector of SecurityBean ordered by username
	 * @throws SQLException
	 */
	public Vector selectAllPolicy() throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;

		// The LEFT JOIN over the inner join keeps a user without active groups as one row with
		// NULL r columns. setPolicyObject turns these into group id 0, group "" and administrator
		// false.
		String query = "SELECT " + COLUMNS
				+ "FROM \"User\" u LEFT JOIN (\"UserRole\" ur JOIN \"Role\" r ON r.\"Id\"=ur.\"IdRole\" AND r.\"Status\"='A') "
				+ "ON ur.\"IdUser\"=u.\"Id\" "
				+ "ORDER BY u.\"Username\",r.\"Code\";";

		System.out.println("Query SELECTALLPOLICY=" + query);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				while (rs.next()) {
					result.add(setPolicyObject(rs));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Modifies user sb.getId() (username, description, encrypted password, status)
	 * and replaces its groups; creates the user when sb.getId() is 0
	 * @param sb	SecurityBean of the user
	 * @param groupIds	ids of the groups the user belongs to (may be null)
	 * @param user	author
	 * @return boolean: true if successful false otherwise.
	 * @throws SQLException
	 */
	public boolean modifyUser(SecurityBean sb, int[] groupIds, String user) throws SQLException {
		boolean result = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String insert = "INSERT INTO \"User\" (\"Username\",\"Description\",\"Password\",\"Status\",\"User\") "
				+ "VALUES (?,?,?,?,?) RETURNING \"Id\";";
		String update = "UPDATE \"User\" SET \"Username\"=?,\"Description\"=?,\"Password\"=?,\"Status\"=?,"
				+ "\"User\"=?,\"BeginDate\"=now() WHERE \"Id\"=?;";
		String delete = "DELETE FROM \"UserRole\" WHERE \"IdUser\"=?;";
		String insertRole = "INSERT INTO \"UserRole\" (\"IdUser\",\"IdRole\") VALUES (?,?);";
		int id = sb.getId();
		// Null or empty becomes "A"; any other value is stored as given.
		String status = (sb.getStatus() == null || sb.getStatus().equals("")) ? "A" : sb.getStatus();

		System.out.println("Query MODIFYUSER=" + (id == 0 ? insert : update) + " username=" + sb.getUsername() + " id=" + id);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				// The user row and its group rows commit together or not at all. Autocommit is
				// restored in finally before the connection goes to DBService.close.
				c.setAutoCommit(false);
				if (id == 0) {
					ps = c.prepareStatement(insert);
				} else {
					ps = c.prepareStatement(update);
					// Id is parameter 6 only in the update; parameters 1 to 5 are shared by both
					// statements.
					ps.setInt(6, id);
				}
				ps.setString(1, sb.getUsername());
				ps.setString(2, sb.getDescription());
				ps.setString(3, sb.getPassword());
				ps.setString(4, status);
				ps.setString(5, user);
				int r = 0;
				if (id == 0) {
					// RETURNING makes the insert yield a result set, so it runs with executeQuery,
					// and the new id is used for the group rows.
					rs = ps.executeQuery();
					if (rs.next()) {
						id = rs.getInt(1);
						r = 1;
					}
					rs.close();
					rs = null;
				} else {
					r = ps.executeUpdate();
				}
				ps.close();
				ps = null;
				// When no row was updated or inserted, the transaction rolls back, groups stay
				// untouched and false is returned.
				if (r == 1) {
					System.out.println("Query MODIFYUSER=" + delete + " " + insertRole);
					// Groups are replaced, not merged: every membership is deleted first, so null
					// or empty groupIds leaves the user in no group.
					ps = c.prepareStatement(delete);
					ps.setInt(1, id);
					ps.executeUpdate();
					ps.close();
					ps = null;
					if (groupIds != null && groupIds.length > 0) {
						ps = c.prepareStatement(insertRole);
						for (int i = 0; i < groupIds.length; i++) {
							ps.setInt(1, id);
							ps.setInt(2, groupIds[i]);
							ps.addBatch();
						}
						ps.executeBatch();
					}
					c.commit();
					// The id is written back only after commit, so a new user's bean keeps 0 on
					// failure.
					sb.setId(id);
					result = true;
				} else {
					c.rollback();
				}
			}
		} catch (SQLException e) {
			if (c != null) {
				// A failing rollback is ignored so that the original exception is the one
				// rethrown.
				try { c.rollback(); } catch (SQLException e2) { }
			}
			throw e;
		} finally {
			if (c != null) {
				try { c.setAutoCommit(true); } catch (SQLException e2) { }
			}
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Deletes a user and its group memberships
	 * @param username
	 * @return boolean: true if successful false otherwise.
	 * @throws SQLException
	 */
	public boolean deleteUser(String username) throws SQLException {
		boolean result = false;
		PreparedStatement ps = null;
		String query = "DELETE FROM \"User\" WHERE \"Username\"=?;";

		System.out.println("Query DELETEUSER=" + query + " username=" + username);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setString(1, username);
				// True only when exactly one row was deleted.
				result = (ps.executeUpdate() == 1);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(null, ps, c);
		}

		return result;
	}

	/** Fills a SecurityBean from a row read with COLUMNS
	 * @param rs
	 * @return SecurityBean
	 * @throws SQLException
	 */
	private SecurityBean setPolicyObject(ResultSet rs) throws SQLException {
		// Reads by position from COLUMNS. A NULL description, password or group becomes "".
		SecurityBean sb = new SecurityBean();
		sb.setId(rs.getInt(1));
		sb.setUsername(rs.getString(2));
		sb.setDescription(rs.getString(3) != null ? rs.getString(3) : "");
		sb.setPassword(rs.getString(4) != null ? rs.getString(4) : "");
		sb.setStatus(rs.getString(5));
		sb.setGroupId(rs.getInt(6));
		sb.setGroup(rs.getString(7) != null ? rs.getString(7) : "");
		sb.setAdministrator(rs.getBoolean(8));
		return sb;
	}
}
