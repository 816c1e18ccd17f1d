package cmdbuild.action_forms;

import cmdbuild.db.DBService;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;
import cmdbuild.wizards.WizardReport;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * 
 * The form bean associated with the Report
 * wizard. The rep variable is a WizardReport
 * object; this class contains logic for the
 * entire wizard process, so most of the logic
 * of the wizard is contained here.
 * It extends ModifyReportForm only so that ModifyReportAction,
 * which casts to that type, serves the create wizard too: every
 * member that action calls is overridden here.
 * 
 */
public class CreateReportForm extends ModifyReportForm {
  static final long serialVersionUID = 1L;
  private String method;
  private WizardReport rep;
  private int reportPage;
  private int reportSubPage;
  private String mpath;

  /**
   * Page and sub-page come from the request when present and are stored in the session as strings.
   * Otherwise the session value is used, and failing that the defaults 1 and 0. For example,
   * reportpage=3 is remembered, so a later request without it stays on page 3.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    System.out.println("**CREATEREPORT RESET**");

    reportPage = 1;
    if(request.getParameter("reportpage") != null) {
      reportPage = Integer.parseInt(request.getParameter("reportpage"));
      request.getSession().setAttribute("reportpage",""+reportPage);
    } else if(request.getSession().getAttribute("reportpage") != null) 
      reportPage = Integer.parseInt((String)request.getSession().getAttribute("reportpage"));

    reportSubPage = 0;
    if(request.getParameter("reportsubpage") != null) {
      reportSubPage = Integer.parseInt(request.getParameter("reportsubpage"));
      request.getSession().setAttribute("reportsubpage",""+reportSubPage);
    } else if(request.getSession().getAttribute("reportsubpage") != null) 
      reportSubPage = Integer.parseInt((String)request.getSession().getAttribute("reportsubpage"));

    DBService db = (DBService)servlet.getServletContext().getAttribute("db");
    MultiLanguage multilanguage = (MultiLanguage)request.getSession().getAttribute("multilanguage");
    // One WizardReport per session, under "report", carries the wizard state across pages. It is
    // created on first use with the current user, which may be null.
    if(request.getSession().getAttribute("report") != null) rep = (WizardReport)request.getSession().getAttribute("report");
    else {
      rep = new WizardReport(db, multilanguage, "createReport");
      SecurityDescriptor user = null;
      if(request.getSession().getAttribute("user") != null) 
        user = (SecurityDescriptor)request.getSession().getAttribute("user");
      rep.setUser(user);
      request.getSession().setAttribute("report",rep);
    }
        
    rep.setSubPage(reportSubPage);
    rep.getDataForPage(request,reportPage);
  }

  /**
   * The checks depend on the page. Page 1 needs a non-empty "title" parameter; a whitespace-only
   * title passes. Page 4 reports "report.useless" on Save (method "next") when the query factory
   * has no orders, so that Back still works there. Other
   * pages are not checked.
   */
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    ActionErrors errors = new ActionErrors();
    System.out.println("**VALIDATE**");
    if(reportPage == 1 && (request.getParameter("title") == null || request.getParameter("title").length() == 0))
      errors.add("createreport", new ActionMessage("name.required"));
    if(reportPage == 4 && "next".equals(method) && rep.getQueryFactory().getOrders().size() == 0) 
      errors.add("createreport", new ActionMessage("report.useless"));
    return errors;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public WizardReport getRep() {
    return rep;
  }

  public void setRep(WizardReport rep) {
    this.rep = rep;
  }

  public int getReportPage() {
    return reportPage;
  }

  public void setReportPage(int reportPage) {
    this.reportPage = reportPage;
  }

  /**
   * getSubPage/setSubPage and getReportSubPage/setReportSubPage read and write the same field.
   */
  public int getSubPage() {
    return reportSubPage;
  }

  public void setSubPage(int subPage) {
    reportSubPage = subPage;
  }

  public String getMpath() {
    return mpath;
  }

  public void setMpath(String mpath) {
    this.mpath = mpath;
  }

  public int getReportSubPage() {
    return reportSubPage;
  }

  public void setReportSubPage(int reportSubPage) {
    this.reportSubPage = reportSubPage;
  }

}
