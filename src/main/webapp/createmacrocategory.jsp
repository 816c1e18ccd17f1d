<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head><title>New macro category</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<h2>New macro category</h2>
<html:errors/>
<html:form action="/createmacrocategory">
<html:hidden property="method" value="create"/>
<table>
  <tr><td>Description</td><td><html:text property="description"/></td></tr>
  <tr><td>Status</td><td><html:select property="status">
    <html:option value="A">Active</html:option>
    <html:option value="N">Not active</html:option>
  </html:select></td></tr>
</table>
<html:submit value="Create"/>
</html:form>
</body>
</html>
