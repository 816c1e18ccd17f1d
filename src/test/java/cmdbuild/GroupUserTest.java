/*
 * Tests the group pages, which create groups and grant their privileges, and the user pages, which
 * list, edit and delete users. It then logs in as an ordinary user to check what the group chosen
 * at login allows. createClass makes classes in SQL and returns the table oid, which is how
 * addpolicy lists a class and how the Privilege table stores it. Groups are Role rows, looked up
 * by Code with groupId. descriptor reads the SecurityDescriptor that the embedded Jetty server
 * keeps in a browser's session under "user", so tests call isAllowed directly instead of going
 * through pages.
 */
package cmdbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.eclipse.jetty.server.session.SessionHandler;
import org.junit.Test;

import cmdbuild.utils.SecurityDescriptor;

/** Groups and their privileges on classes, users and their groups. */
public class GroupUserTest extends WebTestCase {

	/**
	 * Logs in to the "Amministrazione" area in a new Browser, so each caller has its own session.
	 */
	private static Browser admin() throws Exception {
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		return b;
	}

	/** A class made in SQL; returns its oid. */
	private static String createClass(String name, String parent) throws Exception {
		// Sets the IdClass default to the table's own oid, so cards inserted later carry their
		// class. The comment makes the class active with manager class, and its description is the
		// name followed by " cards".
		sql("CREATE TABLE \"" + name + "\" () INHERITS (\"" + parent + "\");"
			+ "ALTER TABLE \"" + name + "\" ALTER COLUMN \"IdClass\" SET DEFAULT '\"" + name + "\"'::regclass::oid::integer;"
			+ "COMMENT ON TABLE \"" + name + "\" IS 'DESCR: " + name + " cards|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';");
		// The oid is returned as text, ready to post as classId.
		return value("SELECT '\"" + name + "\"'::regclass::oid::integer");
	}

	private static String groupId(String name) throws Exception {
		return value("SELECT \"Id\" FROM \"Role\" WHERE \"Code\"='" + name + "'");
	}

	/** The SecurityDescriptor that login left in the browser's session on the server. */
	private static SecurityDescriptor descriptor(Browser b) throws Exception {
		SessionHandler sessions = server.getChildHandlerByClass(SessionHandler.class);
		// Assumes the cookie holds exactly "JSESSIONID=" followed by the session id, and cuts off
		// the prefix.
		String id = b.cookie.substring("JSESSIONID=".length());
		// getId turns the id from the cookie into the cluster id under which the handler keys its
		// sessions.
		return (SecurityDescriptor) sessions.getSession(sessions.getSessionIdManager().getId(id)).getAttribute("user");
	}

	@Test
	public void createAGroupAndGiveItPrivileges() throws Exception {
		String oid = createClass("GrpPrinter", "Asset");
		Browser b = admin();
		assertTrue(b.get("menu.jsp?area=schema").contains("<a href=\"group.jsp\" target=\"inner\">"));
		// The administrator flag is posted as "true" and shows in the group list next to the name.
		String page = b.post("creategroup.do", "method", "create", "groupName", "GrpStaff", "administrator", "true");
		assertTrue(b.url, b.url.endsWith("group.jsp"));
		assertTrue(page, page.contains("<td>GrpStaff</td><td>true</td>") && page.contains("addpolicy.jsp?group=GrpStaff"));

		page = b.get("addpolicy.jsp?group=GrpStaff");
		assertTrue(page, page.contains("<option value=\"" + oid + "\">GrpPrinter cards</option>"));
		// The group comes from the session that the page's ?group= set.
		page = b.post("addpolicy.do", "method", "add", "policyDomain", "class", "classId", oid, "policyType", "r");
		// window.close() in the reply means the popup's post succeeded.
		assertTrue(page, page.contains("window.close()"));
		// With policyDomain all, the posted classId is not used: the row is stored with IdClass 0.
		b.post("addpolicy.do", "method", "add", "group", "GrpStaff", "policyDomain", "all", "classId", oid, "policyType", "w");
		// A second privilege on the same class changes the row.
		b.post("addpolicy.do", "method", "add", "group", "GrpStaff", "policyDomain", "class", "classId", oid, "policyType", "a");
		// The expected "0:w,<oid>:a" holds one row for all classes and one for GrpPrinter, where a
		// replaced the earlier r instead of adding a row.
		assertEquals("0:w," + oid + ":a", value("SELECT string_agg(\"IdClass\"||':'||\"Mode\", ',' ORDER BY \"IdClass\") "
			+ "FROM \"Privilege\" WHERE \"IdRole\"=" + groupId("GrpStaff")));
		page = b.get("group.jsp");
		// The mode a is listed as "write and relations".
		assertTrue(page, page.contains("all classes: write") && page.contains("GrpPrinter: write and relations"));
	}

	@Test
	public void aPrivilegeForAnUnknownGroupIsNotGiven() throws Exception {
		String oid = createClass("GrpUnknown", "Asset");
		// The error page comes back and no Privilege row is written for the class.
		String page = admin().post("addpolicy.do", "method", "add", "group", "NoSuchGroup", "policyDomain", "class", "classId", oid, "policyType", "r");
		assertTrue(page, page.contains("<h2>Error</h2>"));
		assertEquals("0", value("SELECT count(*) FROM \"Privilege\" WHERE \"IdClass\"=" + oid));
	}

	@Test
	public void listModifyAndDeleteAUser() throws Exception {
		sql("INSERT INTO \"Role\" (\"Code\") VALUES ('BackupUsrTwo'), ('UsrTwo');");
		String one = groupId("BackupUsrTwo"), two = groupId("UsrTwo");
		Browser b = admin();
		String page = b.get("user.jsp");
		assertTrue(page, page.contains("window.open('modifyuser.jsp'") && page.contains("<span class=\"label\">Users</span>")
			&& page.contains("<td>admin</td><td>Administrator</td><td>true</td><td>Administrators</td>"));
		page = b.get("modifyuser.jsp");
		assertTrue(page, page.contains("<select name=\"groupId\" multiple") && page.contains("<option value=\"" + one + "\">BackupUsrTwo</option>"));
		// Id 0 creates a new user. groupId is repeated once per chosen group, as a multiple select
		// posts it.
		page = b.post("modifyuser.do", "method", "modify", "id", "0", "userName", "carla", "description", "Carla",
			"password", "pw", "confirmPassword", "pw", "groupId", one, "groupId", two, "status", "active");
		assertTrue(page, page.contains("window.close()"));
		// A new user is not an administrator, and the groups are listed joined by commas.
		assertTrue(b.get("user.jsp").contains("<tr><td>carla</td><td>Carla</td><td>false</td><td>BackupUsrTwo,UsrTwo</td>"));

		String id = value("SELECT \"Id\" FROM \"User\" WHERE \"Username\"='carla'");
		page = b.get("modifyuser.jsp?user=carla");
		assertTrue(page, page.contains("name=\"id\" value=\"" + id + "\"") && page.contains("value=\"Carla\"")
			&& page.contains("<option value=\"" + two + "\" selected>UsrTwo</option>"));
		// Saving with the existing id replaces the groups with just UsrTwo and suspends the user.
		b.post("modifyuser.do", "method", "modify", "id", id, "userName", "carla", "description", "Carla Rossi",
			"password", "pw2", "confirmPassword", "pw2", "groupId", two, "status", "suspended");
		page = b.get("user.jsp");
		// A suspended user's row is listed in italics.
		assertTrue(page, page.contains("<tr style=\"font-style: italic;\"><td>carla</td><td>Carla Rossi</td><td>false</td><td>UsrTwo</td>"));
		assertTrue(b.get("modifyuser.jsp?user=carla").contains("<option value=\"suspended\" selected>"));

		// del names the user to delete by user name in target and leads back to user.jsp.
		page = b.post("user.do", "method", "del", "target", "carla");
		assertTrue(b.url, b.url.endsWith("user.jsp"));
		assertFalse(page, page.contains("carla"));
		assertNull(value("SELECT \"Id\" FROM \"User\" WHERE \"Username\"='carla'"));
	}

	@Test
	public void theChosenGroupsPrivilegesHoldInManagement() throws Exception {
		String base = createClass("PrvBase", "Asset");
		createClass("PrvSub", "PrvBase");
		String other = createClass("PrvOther", "Asset");
		Browser b = admin();
		b.post("creategroup.do", "method", "create", "groupName", "PrvReaders");
		b.post("creategroup.do", "method", "create", "groupName", "PrvWriters");
		// Readers get r on PrvBase. Writers get a on PrvOther and w on all classes.
		b.post("addpolicy.do", "method", "add", "group", "PrvReaders", "policyDomain", "class", "classId", base, "policyType", "r");
		b.post("addpolicy.do", "method", "add", "group", "PrvWriters", "policyDomain", "class", "classId", other, "policyType", "a");
		b.post("addpolicy.do", "method", "add", "group", "PrvWriters", "policyDomain", "all", "classId", base, "policyType", "w");
		b.post("modifyuser.do", "method", "modify", "id", "0", "userName", "dario", "description", "Dario",
			"password", "pw", "confirmPassword", "pw", "groupId", groupId("PrvReaders"), "groupId", groupId("PrvWriters"), "status", "active");

		Browser u = new Browser();
		u.login("dario", "pw", "Gestione");
		// This follow-up post names the role, choosing which of dario's two groups the session
		// acts as.
		u.post("login.do", "user", "dario", "passwd", "pw", "where", "Gestione", "language", "en", "role", "PrvReaders");
		assertTrue(u.url, u.url.endsWith("management.jsp"));
		SecurityDescriptor sd = descriptor(u);
		assertEquals("PrvReaders", sd.getGroup());
		// Levels 1, 2 and 3 line up with the modes as these asserts show: r grants 1 only, w
		// grants up to 2, and a grants 3.
		assertTrue(sd.isAllowed("PrvBase", 1));
		assertFalse("read does not create", sd.isAllowed("PrvBase", 2));
		assertFalse("a class's privilege does not cover its subclasses", sd.isAllowed("PrvSub", 1));
		assertFalse(sd.isAllowed("PrvOther", 1));

		u = new Browser();
		u.login("dario", "pw", "Gestione");
		u.post("login.do", "user", "dario", "passwd", "pw", "where", "Gestione", "language", "en", "role", "PrvWriters");
		sd = descriptor(u);
		// The all-classes w row reaches PrvSub although no row names that class.
		assertTrue("write on all classes creates", sd.isAllowed("PrvSub", 2));
		assertFalse("write does not relate", sd.isAllowed("PrvBase", 3));
		assertTrue(sd.isAllowed("PrvOther", 3));

		// b is the admin browser, and its descriptor allows the highest level on a class it holds
		// no row for.
		assertTrue("an administrator may do everything", descriptor(b).isAllowed("PrvOther", 3));
	}

	@Test
	public void aSuspendedUserCannotLogIn() throws Exception {
		sql("INSERT INTO \"Role\" (\"Code\") VALUES ('SusGroup');");
		Browser b = admin();
		b.post("modifyuser.do", "method", "modify", "id", "0", "userName", "elena", "description", "Elena",
			"password", "pw", "confirmPassword", "pw", "groupId", groupId("SusGroup"), "status", "active");
		Browser u = new Browser();
		u.login("elena", "pw", "Gestione");
		assertTrue(u.url, u.url.endsWith("management.jsp"));

		String id = value("SELECT \"Id\" FROM \"User\" WHERE \"Username\"='elena'");
		b.post("modifyuser.do", "method", "modify", "id", id, "userName", "elena", "description", "Elena",
			"password", "pw", "confirmPassword", "pw", "groupId", groupId("SusGroup"), "status", "suspended");
		// The status "suspended" is stored as "S".
		assertEquals("S", value("SELECT \"Status\" FROM \"User\" WHERE \"Id\"=" + id));
		u = new Browser();
		// login returns the page it lands on, which for a suspended user is the refusal.
		String page = u.login("elena", "pw", "Gestione");
		assertTrue(page, page.contains("not allowed"));
	}

	@Test
	public void formsShowTheirErrors() throws Exception {
		Browser b = admin();
		String page = b.post("creategroup.do", "method", "create", "groupName", " ");
		// A blank group name is refused, and the form is redrawn.
		assertTrue(page, page.contains("The name is required.") && page.contains("name=\"groupName\""));
		b.post("creategroup.do", "method", "create", "groupName", "ErrGroup");
		page = b.post("creategroup.do", "method", "create", "groupName", "ErrGroup");
		// A duplicate group name reaches the database. The error page shows the unique
		// constraint's name and a Back link to group.jsp.
		assertTrue(page, page.contains("Role_Code_key") && page.contains("<a href=\"group.jsp\">Back</a>"));

		String g = groupId("ErrGroup");
		page = b.post("modifyuser.do", "method", "modify", "id", "0", "userName", "fabio", "description", "Fabio",
			"password", "one", "confirmPassword", "two", "groupId", g, "status", "active");
		// Passwords that differ are refused before saving, and the form keeps the posted user
		// name.
		assertTrue(page, page.contains("The two passwords do not match.") && page.contains("value=\"fabio\""));
		page = b.post("modifyuser.do", "method", "modify", "id", "0", "userName", "fabio", "description", "Fabio",
			"password", "one", "confirmPassword", "one", "status", "active");
		assertTrue(page, page.contains("Choose at least one group."));
		assertNull(value("SELECT \"Id\" FROM \"User\" WHERE \"Username\"='fabio'"));
		// A user name that exists already: the database refuses it and the error page says why.
		page = b.post("modifyuser.do", "method", "modify", "id", "0", "userName", "admin", "description", "Again",
			"password", "one", "confirmPassword", "one", "groupId", g, "status", "active");
		assertTrue(page, page.contains("User_Username_key") && page.contains("<a href=\"modifyuser.jsp\">Back</a>"));
	}
}
