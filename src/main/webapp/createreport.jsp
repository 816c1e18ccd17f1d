<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<% if (session.getAttribute("logged") == null) { response.sendRedirect("login.jsp"); return; } %>
<html>
<head><title>New report</title>
<%@ include file="reportwizard.jspf" %>
</head>
<body>
<h2>New report</h2>
<html:errors/>
<html:form action="/createReport">
<input type="hidden" name="method" value="">
<input type="hidden" name="mpath" value="">
<bean:define id="wizard" name="createReportForm" type="cmdbuild.action_forms.ModifyReportForm"/>
<%= wizard.getRep().toForm(wizard.getReportPage()) %>
</html:form>
</body>
</html>
