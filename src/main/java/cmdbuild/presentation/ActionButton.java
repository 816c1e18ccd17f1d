package cmdbuild.presentation;

/**
 * <p>ActionButton e' un pulsante della barra (Header): un link con un'immagine
 * che apre la pagina url nel frame where</p>
 */
public class ActionButton extends HTMLtemplate {

   private String name = "";
   private String image = "";
   private String url = "";
   private String where = "";

   /**
    * Costruttore di ActionButton
    */
   public ActionButton() {
      super();
   }

   /**
    * Ritorna la forma HTML del pulsante. Un url "javascript:" viene eseguito nella
    * pagina stessa, quindi in quel caso il target non viene scritto.
    */
   public String toForm() {
      String HTMLtext = "";

      // An invisible button renders as an empty string.
      if (!isVisible()) return HTMLtext;

      // Every value goes through attribute(), so a '"' in it becomes &quot; instead of closing the
      // attribute.
      HTMLtext = "<a href=\"" + attribute(url) + "\"";
      // No target for javascript: urls, in any case and with leading spaces, since they run in the
      // current page.
      if (where != null && where.length() > 0 && !isJavascript(url))
         HTMLtext += " target=\"" + attribute(where) + "\"";
      HTMLtext += "><img class=\"icon\" src=\"" + attribute(image) + "\" alt=\"" +
                  attribute(name) + "\" title=\"" + attribute(name) + "\"></a>";

      return HTMLtext;
   }

   /**
    * Prepara un testo per un attributo HTML tra doppi apici
    */
   private static String attribute(String s) {
      if (s == null)
         return "";
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         // For example, x<"y" becomes x&lt;&quot;y&quot;. Single quotes pass unchanged; every
         // attribute here is double-quoted.
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   private static boolean isJavascript(String url) {
      return url != null && url.trim().toLowerCase().startsWith("javascript:");
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getImage() {
      return image;
   }

   public void setImage(String image) {
      this.image = image;
   }

   public String getUrl() {
      return url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getWhere() {
      return where;
   }

   public void setWhere(String where) {
      this.where = where;
   }

}
