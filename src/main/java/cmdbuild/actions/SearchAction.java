package cmdbuild.actions;

import cmdbuild.action_forms.SearchForm;
import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.FilterBean;
import cmdbuild.collection.SearchRelationBean;
import cmdbuild.presentation.HTMLclass;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action of the card list (search.jsp): applies the filter, drops it, and shows all the
 * attributes on the filter page.
 */
public class SearchAction extends DispatchActionTemplate {

	/**
	 * Stores the filter of the class in the session table "filter": a text attribute matches
	 * the typed text anywhere (case ignored), any other the typed value; a checked relation
	 * keeps the cards that have a relation in that domain.
	 */
	public ActionForward filter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		SearchForm sf = (SearchForm) form;
		String name = sf.getName();
		// quote doubles embedded double quotes, so the name stays one identifier: a"b becomes
		// "a""b".
		String table = quote(name);
		String where = " WHERE \"Status\"='A'";

		Enumeration en = sf.getColumnVector().elements();
		while (en.hasMoreElements()) {
			AssetBean as = (AssetBean) en.nextElement();
			String value = request.getParameter(as.getName());
			// Fields that are blank after trimming add no condition.
			if (value == null || value.trim().equals(""))
				continue;
			// Single quotes are doubled so the text stays one SQL literal: O'Brien becomes
			// 'O''Brien'.
			String literal = value.trim().replace("'", "''");
			// Codes 9 and 10 are text and varchar in AttributeBean's type codes.
			if (as.getType() == 9 || as.getType() == 10)
				where += " AND " + quote(as.getName()) + " ILIKE '%" + literal + "%'";
			else
				// compared as text, so a value of the wrong kind finds nothing instead of failing
				where += " AND CAST(" + quote(as.getName()) + " AS text)='" + literal + "'";
		}

		if (sf.getSearchRelationVector() != null) {
			en = sf.getSearchRelationVector().elements();
			while (en.hasMoreElements()) {
				SearchRelationBean sr = (SearchRelationBean) en.nextElement();
				// A checkbox sends "on" only when it is checked.
				if ("on".equals(request.getParameter(sr.getFieldName())))
					where += " AND \"Id\" IN (SELECT \"IdObj" + (sr.isDirect() ? "1" : "2") + "\" FROM "
							+ quote("Map_" + sr.getDomainRealName()) + " WHERE \"Status\"='A')";
			}
		}

		// Only the first column gets "SELECT ". With an empty select vector, columns stays "" and
		// the report query starts with " FROM".
		String columns = "";
		en = sf.getSelectVector().elements();
		while (en.hasMoreElements())
			columns += (columns.equals("") ? "SELECT " : ", ") + quote(((AttributeBean) en.nextElement()).getName());

		FilterBean fb = new FilterBean();
		fb.setClassName(name);
		// The list query keeps only the ids. The report query uses the selected columns with the
		// same WHERE.
		fb.setQuery("SELECT \"Id\" FROM " + table + where);
		fb.setReportQuery(columns + " FROM " + table + where);
		DEBUG.println("filter query=" + fb.getQuery());

		// One filter is kept per class name, so a new filter replaces the previous one for that
		// class.
		Hashtable filter = (Hashtable) request.getSession().getAttribute("filter");
		if (filter == null)
			filter = new Hashtable();
		filter.put(name, fb);
		request.getSession().setAttribute("filter", filter);
		return mapping.findForward("show");
	}

	/**
	 * Drops the filter of the class
	 */
	public ActionForward nofilter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Hashtable filter = (Hashtable) request.getSession().getAttribute("filter");
		if (filter != null)
			filter.remove(((SearchForm) form).getName());
		return mapping.findForward("show");
	}

	/**
	 * The "show all" check of the filter page: reset ran before the check was read, so the
	 * attributes shown and the check are set here
	 */
	public ActionForward display(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		SearchForm sf = (SearchForm) form;
		boolean on = "on".equals(sf.getShowAll());
		HTMLclass presentation = sf.getPresentation();
		presentation.setShowAll(on);
		presentation.getHeader().getCheckFilter().setChecked(on);
		// The click submits the opposite value, so each click toggles: when on it sends '', when
		// off 'on'.
		presentation.getHeader().getCheckFilter().setOnClickAction("javascript:searchForm.method.value='display';showAll.value='" + (on ? "" : "on") + "';searchForm.submit();");
		return mapping.findForward("display");
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
