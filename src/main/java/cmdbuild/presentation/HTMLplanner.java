/*
 * Renders a paged search-result table as one HTML string, using fields this class does not
 * declare, which must be set before toSearchTable is called. It first turns the lookup beans and
 * every vector in referenceHash into id-to-description maps, so coded cell values can be shown as
 * text. It then appends the header toolbar, a pager row, column headings from thVector and one row
 * per entry of reportVector. Each row's first bean supplies the record's class, object id and
 * tooltip. Cells link to the card page, and the last column to the relation page, only when the
 * user passes the matching permission check.
 */
package cmdbuild.presentation;

import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.LookupBean;
import cmdbuild.utils.GenerateTips;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>HTMLplanner permette di generare la forma HTML di una pagina in stile "planner"</p>
 * 
 * @see  HTMLclass
 */
public class HTMLplanner extends HTMLclass {

   /**
    * Ritorna la forma HTML di una tabella di risultato della ricerca
    */
   public String toSearchTable() {

      // Tooltips are later read from this map with the key classId-value built from each row's
      // first bean; a missing key yields an empty tooltip.
      GenerateTips gentips = new GenerateTips(tipsVector);
      Hashtable tips = gentips.getTips();

      // creo un hashtable dai lookup vector e dai reference
      lookupHash = new Hashtable();
      // Both maps are rebuilt on every call, and ids are stored as strings (id + "") so they match
      // the string values held by AssetBean.
      referenceMap = new Hashtable();

      LookupBean lb = null;
      Enumeration en = null;

      if (lookupVector != null) {
         en = lookupVector.elements();
         while (en.hasMoreElements()) {

            lb = (LookupBean) en.nextElement();
            // Only the first description for a repeated lookup id is kept, whereas referenceMap
            // below lets later duplicates overwrite earlier ones.
            if (!lookupHash.containsKey(lb.getId() + "")) {
               lookupHash.put(lb.getId() + "", lb.getDescription());
            }
         }

      }

      Vector vett = new Vector();

      // referenceHash must not be null; each of its values is a Vector of LookupBean, and all of
      // them are merged into one list, so ids from different reference vectors share one key
      // space.
      en = referenceHash.elements();

      while (en.hasMoreElements()) {
         vett.addAll((Vector) en.nextElement());

      }

      en = vett.elements();

      while (en.hasMoreElements()) {
         lb = (LookupBean) en.nextElement();
         referenceMap.put(lb.getId() + "", lb.getDescription());
      }

      String HTMLtext = header.toForm();

      Vector row = null;
      AssetBean as = null;

      if (reportVector == null)
         System.out.println("reportVector==null");

      if (reportVector != null) {
         // Page count is the ceiling of totalPages / resultsForPage: 45 and 20 give 2 with
         // remainder 5, so tot becomes 3. A resultsForPage of zero throws ArithmeticException.
         int tot = totalPages / resultsForPage;
         System.out.println(totalPages + "/" + resultsForPage + "tot=" + tot);
         if ((totalPages % resultsForPage) != 0)
            ++tot;

         int first = 1;
         int prev, next, last;
         // prev and next are clamped to 1..tot: subpage 1 of 3 gives prev 1 and next 2, while
         // subpage 3 of 3 gives prev 2 and next 3.
         if (subpage > 1)
            prev = subpage - 1;
         else
            prev = 1;

         if (subpage < tot)
            next = subpage + 1;
         else
            next = tot;

         last = tot;

         // With no results tot is 0, so next and last are also 0 and the page box shows 0.
         if (tot == 0)
            subpage = 0; // nessuna pagina di risultati

         // The page input hands first and last to goTo on each key press.
         HTMLtext += "<table><tr><td colspan=\"5\">" + multilanguage.getMessage("HTMLclass.atpage") + " <input type=\"text\" size=\"3\" name=\"pagina\" maxlength=\"3\" value=\"" + subpage + "\" onkeypress=\"goTo(event," + first + "," + last + ")\"> di " + tot;
         HTMLtext += "<a href=\"search.jsp?mode=show&subpage=" + first + "\"><img src=\"images/ico_first.gif\" alt=\"first\" title=\"first\"></a><a href=\"search.jsp?mode=show&subpage=" + prev + "\"><img src=\"images/ico_prev.gif\" alt=\"previous\" title=\"previous\"></a><a href=\"search.jsp?mode=show&subpage=" + next + "\"><img src=\"images/ico_next.gif\" alt=\"next\" title=\"next\"></a><a href=\"search.jsp?mode=show&subpage=" + last + "\"><img src=\"images/ico_last.gif\" alt=\"last\" title=\"last\"></a>";
         HTMLtext += "</td></tr></table>";
         HTMLtext += "<table class=\"show\" cellpadding=\"0\" cellspacing=\"0\">\n";

         en = thVector.elements();

         AttributeBean ab = null;

         HTMLtext += "<th>Classe</th>";
         
         while (en.hasMoreElements()) {

            ab = (AttributeBean) en.nextElement();

            // ActualId and IdClass never get a heading, and neither does any attribute whose
            // BaseDSP is not the string "true"; the same test in the cell loop keeps headings and
            // cells aligned.
            if (!ab.getName().equals("ActualId") &&
                !ab.getName().equals("IdClass") &&
                (ab.getBaseDSP().equals("true"))) {
               HTMLtext += "<th>" + htmlText(ab.getDescription()) + "</th>";
            }
         }
         HTMLtext += "<th>&nbsp;</th>\n";

         String value = "";
         String link = "";
         String tip = "";

         Enumeration enr = reportVector.elements();
         Enumeration eni = null;

         // page counts rows across the whole result set: on subpage 2 with 20 results per page it
         // starts at 20, so the first row becomes 21 and is compared with pageToHighlight to
         // colour the row red.
         int page = 0;
         if (subpage != 0)
            page = (subpage - 1) * resultsForPage;

         while (enr.hasMoreElements()) {

            ++page;
            row = (Vector) enr.nextElement();
            eni = row.elements();
            as = (AssetBean) row.elementAt(0);

            int objid = 0;

            if (as != null) {
               tip = (String) tips.get(as.getClassBean().getId() + "-" + as.getValue());
               // The first bean's value is the record id; it must parse as a decimal int, or
               // NumberFormatException ends the rendering.
               objid = Integer.parseInt(as.getValue());
               if (tip == null)
                  tip = "";
            }

            if (pageToHighlight != page)
               HTMLtext += "<tr>";
            else
               HTMLtext += "<tr style=\"color: red;\">";

            HTMLtext += "<td class=\"arrow\" onmouseover=\"tooltip(this,'"+ tip +"');\" onmouseout=\"exit();\">" +  htmlText(as.getClassBean().getDescription()) +"</td>"; 

            // eni starts again at element 0, so the first bean also gets a cell when it passes the
            // display test.
            while (eni.hasMoreElements()) {

               as = (AssetBean) eni.nextElement();
               if (!as.getName().equals("ActualId") &&
                   !as.getName().equals("IdClass") &&
                   (as.getBaseDSP().equals("true"))) {
                  value = as.getValue();
                  if (value == null || value.equals(""))
                     value = "&nbsp;";
                  else {
                     // Type 7 values are lookup ids and type 8 values are reference ids, replaced
                     // by their descriptions before escaping; values of other types are escaped as
                     // they are.
                     if (as.getType() == 7)
                        value = (String) lookupHash.get(value);
                     else if (as.getType() == 8) { 
                        value = (String) referenceMap.get(value);
                     }
                     value = htmlText(value);

                  }

                  // Permission 1 on className decides whether each cell links to card.jsp with the
                  // record's objid; without it the link only shows an alert.
                  if (user != null && user.isAllowed(className, 1)) {
                     link = "<a href=\"card.jsp?class=" + as.getClassBean().getName() + "&classid=" +
                        as.getClassBean().getId() + "&objid=" + objid +
                        "&mode=show\">" + value + "</a>";

                  } else {
                     link = "<a href=\"javascript:alert('" + multilanguage.getMessage("com.youhavenopermission") + "');\">" +
                        value + "</a>";
                  }

                  if (pageToHighlight != page)
                     HTMLtext += "<td>" + link + "</td>";
                  else
                     HTMLtext += "<td style=\"color: red;\">" + link + "</td>";
               }
            }

            // After the cell loop, as holds the row's last bean, so the relation link takes its
            // class name and id from that bean.
            HTMLtext += "<td>";
            if (user != null && user.isAllowed(className, 3)) {
               HTMLtext += "<a href=\"relation.jsp?class=" + as.getClassBean().getName() + "&classid=" +
                  as.getClassBean().getId() + "&objid=" + objid + "&mode=show\"><img class=\"icon\" src=\"images/ico_add.gif\" alt=\"add relation\" title=\"add relation\"></a>";
            } else {
               HTMLtext += "<a href=\"javascript:alert('" + multilanguage.getMessage("com.youhavenopermission") + "');\"><img class=\"icon\" src=\"images/ico_add.gif\" alt=\"add\" title=\"add\"></a>";
            }

            HTMLtext += "</td>\n";
            HTMLtext += "</tr>\n";
         }
         HTMLtext += "</table>\n";

      }

      return HTMLtext;

   }

   /**
    * Escapes the five HTML-special characters and returns null for null: a<b & "c" becomes a&lt;b
    * &amp; &quot;c&quot;.
    */
   private static String htmlText(String s) {
      if (s == null)
         return null;
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

}
