<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,java.sql.SQLException,cmdbuild.db.DBService,cmdbuild.elements.CMDBclass,cmdbuild.elements.CMDBlookup,cmdbuild.action_forms.CreateRelationForm,cmdbuild.collection.ClassBean,cmdbuild.collection.ErrorBean,cmdbuild.presentation.HTMLclass,cmdbuild.utils.MultiLanguage" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%!
	static String esc(String s) {
		return s == null ? "" : s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}
%>
<%
	if (session.getAttribute("logged") == null) { response.sendRedirect("login.jsp"); return; }
	// after the relation is made: close the popup and reload the relation list that opened it
	if (session.getAttribute("close") != null) {
		session.removeAttribute("close");
%>
<html><body><script type="text/javascript">if (window.opener) window.opener.location.reload(); window.close();</script></body></html>
<%
		return;
	}
%>
<html>
<head><title>New relation</title><link rel="stylesheet" href="css/cmdb.css">
<script type="text/javascript">
// The chosen card of the list becomes the end 2 of the relation (class2id, obj2id).
function confirmRelation(f) {
	var i = f.domain ? f.domain.selectedIndex : -1;
	if (i < 0) { alert('There is no relation toward this class.'); return; }
	if (cardin[i]) { alert('This card already has its only relation of this kind.'); return; }
	var o = f.querySelector('input[name=objnewid]:checked');
	if (!o) { alert('Choose a card.'); return; }
	f.obj2id.value = o.value;
	f.class2id.value = f.classnewid.value;
	f.method.value = 'create';
	f.submit();
}
</script>
</head>
<body>
<h2>New relation</h2>
<html:form action="/createrelation">
<%
	CreateRelationForm crf = (CreateRelationForm) request.getAttribute("createRelationForm");
	String target = crf.getTargetClass();
	// the cards of the chosen class, to pick the other end of the relation
	HTMLclass list = new HTMLclass();
	list.setMultilanguage((MultiLanguage) session.getAttribute("multilanguage"));
	if (target != null && target.length() > 0) {
		CMDBclass CMDB = new CMDBclass((DBService) application.getAttribute("db"));
		try {
			Vector columns = CMDB.selectAllAttribute(target, "all");
			list.setThVector(columns);
			list.setReportVector(CMDB.selectCards(target, columns, 0, 0));
			// the lookup and reference columns show their labels, as in the card list
			CMDBlookup LOOKUP = new CMDBlookup((DBService) application.getAttribute("db"));
			list.setLookupVector(LOOKUP.selectLookupByAttributes(columns));
			list.setReferenceHash(LOOKUP.selectReferences(columns));
		} catch (SQLException e) {
			session.setAttribute("error", new ErrorBean("createrelation.jsp?class1id=" + crf.getClass1id() + "&obj1id=" + crf.getObj1id(), e));
			response.sendRedirect("error.jsp");
			return;
		}
	}
%>
<bean:write name="createRelationForm" property="cardinArray" filter="false"/>
<html:errors/>
<input type="hidden" name="method" value="">
<html:hidden property="class1id"/>
<html:hidden property="obj1id"/>
<html:hidden property="class2id"/>
<html:hidden property="obj2id"/>
<input type="hidden" name="classnewid" value="">
<table cellpadding="5" cellspacing="0">
<tr><td>Class</td><td><select name="search" onchange="location.href='createrelation.jsp?class1id=<%= crf.getClass1id() %>&obj1id=<%= crf.getObj1id() %>&search=' + encodeURIComponent(this.value)">
<% for (Iterator it = crf.getClassCollection().iterator(); it.hasNext(); ) {
	ClassBean cb = (ClassBean) it.next(); %>
<option value="<%= esc(cb.getName()) %>"<%= cb.getName().equals(target) ? " selected" : "" %>><%= esc(cb.getDescription() != null && cb.getDescription().length() > 0 ? cb.getDescription() : cb.getName()) %></option>
<% } %>
</select></td></tr>
<tr><td>Relation</td><td><select name="domain">
<% for (Iterator it = crf.getDomainNameCollection().iterator(); it.hasNext(); ) {
	ClassBean cb = (ClassBean) it.next(); %>
<option value="<%= esc(cb.getDescription()) %>"<%= cb.getDescription().equals(crf.getDomain()) ? " selected" : "" %>><%= esc(cb.getName()) %></option>
<% } %>
</select>
<script type="text/javascript">
// the labels whose side is full (cardin, from CreateRelationForm)
var labels = document.forms.createRelationForm.domain.options;
for (var k = 0; k < labels.length; k++) if (cardin[k]) labels[k].text += ' (full)';
</script></td></tr>
<tr><td>Card</td><td><html:text property="oggetto" size="40" readonly="true"/></td></tr>
</table>
<div onclick="var o = event.target; if (o.name == 'objnewid') document.forms.createRelationForm.oggetto.value = o.parentNode.parentNode.innerText.replace(/\s+/g, ' ').trim();">
<%= list.toSearchPopup() %>
</div>
<p><input type="button" class="button" value="Confirm" onclick="confirmRelation(form)">
<input type="button" class="button" value="Cancel" onclick="window.close()"></p>
</html:form>
</body>
</html>
