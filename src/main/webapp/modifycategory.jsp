<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Category</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<h2>Category</h2>
<html:form action="/modifycategory">
<html:hidden property="method" value="modify"/>
<table>
  <tr><td>Macro category</td><td><bean:write name="modifyCategoryForm" property="ftype"/></td></tr>
  <tr><td>Number</td><td><bean:write name="modifyCategoryForm" property="fsequence"/></td></tr>
  <tr><td>Description</td><td><html:text property="fdescription"/></td></tr>
  <tr><td>Status</td><td><html:select property="fstatus">
    <html:option value="A">Active</html:option>
    <html:option value="N">Not active</html:option>
  </html:select></td></tr>
  <tr><td>Default</td><td><input type="checkbox" name="fdefault"
    <logic:equal name="modifyCategoryForm" property="categoryBean.defaultCategory" value="true">checked</logic:equal>></td></tr>
</table>
<html:submit value="Save"/>
</html:form>
<p><a href="category.jsp">Categories</a></p>
</body>
</html>
