<%@ page contentType="text/html; charset=UTF-8" import="cmdbuild.collection.AttributeBean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%!
	// Labels of the attribute type codes
	static final String[] TYPES = {"", "Boolean", "Integer", "Decimal", "Double", "Date", "Timestamp",
		"Lookup", "Reference", "Text", "String"};
%>
<html>
<head><title>Attributes</title><link rel="stylesheet" href="css/cmdb.css">
<script type="text/javascript">
// Posts the form with the chosen method and attribute.
function act(method, target) {
	var f = document.forms["attributeForm"];
	f.elements["method"].value = method;
	f.elements["target"].value = target;
	f.submit();
}
</script>
</head>
<body>
<html:form action="/attribute">
<bean:define id="cls" name="attributeForm" property="className" type="java.lang.String"/>
<h2>Attributes of <bean:write name="attributeForm" property="className"/></h2>
<p>
<a href="class.jsp?class=<%= java.net.URLEncoder.encode(cls, "UTF-8") %>&mode=show">Class</a> | <b>Attributes</b>
<logic:notEqual name="attributeForm" property="mode" value="reserved">
|
<a href="createattribute.jsp?class=<%= java.net.URLEncoder.encode(cls, "UTF-8") %>&name=">New attribute</a>
</logic:notEqual>
</p>
<input type="hidden" name="class" value="<bean:write name="attributeForm" property="className"/>">
<html:hidden property="method" value=""/>
<html:hidden property="target" value=""/>
<logic:equal name="attributeForm" property="inheritsFromClass" value="false">
<p><label><input type="checkbox" name="superClassFilter" onclick="act('filter', '')"
<logic:equal name="attributeForm" property="superClassAttribute" value="on">checked</logic:equal>>
Hide the superclass's attributes</label></p>
</logic:equal>
<table class="list">
<tr><th>Name</th><th>Description</th><th>Type</th><th>Default</th><th>Status</th><th>Class</th><th></th></tr>
<logic:iterate id="ab" name="attributeForm" property="attributeBeanVector" type="cmdbuild.collection.AttributeBean">
<%
	String n = ab.getName().replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;");
	String type = (ab.getType() > 0 && ab.getType() < TYPES.length) ? TYPES[ab.getType()] : ab.getSQLType();
	if (ab.getType() == 10) type += " (" + ab.getLength() + ")";
	if (ab.getType() == 7) type += " " + ab.getLookup();
	if (ab.getType() == 8) type += " " + ab.getReference();
	boolean own = ab.getClassBean().getName().equals(cls);
%>
<tr>
<td><bean:write name="ab" property="name"/></td>
<td><bean:write name="ab" property="description"/></td>
<td><%= org.apache.struts.util.ResponseUtils.filter(type) %></td>
<td><bean:write name="ab" property="defaultValue"/></td>
<td><bean:write name="ab" property="status"/></td>
<td><%= own ? "own" : "inherited from " + org.apache.struts.util.ResponseUtils.filter(ab.getClassBean().getName()) %></td>
<td>
<a href="javascript:act('up', '<%= n %>')" title="Up"><img src="images/ico_up.gif" border="0" alt="up"></a>
<a href="javascript:act('down', '<%= n %>')" title="Down"><img src="images/ico_down.gif" border="0" alt="down"></a>
<a href="javascript:act('del', '<%= n %>')" title="Delete" onclick="return confirm('Delete or deactivate this attribute?')"><img src="images/ico_del.gif" border="0" alt="del"></a>
<a href="createattribute.jsp?class=<%= java.net.URLEncoder.encode(cls, "UTF-8") %>&name=<%= java.net.URLEncoder.encode(ab.getName(), "UTF-8") %>" title="Modify"><img src="images/ico_edit.gif" border="0" alt="modify"></a>
</td>
</tr>
</logic:iterate>
</table>
</html:form>
</body>
</html>
