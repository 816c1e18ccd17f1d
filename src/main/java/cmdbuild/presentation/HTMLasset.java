/*
 * Builds HTML fragments for a class-management page: a read-only view (toClassForm), a creation
 * form (toClassCreate) and an edit form (toClassModify). Each method starts from header.toForm(),
 * appends a two-column table and returns the whole string. It reads inherited fields such as
 * className, classCollection, categoryCollection, superCollection, managersList, manager, category
 * and status, which must be filled before the call. Every form begins with a search select that
 * sets method to search and submits when its choice changes. Text taken from beans or fields
 * passes through encodeForHtml before it is placed in markup.
 */
package cmdbuild.presentation;

import cmdbuild.collection.CategoryBean;
import cmdbuild.collection.ClassBean;

import java.util.Iterator;

/**
 * Every field read here, and the header that opens each form, comes from HTMLclass; this subclass
 * only assembles markup from them.
 */
public class HTMLasset extends HTMLclass {

	/**
     * To Class Form
     *
     * @return String
     */
    public String toClassForm() {

    	String HTMLtext = header.toForm();
    	HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>"+multilanguage.getMessage("com.search")+"</td>";
        HTMLtext += "<td>";
        HTMLtext += "<select name=\"search\" onchange=\"method.value='search';submit()\">";
        HTMLtext += "<option value=\"\">"+multilanguage.getMessage("com.choose")+"...</option>";
        // The loop fills the search options and also picks thiscb, the entry whose name equals
        // className. With duplicate names the last match wins. thiscb is dereferenced at the
        // superclass row below, so the collection is expected to contain the current class.
        Iterator it = classCollection.iterator();
        ClassBean cb = null, thiscb = null;
        while (it.hasNext()){
        	cb = (ClassBean)it.next();
        	HTMLtext += "<option value=\""+encodeForHtml(cb.getName())+"\">"+encodeForHtml(cb.getDescription())+"</option>";
        	if (cb.getName().equals(className)) thiscb = cb;
        }
        HTMLtext += "</select>";
        HTMLtext += "</td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr><td colspan=\"2\"><hr width=\"100%\" style=\"color: #0066CC;\"></td></tr>\n";
        HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.name")+"</td>" +
                "<td><input type=\"text\" name=\"name\" value=\""+encodeForHtml(className)+"\" disabled/></td></tr>\n";        
        HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.description")+"</td>" +
                "<td><input type=\"text\" name=\"description\" value=\""+encodeForHtml(classDescription)+"\" disabled/></td></tr>\n";
        // The superclass state comes from the matched bean rather than from superClassOn. The
        // checkbox is disabled because this view only displays values.
        if (thiscb.isSuperClass())
        	HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.superclass")+"</td>" +
                "<td><input type=\"checkbox\" name=\"superClass\" checked disabled/></td></tr>\n";
        else
            HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.superclass")+"</td>" +
                "<td><input type=\"checkbox\" name=\"superClass\" disabled/></td></tr>\n";
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>"+multilanguage.getMessage("com.category")+"</td><td><select name=\"idCategory\" disabled>";
        // Replacing null with an empty string keeps String.valueOf in encodeForHtml from printing
        // the word null. The field itself is changed, so later calls on this object also see an
        // empty string.
        if (category==null)
        	category="";
        HTMLtext += "<option>"+encodeForHtml(category)+"</option>";
        HTMLtext += "</select></td>";
        HTMLtext += "</tr>\n";
        // When the parent name is Class, this row is left out. Otherwise one disabled option
        // carries the parent's name as its value and its description as its label.
        if (!superClass.getParent().equals("Class")) {
            HTMLtext += "\t<tr>";
            HTMLtext += "<td>"+multilanguage.getMessage("HTMLasset.inherits")+"</td>";
            HTMLtext += "<td>";
            HTMLtext += "<select name=\"inherits\" disabled>";
            HTMLtext += "<option value=\""+encodeForHtml(superClass.getParent())+"\">"+encodeForHtml(superClass.getParentDescription())+"</option>";
            HTMLtext += "</select>";
            HTMLtext += "</td>";
            HTMLtext += "</tr>\n";
        }
        // A manager equal to class gets an empty option label, the same way the editable manager
        // lists below hide that value. Any other manager is shown as its own label.
        if (manager != null && manager.equals("class"))
        	HTMLtext += "\t<tr><td>"+multilanguage.getMessage("HTMLasset.manager")+"</td><td><select name=\"manager\" disabled><option value=\""+encodeForHtml(manager)+"\"></option></select></td></tr>\n";
        else
        	HTMLtext += "\t<tr><td>"+multilanguage.getMessage("HTMLasset.manager")+"</td><td><select name=\"manager\" disabled><option value=\""+encodeForHtml(manager)+"\">"+encodeForHtml(manager)+"</option></select></td></tr>\n";
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>stato</td>";
        HTMLtext += "<td><select name=\"status\" disabled>";
        // A disabled select shows its first option, so the current status is placed first. Any
        // value other than active, including unknown ones, lists noactive first. status must be
        // non-null here.
        if (status.equals("active")) {
        	HTMLtext += "<option value=\"active\">"+multilanguage.getMessage("com.active")+"</option><option value=\"noactive\">"+multilanguage.getMessage("com.noactive")+"</option>";
        } else {
        	HTMLtext += "<option value=\"noactive\">"+multilanguage.getMessage("com.noactive")+"</option><option value=\"active\">"+multilanguage.getMessage("com.active")+"</option>";
        }
        HTMLtext += "</select></td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr style=\"font-size:1px\"><td>&nbsp;</td><td>&nbsp;</td></tr>\n";
        HTMLtext += "</table>\n";
        
        return HTMLtext;
    }
    
    /**
     * To Class Create
     * 
     * @return String
     */
    public String toClassCreate(){

    	String HTMLtext = header.toForm();
        HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>"+multilanguage.getMessage("com.search")+"</td>";
        HTMLtext += "<td>";
        HTMLtext += "<select name=\"search\" onchange=\"method.value='search';submit()\">";
        HTMLtext += "<option value=\"\">"+multilanguage.getMessage("com.choose")+"...</option>";
        Iterator it = classCollection.iterator();
        ClassBean cb = null;
        while (it.hasNext()){
        	cb = (ClassBean)it.next();
        	HTMLtext += "<option value=\""+encodeForHtml(cb.getName())+"\">"+encodeForHtml(cb.getDescription())+"</option>";
        }
        HTMLtext += "</select>";
        HTMLtext += "</td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr><td colspan=\"2\"><hr width=\"100%\" style=\"color: #0066CC;\"></td></tr>\n";
        HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.name")+"</td>" +
                "<td><input type=\"text\" name=\"name\" value=\""+encodeForHtml(className)+"\" /></td></tr>\n";        
        HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.description")+"</td>" +
                "<td><input type=\"text\" name=\"description\" value=\""+encodeForHtml(classDescription)+"\" /></td></tr>\n";
        // The initial checkbox comes from the superClassOn field, not from a bean, so it reflects
        // whatever that field holds when the form is built.
        if (superClassOn)
        	HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.superclass")+"</td>" +
                "<td><input type=\"checkbox\" name=\"superClass\" checked/></td></tr>\n";
        else
            HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.superclass")+"</td>" +
                "<td><input type=\"checkbox\" name=\"superClass\" /></td></tr>\n";
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>"+multilanguage.getMessage("com.category")+"</td><td><select name=\"idCategory\">";
        // No category is marked selected, so the browser preselects the first one in
        // categoryCollection order.
        it = categoryCollection.iterator();
        CategoryBean cat = null;
        while (it.hasNext()){
        	cat = (CategoryBean)it.next();
        	HTMLtext += "<option value=\""+cat.getId()+"\">"+encodeForHtml(cat.getDescription())+"</option>";
        }
        HTMLtext += "</select></td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>"+multilanguage.getMessage("HTMLclass.inherits")+"</td>";
        HTMLtext += "<td>";
        // Changing the parent sets method to loaddefman and submits the form at once.
        HTMLtext += "<select name=\"inherits\" onchange=\"method.value='loaddefman';submit()\">";
        cb = null;
        // When there are no candidate parents, a synthetic Class entry with manager class is
        // added, so the select always has at least one option. It goes into superCollection
        // itself, so it stays there for later renders of this object.
        if (superCollection.isEmpty()) { // Add the class
        	cb = new ClassBean();
        	cb.setName("Class");
        	cb.setDescription("");
        	cb.setManager("class");
        	superCollection.add(cb);
        }
        it = superCollection.iterator();
        while (it.hasNext()){
        	cb = (ClassBean)it.next();
        	// Any entry named Class shows an empty label, whether it was just added or came from
        	// the collection.
        	if (cb.getName().equals("Class")) cb.setDescription("");
        	// The parent is preselected by comparing its name with manager while ignoring case, so
        	// a manager of class selects the Class entry. With a null manager nothing is marked,
        	// and the browser shows the first option.
        	if (manager!=null && cb.getName().equalsIgnoreCase(manager))
        		HTMLtext += "<option value=\""+encodeForHtml(cb.getName())+"\" selected>"+encodeForHtml(cb.getDescription())+"</option>";
        	else
        		HTMLtext += "<option value=\""+encodeForHtml(cb.getName())+"\">"+encodeForHtml(cb.getDescription())+"</option>";
        }
        HTMLtext += "</select>";
        HTMLtext += "</td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>"+multilanguage.getMessage("com.manager")+"</td>";
        HTMLtext += "<td>";
        // Changing the manager sets method to loadman and submits the form.
        HTMLtext += "<select name=\"manager\" onchange=\"method.value='loadman';submit()\">";
        it = managersList.iterator();
        String mli = "";
        while (it.hasNext()){
        	mli = (String)it.next();
        	// Here manager must equal the list item exactly, with case counting, unlike the parent
        	// list above. The item class keeps its value but gets an empty label, so it appears as
        	// a blank choice.
        	if (manager!=null && manager.equals(mli)){
        		if (mli.equals("class"))
        			HTMLtext += "<option value=\""+encodeForHtml(mli)+"\" selected></option>";
        		else
        			HTMLtext += "<option value=\""+encodeForHtml(mli)+"\" selected>"+encodeForHtml(mli)+"</option>";        			
        	}else{
        		if (mli.equals("class"))
        			HTMLtext += "<option value=\""+encodeForHtml(mli)+"\"></option>";
        		else
        			HTMLtext += "<option value=\""+encodeForHtml(mli)+"\">"+encodeForHtml(mli)+"</option>";        				
        	}
        }
        HTMLtext += "</select>";
        HTMLtext += "</td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>stato</td>";
        HTMLtext += "<td><select name=\"status\">";
        // New classes always list active first, which makes it the default.
        HTMLtext += "<option value=\"active\">"+multilanguage.getMessage("com.active")+"</option><option value=\"noactive\">"+multilanguage.getMessage("com.noactive")+"</option>";
        HTMLtext += "</select></td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr>";
        // Confirm sets validate to true and method to create before submitting. Cancel navigates
        // to class.jsp without submitting the form.
        HTMLtext += "<td><input type=\"button\" onclick=\"validate.value='true';method.value='create';submit()\" value=\""+multilanguage.getMessage("com.confirm")+"\" class=\"button\"></td>";
        HTMLtext += "<td><input type=\"button\" name=\"button\" onclick=\"location.href='class.jsp'\" value=\""+multilanguage.getMessage("com.cancel")+"\" class=\"button\"></td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr style=\"font-size:1px\"><td>&nbsp;</td><td>&nbsp;</td></tr>\n";
        HTMLtext += "</table>";
        
        return HTMLtext;
    }

    /**
     * To Class Modify
     *
     * @return String
     */
    public String toClassModify(){

    	String HTMLtext = header.toForm();
        HTMLtext += "<table cellpadding=\"5\" cellspacing=\"0\">\n";
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>"+multilanguage.getMessage("com.search")+"</td>";
        HTMLtext += "<td>";
        HTMLtext += "<select name=\"search\" onchange=\"method.value='search';submit()\">";
        HTMLtext += "<option value=\"\">"+multilanguage.getMessage("com.choose")+"...</option>";
        // thiscb is found the same way as in toClassForm. Here the superclass checkbox is editable
        // but starts from the bean's stored flag.
        Iterator it = classCollection.iterator();
        ClassBean cb = null, thiscb = null;
        while (it.hasNext()){
        	cb = (ClassBean)it.next();
        	HTMLtext += "<option value=\""+encodeForHtml(cb.getName())+"\">"+encodeForHtml(cb.getDescription())+"</option>";
        	if (cb.getName().equals(className)) thiscb = cb;
        }
        HTMLtext += "</select>";
        HTMLtext += "</td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr><td colspan=\"2\"><hr width=\"100%\" style=\"color: #0066CC;\"></td></tr>\n";
        HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.name")+"</td>" +
                "<td><input type=\"text\" name=\"name\" value=\""+encodeForHtml(className)+"\"/></td></tr>\n";        
        HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.description")+"</td>" +
                "<td><input type=\"text\" name=\"description\" value=\""+encodeForHtml(classDescription)+"\"/></td></tr>\n";
        if (thiscb.isSuperClass())
        	HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.superclass")+"</td>" +
                "<td><input type=\"checkbox\" name=\"superClass\" checked/></td></tr>\n";
        else
            HTMLtext += "\t<tr><td>"+multilanguage.getMessage("com.superclass")+"</td>" +
                "<td><input type=\"checkbox\" name=\"superClass\"/></td></tr>\n";
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>"+multilanguage.getMessage("com.category")+"</td><td><select name=\"idCategory\">";
        it = categoryCollection.iterator();
        CategoryBean cat = null;
        while (it.hasNext()){
        	cat = (CategoryBean)it.next();
        	// The category whose id equals categoryId is marked selected. If none matches, the
        	// browser shows the first category.
        	if (cat.getId() != categoryId)
        		HTMLtext += "<option value=\""+cat.getId()+"\">"+encodeForHtml(cat.getDescription())+"</option>";
        	else
        		HTMLtext += "<option value=\""+cat.getId()+"\" selected>"+encodeForHtml(cat.getDescription())+"</option>";
        }
        HTMLtext += "</select></td>";
        HTMLtext += "</tr>\n";
        // The parent cannot be changed while editing. It appears only as a disabled select, and as
        // a disabled control it is not submitted with the form.
        if (!superClass.getParent().equals("Class")) {
            HTMLtext += "\t<tr>";
            HTMLtext += "<td>"+multilanguage.getMessage("HTMLasset.inherits")+"</td>";
            HTMLtext += "<td>";
            HTMLtext += "<select name=\"inherits\" disabled>";
            HTMLtext += "<option value=\""+encodeForHtml(superClass.getParent())+"\">"+encodeForHtml(superClass.getParentDescription())+"</option>";
            HTMLtext += "</select>";
            HTMLtext += "</td>";
            HTMLtext += "</tr>\n";
        }
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>"+multilanguage.getMessage("HTMLasset.manager")+"</td>";
        HTMLtext += "<td>";
        HTMLtext += "<select name=\"manager\">";
        // Managers are rendered the same way as in toClassCreate but with no onchange, so picking
        // one does not reload the page.
        it = managersList.iterator();
        String mli = "";
        while (it.hasNext()){
        	mli = (String)it.next();
        	if (manager!=null && manager.equals(mli)){
        		if (mli.equals("class"))
        			HTMLtext += "<option value=\""+encodeForHtml(mli)+"\" selected></option>";
        		else
        			HTMLtext += "<option value=\""+encodeForHtml(mli)+"\" selected>"+encodeForHtml(mli)+"</option>";        			
        	}else{
        		if (mli.equals("class"))
        			HTMLtext += "<option value=\""+encodeForHtml(mli)+"\"></option>";
        		else
        			HTMLtext += "<option value=\""+encodeForHtml(mli)+"\">"+encodeForHtml(mli)+"</option>";        				
        	}
        }
        HTMLtext += "</select>";
        HTMLtext += "</td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr>";
        HTMLtext += "<td>"+multilanguage.getMessage("com.status")+"</td>";
        HTMLtext += "<td><select name=\"status\">";
        // With no selected attribute, the first option is what the browser shows, so the stored
        // status is placed first to keep it unchanged unless the user picks the other.
        if (status.equals("active"))
        	HTMLtext += "<option value=\"active\">"+multilanguage.getMessage("com.active")+"</option><option value=\"noactive\">"+multilanguage.getMessage("com.noactive")+"</option>";
        else
        	HTMLtext += "<option value=\"noactive\">"+multilanguage.getMessage("com.noactive")+"</option><option value=\"active\">"+multilanguage.getMessage("com.active")+"</option>";
        HTMLtext += "</select></td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr>";
        // Confirm sets validate to true and method to modify before submitting. Cancel returns to
        // class.jsp without saving.
        HTMLtext += "<td><input type=\"button\" onclick=\"validate.value='true';method.value='modify';submit()\" value=\""+multilanguage.getMessage("com.confirm")+"\" class=\"button\"></td>";
        HTMLtext += "<td><input type=\"button\" name=\"button\" onclick=\"location.href='class.jsp'\" value=\""+multilanguage.getMessage("com.cancel")+"\" class=\"button\"></td>";
        HTMLtext += "</tr>\n";
        HTMLtext += "\t<tr style=\"font-size:1px\"><td>&nbsp;</td><td>&nbsp;</td></tr>\n";
        HTMLtext += "</table>\n";
        
        return HTMLtext;
    }

    /**
     * Escapes the five characters that can end an HTML attribute or open markup. This makes the
     * result usable both as element text and inside double- or single-quoted attribute values, for
     * example a<b"c becomes a&lt;b&quot;c. Any object is accepted and converted with
     * String.valueOf first.
     */
    private static String encodeForHtml(Object value) {
        // String.valueOf turns null into the four letters null instead of throwing.
        String text = String.valueOf(value);
        // The starting capacity equals the input length. Entities grow the builder as needed, for
        // example a single & becomes five characters.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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

}
