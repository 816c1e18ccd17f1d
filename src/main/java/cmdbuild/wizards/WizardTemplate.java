package cmdbuild.wizards;

import cmdbuild.db.DBService;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Base class of the wizards (report, import).
 * A wizard is a sequence of pages: for each page it gives the HTML of the form (toForm),
 * loads what the page shows (getDataForPage) and acts on what the user chose (actionForPage).
 * The answers of the pages are kept in choice.
 */
public abstract class WizardTemplate {

	/** Database service */
	protected DBService db;
	
	/** Messages in the user's language */
	protected MultiLanguage multilanguage;
	
	/** The logged user */
	protected SecurityDescriptor user;
	
	/** The answers of the pages, e.g. "page1" */
	protected Hashtable choice = new Hashtable();
	
	public WizardTemplate() {
		super();
	}
	
	/**
	 * return a string with the HTML of the form for a specific page
	 * @param page
	 * @return HTMLtext
	 */
	public abstract String toForm(int page);
	
	/**
	 * get the data the page shows
	 * @param request
	 * @param page
	 */
	public abstract void getDataForPage(HttpServletRequest request, int page);
	
	/**
	 * act on the choices of the page
	 * @param request
	 * @param page
	 */
	public abstract void actionForPage(HttpServletRequest request, int page);
	
	public void setUser(SecurityDescriptor user) {
		this.user = user;
	}
	
	public Hashtable getChoice() {
		return choice;
	}
	
	public MultiLanguage getMultilanguage() {
		return multilanguage;
	}
}
