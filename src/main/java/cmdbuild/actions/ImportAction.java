package cmdbuild.actions;

import cmdbuild.action_forms.ImportForm;
import cmdbuild.wizards.WizardImport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The import wizard: next acts on the page shown (class, file, confirm) and goes on, back goes
 * one page back. The page is kept in the session under "importpage".
 */
public class ImportAction extends DispatchActionTemplate {

	/**
	 * Steps one page back. Page 1 stays as it is, so the page never drops below 1.
	 */
	public ActionForward back(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**BACK**");
		
		int page = ((ImportForm)form).getImportPage();
		
		if (page>1){
			page--;
			// The page is kept in the session as a string.
			request.getSession().setAttribute("importpage",page+"");
		}
		
		form.reset(mapping, request);

		return mapping.findForward("back");
	}


	/**
	 * Runs the action of pages 1 to 3 and then moves on. On any other page nothing runs and the
	 * page stays the same.
	 */
	public ActionForward next(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**NEXT**");
		
		int page = ((ImportForm)form).getImportPage();
		
		WizardImport wiz = ((ImportForm)form).getWizard();
		
		if (page>0 && page<4){
			wiz.actionForPage(request,page);
			page++;
			request.getSession().setAttribute("importpage",page+"");
		}
		
		form.reset(mapping, request);

		// Any "error" found in the session here sends to the error page, including one left by an
		// earlier request.
		if (request.getSession().getAttribute("error")!=null)
			return mapping.findForward("error");
		else
			return mapping.findForward("next");
	}
}
