package cmdbuild.presentation;

/**
 * <p>CheckFilter e' una casella della barra (Header) con un testo accanto; un clic
 * esegue onClickAction</p>
 */
public class CheckFilter extends HTMLtemplate {

   private String name = "";
   private String text = "";
   private String onClickAction = "";
   private boolean checked;

   /**
    * Costruttore di CheckFilter
    */
   public CheckFilter() {
      super();
   }

   /**
    * Ritorna la forma HTML della casella. Senza nome la casella non viene inviata col form.
    */
   public String toForm() {
      String HTMLtext = "";

      if (!isVisible()) return HTMLtext;

      HTMLtext = "<input type=\"checkbox\"";
      // An empty or null name leaves out the attribute entirely rather than writing name="".
      if (name != null && name.length() > 0)
         HTMLtext += " name=\"" + attribute(name) + "\"";
      // The action is escaped like any attribute. A " inside the JavaScript becomes &quot;, and
      // the browser decodes it back before running the handler.
      if (onClickAction != null && onClickAction.length() > 0)
         HTMLtext += " onclick=\"" + attribute(onClickAction) + "\"";
      if (checked)
         HTMLtext += " checked";
      // The text follows the closing > as plain text, not inside a label element. Attribute
      // escaping also suits element text, and a null text becomes "".
      HTMLtext += ">" + attribute(text);

      return HTMLtext;
   }

   /**
    * Prepara un testo per un attributo HTML tra doppi apici
    */
   private static String attribute(String s) {
      // A null value becomes "". The apostrophe is not replaced, so the result must only go inside
      // double-quoted attributes or element text.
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

   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getOnClickAction() {
      return onClickAction;
   }

   public void setOnClickAction(String onClickAction) {
      this.onClickAction = onClickAction;
   }

   public boolean isChecked() {
      return checked;
   }

   public void setChecked(boolean checked) {
      this.checked = checked;
   }

}
