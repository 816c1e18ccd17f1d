/*
 * Struts form that, on each reset, builds the attribute list shown for one class. It resolves the
 * class name, loads the "rw" attributes of the class and of its parent, and then either marks the
 * inherited attributes or filters them out. It then loads the lookups referenced by attribute
 * defaults and replaces those defaults with lookup descriptions. Database errors are kept in one
 * ErrorBean and stored in the session under "error" at the end, so the page still renders with
 * whatever data was loaded.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.InheritsBean;
import cmdbuild.collection.LookupBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBlookup;
import cmdbuild.utils.Settings;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * ActionForm holding the attributes of a class.
 */
public class AttributeForm extends ActionFormTemplate {

	static final long serialVersionUID = 1L;
	private String className;
	private String method;
	private String target;
	private String comment;
	private String mode;
	private String superClassAttribute;
	private String superClassFilter;
	private int index;
	private int DBindex;
	private Vector namePosition;
	private Vector attributeBeanVector = new Vector();
	private Vector lookupVector = new Vector();
	private CMDBclass CMDB;
	private boolean inheritsFromClass;
	


	/**
	 * The class name comes from the request parameter first, then from the session attribute, and
	 * otherwise from the starting class of the session's Settings.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		DEBUG.println("**ATTRIBUTEFORM RESET**");
		ErrorBean err = null;
		if (request.getParameter("class") != null) {
			className = request.getParameter("class");
		} else if(request.getSession().getAttribute("class")!=null) {
			className = (String)request.getSession().getAttribute("class");
		} else {
			Settings sett = (Settings)request.getSession().getAttribute("settings");
			className = sett.getStartingClass();
		}
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		CMDB = new CMDBclass(db);
		superClassAttribute = (String)request.getSession().getAttribute("superClassAttribute");
		
		Enumeration en = null;
		AttributeBean ab = null;
		// inh starts as an empty InheritsBean so the variable is not null when the superclass
		// query throws.
		InheritsBean inh = new InheritsBean();
		try {
			inh = CMDB.selectSuperClass(className);
		} catch(SQLException e) {
			err = new ErrorBean("attribute.jsp",e);
			e.printStackTrace();
		}
		
		// inheritsFromClass is true only when the direct parent's name is exactly "Class".
		if(inh.getParent().equals("Class")) {
			inheritsFromClass = true;
		} else {
			inheritsFromClass = false;
		}
		
		// hash collects the distinct lookups used by attributes of type 7 that have a non-empty
		// default. Because it is a set, each lookup is requested only once.
		HashSet hash = new HashSet();
		if(superClassAttribute == null || superClassAttribute.equals("")) {
			Vector supAttVector = new Vector();
			try {
				supAttVector = CMDB.selectAllAttribute(inh.getParent(), "rw");
				this.attributeBeanVector = CMDB.selectAllAttribute(className, "rw");
			} catch(SQLException e) {
				err = new ErrorBean("attribute.jsp",e);
				e.printStackTrace();
			}
			
			// Parent attributes are indexed by name. After the loop, cb holds the ClassBean of the
			// last parent attribute enumerated.
			Hashtable ht = new Hashtable();

			ClassBean cb = null;
			for(en = supAttVector.elements();en.hasMoreElements();) {
				ab = (AttributeBean)en.nextElement();
				ht.put(ab.getName(), ab);
				cb = ab.getClassBean();
			}
			
			for(en = this.attributeBeanVector.elements();en.hasMoreElements();) {
				ab = (AttributeBean)en.nextElement();
				if(ab.getType()==7 && ab.getDefaultValue()!=null && ab.getDefaultValue().length()>0) {
					hash.add(ab.getLookup());
				}
				// A class attribute whose name also exists in the parent gets the parent's
				// ClassBean. For example, with parent attributes Code and Description, the class
				// attribute Code receives cb, while Notes keeps its own ClassBean.
				if(ht.containsKey(ab.getName())) {
					ab.setClassBean(cb);
				}
			}
		} else {
			// With a superClassAttribute set, only the attributes absent from the parent are listed
			// and add lookups.
			Vector supAttVector = new Vector();
			try {
				supAttVector = CMDB.selectAllAttribute(inh.getParent(), "rw");
				this.attributeBeanVector = CMDB.selectAllAttribute(className, "rw");
			} catch(SQLException e) {
				err = new ErrorBean("attribute.jsp",e);
				e.printStackTrace();
			}
			
			Hashtable ht = new Hashtable();
			for(en = supAttVector.elements();en.hasMoreElements();) {
				ab = (AttributeBean)en.nextElement();
				ht.put(ab.getName(), ab);
			}
			
			// rv keeps only the attributes that the parent does not have. For example, with parent
			// attribute Code and class attributes Code and Notes, the list becomes just Notes.
			Vector rv = new Vector();
			for(en = this.attributeBeanVector.elements();en.hasMoreElements();) {
				ab = (AttributeBean)en.nextElement();
				if(!ht.containsKey(ab.getName())) {
					rv.add(ab);
					if(ab.getType()==7 && ab.getDefaultValue()!=null && ab.getDefaultValue().length()>0) {
						hash.add(ab.getLookup());
					}
				}
			}
			this.attributeBeanVector = rv;
		}
		
		// The lookup query runs only when at least one default refers to a lookup. Otherwise
		// lookupVector is reset to empty so that lookups from an earlier reset do not linger.
		if(hash.size()>0) {
			CMDBlookup LOOKUP = new CMDBlookup(db);
			try {
				Vector options = new Vector();
				options.addAll(hash);
				lookupVector = LOOKUP.selectLookupByTypes(options);
			} catch(SQLException e) {
				err = new ErrorBean("attribute.jsp",e);
				e.printStackTrace();
			}
			
			System.out.println("lookup.size="+lookupVector.size());
		} else {
			lookupVector = new Vector();
		}
		
		// replace lookup default values (ids) with the lookup descriptions
		Enumeration en2 = null;
		LookupBean lb = null;
		int id = 0;
		if(hash.size()>0) {
			for(en = this.attributeBeanVector.elements();en.hasMoreElements();) {
				ab = (AttributeBean)en.nextElement();
				// Each default is parsed as an integer id, with a non-numeric default becoming 0,
				// and is matched against the loaded lookups. The first match replaces the default;
				// for example, default "12" becomes the description of the lookup with id 12. If
				// nothing matches, the raw value stays.
				if(ab.getType()==7 && ab.getDefaultValue()!=null && ab.getDefaultValue().length()>0)
				for(en2 = lookupVector.elements();en2.hasMoreElements();) {
					lb = (LookupBean)en2.nextElement();
					try {
						id = Integer.parseInt(ab.getDefaultValue());
					} catch(NumberFormatException e) {
						id = 0;
					}
					if(lb.getId()==id) {
						ab.setDefaultValue(lb.getDescription());
						break;
					}
				}
			}
		}
		mode = CMDB.getBean().getMode();
		// Only the last database error assigned to err reaches the session, because each later
		// failure overwrites the earlier one.
		if(err!= null){
			request.getSession().setAttribute("error", err);
		}
	}


	public Vector getAttributeBeanVector() {
		return attributeBeanVector;
	}


	public void setAttributeBeanVector(Vector attributeBeanVector) {
		this.attributeBeanVector = attributeBeanVector;
	}


	public String getClassName() {
		return className;
	}


	public void setClassName(String className) {
		this.className = className;
	}


	public CMDBclass getCMDB() {
		return CMDB;
	}


	public void setCMDB(CMDBclass cmdb) {
		CMDB = cmdb;
	}


	public String getComment() {
		return comment;
	}


	public void setComment(String comment) {
		this.comment = comment;
	}


	public int getDBindex() {
		return DBindex;
	}


	public void setDBindex(int bindex) {
		DBindex = bindex;
	}


	public int getIndex() {
		return index;
	}


	public void setIndex(int index) {
		this.index = index;
	}


	public String getMethod() {
		return method;
	}


	public void setMethod(String method) {
		this.method = method;
	}


	public String getMode() {
		return mode;
	}


	public void setMode(String mode) {
		this.mode = mode;
	}


	public Vector getNamePosition() {
		return namePosition;
	}


	public void setNamePosition(Vector namePosition) {
		this.namePosition = namePosition;
	}


	public String getSuperClassAttribute() {
		return superClassAttribute;
	}


	public void setSuperClassAttribute(String superClassAttribute) {
		this.superClassAttribute = superClassAttribute;
	}


	public String getSuperClassFilter() {
		return superClassFilter;
	}


	public void setSuperClassFilter(String superClassFilter) {
		this.superClassFilter = superClassFilter;
	}


	public String getTarget() {
		return target;
	}


	public void setTarget(String target) {
		this.target = target;
	}
	

	public boolean isInheritsFromClass() {
		return inheritsFromClass;
	}
	public void setInheritsFromClass(boolean inheritsFromClass) {
		this.inheritsFromClass = inheritsFromClass;
	}
	

}
