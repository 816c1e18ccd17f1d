package cmdbuild.actions;

import cmdbuild.action_forms.ModifyAttributeForm;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.DomainBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBmap;

import java.sql.SQLException;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action that creates an attribute of a class, or writes a modified one back.
 */
public class ModifyAttributeAction extends DispatchActionTemplate {

	/**
	 * Creates the column of the new attribute, with its SQL type, default and comment; it goes
	 * after the other attributes.
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return the attribute list, or the error page
	 * @throws Exception
	 */
	public ActionForward create(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		DEBUG.println("*MAA CREATE*");
		ModifyAttributeForm maf = (ModifyAttributeForm) form;
		String tabname = maf.getClassName();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBclass CMDB = new CMDBclass(db);

		ErrorBean err = null;
		try {
			AttributeBean bean = toBean(maf, db, request);
			// A new attribute always gets index 0, whatever index the form holds.
			bean.setIndex(0);
			CMDB.createAttribute(tabname, bean);
		}
		catch (SQLException e) {
			err = new ErrorBean("createattribute.jsp", e);
			e.printStackTrace();
		}
		return done(mapping, request, tabname, err, "create");
	}

	/**
	 * Writes back the modified attribute: renames the column when the name changed, changes its
	 * type or length when they changed, its default and its comment.
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return the attribute list, or the error page
	 * @throws Exception
	 */
	public ActionForward modify(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		DEBUG.println("*MAA MODIFY*");
		ModifyAttributeForm maf = (ModifyAttributeForm) form;
		String tabname = maf.getClassName();
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBclass CMDB = new CMDBclass(db);

		ErrorBean err = null;
		try {
			AttributeBean bean = toBean(maf, db, request);
			// maf.getName() is the attribute's name before the change, and the bean holds the new
			// name.
			CMDB.modifyAttribute(tabname, maf.getName(), bean);
			// the page modifies the attribute under its new name from now on
			request.getSession().setAttribute("name", bean.getName());
		}
		catch (SQLException e) {
			err = new ErrorBean("createattribute.jsp", e);
			e.printStackTrace();
		}
		return done(mapping, request, tabname, err, "modify");
	}

	/** Forwards to the attribute list, or puts the error in the session and forwards to its page */
	private ActionForward done(ActionMapping mapping, HttpServletRequest request, String tabname, ErrorBean err, String forward) {
		// The class goes into the session on success and on error alike.
		request.getSession().setAttribute("class", tabname);
		if (err == null)
			return mapping.findForward(forward);
		request.getSession().setAttribute("error", err);
		return mapping.findForward("error");
	}

	/**
	 * The attribute the form describes. A lookup's default is the id of the value validate chose;
	 * a reference points to the class at the other end of its domain, the end with one card.
	 */
	private AttributeBean toBean(ModifyAttributeForm maf, DBService db, HttpServletRequest request) throws SQLException {
		AttributeBean bean = new AttributeBean();
		bean.setName(maf.getAName());
		bean.setDescription(maf.getADescription());
		bean.setType(maf.getAType());
		bean.setSQLType(maf.getSQLtype());
		bean.setExtraInput(maf.getExtraInput());
		// For type 10 the length comes from extraInput. A blank or non-numeric value throws
		// NumberFormatException, which is not caught as an SQLException.
		if (maf.getAType() == 10)
			bean.setLength(Integer.parseInt(maf.getExtraInput().trim()));
		bean.setIndex(maf.getAIndex());
		bean.setMode(maf.getAMode());
		bean.setStatus(maf.getAStatus());
		bean.setBaseDSP(maf.getBaseDSP());
		bean.setMandatory(maf.getAMandatory());
		bean.setDateExpire(maf.isADateExpire());
		bean.setComment(maf.getAComment());
		bean.setDefaultValue(maf.getADefault());

		if (maf.getAType() == 7) {
			bean.setLookup(maf.getALookup());
			// A default lookup id of 0 or less means no default and is stored as "".
			bean.setDefaultValue(maf.getADefaultLookup() > 0 ? String.valueOf(maf.getADefaultLookup()) : "");
		}
		else if (maf.getAType() == 8) {
			CMDBmap MAP = new CMDBmap(db);
			DomainBean dm = MAP.selectDomainByName(maf.getAReferenceDomain());
			// A missing domain is raised as an SQLException, so the caller shows it on the error
			// page like a database failure.
			if (dm == null)
				throw new SQLException("Domain " + maf.getAReferenceDomain() + " not found");
			// The session must hold "family". Only a start class in the family with a cardinality
			// starting with "N" points to the end class. Every other case points to the start
			// class; "1:N", for example, always gives the start class.
			HashSet family = (HashSet) request.getSession().getAttribute("family");
			// the class stands at the N end of the domain; the reference points to the other end
			if (family.contains(dm.getStartClass()) && dm.getCardinality().startsWith("N"))
				bean.setReference(dm.getEndClass());
			else
				bean.setReference(dm.getStartClass());
			bean.setReferenceDomain(dm.getName());
			bean.setReferenceType(dm.getCardinality());
		}
		return bean;
	}
}
