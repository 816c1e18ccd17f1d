package cmdbuild.collection;

import java.io.Serializable;

/**
 * Una categoria di classi, figlia di una macro categoria.
 */
public class CategoryBean implements Serializable {

	/**
	 * The category's own description and its macro category's are separate fields. Nothing here
	 * keeps them in step.
	 */
	static final long serialVersionUID = 1L;

	/** id della categoria */
	private int id = 0;
	/** id della macro categoria */
	private int idMacroCategory = 0;
	/** descrizione della macro categoria */
	private String macroCategory = "";
	/** numero della categoria nella sua macro categoria */
	private int sequence = 0;
	/** descrizione */
	private String description = "";
	/** "A" = attiva */
	private String status = "";
	/** true se e' la categoria di default */
	private boolean defaultCategory = false;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdMacroCategory() {
		return idMacroCategory;
	}

	/**
	 * Only the id is changed. macroCategory keeps whatever description was set before.
	 */
	public void setIdMacroCategory(int idMacroCategory) {
		this.idMacroCategory = idMacroCategory;
	}

	public String getMacroCategory() {
		return macroCategory;
	}

	public void setMacroCategory(String macroCategory) {
		this.macroCategory = macroCategory;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isDefaultCategory() {
		return defaultCategory;
	}

	/**
	 * The default flag is independent of status, so a category can be default without being "A".
	 */
	public void setDefaultCategory(boolean defaultCategory) {
		this.defaultCategory = defaultCategory;
	}

}
