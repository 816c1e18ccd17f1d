package cmdbuild.actions;

import cmdbuild.action_forms.ModifyReportForm;
import cmdbuild.collection.AttributeBean;
import cmdbuild.collection.ClassBean;
import cmdbuild.collection.ReportMenuBean;
import cmdbuild.utils.MultiLanguage;
import cmdbuild.wizards.WizardReport;
import cmdbuild.wizards.reportutils.ReportFilter;
import cmdbuild.wizards.reportutils.ReportQueryFactory;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Report wizard. Page 3 is split into subpages 0 to nsubpages, and page and subpage are kept in
 * the session as strings. The other methods edit the query factory's paths, filters and orders and
 * then show the page again.
 */
public class ModifyReportAction extends DispatchAction {

	/**
	 * Page 1 stays. From 2 it goes to 1. On 3, subpage 0 goes to page 2, otherwise the subpage
	 * drops by one. From 4 it goes to 3 at subpage nsubpages. Higher pages go one back. With
	 * nsubpages 2, back from 4 shows 3/2, then 3/1, 3/0, then 2.
	 */
	public ActionForward back(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**BACK**");
		
		int page = ((ModifyReportForm)form).getReportPage();
		
		int subpage = ((ModifyReportForm)form).getSubPage();
		
		int nsubpages = ((ModifyReportForm)form).getRep().getNSubPages();
		
		if (page>1){
			
			if (page==2)			
				page--;
			
			else if (page==3){ 
				if (subpage==0)
						page--;
				else
					subpage--;
			}
			
			else if (page==4){			
				page--;
				subpage=nsubpages;
			}
			
			else
				page--;
			
			// Both values are written only when page > 1, even if the subpage did not change.
			request.getSession().setAttribute("reportsubpage",subpage+"");
			request.getSession().setAttribute("reportpage",page+"");
		}
		
		form.reset(mapping, request);

		return mapping.findForward("back");
	}


	/**
	 * Page 1 goes to 2, and page 2 goes to 3 at subpage 0. On page 3 each subpage runs its action
	 * and advances until subpage nsubpages, whose next goes to 4. From 4 on, each next moves one
	 * page. With nsubpages 2: 3/0, 3/1, 3/2, then 4. A page of 0 or less runs nothing.
	 */
	public ActionForward next(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**NEXT**");
		
		int page = ((ModifyReportForm)form).getReportPage();
		
		int subpage = ((ModifyReportForm)form).getSubPage();
		
		int nsubpages = ((ModifyReportForm)form).getRep().getNSubPages();
		
		WizardReport rep = ((ModifyReportForm)form).getRep();
		
		if (page>0){
			
			switch (page){
				
				case 1:
					rep.actionForPage(request,page);
					page++;
					break;
					
				case 2:
					rep.actionForPage(request,page);
					subpage=0;
					page++;
					break;
					
				case 3:
					if (subpage<nsubpages){
						rep.actionForPage(request,page);
						subpage++;
					}
					else{
						rep.actionForPage(request,page);
						page++;
					}
					break;
					
				
				default:
					rep.actionForPage(request,page);
					page++;
					break;
			}
		
			request.getSession().setAttribute("reportsubpage",subpage+"");
			request.getSession().setAttribute("reportpage",page+"");
		}
		
		form.reset(mapping, request);

		// Any "error" in the session sends to the error page, including one set before this
		// request.
		if (request.getSession().getAttribute("error")!=null)
			return mapping.findForward("error");
		else
			return mapping.findForward("next");
	}
	
	/**
	 * mpath lists one index per menu level, each followed by "A". For example, "0A2A" picks item 0
	 * of level 0 and item 2 of level 1. The class chosen at each level is read from the parameter
	 * named by the path so far: "0A", then "0A2A".
	 */
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		System.out.println("**ADD**");
		
		//String menuPathKey
		String mpath = request.getParameter("mpath");
		
		//Vector menuLevels
		Vector levels = ((ModifyReportForm)form).getRep().getMenu().getLevels();
		
		//Hashtable classHash
		Hashtable classHash = ((ModifyReportForm)form).getRep().getClassHash();
		
		Vector level = null;//il vettore contenente il menu del livello da esaminare
		
		
		StringTokenizer tok = new StringTokenizer(mpath, "A", false);//individuo i vari elementi del percorso
		String mtok = "";
		int mlevel = 0;
		ReportMenuBean menu = null;
		Vector res = new Vector();
		String actualPath = "";
		String select = "";
		
		//parto dal primo token del percorso
		while (tok.hasMoreTokens()){
			mtok = tok.nextToken();
		
			// A non-numeric token throws here. More tokens than levels, or an index past a level's
			// size, throws when the element is taken.
			int mtokn = Integer.parseInt(mtok);//ricavo l'indice nel derivato dell'indice che e' una stringa
		
			//prendo il vero menu
			level = (Vector)levels.elementAt(mlevel);
		
			//estraggo il bean giusto
			menu = (ReportMenuBean)level.elementAt(mtokn);
		
			//recupero il path attuale
			actualPath += mtok + "A";
		
			//recupero la classe selezionata nella form
			select = request.getParameter(actualPath);
		
			// A missing or empty choice leaves the menu item as it was, but it is still added to
			// the path.
			if (select!=null && select.length()>0){//se é stato cliccato un elemento
		
				// Direct items get class2 and its description, the others class1. The chosen class
				// must be a key of classHash.
				if (menu.isDirect()){
					menu.setClass2(select);//class2
					//setto la descrizione della class2
					menu.setDescription2(((ClassBean)classHash.get(select)).getDescription());
					//modifico il testo della voce di menu: relazione+descrizione della class2
					menu.setText(menu.getRelation()+" "+menu.getDescription2());
				}
		
				else{
					menu.setClass1(select);//class1
					//setto la descrizione della class1
					menu.setDescription1(((ClassBean)classHash.get(select)).getDescription());
					//modifico il testo della voce di menu: relazione+descrizione della class1
					menu.setText(menu.getRelation()+" "+menu.getDescription1());
				}
			}
		
			res.add(menu);//aggiungo il bean menu alla lista dei path
		
			mlevel++;//passo al livello successivo
		
		}
		
		((ModifyReportForm)form).getRep().getQueryFactory().addPaths(res, mpath);
		
		String pathText = "";
		
		Enumeration en = res.elements();
		while (en.hasMoreElements()){
			menu = (ReportMenuBean)en.nextElement();
			// Each text is prefixed with a space, so the title starts with one. For example, " X
			// Y".
			pathText+=" "+menu.getText();
		}
		
		// n counts the paths after this one was added.
		int n = ((ModifyReportForm)form).getRep().getQueryFactory().countPaths();
		
		((ModifyReportForm)form).getRep().getQueryFactory().setTitle(pathText,n);
				
		//Estraggo l'operatore inserito
		String andOr = request.getParameter("andor");
		((ModifyReportForm)form).getRep().getChoice().put("andOr",andOr);
		
		// clear the form
		form.reset(mapping, request);

		return mapping.findForward("add");
	}


	/**
	 * Here mpath is the single index of the path to remove. "andor" is kept in the choice as in
	 * add.
	 */
	public ActionForward remove(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**REMOVE**");
		
		// riga target
		String mpath = request.getParameter("mpath");
		int target = Integer.parseInt(mpath);
		
		//rimuovo il path target dalla lista dei path
		((ModifyReportForm)form).getRep().getQueryFactory().removePaths(target);
		
		//Estraggo l'operatore inserito
		String andOr = request.getParameter("andor");
		((ModifyReportForm)form).getRep().getChoice().put("andOr",andOr);
		
		// clear the form
		form.reset(mapping, request);

		return mapping.findForward("remove");
	}
	
	
	/**
	 * First rereads the values of the subpage's existing filters from the request, so they keep
	 * what was typed. Then it appends a new empty filter and records the attributes chosen to
	 * print for each class.
	 */
	public ActionForward addfilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**ADDFILTER**");
		
		AttributeBean ab;
		
		//RECUPERO I FILTRI GIA PRESENTI E LI METTO DI NUOVO NEL FORM
		
		//Vector reportFilters
		ReportQueryFactory queryFactory = ((ModifyReportForm)form).getRep().getQueryFactory();
		
		int subPage = ((ModifyReportForm)form).getRep().getSubPage();
		
		Vector vett = queryFactory.getFiltersForPage(subPage);
		
		//Hashtable attributesHash
		Hashtable attributesHash = ((ModifyReportForm)form).getRep().getAttributesHash();
		
		//Vector lookupVector
		Vector lookupVector = ((ModifyReportForm)form).getRep().getLookupVector();
		
		ReportFilter rf = null;
		String val = "";
		String tip = "";
		Enumeration en = vett.elements();
		Enumeration eni = null;
				
		int i=0;
		//per ogni filtro recuperato dalla sessione
		while (en.hasMoreElements()){
			
			rf = (ReportFilter)en.nextElement();
			
			eni = rf.getRequestParam().elements();
			
			// Values are cleared first. A parameter missing from the request leaves its slot
			// empty, and i still advances, so slots stay aligned with the parameter order.
			rf.clearValues();//pulisco i precedenti valori inseriti
			
			i=0;
			//per ogni titolo di parametro inserito nel filtro
			while(eni.hasMoreElements()){
				
				//recupero il nome del parametro
				tip = (String)eni.nextElement();
				//recupero il valore assunto dal parametro
				val = request.getParameter(tip);
				
				if (val!=null)//se esiste riempio la lista dei valori
					rf.setValueAt(val,i);
				
				i++;
			}
			
			rf.validate();//validazione di base del filtro
			rf.mapAlias(queryFactory.getSelectForPage(subPage));//mappatura degli alias in nomi di classi
			
			if (rf.isHalfValid()){
				// Reassigning vett does not disturb the outer loop, which runs on the enumeration
				// taken earlier. The requested class must have an entry in attributesHash.
				vett = (Vector)attributesHash.get(rf.getRequestClass());
				rf.setAttributeVector(vett);
				rf.setLookupVector(lookupVector);
				rf.setReferenceHash(((ModifyReportForm)form).getRep().getReferenceHash());
				
				eni = vett.elements();
				while (eni.hasMoreElements()){
					ab = (AttributeBean)eni.nextElement();
					// The first attribute with the requested name is bound. If none matches, the
					// filter keeps no attribute bean.
					if (ab.getName().equals(rf.getRequestAttribute())){
						rf.setAttributeBean(ab);
						break;
					}
				}
			}
		}
		
		
		
		//AGGIUNGO IL NUOVO FILTRO
		MultiLanguage multilanguage = ((ModifyReportForm)form).getRep().getMultilanguage();
		
		//Hashtable classHash
		Hashtable chash = ((ModifyReportForm)form).getRep().getClassHash();
		
		Vector cl = new Vector();
		
		//Involved Classes
		Vector svett =((ModifyReportForm)form).getRep().getQueryFactory().getInvolvedClassesForPage(subPage);
		// The loop runs on a clone. On subpages other than 0 the first involved class, the select,
		// is skipped. Involved [A, B, C] give filter classes B and C on subpage 1, and all three
		// on subpage 0.
		en = ((Vector)svett.clone()).elements();
		//tolgo il select
		if (subPage!=0 && en.hasMoreElements())
			en.nextElement();
		
		String target = "";
		while (en.hasMoreElements()){
			target = (String)en.nextElement();
			cl.add(chash.get(target));
		}
		
		// The new filter's index is the count before it is added, so 2 existing filters give index
		// 2.
		i = ((ModifyReportForm)form).getRep().getQueryFactory().getFiltersForPage(subPage).size();
		
		rf = new ReportFilter(multilanguage,cl,i);//nuovo filtro
		
		rf.setSubPage(subPage);	
		
		((ModifyReportForm)form).getRep().getQueryFactory().addFilterForPage(rf,subPage);
		

		//MAPPATURA ATTRIBUTI FILTRABILI
		
		ClassBean cb = null;
		Vector vett2 = null;
		AttributeBean ab2 = null;
		// For each selected class, the parameter named by its comment lists the chosen attribute
		// names. A missing parameter leaves that class's print list untouched.
		en = queryFactory.getSelectForPage(subPage).elements();
		while (en.hasMoreElements()){
			
			cb = (ClassBean)en.nextElement();
			
			tip = queryFactory.getTitle(subPage);
			
			String[] alres = request.getParameterValues(cb.getComment());
					
			if (alres!=null){
				//creo un vettore di Stringhe con gli attributi selezionati
				vett = new Vector();
						
				for (int ii=0; ii<alres.length; ii++){
					vett.add(alres[ii]);
				}
						
				//converto in hashset
				HashSet hs = new HashSet(vett);
						
				//recupero tutti gli attributi della classe
				Vector va = (Vector)attributesHash.get(cb.getName());
				eni = va.elements();
						
				vett2 = new Vector();
				//copio in vett2 gli attributi (come bean) di classe con id
				//uguale a alres[i]
				while(eni.hasMoreElements()){
					ab = (AttributeBean)eni.nextElement();
					// The kept attributes follow the class's own order, not the order of the
					// request values. Names the class does not have are dropped.
					ab2 = AttributeBean.getCopyOf(ab);
							
					if (hs.contains(ab.getName())){
						ab2.setComment(tip);
						ab2.getClassBean().setComment(cb.getComment());
						vett2.add(ab2);
					}
				}
						
				//setto quali attributi fanno parte della classe
				queryFactory.setAttributesToPrint(cb.getComment(),vett2,subPage);
			}
		}

		// clear the form
		
		form.reset(mapping, request);

		return mapping.findForward("addfilter");
	}
	
	
	/**
	 * Rereads the filter values as addfilter does, removes the filter at index mpath on this
	 * subpage, then records the attributes to print.
	 */
	public ActionForward removefilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**REMOVEFILTER**");
		
		AttributeBean ab;
		
		//RECUPERO I FILTRI GIA PRESENTI E LI METTO DI NUOVO NEL FORM
		
		//Vector reportFilters
		ReportQueryFactory queryFactory = ((ModifyReportForm)form).getRep().getQueryFactory();
		
		int subPage = ((ModifyReportForm)form).getRep().getSubPage();
		
		Vector vett = queryFactory.getFiltersForPage(subPage);
		
		//Hashtable attributesHash
		Hashtable attributesHash = ((ModifyReportForm)form).getRep().getAttributesHash();
		
		//Vector lookupVector
		Vector lookupVector = ((ModifyReportForm)form).getRep().getLookupVector();
		
		ReportFilter rf = null;
		String val = "";
		String tip = "";
		Enumeration en = vett.elements();
		Enumeration eni = null;
				
		int i=0;
		//per ogni filtro recuperato dalla sessione
		while (en.hasMoreElements()){
			
			rf = (ReportFilter)en.nextElement();
			
			eni = rf.getRequestParam().elements();
			
			rf.clearValues();//pulisco i precedenti valori inseriti
			
			i=0;
			//per ogni titolo di parametro inserito nel filtro
			while(eni.hasMoreElements()){
				
				//recupero il nome del parametro
				tip = (String)eni.nextElement();
				//recupero il valore assunto dal parametro
				val = request.getParameter(tip);
				
				if (val!=null)//se esiste riempio la lista dei valori
					rf.setValueAt(val,i);
				
				i++;
			}
			
			rf.validate();//validazione di base del filtro
			rf.mapAlias(queryFactory.getSelectForPage(subPage));//mappatura degli alias in nomi di classi
			
			if (rf.isHalfValid()){
				vett = (Vector)attributesHash.get(rf.getRequestClass());
				rf.setAttributeVector(vett);
				rf.setLookupVector(lookupVector);
				rf.setReferenceHash(((ModifyReportForm)form).getRep().getReferenceHash());
				
				eni = vett.elements();
				while (eni.hasMoreElements()){
					ab = (AttributeBean)eni.nextElement();
					if (ab.getName().equals(rf.getRequestAttribute())){
						rf.setAttributeBean(ab);
						break;
					}
				}
			}
		}
		
		
		//RIMUOVO IL FILTRO IN QUESTIONE
		
		String mpath = request.getParameter("mpath");
		
		int target = Integer.parseInt(mpath);
		
		((ModifyReportForm)form).getRep().getQueryFactory().removeFilterAtPage(subPage,target);
		
		
		//MAPPATURA ATTRIBUTI FILTRABILI
		
		ClassBean cb = null;
		Vector vett2 = null;
		AttributeBean ab2 = null;
		en = queryFactory.getSelectForPage(subPage).elements();
		while (en.hasMoreElements()){
			
			cb = (ClassBean)en.nextElement();
			
			tip = queryFactory.getTitle(subPage);
			
			String[] alres = request.getParameterValues(cb.getComment());
					
			if (alres!=null){
				//creo un vettore di Stringhe con gli attributi selezionati
				vett = new Vector();
						
				for (int ii=0; ii<alres.length; ii++){
					vett.add(alres[ii]);
				}
						
				//converto in hashset
				HashSet hs = new HashSet(vett);
						
				//recupero tutti gli attributi della classe
				Vector va = (Vector)attributesHash.get(cb.getName());
				eni = va.elements();
						
				vett2 = new Vector();
				//copio in vett2 gli attributi (come bean) di classe con id
				//uguale a alres[i]
				while(eni.hasMoreElements()){
					ab = (AttributeBean)eni.nextElement();
					ab2 = AttributeBean.getCopyOf(ab);
							
					if (hs.contains(ab.getName())){
						ab2.setComment(tip);
						ab2.getClassBean().setComment(cb.getComment());
						vett2.add(ab2);
					}
				}
						
				//setto quali attributi fanno parte della classe
				queryFactory.setAttributesToPrint(cb.getComment(),vett2,subPage);
			}
		}
		
		// clear the form
		
		form.reset(mapping, request);

		return mapping.findForward("removefilter");
	}
	
	
	/**
	 * Writes each order row's CH, TA and TF fields back before moving the row at mpath. The
	 * parameter name is alias + attribute name + suffix; alias "a1" with attribute "Code" reads
	 * "a1CodeCH".
	 */
	public ActionForward up(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**UP**");
		
		Vector vett = ((ModifyReportForm)form).getRep().getQueryFactory().getOrders();
		
		AttributeBean ab = null;
		Enumeration en = vett.elements();
		String value = "";
		while (en.hasMoreElements()){
			
			ab = (AttributeBean)en.nextElement();
			
			// CH goes to defaultValue, TA to baseDSP and TF to mode. A missing parameter keeps the
			// old value.
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"CH");
			if (value!=null) ab.setDefaultValue(value);
			
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"TA");
			if (value!=null) ab.setBaseDSP(value);
			
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"TF");
			if (value!=null) ab.setMode(value);
		}
		
		// riga target
		String mpath = request.getParameter("mpath");
		int target = Integer.parseInt(mpath);
		
				
		//sposto su della riga target della lista degli attributi da ordinare
		((ModifyReportForm)form).getRep().getQueryFactory().upOrderAt(target);
				
		// clear the form
		form.reset(mapping, request);

		return mapping.findForward("up");
	}

	
	/**
	 * Reads the order fields as up does, then passes the row at mpath to downOrderAt.
	 */
	public ActionForward down(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**DOWN**");
		
		Vector vett = ((ModifyReportForm)form).getRep().getQueryFactory().getOrders();
		
		AttributeBean ab = null;
		Enumeration en = vett.elements();
		String value = "";
		while (en.hasMoreElements()){
			
			ab = (AttributeBean)en.nextElement();
			
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"CH");
			if (value!=null) ab.setDefaultValue(value);
			
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"TA");
			if (value!=null) ab.setBaseDSP(value);
			
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"TF");
			if (value!=null) ab.setMode(value);
		}
		
		// riga target
		String mpath = request.getParameter("mpath");
		int target = Integer.parseInt(mpath);
		
		//sposto giu' della riga target della lista degli attributi da ordinare
		((ModifyReportForm)form).getRep().getQueryFactory().downOrderAt(target);
		
		// clear the form
		form.reset(mapping, request);

		return mapping.findForward("down");
	}

	
	/**
	 * Reads the order fields as up does, then passes the row at mpath to upperOrderAt.
	 */
	public ActionForward upper(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**UPPER**");
		
		Vector vett = ((ModifyReportForm)form).getRep().getQueryFactory().getOrders();
		
		AttributeBean ab = null;
		Enumeration en = vett.elements();
		String value = "";
		while (en.hasMoreElements()){
			
			ab = (AttributeBean)en.nextElement();
			
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"CH");
			if (value!=null) ab.setDefaultValue(value);
			
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"TA");
			if (value!=null) ab.setBaseDSP(value);
			
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"TF");
			if (value!=null) ab.setMode(value);
		}
		
		// riga target
		String mpath = request.getParameter("mpath");
		int target = Integer.parseInt(mpath);
		
		//sposto in alto la riga target della lista degli attributi da ordinare
		((ModifyReportForm)form).getRep().getQueryFactory().upperOrderAt(target);
		
		// clear the form
		form.reset(mapping, request);

		return mapping.findForward("upper");
	}

	
	/**
	 * Reads the order fields as up does, then passes the row at mpath to lowerOrderAt.
	 */
	public ActionForward lower(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		System.out.println("**LOWER**");
		
		Vector vett = ((ModifyReportForm)form).getRep().getQueryFactory().getOrders();
		
		AttributeBean ab = null;
		Enumeration en = vett.elements();
		String value = "";
		while (en.hasMoreElements()){
			
			ab = (AttributeBean)en.nextElement();
			
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"CH");
			if (value!=null) ab.setDefaultValue(value);
			
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"TA");
			if (value!=null) ab.setBaseDSP(value);
			
			value = request.getParameter(ab.getClassBean().getComment()+ab.getName()+"TF");
			if (value!=null) ab.setMode(value);
		}
		
		// riga target
		String mpath = request.getParameter("mpath");
		int target = Integer.parseInt(mpath);
		
		//sposto in basso la riga target della lista degli attributi da ordinare
		((ModifyReportForm)form).getRep().getQueryFactory().lowerOrderAt(target);
		
		// clear the form
		form.reset(mapping, request);

		return mapping.findForward("lower");
	}
}
