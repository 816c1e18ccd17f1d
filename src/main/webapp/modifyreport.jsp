<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<% if (session.getAttribute("logged") == null) { response.sendRedirect("login.jsp"); return; } %>
<html>
<head><title>Modify report</title>
<%@ include file="reportwizard.jspf" %>
</head>
<body>
<h2>Modify report</h2>
<html:errors/>
<html:form action="/modifyReport">
<input type="hidden" name="method" value="">
<input type="hidden" name="mpath" value="">
<bean:define id="wizard" name="modifyReportForm" type="cmdbuild.action_forms.ModifyReportForm"/>
<%= wizard.getRep().toForm(wizard.getReportPage()) %>
</html:form>
</body>
</html>
