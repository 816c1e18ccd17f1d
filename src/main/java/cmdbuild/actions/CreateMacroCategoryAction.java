/*
 * Creates a macro category from the form's description and status, passing the session user's name
 * to CMDBmacrocategory; a SQLException instead shows the error page, with an ErrorBean in the
 * session that names createmacrocategory.jsp.
 */
package cmdbuild.actions;

import cmdbuild.action_forms.CreateMacroCategoryForm;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBmacrocategory;
import cmdbuild.utils.SecurityDescriptor;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for createmacrocategory.jsp: creates a new macro category
 */
public class CreateMacroCategoryAction extends DispatchActionTemplate {

	public ActionForward create(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		DEBUG.println("*CREATEMACROCATEGORY CREATE*");
		CreateMacroCategoryForm cmcf = (CreateMacroCategoryForm) form;
		// A "user" attribute must already be in the session; without one, getUserName throws
		// before any database work.
		String us = ((SecurityDescriptor) request.getSession().getAttribute("user")).getUserName();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBmacrocategory MACROCATEGORY = new CMDBmacrocategory(db);
		try {
			MACROCATEGORY.createMacroCategory(cmcf.getDescription(), cmcf.getStatus(), us);
		} catch (SQLException e) {
			e.printStackTrace();
			request.getSession().setAttribute("error", new ErrorBean("createmacrocategory.jsp", e));
			// The "create" forward is reached only when createMacroCategory raised no
			// SQLException.
			return mapping.findForward("error");
		}
		return mapping.findForward("create");
	}
}
