/*
 * Exercises the card module (Gestione) through a Browser session after building classes, lookups,
 * domains, relations and users directly with SQL. search.jsp and search.do give the paged list and
 * its filter, card.jsp and card.do handle create, modify, stepping and delete, note.jsp and
 * note.do handle notes, and the Planner class lists expiry dates. Assertions check the returned
 * HTML, including paging text such as 1 / 12 and the escaping of &, as well as the rows left in
 * the database. The chosen class, the filter and the current card stay in the session, so the
 * calls inside a test only work in the order written. Each test makes its own I7-prefixed classes.
 */
package cmdbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The card list and its filter, the card page, the notes, the Planner. */
public class CardTest extends WebTestCase {

	/** A class under "Class" with the given columns; each column is "Name type comment-tail". */
	private static void makeClass(String name, String... columns) throws Exception {
		String cols = "";
		// Only the first two space-separated words of a spec become the column name and SQL type.
		// A spec of Title varchar(5) MANDATORY: Y gives "Title" varchar(5), so a type containing a
		// space cannot be written here.
		for (String c : columns) cols += (cols.isEmpty() ? "" : ", ") + "\"" + c.split(" ")[0] + "\" " + c.split(" ")[1];
		sql("CREATE TABLE \"" + name + "\" (" + cols + ") INHERITS (\"Class\");"
			+ "ALTER TABLE \"" + name + "\" ALTER COLUMN \"IdClass\" SET DEFAULT '\"" + name + "\"'::regclass::oid::integer;"
			+ "COMMENT ON TABLE \"" + name + "\" IS 'DESCR: " + name + " desc|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write'");
		// Indexes start at 3 and rise by one per column, so the columns follow Code and
		// Description in the order given.
		int index = 3;
		for (String c : columns) {
			// A split limit of 3 keeps the whole comment tail, spaces included, such as LOOKUP:
			// I7Color, in p[2]. The tail is appended only when present.
			String[] p = c.split(" ", 3);
			sql("COMMENT ON COLUMN \"" + name + "\".\"" + p[0] + "\" IS 'DESCR: " + p[0] + "|INDEX: " + index++
				+ "|MODE: write|STATUS: active|BASEDSP: true" + (p.length > 2 ? "|" + p[2] : "") + "'");
		}
	}

	private static void cards(String cls, int n) throws Exception {
		// generate_series makes n cards coded C1 to Cn and described Card 1 to Card n.
		sql("INSERT INTO \"" + cls + "\" (\"Code\", \"Description\") SELECT 'C' || i, 'Card ' || i FROM generate_series(1, " + n + ") i");
	}

	private static Browser admin() throws Exception {
		Browser b = new Browser();
		b.login("admin", "admin", "Gestione");
		return b;
	}

	private static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end is counted, and
		// Pattern.quote matches part literally. For example, count("a,b,", ",") splits into a, b
		// and an empty piece, giving 3 - 1 = 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void listIsPagedAndFilteredByValuesAndRelations() throws Exception {
		sql("INSERT INTO \"LookUpType\" (\"Type\") VALUES ('I7Color');"
			+ "INSERT INTO \"LookUp\" (\"Type\", \"Description\") VALUES ('I7Color', 'Red'), ('I7Color', 'Blue')");
		makeClass("I7Car", "Color integer LOOKUP: I7Color", "Seats integer");
		makeClass("I7Garage");
		cards("I7Car", 12);
		cards("I7Garage", 1);
		// Only C3 and C4 are Blue with 7 seats, and only C5 is related to the garage.
		sql("UPDATE \"I7Car\" SET \"Color\"=(SELECT \"Id\" FROM \"LookUp\" WHERE \"Description\"='Blue'), \"Seats\"=7 WHERE \"Code\" IN ('C3','C4');"
			+ "CREATE TABLE \"Map_I7Parks\" () INHERITS (\"Map\");"
			+ "COMMENT ON TABLE \"Map_I7Parks\" IS 'DESCR: parks|CLASS1: I7Car|CLASS2: I7Garage|DESCRDIR: parked in|DESCRINV: parks|CARDINALITY: N:N';"
			+ "INSERT INTO \"Map_I7Parks\" (\"IdClass1\", \"IdObj1\", \"IdClass2\", \"IdObj2\") SELECT c.\"IdClass\", c.\"Id\", g.\"IdClass\", g.\"Id\" FROM \"I7Car\" c, \"I7Garage\" g WHERE c.\"Code\"='C5'");
		Browser b = admin();

		String page = b.get("search.jsp?page=1&class=I7Car&mode=show");
		// Ten relation links show a page of ten cards. 1 / 12 is the position over the total, and
		// the next-page link starts at 11, so the page parameter counts cards rather than pages.
		assertEquals(page, 10, count(page, "relation.jsp?class=I7Car"));
		assertTrue(page, page.contains("1 / 12") && page.contains("search.jsp?class=I7Car&amp;mode=show&amp;page=11") && page.contains(">Blue<"));
		page = b.get("search.jsp?class=I7Car&mode=show&page=11");
		assertTrue(page, page.contains(">C11<") && page.contains(">C12<") && !page.contains(">C10<"));
		// On the page that starts at card 11, that card's row is drawn in red.
		assertTrue(page, page.contains("<tr style=\"color: red;\"><td style=\"color: red;\"><a href=\"card.jsp?class=I7Car&amp;page=11&amp;"));

		page = b.get("search.jsp?class=I7Car&mode=filter");
		assertTrue(page, page.contains(">Blue</option>") && page.contains("parked in I7Garage desc"));
		// the relation criteria are numbered over all the domains
		java.util.regex.Matcher dom = java.util.regex.Pattern.compile("parked in I7Garage desc</td><td><input type=\"checkbox\" name=\"(dom[0-9]+)\"").matcher(page);
		assertTrue(page, dom.find());
		String blue = value("SELECT \"Id\" FROM \"LookUp\" WHERE \"Description\"='Blue'");
		// Code c still matches C3 and C4, so the text match ignores case. Together with Color Blue
		// it leaves two cards.
		page = b.post("search.do", "method", "filter", "Color", blue, "Code", "c");
		assertTrue(page, page.contains(">C3<") && page.contains(">C4<") && page.contains("1 / 2"));
		assertEquals(page, 2, count(page, "relation.jsp?class=I7Car"));

		// Each filter post is preceded by a GET of the filter page, which sets up the session for
		// the post. Ticking only the domain box finds C5, and its tooltip counts the relations per
		// domain.
		b.get("search.jsp?class=I7Car&mode=filter");
		page = b.post("search.do", "method", "filter", dom.group(1), "on");
		assertTrue(page, page.contains(">C5<") && page.contains("1 / 1") && page.contains("tooltip(this,'Relations:<br>I7Parks: 1')"));

		// a value of the wrong kind finds nothing instead of failing
		b.get("search.jsp?class=I7Car&mode=filter");
		page = b.post("search.do", "method", "filter", "Seats", "seven");
		// A non-number for the integer Seats gives an empty list, 0 / 0, rather than an error
		// page.
		assertTrue(page, page.contains("0 / 0"));

		page = b.post("search.do", "method", "nofilter");
		assertTrue(page, page.contains("1 / 12"));

		// a card created outside the filter is the one shown after Confirm
		b.get("search.jsp?class=I7Car&mode=filter");
		// With the Blue filter active, the new Uncoloured card does not match it, yet after
		// Confirm it is shown as 13 / 13.
		b.post("search.do", "method", "filter", "Color", blue);
		b.get("card.jsp?class=I7Car&mode=create");
		page = b.post("card.do", "method", "create", "Code", "C13", "Description", "Uncoloured");
		assertTrue(page, page.contains("13 / 13") && page.contains("Uncoloured"));
	}

	@Test
	public void filterPageShowsAllAttributesOnRequest() throws Exception {
		makeClass("I7Lamp", "Watts integer");
		// BASEDSP false keeps Watts off the filter page until showAll is posted.
		sql("COMMENT ON COLUMN \"I7Lamp\".\"Watts\" IS 'DESCR: Watts|INDEX: 3|MODE: write|STATUS: active|BASEDSP: false'");
		Browser b = admin();
		assertFalse(b.get("search.jsp?class=I7Lamp&mode=filter").contains("name=\"Watts\""));
		String page = b.post("search.do", "method", "display", "showAll", "on");
		assertTrue(page, page.contains("name=\"Watts\"") && page.contains("showAll.value='';"));
	}

	@Test
	public void cardIsCreatedModifiedSteppedAndDeleted() throws Exception {
		makeClass("I7Room");
		cards("I7Room", 2);
		makeClass("I7Desk", "Legs integer", "Room integer REFERENCE: I7Room");
		cards("I7Desk", 2);
		Browser b = admin();
		String room = value("SELECT \"Id\" FROM \"I7Room\" WHERE \"Code\"='C2'");

		String page = b.get("card.jsp?class=I7Desk&mode=create");
		// The reference select lists I7Room cards with the Id as value and the description as
		// text.
		assertTrue(page, page.contains("name=\"Legs\"") && page.contains("<option value=\"" + room + "\">Card 2</option>"));
		page = b.post("card.do", "method", "create", "Code", "D9", "Description", "New desk", "Legs", "4", "Room", room);
		// The new card becomes 3 / 3, and its reference is shown by description, Card 2.
		assertTrue(page, page.contains("3 / 3") && page.contains(">New desk<") && page.contains(">Card 2<"));
		String id = value("SELECT \"Id\" FROM \"I7Desk\" WHERE \"Code\"='D9'");

		page = b.get("card.jsp?class=I7Desk&page=3&mode=show");
		assertTrue(page, page.contains("note.jsp?class=I7Desk&amp;page=3&amp;mode=show") && page.contains("relation.jsp?class=I7Desk&amp;classid="));
		// the referenced class's card links to a new detail of the referencing class
		page = b.get("card.jsp?class=I7Room&page=2&mode=show");
		assertTrue(page, page.contains("cardpopup.jsp?masterclass=I7Room&amp;masterobjid=" + room + "&amp;detailclass=I7Desk&amp;mode=create"));
		// and to its detail cards in the popup's show mode
		assertTrue(page, page.contains("&amp;detailobjid=" + id + "&amp;mode=show\" target=\"cardpopup\">D9 New desk</a>"));

		b.get("card.jsp?class=I7Desk&page=3&mode=modify");
		// An empty Room clears the reference. Legs is then checked in the table.
		page = b.post("card.do", "method", "modify", "Code", "D9", "Description", "Changed", "Legs", "3", "Room", "");
		assertTrue(page, page.contains(">Changed<"));
		assertEquals("3", value("SELECT \"Legs\" FROM \"I7Desk\" WHERE \"Id\"=" + id));

		// first, next, last and prev step through the same three cards held in the session.
		assertTrue(b.post("card.do", "method", "first").contains("1 / 3"));
		assertTrue(b.post("card.do", "method", "next").contains("2 / 3"));
		assertTrue(b.post("card.do", "method", "last").contains("3 / 3"));
		assertTrue(b.post("card.do", "method", "prev").contains("2 / 3"));

		b.get("card.jsp?class=I7Desk&page=3&mode=show");
		page = b.post("card.do", "method", "delete");
		assertTrue(page, page.contains("1 / 2"));
		// Delete only sets Status to N. The list drops to 1 / 2 while the row stays in the table.
		assertEquals("N", value("SELECT \"Status\" FROM \"I7Desk\" WHERE \"Id\"=" + id));
	}

	@Test
	public void cardPageValidatesLikeThePopup() throws Exception {
		makeClass("I7Book", "Pages integer", "Title varchar(5) MANDATORY: Y");
		Browser b = admin();
		b.get("card.jsp?class=I7Book&mode=create");
		String page = b.post("card.do", "method", "create", "Code", "B1", "Title", "", "Pages", "x12");
		// Both errors are reported together, and the entered x12 is echoed back in its field.
		assertTrue(page, page.contains("Title is required.") && page.contains("Pages must be a whole number.") && page.contains("value=\"x12\""));
		page = b.post("card.do", "method", "create", "Code", "B1", "Title", "Too long", "Pages", "12");
		// Too long has 8 characters against varchar(5), so the save is refused and no card is
		// stored.
		assertTrue(page, page.contains("The value is too long"));
		assertEquals("0", value("SELECT count(*) FROM \"I7Book\""));
	}

	@Test
	public void userWithoutWritePrivilegeCannotCreate() throws Exception {
		makeClass("I7Safe");
		cards("I7Safe", 1);
		// The reader's role holds only mode r on I7Safe. The password is stored as the hex SHA-256
		// of pw.
		sql("INSERT INTO \"Role\" (\"Code\") VALUES ('I7Readers');"
			+ "INSERT INTO \"User\" (\"Username\", \"Password\") VALUES ('i7reader', encode(sha256('pw'::bytea), 'hex'));"
			+ "INSERT INTO \"UserRole\" SELECT u.\"Id\", r.\"Id\" FROM \"User\" u, \"Role\" r WHERE u.\"Username\"='i7reader' AND r.\"Code\"='I7Readers';"
			+ "INSERT INTO \"Privilege\" (\"IdRole\", \"IdClass\", \"Mode\") SELECT \"Id\", '\"I7Safe\"'::regclass::oid::integer, 'r' FROM \"Role\" WHERE \"Code\"='I7Readers'");
		Browser b = new Browser();
		b.login("i7reader", "pw", "Gestione");
		String denied = "javascript:alert('You have no permission for this operation');";
		assertTrue(b.get("search.jsp?page=1&class=I7Safe&mode=show").contains(denied));
		// For this user the edit icon links to the permission alert instead of the modify page.
		assertTrue(b.get("card.jsp?class=I7Safe&page=1&mode=show").contains("<a href=\"" + denied + "\"><img class=\"icon\" src=\"images/ico_edit.gif\""));
		b.get("card.jsp?class=I7Safe&mode=create");
		String page = b.post("card.do", "method", "create", "Code", "X");
		assertTrue(page, page.contains("<li>You have no permission for this operation</li>"));
		// A direct create post is refused in the same words, and the table still has one card.
		assertEquals("1", value("SELECT count(*) FROM \"I7Safe\""));
	}

	@Test
	public void notesAreSavedAndSteppingPastTheLastCardStays() throws Exception {
		makeClass("I7Memo");
		cards("I7Memo", 1);
		Browser b = admin();
		String page = b.get("note.jsp?class=I7Memo&page=1&mode=modify");
		assertTrue(page, page.contains("<textarea name=\"notes\""));
		// The newline is stored unchanged and shown as <br> on the page.
		page = b.post("note.do", "method", "save", "notes", "line one\nline two");
		assertTrue(page, page.contains("line one<br>"));
		assertEquals("line one\nline two", value("SELECT \"Notes\" FROM \"I7Memo\""));
		page = b.get("note.jsp?class=I7Memo&page=2");
		// Asking for page 2 of a one-card class stays on 1 / 1.
		assertTrue(page, page.contains("1 / 1") && page.contains("C1"));
	}

	@Test
	public void plannerAndNotesShowTheClassAndCardTextAsTyped() throws Exception {
		makeClass("I7Loan", "Ends date DATEEXPIRE: true");
		sql("COMMENT ON TABLE \"I7Loan\" IS 'DESCR: Loans & rents|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write'");
		Browser b = admin();
		b.get("card.jsp?class=I7Loan&mode=create");
		// The & in both the class description and the code must come out as &amp; on the Planner,
		// note, card and list pages.
		b.post("card.do", "method", "create", "Code", "R&D", "Description", "Lab", "Ends", "2029-01-31", "warningEnds", "1");
		String page = b.get("search.jsp?class=Planner&mode=show&page=1");
		assertTrue(page, page.contains(">Loans &amp; rents</td>"));
		page = b.get("note.jsp?class=I7Loan&page=1");
		assertTrue(page, page.contains(">Loans &amp; rents - R&amp;D<BR>Lab</span>"));
		page = b.get("card.jsp?class=I7Loan&page=1&mode=show");
		assertTrue(page, page.contains(">Loans &amp; rents - R&amp;D<BR>Lab</span>"));
		page = b.get("search.jsp?class=I7Loan&mode=show&page=1");
		assertTrue(page, page.contains(">List: Loans &amp; rents</span>"));
	}

	@Test
	public void plannerListsExpiriesEarliestFirstWithTheirWarningDates() throws Exception {
		makeClass("I7Lease", "Ends date DATEEXPIRE: true");
		Browser b = admin();
		b.get("card.jsp?class=I7Lease&mode=create");
		// The two leases give worked warning dates. L1 ends 2031-03-10, and 10 days earlier is
		// 2031-02-28, since February 2031 has 28 days. L2 ends 2031-01-31, and 31 days earlier is
		// 2030-12-31.
		b.post("card.do", "method", "create", "Code", "L1", "Description", "Late", "Ends", "2031-03-10", "warningEnds", "10");
		b.get("card.jsp?class=I7Lease&mode=create");
		b.post("card.do", "method", "create", "Code", "L2", "Description", "Early", "Ends", "2031-01-31", "warningEnds", "31");
		String page = b.get("search.jsp?class=Planner&mode=show&page=1");
		int early = page.indexOf(">2031-01-31<");
		// The Planner lists the earliest end first, so L2's 2031-01-31 precedes both its own
		// warning date and L1's end date.
		assertTrue(page, early > 0 && page.indexOf(">2030-12-31<") > early && page.indexOf(">2031-03-10<") > early && page.contains(">2031-02-28<"));
		assertTrue(page, page.contains("I7Lease desc"));

		// the card page shows the warning days back, and a change moves the warning date
		b.get("card.jsp?class=I7Lease&page=1&mode=show");
		page = b.get("card.jsp?class=I7Lease&page=1&mode=modify");
		assertTrue(page, page.contains("name=\"warningEnds\" size=\"3\" maxlength=\"4\" value=\"10\""));
		// Moving the end to 2031-04-01 with 1 warning day gives 2031-03-31 on the active Planner
		// row.
		b.post("card.do", "method", "modify", "Code", "L1", "Description", "Late", "Ends", "2031-04-01", "warningEnds", "1");
		assertEquals("2031-03-31", value("SELECT \"Warning\" FROM \"Planner\" WHERE \"Code\"='L1' AND \"Status\"='A'"));
		String id = value("SELECT \"ActualId\" FROM \"Planner\" WHERE \"Code\"='L1'");
		// A Planner card is addressed by the class's table oid as classid and the card's ActualId
		// as objid.
		page = b.get("card.jsp?class=Planner&classid=" + value("SELECT '\"I7Lease\"'::regclass::oid::integer") + "&objid=" + id + "&mode=show");
		assertTrue(page, page.contains(">2031-04-01<") && page.contains("I7Lease desc - L1"));
	}
}
