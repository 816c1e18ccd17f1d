<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Administration</title></head>
<frameset cols="240,*">
  <frame name="menu" src="menu.jsp?area=schema">
  <frame name="inner" src="blank.jsp">
</frameset>
</html>
