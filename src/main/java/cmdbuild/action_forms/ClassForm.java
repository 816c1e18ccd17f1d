/*
 * Backs the Struts page that shows, creates, modifies or deletes a CMDB class. `reset` reads the
 * `DBService` from the servlet context and loads the class list, the superclasses and the active
 * categories. It works out the current class and mode from the request, then the session, then the
 * settings, and looks up that class and its superclass. It then fills the `HTMLclass` presentation
 * bean and its header buttons. `validate` works out the mode again and checks name and description
 * only when the `validate` flag arrived with the request. `superCollection` and
 * `categoryCollection` are filled only while null, so they survive later resets of the same form
 * instance, while `classCollection` is reloaded on every reset.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.CategoryBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.InheritsBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBcategory;
import cmdbuild.elements.CMDBclass;
import cmdbuild.presentation.HTMLclass;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * This action form is used for creating, modifying and deleting classes
 */
public class ClassForm extends ActionFormTemplate {

	static final long serialVersionUID = 1L;
	/**
	 * Set to 'delete' by the delete button's JavaScript, which writes the hidden method field
	 * before submitting the form.
	 */
	private String method;
	/**
	 * Current class, taken from the request parameter, else the session attribute, else the
	 * settings' starting class.
	 */
	private String className;
	private String mode;
	
	private String name; // class name
	private String description; // class description
	private String manager; // class manager
	private String inherits; // inherits from super class
	private boolean superClass; //is superclass
	private String status;
	private String search;
	private Collection classCollection; // Collection of all the classes avalilable
	private Collection superCollection;
	private Collection categoryCollection; // Collection of all the categories available
	/**
	 * Replaced in reset by whatever load returns for the chosen manager, so its runtime class is
	 * whatever load returns rather than always CMDBclass itself.
	 */
	private CMDBclass CMDB;
	
	private HTMLclass presentation; // Presentation bean for the class.jsp
	private ClassBean classBean; // Bean of the current class
	/**
	 * Cleared on every reset, so the checks in validate run only when the current request submits
	 * a validate value of true; Struts populates the form after reset and before validate.
	 */
	private boolean validate;
	
	/**
	 * Every time the form is populated the class collection is reloaded and the CMDBclass object is initialised 
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		
		// Without this, a true value from an earlier request would keep switching checks on.
		validate = false;
		System.out.println("**CLASSFORM RESET**");
	
		// The database service is shared application-wide through the servlet context attribute
		// "db".
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		
		CMDB = new CMDBclass(db);
    	this.classCollection = new ArrayList();
    	
    	try {
    		// If the query fails, classCollection stays the empty list created just above.
    		classCollection = CMDB.selectAllClass();
    	} catch (SQLException e) {
			e.printStackTrace();
		}
		// Loaded only once per form instance; a failed query leaves an empty list that is never
		// retried.
		if(superCollection==null){
			superCollection= new ArrayList();
			try {
				superCollection = CMDB.selectSuperClasses();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
		// A class given in the request wins and is stored in the session, so later requests
		// without the parameter stay on the same class.
		if (request.getParameter("class")!=null){
			this.className = request.getParameter("class");
			request.getSession().setAttribute("class", className);
		}else if (request.getSession().getAttribute("class")!=null){
			this.className = (String) request.getSession().getAttribute("class");
		}else{  // otherwise fall back to the starting class defined in the settings 
			Settings sett =  (Settings) request.getSession().getAttribute("settings");
			this.className = sett.getStartingClass();
		}
		// Unlike the class, the mode is only read here and never written to the session.
		if (request.getParameter("mode")!=null){
			this.mode = request.getParameter("mode");
			System.out.println("mode from request");
		}else if (request.getSession().getAttribute("mode")!=null){
			this.mode = (String) request.getSession().getAttribute("mode");
		}else{
			this.mode = "show";
		}
		System.out.println("mode="+mode);
		
		// The header is disabled unless the request says otherwise
		boolean dis;
		// A missing parameter means disabled; otherwise parseBoolean gives true only for "true" in
		// any case, so "TRUE" is true and "yes" is false.
		if(request.getParameter("disabled")==null){
			dis = true;
		}else {
			dis= Boolean.parseBoolean(request.getParameter("disabled"));
		}
		
	
		// Initializes the categoryCollection
    	CMDBcategory CATEGORY = new CMDBcategory(db);
		// Like superCollection, categories are fetched and filtered only on the first reset of
		// this form instance.
		if (this.categoryCollection == null) {
			this.categoryCollection = new ArrayList();
			
			try {
				categoryCollection = CATEGORY.selectAllCategory();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Iterator it = categoryCollection.iterator();
	    	CategoryBean catb = null;
	    	// check if any category is inactive
	    	Vector catVector = new Vector();
	    	while (it.hasNext()) {
	    		catb = (CategoryBean) it.next();
	    		catVector.add(catb);
	    	}
	    	// Inactive categories are dropped: any status other than "A" is removed through the
	    	// iterator, which avoids ConcurrentModificationException; statuses A, N, A leave two
	    	// entries.
	    	Iterator vit = catVector.iterator();
	    	while(vit.hasNext()){
	    		catb = (CategoryBean) vit.next();
	    		if(!catb.getStatus().equals("A")){
	    			System.out.println("ClassForm, removing "+catb.getDescription());
	    			vit.remove();
	    		}
	    	}
	    	// The surviving categories are copied into a LinkedList, which becomes the collection
	    	// shown on the page.
	    	LinkedList	lis= new LinkedList();
	    	Enumeration en = catVector.elements();
	    	while(en.hasMoreElements()){
	    		catb = (CategoryBean) en.nextElement();
	    		lis.add(catb);
	    	}
	    	categoryCollection = lis;
		}
	
		InheritsBean ib = null;
		// Initialises the ClassBean and finds the superclass for the current class
		if(!mode.equals("create")){
			try {
				classBean = CMDB.selectClassByName(className);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}	
			try{	
				ib = CMDB.selectSuperClass(className);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		Settings sett =  (Settings) request.getSession().getAttribute("settings");
		
		// The manager is chosen only when still empty. Create mode, a missing bean or a bean
		// without a manager take the first entry of the settings' managers list; otherwise the
		// class's own manager is used.
		if(manager==null || manager.equals("")){
			if(mode.equals("create") || classBean == null || classBean.getManager()==null)
				manager = (String) sett.getManagersList().toArray()[0];
			else 
				manager = classBean.getManager();
			
		}
		// Defaults to empty so the presentation receives "" rather than null.
		if(inherits==null){inherits="";}
		System.out.println("ManagersList="+manager);
		// The manager decides which loaded object is used, and the presentation bean below comes
		// from that object.
		this.CMDB = CMDB.load(CMDB, manager);
		System.out.println("class="+this.CMDB.getClass().getName());
		this.CMDB.setClassManager(manager);
	
    	presentation = CMDB.getPresentation();
    	MultiLanguage multilanguage = (MultiLanguage) request.getSession().getAttribute("multilanguage");
		presentation.setMultilanguage(multilanguage);
    	// Guarantees a non-null bean; if the lookup failed, the page receives the empty bean's
    	// fields.
    	if(classBean == null) classBean = new ClassBean();
    	// Sets the current class properties unless in create mode
    	if(!mode.equals("create")){
    		        	
        	presentation.setClassName(classBean.getName());
        	presentation.setClassDescription(classBean.getDescription());
        	presentation.setStatus(classBean.getStatus());
        	presentation.setCategory(classBean.getCategory());
        	presentation.setManager(classBean.getManager());
        	presentation.setCategoryId(classBean.getIdCategory());
    	}
    	// Creates an empty class
    	else{
    		
    		// Blank defaults so a new create form shows empty inputs.
    		if(name==null)name="";
    		if(description==null)description="";
        	presentation.setClassName(name);
        	presentation.setClassDescription(description);
        	// Browsers send "on" for a ticked checkbox, and no parameter when it is unticked.
        	if(request.getParameter("superClass")!=null&&request.getParameter("superClass").equals("on")){
        		presentation.setSuperClassOn(true);
        	}else{
        		presentation.setSuperClassOn(false);
        	}
        	presentation.setInherits(inherits);
        	presentation.setManager(manager);
    	}
    	presentation.setManagersList(sett.getManagersList());
    	presentation.setClassCollection(classCollection);
    	presentation.setSuperClass(ib);
    	presentation.setSuperCollection(superCollection);
    	presentation.setCategoryCollection(categoryCollection);
    	presentation.setDisabled(dis);
    	
		// The create link keeps the current class in the URL, encoded so spaces or symbols
		// survive.
		presentation.getHeader().getCreate().setUrl("class.jsp?class="+encodeParameter(className)
								+"&mode=create");
		// in create mode the modify & delete buttons only show an alert
    	if(!mode.equals("create")){
    		presentation.getHeader().getModify().setUrl("class.jsp?class="+encodeParameter(className)+"&mode=modify");
    		// The confirmation text comes from the message bundle; confirming submits the form
    		// with method set to delete.
    		presentation.getHeader().getDelete().setUrl("javascript:if (confirm('"+multilanguage.getMessage("ClassForm.delete")+"')){classForm.method.value='delete';classForm.submit();}");
    	}else{
    		presentation.getHeader().getModify().setUrl("javascript:alert('"+multilanguage.getMessage("ClassForm.selectclass")+"');");
    		presentation.getHeader().getDelete().setUrl("javascript:alert('"+multilanguage.getMessage("ClassForm.delete")+"');");
    	}
		// This page has no filter or paging buttons
		presentation.getHeader().getFilter().setVisible(false);
    	presentation.getHeader().getNofilter().setVisible(false);
    	presentation.getHeader().getFirst().setVisible(false);
    	presentation.getHeader().getPrev().setVisible(false);
    	presentation.getHeader().getNext().setVisible(false);
    	presentation.getHeader().getLast().setVisible(false);
    	presentation.getHeader().getLabel().setVisible(false);
    	presentation.getHeader().getPage().setVisible(false);
    	presentation.getHeader().getCheckFilter().setVisible(false);
	}
	
	/**
	 * Null becomes the text "null" through String.valueOf before encoding; UTF-8 is always
	 * supported, so the empty fallback is only there to satisfy the checked exception.
	 */
	private static String encodeParameter(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * Checks the class name and description, and whether a class with the same name already exists
	 */
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		
		ActionErrors errors = new ActionErrors();
		System.out.println("**VALIDATE**");
		// Resolved in the same order as reset but without the settings fallback, so mmode is never
		// null or empty and the check below always passes.
		String mmode="";
		if (request.getParameter("mode")!=null){
			mmode = request.getParameter("mode");
		}else if (request.getSession().getAttribute("mode")!=null){
			mmode = (String) request.getSession().getAttribute("mode");
		}else{
			mmode = "show";
		}
		System.out.println("mode="+mmode+" valisate="+validate);
		if(mmode!=null && !mmode.equals("")){
			// Show mode submits nothing to check.
			if(mmode.equals("show")) return errors;
			
			if (!validate) return errors;
			Collection cCollection = new ArrayList();
			DBService db = (DBService) servlet.getServletContext().getAttribute("db");
			
			CMDBclass CMDB = new CMDBclass(db);
	    	try {
	    		cCollection = CMDB.selectAllClass();
	    	} catch (SQLException e) {
				e.printStackTrace();
			}
			System.out.println("name="+name);
			// Name and description are re-read from the raw request parameters, overwriting the
			// populated fields.
			name = request.getParameter("name");
			System.out.println("arg1 name="+name);
			description = request.getParameter("description");
			// Only the first failing rule is reported: empty, then space, then non-alphanumeric;
			// "my class" gets name.nospace and "a-b" gets name.alfanumeric.
			if ( name  == null || name.trim().equals("") ) 
			{
				errors.add("name", new ActionMessage("name.required"));
			}else if(name.indexOf(" ")!=-1){
				errors.add("name", new ActionMessage("name.nospace"));
			}else if(!Pattern.matches("[a-zA-Z0-9]+", name)){
			    errors.add("name", new ActionMessage("name.alfanumeric"));
			}
			// The duplicate check is skipped when the name equals the current class, so modifying
			// a class while keeping its name is allowed; in create mode it always runs.
			if ( name != null && !name.trim().equals("") && (mmode.equals("create") || !className.equals(name)) ){
				// Linear, case-sensitive scan that stops at the first match: creating "Server"
				// when "Server" exists fails, while "server" passes.
				Iterator it = cCollection.iterator();
		    	ClassBean cb = null;
			    while(it.hasNext()){
			    	cb = (ClassBean) it.next();
			    	if (cb.getName().equals(name)) {
			    		// This error is filed under the key "Nome esiste" rather than "name", so
			    		// page tags that show errors for "name" will not display it.
			    		errors.add("Nome esiste", new ActionMessage("name.exists"));
			    		break;
			    	}
			    	
			    }
			}
			// Checked regardless of any name errors, so both kinds can be reported at once.
			if ( description == null || description.trim().equals("")) 
			{
				errors.add("description", new ActionMessage("description.required"));
			}
		}
		// An empty result lets Struts continue to the action; otherwise the input page is shown
		// again with these messages.
		return errors;
}	
	
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getSearch() {
		return search;
	}
	public void setSearch(String search) {
		this.search = search;
	}
	public Collection getClassCollection() {
		return classCollection;
	}
	public void setClassCollection(Collection classCollection) {
		this.classCollection = classCollection;
	}
	public Collection getCategoryCollection() {
		return categoryCollection;
	}
	public void setCategoryCollection(Collection categoryCollection) {
		this.categoryCollection = categoryCollection;
	}
	/**
	 * 
	 * @return mode which can be "show", "create" or "modify"
	 */
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public HTMLclass getPresentation() {
		return presentation;
	}
	public void setPresentation(HTMLclass presentation) {
		this.presentation = presentation;
	}
	public ClassBean getClassBean() {
		return classBean;
	}
	public void setClassBean(ClassBean classBean) {
		this.classBean = classBean;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public Collection getSuperCollection() {
		return superCollection;
	}
	public void setSuperCollection(Collection superCollection) {
		this.superCollection = superCollection;
	}
	public CMDBclass getCMDB() {
		return CMDB;
	}
	public void setCMDB(CMDBclass cmdb) {
		CMDB = cmdb;
	}
	public String getInherits() {
		return inherits;
	}
	public void setInherits(String inherits) {
		this.inherits = inherits;
	}
	public String getManager() {
		return manager;
	}
	public void setManager(String manager) {
		this.manager = manager;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Reset always clears this flag, so a value set between requests does not carry over.
	 */
	public boolean isValidate() {
		return validate;
	}
	public void setValidate(boolean validate) {
		this.validate = validate;
	}
	public boolean isSuperClass() {
		return superClass;
	}
	/**
	 * Reset never reads this field; create mode reads the "superClass" request parameter directly.
	 */
	public void setSuperClass(boolean superClass) {
		this.superClass = superClass;
	}
	
}
