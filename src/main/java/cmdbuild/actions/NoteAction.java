/*
 * Saves the notes typed on a card's notes page, using the shared "db" service and the session's
 * "user". On success it sets the session "mode" to "show" and forwards to "show"; an SQLException
 * instead puts an ErrorBean that leads back to note.jsp into the session and forwards to "error".
 */
package cmdbuild.actions;

import cmdbuild.action_forms.NoteForm;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.utils.SecurityDescriptor;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action of the notes page: stores the notes of the current card
 */
public class NoteAction extends DispatchActionTemplate {

	public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		NoteForm nf = (NoteForm) form;
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		// With no "user" in the session this is null, and the NullPointerException on the next
		// line escapes the SQLException handler.
		SecurityDescriptor user = (SecurityDescriptor) request.getSession().getAttribute("user");
		try {
			new CMDBclass(db).modifyCardNotes(nf.getName(), nf.getRowId(), nf.getNotes(), user.getUserName());
		} catch (SQLException e) {
			e.printStackTrace();
			request.getSession().setAttribute("error", new ErrorBean("note.jsp", e));
			return mapping.findForward("error");
		}
		request.getSession().setAttribute("mode", "show");
		return mapping.findForward("show");
	}
}
