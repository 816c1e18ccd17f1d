package cmdbuild.actions;

import cmdbuild.db.DBService;
import cmdbuild.utils.Settings;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * Start of the application: builds the DBService from the settings of the web application's
 * folder and stores it as servlet-context attribute "db".
 */
public class StartPlugIn implements PlugIn {

	public void init(ActionServlet servlet, ModuleConfig config) throws ServletException {
		ServletContext context = servlet.getServletContext();
		// The settings are read relative to the real path of the web application's root.
		Settings sett = new Settings(context.getRealPath("/"));
		// All actions share this single DBService through the context attribute "db".
		context.setAttribute("db", new DBService(sett.getDbUrl(), sett.getDbUser(), sett.getDbPassword()));
		System.out.println("**START** database " + sett.getDbUrl());
	}

	public void destroy() {
	}
}
