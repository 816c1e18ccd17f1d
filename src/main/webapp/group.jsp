<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,cmdbuild.db.DBService,cmdbuild.elements.CMDBgroup,cmdbuild.collection.SecurityBean,cmdbuild.utils.SecurityDescriptor" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%
	// The groups, each with its privileges (levels 1 read, 2 write, 3 write and relations) and a
	// link to the add-privilege popup.
	String[] levels = {"", "read", "write", "write and relations"};
	CMDBgroup GROUP = new CMDBgroup((DBService) application.getAttribute("db"));
	Vector groups = GROUP.selectAllGroup();
%>
<html>
<head><title>Groups</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<h2>Groups</h2>
<table class="list">
<tr><th>Group</th><th>Administrator</th><th>Privileges</th><th>&nbsp;</th></tr>
<% for (int i = 0; i < groups.size(); i++) {
	SecurityBean sb = (SecurityBean) groups.elementAt(i);
	Hashtable privileges = GROUP.selectPrivileges(sb.getGroupId());
	String text = "";
	for (Enumeration en = privileges.keys(); en.hasMoreElements();) {
		String className = (String) en.nextElement();
		text += (text.equals("") ? "" : ", ") + (className.equals(SecurityDescriptor.ALL_CLASSES) ? "all classes" : className) + ": " + levels[((Integer) privileges.get(className)).intValue()];
	}
	String name = sb.getGroup().replaceAll("&", "&amp;").replaceAll("<", "&lt;");
%>
<tr><td><%= name %></td><td><%= sb.isAdministrator() %></td><td><%= text %></td>
<td><a href="javascript:void(0);" onclick="window.open('addpolicy.jsp?group=<%= java.net.URLEncoder.encode(sb.getGroup(), "UTF-8") %>',null,'height=300,width=450,status=no,toolbar=no,menubar=no,location=no,resizable');">Add privilege</a></td></tr>
<% } %>
</table>
<h3>New group</h3>
<html:errors/>
<html:form action="/creategroup">
<input type="hidden" name="method" value="create">
<table>
<tr><td>Name</td><td><html:text property="groupName"/></td></tr>
<tr><td>Administrator</td><td><html:checkbox property="administrator" value="true"/></td></tr>
</table>
<html:submit value="Create"/>
</html:form>
</body>
</html>
