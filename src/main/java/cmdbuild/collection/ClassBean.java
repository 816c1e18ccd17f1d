package cmdbuild.collection;

import java.io.Serializable;

/**
 * Una classe (tabella) del CMDB: nome, descrizione e i metadati letti dal commento della tabella.
 * Nel wizard dei report il campo comment contiene l'alias SQL della classe (select0, select1, ...).
 */
public class ClassBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** oid della tabella, il valore di "IdClass" delle sue schede */
	private int id = 0;
	/** nome della tabella */
	private String name = "";
	/** descrizione (DESCR) */
	private String description = "";
	/** commento libero; nel wizard dei report l'alias SQL */
	private String comment = "";
	/** true se la classe e' una superclasse (SUPERCLASS: true) */
	private boolean superClass = false;
	/** gestore della classe (MANAGER) */
	private String manager = "";
	/** "active" o "noactive" (STATUS) */
	private String status = "";
	/** modo della classe (MODE) */
	private String mode = "";
	/** descrizione della categoria della classe */
	private String category = "";
	/** id della categoria (CATEGORY) */
	private int idCategory = 0;

	/**
	 * Costruttore vuoto di ClassBean
	 */
	public ClassBean() {
	}

	/**
	 * Costruttore di copia: i campi sono tutti immutabili, quindi la copia e' indipendente
	 */
	public ClassBean(ClassBean cb) {
		// A null source gives an empty ClassBean: all strings "", id 0, not a superclass.
		if (cb == null) return;
		// The id is the table's oid, so a copy still points at the same table.
		this.id = cb.id;
		this.name = cb.name;
		this.description = cb.description;
		this.comment = cb.comment;
		this.superClass = cb.superClass;
		this.manager = cb.manager;
		this.status = cb.status;
		this.mode = cb.mode;
		this.category = cb.category;
		this.idCategory = cb.idCategory;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * In the report wizard this holds the SQL alias (select0, select1, ...), so changing it there
	 * changes the alias.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isSuperClass() {
		return superClass;
	}

	public void setSuperClass(boolean superClass) {
		this.superClass = superClass;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Only the id is changed. category keeps whatever description was set before.
	 */
	public int getIdCategory() {
		return idCategory;
	}

	public void setIdCategory(int idCategory) {
		this.idCategory = idCategory;
	}

}
