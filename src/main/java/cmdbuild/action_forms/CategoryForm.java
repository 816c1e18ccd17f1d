/*
 * Form bean that lists the categories of one macro category. reset loads the macro categories once
 * per form instance and takes a pending search value from the session. It then lists the
 * categories of the first macro category when no search is set, or of the macro category whose id
 * the search holds. Each listed category gets its macro category's description, and macroName and
 * macroCategoryId record which one is shown. SQLExceptions are stored in the session under "error"
 * instead of thrown.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.CategoryBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.MacroCategoryBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBcategory;
import cmdbuild.elements.CMDBmacrocategory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class CategoryForm extends ActionFormTemplate {

	static final long serialVersionUID = 1L;
    private String method;
   	private String search;
    private String macroName;
   	private String name;
	private String target;
    private String index;
    private Vector categoryBeanVector;
    /**
     * Loaded only while null; it stays an empty list when that query fails, so the query is not
     * retried.
     */
    private Collection categoryType;
    /**
     * Id of the macro category whose description equals macroName; unchanged when none matches.
     */
    private int macroCategoryId;
	/**
	 * method is cleared at each reset, so it holds only what the current request binds.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		DEBUG.println("**CATEGORYFORM RESET**");
		method = "";
		DBService db = (DBService)this.servlet.getServletContext().getAttribute("db");
		
		
		// initialize the MACRO INSTANCE
		CMDBmacrocategory macroobj = new CMDBmacrocategory(db);
		if (categoryType == null) {
			categoryType = new ArrayList();
			try {
				categoryType = macroobj.selectAllMacroCategory();
			} catch (SQLException e) {
				e.printStackTrace();
				request.getSession().setAttribute("error", new ErrorBean("category.jsp", e));
			}
		}		
		
           // A search put in the session is used once: it is copied into the form and the session
           // entry is cleared, so later resets fall back to the form's own search.
           if (request.getSession().getAttribute("search") != null) { 
		       	search = (String) request.getSession().getAttribute("search");
		       	 // clear the search when done
		       	request.getSession().setAttribute("search",null);		        	
		       }
           // initialize the CMDB object
           CMDBcategory catobj = new CMDBcategory(db);
	       // no search criteria: use the first macro category
	       if (search == null && categoryType != null && categoryType.isEmpty() == false){
	        
	           // Only the first macro category is used, and search then holds its description
	           // rather than an id.
	           Iterator it = categoryType.iterator();
		        // select the first row if it exists
		        MacroCategoryBean clb =null;
		        if (it.hasNext()) {
		        	clb = (MacroCategoryBean)it.next();
				}		       
		        if (clb != null) search = clb.getDescription(); 
		       
		       		       
		       
	        	try {
					// categoryType is non-empty in this branch, so clb is set here.
					categoryBeanVector = catobj.selectCategoryByIdMacro(clb.getId());
					
					Enumeration en = categoryBeanVector.elements();
			        CategoryBean cb1 = null;
			        while (en.hasMoreElements()) {
			        	cb1 = (CategoryBean)en.nextElement();
			        	cb1.setMacroCategory(clb.getDescription());
			        }		
			        macroName=clb.getDescription();
				} catch (SQLException e) {
					e.printStackTrace();
					request.getSession().setAttribute("error", new ErrorBean("category.jsp", e));
				}		        
		       
		       }
		   else if(categoryType == null || categoryType.isEmpty() == false) { 
			   
		        try {
		        	// Here search must be a macro category id; for example "3" lists the
		        	// categories of macro category 3, and its description is found in the loaded
		        	// list.
		        	int idM = Integer.parseInt(search);
					categoryBeanVector = catobj.selectCategoryByIdMacro(idM);
					String macro="";
					Iterator ite = categoryType.iterator();
					MacroCategoryBean mcb = null;
					// If several entries share the id the last match wins; with no match macroName
					// becomes the empty string.
					while (ite.hasNext()) {
						mcb = (MacroCategoryBean)ite.next();
						if(mcb.getId() == idM){
							macro = mcb.getDescription();
						}
					}  
					macroName = macro;
					
					Enumeration en = categoryBeanVector.elements();
			        CategoryBean cb = null;
			        while (en.hasMoreElements()) {
			        	 cb = (CategoryBean)en.nextElement();
			        	cb.setMacroCategory(macro);
			        }
				} catch (SQLException e) {
					e.printStackTrace();
					request.getSession().setAttribute("error", new ErrorBean("category.jsp", e));
				} catch (NumberFormatException e) {
					// a search that is not a macro category id lists no categories
				}
		    }
		   // Recovers the id from macroName, so macroCategoryId follows whichever branch above set
		   // the name.
		   if(categoryType.isEmpty() == false) {
				
				
				Iterator ite = categoryType.iterator();
				MacroCategoryBean be = null;
				
				while (ite.hasNext()) {
					be = (MacroCategoryBean)ite.next();
					if (be.getDescription().equals(macroName)) macroCategoryId = be.getId();
				}			
			}
		
	         
	}
	
   	
   
   	/**
	 * @return Returns the index.
	 */
	public String getIndex() {
		return index;
	}
	/**
	 * @param index The index to set.
	 */
	public void setIndex(String index) {
		this.index = index;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	/**
	 * @return Returns the method.
	 */
	public String getMethod() {
		return method;
	}
	/**
	 * @param method The method to set.
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * @return Returns the categoryBeanVector.
	 */
	public Vector getCategoryBeanVector() {
		return categoryBeanVector;
	}
	/**
	 * @param categoryBeanVector The categoryBeanVector to set.
	 */
	public void setCategoryBeanVector(Vector categoryBeanVector) {
		this.categoryBeanVector = categoryBeanVector;
	}
/**
	 * @return Returns the categoryType.
	 */
	public Collection getCategoryType() {
		return categoryType;
	}
	/**
	 * @param categoryType The categoryType to set.
	 */
	public void setCategoryType(Collection categoryType) {
		this.categoryType = categoryType;
	}

	/**
	 * @return Returns the search.
	 */
	public String getSearch() {
		return search;
	}
	/**
	 * @param search The search to set.
	 */
	public void setSearch(String search) {
		this.search = search;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getMacroName() {
		return macroName;
	}
	public void setMacroName(String macroName) {
		this.macroName = macroName;
	}
	public int getMacroCategoryId(){
		return macroCategoryId;
	}
	
	public void setMacroCategoryId(int macroCategoryId) {
		this.macroCategoryId = macroCategoryId;
	}
	
}
