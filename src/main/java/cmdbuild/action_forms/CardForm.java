/*
 * Builds the card page for one card of a class's list, held as the form of card.jsp. reset picks
 * the list class, the position and the mode from the request or the session, then loads the list's
 * card ids and the card's attributes, lookups, references and expiry warnings, and finally fills
 * the HTMLclass presentation and its header links. The position, mode and list class are written
 * back to the session, so a later request without parameters reopens the same card. CardAction
 * reads cardClass, rowId, idClass and columnVector from here after reset has run, and validate
 * relies on the columnVector that reset loaded.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.FilterBean;
import cmdbuild.collection.IdBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBlookup;
import cmdbuild.presentation.HTMLclass;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;
import cmdbuild.utils.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.ResponseUtils;

/**
 * Form of the card page (card.jsp): the current card of the class, found like NoteForm does by
 * the session's "page" in the class's list (or its filter), shown, created or modified.
 */
public class CardForm extends ActionFormTemplate {
  static final long serialVersionUID=1L;
  private String name;//the class of the list
  private String cardClass;//the class of the card (a subclass of name for a superclass list)
  private String mode;//show, create or modify
  private String method;
  private HTMLclass presentation;
  /**
   * The AssetBeans of the card's attributes; CardAction posts these same objects.
   */
  private Vector columnVector;
  private Vector classCollection;
  /**
   * The IdBeans of the list's active cards, in query order; a card's position in it is its page
   * number.
   */
  private Vector rowIdVector;
  /**
   * A 1-based position in rowIdVector, or 0 when the list is empty.
   */
  private int currentPage=1;
  private int totalPages=0;
  /**
   * The id of the shown card, or 0 when there is none or a card is being created.
   */
  private int rowId;
  private int idClass;
  /**
   * The HTML of the notes, relations and detail links, built only when a card is shown.
   */
  private String links="";

  public void reset(ActionMapping mapping,HttpServletRequest request)
  {
    DEBUG.println("**CARDFORM RESET**");
    ErrorBean err=null;
    HttpSession session=request.getSession();
    DBService db=(DBService)servlet.getServletContext().getAttribute("db");
    CMDBclass CMDB=new CMDBclass(db);
    // The list class comes from the request, then the session, and then the user's starting class.
    if(request.getParameter("class")!=null) name=request.getParameter("class");
    else if(session.getAttribute("class")!=null) name=(String)session.getAttribute("class");
    else name=((Settings)session.getAttribute("settings")).getStartingClass();
    // With neither a request nor a session page, currentPage keeps its current value.
    if(request.getParameter("page")!=null) currentPage=Integer.parseInt(request.getParameter("page"));
    else if(session.getAttribute("page")!=null) currentPage=Integer.parseInt((String)session.getAttribute("page"));
    method=request.getParameter("method");
    // A posted create or modify sets the mode, whatever the mode parameter says. Anything other
    // than create or modify falls back to show. For example, no method, no mode parameter and a
    // session mode of "modify" gives "modify".
    if("create".equals(method)||"modify".equals(method)) mode=method;
    else if(request.getParameter("mode")!=null) mode=request.getParameter("mode");
    else if(session.getAttribute("mode")!=null) mode=(String)session.getAttribute("mode");
    if(!("create".equals(mode)||"modify".equals(mode))) mode="show";
    // Stored so that the next request without a mode stays in the same mode.
    session.setAttribute("mode",mode);
    MultiLanguage multilanguage=(MultiLanguage)session.getAttribute("multilanguage");
    SecurityDescriptor user=(SecurityDescriptor)session.getAttribute("user");
    ClassBean listBean=new ClassBean();
    classCollection=new Vector();
    columnVector=new Vector();
    Vector lookupVector=new Vector();
    Hashtable referenceHash=new Hashtable();
    Hashtable warningHash=new Hashtable();
    String code="";
    String description="";
    int objid=0;
    try {
      //a link with the card and no position (planner, relations) opens it in its own class's list
      if(request.getParameter("objid")!=null&&request.getParameter("classid")!=null&&request.getParameter("page")==null) {
        name=CMDB.selectClassById(Integer.parseInt(request.getParameter("classid"))).getName();
        objid=Integer.parseInt(request.getParameter("objid"));
      }
      // Stored after the classid override, so the list stays on the card's own class.
      session.setAttribute("class",name);
      // Every double quote in the class name is doubled, so the name stays one quoted identifier.
      String query="SELECT \"Id\" FROM \""+name.replace("\"","\"\"")+"\" WHERE \"Status\"='A'";
      Hashtable filter=(Hashtable)session.getAttribute("filter");
      // The session's filters are keyed by class name, and only a filter for this class applies.
      boolean filtered=filter!=null&&filter.containsKey(name);
      rowIdVector=CMDB.selectCardsId(filtered?((FilterBean)filter.get(name)).getQuery():query);
      //a card given by its id that the filter leaves out (a card just created) drops the filter
      if(filtered&&objid!=0&&position(rowIdVector,objid)==0) {
        // The Hashtable is the session's own object, so the removal lasts for later requests.
        filter.remove(name);
        rowIdVector=CMDB.selectCardsId(query);
      }
      // Each page shows one card, so the page count is the card count.
      totalPages=rowIdVector.size();
      int found=position(rowIdVector,objid);
      if(found>0) currentPage=found;
      // A position that is out of range goes back to the first card, or to 0 for an empty list.
      // For example, page 9 of 5 cards becomes 1.
      if(currentPage<1||currentPage>totalPages) currentPage=(totalPages==0)?0:1;
      session.setAttribute("page",currentPage+"");
      // Index currentPage-1, because positions start at 1.
      rowId=(currentPage==0||mode.equals("create"))?0:((IdBean)rowIdVector.elementAt(currentPage-1)).getId();

      Vector attributeBeanVector=CMDB.selectAllAttribute(name,"rw");
      // Taken after selectAllAttribute, so it is the bean of the list class.
      listBean=CMDB.getBean();
      cardClass=name;
      // A superclass list offers its normal subclasses; any other class offers only itself.
      if(listBean.isSuperClass())
        classCollection=CMDB.selectNormalChilds(name,null);
      else classCollection.add(listBean);
      if(mode.equals("create")) {
        //a superclass takes its cards in the subclass chosen in the "search" select
        if(request.getParameter("search")!=null) cardClass=request.getParameter("search");
        else if(listBean.isSuperClass()&&classCollection.size()>0) cardClass=((ClassBean)classCollection.elementAt(0)).getName();
      }
      else {
        // The card is read first with the list class's attributes, so that its real class can be
        // found.
        columnVector=CMDB.selectCard(name,rowId,attributeBeanVector);
        //a card of a subclass is shown with the attributes of its own class
        idClass=columnVector.size()>0?((AssetBean)columnVector.elementAt(0)).getClassBean().getId():0;
        // A card of a subclass changes cardClass to that subclass.
        if(rowId!=0&&idClass!=listBean.getId()) cardClass=CMDB.selectClassById(idClass).getName();
      }
      // The card is reloaded with the attributes of cardClass. In create mode, rowId is 0.
      if(!cardClass.equals(name)||mode.equals("create")) {
        attributeBeanVector=CMDB.selectAllAttribute(cardClass,"rw");
        columnVector=CMDB.selectCard(cardClass,rowId,attributeBeanVector);
      }
      // In create mode, idClass is the chosen subclass's id; CardAction.create puts it into the
      // redirect URL.
      if(mode.equals("create")) idClass=CMDB.getBean().getId();

      CMDBlookup LOOKUP=new CMDBlookup(db);
      Enumeration en=columnVector.elements();
      while(en.hasMoreElements()) {
        AssetBean as=(AssetBean)en.nextElement();
        //a card posted back (create, modify) keeps the typed values when it is shown again
        if(("create".equals(method)||"modify".equals(method))&&request.getParameter(as.getName())!=null)
          as.setValue(request.getParameter(as.getName()));
        // Code and Description feed the header label.
        if(as.getName().equals("Code")) code=as.getValue();
        if(as.getName().equals("Description")) description=as.getValue();
      }
      // Lookups and references are read only after any posted values have been copied in.
      lookupVector=LOOKUP.selectLookupByAttributes(columnVector);
      referenceHash=LOOKUP.selectReferences(columnVector);

      //the warning days of the date expiry attributes, read back from the card's Planner rows
      if(mode.equals("modify")&&rowId!=0) {
        // The two AttributeBeans name the Planner columns, so each result row holds Expiration at
        // index 0 and Warning at index 1.
        Vector dates=new Vector();
        String[] columns={"Expiration","Warning"};
        for(int i=0;i<columns.length;i++) {
          AttributeBean ab=new AttributeBean();
          ab.setName(columns[i]);
          dates.add(ab);
        }
        dates=new CMDBclass(db).selectCards(dates,"SELECT \"Expiration\", \"Warning\" FROM \"Planner\" WHERE \"Status\"='A' AND \"ActualId\"="+rowId,0,0);
        for(int i=0;i<dates.size();i++) {
          String expiration=((AssetBean)((Vector)dates.elementAt(i)).elementAt(0)).getValue();
          String warning=((AssetBean)((Vector)dates.elementAt(i)).elementAt(1)).getValue();
          en=columnVector.elements();
          while(en.hasMoreElements()) {
            AssetBean as=(AssetBean)en.nextElement();
            // An expiry attribute matches a Planner row when its value equals that row's
            // expiration. The number of warning days is the millisecond difference divided by a
            // day's milliseconds, then rounded; a warning ten days before expiry gives "10".
            if(as.isDateExpire()&&expiration.equals(as.getValue()))
              warningHash.put(as.getName(),""+Math.round((Date.valueOf(expiration).getTime()-Date.valueOf(warning).getTime())/86400000.0));
          }
        }
      }

      //the notes, the relations and a detail card of each class that refers to this one
      if(mode.equals("show")&&rowId!=0) {
        // The notes link uses the list class and the position; the relations link uses the card's
        // own class, class id and card id.
        links="<a href=\"note.jsp?class="+encode(name)+"&amp;page="+currentPage+"&amp;mode=show\">"+multilanguage.getMessage("CardForm.notes")+"</a>"
            +" | <a href=\"relation.jsp?class="+encode(cardClass)+"&amp;classid="+idClass+"&amp;objid="+rowId+"&amp;mode=show\">"+multilanguage.getMessage("CardForm.relations")+"</a>";
        // Each class that refers to cardClass gets a link that opens the popup in create mode,
        // with this card as master.
        en=CMDB.selectReferencingClasses(cardClass).elements();
        while(en.hasMoreElements()) {
          ClassBean cb=(ClassBean)en.nextElement();
          links+=" | <a href=\"cardpopup.jsp?masterclass="+encode(cardClass)+"&amp;masterobjid="+rowId+"&amp;detailclass="+encode(cb.getName())
              +(cb.isSuperClass()?"&amp;superclass=true":"")+"&amp;mode=create\" target=\"cardpopup\">"
              +multilanguage.getMessage("CardForm.detail")+" "+cb.getDescription().replace("&","&amp;").replace("<","&lt;")+"</a>";
          //the detail cards of the class whose reference holds this card, shown in the popup
          Enumeration details=CMDB.selectDetailCards(cb.getName(),cardClass,rowId).elements();
          while(details.hasMoreElements()) {
            Vector card=(Vector)details.nextElement();
            // Elements 2 and 3 of a detail card form its label, with null values read as empty.
            String label=(((AssetBean)card.elementAt(2)).getValue()==null?"":((AssetBean)card.elementAt(2)).getValue())
                +" "+(((AssetBean)card.elementAt(3)).getValue()==null?"":((AssetBean)card.elementAt(3)).getValue());
            // Element 1 gives the detail card's class id and element 0 its id.
            links+=" <a href=\"cardpopup.jsp?masterclass="+encode(cardClass)+"&amp;masterobjid="+rowId+"&amp;classid="+((AssetBean)card.elementAt(1)).getValue()
                +"&amp;detailobjid="+((AssetBean)card.elementAt(0)).getValue()+"&amp;mode=show\" target=\"cardpopup\">"+label.trim().replace("&","&amp;").replace("<","&lt;")+"</a>";
          }
        }
      }
    }
    catch(SQLException e) {
      // The error is stored in the session only at the end, after the presentation has been built.
      err=new ErrorBean("card.jsp",e);
      e.printStackTrace();
    }

    // This step runs even after an SQLException, so the page still gets a presentation.
    CMDB=CMDB.load(CMDB,CMDB.getBean().getManager());
    presentation=CMDB.getPresentation();
    presentation.setMultilanguage(multilanguage);
    presentation.setClassName(cardClass);
    presentation.setClassDescription(CMDB.getBean().getDescription());
    presentation.setClassCollection(classCollection);
    presentation.setAssetVector(columnVector);
    presentation.setLookupVector(lookupVector);
    presentation.setReferenceHash(referenceHash);
    presentation.setWarningHash(warningHash);
    presentation.setUser(user);
    presentation.setFormName("cardForm");

    // The URL of a refused button, which shows the "no permission" message as an alert.
    String denied="javascript:alert('"+multilanguage.getMessage("com.youhavenopermission")+"');";
    String urlName=encode(name);
    // A superclass with no normal subclasses can't take new cards. Otherwise creating needs
    // privilege level 2 on the list class.
    if(listBean.isSuperClass()&&classCollection.size()==0)
      presentation.getHeader().getCreate().setUrl("javascript:alert('"+multilanguage.getMessage("com.classreadonly")+"');");
    else presentation.getHeader().getCreate().setUrl(user.isAllowed(name,2)?"card.jsp?class="+urlName+"&mode=create":denied);
    // Modify and delete need level 2 on the card's own class and a current card.
    boolean canWrite=user.isAllowed(cardClass,2)&&rowId!=0;
    presentation.getHeader().getModify().setUrl(canWrite?"card.jsp?class="+urlName+"&mode=modify&page="+currentPage:denied);
    // Delete sets the form's method field to "delete" and submits cardForm after a confirmation.
    presentation.getHeader().getDelete().setUrl(canWrite?"javascript:if(confirm('"+multilanguage.getMessage("CardForm.confirmdelete")+"')){cardForm.method.value='delete';cardForm.submit();}":denied);
    presentation.getHeader().getFilter().setVisible(false);
    presentation.getHeader().getNofilter().setVisible(false);
    presentation.getHeader().getCheckFilter().setVisible(false);
    presentation.getHeader().getPage().setCurrent(currentPage);
    presentation.getHeader().getPage().setTotal(totalPages);
    // ResponseUtils.filter escapes the HTML. In create mode the label has no code or description
    // yet.
    if(mode.equals("create"))
      presentation.getHeader().getLabel().setLabel(ResponseUtils.filter(CMDB.getBean().getDescription()));
    else presentation.getHeader().getLabel().setLabel(ResponseUtils.filter(CMDB.getBean().getDescription())+" - "+(code==null?"":ResponseUtils.filter(code))+"<BR>"+(description==null?"":ResponseUtils.filter(description)));
    if(err!=null) session.setAttribute("error",err);
  }

  /**
   * Create and modify follow the rules of the detail popup's form (mandatory, integer, decimal,
   * length)
   */
  public ActionErrors validate(ActionMapping mapping,HttpServletRequest request)
  {
    // Only create and modify are checked. Struts calls reset before validate, so columnVector
    // already holds the card's attributes.
    if(!("create".equals(method)||"modify".equals(method))) return new ActionErrors();
    CardPopupForm rules=new CardPopupForm();
    rules.setColumnVector(columnVector);
    return rules.validate(mapping,request);
  }

  /** The position (1 the first) of a card in a list of IdBean, 0 when it isn't there */
  private static int position(Vector ids,int id)
  {
    // For example, ids [7,3,9] and id 3 give 2. An id of 0 gives 0 unless a bean has id 0.
    for(int i=0;i<ids.size();i++)
      if(((IdBean)ids.elementAt(i)).getId()==id) return i+1;
    return 0;
  }

  private static String encode(String value)
  {
    try {
      // A null value encodes as the empty string.
      return URLEncoder.encode(value==null?"":value,"UTF-8");
    }
    catch(UnsupportedEncodingException e) {
      return value;
    }
  }

  public HTMLclass getPresentation() { return presentation; }
  public String getName() { return name; }
  public String getCardClass() { return cardClass; }
  public String getMode() { return mode; }
  public String getMethod() { return method; }
  public void setMethod(String method) { this.method = method; }
  public Vector getColumnVector() { return columnVector; }
  public int getCurrentPage() { return currentPage; }
  public int getTotalPages() { return totalPages; }
  public int getRowId() { return rowId; }
  public int getIdClass() { return idClass; }
  public String getLinks() { return links; }
}
