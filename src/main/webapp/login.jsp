<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Login</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body class="login">
<h1>Configuration database</h1>
<html:errors/>
<html:form action="/login">
<logic:equal name="loginForm" property="selectRole" value="true">
  <input type="hidden" name="user" value="<bean:write name="loginForm" property="user"/>">
  <input type="hidden" name="passwd" value="<bean:write name="loginForm" property="passwd"/>">
  <input type="hidden" name="where" value="<bean:write name="loginForm" property="where"/>">
  <input type="hidden" name="language" value="<bean:write name="loginForm" property="language"/>">
  <table>
    <tr><td>Group</td><td><select name="role"><bean:write name="loginForm" property="HTMLroles" filter="false"/></select></td></tr>
  </table>
</logic:equal>
<logic:notEqual name="loginForm" property="selectRole" value="true">
  <table>
    <tr><td>User</td><td><html:text property="user"/></td></tr>
    <tr><td>Password</td><td><html:password property="passwd" redisplay="false"/></td></tr>
    <tr><td>Area</td><td><select name="where">
      <option value="Gestione">Management</option>
      <option value="Amministrazione">Administration</option>
    </select></td></tr>
    <logic:equal name="loginForm" property="languagePrompt" value="true">
    <tr><td>Language</td><td><html:select property="language">
      <html:options name="loginForm" property="languageCollection"/>
    </html:select></td></tr>
    </logic:equal>
  </table>
</logic:notEqual>
<html:submit value="Login"/>
</html:form>
</body>
</html>
