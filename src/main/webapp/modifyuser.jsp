<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>User</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<html:errors/>
<html:form action="/modifyuser">
<input type="hidden" name="method" value="modify">
<html:hidden property="id"/>
<table>
<tr><td>User name</td><td><html:text property="userName"/></td></tr>
<tr><td>Description</td><td><html:text property="description"/></td></tr>
<tr><td>Password</td><td><html:password property="password" redisplay="false"/></td></tr>
<tr><td>Confirm password</td><td><html:password property="confirmPassword" redisplay="false"/></td></tr>
<tr><td>Groups</td><td><select name="groupId" multiple size="5"><bean:write name="modifyUserForm" property="HTMLOptionGroups" filter="false"/></select></td></tr>
<tr><td>Status</td><td><select name="status">
  <option value="active">Active</option>
  <option value="suspended"<logic:equal name="modifyUserForm" property="status" value="S"> selected</logic:equal><logic:equal name="modifyUserForm" property="status" value="suspended"> selected</logic:equal>>Suspended</option>
</select></td></tr>
</table>
<html:submit value="Save"/> <input type="button" value="Close" onclick="window.close();">
</html:form>
</body>
</html>
