<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Cards</title><link rel="stylesheet" href="css/cmdb.css">
<script type="text/javascript">
// Enter in the page box opens that page of the list.
function goTo(e, first, last) {
	if ((e.keyCode || e.which) != 13) return;
	if (e.preventDefault) e.preventDefault();
	var n = parseInt((e.target || e.srcElement).value, 10);
	if (n >= first && n <= last) location.href = "search.jsp?mode=show&subpage=" + n;
}
// The relations of a row, shown as the cell's tooltip.
function tooltip(cell, text) { cell.title = text.replace(/<[^>]*>/g, " "); }
function exit() {}
</script>
</head>
<body>
<html:errors/>
<html:form action="/search">
<bean:define id="form" name="searchForm" type="cmdbuild.action_forms.SearchForm"/>
<input type="hidden" name="method" value="">
<input type="hidden" name="showAll" value="<bean:write name="searchForm" property="showAll" ignore="true"/>">
<logic:equal name="searchForm" property="mode" value="filter">
<%= form.getPresentation().toSearchFilter() %>
</logic:equal>
<logic:notEqual name="searchForm" property="mode" value="filter">
<%= form.getPresentation().toSearchTable() %>
</logic:notEqual>
</html:form>
</body>
</html>
