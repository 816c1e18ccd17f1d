/*
 * Builds, as HTML strings, the pages of a class under the default manager: the class page in
 * read-only, create and modify form, the paged card list and its popup chooser, the card filter,
 * the card in read-only, create, modify and detail form, the notes and the relation list. A caller
 * first fills the fields through the setters (beans, lookup and reference lists, paging values,
 * user and messages), then calls one to... method, which returns the inner markup of the page. All
 * of them except toSearchPopup, toCardFilter and toWarning start with header.toForm(). buildMaps
 * rebuilds the id-to-description tables that displayValue reads, so each method that shows lookup
 * or reference values calls it first. Text is passed through escapeHtml, escapeJs or encodeUrl
 * according to where it lands, and buttons drive the page by setting method.value and calling
 * submit() on the enclosing form.
 */
package cmdbuild.presentation;

import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.CategoryBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.InheritsBean;
import cmdbuild.collection.LookupBean;
import cmdbuild.collection.RelationBean;
import cmdbuild.collection.SearchRelationBean;
import cmdbuild.utils.GenerateTips;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>HTMLclass genera la forma HTML delle pagine di una classe gestita dal manager
 * di default ("class"): la pagina della classe, la lista e il filtro delle schede,
 * la scheda, le note e le relazioni. HTMLasset e HTMLplanner ne ridefiniscono
 * alcune parti.</p>
 * <p>I metodi to... scrivono solo l'HTML interno: il tag &lt;form&gt; e i campi
 * nascosti (method, ...) li scrive la pagina JSP. I pulsanti usano method.value e
 * submit() del form che li contiene.</p>
 */
public class HTMLclass {

   /** barra dei pulsanti, scritta in testa a ogni pagina */
   protected Header header;
   /** messaggi nella lingua dell'utente */
   protected MultiLanguage multilanguage;
   /** utente collegato, per i permessi */
   protected SecurityDescriptor user;

   // pagina della classe
   protected String className = "";
   protected String classDescription = "";
   /**
    * Shown as the only option of the disabled category select in toClassForm; the create and
    * modify forms list categoryCollection instead.
    */
   protected String category;
   /**
    * Id of the category that categoryOptions marks as selected, used only by the modify form.
    */
   protected int categoryId;
   protected String manager;
   /**
    * Starts as "active"; statusOptions treats null as active and any other value as noactive.
    */
   protected String status = "active";
   /**
    * Name of the chosen parent class, kept selected in toClassCreate after the page reloads with
    * 'loaddefman'.
    */
   protected String inherits = "";
   /**
    * Drives the superclass checkbox only in toClassCreate; the read-only and modify forms take the
    * flag from the matching ClassBean in classCollection.
    */
   protected boolean superClassOn;
   protected boolean disabled;
   /**
    * When its parent is set and is not the root "Class", the read-only and modify forms add a
    * disabled inherits row showing that parent.
    */
   protected InheritsBean superClass;
   /**
    * ClassBean list behind the search select, the subclass chooser and the lookups by name and by
    * id; when null, all three yield nothing.
    */
   protected Collection classCollection = new ArrayList();
   protected Collection categoryCollection = new ArrayList();
   /**
    * Candidate parent classes for toClassCreate; an entry named "Class" is listed with an empty
    * label.
    */
   protected Collection superCollection = new ArrayList();
   /**
    * Holds manager names as Strings, which managerOptions casts element by element.
    */
   protected Collection managersList = new ArrayList();

   // scheda, lista e filtro
   /** valori della scheda (AssetBean) */
   protected Vector assetVector;
   /** valori dei lookup (LookupBean) */
   protected Vector lookupVector;
   /** classe referenziata -> Vector di LookupBean (id = Id della scheda) */
   protected Hashtable referenceHash = new Hashtable();
   /** id del lookup -> descrizione (costruita dalle liste) */
   protected Hashtable lookupHash = new Hashtable();
   /** id della scheda referenziata -> descrizione (costruita dalle liste) */
   protected Hashtable referenceMap = new Hashtable();
   /** righe della lista: Vector di Vector di AssetBean */
   protected Vector reportVector;
   /** colonne della lista (AttributeBean) */
   protected Vector thVector;
   /** relazioni delle schede della lista, per i suggerimenti */
   protected Vector tipsVector;
   /** criteri di relazione del filtro (SearchRelationBean) */
   protected Vector searchRelationVector;
   /** relazioni della scheda (RelationBean) */
   protected Vector relationVector;
   /** nome dell'attributo data-scadenza -> giorni di preavviso (String) */
   protected Hashtable warningHash = new Hashtable();
   /** note della scheda */
   protected String notes;
   /** nome del form HTML della pagina */
   protected String formName = "cardForm";
   /** nel filtro: mostra tutti gli attributi, non solo quelli della lista */
   protected boolean showAll;
   /** id della scheda master di un dettaglio (preseleziona i reference) */
   protected int referenceId;

   // paginazione della lista
   /** numero totale di schede */
   protected int totalPages;
   /** righe per sottopagina */
   protected int resultsForPage = 10;
   /** sottopagina corrente, da 1 */
   protected int subpage;
   /** posizione (da 1) della scheda corrente, evidenziata */
   protected int pageToHighlight;


   /**
    * Costruttore di HTMLclass
    */
   public HTMLclass() {
      // A default bar is built here so every page method can call header.toForm() without prior
      // setup; setHeader replaces it.
      header = new Header();
   }


   /* ===================================================================== */
   /* Pagina della classe                                                    */
   /* ===================================================================== */

   /**
    * La classe in sola lettura
    */
   public String toClassForm() {

      // Read-only page: every field below the search row is disabled, and disabled controls are
      // not posted with the form.
      String HTMLtext = header.toForm();
      HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
      HTMLtext += classSearchRow();
      // The superclass flag comes from the ClassBean with this name; with no match in
      // classCollection the box stays unchecked.
      ClassBean thiscb = findClassByName(className);
      HTMLtext += "\t<tr><td>" + message("com.name") + "</td>" +
                  "<td><input type=\"text\" name=\"name\" value=\"" + escapeHtml(className) + "\" disabled/></td></tr>\n";
      HTMLtext += "\t<tr><td>" + message("com.description") + "</td>" +
                  "<td><input type=\"text\" name=\"description\" value=\"" + escapeHtml(classDescription) + "\" disabled/></td></tr>\n";
      HTMLtext += "\t<tr><td>" + message("com.superclass") + "</td>" +
                  "<td><input type=\"checkbox\" name=\"superClass\"" + (thiscb != null && thiscb.isSuperClass() ? " checked" : "") + " disabled/></td></tr>\n";
      HTMLtext += "\t<tr><td>" + message("com.category") + "</td>" +
                  "<td><select name=\"idCategory\" disabled><option>" + escapeHtml(category) + "</option></select></td></tr>\n";
      // The inherits row appears only for a class whose parent is known and is not the root
      // "Class"; a null superClass hides it too.
      if (superClass != null && superClass.getParent() != null && !superClass.getParent().equals("Class")) {
         HTMLtext += "\t<tr><td>" + message("HTMLclass.inherits") + "</td>" +
                     "<td><select name=\"inherits\" disabled><option value=\"" + escapeHtml(superClass.getParent()) + "\">" +
                     escapeHtml(superClass.getParentDescription()) + "</option></select></td></tr>\n";
      }
      HTMLtext += "\t<tr><td>" + message("com.manager") + "</td>" +
                  "<td><select name=\"manager\" disabled><option value=\"" + escapeHtml(manager) + "\">" + escapeHtml(manager) + "</option></select></td></tr>\n";
      // The status select is disabled but still marks the current status through statusOptions.
      HTMLtext += "\t<tr><td>" + message("com.status") + "</td>" +
                  "<td><select name=\"status\" disabled>" + statusOptions() + "</select></td></tr>\n";
      // A row of blanks with a one-pixel font leaves a thin gap at the end of the table.
      HTMLtext += "\t<tr style=\"font-size:1px\"><td>&nbsp;</td><td>&nbsp;</td></tr>\n";
      HTMLtext += "</table>\n";

      return HTMLtext;
   }

   /**
    * Il form di creazione di una classe. Il cambio del padre ricarica la pagina col
    * metodo 'loaddefman', il cambio del manager col metodo 'loadman'.
    */
   public String toClassCreate() {

      // Every field is editable and is filled from className, classDescription, superClassOn and
      // inherits, so a caller that sets them from the posted values keeps the user's input across
      // the 'loaddefman' and 'loadman' reloads.
      String HTMLtext = header.toForm();
      HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
      HTMLtext += classSearchRow();
      HTMLtext += "\t<tr><td>" + message("com.name") + "</td>" +
                  "<td><input type=\"text\" name=\"name\" value=\"" + escapeHtml(className) + "\" /></td></tr>\n";
      HTMLtext += "\t<tr><td>" + message("com.description") + "</td>" +
                  "<td><input type=\"text\" name=\"description\" value=\"" + escapeHtml(classDescription) + "\" /></td></tr>\n";
      HTMLtext += "\t<tr><td>" + message("com.superclass") + "</td>" +
                  "<td><input type=\"checkbox\" name=\"superClass\"" + (superClassOn ? " checked" : "") + " /></td></tr>\n";
      // With selectCurrent false no category is marked, so the browser shows the first one.
      HTMLtext += "\t<tr><td>" + message("com.category") + "</td><td><select name=\"idCategory\">" + categoryOptions(false) + "</select></td></tr>\n";

      // il padre scelto (inherits) resta selezionato dopo il ricaricamento
      HTMLtext += "\t<tr><td>" + message("HTMLclass.inherits") + "</td><td>";
      HTMLtext += "<select name=\"inherits\" onchange=\"method.value='loaddefman';submit()\">";
      // This first pass only looks for the root "Class" among the candidates; when it is missing,
      // a blank option valued "Class" is written first so the form can still post a root parent.
      boolean hasRoot = false;
      ClassBean cb = null;
      Iterator it = null;
      if (superCollection != null) {
         it = superCollection.iterator();
         while (it.hasNext()) {
            cb = (ClassBean) it.next();
            if ("Class".equals(cb.getName()))
               hasRoot = true;
         }
      }
      if (!hasRoot)
         HTMLtext += "<option value=\"Class\"></option>";
      if (superCollection != null) {
         it = superCollection.iterator();
         while (it.hasNext()) {
            cb = (ClassBean) it.next();
            // The root keeps its value "Class" but shows an empty label, so it looks like the
            // blank option written when the root is missing.
            String description = "Class".equals(cb.getName()) ? "" : cb.getDescription();
            // A parent equal to inherits is marked selected; with inherits "" or null nothing is
            // marked and the first option shows.
            HTMLtext += "<option value=\"" + escapeHtml(cb.getName()) + "\"" +
                        (inherits != null && inherits.equals(cb.getName()) ? " selected" : "") + ">" +
                        escapeHtml(description) + "</option>";
         }
      }
      HTMLtext += "</select></td></tr>\n";

      HTMLtext += "\t<tr><td>" + message("com.manager") + "</td><td>";
      // Changing the manager posts the form at once with method 'loadman'.
      HTMLtext += "<select name=\"manager\" onchange=\"method.value='loadman';submit()\">" + managerOptions() + "</select></td></tr>\n";
      HTMLtext += "\t<tr><td>" + message("com.status") + "</td><td><select name=\"status\">";
      // Fixed choices with active first, so a new class starts as active unless the user changes
      // it.
      HTMLtext += "<option value=\"active\">" + message("com.active") + "</option><option value=\"noactive\">" + message("com.noactive") + "</option>";
      HTMLtext += "</select></td></tr>\n";
      HTMLtext += "\t<tr>";
      // Sets the form's validate field to 'true' and method to 'create' before posting, so the
      // whole form reaches the server in one submit.
      HTMLtext += "<td><input type=\"button\" onclick=\"validate.value='true';method.value='create';submit()\" value=\"" + message("com.confirm") + "\" class=\"button\"></td>";
      // Cancel only navigates back to class.jsp; nothing is posted.
      HTMLtext += "<td><input type=\"button\" name=\"button\" onclick=\"location.href='class.jsp'\" value=\"" + message("com.cancel") + "\" class=\"button\"></td>";
      HTMLtext += "</tr>\n";
      HTMLtext += "\t<tr style=\"font-size:1px\"><td>&nbsp;</td><td>&nbsp;</td></tr>\n";
      HTMLtext += "</table>\n";

      return HTMLtext;
   }

   /**
    * Il form di modifica di una classe
    */
   public String toClassModify() {

      // Same rows as toClassCreate, but the name is readonly, which, unlike disabled, still posts
      // it with the form.
      String HTMLtext = header.toForm();
      HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
      HTMLtext += classSearchRow();
      ClassBean thiscb = findClassByName(className);
      HTMLtext += "\t<tr><td>" + message("com.name") + "</td>" +
                  "<td><input type=\"text\" name=\"name\" value=\"" + escapeHtml(className) + "\" readonly/></td></tr>\n";
      HTMLtext += "\t<tr><td>" + message("com.description") + "</td>" +
                  "<td><input type=\"text\" name=\"description\" value=\"" + escapeHtml(classDescription) + "\" /></td></tr>\n";
      HTMLtext += "\t<tr><td>" + message("com.superclass") + "</td>" +
                  "<td><input type=\"checkbox\" name=\"superClass\"" + (thiscb != null && thiscb.isSuperClass() ? " checked" : "") + "/></td></tr>\n";
      // selectCurrent true marks the category whose id equals categoryId.
      HTMLtext += "\t<tr><td>" + message("com.category") + "</td><td><select name=\"idCategory\">" + categoryOptions(true) + "</select></td></tr>\n";
      // The parent is shown but disabled, so it is not posted and cannot be changed from this
      // form.
      if (superClass != null && superClass.getParent() != null && !superClass.getParent().equals("Class")) {
         HTMLtext += "\t<tr><td>" + message("HTMLclass.inherits") + "</td>" +
                     "<td><select name=\"inherits\" disabled><option value=\"" + escapeHtml(superClass.getParent()) + "\">" +
                     escapeHtml(superClass.getParentDescription()) + "</option></select></td></tr>\n";
      }
      HTMLtext += "\t<tr><td>" + message("com.manager") + "</td><td><select name=\"manager\">" + managerOptions() + "</select></td></tr>\n";
      HTMLtext += "\t<tr><td>" + message("com.status") + "</td><td><select name=\"status\">" + statusOptions() + "</select></td></tr>\n";
      HTMLtext += "\t<tr>";
      // Posts with method 'modify' and validate 'true'.
      HTMLtext += "<td><input type=\"button\" onclick=\"validate.value='true';method.value='modify';submit()\" value=\"" + message("com.confirm") + "\" class=\"button\"></td>";
      HTMLtext += "<td><input type=\"button\" name=\"button\" onclick=\"location.href='class.jsp'\" value=\"" + message("com.cancel") + "\" class=\"button\"></td>";
      HTMLtext += "</tr>\n";
      HTMLtext += "\t<tr style=\"font-size:1px\"><td>&nbsp;</td><td>&nbsp;</td></tr>\n";
      HTMLtext += "</table>\n";

      return HTMLtext;
   }

   /**
    * La riga "cerca": una select di tutte le classi che ricarica la pagina col metodo 'search'
    */
   private String classSearchRow() {
      // Search row shared by the three class forms; it is the only control that can switch to
      // another class.
      String HTMLtext = "\t<tr><td>" + message("com.search") + "</td><td>";
      HTMLtext += "<select name=\"search\" onchange=\"method.value='search';submit()\">";
      // The leading empty option keeps the select on "choose...", so picking any real class fires
      // onchange and reloads with method 'search' and that class name in "search".
      HTMLtext += "<option value=\"\">" + message("com.choose") + "...</option>";
      // With no class list the select holds only the empty option.
      if (classCollection != null) {
         Iterator it = classCollection.iterator();
         ClassBean cb = null;
         while (it.hasNext()) {
            cb = (ClassBean) it.next();
            HTMLtext += "<option value=\"" + escapeHtml(cb.getName()) + "\">" + escapeHtml(cb.getDescription()) + "</option>";
         }
      }
      HTMLtext += "</select></td></tr>\n";
      // A horizontal rule separates the search row from the class fields.
      HTMLtext += "\t<tr><td colspan=\"2\"><hr width=\"100%\" style=\"color: #0066CC;\"></td></tr>\n";
      return HTMLtext;
   }

   /**
    * Le opzioni delle categorie; con selectCurrent e' selezionata quella con id categoryId
    */
   private String categoryOptions(boolean selectCurrent) {
      // Option values are category ids; a null collection yields no options and an empty select.
      String HTMLtext = "";
      if (categoryCollection == null)
         return HTMLtext;
      Iterator it = categoryCollection.iterator();
      CategoryBean cat = null;
      while (it.hasNext()) {
         cat = (CategoryBean) it.next();
         // Ids are compared as ints, so the marked option is the one whose id equals categoryId.
         HTMLtext += "<option value=\"" + cat.getId() + "\"" + (selectCurrent && cat.getId() == categoryId ? " selected" : "") + ">" +
                     escapeHtml(cat.getDescription()) + "</option>";
      }
      return HTMLtext;
   }

   /**
    * Le opzioni dei manager, con quello corrente selezionato
    */
   private String managerOptions() {
      // A null list yields no options; a null manager matches no entry, so no option is marked.
      String HTMLtext = "";
      if (managersList == null)
         return HTMLtext;
      Iterator it = managersList.iterator();
      String mli = "";
      while (it.hasNext()) {
         mli = (String) it.next();
         // Each name is used both as value and label, and the one equal to manager is marked.
         HTMLtext += "<option value=\"" + escapeHtml(mli) + "\"" + (mli.equals(manager) ? " selected" : "") + ">" + escapeHtml(mli) + "</option>";
      }
      return HTMLtext;
   }

   /**
    * Le opzioni dello stato, con quello corrente selezionato
    */
   private String statusOptions() {
      // Null counts as active; any value other than "active", such as "noactive" or "x", marks the
      // second option.
      boolean active = status == null || status.equals("active");
      return "<option value=\"active\"" + (active ? " selected" : "") + ">" + message("com.active") + "</option>" +
             "<option value=\"noactive\"" + (active ? "" : " selected") + ">" + message("com.noactive") + "</option>";
   }


   /* ===================================================================== */
   /* Lista delle schede                                                     */
   /* ===================================================================== */

   /**
    * La lista delle schede: una sottopagina di reportVector, con i link alle altre
    * sottopagine (search.jsp?page=N, N la prima scheda della sottopagina), la scheda
    * corrente evidenziata e in ogni cella il link alla scheda (card.jsp).
    */
   public String toSearchTable() {

      String HTMLtext = header.toForm();

      // Without rows only the header bar is returned, with no paging links and no table.
      if (reportVector == null)
         return HTMLtext;

      // Lookup and reference descriptions must be rebuilt before displayValue reads them for the
      // cells.
      buildMaps();
      // Tips are keyed "IdClass-Id", the same key built from each row below, for example "12-345".
      Hashtable tips = new GenerateTips(tipsVector).getTips();

      // The class name is URL-encoded once and reused in every card and relation link.
      String classParam = encodeUrl(className);
      // A page size of 0 or less falls back to 10 rows, which also keeps the divisions below from
      // dividing by zero.
      int rows = resultsForPage > 0 ? resultsForPage : 10;
      // totalPages holds the number of cards; the count of subpages rounds up, so 25 cards at 10
      // rows give 25/10 = 2 plus 1 for the remainder 5, that is 3.
      int tot = totalPages / rows;
      if ((totalPages % rows) != 0)
         ++tot;
      // The requested subpage is clamped into 1..tot: subpage 0 becomes 1, and subpage 9 with tot
      // 3 becomes 3.
      int current = subpage;
      if (current < 1)
         current = 1;
      if (current > tot)
         current = tot;

      // With no cards tot is 0 and the navigation table is skipped. prev and next stop at the
      // ends: on subpage 1 prev stays 1, on subpage tot next stays tot.
      if (tot > 0) {
         int prev = current > 1 ? current - 1 : 1;
         int next = current < tot ? current + 1 : tot;
         // The page parameter of these links is the position of the first card of a subpage, not
         // the subpage number: subpage 3 at 10 rows links page=21.
         String link = "search.jsp?class=" + classParam + "&mode=show&page=";
         // The text box shows the current subpage and passes the range 1 and tot to the page's
         // goTo handler on each key press.
         HTMLtext += "<table><tr><td>" + message("HTMLclass.atpage") +
                     " <input type=\"text\" size=\"3\" name=\"pagina\" maxlength=\"3\" value=\"" + current +
                     "\" onkeypress=\"goTo(event,1," + tot + ")\"> / " + tot + " ";
         // escapeHtml turns each & of the query into &amp;, which the browser decodes back when it
         // follows the href.
         HTMLtext += "<a href=\"" + escapeHtml(link + firstCardOf(1, rows)) + "\"><img class=\"icon\" src=\"images/ico_first.gif\" alt=\"first\" title=\"first\"></a>";
         HTMLtext += "<a href=\"" + escapeHtml(link + firstCardOf(prev, rows)) + "\"><img class=\"icon\" src=\"images/ico_prev.gif\" alt=\"previous\" title=\"previous\"></a>";
         HTMLtext += "<a href=\"" + escapeHtml(link + firstCardOf(next, rows)) + "\"><img class=\"icon\" src=\"images/ico_next.gif\" alt=\"next\" title=\"next\"></a>";
         HTMLtext += "<a href=\"" + escapeHtml(link + firstCardOf(tot, rows)) + "\"><img class=\"icon\" src=\"images/ico_last.gif\" alt=\"last\" title=\"last\"></a>";
         HTMLtext += "</td></tr></table>\n";
      }

      // Header cells use the same isListColumn test as the data cells so every heading sits over
      // its column.
      HTMLtext += "<table class=\"show\" cellpadding=\"0\" cellspacing=\"0\">\n\t<tr>";
      AttributeBean ab = null;
      if (thVector != null) {
         Enumeration en = thVector.elements();
         while (en.hasMoreElements()) {
            ab = (AttributeBean) en.nextElement();
            if (isListColumn(ab))
               HTMLtext += "<th>" + escapeHtml(ab.getDescription()) + "</th>";
         }
      }
      // The extra last heading is for the relation icon column.
      HTMLtext += "<th>&nbsp;</th></tr>\n";

      // isAllowed with 1 gates the card links and with 3 the relation links; with no user both
      // fall back to the denied alert.
      boolean canRead = user != null && user.isAllowed(className, 1);
      boolean canRelate = user != null && user.isAllowed(className, 3);
      // The message is escaped for a single-quoted JavaScript string here; escapeHtml is applied
      // where the link is written into an href.
      String denied = "javascript:alert('" + escapeJs(message("com.youhavenopermission")) + "');";

      // Running card position, started at the offset of the shown subpage: on subpage 3 at 10 rows
      // the first row becomes 21, the value compared with pageToHighlight and sent as page in its
      // links.
      int page = (current - 1) * rows;
      Enumeration enr = reportVector.elements();
      Vector row = null;
      AssetBean as = null;
      while (enr.hasMoreElements()) {
         ++page;
         row = (Vector) enr.nextElement();
         // Id and IdClass are read by column name, trimmed, and are "" when the row lacks them.
         String id = rowValue(row, "Id");
         String idClass = rowValue(row, "IdClass");
         String tip = (String) tips.get(idClass + "-" + id);

         String cardLink = canRead ? "card.jsp?class=" + classParam + "&page=" + page + "&classid=" + encodeUrl(idClass) +
                                     "&objid=" + encodeUrl(id) + "&mode=show" : denied;
         // The highlight style is repeated on the row, each cell and each link, so the link text
         // turns red too.
         String style = pageToHighlight == page ? " style=\"color: red;\"" : "";

         HTMLtext += "\t<tr" + style + ">";
         boolean first = true;
         Enumeration eni = row.elements();
         while (eni.hasMoreElements()) {
            as = (AssetBean) eni.nextElement();
            // Cells are filtered with the same test as the headings, keeping the columns aligned.
            if (!isListColumn(as))
               continue;
            String value = displayValue(as, false);
            // An empty value becomes &nbsp; so the cell still renders with its borders.
            if (value.equals(""))
               value = "&nbsp;";
            HTMLtext += "<td" + style;
            // Only the first shown cell of a row carries the tooltip handlers, and only when a tip
            // exists for that card.
            if (first && tip != null && tip.length() > 0)
               HTMLtext += " onmouseover=\"tooltip(this,'" + tip + "');\" onmouseout=\"exit();\"";
            // Every cell of a row links to the same card, or to the denied alert.
            HTMLtext += "><a href=\"" + escapeHtml(cardLink) + "\"" + style + ">" + value + "</a></td>";
            first = false;
         }
         HTMLtext += "<td>";
         // Without relation permission the icon stays but opens the denied alert instead of
         // relation.jsp.
         if (canRelate) {
            HTMLtext += "<a href=\"" + escapeHtml("relation.jsp?class=" + classParam + "&page=" + page + "&classid=" + encodeUrl(idClass) +
                        "&objid=" + encodeUrl(id) + "&mode=show") + "\"><img class=\"icon\" src=\"images/ico_add.gif\" alt=\"relations\" title=\"relations\"></a>";
         } else {
            HTMLtext += "<a href=\"" + escapeHtml(denied) + "\"><img class=\"icon\" src=\"images/ico_add.gif\" alt=\"relations\" title=\"relations\"></a>";
         }
         HTMLtext += "</td></tr>\n";
      }
      HTMLtext += "</table>\n";

      return HTMLtext;
   }

   /**
    * La lista di scelta di una scheda in un popup (per esempio la nuova scheda di una
    * relazione): un radio "objnewid" per riga, che scrive l'IdClass della riga nel
    * campo "classnewid" del form
    */
   public String toSearchPopup() {

      // No header bar is written; the popup gets only the table.
      String HTMLtext = "";

      if (reportVector == null)
         return HTMLtext;

      buildMaps();
      // An empty first heading sits over the radio column.
      HTMLtext += "<table class=\"show\" cellpadding=\"0\" cellspacing=\"0\">\n\t<tr><th>&nbsp;</th>";
      AttributeBean ab = null;
      if (thVector != null) {
         Enumeration en = thVector.elements();
         while (en.hasMoreElements()) {
            ab = (AttributeBean) en.nextElement();
            if (isListColumn(ab))
               HTMLtext += "<th>" + escapeHtml(ab.getDescription()) + "</th>";
         }
      }
      HTMLtext += "</tr>\n";

      Enumeration enr = reportVector.elements();
      Vector row = null;
      AssetBean as = null;
      while (enr.hasMoreElements()) {
         row = (Vector) enr.nextElement();
         String id = rowValue(row, "Id");
         String idClass = rowValue(row, "IdClass");
         // The radio posts the card id as objnewid, and its click writes the row's IdClass into
         // the classnewid field; the class id is escaped for JavaScript first, then for the HTML
         // attribute.
         HTMLtext += "\t<tr><td><input type=\"radio\" name=\"objnewid\" value=\"" + escapeHtml(id) +
                     "\" onclick=\"classnewid.value='" + escapeHtml(escapeJs(idClass)) + "'\"></td>";
         Enumeration eni = row.elements();
         while (eni.hasMoreElements()) {
            as = (AssetBean) eni.nextElement();
            if (!isListColumn(as))
               continue;
            String value = displayValue(as, false);
            // Empty values become &nbsp; so the cell keeps its borders.
            HTMLtext += "<td>" + (value.equals("") ? "&nbsp;" : value) + "</td>";
         }
         HTMLtext += "</tr>\n";
      }
      HTMLtext += "</table>\n";

      return HTMLtext;
   }

   /**
    * Posizione (da 1) della prima scheda di una sottopagina
    */
   private static int firstCardOf(int sub, int rows) {
      // Computes (sub - 1) * rows + 1: subpage 1 gives 1, subpage 3 at 10 rows gives 21; any
      // subpage below 1 is treated as the first.
      if (sub < 1)
         return 1;
      return (sub - 1) * rows + 1;
   }

   /**
    * Una colonna della lista: mostrata nella lista base, esclusi gli identificativi
    */
   private static boolean isListColumn(AttributeBean ab) {
      // Needs baseDSP exactly "true"; null beans, Id, IdClass and ActualId are never columns. Row
      // AssetBeans are passed here too, which compiles only because AssetBean is assignable to
      // AttributeBean.
      return ab != null && !isSystemName(ab.getName()) && !"ActualId".equals(ab.getName()) && "true".equals(ab.getBaseDSP());
   }

   /**
    * Il valore della colonna name in una riga, "" se manca
    */
   private static String rowValue(Vector row, String name) {
      // Scans the row in order and returns the first cell with that name.
      Enumeration en = row.elements();
      AssetBean as = null;
      while (en.hasMoreElements()) {
         as = (AssetBean) en.nextElement();
         if (name.equals(as.getName()))
            return as.getValue() == null ? "" : as.getValue().trim();
      }
      return "";
   }


   /* ===================================================================== */
   /* Filtro                                                                 */
   /* ===================================================================== */

   /**
    * Il filtro delle schede: un campo per attributo (con showAll tutti, altrimenti
    * quelli della lista), i criteri di relazione "domN" e i pulsanti. Il pulsante di
    * ricerca invia il form col metodo 'filter'.
    */
   public String toSearchFilter() {

      // The attribute fields come from toCardFilter, then the relation criteria, then the buttons.
      String HTMLtext = header.toForm();
      HTMLtext += toCardFilter();

      // The relation block and its separator appear only when there is at least one criterion.
      if (searchRelationVector != null && searchRelationVector.size() > 0) {
         HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
         HTMLtext += "\t<tr><td colspan=\"2\"><hr width=\"100%\" style=\"color: #0066CC;\"></td></tr>\n";
         Enumeration en = searchRelationVector.elements();
         SearchRelationBean sr = null;
         while (en.hasMoreElements()) {
            sr = (SearchRelationBean) en.nextElement();
            // The target class is shown by its description, or by its name when classCollection
            // has no such class.
            ClassBean target = findClassByName(sr.getTargetClass());
            String targetDescription = target != null ? target.getDescription() : sr.getTargetClass();
            // The checkbox is named after the criterion's field name and, being a checkbox, posts
            // "on" only when ticked.
            HTMLtext += "\t<tr><td>" + escapeHtml(sr.getDescription()) + " " + escapeHtml(targetDescription) + "</td>" +
                        "<td><input type=\"checkbox\" name=\"" + escapeHtml(sr.getFieldName()) + "\" value=\"on\"></td></tr>\n";
         }
         HTMLtext += "</table>\n";
      }

      HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n\t<tr>";
      // Search posts the form with method 'filter'.
      HTMLtext += "<td><input type=\"button\" onclick=\"method.value='filter';submit()\" value=\"" + message("com.search") + "\" class=\"button\"></td>";
      // Escaping goes from inside out: the class name is URL-encoded, the whole URL is escaped for
      // a single-quoted JavaScript string, and the result for the double-quoted HTML attribute.
      HTMLtext += "<td><input type=\"button\" name=\"button\" onclick=\"location.href='" +
                  escapeHtml(escapeJs("search.jsp?class=" + encodeUrl(className) + "&mode=show")) + "'\" value=\"" + message("com.cancel") + "\" class=\"button\"></td>";
      HTMLtext += "</tr>\n</table>\n";

      return HTMLtext;
   }

   /**
    * I campi del filtro, uno per attributo, vuoti: un testo, o una select (vuota =
    * qualsiasi) per booleani, lookup e reference
    */
   public String toCardFilter() {

      // Fields are written without values, each named after its attribute so the posted names
      // match those of the card form.
      String HTMLtext = "<table cellpadding=\"5\" cellspacing=\"0\">\n";

      if (assetVector != null) {
         Enumeration en = assetVector.elements();
         AssetBean as = null;
         while (en.hasMoreElements()) {
            as = (AssetBean) en.nextElement();
            // Identifier and reserved attributes never get a filter field.
            if (!isCardField(as))
               continue;
            // Without showAll only attributes whose baseDSP is "true" are offered.
            if (!showAll && !"true".equals(as.getBaseDSP()))
               continue;
            String name = escapeHtml(as.getName());
            String input = "";
            // Type codes pick the widget as in inputField, except that every field is empty, there
            // is no date hint, and types 9 and 10 fall to the 40-wide default text box.
            switch (as.getType()) {
               case 1:
                  // booleanOptions("") marks neither choice, so the leading blank option stays
                  // shown.
                  input = "<select name=\"" + name + "\"><option value=\"\"></option>" + booleanOptions("") + "</select>";
                  break;
               case 7:
                  input = "<select name=\"" + name + "\"><option value=\"\"></option>" + lookupOptions(as.getLookup(), "") + "</select>";
                  break;
               case 8:
                  input = "<select name=\"" + name + "\"><option value=\"\"></option>" + referenceOptions(as.getReference(), "") + "</select>";
                  break;
               case 5:
                  input = "<input type=\"text\" name=\"" + name + "\" size=\"10\" maxlength=\"10\" value=\"\">";
                  break;
               case 6:
                  input = "<input type=\"text\" name=\"" + name + "\" size=\"19\" maxlength=\"19\" value=\"\">";
                  break;
               case 2:
               case 3:
               case 4:
                  input = "<input type=\"text\" name=\"" + name + "\" size=\"10\" value=\"\">";
                  break;
               default:
                  input = "<input type=\"text\" name=\"" + name + "\" size=\"40\" value=\"\">";
            }
            // The label is the attribute description, escaped.
            HTMLtext += "\t<tr><td>" + escapeHtml(as.getDescription()) + "</td><td>" + input + "</td></tr>\n";
         }
      }
      HTMLtext += "</table>\n";

      return HTMLtext;
   }


   /* ===================================================================== */
   /* Scheda                                                                 */
   /* ===================================================================== */

   /**
    * La scheda in sola lettura
    */
   public String toCardForm() {

      // Read-only card: each value goes through displayValue, which needs the maps built just
      // below.
      String HTMLtext = header.toForm();
      buildMaps();
      HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
      if (assetVector != null) {
         Enumeration en = assetVector.elements();
         AssetBean as = null;
         while (en.hasMoreElements()) {
            as = (AssetBean) en.nextElement();
            if (!isCardField(as))
               continue;
            // Passing true shows booleans as disabled checkboxes instead of yes and no text.
            String value = displayValue(as, true);
            HTMLtext += "\t<tr><td>" + escapeHtml(as.getDescription()) + "</td><td class=\"value\">" +
                        (value.equals("") ? "&nbsp;" : value) + "</td></tr>\n";
         }
      }
      HTMLtext += "</table>\n";

      return HTMLtext;
   }

   /**
    * Il form di creazione di una scheda: i campi con il valore di default, i giorni di
    * preavviso delle date di scadenza e i pulsanti (metodo 'create')
    */
   public String toCardCreate() {

      // Create form: subclass chooser, fields with defaults, warning days, then confirm with
      // method 'create'.
      String HTMLtext = header.toForm();
      HTMLtext += subclassSelect();
      // useDefault true fills empty values from the attribute defaults; 0 means no master card.
      HTMLtext += cardFields(true, 0);
      HTMLtext += toWarning();
      // The cancel URL is escaped for JavaScript here; cardButtons adds the HTML escaping.
      HTMLtext += cardButtons("create", "location.href='" + escapeJs("card.jsp?class=" + encodeUrl(className) + "&mode=show") + "'");

      return HTMLtext;
   }

   /**
    * Il form di modifica di una scheda (metodo 'modify')
    */
   public String toCardModify() {

      String HTMLtext = header.toForm();
      // useDefault false keeps stored values as they are, so an emptied field is not refilled with
      // its default.
      HTMLtext += cardFields(false, 0);
      HTMLtext += toWarning();
      // nel popup della scheda di dettaglio annulla chiude la finestra
      HTMLtext += cardButtons("modify", "cardPopupForm".equals(formName) ? "window.close()" : "location.href='" + escapeJs("card.jsp?class=" + encodeUrl(className) + "&mode=show") + "'");

      return HTMLtext;
   }

   /**
    * Il form di una scheda di dettaglio nel popup: la scelta della sottoclasse (metodo
    * 'search'), i campi (un reference vuoto preseleziona la scheda master referenceId)
    * e i pulsanti (metodo 'save', chiudi)
    */
   public String toCardFormDetail() {

      // Detail popup: subclass chooser, fields with defaults and the master card, warning days,
      // then 'save' and a cancel that closes the window.
      String HTMLtext = header.toForm();
      HTMLtext += subclassSelect();
      // referenceId is the master card id; when it is not 0 each empty reference select preselects
      // it.
      HTMLtext += cardFields(true, referenceId);
      HTMLtext += toWarning();
      HTMLtext += cardButtons("save", "window.close()");

      return HTMLtext;
   }

   /**
    * I giorni di preavviso delle date di scadenza: un campo "warning" + nome
    * dell'attributo per ogni data con scadenza
    */
   public String toWarning() {

      String HTMLtext = "";
      if (assetVector == null)
         return HTMLtext;

      // Builds one row per expiring date field, then wraps the rows in a table only if any exist.
      Enumeration en = assetVector.elements();
      AssetBean as = null;
      while (en.hasMoreElements()) {
         as = (AssetBean) en.nextElement();
         // Only card fields flagged isDateExpire get a warning field.
         if (!isCardField(as) || !as.isDateExpire())
            continue;
         // Saved days are looked up by attribute name; a null table or a missing entry leaves the
         // field empty.
         String days = warningHash != null ? (String) warningHash.get(as.getName()) : null;
         // The field name is "warning" plus the attribute name, so an attribute named Expiry posts
         // warningExpiry.
         HTMLtext += "\t<tr><td>" + escapeHtml(as.getDescription()) + ": " + message("HTMLclass.warning") + "</td>" +
                     "<td><input type=\"text\" name=\"warning" + escapeHtml(as.getName()) + "\" size=\"3\" maxlength=\"4\" value=\"" +
                     escapeHtml(days == null ? "" : days) + "\"></td></tr>\n";
      }
      // With no expiring dates the result stays "" and no empty table is written.
      if (!HTMLtext.equals(""))
         HTMLtext = "<table cellpadding=\"5\" cellspacing=\"0\">\n" + HTMLtext + "</table>\n";

      return HTMLtext;
   }

   /**
    * La select "search" delle classi in cui creare la scheda, quando sono piu' d'una
    * (le sottoclassi di una superclasse); cambiarla ricarica il form col metodo 'search'
    */
   private String subclassSelect() {
      // A list of fewer than two classes leaves nothing to choose, so no chooser is written.
      if (classCollection == null || classCollection.size() < 2)
         return "";
      String HTMLtext = "<table cellpadding=\"5\" cellspacing=\"0\">\n\t<tr><td>" + message("com.choose") + "</td><td>";
      HTMLtext += "<select name=\"search\" onchange=\"method.value='search';submit()\">";
      Iterator it = classCollection.iterator();
      ClassBean cb = null;
      while (it.hasNext()) {
         cb = (ClassBean) it.next();
         // The class being edited is marked selected; choosing another reloads the form with
         // method 'search'.
         HTMLtext += "<option value=\"" + escapeHtml(cb.getName()) + "\"" + (cb.getName() != null && cb.getName().equals(className) ? " selected" : "") +
                     ">" + escapeHtml(cb.getDescription()) + "</option>";
      }
      HTMLtext += "</select></td></tr>\n</table>\n";
      return HTMLtext;
   }

   /**
    * I campi della scheda: per ogni attributo la descrizione (con * se obbligatorio) e
    * il campo di nome uguale all'attributo. Gli attributi in sola lettura sono mostrati
    * come testo.
    * @param useDefault un valore vuoto prende il valore di default dell'attributo
    * @param masterId se diverso da 0, un reference vuoto preseleziona questa scheda
    */
   private String cardFields(boolean useDefault, int masterId) {
      // Maps are rebuilt here because read-only attributes below go through displayValue.
      buildMaps();
      String HTMLtext = "<table cellpadding=\"5\" cellspacing=\"0\">\n";
      if (assetVector != null) {
         Enumeration en = assetVector.elements();
         AssetBean as = null;
         while (en.hasMoreElements()) {
            as = (AssetBean) en.nextElement();
            if (!isCardField(as))
               continue;
            // The value is chosen in order: the stored value, then the default when useDefault is
            // set, then the master id for an empty reference, else "".
            String value = as.getValue();
            if ((value == null || value.equals("")) && useDefault)
               value = as.getDefaultValue();
            // Example: with masterId 42 an empty reference gets "42", and referenceOptions marks
            // the card with id 42 if its list holds one.
            if ((value == null || value.equals("")) && as.getType() == 8 && masterId != 0)
               value = "" + masterId;
            if (value == null)
               value = "";
            String label = escapeHtml(as.getDescription());
            // A mandatory attribute, marked "Y", gets " *" after its label.
            if ("Y".equals(as.getMandatory()))
               label += " *";
            String input = "";
            // Read-only attributes show their stored value through displayValue, not the default
            // or master id chosen above, and post no field.
            if ("read".equals(as.getMode()))
               input = displayValue(as, true);
            else
               input = inputField(as, value);
            HTMLtext += "\t<tr><td>" + label + "</td><td>" + input + "</td></tr>\n";
         }
      }
      HTMLtext += "</table>\n";
      return HTMLtext;
   }

   /**
    * Il campo di un attributo, secondo il tipo
    */
   private String inputField(AssetBean as, String value) {
      // The attribute name, escaped, is the field name for every widget.
      String name = escapeHtml(as.getName());
      switch (as.getType()) {
         case 1:
            // A mandatory boolean has no blank option, so with an empty value the browser shows
            // the first choice, yes.
            return "<select name=\"" + name + "\">" + ("Y".equals(as.getMandatory()) ? "" : "<option value=\"\"></option>") +
                   booleanOptions(value) + "</select>";
         case 2:
         case 3:
         case 4:
            // Types 2, 3 and 4 share a 10-wide text box with no length limit.
            return "<input type=\"text\" name=\"" + name + "\" size=\"10\" value=\"" + escapeHtml(value) + "\">";
         case 5:
            // Type 5 allows 10 characters, as in 2024-01-31, and type 6 allows 19, with the hints
            // written after the box.
            return "<input type=\"text\" name=\"" + name + "\" size=\"10\" maxlength=\"10\" value=\"" + escapeHtml(value) + "\"> (yyyy-mm-dd)";
         case 6:
            return "<input type=\"text\" name=\"" + name + "\" size=\"19\" maxlength=\"19\" value=\"" + escapeHtml(value) + "\"> (yyyy-mm-dd hh:mm:ss)";
         case 7:
            // Lookups and references both start with a blank option, so even a mandatory one can
            // be left empty.
            return "<select name=\"" + name + "\"><option value=\"\"></option>" + lookupOptions(as.getLookup(), value) + "</select>";
         case 8:
            return "<select name=\"" + name + "\"><option value=\"\"></option>" + referenceOptions(as.getReference(), value) + "</select>";
         case 9:
            // The text goes between the textarea tags, escaped, so its line breaks are kept.
            return "<textarea name=\"" + name + "\" rows=\"4\" cols=\"50\">" + escapeHtml(value) + "</textarea>";
         case 10:
            // The box width is capped at 50 while maxlength follows the attribute: length 200
            // gives size 50 and maxlength 200, length 20 gives size 20 and maxlength 20; a length
            // of 0 or less gives an unlimited 50-wide box.
            int length = as.getLength();
            if (length > 0)
               return "<input type=\"text\" name=\"" + name + "\" size=\"" + Math.min(length, 50) + "\" maxlength=\"" + length +
                      "\" value=\"" + escapeHtml(value) + "\">";
            return "<input type=\"text\" name=\"" + name + "\" size=\"50\" value=\"" + escapeHtml(value) + "\">";
         default:
            // Any other type gets a plain 40-wide text box.
            return "<input type=\"text\" name=\"" + name + "\" size=\"40\" value=\"" + escapeHtml(value) + "\">";
      }
   }

   /**
    * I pulsanti conferma (col metodo dato) e annulla (con l'azione JavaScript data)
    */
   private String cardButtons(String method, String cancelAction) {
      // method is written as is inside a single-quoted JavaScript string, so callers pass plain
      // words such as 'create'; cancelAction must already be escaped for JavaScript, since only
      // HTML escaping is added here.
      String HTMLtext = "<table cellpadding=\"5\" cellspacing=\"0\">\n\t<tr>";
      HTMLtext += "<td><input type=\"button\" onclick=\"method.value='" + method + "';submit()\" value=\"" + message("com.confirm") + "\" class=\"button\"></td>";
      HTMLtext += "<td><input type=\"button\" name=\"button\" onclick=\"" + escapeHtml(cancelAction) + "\" value=\"" + message("com.cancel") + "\" class=\"button\"></td>";
      HTMLtext += "</tr>\n</table>\n";
      return HTMLtext;
   }

   /**
    * Un attributo da mostrare nella scheda: non gli identificativi ne' le colonne di sistema
    */
   private static boolean isCardField(AttributeBean ab) {
      // Hides null beans, Id and IdClass, and any attribute whose mode is "reserved".
      return ab != null && !isSystemName(ab.getName()) && !"reserved".equals(ab.getMode());
   }

   private static boolean isSystemName(String name) {
      // A null name counts as a system name, so nameless attributes are hidden everywhere.
      return name == null || name.equals("Id") || name.equals("IdClass");
   }


   /* ===================================================================== */
   /* Note                                                                   */
   /* ===================================================================== */

   /**
    * Le note della scheda in sola lettura
    */
   public String toNoteForm() {

      String HTMLtext = header.toForm();
      // Null notes show as empty; the text is escaped before the breaks are inserted so the <br>
      // tags stay markup.
      String text = escapeHtml(notes == null ? "" : notes);
      // The \r\n alternative comes first, so a Windows line end becomes one break, not two.
      text = text.replaceAll("\r\n|\r|\n", "<br>\n");
      HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n\t<tr><td class=\"notes\">" +
                  (text.equals("") ? "&nbsp;" : text) + "</td></tr>\n</table>\n";

      return HTMLtext;
   }

   /**
    * Le note della scheda in un textarea "notes"; il pulsante conferma invia il form
    * col metodo 'save'
    */
   public String toNoteModify() {

      String HTMLtext = header.toForm();
      HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
      // The notes are escaped inside the textarea so that markup in them shows as text and cannot
      // close the tag.
      HTMLtext += "\t<tr><td colspan=\"2\"><textarea name=\"notes\" rows=\"15\" cols=\"70\">" + escapeHtml(notes == null ? "" : notes) + "</textarea></td></tr>\n";
      HTMLtext += "\t<tr>";
      // Confirm posts the textarea with method 'save'; cancel navigates to note.jsp without
      // posting.
      HTMLtext += "<td><input type=\"button\" onclick=\"method.value='save';submit()\" value=\"" + message("com.confirm") + "\" class=\"button\"></td>";
      HTMLtext += "<td><input type=\"button\" name=\"button\" onclick=\"location.href='" +
                  escapeHtml(escapeJs("note.jsp?class=" + encodeUrl(className) + "&mode=show")) + "'\" value=\"" + message("com.cancel") + "\" class=\"button\"></td>";
      HTMLtext += "</tr>\n</table>\n";

      return HTMLtext;
   }


   /* ===================================================================== */
   /* Relazioni                                                              */
   /* ===================================================================== */

   /**
    * Le relazioni della scheda (relationVector, RelationBean come li da'
    * CMDBmap.selectRelations): per ognuna la relazione nel senso in cui si legge dalla
    * scheda, la classe e la scheda all'altro capo (link a card.jsp) e il link al popup
    * di modifica (modifyrelation.jsp)
    */
   public String toRelationTable() {

      String HTMLtext = header.toForm();

      // The header row is written even when there are no relations, so the page shows an empty
      // table.
      HTMLtext += "<table class=\"show\" cellpadding=\"0\" cellspacing=\"0\">\n";
      HTMLtext += "\t<tr><th>" + message("HTMLclass.relation") + "</th><th>" + message("HTMLclass.class") + "</th><th>" +
                  message("HTMLclass.card") + "</th><th>&nbsp;</th></tr>\n";

      if (relationVector != null) {
         // isAllowed with 3 gates the modify link; with no user it always opens the denied alert.
         boolean canModify = user != null && user.isAllowed(className, 3);
         String denied = "javascript:alert('" + escapeJs(message("com.youhavenopermission")) + "');";
         Enumeration en = relationVector.elements();
         RelationBean rb = null;
         while (en.hasMoreElements()) {
            rb = (RelationBean) en.nextElement();
            // in senso diretto la scheda mostrata e' la 1 e l'altro capo la 2
            boolean direct = rb.isDirect();
            // In the inverse sense the roles swap, so the other end is class 1 and object 1.
            int otherClass = direct ? rb.getIdClass2() : rb.getIdClass1();
            int otherObj = direct ? rb.getIdObj2() : rb.getIdObj1();

            // A "Map_" prefix is stripped for display and for the modify link: "Map_Owner" becomes
            // "Owner".
            String domainName = rb.getDomain() == null ? "" : rb.getDomain();
            if (domainName.startsWith("Map_"))
               domainName = domainName.substring(4);
            // Without a domain description the stripped domain name is the label.
            String relation = rb.getDomainDescription();
            if (relation == null || relation.length() == 0)
               relation = domainName;

            String otherClassName = rb.getClassName();
            String otherClassDescription = rb.getClassDescription();
            // Missing class name and description are taken from classCollection by the other end's
            // class id; with no match the description falls back to the name.
            ClassBean cb = findClassById(otherClass);
            if ((otherClassName == null || otherClassName.length() == 0) && cb != null)
               otherClassName = cb.getName();
            if ((otherClassDescription == null || otherClassDescription.length() == 0))
               otherClassDescription = cb != null ? cb.getDescription() : otherClassName;

            // The card label joins code and description: code PC01 and description Desk give "PC01
            // - Desk"; with neither it is the object id, as "#57".
            String card = "";
            if (rb.getCode() != null && rb.getCode().length() > 0)
               card = rb.getCode();
            if (rb.getDescription() != null && rb.getDescription().length() > 0)
               card += (card.length() > 0 ? " - " : "") + rb.getDescription();
            if (card.length() == 0)
               card = "#" + otherObj;

            // Only the class name needs URL encoding; the ids are ints.
            String cardLink = "card.jsp?class=" + encodeUrl(otherClassName) + "&classid=" + otherClass + "&objid=" + otherObj + "&mode=show";
            String modifyLink = denied;
            // The popup URL is escaped for JavaScript, then the whole href for HTML; void(0) makes
            // the javascript: link evaluate to undefined, so the page itself is not replaced.
            if (canModify)
               modifyLink = "javascript:window.open('" + escapeJs("modifyrelation.jsp?domainRealName=" + encodeUrl(domainName) +
                            "&class1id=" + rb.getIdClass1() + "&obj1id=" + rb.getIdObj1() +
                            "&class2id=" + rb.getIdClass2() + "&obj2id=" + rb.getIdObj2() + "&direct=" + direct) +
                            "','modifyrelation','width=640,height=480,scrollbars=yes,resizable=yes');void(0);";

            // Every text cell is escaped, and the edit icon links either to the popup or to the
            // denied alert.
            HTMLtext += "\t<tr><td>" + escapeHtml(relation) + "</td><td>" + escapeHtml(otherClassDescription) + "</td>" +
                        "<td><a href=\"" + escapeHtml(cardLink) + "\">" + escapeHtml(card) + "</a></td>" +
                        "<td><a href=\"" + escapeHtml(modifyLink) + "\"><img class=\"icon\" src=\"images/ico_edit.gif\" alt=\"modify\" title=\"modify\"></a></td></tr>\n";
         }
      }
      HTMLtext += "</table>\n";

      return HTMLtext;
   }


   /* ===================================================================== */
   /* Valori, lookup e reference                                             */
   /* ===================================================================== */

   /**
    * Costruisce lookupHash (id -> descrizione) e referenceMap (id della scheda ->
    * descrizione) dalle liste
    */
   private void buildMaps() {
      // Both tables are replaced on each call, so entries from an earlier call never leak into
      // this one; keys are ids as Strings to match the String values of AssetBean.
      lookupHash = new Hashtable();
      referenceMap = new Hashtable();
      LookupBean lb = null;
      Enumeration en = null;
      if (lookupVector != null) {
         en = lookupVector.elements();
         while (en.hasMoreElements()) {
            lb = (LookupBean) en.nextElement();
            // Entries with a null description are left out, so displayValue shows the raw id for
            // them.
            if (lb.getDescription() != null)
               lookupHash.put(lb.getId() + "", lb.getDescription());
         }
      }
      // References of all classes go into one table; a later entry with the same id replaces an
      // earlier one, and values that are not Vectors are skipped.
      if (referenceHash != null) {
         en = referenceHash.elements();
         Enumeration enl = null;
         while (en.hasMoreElements()) {
            Object list = en.nextElement();
            if (!(list instanceof Vector))
               continue;
            enl = ((Vector) list).elements();
            while (enl.hasMoreElements()) {
               lb = (LookupBean) enl.nextElement();
               if (lb.getDescription() != null)
                  referenceMap.put(lb.getId() + "", lb.getDescription());
            }
         }
      }
   }

   /**
    * Il valore di un attributo come testo HTML: la descrizione per lookup e reference
    * @param checkbox i booleani sono mostrati come casella disabilitata
    */
   private String displayValue(AssetBean as, boolean checkbox) {
      // A null value, or one that is blank after trimming, gives "" and leaves the &nbsp; choice
      // to the caller.
      String value = as.getValue();
      if (value == null)
         return "";
      value = value.trim();
      if (value.equals(""))
         return "";
      switch (as.getType()) {
         case 1:
            // Booleans become a disabled checkbox when asked, otherwise the yes or no message.
            boolean on = isTrue(value);
            if (checkbox)
               return "<input type=\"checkbox\"" + (on ? " checked" : "") + " disabled>";
            return on ? message("HTMLclass.yes") : message("HTMLclass.no");
         case 7:
            // A lookup id with no description shows as the id itself, escaped; references do the
            // same below.
            String lookup = (String) lookupHash.get(value);
            return escapeHtml(lookup != null ? lookup : value);
         case 8:
            String reference = (String) referenceMap.get(value);
            return escapeHtml(reference != null ? reference : value);
         case 9:
            // Type 9 text is escaped first, then each line end becomes <br>.
            return escapeHtml(value).replaceAll("\r\n|\r|\n", "<br>");
         default:
            return escapeHtml(value);
      }
   }

   private static boolean isTrue(String value) {
      // Accepts "true" or "t" in any case; "yes", "1" and null are false.
      return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t"));
   }

   /**
    * Le opzioni di un booleano: "true" e "false"
    */
   private String booleanOptions(String value) {
      // An empty value marks neither option, so a blank option placed before them stays shown; any
      // other value marks yes when isTrue holds and no otherwise.
      boolean hasValue = value != null && value.length() > 0;
      boolean on = isTrue(value);
      return "<option value=\"true\"" + (hasValue && on ? " selected" : "") + ">" + message("HTMLclass.yes") + "</option>" +
             "<option value=\"false\"" + (hasValue && !on ? " selected" : "") + ">" + message("HTMLclass.no") + "</option>";
   }

   /**
    * Le opzioni di un lookup: i valori di lookupVector di quel tipo (ognuno una volta),
    * con selezionato quello di id value
    */
   private String lookupOptions(String type, String value) {
      // Options come from lookupVector filtered by type; a null type or list gives no options.
      String HTMLtext = "";
      if (lookupVector == null)
         return HTMLtext;
      HashSet seen = new HashSet();
      Enumeration en = lookupVector.elements();
      LookupBean lb = null;
      while (en.hasMoreElements()) {
         lb = (LookupBean) en.nextElement();
         // An id already written is skipped, so a lookup listed twice appears once.
         if (type == null || !type.equals(lb.getType()) || seen.contains(lb.getId() + ""))
            continue;
         seen.add(lb.getId() + "");
         HTMLtext += "<option value=\"" + lb.getId() + "\"" + ((lb.getId() + "").equals(value) ? " selected" : "") + ">" +
                     escapeHtml(lb.getDescription()) + "</option>";
      }
      return HTMLtext;
   }

   /**
    * Le opzioni di un reference: le schede della classe referenziata (referenceHash),
    * con selezionata quella di id value
    */
   private String referenceOptions(String reference, String value) {
      // Options come from the Vector stored under the reference name in referenceHash; a missing
      // entry or one that is not a Vector gives no options.
      String HTMLtext = "";
      if (referenceHash == null || reference == null || !(referenceHash.get(reference) instanceof Vector))
         return HTMLtext;
      HashSet seen = new HashSet();
      Enumeration en = ((Vector) referenceHash.get(reference)).elements();
      LookupBean lb = null;
      while (en.hasMoreElements()) {
         lb = (LookupBean) en.nextElement();
         // Ids already written are skipped, keeping only the first description for each card.
         if (seen.contains(lb.getId() + ""))
            continue;
         seen.add(lb.getId() + "");
         HTMLtext += "<option value=\"" + lb.getId() + "\"" + ((lb.getId() + "").equals(value) ? " selected" : "") + ">" +
                     escapeHtml(lb.getDescription()) + "</option>";
      }
      return HTMLtext;
   }

   /**
    * Linear scan returning the first ClassBean with that exact name, or null.
    */
   private ClassBean findClassByName(String name) {
      if (classCollection == null || name == null)
         return null;
      Iterator it = classCollection.iterator();
      ClassBean cb = null;
      while (it.hasNext()) {
         cb = (ClassBean) it.next();
         if (name.equals(cb.getName()))
            return cb;
      }
      return null;
   }

   /**
    * Linear scan returning the first ClassBean with that id, or null.
    */
   private ClassBean findClassById(int id) {
      if (classCollection == null)
         return null;
      Iterator it = classCollection.iterator();
      ClassBean cb = null;
      while (it.hasNext()) {
         cb = (ClassBean) it.next();
         if (cb.getId() == id)
            return cb;
      }
      return null;
   }

   /**
    * Il messaggio di una chiave; senza MultiLanguage la chiave stessa
    */
   private String message(String key) {
      // Without a MultiLanguage the key itself is shown, for example "com.search".
      if (multilanguage == null)
         return key;
      return multilanguage.getMessage(key);
   }

   /**
    * Prepara un testo per l'HTML, come contenuto o come attributo tra apici
    */
   private static String escapeHtml(String s) {
      // Null becomes "", so callers can pass bean values without null checks.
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
            // The single quote is escaped too, so the text can sit in an attribute quoted with
            // either mark.
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   /**
    * Prepara un testo per una stringa JavaScript tra apici singoli
    */
   private static String escapeJs(String s) {
      // Backslash first, then quotes: it's becomes it\'s, and a line end becomes \n, so the string
      // cannot break out of its quotes.
      if (s == null)
         return "";
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '\'': sb.append("\\'"); break;
            case '"': sb.append("\\\""); break;
            case '\n': sb.append("\\n"); break;
            // Carriage returns are dropped, so a \r\n line end yields a single \n.
            case '\r': break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   /**
    * Codifica un valore per un parametro di URL
    */
   private static String encodeUrl(String s) {
      if (s == null)
         return "";
      // URLEncoder turns spaces into + and other unsafe characters into %XX bytes of UTF-8, so "My
      // Class" becomes My+Class.
      try {
         return URLEncoder.encode(s, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // UTF-8 is a charset every Java platform must support, so this fallback is not expected
         // to run.
         return s;
      }
   }


   /* ===================================================================== */
   /* get e set                                                              */
   /* ===================================================================== */

   public Header getHeader() {
      return header;
   }

   public void setHeader(Header header) {
      // The bar set here is written at the top of every page method except toSearchPopup,
      // toCardFilter and toWarning.
      this.header = header;
   }

   public MultiLanguage getMultilanguage() {
      return multilanguage;
   }

   public void setMultilanguage(MultiLanguage multilanguage) {
      // Without a MultiLanguage every label shows its key.
      this.multilanguage = multilanguage;
   }

   public SecurityDescriptor getUser() {
      return user;
   }

   public void setUser(SecurityDescriptor user) {
      // Without a user, card, relation and modify links all open the denied alert.
      this.user = user;
   }

   public String getClassName() {
      return className;
   }

   public void setClassName(String className) {
      this.className = className;
   }

   public String getClassDescription() {
      return classDescription;
   }

   public void setClassDescription(String classDescription) {
      this.classDescription = classDescription;
   }

   public String getCategory() {
      return category;
   }

   public void setCategory(String category) {
      this.category = category;
   }

   public int getCategoryId() {
      return categoryId;
   }

   public void setCategoryId(int categoryId) {
      this.categoryId = categoryId;
   }

   public String getManager() {
      return manager;
   }

   public void setManager(String manager) {
      this.manager = manager;
   }

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public String getInherits() {
      return inherits;
   }

   public void setInherits(String inherits) {
      this.inherits = inherits;
   }

   public boolean isSuperClassOn() {
      return superClassOn;
   }

   public void setSuperClassOn(boolean superClassOn) {
      this.superClassOn = superClassOn;
   }

   public boolean isDisabled() {
      return disabled;
   }

   public void setDisabled(boolean disabled) {
      this.disabled = disabled;
   }

   public InheritsBean getSuperClass() {
      return superClass;
   }

   public void setSuperClass(InheritsBean superClass) {
      this.superClass = superClass;
   }

   public Collection getClassCollection() {
      return classCollection;
   }

   public void setClassCollection(Collection classCollection) {
      // Feeds the search row, the subclass chooser and the class lookups by name and id.
      this.classCollection = classCollection;
   }

   public Collection getCategoryCollection() {
      return categoryCollection;
   }

   public void setCategoryCollection(Collection categoryCollection) {
      this.categoryCollection = categoryCollection;
   }

   public Collection getSuperCollection() {
      return superCollection;
   }

   public void setSuperCollection(Collection superCollection) {
      this.superCollection = superCollection;
   }

   public Collection getManagersList() {
      return managersList;
   }

   public void setManagersList(Collection managersList) {
      this.managersList = managersList;
   }

   public Vector getAssetVector() {
      return assetVector;
   }

   public void setAssetVector(Vector assetVector) {
      this.assetVector = assetVector;
   }

   public Vector getLookupVector() {
      return lookupVector;
   }

   public void setLookupVector(Vector lookupVector) {
      this.lookupVector = lookupVector;
   }

   public Hashtable getReferenceHash() {
      return referenceHash;
   }

   public void setReferenceHash(Hashtable referenceHash) {
      // Null is replaced by an empty table, so referenceOptions and buildMaps always find a table.
      this.referenceHash = referenceHash == null ? new Hashtable() : referenceHash;
   }

   public Vector getReportVector() {
      return reportVector;
   }

   public void setReportVector(Vector reportVector) {
      this.reportVector = reportVector;
   }

   public Vector getThVector() {
      return thVector;
   }

   public void setThVector(Vector thVector) {
      this.thVector = thVector;
   }

   public Vector getTipsVector() {
      return tipsVector;
   }

   public void setTipsVector(Vector tipsVector) {
      this.tipsVector = tipsVector;
   }

   public Vector getSearchRelationVector() {
      return searchRelationVector;
   }

   public void setSearchRelationVector(Vector searchRelationVector) {
      this.searchRelationVector = searchRelationVector;
   }

   public Vector getRelationVector() {
      return relationVector;
   }

   public void setRelationVector(Vector relationVector) {
      this.relationVector = relationVector;
   }

   public Hashtable getWarningHash() {
      return warningHash;
   }

   public void setWarningHash(Hashtable warningHash) {
      this.warningHash = warningHash;
   }

   public String getNotes() {
      return notes;
   }

   public void setNotes(String notes) {
      this.notes = notes;
   }

   public String getFormName() {
      return formName;
   }

   public void setFormName(String formName) {
      // The value "cardPopupForm" makes the cancel of toCardModify close the window.
      this.formName = formName;
   }

   public boolean isShowAll() {
      return showAll;
   }

   public void setShowAll(boolean showAll) {
      this.showAll = showAll;
   }

   public int getReferenceId() {
      return referenceId;
   }

   public void setReferenceId(int referenceId) {
      // Read by toCardFormDetail as the master card to preselect in empty references; 0 preselects
      // nothing.
      this.referenceId = referenceId;
   }

   public int getTotalPages() {
      return totalPages;
   }

   public void setTotalPages(int totalPages) {
      // Number of cards, not of subpages; toSearchTable divides it by the page size.
      this.totalPages = totalPages;
   }

   public int getResultsForPage() {
      return resultsForPage;
   }

   public void setResultsForPage(int resultsForPage) {
      // A value of 0 or less makes toSearchTable fall back to 10 rows per subpage.
      this.resultsForPage = resultsForPage;
   }

   public int getSubpage() {
      return subpage;
   }

   public void setSubpage(int subpage) {
      // Counted from 1; toSearchTable clamps it into the range of existing subpages.
      this.subpage = subpage;
   }

   public int getPageToHighlight() {
      return pageToHighlight;
   }

   public void setPageToHighlight(int pageToHighlight) {
      // Compared with the running card position in toSearchTable, whose matching row is drawn in
      // red.
      this.pageToHighlight = pageToHighlight;
   }

}
