/*
 * Grants a group a permission mode on one class, or on every class when the domain is "all" (class
 * id 0). It reads the group name, domain, class id, mode and user name from the form. It then
 * loads all groups to find the id of the group with that name, and calls addPolicy on the database
 * service stored under "db" in the servlet context. A missing group or a false result forwards to
 * "error".
 */
package cmdbuild.actions;

import cmdbuild.action_forms.AddPolicyForm;
import cmdbuild.collection.SecurityBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBgroup;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Action per l'aggiunta dei privilegi di un gruppo
 * ad una tabella
 */

public class AddPolicyAction extends DispatchAction {
    /**
     * Metodo add di AddPolicyAction
     * Permette di aggiungere o modificare una riga nella tabella dei permessi
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return una istanza di ActionForward
     * @throws Exception errore generico
     */
    public ActionForward add (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        SecurityBean sb = new SecurityBean();
        String group = ((AddPolicyForm)form).getGroup();
        String policyDomain = ((AddPolicyForm)form).getPolicyDomain();
        int classId = ((AddPolicyForm)form).getClassId();
        String policyType = ((AddPolicyForm)form).getPolicyType();
        // Any domain other than "all" uses the class id chosen in the form.
        if(policyDomain.equals("all"))
            sb.setClassId(0);
        else
            sb.setClassId(classId);
		String us = ((AddPolicyForm)form).getUser().getUserName();
        DBService db = (DBService) servlet.getServletContext().getAttribute("db");
        CMDBgroup GROUP = new CMDBgroup(db);
        Vector groupVector = new Vector();
        SecurityBean oldsb = null;
        boolean ok=false;
        
        try{
            // If this query fails, groupVector stays empty, so no group matches and the request
            // forwards to "error".
            groupVector = GROUP.selectAllGroup();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        Enumeration en = groupVector.elements();
        while(en.hasMoreElements()){
            oldsb=(SecurityBean)en.nextElement();
            if(oldsb.getGroup().equals(group))
                break;
            // Resetting after each mismatch makes null mean "not found" when the loop ends: with
            // groups "a" and "b" and target "c", oldsb ends as null.
            oldsb = null;
        }
        if(oldsb == null)
            return mapping.findForward("error");
        sb.setGroupId(oldsb.getGroupId());
        sb.setMode(policyType);
        try {
            // An SQLException leaves ok false, so it is handled like a refused grant.
            ok=GROUP.addPolicy(sb, us);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        System.out.println("ok="+ok);
        if(ok){
            // The session flag "close" is set only when the grant succeeded.
            request.getSession().setAttribute("close", "ok");
            return mapping.findForward("add");
        }
        else {
            System.out.println("Privilegio non assegnato");
            return mapping.findForward("error");
        }
        
    }
    
}
