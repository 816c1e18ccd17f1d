/*
 * Struts form backing the add-policy page. On each reset it takes the group from the request or
 * the session, picks up the session's user, and reloads the full class list from the database for
 * the page to show. The remaining fields are plain properties that Struts fills from the submitted
 * request.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.utils.SecurityDescriptor;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * ActionForm holding the data for adding a policy.
 */
public class AddPolicyForm extends ActionForm {

	static final long serialVersionUID = 1L;
	private String method;
	private String group;
	private Collection classCollection;
	private String policyDomain;
	private int classId;
	private String policyType;
	private CMDBclass CMDB;
	private SecurityDescriptor user;
	

	/**
	 * Struts calls reset before it populates the form from a request, so the values set here are
	 * defaults that submitted parameters can still overwrite.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		System.out.println("**ADDPOLICY RESET**");
		method = "";
		// A group parameter takes priority and is saved to the session, so later requests without
		// it keep the same group. If neither the parameter nor the session attribute is present,
		// group keeps whatever value this instance already held.
		if (request.getParameter("group") != null) {
			this.group = request.getParameter("group");
			request.getSession().setAttribute("group",this.group);
		} else if(request.getSession().getAttribute("group")!=null){
			this.group = (String)request.getSession().getAttribute("group");
		}
		// The user is cleared first so that it is null whenever the session holds no user.
		user = null;
		if (request.getSession().getAttribute("user") != null) {
			this.user = (SecurityDescriptor)request.getSession().getAttribute("user");
		}
		// The servlet context must hold a DBService under "db". The class list is reloaded on
		// every reset; on SQLException it is left empty and the error goes to the session.
		DBService db = (DBService)servlet.getServletContext().getAttribute("db");
		CMDB = new CMDBclass(db);
		try {
			classCollection = CMDB.selectAllClass();
		} catch (SQLException e) {
			e.printStackTrace();
			classCollection = new Vector();
			request.getSession().setAttribute("error", new ErrorBean("addpolicy.jsp", e));
		}
	}


	public Collection getClassCollection() {
		return classCollection;
	}

	public void setClassCollection(Collection classCollection) {
		this.classCollection = classCollection;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getPolicyDomain() {
		return policyDomain;
	}

	public void setPolicyDomain(String policyDomain) {
		this.policyDomain = policyDomain;
	}

	public String getPolicyType() {
		return policyType;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}


	public int getClassId() {
		return classId;
	}


	public void setClassId(int classId) {
		this.classId = classId;
	}


	public String getGroup() {
		return group;
	}


	public void setGroup(String group) {
		this.group = group;
	}


	public CMDBclass getCMDB() {
		return CMDB;
	}


	public void setCMDB(CMDBclass cmdb) {
		CMDB = cmdb;
	}


	public SecurityDescriptor getUser() {
		return user;
	}


	public void setUser(SecurityDescriptor user) {
		this.user = user;
	}
	

	
	
}
