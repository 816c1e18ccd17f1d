/*
 * Updates a user account when the Struts dispatch method "modify" runs. It copies the form's id,
 * username, description and status into a SecurityBean and stores the password after passing it
 * through SecurityEncrypter.encrypt. It then hands the bean, the group ids and a separate user
 * name to CMDBuser.modifyUser. A true result sets the session flag "close" and forwards to
 * "modify"; otherwise it forwards to "error".
 */
package cmdbuild.actions;

import cmdbuild.action_forms.ModifyUserForm;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.SecurityBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBuser;
import cmdbuild.utils.SecurityEncrypter;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ModifyUserAction extends DispatchAction {

	public ActionForward modify(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
	    throws Exception {
		
		System.out.println("*MUA MODIFY*");
		SecurityBean sb = new SecurityBean();
		String userName = ((ModifyUserForm)form).getUserName();
		String description = ((ModifyUserForm)form).getDescription();
		String password = ((ModifyUserForm)form).getPassword();
		int id = ((ModifyUserForm)form).getId();
		// This name comes from the form's user object, not the edited account's userName, and is
		// passed to modifyUser on its own.
		String us = ((ModifyUserForm)form).getUser().getUserName() ;
		int[] role = ((ModifyUserForm)form).getGroupId();
		String status = ((ModifyUserForm)form).getStatus();
		sb.setId(id);
		sb.setUsername(userName);
		System.out.println("userName="+userName + " userid=" + sb.getId());
		sb.setDescription(description);
		
		SecurityEncrypter se = new SecurityEncrypter();
		
		sb.setPassword(se.encrypt(password));
		
		// Only the exact string "active" maps to "A"; any other status value becomes "S".
		if(status.equals("active")){
				sb.setStatus("A");
		}else 
			sb.setStatus("S");
		 
		  
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBuser cmdbUser = new CMDBuser(db);

		boolean ok = false;	
		
		try {
			ok = cmdbUser.modifyUser(sb, role, us);
		} catch (SQLException e) {
			e.printStackTrace();
			request.getSession().setAttribute("error", new ErrorBean("modifyuser.jsp", e));
		}
		
		// ok stays false when modifyUser threw, so that case also ends on "error", with the
		// exception recorded in the session against modifyuser.jsp.
		if (ok)	{
		// chiudo la finestra chiamante
		request.getSession().setAttribute("close", "ok");
		return mapping.findForward("modify");
		}
		
		System.out.println("Utente non creato");
		return mapping.findForward("error");
	}
}
