package cmdbuild.collection;

import java.io.Serializable;

/**
 * Un arco dell'albero delle classi (vista navigationtree): figlio -> padre.
 * CardPopupForm lo usa anche per conservare in sessione lo stato del popup ("cardpopup").
 */
public class InheritsBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** nome della classe padre ("Class" per le classi di primo livello) */
	private String parent = "";
	/** descrizione della classe padre */
	private String parentDescription = "";
	/** id associato al padre */
	private int parentId = 0;
	/** nome della classe figlia */
	private String child = "";
	/** descrizione della classe figlia */
	private String childDescription = "";
	/** id associato al figlio */
	private int childId = 0;

	/**
	 * toInheritsBean in CMDBclass sets only names and descriptions, so parentId and childId stay 0
	 * for rows of the class tree.
	 */
	public InheritsBean() {
	}

	/**
	 * selectSuperClass also puts "Class" here for a class missing from navigationtree, with an
	 * empty description.
	 */
	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getParentDescription() {
		return parentDescription;
	}

	public void setParentDescription(String parentDescription) {
		this.parentDescription = parentDescription;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getChild() {
		return child;
	}

	public void setChild(String child) {
		this.child = child;
	}

	public String getChildDescription() {
		return childDescription;
	}

	public void setChildDescription(String childDescription) {
		this.childDescription = childDescription;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

}
