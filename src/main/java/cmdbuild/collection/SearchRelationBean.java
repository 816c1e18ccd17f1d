package cmdbuild.collection;

import java.io.Serializable;

/**
 * Un criterio di relazione nel form di filtro: i campi "domN" della pagina di ricerca.
 */
public class SearchRelationBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** descrizione della relazione nella direzione percorsa */
	private String description = "";
	/** nome del campo del form ("dom"+N) */
	private String fieldName = "";
	/** classe all'altro estremo */
	private String targetClass = "";
	/** true se il dominio e' percorso da classe 1 a classe 2 */
	private boolean direct = true;
	/** nome del dominio */
	private String domainRealName = "";

	public SearchRelationBean() {
	}

	/**
	 * domainRealName is not set here and stays empty until setDomainRealName is called.
	 */
	public SearchRelationBean(String description, String fieldName, String targetClass, boolean direct) {
		setDescription(description);
		setFieldName(fieldName);
		setTargetClass(targetClass);
		this.direct = direct;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * "dom" followed by a number names the request field of this criterion, so it must differ for
	 * every criterion of one form.
	 */
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public String getDomainRealName() {
		return domainRealName;
	}

	public void setDomainRealName(String domainRealName) {
		this.domainRealName = domainRealName;
	}

}
