package cmdbuild.actions;

import cmdbuild.action_forms.ClassForm;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.InheritsBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionRedirect;

/**
 * Action of the class page (class.jsp): search, reload of the create form when the parent or the
 * manager changes, create, modify and delete of a class.
 */
public class ClassAction extends DispatchActionTemplate {

	/**
	 * Opens the class chosen in the search list, in show mode
	 */
	public ActionForward search(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String className = ((ClassForm)form).getSearch();
		// An empty search falls back to the class already shown.
		if (className == null || className.equals(""))
			className = ((ClassForm)form).getClassName();
		return show(mapping, request, className, false);
	}

	/**
	 * The parent changed in the create form: the manager becomes the parent's manager
	 */
	public ActionForward loaddefman(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		ClassForm classForm = (ClassForm) form;
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBclass CMDB = new CMDBclass(db);
		ClassBean parent = null;
		try {
			// A failed lookup is only printed, and the manager keeps its value.
			parent = CMDB.selectClassByName(classForm.getInherits());
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		if (parent != null)
			classForm.setManager(parent.getManager());
		classForm.reset(mapping, request);
		return mapping.findForward("class");
	}

	/**
	 * The manager changed in the create form: the form is drawn by that manager's presentation
	 */
	public ActionForward loadman(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		((ClassForm)form).reset(mapping, request);
		return mapping.findForward("class");
	}

	/**
	 * Creates the class: a table inheriting from the chosen parent, with its metadata
	 */
	public ActionForward create(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		ClassForm classForm = (ClassForm) form;
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBclass CMDB = new CMDBclass(db);
		try {
			// Assumes the form's parent class name. The new class inherits from it.
			CMDB.createClass(toClassBean(classForm, request), classForm.getInherits());
		}
		catch (SQLException e) {
			e.printStackTrace();
			request.getSession().setAttribute("error", new ErrorBean("class.jsp", e));
			return mapping.findForward("error");
		}
		// The menu is reloaded because the class list changed.
		return show(mapping, request, classForm.getName(), true);
	}

	/**
	 * Writes back the description, superclass flag, manager, category and status of the class
	 */
	public ActionForward modify(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		ClassForm classForm = (ClassForm) form;
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBclass CMDB = new CMDBclass(db);
		try {
			// The stored class is found by getClassName, while the page then opens getName.
			CMDB.modifyClass(classForm.getClassName(), toClassBean(classForm, request));
		}
		catch (SQLException e) {
			e.printStackTrace();
			request.getSession().setAttribute("error", new ErrorBean("class.jsp", e));
			return mapping.findForward("error");
		}
		return show(mapping, request, classForm.getName(), true);
	}

	/**
	 * Deletes the class, unless it has subclasses or cards: then the page shows why
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String className = ((ClassForm)form).getClassName();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBclass CMDB = new CMDBclass(db);
		ActionMessages errors = new ActionMessages();
		try {
			// A single parent match is enough, so the loop stops there.
			Vector tree = CMDB.selectClassTree();
			for (Enumeration en = tree.elements(); en.hasMoreElements();) {
				InheritsBean inh = (InheritsBean) en.nextElement();
				if (inh.getParent().equals(className)) {
					errors.add("class", new ActionMessage("class.hassubclasses"));
					break;
				}
			}
			// Cards are counted only when there are no subclasses, so at most one message is
			// shown.
			if (errors.isEmpty() && !CMDB.isEmpty(className))
				errors.add("class", new ActionMessage("class.hascards"));
			if (!errors.isEmpty()) {
				saveErrors(request, errors);
				return mapping.findForward("class");
			}
			CMDB.deleteClass(className);
		}
		catch (SQLException e) {
			e.printStackTrace();
			request.getSession().setAttribute("error", new ErrorBean("class.jsp", e));
			return mapping.findForward("error");
		}
		// the page falls back to the starting class
		request.getSession().removeAttribute("class");
		// With a null class no class parameter is added.
		return show(mapping, request, null, true);
	}

	/**
	 * The class as the form posted it; the category select is posted as idCategory
	 */
	private ClassBean toClassBean(ClassForm classForm, HttpServletRequest request) {
		ClassBean cb = new ClassBean();
		cb.setName(classForm.getName());
		cb.setDescription(classForm.getDescription());
		cb.setSuperClass(classForm.isSuperClass());
		cb.setManager(classForm.getManager());
		cb.setStatus(classForm.getStatus());
		String idCategory = request.getParameter("idCategory");
		// An empty or missing select leaves the category unset. A non-numeric value makes parseInt
		// throw NumberFormatException.
		if (idCategory != null && !idCategory.equals(""))
			cb.setIdCategory(Integer.parseInt(idCategory));
		return cb;
	}

	/**
	 * Redirects to the class page in show mode; reloadMenu asks the page to reload the menu frame
	 */
	private ActionForward show(ActionMapping mapping, HttpServletRequest request, String className, boolean reloadMenu) {
		// A redirect, so refreshing the page does not repeat the create, modify or delete.
		ActionRedirect redirect = new ActionRedirect(mapping.findForward("show"));
		if (className != null) {
			request.getSession().setAttribute("class", className);
			redirect.addParameter("class", className);
		}
		redirect.addParameter("mode", "show");
		if (reloadMenu)
			redirect.addParameter("menu", "reload");
		return redirect;
	}
}
