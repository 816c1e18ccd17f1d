package cmdbuild.actions;

import cmdbuild.action_forms.CreateGroupForm;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBgroup;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action per la creazione di un gruppo
 */
public class CreateGroupAction extends DispatchActionTemplate {

	/**
	 * Metodo create di CreateGroupAction: crea il gruppo con il nome e il flag
	 * amministratore ("true") del form
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return una istanza di ActionForward
	 * @throws Exception errore generico
	 */
	public ActionForward create(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Leading and trailing spaces are not part of the group name.
		String groupName = ((CreateGroupForm)form).getGroupName().trim();
		// Any value other than "true", including null, gives a non-administrator group.
		boolean administrator = "true".equals(((CreateGroupForm)form).getAdministrator());
		// The user name comes from the form, not from the session.
		String us = ((CreateGroupForm)form).getUser().getUserName();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBgroup GROUP = new CMDBgroup(db);

		try {
			GROUP.createGroup(groupName, administrator, us);
		}
		catch (SQLException e) {
			e.printStackTrace();
			request.getSession().setAttribute("error", new ErrorBean("group.jsp", e));
			return mapping.findForward("error");
		}
		// Only a successful create reaches this forward.
		return mapping.findForward("create");
	}
}
