/*
 * Form bean for a popup that shows or creates one card of a detail class linked to a master card,
 * and checks the values posted for it. reset reads the request parameters, or restores them from
 * the InheritsBean kept in the session under "cardpopup". It then loads the class attributes, the
 * card columns and the lookup and reference options, fills the HTMLclass presentation, and saves
 * its state back under "cardpopup". validate checks the posted values against columnVector, which
 * reset filled. Database errors are stored in the session under "error" instead of being thrown.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.InheritsBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBlookup;
import cmdbuild.presentation.HTMLclass;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.utils.SecurityDescriptor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class CardPopupForm extends ActionFormTemplate {

	static final long serialVersionUID = 1L;
        
    private String masterClass;
   	/**
   	 * Keeps its previous value when the request has no masterobjid parameter; a non-numeric value
   	 * gives 0.
   	 */
   	private int masterObjId;
   	
   	private String detailClass;
   	/**
   	 * Same rule as masterObjId: unchanged without a detailobjid parameter, 0 when it does not
   	 * parse.
   	 */
   	private int detailObjId;
   	private String classDescription = "";
   	private String method;
   
    private String mode;
	private String search;
	private String className;
	/**
	 * Filled by selectCard in reset and read by validate, one element per card column.
	 */
	private Vector columnVector; //result of a select
	private Vector rowIdVector;
    private Vector reportVector;
	private Vector attributeBeanVector;
	private Collection classCollection;
    /**
     * Loaded on the first superclass reset in create mode and reused by later resets of the same
     * form instance.
     */
    private Vector treeVector; 
	private Vector lookupVector;
	/**
	 * Maps each reference name to its options from selectAllReference, so each reference is
	 * queried at most once per reset.
	 */
	private Hashtable referenceHash;
	private CMDBclass CMDB;
	private HTMLclass presentation;
	/**
	 * True only when the superclass parameter, or the stored bean's child description, is exactly
	 * "true".
	 */
	private boolean superClass;
	
	/**
	 * Parse failures and SQLExceptions are caught rather than thrown; each SQLException replaces
	 * err, so only the last one reaches the session.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		DEBUG.println("**CARDPOPUPFORM RESET**");
		ErrorBean err = null;
		
	      //get the DBservice
         DBService db = (DBService)this.servlet.getServletContext().getAttribute("db");
         //get user to set and check user auth
         SecurityDescriptor user = null;
         // The user may be absent from the session, in which case the presentation gets a null
         // user.
         if(request.getSession().getAttribute("user")!=null){
		    user = (SecurityDescriptor)request.getSession().getAttribute("user");		    
		 }
         
		 CMDB = new CMDBclass(db);
		 CMDBlookup LOOKUP = new CMDBlookup(db);
		 
		// Without a mode parameter the popup starts in "create" mode.
		if (request.getParameter("mode") != null)
			mode = request.getParameter("mode");
		else
			mode = "create";
		
		if (request.getParameter("masterclass") != null)
			masterClass = request.getParameter("masterclass");
		else
			masterClass = "";
		if (request.getParameter("masterobjid") != null)
		{
			try {
				masterObjId = Integer.parseInt(request.getParameter("masterobjid"));
			}
			catch (NumberFormatException e) {
				masterObjId = 0;
			}
		}
		
		if (request.getParameter("detailclass") != null)
			detailClass = request.getParameter("detailclass");
		else
			detailClass = "";
		
		// A nonzero classid overrides detailclass: the class is looked up by id and its name
		// replaces detailClass.
		if (request.getParameter("classid") != null) {
			int classid = 0;
			try {
				classid = Integer.parseInt(request.getParameter("classid"));
			} catch (NumberFormatException e) {
				// an invalid class id is treated as none
			}
	       	if (classid != 0) {
				try {
					detailClass = CMDB.selectClassById(classid).getName();
				} catch (SQLException e) {
					err = new ErrorBean("cardpopup.jsp", e);
					e.printStackTrace();
				}
			}
		}
		
		if (request.getParameter("detailobjid") != null)
		{
			try {
				detailObjId = Integer.parseInt(request.getParameter("detailobjid"));
			}
			catch (NumberFormatException e) {
				detailObjId = 0;
			}	
		}
		String superClassValue = "";
		superClass = false;
		if (request.getParameter("superclass") != null)
		{
			superClassValue = request.getParameter("superclass");
			if (superClassValue.equals("true"))
				superClass = true;
		}
		DEBUG.println("mode="+mode+" mclass="+masterClass+" dclass="+detailClass+" mobjId="+masterObjId+" dobjid="+detailObjId+" superClass="+superClass);
		InheritsBean inh = null;
		// An empty masterclass means the request carries no popup parameters, so the values saved
		// at the end of the previous reset are used instead.
		if (masterClass == null || masterClass.length() == 0) {
    		inh  = (InheritsBean)request.getSession().getAttribute("cardpopup");
    		masterClass = inh.getParent();
    		masterObjId = inh.getParentId();
    		detailClass = inh.getChild();
    		detailObjId = inh.getChildId();
    		mode		= inh.getParentDescription();
    		if (inh.getChildDescription().equals("true"))
    			superClass = true;
    		else
    			superClass = false;
    		
    	}
		DEBUG.println("mode="+mode+" mclass="+masterClass+" dclass="+detailClass+" mobjId="+masterObjId+" dobjid="+detailObjId);
		DEBUG.println("mode="+mode);
		// In create mode the class can be chosen, so classCollection is rebuilt; for a superclass
		// it lists the classes offered for the new card.
		if (mode.equals("create") ) {
			
			classCollection = new ArrayList();
			
		

		if (superClass) {
            DEBUG.println("in query selectNormalChilds");
		
			try {
				if (treeVector == null)
					treeVector = CMDB.selectClassTree();
				// Returns the classes the user can pick from, given the detail class and the
				// cached tree.
				classCollection = CMDB.selectNormalChilds(detailClass,treeVector);
							
			} catch (SQLException e) {
				err = new ErrorBean("cardpopup.jsp", e);
				e.printStackTrace();
			}
			// reset runs before the request populates the form: read the chosen subclass here
			search = request.getParameter("search");
			// The search parameter names the chosen class; without it the first class in the
			// collection is used, and className keeps its previous value if the collection is
			// empty.
			if (search != null) {

				className = search;	
			
			} else {			
				Iterator it = classCollection.iterator();
				ClassBean cbd = new ClassBean();
				if (it.hasNext()) {
					cbd = (ClassBean)it.next();
					className =  cbd.getName();				
				}
			}
				
			try {
				// Loads the "rw" attributes of the chosen class rather than of the superclass.
				attributeBeanVector = CMDB.selectAllAttribute(className,"rw");	
			} catch (SQLException e) {				
				err = new ErrorBean("cardpopup.jsp", e);
				e.printStackTrace();
			}
			
		}	else {
				className = detailClass;	
				try {
					attributeBeanVector = CMDB.selectAllAttribute(className,"rw");	
				} catch (SQLException e) {
					
					err = new ErrorBean("cardpopup.jsp", e);
					e.printStackTrace();
				}
				// For a plain class the collection holds just that class, taken from the first
				// attribute's ClassBean; with no attributes it stays empty.
				if (classCollection.size() == 0) {
					ClassBean cbd = new ClassBean();
					if (attributeBeanVector != null && attributeBeanVector.size() > 0) {
						cbd = ((AttributeBean)attributeBeanVector.elementAt(0)).getClassBean(); 
						classCollection.add(cbd);
					}
				}
			}		
		} else {
			// Outside create mode the detail class is used directly and classCollection is left as
			// the previous reset set it.
			className = detailClass;
			try {
				attributeBeanVector = CMDB.selectAllAttribute(className,"rw");	
			} catch (SQLException e) {
				err = new ErrorBean("cardpopup.jsp", e);
				e.printStackTrace();
			}
		}
		// The description comes from the first attribute's class; with no attributes the previous
		// description stays.
		if (attributeBeanVector != null && attributeBeanVector.size() > 0) {
			classDescription = ((AttributeBean)attributeBeanVector.elementAt(0)).getClassBean().getDescription();
		}
		
		AttributeBean ab = null;
		Enumeration en = null;
		Vector options = new Vector();
		referenceHash = new Hashtable();
		lookupVector = new Vector();
               
		DEBUG.println("className="+className+" objid="+detailObjId+" attributeVector="+attributeBeanVector);
		try {
			// call select card with the class name, detail class object id
			// and the attribute vector which was retrieved above
			columnVector = CMDB.selectCard(className, detailObjId, attributeBeanVector); 
		} catch (SQLException e) {
			err = new ErrorBean("cardpopup.jsp", e);
			e.printStackTrace();
		}
		if(columnVector==null) DEBUG.println("columnVector \u00e8 nullo!");
		// The set drops duplicate lookup types, so three lookup columns sharing two types pass two
		// entries to selectLookupByTypes.
		HashSet hash = new HashSet();
		if (columnVector != null && columnVector.size() > 0) {
			en = columnVector.elements();
			while (en.hasMoreElements()) {
				ab = (AttributeBean) en.nextElement();
				// Id and IdClass columns are skipped and get no options.
				if (!(ab.getName().equals("Id") || ab.getName().equals("IdClass"))) {
					

					// lookup attribute
					if (ab.getType() == 7) {
						hash.add(ab.getLookup());
					}
					// reference attribute
					if (ab.getType() == 8) {					
						try {
							// A reference already in referenceHash is not fetched again, and an
							// empty reference name is not fetched at all.
							if (!referenceHash.containsKey(ab.getReference())) {
								 if(ab.getReference().length()>0){
									DEBUG.println("Getting reference for "+ab.getReference());
									options = LOOKUP.selectAllReference(ab.getReference()); // get all reference parents
									referenceHash.put(ab.getReference(), options);
								 }
							}
						} catch (SQLException e) {
							err = new ErrorBean("cardpopup.jsp", e);
							e.printStackTrace();
						}
						
					}
				}
			}				
			// One query loads the values of all collected lookup types; it runs only when the card
			// has columns.
			try {
				options = new Vector();
				options.addAll(hash);
				lookupVector = LOOKUP.selectLookupByTypes(options);				
			} catch (SQLException e) {
				err = new ErrorBean("cardpopup.jsp", e);
				e.printStackTrace();
			}
			
		}
		
		 // sets the variables on the HTML presentation class
		ClassBean bean = CMDB.getBean();

		// load the default presentation
		CMDB = CMDB.load(CMDB, CMDB.getBean().getManager());
		
		// bean was read before load replaced CMDB, and its category is what setCategory receives
		// below.
		presentation = CMDB.getPresentation();
		
		MultiLanguage multilanguage = (MultiLanguage)request.getSession().getAttribute("multilanguage");
		presentation.setMultilanguage(multilanguage);
		
		presentation.setClassName(className);
		presentation.setClassCollection(classCollection);
		presentation.setCategory(bean.getCategory());
		presentation.setAssetVector(columnVector);
		presentation.setReportVector(reportVector);
		presentation.setLookupVector(lookupVector);
		presentation.setReferenceHash(referenceHash);
		presentation.setReferenceId(masterObjId);
		presentation.setClassDescription(classDescription);
		presentation.setUser(user);
		// The popup hides the presentation header and posts under the form name cardPopupForm.
		presentation.getHeader().setVisible(false);
		presentation.setFormName("cardPopupForm");
		
	    // save errors if we have them
	    if(err!=null)
	    	request.getSession().setAttribute("error",err);
		
	    
	    // Saves the current state for a later reset without masterclass: mode goes into the parent
	    // description and superClass into the child description as "true" or "false".
	    inh = new InheritsBean();
	    inh.setParent(masterClass);
	    inh.setParentId(masterObjId);
	    inh.setChild(detailClass);
	    inh.setChildId(detailObjId);
	    inh.setParentDescription(mode);
	    inh.setChildDescription(""+superClass);
	    request.getSession().setAttribute("cardpopup",inh);
	}

	
	/**
	 * Takes mode from the session attribute "mode", not from the form field, and checks the value
	 * posted under each column's name.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		DEBUG.println("**VALIDATE**");
		mode = (String)request.getSession().getAttribute("mode");
		ActionErrors errors = new ActionErrors();		
	    AssetBean ab = null;
	    String tname = "";
	    String tdescription = "";
	    String target = "";
	    String actionMethod = request.getParameter("method");
	    DEBUG.println("columnVector.size"+columnVector.size());
	    // Showing a card or running a search needs no checks, so an empty ActionErrors is
	    // returned.
	    if (mode.equals("show") || actionMethod.equals("search")) return errors;
	    
	    for(Enumeration en = columnVector.elements(); en.hasMoreElements(); ) {
			ab = (AssetBean)en.nextElement();
			// A mandatory column must be non-blank; a blank one gets par.required and no type
			// check.
			if (ab.getMandatory().equals("Y")) {
				tname = ab.getName();				
				tdescription = ab.getDescription();
				target = request.getParameter(tname);
				
				if (target == null || target.trim().equals("")) {
					errors.add(tname, new ActionMessage( "par.required",tdescription));

				} else {
					// integer type
					if (ab.getType() == 2) {
						// Type 2 must parse as an int, so "12" passes while "12.5" or "3e2" fail.
						try {
							Integer.parseInt(target);
						} catch (NumberFormatException e) {
							errors.add(tname, new ActionMessage("par.precision.to.integer",tdescription));
						}
					}
					// Types 4 and 3 only need to parse as a double.
					if (ab.getType() == 4) {
						try {
							Double.parseDouble(target);
						} catch (NumberFormatException e) {
							errors.add(tname, new ActionMessage("par.precision.to.double",tdescription));
						}
					}

					if (ab.getType() == 3) {
						try {
							Double.parseDouble(target);
						} catch (NumberFormatException e) {
							errors.add(tname, new ActionMessage("par.precision.to.double",tdescription));
						}
					}
				    
				    // length-limited text type
				    if (ab.getType() == 10) {
						// Type 10 limits the text length; with a length of 5, "abcdef" fails and
						// the message argument is the description followed by "=5".
						if(target.length()>ab.getLength())
							errors
								.add(
									tname,
									new ActionMessage(
										"par.length.invalid",
																			tdescription
																			+ "="
																			+ ab
																					.getLength()));

					} 
				
				}

			} else {
				// An optional column is checked only when a non-blank value is posted, using the
				// same type rules as a mandatory one.
				tname = ab.getName();
				tdescription = ab.getDescription();
				target = request.getParameter(tname);
				DEBUG.println("target value="+target);
				
				if (target != null  && !target.trim().equals("") ) {
					
	
				if (ab.getType() == 2) {
					
					try {
						Integer.parseInt(target);
					} catch (NumberFormatException e) {
						errors.add(tname, new ActionMessage("par.precision.to.integer",tdescription));
					}
				}
				if (ab.getType() == 4) {
					try {
						Double.parseDouble(target);
					} catch (NumberFormatException e) {
						errors.add(tname, new ActionMessage("par.precision.to.double",tdescription));
					}
				}

				if (ab.getType() == 3) {
					try {
						Double.parseDouble(target);
					} catch (NumberFormatException e) {
						errors.add(tname, new ActionMessage("par.precision.to.double",tdescription));
					}
				}
				    
				    if (ab.getType() == 10) {
						if(target.length()>ab.getLength())
							errors
								.add(
									tname,
									new ActionMessage(
										"par.length.invalid",
																			tdescription
																			+ "="
																			+ ab
																					.getLength()));

					} 
				}
			}			
		}
						
		// Errors are keyed by column name, at most one per column since each column has a single
		// type.
		return errors;
	}
	
	/**
	 * @return Returns the presentation.
	 */
	public HTMLclass getPresentation() {
		// Built by reset; the JSP reads the card, options and class choices from it.
		return presentation;
	}
	/**
	 * @param presentation The presentation to set.
	 */
	public void setPresentation(HTMLclass presentation) {
		this.presentation = presentation;
	}
	/**
	 * @return Returns the attributeBeanVector.
	 */
	public Vector getAttributeBeanVector() {
		return attributeBeanVector;
	}
	/**
	 * @param attributeBeanVector The attributeBeanVector to set.
	 */
	public void setAttributeBeanVector(Vector attributeBeanVector) {
		this.attributeBeanVector = attributeBeanVector;
	}
	/**
	 * @return Returns the columnVector.
	 */
	public Vector getColumnVector() {
		return columnVector;
	}
	/**
	 * @param columnVector The columnVector to set.
	 */
	public void setColumnVector(Vector columnVector) {
		this.columnVector = columnVector;
	}
	/**
	 * @return Returns the lookupVector.
	 */
	public Vector getLookupVector() {
		return lookupVector;
	}
	/**
	 * @param lookupVector The lookupVector to set.
	 */
	public void setLookupVector(Vector lookupVector) {
		this.lookupVector = lookupVector;
	}
	/**
	 * @return Returns the method.
	 */
	public String getMethod() {
		// Bound from the request; validate reads the method parameter directly instead of this
		// field.
		return method;
	}
	/**
	 * @param method The method to set.
	 */
	public void setMethod(String method) {
		this.method = method;
	}
	/**
	 * @return Returns the rowIdVector.
	 */
	public Vector getRowIdVector() {
		return rowIdVector;
	}
	/**
	 * @param rowIdVector The rowIdVector to set.
	 */
	public void setRowIdVector(Vector rowIdVector) {
		this.rowIdVector = rowIdVector;
	}
	/**
	 * @return Returns the search.
	 */
	public String getSearch() {
		// In create mode for a superclass, reset overwrites this with the search request
		// parameter.
		return search;
	}
	/**
	 * @param search The search to set.
	 */
	public void setSearch(String search) {
		this.search = search;
	}
	/**
	 * @return Returns the mode.
	 */
	public String getMode() {
		return mode;
	}
	/**
	 * @param mode The mode to set.
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getClassDescription() {
		return classDescription;
	}
	public void setClassDescription(String classDescription) {
		this.classDescription = classDescription;
	}
	/**
	 * @return the detailClass
	 */
	public String getDetailClass() {
		return detailClass;
	}
	/**
	 * @param detailClass the detailClass to set
	 */
	public void setDetailClass(String detailClass) {
		this.detailClass = detailClass;
	}
	/**
	 * @return the detailObjId
	 */
	public int getDetailObjId() {
		return detailObjId;
	}
	/**
	 * @param detailObjId the detailObjId to set
	 */
	public void setDetailObjId(int detailObjId) {
		this.detailObjId = detailObjId;
	}
	/**
	 * @return the masterClass
	 */
	public String getMasterClass() {
		return masterClass;
	}
	/**
	 * @param masterClass the masterClass to set
	 */
	public void setMasterClass(String masterClass) {
		this.masterClass = masterClass;
	}
	/**
	 * @return the masterObjId
	 */
	public int getMasterObjId() {
		return masterObjId;
	}
	/**
	 * @param masterObjId the masterObjId to set
	 */
	public void setMasterObjId(int masterObjId) {
		this.masterObjId = masterObjId;
	}
	/**
	 * @return the superClass
	 */
	public boolean isSuperClass() {
		return superClass;
	}
	/**
	 * @param superClass the superClass to set
	 */
	public void setSuperClass(boolean superClass) {
		this.superClass = superClass;
	}
	
}
