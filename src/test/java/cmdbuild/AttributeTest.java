/*
 * Drives the attribute administration pages through a logged-in Browser and checks both the HTML
 * that comes back and the database catalogue the request changed. Each test first builds its own
 * class with subclass, so every list starts with Code, Description and the inherited Serial before
 * anything the test adds. save posts the attribute form's full field set, with the caller's fields
 * laid over the defaults. create is save with method create and an empty old name. names and row
 * read results from the returned page, while column and comment read them from pg_attribute. Every
 * test uses a different class name, so no two tests touch the same tables.
 */
package cmdbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** List, order, delete or deactivate, filter, create and modify attributes. */
public class AttributeTest extends WebTestCase {

	/** A class under its own superclass "<name>Top", which has the attribute "Serial". */
	private static void subclass(String name) throws Exception {
		// The superclass name is the class name plus Top, so subclass("AtMove") builds AtMoveTop
		// and AtMove; movesAnAttributeUpAndDown later adds an attribute to AtMoveTop by that name.
		String top = name + "Top";
		// Class and column metadata live in the pipe-separated KEY: value table and column
		// comments. Serial takes INDEX 3, after Code and Description. The IdClass default makes a
		// row inserted straight into the subclass with SQL, as
		// deactivatesAnAttributeOfAClassWithCards does, carry this table's own oid.
		sql("CREATE TABLE \"" + top + "\" (\"Serial\" varchar(30)) INHERITS (\"Class\");"
			+ "COMMENT ON TABLE \"" + top + "\" IS 'DESCR: " + top + "|SUPERCLASS: true|MANAGER: class|STATUS: active|MODE: write';"
			+ "COMMENT ON COLUMN \"" + top + "\".\"Serial\" IS 'DESCR: Serial number|INDEX: 3|MODE: write|STATUS: active|BASEDSP: true';"
			+ "CREATE TABLE \"" + name + "\" () INHERITS (\"" + top + "\");"
			+ "ALTER TABLE \"" + name + "\" ALTER COLUMN \"IdClass\" SET DEFAULT '\"" + name + "\"'::regclass::oid::integer;"
			+ "COMMENT ON TABLE \"" + name + "\" IS 'DESCR: " + name + "|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';");
	}

	/**
	 * Each call opens a new session logged in as admin in the Amministrazione module, so a test's
	 * Browser carries only that test's session state.
	 */
	private static Browser admin() throws Exception {
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		return b;
	}

	/** Posts the attribute page as createattribute.jsp does; fields override the defaults. */
	private static String save(Browser b, String method, String cls, String oldName, String... fields) throws Exception {
		// A LinkedHashMap keeps the defaults in insertion order, and putting a key again replaces
		// its value without moving it. The posted fields therefore keep the form's order whatever
		// the caller overrides.
		Map<String, String> values = new LinkedHashMap<String, String>();
		// The defaults are flat name/value pairs. AType 2 gives an integer column, and the tests
		// also use 10 for varchar, 3 and 4 for decimal kinds, 5 for date, 7 for lookup and 8 for
		// reference. extraInput carries the length or the precision.
		String[] defaults = {"method", method, "class", cls, "name", oldName, "AIndex", "0", "ADBindex", "0",
			"AName", "", "ADescription", "", "AType", "2", "extraInput", "", "ALookup", "", "AReferenceDomain", "",
			"AMandatory", "N", "AMode", "write", "ADefault", "", "baseDSP", "true", "ADateExpire", "false", "AStatus", "active"};
		for (int i = 0; i < defaults.length; i += 2) values.put(defaults[i], defaults[i + 1]);
		// fields must come in pairs; an odd count throws ArrayIndexOutOfBoundsException at
		// fields[i + 1]. For example, create(b, "X", "AName", "Ram", "ADefault", "8") replaces
		// only AName and ADefault and keeps every other default.
		for (int i = 0; i < fields.length; i += 2) values.put(fields[i], fields[i + 1]);
		List<String> pairs = new ArrayList<String>();
		// The map is flattened back into alternating name, value strings, the form that b.post
		// takes.
		for (Map.Entry<String, String> e : values.entrySet()) { pairs.add(e.getKey()); pairs.add(e.getValue()); }
		return b.post("modifyattribute.do", pairs.toArray(new String[0]));
	}

	private static String create(Browser b, String cls, String... fields) throws Exception {
		return save(b, "create", cls, "", fields);
	}

	/** The attribute names of the list page, in order. */
	private static List<String> names(String page) {
		List<String> names = new ArrayList<String>();
		// The list page emits an up-arrow link act('up', 'Name') for each attribute. Collecting
		// the captured names in match order gives the attributes in display order.
		Matcher m = Pattern.compile("act\\('up', '([^']*)'\\)").matcher(page);
		while (m.find()) names.add(m.group(1));
		return names;
	}

	/** The cells of one attribute's row. */
	private static String row(String page, String name) {
		// Finds the first cell whose whole text is the name and cuts everything up to the end of
		// that row. The assertTrue message prints the whole page when the attribute is absent.
		int start = page.indexOf("<td>" + name + "</td>");
		assertTrue(page, start >= 0);
		return page.substring(start, page.indexOf("</tr>", start));
	}

	/**
	 * format_type gives names such as character varying(40) or numeric(8,2). Dropped columns are
	 * excluded, so the deletion and refusal tests expect null for a column that is gone or was
	 * never made.
	 */
	private static String column(String cls, String name) throws Exception {
		return value("SELECT format_type(atttypid, atttypmod) FROM pg_attribute WHERE attrelid='\"" + cls
			+ "\"'::regclass AND attname='" + name + "' AND NOT attisdropped");
	}

	/**
	 * col_description returns the column's metadata comment, which the tests compare whole or by
	 * its tail.
	 */
	private static String comment(String cls, String name) throws Exception {
		return value("SELECT col_description('\"" + cls + "\"'::regclass, attnum) FROM pg_attribute WHERE attrelid='\""
			+ cls + "\"'::regclass AND attname='" + name + "'");
	}

	@Test
	public void listShowsOwnAndInheritedAttributesWithTheirLinks() throws Exception {
		subclass("AtList");
		// Room is added on the subclass itself and Serial lives on AtListTop, so their rows must
		// show own and inherited from AtListTop respectively.
		sql("ALTER TABLE \"AtList\" ADD COLUMN \"Room\" varchar(20);"
			+ "COMMENT ON COLUMN \"AtList\".\"Room\" IS 'DESCR: Room|INDEX: 9|MODE: write|STATUS: active|BASEDSP: true';");
		String page = admin().get("attribute.jsp?class=AtList");
		assertEquals(List.of("Code", "Description", "Serial", "Room"), names(page));
		assertTrue(row(page, "Serial"), row(page, "Serial").contains("inherited from AtListTop"));
		assertTrue(row(page, "Room"), row(page, "Room").contains("String (20)") && row(page, "Room").contains("own"));
		// The method and target fields and the superClassFilter checkbox are what attribute.do
		// reads in the up, down, del and filter tests below.
		assertTrue(page, page.contains("name=\"method\"") && page.contains("name=\"target\"") && page.contains("superClassFilter"));
		// The new-attribute link ends in an empty name, while each existing attribute links with
		// its own name.
		assertTrue(page, page.contains("createattribute.jsp?class=AtList&name=\"")
			&& page.contains("createattribute.jsp?class=AtList&name=Room"));
	}

	@Test
	public void createsAStringWithALengthAndAnIntegerWithADefault() throws Exception {
		subclass("AtNew");
		Browser b = admin();
		// AType 10 with extraInput 40 must produce character varying(40).
		create(b, "AtNew", "AName", "Model", "ADescription", "Model name", "AType", "10", "extraInput", "40");
		String page = create(b, "AtNew", "AName", "Ram", "ADescription", "RAM", "AType", "2", "ADefault", "8");
		assertEquals(List.of("Code", "Description", "Serial", "Model", "Ram"), names(page));
		assertEquals("character varying(40)", column("AtNew", "Model"));
		assertEquals("integer", column("AtNew", "Ram"));
		assertTrue(row(page, "Ram"), row(page, "Ram").contains("<td>8</td>"));
		// INDEX 4 follows Serial's 3, which makes Model the first own attribute. MANDATORY: N
		// comes from the AMandatory default and is written last in the comment.
		assertEquals("DESCR: Model name|INDEX: 4|MODE: write|STATUS: active|BASEDSP: true|MANDATORY: N", comment("AtNew", "Model"));
		// the page for the new attribute shows it with its length
		page = b.get("createattribute.jsp?class=AtNew&name=Model");
		assertTrue(page, page.contains("value=\"Model name\"") && page.contains("name=\"extraInput\" size=\"8\" value=\"40\""));
	}

	@Test
	public void createsALookupWhoseDefaultIsTheTypesDefaultValue() throws Exception {
		subclass("AtLook");
		// Green is the type's IsDefault entry, so the new lookup column's default must be Green's
		// Id.
		sql("INSERT INTO \"LookUpType\" (\"Type\") VALUES ('AtColors');"
			+ "INSERT INTO \"LookUp\" (\"Type\", \"Description\", \"Number\", \"IsDefault\") VALUES"
			+ " ('AtColors', 'Red', 1, false), ('AtColors', 'Green', 2, true);");
		Browser b = admin();
		assertTrue(b.get("createattribute.jsp?class=AtLook&name=").contains("<option value=\"AtColors\">AtColors</option>"));
		String page = create(b, "AtLook", "AName", "Color", "ADescription", "Colour", "AType", "7", "ALookup", "AtColors");
		String green = value("SELECT \"Id\" FROM \"LookUp\" WHERE \"Type\"='AtColors' AND \"Description\"='Green'");
		// pg_get_expr renders the stored column default as text, which is compared with the Id
		// string read from LookUp.
		assertEquals(green, value("SELECT pg_get_expr(adbin, adrelid) FROM pg_attrdef WHERE adrelid='\"AtLook\"'::regclass"
			+ " AND adnum=(SELECT attnum FROM pg_attribute WHERE attrelid='\"AtLook\"'::regclass AND attname='Color')"));
		assertTrue(comment("AtLook", "Color"), comment("AtLook", "Color").endsWith("|LOOKUP: AtColors"));
		// The list row shows the default as the lookup's description, Green, not its Id.
		assertTrue(row(page, "Color"), row(page, "Color").contains("Lookup AtColors") && row(page, "Color").contains("<td>Green</td>"));
	}

	@Test
	public void createsAReferenceToTheClassAtTheOneEndOfItsDomain() throws Exception {
		subclass("AtRef");
		// The domain has CLASS1 AtVendor, CLASS2 AtRef and cardinality 1:N. A reference on AtRef
		// must therefore point at AtVendor, the class at the one end.
		sql("CREATE TABLE \"AtVendor\" () INHERITS (\"Class\");"
			+ "COMMENT ON TABLE \"AtVendor\" IS 'DESCR: Vendors|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';"
			+ "CREATE TABLE \"Map_AtSupplies\" () INHERITS (\"Map\");"
			+ "COMMENT ON TABLE \"Map_AtSupplies\" IS 'DESCR: Supplies|CLASS1: AtVendor|CLASS2: AtRef|DESCRDIR: supplies|DESCRINV: supplied by|CARDINALITY: 1:N';");
		Browser b = admin();
		// The option value is the domain name without its Map_ prefix, and the option text is its
		// DESCR.
		assertTrue(b.get("createattribute.jsp?class=AtRef&name=").contains("<option value=\"AtSupplies\">Supplies</option>"));
		String page = create(b, "AtRef", "AName", "Vendor", "ADescription", "Vendor", "AType", "8", "AReferenceDomain", "AtSupplies");
		assertEquals("integer", column("AtRef", "Vendor"));
		// The integer column holds the referenced card's Id. The comment records the referenced
		// class, the domain and the cardinality.
		assertTrue(comment("AtRef", "Vendor"), comment("AtRef", "Vendor").endsWith("|REFERENCE: AtVendor|REFERENCEDOM: AtSupplies|REFERENCETYPE: 1:N"));
		assertTrue(row(page, "Vendor"), row(page, "Vendor").contains("Reference AtVendor"));
	}

	@Test
	public void movesAnAttributeUpAndDown() throws Exception {
		subclass("AtMove");
		Browser b = admin();
		create(b, "AtMove", "AName", "First", "ADescription", "First");
		create(b, "AtMove", "AName", "Second", "ADescription", "Second");
		String page = b.post("attribute.do", "method", "up", "class", "AtMove", "target", "Second");
		assertEquals(List.of("Code", "Description", "Serial", "Second", "First"), names(page));
		page = b.post("attribute.do", "method", "down", "class", "AtMove", "target", "Second");
		assertEquals(List.of("Code", "Description", "Serial", "First", "Second"), names(page));
		// Reloading the list gives the same order, so the move is stored and not only shown on the
		// returned page.
		assertEquals(names(page), names(b.get("attribute.jsp?class=AtMove")));
		// an attribute added to the superclass comes after the subclass's own and moves in its list
		create(b, "AtMoveTop", "AName", "Third", "ADescription", "Third");
		assertEquals(List.of("Code", "Description", "Serial", "First", "Second", "Third"), names(b.get("attribute.jsp?class=AtMove")));
		page = b.post("attribute.do", "method", "up", "class", "AtMove", "target", "Third");
		assertEquals(List.of("Code", "Description", "Serial", "First", "Third", "Second"), names(page));
	}

	@Test
	public void modifiesTheDescriptionNameAndLength() throws Exception {
		subclass("AtEdit");
		Browser b = admin();
		create(b, "AtEdit", "AName", "Model", "ADescription", "Model", "AType", "10", "extraInput", "20");
		String page = b.get("createattribute.jsp?class=AtEdit&name=Model");
		// The edit page switches the form to modify and carries Model's index 4, which the saves
		// below send back.
		assertTrue(page, page.contains("name=\"method\" value=\"modify\"") && page.contains("name=\"AIndex\" value=\"4\""));
		// keeping its own name is not a clash
		page = save(b, "modify", "AtEdit", "Model", "AName", "Model", "ADescription", "Model of the box", "AType", "10",
			"extraInput", "20", "AIndex", "4");
		assertTrue(row(page, "Model"), row(page, "Model").contains("<td>Model of the box</td>"));
		// One save renames Model and widens it from 20 to 60. Reading ModelName's type confirms
		// that both changes reached the table.
		page = save(b, "modify", "AtEdit", "Model", "AName", "ModelName", "ADescription", "Model of the box", "AType", "10",
			"extraInput", "60", "AIndex", "4");
		assertEquals(List.of("Code", "Description", "Serial", "ModelName"), names(page));
		assertEquals("character varying(60)", column("AtEdit", "ModelName"));
	}

	@Test
	public void deletesAnAttributeOfAClassWithoutCards() throws Exception {
		subclass("AtDrop");
		Browser b = admin();
		create(b, "AtDrop", "AName", "Old", "ADescription", "Old");
		// AtDrop has no cards, so del removes the column and column returns null.
		String page = b.post("attribute.do", "method", "del", "class", "AtDrop", "target", "Old");
		assertFalse(names(page).contains("Old"));
		assertEquals(null, column("AtDrop", "Old"));
	}

	@Test
	public void deactivatesAnAttributeOfAClassWithCards() throws Exception {
		subclass("AtUsed");
		Browser b = admin();
		create(b, "AtUsed", "AName", "Kept", "ADescription", "Kept");
		// With one card in the table, del deactivates Kept instead of dropping it, and the column
		// stays integer. A second del shows active again, so del toggles for a class with cards.
		sql("INSERT INTO \"AtUsed\" (\"Code\") VALUES ('one')");
		String page = b.post("attribute.do", "method", "del", "class", "AtUsed", "target", "Kept");
		assertTrue(row(page, "Kept"), row(page, "Kept").contains("<td>noactive</td>"));
		assertEquals("integer", column("AtUsed", "Kept"));
		page = b.post("attribute.do", "method", "del", "class", "AtUsed", "target", "Kept");
		assertTrue(row(page, "Kept"), row(page, "Kept").contains("<td>active</td>"));
	}

	@Test
	public void filterHidesAndShowsTheSuperclassAttributes() throws Exception {
		subclass("AtHide");
		Browser b = admin();
		create(b, "AtHide", "AName", "Own", "ADescription", "Own");
		// With superClassFilter on, every inherited attribute is hidden and only Own remains. The
		// plain GET that follows shows the same list, so the setting is kept in the session.
		// Posting without the checkbox turns it off again.
		String page = b.post("attribute.do", "method", "filter", "class", "AtHide", "target", "", "superClassFilter", "on");
		assertEquals(List.of("Own"), names(page));
		assertTrue(page, page.contains("checked"));
		assertEquals(List.of("Own"), names(b.get("attribute.jsp?class=AtHide")));
		page = b.post("attribute.do", "method", "filter", "class", "AtHide", "target", "");
		assertEquals(List.of("Code", "Description", "Serial", "Own"), names(page));
	}

	@Test
	public void refusesANameAlreadyUsedAndAStringWithoutALength() throws Exception {
		subclass("AtDup");
		Browser b = admin();
		// Serial is inherited from AtDupTop and still counts as a clash.
		String page = create(b, "AtDup", "AName", "Serial", "ADescription", "Again");
		assertTrue(page, page.contains("This name already exists."));
		page = create(b, "AtDup", "AName", "Label", "ADescription", "Label", "AType", "10");
		assertTrue(page, page.contains("The length is required."));
		page = create(b, "AtDup", "AName", "Label", "ADescription", "Label", "AType", "10", "extraInput", "0");
		assertTrue(page, page.contains("The length must be a whole number greater than zero."));
		// None of the three attempts created Label.
		assertEquals(null, column("AtDup", "Label"));
	}

	@Test
	public void nameAndDescriptionAreRequiredAndTheNameAlphanumeric() throws Exception {
		subclass("AtName");
		Browser b = admin();
		String page = create(b, "AtName", "AName", "", "ADescription", "");
		assertTrue(page, page.contains("The name is required.") && page.contains("The description is required."));
		page = create(b, "AtName", "AName", "Two words", "ADescription", "x");
		// The space makes the name fail the letters-and-digits rule.
		assertTrue(page, page.contains("The name may contain only letters and digits."));
	}

	@Test
	public void decimalNeedsAPrecisionAndReferenceADomain() throws Exception {
		subclass("AtType");
		Browser b = admin();
		String page = create(b, "AtType", "AName", "Price", "ADescription", "Price", "AType", "3");
		assertTrue(page, page.contains("The precision is required."));
		page = create(b, "AtType", "AName", "Price", "ADescription", "Price", "AType", "3", "extraInput", "2000");
		assertTrue(page, page.contains("The precision must be between 1 and 1000."));
		page = create(b, "AtType", "AName", "Owner", "ADescription", "Owner", "AType", "8");
		assertTrue(page, page.contains("The referenced class is required."));
		// extraInput 8.2 means precision 8 and scale 2, so the column becomes numeric(8,2).
		page = create(b, "AtType", "AName", "Price", "ADescription", "Price", "AType", "3", "extraInput", "8.2");
		assertEquals("numeric(8,2)", column("AtType", "Price"));
	}

	@Test
	public void defaultMustFitTheType() throws Exception {
		subclass("AtDef");
		Browser b = admin();
		String page = create(b, "AtDef", "AName", "Count", "ADescription", "Count", "AType", "2", "ADefault", "many");
		assertTrue(page, page.contains("The value must be a whole number."));
		page = create(b, "AtDef", "AName", "Weight", "ADescription", "Weight", "AType", "4", "ADefault", "heavy");
		assertTrue(page, page.contains("The value must be a decimal number."));
		// a default the database refuses leads to the error page, back to the attribute page
		page = create(b, "AtDef", "AName", "Bought", "ADescription", "Bought", "AType", "5", "ADefault", "someday");
		assertTrue(page, page.contains("invalid input syntax for type date") && page.contains("href=\"createattribute.jsp\""));
	}
}
