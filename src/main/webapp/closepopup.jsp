<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><link rel="stylesheet" href="css/cmdb.css"></head><body>
<% if (session.getAttribute("close") != null) { session.removeAttribute("close"); %>
<script type="text/javascript">if (window.opener) window.opener.location.reload(); window.close();</script>
<% } %>
</body></html>
