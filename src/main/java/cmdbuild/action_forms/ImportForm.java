package cmdbuild.action_forms;

import cmdbuild.db.DBService;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;
import cmdbuild.wizards.WizardImport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * The form bean of the import wizard (request scope, name "importForm": WizardImport reads the
 * uploaded file from the request attribute "importForm").
 * The wizard lives in the session under "importWizard", the current page under "importpage".
 * A request with the parameter "importpage" sets the page; "importpage=1" starts a new import.
 */
public class ImportForm extends ActionFormTemplate {

	static final long serialVersionUID = 1L;
	
	private FormFile theFile;
	private String method;
	private int importPage;
	private WizardImport wizard;
	
	/**
	 * Struts instantiates form beans through a public no-argument constructor.
	 */
	public ImportForm() {
		
	}
	
	/**
	 * Reads the page (request, then session, then 1), takes the wizard of the session (or makes
	 * one with the session's user) and loads the data of the page.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		System.out.println("**IMPORT RESET**");
		HttpSession session = request.getSession();
		
		importPage = 1;
		if (request.getParameter("importpage") != null) {
			// A non-numeric value counts as page 1. For example, "importpage=abc" starts a new
			// import and discards the wizard.
			try {
				importPage = Integer.parseInt(request.getParameter("importpage"));
			} catch (NumberFormatException e) {
				importPage = 1;
			}
			// The page is kept in the session as a String and is parsed back when a later request
			// omits it.
			session.setAttribute("importpage", "" + importPage);
			if (importPage == 1) {
				// a new import
				session.setAttribute("importWizard", null);
				session.setAttribute("importTable", null);
			}
		} else if (session.getAttribute("importpage") != null) {
			importPage = Integer.parseInt((String)session.getAttribute("importpage"));
		}
		
		if (session.getAttribute("importWizard") != null) {
			wizard = (WizardImport)session.getAttribute("importWizard");
		} else {
			DBService db = (DBService)servlet.getServletContext().getAttribute("db");
			MultiLanguage multilanguage = (MultiLanguage)session.getAttribute("multilanguage");
			wizard = new WizardImport(db, multilanguage);
			SecurityDescriptor user = null;
			if (session.getAttribute("user") != null) {
				user = (SecurityDescriptor)session.getAttribute("user");
			}
			wizard.setUser(user);
			session.setAttribute("importWizard", wizard);
		}
		
		// The page data is loaded on every reset, including repeated requests for the same page.
		wizard.getDataForPage(request, importPage);
	}

	/**
	 * @return the HTML of the current page of the wizard
	 */
	public String getHTMLtext() {
		// Uses importPage as set by the last reset.
		return wizard.toForm(importPage);
	}

	public FormFile getTheFile() {
		return theFile;
	}

	public void setTheFile(FormFile theFile) {
		this.theFile = theFile;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public int getImportPage() {
		return importPage;
	}

	public void setImportPage(int importPage) {
		this.importPage = importPage;
	}

	public WizardImport getWizard() {
		return wizard;
	}

	public void setWizard(WizardImport wizard) {
		this.wizard = wizard;
	}
}
