<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Users</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<html:form action="/user">
<html:hidden property="method"/>
<html:hidden property="target"/>
<bean:write name="userForm" property="HTMLusers" filter="false"/>
</html:form>
</body>
</html>
