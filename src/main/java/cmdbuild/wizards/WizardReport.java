/*
 * Builds a report definition through a four-page HTML wizard. Page 1 takes the title, description
 * and start class. Page 2 collects paths and an AND/OR join. Page 3 sets the printed attributes
 * and filters for one path at a time. Page 4 sets each output column's header text, alignment,
 * format and order, then saves the report. For each page the caller runs getDataForPage to load
 * data, toForm to render the form, and actionForPage to read what was submitted. Shared state
 * lives in the inherited choice map, the cached lookup tables and queryFactory, which gathers the
 * query across pages; actionPage4 saves the result and clears this state.
 */
package cmdbuild.wizards;

import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.InheritsBean;
import cmdbuild.collection.LookupBean;
import cmdbuild.collection.ReportBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBlookup;
import cmdbuild.elements.CMDBmap;
import cmdbuild.elements.CMDBreport;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;
import cmdbuild.wizards.reportutils.ReportFactory;
import cmdbuild.wizards.reportutils.ReportFilter;
import cmdbuild.wizards.reportutils.ReportMenu;
import cmdbuild.wizards.reportutils.ReportQueryFactory;
import cmdbuild.wizards.reportutils.ReportTextFormats;
import cmdbuild.wizards.reportutils.WizardReportSerializable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import net.sf.jasperreports.engine.JRException;

/**
 * Class for creating, modifying reports.
 * The wizard report consists of 4 forms.
 */


public class WizardReport extends WizardTemplate {

	/**
	 * Used as the form-name prefix in generated JavaScript (JSPpage+"Form") and, lowercased with
	 * ".jsp" added, as the page given to each ErrorBean; the value "createReport" makes
	 * actionPage4 insert rather than modify.
	 */
	private String JSPpage;	// the JSP name
	/**
	 * Zero unless setTargetId is called; passed to modifyReport whenever JSPpage is not
	 * "createReport".
	 */
	private int targetId;	// the report to modify, in modify mode
	
	/**
	 * Replaced on every getPage1 call; actionPage2 loads attributes through it, so getPage1 must
	 * have run first.
	 */
	private CMDBclass CMDB;
	/**
	 * Loaded once by getPage1 and set to null again at the end of actionPage4.
	 */
	private Collection classCollection;
	private Vector treeVector;		// inheritance tree
	private Vector domainVector;	// the domains
	private Vector lookupVector;	// the lookups
	
	/**
	 * Maps a reference name to its Vector of LookupBean options; rebuilt from scratch by every
	 * actionPage2 call.
	 */
	private Hashtable referenceHash;		// reference-Vector of reference options
	
	/**
	 * Rebuilt by every getPage2 call from the current start class and menu path.
	 */
	private ReportMenu menu;
	/**
	 * Holds the start class, paths, per-path filters, printed attributes and orders across all
	 * pages; replaced when page 1 submits a different start class.
	 */
	private ReportQueryFactory queryFactory;
	/**
	 * Maps a child class name to its parent name from treeVector; for a child listed more than
	 * once, the first parent wins.
	 */
	private Hashtable parentHash;
	/**
	 * Maps a class name to its ClassBean; getPage2 uses it to find the start class description.
	 */
	private Hashtable classHash;
	/**
	 * Index of the path that page 3 shows: 0 is the base path and 1..nSubPages are the selected
	 * paths.
	 */
	private int subPage;
	/**
	 * Maps a class name to the Vector of AttributeBean returned by selectAllAttribute(name,"rw");
	 * entries are overwritten per class and never removed before the final reset.
	 */
	private Hashtable attributesHash;
	private int nSubPages;
	/**
	 * Created lazily in getPage4; supplies the alignment set and the format options for each
	 * attribute type.
	 */
	private ReportTextFormats rtf;	// text formats and alignments
	
	/**
	 * Constructor
	 */
	public WizardReport(DBService db,MultiLanguage multilanguage,String JSPpage) {
		// db and multilanguage are inherited fields that every page method reads.
		this.db=db;
		this.multilanguage=multilanguage;
		this.JSPpage=JSPpage;
		// Created up front so the page 2 and page 3 methods have a factory even before page 1 is
		// submitted.
		queryFactory=new ReportQueryFactory();
		targetId=0;
	}

	/**
	 * return a string with the HTML of the form for a specific page
	 * @param page
	 * @return
	 */
	public String toForm(int page) {
		String HTMLtext="";
		switch(page) {
			case 1: HTMLtext=toPage1();
				break;
			case 2: HTMLtext=toPage2();
				break;
			case 3: HTMLtext=toPage3();
				break;
			case 4: HTMLtext=toPage4();
				break;
			default:
				break;
		}
		// Page numbers outside 1..4 reach this check with an empty string and get the result page;
		// a page renderer that returned "" would also end up here.
		if(HTMLtext.equals(""))
			HTMLtext=toLastPage();
		return HTMLtext;
	}
	
	/**
	 * get data of the form for the specified page
	 * @param request
	 * @param page
	 */
	public void getDataForPage(HttpServletRequest request,int page) {
		// Unknown page numbers do nothing.
		switch(page) {
			case 1: getPage1(request);
				break;
			case 2: getPage2(request);
				break;
			case 3: getPage3(request);
				break;
			case 4: getPage4(request);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Same dispatch for submitted data; action for page 4 also saves the report and clears the
	 * wizard state.
	 */
	public void actionForPage(HttpServletRequest request,int page) {
		
		switch(page) {
			case 1: actionPage1(request);
				break;
			case 2: actionPage2(request);
				break;
			case 3: actionPage3(request);
				break;
			case 4: actionPage4(request);
				break;
			default:
				break;
		}
	}
	
	
	
	
	
	public void getPage1(HttpServletRequest request) {		
		// A new CMDBclass is made on every call, even when the cached lists below are reused, so
		// actionPage2 always has one.
		this.CMDB=new CMDBclass(db);

		if(classCollection==null) {
			try {
				classCollection=CMDB.selectAllClass();
			} 
			catch (SQLException e) {
				// Only a class-list failure is recorded in the session under "error"; the domain
				// and tree failures below are only printed and leave their fields null, so the
				// next call tries again.
				request.getSession().setAttribute("error",new ErrorBean(JSPpage.toLowerCase()+".jsp",e));
				e.printStackTrace();
			}
		}
		
		if(domainVector==null) {
			CMDBmap MAP=new CMDBmap(db);
			try {
				domainVector=MAP.selectAllDomain();
			} 
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		if(treeVector==null) {
			try {
				treeVector=CMDB.selectClassTree();
			} 
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// Both maps are rebuilt together when either is null, and only once the class list has
		// loaded; this block reads treeVector as loaded.
		if(classCollection!=null&&(parentHash==null||classHash==null)) {
			parentHash=new Hashtable();
			classHash=new Hashtable();
			
			Enumeration en=treeVector.elements();
			InheritsBean inh=null;
			ClassBean cb=null;
			while(en.hasMoreElements()) {
				inh=(InheritsBean)en.nextElement();
				// With tree entries (B,A) followed by (B,C), B maps to A.
				if(parentHash.containsKey(inh.getChild())==false)
					parentHash.put(inh.getChild(),inh.getParent());
			}
			
			Iterator it=classCollection.iterator();
			while(it.hasNext()) {
				cb=(ClassBean)it.next();
				// When two ClassBeans share a name, the first one is kept.
				if(classHash.containsKey(cb.getName())==false)
					classHash.put(cb.getName(),cb);
			}
		}
	}
	
	/**
	 * Fields are filled from the ReportBean stored under "page1", so they come back filled in
	 * after Back; on the first visit an all-empty bean is used.
	 */
	public String toPage1() {
		String HTMLtext="";
		
		ReportBean rb=new ReportBean("","","","","");
		if(choice.get("page1")!=null)
			rb=(ReportBean)choice.get("page1");
			
		HTMLtext+= "<div id=\"icons\"><table id=\"icotable\"><tr><td class=\"td50\">";
		HTMLtext+=multilanguage.getMessage("com.page");
		HTMLtext+=" 1"+"</td><td class=\"td50\">&nbsp;</td></tr></table></div>\n";
		
		HTMLtext+= "<table>\n";
		HTMLtext+="\t<tr><td>"+multilanguage.getMessage("report.title")+"</td>";
			// Text the user entered is escaped before it goes into an attribute value or a
			// textarea.
			HTMLtext+="<td><input type=\"text\" name=\"title\" value=\""+escapeHtml(rb.getName())+"\"></td></tr>\n";
		HTMLtext+="\t<tr><td>"+multilanguage.getMessage("report.description")+"</td>";
			HTMLtext+="<td><textarea name=\"description\">"+escapeHtml(rb.getDescription())+"</textarea></td></tr>\n";
		
		/**
		 * start class
		 */
		HTMLtext+="\t<tr><td>"+multilanguage.getMessage("report.startclass")+"</td>";
		HTMLtext+="<td><select name=\"startclass\">";
		
		// If the class list failed to load, an empty iterator renders a select with no options.
		Iterator it=classCollection!=null?classCollection.iterator():new Vector().iterator();
		ClassBean cb=null;
		while(it.hasNext()) {
			cb=(ClassBean)it.next();
			// The option whose name equals the stored start class is marked selected; on the first
			// visit the start class is "", so the browser picks the first option.
			if(!cb.getName().equals(rb.getStartClass()))
				HTMLtext+="<option value=\""+cb.getName()+"\">"+cb.getDescription()+"</option>";
			else
				HTMLtext+="<option value=\""+cb.getName()+"\" selected>"+cb.getDescription()+"</option>";
		}
		HTMLtext+="</select>";
		
		
		HTMLtext+="</td></tr>\n";
		
		
		/**
		 * type
		 */
		HTMLtext+="\t<tr><td>"+multilanguage.getMessage("report.type")+"</td>";
		// The select offers a single option, "normal", so every submission carries that type.
		HTMLtext+="<td><select name=\"type\"><option value=\"normal\">tipo normale</option></td>";
		HTMLtext+="</tr>\n";
		
		/**
		 * date
		 */
		HTMLtext+="\t<tr style=\"visibility:hidden;display:none;\">";
		HTMLtext+="<td>"+multilanguage.getMessage("report.atdate")+"</td>";		
		HTMLtext+="<td><input type=\"text\" name=\"atdate\" readonly value=\""+escapeHtml(rb.getAtDate())+"\">";
		HTMLtext+="<a href=\"javascript:showCalendarControl(document."+JSPpage+"Form.atdate);\"><img ";
		HTMLtext+="src=\"images/cal.gif\" alt=\"calendar\" title=\"calendar\" border=\"0\"></a></td></tr>\n";
		
			
		/**
		 * last row
		 */
		HTMLtext+="\t<tr>";
		
		
		
		HTMLtext+="<td>&nbsp;</td>";
		HTMLtext+="<td><input type=\"button\" value=\""+multilanguage.getMessage("wizard.cancel")+"\" class=\"button\" onclick=\"location.href='report.jsp'\"></td>";
		// Each wizard button writes an action word ('next', 'back', 'remove' and so on) into the
		// hidden "method" field of the form named JSPpage+"Form" and then submits it.
		HTMLtext+="<td><input type=\"button\" value=\""+multilanguage.getMessage("wizard.next")+"\" class=\"button\" onclick=\""+JSPpage+"Form.method.value='next';submit();\"></td>";
		
		HTMLtext+="</tr>\n";
		
		HTMLtext+="</table>\n";
		HTMLtext+="</table>\n";
			return HTMLtext;
	}
	
	/**
	 * Rebuilds the page 1 ReportBean from the request and makes queryFactory use the submitted
	 * start class.
	 */
	public void actionPage1(HttpServletRequest request) {
		String title = request.getParameter("title");
		String desc=request.getParameter("description");
		String startclass=request.getParameter("startclass");
		String type=request.getParameter("type");
		String atdate=request.getParameter("atdate");
		
		ReportBean rb=new ReportBean(title,desc,startclass,type,atdate);
		if(choice.get("page1")!=null) {
			ReportBean rb2=(ReportBean)choice.get("page1");
			// A different start class drops queryFactory and the session "rm" path, so paths built
			// for the old class are discarded and page 2 starts empty.
			if(rb2.getStartClass().equals(rb.getStartClass())==false) {
				System.out.println("found old value, clearing queryFactory");
				queryFactory=null;
				request.getSession().setAttribute("rm", null);
			}
			
			
		}
		choice.put("page1",rb);
		// Covers both the reset above and the factory cleared at the end of actionPage4.
		if(queryFactory==null) {
			System.out.println("ac1 creating queryFactory");
			queryFactory=new ReportQueryFactory();
		}
		queryFactory.setStartClass(rb.getStartClass());
	}
	
	/**
	 * A request parameter "rm" wins and is stored in the session, so later requests without it
	 * keep the same menu position; with neither, the path is "".
	 */
	public void getPage2(HttpServletRequest request) {
		String path="";
		if(request.getParameter("rm")!=null) {
			path=request.getParameter("rm");
			request.getSession().setAttribute("rm",path);
		} else {
			if(request.getSession().getAttribute("rm")!=null) {
				path=(String)request.getSession().getAttribute("rm");
			}
		}
		ReportBean rb=(ReportBean)choice.get("page1");
		// The menu is built from the start class chosen on page 1, so actionPage1 must have stored
		// "page1" first.
		menu=new ReportMenu(rb.getStartClass(),path,classHash,treeVector,domainVector);
		
		ClassBean cb=(ClassBean)classHash.get(rb.getStartClass());

		if(queryFactory==null) {
			queryFactory=new ReportQueryFactory();
			System.out.println("gp2 creating queryFactory");
		}
		// Title index 0 is the base path and takes the start class description; selected paths use
		// titles from 1 upward.
		queryFactory.setTitle(cb.getDescription(),0);
	}
	
	/**
	 * Renders the path menu, the AND/OR choice and the list of paths already selected, each with a
	 * remove link.
	 */
	public String toPage2() {
		String HTMLtext="";
		

		HTMLtext+= "<div id=\"icons\"><table id=\"icotable\"><tr><td class=\"td50\">";
		HTMLtext+=multilanguage.getMessage("com.page");
		HTMLtext+=" 2"+"</td><td class=\"td50\">&nbsp;</td></tr></table></div>\n";
		
		HTMLtext+="<div align=\"center\">";
		
		HTMLtext+="<div align=\"left\">";
		
		
			HTMLtext+= "<table class=\"title\"><th>"+multilanguage.getMessage("com.menutitle")+"</th></table>\n";
			HTMLtext+=menu.toForm();
		HTMLtext+="</div>";
		
		
		HTMLtext+="<div align=\"left\">";
		
		HTMLtext+= "<table class=\"title\"><th>"+multilanguage.getMessage("report.selectedpaths")+" ";
			String str=(String)choice.get("andOr");
			// OR is checked only when a stored value exists and does not end with "AND"; with no
			// stored value, AND is checked.
			if(str!=null&&str.endsWith("AND")==false)
				HTMLtext+= "AND<input type=\"radio\" name=\"andor\" value=\"AND\"/>OR"+
					"<input type=\"radio\" name=\"andor\" value=\"OR\" checked=\"checked\"/></th></table>\n";
			else
				HTMLtext+= "AND<input type=\"radio\" name=\"andor\" value=\"AND\" checked=\"checked\"/>OR"+
					"<input type=\"radio\" name=\"andor\" value=\"OR\"/></th></table>\n";
			
			HTMLtext+= "<table>\n";
		
			// Row i shows title i+1, because title 0 belongs to the base path; its delete link
			// posts i in "mpath" with method 'remove'.
			for(int i=0;i<queryFactory.getPathVector().size();i++) {
				
				str=queryFactory.getTitle(i+1);
				str+="<a href=\"javascript:"+JSPpage+"Form.mpath.value='"+i+"';"+JSPpage+"Form.method.value='remove';";
				str+=""+JSPpage+"Form.submit();\"><img class=\"icon\" src=\"images/ico_del.gif\" alt=\"del\" title=\"del\" class=\"icon\"></a>";
				HTMLtext+="\t<tr><td>"+str+"</td></tr>\n";
			}
			
			HTMLtext+="</table>\n";
		
		HTMLtext+="</div>";
		
		HTMLtext+="</div> <!-- enf of div center --> ";
		
		HTMLtext+="<table>\n";
		HTMLtext+="\t<tr>";
		
		
		
		
		
		
		HTMLtext+="<td><input type=\"button\" value=\""+multilanguage.getMessage("wizard.back")+"\" class=\"button\" onclick=\""+JSPpage+"Form.method.value='back';submit();\"></td>";
		HTMLtext+="<td><input type=\"button\" value=\""+multilanguage.getMessage("wizard.cancel")+"\" class=\"button\" onclick=\"location.href='report.jsp'\"></td>";
		
		
		
		
		
		
		HTMLtext+="<td><input type=\"button\" value=\""+multilanguage.getMessage("wizard.next")+"\" class=\"button\" onclick=\""+JSPpage+"Form.method.value='next';submit();\"></td>";
		
		
		
		
		
		
		
		HTMLtext+="</tr>\n";
		
		
		
		
		
		
		HTMLtext+="</table>\n";
		
		return HTMLtext;
	}
	
	/**
	 * Prepares everything page 3 needs: the classes to select for each path, plus the attributes,
	 * lookups and reference options of every involved class.
	 */
	public void actionPage2(HttpServletRequest request) {
		String andor=request.getParameter("andor");
		// If "andor" is absent, the earlier join choice and stored value stay as they were.
		if(andor!=null) {
			queryFactory.setAndOr(andor);
			choice.put("andOr",andor);
		}
		
		nSubPages=queryFactory.countPaths();
		
		// Keeps page 3 on a path that still exists: with subPage 3 and only 2 paths left, subPage
		// becomes 0.
		if(subPage>nSubPages)
			subPage=0;
	
		String name=((ReportBean)choice.get("page1")).getStartClass();
				
		Vector vett=null;
		Enumeration en=null;
		
		// The involved classes are recomputed from the start class before the per-page lists are
		// read below.
		queryFactory.updateInvolvedClasses(name);
		
		name=((ReportBean)choice.get("page1")).getStartClass();
		
		// The bound is inclusive, so page 0 and paths 1..nSubPages are all handled; for a path
		// page with involved classes [X,Y,Z], the first is skipped and only Y and Z are added.
		for(int i=0;i<=nSubPages;i++) {
			vett=queryFactory.getInvolvedClassesForPage(i);
			en=vett.elements();
			if(i!=0)
				if(en.hasMoreElements())
					en.nextElement();
			// Clearing before re-adding keeps repeated submissions from adding the same class
			// twice.
			queryFactory.removeSelectForPage(i);
			while(en.hasMoreElements()) {
				name = (String)en.nextElement();
				queryFactory.addSelectForPage(name,i);
			}
		}		
		
		if(attributesHash==null)
				attributesHash=new Hashtable();
		en=queryFactory.getInvolvedClasses().elements();
		Enumeration eni=null;
		AttributeBean ab=null;
		
		Vector targetlookups=new Vector();
		Vector options=null;
		CMDBlookup LOOKUP=new CMDBlookup(db);
		referenceHash=new Hashtable();
		
		// Collects lookup type names without duplicates: two attributes that use the same lookup
		// add one entry.
		HashSet hash=new HashSet();
		while(en.hasMoreElements()) {
			name=(String)en.nextElement();
			try {
				vett=CMDB.selectAllAttribute(name,"rw");
				attributesHash.put(name,vett);
				eni=vett.elements();
				while(eni.hasMoreElements()) {
					ab=(AttributeBean)eni.nextElement();
					if(ab.getType()==7)	// lookup attribute
						hash.add(ab.getLookup());
					if(ab.getType()==8)	// reference attribute
						try {
							// Each reference name is loaded at most once per call, and empty names
							// are skipped.
							if(referenceHash.containsKey(ab.getReference())==false)
								if(ab.getReference().length()>0) {
									options=LOOKUP.selectAllReference(ab.getReference());
									referenceHash.put(ab.getReference(),options);
								}
							
						} 
						catch (SQLException e1) {
							e1.printStackTrace();
						}
				}
			} 
			catch (SQLException e) {
				// A class whose attributes fail to load gets an empty Vector, so later pages still
				// find an entry under its name.
				attributesHash.put(name,new Vector());
				request.getSession().setAttribute("error",new ErrorBean(JSPpage.toLowerCase()+".jsp",e));
				e.printStackTrace();
			}
		}
		targetlookups.addAll(hash);
		
		// selectLookupByTypes runs only when some lookup attribute was found; otherwise an empty
		// Vector is stored so toPage3 can still enumerate it.
		if(targetlookups.size()>0) {
			try {
				lookupVector=LOOKUP.selectLookupByTypes(targetlookups);
			} 
			catch (SQLException e) {
				lookupVector=new Vector();
				request.getSession().setAttribute("error",new ErrorBean(JSPpage.toLowerCase()+".jsp",e));
				e.printStackTrace();
			}
		}
		else
			lookupVector=new Vector();		
	}
	
	/**
	 * Nothing to load; page 3 works from the data actionPage2 prepared.
	 */
	public void getPage3(HttpServletRequest request) {
		
	}
	
	public String toPage3() {
		String HTMLtext="";
		
		HTMLtext+= "<div id=\"icons\"><table id=\"icotable\"><tr><td class=\"td50\">";
		HTMLtext+=multilanguage.getMessage("com.page");
		HTMLtext+=" 3"+"</td><td class=\"td50\">&nbsp;</td></tr></table></div>\n";
		
		
		HTMLtext+="<div align=\"center\">\n";
		
		HTMLtext+="<div class=\"elastic\">\n";
		
		// Path 0 is labelled as the base path and the others by number; both headers carry an
		// 'addfilter' link for the current subPage.
		if(subPage==0) {
			HTMLtext+= "<table class=\"title\"><th colspan=\"8\">"+multilanguage.getMessage("report.basepath")+": "+queryFactory.getTitle(subPage)+" ";
				HTMLtext+= "<a href=\"javascript:"+JSPpage+"Form.method.value='addfilter';"+JSPpage+"Form.submit();\"><img class=\"icon\" src=\"images/ico_add.gif\" alt=\"add\" title=\"add\" class=\"icon\"></th>\n";
		} else {
			HTMLtext+= "<table class=\"title\"><th colspan=\"8\">"+multilanguage.getMessage("report.path")+" "+subPage+": "+queryFactory.getTitle(subPage)+" ";
				HTMLtext+= "<a href=\"javascript:"+JSPpage+"Form.method.value='addfilter';"+JSPpage+"Form.submit();\"><img class=\"icon\" src=\"images/ico_add.gif\" alt=\"add\" title=\"add\" class=\"icon\"></th>\n";
		}
		Enumeration en=queryFactory.getFiltersForPage(subPage).elements();
		ReportFilter rf=null;
		while(en.hasMoreElements()) {
			rf=(ReportFilter)en.nextElement();
			HTMLtext+=rf.toForm();
		}
		HTMLtext+= "</table>\n";
		
		HTMLtext+="</div>\n";
		
		Vector vett=queryFactory.getSelectForPage(subPage);
		HTMLtext+="<div align=\"left\">";
		HTMLtext+= "<table class=\"title\"><th>"+multilanguage.getMessage("report.attprint")+"</th></table>\n";
		en=vett.elements();
		AttributeBean ab=null;
		Enumeration eni=null;
		HTMLtext+="<table>";
		ClassBean cb=null;
		// Each entry is a ClassBean; its name selects the attributes in attributesHash, and its
		// comment names the multi-select that actionPage3 reads back.
		while(en.hasMoreElements()) {
			cb=(ClassBean)en.nextElement();
			vett=(Vector)attributesHash.get(cb.getName());
			// When the class has attributes, the label takes the description of the first
			// attribute's ClassBean.
			if(vett.size()>0)
				cb.setDescription(((AttributeBean)vett.elementAt(0)).getClassBean().getDescription());
			
			eni=vett.elements();
			
			HTMLtext+="\t<tr>";
				HTMLtext+="<td>"+cb.getDescription()+":</td>";
				HTMLtext+="<td><select name=\""+cb.getComment()+"\" multiple size=\"4\">";
		
				while(eni.hasMoreElements()) {
					ab=(AttributeBean)eni.nextElement();
					
					// Attributes already stored for this select key come back preselected, so
					// choices survive a return to the page.
					if(queryFactory.isAttributesToPrint(cb.getComment(),ab))
						HTMLtext+="<option value=\""+ab.getName()+"\" selected>"+ab.getDescription()+"</option>";
					else
						HTMLtext+="<option value=\""+ab.getName()+"\">"+ab.getDescription()+"</option>";
				}
				HTMLtext+="</select></td></tr>\n";
		}
		HTMLtext+="</table>\n";
		HTMLtext+="</div>\n";
	
		HTMLtext+="</div> <!-- center -->\n";
		
		HTMLtext+="<table>\n";
		HTMLtext+="\t<tr>";
		
		
		
		
		
		
		HTMLtext+="<td><input type=\"button\" value=\""+multilanguage.getMessage("wizard.back")+"\" class=\"button\" onclick=\""+JSPpage+"Form.method.value='back';submit();\"></td>";
		HTMLtext+="<td><input type=\"button\" value=\""+multilanguage.getMessage("wizard.cancel")+"\" class=\"button\" onclick=\"location.href='report.jsp'\"></td>";
		
		
		
		
		
		
		HTMLtext+="<td><input type=\"button\" value=\""+multilanguage.getMessage("wizard.next")+"\" class=\"button\" onclick=\""+JSPpage+"Form.method.value='next';submit();\"></td>";
		
		
		
		
		
		
		
		HTMLtext+="</tr>\n";
		
		HTMLtext+="</table>\n";
		
		HTMLtext+="<!-- follow data -->\n";
		
		
		// The script builds JavaScript data from AttributeBean, Lookup and Reference constructors,
		// which the page's own scripts must define.
		HTMLtext+="<script language=\"javascript\">\n";
		int cnum=1; int anum=1; String tmps=""; String name="";
		// This placeholder, labelled with the "com.choose" text, becomes element 0 of every classN
		// array.
		HTMLtext+="ab = new AttributeBean('','"+multilanguage.getMessage("com.choose")+"','','');";
		vett=queryFactory.getInvolvedClassesForPage(subPage);
		en=vett.elements();
		// The same first-class skip as in actionPage2, applied to the path pages.
		if(subPage!=0)
			if(en.hasMoreElements())
				en.nextElement();
		// Classes are numbered from 1: a class with two attributes gives class1[0]=ab,
		// class1[1]=ab1 and class1[2]=ab2, and the abN variables are reused for each class.
		while(en.hasMoreElements()) {
			name = (String)en.nextElement();
			HTMLtext+="class"+cnum+"=new Array();";
			HTMLtext+="class"+cnum+"[0] = ab;";
			eni=((Vector)attributesHash.get(name)).elements();
			anum=1;
			while(eni.hasMoreElements()) {
				ab=(AttributeBean)eni.nextElement();
				tmps=ab.getDescription();
				// escapeHtml turns quotes into entities, and doubling backslashes keeps the text
				// intact inside a single-quoted JavaScript string.
				name=escapeHtml(tmps).replace("\\","\\\\");
				HTMLtext+="ab"+anum+" = new AttributeBean('"+ab.getName()+"','"+name+"','"+ab.getType()+"','"+ab.getLookup()+"');";
				HTMLtext+="class"+cnum+"["+anum+"] = ab"+anum+";";
				anum++;
		    }
		    cnum++;
		}
		HTMLtext+="lookup = new Array();\n";
		en=lookupVector.elements();
		LookupBean lb=null;
		cnum=0;
		while(en.hasMoreElements()) {
			lb=(LookupBean)en.nextElement();
			
			tmps=lb.getDescription();
			name=escapeHtml(tmps).replace("\\","\\\\");
			
			HTMLtext+="ll = new Lookup('"+lb.getType()+"','"+name+"','"+lb.getId()+"');";
			HTMLtext+="lookup["+cnum+"] = ll;";
			
			cnum++;
		}
		HTMLtext+="reference = new Array();\n";
		
		// All reference option Vectors are joined into one reference array indexed from 0, in
		// Hashtable enumeration order.
		Vector ref=new Vector();
		vett=null;
		en=referenceHash.elements();
		while(en.hasMoreElements()) {
			vett=(Vector)en.nextElement();
			ref.addAll(vett);
		}
		
		cnum=0;
		en=ref.elements();
		while(en.hasMoreElements()) {
			lb=(LookupBean)en.nextElement();
			
			tmps=lb.getDescription();
			name=escapeHtml(tmps).replace("\\","\\\\");
			
			HTMLtext+="ll = new Reference('"+lb.getType()+"','"+name+"','"+lb.getId()+"');";
			HTMLtext+="reference["+cnum+"] = ll;";
			
			cnum++;
		}
		
		    
		HTMLtext+="</script>\n";
		return HTMLtext;
	}
	
	/**
	 * Reads the current path's printed-attribute choices and filter values, then rebuilds the
	 * orders from them.
	 */
	public void actionPage3(HttpServletRequest request) {
		
		Enumeration en=queryFactory.getSelectForPage(subPage).elements();
		
		nSubPages=queryFactory.countPaths();
		
		Enumeration eni=null;
		ClassBean cb=null;
		AttributeBean ab=null;
		AttributeBean ab2=null;
		String tip="";
		
		Vector vett=null; Vector vett2=null;
		// The subPage bound does not change inside the loop, so when subPage exceeds the path
		// count, no selections are read at all.
		while(en.hasMoreElements()&&subPage<=nSubPages) {
			cb=(ClassBean)en.nextElement();
			tip = queryFactory.getTitle(subPage);
			
			String[] alres=request.getParameterValues(cb.getComment());
			// When the request carries nothing for this class's select, setAttributesToPrint is
			// not called for that class.
			if(alres!=null) {
				vett=new Vector();
				for(int i=0;i<alres.length;i++)
					vett.add(alres[i]);
				
				HashSet hs = new HashSet(vett); 
				
				Vector va=(Vector)attributesHash.get(cb.getName());
				eni=va.elements();
				vett2=new Vector();
				while(eni.hasMoreElements()) {
					ab=(AttributeBean)eni.nextElement();
					ab2=AttributeBean.getCopyOf(ab);
					// Each chosen attribute is tagged with the current path title and carries the
					// select key on its ClassBean; setAttributesToPrint receives only the chosen
					// ones.
					if(hs.contains(ab.getName())) {
						ab2.setComment(tip);
						ab2.getClassBean().setComment(cb.getComment());
						vett2.add(ab2);}
				}
				queryFactory.setAttributesToPrint(cb.getComment(),vett2,subPage);
			}
			
		}
		
		vett=queryFactory.getFiltersForPage(subPage);
		
		en=vett.elements();
		ReportFilter rf=null;
		int i=0; String val="";
		
		while(en.hasMoreElements()) {
			rf=(ReportFilter)en.nextElement();
			
			// i counts every parameter name, present or not, so positions stay matched: with names
			// [a,b,c] and b missing, only positions 0 and 2 are set.
			eni=rf.getRequestParam().elements();
			i=0;
			while(eni.hasMoreElements()) {
				tip=(String)eni.nextElement();
				val=request.getParameter(tip);
				if(val!=null)
					rf.setValueAt(val,i);
				i++;
			}
			rf.validate();
			rf.mapAlias(queryFactory.getSelectForPage(subPage));
			
			// A half-valid filter gets the attributes of its class, the lookups, the references
			// and the AttributeBean whose name matches the requested attribute; the search stops
			// at the first match.
			if(rf.isHalfValid()) {
				vett=(Vector)attributesHash.get(rf.getRequestClass());
				rf.setAttributeVector(vett);
				rf.setLookupVector(lookupVector);
				rf.setReferenceHash(referenceHash);
				eni=vett.elements();
				while(eni.hasMoreElements()) {
					ab=(AttributeBean)eni.nextElement();
					if(ab.getName().equals(rf.getRequestAttribute())) {
						rf.setAttributeBean(ab);
						break;
					}
					
				}
			}
		}
		
		// Runs only after every selection and filter for this path has been applied.
		queryFactory.createOrders();
		queryFactory.initializeCounters();
	}
	
	public void getPage4(HttpServletRequest request) {
		String cmdbRealPath=(String)request.getSession().getAttribute("cmdbRealPath");
		
		// Built only once per wizard object, using the "cmdbRealPath" stored in the session.
		if(rtf==null)
			rtf=new ReportTextFormats(cmdbRealPath);
	}
	
	
	
	/**
	 * Renders one row per order entry with header text, alignment, format and move links, then the
	 * print orientation choice and Save.
	 */
	public String toPage4() {
		String HTMLtext="";
		HTMLtext+= "<div id=\"icons\"><table id=\"icotable\"><tr><td class=\"td50\">";
		HTMLtext+=multilanguage.getMessage("com.page");
		HTMLtext+=" 4"+"</td><td class=\"td50\">&nbsp;</td></tr></table></div>\n";
		
		
		HTMLtext+="<div align=\"center\">\n";
		
		Vector vett=queryFactory.getOrders();
		
		HTMLtext+="<div align=\"left\">";
		
		
			HTMLtext+= "<table class=\"title\"><th>"+multilanguage.getMessage("report.order")+"</th></table>\n";
			AttributeBean ab=null;
			HTMLtext+= "<table class=\"report\">\n";
			HTMLtext+="\t<th colspan=\"2\"></th><th>"+multilanguage.getMessage("report.header")+"</th>"+
				"<th>"+multilanguage.getMessage("report.alignment")+"</th><th>"+multilanguage.getMessage("report.ordering")+"</th>\n";
			
			int i=0;
			
			Vector vett2=null;
			HashSet aligns=rtf.getAligns();
			Iterator it=null;
			Enumeration en=vett.elements();
			Enumeration eni=null;
			String str="";
			while(en.hasMoreElements()) {
				ab=(AttributeBean)en.nextElement();
				
				HTMLtext+="\t<tr>";
					// The tooltip shows the path title that actionPage3 stored in the attribute's
					// comment.
					HTMLtext+="<td class=\"arrow\" onmouseover=\"tooltip(this,\'"+ab.getComment()+"\');\" onmouseout=\"exit();\">"+
					ab.getClassBean().getDescription()+"</td>";
					HTMLtext+="<td>"+ab.getDescription()+"</td>";
					// Field names join the ClassBean comment, the attribute name and a suffix (CH,
					// TA, TF); actionPage4 reads back the same three keys.
					HTMLtext+="<td><input type=\"text\" name=\""+ab.getClassBean().getComment()+ab.getName()+"CH"+"\" value=\""+escapeHtml(ab.getDefaultValue())+"\"></td>";
					HTMLtext+="<td>";
						HTMLtext+="<select name=\""+ab.getClassBean().getComment()+ab.getName()+"TA"+"\">";
					it=aligns.iterator();ClassBean cb=null;
					while(it.hasNext()) {
						str=(String)it.next();
						
						// The stored BaseDSP is preselected; when it is empty, "left" is.
						if(ab.getBaseDSP().length()>0) {
							if(str.equals(ab.getBaseDSP())==false)
								HTMLtext+="<option value=\""+str+"\">"+str+"</option>";
							else
								HTMLtext+="<option value=\""+str+"\" selected>"+str+"</option>";
						} else {
							if(str.equals("left")==false)
								HTMLtext+="<option value=\""+str+"\">"+str+"</option>";
							else
								HTMLtext+="<option value=\""+str+"\" selected>"+str+"</option>";
						}
					}
					HTMLtext+="</select>";
					// vett is reused here; the outer loop still runs over the enumeration taken
					// from the orders earlier.
					vett=rtf.getOptionVector(ab.getType());
					vett2=new Vector();
					// A blank first option is added ahead of the type's formats; when the type has
					// none, the cell shows &nbsp; and no TF field is sent.
					if(vett.size()>0) {
						cb=new ClassBean();
						cb.setName("");
						cb.setDescription("");
						vett2.add(cb);	
						vett2.addAll(vett);
					}
					if(vett2.size()>0) {
						HTMLtext+="<select name=\""+ab.getClassBean().getComment()+ab.getName()+"TF"+"\">";
						eni=vett2.elements();
						while(eni.hasMoreElements()) {
							cb=(ClassBean)eni.nextElement();
							if(ab.getMode().equals(cb.getName())==false)	
								HTMLtext+="<option value=\""+cb.getName()+"\">"+cb.getDescription()+"</option>";
							else
								HTMLtext+="<option value=\""+cb.getName()+"\" selected>"+cb.getDescription()+"</option>";
						}
						HTMLtext+="</select>";
					} else
						HTMLtext+="&nbsp;";
					HTMLtext+="</td>";
						
					// Each move link posts the row index i in "mpath" together with 'down', 'up',
					// 'lower' or 'upper'.
					HTMLtext+="<td><a href=\"javascript:"+JSPpage+"Form.mpath.value='"+i+"';"+JSPpage+"Form.method.value='down';";
					HTMLtext+=""+JSPpage+"Form.submit();\"><img class=\"icon\" src=\"images/ico_down.gif\" alt=\"down\" title=\"down\" class=\"icon\"></a>";
					HTMLtext+="<a href=\"javascript:"+JSPpage+"Form.mpath.value='"+i+"';"+JSPpage+"Form.method.value='up';";
					HTMLtext+=""+JSPpage+"Form.submit();\"><img class=\"icon\" src=\"images/ico_up.gif\" alt=\"up\" title=\"up\" class=\"icon\"></a>";
					HTMLtext+="<a href=\"javascript:"+JSPpage+"Form.mpath.value='"+i+"';"+JSPpage+"Form.method.value='lower';";
					HTMLtext+=""+JSPpage+"Form.submit();\"><img class=\"icon\" src=\"images/ico_lower.gif\" alt=\"lower\" title=\"lower\" class=\"icon\"></a>";
					HTMLtext+="<a href=\"javascript:"+JSPpage+"Form.mpath.value='"+i+"';"+JSPpage+"Form.method.value='upper';";
					HTMLtext+=""+JSPpage+"Form.submit();\"><img class=\"icon\" src=\"images/ico_upper.gif\" alt=\"upper\" title=\"upper\" class=\"icon\"></a>";
					HTMLtext+="</td></tr>\n";
					i++;
			}
			
			HTMLtext+="</table>\n";
		
		HTMLtext+="</div>\n";
		
		HTMLtext+="</div>\n <!-- center -->";
		
		HTMLtext+="<table>\n";
		HTMLtext+="\t<tr>";
		
		HTMLtext+="<td>"+multilanguage.getMessage("report.printorder")+"</td>";
		// Horizontal, value "O", is checked by default.
		HTMLtext+="<td><input type=\"radio\" name=\"print\" value=\"O\" checked>"+multilanguage.getMessage("report.horizontal")+"</td>";
		HTMLtext+="<td><input type=\"radio\" name=\"print\" value=\"V\">"+multilanguage.getMessage("report.vertical")+"</td>";
		HTMLtext+="</tr>\n";
			
		HTMLtext+="\t<tr>";
			HTMLtext+="<td colspan=\"3\" id=\"scroll\">"+multilanguage.getMessage("report.savenotes")+"</td>";
		HTMLtext+="</tr>\n";
		
		HTMLtext+="\t<tr>";
		
		
		
		
		
		
		HTMLtext+="<td><input type=\"button\" value=\""+multilanguage.getMessage("wizard.back")+"\" class=\"button\" onclick=\""+JSPpage+"Form.method.value='back';submit();\"></td>";
		HTMLtext+="<td><input type=\"button\" value=\""+multilanguage.getMessage("wizard.cancel")+"\" class=\"button\" onclick=\"location.href='report.jsp'\"></td>";
		// Save appears only when there is at least one order entry.
		if(queryFactory.getOrders().size()>0) {
			HTMLtext+="<td><input type=\"button\" value=\""+multilanguage.getMessage("wizard.save")+
					"\" class=\"button\" onclick=\"scrollMessage();"+JSPpage+"Form.method.value='next';submit();\"></td>";
		}
		
		
		
		
		
		HTMLtext+="</tr>\n";
		
		
		
		
		
		
		HTMLtext+="</table>\n";
		
		HTMLtext+="<script language=\"javaScript\">";
		
			HTMLtext+="basemsg = \""+multilanguage.getMessage("report.wait")+"\";";
		HTMLtext+="</script>";
		
		return HTMLtext;
	}
	
	
	/**
	 * Applies the page 4 edits, builds the final query, creates and compiles both report variants,
	 * saves the bean and then clears the wizard state.
	 */
	public void actionPage4(HttpServletRequest request) {
		
		Vector vett=queryFactory.getOrders();
		AttributeBean ab=null;
		Enumeration en=vett.elements();
		String value="";
		while(en.hasMoreElements()) {
			ab=(AttributeBean)en.nextElement();
			
			value=request.getParameter(ab.getClassBean().getComment()+ab.getName()+"CH");
			// A missing parameter leaves that property as it was; the TF field is never sent for
			// types without format options.
			if(value!=null)
				ab.setDefaultValue(value);
			
			value=request.getParameter(ab.getClassBean().getComment()+ab.getName()+"TA");
			if(value!=null)
				ab.setBaseDSP(value);
			
			value=request.getParameter(ab.getClassBean().getComment()+ab.getName()+"TF");
			if(value!=null)
				ab.setMode(value);
		}
		
		SecurityDescriptor user=null;
		
		if(request.getSession().getAttribute("user")!=null)
			user=(SecurityDescriptor)request.getSession().getAttribute("user");
		
		String prin=request.getParameter("print");
		// "O" selects horizontal printing; any other value selects vertical.
		if(prin.equals("O"))
			queryFactory.setHorizontalPrint(true);
		else
			queryFactory.setHorizontalPrint(false);
		
		Vector querys=new Vector();
		
		// One query per selected path; with no paths, a single query for index 0, the base path.
		if(queryFactory.getPathVector().size()>0) {
			for(int i=0;i<queryFactory.getPathVector().size();i++) {
				prin=queryFactory.makeQueryForPath(i);
				querys.add(prin);
				System.out.println("Query for path"+i+":");System.out.println(prin);
			}
		} else {
			
			prin=queryFactory.makeQueryForPath(0);
			querys.add(prin);
		}
		
		System.out.println("==================================");
		// This combination, under the AND/OR setting chosen on page 2, is the query stored on the
		// bean.
		prin=queryFactory.makeQueryAndOr(querys);
		System.out.println("FINAL QUERY:");
		System.out.println(prin);
	
		
		// These extra combinations run for showStatistics only; prin is not reassigned, so the
		// stored query keeps the page 2 join.
		queryFactory.setAndOr("AND");queryFactory.makeQueryAndOr(querys);
		queryFactory.setAndOr("OR");queryFactory.makeQueryAndOr(querys);
		queryFactory.showStatistics();
		
		ReportBean rb=(ReportBean)choice.get("page1");
		rb.setUser(user.getUserName());
		rb.setQuery(prin);
		rb.setPrintOrder("");
				
		String cmdbRealPath=(String)request.getSession().getAttribute("cmdbRealPath");
		
		// Two factories share the same bean and orders: one builds the SIMPLE layout, the other
		// the RICH one.
		ReportFactory rfS=new ReportFactory(rb,cmdbRealPath,db,queryFactory.getOrders());
		ReportFactory rfR=new ReportFactory(rb,cmdbRealPath,db,queryFactory.getOrders());
		rfS.setReportType(ReportFactory.SIMPLE);
		rfS.createReport();
			rfR.setReportType(ReportFactory.RICH);
			rfR.createReport();
			ErrorBean err=null;
			// If the first compile throws, the second is skipped; both reports are still read back
			// and stored.
			try {
				rfS.compile();
				rfR.compile();
			} 
			catch (JRException e) {
				err=new ErrorBean(JSPpage.toLowerCase()+".jsp",e);
				e.printStackTrace();
			}
		rb.setSimpleReport(rfS.getReport());
		rb.setRichReport(rfR.getReport());
		
		
		
		
		String rm=(String)request.getSession().getAttribute("rm");
		
		// Bundles the wizard state and the session "rm" path and attaches it to the bean before
		// saving.
		WizardReportSerializable wrs=new WizardReportSerializable(choice, classCollection, treeVector, domainVector,
				lookupVector, referenceHash, queryFactory, parentHash, classHash, subPage,
				attributesHash, nSubPages, rm);
		rb.setWizard(wrs);
		
		CMDBreport REPORT=new CMDBreport(db);
		try {
			// "createReport" inserts a new report; any other page name updates the report
			// identified by targetId.
			if(JSPpage.equals("createReport"))
				REPORT.createReport(rb);
			else 
				REPORT.modifyReport(targetId, rb);
		} 
		catch (SQLException e) {
			err=new ErrorBean(JSPpage.toLowerCase()+".jsp",e);
			e.printStackTrace();
		}
		// Written even when err is null, replacing any earlier error; a database error takes the
		// place of a compile error.
		request.getSession().setAttribute("error",err);
		

		// Clears everything loaded for this run so a new one reloads it; CMDB, menu, rtf, JSPpage
		// and targetId stay as they are.
		choice.clear();
		classCollection=null;
		treeVector=null;
		domainVector=null;
		lookupVector=null;
		referenceHash=null;
		request.getSession().setAttribute("rm", null);
		queryFactory=null;
		parentHash=null;
		classHash=null;
		subPage=0;
		attributesHash=null;
		nSubPages=0;
	}
	
	
	/**
	 * Shown by toForm for any page number outside 1..4.
	 */
	public String toLastPage() {
		String HTMLtext="";
		HTMLtext+= "<div id=\"icons\"><table id=\"icotable\"><tr><td class=\"td50\">";
		HTMLtext+=multilanguage.getMessage("wizard.result");
		HTMLtext+="</td><td class=\"td50\">&nbsp;</td></tr></table></div>\n";
		
		HTMLtext+="<table cellpadding=\"5\" cellspacing=\"0\">\n";
		HTMLtext+="\t<tr><td>"+
			multilanguage.getMessage("wizard.final")+"</td></tr>";
		
		HTMLtext+="</table>\n";
		
		
		return HTMLtext;
		
	}

	
	

	/**
	 * setters and getters
	 */
	public ReportMenu getMenu() {
		return menu;
	}

	public void setMenu(ReportMenu menu) {
		this.menu = menu;
	}

	public ReportQueryFactory getQueryFactory() {
		return queryFactory;
	}

	public void setQueryFactory(ReportQueryFactory queryFactory) {
		this.queryFactory = queryFactory;
	}

	public Hashtable getClassHash() {
		return classHash;
	}

	public void setClassHash(Hashtable classHash) {
		this.classHash = classHash;
	}

	public int getSubPage() {
		return subPage;
	}

	/**
	 * Picks which path page 3 shows; actionPage2 resets a value above the path count to 0.
	 */
	public void setSubPage(int subPage) {
		this.subPage = subPage;
	}

	public int getNSubPages() {
		return nSubPages;
	}

	public void setNSubPages(int subPages) {
		nSubPages = subPages;
	}

	public Hashtable getAttributesHash() {
		return attributesHash;
	}

	public Vector getLookupVector() {
		return lookupVector;
	}

	public Hashtable getReferenceHash() {
		return referenceHash;
	}

	public Collection getClassCollection() {
		return classCollection;
	}

	public void setClassCollection(Collection classCollection) {
		this.classCollection = classCollection;
	}

	public Vector getDomainVector() {
		return domainVector;
	}

	public void setDomainVector(Vector domainVector) {
		this.domainVector = domainVector;
	}

	public Hashtable getParentHash() {
		return parentHash;
	}

	public void setParentHash(Hashtable parentHash) {
		this.parentHash = parentHash;
	}

	public Vector getTreeVector() {
		return treeVector;
	}

	public void setTreeVector(Vector treeVector) {
		this.treeVector = treeVector;
	}

	public void setAttributesHash(Hashtable attributesHash) {
		this.attributesHash = attributesHash;
	}

	public void setLookupVector(Vector lookupVector) {
		this.lookupVector = lookupVector;
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	/**
	 * null is returned unchanged, and five characters become entities: a<b & "c" turns into a&lt;b
	 * &amp; &quot;c&quot;, and an apostrophe becomes &#39;.
	 */
	private static String escapeHtml(String s) {
		if(s==null)
			return null;
		StringBuffer sb=new StringBuffer(s.length());
		for(int i=0;i<s.length();i++) {
			char c=s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	

	

}
