<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,java.sql.SQLException,cmdbuild.db.DBService,cmdbuild.elements.CMDBclass,cmdbuild.elements.CMDBlookup,cmdbuild.elements.CMDBmap,cmdbuild.collection.DomainBean,cmdbuild.collection.ErrorBean,cmdbuild.presentation.HTMLclass,cmdbuild.utils.MultiLanguage" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%!
	static String esc(String s) {
		return s == null ? "" : s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}
	static int toInt(String s) {
		try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
	}
%>
<%
	if (session.getAttribute("logged") == null) { response.sendRedirect("login.jsp"); return; }
	// after the change: close the popup and reload the relation list that opened it
	if (session.getAttribute("close") != null) {
		session.removeAttribute("close");
%>
<html><body><script type="text/javascript">if (window.opener) window.opener.location.reload(); window.close();</script></body></html>
<%
		return;
	}
	String domainName = request.getParameter("domainRealName");
	boolean direct = "true".equals(request.getParameter("direct"));
	DBService db = (DBService) application.getAttribute("db");
	// the new card is chosen among the cards of the domain's class at the end that changes:
	// end 2 in the direct sense, end 1 in the inverse one
	HTMLclass list = new HTMLclass();
	list.setMultilanguage((MultiLanguage) session.getAttribute("multilanguage"));
	String relation = "";
	try {
		DomainBean domain = new CMDBmap(db).selectDomainByName(domainName);
		if (domain != null) {
			relation = direct ? domain.getDirectDescription() : domain.getInverseDescription();
			String target = direct ? domain.getEndClass() : domain.getStartClass();
			CMDBclass CMDB = new CMDBclass(db);
			Vector columns = CMDB.selectAllAttribute(target, "all");
			list.setThVector(columns);
			list.setReportVector(CMDB.selectCards(target, columns, 0, 0));
			// the lookup and reference columns show their labels, as in the card list
			CMDBlookup LOOKUP = new CMDBlookup(db);
			list.setLookupVector(LOOKUP.selectLookupByAttributes(columns));
			list.setReferenceHash(LOOKUP.selectReferences(columns));
		}
	} catch (SQLException e) {
		session.setAttribute("error", new ErrorBean("blank.jsp", e));
		response.sendRedirect("error.jsp");
		return;
	}
%>
<html>
<head><title>Modify relation</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<h2>Modify relation: <%= esc(relation) %></h2>
<p>Choose the card that replaces the one at the other end.</p>
<html:form action="/modifyrelation">
<input type="hidden" name="method" value="modify">
<input type="hidden" name="domainRealName" value="<%= esc(domainName) %>">
<input type="hidden" name="direct" value="<%= direct %>">
<input type="hidden" name="class1id" value="<%= toInt(request.getParameter("class1id")) %>">
<input type="hidden" name="obj1id" value="<%= toInt(request.getParameter("obj1id")) %>">
<input type="hidden" name="class2id" value="<%= toInt(request.getParameter("class2id")) %>">
<input type="hidden" name="obj2id" value="<%= toInt(request.getParameter("obj2id")) %>">
<input type="hidden" name="classnewid" value="">
<%= list.toSearchPopup() %>
<p><input type="button" class="button" value="Confirm" onclick="if (form.querySelector('input[name=objnewid]:checked')) form.submit(); else alert('Choose a card.');">
<input type="button" class="button" value="Cancel" onclick="window.close()"></p>
</html:form>
</body>
</html>
