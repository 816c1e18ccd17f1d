/*
 * Exercises the popup that creates, shows and changes a detail card, and the pages that add, list
 * and change relations. schema builds a master and a detail class joined in two ways: by a
 * reference column and by a 1:N domain table Map_<m><d>. It also stores two cards in each class.
 * oid and id fetch the class oid and the card id that the page URLs take. relate opens the
 * relation page and the create page before posting, the order a user follows. The results are
 * checked both in the returned HTML and in the stored rows.
 */
package cmdbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The detail card popup, the relations of a card. */
public class RelationTest extends WebTestCase {

	/** Master class M, detail class D (reference to M, mandatory integer "Seats"), domain M 1:N D, two M cards and two D cards. */
	private static void schema(String m, String d) throws Exception {
		// The detail's Room column refers to the master and is optional. Seats is a mandatory
		// integer. The domain reads "contains" from the master's side and "stands in" from the
		// detail's side, and 1:N lets a detail card have at most one master. IdClass is written in
		// each INSERT because these tables get no default for it.
		sql("CREATE TABLE \"" + m + "\" () INHERITS (\"Class\");"
			+ "COMMENT ON TABLE \"" + m + "\" IS 'DESCR: " + m + " rooms|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';"
			+ "CREATE TABLE \"" + d + "\" () INHERITS (\"Class\");"
			+ "COMMENT ON TABLE \"" + d + "\" IS 'DESCR: " + d + " desks|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';"
			+ "ALTER TABLE \"" + d + "\" ADD COLUMN \"Room\" integer;"
			+ "COMMENT ON COLUMN \"" + d + "\".\"Room\" IS 'DESCR: Room|INDEX: 3|MODE: write|STATUS: active|BASEDSP: true|MANDATORY: N|REFERENCE: " + m + "';"
			+ "ALTER TABLE \"" + d + "\" ADD COLUMN \"Seats\" integer;"
			+ "COMMENT ON COLUMN \"" + d + "\".\"Seats\" IS 'DESCR: Seats|INDEX: 4|MODE: write|STATUS: active|BASEDSP: true|MANDATORY: Y';"
			+ "CREATE TABLE \"Map_" + m + d + "\" () INHERITS (\"Map\");"
			+ "COMMENT ON TABLE \"Map_" + m + d + "\" IS 'DESCR: " + m + " desks|CLASS1: " + m + "|CLASS2: " + d
			+ "|DESCRDIR: contains|DESCRINV: stands in|CARDINALITY: 1:N';"
			+ "INSERT INTO \"" + m + "\" (\"IdClass\", \"Code\", \"Description\") VALUES "
			+ "('\"" + m + "\"'::regclass::oid::integer, 'R1', 'Room one'), ('\"" + m + "\"'::regclass::oid::integer, 'R2', 'Room two');"
			+ "INSERT INTO \"" + d + "\" (\"IdClass\", \"Code\", \"Description\", \"Seats\") VALUES "
			+ "('\"" + d + "\"'::regclass::oid::integer, 'D1', 'Desk one', 1), ('\"" + d + "\"'::regclass::oid::integer, 'D2', 'Desk two', 2);");
	}

	private static String oid(String table) throws Exception {
		// The class oid as text, as the pages expect it in classid and class1id.
		return value("SELECT '\"" + table + "\"'::regclass::oid::integer");
	}

	private static String id(String table, String code) throws Exception {
		// A card's Id by its Code. The tests compare the result with null when the card must not
		// exist.
		return value("SELECT \"Id\" FROM \"" + table + "\" WHERE \"Code\"='" + code + "'");
	}

	private static Browser login() throws Exception {
		Browser b = new Browser();
		b.login("admin", "admin", "Gestione");
		return b;
	}

	/** Opens the relation page of a card, then posts a new relation from it. */
	private static String relate(Browser b, String classId, String objId, String target, String label, String classId2, String objId2) throws Exception {
		// The card is identified by classid and objid, and class is left empty.
		b.get("relation.jsp?class=&classid=" + classId + "&objid=" + objId + "&mode=show");
		b.get("createrelation.jsp?class1id=" + classId + "&obj1id=" + objId + "&search=" + target);
		// The domain value is "<domain name>-<label>", for example "RelRoomRelDesk-contains", and
		// it chooses both the domain and the direction. class2id and obj2id name the card at the
		// other end.
		return b.post("createrelation.do", "method", "create", "class1id", classId, "obj1id", objId, "search", target,
			"domain", label, "class2id", classId2, "obj2id", objId2, "oggetto", "x");
	}

	@Test
	public void detailCardIsCreatedShownAndModifiedInThePopup() throws Exception {
		schema("PopRoom", "PopDesk");
		String r1 = id("PopRoom", "R1");
		Browser b = login();
		// In create mode the Room select already has the master card selected.
		String page = b.get("cardpopup.jsp?masterclass=PopRoom&masterobjid=" + r1 + "&detailclass=PopDesk&mode=create");
		assertTrue(page, page.contains("name=\"cardPopupForm\"") && page.contains("<option value=\"" + r1 + "\" selected>Room one</option>"));
		// Fields are posted by column name. A successful save reloads the opener and closes the
		// popup.
		page = b.post("cardpopup.do", "method", "save", "Code", "D9", "Description", "New desk", "Room", r1, "Seats", "4");
		assertTrue(page, page.contains("window.opener.location.reload()") && page.contains("window.close()"));
		String d9 = id("PopDesk", "D9");
		// The new desk refers to room R1 through its Room column.
		assertEquals(r1, value("SELECT \"Room\" FROM \"PopDesk\" WHERE \"Id\"=" + d9));

		// the master card's link to the detail card opens the popup in show mode
		page = b.get("card.jsp?class=PopRoom&classid=" + oid("PopRoom") + "&objid=" + r1 + "&mode=show");
		// The link is captured as it appears in the HTML, with &amp;, and is unescaped before it
		// is requested.
		Matcher link = Pattern.compile("href=\"(cardpopup.jsp[^\"]*&amp;detailobjid=" + d9 + "&amp;mode=show)\"").matcher(page);
		assertTrue(page, link.find());
		page = b.get(link.group(1).replace("&amp;", "&"));
		// Show mode displays the values and offers the way to modify mode.
		assertTrue(page, page.contains("<td class=\"value\">New desk</td>") && page.contains("mode=modify"));
		page = b.get("cardpopup.jsp?masterclass=PopRoom&masterobjid=" + r1 + "&detailclass=PopDesk&detailobjid=" + d9 + "&mode=modify");
		// The modify form submits with method "modify" and holds the stored Seats value, 4.
		assertTrue(page, page.contains("method.value='modify'") && page.contains("value=\"4\""));
		// The desk is moved to R2, with a new description and Seats 6.
		page = b.post("cardpopup.do", "method", "modify", "Code", "D9", "Description", "Moved desk", "Room", id("PopRoom", "R2"), "Seats", "6");
		assertTrue(page, page.contains("window.close()"));
		assertEquals("Moved desk", value("SELECT \"Description\" FROM \"PopDesk\" WHERE \"Id\"=" + d9));
		assertEquals("6", value("SELECT \"Seats\" FROM \"PopDesk\" WHERE \"Id\"=" + d9));
	}

	@Test
	public void popupRejectsAnEmptyMandatoryFieldAndANonNumber() throws Exception {
		schema("ValRoom", "ValDesk");
		Browser b = login();
		b.get("cardpopup.jsp?masterclass=ValRoom&masterobjid=" + id("ValRoom", "R1") + "&detailclass=ValDesk&mode=create");
		// Seats of a single space counts as empty. The form is shown again with the description
		// already typed.
		String page = b.post("cardpopup.do", "method", "save", "Code", "D9", "Description", "Kept", "Seats", " ");
		assertTrue(page, page.contains("Seats is required.") && page.contains("value=\"Kept\""));
		page = b.post("cardpopup.do", "method", "save", "Code", "D9", "Description", "Kept", "Seats", "many");
		// A non-number in an integer field is refused with its own message.
		assertTrue(page, page.contains("Seats must be a whole number."));
		// Neither attempt stored the card.
		assertEquals(null, id("ValDesk", "D9"));
	}

	@Test
	public void popupOnASuperclassCreatesTheCardInTheChosenSubclass() throws Exception {
		sql("CREATE TABLE \"SupFurniture\" () INHERITS (\"Class\");"
			+ "COMMENT ON TABLE \"SupFurniture\" IS 'DESCR: Furniture|SUPERCLASS: true|MANAGER: class|STATUS: active|MODE: write';"
			+ "CREATE TABLE \"SupChair\" () INHERITS (\"SupFurniture\");"
			+ "COMMENT ON TABLE \"SupChair\" IS 'DESCR: Chairs|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';"
			+ "CREATE TABLE \"SupShelf\" (\"Levels\" integer) INHERITS (\"SupFurniture\");"
			+ "COMMENT ON TABLE \"SupShelf\" IS 'DESCR: Shelves|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';"
			+ "COMMENT ON COLUMN \"SupShelf\".\"Levels\" IS 'DESCR: Levels|INDEX: 3|MODE: write|STATUS: active|BASEDSP: true|MANDATORY: Y';");
		Browser b = login();
		// With superclass=true the popup offers the subclasses, and it shows no subclass attribute
		// such as Levels until one is chosen.
		String page = b.get("cardpopup.jsp?masterclass=Asset&masterobjid=0&detailclass=SupFurniture&superclass=true&mode=create");
		assertTrue(page, page.contains("<option value=\"SupShelf\">Shelves</option>") && !page.contains("Levels"));
		// The "search" method redisplays the form for the chosen subclass, with its mandatory
		// Levels marked " *".
		page = b.post("cardpopup.do", "method", "search", "search", "SupShelf");
		assertTrue(page, page.contains("<option value=\"SupShelf\" selected>") && page.contains("Levels *"));
		// Save posts the subclass again in search, and the card is stored in SupShelf.
		page = b.post("cardpopup.do", "method", "save", "search", "SupShelf", "Code", "S1", "Levels", "3");
		assertTrue(page, page.contains("window.close()"));
		assertEquals("3", value("SELECT \"Levels\" FROM \"SupShelf\" WHERE \"Code\"='S1'"));
	}

	@Test
	public void relationsAreAddedListedCountedAndChanged() throws Exception {
		schema("RelRoom", "RelDesk");
		String room = oid("RelRoom"), desk = oid("RelDesk");
		String r1 = id("RelRoom", "R1"), r2 = id("RelRoom", "R2"), d1 = id("RelDesk", "D1"), d2 = id("RelDesk", "D2");
		// D1 is made to refer to R2, so its reference column in the candidate list must show "Room
		// two".
		sql("UPDATE \"RelDesk\" SET \"Room\"=" + r2 + " WHERE \"Code\"='D1'");
		Browser b = login();
		b.get("relation.jsp?class=RelRoom&classid=" + room + "&objid=" + r1 + "&mode=show");
		String page = b.get("createrelation.jsp?class1id=" + room + "&obj1id=" + r1);
		// Each domain option has the value "<domain>-<label>". Every candidate desk can be picked
		// through objnewid.
		assertTrue(page, page.contains("<option value=\"RelRoomRelDesk-contains\">contains</option>")
			&& page.contains("name=\"objnewid\" value=\"" + d1 + "\""));
		// a reference column of the card list shows the referenced card, as in the card list
		assertTrue(page, page.contains("<td>Desk one</td><td>Room two</td>"));
		page = relate(b, room, r1, "RelDesk", "RelRoomRelDesk-contains", desk, d1);
		assertTrue(page, page.contains("window.close()"));

		page = b.get("relation.jsp?class=RelRoom&classid=" + room + "&objid=" + r1 + "&mode=show");
		// The relation page shows the label, the other class's description and the other card as
		// "code - description". Its script keeps a relation count per domain.
		assertTrue(page, page.contains("<td>contains</td><td>RelDesk desks</td>") && page.contains("D1 - Desk one")
			&& page.contains("RelRoomRelDesk: 1;") && page.contains("modifyrelation.jsp?domainRealName=RelRoomRelDesk"));

		// a relation made from the desk is stored with the room as end 1
		relate(b, desk, d2, "RelRoom", "RelRoomRelDesk-stands in", room, r1);
		// The stored row keeps the domain's own order, room as IdObj1 and desk as IdObj2, although
		// it was made from the desk.
		assertEquals("1", value("SELECT count(*) FROM \"Map_RelRoomRelDesk\" WHERE \"IdObj1\"=" + r1 + " AND \"IdObj2\"=" + d2));
		page = b.get("relation.jsp?class=RelDesk&classid=" + desk + "&objid=" + d2 + "&mode=show");
		assertTrue(page, page.contains("<td>stands in</td><td>RelRoom rooms</td>") && page.contains("R1 - Room one"));

		// the other end of the desk's relation becomes room 2
		page = b.get("modifyrelation.jsp?domainRealName=RelRoomRelDesk&class1id=" + room + "&obj1id=" + r1
			+ "&class2id=" + desk + "&obj2id=" + d2 + "&direct=false");
		// The candidate rooms include R2 as a choice for objnewid.
		assertTrue(page, page.contains("name=\"objnewid\" value=\"" + r2 + "\""));
		// classnewid and objnewid name the new room that takes the place of end 1.
		page = b.post("modifyrelation.do", "method", "modify", "domainRealName", "RelRoomRelDesk", "direct", "false",
			"class1id", room, "obj1id", r1, "class2id", desk, "obj2id", d2, "classnewid", room, "objnewid", r2);
		assertTrue(page, page.contains("window.close()"));
		// Only the active row is read, and it now has R2 as end 1.
		assertEquals(r2, value("SELECT \"IdObj1\" FROM \"Map_RelRoomRelDesk\" WHERE \"IdObj2\"=" + d2 + " AND \"Status\"='A'"));
	}

	@Test
	public void theOneSideOfAOneToManyDomainHoldsOneRelation() throws Exception {
		schema("CarRoom", "CarDesk");
		String room = oid("CarRoom"), desk = oid("CarDesk");
		String r1 = id("CarRoom", "R1"), r2 = id("CarRoom", "R2"), d1 = id("CarDesk", "D1"), d2 = id("CarDesk", "D2");
		Browser b = login();
		relate(b, room, r1, "CarDesk", "CarRoomCarDesk-contains", desk, d1);

		// a desk already in a room cannot be put in another one
		String page = relate(b, room, r2, "CarDesk", "CarRoomCarDesk-contains", desk, d1);
		assertTrue(page, page.contains("The chosen card already has a relation in this domain"));
		// a room may hold many desks, also when the relation is made from the desk
		page = relate(b, desk, d2, "CarRoom", "CarRoomCarDesk-stands in", room, r1);
		assertTrue(page, page.contains("window.close()"));
		assertEquals("2", value("SELECT count(*) FROM \"Map_CarRoomCarDesk\" WHERE \"IdObj1\"=" + r1));

		// the desk's label is flagged full, the label of a domain without its relations is not, nor the room's
		sql("CREATE TABLE \"Map_CarUses\" () INHERITS (\"Map\");"
			+ "COMMENT ON TABLE \"Map_CarUses\" IS 'DESCR: uses|CLASS1: CarDesk|CLASS2: CarRoom|DESCRDIR: works at|DESCRINV: is worked at by|CARDINALITY: N:N';");
		b.get("relation.jsp?class=CarDesk&classid=" + desk + "&objid=" + d1 + "&mode=show");
		page = b.get("createrelation.jsp?class1id=" + desk + "&obj1id=" + d1);
		// The order of the two options is not fixed, so the code finds the index of the
		// CarRoomCarDesk entry. For example, if CarUses comes first, the full entry is cardin[1]
		// and CarUses is cardin[0].
		int full = page.indexOf("value=\"CarUses-works at\"") < page.indexOf("value=\"CarRoomCarDesk-stands in\"") ? 1 : 0;
		// Only the entry in which D1 already has its one room is flagged true.
		assertTrue(page, page.contains("cardin[" + full + "] = true;") && page.contains("cardin[" + (1 - full) + "] = false;"));
		b.get("relation.jsp?class=CarRoom&classid=" + room + "&objid=" + r1 + "&mode=show");
		// From the room's side the same domain is never full, since a room may hold many desks.
		assertTrue(b.get("createrelation.jsp?class1id=" + room + "&obj1id=" + r1).contains("cardin[0] = false;"));
	}

	@Test
	public void relationPopupOpensBeforeTheRelationPage() throws Exception {
		schema("FirRoom", "FirDesk");
		String page = login().get("createrelation.jsp?class1id=" + oid("FirRoom") + "&obj1id=" + id("FirRoom", "R1"));
		// The create page lists the domains even though no relation page was opened first in this
		// session.
		assertTrue(page, page.contains("<option value=\"FirRoomFirDesk-contains\">contains</option>") && page.contains("cardin[0] = false;"));
	}
}
