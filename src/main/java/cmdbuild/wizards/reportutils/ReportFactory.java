package cmdbuild.wizards.reportutils;

import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.ReportBean;
import cmdbuild.db.DBService;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.type.HorizontalTextAlignEnum;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.type.OrientationEnum;
import net.sf.jasperreports.engine.type.TextAdjustEnum;

/**
 * Builds the JasperReports report of a report of the wizard: the query of the ReportBean and one
 * column per attribute of orders (AttributeBeans in print order), with the header, the alignment
 * and the text format chosen on page 4 (kept in defaultValue, baseDSP and mode).
 * 
 * Each column is the query's field selectN<attribute name in lower case>; a lookup or reference
 * column prints the description of the lookup or of the referenced card instead of its id.
 * Type 1 is the rich report: a title with the report's name and description, the page footer
 * with the date and the page numbers. Type 2 is the simple one: the column headers and the rows,
 * not split into pages (for exports). The page is portrait, landscape when there are more than
 * six columns.
 */
public class ReportFactory {

	/**
	 * Type 1 adds the title band and the page footer; type 2 leaves them out and drops pagination.
	 */
	public static final int RICH = 1;
	public static final int SIMPLE = 2;
	
	private static final int MARGIN = 20;
	/**
	 * Seven or more columns switch the page to landscape.
	 */
	private static final int MAX_PORTRAIT_COLUMNS = 6;
	
	private ReportBean rb;
	private String cmdbRealPath;
	private DBService db;
	private Vector orders;		// AttributeBean
	private int reportType;
	
	private JasperDesign design;
	private JasperReport report;
	
	public ReportFactory(ReportBean rb, String cmdbRealPath, DBService db, Vector orders) {
		this.rb = rb;
		this.cmdbRealPath = cmdbRealPath;
		this.db = db;
		// A null list becomes empty, so the design then has no fields and no columns.
		this.orders = orders != null ? orders : new Vector();
		reportType = RICH;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}
	
	/**
	 * Builds the design of the report. A failure is printed and leaves no design, so compile
	 * then throws.
	 */
	public void createReport() {
		// Both are cleared first, so a failed build never leaves an earlier design or report
		// behind.
		design = null;
		report = null;
		try {
			design = makeDesign();
		} catch (JRException e) {
			design = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * Compiles the design built by createReport.
	 * @throws JRException
	 */
	public void compile() throws JRException {
		// Cleared before the check, so getReport returns null after any failed compile.
		report = null;
		if (design == null) {
			throw new JRException("ReportFactory: no report design to compile");
		}
		report = JasperCompileManager.compileReport(design);
	}

	/**
	 * @return the compiled report (a JasperReport), null when it was not compiled
	 */
	public Object getReport() {
		return report;
	}
	
	private JasperDesign makeDesign() throws JRException {
		ReportTextFormats rtf = new ReportTextFormats(cmdbRealPath);
		
		// the columns: the attributes, without repeated fields
		Vector columns = new Vector();
		// Only the first attribute with a given field name becomes a column, because JasperReports
		// rejects a design that declares the same field twice.
		HashSet names = new HashSet();
		Enumeration en = orders.elements();
		while (en.hasMoreElements()) {
			AttributeBean ab = (AttributeBean)en.nextElement();
			if (names.add(fieldName(ab))) {
				columns.add(ab);
			}
		}
		
		JasperDesign jd = new JasperDesign();
		jd.setName(reportName());
		
		boolean landscape = columns.size() > MAX_PORTRAIT_COLUMNS;
		if (landscape) {
			jd.setOrientation(OrientationEnum.LANDSCAPE);
			// A4 in points, 595 x 842. The usable width is 555 in portrait and 802 in landscape.
			jd.setPageWidth(842);
			jd.setPageHeight(595);
		} else {
			jd.setOrientation(OrientationEnum.PORTRAIT);
			jd.setPageWidth(595);
			jd.setPageHeight(842);
		}
		jd.setLeftMargin(MARGIN);
		jd.setRightMargin(MARGIN);
		jd.setTopMargin(MARGIN);
		jd.setBottomMargin(MARGIN);
		int width = jd.getPageWidth() - 2 * MARGIN;
		jd.setColumnWidth(width);
		if (reportType == SIMPLE) {
			// The simple report is laid out as one single page.
			jd.setIgnorePagination(true);
		}
		
		// query
		JRDesignQuery query = new JRDesignQuery();
		query.setLanguage("sql");
		query.setText(makeQuery(columns));
		jd.setQuery(query);
		
		// fields
		en = columns.elements();
		while (en.hasMoreElements()) {
			AttributeBean ab = (AttributeBean)en.nextElement();
			JRDesignField field = new JRDesignField();
			// The field name must match a column of the query, which is the _descr alias for
			// lookups and references.
			field.setName(printedName(ab));
			// Lookup and reference types fall to String, which fits the description that is
			// printed in their place.
			field.setValueClassName(valueClass(ab.getType()));
			jd.addField(field);
		}
		
		// title (rich report)
		if (reportType == RICH) {
			JRDesignBand title = new JRDesignBand();
			int y = 0;
			JRDesignStaticText st = new JRDesignStaticText();
			st.setX(0);
			st.setY(y);
			st.setWidth(width);
			st.setHeight(26);
			st.setText(rb.getName() != null ? rb.getName() : "");
			st.setFontSize(new Float(16));
			st.setBold(Boolean.TRUE);
			title.addElement(st);
			y += 26;
			if (rb.getDescription() != null && rb.getDescription().trim().length() > 0) {
				st = new JRDesignStaticText();
				st.setX(0);
				st.setY(y);
				st.setWidth(width);
				st.setHeight(30);
				st.setText(rb.getDescription());
				st.setFontSize(new Float(10));
				title.addElement(st);
				y += 30;
			}
			// With a description, 26 + 30 + 10 gives 66; without one, 36.
			title.setHeight(y + 10);
			jd.setTitle(title);
		}
		
		// column headers and rows
		JRDesignBand header = new JRDesignBand();
		header.setHeight(20);
		JRDesignBand detail = new JRDesignBand();
		detail.setHeight(16);
		
		int n = columns.size();
		int x = 0;
		for (int i = 0; i < n; i++) {
			AttributeBean ab = (AttributeBean)columns.elementAt(i);
			// The last column takes the rest of the division. For 4 columns in 555 points, the
			// first three are 138 and the last is 555 - 414 = 141. With no columns the loop never
			// runs, so there is no division by zero.
			int w = (i < n - 1) ? width / n : width - x;
			HorizontalTextAlignEnum align = align(ab.getBaseDSP());
			
			JRDesignStaticText st = new JRDesignStaticText();
			st.setX(x);
			st.setY(0);
			st.setWidth(w);
			st.setHeight(20);
			st.setText(headerText(ab));
			st.setBold(Boolean.TRUE);
			st.setFontSize(new Float(9));
			st.setHorizontalTextAlign(align);
			if (reportType == RICH) {
				st.setMode(ModeEnum.OPAQUE);
				st.setBackcolor(new Color(0xDD, 0xDD, 0xDD));
			}
			header.addElement(st);
			
			JRDesignTextField tf = new JRDesignTextField();
			tf.setX(x);
			tf.setY(0);
			tf.setWidth(w);
			tf.setHeight(16);
			tf.setExpression(new JRDesignExpression("$F{" + printedName(ab) + "}"));
			tf.setBlankWhenNull(true);
			tf.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
			tf.setFontSize(new Float(9));
			tf.setHorizontalTextAlign(align);
			// A pattern is set only when the chosen mode is a known format for the type.
			String pattern = pattern(ab, rtf);
			if (pattern != null) {
				tf.setPattern(pattern);
			}
			detail.addElement(tf);
			
			x += w;
		}
		jd.setColumnHeader(header);
		((JRDesignSection)jd.getDetailSection()).addBand(detail);
		
		// page footer (rich report): date and page numbers
		if (reportType == RICH) {
			JRDesignBand footer = new JRDesignBand();
			footer.setHeight(20);
			
			JRDesignTextField date = new JRDesignTextField();
			date.setX(0);
			date.setY(4);
			date.setWidth(width / 2);
			date.setHeight(14);
			date.setExpression(new JRDesignExpression("new java.util.Date()"));
			date.setPattern("dd/MM/yyyy HH:mm");
			date.setFontSize(new Float(8));
			footer.addElement(date);
			
			JRDesignTextField page = new JRDesignTextField();
			page.setX(width / 2);
			page.setY(4);
			page.setWidth(width / 2 - 40);
			page.setHeight(14);
			// With the next field this prints "3 / 5". The text ends 40 points before the edge,
			// where the total starts.
			page.setExpression(new JRDesignExpression("$V{PAGE_NUMBER} + \" /\""));
			page.setHorizontalTextAlign(HorizontalTextAlignEnum.RIGHT);
			page.setFontSize(new Float(8));
			footer.addElement(page);
			
			JRDesignTextField pages = new JRDesignTextField();
			pages.setX(width - 40);
			pages.setY(4);
			pages.setWidth(40);
			pages.setHeight(14);
			pages.setExpression(new JRDesignExpression("\" \" + $V{PAGE_NUMBER}"));
			// The expression is evaluated once after the last page, so PAGE_NUMBER then holds the
			// number of pages.
			pages.setEvaluationTime(EvaluationTimeEnum.REPORT);
			pages.setFontSize(new Float(8));
			footer.addElement(pages);
			
			jd.setPageFooter(footer);
		}
		
		return jd;
	}
	
	/**
	 * The query of the report: the wizard's query, inside one that adds the descriptions of the
	 * lookup and reference columns and keeps the order of the columns.
	 */
	private String makeQuery(Vector columns) {
		String sql = rb.getQuery() != null ? rb.getQuery().trim() : "";
		// The query becomes a subquery in FROM (...), where a trailing semicolon would be a syntax
		// error. Only one is removed.
		if (sql.endsWith(";")) {
			sql = sql.substring(0, sql.length() - 1);
		}
		
		String sel = "";
		String ord = "";
		boolean descriptions = false;
		Enumeration en = columns.elements();
		while (en.hasMoreElements()) {
			AttributeBean ab = (AttributeBean)en.nextElement();
			String field = fieldName(ab);
			if (ab.getType() == 7) {
				// The alias is printedName, so the subquery's column matches the field declared in
				// the design.
				sel += ", (SELECT lk.\"Description\" FROM \"LookUp\" AS lk WHERE lk.\"Id\"=q." + field + ") AS " + printedName(ab);
				descriptions = true;
			} else if (ab.getType() == 8 && ab.getReference() != null && ab.getReference().length() > 0) {
				sel += ", (SELECT rf.\"Description\" FROM " + quoteIdentifier(ab.getReference())
						+ " AS rf WHERE rf.\"Id\"=q." + field + ") AS " + printedName(ab);
				descriptions = true;
			}
			// Rows are ordered by every column in column order, for example " ORDER BY q.a, q.b".
			ord += (ord.length() == 0 ? " ORDER BY " : ", ") + "q." + field;
		}
		// With no lookup or reference column, the query runs as written and gets no ORDER BY.
		if (descriptions == false) {
			return sql;
		}
		// For example: SELECT q.*, (SELECT lk."Description" ...) AS x_descr FROM (query) AS q
		// ORDER BY q.x
		return "SELECT q.*" + sel + " FROM (" + sql + ") AS q" + ord;
	}
	
	/**
	 * The query's column of an attribute: its alias, selectN followed by the name in lower case.
	 */
	private String fieldName(AttributeBean ab) {
		ClassBean cb = ab.getClassBean();
		// Without a ClassBean or comment the prefix is empty. The attribute's name must not be
		// null.
		String alias = cb != null && cb.getComment() != null ? cb.getComment() : "";
		return alias + ab.getName().toLowerCase();
	}
	
	/**
	 * The field printed for an attribute: the column, or its description for lookups and references.
	 */
	private String printedName(AttributeBean ab) {
		// This condition must stay the same as the one in makeQuery. Otherwise the field names a
		// column the query does not return.
		if (ab.getType() == 7 || (ab.getType() == 8 && ab.getReference() != null && ab.getReference().length() > 0)) {
			return fieldName(ab) + "_descr";
		}
		return fieldName(ab);
	}
	
	private String valueClass(int type) {
		switch (type) {
			case 1: return "java.lang.Boolean";
			case 2: return "java.lang.Integer";
			case 3: return "java.math.BigDecimal";
			case 4: return "java.lang.Double";
			case 5: return "java.util.Date";
			case 6: return "java.sql.Timestamp";
			default: return "java.lang.String";
		}
	}
	
	private String headerText(AttributeBean ab) {
		String str = ab.getDefaultValue();
		// The text "null" counts as empty. The header then falls back to the description, then to
		// the name.
		if (str == null || str.trim().length() == 0 || str.equals("null")) {
			str = ab.getDescription();
		}
		return str != null ? str : ab.getName();
	}
	
	/**
	 * Null or unknown values give LEFT. The case of the text does not matter.
	 */
	private HorizontalTextAlignEnum align(String name) {
		if ("center".equalsIgnoreCase(name)) {
			return HorizontalTextAlignEnum.CENTER;
		}
		if ("right".equalsIgnoreCase(name)) {
			return HorizontalTextAlignEnum.RIGHT;
		}
		if ("justified".equalsIgnoreCase(name)) {
			return HorizontalTextAlignEnum.JUSTIFIED;
		}
		return HorizontalTextAlignEnum.LEFT;
	}
	
	/**
	 * The text format chosen for the attribute, when it is one of the formats of its type.
	 */
	private String pattern(AttributeBean ab, ReportTextFormats rtf) {
		String mode = ab.getMode();
		if (mode == null || mode.length() == 0) {
			return null;
		}
		// The mode is used only when it equals the name of one of the options for the attribute's
		// type.
		Enumeration en = rtf.getOptionVector(ab.getType()).elements();
		while (en.hasMoreElements()) {
			ClassBean cb = (ClassBean)en.nextElement();
			if (mode.equals(cb.getName())) {
				return mode;
			}
		}
		return null;
	}
	
	/**
	 * A name for the design made of letters, digits and underscores.
	 */
	private String reportName() {
		String title = rb.getName() != null ? rb.getName() : "";
		// For example, "Asset list" gives "report_Asset_list_rich". Any character outside ASCII
		// letters and digits becomes an underscore.
		StringBuffer sb = new StringBuffer("report_");
		for (int i = 0; i < title.length(); i++) {
			char c = title.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append('_');
			}
		}
		sb.append(reportType == SIMPLE ? "_simple" : "_rich");
		return sb.toString();
	}
	
	private static String quoteIdentifier(String name) {
		// Embedded double quotes are doubled: a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
