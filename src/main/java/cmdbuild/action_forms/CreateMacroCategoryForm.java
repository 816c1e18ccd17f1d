/*
 * Struts form bean for creating a macro category. validate loads every existing macro category
 * through the DBService held in the servlet context attribute "db". It requires a non-blank
 * description and rejects one equal to an existing category's description. A failed query is kept
 * for the page as an ErrorBean in the session attribute "error".
 */
package cmdbuild.action_forms;

import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.MacroCategoryBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBmacrocategory;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class CreateMacroCategoryForm extends ActionFormTemplate {
  static final long serialVersionUID = 1L;
  private String method;
  private String description;
  private String status;
  private Collection macroCategories;
  
  /**
   * Only method is cleared; description and status keep their values until the request repopulates
   * them.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    DEBUG.println("**CREATEMACROCATEGORY**");
    method = "";
  }

  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    ErrorBean err = null;
    DBService db = (DBService)servlet.getServletContext().getAttribute("db");

    CMDBmacrocategory MACROCATEGORY = new CMDBmacrocategory(db);

    // The list is read on every validate call. On SQLException it becomes empty, so the duplicate
    // check finds nothing and only the blank check can fail.
    try { macroCategories = MACROCATEGORY.selectAllMacroCategory(); }
    catch(SQLException e) { macroCategories = new Vector(); err = new ErrorBean("createmacrocategory.jsp",e); e.printStackTrace(); }
    
    ActionErrors errors = new ActionErrors();
    if(description == null || description.trim().equals("")) errors.add("description", new ActionMessage("description.required"));
    if(description != null) {
      // The trimmed value is written back to the field, so the action receives it. " Foo " is
      // compared as "Foo", and the match is case-sensitive.
      description = description.trim();
      MacroCategoryBean mc = null;
      for(Iterator it = macroCategories.iterator();it.hasNext();) {
        mc = (MacroCategoryBean)it.next();
        if(mc.getDescription().equals(description)) {
          errors.add("description", new ActionMessage("name.exists")); 
          break;  
        }
      }  
    }       
    if(err != null) request.getSession().setAttribute("error",err);
    return errors;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }
  
  
}
