/*
 * Handles the report list: delete removes a report by its "id" parameter and returns to "list",
 * while print fills a compiled JasperReports report and streams it as PDF. On any exception, both
 * store an ErrorBean leading back to report.jsp and forward to "error".
 */
package cmdbuild.actions;

import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBreport;

import java.sql.Connection;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action of the reports' page (report.jsp): deletes a stored report, or prints it as PDF.
 */

public class ReportAction extends DispatchActionTemplate {

	/**
	 * Deletes the report "id" and goes back to the list.
	 */
	public ActionForward delete (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		try {
			new CMDBreport(db).deleteReportById(Integer.parseInt(request.getParameter("id")));
		}
		catch (Exception e) {
			request.getSession().setAttribute("error", new ErrorBean("report.jsp", e));
			e.printStackTrace();
			return mapping.findForward("error");
		}
		return mapping.findForward("list");
	}

	/**
	 * Fills the compiled report "id" (the rich one when "type" is "rich", otherwise the simple one)
	 * on a database connection and sends it as PDF.
	 */
	public ActionForward print (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		// Parsed outside the try, so a missing or non-numeric "id" throws out of print instead of
		// reaching the error page.
		int id = Integer.parseInt(request.getParameter("id"));
		CMDBreport REPORT = new CMDBreport(db);
		Connection c = null;
		byte[] pdf = null;
		try {
			// Only the exact value "rich" picks the rich report; any other or absent "type" picks
			// the simple one.
			Object report = "rich".equals(request.getParameter("type")) ? REPORT.getRichReport(id) : REPORT.getSimpleReport(id);
			if (report == null)
				throw new Exception("The report " + id + " has no compiled report to print");
			c = db.getConnection();
			// The empty map passes no report parameters, and the connection feeds the report's own
			// query.
			JasperPrint print = JasperFillManager.fillReport((JasperReport) report, new HashMap(), c);
			pdf = JasperExportManager.exportReportToPdf(print);
		}
		catch (Exception e) {
			request.getSession().setAttribute("error", new ErrorBean("report.jsp", e));
			e.printStackTrace();
			return mapping.findForward("error");
		}
		finally {
			// Runs on success and on the error return alike; c is still null when the failure came
			// before getConnection.
			DBService.close(null, null, c);
		}
		response.setContentType("application/pdf");
		// For example, id 7 is offered as "report7.pdf", shown inline.
		response.setHeader("Content-Disposition", "inline; filename=\"report" + id + ".pdf\"");
		response.setContentLength(pdf.length);
		response.getOutputStream().write(pdf);
		// Null tells Struts no forward follows, since the PDF already fills the response.
		return null;
	}
}
