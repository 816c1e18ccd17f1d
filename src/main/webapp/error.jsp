<%@ page contentType="text/html; charset=UTF-8" import="cmdbuild.collection.ErrorBean" %>
<%
	ErrorBean err = (ErrorBean) session.getAttribute("error");
	String msg = err != null ? err.getMsg() : "Unknown error";
	String back = err != null && err.getBackPage() != null ? err.getBackPage() : "blank.jsp";
	// shown once: the steps after it go on
	session.removeAttribute("error");
%>
<html>
<head><title>Error</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<h2>Error</h2>
<p class="error"><%= msg == null ? "" : msg.replaceAll("&", "&amp;").replaceAll("<", "&lt;") %></p>
<p><a href="<%= back %>">Back</a></p>
</body>
</html>
