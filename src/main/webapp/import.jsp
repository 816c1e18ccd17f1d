<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Import</title><link rel="stylesheet" href="css/cmdb.css">
<script type="text/javascript">
// page 2: a file must be chosen
function testFile() {
	return document.importForm.theFile.value != "";
}
</script>
</head>
<body>
<html:form action="/import" enctype="multipart/form-data">
<input type="hidden" name="method" value="next">
<bean:write name="importForm" property="HTMLtext" filter="false"/>
</html:form>
</body>
</html>
