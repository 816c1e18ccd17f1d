<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%
	if (session.getAttribute("logged") == null) { response.sendRedirect("login.jsp"); return; }
%>
<html>
<head><title>Class</title><link rel="stylesheet" href="css/cmdb.css">
<% if ("reload".equals(request.getParameter("menu"))) { %>
<script type="text/javascript">
// a class was created, modified or deleted: the menu lists the classes again
if (parent.menu) parent.menu.location.reload();
</script>
<% } %>
</head>
<body>
<html:form action="/class">
<div class="tabs">
<b>Class</b> | <html:link page="/attribute.jsp" paramId="class" paramName="classForm" paramProperty="className">Attributes</html:link>
</div>
<html:errors/>
<input type="hidden" name="method" value="">
<input type="hidden" name="validate" value="false">
<html:hidden property="mode"/>
<bean:define id="presentation" name="classForm" property="presentation" type="cmdbuild.presentation.HTMLclass"/>
<bean:define id="mode" name="classForm" property="mode" type="java.lang.String"/>
<% if (mode.equals("create")) { %>
<%= presentation.toClassCreate() %>
<% } else if (mode.equals("modify")) { %>
<%= presentation.toClassModify() %>
<% } else { %>
<%= presentation.toClassForm() %>
<% } %>
</html:form>
</body>
</html>
