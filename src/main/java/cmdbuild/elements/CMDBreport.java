/*
 * Reads and writes rows of the "Report" table, opening a connection from the DBService for each
 * call and closing it with DBService.close in a finally block. Report metadata moves as ReportBean
 * objects, which setReportObject fills from the first eight columns of each SELECT. The binary
 * columns SimpleReport, RichReport and Wizard hold Java-serialized objects, written through toByte
 * and read back through fromByte. A report's stored SQL can be counted with testReportQuery and
 * run with executeReportQuery, which converts each column by attribute type and swaps lookup and
 * reference ids for their descriptions.
 */
package cmdbuild.elements;

import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.LookupBean;
import cmdbuild.collection.ReportBean;
import cmdbuild.db.DBService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Interface to table Report
 */
public class CMDBreport extends CMDBtemplate
{

	/** Default constructor
	 * @param db
	 */
	public CMDBreport(DBService db)	{
		super(db);
	}

	/** Creates new report
	 * @param value	ReportBean object contain all informations
	 * @return boolean: true if successful false otherwise.
	 * @throws SQLException
	 */
	public boolean createReport(ReportBean value) throws SQLException {
		boolean result = false;
		PreparedStatement ps = null;
		// Placeholders 1 to 9 follow this column list in order, so the setString/setBytes indices
		// below must change together with it.
		String query = "INSERT INTO \"Report\" "
				+ "(\"Code\",\"Description\",\"Status\",\"User\",\"Type\",\"Query\","
				+ "\"SimpleReport\",\"RichReport\",\"Wizard\") "
				+ "VALUES (?,?,?,?,?,?,?,?,?); ";
		String query2 = "INSERT INTO \"Report\" (\"Code\",\"Description\",\"Status\",\"User\",\"Type\",\"Query\") "
				+ "VALUES ('" + value.getName() + "','"
				+ value.getDescription() + "','A','"
				+ value.getUser() + "','"
				+ value.getType() + "','"
				+ value.getQuery() + "'); ";
		// Only the text of query2 is printed here; the statement that runs is the parameterized
		// query above.
		System.out.println("Query CREATEREPORT=" + query2);
		Connection c = db.getConnection();
		byte[] bin;
		int r1 = 0;
		int r2 = 0;
		int r3 = 0;
		try {
			ps = c.prepareCall(query);
			ps.setString(1, value.getName());
			ps.setString(2, value.getDescription());
			// Status is always written as "A", so a new row is returned by selectAllReport, which
			// filters on that value.
			ps.setString(3, "A");
			ps.setString(4, value.getUser());
			ps.setString(5, value.getType());
			ps.setString(6, value.getQuery());
			// toByte serializes each object, so the stored bytes hold the whole object graph; if
			// serialization fails it throws SQLException, the finally block still closes the
			// statement and connection, and no row is inserted.
			bin = toByte(value.getSimpleReport());
			r1 = bin.length;
			ps.setBytes(7, bin);
			bin = toByte(value.getRichReport());
			r2 = bin.length;
			ps.setBytes(8, bin);
			bin = toByte(value.getWizard());
			r3 = bin.length;
			ps.setBytes(9, bin);
			System.out.println("sizes: SimpleReport=" + r1
							+ " RichReport=" + r2
							+ " WizardReport=" + r3);
			ps.execute();
			// Either this line is reached or the SQLException propagates, so the method never
			// returns false.
			result = true;
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(null, ps, c);
		}
		return result;
	}

	/** Modify report with param id using values contained in param value
	 * @param value	ReportBean object contains information to insert
	 * @param id
	 * @return	boolean: true if successful false otherwise.
	 * @throws SQLException
	 */
	public boolean modifyReport(int id, ReportBean value) throws SQLException {

		boolean result = false;
		CallableStatement cs = null;
		// The id is bound last, as parameter 10 in the WHERE clause; the nine SET columns use the
		// same order as createReport.
		String query = "UPDATE \"Report\" SET \"Code\"=?,"
			+ "\"Description\"=?,\"Status\"=?,\"User\"=?,\"Type\"=?,"
			+ "\"Query\"=?,\"SimpleReport\"=?,"
			+ "\"RichReport\"=?,\"Wizard\"=?"
			+ " WHERE \"Id\"=?;";
		String query2 = "UPDATE \"Report\" (\"Code\"=" + value.getName() + ","
				+ "\"Description\"=" + value.getDescription() + ","
				+ "\"Status\"=" + value.getStatus() + ","
				+ "\"User\"=" + value.getUser() + ","
				+ "\"Type\"=" + value.getType() + ","
				+ "\"Query\"=" + value.getQuery()+ ";";

		System.out.println("Query MODIFYREPORT=" + query2);
		Connection c = db.getConnection();
		
		byte[] bin;
		int r1 = 0;
		int r2 = 0;
		int r3 = 0;
		
		try {
			
			cs = c.prepareCall(query);
			cs.setString(1, value.getName());
			cs.setString(2, value.getDescription());
			// Status is bound to the literal "A", not to value.getStatus().
			cs.setString(3, "A");
			cs.setString(4, value.getUser());
			cs.setString(5, value.getType());
			cs.setString(6, value.getQuery());
			bin = toByte(value.getSimpleReport());
			r1 = bin.length;
			cs.setBytes(7, bin);
			bin = toByte(value.getRichReport());
			r2 = bin.length;
			cs.setBytes(8, bin);
			bin = toByte(value.getWizard());
			r3 = bin.length;
			cs.setBytes(9, bin);
			cs.setInt(10, id);
			System.out.println("sizes: SimpleReport=" + r1 
								+ " RichReport=" + r2
							+ " WizardReport=" + r3);
			// The update count is not checked, so an id that matches no row still yields true.
			cs.execute();
			result = true;
		} catch (SQLException e)
		{
			throw e;
		} finally
		{
			DBService.close(null, cs, c);
		}

		return result;
	}

	/** Deletes report with param id
	 * @param id
	 * @return	boolean: true if successful false otherwise.
	 * @throws SQLException
	 */
	public boolean deleteReportById(int id) throws SQLException
	{
		boolean result = false;
		Statement s = null;
		// Because id is an int, the concatenated text contains only a number; the row is removed,
		// not marked with a different Status.
		String query = "DELETE FROM \"Report\" WHERE \"Id\"="+ id +";";

		System.out.println("Query DELETEREPORT="+query);

		Connection c = db.getConnection();

		try {
			s = c.createStatement();
			s.executeUpdate(query);
			result =  true;
		} catch (SQLException e)
		{
			throw e;
		} finally
		{
			DBService.close(null, s, c);
		}

		return result;
	}

	/** Returns all Report
	 * @return	A Vector that contains all Report's informations 
	 * as ReportBean object
	 * @throws SQLException
	 */
	public Vector selectAllReport() throws SQLException {

		Vector result = new Vector();
		ResultSet rs = null;
		PreparedStatement ps = null;
		ReportBean rb = null;

		// The column order must stay Id, Code, Description, Status, User, BeginDate, Type, Query,
		// because setReportObject reads these columns by position 1 to 8.
		String query = "SELECT \"Id\",\"Code\",\"Description\",\"Status\","
				+ "\"User\",\"BeginDate\",\"Type\",\"Query\" "
				+ "FROM \"Report\"  WHERE \"Status\"='A';";

		System.out.println("Query SELECTALLREPORT=" + query);

		Connection c = db.getConnection();

		try {
			// With no connection the loop is skipped and an empty Vector is returned, the same
			// result as a table with no active rows.
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				while (rs.next()) {
					rb = setReportObject(rs);
					result.add(rb);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/** Returns report with param Id
	 * @param Id	unique report identifier
	 * @return	ReportBean object contain all informations
	 * @throws SQLException
	 */
	public ReportBean selectReportById(int Id) throws SQLException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		ReportBean rb = null;

		// Unlike selectAllReport there is no Status filter, so a row with any Status is returned.
		String query = "SELECT \"Id\",\"Code\",\"Description\",\"Status\","
				+ "\"User\",\"BeginDate\",\"Type\",\"Query\" "
				+ "FROM \"Report\" WHERE \"Id\"="+ Id +";";

		System.out.println("Query SELECTREPORTBYID=" + query);

		Connection c = db.getConnection();

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				if (rs.next()) {
					rb = setReportObject(rs);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		// Null when no row has this id or no connection was obtained.
		return rb;
	}

	/** Select Query's Report with id param
	 * @param Id	unique report Id
	 * @return	A String that contain the report's sql query
	 * @throws SQLException
	 */
	public String selectReportQueryById(int Id) throws SQLException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Stays "" when no row matches; a NULL Query column gives null, because getString returns
		// null for SQL NULL.
		String result = "";
		String query = "SELECT \"Query\" FROM \"Report\" WHERE \"Id\"="+ Id +";";

		System.out.println("Query SELECTREPORTQUERYBYID=" + query);

		Connection c = db.getConnection();

		try {
			if (c != null)
			{
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				if (rs.next())
				{
					result = rs.getString(1);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return result;
	}

	/**
	 * Replaces only the SimpleReport bytes of one row, leaving its other columns unchanged.
	 */
	public boolean setSimpleReport(int Id, Object obj) throws SQLException {
		int r = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "UPDATE \"Report\" SET \"SimpleReport\"=? WHERE \"Id\"="+ Id +";";

		System.out.println("Query SETSimpleReport=" + query);

		Connection c = db.getConnection();
		byte[] bin;
		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				bin = toByte(obj);
				ps.setBytes(1, bin);
				r = ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		boolean result;
		
		// True only when exactly one row was updated; an unknown id or a missing connection leaves
		// r at 0 and gives false.
		if (r == 1){
			result = true; 
		}
		else  {
			result = false;
		}
		
		return result;

	}

	/**
	 * Returns null when no row matches, when the column is NULL (getBytes gives null and fromByte
	 * returns null for it) or when deserialization fails, so callers cannot tell these cases
	 * apart.
	 */
	public Object getSimpleReport(int Id) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Object obj = null;
		String query = "SELECT \"SimpleReport\" FROM \"Report\" WHERE \"Id\"="+ Id +";";

		System.out.println("Query GETSimpleReport=" + query);

		Connection c = db.getConnection();
		byte[] bin = null;

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				if (rs.next()) {
					bin = rs.getBytes(1);
					obj = fromByte(bin);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return obj;
	}

	/**
	 * Same flow as setSimpleReport but for the RichReport column; true only for exactly one
	 * updated row.
	 */
	public boolean setRichReport(int Id, Object obj) throws SQLException {
		int r = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "UPDATE \"Report\" SET \"RichReport\"=? WHERE \"Id\"="+ Id +";";

		System.out.println("Query SETRichReport=" + query);

		Connection c = db.getConnection();
		byte[] bin;
		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				bin = toByte(obj);
				ps.setBytes(1, bin);
				r = ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		boolean result;
		
		if (r == 1){
			result = true; 
		}
		else  {
			result = false;
		}
		
		return result;	

	}

	/**
	 * Same as getSimpleReport but for RichReport; null covers a missing row, a NULL column and a
	 * failed deserialization.
	 */
	public Object getRichReport(int Id) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Object obj = null;
		String query = "SELECT \"RichReport\" FROM \"Report\" WHERE \"Id\"="+ Id +";";

		System.out.println("Query GETRichReport=" + query);

		Connection c = db.getConnection();
		byte[] bin = null;

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				if (rs.next()) {
					bin = rs.getBytes(1);
					obj = fromByte(bin);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return obj;
	}

	/**
	 * Same flow as setSimpleReport but for the Wizard column.
	 */
	public boolean setWizard(int Id, Object obj) throws SQLException {
		int r = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "UPDATE \"Report\" SET \"Wizard\"=? WHERE \"Id\"="+ Id +";";

		System.out.println("Query SETWizard=" + query);

		Connection c = db.getConnection();
		byte[] bin;
		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				bin = toByte(obj);
				ps.setBytes(1, bin);
				r = ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		boolean result;
		if (r == 1){
			result = true;
		}
		else  {
			result = false;
		}
		
		return result;
	}

	/**
	 * Same as getSimpleReport but for the Wizard column.
	 */
	public Object getWizard(int Id) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Object obj = null;
		String query = "SELECT \"Wizard\" FROM \"Report\" WHERE \"Id\"="+ Id +";";

		System.out.println("Query GETWizard=" + query);

		Connection c = db.getConnection();
		byte[] bin = null;

		try {
			if (c != null) {
				ps = c.prepareStatement(query);
				rs = ps.executeQuery();
				if (rs.next()) {
					bin = rs.getBytes(1);
					obj = fromByte(bin);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			DBService.close(rs, ps, c);
		}

		return obj;
	}
	
	/**
	 * Returns a row count for a report query, or -1 when the query is empty, lacks any of the
	 * upper-case words SELECT, FROM and ORDER, or no connection or row is obtained.
	 */
	public int testReportQuery(String query) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int result = -1;
		if ( (query != null) && (query.length() > 0) )
		{
			System.out.println("query="+query+" query.length="+query.length()+" i sel="+query.indexOf("SELECT")+" i fro="+query.indexOf("FROM")+" i ord"+query.indexOf("ORDER"));
			//transform the query into a row count
			if ( (query.indexOf("SELECT") != -1) && (query.indexOf("FROM") != -1) && (query.indexOf("ORDER") != -1) )
			{
				// Keeps the text from the first FROM up to the first ORDER; for example "SELECT a
				// FROM t WHERE x=1 ORDER BY a" becomes "SELECT count(*) FROM t WHERE x=1 ". The
				// search is case-sensitive, and substring throws when the first ORDER comes before
				// the first FROM.
				query = query.substring(query.indexOf("FROM"),query.indexOf("ORDER"));
				query = "SELECT count(*) " +query;
				
				System.out.println("Query TESTREPORTQUERY=" + query);

				Connection c = db.getConnection();

				try {
					if (c != null) {
						ps = c.prepareStatement(query);
						rs = ps.executeQuery();
						if (rs.next()) {
							result =  rs.getInt(1);
						}
					}
				} catch (SQLException e) {
					throw e;
				} finally {
					DBService.close(rs, ps, c);
				}
			}
		}
		return result;
	}
	
	/**
	 * Runs a report query and returns one Vector per row, with one converted value per attribute.
	 * lookupVector, referenceHash and attributeVector are dereferenced at once, so none of them
	 * may be null.
	 */
	public Vector executeReportQuery(String query,Vector attributeVector,Vector lookupVector, Hashtable referenceHash) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Hashtable AttributeMatch = new Hashtable();
		Hashtable lookup = new Hashtable();
		Hashtable referenceMap = new Hashtable();
		// Maps each lookup id, as a string, to its description; a later bean with the same id
		// overwrites an earlier one.
		Enumeration en = lookupVector.elements();
		LookupBean lb = null;
		while (en.hasMoreElements()) {
			lb = (LookupBean) en.nextElement();
			lookup.put(""+lb.getId(),lb.getDescription());
		}
		Vector vett = new Vector();
		// Each value of referenceHash is a Vector of LookupBean; all of them are merged into one
		// id-to-description map, with the later entry winning on duplicate ids.
		en = referenceHash.elements();
		while (en.hasMoreElements())
			vett.addAll((Vector)en.nextElement());
		en = vett.elements();
		while (en.hasMoreElements()) {
			lb = (LookupBean) en.nextElement();
			referenceMap.put(""+lb.getId(),lb.getDescription());
		}
		String str = "";
		AttributeBean ab = null;
		Vector result = new Vector();
		Vector columns = new Vector();
		en = attributeVector.elements();
		int i = 0;
		while (en.hasMoreElements()) {
			ab = (AttributeBean) en.nextElement();
			// Attributes are keyed by position "0", "1", ..., so attribute j is read from result
			// column j+1 and the query's SELECT list must follow attributeVector's order.
			AttributeMatch.put(""+i,ab);
			i++;
		}
		if ( (query != null) && (query.length() > 0) )
		{
			System.out.println("Query EXECUTEREPORTQUERY=" + query);
			Connection c = db.getConnection();
			try {
				if (c != null) {
					ps = c.prepareStatement(query);
					rs = ps.executeQuery();
					while (rs.next()) {
						columns = new Vector();
						for (int j = 0; j < attributeVector.size(); j++) {
							ab = (AttributeBean) AttributeMatch.get(""+j);
							//REAL e DECIMAL
							if ( (ab.getType() == 4) || (ab.getType() == 3 )) {
								// getDouble and getInt return 0 for SQL NULL, so a NULL in a
								// numeric column shows as 0 rather than null.
								columns.add(Double.valueOf(rs.getDouble(j+1)));
							//INTEGER
							} else if (ab.getType() == 2) {
								columns.add(Integer.valueOf(rs.getInt(j+1)));
							//LOOKUP
							} else if (ab.getType() == 7) {
								// A stored id such as "12" is replaced by its lookup description,
								// for example "Open"; when the value is NULL or has no entry, the
								// raw text is kept.
								str = rs.getString(j+1);
								if ((str != null) && (lookup.get(str) != null))
									columns.add(lookup.get(str));
								else 
									columns.add(rs.getString(j+1));
							//REFERENCE
							} else if (ab.getType() == 8) {
								str = rs.getString(j+1);
								// Same replacement as for lookups, but against the merged
								// reference map.
								if ((str != null) && (referenceMap.get(str) != null))
									columns.add(referenceMap.get(str));
								else 
									columns.add(rs.getString(j+1));
							//other types read as text
							} else {
								columns.add(rs.getString(j+1));
							}
						}
						// Rows appear in the order the query returns them; an empty query skips
						// the database and yields an empty Vector.
						result.add(columns);
					}
				}
			} catch (SQLException e) {
				throw e;
			} finally {
				DBService.close(rs, ps, c);
			}
		}
		return result;
	}

	/**
	 * Reads columns 1 to 8 by position; on an SQLException it prints the trace and returns the
	 * bean filled only up to the failing column.
	 */
	private ReportBean setReportObject(ResultSet rs)
	{
		ReportBean rb = new ReportBean();
		try {
			rb.setId(rs.getInt(1));
			rb.setName(rs.getString(2));
			rb.setDescription(rs.getString(3));
			rb.setStatus(rs.getString(4));
			rb.setUser(rs.getString(5));
			rb.setBeginDate(rs.getString(6));
			rb.setType(rs.getString(7));
			rb.setQuery(rs.getString(8));
		}catch (SQLException e1) {
			e1.printStackTrace();
		}
		return rb;
	}

	/**
	 * Convert an object to byte[]
	 * @param obj	Object to convert
	 * @return	Byte including obj conversion
	 * @throws SQLException	when obj cannot be serialized
	 */
	public static byte[] toByte(Object obj) throws SQLException
	{
		// The initial empty array is only the value before serialization; any IOException is
		// rethrown, so an empty array is never returned.
		byte result[] = new byte[0];
		ObjectOutputStream os = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			os = new ObjectOutputStream(out);
			os.writeObject(obj);
			// Flushing before toByteArray pushes the stream's buffered bytes into out; without it
			// the array could be incomplete.
			os.flush();
			result = out.toByteArray();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException, for example from a non-serializable object in the graph, is wrapped
			// so that callers only have to handle SQLException.
			throw new SQLException(e.toString(), e);
		}

		return result;
	}

	/**
	 * Restore an object stored in byte array
	 * @param in	Byte containing object to restore
	 * @return	A restored object
	 */
	public static Object fromByte(byte[] in)
	{
		// Returns null for null input and also when the bytes cannot be read or the class is not
		// found, after printing the trace, so a failure looks the same as a stored null.
		Object obj = null;
		ObjectInputStream is = null;

		if (in != null)
		{
			try
			{
				is = new ObjectInputStream(new ByteArrayInputStream(in));
				obj = is.readObject();
				is.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		return obj;
	}
}
