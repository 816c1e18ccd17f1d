package cmdbuild.presentation;

/**
 * <p>Arrows e' una freccia della barra (Header) per scorrere le schede: un link,
 * di solito "javascript:", con un'immagine</p>
 */
public class Arrows extends HTMLtemplate {

   private String name = "";
   private String image = "";
   private String url = "";

   /**
    * Costruttore di Arrows
    */
   public Arrows() {
      super();
   }

   /**
    * Ritorna la forma HTML della freccia
    */
   public String toForm() {
      // An invisible arrow yields the empty string, so the caller can append the result without
      // checking visibility first.
      String HTMLtext = "";

      if (!isVisible()) return HTMLtext;

      // The name serves as both the alt text and the tooltip. Every value passes through
      // attribute, so a quote in the url or name cannot end the attribute early.
      HTMLtext = "<a href=\"" + attribute(url) + "\"><img class=\"icon\" src=\"" + attribute(image) +
                 "\" alt=\"" + attribute(name) + "\" title=\"" + attribute(name) + "\"></a>";

      return HTMLtext;
   }

   /**
    * Prepara un testo per un attributo HTML tra doppi apici
    */
   private static String attribute(String s) {
      // A null value becomes "". Only &, <, > and " are replaced and the apostrophe is kept, so
      // the result fits double-quoted attributes and element text only. For example, a"b becomes
      // a&quot;b.
      if (s == null)
         return "";
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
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

}
