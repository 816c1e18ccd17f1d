package cmdbuild.action_forms;

import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.FilterBean;
import cmdbuild.collection.IdBean;
import cmdbuild.collection.LabelsBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBlookup;
import cmdbuild.presentation.HTMLclass;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;
import cmdbuild.utils.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.ResponseUtils;

/**
 * Form for the notes page. Each page number selects one card from the active cards of the class,
 * or from the filter stored for that class, and the page shows that card's notes.
 */
public class NoteForm extends ActionFormTemplate {
  static final long serialVersionUID=1L;
  private String name;//set in request parameter
  private String mode;//set in request parameter

  private String classDescription="";

  private String method;
  private LabelsBean label;

  private String notes;
  //true when the notes of the card could not be read: the page shows the error, not empty notes
  private boolean notesFailed;
  private HTMLclass presentation;
  
  //dati per la gestione della multipagina
  private Vector attributeBeanVector;
  private Vector columnVector=new Vector();
  private Vector lookupVector;
  private Hashtable referenceHash;
  private Vector rowIdVector=new Vector();
  //handle the page movement
  private int currentPage=1;
  private int totalPages=0;
  private int rowId;
  //manager of the class
  private String manager;
  
  /**
   * Class, page and mode each come from the request parameter, else from the session, else a
   * default. Values taken from the request are written back to the session, so later requests
   * without them stay on the same card. Only the last error raised is put in the session.
   */
  public void reset(ActionMapping mapping,HttpServletRequest request)
  {
    System.out.println("**NOTE**");
    ErrorBean err=null;
    if(request.getParameter("class")!=null) {
      name=request.getParameter("class");
      request.getSession().setAttribute("class",name);
    }
    else {
      if(request.getSession().getAttribute("class")!=null)
        name=(String)request.getSession().getAttribute("class");
      else {
        Settings sett=(Settings)request.getSession().getAttribute("settings");
        // With neither a parameter nor a session value, the starting class from the "settings"
        // session attribute is used.
        name=sett.getStartingClass();
      }
    }
    if(request.getParameter("page")!=null) {
      // Stored as a string and parsed back below; a non-numeric value throws
      // NumberFormatException.
      currentPage=Integer.parseInt(request.getParameter("page"));
      request.getSession().setAttribute("page",currentPage+"");
    }
    else {
      if(request.getSession().getAttribute("page")!=null)//retrieve the last page browsed
        currentPage=Integer.parseInt((String)request.getSession().getAttribute("page"));
    }
    if(request.getParameter("mode")!=null) {
      mode=request.getParameter("mode");
      request.getSession().setAttribute("mode",mode);
    }
    else {
      if(request.getSession().getAttribute("mode")!=null)
        mode=(String)request.getSession().getAttribute("mode");
      else mode="";
    }
    System.out.println("name="+name+
                       " currentPage="+currentPage+
                       " mode="+mode);
    //get db instance
    DBService db=(DBService)servlet.getServletContext().getAttribute("db");
    String baseQuery="";
    //double the quotes so the class name cannot break out of the identifier
    String quotedName=name==null?null:name.replace("\"","\"\"");
    // Status 'A' restricts the list to active cards.
    baseQuery="SELECT \"Id\" FROM \""+quotedName+"\" WHERE \"Status\"='A'";
    Hashtable filter=null;
    FilterBean fb=null;
    //look for a filter in the session of the user and choose the
    //right query
    CMDBclass CMDB=new CMDBclass(db);
    if(request.getSession().getAttribute("filter")!=null) {
      filter = (Hashtable)request.getSession().getAttribute("filter");
      // A filter saved for this class replaces the base query; filters for other classes are
      // ignored.
      if(filter.containsKey(name)) {
        fb=(FilterBean)filter.get(name);
        try {
          rowIdVector=CMDB.selectCardsId(fb.getQuery());
        }
        catch(SQLException e) {
          err=new ErrorBean("note.jsp",e);
          e.printStackTrace();
        }
      }
      else {//if there are no rules for this class
        //...then return the entire list
        try {
          rowIdVector=CMDB.selectCardsId(baseQuery);
        }
        catch(SQLException e) {
          err=new ErrorBean("note.jsp",e);
          e.printStackTrace();
        }
      }
    }
    else {//if there is no Filter at all
      try {
        rowIdVector=CMDB.selectCardsId(baseQuery);
      }
      catch(SQLException e) {
        err=new ErrorBean("note.jsp",e);
        e.printStackTrace();
      }
    }    //define the total number of pages
    // totalPages counts cards, one card per page. Example: 5 cards and page 7 give page 5, and
    // rowId becomes the Id of the fifth entry, since pages are 1-based.
    totalPages=rowIdVector.size();
    if(totalPages!=0) {
      //get rowId depending from the current page
      //a page past either end (the "next" link of a single card is page 2) shows the nearest card
      if(currentPage<1) currentPage=1;
      if(currentPage>totalPages) currentPage=totalPages;
      rowId=((IdBean)rowIdVector.elementAt(currentPage-1)).getId();
    }
    else currentPage=0;
    //recupero gli attributi della classe
    try {
      // On failure the attributes keep their earlier value and classDescription is left unchanged.
      attributeBeanVector=CMDB.selectAllAttribute(name,"rw");
    }
    catch(SQLException e) {
      e.printStackTrace();
    }
    if(attributeBeanVector!=null&&attributeBeanVector.size()>0) {
      classDescription=((AttributeBean)attributeBeanVector.elementAt(0)).getClassBean().getDescription();
    }
    try {
      // With no cards, rowId is not recomputed above, so the card read is whatever rowId already
      // held.
      columnVector=CMDB.selectCard(name,rowId,attributeBeanVector);
    }
    catch(SQLException e) {
      err=new ErrorBean("note.jsp",e);
      e.printStackTrace();
    }
    if(columnVector==null) System.out.println("columnVector è nullo!");
    referenceHash=new Hashtable();
    lookupVector=new Vector();
    AssetBean as=null;
    //variable to save Code and Descriptoions from
    //columnVector (extracting them from AssetBean)
    label=new LabelsBean();
    // Lookup and reference data are loaded only when there is a card. Lookup types (type 7) are
    // collected and fetched in one query after the loop; each referenced class (type 8) is fetched
    // once and kept in referenceHash.
    if(rowIdVector.size()>0) {
      Vector options=null;
      CMDBlookup LOOKUP=new CMDBlookup(db);
      Enumeration enu=columnVector.elements();
      HashSet hash=new HashSet();
      while(enu.hasMoreElements()) {
        as=(AssetBean)enu.nextElement();
        // The card's Code and Description attributes supply the header label.
        if(as.getName().equals("Code"))label.setCode(as.getValue());
        if(as.getName().equals("Description"))label.setDescription(as.getValue());
        if(as.getType()==7) {
          //Prepare LOOKUP elements from columnVector by saving the number types in the hashset
          hash.add(as.getLookup());
        }
        if(as.getType()==8) {
          try {
            //add the reference only if present
            if(!referenceHash.containsKey(as.getReference())&&as.getReference().length()>0) {
              DEBUG.println("Getting reference for "+as.getReference());
              options=LOOKUP.selectAllReference(as.getReference());
              DEBUG.println("saving reference name="+as.getReference());
              referenceHash.put(as.getReference(),options);
            }
          }
          catch(SQLException e) {
            err=new ErrorBean("note.jsp",e);
            e.printStackTrace();
          }
        }
      }
      try {
        options=new Vector();
        options.addAll(hash);
        lookupVector=LOOKUP.selectLookupByTypes(options);
      }
      catch(SQLException e) {
        err=new ErrorBean("note.jsp",e);
        e.printStackTrace();
      }
      // If the lookup query fails, lookupVector stays the empty vector set above.
      System.out.println("lookup.size="+lookupVector.size());
    }
    SecurityDescriptor user=null;
    if(request.getSession().getAttribute("user")!=null)
      user=(SecurityDescriptor)request.getSession().getAttribute("user");
    //load the class bean
    CMDB=CMDB.load(CMDB,CMDB.getBean().getManager());
    manager=CMDB.getBean().getManager();
    //load theclass presentation
    presentation=CMDB.getPresentation();
    try {
      notes=CMDB.getCardNotes(name,rowId);
    }
    catch(SQLException e) {
      err=new ErrorBean("note.jsp",e);
      notes=null;
      notesFailed=true;
    }
    //load the class bean
    CMDB=CMDB.load(CMDB,CMDB.getBean().getManager());
    //carico la presentazione della classe
    presentation=CMDB.getPresentation();
    MultiLanguage multilanguage=(MultiLanguage)request.getSession().getAttribute("multilanguage");
    presentation.setMultilanguage(multilanguage);
    presentation.setAssetVector(columnVector);
    presentation.setLookupVector(lookupVector);
    presentation.setReferenceHash(referenceHash);
    presentation.setNotes(notes);
    presentation.setUser(user);
    presentation.setClassName(name);
    //remove the un-necessary buttons
    presentation.getHeader().getCreate().setVisible(false);
    // The class name is URL-encoded before it goes into the links; a null name becomes the text
    // "null".
    String urlName=encodeParam(name);
    // Level 2 permission on the class is needed for a working modify link; otherwise the link
    // shows the localized no-permission alert. The "user" session attribute must be present, or
    // this throws NullPointerException.
    if(user.isAllowed(name,2))
      presentation.getHeader().getModify().setUrl("note.jsp?class="+
                                                  urlName+
                                                  "&mode=modify&page="+
                                                  currentPage);
    else
      presentation.getHeader().getModify().setUrl("javascript:alert('"+
                                                  multilanguage.getMessage("com.youhavenopermission")+"');");
    presentation.getHeader().getDelete().setVisible(false);
    presentation.getHeader().getFilter().setVisible(false);
    presentation.getHeader().getNofilter().setVisible(false);

    //to make work at best the buttons I must set up the right url
    if(currentPage==0) {
      // Page 0 means the class has no cards, so every link stays on page 0.
      presentation.getHeader().getFirst().setUrl("note.jsp?class="+urlName+"&page=0");
      presentation.getHeader().getPrev().setUrl("note.jsp?class="+urlName+"&page=0");
      presentation.getHeader().getNext().setUrl("note.jsp?class="+urlName+"&page=0");
    }
    else {
      if(currentPage==1) {
        presentation.getHeader().getFirst().setUrl("note.jsp?class="+urlName+"&page=1");//currentPage-1==1 cioè la prima
        presentation.getHeader().getPrev().setUrl("note.jsp?class="+urlName+"&page=1");//currentPage-1==1 cioè la prima
        // Page 2 is offered even with a single card; reset then clamps it back to page 1.
        presentation.getHeader().getNext().setUrl("note.jsp?class="+urlName+"&page=2");//currentPage+1 ossia la seconda
      }
      else {
        // Reached only with currentPage of at least 2. Example: 5 cards on page 5 give previous 4
        // and next 5.
        if(currentPage==totalPages) {
          presentation.getHeader().getFirst().setUrl("note.jsp?class="+urlName+"&page=1");//la prima
          presentation.getHeader().getPrev().setUrl("note.jsp?class="+urlName+"&page="+(totalPages-1));//currentPage-1 cioè la penultima
          presentation.getHeader().getNext().setUrl("note.jsp?class="+urlName+"&page="+totalPages);//la totalPage cioè l'ultima
        }
        else {
          presentation.getHeader().getFirst().setUrl("note.jsp?class="+urlName+"&page=1");//la prima
          presentation.getHeader().getPrev().setUrl("note.jsp?class="+urlName+"&page="+(currentPage-1));//currentPage-1 cioè la precedente
          presentation.getHeader().getNext().setUrl("note.jsp?class="+urlName+"&page="+(currentPage+1));//currentPage+1 la successiva
        }
      }
    }
    // With no cards the last link points to page 0.
    presentation.getHeader().getLast().setUrl("note.jsp?class="+urlName+"&page="+totalPages);
    presentation.getHeader().getPage().setCurrent(currentPage);
    presentation.getHeader().getPage().setTotal(totalPages);
    // The header label set next escapes its values with ResponseUtils.filter because it is emitted
    // as HTML joined by a <BR>. With no card it is just " - ".
    presentation.getHeader().getCheckFilter().setVisible(false);
    //set up the label of the header
    if(currentPage!=0)
      presentation.getHeader().getLabel().setLabel(
          ResponseUtils.filter(classDescription)+
          " - "+
          ResponseUtils.filter(label.getCode())+
          "<BR>"+
          ResponseUtils.filter(label.getDescription()));
    else presentation.getHeader().getLabel().setLabel(" - ");
    if(err!=null)request.getSession().setAttribute("error",err);
  }

  /**
   * Encodes a value as a UTF-8 URL parameter. A null value yields the string "null". UTF-8 is
   * always supported by the Java platform, so the exception is not expected.
   */
  private static String encodeParam(String value)
  {
    if(value==null) return String.valueOf(value);
    try {
      return URLEncoder.encode(value,"UTF-8");
    }
    catch(UnsupportedEncodingException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  /**
   * Notes input is never rejected here; the returned error list is always empty.
   */
  public ActionErrors validate(ActionMapping mapping,HttpServletRequest request)
  {
    System.out.println("**NOTE VALIDATE**");
    ActionErrors errors=new ActionErrors();
    return errors;
  }

  /*get-set methods*/
  /**
   * @return Ritorna presentation.
   */
  public HTMLclass getPresentation() {
    return presentation;
  }

  /**
   * @param presentation Il presentation da impostare.
   */
  public void setPresentation(HTMLclass presentation) {
    this.presentation = presentation;
  }

  /**
   * @return Ritorna currentPage.
   */
  public int getCurrentPage() {
    return currentPage;
  }

  /**
   * @param currentPage Il currentPage da impostare.
   */
  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String string) {
    method = string;
  }

  /**
   * @return Ritorna class.
   */
  public String getName() {
    return name;
  }

  /**
   * @param name Impostare class.
   */
  public void setName(String name) {
    this.name = name;
  }

  public int getRowId() {
    return rowId;
  }

  public void setRowId(int i) {
    rowId = i;
  }

  public Vector getRowIdVector() {
    return rowIdVector;
  }

  public void setRowIdVector(Vector vector) {
    rowIdVector = vector;
  }

  public int getTotalPages() {
    return totalPages;
  }

  public void setTotalPages(int i) {
    totalPages = i;
  }

  public Vector getAttributeBeanVector() {
    return attributeBeanVector;
  }

  public void setAttributeBeanVector(Vector vector) {
    attributeBeanVector = vector;
  }

  public Vector getColumnVector() {
    return columnVector;
  }

  public void setColumnVector(Vector vector) {
    columnVector = vector;
  }

  public Vector getLookupVector() {
    return lookupVector;
  }

  public void setLookupVector(Vector vector) {
    lookupVector = vector;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String string) {
    notes = string;
  }

  public boolean isNotesFailed() {
    return notesFailed;
  }

  public String getClassDescription() {
    return classDescription;
  }

  public void setClassDescription(String string) {
    classDescription = string;
  }

  public String getManager() {
    return manager;
  }

  public void setManager(String string) {
    manager = string;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String string) {
    mode = string;
  }

  public Hashtable getReferenceHash() {
    return referenceHash;
  }

  public void setReferenceHash(Hashtable referenceHash) {
    this.referenceHash = referenceHash;
  }
}
