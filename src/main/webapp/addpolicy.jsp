<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Add privilege</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<html:form action="/addpolicy">
<input type="hidden" name="method" value="add">
<html:hidden property="group"/>
<h3>Privilege of group <bean:write name="addPolicyForm" property="group"/></h3>
<table>
<tr><td><input type="radio" name="policyDomain" value="class" checked> Class</td>
<td><html:select property="classId"><html:optionsCollection name="addPolicyForm" property="classCollection" value="id" label="description"/></html:select></td></tr>
<tr><td colspan="2"><input type="radio" name="policyDomain" value="all"> All classes</td></tr>
<tr><td>Privilege</td><td><select name="policyType">
  <option value="r">Read</option>
  <option value="w">Write</option>
  <option value="a">Write and relations</option>
</select></td></tr>
</table>
<html:submit value="Add"/> <input type="button" value="Close" onclick="window.close();">
</html:form>
</body>
</html>
