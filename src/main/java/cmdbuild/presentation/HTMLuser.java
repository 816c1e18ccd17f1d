/*
 * Renders the user administration table, with one row per distinct username from a vector of
 * SecurityBean. toForm first folds entries that share a username into one bean whose group becomes
 * a comma-separated list. It then emits a row per merged bean with edit and delete actions.
 * multilanguage is set only through its setter and must be set before toForm, which reads the
 * column headings from it; the header toolbar defaults to a new Header and is rendered first.
 */
package cmdbuild.presentation;

import cmdbuild.collection.SecurityBean;
import cmdbuild.utils.MultiLanguage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HTMLuser extends HTMLtemplate {

   protected MultiLanguage multilanguage;
   private Vector policyVector;
   private Header header = new Header();

   
   /**
    * Costruttore di HTMLuser
    */
   public HTMLuser() {
   }

   
   /**
    * Costruttore di HTMLuser
    * 
    * @param policyVector vettore di SecurityBean
    */
   public HTMLuser(Vector policyVector) {
      this.policyVector = policyVector;
   }
   
   
   public String toForm() {
      String HTMLtext = header.toForm();
      
      HTMLtext += "<table class=\"show\" cellpadding=\"0\" cellspacing=\"0\">";
      HTMLtext += "\t<th>" + multilanguage.getMessage("com.user") + "(username)</th><th>" +
                 multilanguage.getMessage("com.description") + "</th><th>" +
                 multilanguage.getMessage( "com.administrator") + "</th><th>" +
                 multilanguage.getMessage("com.group") + "</th><th>&nbsp;</th>\n";

      SecurityBean sb = null;
      SecurityBean sb2 = null;

      if (policyVector != null) {

         // Keyed by username, so each user appears once; the stored bean is the first one met for
         // that name.
         Hashtable norepeat = new Hashtable();

         Enumeration en = policyVector.elements();

         while (en.hasMoreElements()) {
            sb = (SecurityBean) en.nextElement();

            System.out.println("sb username=" + sb.getUsername());

            if (!norepeat.containsKey(sb.getUsername())) {
               norepeat.put(sb.getUsername(), sb);
            } else {
               sb2 = (SecurityBean) norepeat.get(sb.getUsername());
               // Wrapping both sides in commas makes this a whole-item match: with groups
               // admin,users and a new group user, ",admin,users," does not contain ",user,", so
               // user is appended.
               if (("," + sb2.getGroup() + ",").indexOf("," + sb.getGroup() + ",") == -1) {
                  // The merge changes the stored SecurityBean itself, which is also an element of
                  // policyVector.
                  sb2.setGroup(sb2.getGroup() + "," + sb.getGroup());
                  norepeat.put(sb2.getUsername(), sb2);
               }
            }
         }

         // Hashtable enumeration order is unspecified, so rows do not follow the order of
         // policyVector.
         en = norepeat.elements();

         while (en.hasMoreElements()) {
            sb = (SecurityBean) en.nextElement();

            // Only status "A" renders as a normal row; any other status is shown in italics.
            if (sb.getStatus().equals("A"))
               HTMLtext += "\t<tr>";
            else
               HTMLtext += "\t<tr style=\"font-style: italic;\">";

            HTMLtext += "<td>" + htmlText(sb.getUsername()) + "</td><td>" + htmlText(sb.getDescription()) + "</td><td>" +
               sb.isAdministrator() + "</td><td>" + htmlText(sb.getGroup()) + "</td>";
            // The username goes through jsString because it sits inside a single-quoted JavaScript
            // string in the onclick handler.
            HTMLtext +=
               "<td><a href=\"javascript:void(0);\" onclick=\"javascript:window.open('modifyuser.jsp?user=" +
               jsString(sb.getUsername()) +
               "',null,'height=400,width=450,status=no,toolbar=no,menubar=no,location=no,resizable');\"><img class=\"icon\" src=\"images/ico_edit.gif\" alt=\"edit\" title=\"edit\"></a>";
            // Deleting asks for confirmation, then writes the username and "del" into userForm and
            // submits it, so the page must contain a form named userForm with target and method
            // fields.
            HTMLtext += "<a href=\"javascript:if (confirm('" + multilanguage.getMessage("HTMLuser.areyousure") + "')){userForm.target.value='" + jsString(sb.getUsername()) + "';userForm.method.value='del';userForm.submit();}\"><img class=\"icon\" src=\"images/ico_del.gif\" alt=\"del\" title=\"del\"></a></td>\n";
            HTMLtext += "</tr>\n";
         }
      }

      HTMLtext += "</table>\n";

      return HTMLtext;

   }

   public Header getHeader() {
      return header;
   }

   public void setHeader(Header header) {
      this.header = header;
   }

   public Vector getPolicyVector() {
      return policyVector;
   }

   public void setPolicyVector(Vector policyVector) {
      this.policyVector = policyVector;
   }

   public MultiLanguage getMultilanguage() {
      return multilanguage;
   }

   public void setMultilanguage(MultiLanguage multilanguage) {
      this.multilanguage = multilanguage;
   }

   /**
    * Turns the five HTML-special characters into entities for cell text; null stays null.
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

   private static String jsString(String s) {
      if (s == null)
         return null;
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            sb.append(c);
         } else {
            String hex = Integer.toHexString(c);
            sb.append("\\u");
            for (int j = hex.length(); j < 4; j++)
               sb.append('0');
            sb.append(hex);
         }
      }
      return sb.toString();
   }

}
