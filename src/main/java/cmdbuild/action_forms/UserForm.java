/*
 * Renders the users page: every user's policies, as HTMLuser HTML, stored as a string during reset
 * and read back through getHTMLusers. The header is cleared, and then only the create button and
 * the "users" label are shown again.
 */
package cmdbuild.action_forms;

import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBuser;
import cmdbuild.presentation.HTMLuser;
import cmdbuild.presentation.Header;
import cmdbuild.utils.MultiLanguage;

import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * ActionForm of the users page: the users with their groups (HTMLuser), and the user to delete.
 */
public class UserForm extends ActionFormTemplate {

	static final long serialVersionUID = 1L;
	private String method;
	private String target;
	private String HTMLusers;

	/**
	 * Reloads every user's policies and renders them. The header shows only the create button,
	 * which opens modifyuser.jsp without a user: a new user.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		DEBUG.println("**USERFORM RESET**");
		// Cleared on each reset, so a value posted earlier doesn't carry over unless the request
		// sets it again.
		method = "";
		target = "";
		DBService db = (DBService)servlet.getServletContext().getAttribute("db");
		Vector policyVector = null;
		try {
			// If the query fails, policyVector stays null and is still handed to HTMLuser.
			policyVector = new CMDBuser(db).selectAllPolicy();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		MultiLanguage multilanguage = (MultiLanguage)request.getSession().getAttribute("multilanguage");
		HTMLuser presentation = new HTMLuser(policyVector);
		presentation.setMultilanguage(multilanguage);
		Header header = presentation.getHeader();
		// Everything is hidden first, so only the two elements below become visible.
		header.hideAll();
		header.getCreate().setVisible(true);
		header.getCreate().setName(multilanguage.getMessage("com.newuser"));
		// Opens modifyuser.jsp without parameters in a new window; void(0) keeps the users page
		// from navigating.
		header.getCreate().setUrl("javascript:window.open('modifyuser.jsp',null,'height=400,width=450,status=no,toolbar=no,menubar=no,location=no,resizable');void(0);");
		header.getLabel().setVisible(true);
		header.getLabel().setLabel(multilanguage.getMessage("com.users"));
		HTMLusers = presentation.toForm();
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getHTMLusers() {
		return HTMLusers;
	}

	public void setHTMLusers(String HTMLusers) {
		this.HTMLusers = HTMLusers;
	}
}
