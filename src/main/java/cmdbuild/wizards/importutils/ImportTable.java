package cmdbuild.wizards.importutils;

import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * The table of an import: the header matched to the attributes of the class and one ImportLine
 * per row of the file, with one AssetBean per cell.
 * A column whose title is no attribute (name or description) of the class, or that repeats
 * another one, is marked toDelete. A cell is marked toDelete when its value does not fit the
 * attribute: not a number, not a date, not a boolean, a lookup or reference description that
 * does not exist, a text longer than the attribute's length, an empty mandatory value or an empty
 * lookup or reference. Dates become yyyy-MM-dd, timestamps yyyy-MM-dd HH:mm:ss and booleans
 * true/false. The import is allowed only when nothing is marked.
 */
public class ImportTable implements Serializable {

	static final long serialVersionUID = 1L;
	
	private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy", "dd.MM.yyyy"};
	private static final String[] TIMESTAMP_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
			"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm",
			"yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy"};
	
	private Vector headerVector;		// Vector of AssetBean, value = column title
	private Vector linesVector;			// Vector of ImportLine
	private Hashtable lookupHash;		// lookup type -> (description -> LookupBean)
	private Hashtable referenceMap;		// referenced class -> (description -> LookupBean)
	private boolean importOk;
	
	/**
	 * @param header		the column titles (String)
	 * @param rows			the rows (Vector of String)
	 * @param attributes	the attributes of the class (AttributeBean)
	 * @param lookupHash	lookup type -> (description -> LookupBean)
	 * @param referenceMap	referenced class -> (description -> LookupBean)
	 */
	public ImportTable(Vector header, Vector rows, Vector attributes, Hashtable lookupHash, Hashtable referenceMap) {
		this.lookupHash = lookupHash != null ? lookupHash : new Hashtable();
		this.referenceMap = referenceMap != null ? referenceMap : new Hashtable();
		headerVector = new Vector();
		linesVector = new Vector();
		
		if (header == null) {
			header = new Vector();
		}
		if (rows == null) {
			rows = new Vector();
		}
		if (attributes == null) {
			attributes = new Vector();
		}
		
		// header: one bean per column, the attribute of the column or a column to delete
		HashSet used = new HashSet();
		Enumeration en = header.elements();
		while (en.hasMoreElements()) {
			String title = (String)en.nextElement();
			AttributeBean ab = findAttribute(title, attributes);
			AssetBean hb = null;
			if (ab != null && used.contains(ab.getName()) == false) {
				used.add(ab.getName());
				hb = new AssetBean(ab);
			} else {
				System.out.println("ImportTable: column not importable: " + title);
				hb = new AssetBean();
				hb.setName(title);
				hb.setToDelete(true);
			}
			hb.setValue(title);
			headerVector.add(hb);
		}
		
		// lines: one bean per cell, made like the bean of its column
		en = rows.elements();
		while (en.hasMoreElements()) {
			Vector row = (Vector)en.nextElement();
			Vector cells = new Vector();
			
			// extra empty cells at the end of the row are dropped, missing ones are added empty
			int size = row.size();
			while (size > headerVector.size() && ((String)row.elementAt(size - 1)).trim().length() == 0) {
				size--;
			}
			int n = Math.max(size, headerVector.size());
			for (int i = 0; i < n; i++) {
				String val = i < size ? (String)row.elementAt(i) : "";
				AssetBean cell = null;
				if (i < headerVector.size()) {
					AssetBean hb = (AssetBean)headerVector.elementAt(i);
					cell = new AssetBean(hb);
					cell.setToDelete(hb.isToDelete());
				} else {
					cell = new AssetBean();
					cell.setToDelete(true);
				}
				cell.setValue(val);
				cells.add(cell);
			}
			linesVector.add(new ImportLine(cells));
		}
		
		check();
	}
	
	/**
	 * The attribute whose name or description is the title (ignoring case), or null.
	 */
	private AttributeBean findAttribute(String title, Vector attributes) {
		if (title == null) {
			return null;
		}
		title = title.trim();
		Enumeration en = attributes.elements();
		while (en.hasMoreElements()) {
			AttributeBean ab = (AttributeBean)en.nextElement();
			if (title.equalsIgnoreCase(ab.getName())) {
				return ab;
			}
		}
		en = attributes.elements();
		while (en.hasMoreElements()) {
			AttributeBean ab = (AttributeBean)en.nextElement();
			if (ab.getDescription() != null && title.equalsIgnoreCase(ab.getDescription().trim())) {
				return ab;
			}
		}
		return null;
	}
	
	/**
	 * Checks every cell again and works out whether the import can be done.
	 */
	public void check() {
		importOk = headerVector.size() > 0 && linesVector.size() > 0;
		
		Enumeration en = headerVector.elements();
		while (en.hasMoreElements()) {
			if (((AssetBean)en.nextElement()).isToDelete()) {
				importOk = false;
			}
		}
		
		en = linesVector.elements();
		while (en.hasMoreElements()) {
			Vector cells = ((ImportLine)en.nextElement()).getLineVector();
			if (cells.size() != headerVector.size()) {
				importOk = false;
			}
			for (int i = 0; i < cells.size(); i++) {
				AssetBean cell = (AssetBean)cells.elementAt(i);
				if (i >= headerVector.size() || ((AssetBean)headerVector.elementAt(i)).isToDelete()) {
					cell.setToDelete(true);
				} else {
					checkCell(cell);
				}
				if (cell.isToDelete()) {
					importOk = false;
				}
			}
		}
		System.out.println("ImportTable: importOk=" + importOk);
	}
	
	/**
	 * Checks (and normalizes) the value of a cell by the type of its attribute.
	 */
	private void checkCell(AssetBean cell) {
		String val = cell.getValue() == null ? "" : cell.getValue().trim();
		boolean ok = true;
		
		if (val.length() == 0) {
			cell.setValue("");
			// an empty lookup or reference can't be turned into an id
			ok = !"Y".equals(cell.getMandatory()) && cell.getType() != 7 && cell.getType() != 8;
			cell.setToDelete(!ok);
			return;
		}
		
		switch (cell.getType()) {
			case 1: // boolean
				String b = val.toLowerCase();
				if (b.equals("t") || b.equals("true") || b.equals("y") || b.equals("yes") || b.equals("s") || b.equals("si") || b.equals("1")) {
					val = "true";
				} else if (b.equals("f") || b.equals("false") || b.equals("n") || b.equals("no") || b.equals("0")) {
					val = "false";
				} else {
					ok = false;
				}
				break;
			case 2: // integer
				try {
					Integer.parseInt(val);
				} catch (NumberFormatException e) {
					ok = false;
				}
				break;
			case 3: // decimal
				try {
					new BigDecimal(val);
				} catch (NumberFormatException e) {
					ok = false;
				}
				break;
			case 4: // double
				try {
					Double.parseDouble(val);
				} catch (NumberFormatException e) {
					ok = false;
				}
				break;
			case 5: // date
				Date d = parseDate(val, DATE_FORMATS);
				if (d != null) {
					val = new SimpleDateFormat("yyyy-MM-dd").format(d);
				} else {
					ok = false;
				}
				break;
			case 6: // timestamp
				Date t = parseDate(val, TIMESTAMP_FORMATS);
				if (t != null) {
					val = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
				} else {
					ok = false;
				}
				break;
			case 7: // lookup, by description
				Hashtable typel = (Hashtable)lookupHash.get(cell.getLookup() == null ? "" : cell.getLookup());
				ok = typel != null && typel.containsKey(val);
				break;
			case 8: // reference, by description
				Hashtable typer = (Hashtable)referenceMap.get(cell.getReference() == null ? "" : cell.getReference());
				ok = typer != null && typer.containsKey(val);
				break;
			case 10: // varchar
				ok = cell.getLength() <= 0 || val.length() <= cell.getLength();
				break;
			default:
				break;
		}
		cell.setValue(val);
		cell.setToDelete(!ok);
	}
	
	private Date parseDate(String val, String[] formats) {
		for (int i = 0; i < formats.length; i++) {
			SimpleDateFormat sdf = new SimpleDateFormat(formats[i]);
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(val, pos);
			if (d != null && pos.getIndex() == val.length()) {
				return d;
			}
		}
		return null;
	}
	
	/**
	 * Takes the values of the correction popup: the parameters y<line>x<column> (from 1) of the
	 * request replace the values of the cells, then every cell is checked again.
	 * 
	 * @param request
	 */
	public void setValuesFromRequest(HttpServletRequest request) {
		for (int y = 0; y < linesVector.size(); y++) {
			Vector cells = ((ImportLine)linesVector.elementAt(y)).getLineVector();
			for (int x = 0; x < cells.size(); x++) {
				String val = request.getParameter("y" + (y + 1) + "x" + (x + 1));
				if (val != null) {
					((AssetBean)cells.elementAt(x)).setValue(val);
				}
			}
		}
		check();
	}

	public Vector getHeaderVector() {
		return headerVector;
	}

	public Vector getLinesVector() {
		return linesVector;
	}

	public boolean isImportOk() {
		return importOk;
	}
}
