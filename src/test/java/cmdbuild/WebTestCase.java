/*
 * Builds one PostgreSQL database per JVM from the schema script and runs the web application on
 * embedded Jetty on a loopback port, then gives tests helpers to query the database and drive the
 * site. The static initializer runs start before any subclass code, setting dbName and base, which
 * sql, value and Browser depend on. A shutdown hook stops the server and drops the database.
 * Browser carries the session cookie across requests and redirects, and turns any 4xx or 5xx reply
 * into an assertion failure.
 */
package cmdbuild;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test harness: a fresh database made from the shipped schema, and the real web application
 * (src/main/webapp under /cmdb) on embedded Jetty, driven over HTTP. One database and
 * one server serve every test of a run; each test names its own classes.
 */
public abstract class WebTestCase {

	/**
	 * A database name is appended to this prefix for each connection.
	 */
	protected static final String SERVER = "jdbc:postgresql://127.0.0.1:5432/";
	protected static String dbName;
	protected static String base;
	protected static Server server;

	static {
		try {
			start();
		} catch (Exception e) {
			// Rethrowing makes class initialization fail, so the tests error out rather than run
			// against half-built state.
			throw new RuntimeException(e);
		}
	}

	private static void start() throws Exception {
		// The process id keeps concurrent runs on one server apart; pid 4242 gives cmdbtest_4242.
		dbName = "cmdbtest_" + ProcessHandle.current().pid();
		try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", "")) {
			// Clears a leftover database of the same name before creating it again.
			c.createStatement().execute("DROP DATABASE IF EXISTS " + dbName);
			c.createStatement().execute("CREATE DATABASE " + dbName);
		}
		// The whole script goes to the server as one statement text, after the database exists.
		sql(new String(Files.readAllBytes(new File("src/main/resources/schema.sql").toPath()), "UTF-8"));
		// Set before the server starts, so the property is in place when the application comes up.
		System.setProperty("cmdbuild.db.url", SERVER + dbName);

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the OS pick a free port; the real one is read back after start.
		connector.setPort(0);
		server.addConnector(connector);
		// Adds annotation scanning before jetty-web.xml processing, so annotated servlets and
		// filters are found.
		Configuration.ClassList.setServerDefault(server).addBefore(
			"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext context = new WebAppContext();
		context.setContextPath("/cmdb");
		context.setResourceBase("src/main/webapp");
		// Classes from the test classpath win over the webapp's own copies.
		context.setParentLoaderPriority(true);
		// Limits container jar scanning to Struts jars.
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-[^/]*\\.jar$");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/cmdb/";
		Runtime.getRuntime().addShutdownHook(new Thread(WebTestCase::stop));
	}

	private static void stop() {
		try {
			server.stop();
			try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", "")) {
				c.createStatement().execute("DROP DATABASE IF EXISTS " + dbName);
			}
		} catch (Exception e) {
			// Only printed: the JVM is already shutting down.
			e.printStackTrace();
		}
	}

	/** Runs SQL on the test database. */
	protected static void sql(String text) throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER + dbName, "postgres", "")) {
			c.createStatement().execute(text);
		}
	}

	/** The first column of the first row of a query on the test database, or null. */
	protected static String value(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER + dbName, "postgres", "");
			 Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			// SQL NULL in that column also yields null.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** A browser: keeps its session cookie and follows redirects. */
	protected static class Browser {
		/** The session cookie, "JSESSIONID=...". */
		String cookie;
		/**
		 * Holds the address of the last request, after redirects.
		 */
		public String url;

		public String get(String path) throws Exception {
			return send(base + path, null, null);
		}

		/** Posts name/value pairs, form-encoded. */
		public String post(String path, String... pairs) throws Exception {
			StringBuilder body = new StringBuilder();
			// A trailing name without a value is dropped; ("a","1","b") sends a=1.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			return send(base + path, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
		}

		/** Posts a multipart form; a value starting with "file:" is sent as a file with that content. */
		public String upload(String path, String... pairs) throws Exception {
			String boundary = "----cmdbtest" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pairs[i] + "\"";
				String value = pairs[i + 1];
				if (value.startsWith("file:")) {
					head += "; filename=\"upload.csv\"\r\nContent-Type: text/csv";
					// Strips the five-character "file:" prefix, leaving the file content.
					value = value.substring(5);
				}
				body.write((head + "\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			return send(base + path, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		}

		private String send(String address, String type, byte[] body) throws Exception {
			// Caps a request at five hops, so a redirect loop ends in the assertion below.
			for (int hops = 0; hops < 5; hops++) {
				url = address;
				HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
				// Redirects are followed by hand so each hop's Set-Cookie is captured.
				con.setInstanceFollowRedirects(false);
				if (cookie != null) con.setRequestProperty("Cookie", cookie);
				if (body != null) {
					con.setDoOutput(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", type);
					try (OutputStream out = con.getOutputStream()) { out.write(body); }
				}
				List<String> cookies = con.getHeaderFields().getOrDefault("Set-Cookie", new ArrayList<String>());
				// Keeps only the name=value part, dropping attributes such as Path.
				for (String c : cookies) if (c.startsWith("JSESSIONID")) cookie = c.split(";")[0];
				int code = con.getResponseCode();
				if (code / 100 == 3) {
					// Location is resolved against the current address, and clearing the body
					// makes the next hop a GET.
					address = new URL(new URL(address), con.getHeaderField("Location")).toString();
					body = null;
					continue;
				}
				// Either stream may be null, read as an empty body.
				InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
				String text = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
				if (code >= 400) throw new AssertionError("HTTP " + code + " for " + address + "\n" + text);
				return text;
			}
			throw new AssertionError("too many redirects: " + address);
		}

		/** Logs in; where is "Gestione" (management) or "Amministrazione". */
		public String login(String user, String password, String where) throws Exception {
			get("login.jsp");
			// The earlier get obtains a session cookie before credentials are posted.
			return post("login.do", "user", user, "passwd", password, "where", where, "language", "en");
		}
	}
}
