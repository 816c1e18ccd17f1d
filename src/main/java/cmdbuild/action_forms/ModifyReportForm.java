package cmdbuild.action_forms;

import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBreport;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;
import cmdbuild.wizards.WizardReport;
import cmdbuild.wizards.reportutils.WizardReportSerializable;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * 
 * The form bean of the wizard that modifies a stored report.
 * A request with the parameter "id" (the report chosen on report.jsp) starts the wizard: a
 * WizardReport for "modifyReport" is made for that report, restored from the wizard state
 * stored with it, kept in the session under "modifyreport" and shown from page 1. The other
 * requests go on with the wizard of the session, like CreateReportForm.
 * 
 */
public class ModifyReportForm extends ActionForm {
  static final long serialVersionUID = 1L;
  private String method;
  private WizardReport rep;
  private int reportPage;
  private int reportSubPage;
  private String mpath;

  /**
   * Page and sub-page come from the request when present and are stored in the session as strings.
   * Otherwise the session value is used, and failing that the defaults 1 and 0. Starting the wizard
   * (parameter "id") goes to page 1.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    System.out.println("**MODIFYREPORT RESET**");
    HttpSession session = request.getSession();

    DBService db = (DBService)servlet.getServletContext().getAttribute("db");
    MultiLanguage multilanguage = (MultiLanguage)session.getAttribute("multilanguage");

    String id = request.getParameter("id");
    if(id != null && id.length() > 0) {
      // A non-numeric id is only printed. The wizard is still built for report 0, and restore is
      // tried for 0.
      int targetId = 0;
      try {
        targetId = Integer.parseInt(id);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      // The wizard already in the session is replaced, so a modification in progress is dropped.
      rep = newWizard(db, multilanguage, session);
      rep.setTargetId(targetId);
      restore(db, targetId, session);
      session.setAttribute("modifyreport", rep);
      // The session page is reset here so that the lookups below give 1 and 0 unless the request
      // sets them.
      session.setAttribute("reportpage", "1");
      session.setAttribute("reportsubpage", "0");
    }

    reportPage = 1;
    if(request.getParameter("reportpage") != null) {
      // A non-numeric reportpage throws NumberFormatException out of reset(). The same holds for
      // reportsubpage.
      reportPage = Integer.parseInt(request.getParameter("reportpage"));
      // Stored as a string because the session branch casts it to String before parsing.
      session.setAttribute("reportpage",""+reportPage);
    } else if(session.getAttribute("reportpage") != null) 
      reportPage = Integer.parseInt((String)session.getAttribute("reportpage"));

    reportSubPage = 0;
    if(request.getParameter("reportsubpage") != null) {
      reportSubPage = Integer.parseInt(request.getParameter("reportsubpage"));
      session.setAttribute("reportsubpage",""+reportSubPage);
    } else if(session.getAttribute("reportsubpage") != null) 
      reportSubPage = Integer.parseInt((String)session.getAttribute("reportsubpage"));

    // When "id" was given, this is the wizard just stored above.
    if(session.getAttribute("modifyreport") != null) rep = (WizardReport)session.getAttribute("modifyreport");
    else {
      // no report chosen: an empty wizard, that would save nothing
      System.out.println("ModifyReportForm: no report to modify (parameter id)");
      rep = newWizard(db, multilanguage, session);
      session.setAttribute("modifyreport",rep);
    }

    // The sub-page is set before getDataForPage, so the page data is read for it.
    rep.setSubPage(reportSubPage);
    rep.getDataForPage(request,reportPage);
  }

  /** A wizard for "modifyReport", for the session's user */
  private WizardReport newWizard(DBService db, MultiLanguage multilanguage, HttpSession session) {
    WizardReport wizard = new WizardReport(db, multilanguage, "modifyReport");
    wizard.setUser((SecurityDescriptor)session.getAttribute("user"));
    return wizard;
  }

  /**
   * Puts the wizard state stored with the report into the new wizard, and the menu key into the
   * session ("rm"). When the report has no stored state the wizard starts empty.
   */
  private void restore(DBService db, int targetId, HttpSession session) {
    Object obj = null;
    try {
      obj = new CMDBreport(db).getWizard(targetId);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // Cleared first, so a menu key from an earlier report does not remain when this report has
    // none.
    session.setAttribute("rm", null);
    if(obj instanceof WizardReportSerializable) {
      WizardReportSerializable wrs = (WizardReportSerializable)obj;
      // putAll merges into the wizard's own choice map rather than replacing it.
      if(wrs.getChoice() != null)
        rep.getChoice().putAll(wrs.getChoice());
      rep.setClassCollection(wrs.getClassCollection());
      rep.setTreeVector(wrs.getTreeVector());
      rep.setDomainVector(wrs.getDomainVector());
      rep.setLookupVector(wrs.getLookupVector());
      // A stored null keeps the query factory the new wizard already has.
      if(wrs.getQueryFactory() != null)
        rep.setQueryFactory(wrs.getQueryFactory());
      rep.setParentHash(wrs.getParentHash());
      rep.setClassHash(wrs.getClassHash());
      rep.setAttributesHash(wrs.getAttributesHash());
      rep.setNSubPages(wrs.getNSubPages());
      rep.setSubPage(0);
      if(wrs.getRm() != null)
        session.setAttribute("rm", wrs.getRm());
      System.out.println("ModifyReportForm: wizard of report " + targetId + " restored");
    } else
      System.out.println("ModifyReportForm: report " + targetId + " has no stored wizard");
  }

  /**
   * Checked only when going on (method "next"): page 1 needs a non-empty "title" parameter, page 4
   * at least one column to print.
   */
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    ActionErrors errors = new ActionErrors();
    System.out.println("**VALIDATE**");
    if("next".equals(method) == false)
      return errors;
    if(reportPage == 1 && (request.getParameter("title") == null || request.getParameter("title").length() == 0))
      errors.add("modifyreport", new ActionMessage("name.required"));
    // With no query factory, page 4 passes without a check.
    if(reportPage == 4 && rep.getQueryFactory() != null && rep.getQueryFactory().getOrders().size() == 0) 
      errors.add("modifyreport", new ActionMessage("report.useless"));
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
