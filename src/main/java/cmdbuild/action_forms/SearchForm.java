package cmdbuild.action_forms;

import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.DomainBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.FilterBean;
import cmdbuild.collection.IdBean;
import cmdbuild.collection.InheritsBean;
import cmdbuild.collection.SearchRelationBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBlookup;
import cmdbuild.elements.CMDBmap;
import cmdbuild.presentation.HTMLclass;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;
import cmdbuild.utils.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.ResponseUtils;

/**
 * <p>Form associated to the <code>Search</code> class.</p>
 * <p>It contains all the input fields present on the page</p>
 */
public class SearchForm extends ActionFormTemplate {

	/** <code>The UID for serializable object</code> */
	static final long serialVersionUID = 1L;
	
	/** the name of the class */
	private String name;
	/** description of the class */
	private String classDescription;
	/** the method that describe the operation to do */
	private String method;
	/** describes in which mode the page is working ("show" or "filter") */
	private String mode;
	/** the search strings */
	private String search;
	/** the presentation class for the table */
	private HTMLclass presentation;
	/** the content of the card */
	private Vector columnVector;
	/** the vector with the card ID */
	private Vector rowIdVector;
	/** the vector with the collection of AttributeBean */
	private Vector attributeBeanVector;
	/** the vector with the collection of DomainBean */
	private Vector domainVector;
	/** the vector with the collection of SearchRelationBean for the search page */
	private Vector searchRelationVector;
	/** the vector with the collection of LookupBean */
	private Vector lookupVector;
	/** the hashtable with the reference */
	private Hashtable referenceHash;	
	/** currentpage value */
	private int currentPage = 1;
	/** totalPages value */
	private int totalPages = 0;
	/** current subpage */
	private int subpage = 1;
	/** total number of subpages */
	private int totalSubpages = 0;
	/** value of the selected row */
	private int rowId;
	/** the collection with all the classes */
	private Collection classCollection;
	/** the vector for the tree */
	private Vector treeVector;
	/** report vector */
	private Vector reportVector;
	/** report vectoror with column name */
	private Vector selectVector;
	/** query */
	private String query;
	/** "on" when the "show all" check is selected */
	private String showAll;
	/** vector with the relation tips of the shown cards */
	private Vector relationTips;
	/** map for tips */
	private Hashtable tips;
	/** used to know if the name was retrived from the settings */
	private boolean nameFromSetting;

	/**
	 * This method is invoked by the Struts framework.
	 * It initializes the form variables
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		
		DEBUG.println("**SEARCHFORM RESET**");
		
		presentation = new HTMLclass();
		DBService db = (DBService)servlet.getServletContext().getAttribute("db");
		CMDBclass CMDB = new CMDBclass(db);
		
		nameFromSetting = false;
		
		// recover the class name from different source
		if (request.getParameter("class") != null) { 
			name = request.getParameter("class");
			request.getSession().setAttribute("class", name);
		} else if(request.getSession().getAttribute("class") != null) {
			name = (String)(request.getSession().getAttribute("class"));
		} else {
			// retrive the class name from settings (first entry page)
			Settings sett = (Settings) request.getSession().getAttribute("settings");
			name = sett.getStartingClass();
			if (name !=null && name.length() > 0) nameFromSetting = true;
		}
		
		// error message, if any
		ErrorBean err = null;
		
		// A page parameter overrides the session value and is then stored so later requests
		// without it keep the same position; a non-numeric value throws NumberFormatException.
		if (request.getParameter("page")!=null) {
			currentPage = Integer.parseInt(request.getParameter("page")); 
			request.getSession().setAttribute("page", ""+currentPage);			
		}	else if (request.getSession().getAttribute("page")!=null){			
			DEBUG.println("currentPage="+request.getSession().getAttribute("page"));
			currentPage = Integer.parseInt((String)request.getSession().getAttribute("page"));
		}
		
		if(request.getParameter("mode")!=null) {
			mode = request.getParameter("mode");
			// Any mode other than "show" or "filter" is coerced to "filter", so later code only
			// has to test those two values.
			if (!(mode.equals("show") || mode.equals("filter"))) {
				mode = "filter";
			}
			request.getSession().setAttribute("mode", mode);
			DEBUG.println("Setting mode="+mode);			
		}	else if (request.getSession().getAttribute("mode")!=null){	
			mode = (String)request.getSession().getAttribute("mode");
			if (!(mode.equals("show") || mode.equals("filter"))) {
				mode = "filter";
				request.getSession().setAttribute("mode", mode);
			}			
		} else if (nameFromSetting) {
			mode = "show";
		}else { 
			mode = "filter";
		}
		
		DEBUG.println("classe="+name+" currentPage="+currentPage+" mode="+mode);
		
		int subpage = 0;		
		if (request.getParameter("subpage") != null) {
			subpage = Integer.parseInt(request.getParameter("subpage"));
		} else if (currentPage != 0) {
			// Derives the subpage holding the current card, rounding up: 25 with 10 per subpage
			// gives 2, plus 1 for the remainder, so subpage 3. The local variable hides the field.
			subpage = currentPage / presentation.getResultsForPage();
			if ((currentPage % presentation.getResultsForPage()) != 0) subpage++;
		}
		
		// The class list is fetched once per form instance and only when the filter page needs it;
		// otherwise an empty list keeps the presentation from receiving null.
		if ((classCollection == null) && mode.equals("filter")) {
			classCollection = new ArrayList();
			try {
				classCollection = CMDB.selectAllClass();
			} catch(SQLException e) {
				err = new ErrorBean("search.jsp", e);
				e.printStackTrace();
			}
		} else if (classCollection == null) {
			classCollection = new ArrayList();
		}
		
		// recovery of the columns defintion
		attributeBeanVector = new Vector();
		try {
			attributeBeanVector = CMDB.selectAllAttribute(name, "rw");
		} catch(SQLException e) {
			err = new ErrorBean("search.jsp", e);
			e.printStackTrace();
		}
		
		Enumeration attributeEnum = attributeBeanVector.elements();
		
		if ((attributeBeanVector!=null) && (attributeBeanVector.size()>0)) {
			classDescription = ((AttributeBean)attributeBeanVector.elementAt(0)).getClassBean().getDescription();
			// Loading the full class definition replaces the plain presentation with the class's
			// own, which sets the results-per-page used for the offsets below.
			CMDB = CMDB.load(CMDB, CMDB.getBean().getManager());
			presentation = CMDB.getPresentation();
		}
		
		AttributeBean ab = null;
		String baseReportQuery = "";
		// The class name is a quoted SQL identifier here, so embedded double quotes are doubled
		// first; status 'A' limits the query to active cards.
		String baseQuery = "SELECT \"Id\" FROM \""+quoteIdentifier(name)+"\" WHERE \"Status\"='A'";
		
		//Selection of data to show
		selectVector = new Vector();
		// here I add the Id not to delete it during a population
		AttributeBean id = new AttributeBean();
		id.setName("Id");
		id.setSQLType("int4");
		id.setType("int4");
		selectVector.add(id);
		// here I add the idClass not to delete it during a population
		id = new AttributeBean();
		id.setName("IdClass");
		id.setSQLType("int4");
		id.setType("int4");
		selectVector.add(id);
		
		while (attributeEnum.hasMoreElements()) {
			ab = (AttributeBean)attributeEnum.nextElement();
			// Id and IdClass are skipped here because they were already added above; only
			// attributes marked for base display are added.
			if (!(ab.getName().equals("Id") || ab.getName().equals("IdClass"))) {
				if ( ab.getBaseDSP().equals("true") ) {
					selectVector.add(ab);
				}
			}
		}
		
		// now selectVector contains all the columns by display
		Enumeration selectEnum = selectVector.elements();

		while (selectEnum.hasMoreElements()) {						
			ab = (AttributeBean)selectEnum.nextElement();
			if (baseReportQuery.equals("")) {
				baseReportQuery = "SELECT \""+ab.getName()+"\"";
			} else {				 
				baseReportQuery += ", \""+ab.getName()+"\"";
			}			
		}
		baseReportQuery += " FROM \""+quoteIdentifier(name)+"\" WHERE \"Status\"='A'";
		Hashtable filter = null;
		FilterBean fb = null;
		
		int offset;
		
		// first page is the 1
		if (subpage ==0 || subpage ==1)
				 offset = 0;
			else
				 offset = ((subpage-1) * presentation.getResultsForPage());
		
		rowIdVector = new Vector();
		reportVector = new Vector();
		
		if (mode.equals("show")) {			
			if (request.getSession().getAttribute("filter")!=null) {
				DEBUG.println("there is a filter");
				filter = (Hashtable) request.getSession().getAttribute("filter");
				// A filter stored for this class replaces the base queries; filters for other
				// classes in the session are ignored.
				if (filter.containsKey(name)) {
					// I guess that we came here from a NEXT-LAST-PREV-FIRST or from filter CHANGE
					DEBUG.println("found name in filter");					
					fb = (FilterBean)filter.get(name);
					try {
						// rowIdVector holds every matching card Id while reportVector holds only
						// one subpage of rows, so the former drives page counts.
						if (attributeBeanVector.size() > 0) rowIdVector = CMDB.selectCardsId(fb.getQuery());
						if (rowIdVector.size() > 0) {
							reportVector = CMDB.selectCards(selectVector, fb.getReportQuery(), presentation.getResultsForPage(), offset);
						} else {
							reportVector = new Vector();
						}
						query = fb.getReportQuery();
					} catch(SQLException e) {
						err = new ErrorBean("search.jsp", e);
						e.printStackTrace();
					}				
				} else {		
					// I guess that we came here from 'class' so we load the base query
					DEBUG.println("name not in filter");					
					try {
						if (attributeBeanVector.size() > 0) rowIdVector = CMDB.selectCardsId(baseQuery);
						if (rowIdVector.size() > 0) {
							
							reportVector = CMDB.selectCards(selectVector, baseReportQuery, presentation.getResultsForPage(), offset);
						} else {
							reportVector = new Vector();
						}
						query = baseReportQuery;
					} catch(SQLException e) {
						err = new ErrorBean("search.jsp", e);
						e.printStackTrace();
					}					
				}
			} else {				
				DEBUG.println("there isn't a filter");
				// I guess that we came here from 'class' so we load the base query
				try {					
					if (attributeBeanVector.size() > 0) rowIdVector = CMDB.selectCardsId(baseQuery);
					if (rowIdVector.size() > 0) {
						reportVector = CMDB.selectCards(selectVector, baseReportQuery, presentation.getResultsForPage(), offset);
					} else {
						reportVector = new Vector();
					}
					query = baseReportQuery;
				} catch(SQLException e) {
					err = new ErrorBean("search.jsp", e);
					e.printStackTrace();
				}				
			}
		}
		
		CMDBlookup LOOKUP = new CMDBlookup(db);
		CMDBmap MAP = new CMDBmap(db);
		AssetBean asb = null;
		
		referenceHash = new Hashtable();
		
		if (mode.equals("show")) {
			
			// Column types are taken from the first report row only, on the assumption that every
			// row has the same columns.
			if (reportVector.size() > 0) columnVector = (Vector)reportVector.elementAt(0);
			lookupVector = new Vector();
			referenceHash = new Hashtable();
			HashSet hash = new HashSet();
			Vector options = null;
			// check if there are lookup and references
			if (columnVector != null) {
				Enumeration columnEnum = columnVector.elements();
				while (columnEnum.hasMoreElements()) {
					ab = (AssetBean)columnEnum.nextElement();					
					// Type 7 lookups are gathered in a set and fetched together in one query after
					// the loop; type 8 references are fetched once per referenced class and cached
					// in referenceHash.
					if ((ab.getType() == 7)) { 
						hash.add(ab.getLookup());
					}
					if ((ab.getType() == 8)) { 
						try {
							if (!(referenceHash.containsKey(ab.getReference())) && ab.getReference().length() > 0) {
								DEBUG.println("Getting refrence for "+ab.getReference());
								options = LOOKUP.selectAllReference(ab.getReference());
								referenceHash.put(ab.getReference(), options);
							}
						} catch(SQLException e) {
							err = new ErrorBean("search.jsp", e);
							e.printStackTrace();						
						}
					}
				}
				// once we analyze all the row we can ask the DB
				try {
					options = new Vector();
					options.addAll(hash);					
					lookupVector = LOOKUP.selectLookupByTypes(options);					
				} catch(SQLException e) {
					err = new ErrorBean("search.jsp", e);
					e.printStackTrace();						
				}
			}
			
			if (reportVector != null) {
				// if I have some tuple
				String couple_class_obj = "";
				Vector row = null;
				AssetBean idCell = null;
				Enumeration reportEnum = reportVector.elements();
				while (reportEnum.hasMoreElements()) {
					row = (Vector)reportEnum.nextElement();
					idCell = (AssetBean)row.elementAt(0);						
					if (!couple_class_obj.equals("")) {						
						couple_class_obj += " OR (idclass1="+idCell.getClassBean().getId()+" AND idobj1="+idCell.getValue()+")";						
					} else {
						couple_class_obj = "(idclass1="+idCell.getClassBean().getId()+" AND idobj1="+idCell.getValue()+")";
					}						
				}
				try {
					if (reportVector.size() > 0)
						relationTips = MAP.selectRelationTips(couple_class_obj);
					else
						relationTips = new Vector();
				} catch (SQLException e) {
					err = new ErrorBean("search.jsp", e);
					e.printStackTrace();
				}
			}
	
			DEBUG.println("reportVector.size()="+reportVector.size());
			// totalPages counts cards, not screens: each page number selects one card, and
			// currentPage indexes rowIdVector from 1.
			totalPages = rowIdVector.size();			
			
			if ((reportVector != null) && (reportVector.size() > totalPages)) totalPages = reportVector.size();
			
			if (rowIdVector == null) DEBUG.println("rowIdVector è nullo!");
			
			if (rowIdVector.size() > 0) {
				// A page outside 1..totalPages falls back to the first card; with no cards
				// currentPage becomes 0, which the navigation links below treat as the empty case.
				if (currentPage < 1) {				
					currentPage = 1;
				} else if (currentPage > totalPages) {					
					currentPage = 1;
				}
				rowId = ((IdBean)(rowIdVector.elementAt(currentPage-1))).getId();
			} else {
				currentPage = 0;
			}				
		}
			
		if (mode.equals("filter")){				
			// retrive the value for the filed of the CARD
			columnVector = new Vector();
			try {
				columnVector = CMDB.selectCard(name, rowId, attributeBeanVector);
			} catch(SQLException e) {
				err = new ErrorBean("search.jsp", e);
				e.printStackTrace();
			}
			
			Enumeration columnEnum = columnVector.elements();
			lookupVector = new Vector();					
			asb = null;
			
			Vector options = null;
			
			if (columnEnum == null) DEBUG.println("enum è nullo");
			
			Hashtable hash = new Hashtable();
			// check if there are lookup and references
			while (columnEnum.hasMoreElements()) {
				asb = (AssetBean)columnEnum.nextElement();					
				if ((asb.getType() == 7)) { 
					try {
						// hash records which lookup types were already fetched, so each type's
						// values are added once.
						if (!(hash.containsKey(asb.getLookup()))) {
							DEBUG.println("Getting lookup for "+asb.getLookup());
							// if we do not have that lookup already we retrive it from DB
							options = LOOKUP.selectLookupByType(asb.getLookup());
							hash.put(asb.getLookup(), asb.getLookup());
							lookupVector.addAll(options);
						}
					} catch(SQLException e) {
						err = new ErrorBean("search.jsp", e);
						e.printStackTrace();						
					}				
				}				
				// the reference selects of the filter list the referenced cards, as in show mode
				if (asb.getType() == 8 && asb.getReference().length() > 0 && !referenceHash.containsKey(asb.getReference())) {
					try {
						referenceHash.put(asb.getReference(), LOOKUP.selectAllReference(asb.getReference()));
					} catch(SQLException e) {
						err = new ErrorBean("search.jsp", e);
						e.printStackTrace();
					}
				}
			}
			DEBUG.println("lookup.size="+lookupVector.size());
			// build search inherit
			
			Hashtable pt = new Hashtable();
			Vector ptv = new Vector();
				
			try {
				ptv = CMDB.selectClassTree();
			} catch (SQLException e) {
				err = new ErrorBean("search.jsp", e);
				e.printStackTrace();
			}			
			Enumeration treeEnum = ptv.elements();
			InheritsBean inh = null;
			while (treeEnum.hasMoreElements()) {
				inh = (InheritsBean)treeEnum.nextElement();
				pt.put(inh.getChild(), inh.getParent());						
			}
			// Walks from this class up through its parents, collecting every class except the root
			// into ptset, so domains defined on ancestors also apply. A cycle in the tree would
			// loop forever.
			String targ = name;
			HashSet ptset = new HashSet();
			while (pt.containsKey(targ)) {
				ptset.add(targ);
				targ = (String)pt.get(targ);
			}
			
			DomainBean dm = null;
			domainVector = new Vector();
			try {
				domainVector = MAP.selectAllDomain();
			} catch(SQLException e) {
				err = new ErrorBean("search.jsp", e);
				e.printStackTrace();
			}
			
			Enumeration domainEnum = domainVector.elements();					
			SearchRelationBean sr = null;
			searchRelationVector = new Vector();
			
			// Each domain normally gets one index; when it touches this class hierarchy on both
			// ends, the inverse side gets the next index so "domN" names stay unique.
			int domIndex= 1;
			boolean addedThisLoop = false;
			while (domainEnum.hasMoreElements()) {
				dm = (DomainBean)domainEnum.nextElement();
				addedThisLoop = false;
				if (ptset.contains(dm.getStartClass())){
					sr = new SearchRelationBean(dm.getDirectDescription(), "dom"+domIndex, dm.getEndClass(), true);
					sr.setDomainRealName(dm.getName());
					searchRelationVector.add(sr);
					addedThisLoop = true;
				}
				if (ptset.contains(dm.getEndClass())){
					if(addedThisLoop)  domIndex++;
					sr = new SearchRelationBean(dm.getInverseDescription(), "dom"+domIndex, dm.getStartClass(), false);
					sr.setDomainRealName(dm.getName());
					searchRelationVector.add(sr);
				}
				domIndex++;
			}
		
			// when we add a card we cannot have the values set
			asb = null;		
			// Page 0 means no card is selected, so the values loaded from the card are cleared and
			// the filter form starts empty.
			if (currentPage == 0) {
				Enumeration columnEnum2 = columnVector.elements();
				asb = null;
				while (columnEnum2.hasMoreElements()) {
					asb = (AssetBean)columnEnum2.nextElement();	
					asb.setValue(null);				
				}		
			}
			
		} // end if 
		
		if (rowId == 0) DEBUG.println("rowId è nullo!");
	
		SecurityDescriptor user = null;
		
		if (request.getSession().getAttribute("user") != null){
			user = (SecurityDescriptor) request.getSession().getAttribute("user");	
		}				
		
		MultiLanguage multilanguage = (MultiLanguage)request.getSession().getAttribute("multilanguage");
		
		presentation.setMultilanguage(multilanguage);
		presentation.setClassName(name);			
		presentation.setClassCollection(classCollection);
		presentation.setAssetVector(columnVector);
		presentation.setLookupVector(lookupVector);
		presentation.setReferenceHash(referenceHash);
		presentation.setSearchRelationVector(searchRelationVector);
		presentation.setReportVector(reportVector);
		presentation.setThVector(selectVector);
		presentation.setTipsVector(relationTips);
		presentation.setUser(user);
		
		String classParam = encodeUrlParam(name);
		
		// user is dereferenced here, so a session without a "user" attribute throws
		// NullPointerException.
		if (user.isAllowed(name, 2)){
			presentation.getHeader().getCreate().setUrl("card.jsp?class="+classParam+"&mode=create");
		} else {
			presentation.getHeader().getCreate().setUrl("javascript:alert('"+multilanguage.getMessage("com.youhavenopermission")+"');");
		}
		
		presentation.getHeader().getModify().setVisible(false);
		
		if (mode.equals("show")) {			
			presentation.getHeader().getFilter().setUrl("search.jsp?class="+classParam+"&mode=filter&page="+currentPage);			
		} else {			
			presentation.getHeader().getFilter().setUrl("search.jsp?class="+classParam+"&mode=show&page="+currentPage);
		}
		presentation.getHeader().getNofilter().setUrl("javascript:searchForm.method.value='nofilter';searchForm.submit();");
		
		presentation.getHeader().getDelete().setVisible(false);
		
		if (mode.equals("show")) {
			// this occurs when there are no cards to show
			if (currentPage == 0) {				
				presentation.getHeader().getFirst().setUrl("search.jsp?class="+classParam+"&mode=show&page=0");
				presentation.getHeader().getPrev().setUrl("search.jsp?class="+classParam+"&mode=show&page=0");
				presentation.getHeader().getNext().setUrl("search.jsp?class="+classParam+"&mode=show&page=0");
			} else if (currentPage == 1) {
				presentation.getHeader().getFirst().setUrl("search.jsp?class="+classParam+"&mode=show&page=1");
				presentation.getHeader().getPrev().setUrl("search.jsp?class="+classParam+"&mode=show&page=1");
				presentation.getHeader().getNext().setUrl("search.jsp?class="+classParam+"&mode=show&page=2");
			} else if (currentPage == totalPages) {
				// it implies totalPages > 1
				presentation.getHeader().getFirst().setUrl("search.jsp?class="+classParam+"&mode=show&page=1");
				presentation.getHeader().getPrev().setUrl("search.jsp?class="+classParam+"&mode=show&page="+(totalPages-1));
				presentation.getHeader().getNext().setUrl("search.jsp?class="+classParam+"&mode=show&page="+(totalPages));
			} else {
				// totalPages > 1 and currentPage > 1
				presentation.getHeader().getFirst().setUrl("search.jsp?class="+classParam+"&mode=show&page=1");
				presentation.getHeader().getPrev().setUrl("search.jsp?class="+classParam+"&mode=show&page="+(currentPage-1));
				presentation.getHeader().getNext().setUrl("search.jsp?class="+classParam+"&mode=show&page="+(currentPage+1));			
			}
			
			presentation.getHeader().getLast().setUrl("search.jsp?class="+classParam+"&mode=show&page="+(totalPages));

			presentation.getHeader().getPage().setCurrent(currentPage);
			presentation.getHeader().getPage().setTotal(totalPages);
			presentation.getHeader().getCheckFilter().setVisible(false);
			
	
			// A superclass with no normal child classes cannot take new cards, so the create link
			// shows a read-only message instead.
			if (CMDB.getBean().isSuperClass()) {
				// if it is not possible to add
				Vector childs = new Vector();
				try {
					if (treeVector == null) treeVector = CMDB.selectClassTree();
					childs = CMDB.selectNormalChilds(name, treeVector);
				} catch(SQLException e) {
					err = new ErrorBean("card.jsp", e);
					e.printStackTrace();
				}
				if ( childs.size()==0 ) {
					presentation.getHeader().getCreate().setUrl("javascript:alert('"+multilanguage.getMessage("com.classreadonly")+"');");
				}				
			}
																	
		}	else {			
			// it is impossible to change page or use next/prev/last/first	when filter is active
			presentation.getHeader().getFirst().setVisible(false);
			presentation.getHeader().getPrev().setVisible(false);
			presentation.getHeader().getNext().setVisible(false);
			presentation.getHeader().getLast().setVisible(false);
			presentation.getHeader().getPage().setVisible(false);
			presentation.getHeader().getCheckFilter().setVisible(true);
			presentation.getHeader().getCheckFilter().setName("");
			// costruisco completamente a java
			presentation.getHeader().getCheckFilter().setText("Mostra tutto");
			
			DEBUG.println("showAll is=");
			// Any value other than "on", including null, means the checkbox is unchecked; each
			// click toggles the hidden field and resubmits with method 'display'.
			if (showAll==null || !showAll.equals("on")) {
				presentation.getHeader().getCheckFilter().setChecked(false);
				presentation.getHeader().getCheckFilter().setOnClickAction("javascript:searchForm.method.value='display';showAll.value='on';searchForm.submit();");
				presentation.setShowAll(false);
			} else {
				presentation.getHeader().getCheckFilter().setChecked(true);
				presentation.getHeader().getCheckFilter().setOnClickAction("javascript:searchForm.method.value='display';showAll.value='';searchForm.submit();");
				presentation.setShowAll(true);
			}
		}
		
		// set menu label 
		presentation.getHeader().getLabel().setLabel(multilanguage.getMessage("SearchForm.list")+": "+ResponseUtils.filter(classDescription));
		
		presentation.setFormName("searchForm");
		presentation.setSubpage(subpage);
		presentation.setPageToHighlight(currentPage);
		presentation.setTotalPages(totalPages);
		
		// Only the last error raised during reset is kept in the session, because each failure
		// overwrites err.
		if(err != null) {
			request.getSession().setAttribute("error", err);				
		}
		
	} //end reset
	
	/**
	 * Escapes double quotes so the value can be used inside a quoted SQL identifier
	 */
	private static String quoteIdentifier(String identifier) {
		// Doubling a double quote keeps the name inside a quoted SQL identifier; null passes
		// through unchanged.
		return identifier == null ? null : identifier.replace("\"", "\"\"");
	}
	
	/**
	 * Encodes a value for use as a URL query parameter
	 */
	private static String encodeUrlParam(String value) {
		if (value == null) return null;
		try {
			// UTF-8 is always supported, so the fallback to the raw value is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * It returns the AttributeBean vector
	 */
	public Vector getAttributeBeanVector() {
		return attributeBeanVector;
	}
	
	/**
	 * It sets the AttributeBean vector
	 */
	public void setAttributeBeanVector(Vector attributeBeanVector) {
		this.attributeBeanVector = attributeBeanVector;
	}
	
	/**
	 * It returns the collection of classes
	 */
	public Collection getClassCollection() {
		return classCollection;
	}
	
	/**
	 * It sets the collection of classes
	 */
	public void setClassCollection(Collection classCollection) {
		this.classCollection = classCollection;
	}
	
	/**
	 * It returns the column vector
	 */
	public Vector getColumnVector() {
		return columnVector;
	}
	
	/**
	 * It sets the column vector
	 */
	public void setColumnVector(Vector columnVector) {
		this.columnVector = columnVector;
	}
	
	/**
	 * It returns the current page
	 */	
	public int getCurrentPage() {
		return currentPage;
	}
	
	/**
	 * It sets the current page
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	/**
	 * It returns the vector with LookupBeans
	 */
	public Vector getLookupVector() {
		return lookupVector;
	}
	
	/**
	 * It sets the vector with LookupBeans
	 */
	public void setLookupVector(Vector lookupVector) {
		this.lookupVector = lookupVector;
	}
	
	/**
	 * It returns the method that describes the operation to do
	 */
	public String getMethod() {
		return method;
	}
	
	/**
	 * It sets the method that describes the operation to do
	 */
	public void setMethod(String method) {
		this.method = method;
	}
	
	/**
	 * It returns the name of the class
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * It sets the name of the class
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * It returns the ID of the row.
	 */
	public int getRowId() {
		return rowId;
	}
	
	/**
	 * It sets the  ID of the row.
	 */
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	
	/**
	 * It returns a vector of rows ID.
	 */
	public Vector getRowIdVector() {
		return rowIdVector;
	}
	
	/**
	 * It sets a vector of rows ID.
	 */
	public void setRowIdVector(Vector rowIdVector) {
		this.rowIdVector = rowIdVector;
	}
	
	/**
	 * It returns the search strings.
	 */
	public String getSearch() {
		return search;
	}
	
	/**
	 * It sets the search strings.
	 */
	public void setSearch(String search) {
		this.search = search;
	}
	
	/**
	 * It returns the total  number of pages.
	 */
	public int getTotalPages() {
		return totalPages;
	}
	
	/**
	 * It sets the total  number of pages.
	 */
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	/**
	 * It returns the mode used by the class
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * It sets the mode to be used
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Getter for the domain vector
	 */
	public Vector getDomainVector() {
		return domainVector;
	}

	/**
	 * Setter for the domain vector
	 */
	public void setDomainVector(Vector domainVector) {
		this.domainVector = domainVector;
	}

	/**
	 * Getter for the searchRelationVector
	 */
	public Vector getSearchRelationVector() {
		return searchRelationVector;
	}

	/**
	 * Setter for the searchRelationVector
	 */
	public void setSearchRelationVector(Vector searchRelationVector) {
		this.searchRelationVector = searchRelationVector;
	}

	/**
	 * getter for the report vector
	 */
	public Vector getReportVector() {
		return reportVector;
	}

	/**
	 * Setter for the report vector
	 */
	public void setReportVector(Vector reportVector) {
		this.reportVector = reportVector;
	}

	/**
	 * Getter for the selected vector
	 */
	public Vector getSelectVector() {
		return selectVector;
	}

	/**
	 * Setter for the select vector
	 */
	public void setSelectVector(Vector selectVector) {
		this.selectVector = selectVector;
	}

	/**
	 * Getter for the Subpage
	 */
	public int getSubpage() {
		return subpage;
	}

	/**
	 * Setter for the subpage
	 */
	public void setSubpage(int subpage) {
		this.subpage = subpage;
	}

	/**
	 * getter for the numbre of total subpages
	 */
	public int getTotalSubpages() {
		return totalSubpages;
	}

	/**
	 * setter for the number of total subpages
	 */
	public void setTotalSubpages(int totalSubpages) {
		this.totalSubpages = totalSubpages;
	}

	/**
	 * getter for the query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * setter for the query
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * getter for the show all parameter
	 */
	public String getShowAll() {
		return showAll;
	}

	/**
	 * setter for the showAll parameter
	 */
	public void setShowAll(String showAll) {
		this.showAll = showAll;
	}

	/**
	 * @return the relationTips
	 */
	public Vector getRelationTips() {
		return relationTips;
	}

	/**
	 * @param relationTips the relationTips to set
	 */
	public void setRelationTips(Vector relationTips) {
		this.relationTips = relationTips;
	}

	/**
	 * @return the tips
	 */
	public Hashtable getTips() {
		return tips;
	}

	/**
	 * @param tips the tips to set
	 */
	public void setTips(Hashtable tips) {
		this.tips = tips;		
	}
	
	/**
	 * getter for class descripton
	 * @return
	 */
	public String getClassDescription() {
		return classDescription;
	}
	
	/**
	 * setter for classDescription
	 * @param classDescription
	 */
	public void setClassDescription(String classDescription) {
		this.classDescription = classDescription;
	}
	
	/**
	 * getter for presentation
	 * @return
	 */
	public HTMLclass getPresentation() {
		return presentation;
	}
	
	/**
	 * setter for presentation
	 * @param presentation
	 */
	public void setPresentation(HTMLclass presentation) {
		this.presentation = presentation;
	}
	
	/**
	 * if class name was retrived from the settings
	 * @return
	 */
	public boolean isNameFromSetting() {
		return nameFromSetting;
	}
	
	/**
	 * if class name was retrived from the settings
	 * @param nameFromSetting
	 */
	public void setNameFromSetting(boolean nameFromSetting) {
		this.nameFromSetting = nameFromSetting;
	}
}
