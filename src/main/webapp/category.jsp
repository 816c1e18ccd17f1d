<%@ page contentType="text/html; charset=UTF-8" import="cmdbuild.collection.CategoryBean,java.net.URLEncoder" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Categories</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<h2>Categories</h2>
<p><a href="createmacrocategory.jsp">New macro category</a></p>
<html:form action="/category">
<logic:notEmpty name="categoryForm" property="categoryType">
<html:hidden property="method" value="search"/>
Macro category <html:select property="search">
  <html:optionsCollection property="categoryType" value="id" label="description"/>
</html:select>
<html:submit value="Show"/>
</logic:notEmpty>
</html:form>

<logic:notEmpty name="categoryForm" property="categoryBeanVector">
<table>
  <tr><th>Macro category</th><th>Number</th><th>Description</th><th>Status</th><th>Default</th><th></th></tr>
  <logic:iterate id="cat" name="categoryForm" property="categoryBeanVector" type="cmdbuild.collection.CategoryBean">
  <tr>
    <td><bean:write name="cat" property="macroCategory"/></td>
    <td><bean:write name="cat" property="sequence"/></td>
    <td><bean:write name="cat" property="description"/></td>
    <td><%= "A".equals(cat.getStatus()) ? "Active" : "Not active" %></td>
    <td><%= cat.isDefaultCategory() ? "Yes" : "" %></td>
    <td><a href="modifycategory.jsp?type=<%= URLEncoder.encode(cat.getMacroCategory(), "UTF-8") %>&sequence=<%= cat.getSequence() %>&idcategory=<%= cat.getIdMacroCategory() %>">Modify</a></td>
  </tr>
  </logic:iterate>
</table>
</logic:notEmpty>

<logic:notEmpty name="categoryForm" property="categoryType">
<html:form action="/category">
<html:hidden property="method" value="create"/>
<html:hidden property="macroCategoryId"/>
New category in <bean:write name="categoryForm" property="macroName"/>: <html:text property="name" value=""/>
<html:submit value="Create"/>
</html:form>
</logic:notEmpty>
</body>
</html>
