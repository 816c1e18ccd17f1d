<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<% if (request.getParameter("close") != null) { %>
<html><body>
<script type="text/javascript">
// the table has been corrected: show page 3 again and close the popup
if (window.opener) { window.opener.location.href = "import.jsp"; }
window.close();
</script>
</body></html>
<% return; } %>
<html>
<head><title>Import</title><link rel="stylesheet" href="css/cmdb.css"><script type="text/javascript" src="js/calendar.js"></script></head>
<body>
<html:form action="/importpopup">
<% String cls = request.getParameter("class") != null ? request.getParameter("class") : ""; %>
<input type="hidden" name="class" value="<%= cls.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;") %>">
<bean:define id="popup" name="importPopupForm" type="cmdbuild.action_forms.ImportPopupForm"/>
<%= popup.toForm() %>
</html:form>
</body>
</html>
