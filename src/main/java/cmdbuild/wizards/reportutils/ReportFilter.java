package cmdbuild.wizards.reportutils;

import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.LookupBean;
import cmdbuild.utils.MultiLanguage;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.struts.util.ResponseUtils;

public class ReportFilter implements Serializable {
    static final long serialVersionUID = 1L;
    private Vector classVector;
    private Vector attributeVector;
    private Vector lookupVector;
    private Hashtable referenceHash;
    private int row;
    private int subPage;
    private String[] valuesFromRequest;
    public final static int TARGET_CLASS = 0;
    public final static int TARGET_ATTRIBUTE = 1;
    public final static int FIRST_OPERATION = 2;
    public final static int FIRST_COMPARISON = 3;
    public final static int AND_OR = 4;
    public final static int LAST_OPERATION = 5;
    public final static int LAST_COMPARISON = 6;
    private String alias;
    private boolean halfValid;
    private boolean fullValid;
    private AttributeBean attributeBean;
    private MultiLanguage multilanguage;

    public ReportFilter(MultiLanguage multilanguage, Vector classVector, int row) {
        this.classVector = classVector;
        this.row = row;
        valuesFromRequest = new String[7];
        halfValid = false;
        fullValid = false;
        this.multilanguage = multilanguage;
        subPage = 0;
        clearValues();
    }

    // Params Name r<row>d<number> for <number> from 0 to 6
    public Vector getRequestParam() {
        Vector res = new Vector();
        String paramname = "";
        for (int i = 0; i <= 6; i++) {
            paramname = new StringBuffer("r").append(row).append("d").append(i).toString();
            res.add(paramname);
        }
        return res;
    }

    public void clearValues() {
        for (int i = 0; i < valuesFromRequest.length; i++) {
            valuesFromRequest[i] = "";
        }
    }

    public void setValueAt(String val, int pos) {
        valuesFromRequest[pos] = val;
    }

    public void showValues() {
        String debug = "";
        for (int i = 0; i < valuesFromRequest.length; i++) {
            debug = new StringBuffer(String.valueOf(debug)).append("%").append(valuesFromRequest[i]).toString();
        }
        System.out.println(new StringBuffer("rf DEBUG vales=").append(debug).toString());
    }

    public String getRequestAttribute() {
        return valuesFromRequest[1];
    }

    public String getRequestClass() {
        String result = "";
        int c = 0;
        if ((valuesFromRequest[0].length() > 0) && (valuesFromRequest[0].startsWith("c"))) {
            result = valuesFromRequest[0];
            result = result.substring(5, result.length());
            c = Integer.parseInt(result);
            c--;
            result = ((ClassBean) classVector.elementAt(c)).getName();
        }
        return result;
    }

    public void mapAlias(Vector aliases) {
        Hashtable h = new Hashtable();
        Enumeration en = aliases.elements();
        ClassBean cb = null;
        int i = 1;
        while (en.hasMoreElements()) {
            cb = (ClassBean) en.nextElement();
            h.put(new StringBuffer("class").append(i).toString(), cb.getComment());
            i++;
        }
        alias = (String) h.get(valuesFromRequest[0]);
    }

    public void validate() {
        halfValid = false;
        fullValid = false;
        if ((valuesFromRequest[0].length() > 0) && (valuesFromRequest[0].startsWith("c"))) {
            if ((valuesFromRequest[1].length() > 0) && (valuesFromRequest[2].length() > 0) && (valuesFromRequest[3].length() > 0))
                halfValid = true;
            if ((halfValid == true) && (valuesFromRequest[5].length() > 0) && (valuesFromRequest[6].length() > 0))
                fullValid = true;
        }
    }

    private static String sqlIdentifier(String name) {
        return name.replace("\"", "\"\"");
    }

    private static String sqlLogicalOperator(String op) {
        return "OR".equalsIgnoreCase(op.trim()) ? "OR" : "AND";
    }

    private static String sqlValue(String value) {
        if (value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        return new StringBuffer("'").append(value.replace("'", "''")).append("'").toString();
    }

    public String toQuery() {
        String query = "";
        String up = "";
        String column = sqlIdentifier(valuesFromRequest[1]);
        if (halfValid == true) {
            if (attributeBean.getType() == 10) {
                if (valuesFromRequest[2].equals("eq")) {
                    query = new StringBuffer("UPPER(").append(alias).append(".\"").append(column).append("\")='").append(valuesFromRequest[3].toUpperCase().replace("'", "''")).append("'").toString();
                } else if (valuesFromRequest[2].equals("con")) {
                    up = valuesFromRequest[3].toString().toUpperCase().replace("'", "''");
                    query = new StringBuffer("UPPER(").append(alias).append(".\"").append(column).append("\") LIKE '%").append(up).append("%'").toString();
                } else if (valuesFromRequest[2].equals("sta")) {
                    up = valuesFromRequest[3].toString().toUpperCase().replace("'", "''");
                    query = new StringBuffer("UPPER(").append(alias).append(".\"").append(column).append("\") LIKE '").append(up).append("%'").toString();
                }
            } else {
                if (valuesFromRequest[2].equals("eq")) {
                    query = new StringBuffer(String.valueOf(alias)).append(".\"").append(column).append("\"=").append(sqlValue(valuesFromRequest[3])).toString();
                } else if (valuesFromRequest[2].equals("min")) {
                    query = new StringBuffer(String.valueOf(alias)).append(".\"").append(column).append("\"<").append(sqlValue(valuesFromRequest[3])).toString();
                } else if (valuesFromRequest[2].equals("mag")) {
                    query = new StringBuffer(String.valueOf(alias)).append(".\"").append(column).append("\">").append(sqlValue(valuesFromRequest[3])).toString();
                }
            }
        }
        if (fullValid == true) {
            String op = sqlLogicalOperator(valuesFromRequest[4]);
            if (attributeBean.getType() == 10) {
                if (valuesFromRequest[5].equals("eq")) {
                    query = new StringBuffer(String.valueOf(query)).append(" ").append(op).append(" ").append("UPPER(").append(alias).append(".\"").append(column).append("\")='").append(valuesFromRequest[6].toUpperCase().replace("'", "''")).append("'").toString();
                } else if (valuesFromRequest[5].equals("con")) {
                    up = valuesFromRequest[6].toString().toUpperCase().replace("'", "''");
                    query = new StringBuffer(String.valueOf(query)).append(" ").append(op).append(" ").append("UPPER(").append(alias).append(".\"").append(column).append("\") LIKE '%").append(up).append("%'").toString();
                } else if (valuesFromRequest[5].equals("sta")) {
                    up = valuesFromRequest[6].toString().toUpperCase().replace("'", "''");
                    query = new StringBuffer(String.valueOf(query)).append(" ").append(op).append(" ").append("UPPER(").append(alias).append(".\"").append(column).append("\") LIKE '").append(up).append("%'").toString();
                }
            } else {
                if (valuesFromRequest[5].equals("eq")) {
                    query = new StringBuffer(String.valueOf(query)).append(" ").append(op).append(" ").append(alias).append(".\"").append(column).append("\"=").append(sqlValue(valuesFromRequest[6])).toString();
                } else if (valuesFromRequest[5].equals("min")) {
                    query = new StringBuffer(String.valueOf(query)).append(" ").append(op).append(" ").append(alias).append(".\"").append(column).append("\"<").append(sqlValue(valuesFromRequest[6])).toString();
                } else if (valuesFromRequest[5].equals("mag")) {
                    query = new StringBuffer(String.valueOf(query)).append(" ").append(op).append(" ").append(alias).append(".\"").append(column).append("\">").append(sqlValue(valuesFromRequest[6])).toString();
                }
            }
        }
        if (query.length() > 0)
            query = new StringBuffer("(").append(query).append(")").toString();
        return query;
    }

    public String toForm() {
        String HTMLtext = "";
        validate();
        Enumeration en = null;
        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("\t<tr>").toString();
        // colonna 0 - target class
        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(0).append("\">").toString();
        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select size=\"1\" name=\"r").append(row).append("d").append(0).append("\" onChange=\"choose(").append(row).append(")\">").toString();
        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"\">").append(multilanguage.getMessage("com.choose")).append("...</option>").toString();
        en = classVector.elements();
        ClassBean cb = null;
        AttributeBean ab = null;
        LookupBean lb = null;
        Vector vett = null;
        int i = 1;
        while (en.hasMoreElements()) {
            cb = (ClassBean) en.nextElement();
            if (valuesFromRequest[0].equals(new StringBuffer("class").append(i).toString()) && halfValid) {
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append("class").append(i).append("\"").append(" selected>").append(cb.getDescription()).append("</option>").toString();
            } else {
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append("class").append(i).append("\"").append(">").append(cb.getDescription()).append("</option>").toString();
            }
            i++;
        }
        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
        // colonna 1 - target attribute
        if (valuesFromRequest[1].length() != 0) {
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(1).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select size=\"1\" name=\"r").append(row).append("d").append(1).append("\" onChange=\"choosetype(").append(row).append(")\">").toString();
            en = attributeVector.elements();
            while (en.hasMoreElements()) {
                ab = (AttributeBean) en.nextElement();
                if ((ab.getName().equals(valuesFromRequest[1])) && halfValid) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(ab.getName()).append("\" selected>").append(ab.getDescription()).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(ab.getName()).append("\">").append(ab.getDescription()).append("</option>").toString();
                }
            }
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
        } else {
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(1).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select size=\"1\" name=\"r").append(row).append("d").append(1).append("\" onChange=\"choosetype(").append(row).append(")\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"\"></option>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
        }
        // colonna 2 - comparison operator
        if (halfValid == false) {
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(2).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select size=\"1\" name=\"r").append(row).append("d").append(2).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"\"></option>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
            // colonna 3 - compared with
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(3).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select size=\"1\" name=\"r").append(row).append("d").append(3).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"\"></option>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
        } else {
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(2).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select size=\"1\" name=\"r").append(row).append("d").append(2).append("\">").toString();
            // test attributbean type
            if (attributeBean.getType() == 10) {
                if (valuesFromRequest[2].equals("eq")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\" selected>").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\">").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                }
                if (valuesFromRequest[2].equals("con")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"con\" selected>").append(multilanguage.getMessage("com.contains")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"con\">").append(multilanguage.getMessage("com.contains")).append("</option>").toString();
                }
                if (valuesFromRequest[2].equals("sta")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"sta\" selected>").append(multilanguage.getMessage("com.startswith")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"sta\">").append(multilanguage.getMessage("com.startswith")).append("</option>").toString();
                }
            } else {
                if (valuesFromRequest[2].equals("eq")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\" selected>").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\">").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                }
                if (valuesFromRequest[2].equals("min")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"min\" selected>").append(multilanguage.getMessage("com.minor")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"min\">").append(multilanguage.getMessage("com.minor")).append("</option>").toString();
                }
                if (valuesFromRequest[2].equals("mag")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"mag\" selected>").append(multilanguage.getMessage("com.greater")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"mag\">").append(multilanguage.getMessage("com.greater")).append("</option>").toString();
                }
            }
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
            // colonna 3 - compared with
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(3).append("\">").toString();
            if (attributeBean.getType() == 7) {
                // lookup
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select name=\"r").append(row).append("d").append(3).append("\">").toString();
                en = lookupVector.elements();
                while (en.hasMoreElements()) {
                    lb = (LookupBean) en.nextElement();
                    if (lb.getId() != Integer.parseInt(valuesFromRequest[3])) {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\">").append(lb.getDescription()).append("</option>").toString();
                    } else {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\" selected>").append(lb.getDescription()).append("</option>").toString();
                    }
                }
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            } else if (attributeBean.getType() == 8) {
                // reference
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select name=\"r").append(row).append("d").append(3).append("\">").toString();
                if (referenceHash.containsKey(attributeBean.getReference())) {
                    vett = (Vector) referenceHash.get(attributeBean.getReference());
                }
                if (vett != null) {
                    en = vett.elements();
                    while (en.hasMoreElements()) {
                        lb = (LookupBean) en.nextElement();
                        if (lb.getId() != Integer.parseInt(valuesFromRequest[3])) {
                            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\">").append(lb.getDescription()).append("</option>").toString();
                        } else {
                            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\" selected>").append(lb.getDescription()).append("</option>").toString();
                        }
                    }
                }
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            } else {
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<input type=\"text\" name=\"r").append(row).append("d").append(3).append("\" value=\"").append(ResponseUtils.filter(valuesFromRequest[3])).append("\">").toString();
            }
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
        }
        // colonna 4 - and / or
        if ((valuesFromRequest[4].length() == 0) || (valuesFromRequest[4].equals("AND"))) {
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(4).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select name=\"r").append(row).append("d").append(4).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("  <option value=\"AND\" selected>AND</option>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("  <option value=\"OR\">OR</option>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
        } else {
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(4).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select name=\"r").append(row).append("d").append(4).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("  <option value=\"AND\">AND</option>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("  <option value=\"OR\" selected>OR</option>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
        }
        // colonna 5 - comparison operator
        if (fullValid == false) {
            if (halfValid == true) {
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(5).append("\">").toString();
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select size=\"1\" name=\"r").append(row).append("d").append(5).append("\">").toString();
                if (attributeBean.getType() == 10) {
                    if (valuesFromRequest[5].equals("eq")) {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\" selected>").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                    } else {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\">").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                    }
                    if (valuesFromRequest[5].equals("con")) {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"con\" selected>").append(multilanguage.getMessage("com.contains")).append("</option>").toString();
                    } else {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"con\">").append(multilanguage.getMessage("com.contains")).append("</option>").toString();
                    }
                    if (valuesFromRequest[5].equals("sta")) {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"sta\" selected>").append(multilanguage.getMessage("com.startswith")).append("</option>").toString();
                    } else {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"sta\">").append(multilanguage.getMessage("com.startswith")).append("</option>").toString();
                    }
                } else {
                    if (valuesFromRequest[5].equals("eq")) {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\" selected>").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                    } else {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\">").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                    }
                    if (valuesFromRequest[5].equals("min")) {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"min\" selected>").append(multilanguage.getMessage("com.minor")).append("</option>").toString();
                    } else {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"min\">").append(multilanguage.getMessage("com.minor")).append("</option>").toString();
                    }
                    if (valuesFromRequest[5].equals("mag")) {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"mag\" selected>").append(multilanguage.getMessage("com.greater")).append("</option>").toString();
                    } else {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"mag\">").append(multilanguage.getMessage("com.greater")).append("</option>").toString();
                    }
                }
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(6).append("\">").toString();
                if (attributeBean.getType() == 7) {
                    // lookup
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select name=\"r").append(row).append("d").append(6).append("\">").toString();
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"\"></option>").toString();
                    en = lookupVector.elements();
                    while (en.hasMoreElements()) {
                        lb = (LookupBean) en.nextElement();
                        if ((valuesFromRequest[6].length() == 0) || (lb.getId() != Integer.parseInt(valuesFromRequest[6]))) {
                            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\">").append(lb.getDescription()).append("</option>").toString();
                        } else {
                            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\" selected>").append(lb.getDescription()).append("</option>").toString();
                        }
                    }
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
                } else if (attributeBean.getType() == 8) {
                    // reference
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select name=\"r").append(row).append("d").append(6).append("\">").toString();
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"\"></option>").toString();
                    if (referenceHash.containsKey(attributeBean.getReference())) {
                        vett = (Vector) referenceHash.get(attributeBean.getReference());
                    }
                    if (vett != null) {
                        en = vett.elements();
                        while (en.hasMoreElements()) {
                            lb = (LookupBean) en.nextElement();
                            if ((valuesFromRequest[6].length() == 0) || (lb.getId() != Integer.parseInt(valuesFromRequest[6]))) {
                                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\">").append(lb.getDescription()).append("</option>").toString();
                            } else {
                                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\" selected>").append(lb.getDescription()).append("</option>").toString();
                            }
                        }
                    }
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<input type=\"text\" name=\"r").append(row).append("d").append(6).append("\" value=\"").append(ResponseUtils.filter(valuesFromRequest[6])).append("\">").toString();
                }
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
            } else {
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(5).append("\">").toString();
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select size=\"1\" name=\"r").append(row).append("d").append(5).append("\">").toString();
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"\"></option>").toString();
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
                // colonna 6 - compared with
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(6).append("\">").toString();
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select size=\"1\" name=\"r").append(row).append("d").append(6).append("\">").toString();
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"\"></option>").toString();
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
            }
        } else {
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(5).append("\">").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select size=\"1\" name=\"r").append(row).append("d").append(5).append("\">").toString();
            if (attributeBean.getType() == 10) {
                if (valuesFromRequest[5].equals("eq")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\" selected>").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\">").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                }
                if (valuesFromRequest[5].equals("con")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"con\" selected>").append(multilanguage.getMessage("com.contains")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"con\">").append(multilanguage.getMessage("com.contains")).append("</option>").toString();
                }
                if (valuesFromRequest[5].equals("sta")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"sta\" selected>").append(multilanguage.getMessage("com.startswith")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"sta\">").append(multilanguage.getMessage("com.startswith")).append("</option>").toString();
                }
            } else {
                if (valuesFromRequest[5].equals("eq")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\" selected>").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"eq\">").append(multilanguage.getMessage("com.equal")).append("</option>").toString();
                }
                if (valuesFromRequest[5].equals("min")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"min\" selected>").append(multilanguage.getMessage("com.minor")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"min\">").append(multilanguage.getMessage("com.minor")).append("</option>").toString();
                }
                if (valuesFromRequest[5].equals("mag")) {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"mag\" selected>").append(multilanguage.getMessage("com.greater")).append("</option>").toString();
                } else {
                    HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"mag\">").append(multilanguage.getMessage("com.greater")).append("</option>").toString();
                }
            }
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
            // colonna 6 - compared with
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td id=\"r").append(row).append("c").append(6).append("\">").toString();
            if (attributeBean.getType() == 7) {
                // lookup
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select name=\"r").append(row).append("d").append(6).append("\">").toString();
                en = lookupVector.elements();
                while (en.hasMoreElements()) {
                    lb = (LookupBean) en.nextElement();
                    if (lb.getId() != Integer.parseInt(valuesFromRequest[6])) {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\">").append(lb.getDescription()).append("</option>").toString();
                    } else {
                        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\" selected>").append(lb.getDescription()).append("</option>").toString();
                    }
                }
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            } else if (attributeBean.getType() == 8) {
                // reference
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<select name=\"r").append(row).append("d").append(6).append("\">").toString();
                if (referenceHash.containsKey(attributeBean.getReference())) {
                    vett = (Vector) referenceHash.get(attributeBean.getReference());
                }
                if (vett != null) {
                    en = vett.elements();
                    while (en.hasMoreElements()) {
                        lb = (LookupBean) en.nextElement();
                        if (lb.getId() != Integer.parseInt(valuesFromRequest[6])) {
                            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\">").append(lb.getDescription()).append("</option>").toString();
                        } else {
                            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("   <option value=\"").append(lb.getId()).append("\" selected>").append(lb.getDescription()).append("</option>").toString();
                        }
                    }
                }
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</select>").toString();
            } else {
                HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<input type=\"text\" name=\"r").append(row).append("d").append(6).append("\" value=\"").append(ResponseUtils.filter(valuesFromRequest[6])).append("\">").toString();
            }
            HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
        }
        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<td>").toString();
        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("<a href=\"javascript:document.forms[0].mpath.value='").append(row).append("';document.forms[0].method.value='removefilter';document.forms[0].submit();\"><img class=\"icon\" src=\"images/ico_del.gif\" alt=\"del\" title=\"del\" class=\"icon\"></a>").toString();
        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</td>").toString();
        HTMLtext = new StringBuffer(String.valueOf(HTMLtext)).append("</tr>\n").toString();
        return HTMLtext;
    }

    public int getSubPage() {
        return subPage;
    }

    public void setSubPage(int subPage) {
        this.subPage = subPage;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public boolean isFullValid() {
        return fullValid;
    }

    public boolean isHalfValid() {
        return halfValid;
    }

    public AttributeBean getAttributeBean() {
        return attributeBean;
    }

    public void setAttributeBean(AttributeBean attributeBean) {
        this.attributeBean = attributeBean;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Vector getAttributeVector() {
        return attributeVector;
    }

    public void setAttributeVector(Vector attributeVector) {
        this.attributeVector = attributeVector;
    }

    public void setLookupVector(Vector lookupVector) {
        this.lookupVector = lookupVector;
    }

    public Hashtable getReferenceHash() {
        return referenceHash;
    }

    public void setReferenceHash(Hashtable referenceHash) {
        this.referenceHash = referenceHash;
    }
}
