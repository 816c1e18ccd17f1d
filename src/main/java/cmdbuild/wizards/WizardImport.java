/*
 * Runs a three-page web wizard that imports the rows of an uploaded CSV file as cards of one
 * class. Page 1 offers the non-superclass classes the user is allowed to import into. Its action
 * loads the chosen class's attributes and builds description-keyed tables of its lookup and
 * reference values. Page 2 reads the file with the chosen separator, and page 3 builds an
 * ImportTable from the CSV, the attributes and those tables, shows it, and on confirm maps
 * descriptions to ids and writes every row in one batch. The fields carry state between requests,
 * so the page 1 action must run before page 3, and failures are reported through the session
 * attribute "error".
 */
package cmdbuild.wizards;

import cmdbuild.action_forms.ImportForm;
import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.LookupBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBlookup;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.wizards.importutils.CSVReader;
import cmdbuild.wizards.importutils.ImportLine;
import cmdbuild.wizards.importutils.ImportTable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.upload.FormFile;
import org.apache.struts.util.ResponseUtils;

/**
*
* Import wizard
*/
public class WizardImport extends WizardTemplate {

	/**
	 * Class and attribute access; created in getPage1 or actionPage1 and reused by actionPage3 to
	 * write the batch.
	 */
	private CMDBclass CMDB;
	/**
	 * Lookup and reference value access, created on the first actionPage1.
	 */
	private CMDBlookup LOOKUP;
	
	/**
	 * Classes offered on page 1, fetched only while null, so they are loaded once per wizard
	 * object; findAllowedClass also checks submitted names against this list.
	 */
	private Collection classCollection;
	private FormFile theFile;
	/**
	 * Attributes of the selected class, rebuilt on every page 1 action and handed to the
	 * ImportTable.
	 */
	private Vector attributeVector;
	private Vector lookupVector;
	/**
	 * Lookup type mapped to a Hashtable from description to LookupBean; created only while null
	 * and never emptied, so it accumulates across repeated page 1 actions.
	 */
	private Hashtable lookupHash;
	/**
	 * Referenced name mapped to the Vector of values fetched for it; rebuilt each page 1 action
	 * and only used to fill referenceMap.
	 */
	private Hashtable referenceHash;
	/**
	 * LookupBean type mapped to a Hashtable from description to LookupBean for reference values;
	 * actionPage3 reads it with the attribute's reference name as key.
	 */
	private Hashtable referenceMap;
	/**
	 * Reader for the uploaded file; stays null until actionPage2 succeeds, and getPage3 builds a
	 * table only when it is set.
	 */
	private CSVReader csv;
	/**
	 * The table previewed and imported on page 3; the same object is kept in the session under
	 * "importTable".
	 */
	private ImportTable it;
	
	public WizardImport() {
		super();
	}
	
	/**
	 * Sets the inherited db and multilanguage used by every page.
	 */
	public WizardImport(DBService db, MultiLanguage multilanguage) {
		this.db  = db;
		this.multilanguage = multilanguage;
	}
	
	/**
	* Return the html text content depending on the page.
	* 
	* @param int page
	* @return String HTMLtext
	*/
	public String toForm(int page) {
		
		// A page outside 1 to 3 leaves this empty, so page 4 for example falls through to
		// toLastPage.
		String HTMLtext = "";
		
		switch (page) {
			case 1:
				HTMLtext = toPage1();
				break;
			case 2:
				HTMLtext = toPage2();
				break;
			case 3:
				HTMLtext = toPage3();
				break;
			default:
				break;
		}
		
		// If there is not text html means this is the last page
		if (HTMLtext.equals("")) {
			HTMLtext = toLastPage();
		}
		
		return HTMLtext;
	}

	/**
	* Get the values selectd from user for the page. Execute a not before do a choice. 
	* 
	* @param HttpServletRequest request
	* @param int page
	* @return void
	*/
	public void getDataForPage(HttpServletRequest request, int page) {
		
		// No default branch, so any other page number reads nothing.
		switch (page) {
			case 1:
				getPage1(request);
				break;
			case 2:
				getPage2(request);
				break;
			case 3:
				getPage3(request);
				break;
		}
	}
	
	/**
	* Add the selectd element to user Profile. Do DB modification.
	* 
	* @param HttpServletRequest request
	* @param int page
	* @return void
	*/
	public void actionForPage(HttpServletRequest request, int page) {
		 		 
		 // Any other page number performs no action.
		 switch (page) {
			 case 1:
				 actionPage1(request);
				 break;
			 case 2:
				 actionPage2(request);
				 break;
			 case 3:
				 actionPage3(request);
				 break;
		 }
	}
	
	
	//Page 1 - Select the class
	
	/**
	* Load from DB the classes the user is allowed to import into.
	*
	* @param HttpServletRequest request
	* @return void
	*/
	public void getPage1(HttpServletRequest request) {
		
		// A new CMDBclass is made on every call, but the class list is queried only on the first
		// one.
		CMDB = new CMDBclass(db);
		
		if (classCollection == null) {
			classCollection = new LinkedList();
			
			Collection coll;
			
			try {
				coll = CMDB.selectAllClass();
				// A null result is treated as empty, so page 1 then offers no options.
				if (coll == null) {
					coll = new LinkedList();
				}
				
				Iterator iter = coll.iterator(); 
				ClassBean cb = null;
				
				while( iter.hasNext() ) {
					cb = (ClassBean)iter.next();
					//must be not a superclass
					if (cb.isSuperClass()==false) {
						//check if in the group exists the permission.
						if (user.isAllowed(cb.getName(),2)) {
							classCollection.add(cb);
						}
					}
				}
					
			} catch (SQLException e) {
				// After a failure classCollection stays empty but non-null, so later calls do not
				// query again.
				e.printStackTrace();
			}	
		}//end of if (classCollection == null)
		
	}
	
	/**
	* Return the HTML text to build the form
	*
	* @return String HTMLtext
	*/
	public String toPage1() {
		
		String HTMLtext = "";
		HTMLtext += "<div id=\"icons\"><table id=\"icotable\"><tr><td class=\"td50\">";
		HTMLtext += multilanguage.getMessage("com.page");
		HTMLtext += " 1</td><td class=\"td50\">&nbsp;</td></tr></table></div>\n";
		HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
		
		HTMLtext += "\t<tr><td>" + multilanguage.getMessage("import.hello1") +"</td></tr>";
		HTMLtext += "\t<tr><td>";
		
		HTMLtext += "<select name=\"importselect\">";
		
		Iterator iter = classCollection.iterator();
		ClassBean cb = null;
		
		// Preselects the class stored earlier under "page1", so going back to page 1 keeps the
		// previous choice.
		String savedc = "";
		if (choice.get("page1")!= null) {
			savedc = (String)choice.get("page1");
		}
		
		while (iter.hasNext()) {
			cb = (ClassBean)iter.next();
			if (savedc.equals(cb.getName())==false) {
				HTMLtext += "<option value=\"" + cb.getName() + "\">" + cb.getDescription() + "</option>";
			} else {
				HTMLtext += "<option value=\"" + cb.getName() + "\" selected>" + cb.getDescription() + "</option>";
			}	
		}
		HTMLtext += "</select>";
		HTMLtext += "</td>";
		HTMLtext += "</tr>\n";
				
		//BACK-NEXT Buttons...
		HTMLtext += "\t<tr>";
		// Back is disabled on the first page; each button sets the form's hidden method field to
		// back or next before submitting.
		HTMLtext += "<td><input type=\"button\" disabled value=\"" + multilanguage.getMessage("wizard.back") + "\" class=\"button\" onclick=\"importForm.method.value='back';submit();\">";
		HTMLtext += "<input type=\"button\" value=\"" + multilanguage.getMessage("wizard.next") + "\" class=\"button\" onclick=\"importForm.method.value='next';submit();\"></td>";
		HTMLtext += "</tr>\n";
		
		HTMLtext += "</table>\n";
		
		return HTMLtext;
	}

	/**
	* Save the selected Class in the user profile.
	*
	* @param HttpServletRequest request
	* @return void
	*/
	public void actionPage1(HttpServletRequest request) {
		
		// The submitted name is checked against classCollection before being stored, so a name
		// that was not offered leaves the earlier choice and state unchanged.
		String importSelect = request.getParameter("importselect");
		
		if (classCollection == null) {
			// Loads the class list first if this action arrives before getPage1 ran.
			getPage1(request);
		}
		
		if (findAllowedClass(importSelect) == null) {
			return;
		}
		
		choice.put("page1",importSelect);
		
		String className = (String)choice.get("page1");
		
		if (CMDB == null) {
			CMDB = new CMDBclass(db);
		}
		
		if (LOOKUP == null) {
			LOOKUP = new CMDBlookup(db);
		}
		
		
		try {
			attributeVector = CMDB.selectAllAttribute(className,"rw");
		} catch (SQLException e) {
			// On failure the class is treated as having no attributes and the error points back to
			// page 1.
			attributeVector = new Vector();
			request.getSession().setAttribute("error", new ErrorBean("import.jsp?importpage=1",e));
			e.printStackTrace();
		}
		
		lookupVector = new Vector();
		
		AttributeBean as = null;
		Enumeration enu = null;
		
		
		//Check if there is lookup and get them from DB.
		
		System.out.println("Action1 find if there are lookups ");
		
		// Collects lookup names in a set so each lookup type is requested once from
		// selectLookupByTypes, even if several attributes share it.
		HashSet lh = new HashSet();
		Vector options = null;
		
		referenceHash = new Hashtable();
		
		if (attributeVector!=null) {
			
			enu = attributeVector.elements();
			while (enu.hasMoreElements()) {
				as = (AttributeBean)enu.nextElement();
				if(as.getType()==7) {
					
					System.out.println("Getting lookup for " + as.getLookup());
					lh.add(as.getLookup());
				}
				if(as.getType()==8) {
					try {
						// Fetches each referenced name once and skips empty names; two attributes
						// referencing the same name cause one query.
						if (referenceHash.containsKey(as.getReference())==false && as.getReference().length()>0) {
							System.out.println("Getting refrence for " + as.getReference());
							options = LOOKUP.selectAllReference(as.getReference());
							referenceHash.put(as.getReference(),options);
						}
						
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			
			Vector v = new Vector(lh);
			
			try {
				// On failure lookupVector keeps the empty Vector set above, so lookupHash gets no
				// new entries.
				lookupVector = LOOKUP.selectLookupByTypes(v);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		
			// to facilitate the search on the lookup for the desired value i build the structure.
			// hashtable - hashtables - lookupbean accessed by description.
			
			
			if (lookupHash == null) {
				lookupHash = new Hashtable();
			}
			
			enu = lookupVector.elements();
			
			LookupBean lb = null;
			
			Hashtable typel = null;
			
			while (enu.hasMoreElements()) {
				lb = (LookupBean)enu.nextElement();
				//check the hash
				if (lookupHash.containsKey(lb.getType())==false) {
					System.out.println("new type of lookup=" + lb.getType());
					typel = new Hashtable();
					typel.put(lb.getDescription(), lb);
					System.out.println("added " + lb.getDescription());
					lookupHash.put(lb.getType(),typel);
				} else {
					System.out.println("old type of lookup=" + lb.getType());
					typel = (Hashtable)lookupHash.get(lb.getType());
					typel.put(lb.getDescription(), lb);
					System.out.println("added " + lb.getDescription());
					lookupHash.put(lb.getType(),typel);
				}
			}
			
			//build a struct for references.
			
			Vector vett = new Vector();
			referenceMap = new Hashtable();
			Enumeration en = referenceHash.elements();
			
			lb = null;
			
			//from the vector build a single vector with all reference values from different tables.
			
			while (en.hasMoreElements()) {
				// Merges the value vectors of every referenced name so the loop below can regroup
				// them by each bean's own type.
				vett.addAll((Vector)en.nextElement());
			}
			
			enu = vett.elements();
			
			//store them in a convenient way, separated by type
			
			while (enu.hasMoreElements()) {
				lb = (LookupBean)enu.nextElement();
				// Same grouping as for lookups, so a description that appears twice under one type
				// keeps the last bean.
				if (referenceMap.containsKey(lb.getType())==false) {
					System.out.println("new type of reference=" + lb.getType());					
					typel = new Hashtable();
					typel.put(lb.getDescription(), lb);
					System.out.println("added " + lb.getDescription());
					referenceMap.put(lb.getType(),typel);
				} else {
					System.out.println("old type of reference=" + lb.getType());
					typel = (Hashtable)referenceMap.get(lb.getType());
					typel.put(lb.getDescription(), lb);
					System.out.println("added " + lb.getDescription());
					referenceMap.put(lb.getType(),typel);
				}
			}
			

			System.out.println("lookuphash.size=" + lookupHash.size());
		}//Endif
	}
	
	//Page 2 Selection of CSV file.
	public void getPage2(HttpServletRequest request) {
		
	}
	
	/**
	* Select a CSV document, must be a text file.
	*
	* @return String HTMLtext
	*/
	public String toPage2() {
		
		String HTMLtext = "";
		HTMLtext += "<div id=\"icons\"><table id=\"icotable\"><tr><td class=\"td50\">";
		HTMLtext += multilanguage.getMessage("com.page");
		HTMLtext += " 2</td><td class=\"td50\">&nbsp;</td></tr></table></div>\n";
		HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
		
		HTMLtext += "\t<tr><td>" + multilanguage.getMessage("import.hello2") + ":</td></tr>";
		HTMLtext += "\t<tr><td><input type=\"file\" name=\"theFile\" accept=\".csv,text/csv\"></td></tr>\n";
		
		HTMLtext += "\t<tr><td>" + multilanguage.getMessage("import.hello3") + ":</td></tr>";
		// Offers comma or pipe as the field separator, comma checked by default.
		HTMLtext += "\t<tr><td><input type=\"radio\" name=\"separator\" value=\",\" checked><b>,</b><input type=\"radio\" name=\"separator\" value=\"|\"><b>|</b></td></tr>\n";
		
		//BACK-NEXT Buttons...
		HTMLtext += "\t<tr>";
		HTMLtext += "<td><input type=\"button\" value=\"" + multilanguage.getMessage("wizard.back") + "\" class=\"button\" onclick=\"importForm.method.value='back';submit();\">";
		// Next submits only when the page's testFile() script returns true; otherwise it shows the
		// "import.hello2" message as an alert.
		HTMLtext += "<input type=\"button\" value=\"" + multilanguage.getMessage("wizard.next") + "\" class=\"button\" onclick=\"javascript:if (testFile()){importForm.method.value='next';submit();}else{alert('" + multilanguage.getMessage("import.hello2") + "');}\"></td>";
		HTMLtext += "</tr>\n";
		
		HTMLtext += "</table>\n";
		
		return HTMLtext;
	}
	
	/**
	* Load the file.
	*
	* @param HttpServletRequest request
	* @return void
	*/
	public void actionPage2(HttpServletRequest request) {
		// The uploaded file arrives through the ImportForm stored in the request under
		// "importForm".
		ImportForm form = (ImportForm) request.getAttribute("importForm");
		
		if (form != null) {
			theFile = form.getTheFile(); // Obtain the file
			System.out.println(theFile.getFileName());
			System.out.println(theFile.getContentType());
			System.out.println(theFile.getFileSize());
		} else {
			System.out.println("no form!");
		}
		
		//A file has been selected. Read it.
		String separator = request.getParameter("separator");
		
		System.out.println("separator is =" + separator + " " + (separator != null ? String.valueOf(separator.charAt(0)) : ""));
		
		try {
			
			// Only the first character of the parameter is used, so "|" becomes '|'; without a
			// parameter CSVReader's own constructor default applies.
			if (separator!= null) {
				csv = new CSVReader(theFile.getInputStream(), separator.charAt(0) );
			} else {
				csv = new CSVReader(theFile.getInputStream());
			}
			
		} catch (FileNotFoundException e) {
			// On a read failure csv keeps its previous value and the error points back to page 2.
			request.getSession().setAttribute("error", new ErrorBean("import.jsp?importpage=2",e));
			e.printStackTrace();
		} catch (IOException e) {
			request.getSession().setAttribute("error", new ErrorBean("import.jsp?importpage=2",e));
			e.printStackTrace();
		}
		
		// Clears the cached table so getPage3 builds a new one from the file just read instead of
		// reusing the old table.
		request.getSession().setAttribute("importTable", null);
	}
	
	
	//Page 3
	
	public void getPage3(HttpServletRequest request) {
		
		// A table already in the session takes precedence, so returning to page 3 shows the same
		// table; otherwise one is built from csv, and with neither the field keeps its previous
		// value.
		if (request.getSession().getAttribute("importTable")!=null) {
			it = (ImportTable)request.getSession().getAttribute("importTable");
		} else if (csv != null) {
			it = new ImportTable(
					csv.getHeader(),
					csv.getTableVector(),
					attributeVector,
					lookupHash,
					referenceMap);
			System.out.println("passed to IT lookuphash.size=" + lookupHash.size());
		}
		
		// Stores whichever table was chosen, which is null if none was ever built.
		request.getSession().setAttribute("importTable", it);
	}
	
	/**
	* Show the imported data just to check if it is ok.
	*
	* @return String HTMLtext
	*/
	public String toPage3() {
		
		String HTMLtext = "";
		
		// When the table is not importable, the page header gets an edit icon that opens
		// importpopup.jsp for the selected class in a new window.
		if (it.isImportOk()) {
			HTMLtext += "<div id=\"icons\"><table id=\"icotable\"><tr><td class=\"td50\">";
			HTMLtext += multilanguage.getMessage("com.page");
			HTMLtext += " 3</td><td class=\"td50\">&nbsp;</td></tr></table></div>\n";
		
		} else {
			HTMLtext += "<div id=\"icons\"><table id=\"icotable\"><tr><td class=\"td50\">";
			String button = 	"<a href=\"javascript:void(0)\" " +
								"onclick=\"window.open('importpopup.jsp?class=" + choice.get("page1") + "',null," +
								"'height=600,width=800,status=no," +
								"toolbar=no," +
								"scrollbars=yes," +
								"menubar=no," +
								"location=no," +
								"resizable');\">" +
								"<img class=\"icon\" src=\"images/ico_edit.gif\" alt=\"modifica\" title=\"modifica\"></a>";
				
			HTMLtext += multilanguage.getMessage("com.page");
			HTMLtext += " 3 " + button + "</td><td class=\"td50\">&nbsp;</td></tr></table></div>\n";
		}
		
		AssetBean as = null;
		
		HTMLtext += "<table class=\"show\" cellpadding=\"0\" cellspacing=\"0\">\n";
		
		// Header cells of columns marked for deletion are shown in red; values are passed through
		// ResponseUtils.filter so HTML-sensitive characters are escaped.
		Enumeration en = it.getHeaderVector().elements();
		while (en.hasMoreElements()) {
			as = (AssetBean)en.nextElement();
			if (as.isToDelete()==false) {
				HTMLtext += "<th>" + ResponseUtils.filter(as.getValue()) + "</th>";				
			} else {
				HTMLtext += "<th style=\"color:red\">" + ResponseUtils.filter(as.getValue()) + "</th>";
			}
		}
		HTMLtext += "\n";
		
		String value = "";
		Enumeration enr = it.getLinesVector().elements();
		ImportLine il = null;
		
		int nlines = 0;
		int ncolumns = 0;
		
		while (enr.hasMoreElements()) {
			nlines += 1;
			il = (ImportLine)enr.nextElement();
			if (il.getLineVector()==null) {
				System.out.println("lineVector is null!!");
			}
			// A row with as many cells as the header is drawn cell by cell; any other row becomes
			// one red cell spanning all columns, e.g. 3 values under a 4-column header give one td
			// with colspan 4.
			if (il.getLineVector().size()  == it.getHeaderVector().size()) {
				
				Enumeration eni = il.getLineVector().elements();
				
				ncolumns = 0;
				
				HTMLtext += "<tr>";
				
				while (eni.hasMoreElements()) {
					ncolumns += 1;
					as = (AssetBean)eni.nextElement();
					value = as.getValue();
					
					// Null or empty values become a non-breaking space so the cell keeps its place
					// in the grid.
					if (value!=null && value.equals("")==false) {
						if (as.isToDelete()) {
							HTMLtext += "<td style=\"color:red\">" + ResponseUtils.filter(value) + "</td>";
						} else {
							HTMLtext += "<td>" + ResponseUtils.filter(value) + "</td>";
						}
					} else {
						HTMLtext += "<td>&nbsp;</td>";
					}
					
				}
				
				HTMLtext += "</tr>\n";
				
			} else {
				
				Enumeration eni = il.getLineVector().elements();
				
				ncolumns = 0;
				
				//entiredline in red saying that cannot be imported.
				HTMLtext += "<tr style=\"color:red\"><td colspan=\"" + it.getHeaderVector().size() + "\">";
				
				while (eni.hasMoreElements()) {
					ncolumns += 1;
					as = (AssetBean)eni.nextElement();
					value = as.getValue();
					
					if (value!=null && value.equals("")==false) {
						HTMLtext += " " + ResponseUtils.filter(value);
					} else {
						HTMLtext += " &nbsp;";
					}
				}
				
				HTMLtext += "</td></tr>\n";
			}
		}
		
		HTMLtext += "</table>\n";
		
		//BACK/NEXT Buttons...
		HTMLtext += "\t<table><tr>";
		HTMLtext += "<td><input type=\"button\" value=\"" + multilanguage.getMessage("wizard.back") + "\" class=\"button\" onclick=\"method.value='back';submit();\">";
		
		// Confirm submits only when the table is importable; otherwise it just alerts the
		// "import.notvalid" message.
		if (it.isImportOk()) {
			HTMLtext += "<input type=\"button\" value=\"" + multilanguage.getMessage("wizard.confirm") + "\" class=\"button\" onclick=\"method.value='next';submit();\">";
		} else {
			HTMLtext += "<input type=\"button\" value=\"" + multilanguage.getMessage("wizard.confirm") + "\" class=\"button\" onclick=\"alert('" + multilanguage.getMessage("import.notvalid") + "');\">";
		}
		
		HTMLtext += "</td>";
		HTMLtext += "</tr>\n</table>\n";
		
		// Sends the importability flag back with the form as the hidden field "importok".
		HTMLtext += "<input type=\"hidden\" name=\"importok\" value=\"" + it.isImportOk() + "\">";
		
		return HTMLtext;
	}
	
		
	public void actionPage3(HttpServletRequest request) {
				
		//prepare a vector with a vector of assetbeans.
		
		String className = (String)choice.get("page1");
				
		//search for the class IdClass.
		ClassBean cb = findAllowedClass(className);
		
		// Checks the class against the allowed list again and returns without writing anything
		// when it is not there or the table is not importable.
		if (cb == null || it.isImportOk() == false) {
			return;
		}
		
		// The IdClass and Status beans are built once and the same instances are appended to every
		// row.
		AssetBean idclass = new AssetBean();
		idclass.setName("IdClass");
		idclass.setType("integer");
		idclass.setValue(String.valueOf(cb.getId()));
		
		AssetBean status = new AssetBean();
		status.setName("Status");
		status.setType("varchar");
		status.setValue("A");
		
		Vector tableVector = new Vector();
		
		Vector columnVector = null;
		
		ImportLine il = null;
		
		Enumeration en = it.getLinesVector().elements();
		Enumeration eni = null;
		
		AssetBean as = null;
		
		LookupBean lb = null;
		
		String val = "";
		boolean thereisidclass = false;
		
		Hashtable typel = null;
		
		while (en.hasMoreElements()) {
			il = (ImportLine)en.nextElement();
			columnVector = new Vector();
			eni = il.getLineVector().elements();
			
			// Reset per row, since each line decides on its own whether it already has an IdClass
			// column.
			thereisidclass = false;
			
			while (eni.hasMoreElements()) {
				as = (AssetBean)eni.nextElement();
				
				if (as.getName().equals("IdClass")) {
					thereisidclass = true;
				}
				
				// A kept lookup column has its description replaced by the lookup id via
				// lookupHash[lookup name][value], e.g. "Red" becomes "12" if that bean's id is 12;
				// the bean is copied first so the table held in the session keeps the description.
				if (as.getType()==7 && as.isToDelete()==false) {
					val = as.getValue();
					typel = (Hashtable)lookupHash.get(as.getLookup());
					lb = (LookupBean)typel.get(val);
					as = new AssetBean(as);
					as.setValue(String.valueOf(lb.getId()));
				}
				
				// Reference columns are mapped the same way through referenceMap, keyed by the
				// attribute's reference name.
				if (as.getType()==8 && as.isToDelete()==false) {
					val = as.getValue();
					typel = (Hashtable)referenceMap.get(as.getReference());
					lb = (LookupBean)typel.get(val);
					as = new AssetBean(as);
					as.setValue(String.valueOf(lb.getId()));
				}
				columnVector.add(as);
			}
			
			// IdClass is added only when the file did not supply it, while Status "A" is added to
			// every row.
			if (thereisidclass == false) {
				columnVector.add(idclass);
			}
			columnVector.add(status);
			
			tableVector.add(columnVector);
		}
		ErrorBean err = null;
		try {
			// Writes all rows in a single call together with the current user's name.
			CMDB.createCardBatch(className, tableVector,user.getUserName());
		} catch (SQLException e) {
			err = new ErrorBean("import.jsp?importpage=3",e);
		}
		
		// On success err is null, which replaces any earlier error left in the session.
		request.getSession().setAttribute("error", err);
	}
	
	
	/**
	* Give back a page with the final text of the wizard.
	*
	* @return String HTMLtext
	*/
	public String toLastPage() {
		// Shown by toForm for any page without its own content.
		String HTMLtext = "";
		HTMLtext += "<div id=\"icons\"><table id=\"icotable\"><tr><td class=\"td50\">";
		HTMLtext += multilanguage.getMessage("wizard.result");
		HTMLtext += "</td><td class=\"td50\">&nbsp;</td></tr></table></div>\n";
		HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
		
		HTMLtext += "\t<tr><td>"+multilanguage.getMessage("wizard.final")+"</td></tr>";
		
		HTMLtext += "</table>\n";
		
		return HTMLtext;
	}
	
	
	//Internal
	
	private ClassBean findAllowedClass(String className) {
		if (className == null || classCollection == null) {
			return null;
		}
		Iterator iter = classCollection.iterator();
		while (iter.hasNext()) {
			ClassBean cb = (ClassBean)iter.next();
			if (className.equals(cb.getName())) {
				return cb;
			}
		}
		return null;
	}
	
	/**
	 * Holds the file taken from the form in actionPage2; the setter lets the file be supplied
	 * directly.
	 */
	public FormFile getTheFile() {
		return theFile;
	}

	public void setTheFile(FormFile theFile) {
		this.theFile = theFile;
	}	
	
}
