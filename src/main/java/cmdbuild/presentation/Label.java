package cmdbuild.presentation;

/**
 * <p>Label e' il titolo della barra (Header). Il testo e' scritto cosi' com'e':
 * puo' contenere HTML (per esempio &lt;BR&gt;)</p>
 */
public class Label extends HTMLtemplate {

   private String label = "";

   /**
    * Costruttore di Label
    */
   public Label() {
      super();
   }

   /**
    * Ritorna la forma HTML del titolo
    */
   public String toForm() {
      String HTMLtext = "";

      // An invisible label gives an empty string rather than an empty span.
      if (!isVisible()) return HTMLtext;

      // A null label also gives "". The text isn't escaped, so HTML in it reaches the page as
      // markup.
      if (label != null)
         HTMLtext = "<span class=\"label\">" + label + "</span>";

      return HTMLtext;
   }

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

}
