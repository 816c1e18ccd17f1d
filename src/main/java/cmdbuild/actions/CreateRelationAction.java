package cmdbuild.actions;

import cmdbuild.action_forms.CreateRelationForm;
import cmdbuild.collection.DomainBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBmap;
import cmdbuild.utils.SecurityDescriptor;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Creates a relation between the card class1id/obj1id and the chosen card class2id/obj2id in the
 * domain of the chosen label ("domainName-label"). With the direct label the card is end 1 of
 * the relation, with the inverse label it is end 2.
 */
public class CreateRelationAction extends DispatchActionTemplate {

	public ActionForward create(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
	    throws Exception {

		DEBUG.println("CRA**CREATE**");
		CreateRelationForm myform = (CreateRelationForm) form;
		int class1id = myform.getClass1id();
		int obj1id = myform.getObj1id();
		int class2id = myform.getClass2id();
		int obj2id = myform.getObj2id();
		String domainANDdesc = myform.getDomain();
		// The value must contain "-". The split is at the first one, so "Dom-Uses-It" gives domain
		// "Dom" and label "Uses-It".
		String domN = domainANDdesc.substring(0, domainANDdesc.indexOf("-"));
		String domD = domainANDdesc.substring(domainANDdesc.indexOf("-") + 1);

		String us = null;
		if (request.getSession().getAttribute("user") != null)
			us = ((SecurityDescriptor) request.getSession().getAttribute("user")).getUserName();

		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBmap MAP = new CMDBmap(db);
		boolean ok = false;
		try {
			DomainBean domain = MAP.selectDomainByName(domN);
			if (domain == null)
				ok = false;
			else if (domain.getDirectDescription().equals(domD))
				ok = MAP.insertRelation(domN, class1id, obj1id, class2id, obj2id, us);
			else
				ok = MAP.insertRelation(domN, class2id, obj2id, class1id, obj1id, us);
		} catch (SQLException e) {
			// The error page gets the card's ids so it can lead back to the same card.
			request.getSession().setAttribute("error", new ErrorBean("createrelation.jsp?class1id=" + class1id + "&obj1id=" + obj1id, e));
			e.printStackTrace();
		}
		DEBUG.println("ok=" + ok + " domain=" + domainANDdesc);

		if (ok) {
			// createrelation.jsp closes the popup and reloads the relation list
			request.getSession().setAttribute("close", "ok");
			return mapping.findForward("create");
		}
		// An unknown domain or a false insert also lands here, without an ErrorBean.
		return mapping.findForward("error");
	}
}
