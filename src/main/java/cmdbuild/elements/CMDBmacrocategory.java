package cmdbuild.elements;

import cmdbuild.collection.MacroCategoryBean;
import cmdbuild.db.DBService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

/**
 * Interface to table MacroCategory
 */
public class CMDBmacrocategory extends CMDBtemplate
{

	/** Default constructor
	 * @param db
	 */
	public CMDBmacrocategory(DBService db) {
		super(db);
	}

	/** Returns all macro categories, in the order they were created
	 * @return	A Collection of MacroCategoryBean
	 * @throws SQLException
	 */
	public Collection selectAllMacroCategory() throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;
		MacroCategoryBean mb = null;

		// Every status is returned, inactive rows included, and rows come sorted by Id.
		String query = "SELECT \"Id\",\"Description\",\"Status\" FROM \"MacroCategory\" ORDER BY \"Id\";";

		System.out.println("Query SELECTALLMACROCATEGORY=" + query);

		Connection c = db.getConnection();

		try {
			// With no connection the empty Vector is returned rather than an exception.
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				while (rs.next()) {
					mb = new MacroCategoryBean();
					mb.setId(rs.getInt(1));
					mb.setDescription(rs.getString(2));
					mb.setStatus(rs.getString(3));
					result.add(mb);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Creates a new macro category
	 * @param description
	 * @param status	"A" or "active" for an active macro category
	 * @param user	author
	 * @return boolean: true if successful false otherwise.
	 * @throws SQLException
	 */
	public boolean createMacroCategory(String description, String status, String user) throws SQLException {
		boolean result = false;
		PreparedStatement ps = null;
		String query = "INSERT INTO \"MacroCategory\" (\"Description\",\"Status\",\"User\") VALUES (?,?,?);";

		System.out.println("Query CREATEMACROCATEGORY=" + query + " description=" + description);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setString(1, description);
				// The status is stored through the inherited rowStatus, not as given.
				ps.setString(2, rowStatus(status));
				ps.setString(3, user);
				// The result is true only when exactly one row was inserted. On a driver error the
				// finally block runs before the SQLException reaches the caller.
				result = (ps.executeUpdate() == 1);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(null, ps, c);
		}

		return result;
	}

}
