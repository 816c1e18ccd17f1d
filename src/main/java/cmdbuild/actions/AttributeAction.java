package cmdbuild.actions;

import cmdbuild.action_forms.AttributeForm;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;

import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Classe Action per la gestione degli attributi.
 */

public class AttributeAction extends DispatchActionTemplate {
	
	/**
	 * Richiesta di spostamento <i>su</i> di un attributo selezionato
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return una istanza di ActionForward
	 * @throws Exception errore generico
	 */
	public ActionForward up (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Every step below relies on the form's attribute list being in display order. Moving an
		// attribute up swaps its stored index with the one shown just above it.
		String tabname = ((AttributeForm)form).getClassName();
		String target = ((AttributeForm)form).getTarget();
		Vector attributeBeanVector = ((AttributeForm)form).getAttributeBeanVector();
		boolean first = false;
		
		AttributeBean el = null;
		// Assumes the list holds at least one attribute. The top attribute cannot move up, so the
		// page comes back unchanged.
		el = (AttributeBean) attributeBeanVector.firstElement();
		if(el.getName().equals(target))
			first = true;
		if(first)
			return mapping.findForward("up");
		else {
			int vpos = -1;
			AttributeBean cb = null;
			for(int i = 0; i < attributeBeanVector.size(); i++ ) {
				cb = (AttributeBean) attributeBeanVector.elementAt(i);
				if(cb.getName().equals(target)) {
					vpos=i;
					break;
				}
			}
			// A target that is not in the list changes nothing.
			if(vpos < 0)
				return mapping.findForward("up");
			AttributeBean t1 = (AttributeBean) attributeBeanVector.elementAt(vpos);
			// vpos is at least 1 here, because the target at position 0 was already sent back as
			// the first element.
			AttributeBean t2 = (AttributeBean) attributeBeanVector.elementAt(vpos-1);
			DBService db = (DBService) servlet.getServletContext().getAttribute("db");
			CMDBclass CMDB = new CMDBclass(db);
			// Both indexes are read before either is overwritten, so each attribute gets the
			// other's old value. For example, indexes 5 and 4 become 4 and 5.
			int t1i = t1.getIndex();
			int t2i = t2.getIndex();
			// These are two separate writes. If the second one fails, the first is already stored,
			// which is why undoSwap runs in the catch.
			try {
				t1.setIndex(t2i);
				CMDB.modifyAttributeComment(tabname,t1.getName(),t1);
				t2.setIndex(t1i);
				CMDB.modifyAttributeComment(tabname,t2.getName(),t2);
			}
			catch (SQLException e) {
				e.printStackTrace();
				undoSwap(CMDB, tabname, t1, t2, t1i);
				request.getSession().setAttribute("error", new ErrorBean("attribute.jsp", e));
				return mapping.findForward("error");
			}
			// The page reopens on this class.
			request.getSession().setAttribute("class", tabname);
			((AttributeForm)form).reset(mapping, request);
			return mapping.findForward("up");
		}
	}
	
	/**
	 * Richiesta di spostamento <i>giù</i> di un attributo selezionato
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return una istanza di ActionForward
	 * @throws Exception errore generico
	 */
	public ActionForward down (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tabname = ((AttributeForm)form).getClassName();
		String target = ((AttributeForm)form).getTarget();
		Vector attributeBeanVector = ((AttributeForm)form).getAttributeBeanVector();
		boolean last = false;
		
		AttributeBean el = null;
		// Assumes the list holds at least one attribute. The bottom attribute cannot move down, so
		// the page comes back unchanged.
		el = (AttributeBean) attributeBeanVector.lastElement();
		if(el.getName().equals(target))
			last = true;
		if(last)
			return mapping.findForward("down");
		else {
			int vpos = -1;
			AttributeBean cb = null;
			for(int i = 0; i < attributeBeanVector.size(); i++ ) {
				cb = (AttributeBean) attributeBeanVector.elementAt(i);
				if(cb.getName().equals(target)) {
					vpos=i;
					break;
				}
			}
			if(vpos < 0)
				return mapping.findForward("down");
			AttributeBean t1 = (AttributeBean) attributeBeanVector.elementAt(vpos);
			// vpos is at most size-2 here, because the last element was already sent back, so
			// vpos+1 is in range.
			AttributeBean t2 = (AttributeBean) attributeBeanVector.elementAt(vpos+1);
			DBService db = (DBService) servlet.getServletContext().getAttribute("db");
			CMDBclass CMDB = new CMDBclass(db);
			// Both indexes are read before either is overwritten, so the two attributes trade
			// places.
			int t1i = t1.getIndex();
			int t2i = t2.getIndex();
			try {
				t1.setIndex(t2i);
				CMDB.modifyAttributeComment(tabname,t1.getName(),t1);
				t2.setIndex(t1i);
				CMDB.modifyAttributeComment(tabname,t2.getName(),t2);
			}
			catch (SQLException e) {
				e.printStackTrace();
				undoSwap(CMDB, tabname, t1, t2, t1i);
				request.getSession().setAttribute("error", new ErrorBean("attribute.jsp", e));
				return mapping.findForward("error");
			}
			request.getSession().setAttribute("class", tabname);
			((AttributeForm)form).reset(mapping, request);
			return mapping.findForward("down");
		}
	}
	
	/**
	 * After a failed swap of two indexes: when only the first attribute was moved, it gets its own index back
	 */
	private void undoSwap(CMDBclass CMDB, String tabname, AttributeBean t1, AttributeBean t2, int t1i) {
		// t2 holds t1i only after its setIndex ran, that is, when the first write went through and
		// the second failed. Otherwise t1 is not rewritten.
		if (t2.getIndex() != t1i)
			return;
		t1.setIndex(t1i);
		// A failure here is only printed. The caller still reports the error of the swap.
		try { CMDB.modifyAttributeComment(tabname,t1.getName(),t1); }
		catch (SQLException e) { e.printStackTrace(); }
	}
	
	/**
	 * Richiesta di eliminazione di un attributo selezionato
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return una istanza di ActionForward
	 * @throws Exception errore generico
	 */
	public ActionForward del (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tabname = ((AttributeForm)form).getClassName();
		String target = ((AttributeForm)form).getTarget();		
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDBclass CMDB = new CMDBclass(db);
		
		AttributeBean bean = null;
		ErrorBean err = null;
		try {
			// Errors do not stop the method. err keeps the last one and the page is chosen at the
			// end.
			bean = CMDB.selectAttributeByName(tabname,target);
		}
		catch (SQLException e) {
			err = new ErrorBean("attribute.jsp", e);
			e.printStackTrace();
		}
		
		boolean empty = false;
		try {
			// If this check fails, empty stays false, so the column is never deleted on an error.
			empty = CMDB.isEmpty(tabname);
		}
		catch (SQLException e) {
			err = new ErrorBean("attribute.jsp", e);
			e.printStackTrace();
		}
		
		// Only a table with no rows loses the attribute itself.
		if (empty) {
			try {
				CMDB.deleteAttribute(tabname, target);
			}
			catch (SQLException e) {
				err = new ErrorBean("attribute.jsp", e);
				e.printStackTrace();
			}
		}
		else if (err == null && bean != null) {
			// la tabella contiene dati: l'attributo viene solo attivato/disattivato
			try {
				// For type 10 the length is put back into the SQL type before writing. A length of
				// 50 appends "(50)".
				if (bean.getType() == 10) {
					bean.setSQLType(bean.getSQLType()+"("+bean.getLength()+")");
				}
				
				// Any status other than "active" becomes "active".
				if(bean.getStatus().equals("active"))
					bean.setStatus("noactive");
				else
					bean.setStatus("active");
				CMDB.modifyAttributeComment(tabname,target,bean);
			}
			catch (SQLException e) {
				err = new ErrorBean("attribute.jsp", e);
				e.printStackTrace();
			}
		}
		
		request.getSession().setAttribute("class", tabname);
		// The class is set in both session and request, so the next page finds it either way.
		request.setAttribute("class", tabname);
		if (err == null) {
			((AttributeForm)form).reset(mapping, request);
			return mapping.findForward("del");
		}
		else {
			request.getSession().setAttribute("error", err);
			return mapping.findForward("error");
		}
	}
	
	/**
	 * Metodo filter di AttributeAction.
	 * Utilizzato per visualizzare gli attributi che
	 * derivano da una superclasse
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return una istanza di ActionForward
	 * @throws Exception errore generico
	 */
	public ActionForward filter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String superClassFilter = ((AttributeForm)form).getSuperClassFilter();
		if(superClassFilter != null && superClassFilter.equals("on") ){//checkbox was checked!!
			request.getSession().setAttribute("superClassAttribute", "on");
		}
		else{//checkbox was unchecked!!
			// An empty string, not removal, so later reads of the attribute never see null.
			request.getSession().setAttribute("superClassAttribute", "");
		}
		((AttributeForm)form).reset(mapping, request);
		return mapping.findForward("filter");
		
	}
}
