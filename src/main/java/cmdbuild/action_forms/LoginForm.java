/*
 * Handles login in two passes through Struts reset and validate. reset clears the password and
 * pre-fills the username once from the session. It also loads Settings from the deployment
 * directory for the default language and the language list. validate checks the required fields
 * and fetches the user's policy records by username. The first record's encrypted password,
 * status, administrator flag and the "where" parameter decide access. On success the session is
 * replaced, marked "logged" and given the SecurityDescriptor. The selectRole and validated flags
 * carry state between submits, so a user with several policies submits a second time before
 * validated becomes true.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.SecurityBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBuser;
import cmdbuild.utils.SecurityDescriptor;
import cmdbuild.utils.SecurityEncrypter;
import cmdbuild.utils.Settings;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.util.ResponseUtils;

/**
 *
 * form for login
 *
 */
public class LoginForm extends ActionForm {

  static final long serialVersionUID = 1L;

    private String user;
    private String passwd;
    private String where;
    private String role; 
    private String language;
    /**
     * Becomes true after the first error-free validate and is cleared by any failed one.
     */
    private boolean selectRole=false;
    /**
     * True once login can proceed: on the second successful pass, or on the first one when the
     * user has exactly one policy.
     */
    private boolean validated=false;
    private String HTMLroles;
	/**
	 * Built lazily on the first reset and kept for the life of the form.
	 */
	private Settings sett;
	private boolean languagePrompt=true;
	private String cmdbRealPath;                   //real path
	private Collection languageCollection;         //lingue disponibili

    public LoginForm() {
    }

    /**
     * Inizializza dal file di properties alcuni impostari del form
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        System.out.println("**LOGINFORM RESET**");

		cmdbRealPath = request.getSession().getServletContext().getRealPath(request.getContextPath());
		// Keeps everything before the last file separator, so a real path "/srv/app/cmdbuild"
		// becomes "/srv/app".
		cmdbRealPath = cmdbRealPath.substring(0,cmdbRealPath.lastIndexOf(File.separator));

		user="";
		// The session username pre-fills the form only once, because it is removed right after
		// being read.
		if (request.getSession().getAttribute("username")!=null)
		{
			user=(String)request.getSession().getAttribute("username");
			request.getSession().setAttribute("username",null);
		}
		passwd="";
		
		if(sett==null) 
		{
			sett = new Settings(cmdbRealPath);
		}
		// A language already chosen on this form is kept; only a missing or empty one falls back
		// to the settings default.
		if (language==null || language.equals(""))
		{
			language=sett.getLanguage();
		}
   		languagePrompt = sett.isLanguagePrompt();
   		languageCollection = sett.getLanguageCollection();
    }

    /**
     * Login
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
    {
        
    	System.out.println("**LOGINFORM VALIDATE**");
        // Values come straight from the request parameters and overwrite whatever the form held.
        user = request.getParameter("user");
        passwd = request.getParameter("passwd");
        where = request.getParameter("where");
        
        SecurityBean sb = null;
        System.out.println("user="+user+" at time "+new Date() );
        ActionErrors errors = new ActionErrors();
        
        // controllo se c'è l'username e se va bene
        if(user == null || user.trim().equals("")) errors.add("user", new ActionMessage("username.required"));
        // controllo se c'è la password e se va bene
        if(passwd == null || passwd.trim().equals("")) errors.add("passwd", new ActionMessage("password.required"));
        
        DBService db = (DBService) servlet.getServletContext().getAttribute("db");
        CMDBuser USER = new CMDBuser(db);
        Vector policyVector=null;
        
        // The database is consulted only when both fields are filled; otherwise only the
        // required-field errors are returned.
        if (user!=null && !user.trim().equals("") && passwd!=null && !passwd.trim().equals("")){
            
	    	try {
	    	    policyVector = USER.selectPolicyByUsername(user);
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    		// The SQL message is HTML-filtered and used as literal text (false means it is not
	    		// a resource key); since errors is then non-empty, the branch at 573 is skipped.
	    		errors.add("login", new ActionMessage(ResponseUtils.filter(e.getMessage()), false));
	    	}
	    	
	    	if (policyVector!=null && policyVector.size()>0) {
	    	    // Only the first policy record is checked for password, status and administrator
	    	    // flag; the record count matters again at 590.
	    	    sb=(SecurityBean)policyVector.elementAt(0);
	    	    
	    	    SecurityEncrypter se = new SecurityEncrypter();
	    	    // The typed password is encrypted and compared as a string with the stored
	    	    // encrypted value.
	    	    String encpass = se.encrypt(passwd);

	    	    // Non-administrators pass only when where equals "Gestione", while administrators
	    	    // pass for any value; both need status "A".
	    	    if(sb.getPassword().equals(encpass)  && !sb.isAdministrator() && "Gestione".equals(where) && sb.getStatus().equals("A"))	    	    
	    	    {
	    	        SecurityDescriptor userSD = new SecurityDescriptor(sb.getUsername(), sb.getDescription(), sb.isAdministrator());
	    	    	// A successful login takes a new session, marks it "logged" and stores the
	    	    	// SecurityDescriptor under "user".
	    	    	HttpSession session = renewSession(request);
	    	    	session.setAttribute("logged","true");
	    	    	// request.getSession() here returns the renewed session, the same one set as
	    	    	// "logged" above.
	    	    	request.getSession().setAttribute("user",userSD);	    	    	
	    	    } 
	    	    else if(sb.getPassword().equals(encpass)  && sb.isAdministrator() && sb.getStatus().equals("A"))
	    	    {
	    	    	
	    	        SecurityDescriptor userSD = new SecurityDescriptor(sb.getUsername(), sb.getDescription(), sb.isAdministrator());
	    	    	HttpSession session = renewSession(request);
	    	    	session.setAttribute("logged","true");
	    	    	request.getSession().setAttribute("user",userSD);
	    	    	
	    	    }	    	    
	    	    else
	    	    {
		    	    // Covers a wrong password, a non-active status, and a non-administrator whose
		    	    // where is not "Gestione".
		    	    errors.add("login", new ActionMessage("login.notallowed")); 
		    	    System.out.println("lOGIN FALLITO");
	    	    }
	    	} else if (errors.isEmpty()) {
	    	    // An unknown username gets the same message as a wrong password.
	    	    errors.add("login", new ActionMessage("login.notallowed")); 
	    	    System.out.println("lOGIN FALLITO");
	    	} 
        }
    	
        // With two policies, the first clean submit sets selectRole but not validated, and the
        // second sets validated; with one policy, the first submit sets both.
        if (errors.isEmpty()){
        	if (selectRole)
        	{
        		validated=true;
        		System.out.println("validated");
        	}
        	else
        	{
        		selectRole=true;
        		System.out.println("selected role");
        	
        		if (policyVector!=null && policyVector.size()==1)
        		{
        			validated=true;
        			System.out.println("fast login");
        		}
        	}
        } else {
        	// Any error resets both flags, so the next attempt starts again from the first pass.
        	validated=false;
        	selectRole=false;
        }
        
        return errors;
    }

    /**
     * Invalidates the session that came before the login and returns a new one, with a new id,
     * holding the same attributes (this form among them, for the choice of the group)
     */
    private HttpSession renewSession(HttpServletRequest request)
    {
        HttpSession session = request.getSession(true);
        // Attributes are copied out first because invalidate discards them; getSession(true)
        // afterwards returns a session with a new id.
        Hashtable attributes = new Hashtable();
        for (Enumeration en = session.getAttributeNames(); en.hasMoreElements();) {
            String name = (String) en.nextElement();
            attributes.put(name, session.getAttribute(name));
        }
        session.invalidate();
        session = request.getSession(true);
        for (Enumeration en = attributes.keys(); en.hasMoreElements();) {
            String name = (String) en.nextElement();
            session.setAttribute(name, attributes.get(name));
        }
        return session;
    }

    public String getPasswd()
    {
        return passwd;
    }

    public void setPasswd(String s)
    {
        passwd = s;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String s)
    {
        user = s;
    }

    public String getWhere()
    {
        return where;
    }
    public void setWhere(String s)
    {
        where = s;
    }
	public boolean isSelectRole() {
		return selectRole;
	}
	public void setSelectRole(boolean selectRole) {
		this.selectRole = selectRole;
	}
	public boolean isValidated() {
		return validated;
	}
	public void setValidated(boolean validated) {
		this.validated = validated;
	}
	public String getHTMLroles() {
		return HTMLroles;
	}
	public void setHTMLroles(String htmlRoles) {
		this.HTMLroles = htmlRoles;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public boolean isLanguagePrompt() {
		return languagePrompt;
	}
	public void setLanguagePrompt(boolean languagePrompt) {
		this.languagePrompt = languagePrompt;
	}
	public Settings getSett() {
		return sett;
	}
	public void setSett(Settings sett) {
		this.sett = sett;
	}
	public String getCmdbRealPath() {
		return cmdbRealPath;
	}
	public void setCmdbRealPath(String cmdbRealPath) {
		this.cmdbRealPath = cmdbRealPath;
	}
	public Collection getLanguageCollection() {
		return languageCollection;
	}
	public void setLanguageCollection(Collection languageCollection) {
		this.languageCollection = languageCollection;
	}
}
