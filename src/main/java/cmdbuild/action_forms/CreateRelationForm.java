/*
 * Struts form bean for the page that links one card to another, and reset does most of its work.
 * From class1id, reset walks the class tree to find the source class and its ancestors and keeps
 * the domains that touch them. It offers the classes at the other ends of those domains, with
 * superclasses replaced by their children, then picks a target class. It lists the domain labels
 * valid between the two chains and builds a script array marking the labels that are already full.
 * validate then rejects the chosen domain when the target card may hold only one relation in it
 * and already has one.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.ClassBean;
import cmdbuild.collection.DomainBean;
import cmdbuild.collection.InheritsBean;
import cmdbuild.collection.RelationBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBmap;
import cmdbuild.utils.AllChildrenDeprecate;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * 
 * To create a new Relation. Parameters: domain,
 * class1id, class2id, obj1id, obj2id
 * 
 */
public class CreateRelationForm extends ActionForm {
  static final long serialVersionUID = 1L;

  private String className;
  private int  class1id;
  private int  obj1id;  
  private int  class2id;
  private int  obj2id;   
  private String method;
  private String search; 
  private String domain;
  private String targetClass;
  private String oggetto;
  private Collection classCollection;
  private Collection domainNameCollection;
  private boolean relationFull;
  private Hashtable cardin = new Hashtable();
  private String cardinArray;
  
  /**
   * class1id and obj1id are taken from the request when present; otherwise they keep their current
   * values. A non-numeric value makes Integer.parseInt throw NumberFormatException out of reset.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    System.out.println("**CREATERELATION RESET**");

    if(request.getParameter("class1id") != null) 
      class1id = Integer.parseInt(request.getParameter("class1id"));

    if(request.getParameter("obj1id") != null) 
      obj1id = Integer.parseInt(request.getParameter("obj1id"));  
    
    // cardin maps "Map_" plus a domain name to a count string. It is replaced only when the
    // session holds one; before any relation page it stays empty, so no label is full.
    if(request.getSession().getAttribute("cardinHashTable") != null) 
      cardin = (Hashtable) request.getSession().getAttribute("cardinHashTable"); 
    
    DBService db = (DBService) servlet.getServletContext().getAttribute("db");
    CMDBclass CMDB = new CMDBclass(db);
    
    ClassBean cb=new ClassBean();
    // On SQLException the stack trace is printed and the empty ClassBean created above is used.
    // The name found is also stored in the session attribute "class".
    try {
        cb = CMDB.selectClassById(class1id); 
      } catch (SQLException e) { e.printStackTrace(); }
      className = cb.getName();   
      request.getSession().setAttribute("class",className);
    System.out.println("className=" + className);
    System.out.println("CRF class1id=" + class1id+" obj1id="+obj1id);
    
    Hashtable childToParent = new Hashtable();
    HashSet superSet = new HashSet();
    Vector superv = new Vector();
    try {
      superv = CMDB.selectClassTree();
    } catch (SQLException e1) {
      e1.printStackTrace();
    }
    Enumeration en = superv.elements();
    InheritsBean inh =null;
    // childToParent maps each child class name to its parent; superSet gathers every class that is
    // the parent of some class.
    while (en.hasMoreElements()){
      
      inh = (InheritsBean) en.nextElement();
      childToParent.put(inh.getChild(), inh.getParent());
      if (!superSet.contains(inh.getParent()))
        superSet.add( inh.getParent());
      
    }

    String targ = className;
    HashSet ptset1 = new HashSet();
    // The walk collects the class and its ancestors and stops at the first class with no parent
    // entry, which is not added. Example: with Server→Computer, Computer→Asset and no entry for
    // Asset, "Server" gives {Server, Computer}.
    while (childToParent.containsKey(targ)) {
      ptset1.add(targ);
      targ = (String) childToParent.get(targ);
    }
    
    CMDBmap MAP = new CMDBmap(db);
    

    Vector allDomainVector = new Vector();
    Vector domainVector = new Vector();
    try {
     allDomainVector = MAP.selectAllDomain();
    } catch (SQLException e1) {
      e1.printStackTrace();
    }
    en = allDomainVector.elements();
    DomainBean dm=null;
    while (en.hasMoreElements()){
      
      dm = (DomainBean) en.nextElement();
      if (ptset1.contains(dm.getStartClass()) || ptset1.contains(dm.getEndClass()))
        domainVector.add(dm);
      
    }

    en = domainVector.elements();
    dm=null;
    Hashtable classi = new Hashtable();
    cb=null;
    // The end that is not in the source chain becomes a candidate target. When both ends are in
    // the chain, the start is tested first, so the end class is taken. Keying by name keeps one
    // bean per class.
    while (en.hasMoreElements()){
      dm = (DomainBean) en.nextElement();
      if (ptset1.contains(dm.getStartClass())) {
        if (!classi.containsKey(dm.getEndClass())){
          cb =new ClassBean();
          cb.setName(dm.getEndClass());
          System.out.println("Adding "+cb.getName());
          classi.put(cb.getName(),cb);
        }
      } else if (ptset1.contains(dm.getEndClass())) {
        if (!classi.containsKey(dm.getStartClass())){
          cb =new ClassBean();
          cb.setName(dm.getStartClass());
          System.out.println("Adding "+cb.getName());
          classi.put(cb.getName(),cb);
        }
      }
    }
    
    classCollection = classi.values();
    // The candidates are copied into a LinkedList because the loop below adds and removes
    // elements, which the Hashtable.values() view does not support.
    LinkedList cleanCollection = new LinkedList();
    
    Iterator ite= classCollection.iterator();
    while (ite.hasNext()) {
      cb = (ClassBean) ite.next();
      cleanCollection.add(cb);
     
    }

    

    // While findSuperClass returns an entry, that entry's children from getChildrenOf are appended
    // and the entry itself is removed.
    AllChildrenDeprecate alc = new AllChildrenDeprecate(superv,superSet);
    LinkedList col1 = null;
    ClassBean cb2 = null;
    while (alc.findSuperClass(cleanCollection)!= null) {
     cb = alc.findSuperClass(cleanCollection);
     col1 = alc.getChildrenOf(cb.getName());
     Iterator its = col1.iterator();
     while (its.hasNext()) {
       cb2 = (ClassBean) its.next();
       cleanCollection.add(cb2);
     }
     System.out.println("replacing "+cb.getName()+" with childs");
     cleanCollection.remove(cb);
    }
    classCollection = cleanCollection;
    // A "search" parameter wins. Otherwise the first remaining candidate is used, and when there
    // is none the target is the empty string.
    if(request.getParameter("search") != null) targetClass = request.getParameter("search");
    else if(classCollection.size() > 0) {
      cb = (ClassBean)(classCollection.toArray())[0];  
      targetClass = cb.getName(); 
    }
    else targetClass = "";  
    System.out.println("searching for "+targetClass);
    
    // The target chain is built the same way as the source chain, with the same stop at a class
    // that has no parent entry.
    targ = targetClass;
    HashSet ptset2 = new HashSet();
    while (childToParent.containsKey(targ)) {
      ptset2.add(targ);
      targ = (String) childToParent.get(targ);
    }
    
    ite = domainVector.iterator();
    Hashtable ht = new Hashtable();
    while(ite.hasNext()) {
      dm=(DomainBean) ite.next();
      System.out.println("dm start="+dm.getStartClass()+" dm end="+dm.getEndClass());
      // The direction picks the label: a source at the start gives the direct description, a
      // source at the end the inverse one. Each bean holds the label as its name and
      // "domainName-label" as its description, e.g. "CIRel-contains". When two domains share a
      // label, the first one met is kept.
      if (ptset1.contains(dm.getStartClass()) && ptset2.contains(dm.getEndClass())) {
        cb = new ClassBean();
        cb.setName(dm.getDirectDescription());
        cb.setDescription(dm.getName()+"-"+dm.getDirectDescription());
        if (!ht.containsKey(cb.getName()))
          ht.put(cb.getName(), cb);
      } else if ((ptset2.contains(dm.getStartClass()) && ptset1.contains(dm.getEndClass()))){
        cb = new ClassBean();
        cb.setName(dm.getInverseDescription());
        cb.setDescription(dm.getName()+"-"+dm.getInverseDescription());
        if (!ht.containsKey(cb.getName()))
        ht.put(cb.getName(), cb);
      } 
    }
    domainNameCollection = ht.values();

    
    String domainANDdesc="";
    cardinArray="";
    int i=0;
    String domN;
    String domD;
    DomainBean dm2;
    String maxCount="";
    for (Iterator itc= domainNameCollection.iterator();itc.hasNext();) {
      domainANDdesc=((ClassBean) itc.next()).getDescription();
      // The text before the first '-' is the domain name and the rest is the label:
      // "CIRel-contains" gives domN "CIRel" and domD "contains".
      domN = domainANDdesc.substring(0, domainANDdesc.indexOf("-"));
      domD = domainANDdesc.substring(domainANDdesc.indexOf("-")+1,domainANDdesc.length());
      System.out.println("domN"+domN+" domD"+domD);
      maxCount="";
      
      // The first domain with that name supplies maxCount: the first character of its cardinality
      // for the inverse label, the third for the direct one. With "1:N", the inverse label gives
      // "1" and the direct one "N". If neither label matches, maxCount stays empty.
      for (ite= domainVector.iterator();ite.hasNext();) {
        dm2= (DomainBean) ite.next();
        if (dm2.getName().equals(domN)) {
          
          String cardinality = dm2.getCardinality();
          
          if (dm2.getInverseDescription().equals(domD))
            maxCount = cardinality.substring(0,1);
          else if (dm2.getDirectDescription().equals(domD))
            maxCount = cardinality.substring(2,3);
          break;
        }
      }
      // A label without an entry in cardin is not full.
      relationFull = false;
      if(cardin.containsKey("Map_"+domN))
      {
        String count =(String) cardin.get("Map_"+domN);
        System.out.println("count="+count+" maxCount"+maxCount);
        // A label is full only when the stored count and maxCount are both "1". After the loop the
        // field holds the value for the last label.
        if (count.equals("1") && maxCount.equals("1")) 
          relationFull = true;
        else 
          relationFull = false;
        
      }
      // The first label opens the script and sizes the array; each label's flag sits at its
      // position in domainNameCollection's iteration order. Two labels give a script element
      // declaring new Array(2), followed by cardin[0] = false;cardin[1] = true;.
      if (cardinArray.equals("")) {
        cardinArray="<script type=\"text/javascript\">";
        cardinArray+="var cardin = new Array("+domainNameCollection.size()+");";
        cardinArray+="cardin["+i+"] = "+relationFull+";";
      }
      else
        cardinArray+="cardin["+i+"] = "+relationFull+";";
       i++;
    }

    if (!cardinArray.equals("")) cardinArray+="</script>";
    else {
      cardinArray="<script type=\"text/javascript\">";
      cardinArray+="var cardin = new Array();";
      cardinArray+="</script>";
    }
  }
  
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    System.out.println("**VALIDATE**");
    ActionErrors errors = new ActionErrors();
    String domainANDdesc = null;
    String domN = null;
    // class2id and obj2id come from the form instance stored in the request attribute
    // "createRelationForm". The domain value must have the "domainName-label" form built by reset,
    // because the name is cut at the first '-'.
    CreateRelationForm form = (CreateRelationForm) request.getAttribute("createRelationForm");
    DomainBean domain = null;
    class2id = form.getClass2id();
    obj2id = form.getObj2id();
    domainANDdesc=form.getDomain();
    domN = domainANDdesc.substring(0, domainANDdesc.indexOf("-"));
    DBService db = (DBService) servlet.getServletContext().getAttribute("db");
    CMDBmap MAP = new CMDBmap(db);
        try {
          // On SQLException, domain stays null and no check is made, so no error is reported.
          domain =  MAP.selectDomainByName(domN);
        } catch (SQLException e) {
          e.printStackTrace();
        }
        
        Enumeration en; 
        Vector relationVector = new Vector();
        // The target card is end 2 with the direct label and end 1 with the inverse one; it may
        // hold one relation when the cardinality of the other end is 1 (1:N: an end 2 card has
        // one end 1). If card obj2id then already has a relation in that domain,
        // "relation.alreadylinked" is reported.
        String domD = domainANDdesc.substring(domainANDdesc.indexOf("-")+1);
        if (domain != null && domain.getCardinality() != null) { //bisogna controllare se è gia stata creata qualche relazione
          // Example: for cardinality "1:N", the direct label tests character 0, which is '1', so
          // existing relations are checked. The inverse label tests 'N', and nothing is checked.
          if (domain.getCardinality().charAt(domain.getDirectDescription().equals(domD) ? 0 : 2) == '1')
          {
            try {
              // All relations of the card are fetched, and the matching on domain id is done here.
              relationVector = MAP.selectRelations(class2id, obj2id,0,0,0);
            } catch (SQLException e1) {
              e1.printStackTrace();
            }
            en = relationVector.elements();
            RelationBean rb = null;
            while (en.hasMoreElements()){
              rb = (RelationBean) en.nextElement();
              // Only the first match is reported, so at most one relation.alreadylinked error is
              // added.
              if (rb.getDomainId() == domain.getId()){ 
                errors.add("oggetto", new ActionMessage("relation.alreadylinked"));
                break;
              }
            }
          }
            
        }
    
    
    return errors;
  }

  public int getClass1id() {
    return class1id;
  }

  public void setClass1id(int class1id) {
    this.class1id = class1id;
  }

  public int getClass2id() {
    return class2id;
  }

  public void setClass2id(int class2id) {
    this.class2id = class2id;
  }  

  public int getObj1id() {
    return obj1id;
  }

  public void setObj1id(int obj1id) {
    this.obj1id = obj1id;
  }

  public int getObj2id() {
    return obj2id;
  }

  public void setObj2id(int obj2id) {
    this.obj2id = obj2id;
  }

  public Collection getClassCollection() {
    return classCollection;
  }

  public void setClassCollection(Collection classCollection) {
    this.classCollection = classCollection;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  /**
   * Holds the selected "domainName-label" text, not a DomainBean.
   */
  public String getDomain() {
    return this.domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }  

  /**
   * Holds one ClassBean per label, set by reset, with the label as its name and "domainName-label"
   * as its description.
   */
  public Collection getDomainNameCollection() {
    return domainNameCollection;
  }

  public void setDomainNameCollection(Collection domainNameCollection) {
    this.domainNameCollection = domainNameCollection;
  }  
  
  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }   
  
  public String getOggetto() {
    return oggetto;
  }

  public void setOggetto(String oggetto) {
    this.oggetto = oggetto;
  }

  public String getSearch() {
    return search;
  }

  public void setSearch(String search) {
    this.search = search;
  } 

  /**
   * Set by reset from the "search" parameter or from the first candidate class.
   */
  public String getTargetClass() {
    return targetClass;
  }

  public void setTargetClass(String targetClass) {
    this.targetClass = targetClass;
  }

/**
 * @return Returns the relationFull.
 */
  public boolean isRelationFull() {
    // After reset this reflects only the last label processed; the per-label flags are in
    // cardinArray.
    return relationFull;
  }

/**
 * @param relationFull The relationFull to set.
 */
  public void setRelationFull(boolean relationFull) {
    this.relationFull = relationFull;
  }

/**
 * @return Returns the cardin.
 */
  public Hashtable getCardin() {
    return cardin;
  }

/**
 * @param cardin The cardin to set.
 */
  public void setCardin(Hashtable cardin) {
    this.cardin = cardin;
  }

/**
 * @return Returns the cardinArray.
 */
  public String getCardinArray() {
    // A whole script element, ready to be written into the page as is, rather than a data value.
    return cardinArray;
  }

/**
 * @param cardinArray The cardinArray to set.
 */
  public void setCardinArray(String cardinArray) {
    this.cardinArray = cardinArray;
  }


} //end CreateRelationForm
