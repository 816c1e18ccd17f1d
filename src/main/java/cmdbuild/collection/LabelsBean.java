package cmdbuild.collection;

import java.io.Serializable;

/**
 * Codice e descrizione della scheda corrente, per l'etichetta della testata.
 */
public class LabelsBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** "Code" della scheda */
	private String code = "";
	/** "Description" della scheda */
	private String description = "";


	/**
	 * Both fields start as empty strings, so an unfilled bean gives an empty label rather than
	 * null.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
