/*
 * Changes one existing relation in a domain when the Struts dispatch method "modify" runs. It
 * reads the two endpoint class and object ids, the new class and object ids, and the direction
 * flag from the form. It then looks the domain up by name and asks CMDBmap to apply the change
 * under the session user's name. On success it sets the session flag "close" and forwards to
 * "modify"; every other outcome forwards to "error".
 */
package cmdbuild.actions;

import cmdbuild.action_forms.ModifyRelationForm;
import cmdbuild.collection.DomainBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBmap;
import cmdbuild.utils.SecurityDescriptor;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ModifyRelationAction  extends DispatchAction {

	public ActionForward modify(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
	    throws Exception {
		
		System.out.println("MRA**MODIFY**");
		
		ModifyRelationForm myform = (ModifyRelationForm) form;
		int class1id = myform.getClass1id();
		int obj1id = myform.getObj1id();
		int class2id = myform.getClass2id();
		int obj2id = myform.getObj2id();
		int newc=myform.getClassnewid();
		int newo=myform.getObjnewid();
		boolean direct = myform.isDirect();

		
		DomainBean domain = null;
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBmap cmdbMap = new CMDBmap(db);
		try {
			// If this lookup throws, domain stays null and the modify step below is skipped, so
			// the request ends on "error".
			domain = cmdbMap.selectDomainByName(myform.getDomainRealName());
		} catch (SQLException e) {
			request.getSession().setAttribute("error", new ErrorBean("blank.jsp", e));
			e.printStackTrace();
		}

		boolean ok = false;
		SecurityDescriptor user=null;
		String us = null;
	    // With no "user" in the session, us stays null and is passed unchanged to modifyRelation.
	    if(request.getSession().getAttribute("user") != null){
	    	user = (SecurityDescriptor)request.getSession().getAttribute("user");
			us = user.getUserName();
	    	}       		
		
		try {
			if (domain != null)
				ok =  cmdbMap.modifyRelation(domain.getName(), domain.getId(), direct, class1id, obj1id, class2id, obj2id, newc, newo, us);
		} catch (SQLException e) {
			request.getSession().setAttribute("error", new ErrorBean("blank.jsp", e));
			e.printStackTrace();
		}
		
		System.out.println("ok="+ok);
		
		// ok is false if the domain lookup failed, if modifyRelation returned false, or if it
		// threw.
		if (ok)	{
			request.getSession().setAttribute("close", "ok");
			return mapping.findForward("modify");
		}
		
		return mapping.findForward("error");

	}// modify	
}// class
