/*
 * Holds the state of a report wizard and turns it into SQL text. Join paths, which are vectors of
 * ReportMenuBean, are stored alongside their path strings and titles. Select aliases, filters and
 * chosen attributes are kept in string-keyed tables, where page "0" is the start class and page
 * n+1 is path n. makeQueryForPath builds one SELECT for one path, with LEFT OUTER JOINs through
 * the domain Map_ tables. makeQueryAndOr merges several such queries into either one joined query
 * or a UNION. Attributes must be registered and createOrders called before queries are built,
 * because both the select and order clauses read the ordered attribute list.
 */
package cmdbuild.wizards.reportutils;

import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.ReportMenuBean;
import cmdbuild.utils.QueryTokenizer;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * class used to configure a Report
 */
public class ReportQueryFactory implements Serializable {
	static final long serialVersionUID = 1;
	private String startClass;

	private Vector pathVector = new Vector(); // Vector di Vector di
												// ReportMenuBean, l'asse X
	private Vector mPathVector = new Vector(); // Vector di stringhe

	private String andOr;

	/**
	 * Titles indexed in step with pathVector and mPathVector; removePaths shifts all three at the
	 * same position.
	 */
	private Vector pathTitles;

	/**
	 * Filled by updateInvolvedClasses: key "0" maps to the start class alone and keys "1".."n" to
	 * the classes reached by each path. It is null until that first call, so the readers below
	 * need it called first.
	 */
	private Hashtable involvedClassesForPath;

	/**
	 * Incremented by every addSelectForPage call; alias names are computed from page sizes, not
	 * from this counter.
	 */
	private int aliasCount;

	private Hashtable aliasForPage = new Hashtable(); // le chiavi sono
														// pathPages, i valori
														// sono Vector di
														// ClassBean
	private Vector aliasOrders;

	private Hashtable filtersForPage; // le chiavi sono pathPages, i valori sono
										// Vector di ReportFilter

	private boolean horizontalPrint;
	
	/**
	 * Next select alias number for a joined class and next dom alias number for a domain map table
	 * in makeQueryForPath. Both persist between calls until initializeCounters resets them.
	 */
	private int cCount;
	private int dCount;
	
	/**
	 * Attribute lists keyed by select alias such as "select0"; filled by setAttributesToPrint and
	 * flattened into aliasOrders by createOrders.
	 */
	private Hashtable attributesToPrintHash;

	public ReportQueryFactory() {
		super();
		pathTitles = new Vector();
		aliasOrders = new Vector();
		filtersForPage = new Hashtable();
		// "AND" makes makeQueryAndOr merge path queries into one joined query; any other value
		// makes it build a UNION.
		andOr = "AND";
		aliasCount = 0;
		cCount = 1;
		dCount = 0;
		attributesToPrintHash = new Hashtable();
	}

	/**
	 * Prints collection sizes to standard output; involvedClassesForPath must already be built, or
	 * its size call throws NullPointerException.
	 */
	public void showStatistics() {
		System.out.println("=====Start statistics=======");
		System.out.println("startClass=" + startClass);
		System.out.println("pathVector=" + pathVector.size());
		System.out.println("mPathVector=" + mPathVector.size());
		System.out.println("andOr=" + andOr);
		System.out.println("pathTitles=" + pathTitles.size());
		System.out.println("involvedClassesForPath=" + involvedClassesForPath.size());
		System.out.println("aliasCount=" +aliasCount);
		System.out.println("aliasForPage=" + aliasForPage.size());
		System.out.println("aliasOrders=" + aliasOrders.size());
		System.out.println("filtersForPage=" + filtersForPage.size());
		System.out.println("horizontalPrint=" + horizontalPrint);
		System.out.println("cCount=" + cCount);
		System.out.println("dCount="+dCount);
		System.out.println("=======End statistics=======");
	}
	
	public int countPaths() {
		return pathVector.size();
	}

	public void clearPaths() {
		pathVector = new Vector();
		mPathVector = new Vector();
		pathTitles = new Vector();
	}

	public void addPaths(Vector path, String mpath) {
		pathVector.add(path);
		mPathVector.add(mpath);
	}

	/**
	 * pathTitles must also hold an entry at pos, since all three parallel vectors are shifted
	 * together.
	 */
	public void removePaths(int pos) {
		pathVector.removeElementAt(pos);
		mPathVector.removeElementAt(pos);
		pathTitles.removeElementAt(pos);
	}

	public void setTitle(String title, int pos) {
		// A pos past the end appends instead of placing at pos: with two titles, setTitle(t, 5)
		// stores t at index 2.
		if (pos > pathTitles.size() - 1) {
			pathTitles.add(title);
		} else {
			pathTitles.setElementAt(title, pos);
		}
	}

	public String getTitle(int pos) {
		return (String) pathTitles.elementAt(pos);
	}

	/**
	 * Rebuilds the table from scratch on each call. For each path element it takes the class at
	 * the far end of the step: class2 for a direct link, class1 for an inverse one. Page p
	 * therefore lists the targets of path p-1 in order, while page "0" holds only the given start
	 * class.
	 */
	public void updateInvolvedClasses(String name) {
		involvedClassesForPath = new Hashtable();
		Vector vettp = new Vector();
		vettp.add(name);
		involvedClassesForPath.put("0", vettp);

		Enumeration en = pathVector.elements();
		Enumeration eni = null;
		ReportMenuBean rmb = null;
		Vector vett = null;
		int p = 1;
		while (en.hasMoreElements()) {
			vett = (Vector) en.nextElement();
			eni = vett.elements();
			vettp = new Vector();
			while (eni.hasMoreElements()) {
				rmb = (ReportMenuBean) eni.nextElement();
				if (rmb.isDirect()) {
					name = rmb.getClass2();
				} else {
					name = rmb.getClass1();
				}
				vettp.add(name);
			}
			involvedClassesForPath.put(p + "", vettp);
			p++;
		}
	}

	public Vector getInvolvedClassesForPage(int subPage) {
		return (Vector) involvedClassesForPath.get(subPage + "");
	}

	/**
	 * Merges the classes of every page through a HashSet, so duplicates collapse and the returned
	 * order is unspecified.
	 */
	public Vector getInvolvedClasses() {
		Vector vett = null;
		HashSet h = new HashSet();
		Enumeration en = involvedClassesForPath.elements();
		while (en.hasMoreElements()) {
			vett = (Vector) en.nextElement();
			h.addAll(vett);
		}
		return new Vector(h);
	}

	public void clearFilters() {
		filtersForPage = new Hashtable();
	}

	public void addFilterForPage(ReportFilter rf, int subPage) {
		Vector vett = null;
		// Page keys are the page number as a decimal string; the list for a page is created on
		// first use and appended to afterwards.
		if (!filtersForPage.containsKey(subPage + "")) {
			vett = new Vector();
			vett.add(rf);
			filtersForPage.put(subPage + "", vett);
		} else {
			vett = (Vector) filtersForPage.get(subPage + "");
			vett.add(rf);
			filtersForPage.put(subPage + "", vett);
		}
	}

	public void removeFilterAtPage(int subPage, int pos) {
		Vector vett = (Vector) filtersForPage.get(subPage + "");
		vett.removeElementAt(pos);
		// The remaining filters are renumbered 0..n-1 through setRow, so each row matches its
		// position again after the removal.
		Enumeration en = vett.elements();
		ReportFilter rf = null;
		int n = 0;
		vett = new Vector();
		while (en.hasMoreElements()) {
			rf = (ReportFilter) en.nextElement();
			rf.setRow(n);
			n++;
		}
	}

	public Vector getFiltersForPage(int subPage) {
		Vector vett = new Vector();
		if (filtersForPage.containsKey(subPage + "")) {
			vett = (Vector) filtersForPage.get(subPage + "");
		}
		return vett;
	}

	/**
	 * include select 0 filtering
	 */
	public Vector getFiltersPlus(int subPage) {
		// Paths are stored one page up because page 0 holds the start-class filters. Those page-0
		// filters come first and apply to every path; for path 1 the result is page "0" followed
		// by page "2".
		subPage++;
		Vector vett = new Vector();
		Vector v0 = new Vector();
		Vector vp = new Vector();
		if (filtersForPage.containsKey("0")) {
			v0 = (Vector) filtersForPage.get("0");
		}
		if (filtersForPage.containsKey(subPage + "")) {
			vp = (Vector) filtersForPage.get(subPage + "");
		}
		vett.addAll(v0);
		vett.addAll(vp);
		return vett;
	}

	public void removeSelectForPage(int subPage) {
		// Leaves an empty list rather than removing the key. Later addSelectForPage calls on this
		// page take the existing-page branch, and pages above count it as size zero.
		if (aliasForPage.containsKey(subPage + "")) {
			Vector vett = new Vector();
			aliasForPage.put(subPage + "", vett);
		}
	}

	//a page is a subset of a path
	//a path is the big vector that groups query tables
	//select aliases are numbered across all pages
	
	/**
	 * Adds a ClassBean for the given class to the subPage; its comment holds
	 * the select alias, numbered after the aliases of all preceding subPages.
	 * @param name
	 * @param subPage
	 */
	public void addSelectForPage(String name, int subPage) {
		ClassBean cb = null;
		Vector vett = null;
		Vector vettc = null;
		aliasCount++;
		int count = 0;
		// New page: numbering starts after all aliases on pages 0..subPage-1, which must all exist
		// or get returns null. Example: with 2 aliases on page 0 and 1 on page 1, the first select
		// on page 2 is named select3.
		if (!aliasForPage.containsKey(subPage + "")) {
			vett = new Vector();
			cb = new ClassBean();
			cb.setName(name);
			for(int i = 0; i<subPage;i++){
				vettc = (Vector)aliasForPage.get(i+"");
				count+=vettc.size();
			}
			cb.setComment("select" + count);
			vett.add(cb);
			System.out.println("addSelectForPage name=" + name+ " subPage="+subPage + " select="+cb.getComment());
			aliasForPage.put(subPage + "", vett);
		} else {
			vett = (Vector) aliasForPage.get(subPage + "");
			// Existing page: its current size is added to the sizes below it. With 2 aliases on
			// page 0 and 1 already on page 1, the next page-1 alias is select3.
			count = vett.size();
			cb = new ClassBean();
			cb.setName(name);
			for(int i = 0; i<subPage;i++){
				vettc = (Vector)aliasForPage.get(i+"");
				count+=vettc.size();
			}
			cb.setComment("select" + count);
			vett.add(cb);
			System.out.println("addSelectForPage name=" + name+ " subPage="+subPage + " select="+cb.getComment());
			aliasForPage.put(subPage + "", vett);
		}
	}

	public Vector getSelectForPage(int subPage) {
		Vector vett = new Vector();
		if (aliasForPage.containsKey(subPage + "")) {
			vett = (Vector) aliasForPage.get(subPage + "");
		}
		return vett;
	}

	/**
	 * Returns the attributes stored for the given select alias.
	 * 
	 * @param selectName
	 */
	public Vector getAttributesToPrint(String selectName) {
		Vector vett = new Vector();
		if(attributesToPrintHash.containsKey(selectName)){
			vett = (Vector)attributesToPrintHash.get(selectName);
		}
		return vett;
	}
	
	/**
	 * Stores copies of the attributes for the select alias, with index set to
	 * the path and an empty BaseDSP.
	 * 
	 * @param attributes
	 * @param path
	 */
	public void setAttributesToPrint(String selectName, Vector attributes, int path) {
		// A null list leaves any earlier entry for the alias untouched; a non-null list replaces
		// it wholesale.
		if (attributes != null) {
			Enumeration en = attributes.elements();
			AttributeBean ab = null;
			AttributeBean abc = null;
			Vector vett = new Vector();
			while (en.hasMoreElements()) {
				ab = (AttributeBean) en.nextElement();
				abc = AttributeBean.getCopyOf(ab);
				// index records the page, which getOrdersPlus later reads to keep only page 0 plus
				// the path's own page.
				abc.setIndex(path);
				abc.setBaseDSP("");
				abc.setDefaultValue("");
				vett.add(abc);
			}
			System.out.println("Adding for "+selectName + " "+ vett.size() + " elements");
			attributesToPrintHash.put(selectName, vett);
		}

	}
	
	/**
	 * Matches by attribute name only; an unknown alias searches an empty list and yields false.
	 */
	public boolean isAttributesToPrint(String selectName, AttributeBean bean) {
		boolean result = false;
		Vector vett = new Vector();
		if (attributesToPrintHash.containsKey(selectName)) {
			vett = (Vector) attributesToPrintHash.get(selectName);
		} 
		AttributeBean ab = null;
		Enumeration en = vett.elements();
		while(en.hasMoreElements()){
			ab = (AttributeBean)en.nextElement();
			if( bean.getName().equals(ab.getName() )){
				result = true;
				break;
			}
 		}
		return result;
	}

	public void createOrders() {
		System.out.println("createOrders()");
		int count = attributesToPrintHash.size();
		Vector vett = null;
		String select = "select";
		aliasOrders = new Vector();
		// Aliases are looked up as select0 up to select(n-1), n being the table size, so
		// aliasOrders follows alias number. For example, entries for select0 and select1 give all
		// select0 attributes, then all select1 attributes.
		for (int i = 0; i < count; i++) {
			if (attributesToPrintHash.containsKey(select + i)) {
				vett = (Vector) attributesToPrintHash.get(select + i);
				System.out.println("adding select=" + select + i + " size=" + vett.size());
				aliasOrders.addAll(vett);
 			}
		}
	}

	public AttributeBean getOrderAt(int pos) {
		return (AttributeBean) aliasOrders.elementAt(pos);

	}

	public void downOrderAt(int pos) {
		AttributeBean ab1 = null;
		AttributeBean ab2 = null;
		// The last element cannot move down; any other element swaps with its successor.
		if (pos < aliasOrders.size() - 1) {
			ab1 = (AttributeBean) aliasOrders.elementAt(pos);
			ab2 = (AttributeBean) aliasOrders.elementAt(pos + 1);
			aliasOrders.setElementAt(ab1, pos + 1);
			aliasOrders.setElementAt(ab2, pos);
		}
	}

	public void upOrderAt(int pos) {
		AttributeBean ab1 = null;
		AttributeBean ab2 = null;
		// The first element cannot move up; any other element swaps with its predecessor.
		if (pos > 0) {
			ab1 = (AttributeBean) aliasOrders.elementAt(pos);
			ab2 = (AttributeBean) aliasOrders.elementAt(pos - 1);
			aliasOrders.setElementAt(ab1, pos - 1);
			aliasOrders.setElementAt(ab2, pos);
		}
	}

	/**
	 * Moves the element at pos to the end, keeping the others in their relative order: [a,b,c]
	 * with pos 0 becomes [b,c,a].
	 */
	public void lowerOrderAt(int pos) {
		AttributeBean ab = null;
		AttributeBean target = null;
		Vector temp = new Vector();
		for (int i = 0; i < aliasOrders.size(); i++) {
			ab = (AttributeBean) aliasOrders.elementAt(i);
			if (i != pos) {
				temp.add(ab);
			} else {
				target = ab;
			}
		}
		temp.add(target);
		aliasOrders = temp;
	}

	/**
	 * Moves the element at pos to the front, keeping the rest in order: [a,b,c] with pos 2 becomes
	 * [c,a,b].
	 */
	public void upperOrderAt(int pos) {
		AttributeBean ab = null;
		AttributeBean target = null;
		Vector temp = new Vector();
		for (int i = 0; i < aliasOrders.size(); i++) {
			ab = (AttributeBean) aliasOrders.elementAt(i);
			if (i != pos) {
				temp.add(ab);
			} else {
				target = ab;
			}
		}
		aliasOrders = new Vector();
		aliasOrders.add(target);
		aliasOrders.addAll(temp);
	}

	/**
	 * Tiene conto di AttributeBean index (singolo path). Aggiunge quelle a zero
	 * [select0].
	 * 
	 * @param path
	 */ 
	public Vector getOrdersPlus(int path) {
		// Path n lives on page n+1. Attributes with index 0 belong to the start class and are
		// included for every path, in aliasOrders' order.
		path++;
		Vector result = new Vector();
		Enumeration en = aliasOrders.elements();
		AttributeBean ab = null;
		while (en.hasMoreElements()) {
			ab = (AttributeBean) en.nextElement();
			if (ab.getIndex() == 0 || ab.getIndex() == path) {
				result.add(ab);
			}
		}
		return result;
	}

	public Vector getOrders() {
		// Returns the live vector, so changes made by a caller change this object's order list.
		return aliasOrders;
	}

	/**
	 * Resets the join aliases so the next makeQueryForPath numbers joined classes from select1 and
	 * map tables from dom0.
	 */
	public void initializeCounters(){
		cCount = 1;
		dCount = 0;
	}

	public String makeQueryForPath(int path) {
		System.out.println("MAKE QUERY FOR PATH="+path);
		String query = "";
		String sel = "";
		String fro = "";
		String whe = "";
		String ord = "";


		String str = "";

		Enumeration en = pathVector.elements();
		System.out.println("pathVector.size="+pathVector.size());
		ReportMenuBean rmb = null;
		Vector vett = null;
		Enumeration eni = null;

		// WARN cCount viene usato per alias select, e poi viene usato per fro per
		// il primo join -1.

		if (pathVector.size() > 0) {
			// An empty path list yields an empty vett, so the start-class fallback below applies;
			// a non-empty list needs path within range.
			vett = (Vector) pathVector.elementAt(path);
		} else {
			vett = new Vector();
		}
		System.out.println("pathVector.elements() leftvett.size=" + vett.size());
		eni = vett.elements();
		// 1 elimina a-select0 dalle tabelle coinvolte
		if(eni.hasMoreElements()){
			eni.nextElement();
		}
		// 2
		// costruisce i join partendo da select0
		while (eni.hasMoreElements()) {
			rmb = (ReportMenuBean) eni.nextElement();
			// se fro è vuoto parte dalla prima classe
			// aggiungo oltre al classname anche l'alias della tabella
			if (fro.length() == 0) {
				// prima tabella
				if (rmb.isDirect()) {

					// First step: the start of the step becomes select0. It joins the domain's
					// Map_ table on IdClass1/IdObj1, then the far class on IdClass2/IdObj2, with
					// every row restricted to Status 'A'. Domain D from A to B gives FROM "A" AS
					// select0 LEFT OUTER JOIN "Map_D" AS dom0 ... LEFT OUTER JOIN "B" AS select1.
					fro = "SELECT * FROM \"" + rmb.getClass1() + "\" AS "
							+ "select" + 0;
					fro += " LEFT OUTER JOIN \"Map_" + rmb.getDomain()
							+ "\" AS dom" + dCount;
					fro += " ON select" + 0
							+ ".\"IdClass\"=dom" + dCount
							+ ".\"IdClass1\" AND select" + 0
							+ ".\"Id\"=dom" + dCount
							+ ".\"IdObj1\" AND select" + 0
							+ ".\"Status\"='A' AND dom" + dCount
							+ ".\"Status\"='A'";

					fro += " LEFT OUTER JOIN \"" + rmb.getClass2()
							+ "\" AS "  
							+ "select" + cCount;
					fro += " ON select" + cCount + ".\"IdClass\"=dom" + dCount
							+ ".\"IdClass2\" AND select" + cCount + ".\"Id\"=dom"
							+ dCount + ".\"IdObj2\" AND select" + cCount
							+ ".\"Status\"='A' AND dom" + dCount
							+ ".\"Status\"='A'";

				} else {
					// prima tabella
					fro = "SELECT * FROM \"" + rmb.getClass2() + "\" AS "
							+ "select" + 0;
					// Inverse step: same shape with the column roles swapped, so the start sits on
					// the IdClass2/IdObj2 side and class1 is reached through IdClass1/IdObj1.
					fro += " LEFT OUTER JOIN \"Map_" + rmb.getDomain()
							+ "\" AS dom" + dCount;
					fro += " ON select" + 0
							+ ".\"IdClass\"=dom" + dCount
							+ ".\"IdClass2\" AND select" + 0
							+ ".\"Id\"=dom" + dCount
							+ ".\"IdObj2\" AND select" + 0
							+ ".\"Status\"='A' AND dom" + dCount
							+ ".\"Status\"='A'";

					fro += " LEFT OUTER JOIN \"" + rmb.getClass1()
							+ "\" AS " 
							+ "select" + cCount;
					fro += " ON select" + cCount + ".\"IdClass\"=dom" + dCount
							+ ".\"IdClass1\" AND select" + cCount + ".\"Id\"=dom"
							+ dCount + ".\"IdObj1\" AND select" + cCount
							+ ".\"Status\"='A' AND dom" + dCount
							+ ".\"Status\"='A'";
				}
				// With counters starting at 1 and 0, cCount is now 2 and dCount 1, so the next
				// step hooks onto select1 through cCount - 1.
				cCount++;
				dCount++;

			} else {
				// se fro non è vuoto riparte dall'ultima tabella, quindi cCount
				// presuppone una tabella in meno quindi cCount va decrementato
				if (rmb.isDirect()) {

					// concatena il join unite alle altre previous select tabels
					fro += " LEFT OUTER JOIN \"Map_" + rmb.getDomain()
							+ "\" AS dom" + dCount;
					// il precedente è il cCount -1
					fro += " ON select" + (cCount - 1) + ".\"IdClass\"=dom"
							+ dCount + ".\"IdClass1\" AND select" + (cCount - 1)
							+ ".\"Id\"=dom" + dCount + ".\"IdObj1\" AND select"
							+ (cCount - 1) + ".\"Status\"='A' AND dom" + dCount
							+ ".\"Status\"='A'";

					// seconda tabella
					fro += " LEFT OUTER JOIN \"" + rmb.getClass2()
							+ "\" AS "  + "select" + cCount;
					fro += " ON select" + cCount + ".\"IdClass\"=dom" + dCount
							+ ".\"IdClass2\" AND select" + cCount + ".\"Id\"=dom"
							+ dCount + ".\"IdObj2\" AND select" + cCount
							+ ".\"Status\"='A' AND dom" + dCount
							+ ".\"Status\"='A'";

				} else {

					// scende se indirect
					fro += " LEFT OUTER JOIN \"Map_" + rmb.getDomain()
							+ "\" AS dom" + dCount;
					fro += " ON select" + (cCount - 1) + ".\"IdClass\"=dom"
							+ dCount + ".\"IdClass2\" AND select" + (cCount - 1)
							+ ".\"Id\"=dom" + dCount + ".\"IdObj2\" AND select"
							+ (cCount - 1) + ".\"Status\"='A' AND dom" + dCount
							+ ".\"Status\"='A'";

					fro += " LEFT OUTER JOIN \"" + rmb.getClass1()
							+ "\" AS "  + "select" + cCount;
					fro += " ON select" + cCount + ".\"IdClass\"=dom" + dCount
							+ ".\"IdClass1\" AND select" + cCount + ".\"Id\"=dom"
							+ dCount + ".\"IdObj1\" AND select" + cCount
							+ ".\"Status\"='A' AND dom" + dCount
							+ ".\"Status\"='A'";

				}
				cCount++;
				dCount++;
			}

		}
		// questo controllo è per il caso di arrivare in un ramo root (dove
		// fro=vuoto)
		if (fro.length() == 0) {
			// Reached when the path has at most one element, since the first element is skipped
			// above: only the start class is queried.
			fro = "SELECT * FROM \"" + startClass + "\" AS select0";
		}

		// select
		// ====================================================
		vett = getOrdersPlus(path);
		System.out.println("getOrdersPlus selectvett.size="+vett.size());
		en = vett.elements();
		AttributeBean ab = null;
		while (en.hasMoreElements()) {
			ab = (AttributeBean) en.nextElement();
			if (sel.length() == 0) {
				str = ab.getName().toLowerCase();
				// Each column is aliased as the select alias plus the lowercased name, e.g.
				// select1."Code" AS select1code; makeQueryAndOr parses these AS names back out.
				sel = "SELECT " + ab.getClassBean().getComment() + ".\""
						+ ab.getName() + "\" AS "
						+ ab.getClassBean().getComment() + str;
			} else {
				str = ab.getName().toLowerCase();
				sel += ", " + ab.getClassBean().getComment() + ".\""
						+ ab.getName() + "\" AS "
						+ ab.getClassBean().getComment() + str;
			}
		}

		// WHERE
		// ===========================================
		vett = getFiltersPlus(path);
		System.out.println("getOrdersPlus wherevett.size="+vett.size());
		en = vett.elements();
		ReportFilter rf = null;
		while (en.hasMoreElements()) {
			rf = (ReportFilter) en.nextElement();
			System.out.println("WHERE rf from subPage=" + rf.getSubPage());
			// Filters whose toQuery is empty are skipped, so no AND is left without a condition.
			if (whe.length() == 0 && rf.toQuery().length() > 0) {
				whe = "WHERE " + rf.toQuery();
			} else {
				if (rf.toQuery().length() > 0)
					whe += " AND " + rf.toQuery();
			}
		}
		// The start row's active status is required whether or not the user set filters.
		if (whe.length() == 0) {
			whe = "WHERE select0.\"Status\"='A' ";
		} else {
			whe += " AND select0.\"Status\"='A' ";
		}
		// ==============================================
		// toglie il "SELECT * " iniziale dal from
		fro = fro.substring(fro.indexOf("FROM"), fro.length());

		// ORDER BY
		// =========================================
		vett = getOrdersPlus(path);
		// ORDER BY reuses the same attribute list in the same order, naming qualified columns
		// rather than the output aliases.
		System.out.println("getOrdersPlus vett.size="+vett.size());
		en = vett.elements();
		while (en.hasMoreElements()) {
			ab = (AttributeBean) en.nextElement();

			if (ord.length() == 0) {
				ord = "ORDER BY " + ab.getClassBean().getComment() + ".\""
						+ ab.getName() + "\"";
			} else {
				ord += ", " + ab.getClassBean().getComment() + ".\""
						+ ab.getName() + "\"";
			}
		}

		// =============================================

		// store query
		System.out.println("sel=" + sel + "* fro=" + fro + "* whe=" + whe
				+ "*" + ord + "*");
		// fro was cut above to begin at FROM, dropping its SELECT * prefix, so it follows sel
		// directly. The assembled text then goes through OptimizeQuery, and its getFastQuery
		// result is returned.
		query = sel + " " + fro + " " + whe + " " + ord;

		OptimizeQuery oq = new OptimizeQuery(query);
		query = oq.getFastQuery();
		return query;
	}

	public String makeQueryAndOr(Vector querys) {
		String query = "";

		String sel = "";
		HashSet ssel = new HashSet();

		String fro = "";

		String joi = "";
		Vector joinV = new Vector();

		String whe = "";
		HashSet swhe = new HashSet();

		String ord = "";
		HashSet sord = new HashSet();

		String line = "";

		String str = "";

		StringTokenizer tok = null;

		// AND mode parses each query's text back into clause parts and rejoins them as one query.
		// The offsets 7, 6 and 9 skip "SELECT ", "WHERE " and "ORDER BY ". Each query is expected
		// to contain FROM and ORDER, which indexOf locates.
		if (andOr.equals("AND")) {
			for (int i = 0; i < querys.size(); i++) {
				query = (String) querys.elementAt(i);
				// select
				line = query.substring(7, query.indexOf("FROM"));
				tok = new StringTokenizer(line, ",", false);
				while (tok.hasMoreElements()) {
					str = tok.nextToken();
					str = str.trim();
					// The HashSet drops columns repeated across paths, such as start-class
					// columns, but does not keep their order.
					ssel.add(str);
				}

				// from
				if (fro.length() == 0) {
					// The base table comes from the first query only, cut at its first LEFT join,
					// or at WHERE or ORDER when there are no joins.
					if (query.indexOf("LEFT") != -1) {
						fro = query.substring(query.indexOf("FROM"), query
								.indexOf("LEFT"));
					} else {
						if (query.indexOf("WHERE") != -1) {
							fro = query.substring(query.indexOf("FROM"), query
									.indexOf("WHERE"));
						} else {
							fro = query.substring(query.indexOf("FROM"), query
									.indexOf("ORDER"));
						}
					}
				}
				// join
				if (query.indexOf("LEFT") != -1) {
					if (query.indexOf("WHERE") != -1) {
						line = query.substring(query.indexOf("LEFT"), query
								.indexOf("WHERE"));
					} else {
						line = query.substring(query.indexOf("LEFT"), query
								.indexOf("ORDER"));
					}
				} else {
					line = "";
				}

				QueryTokenizer qt = new QueryTokenizer(line, "LEFT", true);
				Vector vett = qt.getTokens();
				// Join pieces are appended in query order, without removing duplicates.
				joinV.addAll(vett);

				// where
				if (query.indexOf("WHERE") != -1) {
					line = query
							.substring(query.indexOf("WHERE") + 6, query
									.indexOf("ORDER"));
				} else {
					line = "";
				}
				qt = new QueryTokenizer(line, "AND", false);
				vett = qt.getTokens();
				Enumeration en = vett.elements();
				while (en.hasMoreElements()) {
					str = (String) en.nextElement();
					// Conditions are deduplicated, so a test shared by every path, such as the
					// select0 Status check, appears once.
					swhe.add(str);
				}
				// order
				line = query.substring(query.indexOf("ORDER") + 9, query
						.length());
				tok = new StringTokenizer(line, ",", false);
				while (tok.hasMoreElements()) {
					str = tok.nextToken();
					str = str.trim();
					sord.add(str);
				}
			} /////// end for query

			// select query
			Iterator it = ssel.iterator();
			while (it.hasNext()) {
				str = (String) it.next();

				if (sel.length() > 0) {
					sel += ", " + str;
				} else {
					sel = "SELECT " + str;
				}
			}

			// join
			Enumeration en = joinV.elements();
			while (en.hasMoreElements()) {
				str = (String) en.nextElement();
				if (joi.length() > 0) {
					joi += " " + str;
				} else {
					joi = str;
				}
			}

			// where
			it = swhe.iterator();
			while (it.hasNext()) {
				str = (String) it.next();

				if (whe.length() > 0) {
					whe += " AND " + str;
				} else {
					whe = "WHERE " + str;
				}
			}

			// order
			Vector vett = getOrders();
			en = vett.elements();
			AttributeBean ab = null;
			while (en.hasMoreElements()) {
				ab = (AttributeBean) en.nextElement();
				// ORDER BY names output aliases, rebuilt as class comment plus attribute name and
				// lowercased to match the AS names from makeQueryForPath.
				str = ab.getClassBean().getComment() + ab.getName();
				str = str.toLowerCase();
				if (ord.length() > 0) {
					ord += ", " + str;
				} else {
					ord = "ORDER BY " + str;
				}
			}

			query = sel + " " + fro + " " + joi + " " + whe + " " + ord;

		} else {
			// creare select aggiuntive in modo da fissare le tabelle
			// 1. fissare le select
			Vector selectV = new Vector();
			// global maps each alias to the first select expression seen for it across all
			// queries; selectV records, per query, which aliases that query has.
			Hashtable global = new Hashtable();
			Hashtable temp = null;
			String alias = "";
			for (int i = 0; i < querys.size(); i++) {
				// prendo il select di ogni query
				query = (String) querys.elementAt(i);

				// select
				line = query.substring(7, query.indexOf("FROM"));
				tok = new StringTokenizer(line, ",", false);
				ssel = new HashSet();
				while (tok.hasMoreElements()) {
					str = tok.nextToken();
					str = str.trim();
					ssel.add(str);
				}
				// key alias, value il select dalla stringa intera
				Iterator it = ssel.iterator();
				temp = new Hashtable();
				while (it.hasNext()) {
					str = (String) it.next();
					// The alias is the text after the first "AS ": select1."Code" AS select1code
					// gives select1code.
					alias = str.substring(str.indexOf("AS") + 3, str.length());
					temp.put(alias, str);
					if (!global.containsKey(alias))
						global.put(alias, str);
				}
				selectV.add(temp);
			}
			// genera la quey finale
			String finalQuery = "";
			Enumeration en = null;
			for (int i = 0; i < querys.size(); i++) {
				query = (String) querys.elementAt(i);
				// Each branch keeps its FROM, joins and WHERE but drops its own ORDER BY, which is
				// applied once to the whole UNION below.
				query = query.substring(query.indexOf("FROM"), query
						.indexOf("ORDER"));
				// Every branch enumerates the same unchanged table, so columns come out in one
				// order. An alias missing from a query is filled with '', so all UNION branches
				// have the same column count.
				en = global.keys();
				sel = "";
				while (en.hasMoreElements()) {
					alias = (String) en.nextElement();
					temp = (Hashtable) selectV.elementAt(i);
					// si scorrono le sigle dei selects
					// se la chiave alias è effettivamente nel vettore il suo
					// select è noto
					if (temp.containsKey(alias)) {
						if (sel.length() > 0) {
							sel += ", " + (String) global.get(alias);
						} else {
							sel = "SELECT " + (String) global.get(alias);
						}
					} else {
						// Otherwise an empty value is selected under the alias.

						if (sel.length() > 0) {
							sel += ", '' AS " + alias;
						} else {
							sel = "SELECT '' AS " + alias;
						}
					}
				}
				query = sel + " " + query;
				if (finalQuery.length() > 0) {
					finalQuery += " UNION " + query;
				} else {
					finalQuery = query;
				}
			} /// end for
			// output: select select0.id as select0id,..

			// terminata finalquery deve anche aggiungere ORDER
			Vector vett = getOrders();
			en = vett.elements();
			AttributeBean ab = null;
			while (en.hasMoreElements()) {
				ab = (AttributeBean) en.nextElement();
				alias = ab.getClassBean().getComment() + ab.getName();
				alias = alias.toLowerCase();
				if (ord.length() > 0) {
					ord += ", " + alias;
				} else {
					ord = " ORDER BY " + alias;
				}
			}

			// The ORDER BY is appended after the last branch and names output aliases, so it sorts
			// the combined rows.
			finalQuery += ord;
			query = finalQuery;
		}

		return query;
	}

	public String getAndOr() {

		return andOr;
	}

	public void setAndOr(String andOr2) {
		andOr = andOr2;
	}

	public Vector getPathVector() {
		return pathVector;
	}

	public boolean isHorizontalPrint() {
		return horizontalPrint;
	}

	public void setHorizontalPrint(boolean b) {
		horizontalPrint = b;
	}

	public String getStartClass() {
		return startClass;
	}

	public void setStartClass(String startClass) {
		this.startClass = startClass;
	}

	public int getAliasCount() {
		return aliasCount;
	}

	/**
	 * Changes only the counter; aliases already assigned keep their numbers, since those come from
	 * page sizes.
	 */
	public void setAliasCount(int i) {
		aliasCount = i;
	}

}
