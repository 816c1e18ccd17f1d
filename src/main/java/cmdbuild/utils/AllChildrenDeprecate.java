package cmdbuild.utils;

import cmdbuild.collection.ClassBean;
import cmdbuild.collection.InheritsBean;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Replaces superclasses by their subclasses: for a list of classes it tells which entry is a
 * superclass, and gives the children of a class from the class tree.
 */
public class AllChildrenDeprecate
{
	/** The class tree (InheritsBeans, one per child-parent pair) */
	private Vector tree;

	/** Names (Strings) of the classes that are some class's parent */
	private HashSet superSet;

	/**
	 * @param tree the class tree, InheritsBeans as CMDBclass.selectClassTree gives them
	 * @param superSet names of the classes that are some class's parent
	 */
	public AllChildrenDeprecate(Vector tree, HashSet superSet)
	{
		// Null arguments become empty collections, so the methods need no null checks:
		// findSuperClass then finds nothing and getChildrenOf returns an empty list.
		this.tree = tree == null ? new Vector() : tree;
		this.superSet = superSet == null ? new HashSet() : superSet;
	}

	/**
	 * Finds the first entry of the list that is a superclass
	 * @param classBeans ClassBeans
	 * @return that entry (the list's own instance), or null when there is none
	 */
	public ClassBean findSuperClass(LinkedList classBeans)
	{
		if (classBeans == null)
			return null;
		Iterator it = classBeans.iterator();
		ClassBean cb = null;
		while (it.hasNext()) {
			cb = (ClassBean) it.next();
			// Null entries are skipped. The test is by name only, so the first matching entry
			// wins.
			if (cb != null && superSet.contains(cb.getName()))
				return cb;
		}
		return null;
	}

	/**
	 * Gives the direct children of a class, in the tree's order
	 * @param className class (table) name
	 * @return new ClassBeans with the children's id, name and description
	 */
	public LinkedList getChildrenOf(String className)
	{
		LinkedList children = new LinkedList();
		// Child names already added: a child listed twice under the same parent is returned once,
		// at its first place.
		HashSet names = new HashSet();
		Enumeration en = tree.elements();
		InheritsBean inh = null;
		ClassBean cb = null;
		while (en.hasMoreElements()) {
			inh = (InheritsBean) en.nextElement();
			// The match is exact and case-sensitive. A null className matches no parent.
			if (inh.getParent() != null && inh.getParent().equals(className)
					&& inh.getChild() != null && !names.contains(inh.getChild())) {
				names.add(inh.getChild());
				cb = new ClassBean();
				cb.setId(inh.getChildId());
				cb.setName(inh.getChild());
				cb.setDescription(inh.getChildDescription());
				children.add(cb);
			}
		}
		return children;
	}
}
