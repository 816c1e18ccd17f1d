/*
 * Drives the report wizard and checks what it stores and prints. The checks cover the "Report"
 * rows, the SQL they hold and the PDFs, and some tests call CMDBreport and ReportFilter directly.
 * make builds, per prefix, the classes Room, Pc and Sup, two 1:N domains towards Pc, and linked
 * cards. toPage3 fills page 1 and adds paths from page 2's menu, and createStandard finishes a
 * fixed report and returns its id for the other tests. rows runs SQL straight over JDBC, and
 * pdfText inflates a PDF's content streams and collects the text drawn by Tj. Each post to
 * createReport.do or modifyReport.do moves the session's wizard one step, so each page's fields
 * must be sent on the post that leaves that page.
 */
package cmdbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBreport;
import cmdbuild.wizards.reportutils.ReportFilter;
import cmdbuild.wizards.reportutils.WizardReportSerializable;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.junit.Test;

/** Reports made with the wizard, listed, modified, deleted and printed as PDF. */
public class ReportTest extends WebTestCase {

	/** Classes <p>Room (Floor), <p>Pc (Ram), <p>Sup (City), domains <p>RoomPc and <p>SupPc, and their cards. */
	private static void make(String p) throws Exception {
		// The whole schema is built as one script and run with one sql call.
		StringBuilder s = new StringBuilder();
		// Each entry gives the table suffix, the class description, the extra column and its type.
		String[][] classes = { { "Room", "Rooms", "Floor", "varchar(20)" }, { "Pc", "Computers", "Ram", "integer" }, { "Sup", "Suppliers", "City", "varchar(20)" } };
		for (String[] c : classes) {
			String t = "\"" + p + c[0] + "\"";
			// An IdClass default lets the later INSERTs leave IdClass out. The extra column gets
			// INDEX 3 and is shown in lists.
			s.append("CREATE TABLE " + t + " (\"" + c[2] + "\" " + c[3] + ") INHERITS (\"Class\");"
				+ "ALTER TABLE " + t + " ALTER COLUMN \"IdClass\" SET DEFAULT '" + t + "'::regclass::oid::integer;"
				+ "COMMENT ON TABLE " + t + " IS 'DESCR: " + p + c[1] + "|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';"
				+ "COMMENT ON COLUMN " + t + ".\"" + c[2] + "\" IS 'DESCR: " + c[2] + "|INDEX: 3|MODE: write|STATUS: active|BASEDSP: true';");
		}
		// Both domains have Pc as end 2: Room "contains"/"is in" and Sup "supplies"/"bought from".
		// Page 2's menu therefore offers paths such as "is in <p>Rooms".
		for (String[] d : new String[][] { { "Room", "contains", "is in" }, { "Sup", "supplies", "bought from" } })
			s.append("CREATE TABLE \"Map_" + p + d[0] + "Pc\" () INHERITS (\"Map\");"
				+ "COMMENT ON TABLE \"Map_" + p + d[0] + "Pc\" IS 'DESCR: " + d[0] + "|CLASS1: " + p + d[0] + "|CLASS2: " + p + "Pc|DESCRDIR: " + d[1] + "|DESCRINV: " + d[2] + "|CARDINALITY: 1:N';");
		// pc4 gets neither a room nor a supplier, and the suppliers have no description.
		s.append("INSERT INTO \"" + p + "Room\" (\"Code\",\"Description\",\"Floor\") VALUES ('R1','Lab','first'),('R2','Office','second');"
			+ "INSERT INTO \"" + p + "Sup\" (\"Code\",\"City\") VALUES ('S1','Rome'),('S2','Milan');"
			+ "INSERT INTO \"" + p + "Pc\" (\"Code\",\"Ram\") VALUES ('pc1',8),('pc2',16),('pc3',32),('pc4',4);");
		// Each entry is a domain, the end-1 card's code and the Pc card's code. R1 holds pc1 and
		// pc2, R2 holds pc3, S1 supplies pc1 and S2 supplies pc3.
		for (String[] r : new String[][] { { "Room", "R1", "pc1" }, { "Room", "R1", "pc2" }, { "Room", "R2", "pc3" }, { "Sup", "S1", "pc1" }, { "Sup", "S2", "pc3" } })
			s.append("INSERT INTO \"Map_" + p + r[0] + "Pc\" SELECT a.\"IdClass\", a.\"Id\", b.\"IdClass\", b.\"Id\" FROM \"" + p + r[0] + "\" a, \""
				+ p + "Pc\" b WHERE a.\"Code\"='" + r[1] + "' AND b.\"Code\"='" + r[2] + "';");
		sql(s.toString());
	}

	/**
	 * b is appended to a copy of a, so one array of page 4 headers can be posted with different
	 * method fields.
	 */
	private static String[] join(String[] a, String... b) {
		List<String> l = new ArrayList<String>(Arrays.asList(a));
		l.addAll(Arrays.asList(b));
		return l.toArray(new String[0]);
	}

	/** Page 1 and 2 of a wizard (form "createReport" or "modifyReport"): the title, the start class, the paths (menu texts) and AND or OR. */
	private static String toPage3(Browser b, String form, String title, String start, String andor, String... paths) throws Exception {
		// Page 1's next posts the title, the description "about " + title, the start class, the
		// type "normal" and an empty date.
		String page = b.post(form + ".do", "method", "next", "mpath", "", "title", title, "description", "about " + title, "startclass", start, "type", "normal", "atdate", "");
		for (String path : paths) {
			// Each menu entry is its text followed by a link whose onclick holds the entry's code
			// (digits and "A"). Pattern.quote keeps the text literal.
			Matcher m = Pattern.compile(Pattern.quote(path) + " <a href=\"javascript:void\\(0\\)\" onclick=\"reportMenuAdd\\(this,'([0-9A]+)'\\)").matcher(page);
			assertTrue(page, m.find());
			// Each path is added by posting its code as mpath, with the same AND or OR each time.
			page = b.post(form + ".do", "method", "add", "mpath", m.group(1), "andor", andor);
		}
		page = b.post(form + ".do", "method", "next", "mpath", "", "andor", andor);
		assertTrue(page, page.contains("Page 3"));
		return page;
	}

	/** A report over <p>Pc with the path to <p>Rooms, the filter Ram > 5, the columns Code, Ram, room Description and Floor, Floor moved first. */
	private static String createStandard(Browser b, String p) throws Exception {
		// Path: <p>Pc is in <p>Rooms. The first column set, select0, belongs to Pc, and select1
		// belongs to the room.
		b.get("createreport.jsp?reportpage=1&reportsubpage=0");
		toPage3(b, "createReport", p + " pcs", p + "Pc", "AND", "is in " + p + "Rooms");
		// addfilter is posted with the chosen columns so that they stay selected while the filter
		// row appears.
		b.post("createReport.do", "method", "addfilter", "mpath", "", "select0", "Code", "select0", "Ram");
		// A filter row is r0d0 to r0d6: class, attribute, operator, value, connector, second
		// operator and second value. "mag" with 5 becomes (select0."Ram">5) in the stored query.
		String page = b.post("createReport.do", "method", "next", "mpath", "", "select0", "Code", "select0", "Ram",
			"r0d0", "class1", "r0d1", "Ram", "r0d2", "mag", "r0d3", "5", "r0d4", "AND", "r0d5", "", "r0d6", "");
		// Leaving the start class's columns leads to the columns of path 1.
		assertTrue(page, page.contains("Path 1"));
		page = b.post("createReport.do", "method", "next", "mpath", "", "select1", "Description", "select1", "Floor");
		assertTrue(page, page.contains("Page 4") && page.contains("value=\"Save\""));
		// "print" O and one header text per column, named select<i><attribute>CH.
		String[] headers = { "print", "O", "select0CodeCH", "PC", "select0RamCH", "Memory", "select1DescriptionCH", "Room", "select1FloorCH", "Level" };
		// Moving the column at mpath 3, Floor, up brings it ahead of Code. The stored ORDER BY
		// then starts with select1floor.
		page = b.post("createReport.do", join(headers, "method", "upper", "mpath", "3"));
		assertTrue(page, page.indexOf("select1FloorCH") < page.indexOf("select0CodeCH"));
		page = b.post("createReport.do", join(headers, "method", "next", "mpath", ""));
		assertTrue(page, page.contains("The operation has been completed."));
		// The report's Code is its title, which is how its Id is found.
		return value("SELECT \"Id\" FROM \"Report\" WHERE \"Code\"='" + p + " pcs'");
	}

	/** The rows of a query, each its columns joined by "|". */
	private static List<String> rows(String query) throws Exception {
		// The columns are joined with "|". A null column shows as "null" through string
		// concatenation, as in "pc2|first|null".
		List<String> rows = new ArrayList<String>();
		// User postgres with an empty password, on the same database the tests write to.
		// try-with-resources closes both the connection and the result set.
		try (Connection c = DriverManager.getConnection(SERVER + dbName, "postgres", ""); ResultSet rs = c.createStatement().executeQuery(query)) {
			while (rs.next()) {
				String row = "";
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row += (i > 1 ? "|" : "") + rs.getString(i);
				rows.add(row);
			}
		}
		return rows;
	}

	/** The texts a PDF shows, in order, read from its content streams. */
	private static String pdfText(Browser b, String path) throws Exception {
		// A separate connection carrying the session cookie, so the binary PDF is read as raw
		// bytes.
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		con.setRequestProperty("Cookie", b.cookie);
		assertEquals("application/pdf", con.getContentType());
		byte[] pdf = con.getInputStream().readAllBytes();
		// ISO-8859-1 maps each byte to one char, so offsets in raw are also offsets in the pdf
		// bytes.
		String raw = new String(pdf, "ISO-8859-1");
		StringBuilder text = new StringBuilder();
		// The lookbehind skips the "stream" inside "endstream". The match ends after the line
		// break, where the stream data begins.
		Matcher m = Pattern.compile("(?<!end)stream\r?\n").matcher(raw);
		while (m.find()) {
			int end = raw.indexOf("endstream", m.end());
			Inflater inf = new Inflater();
			// Inflation runs over the raw bytes between the stream start and "endstream".
			inf.setInput(pdf, m.end(), end - m.end());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try {
				while (!inf.finished()) {
					int n = inf.inflate(buf);
					// If nothing comes out and the inflater needs more input or a dictionary, the
					// loop stops instead of spinning forever.
					if (n == 0 && (inf.needsInput() || inf.needsDictionary())) break;
					out.write(buf, 0, n);
				}
			} catch (java.util.zip.DataFormatException e) {
				// A stream that is not in deflate format, such as an image, is skipped.
				continue;
			}
			// Each string drawn by Tj is kept in order with a space after it, and empty strings
			// are left out. The result therefore ends with a space.
			Matcher t = Pattern.compile("\\((.*?)\\)Tj").matcher(out.toString("ISO-8859-1"));
			while (t.find()) if (t.group(1).length() > 0) text.append(t.group(1)).append(' ');
		}
		return text.toString();
	}

	@Test
	public void createsAReportWithAPathAFilterAndFourColumns() throws Exception {
		make("Rc");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		assertTrue(b.get("menu.jsp?area=schema").contains("href=\"report.jsp\""));
		String page = b.get("report.jsp");
		assertTrue(page, page.contains("href=\"createreport.jsp?reportpage=1&reportsubpage=0\""));
		page = b.get("createreport.jsp?reportpage=1&reportsubpage=0");
		// Start-class options are valued by class name and labelled by description.
		assertTrue(page, page.contains("<form name=\"createReportForm\"") && page.contains("<option value=\"RcPc\">RcComputers</option>"));
		String id = createStandard(b, "Rc");
		assertNotNull(id);
		String query = value("SELECT \"Query\" FROM \"Report\" WHERE \"Id\"=" + id);
		// The ORDER BY follows the printed column order, with Floor first. Its aliases are
		// select<i> plus the lower-cased attribute.
		assertTrue(query, query.contains("(select0.\"Ram\">5)") && query.endsWith("ORDER BY select1floor, select0code, select0ram, select1description"));
		assertEquals("admin", value("SELECT \"User\" FROM \"Report\" WHERE \"Id\"=" + id));
		// "t" is PostgreSQL's text for true: the simple layout, the rich layout and the wizard
		// state are all stored.
		assertEquals("t", value("SELECT \"SimpleReport\" IS NOT NULL AND \"RichReport\" IS NOT NULL AND \"Wizard\" IS NOT NULL FROM \"Report\" WHERE \"Id\"=" + id));
		page = b.get("report.jsp");
		// The list links to modify, delete and print for the new report.
		assertTrue(page, page.contains("<td>Rc pcs</td>") && page.contains("modifyreport.jsp?id=" + id)
			&& page.contains("report.do?method=delete&id=" + id) && page.contains("report.do?method=print&id=" + id + "&type=rich"));
	}

	@Test
	public void printsTheSimpleAndTheRichReportAsPdf() throws Exception {
		make("Rp");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		String id = createStandard(b, "Rp");
		String simple = pdfText(b, "report.do?method=print&id=" + id + "&type=simple");
		// Ram > 5 drops pc4 (Ram 4). Rows are sorted by Floor, then Code: first/pc1, first/pc2,
		// second/pc3, with Floor's header "Level" first.
		assertEquals("Level PC Memory Room first pc1 8 Lab first pc2 16 Lab second pc3 32 Office ", simple);
		String rich = pdfText(b, "report.do?method=print&id=" + id + "&type=rich");
		// The rich PDF adds the title and description before the same table, and page numbering
		// after it.
		assertTrue(rich, rich.startsWith("Rp pcs about Rp pcs Level PC Memory Room first pc1 8 Lab first pc2 16 Lab second pc3 32 Office "));
		assertTrue(rich, rich.endsWith(" 1 /  1 "));
	}

	@Test
	public void page4HeadersStartEmptyWhateverTheColumnDefault() throws Exception {
		make("Rh");
		// A column default of 8 must not be taken as Ram's header text.
		sql("ALTER TABLE \"RhPc\" ALTER COLUMN \"Ram\" SET DEFAULT 8");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		b.get("createreport.jsp?reportpage=1&reportsubpage=0");
		toPage3(b, "createReport", "Rh pcs", "RhPc", "AND");
		String page = b.post("createReport.do", "method", "next", "mpath", "", "select0", "Code", "select0", "Ram");
		assertTrue(page, page.contains("name=\"select0RamCH\" value=\"\""));
	}

	@Test
	public void modifiesAReportWithAnotherColumnAndOr() throws Exception {
		make("Rm");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		String id = createStandard(b, "Rm");
		String page = b.get("modifyreport.jsp?id=" + id);
		// The modify wizard opens with the stored title and start class already filled in.
		assertTrue(page, page.contains("<form name=\"modifyReportForm\"") && page.contains("name=\"title\" value=\"Rm pcs\"")
			&& page.contains("<option value=\"RmPc\" selected>"));
		// The title changes to "Rm pcs 2", and the description is emptied.
		page = b.post("modifyReport.do", "method", "next", "mpath", "", "title", "Rm pcs 2", "description", "", "startclass", "RmPc", "type", "normal", "atdate", "");
		// Page 2 shows the stored path and the stored AND, which this post switches to OR.
		assertTrue(page, page.contains(" RmComputers is in RmRooms<a") && page.contains("value=\"AND\" checked"));
		page = b.post("modifyReport.do", "method", "next", "mpath", "", "andor", "OR");
		// Page 3 shows the stored filter row again, with a way to remove it.
		assertTrue(page, page.contains("<option value=\"Ram\" selected>") && page.contains("name=\"r0d3\" value=\"5\"")
			&& page.contains("document.forms[0].method.value='removefilter'"));
		// The second condition has an operator but no value, so only Ram > 5 applies.
		b.post("modifyReport.do", "method", "next", "mpath", "", "select0", "Code", "select0", "Ram",
			"r0d0", "class1", "r0d1", "Ram", "r0d2", "mag", "r0d3", "5", "r0d4", "AND", "r0d5", "eq", "r0d6", "");
		// The room path now also prints its Code.
		page = b.post("modifyReport.do", "method", "next", "mpath", "", "select1", "Code", "select1", "Description", "select1", "Floor");
		assertTrue(page, page.contains("select1CodeCH"));
		page = b.post("modifyReport.do", "method", "next", "mpath", "", "print", "O", "select0CodeCH", "PC", "select0RamCH", "Memory",
			"select1CodeCH", "Room code", "select1DescriptionCH", "Room", "select1FloorCH", "Level");
		assertTrue(page, page.contains("The operation has been completed."));
		// A single report with this prefix means the modify replaced the report instead of adding
		// one, and it kept the same Id.
		assertEquals("1", value("SELECT count(*) FROM \"Report\" WHERE \"Code\" LIKE 'Rm pcs%'"));
		assertEquals("Rm pcs 2", value("SELECT \"Code\" FROM \"Report\" WHERE \"Id\"=" + id));
		// No column was moved this time, so Level prints last. Rows follow Code order, with pc4
		// still filtered out.
		assertEquals("PC Memory Room code Room Level pc1 8 R1 Lab first pc2 16 R1 Lab first pc3 32 R2 Office second ",
			pdfText(b, "report.do?method=print&id=" + id + "&type=simple"));
		b.get("modifyreport.jsp?id=" + id);
		page = b.post("modifyReport.do", "method", "next", "mpath", "", "title", "Rm pcs 2", "description", "", "startclass", "RmPc", "type", "normal", "atdate", "");
		// Reopening the report shows that the OR choice was stored.
		assertTrue(page, page.contains("value=\"OR\" checked"));
	}

	@Test
	public void deletesAReport() throws Exception {
		make("Rd");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		String id = createStandard(b, "Rd");
		String page = b.get("report.do?method=delete&id=" + id);
		// Delete answers with the report list, which no longer shows the report.
		assertTrue(b.url, b.url.contains("report.do"));
		assertFalse(page, page.contains("Rd pcs"));
		assertEquals("0", value("SELECT count(*) FROM \"Report\" WHERE \"Id\"=" + id));
	}

	@Test
	public void titleIsRequiredAndPage4NeedsAColumn() throws Exception {
		make("Rv");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		b.get("createreport.jsp?reportpage=1&reportsubpage=0");
		// An empty title keeps the wizard on page 1 with a message.
		String page = b.post("createReport.do", "method", "next", "mpath", "", "title", "", "description", "", "startclass", "RvPc", "type", "normal", "atdate", "");
		assertTrue(page, page.contains("The name is required.") && page.contains("Page 1"));
		toPage3(b, "createReport", "Rv empty", "RvPc", "AND");
		// With no column chosen, page 4 is shown without a Save button.
		page = b.post("createReport.do", "method", "next", "mpath", "");
		assertTrue(page, page.contains("Page 4") && !page.contains("value=\"Save\""));
		page = b.post("createReport.do", "method", "next", "mpath", "", "print", "O");
		// Posting a save anyway is refused with a message, and the wizard stays on page 4.
		assertTrue(page, page.contains("Choose at least one column to print.") && page.contains("Page 4"));
		page = b.post("createReport.do", "method", "back", "mpath", "", "print", "O");
		// Going back drops the message, and nothing was stored.
		assertTrue(page, page.contains("Page 3") && !page.contains("Choose at least one column"));
		assertEquals("0", value("SELECT count(*) FROM \"Report\" WHERE \"Code\"='Rv empty'"));

		String id = createStandard(b, "Rv");
		b.get("modifyreport.jsp?id=" + id);
		page = b.post("modifyReport.do", "method", "next", "mpath", "", "title", "", "description", "", "startclass", "RvPc", "type", "normal", "atdate", "");
		// The modify wizard enforces the title in the same way.
		assertTrue(page, page.contains("The name is required.") && page.contains("Page 1"));
	}

	@Test
	public void storedQueryCountsAndReturnsItsRows() throws Exception {
		make("Rx");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		String id = createStandard(b, "Rx");
		// CMDBreport is used directly on the same database that the web application writes to.
		CMDBreport report = new CMDBreport(new DBService(SERVER + dbName, "postgres", ""));
		String query = report.selectReportQueryById(Integer.parseInt(id));
		// The stored query returns three rows: pc1, pc2 and pc3 have Ram over 5.
		assertEquals(3, report.testReportQuery(query));

		// a report of one column, Ram, with the filter Ram > 5: its rows as Integers
		b.get("createreport.jsp?reportpage=1&reportsubpage=0");
		toPage3(b, "createReport", "Rx ram", "RxPc", "AND");
		b.post("createReport.do", "method", "addfilter", "mpath", "", "select0", "Ram");
		b.post("createReport.do", "method", "next", "mpath", "", "select0", "Ram", "r0d0", "class1", "r0d1", "Ram", "r0d2", "mag", "r0d3", "5", "r0d4", "AND", "r0d5", "", "r0d6", "");
		b.post("createReport.do", "method", "next", "mpath", "", "print", "O", "select0RamCH", "Memory");
		int ram = Integer.parseInt(value("SELECT \"Id\" FROM \"Report\" WHERE \"Code\"='Rx ram'"));
		// The stored wizard state supplies the column orders needed to run the query.
		WizardReportSerializable wrs = (WizardReportSerializable) report.getWizard(ram);
		// The rows are run with the wizard's orders and with an empty Vector and an empty
		// Hashtable for the last two arguments.
		Vector rows = report.executeReportQuery(report.selectReportQueryById(ram), wrs.getQueryFactory().getOrders(), new Vector(), new java.util.Hashtable());
		assertEquals("[[8], [16], [32]]", rows.toString());
		// Each row is a Vector of values, and an integer column comes back as Integer, not as
		// text.
		assertTrue(rows.elementAt(0).toString(), ((Vector) rows.elementAt(0)).elementAt(0) instanceof Integer);
	}

	@Test
	public void pathsCombineWithAndOrOr() throws Exception {
		make("Rq");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		for (String andor : new String[] { "AND", "OR" }) {
			b.get("createreport.jsp?reportpage=1&reportsubpage=0");
			// Two paths from Pc, to its room and to its supplier, first joined with AND and then
			// with OR.
			toPage3(b, "createReport", "Rq " + andor, "RqPc", andor, "is in RqRooms", "bought from RqSuppliers");
			// Page 3 is passed three times, once per column set: Pc's Code, the room's Floor and
			// the supplier's City.
			b.post("createReport.do", "method", "next", "mpath", "", "select0", "Code");
			b.post("createReport.do", "method", "next", "mpath", "", "select1", "Floor");
			String page = b.post("createReport.do", "method", "next", "mpath", "", "select2", "City");
			assertTrue(page, page.contains("select2CityCH"));
			// Only "print" is posted, so the headers keep what page 4 shows.
			page = b.post("createReport.do", "method", "next", "mpath", "", "print", "O");
			assertTrue(page, page.contains("The operation has been completed."));
		}
		String and = value("SELECT \"Query\" FROM \"Report\" WHERE \"Code\"='Rq AND'");
		assertTrue(and, and.contains("FROM \"RqPc\" AS select0") && and.contains("JOIN \"Map_RqRoomPc\"") && and.contains("JOIN \"Map_RqSupPc\""));
		// With AND, each Pc appears once, with missing links as null: pc2 has no supplier and pc4
		// has neither room nor supplier.
		assertEquals("[pc1|first|Rome, pc2|first|null, pc3|second|Milan, pc4|null|null]",
			rows("SELECT select0code, select1floor, select2city FROM (" + and + ") q ORDER BY 1").toString());
		String or = value("SELECT \"Query\" FROM \"Report\" WHERE \"Code\"='Rq OR'");
		// With OR, each path is its own SELECT joined by UNION.
		assertTrue(or, or.contains("UNION"));
		// Each branch fills the other path's column with an empty string, so pc1 appears as
		// "pc1||Rome" and as "pc1|first|". A missing link still gives null, as in "pc2||null".
		assertEquals("[pc1||Rome, pc1|first|, pc2||null, pc2|first|, pc3||Milan, pc3|second|, pc4||null, pc4|null|]",
			rows("SELECT select0code, select1floor, select2city FROM (" + or + ") q ORDER BY 1, 2, 3").toString());
	}

	/** The condition a filter row builds for an attribute of the given type, run on <p>Pc. */
	private static List<String> filter(String p, String attribute, int type, String... values) throws Exception {
		// One class, the start class, aliased select0 through its comment. The filter refers to it
		// as "class1".
		ClassBean cb = new ClassBean();
		cb.setName(p + "Pc");
		cb.setComment("select0");
		Vector classes = new Vector();
		classes.add(cb);
		ReportFilter rf = new ReportFilter(null, classes, 0);
		rf.setValueAt("class1", 0);
		rf.setValueAt(attribute, 1);
		// The values fill positions 2 onwards: operator, value, then optionally connector,
		// operator and value.
		for (int i = 0; i < values.length; i++) rf.setValueAt(values[i], i + 2);
		rf.validate();
		// validate and mapAlias run before the attribute type is set, in the same order as in the
		// wizard's own use of this class.
		rf.mapAlias(classes);
		AttributeBean ab = new AttributeBean();
		ab.setName(attribute);
		ab.setType(type);
		rf.setAttributeBean(ab);
		// An empty condition means no WHERE at all, so every card of the class is returned.
		String where = rf.toQuery();
		return rows("SELECT select0.\"Code\" FROM \"" + p + "Pc\" AS select0 " + (where.length() > 0 ? "WHERE " + where : "") + " ORDER BY 1");
	}

	@Test
	public void eachFilterOperatorBuildsItsCondition() throws Exception {
		make("Rf");
		assertEquals("[pc2]", filter("Rf", "Code", 10, "eq", "PC2").toString());
		// "eq" on Code finds pc2 for both "PC2" and "pc2", so case does not matter there.
		assertEquals("[pc2]", filter("Rf", "Code", 10, "eq", "pc2").toString());
		assertEquals("[pc1, pc2, pc3, pc4]", filter("Rf", "Code", 10, "con", "c").toString());
		assertEquals("[pc3]", filter("Rf", "Code", 10, "sta", "pc3").toString());
		assertEquals("[pc2]", filter("Rf", "Ram", 2, "eq", "16").toString());
		// "min" is strictly less: 8 and 4 are below 10.
		assertEquals("[pc1, pc4]", filter("Rf", "Ram", 2, "min", "10").toString());
		// "mag" is strictly greater: 16 itself is excluded, leaving 32.
		assertEquals("[pc3]", filter("Rf", "Ram", 2, "mag", "16").toString());
		// AND keeps 5 < Ram < 20, which is 8 and 16. OR in the next check keeps Ram < 5 or Ram >
		// 20, which is 4 and 32.
		assertEquals("[pc1, pc2]", filter("Rf", "Ram", 2, "mag", "5", "AND", "min", "20").toString());
		assertEquals("[pc3, pc4]", filter("Rf", "Ram", 2, "min", "5", "OR", "mag", "20").toString());
		// "sta" with "PC4" still matches pc4, and OR adds pc1 from the first condition.
		assertEquals("[pc1, pc4]", filter("Rf", "Code", 10, "eq", "pc1", "OR", "sta", "PC4").toString());
		// an incomplete row (no value) builds no condition
		assertEquals("[pc1, pc2, pc3, pc4]", filter("Rf", "Ram", 2, "mag", "").toString());
	}

	@Test
	public void datesFilterByLessGreaterAndEqual() throws Exception {
		make("Rt");
		// Bought is the first of January plus Ram days: pc4 falls on the 5th, pc1 on the 9th, pc2
		// on the 17th and pc3 in February.
		sql("ALTER TABLE \"RtPc\" ADD COLUMN \"Bought\" date; UPDATE \"RtPc\" SET \"Bought\"='2020-01-01'::date + \"Ram\";");
		assertEquals("[pc1, pc4]", filter("Rt", "Bought", 5, "min", "2020-01-10").toString());
		assertEquals("[pc3]", filter("Rt", "Bought", 5, "mag", "2020-01-20").toString());
		assertEquals("[pc2]", filter("Rt", "Bought", 5, "eq", "2020-01-17").toString());
	}

	@Test
	public void filterRowsShowTheirValuesAgain() throws Exception {
		make("Rg");
		// A lookup column whose only value, Red, is the default.
		sql("ALTER TABLE \"RgPc\" ADD COLUMN \"Color\" integer; COMMENT ON COLUMN \"RgPc\".\"Color\" IS 'DESCR: Color|INDEX: 4|MODE: write|STATUS: active|LOOKUP: RgColors';"
			+ "INSERT INTO \"LookUp\" (\"Type\", \"Description\", \"Number\", \"IsDefault\") VALUES ('RgColors', 'Red', 1, true);");
		String red = value("SELECT \"Id\" FROM \"LookUp\" WHERE \"Type\"='RgColors'");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		b.get("createreport.jsp?reportpage=1&reportsubpage=0");
		toPage3(b, "createReport", "Rg", "RgPc", "AND");
		// The first addfilter makes an empty row r0.
		b.post("createReport.do", "method", "addfilter", "mpath", "");
		// The second addfilter posts row 0's values, so they must come back with the quote escaped
		// as &quot;.
		String page = b.post("createReport.do", "method", "addfilter", "mpath", "", "r0d0", "class1", "r0d1", "Code", "r0d2", "eq", "r0d3", "12\" screen");
		assertTrue(page, page.contains("name=\"r0d3\" value=\"12&quot; screen\""));
		// a lookup row with its first condition only
		page = b.post("createReport.do", "method", "addfilter", "mpath", "", "r1d0", "class1", "r1d1", "Color", "r1d2", "eq", "r1d3", red);
		// The lookup row shows Red selected, and its second value is a select that starts empty.
		assertTrue(page, page.contains("<option value=\"" + red + "\" selected>Red") && page.contains("name=\"r1d6\">   <option value=\"\"></option>"));
	}

	@Test
	public void inactiveCardsStayOutWhenTheLastFilterRowIsEmpty() throws Exception {
		make("Rs");
		// pc3 has Ram 32 > 5 but is made inactive.
		sql("UPDATE \"RsPc\" SET \"Status\"='N' WHERE \"Code\"='pc3'");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		b.get("createreport.jsp?reportpage=1&reportsubpage=0");
		toPage3(b, "createReport", "Rs", "RsPc", "AND");
		b.post("createReport.do", "method", "addfilter", "mpath", "");
		b.post("createReport.do", "method", "addfilter", "mpath", "", "r0d0", "class1", "r0d1", "Ram", "r0d2", "mag", "r0d3", "5");
		// Row 1, the last filter row, is left empty on this post.
		b.post("createReport.do", "method", "next", "mpath", "", "select0", "Code", "r0d0", "class1", "r0d1", "Ram", "r0d2", "mag", "r0d3", "5");
		b.post("createReport.do", "method", "next", "mpath", "", "print", "O", "select0CodeCH", "PC");
		// The stored query keeps only active cards that satisfy the filter: pc3 is dropped for its
		// status and pc4 for Ram 4.
		assertEquals("[pc1, pc2]", rows(value("SELECT \"Query\" FROM \"Report\" WHERE \"Code\"='Rs'")).toString());
	}

	@Test
	public void page3ScriptKeepsCardDescriptionsInTheirStrings() throws Exception {
		make("Rj");
		// The room's description holds a backslash, a closing script tag, a single quote (doubled
		// in SQL) and a double quote.
		sql("ALTER TABLE \"RjPc\" ADD COLUMN \"Room\" integer;"
			+ "COMMENT ON COLUMN \"RjPc\".\"Room\" IS 'DESCR: Room|INDEX: 4|MODE: write|STATUS: active|BASEDSP: true|REFERENCE: RjRoom';"
			+ "UPDATE \"RjRoom\" SET \"Description\"='Lab \\ 1</script>''\"' WHERE \"Code\"='R1'");
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		b.get("createreport.jsp?reportpage=1&reportsubpage=0");
		String page = toPage3(b, "createReport", "Rj pcs", "RjPc", "AND");
		// Inside the script string the backslash is doubled, and <, >, ' and " become HTML
		// entities.
		assertTrue(page, page.contains("new Reference('RjRoom','Lab \\\\ 1&lt;/script&gt;&#39;&quot;',"));
		// a filter row on the reference lists its cards after another row is added
		String r1 = value("SELECT \"Id\" FROM \"RjRoom\" WHERE \"Code\"='R1'");
		b.post("createReport.do", "method", "addfilter", "mpath", "");
		page = b.post("createReport.do", "method", "addfilter", "mpath", "", "r0d0", "class1", "r0d1", "Room", "r0d2", "eq", "r0d3", r1);
		// The reference row lists the room cards, with the posted one selected.
		assertTrue(page, page.contains("<option value=\"" + r1 + "\" selected>"));
	}

	@Test
	public void menuEntriesFromTheEleventhOnKeepTheirClass() throws Exception {
		// six domains from RnDevices to RnDevices: twelve menu entries at each level, each with a select of RnDevices or RnDisks
		String s = "CREATE TABLE \"RnDev\" () INHERITS (\"Class\");"
			+ "COMMENT ON TABLE \"RnDev\" IS 'DESCR: RnDevices|SUPERCLASS: true|MANAGER: class|STATUS: active|MODE: write';"
			+ "CREATE TABLE \"RnDisk\" () INHERITS (\"RnDev\");"
			+ "COMMENT ON TABLE \"RnDisk\" IS 'DESCR: RnDisks|SUPERCLASS: false|MANAGER: class|STATUS: active|MODE: write';";
		// Six self-domains give a "dir" and an "inv" entry each, which makes twelve entries per
		// level.
		for (int i = 0; i < 6; i++)
			s += "CREATE TABLE \"Map_RnDev" + i + "\" () INHERITS (\"Map\");COMMENT ON TABLE \"Map_RnDev" + i + "\" IS 'DESCR: D" + i
				+ "|CLASS1: RnDev|CLASS2: RnDev|DESCRDIR: dir" + i + "|DESCRINV: inv" + i + "|CARDINALITY: N:N';";
		sql(s);
		Browser b = new Browser();
		b.login("admin", "admin", "Amministrazione");
		b.get("createreport.jsp?reportpage=1&reportsubpage=0");
		// Only page 1 is posted. The menu is then read from createreport.jsp with rm naming the
		// entries to open.
		b.post("createReport.do", "method", "next", "mpath", "", "title", "Rn", "description", "", "startclass", "RnDev", "type", "normal", "atdate", "");
		String page = b.get("createreport.jsp?rm=0A10A");
		// Each opened entry has a select named by its own menu code, at both the first and the
		// second level.
		assertTrue(page, page.contains("<select name=\"0A10A\">") && page.contains("<select name=\"0A10A10A\">"));
		// The add posts the chosen path together with RnDisk for each level's select.
		page = b.post("createReport.do", "method", "add", "mpath", "0A10A10A", "andor", "AND", "0A10A", "RnDisk", "0A10A10A", "RnDisk");
		// Both levels show RnDisks, so the class chosen for each entry is kept.
		assertTrue(page, page.contains(" RnDevices dir5 RnDisks dir5 RnDisks<a"));
	}
}
