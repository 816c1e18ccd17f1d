/*
 * Carries out the card page's create, modify and delete on the card that CardForm.reset loaded,
 * and moves through the list by position. Each write first checks privilege level 2 on the form's
 * cardClass, takes the posted AssetBeans from the form's columnVector, and then updates the
 * Planner warnings of the card's expiry dates. Navigation only stores the new position and the
 * show mode in the session; the "show" forward then runs CardForm.reset again, which reads them
 * back. An SQLException leads to the "error" forward, with an ErrorBean in the session.
 */
package cmdbuild.actions;

import cmdbuild.action_forms.CardForm;
import cmdbuild.collection.AssetBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBplanner;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;

import java.net.URLEncoder;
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

/**
 * Action of the card page: create, modify and delete the card, step through the cards
 */
public class CardAction extends DispatchActionTemplate {

	public ActionForward create(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		CardForm cf = (CardForm) form;
		// A refusal returns to the input page with the message saved by allowed.
		if (!allowed(cf, request))
			return mapping.getInputForward();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		try {
			Vector assets = posted(cf, request);
			// createCard returns the new card's id, and the user's name is passed along with the
			// values.
			int id = new CMDBclass(db).createCard(cf.getCardClass(), assets, user(request).getUserName());
			warnings(db, id, assets, request);
			// The redirect carries classid and objid but no page, so CardForm finds the new card
			// by its id and drops a filter that leaves it out.
			return new ActionForward("/card.jsp?classid=" + cf.getIdClass() + "&objid=" + id + "&mode=show", true);
		} catch (SQLException e) {
			return error(mapping, request, e);
		}
	}

	public ActionForward modify(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		CardForm cf = (CardForm) form;
		if (!allowed(cf, request))
			return mapping.getInputForward();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		try {
			Vector assets = posted(cf, request);
			// The card's id is the rowId that reset took from the current position.
			new CMDBclass(db).modifyCard(cf.getCardClass(), cf.getRowId(), assets, user(request).getUserName());
			warnings(db, cf.getRowId(), assets, request);
		} catch (SQLException e) {
			return error(mapping, request, e);
		}
		// Without this, the session would keep the mode "modify" that reset stored, and the card
		// would reopen for editing.
		request.getSession().setAttribute("mode", "show");
		return mapping.findForward("show");
	}

	public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		CardForm cf = (CardForm) form;
		if (!allowed(cf, request))
			return mapping.getInputForward();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		try {
			new CMDBclass(db).deleteCard(cf.getCardClass(), cf.getRowId(), user(request).getUserName());
		} catch (SQLException e) {
			return error(mapping, request, e);
		}
		// The search list is reopened on the list class, which is not necessarily the card's
		// subclass.
		return new ActionForward("/search.jsp?class=" + URLEncoder.encode(cf.getName(), "UTF-8") + "&mode=show", true);
	}

	/** The subclass chosen for a new card: the form already shows it */
	public ActionForward search(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// reset has already taken the chosen subclass from the "search" parameter, so showing the
		// input page again is enough.
		return mapping.getInputForward();
	}

	public ActionForward first(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return step(mapping, request, 1);
	}

	public ActionForward prev(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Clamped at 1. For example, position 1 stays 1.
		return step(mapping, request, Math.max(((CardForm) form).getCurrentPage() - 1, 1));
	}

	public ActionForward next(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		CardForm cf = (CardForm) form;
		// Clamped at the last card. For an empty list this gives 0, which reset keeps as 0.
		return step(mapping, request, Math.min(cf.getCurrentPage() + 1, cf.getTotalPages()));
	}

	public ActionForward last(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return step(mapping, request, ((CardForm) form).getTotalPages());
	}

	/** Shows the card at a position of the list */
	private ActionForward step(ActionMapping mapping, HttpServletRequest request, int page) {
		// Stored as a string, because CardForm parses the session page as a String.
		request.getSession().setAttribute("page", page + "");
		request.getSession().setAttribute("mode", "show");
		return mapping.findForward("show");
	}

	private static SecurityDescriptor user(HttpServletRequest request) {
		return (SecurityDescriptor) request.getSession().getAttribute("user");
	}

	/** Privilege level 2 on the card's class, or the "no permission" message */
	private boolean allowed(CardForm cf, HttpServletRequest request) {
		// The check is on the card's own class, which may be a subclass of the list class.
		if (user(request).isAllowed(cf.getCardClass(), 2))
			return true;
		MultiLanguage multilanguage = (MultiLanguage) request.getSession().getAttribute("multilanguage");
		ActionMessages errors = new ActionMessages();
		// With false as the second argument, the text is used as the message itself rather than as
		// a resource key.
		errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(multilanguage.getMessage("com.youhavenopermission"), false));
		saveErrors(request, errors);
		return false;
	}

	/** The values the page posted (an attribute shown as text posts none and is left out) */
	private static Vector posted(CardForm cf, HttpServletRequest request) {
		// These are the form's own beans. reset has already copied the posted values into them, so
		// they carry what was typed.
		Vector assets = new Vector();
		Enumeration en = cf.getColumnVector().elements();
		while (en.hasMoreElements()) {
			AssetBean as = (AssetBean) en.nextElement();
			if (request.getParameter(as.getName()) != null)
				assets.add(as);
		}
		return assets;
	}

	/**
	 * Moves the warning of each Planner row of the card back by the days typed in
	 * "warning<attribute>": the rows follow the card's date expiry attributes that have a date
	 */
	private void warnings(DBService db, int id, Vector assets, HttpServletRequest request) throws SQLException {
		Vector dates = new Vector();
		Vector days = new Vector();
		Enumeration en = assets.elements();
		while (en.hasMoreElements()) {
			AssetBean as = (AssetBean) en.nextElement();
			// Only expiry attributes with a non-blank date count. dates and days stay parallel,
			// one entry each per attribute.
			if (as.isDateExpire() && as.getValue() != null && as.getValue().trim().length() > 0) {
				String d = request.getParameter("warning" + as.getName());
				dates.add(as);
				// A blank or missing warning field counts as 0 days.
				days.add(d == null || d.trim().equals("") ? "0" : d.trim());
			}
		}
		CMDBplanner planner = new CMDBplanner(db);
		Vector ids = planner.selectDateWarningId(id);
		// The warnings are changed only when the card has Planner rows.
		if (ids.size() > 0)
			planner.modifyDateWarning(dates, days, ids);
	}

	private ActionForward error(ActionMapping mapping, HttpServletRequest request, SQLException e) {
		e.printStackTrace();
		// The same ErrorBean form that CardForm stores for card.jsp.
		request.getSession().setAttribute("error", new ErrorBean("card.jsp", e));
		return mapping.findForward("error");
	}
}
