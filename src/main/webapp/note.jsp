<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Notes</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<html:form action="/note">
<bean:define id="form" name="noteForm" type="cmdbuild.action_forms.NoteForm"/>
<%	// notes that could not be read are not shown, nor offered for a change, as empty
	if (form.isNotesFailed()) { response.sendRedirect("error.jsp"); return; } %>
<input type="hidden" name="method" value="">
<%	if ("modify".equals(form.getMode())) { %>
<%= form.getPresentation().toNoteModify() %>
<%	} else { %>
<%= form.getPresentation().toNoteForm() %>
<p><a href="card.jsp?mode=show">Card</a></p>
<%	} %>
</html:form>
</body>
</html>
