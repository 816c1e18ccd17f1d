<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,java.sql.SQLException,cmdbuild.db.DBService,cmdbuild.elements.CMDBclass,cmdbuild.elements.CMDBmap,cmdbuild.collection.*,cmdbuild.presentation.HTMLclass,cmdbuild.utils.MultiLanguage,cmdbuild.utils.SecurityDescriptor" %>
<%!
	static String esc(String s) {
		return s == null ? "" : s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}
%>
<%
	if (session.getAttribute("logged") == null) { response.sendRedirect("login.jsp"); return; }
	DBService db = (DBService) application.getAttribute("db");
	SecurityDescriptor user = (SecurityDescriptor) session.getAttribute("user");
	String className = request.getParameter("class") != null ? request.getParameter("class") : "";
	int classId = 0;
	int objId = 0;
	try { classId = Integer.parseInt(request.getParameter("classid")); } catch (NumberFormatException e) { }
	try { objId = Integer.parseInt(request.getParameter("objid")); } catch (NumberFormatException e) { }
	CMDBclass CMDB = new CMDBclass(db);
	CMDBmap MAP = new CMDBmap(db);
	String card = "#" + objId;
	Vector relationVector = null;
	// for each "Map_<domain>", how many relations the card has there (CreateRelationForm reads it)
	Hashtable cardin = new Hashtable();
	try {
		// the card's own class: a list of a superclass passes the row's IdClass
		if (classId != 0)
			className = CMDB.selectClassById(classId).getName();
		else if (CMDB.selectClassByName(className) != null)
			classId = CMDB.selectClassByName(className).getId();
		Vector values = CMDB.selectCard(className, objId, CMDB.selectAllAttribute(className, "rw"));
		for (Enumeration en = values.elements(); en.hasMoreElements(); ) {
			AssetBean as = (AssetBean) en.nextElement();
			if (as.getName().equals("Description") && as.getValue() != null)
				card = as.getValue();
		}
		relationVector = MAP.selectRelations(classId, objId, 0, 0, 0);
	} catch (SQLException e) {
		session.setAttribute("error", new ErrorBean("relation.jsp?class=" + className + "&classid=" + classId + "&objid=" + objId + "&mode=show", e));
		response.sendRedirect("error.jsp");
		return;
	}
	for (Enumeration en = relationVector.elements(); en.hasMoreElements(); ) {
		String key = "Map_" + ((RelationBean) en.nextElement()).getDomain();
		int count = cardin.containsKey(key) ? Integer.parseInt((String) cardin.get(key)) : 0;
		cardin.put(key, "" + (count + 1));
	}
	session.setAttribute("cardinHashTable", cardin);

	CMDB = CMDB.load(CMDB, CMDB.getBean().getManager());
	HTMLclass presentation = CMDB.getPresentation();
	presentation.setMultilanguage((MultiLanguage) session.getAttribute("multilanguage"));
	presentation.setUser(user);
	presentation.setClassName(className);
	presentation.setClassDescription(CMDB.getBean().getDescription());
	presentation.setRelationVector(relationVector);
	presentation.getHeader().setVisible(false);
	String classDescription = CMDB.getBean().getDescription();
%>
<html>
<head><title>Relations</title><link rel="stylesheet" href="css/cmdb.css"></head>
<body>
<h2>Relations of <%= esc(classDescription) %>: <%= esc(card) %></h2>
<p><a href="card.jsp?class=<%= java.net.URLEncoder.encode(className, "UTF-8") %>&classid=<%= classId %>&objid=<%= objId %>&mode=show">Card</a>
<% if (user != null && user.isAllowed(className, 3)) { %>
| <a href="javascript:window.open('createrelation.jsp?class1id=<%= classId %>&obj1id=<%= objId %>','createrelation','width=640,height=480,scrollbars=yes,resizable=yes');void(0);"><img class="icon" src="images/ico_add.gif" alt=""> Add a relation</a>
<% } %>
</p>
<%= presentation.toRelationTable() %>
<p>Relations by domain:
<% for (Enumeration en = cardin.keys(); en.hasMoreElements(); ) { String key = (String) en.nextElement(); %>
<%= esc(key.substring(4)) %>: <%= cardin.get(key) %>;
<% } %>
</p>
</body>
</html>
