<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><link rel="stylesheet" href="css/cmdb.css"></head><body></body></html>
