/*
 * Prepares and checks the Struts form for editing one user. reset takes the user name from the
 * "user" request parameter and loads every policy row and every group row from the database. It
 * fills id, description and status from the first policy row whose username matches, and collects
 * all matching rows in realPolicyVector. It then builds HTMLOptionGroups with one option per
 * distinct group name, marking as selected each group that a matching row references. validate
 * runs on the submitted fields and reports missing or mismatched values under per-field keys.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.SecurityBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBgroup;
import cmdbuild.elements.CMDBuser;
import cmdbuild.utils.SecurityDescriptor;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class ModifyUserForm extends ActionForm {
  static final long serialVersionUID=1L;
  private String method;
  private int id;
  private String userName;
  private String description;
  private String password;
  private String confirmPassword;
  /**
   * Ids of the groups chosen on the submitted page; validate rejects a null or empty array.
   */
  private int[] groupId ;
  private String status;
  private Vector policyVector;
  /**
   * Markup of option elements, rebuilt from scratch on each reset.
   */
  private String HTMLOptionGroups;
  /**
   * Only the policy rows whose username equals userName, in query order.
   */
  private Vector realPolicyVector;
  /**
   * Session "user" attribute captured by reset; null when the session holds none.
   */
  private SecurityDescriptor user;

  public void reset(ActionMapping mapping,HttpServletRequest request)
  {
    System.out.println("**MODIFYUSER RESET**");
    user=null;
    if(request.getSession().getAttribute("user")!=null)
      user=(SecurityDescriptor)request.getSession().getAttribute("user");
    method="";
    // When the parameter is absent, userName keeps whatever value the form already held, and the
    // matching below uses that value.
    if (request.getParameter("user") != null) userName=request.getParameter("user");
    else System.out.println("user is null!");
    SecurityBean sb=null;
    Vector groupsVector=new Vector();
    DBService db=(DBService)servlet.getServletContext().getAttribute("db");
    CMDBuser USER=new CMDBuser(db);
    CMDBgroup GROUP=new CMDBgroup(db);
    // If either query throws, the stack trace is printed and the vector stays empty, so the loops
    // below find nothing.
    policyVector=new Vector();
    try
    {
      policyVector=USER.selectAllPolicy();
    }
    catch(SQLException e)
    {
      e.printStackTrace();
    }
    try
    {
      groupsVector=GROUP.selectAllGroup();
    }
    catch(SQLException e)
    {
      e.printStackTrace();
    }
    // Keyed by group name and keeping the first row seen, so repeated rows for one group name
    // collapse into a single option.
    Hashtable gn=new Hashtable();
    Enumeration en=groupsVector.elements();
    sb=null;
    System.out.println("groupsVector.size="+groupsVector.size());
    while(en.hasMoreElements())
    {
      sb=(SecurityBean)en.nextElement();
      if(!gn.containsKey(sb.getGroup()))
        gn.put(sb.getGroup(),sb);
    }
    Vector groupNamesVector=new Vector();
    en=gn.elements();
    System.out.println("gn.size="+gn.size());
    while(en.hasMoreElements())
    {
      sb=(SecurityBean)en.nextElement();
      groupNamesVector.add(sb);
    }
    System.out.println("user="+userName);
    en=policyVector.elements();
    realPolicyVector=new Vector();
    // Keyed by String.valueOf of the group id, the same form the option loop below looks up.
    Hashtable selectedGroups=new Hashtable();
    System.out.println("policyVector.size="+policyVector.size());
    SecurityBean currentsb=null;
    while(en.hasMoreElements())
    {
      sb=(SecurityBean)en.nextElement();
      System.out.println("sb.username="+sb.getUsername()+"=?=username="+userName);
      if(sb.getUsername().equals(userName))
      {
        System.out.println("sb.id="+sb.getId());
        //bring the first
        //if the user has more policies they are saved in the realPolicyVector
        realPolicyVector.add(sb);
        if(currentsb==null)
        {
          currentsb=sb;
          System.out.println("choosen sb.id="+currentsb.getId());
        }
        System.out.println("adding sb "+sb.getUsername());
        if(!selectedGroups.containsKey(String.valueOf(sb.getGroupId())))
          selectedGroups.put(String.valueOf(sb.getGroupId()),sb);
      }
    }
    System.out.println("realPolicyVector.size="+realPolicyVector.size());
    if(currentsb==null) System.out.println("sb is null!");
    // With no matching row, id, description and status keep their previous values.
    if(currentsb!=null)
    {
      id=currentsb.getId();
      description=currentsb.getDescription();
      status=currentsb.getStatus();
    }
    // E.g. groups 3 "Admin" and 5 "Users", with the user's rows pointing at 5, give an option for
    // 3 and an option for 5 marked selected. Their order is whatever the Hashtable enumeration
    // yields.
    en=groupNamesVector.elements();
    HTMLOptionGroups="";
    while(en.hasMoreElements())
    {
      sb=(SecurityBean)en.nextElement();
      if(!selectedGroups.containsKey(String.valueOf(sb.getGroupId())))
        HTMLOptionGroups+="<option value=\""+sb.getGroupId()+"\">"+sb.getGroup()+"</option>";
      else
        HTMLOptionGroups+="<option value=\""+sb.getGroupId()+"\" selected>"+sb.getGroup()+"</option>";
    }
  }

  /**
   * One key can collect several messages. A name made only of spaces gets both username.required
   * and name.nospace. An empty confirmPassword beside a non-empty password gets both
   * password.required and password.invalid.
   */
  public ActionErrors validate(ActionMapping mapping,HttpServletRequest request)
  {
    ActionErrors errors=new ActionErrors();
    if(userName==null||userName.trim().equals(""))
      errors.add("userName",new ActionMessage("username.required"));
    if(userName!=null&&userName.indexOf(" ")!=-1)
      errors.add("userName",new ActionMessage("name.nospace"));
    if(password==null||password.trim().equals(""))
      errors.add("password",new ActionMessage("password.required"));
    if(confirmPassword==null||confirmPassword.trim().equals(""))
      errors.add("confirmPassword",new ActionMessage("password.required"));
    if((password!=null&&confirmPassword!=null)&&!password.equals(confirmPassword))
      errors.add("confirmPassword",new ActionMessage("password.invalid"));
    // The error for a missing group choice is filed under the "role" key rather than "groupId".
    if(groupId==null||groupId.length==0)
      errors.add("role",new ActionMessage("role.required"));
    return errors;
  }

  public String getConfirmPassword() {
    return confirmPassword;
  }

  public String getDescription() {
    return description;
  }

  public String getMethod() {
    return method;
  }

  public String getPassword() {
    return password;
  }

  public Vector getPolicyVector() {
    return policyVector;
  }

  public String getStatus() {
    return status;
  }

  public String getUserName() {
    return userName;
  }

  public void setConfirmPassword(String string) {
    confirmPassword = string;
  }

  public void setDescription(String string) {
    description = string;
  }

  public void setMethod(String string) {
    method = string;
  }

  public void setPassword(String string) {
    password = string;
  }

  public void setPolicyVector(Vector vector) {
    policyVector = vector;
  }

  public void setStatus(String string) {
    status = string;
  }

  public void setUserName(String string) {
    userName = string;
  }
  public String getHTMLOptionGroups() {
    return HTMLOptionGroups;
  }

  public void setHTMLOptionGroups(String optionGroups) {
    HTMLOptionGroups = optionGroups;
  }
  public int getId() {
    return id;
  }

  public void setId(int integer) {
    id = integer;
  }
  public int[] getGroupId() {
    return groupId;
  }

  public void setGroupId(int[] groupId) {
    this.groupId = groupId;
  }

  /**
   * Holds the matching rows set by the latest reset, or the vector set through the setter below.
   */
  public Vector getRealPolicyVector() {
    return realPolicyVector;
  }

  public void setRealPolicyVector(Vector realPolicyVector) {
    this.realPolicyVector = realPolicyVector;
  }

  public SecurityDescriptor getUser() {
    return user;
  }

  public void setUser(SecurityDescriptor user) {
    this.user = user;
  }

}
