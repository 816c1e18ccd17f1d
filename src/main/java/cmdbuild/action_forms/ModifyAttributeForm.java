/*
 * Struts form that loads one attribute of a class for editing and checks the edited values before
 * they are saved. reset takes the class name and the stored attribute name from request parameters
 * or the session, and reads the attribute from the database into the a* fields. It also fills
 * three session caches: a table with one lookup bean per lookup type, the set of the class and its
 * ancestors, and the domains that qualify for that set. A new class parameter clears those caches,
 * so the same reset call rebuilds them. validate then checks the fields the framework filled,
 * using lookupHash from reset, and returns ActionErrors; database failures in either method are
 * stored as an ErrorBean under the session key error instead of being thrown.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.DomainBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.InheritsBean;
import cmdbuild.collection.LookupBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBlookup;
import cmdbuild.elements.CMDBmap;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 *
 * This class acts as the Model part of the application
 *
 */
public class ModifyAttributeForm extends ActionFormTemplate {

    static final long serialVersionUID = 1L;
    private String method;
    private String className;

    // variabili del BEAN //
    private String name;

    /**
     * Edited attribute name sent by the form; name holds the name the attribute had when it was
     * loaded, and validate compares the two.
     */
    private String aName;
    private int aIndex;
    private int aDBindex;
    private String aDescription;
    private int aType;
    private String SQLtype;
    private String extraInput;
    private String aLookup;
    private String aReference; //nome/desc della classe da selezionare nell'elenco
    private String aReferenceDomain; //nome/descr dominio
    private String aReferenceType; //"1:1","1:N","N:1","N:N"  (classA da dominio, ClassB dafinita sopra con Reference)
    private boolean aDateExpire;
    private String aMandatory;
    private String aMode;
    private String aDefault;
    private String aDefaultLookupDescription;
    private int aDefaultLookup;
    private String aStatus;
    private String aComment;
    // end bean //

    private AttributeBean bean;
    /**
     * One lookup bean per lookup type, taken from the values of lookupHash.
     */
    private Collection lookupTypes;
    /**
     * Maps each lookup type to its first bean, or to its default bean if that type has one.
     */
    private Hashtable lookupHash;
    private String baseDSP;
    private Vector treeVector;
    private Collection domainCollection;
    /**
     * Names of the selected class and of the ancestors reached through the class tree.
     */
    private HashSet family;

    /**
     * Reset all the attributes of the form.
     *
     * @param mapping
     * @param request
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        DEBUG.println("**MODIFYATTRIBUTEFORM RESET**");

        // Clears the editable fields so values from a previous use of this form instance do not
        // carry over when no attribute is loaded; aLookup, aIndex and the other fields not listed
        // here keep their old values until a bean is found.
        method = "";
        aType = 0;
        aName = "";
        aDescription = "";
        extraInput = "";
        aDefault = "";
        aDefaultLookup = 0;
        aDefaultLookupDescription = "";
        aMandatory = "";
        aReferenceType = "";
        bean = null;

        // Holds the last database failure of this call; it is published only at the end, and while
        // it is set the lookup caches are not stored.
        ErrorBean err = null;

        // setting della classe
        if (request.getParameter("class") != null) {
            // A class parameter marks a new selection. It is remembered in the session, and the
            // cached domain, family and lookup data are cleared, so the rebuild branches below
            // run.
            className = request.getParameter("class");
            request.getSession().setAttribute("class", className);
            request.getSession().setAttribute("domainCollection", null);
            request.getSession().setAttribute("family", null);
            request.getSession().setAttribute("lookupHash", null);
            request.getSession().setAttribute("lookupTypes", null);

        }
        else {
            // With no parameter, the class from an earlier request is used; if neither exists,
            // className keeps its previous value.
            if (request.getSession().getAttribute("class") != null) {
                className = (String) request.getSession().getAttribute("class");
            }
        }

        // setting del nome dell'attributo
        if (request.getParameter("name") != null) {
            // The stored attribute name is kept in the session like the class, so later requests
            // in the same edit still find it.
            name = request.getParameter("name");
            request.getSession().setAttribute("name", name);
        }
        else {
            if (request.getSession().getAttribute("name") != null) {
                name = (String) request.getSession().getAttribute("name");
            }
        }

        // ** INIZIO COSTRUZIONE BEAN DA DB **
        DBService db = (DBService) servlet.getServletContext().getAttribute("db");
        CMDBclass CMDB = new CMDBclass(db);

        // Both keys are needed to load the attribute; otherwise bean stays null and the a* fields
        // keep the values cleared above.
        if ((className != null) && (name != null)) {
            try {
                bean = CMDB.selectAttributeByName(className, name);
            } catch (SQLException e) {
                err = new ErrorBean("createattribute.jsp", e);
                e.printStackTrace();
            }
        }

        if (bean != null) {

            aName = bean.getName();
            aIndex = bean.getIndex();
            aDBindex = bean.getDBIndex();
            aDescription = bean.getDescription();
            SQLtype = bean.getSQLType();
            aType = bean.getType();
            aLookup = bean.getLookup();
            aReference = bean.getReference();
            aReferenceDomain = bean.getReferenceDomain();
            aReferenceType = bean.getReferenceType();
            aDateExpire = bean.isDateExpire();
            extraInput = bean.getExtraInput();

            // For type code 10 the bean's length replaces extraInput as text, so a length of 50 is
            // shown as "50".
            if (aType == 10) {
                extraInput = String.valueOf(bean.getLength());
            }

            aMandatory = bean.getMandatory();
            aMode = bean.getMode();
            DEBUG.println("class has mode=" + bean.getMode());
            aDefault = bean.getDefaultValue();
            baseDSP = bean.getBaseDSP();
            aStatus = bean.getStatus();
            aComment = bean.getComment();

        }

        DEBUG.println("def val=" + aDefault);
        // A missing default becomes an empty string so later string use never sees null.
        if (aDefault == null)
            aDefault = "";

        // lista valori
        CMDBlookup LOOKUP = new CMDBlookup(db);

        LookupBean lb = null;

        // lookupTypes is read from the session separately from lookupHash; if only lookupHash is
        // cached, the field keeps whatever value it already held.
        if (request.getSession().getAttribute("lookupTypes") != null) {
            lookupTypes = (Collection) request.getSession().getAttribute("lookupTypes");
            DEBUG.println("get lookupTypes from session");
        }

        if (request.getSession().getAttribute("lookupHash") != null) {
            lookupHash = (Hashtable) request.getSession().getAttribute("lookupHash");

            DEBUG.println("get lookupHash from session");
        }
        else {
            // costruisco il cont solo se necessario
            DEBUG.println("get lookupHash from db");
            // The lookup list is read from the database only when it is not cached. If the query
            // fails, vett stays empty, and the empty hash and list serve this request only; they
            // are cached only when no query has failed.
            Vector vett = new Vector();
            try {
                vett = LOOKUP.selectAllLookup();
            } catch (SQLException e) {
                err = new ErrorBean("createattribute.jsp", e);
                e.printStackTrace();
            }

            // Tracks the type of the previous bean, so the grouping below relies on
            // selectAllLookup returning beans of one type next to each other.
            String lasttype = "";

            lookupTypes = new LinkedList();
            lookupHash = new Hashtable();
            if (vett.size() > 0) {
                Enumeration en = vett.elements();
                // cicla a tutti i lookup
                while (en.hasMoreElements()) {
                    lb = (LookupBean) en.nextElement();

                    // The first bean of a type is stored, and a later bean of the same type
                    // replaces it only if it is marked as default. Example: A(x), A(y, default),
                    // A(z) leaves y under key A; if none is default, x stays.
                    if (!lb.getType().equals(lasttype)) {
                        lookupHash.put(lb.getType(), lb);
                        lasttype = lb.getType();
                        DEBUG.println("save first " + lb.getType() + " " + lb.getDescription());
                    }
                    else {
                        if (lb.isDefaultValue()) { // avere il default
                            lookupHash.put(lb.getType(), lb);
                            DEBUG.println("save default " + lb.getType() + " " + lb.getDescription());
                        }
                    }
                }

                // lookupTypes gets one bean per type, in the Hashtable's enumeration order, which
                // is not sorted.
                en = lookupHash.elements();
                while (en.hasMoreElements()) {
                    lookupTypes.add(en.nextElement());
                }
            }

            if (err == null) {
                request.getSession().setAttribute("lookupHash", lookupHash);
                request.getSession().setAttribute("lookupTypes", lookupTypes);
            }
        }

        // For type code 7, the bean stored for the attribute's lookup type supplies the default id
        // and description shown in the form; if lookupHash has no such type, both stay at 0 and
        // empty.
        if (aType == 7) {
            DEBUG.println("ab is lookup aLookup=" + aLookup);
            if ((aLookup != null) && (aLookup.length() > 0)) {
                lb = (LookupBean) lookupHash.get(aLookup);
                if (lb != null) {
                    aDefaultLookupDescription = lb.getDescription();
                    aDefaultLookup = lb.getId();
                }
            }
        }

        DEBUG.println("def=" + aDefault + " def l=" + aDefaultLookup + " def l d=" + aDefaultLookupDescription);

        // setta il treeVector
        if (request.getSession().getAttribute("domainCollection") == null) {

            DEBUG.println("domainCollection == null");

            CMDBmap MAP = new CMDBmap(db);

            // Maps each child class name to its parent name, built from the InheritsBean entries
            // of the class tree.
            Hashtable pt = new Hashtable();
            DEBUG.println("pt=" + pt);

            // If selectClassTree fails, treeVector stays this empty Vector, so pt and family end
            // up empty and no domain qualifies.
            treeVector = new Vector();

            try {
                treeVector = CMDB.selectClassTree();
            } catch (SQLException e) {
                err = new ErrorBean("createattribute.jsp", e);
                e.printStackTrace();
            }

            DEBUG.println("treeVector=" + treeVector);

            // costruisce l'hash table (pt) dall'albero della classe
            Enumeration en = treeVector.elements();
            InheritsBean inh = null;

            while (en.hasMoreElements()) {
                inh = (InheritsBean) en.nextElement();

                pt.put(inh.getChild(), inh.getParent());
            }

            // crea albero della classe
            // insieme e la classe (in chiave)
            String targ = className;
            DEBUG.println("targ=" + targ);

            family = new HashSet();
            DEBUG.println("family=" + family);

            // Walks up from the selected class while the current class has a parent entry, adding
            // each class it passes. Example: with pt {Printer→Asset, Asset→Class}, starting at
            // Printer adds Printer and Asset, then stops at Class, which has no entry and is not
            // added.
            while (pt.containsKey(targ)) {
                family.add(targ);
                targ = (String) pt.get(targ);
            }

            // ricerca tutti i domini della classe

            Vector dvett = new Vector();
            // Collects the domains kept for the form; if selectAllDomain fails, dvett stays empty
            // and none are kept.
            Vector domainBeanVector = new Vector();
            try {
                dvett = MAP.selectAllDomain();
            } catch (SQLException e) {
                err = new ErrorBean("createattribute.jsp", e);
                e.printStackTrace();
            }

            en = dvett.elements();
            DomainBean dm = null;
            String domainMode = null;

            while (en.hasMoreElements()) {
                dm = (DomainBean) en.nextElement();

                // A domain whose start class is in the family gets a domain mode taken from its
                // name. It is kept if it is master-detail and its cardinality begins with N.
                if (family.contains(dm.getStartClass())) {
                    // costruisco i domain mode - aggiungo la parte specifike del domain alla fine
                    // es. 0 - 10        Domain Address  B:addrBpm   E:bpm
                    // 1 - 10        Map_Address E:bpm

                    if (dm.getName().startsWith("Map_")) {
                        // The four-character Map_ prefix is dropped, so Map_Address gives Address;
                        // other names are used unchanged.
                        domainMode = dm.getName();
                        domainMode = domainMode.substring(4, domainMode.length());
                        dm.setDomainMode(domainMode);
                    }
                    else {
                        dm.setDomainMode(dm.getName());
                    }

                    if (dm.isMasterDetail() && dm.getCardinality().startsWith("N")) {
                        domainBeanVector.add(dm);
                    }
                }

                // The end class gets the same treatment, except that the cardinality must end with
                // N; a domain that passes both checks is added once for each check.
                if (family.contains(dm.getEndClass())) {
                    if (dm.getName().startsWith("Map_")) {
                        domainMode = dm.getName();
                        domainMode = domainMode.substring(4, domainMode.length());
                        dm.setDomainMode(domainMode);
                    }
                    else {
                        dm.setDomainMode(dm.getName());
                    }

                    if (dm.isMasterDetail() && dm.getCardinality().endsWith("N")) {
                        domainBeanVector.add(dm);
                    }
                }
            }

            DEBUG.println("domaincollection=" + domainCollection);

            domainCollection = domainBeanVector;

            // The domain list and family are cached even after a failed query, unlike the lookup
            // data, which is cached only when err is null.
            request.getSession().setAttribute("domainCollection", domainCollection);
            request.getSession().setAttribute("family", family);
        }
        else {
            // On the cached path only domainCollection is read back; family and treeVector keep
            // whatever this form instance already held.
            domainCollection = (Collection) request.getSession().getAttribute("domainCollection");
        }

        // Only one ErrorBean is published, from the last failure recorded in this call, because
        // each catch overwrites err.
        if (err != null) {
            request.getSession().setAttribute("error", err);
        }
    }

    /**
     * Validate all the attributes of the form.
     *
     * @param mapping
     * @param request
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        DEBUG.println("**VALIDATE**");

        // Every attribute of the class is read so that the new name can be checked against all of
        // them. If the query fails the list stays empty, the name check passes, and the error is
        // left in the session.
        DBService db = (DBService) servlet.getServletContext().getAttribute("db");
        Vector attributeBeanVector = new Vector();
        CMDBclass CMDB = new CMDBclass(db);

        try {
            attributeBeanVector = CMDB.selectAllAttribute(className, "all");
        } // selects all/active/inative attributes
        catch (SQLException e) {
            request.getSession().setAttribute("error", new ErrorBean("createattribute.jsp", e));
            e.printStackTrace();
        }

        ActionErrors errors = new ActionErrors();

        // Check if aName is null or 0 length or all space

        if ((aName == null) || (aName.trim().equals(""))) {
            errors.add("aName", new ActionMessage("name.required"));
            // Check if aName is alphanumeric
        }
        else if (!Pattern.matches("[a-zA-Z0-9]+", aName)) {
            errors.add("aName", new ActionMessage("name.alfanumeric"));
        }

        // cycle through all the attribute to check if name already exists
        if (aName != null && !aName.trim().equals("")) {
            for (Enumeration en = attributeBeanVector.elements(); en.hasMoreElements();) {
                AttributeBean atb = (AttributeBean) en.nextElement();
                // Another attribute with the new name is an error unless the new name equals the
                // stored name, so saving without renaming is accepted; the first match ends the
                // loop.
                if ((atb.getName().equals(aName)) && (!aName.equals(name))) {
                    errors.add("Nome esiste", new ActionMessage("name.exists"));
                    break;
                }
            }
        }

        // Check if aDescription is null or 0 length or all space

        if ((aDescription == null) || (aDescription.trim().equals("")))
            errors.add("aDescription", new ActionMessage("description.required"));

        // For type code 10, extraInput must parse as an int of at least 1: "0", "-3" or "abc" add
        // length.to.integer, and an empty value adds length.required.
        if (aType == 10) {
            if ((extraInput != null) && (extraInput.length() != 0)) {
                int length = 0;
                try {
                    length = Integer.parseInt(extraInput);
                    if (length < 1) {
                        errors.add("extraInput", new ActionMessage("length.to.integer"));
                    }
                } catch (NumberFormatException e) {
                    errors.add("extraInput", new ActionMessage("length.to.integer"));
                }
            }
            else {
                errors.add("aType", new ActionMessage("length.required"));
            }
        }
        else if (aType == 3) {
            // For type code 3 these checks do not exclude each other. An empty value adds
            // precision.required and then fails parsing, which also adds precision.to.double; a
            // null value reaches the parse too and is caught as NullPointerException.
            if ((extraInput == null) || (extraInput.trim().equals(""))) {
                errors.add("aType", new ActionMessage("precision.required"));
            }
            try {
                double d = Double.parseDouble(extraInput);
                // The value must lie between 1 and 1000 inclusive.
                if (d < 1 || d > 1000) {
                    errors.add("aType", new ActionMessage("precision.range"));
                }
                // Compares the first character of the double's text form with its third. For 5.2
                // ("5.2"), '5' is not below '2' and passes; for 10.2 ("10.2"), '1' is compared
                // with '.' and passes; for 2.5, '2' is below '5', so precision.invalid is added.
                String dstring = Double.toString(d);
                char firstChar = dstring.charAt(0);
                char thirdChar = dstring.charAt(2);
                if (firstChar < thirdChar) {
                    errors.add("aType", new ActionMessage("precision.invalid"));
                }

            } catch (NumberFormatException | NullPointerException e) {
                errors.add("aType", new ActionMessage("precision.to.double"));
            }
        }
        else if (aType == 8) {
            DEBUG.println("ref from request" + request.getParameter("AReferenceDomain"));
            DEBUG.println("ref from Str" + aReferenceDomain);
            // For type code 8 the reference domain is read from the raw request parameter
            // AReferenceDomain, not from the aReferenceDomain field, and a blank value adds
            // reference.required.
            if ((request.getParameter("AReferenceDomain") == null) || (request.getParameter("AReferenceDomain").trim().equals(""))) {

                errors.add("aType", new ActionMessage("reference.required"));
            }
        }
        else if (aType == 7) {
            // For type code 7 nothing is checked here. Instead the default is filled from
            // lookupHash, built in reset, and any submitted aDefault is replaced by the
            // description of the bean stored for that lookup type.
            LookupBean lb = null;
            if ((aLookup != null) && (aLookup.length() > 0)) {
                lb = (LookupBean) lookupHash.get(aLookup);
                if (lb != null) {
                    aDefaultLookupDescription = lb.getDescription();
                    aDefault = lb.getDescription();
                    aDefaultLookup = lb.getId();
                }
            }
        }

        // check Default Value
        if ((aDefault != null) && (!aDefault.trim().equals(""))) {
            if (aType == 1) {
                Boolean.parseBoolean(aDefault);
            }

            if (aType == 2) {
                // For type code 2 the default must parse as an int: "12" passes, and "12.5" adds
                // precision.to.integer.
                try {
                    Integer.parseInt(aDefault);
                } catch (NumberFormatException e) {
                    errors.add("aDefault", new ActionMessage("precision.to.integer"));
                }
            }

            if (aType == 3) {
                // Type codes 3 and 4 both need a default that parses as a double, such as "12.5".
                try {
                    Double.parseDouble(aDefault);

                } catch (NumberFormatException e) {
                    errors.add("aDefault", new ActionMessage("precision.to.double"));
                }
            }

            if (aType == 4) {
                try {
                    Double.parseDouble(aDefault);

                } catch (NumberFormatException e) {
                    errors.add("aDefault", new ActionMessage("precision.to.double"));
                }
            }
        }
        return errors;
    }

    /**
     *
     * @return Returns the aDefault.
     */
    public String getADefault() {
        return aDefault;
    }

    /**
     *
     * @param pDefault The aDefault to set.
     */
    public void setADefault(String pDefault) {
        // For type code 7 the value set here is replaced during validate by the lookup
        // description.
        aDefault = pDefault;
    }

    /**
     *
     * @return Returns the aDescription.
     */
    public String getADescription() {
        return aDescription;
    }

    /**
     *
     * @param pDescription The aDescription to set.
     */
    public void setADescription(String pDescription) {
        aDescription = pDescription;
    }

    /**
     *
     * @return Returns the aStatus.
     */
    public String getAStatus() {
        return aStatus;
    }

    /**
     *
     * @param pStatus The aStatus to set.
     */
    public void setAStatus(String pStatus) {
        aStatus = pStatus;
    }

    /**
     *
     *
     * @return Returns the aType.
     */
    public int getAType() {
        return aType;
    }

    /**
     *
     * @param pType The aType to set.
     */
    public void setAType(int pType) {
        aType = pType;
    }

    /**
     *
     * @return Returns the method.
     */
    public String getMethod() {
        return method;
    }

    /**
     *
     * @param pMethod The method to set.
     */
    public void setMethod(String pMethod) {
        method = pMethod;
    }

    /**
     *
     * @return Returns the name of attribute.
     */
    public String getAName() {
        // Edited name; getName returns the stored name that validate compares it against.
        return aName;
    }

    /**
     *
     * @param pName The name to set.
     */
    public void setAName(String pName) {
        aName = pName;
    }

    /**
     * @return Returns the extraInput.
     */
    public String getExtraInput() {
        return extraInput;
    }

    /**
     * @param extraInput The extraInput to set.
     */
    public void setExtraInput(String extraInput) {
        this.extraInput = extraInput;
    }

    /**
     * @return Returns the className.
     */
    public String getClassName() {
        return className;
    }

    /**
     * @param className The className to set.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     *
     * @return mandatory
     */
    public String getAMandatory() {
        return aMandatory;
    }

    /**
     *
     * @param pMandatory
     */
    public void setAMandatory(String pMandatory) {
        aMandatory = pMandatory;
    }

    /**
     *
     * @return aLookup
     */
    public String getALookup() {
        return aLookup;
    }

    /**
     *
     * @param pLookup
     */
    public void setALookup(String pLookup) {
        aLookup = pLookup;
    }

    /**
     *
     * @return bean
     */
    public AttributeBean getBean() {
        // Null when reset could not load the attribute, either because class or name was missing
        // or because the query failed.
        return bean;
    }

    /**
     *
     * @param pBean
     */
    public void setBean(AttributeBean pBean) {
        bean = pBean;
    }

    /**
     *
     * @return name
     */
    public String getName() {
        // Name the attribute had when loaded, also kept in the session under the key name.
        return name;
    }

    /**
     *
     * @param pName
     */
    public void setName(String pName) {
        name = pName;
    }

    /**
     *
     * @return SQLType
     */
    public String getSQLtype() {
        return SQLtype;
    }

    /**
     *
     * @param pSQLType
     */
    public void setSQLtype(String pSQLType) {
        SQLtype = pSQLType;
    }

    /**
     *
     * @param pIndex
     */
    public void setAIndex(int pIndex) {
        aIndex = pIndex;
    }

    /**
     *
     * @return aDBindex
     */
    public int getADBindex() {
        return aDBindex;
    }

    /**
     *
     * @param pDBindex
     */
    public void setADBindex(int pDBindex) {
        aDBindex = pDBindex;
    }

    /**
     *
     * @return aIndex
     */
    public int getAIndex() {
        return aIndex;
    }

    /**
     *
     * @return baseDSP
     */
    public String getBaseDSP() {
        return baseDSP;
    }

    /**
     *
     * @param pBaseDSP
     */
    public void setBaseDSP(String pBaseDSP) {
        baseDSP = pBaseDSP;
    }

    /**
     *
     * @return aMode
     */
    public String getAMode() {
        return aMode;
    }

    /**
     *
     * @param pMode
     */
    public void setAMode(String pMode) {
        aMode = pMode;
    }

    /**
     *
     * @return aComment
     */
    public String getAComment() {
        return aComment;
    }

    /**
     *
     * @param comment
     */
    public void setAComment(String comment) {
        aComment = comment;
    }

    /**
     *
     * @return aDefaultLookup
     */
    public int getADefaultLookup() {
        return aDefaultLookup;
    }

    /**
     *
     * @param defaultLookup
     */
    public void setADefaultLookup(int defaultLookup) {
        aDefaultLookup = defaultLookup;
    }

    /**
     *
     * @return aReference
     */
    public String getAReference() {
        return aReference;
    }

    /**
     *
     * @param reference
     */
    public void setAReference(String reference) {
        aReference = reference;
    }

    /**
     *
     * @return aReferenceDomain
     */
    public String getAReferenceDomain() {
        return aReferenceDomain;
    }

    /**
     *
     * @param referenceDomain
     */
    public void setAReferenceDomain(String referenceDomain) {
        aReferenceDomain = referenceDomain;
    }

    /**
     *
     * @return aReferenceType
     */
    public String getAReferenceType() {
        return aReferenceType;
    }

    /**
     *
     * @param referenceType
     */
    public void setAReferenceType(String referenceType) {
        aReferenceType = referenceType;
    }

    /**
     *
     * @return aDateExpire
     */
    public boolean isADateExpire() {
        return aDateExpire;
    }

    /**
     *
     * @param dateExpire
     */
    public void setADateExpire(boolean dateExpire) {
        aDateExpire = dateExpire;
    }

    /**
     *
     * @return collection domain
     */
    public Collection getDomainCollection() {
        // The same collection object that reset caches in the session, so changing it also changes
        // the cached list.
        return domainCollection;
    }

    /**
     *
     * @param domainCollection
     */
    public void setDomainCollection(Collection domainCollection) {
        this.domainCollection = domainCollection;
    }

    /**
     *
     * @return class family
     */
    public HashSet getFamily() {
        return family;
    }

    /**
     *
     * @param pFamily
     */
    public void setFamily(HashSet pFamily) {
        family = pFamily;
    }

    /**
     *
     * @return treeVector
     */
    public Vector getTreeVector() {
        return treeVector;
    }

    /**
     *
     * @param pTreeVector
     */
    public void setTreeVector(Vector pTreeVector) {
        treeVector = pTreeVector;
    }

    /**
     *
     * @return lookupHash
     */
    public Hashtable getLookupHash() {
        // Keyed by lookup type and shared through the session with later requests, unless a class
        // parameter clears it.
        return lookupHash;
    }

    /**
     *
     * @param pLookupHash
     */
    public void setLookupHash(Hashtable pLookupHash) {
        lookupHash = pLookupHash;
    }

    /**
     *
     * @return lookupTypes
     */
    public Collection getLookupTypes() {
        return lookupTypes;
    }

    /**
     *
     * @param pLookuptypes
     */
    public void setLookupTypes(Collection pLookuptypes) {
        lookupTypes = pLookuptypes;
    }

    /**
     *
     * @return aDefaultLookupDescription
     */
    public String getADefaultLookupDescription() {
        return aDefaultLookupDescription;
    }

    /**
     *
     * @param pDefaultLookupDescription
     */
    public void setADefaultLookupDescription(String pDefaultLookupDescription) {
        aDefaultLookupDescription = pDefaultLookupDescription;
    }
}
