/*
 * Struts form bean for creating a lookup type. validate reads the existing lookup types through
 * the DBService in the servlet context attribute "db". It requires a non-blank description and
 * rejects one equal to the type of any returned LookupBean. A failed query leaves an ErrorBean in
 * the session attribute "error".
 */
package cmdbuild.action_forms;

import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.LookupBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBlookup;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class CreateTypeLookupForm extends ActionFormTemplate {
  static final long serialVersionUID = 1L;
  private String method;
  private String description;
  private String status;
  private Collection lookupTypes;
  
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    DEBUG.println("**CREATETYPELOOKUP RESET**");
    method = "";
  }

  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    DBService db = (DBService)servlet.getServletContext().getAttribute("db");
    ErrorBean err = null;
    CMDBlookup LOOKUP = new CMDBlookup(db);
    // On SQLException the list is empty, so no duplicate is found and only the blank check
    // applies.
    try { lookupTypes = LOOKUP.selectLookupTypes(); }
    catch(SQLException e) { lookupTypes = new Vector(); err = new ErrorBean("createtypelookup.jsp",e); e.printStackTrace(); }
    ActionErrors errors = new ActionErrors();
    if(description == null || description.trim().equals("")) errors.add("description", new ActionMessage("description.required"));
    if(description != null) {
      // The trimmed text replaces the field, so " Net " is compared and passed on as "Net".
      // String.equals makes the match case-sensitive.
      description = description.trim();
      LookupBean lb = null;
      for(Iterator it = lookupTypes.iterator();it.hasNext();) {
        lb = (LookupBean)it.next();
        if(lb.getType().equals(description)) {
          errors.add("description", new ActionMessage("name.exists")); 
          // Stopping at the first match keeps the result to a single name.exists message.
          break;  
        }
      }    
    }
    // The error bean is set whether or not the returned errors are empty.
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
