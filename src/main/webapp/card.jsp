<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Card</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<html:form action="/card">
<bean:define id="form" name="cardForm" type="cmdbuild.action_forms.CardForm"/>
<input type="hidden" name="method" value="">
<%	if (form.getMode().equals("create")) { %>
<%= form.getPresentation().toCardCreate() %>
<%	} else if (form.getMode().equals("modify")) { %>
<%= form.getPresentation().toCardModify() %>
<%	} else { %>
<%= form.getPresentation().toCardForm() %>
<p><bean:write name="cardForm" property="links" filter="false"/></p>
<%	} %>
<html:errors/>
</html:form>
</body>
</html>
