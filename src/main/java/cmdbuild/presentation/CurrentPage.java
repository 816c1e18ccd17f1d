package cmdbuild.presentation;

/**
 * <p>CurrentPage mostra nella barra (Header) la scheda corrente: "corrente / totale"</p>
 */
public class CurrentPage extends HTMLtemplate {

   private int current;
   private int total;

   /**
    * Costruttore di CurrentPage
    */
   public CurrentPage() {
      super();
   }

   /**
    * Ritorna la forma HTML della posizione corrente
    */
   public String toForm() {
      String HTMLtext = "";

      if (!isVisible()) return HTMLtext;

      // Both numbers are written as given, with no range check. For example, current 3 and total
      // 12 gives "&nbsp;3 / 12&nbsp;", and unset values show as 0 / 0.
      HTMLtext = "<span class=\"page\">&nbsp;" + current + " / " + total + "&nbsp;</span>";

      return HTMLtext;
   }

   public int getCurrent() {
      return current;
   }

   public void setCurrent(int current) {
      this.current = current;
   }

   public int getTotal() {
      return total;
   }

   public void setTotal(int total) {
      this.total = total;
   }

}
