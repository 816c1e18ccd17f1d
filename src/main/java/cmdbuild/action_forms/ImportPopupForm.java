/*
 * Turns the import wizard's parsed table into an editable HTML popup form. reset reads the
 * ImportTable from the session and, for the class named in the request, loads its "rw" attributes.
 * From these it builds the option lists for lookup-typed and reference-typed columns. toForm then
 * writes a header row and one row per import line, choosing the input widget from each cell's
 * type. Its option lists come from lookupVector and referenceHash, and the button labels come from
 * multilanguage. reset must run before toForm, because toForm reads every one of those fields.
 */
package cmdbuild.action_forms;

import cmdbuild.collection.AssetBean;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ErrorBean;
import cmdbuild.collection.LookupBean;
import cmdbuild.db.DBService;
import cmdbuild.elements.CMDBclass;
import cmdbuild.elements.CMDBlookup;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.wizards.importutils.ImportLine;
import cmdbuild.wizards.importutils.ImportTable;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 *
 * popup window for importing data using ImportLine
 *
 */
public class ImportPopupForm extends ActionFormTemplate{

	//* Versione seriale */
	static final long serialVersionUID = 1L;

	/**
	 * Table being edited; it is set from the session's "importTable" in reset or through setIt,
	 * and toForm reads its header, lines and import flag.
	 */
	private ImportTable it;
	private String className;
	
	private MultiLanguage multilanguage;
	/**
	 * Both query helpers are built once per form instance with the context's DBService and reused
	 * on later resets.
	 */
	private CMDBclass CMDB;
	private CMDBlookup LOOKUP;
	/**
	 * Attributes of className fetched with "rw"; the vector is empty after a failed query, so no
	 * lookups or references get loaded.
	 */
	private Vector attributeVector;
	private Vector lookupVector;              //prendo tutti i valori in lookup form elenco campi
	private Hashtable referenceHash;          //prendo tutti i valori in reference form elenco campi
	/**
	 * Reused for every cell in toForm; it holds the current cell's input name.
	 */
	private String fieldname;

	/**
	 * Costruttore del form
	 */
	public ImportPopupForm(){

	}

	/**
	 * Funzione di reset
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		System.out.println("**IMPORTPOPUP RESET**");
		ErrorBean err=null;
		// With no "importTable" in the session, it keeps whatever value it had before, possibly
		// null.
		if(request.getSession().getAttribute("importTable")!=null){
		it = (ImportTable) request.getSession().getAttribute("importTable");
		System.out.println("getting it from session");
		System.out.println("it.size="+it.getLinesVector().size());
		}

		multilanguage = (MultiLanguage) request.getSession().getAttribute("multilanguage");
		DBService db = (DBService) servlet.getServletContext().getAttribute("db");
		// Read again on every reset, so the attribute lists always follow the class in the current
		// request.
		className = request.getParameter("class");

		if (CMDB==null){
			CMDB = new CMDBclass(db);
		}
		if (LOOKUP==null){
			LOOKUP = new CMDBlookup(db);
		}

		// A failed attribute query goes into the session under "error" and leaves no attributes.
		try {
			attributeVector = CMDB.selectAllAttribute(className,"rw");

		} catch (SQLException e) {
			attributeVector = new Vector();
			err = new ErrorBean("importpopup.jsp",e);
			e.printStackTrace();
		}
		lookupVector = new Vector();
		referenceHash = new Hashtable();
		// Collects each lookup type only once, even when several attributes share it, so that one
		// query at 116 covers them all.
		HashSet hash = new HashSet();
        AttributeBean ab = null;
        Vector options = null;

		for (Enumeration enu = attributeVector.elements();enu.hasMoreElements();)
		{
			ab = (AttributeBean) enu.nextElement();
			if(ab.getType()==7){
				hash.add(ab.getLookup());
			}
			if(ab.getType()==8)
			{
				try {
					// Each reference name is queried only once, and empty names are skipped; a
					// failure for one reference leaves it out of referenceHash while the loop goes
					// on.
					if (!referenceHash.containsKey(ab.getReference())&&ab.getReference().length()>0) {
						DEBUG.println("Getting refrence for "+ab.getReference());
						options = LOOKUP.selectAllReference(ab.getReference());
						referenceHash.put(ab.getReference(), options);
					}
				} catch (SQLException e) {
					err = new ErrorBean("importpopup.jsp",e);
					e.printStackTrace();
				}

			}
		}
		 try {
	            options = new Vector();
	            options.addAll(hash);
	            // On failure lookupVector stays the empty vector from 86, so the lookup selects
	            // are rendered with no options.
	            lookupVector = LOOKUP.selectLookupByTypes(options);
	        } catch (SQLException e) {
	        	err = new ErrorBean("importpopup.jsp",e);
	            e.printStackTrace();
	        }
		 
		 // err holds only the last failure, so when several queries fail only one ErrorBean
		 // reaches the session.
		 if(err!=null)
		 {
		 request.getSession().setAttribute("error", err);
		 }
		 
	}

	/**
	 * Funzione di validazione
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		System.out.println("**VALIDATE**");
		ActionErrors errors = new ActionErrors();
		return errors;
	}

	/**
	 * Creo la tabella che contiene la intestazione ed i valori del file di input del wizard di importazione
	 * @return HTMLText
	 */
	public String toForm(){

		// Replaced by a new table for each cell at 187, so duplicate lookup ids are removed within
		// a single select, not across the row.
		Hashtable norepeat = null;
		String HTMLtext = "";
		AssetBean as = null;
		
		
		HTMLtext += "<table class=\"show\" cellpadding=\"0\" cellspacing=\"0\">\n";
		
		//prima riga dell'header
		for (Enumeration en = it.getHeaderVector().elements() ; en.hasMoreElements() ;) {
			
			as = (AssetBean) en.nextElement();
			
			// Header cells whose bean is marked for deletion are drawn in red.
			if (!as.isToDelete())
			{
				HTMLtext += "<th>"+escapeHtml(as.getValue())+"</th>";
			}
			else 
			{
				HTMLtext += "<th style=\"color:red\">"+escapeHtml(as.getValue())+"</th>";
			}
			 
		}
		HTMLtext += "\n";
		
		String value = "";
		int nlines = 0;
		int ncolumns = 0;
		// mantenuto tra le righe: se manca il reference resta il vettore precedente
		Vector vett = null;
		for (Enumeration enr = it.getLinesVector().elements(); enr.hasMoreElements(); )
		{
			nlines++;
			ImportLine il = (ImportLine) enr.nextElement();
			System.out.println("il.size="+il.getLineVector().size());

			ncolumns = 0;
			HTMLtext += "<tr>";
			for (Enumeration eni = il.getLineVector().elements(); eni.hasMoreElements();  )
			{
				ncolumns++;
				as = (AssetBean) eni.nextElement();
				
				// Counters start at 1, so the third column of the second line is named "y2x3".
				fieldname="y"+nlines+"x"+ncolumns;
		        norepeat = new Hashtable();
				System.out.println("name="+as.getName()+" type="+as.getType()+" value="+as.getValue());
				
				// Lists the options whose type equals the cell's lookup, skipping repeated ids;
				// the option whose description equals the cell value is marked selected.
				if(as.getType()==7){
					//seleziono il lookup
					HTMLtext += "<td><select name=\""+fieldname+"\">";	
					
					Enumeration enl = lookupVector.elements();
					LookupBean lb = null;
					
					// Cells marked for deletion get a blank first option, so that no real value is
					// preselected unless one matches.
					if (as.isToDelete())
					{
						HTMLtext += "<option></option>";
					}
					while (enl != null && enl.hasMoreElements()) {
						lb = (LookupBean) enl.nextElement();
						if (lb.getType().equals(as.getLookup())){
							if (!norepeat.containsKey(String.valueOf(lb.getId())))
							{
								if(as.getValue()!=null && as.getValue().equals(lb.getDescription()))
								{
									HTMLtext += "<option selected>"+escapeHtml(lb.getDescription())+"</option>";
								}
								else
								{
									HTMLtext += "<option>"+escapeHtml(lb.getDescription())+"</option>";
								}
								norepeat.put(String.valueOf(lb.getId()),String.valueOf(lb.getId()) );
							}

						}
					}
					
					HTMLtext += "</select></td>";
				}else if(as.getType()==8){
					//seleziono il reference
					HTMLtext += "<td><select name=\""+fieldname+"\">";
					
					// When the reference is missing from referenceHash, vett still holds the
					// previous cell's vector; the type check at 240 then filters out that vector's
					// options.
					if (referenceHash.containsKey(as.getReference()))
					{
						vett = (Vector) referenceHash.get(as.getReference());
					}

					if (vett!=null){
						Enumeration enl = vett.elements();
						LookupBean lb = null;
						
						if (as.isToDelete())
						{
							HTMLtext += "<option></option>";
						}
						while (enl != null && enl.hasMoreElements()) {
							lb = (LookupBean) enl.nextElement();
							if (lb.getType().equals(as.getReference())){
								if (as.getValue()!=null && as.getValue().equals(lb.getDescription()))
								{
									HTMLtext += "<option selected>"+escapeHtml(lb.getDescription())+"</option>";
								}
								else
								{
									HTMLtext += "<option>"+escapeHtml(lb.getDescription())+"</option>";
								}
							}
						}
					}
					HTMLtext += "</select></td>";
				} else if(as.getType()==5){
					//seleziono la data
					if (as.isToDelete())
					{
						// This clears the value on the AssetBean inside the ImportTable itself, so
						// the value stays cleared on later renders too.
						as.setValue("");
					}
					String val = "";
					if (as.getValue()==null)
					{
						val="";
					}
					else
					{
						val = as.getValue();
					}
					// The field is read-only, and the linked calendar control is handed this field
					// to fill.
					HTMLtext += "<td><input type=\"text\" name=\""+fieldname+"\" value=\""+escapeHtml(val)+"\" readonly>";
					HTMLtext +="<a href=\"javascript:showCalendarControl(document.importPopupForm."+fieldname+");\">"+
					"<img src=\"images/cal.gif\" alt=\"calendario\" title=\"calendario\" border=\"0\"></a></td>";

				}else if(as.getType()==6){
					
					// Same handling as type 5, except that the link calls showCalendarControlT.
					if (as.isToDelete())
					{
						as.setValue("");
					}
					String val = "";
					if (as.getValue()==null)
					{	
						val="";
					}
					else
					{ 
						val = as.getValue();
					}
					HTMLtext += "<td><input type=\"text\" name=\""+fieldname+"\" value=\""+escapeHtml(val)+"\" readonly>";
					HTMLtext +="<a href=\"javascript:showCalendarControlT(document.importPopupForm."+fieldname+");\">"+
					"<img src=\"images/cal.gif\" alt=\"calendario\" title=\"calendario\" border=\"0\"></a></td>";

				}else if(as.getType()==9){
					//seleziono il testo
					
					if (as.isToDelete())
					{
						as.setValue("");
					}
					String val = "";
					if (as.getValue()==null)
					{
						val="";
					}
					else
					{
						val = as.getValue();
					}
					HTMLtext += "<td><textarea name=\""+fieldname+"\" cols=\"25\" rows=\"2\">"+escapeHtml(val)+"</textarea></td>";

				}else if(as.getType()==1){
					//seleziono il booleano
					HTMLtext += "<td><select name=\""+fieldname+"\">";
					
					// The option matching the current value ("t"/"true" or "f"/"false") comes
					// first, so the browser preselects it; any other value adds a blank first
					// option.
					if(as.getValue()!=null && (as.getValue().equals("t")||as.getValue().equals("true"))){
						HTMLtext += "<option value=\"true\">S</option><option value=\"false\">N</option>";
					} else if (as.getValue()!=null && (as.getValue().equals("f")||as.getValue().equals("false"))){
						HTMLtext += "<option value=\"false\">N</option><option value=\"true\">S</option>";
					} else {
						HTMLtext += "<option></option><option value=\"true\">S</option><option value=\"false\">N</option>";
					}
					HTMLtext += "</select></td>";
				}
				else if(as.getType()==10)
				{
					if (as.isToDelete())
					{
						as.setValue("");
					}
					// The field's maxlength is taken from the bean's length.
					HTMLtext += "<td><input type=\"text\" name=\""+fieldname+"\" value=\""+escapeHtml(as.getValue())+"\" maxlength=\""+as.getLength()+"\"></td>";
				}
				else if(as.getType()==3 || as.getType()==4 || as.getType()==2 )
				{
					if (as.isToDelete())
					{
						as.setValue("");
					}
					// Plain text input with no length limit; cells marked for deletion show up
					// empty.
					HTMLtext += "<td><input type=\"text\" name=\""+fieldname+"\" value=\""+escapeHtml(as.getValue())+"\"></td>";
				}
				else
				{
					// Other types are shown as plain text with no input, so they send no form
					// field; a null or empty value gives a non-breaking space, and deleted values
					// are shown in red.
					value = as.getValue();
					if (value!=null && !value.equals(""))
					{
						if (as.isToDelete())
						{
							HTMLtext += "<td style=\"color:red\">"+escapeHtml(value)+"</td>";
						}
						else
						{
							HTMLtext += "<td>"+escapeHtml(value)+"</td>";
						}
					}
					else
					{
						HTMLtext += "<td>&nbsp;</td>";
					}
				}
			}
			HTMLtext += "</tr>\n";
			
		}
		HTMLtext += "</table>\n";

		HTMLtext += "	<table><tr>";
		HTMLtext += "<td><input type=\"button\" value=\""+multilanguage.getMessage("com.confirm")+"\" class=\"button\" onclick=\"submit();\">";
		HTMLtext += "<input type=\"button\" value=\""+multilanguage.getMessage("com.close")+"\" class=\"button\" onclick=\"window.close();\">";
		HTMLtext += "</td>";
		HTMLtext += "</tr>\n</table>\n";

		// Passes the table's import flag back with the form submission.
		HTMLtext += "<input type=\"hidden\" name=\"importok\" value=\""+it.isImportOk()+"\">";

		return HTMLtext;
	}

	/**
	 * Escapes & < > " ' so a value can sit in element text or a double-quoted attribute. For
	 * example a"b becomes a&quot;b. Null is returned unchanged, and string concatenation then
	 * writes it as "null".
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public ImportTable getIt() {
		return it;
	}

	public void setIt(ImportTable it) {
		this.it = it;
	}

	public MultiLanguage getMultilanguage() {
		return multilanguage;
	}

	public void setMultilanguage(MultiLanguage multilanguage) {
		this.multilanguage = multilanguage;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	public Hashtable getReferenceHash() {
		return referenceHash;
	}

	public void setReferenceHash(Hashtable referenceHash) {
		this.referenceHash = referenceHash;
	}
}
