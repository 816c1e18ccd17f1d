package cmdbuild.actions;

import cmdbuild.action_forms.CardPopupForm;
import cmdbuild.collection.AssetBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.utils.SecurityDescriptor;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action of the detail card popup: saves the card shown (a new card when the popup has no
 * detailObjId, otherwise the card detailObjId) and closes the popup, or shows the class chosen
 * in the "search" select.
 */
public class CardPopupAction extends DispatchActionTemplate {

	/**
	 * Creates or modifies the card of the popup with the posted values
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
	    throws Exception {

		DEBUG.println("CPA**SAVE**");
		CardPopupForm myform = (CardPopupForm) form;
		String className = myform.getPresentation().getClassName();
		int id = myform.getDetailObjId();

		// the values typed in the popup; the fields not posted (read only) keep theirs
		Vector assets = myform.getColumnVector();
		AssetBean ab = null;
		for (Enumeration en = assets.elements(); en.hasMoreElements(); ) {
			ab = (AssetBean) en.nextElement();
			// This writes into the form's own beans. Fields not posted keep the values they were
			// loaded with.
			if (request.getParameter(ab.getName()) != null)
				ab.setValue(request.getParameter(ab.getName()));
		}

		String us = null;
		// Without a user in the session the card is saved with a null user name.
		if (request.getSession().getAttribute("user") != null)
			us = ((SecurityDescriptor) request.getSession().getAttribute("user")).getUserName();

		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBclass CMDB = new CMDBclass(db);
		boolean ok = false;
		try {
			// detailObjId 0 means a new card. A returned id of 0 counts as failure.
			if (id == 0)
				ok = CMDB.createCard(className, assets, us) != 0;
			else
				ok = CMDB.modifyCard(className, id, assets, us);
		} catch (SQLException e) {
			request.getSession().setAttribute("error", new ErrorBean("cardpopup.jsp", e));
			e.printStackTrace();
		}
		// ok is still false after an SQLException, so the error forward follows.
		DEBUG.println("ok=" + ok + " class=" + className + " id=" + id);

		if (ok) {
			// cardpopup.jsp closes the popup and reloads the card page that opened it
			request.getSession().setAttribute("close", "ok");
			return mapping.findForward("save");
		}
		// A modifyCard result of false also lands here, without an ErrorBean in the session.
		return mapping.findForward("error");
	}

	/**
	 * The confirm button of the modify form (toCardModify): saves the card
	 */
	public ActionForward modify(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
	    throws Exception {
		// Same save path, so an existing card is modified through detailObjId.
		return save(mapping, form, request, response);
	}

	/**
	 * Shows the popup again for the subclass chosen in the "search" select
	 */
	public ActionForward search(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
	    throws Exception {
		DEBUG.println("CPA**SEARCH** " + ((CardPopupForm) form).getSearch());
		return mapping.findForward("search");
	}
}
