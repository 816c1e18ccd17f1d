/*
 * Struts form bean for creating a group. The framework calls reset, then fills the fields from
 * request parameters through the setters, then calls validate, whose only check is a non-blank
 * group name. reset also takes the logged-in SecurityDescriptor from the session attribute "user".
 */
package cmdbuild.action_forms;

import cmdbuild.utils.SecurityDescriptor;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class CreateGroupForm  extends ActionForm {
  static final long serialVersionUID = 1L;

  private String method;
  private String groupName;
  private String administrator;
  private SecurityDescriptor user;

  /**
   * Only method and user are set here; groupName and administrator are not cleared, and user stays
   * null when the session has no "user".
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    System.out.println("**CREATEGROUP RESET**");
    method = "";
    user = null;
    if (request.getSession().getAttribute("user") != null) 
      user = (SecurityDescriptor) request.getSession().getAttribute("user");
  }
  
  public ActionErrors validate(ActionMapping mapping,
      HttpServletRequest request) {
    ActionErrors errors = new ActionErrors();
    // The name is trimmed before the test, so a name of only spaces, such as "   ", also fails
    // with name.required.
    if (groupName == null || groupName.trim().equals(""))
      errors.add("groupName", new ActionMessage("name.required"));
    return errors;
  }
  
  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public String getAdministrator() {
    return administrator;
  }

  public void setAdministrator(String administrator) {
    this.administrator = administrator;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public SecurityDescriptor getUser() {
    return user;
  }

  public void setUser(SecurityDescriptor user) {
    this.user = user;
  }


}
