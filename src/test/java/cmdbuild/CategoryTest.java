/*
 * Drives the schema pages for lookup types, macro categories and categories through a logged-in
 * admin Browser. Each test posts the same forms a user would, then checks both the returned HTML
 * and the database rows through value(). Each test opens its own session with admin(). The names
 * carry a digit suffix, and the duplicate checks rely on each name being unused before its test
 * runs. Category tests first create a macro category, read its Id back with macroId, and post that
 * Id as macroCategoryId or as the search value.
 */
package cmdbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Lookup types, macro categories, their categories. */
public class CategoryTest extends WebTestCase {

	/**
	 * Logs in to the "Amministrazione" area; every caller gets a new Browser and so a session of
	 * its own.
	 */
	private static Browser admin() throws Exception {
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		return b;
	}

	/**
	 * Returns the Id as the string value() gives back, ready to post as a form field; the
	 * description must match the stored one exactly.
	 */
	private static String macroId(String description) throws Exception {
		return value("SELECT \"Id\" FROM \"MacroCategory\" WHERE \"Description\"='" + description + "'");
	}

	@Test
	public void menuLeadsToThePages() throws Exception {
		Browser b = admin();
		String menu = b.get("menu.jsp?area=schema");
		// For each page the schema menu must carry a plain href to it, and the page it links must
		// render a form.
		for (String page : new String[] {"createtypelookup.jsp", "createmacrocategory.jsp", "category.jsp"}) {
			assertTrue(menu, menu.contains("href=\"" + page + "\""));
			assertTrue(page, b.get(page).contains("<form"));
		}
	}

	@Test
	public void createsLookupTypes() throws Exception {
		Browser b = admin();
		// Status is stored as posted, "A" or "N". After a create the browser ends on
		// createtypelookup.jsp, so a successful post leads back to the form.
		b.post("createtypelookup.do", "method", "create", "description", "Colours6", "status", "A");
		b.post("createtypelookup.do", "method", "create", "description", "Sizes6", "status", "N");
		assertTrue(b.url, b.url.endsWith("createtypelookup.jsp"));
		assertEquals("A", value("SELECT \"Status\" FROM \"LookUpType\" WHERE \"Type\"='Colours6'"));
		assertEquals("N", value("SELECT \"Status\" FROM \"LookUpType\" WHERE \"Type\"='Sizes6'"));
	}

	@Test
	public void lookupTypeNeedsANewDescription() throws Exception {
		Browser b = admin();
		// A description of a single space is refused like an empty one, so the check ignores
		// surrounding blanks.
		String page = b.post("createtypelookup.do", "method", "create", "description", " ", "status", "A");
		assertTrue(page, page.contains("The description is required."));
		b.post("createtypelookup.do", "method", "create", "description", "Twice6", "status", "A");
		page = b.post("createtypelookup.do", "method", "create", "description", "Twice6", "status", "A");
		assertTrue(page, page.contains("This name already exists."));
		// A count of 1 proves the refused second post added no row.
		assertEquals("1", value("SELECT count(*) FROM \"LookUpType\" WHERE \"Type\"='Twice6'"));
	}

	@Test
	public void macroCategoryNeedsANewDescription() throws Exception {
		Browser b = admin();
		String page = b.post("createmacrocategory.do", "method", "create", "description", "", "status", "A");
		assertTrue(page, page.contains("The description is required."));
		b.post("createmacrocategory.do", "method", "create", "description", "Twice7", "status", "A");
		page = b.post("createmacrocategory.do", "method", "create", "description", "Twice7", "status", "A");
		assertTrue(page, page.contains("This name already exists."));
		assertEquals("1", value("SELECT count(*) FROM \"MacroCategory\" WHERE \"Description\"='Twice7'"));
	}

	@Test
	public void createsMacroCategoriesAndTheirCategories() throws Exception {
		Browser b = admin();
		b.post("createmacrocategory.do", "method", "create", "description", "Hardware7", "status", "A");
		// Unlike a lookup type, a new macro category leads on to category.jsp, where its
		// categories are made.
		assertTrue(b.url, b.url.endsWith("category.jsp"));
		b.post("createmacrocategory.do", "method", "create", "description", "Software7", "status", "A");
		String hw = macroId("Hardware7"), sw = macroId("Software7");
		b.post("category.do", "method", "create", "macroCategoryId", hw, "name", "Servers7");
		String page = b.post("category.do", "method", "create", "macroCategoryId", hw, "name", "Printers7");
		// Printers7 gets sequence=2 in its modify link because numbers count within a macro
		// category: Servers7 is 1 and Printers7 is 2.
		assertTrue(page, page.contains("<td>Hardware7</td>") && page.contains("<td>Servers7</td>")
			&& page.contains("modifycategory.jsp?type=Hardware7&sequence=2&idcategory=" + hw));
		// Searching by macro category Id selects it in the drop-down and puts its Id in the hidden
		// field for the next create. Only its own categories are listed, so Hardware7's Servers7
		// must not appear.
		page = b.post("category.do", "method", "search", "search", sw);
		assertTrue(page, page.contains("<option value=\"" + sw + "\" selected=\"selected\">Software7</option>")
			&& page.contains("name=\"macroCategoryId\" value=\"" + sw + "\""));
		assertFalse(page, page.contains("Servers7"));
		// no macro category chosen: the page still opens
		assertTrue(b.post("category.do", "method", "search").contains("<h2>Categories</h2>"));
		page = b.post("category.do", "method", "create", "macroCategoryId", sw, "name", "Databases7");
		assertTrue(page, page.contains("<td>Software7</td>") && page.contains("<td>Databases7</td>"));
		// Numbering restarts per macro category: Databases7 is Software7's first category and gets
		// 1, although Hardware7 already has two.
		assertEquals("1", value("SELECT \"Number\" FROM \"Category\" WHERE \"Description\"='Databases7'"));
	}

	@Test
	public void modifiesACategory() throws Exception {
		Browser b = admin();
		b.post("createmacrocategory.do", "method", "create", "description", "Network7", "status", "A");
		String id = macroId("Network7");
		b.post("category.do", "method", "create", "macroCategoryId", id, "name", "Routers7");
		// The modify page is addressed by macro category name, sequence and macro category Id;
		// sequence 1 picks Routers7.
		String page = b.get("modifycategory.jsp?type=Network7&sequence=1&idcategory=" + id);
		assertTrue(page, page.contains("value=\"Routers7\"") && page.contains("<option value=\"A\" selected=\"selected\">"));
		// The post names no category, so it acts on the one that the preceding get of the modify
		// page opened.
		page = b.post("modifycategory.do", "method", "modify", "fdescription", "Switches7", "fstatus", "N", "fdefault", "on");
		// Status N is listed as "Not active", and a ticked default box as "Yes".
		assertTrue(page, page.contains("<td>Switches7</td>") && page.contains("Not active") && page.contains("<td>Yes</td>"));
		// Reopening the page shows the saved values: the default box ticked and N selected.
		page = b.get("modifycategory.jsp?type=Network7&sequence=1&idcategory=" + id);
		assertTrue(page, page.contains("checked>") && page.contains("<option value=\"N\" selected=\"selected\">"));
		// an unticked default box clears the flag
		b.post("modifycategory.do", "method", "modify", "fdescription", "Switches7", "fstatus", "A");
		// The three columns are joined into one string so a single query checks them all. A
		// PostgreSQL boolean turns into the text "false" here.
		assertEquals("Switches7 A false", value("SELECT \"Description\"||' '||\"Status\"||' '||\"IsDefault\" FROM \"Category\""
			+ " WHERE \"IdMacroCategory\"=" + id));
	}
}
