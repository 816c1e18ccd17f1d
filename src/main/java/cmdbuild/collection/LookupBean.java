package cmdbuild.collection;

import java.io.Serializable;

/**
 * Un valore di lookup (tipo, id, descrizione). Serve anche per le opzioni di un reference:
 * in quel caso type e' la classe referenziata, id e description quelli della scheda.
 */
public class LookupBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** id della riga (il valore salvato nella colonna lookup o reference) */
	private int id = 0;
	/** tipo di lookup, o classe referenziata */
	private String type = "";
	/** testo mostrato */
	private String description = "";
	/** true se e' il valore di default del tipo */
	private boolean defaultValue = false;

	public LookupBean() {
	}

	/**
	 * For a reference option this is the card Id, the same number stored in the reference column.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	/**
	 * For a reference option this holds a class name, not a lookup type, so don't match it against
	 * lookup type names.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

}
