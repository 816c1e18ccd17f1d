package cmdbuild.actions;

import cmdbuild.wizards.importutils.ImportTable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The correction popup of the import: the posted cells y<line>x<column> go into the session's
 * ImportTable, which checks them again; then the popup closes and page 3 is shown again.
 */
public class ImportPopupAction extends DispatchActionTemplate {

	/**
	 * Without an ImportTable in the session nothing is stored, and the popup still closes.
	 */
	public ActionForward unspecified(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**IMPORTPOPUP**");
		
		HttpSession session = request.getSession();
		ImportTable it = (ImportTable) session.getAttribute("importTable");
		
		if (it != null) {
			// The table reads the posted cells itself and checks them again before it is put back.
			it.setValuesFromRequest(request);
			session.setAttribute("importTable", it);
		}
		
		return mapping.findForward("close");
	}
}
