package cmdbuild.actions;

import cmdbuild.action_forms.CategoryForm;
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
 * Action for category.jsp: shows the categories of another macro category, creates a category
 * in the macro category shown. The macro category id goes to the session "search", which the
 * form's reset reads on the next request.
 */
public class CategoryAction extends DispatchActionTemplate {

	public ActionForward search(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		DEBUG.println("*CATEGORY SEARCH*");
		// The form's reset reads "search" on the next request to load this macro category's
		// categories.
		request.getSession().setAttribute("search", ((CategoryForm) form).getSearch());
		return mapping.findForward("search");
	}

	public ActionForward create(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		DEBUG.println("*CATEGORY CREATE*");
		CategoryForm cf = (CategoryForm) form;
		String us = ((SecurityDescriptor) request.getSession().getAttribute("user")).getUserName();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBcategory CATEGORY = new CMDBcategory(db);
		try {
			// The new category is created with status "A" and false for the flag.
			CATEGORY.createCategory(cf.getMacroCategoryId(), cf.getName(), "A", false, us);
		} catch (SQLException e) {
			e.printStackTrace();
			request.getSession().setAttribute("error", new ErrorBean("category.jsp", e));
			return mapping.findForward("error");
		}
		// Stored as a string, like the value the search select posts, so the page stays on the
		// same macro category.
		request.getSession().setAttribute("search", "" + cf.getMacroCategoryId());
		return mapping.findForward("create");
	}
}
