/*
 * Checks the login page and what follows it. The area chosen at login decides the landing page and
 * the menu offered. A user who belongs to two roles must choose one with a second post. An empty
 * user or a wrong password is refused. After an error page the session still works. Each scenario
 * starts a new Browser so that one session's state does not affect the next.
 */
package cmdbuild;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Log in, choose a group, the class menu, the error page. */
public class LoginTest extends WebTestCase {

	@Test
	public void administratorEntersEachArea() throws Exception {
		Browser b = new Browser();
		String page = b.login("admin", "admin", "Amministrazione");
		// Administration lands on administration.jsp, and its menu lists classes such as Asset.
		assertTrue(b.url, b.url.endsWith("administration.jsp"));
		assertTrue(page, page.contains("menu.jsp?area=schema"));
		assertTrue(b.get("menu.jsp?area=schema").contains("class.jsp?class=Asset"));

		// A new Browser is used because the first one's session is already in the administration
		// area.
		b = new Browser();
		b.login("admin", "admin", "Gestione");
		assertTrue(b.url, b.url.endsWith("management.jsp"));
		String menu = b.get("menu.jsp?area=management");
		// The management menu offers a search per class, and it offers the way to administration
		// to the admin user.
		assertTrue(menu, menu.contains("search.jsp?page=1&class=Asset") && menu.contains("administration.jsp"));
	}

	@Test
	public void userInTwoGroupsChoosesOne() throws Exception {
		// The password is stored as the hex SHA-256 of "secret", the form that the later login
		// with "secret" is accepted against.
		sql("INSERT INTO \"Role\" (\"Code\") VALUES ('Clerks'), ('Buyers');"
			+ "INSERT INTO \"User\" (\"Username\", \"Password\") VALUES ('anna', encode(sha256('secret'::bytea), 'hex'));"
			+ "INSERT INTO \"UserRole\" SELECT u.\"Id\", r.\"Id\" FROM \"User\" u, \"Role\" r WHERE u.\"Username\"='anna' AND r.\"Code\" IN ('Clerks','Buyers');");
		Browser b = new Browser();
		b.get("login.jsp");
		// The cookie is kept from before the login so the test can check that logging in replaces
		// it.
		String before = b.cookie;
		String page = b.login("anna", "secret", "Gestione");
		assertFalse("a login takes a new session", b.cookie.equals(before));
		// With two roles the login does not enter yet: it answers with a choice of role.
		assertTrue(page, page.contains("<option value=\"Clerks\">") && page.contains("<option value=\"Buyers\">"));
		// The same credentials are posted again with the chosen role.
		b.post("login.do", "user", "anna", "passwd", "secret", "where", "Gestione", "language", "en", "role", "Buyers");
		assertTrue(b.url, b.url.endsWith("management.jsp"));
		assertFalse("only an administrator is offered Administration", b.get("menu.jsp?area=management").contains("administration.jsp"));
	}

	@Test
	public void emptyUserAndWrongPasswordAreRefused() throws Exception {
		Browser b = new Browser();
		String page = b.login("", "admin", "Gestione");
		assertTrue(page, page.contains("user name is required"));
		page = b.login("admin", "wrong", "Gestione");
		assertTrue(page, page.contains("not allowed"));
		assertFalse(b.url.endsWith("management.jsp"));
	}

	@Test
	public void menuExpandsASubclass() throws Exception {
		// Computer inherits Asset, so it is listed as Asset's subclass.
		sql("CREATE TABLE \"Computer\" () INHERITS (\"Asset\");"
			+ "COMMENT ON TABLE \"Computer\" IS 'DESCR: Computers|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		String menu = b.get("menu.jsp?area=schema");
		// Subclasses stay hidden until their parent entry is expanded through the m parameter.
		assertFalse(menu, menu.contains("Computers"));
		menu = b.get("menu.jsp?area=schema&m=0A");
		// The expanded parent shows the open icon, and its child links carry a longer m value.
		assertTrue(menu, menu.contains("punto_aperto.gif") && menu.contains("class.jsp?class=Computer&mode=show&disabled=true&m=0A0A"));
	}

	@Test
	public void errorPageShowsTheMessageAndTheWayBack() throws Exception {
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		// Asset has no cards, so the attribute is dropped, and the database refuses an unknown column.
		String page = b.post("attribute.do", "method", "del", "class", "Asset", "target", "NoSuchColumn");
		assertTrue(page, page.contains("Back") && page.contains("attribute.jsp"));
		// the error is shown once: the import wizard then goes on
		b.get("import.jsp?importpage=1");
		page = b.upload("import.do", "method", "next", "importselect", "Asset");
		assertTrue(page, page.contains("Page 2"));
	}
}
