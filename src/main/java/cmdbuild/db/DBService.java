package cmdbuild.db;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Database service: hands out a new JDBC connection for every call.
 * The start class builds one from the Settings and keeps it in the servlet context as "db".
 * Callers release what they got through the static close method.
 */
public class DBService implements Serializable
{
	static final long serialVersionUID = 1L;

	/** JDBC driver class */
	private static final String DRIVER = "org.postgresql.Driver";

	/** JDBC url, e.g. jdbc:postgresql://localhost:5432/cmdbuild */
	private String url;

	/** Database user */
	private String user;

	/** Database password */
	private String password;

	/**
	 * Builds the service and loads the JDBC driver
	 * @param url JDBC url
	 * @param user database user
	 * @param password database password
	 */
	public DBService(String url, String user, String password)
	{
		this.url = url;
		this.user = user;
		this.password = password;
		try {
			// Loads the PostgreSQL driver for DriverManager; a missing driver is only logged, and
			// the constructor never throws.
			Class.forName(DRIVER);
		} catch (ClassNotFoundException e) {
			System.out.println("DBService: driver " + DRIVER + " not found: " + e.getMessage());
		}
	}

	/**
	 * Opens a new connection (autocommit on).
	 * @return the connection, or null when the database can't be reached (the error is logged)
	 */
	public Connection getConnection()
	{
		Connection con = null;
		try {
			// DriverManager always gets a non-null password.
			con = DriverManager.getConnection(url, user, password == null ? "" : password);
			// Every connection starts in autocommit; callers that need a transaction switch it off
			// themselves, as the CMDBclass writers do.
			con.setAutoCommit(true);
		} catch (SQLException e) {
			System.out.println("DBService: no connection to " + url + " as " + user + ": " + e.getMessage());
			// con is still null when getConnection threw, so this close does nothing; the method
			// returns null instead of throwing.
			close(null, null, con);
			con = null;
		}
		return con;
	}

	/**
	 * Closes each argument that isn't null, ignoring errors
	 * @param rs result set, may be null
	 * @param stm statement, may be null
	 * @param con connection, may be null
	 */
	public static void close(ResultSet rs, Statement stm, Connection con)
	{
		// Closed in reverse order of opening; each failure is swallowed so the later ones are
		// still closed.
		if (rs != null) {
			try { rs.close(); } catch (SQLException e) { }
		}
		if (stm != null) {
			try { stm.close(); } catch (SQLException e) { }
		}
		if (con != null) {
			try { con.close(); } catch (SQLException e) { }
		}
	}
}
