<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Attribute</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<html:form action="/modifyattribute">
<bean:define id="cls" name="modifyAttributeForm" property="className" type="java.lang.String"/>
<bean:define id="types" name="modifyAttributeForm" property="lookupTypes" type="java.util.Collection"/>
<bean:define id="domains" name="modifyAttributeForm" property="domainCollection" type="java.util.Collection"/>
<logic:empty name="modifyAttributeForm" property="name">
<h2>New attribute of <bean:write name="modifyAttributeForm" property="className"/></h2>
<input type="hidden" name="method" value="create">
</logic:empty>
<logic:notEmpty name="modifyAttributeForm" property="name">
<h2>Attribute <bean:write name="modifyAttributeForm" property="name"/> of <bean:write name="modifyAttributeForm" property="className"/></h2>
<input type="hidden" name="method" value="modify">
</logic:notEmpty>
<html:errors/>
<input type="hidden" name="class" value="<bean:write name="modifyAttributeForm" property="className"/>">
<html:hidden property="name"/>
<html:hidden property="AIndex"/>
<html:hidden property="ADBindex"/>
<table>
<tr><td>Name</td><td><html:text property="AName"/></td></tr>
<tr><td>Description</td><td><html:text property="ADescription" size="40"/></td></tr>
<tr><td>Type</td><td><html:select property="AType">
  <html:option value="1">Boolean</html:option>
  <html:option value="2">Integer</html:option>
  <html:option value="3">Decimal</html:option>
  <html:option value="4">Double</html:option>
  <html:option value="5">Date</html:option>
  <html:option value="6">Timestamp</html:option>
  <html:option value="7">Lookup</html:option>
  <html:option value="8">Reference</html:option>
  <html:option value="9">Text</html:option>
  <html:option value="10">String</html:option>
</html:select></td></tr>
<tr><td>Length or precision</td><td><html:text property="extraInput" size="8"/> (String: length; Decimal: precision.scale, e.g. 8.2)</td></tr>
<tr><td>Lookup type</td><td><html:select property="ALookup">
  <html:option value=""></html:option>
  <html:options collection="types" property="type" labelProperty="type"/>
</html:select>
<logic:notEmpty name="modifyAttributeForm" property="ADefaultLookupDescription">
  default: <bean:write name="modifyAttributeForm" property="ADefaultLookupDescription"/>
</logic:notEmpty></td></tr>
<tr><td>Reference domain</td><td><html:select property="AReferenceDomain">
  <html:option value=""></html:option>
  <html:options collection="domains" property="domainMode" labelProperty="description"/>
</html:select></td></tr>
<tr><td>Mandatory</td><td><html:select property="AMandatory">
  <html:option value="N">No</html:option>
  <html:option value="Y">Yes</html:option>
</html:select></td></tr>
<tr><td>Mode</td><td><html:select property="AMode">
  <html:option value="write">Write</html:option>
  <html:option value="read">Read</html:option>
</html:select></td></tr>
<tr><td>Default</td><td><html:text property="ADefault"/></td></tr>
<tr><td>Shown in lists</td><td><html:select property="baseDSP">
  <html:option value="true">Yes</html:option>
  <html:option value="false">No</html:option>
</html:select></td></tr>
<tr><td>Date expiry</td><td><html:select property="ADateExpire">
  <html:option value="false">No</html:option>
  <html:option value="true">Yes</html:option>
</html:select></td></tr>
<tr><td>Status</td><td><html:select property="AStatus">
  <html:option value="active">Active</html:option>
  <html:option value="noactive">Not active</html:option>
</html:select></td></tr>
</table>
<html:submit value="Save"/>
<a href="attribute.jsp?class=<%= java.net.URLEncoder.encode(cls, "UTF-8") %>">Cancel</a>
</html:form>
</body>
</html>
