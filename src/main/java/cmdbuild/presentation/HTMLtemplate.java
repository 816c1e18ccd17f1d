package cmdbuild.presentation;

/**
 * Subclasses supply their form markup through toForm; visibility is kept here for all of them.
 */
public abstract class HTMLtemplate {

   /**
    * flag utilizzato per indicare se l'oggetto e' visibile o meno
    */
    public boolean visible;

    
    /**
     * Costruttore di HTMLtemplate
     */
   public  HTMLtemplate() {
      // A template built without arguments starts visible until setVisible(false) is called.
      visible=true;
   }

   
   /**
    * Costruttore di HTMLtemplate
    */
   public HTMLtemplate(boolean visible) {
      this.visible=visible;
   }

   
    /**
     * Ritorna la forma HTML di un elemento di un Form
     */
    public abstract String toForm();

   public boolean isVisible() {
      return visible;
   }

   public void setVisible(boolean visible) {
      this.visible=visible;
   }

}
