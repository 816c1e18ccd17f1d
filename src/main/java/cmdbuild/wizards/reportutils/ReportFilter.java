/*
 * Holds one row of a report filter: seven request values (class, attribute, first operator and
 * value, AND/OR, second operator and value) are kept in an array indexed by the int constants.
 * validate turns them into two flags: halfValid means one condition is complete and fullValid
 * means both are. toForm redraws the row as an HTML table row whose field names feed the same
 * slots on the next submit. toQuery turns the row into a parenthesised SQL condition on
 * alias."column". toQuery only reads the flags, so validate (or toForm, which calls it) must run
 * first, and attributeBean must be set whenever halfValid holds.
 */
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

/**
 * No field is transient, so writing an instance out succeeds only if the MultiLanguage object, the
 * beans and the elements of the held Vectors and Hashtable are serializable too.
 */
public class ReportFilter implements Serializable {
    static final long serialVersionUID = 1L;
    /**
     * ClassBean list shown in column 0; the bean at index i is offered as option value "class" +
     * (i + 1), which getRequestClass maps back to an index.
     */
    private Vector classVector;
    /**
     * AttributeBean list for column 1; each getName becomes an option value and is compared with
     * the TARGET_ATTRIBUTE slot to restore the selection.
     */
    private Vector attributeVector;
    /**
     * LookupBean list for the value selects of an attribute whose type is 7; each getId is the
     * option value.
     */
    private Vector lookupVector;
    /**
     * Keyed by attributeBean.getReference(); each value is cast to a Vector of LookupBean and used
     * for the value selects when the attribute type is 8.
     */
    private Hashtable referenceHash;
    /**
     * Embedded in every field name r<row>d<n>, every cell id r<row>c<n> and the delete link, so
     * two filters with the same row would produce identical field names.
     */
    private int row;
    private int subPage;
    /**
     * Seven slots, one per index constant; clearValues fills them with "", and the length() and
     * equals calls below throw NullPointerException if a null is stored through setValueAt.
     */
    private String[] valuesFromRequest;
    /**
     * Each constant is a slot index and also the <n> in the field name r<row>d<n> and cell id
     * r<row>c<n>; for row 2, TARGET_ATTRIBUTE gives the field r2d1.
     */
    public final static int TARGET_CLASS = 0;
    public final static int TARGET_ATTRIBUTE = 1;
    public final static int FIRST_OPERATION = 2;
    public final static int FIRST_COMPARISON = 3;
    public final static int AND_OR = 4;
    public final static int LAST_OPERATION = 5;
    public final static int LAST_COMPARISON = 6;
    /**
     * Table alias written in front of the column in toQuery; set by mapAlias or setAlias, and
     * inserted as given.
     */
    private String alias;
    /**
     * halfValid needs class, attribute, first operator and first value; fullValid needs halfValid
     * plus second operator and second value. Both are recomputed only by validate.
     */
    private boolean halfValid;
    private boolean fullValid;
    /**
     * Its getType picks the operator set and the value widget, and its getReference picks the
     * referenceHash entry; it is dereferenced in toQuery and toForm whenever halfValid holds.
     */
    private AttributeBean attributeBean;
    /**
     * Supplies the localized option labels through getMessage keys such as com.equal.
     */
    private MultiLanguage multilanguage;

    /**
     * Leaves attributeVector, lookupVector, referenceHash, alias and attributeBean null until
     * their setters run; only classVector is needed to draw an empty row.
     */
    public ReportFilter(MultiLanguage multilanguage, Vector classVector, int row) {
        this.classVector = classVector;
        this.row = row;
        // Size 7 matches the indexes TARGET_CLASS 0 through LAST_COMPARISON 6.
        valuesFromRequest = new String[7];
        halfValid = false;
        fullValid = false;
        this.multilanguage = multilanguage;
        subPage = 0;
        // Puts "" in every slot so the length and equals checks in validate, toQuery and toForm
        // work before any value is set.
        clearValues();
    }

    // Params Name r<row>d<number> for <number> from 0 to 6
    public Vector getRequestParam() {
        Vector res = new Vector();
        // Row 3 gives r3d0 through r3d6 in index order, so position k in the result is the pos to
        // pass to setValueAt for that parameter.
        for (int i = 0; i <= LAST_COMPARISON; i++) {
            res.add("r" + row + "d" + i);
        }
        return res;
    }

    /**
     * Resets only the values; halfValid and fullValid keep their last state until validate runs
     * again.
     */
    public void clearValues() {
        for (int i = 0; i < valuesFromRequest.length; i++) {
            valuesFromRequest[i] = "";
        }
    }

    /**
     * pos must be 0 to 6, or the array access throws ArrayIndexOutOfBoundsException; the flags are
     * not updated here.
     */
    public void setValueAt(String val, int pos) {
        valuesFromRequest[pos] = val;
    }

    /**
     * Prefixes each slot with %, so the values class1, Code, eq, x, AND, "", "" print as
     * %class1%Code%eq%x%AND%%.
     */
    public void showValues() {
        String debug = "";
        for (int i = 0; i < valuesFromRequest.length; i++) {
            debug += "%" + valuesFromRequest[i];
        }
        System.out.println("rf DEBUG vales=" + debug);
    }

    /**
     * Returns the raw attribute name, or "" when none was chosen.
     */
    public String getRequestAttribute() {
        return valuesFromRequest[TARGET_ATTRIBUTE];
    }

    /**
     * The class option value is "class" plus a 1-based number: "class3" becomes "3" after dropping
     * five characters, parses to 3, and is decremented to index 2 of classVector. It returns ""
     * when the slot is empty or does not start with "c"; a number past the vector's size throws.
     */
    public String getRequestClass() {
        String result = "";
        int c = 0;
        if ((valuesFromRequest[TARGET_CLASS].length() > 0) && (valuesFromRequest[TARGET_CLASS].startsWith("c"))) {
            result = valuesFromRequest[TARGET_CLASS];
            result = result.substring(5, result.length());
            c = Integer.parseInt(result);
            c--;
            result = ((ClassBean) classVector.elementAt(c)).getName();
        }
        return result;
    }

    /**
     * Numbers the given beans from 1 in enumeration order and maps class<i> to getComment, then
     * looks up the stored class value; the numbering matches the options only if aliases is
     * ordered like classVector. With no matching key alias becomes null, and Hashtable.put throws
     * NullPointerException if a getComment is null.
     */
    public void mapAlias(Vector aliases) {
        Hashtable h = new Hashtable();
        Enumeration en = aliases.elements();
        ClassBean cb = null;
        int i = 1;
        while (en.hasMoreElements()) {
            cb = (ClassBean) en.nextElement();
            h.put("class" + i, cb.getComment());
            i++;
        }
        alias = (String) h.get(valuesFromRequest[TARGET_CLASS]);
    }

    /**
     * Both flags are cleared first, so a row that lost a value does not keep a stale true. AND_OR
     * is not checked; an empty one becomes AND in toQuery and is preselected as AND in toForm.
     */
    public void validate() {
        halfValid = false;
        fullValid = false;
        if ((valuesFromRequest[TARGET_CLASS].length() > 0) && (valuesFromRequest[TARGET_CLASS].startsWith("c"))) {
            if ((valuesFromRequest[TARGET_ATTRIBUTE].length() > 0) && (valuesFromRequest[FIRST_OPERATION].length() > 0) && (valuesFromRequest[FIRST_COMPARISON].length() > 0))
                halfValid = true;
            // fullValid is reachable only through halfValid, so fullValid implies halfValid.
            if ((halfValid == true) && (valuesFromRequest[LAST_OPERATION].length() > 0) && (valuesFromRequest[LAST_COMPARISON].length() > 0))
                fullValid = true;
        }
    }

    /**
     * Doubles embedded double quotes so the name stays a single identifier inside "…": a"b becomes
     * a""b.
     */
    private static String sqlIdentifier(String name) {
        return name.replace("\"", "\"\"");
    }

    /**
     * Only OR in any case, with surrounding spaces trimmed, yields OR; " or " gives OR while "",
     * "AND" or "xor" give AND.
     */
    private static String sqlLogicalOperator(String op) {
        return "OR".equalsIgnoreCase(op.trim()) ? "OR" : "AND";
    }

    /**
     * Optional minus, digits and an optional fraction pass through bare; anything else is
     * single-quoted with inner quotes doubled: "-12.5" stays -12.5, "O'Neil" becomes 'O''Neil',
     * "1e3" becomes '1e3' and "" becomes ''.
     */
    private static String sqlValue(String value) {
        if (value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Returns "" unless halfValid. For alias t, attribute Code of type 10, eq and "ab", it yields
     * (UPPER(t."Code")='AB'); for type 5, min 5, OR, mag 10 on Price it yields (t."Price"<5 OR
     * t."Price">10). An operator key outside the branches adds nothing.
     */
    public String toQuery() {
        String query = "";
        String up = "";
        // Escaped once and reused by every branch of both conditions.
        String column = sqlIdentifier(valuesFromRequest[TARGET_ATTRIBUTE]);
        if (halfValid == true) {
            // Type 10 compares case-insensitively by upper-casing both column and value; con puts
            // % on both sides of the value, sta only after it. The value is always quoted here,
            // without sqlValue, so numeric-looking text stays a string literal.
            if (attributeBean.getType() == 10) {
                if (valuesFromRequest[FIRST_OPERATION].equals("eq")) {
                    query = "UPPER(" + alias + ".\"" + column + "\")='" + valuesFromRequest[FIRST_COMPARISON].toUpperCase().replace("'", "''") + "'";
                } else if (valuesFromRequest[FIRST_OPERATION].equals("con")) {
                    up = valuesFromRequest[FIRST_COMPARISON].toUpperCase().replace("'", "''");
                    query = "UPPER(" + alias + ".\"" + column + "\") LIKE '%" + up + "%'";
                } else if (valuesFromRequest[FIRST_OPERATION].equals("sta")) {
                    up = valuesFromRequest[FIRST_COMPARISON].toUpperCase().replace("'", "''");
                    query = "UPPER(" + alias + ".\"" + column + "\") LIKE '" + up + "%'";
                }
            } else {
                // Other types map eq, min and mag to =, < and >; sqlValue decides the quoting, so
                // numeric ids from the lookup and reference selects go in unquoted.
                if (valuesFromRequest[FIRST_OPERATION].equals("eq")) {
                    query = alias + ".\"" + column + "\"=" + sqlValue(valuesFromRequest[FIRST_COMPARISON]);
                } else if (valuesFromRequest[FIRST_OPERATION].equals("min")) {
                    query = alias + ".\"" + column + "\"<" + sqlValue(valuesFromRequest[FIRST_COMPARISON]);
                } else if (valuesFromRequest[FIRST_OPERATION].equals("mag")) {
                    query = alias + ".\"" + column + "\">" + sqlValue(valuesFromRequest[FIRST_COMPARISON]);
                }
            }
        }
        // Because fullValid implies halfValid, this part is appended after the first condition
        // with the chosen AND or OR between them.
        if (fullValid == true) {
            String op = sqlLogicalOperator(valuesFromRequest[AND_OR]);
            if (attributeBean.getType() == 10) {
                if (valuesFromRequest[LAST_OPERATION].equals("eq")) {
                    query += " " + op + " UPPER(" + alias + ".\"" + column + "\")='" + valuesFromRequest[LAST_COMPARISON].toUpperCase().replace("'", "''") + "'";
                } else if (valuesFromRequest[LAST_OPERATION].equals("con")) {
                    up = valuesFromRequest[LAST_COMPARISON].toUpperCase().replace("'", "''");
                    query += " " + op + " UPPER(" + alias + ".\"" + column + "\") LIKE '%" + up + "%'";
                } else if (valuesFromRequest[LAST_OPERATION].equals("sta")) {
                    up = valuesFromRequest[LAST_COMPARISON].toUpperCase().replace("'", "''");
                    query += " " + op + " UPPER(" + alias + ".\"" + column + "\") LIKE '" + up + "%'";
                }
            } else {
                if (valuesFromRequest[LAST_OPERATION].equals("eq")) {
                    query += " " + op + " " + alias + ".\"" + column + "\"=" + sqlValue(valuesFromRequest[LAST_COMPARISON]);
                } else if (valuesFromRequest[LAST_OPERATION].equals("min")) {
                    query += " " + op + " " + alias + ".\"" + column + "\"<" + sqlValue(valuesFromRequest[LAST_COMPARISON]);
                } else if (valuesFromRequest[LAST_OPERATION].equals("mag")) {
                    query += " " + op + " " + alias + ".\"" + column + "\">" + sqlValue(valuesFromRequest[LAST_COMPARISON]);
                }
            }
        }
        // The parentheses keep an OR inside this row grouped when the fragment is combined with
        // other SQL.
        if (query.length() > 0)
            query = "(" + query + ")";
        return query;
    }

    /**
     * Runs validate first, then emits one row: cells c0 to c6 with fields r<row>d0 to d6, the same
     * names getRequestParam lists, plus a delete cell. Stored values are re-marked as selected,
     * and the operator and value cells stay empty placeholders until the matching flag is set.
     */
    public String toForm() {
        String HTMLtext = "";
        validate();
        Enumeration en = null;
        HTMLtext += "\t<tr>";
        // colonna 0 - target class
        HTMLtext += "<td id=\"r" + row + "c0\">";
        HTMLtext += "<select size=\"1\" name=\"r" + row + "d0\" onChange=\"choose(" + row + ")\">";
        // The blank option posts "", which fails validate's check for a class value.
        HTMLtext += "   <option value=\"\">" + multilanguage.getMessage("com.choose") + "...</option>";
        en = classVector.elements();
        ClassBean cb = null;
        AttributeBean ab = null;
        LookupBean lb = null;
        Vector vett = null;
        // Counting from 1 produces the class<i> values that getRequestClass and mapAlias decode.
        int i = 1;
        while (en.hasMoreElements()) {
            cb = (ClassBean) en.nextElement();
            // A class is marked selected only after validate passes, so a row with a class but no
            // complete condition shows no selected class.
            if (valuesFromRequest[TARGET_CLASS].equals("class" + i) && halfValid) {
                HTMLtext += "   <option value=\"class" + i + "\" selected>" + cb.getDescription() + "</option>";
            } else {
                HTMLtext += "   <option value=\"class" + i + "\">" + cb.getDescription() + "</option>";
            }
            i++;
        }
        HTMLtext += "</select>";
        HTMLtext += "</td>";
        // colonna 1 - target attribute
        if (valuesFromRequest[TARGET_ATTRIBUTE].length() != 0) {
            HTMLtext += "<td id=\"r" + row + "c1\">";
            HTMLtext += "<select size=\"1\" name=\"r" + row + "d1\" onChange=\"choosetype(" + row + ")\">";
            en = attributeVector.elements();
            while (en.hasMoreElements()) {
                ab = (AttributeBean) en.nextElement();
                if ((ab.getName().equals(valuesFromRequest[TARGET_ATTRIBUTE])) && halfValid) {
                    HTMLtext += "   <option value=\"" + ab.getName() + "\" selected>" + ab.getDescription() + "</option>";
                } else {
                    HTMLtext += "   <option value=\"" + ab.getName() + "\">" + ab.getDescription() + "</option>";
                }
            }
            HTMLtext += "</select>";
            HTMLtext += "</td>";
        } else {
            HTMLtext += "<td id=\"r" + row + "c1\">";
            HTMLtext += "<select size=\"1\" name=\"r" + row + "d1\" onChange=\"choosetype(" + row + ")\">";
            HTMLtext += "   <option value=\"\"></option>";
            HTMLtext += "</select>";
            HTMLtext += "</td>";
        }
        // colonna 2 - comparison operator
        if (halfValid == false) {
            HTMLtext += "<td id=\"r" + row + "c2\">";
            HTMLtext += "<select size=\"1\" name=\"r" + row + "d2\">";
            HTMLtext += "   <option value=\"\"></option>";
            HTMLtext += "</select>";
            HTMLtext += "</td>";
            // colonna 3 - compared with
            HTMLtext += "<td id=\"r" + row + "c3\">";
            HTMLtext += "<select size=\"1\" name=\"r" + row + "d3\">";
            HTMLtext += "   <option value=\"\"></option>";
            HTMLtext += "</select>";
            HTMLtext += "</td>";
        } else {
            HTMLtext += "<td id=\"r" + row + "c2\">";
            HTMLtext += "<select size=\"1\" name=\"r" + row + "d2\">";
            // test attributbean type
            if (attributeBean.getType() == 10) {
                if (valuesFromRequest[FIRST_OPERATION].equals("eq")) {
                    HTMLtext += "   <option value=\"eq\" selected>" + multilanguage.getMessage("com.equal") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"eq\">" + multilanguage.getMessage("com.equal") + "</option>";
                }
                if (valuesFromRequest[FIRST_OPERATION].equals("con")) {
                    HTMLtext += "   <option value=\"con\" selected>" + multilanguage.getMessage("com.contains") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"con\">" + multilanguage.getMessage("com.contains") + "</option>";
                }
                if (valuesFromRequest[FIRST_OPERATION].equals("sta")) {
                    HTMLtext += "   <option value=\"sta\" selected>" + multilanguage.getMessage("com.startswith") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"sta\">" + multilanguage.getMessage("com.startswith") + "</option>";
                }
            } else {
                if (valuesFromRequest[FIRST_OPERATION].equals("eq")) {
                    HTMLtext += "   <option value=\"eq\" selected>" + multilanguage.getMessage("com.equal") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"eq\">" + multilanguage.getMessage("com.equal") + "</option>";
                }
                if (valuesFromRequest[FIRST_OPERATION].equals("min")) {
                    HTMLtext += "   <option value=\"min\" selected>" + multilanguage.getMessage("com.minor") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"min\">" + multilanguage.getMessage("com.minor") + "</option>";
                }
                if (valuesFromRequest[FIRST_OPERATION].equals("mag")) {
                    HTMLtext += "   <option value=\"mag\" selected>" + multilanguage.getMessage("com.greater") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"mag\">" + multilanguage.getMessage("com.greater") + "</option>";
                }
            }
            HTMLtext += "</select>";
            HTMLtext += "</td>";
            // colonna 3 - compared with
            HTMLtext += "<td id=\"r" + row + "c3\">";
            // Type 7 draws its values from lookupVector, type 8 from referenceHash, any other type
            // gets a text box. There is no blank option here, and FIRST_COMPARISON, non-empty
            // under halfValid, must parse as an int or parseInt throws NumberFormatException.
            if (attributeBean.getType() == 7) {
                // lookup
                HTMLtext += "<select name=\"r" + row + "d3\">";
                en = lookupVector.elements();
                while (en.hasMoreElements()) {
                    lb = (LookupBean) en.nextElement();
                    if (lb.getId() != Integer.parseInt(valuesFromRequest[FIRST_COMPARISON])) {
                        HTMLtext += "   <option value=\"" + lb.getId() + "\">" + lb.getDescription() + "</option>";
                    } else {
                        HTMLtext += "   <option value=\"" + lb.getId() + "\" selected>" + lb.getDescription() + "</option>";
                    }
                }
                HTMLtext += "</select>";
            } else if (attributeBean.getType() == 8) {
                // reference
                HTMLtext += "<select name=\"r" + row + "d3\">";
                // referenceHash must be non-null here; when the reference key is absent vett stays
                // null and the select is emitted with no options.
                if (referenceHash.containsKey(attributeBean.getReference())) {
                    vett = (Vector) referenceHash.get(attributeBean.getReference());
                }
                if (vett != null) {
                    en = vett.elements();
                    while (en.hasMoreElements()) {
                        lb = (LookupBean) en.nextElement();
                        if (lb.getId() != Integer.parseInt(valuesFromRequest[FIRST_COMPARISON])) {
                            HTMLtext += "   <option value=\"" + lb.getId() + "\">" + lb.getDescription() + "</option>";
                        } else {
                            HTMLtext += "   <option value=\"" + lb.getId() + "\" selected>" + lb.getDescription() + "</option>";
                        }
                    }
                }
                HTMLtext += "</select>";
            } else {
                // ResponseUtils.filter escapes HTML special characters, so a typed value such as
                // a<b is echoed as text inside the attribute.
                HTMLtext += "<input type=\"text\" name=\"r" + row + "d3\" value=\"" + ResponseUtils.filter(valuesFromRequest[FIRST_COMPARISON]) + "\">";
            }
            HTMLtext += "</td>";
        }
        // colonna 4 - and / or
        if ((valuesFromRequest[AND_OR].length() == 0) || (valuesFromRequest[AND_OR].equals("AND"))) {
            HTMLtext += "<td id=\"r" + row + "c4\">";
            HTMLtext += "<select name=\"r" + row + "d4\">";
            HTMLtext += "  <option value=\"AND\" selected>AND</option>";
            HTMLtext += "  <option value=\"OR\">OR</option>";
            HTMLtext += "</select>";
            HTMLtext += "</td>";
        } else {
            HTMLtext += "<td id=\"r" + row + "c4\">";
            HTMLtext += "<select name=\"r" + row + "d4\">";
            HTMLtext += "  <option value=\"AND\">AND</option>";
            HTMLtext += "  <option value=\"OR\" selected>OR</option>";
            HTMLtext += "</select>";
            HTMLtext += "</td>";
        }
        // colonna 5 - comparison operator
        if (fullValid == false) {
            if (halfValid == true) {
                HTMLtext += "<td id=\"r" + row + "c5\">";
                HTMLtext += "<select size=\"1\" name=\"r" + row + "d5\">";
                if (attributeBean.getType() == 10) {
                    if (valuesFromRequest[LAST_OPERATION].equals("eq")) {
                        HTMLtext += "   <option value=\"eq\" selected>" + multilanguage.getMessage("com.equal") + "</option>";
                    } else {
                        HTMLtext += "   <option value=\"eq\">" + multilanguage.getMessage("com.equal") + "</option>";
                    }
                    if (valuesFromRequest[LAST_OPERATION].equals("con")) {
                        HTMLtext += "   <option value=\"con\" selected>" + multilanguage.getMessage("com.contains") + "</option>";
                    } else {
                        HTMLtext += "   <option value=\"con\">" + multilanguage.getMessage("com.contains") + "</option>";
                    }
                    if (valuesFromRequest[LAST_OPERATION].equals("sta")) {
                        HTMLtext += "   <option value=\"sta\" selected>" + multilanguage.getMessage("com.startswith") + "</option>";
                    } else {
                        HTMLtext += "   <option value=\"sta\">" + multilanguage.getMessage("com.startswith") + "</option>";
                    }
                } else {
                    if (valuesFromRequest[LAST_OPERATION].equals("eq")) {
                        HTMLtext += "   <option value=\"eq\" selected>" + multilanguage.getMessage("com.equal") + "</option>";
                    } else {
                        HTMLtext += "   <option value=\"eq\">" + multilanguage.getMessage("com.equal") + "</option>";
                    }
                    if (valuesFromRequest[LAST_OPERATION].equals("min")) {
                        HTMLtext += "   <option value=\"min\" selected>" + multilanguage.getMessage("com.minor") + "</option>";
                    } else {
                        HTMLtext += "   <option value=\"min\">" + multilanguage.getMessage("com.minor") + "</option>";
                    }
                    if (valuesFromRequest[LAST_OPERATION].equals("mag")) {
                        HTMLtext += "   <option value=\"mag\" selected>" + multilanguage.getMessage("com.greater") + "</option>";
                    } else {
                        HTMLtext += "   <option value=\"mag\">" + multilanguage.getMessage("com.greater") + "</option>";
                    }
                }
                HTMLtext += "</select>";
                HTMLtext += "</td>";
                HTMLtext += "<td id=\"r" + row + "c6\">";
                if (attributeBean.getType() == 7) {
                    // lookup
                    HTMLtext += "<select name=\"r" + row + "d6\">";
                    // The blank option lets the second condition stay unset; LAST_COMPARISON may
                    // be "" in this state, so its length is checked before parseInt.
                    HTMLtext += "   <option value=\"\"></option>";
                    en = lookupVector.elements();
                    while (en.hasMoreElements()) {
                        lb = (LookupBean) en.nextElement();
                        if ((valuesFromRequest[LAST_COMPARISON].length() == 0) || (lb.getId() != Integer.parseInt(valuesFromRequest[LAST_COMPARISON]))) {
                            HTMLtext += "   <option value=\"" + lb.getId() + "\">" + lb.getDescription() + "</option>";
                        } else {
                            HTMLtext += "   <option value=\"" + lb.getId() + "\" selected>" + lb.getDescription() + "</option>";
                        }
                    }
                    HTMLtext += "</select>";
                } else if (attributeBean.getType() == 8) {
                    // reference
                    HTMLtext += "<select name=\"r" + row + "d6\">";
                    // Same reference lookup as the first value; vett may already hold the list
                    // found for column 3, since both use the same key.
                    HTMLtext += "   <option value=\"\"></option>";
                    if (referenceHash.containsKey(attributeBean.getReference())) {
                        vett = (Vector) referenceHash.get(attributeBean.getReference());
                    }
                    if (vett != null) {
                        en = vett.elements();
                        while (en.hasMoreElements()) {
                            lb = (LookupBean) en.nextElement();
                            if ((valuesFromRequest[LAST_COMPARISON].length() == 0) || (lb.getId() != Integer.parseInt(valuesFromRequest[LAST_COMPARISON]))) {
                                HTMLtext += "   <option value=\"" + lb.getId() + "\">" + lb.getDescription() + "</option>";
                            } else {
                                HTMLtext += "   <option value=\"" + lb.getId() + "\" selected>" + lb.getDescription() + "</option>";
                            }
                        }
                    }
                    HTMLtext += "</select>";
                } else {
                    HTMLtext += "<input type=\"text\" name=\"r" + row + "d6\" value=\"" + ResponseUtils.filter(valuesFromRequest[LAST_COMPARISON]) + "\">";
                }
                HTMLtext += "</td>";
            } else {
                HTMLtext += "<td id=\"r" + row + "c5\">";
                HTMLtext += "<select size=\"1\" name=\"r" + row + "d5\">";
                HTMLtext += "   <option value=\"\"></option>";
                HTMLtext += "</select>";
                HTMLtext += "</td>";
                // colonna 6 - compared with
                HTMLtext += "<td id=\"r" + row + "c6\">";
                HTMLtext += "<select size=\"1\" name=\"r" + row + "d6\">";
                HTMLtext += "   <option value=\"\"></option>";
                HTMLtext += "</select>";
                HTMLtext += "</td>";
            }
        } else {
            HTMLtext += "<td id=\"r" + row + "c5\">";
            HTMLtext += "<select size=\"1\" name=\"r" + row + "d5\">";
            if (attributeBean.getType() == 10) {
                if (valuesFromRequest[LAST_OPERATION].equals("eq")) {
                    HTMLtext += "   <option value=\"eq\" selected>" + multilanguage.getMessage("com.equal") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"eq\">" + multilanguage.getMessage("com.equal") + "</option>";
                }
                if (valuesFromRequest[LAST_OPERATION].equals("con")) {
                    HTMLtext += "   <option value=\"con\" selected>" + multilanguage.getMessage("com.contains") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"con\">" + multilanguage.getMessage("com.contains") + "</option>";
                }
                if (valuesFromRequest[LAST_OPERATION].equals("sta")) {
                    HTMLtext += "   <option value=\"sta\" selected>" + multilanguage.getMessage("com.startswith") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"sta\">" + multilanguage.getMessage("com.startswith") + "</option>";
                }
            } else {
                if (valuesFromRequest[LAST_OPERATION].equals("eq")) {
                    HTMLtext += "   <option value=\"eq\" selected>" + multilanguage.getMessage("com.equal") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"eq\">" + multilanguage.getMessage("com.equal") + "</option>";
                }
                if (valuesFromRequest[LAST_OPERATION].equals("min")) {
                    HTMLtext += "   <option value=\"min\" selected>" + multilanguage.getMessage("com.minor") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"min\">" + multilanguage.getMessage("com.minor") + "</option>";
                }
                if (valuesFromRequest[LAST_OPERATION].equals("mag")) {
                    HTMLtext += "   <option value=\"mag\" selected>" + multilanguage.getMessage("com.greater") + "</option>";
                } else {
                    HTMLtext += "   <option value=\"mag\">" + multilanguage.getMessage("com.greater") + "</option>";
                }
            }
            HTMLtext += "</select>";
            HTMLtext += "</td>";
            // colonna 6 - compared with
            HTMLtext += "<td id=\"r" + row + "c6\">";
            if (attributeBean.getType() == 7) {
                // lookup
                HTMLtext += "<select name=\"r" + row + "d6\">";
                en = lookupVector.elements();
                while (en.hasMoreElements()) {
                    lb = (LookupBean) en.nextElement();
                    if (lb.getId() != Integer.parseInt(valuesFromRequest[LAST_COMPARISON])) {
                        HTMLtext += "   <option value=\"" + lb.getId() + "\">" + lb.getDescription() + "</option>";
                    } else {
                        HTMLtext += "   <option value=\"" + lb.getId() + "\" selected>" + lb.getDescription() + "</option>";
                    }
                }
                HTMLtext += "</select>";
            } else if (attributeBean.getType() == 8) {
                // reference
                HTMLtext += "<select name=\"r" + row + "d6\">";
                if (referenceHash.containsKey(attributeBean.getReference())) {
                    vett = (Vector) referenceHash.get(attributeBean.getReference());
                }
                if (vett != null) {
                    en = vett.elements();
                    while (en.hasMoreElements()) {
                        lb = (LookupBean) en.nextElement();
                        if (lb.getId() != Integer.parseInt(valuesFromRequest[LAST_COMPARISON])) {
                            HTMLtext += "   <option value=\"" + lb.getId() + "\">" + lb.getDescription() + "</option>";
                        } else {
                            HTMLtext += "   <option value=\"" + lb.getId() + "\" selected>" + lb.getDescription() + "</option>";
                        }
                    }
                }
                HTMLtext += "</select>";
            } else {
                // Echoed through ResponseUtils.filter like the first value box.
                HTMLtext += "<input type=\"text\" name=\"r" + row + "d6\" value=\"" + ResponseUtils.filter(valuesFromRequest[LAST_COMPARISON]) + "\">";
            }
            HTMLtext += "</td>";
        }
        HTMLtext += "<td>";
        // For row 2 the link sets mpath to '2' and method to removefilter in the page's first
        // form, then submits it.
        HTMLtext += "<a href=\"javascript:document.forms[0].mpath.value='" + row + "';document.forms[0].method.value='removefilter';document.forms[0].submit();\"><img class=\"icon\" src=\"images/ico_del.gif\" alt=\"del\" title=\"del\" class=\"icon\"></a>";
        HTMLtext += "</td>";
        HTMLtext += "</tr>\n";
        return HTMLtext;
    }

    /**
     * subPage is only stored and returned here.
     */
    public int getSubPage() {
        return subPage;
    }

    public void setSubPage(int subPage) {
        this.subPage = subPage;
    }

    public int getRow() {
        return row;
    }

    /**
     * Changes every field name and cell id produced by the next toForm and getRequestParam call.
     */
    public void setRow(int row) {
        this.row = row;
    }

    /**
     * Reflects the last validate call only.
     */
    public boolean isFullValid() {
        return fullValid;
    }

    public boolean isHalfValid() {
        return halfValid;
    }

    public AttributeBean getAttributeBean() {
        return attributeBean;
    }

    /**
     * Must be set before toQuery or toForm run on a halfValid row, since both call getType on it.
     */
    public void setAttributeBean(AttributeBean attributeBean) {
        this.attributeBean = attributeBean;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Overrides the value chosen by mapAlias; it is written into the SQL exactly as given.
     */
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

    /**
     * Needed only for type 8 attributes, where toForm calls containsKey on it.
     */
    public void setReferenceHash(Hashtable referenceHash) {
        this.referenceHash = referenceHash;
    }
}
