/*
 * Builds the toolbar shown above card and search pages out of small HTML widgets kept in the
 * header vector. The no-argument constructor creates a preset set of action buttons, a check
 * filter, navigation arrows, a page indicator and a label, with copy and paste hidden; the other
 * constructor takes the widgets from the caller. toForm walks the vector in order and sorts each
 * widget by its simple class name into one of three table cells: actions, paging and label.
 * hideAll and showAll switch the visibility of every widget in the vector at once.
 */
package cmdbuild.presentation;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class Header extends HTMLtemplate {
   ActionButton create;
   ActionButton modify;
   ActionButton delete;
   ActionButton copy;
   ActionButton paste;
   ActionButton filter;
   ActionButton nofilter;
   CheckFilter checkFilter;
   Arrows prev;
   Arrows next;
   Arrows first;
   Arrows last;
   CurrentPage page;
   Label label = new Label();
   /**
    * Rendering, hideAll and showAll work on this vector, not on the fields. The single-widget
    * setters replace only the field, so a widget set that way is rendered only if it is also
    * placed in the vector, for example through setHeader.
    */
   Vector header;

   public Header() {

      header = new Vector();

      create = new ActionButton();
      create.setName("crea");
      create.setImage("images/ico_add.gif");
      create.setUrl("management.jsp");
      create.setWhere("inner");

      modify = new ActionButton();
      modify.setName("modifica");
      modify.setImage("images/ico_edit.gif");
      modify.setUrl("management.jsp");
      modify.setWhere("inner");

      delete = new ActionButton();
      delete.setName("cancella");
      delete.setImage("images/ico_del.gif");
      delete.setUrl("management.jsp");
      delete.setWhere("inner");

      copy = new ActionButton();
      copy.setName("copy");
      copy.setImage("images/ico_copy.gif");
      copy.setUrl("management.jsp");
      copy.setWhere("inner");
      // copy and paste are built but hidden; they stay in the vector until setVisible(true) or
      // showAll turns them on.
      copy.setVisible(false);

      paste = new ActionButton();
      paste.setName("paste");
      paste.setImage("images/ico_paste.gif");
      paste.setUrl("management.jsp");
      paste.setWhere("inner");
      paste.setVisible(false);

      filter = new ActionButton();
      filter.setName("filtro");
      filter.setImage("images/ico_cut.gif");
      filter.setUrl("management.jsp");
      filter.setWhere("inner");

      nofilter = new ActionButton();
      nofilter.setName("annulla filtro");
      nofilter.setImage("images/ico_nocut.gif");
      nofilter.setUrl("management.jsp");
      nofilter.setWhere("inner");

      page = new CurrentPage();
      page.setCurrent(4);
      page.setTotal(15);

      prev = new Arrows();
      prev.setName("precedente");
      prev.setImage("images/ico_prev.gif");
      // Arrow URLs are JavaScript that sets cardForm.method and submits the form, so they need a
      // form named cardForm on the page.
      prev.setUrl("javascript:cardForm.method.value='prev';cardForm.submit();");

      next = new Arrows();
      next.setName("successivo");
      next.setImage("images/ico_next.gif");
      next.setUrl("javascript:cardForm.method.value='next';cardForm.submit();");

      first = new Arrows();
      first.setName("primo");
      first.setImage("images/ico_first.gif");
      first.setUrl("javascript:cardForm.method.value='first';cardForm.submit();");

      last = new Arrows();
      last.setName("ultimo");
      last.setImage("images/ico_last.gif");
      last.setUrl("javascript:cardForm.method.value='last';cardForm.submit();");

      label.setLabel("Label di prova");

      checkFilter = new CheckFilter();
      checkFilter.setText("Mostra tutto");
      checkFilter.setName("showAll");
      // The check filter drives searchForm instead, setting method to display and showAll to on
      // before submitting.
      checkFilter.setOnClickAction("javascript:searchForm.method.value='display';showAll.value='on';searchForm.submit()");

      header.add(create);
      header.add(modify);
      header.add(delete);
      header.add(copy);
      header.add(paste);
      header.add(filter);
      header.add(nofilter);
      header.add(checkFilter);

      // Insertion order sets the order within each cell: first, prev, page, next and last are
      // added in that sequence, so the paging cell reads left to right.
      header.add(first);
      header.add(prev);
      header.add(page);
      header.add(next);
      header.add(last);

      header.add(label);

   }

   /**
    * Costruttore di Header
    */
   public Header(ActionButton create, ActionButton modify, ActionButton delete, ActionButton copy, ActionButton paste, ActionButton filter, ActionButton nofilter, CheckFilter checkFilter,
                 Arrows prev, Arrows next, Arrows first, Arrows last, CurrentPage page) {
      super();

      header = new Vector();

      this.create = create;
      this.modify = modify;
      this.delete = delete;
      this.copy=copy;
      this.paste=paste;
      this.filter = filter;
      this.nofilter = nofilter;
      this.checkFilter = checkFilter;
      this.prev = prev;
      this.next = next;
      this.first = first;
      this.last = last;
      this.page = page;

      header.add(create);
      header.add(modify);
      header.add(delete);
      header.add(copy);
      header.add(paste);
      header.add(filter);
      header.add(nofilter);
      header.add(checkFilter);

      header.add(first);
      header.add(prev);
      header.add(page);
      header.add(next);
      header.add(last);

      // The label is not a constructor parameter, so the default Label from the field initializer
      // is added last.
      header.add(label);

   }

   public String toForm() {

      String HTMLtext = "";

      // A hidden header renders as an empty string, which skips the whole table.
      if( !visible ) return HTMLtext;
      
      HTMLtext = "<div id=\"icons\">\n<table id=\"icotable\">\n\t<tr>\n";
      
      String tdAB = "";
      String tdCPA = "";
      String tdL = "";

      Iterator i = header.iterator();
      Object obj = null;
      String tipoclasse = "";

      int in = 0;

      while (i.hasNext()) {
         obj = i.next();
         // Widgets are classified by the simple name of their runtime class, so an instance of a
         // subclass with a different name matches no branch and is not rendered.
         tipoclasse = obj.getClass().getName();
         in = tipoclasse.lastIndexOf(".");
         tipoclasse = tipoclasse.substring(in + 1);

         if (tipoclasse.equals("ActionButton")) {

            ActionButton ab = (ActionButton) obj;

            // The opening td is written only before the first widget of a group; later widgets in
            // the same group are appended inside it.
            if (tdAB.equals(""))
               tdAB = "\t<td class=\"td30\">" + ab.toForm();
            else
               tdAB += ab.toForm();

         } else if (tipoclasse.equals("CheckFilter")) {

            CheckFilter cf = (CheckFilter) obj;

            // CheckFilter shares the action cell, so it appears after whichever action buttons
            // precede it in the vector.
            if (tdAB.equals(""))
               tdAB = "\t<td class=\"td30\">" + cf.toForm();
            else
               tdAB += cf.toForm();

         } else if (tipoclasse.equals("CurrentPage")) {

            CurrentPage cp = (CurrentPage) obj;

            if (tdCPA.equals(""))
               tdCPA = "\t<td class=\"td30\">" + cp.toForm();
            else
               tdCPA += cp.toForm();

         } else if (tipoclasse.equals("Arrows")) {

            Arrows a = (Arrows) obj;

            if (tdCPA.equals(""))
               tdCPA = "\t<td class=\"td30\">" + a.toForm();
            else
               tdCPA += a.toForm();

         } else if (tipoclasse.equals("Label")) {

            Label l = (Label) obj;

            if (tdL.equals(""))
               tdL = "\t<td class=\"td40\">" + l.toForm();
            else
               tdL += l.toForm();

         }

      }

      // Each group closes its td here, and a group with no widgets becomes a &nbsp; cell, so the
      // row always has three cells.
      if (tdAB.equals(""))
         tdAB = "\t<td>&nbsp;</td>\n";
      else
         tdAB += "</td>\n";

      if (tdCPA.equals(""))
         tdCPA = "\t<td>&nbsp;</td>\n";
      else
         tdCPA += "</td>\n";

      if (tdL.equals(""))
         tdL = "\t<td>&nbsp;</td>\n";
      else
         tdL += "</td>\n";

      HTMLtext += tdAB + tdCPA + tdL;
      HTMLtext += "\t</tr>\n</table>\n</div>\n";

      return HTMLtext;
   }

   /**
    * Every element of the vector must be an HTMLtemplate, including any supplied through
    * setHeader, or the cast throws ClassCastException.
    */
   public void hideAll() {
      Enumeration en = header.elements();
      HTMLtemplate html = null;
      while (en.hasMoreElements()) {
         html = (HTMLtemplate) en.nextElement();
         html.setVisible(false);
      }

   }

   public void showAll() {
      Enumeration en = header.elements();
      HTMLtemplate html = null;
      while (en.hasMoreElements()) {
         html = (HTMLtemplate) en.nextElement();
         html.setVisible(true);
      }

   }

   public ActionButton getCreate() {
      return create;
   }

   public void setCreate(ActionButton create) {
      this.create = create;
   }

   public ActionButton getDelete() {
      return delete;
   }

   public void setDelete(ActionButton delete) {
      this.delete = delete;
   }

   public ActionButton getFilter() {
      return filter;
   }

   public void setFilter(ActionButton filter) {
      this.filter = filter;
   }

   public ActionButton getNofilter() {
      return nofilter;
   }

   public void setNofilter(ActionButton nofilter) {
      this.nofilter = nofilter;
   }

   public Arrows getFirst() {
      return first;
   }

   public void setFirst(Arrows first) {
      this.first = first;
   }

   public Vector getHeader() {
      return header;
   }

   /**
    * Replaces the vector used by toForm, hideAll and showAll; the individual widget fields are
    * left unchanged.
    */
   public void setHeader(Vector header) {
      this.header = header;
   }

   public Arrows getLast() {
      return last;
   }

   public void setLast(Arrows last) {
      this.last = last;
   }

   public ActionButton getModify() {
      return modify;
   }

   public void setModify(ActionButton modify) {
      this.modify = modify;
   }

   public Arrows getNext() {
      return next;
   }

   public void setNext(Arrows next) {
      this.next = next;
   }

   public CurrentPage getPage() {
      return page;
   }

   public void setPage(CurrentPage page) {
      this.page = page;
   }

   public Arrows getPrev() {
      return prev;
   }

   public void setPrev(Arrows prev) {
      this.prev = prev;
   }

   public Label getLabel() {
      return label;
   }

   public void setLabel(Label label) {
      this.label = label;
   }

   public CheckFilter getCheckFilter() {
      return checkFilter;
   }

   public void setCheckFilter(CheckFilter checkFilter) {
      this.checkFilter=checkFilter;
   }

   public ActionButton getCopy() {
      return copy;
   }

   public void setCopy(ActionButton copy) {
      this.copy=copy;
   }

   public ActionButton getPaste() {
      return paste;
   }

   public void setPaste(ActionButton paste) {
      this.paste=paste;
   }

}
