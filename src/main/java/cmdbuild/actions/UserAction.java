package cmdbuild.actions;

import cmdbuild.action_forms.UserForm;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBuser;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action della pagina degli utenti
 */
public class UserAction extends DispatchActionTemplate {

	/**
	 * Metodo del di UserAction: elimina l'utente target
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return una istanza di ActionForward
	 * @throws Exception errore generico
	 */
	public ActionForward del(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Deletes the user named by the form's target. Only an SQLException goes to the error page
		// (user.jsp); any other exception leaves the method.
		String target = ((UserForm)form).getTarget();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBuser USER = new CMDBuser(db);

		try {
			USER.deleteUser(target);
		}
		catch (SQLException e) {
			e.printStackTrace();
			request.getSession().setAttribute("error", new ErrorBean("user.jsp", e));
			return mapping.findForward("error");
		}
		return mapping.findForward("del");
	}
}
