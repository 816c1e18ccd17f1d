<%@ page contentType="text/html; charset=UTF-8" import="cmdbuild.db.DBService,cmdbuild.elements.CMDBmenu,cmdbuild.utils.SecurityDescriptor" %>
<%
	if (session.getAttribute("logged") == null) { response.sendRedirect("login.jsp"); return; }
	String area = "schema".equals(request.getParameter("area")) ? "schema" : "management";
	DBService db = (DBService) application.getAttribute("db");
%>
<html>
<head><link rel="stylesheet" href="css/cmdb.css">
<script type="text/javascript">
// A class link opens its page in the content frame and reloads this menu along its path.
document.addEventListener("click", function(e) {
	var a = e.target.closest("a.menu");
	if (!a) return;
	e.preventDefault();
	parent.inner.location = a.href;
	var m = a.href.match(/[?&]m=([^&]*)/);
	location = "menu.jsp?area=<%= area %>&m=" + (m ? m[1] : "");
});
</script>
</head>
<body class="menu">
<div class="areas">
<% if (area.equals("schema")) { %>
<a href="management.jsp" target="_top">Management</a>
<%-- lookup types and categories --%>
<br><a href="createtypelookup.jsp" target="inner">New lookup type</a>
<br><a href="createmacrocategory.jsp" target="inner">New macro category</a>
<br><a href="category.jsp" target="inner">Categories</a>

<%-- groups and users --%>
<br><a href="group.jsp" target="inner">Groups</a>
<br><a href="user.jsp" target="inner">Users</a>

<%-- import --%>
<br><a href="import.jsp?importpage=1" target="inner">Import</a>

<%-- reports --%>
<br><a href="report.jsp" target="inner">Reports</a> |

<% } else if (((SecurityDescriptor) session.getAttribute("user")).isAdministrator()) { %>
<a href="administration.jsp" target="_top">Administration</a> |
<% } %>
<a href="login.jsp" target="_top">Login</a>
</div>
<%= new CMDBmenu(db, request.getParameter("m"), area).getMenu() %>
</body>
</html>
