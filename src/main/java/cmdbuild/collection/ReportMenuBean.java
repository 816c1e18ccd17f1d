package cmdbuild.collection;

import java.io.Serializable;

/**
 * Un passo di un percorso del wizard dei report: un dominio percorso in una direzione.
 */
public class ReportMenuBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** nome del dominio (tabella "Map_"+domain) */
	private String domain = "";
	/** true: da class1 a class2; false: da class2 a class1 */
	private boolean direct = true;
	/** classe all'estremo 1 del dominio */
	private String class1 = "";
	/** descrizione di class1 */
	private String description1 = "";
	/** classe all'estremo 2 del dominio */
	private String class2 = "";
	/** descrizione di class2 */
	private String description2 = "";
	/** descrizione della relazione nella direzione percorsa */
	private String relation = "";
	/** testo della voce di menu: relazione + descrizione della classe di arrivo */
	private String text = "";

	public ReportMenuBean() {
	}

	/**
	 * The table name is "Map_" plus this value, so it holds the domain name without the prefix.
	 */
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * true goes from class1 to class2, so the arrival class is class2; false arrives at class1.
	 */
	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public String getClass1() {
		return class1;
	}

	public void setClass1(String class1) {
		this.class1 = class1;
	}

	public String getDescription1() {
		return description1;
	}

	public void setDescription1(String description1) {
		this.description1 = description1;
	}

	public String getClass2() {
		return class2;
	}

	public void setClass2(String class2) {
		this.class2 = class2;
	}

	public String getDescription2() {
		return description2;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * Stored, not derived: changing relation or direct does not update text.
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
