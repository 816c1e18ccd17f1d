/*
 * Tests class.jsp and class.do, which show, create, modify and delete classes. A class is a
 * PostgreSQL table inheriting from its parent, and its table comment holds its settings as
 * pipe-separated "KEY: value" pairs. Fixtures build categories with category() and classes with
 * table() straight in SQL, then an admin Browser drives the pages. Posts to class.do follow a get
 * of class.jsp because they depend on what that get left on the server: delete, for instance,
 * posts no class name. Results are read back through comment(), to_regclass and navigationtree.
 */
package cmdbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Show, create, modify and delete a class on class.jsp. */
public class ClassTest extends WebTestCase {

	/**
	 * Logs in to the "Amministrazione" area in a new Browser, so each test has its own session.
	 */
	private static Browser admin() throws Exception {
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		return b;
	}

	/** A new active category; returns its id. */
	private static String category(String description) throws Exception {
		// Both inserts run in one sql call. The category takes max("Id") of MacroCategory, which
		// is the macro category just inserted as long as no other insert comes between, and gets
		// Number 1.
		sql("INSERT INTO \"MacroCategory\" (\"Description\") VALUES ('" + description + " macro');"
			+ "INSERT INTO \"Category\" (\"IdMacroCategory\", \"Number\", \"Description\") SELECT max(\"Id\"), 1, '" + description + "' FROM \"MacroCategory\";");
		// This Id is what a class comment stores under CATEGORY and what create posts as
		// idCategory.
		return value("SELECT \"Id\" FROM \"Category\" WHERE \"Description\"='" + description + "'");
	}

	private static void table(String name, String parent, String comment) throws Exception {
		// With an empty column list, INHERITS gives the table every column of its parent. The
		// comment string is what the pages read as the class settings.
		sql("CREATE TABLE \"" + name + "\" () INHERITS (\"" + parent + "\");"
			+ "COMMENT ON TABLE \"" + name + "\" IS '" + comment + "';");
	}

	/** Posts the create form, as its confirm button does. */
	private static String create(Browser b, String name, String description, String parent, String manager, String category, boolean superClass) throws Exception {
		// Opening the create form from Asset's page first leaves the state the post needs. The
		// refused create of "Asset" in createChecksNameAndDescription depends on it.
		b.get("class.jsp?class=Asset&mode=create");
		// superClass=on is sent only when the box is ticked. Otherwise the pair goes under the
		// name "unchecked", which keeps the argument list in name-value pairs while leaving
		// superClass absent, as an unticked box would.
		return b.post("class.do", "method", "create", "validate", "true", "mode", "create", "name", name, "description", description,
			superClass ? "superClass" : "unchecked", "on", "idCategory", category, "inherits", parent, "manager", manager, "status", "active");
	}

	private static String comment(String table) throws Exception {
		// obj_description with 'pg_class' reads a table comment. The name is double-quoted inside
		// the regclass literal so its mixed case is kept.
		return value("SELECT obj_description('\"" + table + "\"'::regclass, 'pg_class')");
	}

	@Test
	public void menuLinkShowsTheClass() throws Exception {
		String cat = category("CtShowCat");
		table("CtShown", "Asset", "DESCR: Shown things|SUPERCLASS: false|MANAGER: asset|CATEGORY: " + cat + "|STATUS: noactive|MODE: write");
		String page = admin().get("class.jsp?class=CtShown&mode=show&disabled=true&m=0A0A");
		// In show mode the fields are disabled, and the page still offers the attribute page, a
		// modify link and the delete script.
		assertTrue(page, page.contains("name=\"name\" value=\"CtShown\" disabled"));
		assertTrue(page, page.contains("<option>CtShowCat</option>") && page.contains("<option value=\"Asset\">Asset</option>"));
		// The status list renders noactive as "Not active".
		assertTrue(page, page.contains("<option value=\"asset\">asset</option>") && page.contains("<option value=\"noactive\">Not active</option><option value=\"active\">"));
		assertTrue(page, page.contains("attribute.jsp?class=CtShown") && page.contains("name=\"mode\" value=\"show\""));
		assertTrue(page, page.contains("class.jsp?class=CtShown&amp;mode=modify") && page.contains("classForm.method.value='delete'"));
	}

	@Test
	public void createsASuperclassAndASubclassUnderIt() throws Exception {
		String servers = category("CtServers"), network = category("CtNetwork");
		Browser b = admin();
		String page = create(b, "CtDevice", "Devices", "Class", "class", servers, true);
		// After a create the browser ends on the new class in show mode, and the page reloads the
		// menu frame so the class appears there.
		assertTrue(b.url, b.url.contains("class=CtDevice") && b.url.contains("mode=show"));
		assertTrue(page, page.contains("parent.menu.location.reload()") && page.contains("name=\"name\" value=\"CtDevice\" disabled"));
		// The comment is written in fixed key order: CATEGORY holds the category Id, and MODE is
		// write.
		assertEquals("DESCR: Devices|SUPERCLASS: true|MANAGER: class|CATEGORY: " + servers + "|STATUS: active|MODE: write", comment("CtDevice"));

		page = b.get("class.jsp?class=Asset&mode=create");
		// Once CtDevice exists as a superclass, the create form offers it as a parent, labelled by
		// its description.
		assertTrue(page, page.contains("<option value=\"CtDevice\">Devices</option>"));
		page = create(b, "CtSwitch", "Switches", "CtDevice", "planner", network, false);
		assertTrue(page, page.contains("<option value=\"CtDevice\">Devices</option></select>") && page.contains("<option>CtNetwork</option>"));
		// navigationtree links the new subclass to its parent by table name.
		assertEquals("CtDevice", value("SELECT parent FROM navigationtree WHERE child='CtSwitch'"));
		assertTrue(comment("CtSwitch").contains("MANAGER: planner|CATEGORY: " + network));

		String menu = b.get("menu.jsp?area=schema");
		// The schema menu now links the new class in show mode.
		assertTrue(menu, menu.contains("class.jsp?class=CtDevice&mode=show&disabled=true&m="));
	}

	@Test
	public void modifiesDescriptionAndStatus() throws Exception {
		String cat = category("CtModCat");
		table("CtPrinter", "Asset", "DESCR: Printers|SUPERCLASS: false|MANAGER: asset|STATUS: active|MODE: write");
		Browser b = admin();
		String page = b.get("class.jsp?class=CtPrinter&mode=modify");
		assertTrue(page, page.contains("name=\"description\" value=\"Printers\"") && page.contains("method.value='modify'"));
		// The post sends neither superClass nor inherits, yet the comment keeps SUPERCLASS false
		// and gains the CATEGORY key that the fixture lacked.
		page = b.post("class.do", "method", "modify", "validate", "true", "mode", "modify", "name", "CtPrinter",
			"description", "Laser printers", "idCategory", cat, "manager", "asset", "status", "noactive");
		assertTrue(page, page.contains("value=\"Laser printers\" disabled") && page.contains("parent.menu.location.reload()"));
		assertEquals("DESCR: Laser printers|SUPERCLASS: false|MANAGER: asset|CATEGORY: " + cat + "|STATUS: noactive|MODE: write", comment("CtPrinter"));
	}

	@Test
	public void deletesAnEmptyClass() throws Exception {
		table("CtEmpty", "Class", "DESCR: Empty|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write");
		Browser b = admin();
		b.get("class.jsp?class=CtEmpty&mode=show");
		// Delete posts no class name, so it acts on the class last shown in this session, CtEmpty;
		// afterwards the page falls back to showing Asset.
		String page = b.post("class.do", "method", "delete", "validate", "false", "mode", "show");
		// to_regclass returns null for a table that doesn't exist, so null proves the table was
		// dropped.
		assertNull(value("SELECT to_regclass('\"CtEmpty\"')"));
		assertTrue(page, page.contains("name=\"name\" value=\"Asset\" disabled") && page.contains("parent.menu.location.reload()"));
		assertFalse(b.get("menu.jsp?area=schema").contains("class=CtEmpty"));
	}

	@Test
	public void deleteIsRefusedForAClassWithSubclassesOrCards() throws Exception {
		table("CtRack", "Class", "DESCR: Racks|SUPERCLASS: true|MANAGER: class|STATUS: active|MODE: write");
		table("CtRackUnit", "CtRack", "DESCR: Rack units|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write");
		Browser b = admin();
		b.get("class.jsp?class=CtRack&mode=show");
		// CtRack has CtRackUnit under it, so delete is refused and the page stays on CtRack.
		String page = b.post("class.do", "method", "delete", "validate", "false", "mode", "show");
		assertTrue(page, page.contains("has subclasses: it cannot be deleted") && page.contains("value=\"CtRack\" disabled"));

		// A single row, one card, is enough to block deleting CtRackUnit.
		sql("INSERT INTO \"CtRackUnit\" (\"Code\") VALUES ('U1')");
		b.get("class.jsp?class=CtRackUnit&mode=show");
		page = b.post("class.do", "method", "delete", "validate", "false", "mode", "show");
		assertTrue(page, page.contains("has cards: it cannot be deleted"));
		// The regclass text may come back quoted because the name is mixed case, so the quotes are
		// stripped before comparing.
		assertEquals("CtRackUnit", value("SELECT to_regclass('\"CtRackUnit\"')::text").replace("\"", ""));
	}

	@Test
	public void createChecksNameAndDescription() throws Exception {
		String cat = category("CtValCat");
		Browser b = admin();
		// Each refusal is checked in turn: a space in the name, a non-alphanumeric character, a
		// blank description, and an existing class name.
		assertTrue(create(b, "Ct Space", "Spaced", "Class", "class", cat, false).contains("must not contain spaces"));
		assertTrue(create(b, "Ct-Dash", "Dashed", "Class", "class", cat, false).contains("only letters and digits"));
		assertTrue(create(b, "CtNoDescr", " ", "Class", "class", cat, false).contains("description is required"));
		assertTrue(create(b, "Planner", "Twice", "Class", "class", cat, false).contains("name already exists"));
		// create was opened from Asset's page: its own name is a duplicate too
		String page = create(b, "Asset", "Twice", "Class", "class", cat, false);
		assertTrue(page, page.contains("name already exists") && page.contains("name=\"mode\" value=\"create\""));
		// A refused create makes no table.
		assertNull(value("SELECT to_regclass('\"CtNoDescr\"')"));
	}

	@Test
	public void createFormTakesTheParentsManagerAndRedrawsForTheChosenManager() throws Exception {
		table("CtPlanned", "Class", "DESCR: Planned|SUPERCLASS: true|MANAGER: planner|STATUS: active|MODE: write");
		Browser b = admin();
		b.get("class.jsp?class=Asset&mode=create");
		// loaddefman with validate false only redraws the form. Choosing CtPlanned as parent
		// selects its manager, planner, over the posted "class", while the other fields keep their
		// posted values.
		String page = b.post("class.do", "method", "loaddefman", "validate", "false", "mode", "create", "name", "CtTask",
			"description", "Tasks", "superClass", "on", "inherits", "CtPlanned", "manager", "class");
		assertTrue(page, page.contains("<option value=\"planner\" selected>") && page.contains("<option value=\"CtPlanned\" selected>"));
		assertTrue(page, page.contains("name=\"name\" value=\"CtTask\"") && page.contains("name=\"superClass\" checked"));

		// loadman redraws the form for the posted manager instead of the parent's.
		page = b.post("class.do", "method", "loadman", "validate", "false", "mode", "create", "name", "CtTask",
			"description", "Tasks", "inherits", "Asset", "manager", "asset");
		// HTMLasset draws the form of the manager "asset"
		assertTrue(page, page.contains("<td>stato</td>") && page.contains("<option value=\"asset\" selected>asset</option>"));
	}

	@Test
	public void searchOpensTheChosenClass() throws Exception {
		table("CtFound", "Class", "DESCR: Found|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write");
		Browser b = admin();
		b.get("class.jsp?class=Asset&mode=modify");
		// search with a class name opens that class in show mode, whatever mode the form was in.
		String page = b.post("class.do", "method", "search", "validate", "false", "mode", "modify", "search", "CtFound");
		assertTrue(page, page.contains("value=\"CtFound\" disabled") && page.contains("name=\"mode\" value=\"show\""));
	}
}
