/*
 * Creates a lookup type from the form's description and status, passing the session user's name to
 * CMDBlookup; a SQLException instead shows the error page, with an ErrorBean in the session that
 * names createtypelookup.jsp.
 */
package cmdbuild.actions;

import cmdbuild.action_forms.CreateTypeLookupForm;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBlookup;
import cmdbuild.utils.SecurityDescriptor;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for createtypelookup.jsp: creates a new lookup type
 */
public class CreateTypeLookupAction extends DispatchActionTemplate {

	public ActionForward create(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		DEBUG.println("*CREATETYPELOOKUP CREATE*");
		CreateTypeLookupForm ctlf = (CreateTypeLookupForm) form;
		// A "user" attribute must be in the session; without one, getUserName throws before the
		// insert.
		String us = ((SecurityDescriptor) request.getSession().getAttribute("user")).getUserName();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBlookup LOOKUP = new CMDBlookup(db);
		try {
			LOOKUP.createLookupType(ctlf.getDescription(), ctlf.getStatus(), us);
		} catch (SQLException e) {
			e.printStackTrace();
			// The ErrorBean goes into the session under "error", the key the other actions of this
			// package also use.
			request.getSession().setAttribute("error", new ErrorBean("createtypelookup.jsp", e));
			return mapping.findForward("error");
		}
		return mapping.findForward("create");
	}
}
