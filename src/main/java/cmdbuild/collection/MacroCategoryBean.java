package cmdbuild.collection;

import java.io.Serializable;

/**
 * Una macro categoria (raggruppa le categorie delle classi).
 */
public class MacroCategoryBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** id della macro categoria */
	private int id = 0;
	/** descrizione */
	private String description = "";
	/** "A" = attiva */
	private String status = "";


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Active is "A"; the field starts empty, so a bean that was never filled does not read as
	 * active.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
