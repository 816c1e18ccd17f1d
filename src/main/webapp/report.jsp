<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,cmdbuild.collection.ReportBean,cmdbuild.db.DBService,cmdbuild.elements.CMDBreport" %>
<%
	if (session.getAttribute("logged") == null) { response.sendRedirect("login.jsp"); return; }
	Vector reports = new CMDBreport((DBService) application.getAttribute("db")).selectAllReport();
%>
<html>
<head><title>Reports</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<h2>Reports</h2>
<p><a href="createreport.jsp?reportpage=1&reportsubpage=0"><img src="images/ico_add.gif" alt="" border="0"> New report</a></p>
<table class="list">
<tr><th>Title</th><th>Description</th><th>User</th><th>Date</th><th></th></tr>
<% for (int i = 0; i < reports.size(); i++) {
	ReportBean rb = (ReportBean) reports.elementAt(i);
	int id = rb.getId(); %>
<tr><td><%= esc(rb.getName()) %></td><td><%= esc(rb.getDescription()) %></td><td><%= esc(rb.getUser()) %></td><td><%= esc(rb.getBeginDate()) %></td>
<td><a href="modifyreport.jsp?id=<%= id %>">Modify</a>
 | <a href="report.do?method=delete&id=<%= id %>" onclick="return confirm('Delete the report?');">Delete</a>
 | <a href="report.do?method=print&id=<%= id %>&type=simple" target="_blank">Print</a>
 | <a href="report.do?method=print&id=<%= id %>&type=rich" target="_blank">Print (rich)</a></td></tr>
<% } %>
</table>
</body>
</html>
<%!
	private static String esc(String s) {
		return s == null ? "" : s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}
%>
