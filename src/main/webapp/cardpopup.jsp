<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,cmdbuild.action_forms.CardPopupForm,cmdbuild.collection.AssetBean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%
	if (session.getAttribute("logged") == null) { response.sendRedirect("login.jsp"); return; }
	// after a save: close the popup and reload the card page that opened it
	if (session.getAttribute("close") != null) {
		session.removeAttribute("close");
%>
<html><body><script type="text/javascript">if (window.opener) window.opener.location.reload(); window.close();</script></body></html>
<%
		return;
	}
%>
<html>
<head><title>Card</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<html:form action="/cardpopup">
<%
	CardPopupForm popup = (CardPopupForm) request.getAttribute("cardPopupForm");
	// CardPopupForm.validate reads the popup's mode from the session
	session.setAttribute("mode", popup.getMode());
	// after a validation error the form shows the values just typed
	if (popup.getColumnVector() != null) {
		for (Enumeration en = popup.getColumnVector().elements(); en.hasMoreElements(); ) {
			AssetBean as = (AssetBean) en.nextElement();
			if (request.getParameter(as.getName()) != null)
				as.setValue(request.getParameter(as.getName()));
		}
	}
%>
<h2><bean:write name="cardPopupForm" property="classDescription"/></h2>
<html:errors/>
<input type="hidden" name="method" value="">
<logic:equal name="cardPopupForm" property="mode" value="create">
<%= popup.getPresentation().toCardFormDetail() %>
</logic:equal>
<logic:equal name="cardPopupForm" property="mode" value="modify">
<%= popup.getPresentation().toCardModify() %>
</logic:equal>
<logic:equal name="cardPopupForm" property="mode" value="show">
<%= popup.getPresentation().toCardForm() %>
<input type="button" class="button" value="Modify" onclick="location.href='cardpopup.jsp?masterclass=<%= java.net.URLEncoder.encode(popup.getMasterClass(), "UTF-8") %>&masterobjid=<%= popup.getMasterObjId() %>&detailclass=<%= java.net.URLEncoder.encode(popup.getDetailClass(), "UTF-8") %>&detailobjid=<%= popup.getDetailObjId() %>&mode=modify'">
<input type="button" class="button" value="Close" onclick="window.close()">
</logic:equal>
</html:form>
</body>
</html>
