package cmdbuild.wizards.reportutils;

import cmdbuild.collection.ClassBean;
import cmdbuild.collection.DomainBean;
import cmdbuild.collection.InheritsBean;
import cmdbuild.collection.ReportMenuBean;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The menu of page 2 of the report wizard: the tree of the domains that can be followed from the
 * start class, expanded along a path.
 * 
 * Every entry of the tree is a ReportMenuBean, one hop through a domain; level 0 holds the root,
 * whose target is the start class. The children of an entry are the domains of its target class
 * (or of one of its superclasses): direct when the class is at end 1 of the domain, inverse when
 * it is at end 2. The source end of a child is the target of its parent, so the first hop
 * starts from the start class itself.
 * 
 * An entry is named by its key: the indexes of the entries from the root down to it, each
 * followed by "A" ("0A" is the root, "0A2A" its third child). The path (session "rm") is the key
 * of the deepest expanded entry; the levels are the entries shown at each depth along it.
 * Each entry shown offers an "add" link (mpath = its key, method = add) and, when its target
 * class has subclasses, a select of the class for that hop, named as ModifyReportAction.add
 * reads it.
 */
public class ReportMenu {

	private String startClass;
	private String path;
	private Hashtable classHash;		// class name -> ClassBean
	private Vector domainVector;		// DomainBean
	
	/**
	 * Only the first parent listed for a class is kept, so each class climbs one superclass chain.
	 */
	private Hashtable parentOf;			// class name -> parent name
	/**
	 * Children are kept once each, in the order they appear in treeVector.
	 */
	private Hashtable childrenOf;		// class name -> Vector of children names
	
	private Vector levels;				// Vector of Vector of ReportMenuBean
	private Vector keys;				// Vector of Vector of String, the key of each entry
	/**
	 * Only levels with an open entry get a value here, so this is always one shorter than levels;
	 * the deepest level never has one.
	 */
	private Vector expanded;			// the index expanded at each level (Integer)
	
	public ReportMenu(String startClass, String path, Hashtable classHash, Vector treeVector, Vector domainVector) {
		this.startClass = startClass;
		this.path = path == null ? "" : path;
		this.classHash = classHash != null ? classHash : new Hashtable();
		this.domainVector = domainVector != null ? domainVector : new Vector();
		
		parentOf = new Hashtable();
		childrenOf = new Hashtable();
		if (treeVector != null) {
			Enumeration en = treeVector.elements();
			while (en.hasMoreElements()) {
				InheritsBean inh = (InheritsBean)en.nextElement();
				if (inh.getChild() == null || inh.getParent() == null) {
					continue;
				}
				if (parentOf.containsKey(inh.getChild()) == false) {
					parentOf.put(inh.getChild(), inh.getParent());
				}
				Vector ch = (Vector)childrenOf.get(inh.getParent());
				if (ch == null) {
					ch = new Vector();
					childrenOf.put(inh.getParent(), ch);
				}
				if (ch.contains(inh.getChild()) == false) {
					ch.add(inh.getChild());
				}
			}
		}
		
		buildLevels();
	}
	
	/**
	 * Builds the levels along the path: the root, its children, then the children of the entry
	 * the path chooses at each level.
	 */
	private void buildLevels() {
		levels = new Vector();
		keys = new Vector();
		expanded = new Vector();
		
		ReportMenuBean root = new ReportMenuBean();
		root.setDirect(true);
		root.setDomain("");
		root.setRelation("");
		root.setClass1(startClass);
		root.setClass2(startClass);
		root.setDescription1(describe(startClass));
		root.setDescription2(describe(startClass));
		root.setText(describe(startClass));
		
		Vector level = new Vector();
		level.add(root);
		Vector levelKeys = new Vector();
		levelKeys.add("0A");
		levels.add(level);
		keys.add(levelKeys);
		
		// the tokens of the path; the first one is the root, always expanded
		Vector tokens = new Vector();
		// The tokens are the numbers between the "A" separators, "0A2A1A" giving 0, 2, 1. Parsing
		// stops at the first token that is not a number, and the rest of the path is ignored.
		StringTokenizer tok = new StringTokenizer(path, "A", false);
		while (tok.hasMoreTokens()) {
			try {
				tokens.add(new Integer(Integer.parseInt(tok.nextToken())));
			} catch (NumberFormatException e) {
				break;
			}
		}
		// An empty path still expands the root, so the menu always shows the root and its
		// children.
		if (tokens.size() == 0) {
			tokens.add(new Integer(0));
		}
		
		ReportMenuBean parent = root;
		String parentKey = "0A";
		expanded.add(new Integer(0));
		int depth = 1;
		// Each pass adds the children of parent as a new level, then follows the next token. It
		// ends when the tokens run out or an index is out of range. With path "0A2A" the levels
		// are the root, its children and the children of its third child, and expanded holds 0, 2.
		while (parent != null) {
			Vector children = getChildren(parent);
			Vector childKeys = new Vector();
			for (int i = 0; i < children.size(); i++) {
				childKeys.add(parentKey + i + "A");
			}
			levels.add(children);
			keys.add(childKeys);
			
			parent = null;
			if (depth < tokens.size()) {
				// Token 0 stands for the root, which is expanded whatever its value, so the tokens
				// are read from depth 1.
				int idx = ((Integer)tokens.elementAt(depth)).intValue();
				if (idx >= 0 && idx < children.size()) {
					parent = (ReportMenuBean)children.elementAt(idx);
					parentKey = (String)childKeys.elementAt(idx);
					expanded.add(new Integer(idx));
				}
			}
			depth++;
		}
	}
	
	/**
	 * The hops that can follow an entry: the domains of its target class and of its superclasses.
	 */
	private Vector getChildren(ReportMenuBean parent) {
		Vector res = new Vector();
		// A hop leaves from its parent's target: end 2 for a direct hop, end 1 for an inverse one.
		// The root has the start class at both ends.
		String source = parent.isDirect() ? parent.getClass2() : parent.getClass1();
		if (source == null) {
			return res;
		}
		
		// the class and its superclasses
		HashSet family = new HashSet();
		String name = source;
		// The contains check ends the climb if the inheritance data loops.
		while (name != null && family.contains(name) == false) {
			family.add(name);
			name = (String)parentOf.get(name);
		}
		
		Enumeration en = domainVector.elements();
		while (en.hasMoreElements()) {
			DomainBean db = (DomainBean)en.nextElement();
			String domain = db.getName();
			if (domain == null) {
				continue;
			}
			// The prefix is dropped because ReportQueryFactory puts "Map_" back when it joins the
			// relation table.
			if (domain.startsWith("Map_")) {
				domain = domain.substring(4);
			}
			// A domain with both ends in the family yields two children, direct then inverse.
			// Child indexes follow the order of domainVector, so a path keeps its meaning only
			// while that order stays the same.
			if (family.contains(db.getStartClass())) {
				// direct: from end 1 to end 2
				ReportMenuBean rmb = new ReportMenuBean();
				rmb.setDirect(true);
				rmb.setDomain(domain);
				// End 1 is the class actually reached, which may be a subclass of the class the
				// domain names.
				rmb.setClass1(source);
				rmb.setDescription1(describe(source));
				rmb.setClass2(db.getEndClass());
				rmb.setDescription2(describe(db.getEndClass()));
				rmb.setRelation(label(db.getDirectDescription(), domain));
				rmb.setText(rmb.getRelation() + " " + rmb.getDescription2());
				res.add(rmb);
			}
			if (family.contains(db.getEndClass())) {
				// inverse: from end 2 to end 1
				ReportMenuBean rmb = new ReportMenuBean();
				rmb.setDirect(false);
				rmb.setDomain(domain);
				rmb.setClass2(source);
				rmb.setDescription2(describe(source));
				rmb.setClass1(db.getStartClass());
				rmb.setDescription1(describe(db.getStartClass()));
				rmb.setRelation(label(db.getInverseDescription(), domain));
				rmb.setText(rmb.getRelation() + " " + rmb.getDescription1());
				res.add(rmb);
			}
		}
		return res;
	}
	
	private String label(String description, String domain) {
		// A missing or blank description falls back to the domain name.
		if (description == null || description.trim().length() == 0) {
			return domain;
		}
		return description;
	}
	
	/**
	 * The description of a class, or its name when it is unknown.
	 */
	private String describe(String className) {
		if (className == null) {
			return "";
		}
		ClassBean cb = (ClassBean)classHash.get(className);
		if (cb != null && cb.getDescription() != null && cb.getDescription().length() > 0) {
			return cb.getDescription();
		}
		return className;
	}
	
	/**
	 * The class and all its subclasses, the class first.
	 */
	private Vector getFamily(String className) {
		Vector res = new Vector();
		if (className == null) {
			return res;
		}
		res.add(className);
		// res grows while it is walked, so this visits every subclass level by level; the contains
		// check keeps each name once even if the data loops.
		for (int i = 0; i < res.size(); i++) {
			Vector ch = (Vector)childrenOf.get(res.elementAt(i));
			if (ch != null) {
				Enumeration en = ch.elements();
				while (en.hasMoreElements()) {
					String child = (String)en.nextElement();
					if (res.contains(child) == false) {
						res.add(child);
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * The HTML of the menu: the entries along the path, indented by level, each with the link that
	 * expands (or closes) it, its text, the select of its class and the add link.
	 * 
	 * @return HTMLtext
	 */
	public String toForm() {
		String HTMLtext = "";
		
		HTMLtext += "<script language=\"javascript\">\n";
		HTMLtext += "function reportMenuForm(el) { while (el != null && el.nodeName != 'FORM') el = el.parentNode; return el; }\n";
		HTMLtext += "function reportMenuAdd(el, key) { var f = reportMenuForm(el); f.mpath.value = key; f.method.value = 'add'; f.submit(); }\n";
		// The page to load is named after the form: its name without the last four characters,
		// lowercased. A form "AbcForm" leads to "abc.jsp?rm=" followed by the key.
		HTMLtext += "function reportMenuOpen(el, key) { var f = reportMenuForm(el); var n = f.getAttribute('name');";
		HTMLtext += " location.href = n.substring(0, n.length - 4).toLowerCase() + '.jsp?rm=' + key; }\n";
		HTMLtext += "</script>\n";
		
		HTMLtext += "<table class=\"menu\">\n";
		HTMLtext += toFormLevel(0);
		HTMLtext += "</table>\n";
		
		return HTMLtext;
	}
	
	/**
	 * The rows of a level; after the expanded entry come the rows of the next level.
	 */
	private String toFormLevel(int level) {
		String HTMLtext = "";
		if (level >= levels.size()) {
			return HTMLtext;
		}
		Vector entries = (Vector)levels.elementAt(level);
		Vector entryKeys = (Vector)keys.elementAt(level);
		// -1 when no entry of this level is expanded, as on the deepest level.
		int open = level < expanded.size() ? ((Integer)expanded.elementAt(level)).intValue() : -1;
		
		for (int i = 0; i < entries.size(); i++) {
			ReportMenuBean rmb = (ReportMenuBean)entries.elementAt(i);
			String key = (String)entryKeys.elementAt(i);
			boolean isOpen = (i == open);
			
			HTMLtext += "\t<tr><td style=\"padding-left:" + (level * 20) + "px\">";
			
			// expand or close
			if (level == 0) {
				// The root gets no toggle, since it is always expanded, and it gets no select or
				// add link either.
				HTMLtext += "&nbsp;";
			} else if (isOpen) {
				// Closing goes to the parent's key. "0A2A" first loses its last "A" to give "0A2",
				// then is cut after the previous "A" to give "0A".
				String parentKey = key.substring(0, key.length() - 1);
				parentKey = parentKey.substring(0, parentKey.lastIndexOf('A') + 1);
				HTMLtext += "<a href=\"javascript:void(0)\" onclick=\"reportMenuOpen(this,'" + parentKey + "');\">[-]</a> ";
			} else {
				HTMLtext += "<a href=\"javascript:void(0)\" onclick=\"reportMenuOpen(this,'" + key + "');\">[+]</a> ";
			}
			
			HTMLtext += escapeHtml(rmb.getText());
			
			if (level > 0) {
				// the class of the hop's target
				String target = rmb.isDirect() ? rmb.getClass2() : rmb.getClass1();
				Vector family = getFamily(target);
				// The select appears only when the target class has subclasses. Of those classes,
				// only the ones in classHash become options.
				if (family.size() > 1) {
					// Keys hold only digits and "A", so they go into the select name and the
					// script calls without escaping.
					HTMLtext += " <select name=\"" + key + "\">";
					Enumeration en = family.elements();
					while (en.hasMoreElements()) {
						String cn = (String)en.nextElement();
						if (classHash.containsKey(cn)) {
							HTMLtext += "<option value=\"" + escapeHtml(cn) + "\">" + escapeHtml(describe(cn)) + "</option>";
						}
					}
					HTMLtext += "</select>";
				}
				
				HTMLtext += " <a href=\"javascript:void(0)\" onclick=\"reportMenuAdd(this,'" + key + "');\">";
				HTMLtext += "<img class=\"icon\" src=\"images/ico_add.gif\" alt=\"add\" title=\"add\"></a>";
			}
			HTMLtext += "</td></tr>\n";
			
			if (isOpen) {
				HTMLtext += toFormLevel(level + 1);
			}
		}
		return HTMLtext;
	}
	
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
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

	/**
	 * @return one Vector per level along the path, each a Vector of ReportMenuBean
	 */
	public Vector getLevels() {
		return levels;
	}
}
