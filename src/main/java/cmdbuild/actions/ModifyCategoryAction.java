/*
 * Writes the form's description, status and default flag to the category with id getObjid, passing
 * the session user's name; the macro category id then goes to the session as "search", the key
 * CategoryAction also sets, so the next page lists that macro category.
 */
package cmdbuild.actions;

import cmdbuild.action_forms.ModifyCategoryForm;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBcategory;
import cmdbuild.utils.SecurityDescriptor;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for modifycategory.jsp: saves description, status and default of a category, then
 * shows the categories of its macro category
 */
public class ModifyCategoryAction extends DispatchActionTemplate {

	public ActionForward modify(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		DEBUG.println("*MODIFYCATEGORY MODIFY*");
		ModifyCategoryForm mcf = (ModifyCategoryForm) form;
		String us = ((SecurityDescriptor) request.getSession().getAttribute("user")).getUserName();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBcategory CATEGORY = new CMDBcategory(db);
		try {
			// Any non-null Fdefault, whatever its text, marks the category as default; null means
			// it is not the default.
			CATEGORY.modifyCategory(mcf.getObjid(), mcf.getFdescription(), mcf.getFstatus(),
					mcf.getFdefault() != null, us);
		} catch (SQLException e) {
			e.printStackTrace();
			request.getSession().setAttribute("error", new ErrorBean("modifycategory.jsp", e));
			return mapping.findForward("error");
		}
		// Set only after a successful save, so on error the previous "search" stays; the id is
		// stored as a string, e.g. 5 becomes "5".
		request.getSession().setAttribute("search", "" + mcf.getMacroCategoryId());
		return mapping.findForward("modify");
	}
}
