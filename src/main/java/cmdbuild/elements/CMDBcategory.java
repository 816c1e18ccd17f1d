package cmdbuild.elements;

import cmdbuild.collection.CategoryBean;
import cmdbuild.db.DBService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

/**
 * Interface to table Category (the categories of classes, grouped in macro categories)
 */
public class CMDBcategory extends CMDBtemplate
{

	/** Columns read by every select, in the order setCategoryObject reads them */
	private static final String COLUMNS = "c.\"Id\",c.\"IdMacroCategory\",c.\"Number\",c.\"Description\","
			+ "c.\"IsDefault\",c.\"Status\",m.\"Description\" ";

	/** Default constructor
	 * @param db
	 */
	public CMDBcategory(DBService db) {
		super(db);
	}

	/** Returns all categories (active or not) of all macro categories
	 * @return	A Collection of CategoryBean, by macro category and sequence
	 * @throws SQLException
	 */
	public Collection selectAllCategory() throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;

		// Inner join: a category whose macro category row is missing is not returned.
		String query = "SELECT " + COLUMNS
				+ "FROM \"Category\" c JOIN \"MacroCategory\" m ON m.\"Id\"=c.\"IdMacroCategory\" "
				+ "ORDER BY c.\"IdMacroCategory\",c.\"Number\";";

		System.out.println("Query SELECTALLCATEGORY=" + query);

		Connection c = db.getConnection();

		try {
			// When getConnection returns null no query runs and an empty collection comes back,
			// not an exception.
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				while (rs.next()) {
					result.add(setCategoryObject(rs));
				}
			}
		} catch (SQLException e) {
			// Rethrown as is; the finally block still releases the result set, statement and
			// connection.
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Returns the categories (active or not) of one macro category
	 * @param idMacro	macro category id
	 * @return	A Vector of CategoryBean, by sequence
	 * @throws SQLException
	 */
	public Vector selectCategoryByIdMacro(int idMacro) throws SQLException {
		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;

		String query = "SELECT " + COLUMNS
				+ "FROM \"Category\" c JOIN \"MacroCategory\" m ON m.\"Id\"=c.\"IdMacroCategory\" "
				+ "WHERE c.\"IdMacroCategory\"=? ORDER BY c.\"Number\";";

		System.out.println("Query SELECTCATEGORYBYIDMACRO=" + query + " idMacro=" + idMacro);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setInt(1, idMacro);
				rs = ps.executeQuery();
				while (rs.next()) {
					result.add(setCategoryObject(rs));
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Returns one category by its macro category and its sequence inside it
	 * @param idMacro	macro category id
	 * @param number	sequence of the category inside the macro category
	 * @return	CategoryBean, empty when there is no such category
	 * @throws SQLException
	 */
	public CategoryBean selectCategoryByIds(int idMacro, int number) throws SQLException {
		CategoryBean result = new CategoryBean();
		ResultSet rs = null;
		PreparedStatement ps = null;

		String query = "SELECT " + COLUMNS
				+ "FROM \"Category\" c JOIN \"MacroCategory\" m ON m.\"Id\"=c.\"IdMacroCategory\" "
				+ "WHERE c.\"IdMacroCategory\"=? AND c.\"Number\"=?;";

		System.out.println("Query SELECTCATEGORYBYIDS=" + query + " idMacro=" + idMacro + " number=" + number);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setInt(1, idMacro);
				ps.setInt(2, number);
				rs = ps.executeQuery();
				// (IdMacroCategory, Number) should pick one row; only the first is read if more
				// match.
				if (rs.next()) {
					result = setCategoryObject(rs);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Creates a category at the end of a macro category ("Number" = next sequence)
	 * @param idMacro	macro category id
	 * @param description
	 * @param status	"A" or "active" for an active category
	 * @param isDefault
	 * @param user	author
	 * @return boolean: true if successful false otherwise.
	 * @throws SQLException
	 */
	public boolean createCategory(int idMacro, String description, String status, boolean isDefault, String user)
			throws SQLException {
		boolean result = false;
		PreparedStatement ps = null;
		// The sequence is computed in the same statement: with Numbers 1, 2 and 5 in the macro
		// category the new one gets 6, with none COALESCE gives 0+1 = 1. The aggregate yields one
		// row even when the WHERE matches nothing, so exactly one row is inserted.
		String query = "INSERT INTO \"Category\" "
				+ "(\"IdMacroCategory\",\"Number\",\"Description\",\"IsDefault\",\"Status\",\"User\") "
				+ "SELECT ?,COALESCE(MAX(\"Number\"),0)+1,?,?,?,? FROM \"Category\" WHERE \"IdMacroCategory\"=?;";

		System.out.println("Query CREATECATEGORY=" + query + " idMacro=" + idMacro + " description=" + description);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setInt(1, idMacro);
				ps.setString(2, description);
				ps.setBoolean(3, isDefault);
				ps.setString(4, rowStatus(status));
				ps.setString(5, user);
				// idMacro is bound twice: once as the inserted value and once to choose the macro
				// category whose MAX is taken.
				ps.setInt(6, idMacro);
				result = (ps.executeUpdate() == 1);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(null, ps, c);
		}

		return result;
	}

	/** Modifies description, status and default flag of a category
	 * @param id	category Id
	 * @param description
	 * @param status	"A" or "active" for an active category
	 * @param isDefault
	 * @param user	author
	 * @return boolean: true if successful false otherwise.
	 * @throws SQLException
	 */
	public boolean modifyCategory(int id, String description, String status, boolean isDefault, String user)
			throws SQLException {
		boolean result = false;
		PreparedStatement ps = null;
		// BeginDate is reset to now() on every change, so after a modify it holds the time of the
		// last change.
		String query = "UPDATE \"Category\" SET \"Description\"=?,\"Status\"=?,\"IsDefault\"=?,"
				+ "\"User\"=?,\"BeginDate\"=now() WHERE \"Id\"=?;";

		System.out.println("Query MODIFYCATEGORY=" + query + " id=" + id + " description=" + description);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				ps.setString(1, description);
				ps.setString(2, rowStatus(status));
				ps.setBoolean(3, isDefault);
				ps.setString(4, user);
				ps.setInt(5, id);
				// false when no category has the id; a missing row gives no exception.
				result = (ps.executeUpdate() == 1);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(null, ps, c);
		}

		return result;
	}

	/** Fills a CategoryBean from a row read with COLUMNS
	 * @param rs
	 * @return CategoryBean
	 * @throws SQLException
	 */
	private CategoryBean setCategoryObject(ResultSet rs) throws SQLException {
		// Reads by position, so the order must match COLUMNS; adding a column means changing both.
		CategoryBean cb = new CategoryBean();
		cb.setId(rs.getInt(1));
		cb.setIdMacroCategory(rs.getInt(2));
		cb.setSequence(rs.getInt(3));
		cb.setDescription(rs.getString(4));
		cb.setDefaultCategory(rs.getBoolean(5));
		cb.setStatus(rs.getString(6));
		cb.setMacroCategory(rs.getString(7));
		return cb;
	}

}
