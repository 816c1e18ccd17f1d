/*
 * Struts form that loads one category for editing, found by a type, a sequence number and a macro
 * category id. reset takes each of the three from its request parameter when present and stores it
 * in the session, or else reads it from the session, so later requests in the same edit keep it.
 * When both type and sequence are known, it reads the category by macro category id and sequence,
 * and copies its description, status and id into the fields; the type is not passed to the query.
 * fdefault is filled only through its setter.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.CategoryBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBcategory;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 *
 * This class acts as the Model part of the application.
 * Holds the values of the form.
 *
 */
public class ModifyCategoryForm extends ActionForm {

    static final long serialVersionUID = 1L;

    private String method;		 //method name

    // Start variables of CategoryBean
    private String ftype;		//type
    private String fsequence;	//sequence
    private String fdescription; //description
    private String fdefault;	  //default
    private String fstatus;		  //active
    //End CategoryBean

    private CategoryBean categoryBean;
    private int macroCategoryId;
    /**
     * Id of the category loaded by reset, separate from macroCategoryId, which is one of the keys
     * used to find it.
     */
    private int objid;

    /**
     * Reset all the attributes of the form.
     *
     * @param mapping
     * @param request
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        method = "";
        // Holds the macro category id as text; when neither the request nor the session has it,
        // macroCategoryId keeps its previous value, which is 0 for a new instance.
        String idcat = "";
        System.out.println("**MODIFYCATEGORYFORM RESET**");

        // setting del tipo
        if (request.getParameter("type") != null) {
            ftype = request.getParameter("type");
            request.getSession().setAttribute("type", ftype);
        } else if (request.getSession().getAttribute("type") != null)
            ftype = (String) request.getSession().getAttribute("type");

        // setting del sequence
        if (request.getParameter("sequence") != null) {
            fsequence = request.getParameter("sequence");
            request.getSession().setAttribute("sequence", fsequence);
        } else if (request.getSession().getAttribute("sequence") != null)
            fsequence = (String) request.getSession().getAttribute("sequence");

        // setting del idmacrocategoria
        if (request.getParameter("idcategory") != null) {
            idcat = request.getParameter("idcategory");
            // A non-numeric idcategory makes parseInt throw NumberFormatException out of reset
            // before the value is stored in the session.
            macroCategoryId = Integer.parseInt(idcat);
            request.getSession().setAttribute("idcategory", idcat);
        } else if (request.getSession().getAttribute("idcategory") != null) {
            idcat = (String) request.getSession().getAttribute("idcategory");
            macroCategoryId = Integer.parseInt(idcat);
        }


        // start costruction CategoryBean form DB
        DBService db = (DBService) servlet.getServletContext().getAttribute("db");
        System.out.println("ftype=" + ftype + " sequence=" + fsequence);
        CMDBcategory CATEGORY = new CMDBcategory(db);

        // Without both type and sequence no category is read, and fdescription, fstatus and objid
        // keep their earlier values.
        if ((ftype != null) && (fsequence != null)) {
            // The sequence text must be an int such as "3"; otherwise NumberFormatException leaves
            // reset at this point.
            int number = Integer.parseInt(fsequence);
            try {
                categoryBean = CATEGORY.selectCategoryByIds(macroCategoryId, number);
            } catch (SQLException e) {
                e.printStackTrace();
                // If the query fails, an empty CategoryBean replaces the result so the copies
                // below still run, and the error is stored under the session key error.
                categoryBean = new CategoryBean();
                request.getSession().setAttribute("error", new ErrorBean("modifycategory.jsp", e));
            }

            fdescription = categoryBean.getDescription();
            fstatus = categoryBean.getStatus();
            objid = categoryBean.getId();

        }
    }

    /**
     *
     * @return fdefault
     */
    public String getFdefault() {
        return fdefault;
    }

    /**
     * @param fdefault
     */
    public void setFdefault(String fdefault) {
        this.fdefault = fdefault;
    }

    /**
     * @return fdescription
     */
    public String getFdescription() {
        return fdescription;
    }

    /**
     * @param fdescription
     */
    public void setFdescription(String fdescription) {
        this.fdescription = fdescription;
    }

    /**
     * @return fsequence
     */
    public String getFsequence() {
        return fsequence;
    }

    /**
     *
     * @param fsequence
     */
    public void setFsequence(String fsequence) {
        this.fsequence = fsequence;
    }

    /**
     * @return fstatus
     */
    public String getFstatus() {
        return fstatus;
    }

    /**
     * @param fstatus
     */
    public void setFstatus(String fstatus) {
        this.fstatus = fstatus;
    }

    /**
     * @return ftype
     */
    public String getFtype() {
        return ftype;
    }

    /**
     *
     * @param ftype
     */
    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    /**
     * @return Returns the method.
     */
    public String getMethod() {
        return method;
    }

    /**
     * @param method
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @return Returns the categoryBean.
     */
    public CategoryBean getCategoryBean() {
        // Null until a reset call has found both type and sequence and run the query.
        return categoryBean;
    }

    /**
     * @param categoryBean
     */
    public void setCategoryBean(CategoryBean categoryBean) {
        this.categoryBean = categoryBean;
    }

    /**
     *
     * @return objid
     */
    public int getObjid() {
        return objid;
    }

    /**
     * @param objid
     */
    public void setObjid(int objid) {
        this.objid = objid;
    }

    /**
     *
     * @return macroCategoryId
     */
    public int getMacroCategoryId() {
        return macroCategoryId;
    }

    /**
     *
     * @param macroCategoryId
     */
    public void setMacroCategoryId(int macroCategoryId) {
        this.macroCategoryId = macroCategoryId;
    }
}
