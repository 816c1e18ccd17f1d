/*
 * Drives the CSV import wizard through a logged-in Browser and checks the preview page, the
 * correction popup and the stored cards. Each test builds its own classes under a distinct prefix
 * with makeClasses, then reaches the preview with toPage3. It then either reads the red marks on
 * wrong cells or commits with a last "next" and reads the stored rows back through cards. The
 * wizard's steps are posts to import.do in one session, so page 1, page 2 and page 3 must be
 * visited in that order. Popup fields are named y<row>x<column>, counted from 1, and posting them
 * sends the opener back to import.jsp.
 */
package cmdbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The CSV import wizard and its correction popup; ImportTable's checks, CSVReader's parsing. */
public class ImportTest extends WebTestCase {

	/**
	 * A class p+"Server" with Ram (integer), Brand (lookup p+"Brands": Acme, Globex), Room (reference
	 * to p+"Room": Main hall, Basement) and Tag (varchar(5), mandatory).
	 */
	private static void makeClasses(String p) throws Exception {
		// The prefix gives every table, lookup type and class description its own name, so tests
		// sharing one database do not collide.
		String room = p + "Room", server = p + "Server";
		// Room is created before Server because Server's Room column refers to it. Setting IdClass
		// to each table's own oid lets the plain INSERTs omit it. The column comments carry what
		// the import checks: the description Memory for Ram, the lookup type, the reference target
		// and the mandatory Tag. Tag is varchar(5), so a 7-letter value like "toolong" cannot fit.
		sql("CREATE TABLE \"" + room + "\" () INHERITS (\"Class\");"
			+ "ALTER TABLE \"" + room + "\" ALTER COLUMN \"IdClass\" SET DEFAULT '\"" + room + "\"'::regclass::oid::integer;"
			+ "COMMENT ON TABLE \"" + room + "\" IS 'DESCR: Rooms|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';"
			+ "INSERT INTO \"" + room + "\" (\"Code\", \"Description\") VALUES ('R1', 'Main hall'), ('R2', 'Basement');"
			+ "CREATE TABLE \"" + server + "\" (\"Ram\" integer, \"Brand\" integer, \"Room\" integer, \"Tag\" varchar(5)) INHERITS (\"Class\");"
			+ "ALTER TABLE \"" + server + "\" ALTER COLUMN \"IdClass\" SET DEFAULT '\"" + server + "\"'::regclass::oid::integer;"
			+ "COMMENT ON TABLE \"" + server + "\" IS 'DESCR: " + p + " servers|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';"
			+ "COMMENT ON COLUMN \"" + server + "\".\"Ram\" IS 'DESCR: Memory|INDEX: 3|MODE: write|STATUS: active|BASEDSP: true';"
			+ "COMMENT ON COLUMN \"" + server + "\".\"Brand\" IS 'DESCR: Brand|INDEX: 4|MODE: write|STATUS: active|BASEDSP: true|LOOKUP: " + p + "Brands';"
			+ "COMMENT ON COLUMN \"" + server + "\".\"Room\" IS 'DESCR: Room|INDEX: 5|MODE: write|STATUS: active|BASEDSP: true|REFERENCE: " + room + "|REFERENCETYPE: N:1';"
			+ "COMMENT ON COLUMN \"" + server + "\".\"Tag\" IS 'DESCR: Tag|INDEX: 6|MODE: write|STATUS: active|BASEDSP: true|MANDATORY: Y';"
			+ "INSERT INTO \"LookUpType\" (\"Type\") VALUES ('" + p + "Brands');"
			+ "INSERT INTO \"LookUp\" (\"Type\", \"Code\", \"Description\", \"Number\") VALUES ('" + p + "Brands', 'A', 'Acme', 1), ('" + p + "Brands', 'G', 'Globex', 2);");
	}

	/** Starts an import into the class, uploads the file and returns page 3. */
	private static String toPage3(Browser b, String className, String separator, String csv) throws Exception {
		// The class must be an option on page 1, otherwise it cannot be chosen as the import
		// target.
		String page = b.get("import.jsp?importpage=1");
		assertTrue(page, page.contains("<option value=\"" + className + "\">"));
		page = b.upload("import.do", "method", "next", "importselect", className);
		assertTrue(page, page.contains("Page 2") && page.contains("name=\"theFile\""));
		// The separator and the file go together in page 2's next, whose reply is the page 3
		// preview that the callers inspect.
		return b.upload("import.do", "method", "next", "separator", separator, "theFile", "file:" + csv);
	}

	/** The cards of the class, each "Code/Description/Ram/brand/room/Tag", separated by spaces, by code. */
	private static String cards(String p) throws Exception {
		// The joins turn the lookup and reference ids into their descriptions, and being inner
		// joins they drop a card that has no brand or room. coalesce turns an empty Ram into an
		// empty field, giving for example "F1/Fan//Acme/Main hall/f". Only active cards of this
		// exact class stored by admin are counted, ordered by Code and joined by spaces.
		return value("SELECT string_agg(s.\"Code\" || '/' || s.\"Description\" || '/' || coalesce(s.\"Ram\"::text, '') || '/' || l.\"Description\" || '/' || r.\"Description\" || '/' || s.\"Tag\", ' ' ORDER BY s.\"Code\")"
			+ " FROM \"" + p + "Server\" s JOIN \"LookUp\" l ON l.\"Id\" = s.\"Brand\" JOIN \"" + p + "Room\" r ON r.\"Id\" = s.\"Room\""
			+ " WHERE s.\"Status\" = 'A' AND s.\"IdClass\" = '\"" + p + "Server\"'::regclass::oid::integer AND s.\"User\" = 'admin'");
	}

	@Test
	public void importsFiveRowsWithLookupAndReference() throws Exception {
		makeClasses("ImpA");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		// The schema menu must link to page 1 of the wizard in the inner frame.
		assertTrue(b.get("menu.jsp?area=schema").contains("<a href=\"import.jsp?importpage=1\" target=\"inner\">"));
		// The header names Ram by its description Memory and the other columns by name. All five
		// rows use known brands and rooms.
		String page = toPage3(b, "ImpAServer", ",", "Code,Description,Memory,Brand,Room,Tag\n"
			+ "S1,Web one,16,Acme,Main hall,w1\nS2,Web two,32,Globex,Basement,w2\nS3,Db,64,Acme,Main hall,d1\n"
			+ "S4,Db two,64,Globex,Main hall,d2\nS5,Cache,8,Acme,Basement,c1\n");
		// No red cell and importok true together mean that every value passed the checks and the
		// next step is allowed.
		assertFalse(page, page.contains("color:red"));
		assertTrue(page, page.contains("<td>Main hall</td>") && page.contains("name=\"importok\" value=\"true\""));
		// A bare next from page 3 commits the rows held in the session.
		page = b.upload("import.do", "method", "next");
		assertTrue(page, page.contains("The operation has been completed."));
		assertEquals("S1/Web one/16/Acme/Main hall/w1 S2/Web two/32/Globex/Basement/w2 S3/Db/64/Acme/Main hall/d1"
			+ " S4/Db two/64/Globex/Main hall/d2 S5/Cache/8/Acme/Basement/c1", cards("ImpA"));
	}

	@Test
	public void wrongCellsAreCorrectedInThePopup() throws Exception {
		makeClasses("ImpB");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		// "12x" is not an integer and "Initech" is neither Acme nor Globex, so each row has one
		// wrong cell.
		String page = toPage3(b, "ImpBServer", ",", "Code,Description,Memory,Brand,Room,Tag\nT1,Mail,12x,Acme,Main hall,m\nT2,Proxy,4,Initech,Basement,p\n");
		assertTrue(page, page.contains("<td style=\"color:red\">12x</td>") && page.contains("<td style=\"color:red\">Initech</td>"));
		assertTrue(page, page.contains("importpopup.jsp?class=ImpBServer") && page.contains("name=\"importok\" value=\"false\""));

		String popup = b.get("importpopup.jsp?class=ImpBServer");
		// The wrong lookup cell of row 2, column 4, becomes a select that starts with an empty
		// option and has no selection.
		assertTrue(popup, popup.contains("<select name=\"y2x4\"><option></option><option>Acme</option><option>Globex</option></select>"));
		// A correct reference cell is offered too, with its current room selected.
		assertTrue(popup, popup.contains("<select name=\"y1x5\"><option>Basement</option><option selected>Main hall</option></select>"));
		// The wrong integer cell is offered empty rather than with "12x".
		assertTrue(popup, popup.contains("name=\"y1x3\" value=\"\"") && popup.contains("name=\"class\" value=\"ImpBServer\""));

		// The post carries every cell of both rows, with 12 and Globex replacing the wrong values.
		page = b.post("importpopup.do", "class", "ImpBServer", "y1x1", "T1", "y1x2", "Mail", "y1x3", "12", "y1x4", "Acme",
			"y1x5", "Main hall", "y1x6", "m", "y2x1", "T2", "y2x2", "Proxy", "y2x3", "4", "y2x4", "Globex", "y2x5", "Basement", "y2x6", "p");
		// The reply reloads the wizard in the opener and closes the popup, so the corrected table
		// is checked again on page 3.
		assertTrue(page, page.contains("window.opener.location.href = \"import.jsp\"") && page.contains("window.close()"));

		page = b.get("import.jsp");
		assertTrue(page, page.contains("Page 3") && !page.contains("color:red") && page.contains("<td>Globex</td>"));
		page = b.upload("import.do", "method", "next");
		assertTrue(page, page.contains("The operation has been completed."));
		assertEquals("T1/Mail/12/Acme/Main hall/m T2/Proxy/4/Globex/Basement/p", cards("ImpB"));
	}

	@Test
	public void headerWithNoAttributeIsRejectedAndBackKeepsTheClass() throws Exception {
		makeClasses("ImpC");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		// Neither header matches an attribute, and the last row has three fields for two columns.
		String page = toPage3(b, "ImpCServer", ",", "Colour,Weight <kg>\nred,3\nblue,4,R&D\n");
		// Unknown headers are shown in red and HTML-escaped.
		assertTrue(page, page.contains("<th style=\"color:red\">Colour</th><th style=\"color:red\">Weight &lt;kg&gt;</th>"));
		// A row with too many fields is shown in one cell spanning all columns, its fields joined
		// with spaces and escaped.
		assertTrue(page, page.contains("<td colspan=\"2\"> blue 4 R&amp;D</td>"));
		assertTrue(page, page.contains("<td style=\"color:red\">red</td>") && page.contains("name=\"importok\" value=\"false\""));
		// With a wrong header no next button is offered, so nothing can be committed.
		assertFalse(page, page.contains("onclick=\"method.value='next';submit();\""));

		// Two backs return to page 1 with the class still selected, and no card has been stored.
		assertTrue(b.upload("import.do", "method", "back").contains("Page 2"));
		page = b.upload("import.do", "method", "back");
		assertTrue(page, page.contains("Page 1") && page.contains("<option value=\"ImpCServer\" selected>"));
		assertEquals("0", value("SELECT count(*) FROM \"ImpCServer\""));
	}

	@Test
	public void aFailedImportGoesBackToPage3() throws Exception {
		makeClasses("ImpF");
		// numeric(5,2) holds at most 999.99, so 1234 passes page 3's checks but fails when the row
		// is inserted.
		sql("ALTER TABLE \"ImpFServer\" ADD COLUMN \"Price\" numeric(5,2)");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		toPage3(b, "ImpFServer", ",", "Code,Description,Price,Brand,Room,Tag\nF1,Fan,1234,Acme,Main hall,f\n");
		String page = b.upload("import.do", "method", "next");
		// The error page names the database message and links back to page 3.
		assertTrue(page, page.contains("numeric field overflow") && page.contains("href=\"import.jsp?importpage=3\""));
		page = b.get("import.jsp?importpage=3");
		// The rows stay in the session after the failure, unchanged.
		assertTrue(page, page.contains("<tr><td>F1</td><td>Fan</td><td>1234</td><td>Acme</td><td>Main hall</td><td>f</td></tr>"));
		// Posting only cell y1x3 changes just that value, from 1234 to 12.34.
		b.post("importpopup.do", "class", "ImpFServer", "y1x3", "12.34");
		assertTrue(b.upload("import.do", "method", "next").contains("The operation has been completed."));
		// Ram stays empty because the file filled Price, which cards does not show.
		assertEquals("F1/Fan//Acme/Main hall/f", cards("ImpF"));
	}

	@Test
	public void importTableMarksEachKindOfWrongCell() throws Exception {
		makeClasses("ImpD");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		// by attribute description or name, any case; a text too long, an unknown or empty reference,
		// an empty lookup and an empty mandatory value are wrong; an empty integer is not
		String page = toPage3(b, "ImpDServer", ",", "code,Description,RAM,Brand,Room,Tag\n"
			+ "U1,One,,Acme,Attic,toolong\nU2,Two,2,,,\nU3,Three,3,Globex,Basement,ok\n");
		// The lower-case "code" and upper-case "RAM" still match an attribute, so no header is
		// red.
		assertTrue(page, page.contains("<th>code</th><th>Description</th><th>RAM</th><th>Brand</th><th>Room</th><th>Tag</th>"));
		// An empty Ram is shown as &nbsp; and not marked. The unknown room "Attic" and the
		// seven-letter Tag are marked.
		assertTrue(page, page.contains("<tr><td>U1</td><td>One</td><td>&nbsp;</td><td>Acme</td><td style=\"color:red\">Attic</td><td style=\"color:red\">toolong</td></tr>"));
		// Row U2's empty cells are shown unmarked, yet importok below is false because of them.
		assertTrue(page, page.contains("<tr><td>U2</td><td>Two</td><td>2</td><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td></tr>"));
		assertTrue(page, page.contains("<tr><td>U3</td><td>Three</td><td>3</td><td>Globex</td><td>Basement</td><td>ok</td></tr>"));
		assertTrue(page, page.contains("name=\"importok\" value=\"false\""));
		// the empty cells of U2 are wrong too: the popup offers them with an empty first option
		String popup = b.get("importpopup.jsp?class=ImpDServer");
		assertTrue(popup, popup.contains("<select name=\"y2x4\"><option></option>") && popup.contains("<select name=\"y2x5\"><option></option>"));
	}

	@Test
	public void csvQuotedFieldsAndThePipeSeparator() throws Exception {
		makeClasses("ImpE");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		// A quoted field may hold the separator, and a doubled quote inside quotes gives one
		// quote. A quoted plain value loses its quotes, and the trailing blank line adds no row.
		// There is no Memory column, so Ram stays empty.
		String page = toPage3(b, "ImpEServer", ",", "Code,Description,Brand,Room,Tag\n"
			+ "Q1,\"Rack 1, left\",Acme,Main hall,a\n"
			+ "Q2,\"say \"\"hi\"\"\",Globex,\"Basement\",b\n\n");
		assertFalse(page, page.contains("color:red"));
		// The quotes in the value come back HTML-escaped as &quot;.
		assertTrue(page, page.contains("<td>Rack 1, left</td>") && page.contains("<td>say &quot;hi&quot;</td>"));
		b.upload("import.do", "method", "next");

		// In the second file, with the pipe separator and CRLF line ends, a comma is plain text. A
		// quoted pipe stays inside its field, and the last line has no line end.
		page = toPage3(b, "ImpEServer", "|", "Code|Description|Brand|Room|Tag\r\nQ3|Rack, right|Acme|Basement|c\r\nQ4|\"pipe | inside\"|Globex|Main hall|d");
		assertFalse(page, page.contains("color:red"));
		assertTrue(page, page.contains("<td>Rack, right</td>") && page.contains("<td>pipe | inside</td>"));
		b.upload("import.do", "method", "next");
		// Both imports' cards are read together, ordered by Code, with Ram empty.
		assertEquals("Q1/Rack 1, left//Acme/Main hall/a Q2/say \"hi\"//Globex/Basement/b Q3/Rack, right//Acme/Basement/c"
			+ " Q4/pipe | inside//Globex/Main hall/d", cards("ImpE"));
	}
}
