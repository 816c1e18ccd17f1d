/*
 * Finishes a login in two passes: an unvalidated form gets the user's groups as option tags and
 * goes back to the login page; a validated one puts the chosen group and its privileges into the
 * session's SecurityDescriptor, stores settings, MultiLanguage and real path, and opens the chosen
 * area.
 */
package cmdbuild.actions;

import cmdbuild.action_forms.LoginForm;
import cmdbuild.collection.SecurityBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBgroup;
import cmdbuild.elements.CMDBuser;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Login, after LoginForm has checked the password: a user in several groups first chooses one
 * (HTMLroles), then the session gets what the pages read and the chosen area opens.
 */
public class LoginAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		LoginForm loginForm = (LoginForm) form;
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		// One SecurityBean per group of the user; both passes read this list.
		Vector policyVector = new CMDBuser(db).selectPolicyByUsername(loginForm.getUser());

		if (!loginForm.isValidated()) {
			String roles = "";
			for (Enumeration en = policyVector.elements(); en.hasMoreElements();) {
				SecurityBean sb = (SecurityBean) en.nextElement();
				// Each group appears as both value and label, e.g. a group Admin gives <option
				// value="Admin">Admin</option>.
				roles += "<option value=\"" + sb.getGroup() + "\">" + sb.getGroup() + "</option>\n";
			}
			loginForm.setHTMLroles(roles);
			return mapping.findForward("login");
		}

		// The chosen group, or the only one; its privileges answer isAllowed.
		SecurityBean chosen = (SecurityBean) policyVector.elementAt(0);
		// If several groups match the role, the last wins; if none matches, the first of the list
		// stays.
		for (Enumeration en = policyVector.elements(); en.hasMoreElements();) {
			SecurityBean sb = (SecurityBean) en.nextElement();
			if (sb.getGroup().equals(loginForm.getRole())) chosen = sb;
		}
		HttpSession session = request.getSession();
		// The descriptor must already be in the session; only its group and privileges are set
		// here.
		SecurityDescriptor userSD = (SecurityDescriptor) session.getAttribute("user");
		userSD.setGroup(chosen.getGroup());
		userSD.setPrivileges(new CMDBgroup(db).selectPrivileges(chosen.getGroupId()));

		session.setAttribute("settings", loginForm.getSett());
		session.setAttribute("multilanguage", new MultiLanguage(loginForm.getCmdbRealPath(), loginForm.getLanguage()));
		session.setAttribute("cmdbRealPath", loginForm.getCmdbRealPath());
		loginForm.setSelectRole(false);
		loginForm.setValidated(false);
		// "Gestione" opens management; any other value, null included, opens administration.
		return mapping.findForward("Gestione".equals(loginForm.getWhere()) ? "management" : "administration");
	}
}
